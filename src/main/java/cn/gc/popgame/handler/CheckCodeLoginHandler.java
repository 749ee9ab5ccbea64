/*
 * Forwards the result of the request tagged "50080" to RegisterCheckCodeActivity: success as code
 * 100010 with the raw result, failure as code 400 with the message. Other tags are ignored.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.ui.activity.RegisterCheckCodeActivity;

public class CheckCodeLoginHandler extends BaseHandler{

	private Context mContext;

	public CheckCodeLoginHandler(Context context) {
		super(context, null);
		mContext = context;
	}

	/**
	 * taskflag must be a non-null String; any other type throws ClassCastException, and null makes
	 * the equals call fail.
	 */
	private String changeString(Object taskflag) {
		return (String) taskflag;
	}

	@Override
	public void onFailure(Throwable error, String msg, Object taskflag) {
		super.onFailure(error, msg, taskflag);
		if (changeString(taskflag).equals("50080")) {
			((RegisterCheckCodeActivity) mContext).viewRefresh(400, msg);//请求网络异常
		}
	}

	@Override
	public void onSuccess(Object result, Object taskflag) {
		super.onSuccess(result, taskflag);
		if (changeString(taskflag).equals("50080")) {
			((RegisterCheckCodeActivity) mContext).viewRefresh(100010, result);
		}
	}

	@Override
	public void cancleRequestListener() {

	}

}
