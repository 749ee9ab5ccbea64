/*
 * Handles the reply to the request tagged "50033" for ChessHomeNewActivity. While an SD card is
 * present, it keeps a copy of the raw reply in the cache provided by CacheBaseHandler. Results
 * reach the activity as code 100052 and failures as 400, and neither is delivered once isStop is
 * set.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.ui.activity.ChessHomeNewActivity;
import cn.gc.popgame.utils.SDCardManager;

public class ChessHomeListHandler extends CacheBaseHandler {

	public ChessHomeListHandler(Context contex) {
		super(contex);
	}

	private String changeString(Object taskflag) {
		return (String) taskflag;
	}

	@Override
	public void onstart() {
		// A new request first drops the cached entry under cacheKey, and only while an SD card is
		// present.
		if (SDCardManager.ExistSDCard()) {
			if(gcCache != null){
				gcCache.remove(cacheKey);
			}
		}
	}

	@Override
	public void onLoading(long count, long current) {
	}

	@Override
	public void onSuccess(Object result, Object taskflag) {
		super.onSuccess(result, taskflag);
		if (!hasCache && gcCache != null && SDCardManager.ExistSDCard()) {
			gcCache.put(cacheKey, (String) result);
		}
		if (!isStop && changeString(taskflag).equals("50033")) {
			((ChessHomeNewActivity) context).viewRefresh(100052, result);
		}
	}

	@Override
	public void onFailure(Throwable error, String msg, Object taskflag) {
		super.onFailure(error, msg, taskflag);
		// 提示服务异常
		if (!isStop && changeString(taskflag).equals("50033")) {
			((ChessHomeNewActivity) context).viewRefresh(400, msg);
		}
	}
	
	@Override
    public void cancleRequestListener() {

    }
}
