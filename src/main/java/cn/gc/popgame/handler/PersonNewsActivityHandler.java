/*
 * Routes replies for two request flags to the PersonNewsActivity that created the handler, turning
 * each flag into that screen's own refresh code, and sends every failure to it with code 400 and
 * the message.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.ui.activity.PersonNewsActivity;

public class PersonNewsActivityHandler extends BaseHandler{

	private Context mContext;
	public PersonNewsActivityHandler(Context context) {
		super(context, null);
		this.mContext = context;
	}

	/**
	 * Casts the flag to String, so a non-String flag throws ClassCastException and a null flag
	 * makes the following equals call throw.
	 */
	private String changeString(Object taskflag) {
		return (String)taskflag;
	}
	
	//修改个人资料成功 获取个人信息成功
	@Override
	public void onSuccess(Object result, Object taskflag) {
		super.onSuccess(result, taskflag);
		if(changeString(taskflag).equals("50062")){
			((PersonNewsActivity)mContext).viewRefresh(100013, result);
		}
		else if(changeString(taskflag).equals("50064")){	
			((PersonNewsActivity)mContext).viewRefresh(100104, result);	
		}
	}
	
	//修改个人资料失败  获取个人信息失败
	@Override
	public void onFailure(Throwable error, String msg, Object taskflag) {
		super.onFailure(error, msg, taskflag);
		((PersonNewsActivity)mContext).viewRefresh(400, msg);
	}
	@Override
	public void cancleRequestListener() {
		
	}
}
