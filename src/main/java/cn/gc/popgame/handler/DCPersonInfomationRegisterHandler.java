/*
 * Forwards results for the new-registration screen. A successful or failed user-information
 * request ("50050") goes to NewRegisterActivity with code 10021 or 400. The "50084" and "50054"
 * flags go to DCPersonInfoActivity with 10111 or 10211 on success and 404 on failure. Because each
 * branch casts the single stored Context, it must be an instance of the class that the arriving
 * flag targets.
 */
package cn.gc.popgame.handler;

import android.content.Context;
import android.content.SharedPreferences;

import cn.gc.popgame.tools.net.task.OnTasksListener;
import cn.gc.popgame.ui.activity.DCPersonInfoActivity;
import cn.gc.popgame.ui.activity.NewRegisterActivity;
import cn.gc.popgame.ui.view.CustomDialog;

/**
 * Description: 个人信息注册页面对应的handler类
 * 
 * 
 */
public class DCPersonInfomationRegisterHandler extends BaseHandler implements
		OnTasksListener {

	private Context mContext;
	public SharedPreferences sp;

	public DCPersonInfomationRegisterHandler(Context mContext,
			CustomDialog.CallBackListener callBackListener) {
		super(mContext, callBackListener);
		this.mContext = mContext;
		sp = mContext.getSharedPreferences("popgame", Context.MODE_PRIVATE);
	}

	/**
	 * Casts the flag to String; a null or non-String flag makes the comparisons below throw.
	 */
	private String changeString(Object flag) {
		String task_flag = (String) flag;
		return task_flag;
	}

	@Override
	public void onSuccess(Object o, Object flag) {
		// Base success handling runs before dispatch; any flag not listed ends there.
		super.onSuccess(o, flag);
		// 获取用户信息
		if (changeString(flag).equals("50050")) {
			((NewRegisterActivity) mContext).viewRefresh(10021, o);
		} else if (changeString(flag).equals("50084")) {
			// 查询是否已绑定电话
			((DCPersonInfoActivity) mContext).viewRefresh(10111, o);
		} else if (changeString(flag).equals("50054")) {
			// 修改个人信息
			((DCPersonInfoActivity) mContext).viewRefresh(10211, o);
		}
	}

	@Override
	public void onFailure(Throwable t, String strMsg, Object flag) {
		// The message text, not the response object, is passed on failure, with 400 for
		// registration and 404 otherwise.
		super.onFailure(t, strMsg, flag);
		// 获取用户信息
		if (changeString(flag).equals("50050")) {
			((NewRegisterActivity) mContext).viewRefresh(400, strMsg);
		} else if (changeString(flag).equals("50084")) {
			// 查询是否已绑定电话
			((DCPersonInfoActivity) mContext).viewRefresh(404, strMsg);
		} else if (changeString(flag).equals("50054")) {
			// 修改个人信息
			((DCPersonInfoActivity) mContext).viewRefresh(404, strMsg);
		}
	}

	@Override
	public void onstart() {
	}

	@Override
	public void cancleRequestListener() {
	}

	@Override
	public void onLoading(long total, long current) {
	}

}
