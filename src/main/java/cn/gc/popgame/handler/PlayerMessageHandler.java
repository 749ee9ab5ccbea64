/*
 * Dispatches replies for two request flags to whichever screen owns the handler: "50025" only to
 * PlayerMessageActivity, and "50022" to either PlayerMessageActivity or GameDetailInfoActivity,
 * with a different refresh code for each screen. Failures for either flag go to the same screens
 * with code 400 and the message. The handler keeps no context field of its own and reads the
 * inherited one.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.ui.activity.GameDetailInfoActivity;
import cn.gc.popgame.ui.activity.PlayerMessageActivity;

public class PlayerMessageHandler extends BaseHandler {
	public PlayerMessageHandler(Context context) {
		super(context, null);
	}

	private String changeString(Object taskflag) {
		return (String) taskflag;
	}

	// 查看是否有需要领取的dkp信息
	@Override
	public void onSuccess(Object result, Object taskflag) {
		super.onSuccess(result, taskflag);
		// Unlike the "50022" branch, this cast has no type test, so flag "50025" must be sent from
		// a PlayerMessageActivity.
		if (changeString(taskflag).equals("50025")) {
			((PlayerMessageActivity) context).viewRefresh(
					100034, result);
		}
		// 個人消息
		else if (changeString(taskflag).equals("50022")) {
			// For example, a "50022" reply on a GameDetailInfoActivity refreshes it with 100040; a
			// context of any other type gets nothing.
			if (context instanceof PlayerMessageActivity) {
				((PlayerMessageActivity) context).viewRefresh(
						100039, result);
			} else if (context instanceof GameDetailInfoActivity) {
				((GameDetailInfoActivity) context).viewRefresh(
						100040, result);
			}
		}
	}

	@Override
	public void onFailure(Throwable error, String msg, Object taskflag) {
		super.onFailure(error, msg, taskflag);
		// Failures for flags other than these two reach no screen.
		if (changeString(taskflag).equals("50025")) {
			if (context instanceof PlayerMessageActivity) {
				((PlayerMessageActivity) context).viewRefresh(400, msg);
			}
		} else if (changeString(taskflag).equals("50022")) {
			if (context instanceof PlayerMessageActivity) {
				((PlayerMessageActivity) context).viewRefresh(400,
						msg);
			} else if (context instanceof GameDetailInfoActivity) {
				((GameDetailInfoActivity) context).viewRefresh(400,
						msg);
			}
		}
	}

	@Override
	public void onLoading(long total, long current) {

	}

	@Override
	public void onstart() {

	}

	@Override
	public void cancleRequestListener() {

	}

}
