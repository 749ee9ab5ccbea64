/*
 * Handles only the request tagged "50080", for DCActivationPhoneActivity. Success goes to
 * viewRefresh with code 100010 and the raw result, failure with code 400 and the message. onstart
 * and onLoading just defer to BaseHandler.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.ui.activity.DCActivationPhoneActivity;

public class DCActivationCheckCodeLoginHandler extends BaseHandler {

	private Context mContext;

	public DCActivationCheckCodeLoginHandler(Context context) {
		super(context, null);
		mContext = context;
	}

	/**
	 * Assumes taskflag is a non-null String.
	 */
	private String changeString(Object taskflag) {
		return (String) taskflag;
	}

	@Override
	public void onstart() {
		super.onstart();
	}

	@Override
	public void onLoading(long count, long current) {
		super.onLoading(count, current);
	}

	@Override
	public void onFailure(Throwable error, String msg, Object taskflag) {
		super.onFailure(error, msg, taskflag);
		if (changeString(taskflag).equals("50080")) {
			((DCActivationPhoneActivity) mContext).viewRefresh(400, msg);// 请求网络异常
		}
	}

	@Override
	public void onSuccess(Object result, Object taskflag) {
		super.onSuccess(result, taskflag);
		if (changeString(taskflag).equals("50080")) {
			((DCActivationPhoneActivity) mContext).viewRefresh(100010, result);
		}
	}

	@Override
	public void cancleRequestListener() {

	}

}
