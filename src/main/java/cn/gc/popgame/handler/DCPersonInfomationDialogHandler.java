/*
 * Routes three request results by flag: "50050" goes to a DialogActivity, and "50084" and "50054"
 * go to a DCPersonInfoActivity. The one stored Context is cast to whichever class the flag
 * targets. A given instance can therefore handle only the flags whose target matches its Context;
 * for the other flags the cast throws ClassCastException. Success passes the raw response with a
 * flag-specific code, and failure passes the message.
 */
package cn.gc.popgame.handler;

import android.content.Context;
import android.content.SharedPreferences;

import cn.gc.popgame.tools.net.task.OnTasksListener;
import cn.gc.popgame.ui.activity.DCPersonInfoActivity;
import cn.gc.popgame.ui.activity.DialogActivity;
import cn.gc.popgame.ui.view.CustomDialog;

/**
 * Description: 个人信息对应的Dialog处理类
 * 
 */
public class DCPersonInfomationDialogHandler extends BaseHandler implements
		OnTasksListener {

	private Context mContext;

	public SharedPreferences sp;

	public DCPersonInfomationDialogHandler(Context mContext,
			CustomDialog.CallBackListener callBackListener) {
		super(mContext, callBackListener);
		this.mContext = mContext;
		sp = mContext.getSharedPreferences("popgame", Context.MODE_PRIVATE);
	}

	/**
	 * Casts the flag to String; a null flag throws at the first equals call below.
	 */
	private String changeString(Object flag) {
		String task_flag = (String) flag;
		return task_flag;
	}

	@Override
	public void onSuccess(Object o, Object flag) {
		// The base handler runs first for every flag, including unlisted ones, which end there
		// with no view update.
		super.onSuccess(o, flag);
		// 获取用户信息
		if (changeString(flag).equals("50050")) {
			((DialogActivity) mContext).viewRefresh(10021, o);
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
		// Every listed flag reports failure with code 404 and the message, while on success each
		// flag has its own code.
		super.onFailure(t, strMsg, flag);
		// 获取用户信息
		if (changeString(flag).equals("50050")) {
			((DialogActivity) mContext).viewRefresh(404, strMsg);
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
