/*
 * Routes phone-binding responses to the BindPhoneActivity that created it: task 50056 reports code
 * 100014 and task 50055 code 100015 with the raw result, and either task reports 400 with the
 * message on failure.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.ui.activity.BindPhoneActivity;

/**
 *绑定手机
 *
 */
public class BindPhoneHandler extends BaseHandler {
	private Context mContext;
	/**
	 * The context must be a BindPhoneActivity, since both callbacks cast it without checking.
	 */
	public BindPhoneHandler(Context context) {
		super(context, null);
		this.mContext=context;
	}
	
	private String changeString(Object taskflag) {
		return ((String) taskflag);
	}


	@Override
	public void onSuccess(Object result, Object taskflag) {
		super.onSuccess(result, taskflag);
		if ((changeString(taskflag)).equals("50056")) {
			((BindPhoneActivity) mContext).viewRefresh(
					100014, result);
		}else if ((changeString(taskflag)).equals("50055")) {
			((BindPhoneActivity) mContext).viewRefresh(
					100015, result);
		}
	}


	@Override
	public void onFailure(Throwable error, String msg, Object taskflag) {
		super.onFailure(error, msg, taskflag);
		if ((changeString(taskflag)).equals("50056")) {
			((BindPhoneActivity) mContext).viewRefresh(
					400, msg);
		}else if ((changeString(taskflag)).equals("50055")) {
			((BindPhoneActivity) mContext).viewRefresh(
					400, msg);
		}
	}

	@Override
	public void onstart() {
	}

	
	@Override
	public void cancleRequestListener() {
	}
}
