/*
 * Forwards the outcome of the final submission request, tag 50059, to ShareLotteryActivity as
 * refresh code 100010, and any failure as code 400 with its message. BaseHandler processes each
 * callback first, and the context must be a ShareLotteryActivity.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.ui.activity.ShareLotteryActivity;

public class ShareLotteryHandler extends BaseHandler {
    private Context mContext;

    public ShareLotteryHandler(Context ctx) {
	super(ctx, null);
	this.mContext = ctx;
    }

    private String changeString(Object taskflag) {
	String str = (String) taskflag;
	return str;
    }

    @Override
    public void onSuccess(Object result, Object taskflag) {

	// The base handler sees every result before the tag check; results with other tags get no
	// further handling here.
	super.onSuccess(result, taskflag);
	if(changeString(taskflag).equals("50059")){//晒富豆最后提交结果
	    ((ShareLotteryActivity)mContext).viewRefresh(100010, result);
	}
    }

    @Override
    public void onFailure(Throwable error, String msg, Object taskflag) {
	super.onFailure(error, msg, taskflag);
	((ShareLotteryActivity)mContext).viewRefresh( 400, msg);
    }

    @Override
    public void cancleRequestListener() {

    }

    @Override
    public void onstart() {

    }

    @Override
    public void onLoading(long total, long current) {

    }

}
