/*
 * Dispatches replies for three flags: "50055" and "50082" refresh a RegisterCheckCodeActivity with
 * different codes, and "50090" refreshes a BootstrpViewPagerActivity, so one handler serves
 * whichever of these screens created it. Failures reach only a RegisterCheckCodeActivity, with
 * code 400 and the flag.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.ui.activity.BootstrpViewPagerActivity;
import cn.gc.popgame.ui.activity.RegisterCheckCodeActivity;

public class RegisterCheckCodeHandler extends BaseHandler {
	
	private Context mContext;
	
	public RegisterCheckCodeHandler(Context context) {
		super(context, null);
		this.mContext = context;
	}

	private String changeString(Object taskflag) {
		return (String)taskflag;
	}

	@Override
	public void onSuccess(Object result, Object taskflag) {
		super.onSuccess(result, taskflag);
		// The casts have no type test, so each flag must come from the screen it is cast to.
		if(changeString(taskflag).equals("50055")){
			((RegisterCheckCodeActivity)mContext).viewRefresh(100018, result);
		}else if(changeString(taskflag).equals("50082")){
			((RegisterCheckCodeActivity)mContext).viewRefresh(100012, result);
		}else if(changeString(taskflag).equals("50090")){
			((BootstrpViewPagerActivity)mContext).viewRefresh(100022, result);
		}
	}

	@Override
	public void onFailure(Throwable error, String msg, Object taskflag) {
		super.onFailure(error, msg, taskflag);
		// On a BootstrpViewPagerActivity context a failure reaches no screen.
		if(mContext instanceof RegisterCheckCodeActivity){
			((RegisterCheckCodeActivity)mContext).viewRefresh(400, taskflag);
		}
	}

	@Override
	public void cancleRequestListener() {
		
	}
}
