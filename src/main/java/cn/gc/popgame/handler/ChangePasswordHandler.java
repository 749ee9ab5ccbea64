/*
 * Passes change-password responses to the ChangePasswordActivity that created it: task 50057
 * reports code 100014 with the result.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.ui.activity.ChangePasswordActivity;

/**
 *更改密码
 *
 */
public class ChangePasswordHandler extends BaseHandler {
	private Context mContext;
	/**
	 * The context must be a ChangePasswordActivity, since both callbacks cast it.
	 */
	public ChangePasswordHandler(Context context) {
		super(context, null);
		this.mContext=context;
	}
	
	private String changeString(Object taskflag) {
		return ((String) taskflag);
	}


	@Override
	public void onSuccess(Object result, Object taskflag) {
		super.onSuccess(result, taskflag);
		if ((changeString(taskflag)).equals("50057")) {
			((ChangePasswordActivity) mContext).viewRefresh(
					100014, result);
		}
	}


	@Override
	public void onFailure(Throwable error, String msg, Object taskflag) {
		// Every failure reports 400 with the message, whatever the task flag.
		super.onFailure(error, msg, taskflag);
		((ChangePasswordActivity) mContext).viewRefresh(
				400, msg);
	}


	@Override
	public void cancleRequestListener() {
	}
}
