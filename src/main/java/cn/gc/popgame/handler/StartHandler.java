/*
 * Handles two registration flags: "50085" refreshes a NewRegisterActivity with 100017, and "50100"
 * refreshes a HomeActivity or otherwise a BootstrpViewPagerActivity, both with code 10000.
 * Failures go to a OneKeyRegistActivity whatever the flag, otherwise only "50100" failures reach
 * the home or bootstrap screen.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.ui.activity.BootstrpViewPagerActivity;
import cn.gc.popgame.ui.activity.HomeActivity;
import cn.gc.popgame.ui.activity.NewRegisterActivity;
import cn.gc.popgame.ui.activity.OneKeyRegistActivity;

public class StartHandler extends BaseHandler {

	private Context mContext;

	public StartHandler(Context context) {
		super(context, null);
		this.mContext = context;
	}

	@Override
	public void onLoading(long total, long current) {

	}

	@Override
	public void cancleRequestListener() {

	}

	private String changeString(Object taskflag) {
		return (String) taskflag;
	}

	// 游客快速注册

	@Override
	public void onSuccess(Object result, Object taskflag) {
		super.onSuccess(result, taskflag);
		if (changeString(taskflag).equals("50085")) {
			((NewRegisterActivity) mContext).viewRefresh(100017,
					result);
		} else if (changeString(taskflag).equals("50100")) { // 根据用户的cpsid自动注册并登陆
			// Any context that is not a HomeActivity is cast to BootstrpViewPagerActivity, so
			// "50100" must be sent from one of these two screens.
			if (context instanceof HomeActivity) {
				((HomeActivity) mContext).viewRefresh(
						10000, result);
			} else {
				((BootstrpViewPagerActivity) mContext).viewRefresh(
						10000, result);
			}
		}
	}


	@Override
	public void onFailure(Throwable error, String msg, Object taskflag) {
		// The OneKeyRegistActivity test comes before the flag check, so on that screen every
		// failure, "50100" included, shows code 400 with the message.
		if (mContext instanceof OneKeyRegistActivity) {
			((OneKeyRegistActivity) mContext).viewRefresh(400, msg);
		} else if (changeString(taskflag).equals("50100")) {
			// A HomeActivity gets code 100 on failure and a bootstrap screen gets 400; "50085"
			// failures outside OneKeyRegistActivity reach no screen.
			if (context instanceof HomeActivity) {
				((HomeActivity) mContext).viewRefresh(100, msg);
			} else {
				((BootstrpViewPagerActivity) mContext).viewRefresh(
						400, msg);
			}
		}
	}

	@Override
	public void onstart() {

	}
}
