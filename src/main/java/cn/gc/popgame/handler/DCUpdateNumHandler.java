/*
 * Forwards the install-count update result (flag "50031") to MCMyGameActivity. On success it
 * passes the raw response with code 10022, and on failure the message with 404. Other flags only
 * reach the base handler, and the Context must be an MCMyGameActivity for the cast to succeed.
 */
package cn.gc.popgame.handler;

import android.content.Context;
import android.content.SharedPreferences;

import cn.gc.popgame.tools.net.task.OnTasksListener;
import cn.gc.popgame.ui.mygame.MCMyGameActivity;
import cn.gc.popgame.ui.view.CustomDialog;

/**
 * Description: 更新安装数
 * 
 */
public class DCUpdateNumHandler extends BaseHandler implements OnTasksListener {

	private Context mContext;
	/**
	 * This opens the same "popgame" preferences file as the sibling handlers.
	 */
	public SharedPreferences sp;

	public DCUpdateNumHandler(Context mContext,
			CustomDialog.CallBackListener callBackListener) {
		super(mContext, callBackListener);
		this.mContext = mContext;
		sp = mContext.getSharedPreferences("popgame", Context.MODE_PRIVATE);
	}

	/**
	 * Casts the flag to String; a null or non-String flag makes the comparison below throw.
	 */
	private String changeString(Object flag) {
		String task_flag = (String) flag;
		return task_flag;
	}

	@Override
	public void onSuccess(Object o, Object flag) {
		super.onSuccess(o, flag);
		if (changeString(flag).equals("50031")) {
			// 改变安装数
			((MCMyGameActivity) mContext).viewRefresh(10022, o);
		}
	}

	@Override
	public void onFailure(Throwable t, String strMsg, Object flag) {
		// The base failure handling runs before the screen receives the message.
		super.onFailure(t, strMsg, flag);
		if (changeString(flag).equals("50031")) {
			// 改变安装数
			((MCMyGameActivity) mContext).viewRefresh(404, strMsg);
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
