/*
 * Forwards the "50059" reply to the ShareActivity that created the handler with code 100010, and
 * every failure, whatever its flag, with code 400 and the message; loading and start events are
 * ignored.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.ui.activity.ShareActivity;

public class ShareDkpHandler extends BaseHandler {
	
	private Context mContext;
	public ShareDkpHandler(Context context) {
		super(context, null);
		this.mContext = context;
	}

	private String changeString(Object taskflag) {
		return (String)taskflag;
	}
	
	//邀請好友領取DKP成功
	@Override
	public void onSuccess(Object result, Object taskflag) {
		super.onSuccess(result, taskflag);
		// Other flags are dropped on success, while every failure reaches the screen, so a 400 may
		// belong to a request other than "50059".
		if(changeString(taskflag).equals("50059")){
			((ShareActivity)mContext).viewRefresh(100010, result);
		}
	}
	
	//邀請好友領取DKP失敗
	@Override
	public void onFailure(Throwable error, String msg, Object taskflag) {
		super.onFailure(error, msg, taskflag);
		((ShareActivity)mContext).viewRefresh(400, msg);
	}
	@Override
	public void cancleRequestListener() {
		
	}
	@Override
	public void onLoading(long total, long current) {
		
	}
	@Override
	public void onstart() {
		
	}
}
