/*
 * Forwards activation results to BindPhoneActivity. A success tagged "50087" goes out as code
 * 100020 with the result, and any failure as code 100021 with the task tag instead of the message.
 * The context passed in must be a BindPhoneActivity, or the cast throws ClassCastException.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.ui.activity.BindPhoneActivity;

public class DCBindPhoneActivationHandler extends BaseHandler {

	private Context mContext;

	public DCBindPhoneActivationHandler(Context context) {
		super(context, null);
		mContext = context;
	}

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
		((BindPhoneActivity) mContext).viewRefresh(100021, taskflag);
	}

	@Override
	public void onSuccess(Object result, Object taskflag) {
		super.onSuccess(result, taskflag);
		if (changeString(taskflag).equals("50087")) {
			((BindPhoneActivity) mContext).viewRefresh(100020, result);
		}
	}

	@Override
	public void cancleRequestListener() {

	}

}
