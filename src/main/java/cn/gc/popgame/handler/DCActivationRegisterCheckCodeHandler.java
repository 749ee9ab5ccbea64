/*
 * Sends check-code replies to DCActivationPhoneActivity: tag "50055" maps to code 100018 and
 * "50082" to 100012, each with the raw result. A failure on any tag is reported as code 400, with
 * the task tag passed in place of the message.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.ui.activity.DCActivationPhoneActivity;

public class DCActivationRegisterCheckCodeHandler extends BaseHandler {

	private Context mContext;

	public DCActivationRegisterCheckCodeHandler(Context context) {
		super(context, null);
		mContext = context;
	}

	private String changeString(Object taskflag) {
		return (String) taskflag;
	}

	/**
	 * onstart and onLoading are overridden empty, so BaseHandler's versions are not run.
	 */
	@Override
	public void onstart() {

	}

	@Override
	public void onLoading(long count, long current) {

	}

	@Override
	public void onFailure(Throwable error, String msg, Object taskflag) {
		super.onFailure(error, msg, taskflag);

		((DCActivationPhoneActivity) mContext).viewRefresh(400, taskflag);
	}

	@Override
	public void onSuccess(Object result, Object taskflag) {
		super.onSuccess(result, taskflag);
		if (changeString(taskflag).equals("50055")) {
			((DCActivationPhoneActivity) mContext).viewRefresh(100018, result);
		} else if (changeString(taskflag).equals("50082")) {
			((DCActivationPhoneActivity) mContext).viewRefresh(100012, result);
		}
	}

	@Override
	public void cancleRequestListener() {

	}

}
