/*
 * Sends the results of the delete-bound-phone request ("50056") and the fetch-current-phone
 * request ("50055") to DCUnBindPhoneActivity, with codes 100014 and 100015. The Context must be
 * that activity. Any failure is reported with 400 and the message, whatever the flag.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.ui.activity.DCUnBindPhoneActivity;

/**
 * Description: DCUnBindPhoneActivity页面对应的处理类
 * 
 * 
 */
public class DCUnBindPhoneHandler extends BaseHandler {

	private Context mContext;

	public DCUnBindPhoneHandler(Context mContext) {
		super(mContext, null);
		this.mContext = mContext;
	}

	/**
	 * Casts the flag to String; a null flag makes the comparisons below throw.
	 */
	private String changeString(Object flag) {
		String task_flag = (String) flag;
		return task_flag;
	}

	@Override
	public void onSuccess(Object o, Object flag) {
		super.onSuccess(o, flag);
		if (changeString(flag).equals("50056")) {
			// 删除用户绑定的电话
			((DCUnBindPhoneActivity) mContext).viewRefresh(100014, o);
		} else if (changeString(flag).equals("50055")) {
			// 获取当前用户的电话
			((DCUnBindPhoneActivity) mContext).viewRefresh(100015, o);
		}
	}

	@Override
	public void onFailure(Throwable t, String strMsg, Object flag) {
		// The flag is not checked on failure, so both requests share code 400.
		super.onFailure(t, strMsg, flag);
		((DCUnBindPhoneActivity) mContext).viewRefresh(400, strMsg);
	}

	@Override
	public void onstart() {
	}

	@Override
	public void cancleRequestListener() {
	}
}
