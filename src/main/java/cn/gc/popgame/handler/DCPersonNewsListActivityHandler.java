/*
 * Passes the results of the message-list request ("50062") and the message-delete request
 * ("50064") to DCPersonNewsListActivity3, each with its own refresh code. Any failure is reported
 * with code 400, whatever its flag. The constructor gives the base handler a null callback
 * listener.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.ui.activity.DCPersonNewsListActivity3;

/**
 * Description: DCPersonNewsListActivity页面对应的处理类
 * 
 * 
 */
public class DCPersonNewsListActivityHandler extends BaseHandler {

	private Context mContext;

	public DCPersonNewsListActivityHandler(Context mContext) {
		super(mContext, null);
		this.mContext = mContext;
	}

	/**
	 * Casts the flag to String; a null flag makes the equals calls below throw.
	 */
	private String changeString(Object flag) {
		String task_flag = (String) flag;
		return task_flag;
	}

	@Override
	public void onSuccess(Object o, Object flag) {
		super.onSuccess(o, flag);
		if (changeString(flag).equals("50062")) {
			// 获取用户消息列表
			((DCPersonNewsListActivity3) mContext).viewRefresh(100013, o);
		} else if (changeString(flag).equals("50064")) {
			// 删除消息反馈
			((DCPersonNewsListActivity3) mContext).viewRefresh(100104, o);
		}
	}

	@Override
	public void onFailure(Throwable t, String strMsg, Object flag) {
		// The flag is not checked here, so both requests share one failure path with the same
		// code.
		super.onFailure(t, strMsg, flag);
		((DCPersonNewsListActivity3) mContext).viewRefresh(400, strMsg);
	}

	@Override
	public void cancleRequestListener() {
	}
}
