/*
 * Handles the update request's callbacks by delegating both to the base handler; no screen call is
 * made.
 */
package cn.gc.popgame.handler;

import android.content.Context;

/**
 * Description: 应用更新对应的处理类
 * 
 * 
 */
public class DCPersonUpdateAppHandler extends BaseHandler {

	private Context mContext;

	/**
	 * No dialog callback listener is passed, so the base handler receives null.
	 */
	public DCPersonUpdateAppHandler(Context mContext) {
		super(mContext, null);
		this.mContext = mContext;
	}

	private String changeString(Object flag) {
		String task_flag = (String) flag;
		return task_flag;
	}

	@Override
	public void onSuccess(Object o, Object flag) {
		super.onSuccess(o, flag);
		changeString(flag).equals("50060");
	}

	@Override
	public void onFailure(Throwable t, String strMsg, Object flag) {
		// Failure handling is left entirely to the base handler.
		super.onFailure(t, strMsg, flag);
	}

	@Override
	public void cancleRequestListener() {
	}
}
