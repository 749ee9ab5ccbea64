/*
 * Passes the result of the register request flagged "50080" to the NewRegisterActivity that built
 * the handler with code 100010, and its failure with code 400 and the message.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.ui.activity.NewRegisterActivity;

public class RegisterLoginHandler extends BaseHandler {
	
	/**
	 * Cast at each use, so the handler must be created by a NewRegisterActivity or the first
	 * "50080" reply throws ClassCastException.
	 */
	private Context mContext;
	
	public RegisterLoginHandler(Context context) {
		super(context, null);
		this.mContext = context;
	}

	private String changeString(Object taskflag) {
		return (String)taskflag;
	}

	@Override
	public void onSuccess(Object result, Object taskflag) {
		super.onSuccess(result, taskflag);
		// Any flag other than "50080" leaves the screen untouched, on success and failure alike.
		if(changeString(taskflag).equals("50080")){
			((NewRegisterActivity)mContext).viewRefresh(100010, result);
		}else if(changeString(taskflag).equals("50080")){
			((NewRegisterActivity)mContext).viewRefresh(100010, result);
		}
	}

	@Override
	public void onFailure(Throwable error, String msg, Object taskflag) {
		super.onFailure(error, msg, taskflag);
		if(changeString(taskflag).equals("50080")){
			((NewRegisterActivity)mContext).viewRefresh(400, msg);
		}else if(changeString(taskflag).equals("50080")){
			((NewRegisterActivity)mContext).viewRefresh(400, msg); 
		}
	}

	@Override
	public void cancleRequestListener() {
		
	}
}
