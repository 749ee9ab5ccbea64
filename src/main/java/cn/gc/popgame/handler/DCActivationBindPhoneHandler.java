/*
 * Routes two bind-phone replies to DCActivationPhoneActivity: tag "50056" becomes code 100012 and
 * "50055" becomes 100018, both with the raw result. Any failure, whatever its tag, is sent as code
 * 400 with the error message.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.ui.activity.DCActivationPhoneActivity;

public class DCActivationBindPhoneHandler extends BaseHandler {

	private Context mContext;

	public DCActivationBindPhoneHandler(Context context) {
		super(context, null);
		mContext = context;
	}

	private String changeString(Object taskflag) {
		return (String) taskflag;
	}

	@Override
	public void onstart() {

	}

	@Override
	public void onLoading(long count, long current) {

	}

	@Override
	public void onFailure(Throwable error, String msg, Object taskflag) {
		super.onFailure(error, msg, taskflag);

		((DCActivationPhoneActivity) mContext).viewRefresh(400, msg);
	}

	@Override
	public void onSuccess(Object result, Object taskflag) {
		super.onSuccess(result, taskflag);
		// A success with any other tag reaches no view.
		if (changeString(taskflag).equals("50056")) {
			((DCActivationPhoneActivity) mContext).viewRefresh(100012, result);
		} else if (changeString(taskflag).equals("50055")) {
			((DCActivationPhoneActivity) mContext).viewRefresh(100018, result);
		}
	}

	@Override
	public void cancleRequestListener() {

	}

}
