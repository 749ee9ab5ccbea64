/*
 * Passes the result of the phone-binding check to the NewRegisterActivity that created this
 * handler. The network task layer calls onSuccess or onFailure with a flag. Only the flag "50089"
 * is acted on: the response object or the error text goes to the activity's viewRefresh. The
 * Context given to the constructor must therefore be a NewRegisterActivity.
 */
package cn.gc.popgame.handler;

import android.content.Context;
import android.content.SharedPreferences;

import cn.gc.popgame.tools.net.task.OnTasksListener;
import cn.gc.popgame.ui.activity.NewRegisterActivity;
import cn.gc.popgame.ui.view.CustomDialog;

/**
 * Description: 查看是否绑定电话
 * 
 */
public class DCIsBindPhoneHandler extends BaseHandler implements
		OnTasksListener {

	private Context mContext;
	public SharedPreferences sp;

	public DCIsBindPhoneHandler(Context mContext,
			CustomDialog.CallBackListener callBackListener) {
		super(mContext, callBackListener);
		this.mContext = mContext;
		sp = mContext.getSharedPreferences("popgame", Context.MODE_PRIVATE);
	}

	/**
	 * Casts the task flag to String. A null flag makes the following equals call throw
	 * NullPointerException, and a flag that is not a String throws ClassCastException here.
	 */
	private String changeString(Object flag) {
		String task_flag = (String) flag;
		return task_flag;
	}

	@Override
	public void onSuccess(Object o, Object flag) {
		// The base handler's success handling runs first, then the screen is refreshed; any other
		// flag stops after the base call.
		super.onSuccess(o, flag);
		if (changeString(flag).equals("50089")) {
			// 查询是否已绑定电话
			((NewRegisterActivity) mContext).viewRefresh(10211, o);
		}
	}

	@Override
	public void onLoading(long total, long current) {
	}

	@Override
	public void onFailure(Throwable t, String strMsg, Object flag) {
		// A failure for the same flag reports code 400 with the message text instead of the
		// response object.
		super.onFailure(t, strMsg, flag);
		if (changeString(flag).equals("50089")) {
			// 查询是否已绑定电话
			((NewRegisterActivity) mContext).viewRefresh(400, strMsg);
		}
	}

	@Override
	public void onstart() {
	}

	@Override
	public void cancleRequestListener() {
	}
}
