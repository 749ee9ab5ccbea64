/*
 * Routes user-information, phone-binding and profile-edit results back to the screen that started
 * the request. For "50050" the handler checks the Context's runtime class and calls viewRefresh on
 * a LoginActivity, OneKeyRegistActivity or BootstrpViewPagerActivity. Any other Context gets no
 * callback for that flag. For "50084" and "50054" the Context is cast straight to
 * DCPersonInfoActivity, so it must be one. Failures send the message with 400 for user information
 * and 404 for the other two flags.
 */
package cn.gc.popgame.handler;

import android.content.Context;
import android.content.SharedPreferences;

import cn.gc.popgame.tools.net.task.OnTasksListener;
import cn.gc.popgame.ui.activity.BootstrpViewPagerActivity;
import cn.gc.popgame.ui.activity.DCPersonInfoActivity;
import cn.gc.popgame.ui.activity.LoginActivity;
import cn.gc.popgame.ui.activity.OneKeyRegistActivity;
import cn.gc.popgame.ui.view.CustomDialog;

/**
 * Description: 个人信息对应的handler类
 * 
 */
public class DCPersonInfomationHandler extends BaseHandler implements
		OnTasksListener {

	private Context mContext;
	public SharedPreferences sp;

	public DCPersonInfomationHandler(Context mContext,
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
		// The base handler's success handling always runs before any screen is told.
		super.onSuccess(o, flag);
		// 获取用户信息
		if (changeString(flag).equals("50050")) {
			// The instanceof chain lets one handler serve three screens. The first matching class
			// wins, and no cast is attempted for a Context that matches none.
			if (mContext instanceof LoginActivity) {
				((LoginActivity) mContext).viewRefresh(10021, o);
			} else if (mContext instanceof OneKeyRegistActivity) {
				((OneKeyRegistActivity) mContext).viewRefresh(10021, o);
			} else if (mContext instanceof BootstrpViewPagerActivity) {
				((BootstrpViewPagerActivity) mContext).viewRefresh(10021, o);
			}

		} else if (changeString(flag).equals("50084")) {
			// 查询是否已绑定电话
			((DCPersonInfoActivity) mContext).viewRefresh(10111, o);
		} else if (changeString(flag).equals("50054")) {
			// 修改个人信息
			((DCPersonInfoActivity) mContext).viewRefresh(10211, o);
		}
	}

	@Override
	public void onLoading(long total, long current) {
	}

	@Override
	public void onFailure(Throwable t, String strMsg, Object flag) {
		// The base failure handling runs first, as in onSuccess.
		super.onFailure(t, strMsg, flag);
		// 获取用户信息
		if (changeString(flag).equals("50050")) {
			// Uses the same runtime-class dispatch as onSuccess but with code 400 and the message
			// text; an unmatched Context gets nothing.
			if (mContext instanceof LoginActivity) {
				((LoginActivity) mContext).viewRefresh(400, strMsg);
			} else if (mContext instanceof OneKeyRegistActivity) {
				((OneKeyRegistActivity) mContext).viewRefresh(400, strMsg);
			} else if (mContext instanceof BootstrpViewPagerActivity) {
				((BootstrpViewPagerActivity) mContext).viewRefresh(400, strMsg);
			}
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

}
