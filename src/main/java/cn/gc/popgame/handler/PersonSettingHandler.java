/*
 * Forwards the reply for flag "50060" to the PersonSettingActivity given at construction with code
 * 100010, and reports any failure to it with code 100404 and the message.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.ui.activity.PersonSettingActivity;

public class PersonSettingHandler extends BaseHandler {
	private Context mContext;
	public PersonSettingHandler(Context context) {
		super(context, null);
		this.mContext = context;
	}

	private String changeString(Object taskflag) {
		return (String)taskflag;
	}
	
	//退出登录成功
	@Override
	public void onSuccess(Object result, Object taskflag) {
		super.onSuccess(result, taskflag);
		// Only "50060" reaches the screen on success; other flags are ignored, while failures are
		// forwarded whatever their flag.
		if(changeString(taskflag).equals("50060")){
			((PersonSettingActivity)mContext).viewRefresh(100010, result);
		}
	}
	
	//退出登录失败
	@Override
	public void onFailure(Throwable error, String msg, Object taskflag) {
		super.onFailure(error, msg, taskflag);
		((PersonSettingActivity)mContext).viewRefresh(100404, msg);
	}

	@Override
	public void cancleRequestListener() {

	}
}
