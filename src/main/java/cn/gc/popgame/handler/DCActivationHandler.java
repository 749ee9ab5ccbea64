/*
 * Forwards the outcome of the activation request to DCActivationPhoneActivity. A success tagged
 * "50087" goes out as code 100020 with the raw result. Any failure goes out as code 100021
 * carrying the task tag rather than the error message.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.ui.activity.DCActivationPhoneActivity;

public class DCActivationHandler extends BaseHandler {

	private Context mContext;

	public DCActivationHandler(Context context) {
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
		((DCActivationPhoneActivity) mContext).viewRefresh(100021, taskflag);
	}

	@Override
	public void onSuccess(Object result, Object taskflag) {
		super.onSuccess(result, taskflag);
		// Successes with any other tag are not forwarded.
		if (changeString(taskflag).equals("50087")) {
			((DCActivationPhoneActivity) mContext).viewRefresh(100020, result);
		}
	}

	@Override
	public void cancleRequestListener() {

	}

}
