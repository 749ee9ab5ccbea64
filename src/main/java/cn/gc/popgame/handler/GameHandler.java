/*
 * Routes game request results to whichever activity created the handler, choosing the target by an
 * instanceof check on the context. A progress dialog is shown on start and on each loading call.
 * onSuccess sends refresh codes that depend on the flag. onFailure closes the dialog and sends 400
 * with the error content.
 */
package cn.gc.popgame.handler;

import android.app.Activity;
import android.content.Context;

import cn.gc.popgame.ui.activity.CommonActiviteIntroduced;
import cn.gc.popgame.ui.activity.GameDetailInfoActivity;
import cn.gc.popgame.ui.activity.GameListActivity;
import cn.gc.popgame.ui.activity.SpecialListActivity;

public class GameHandler extends BaseHandler {
	public GameHandler(Context context) {
		super(context, null);
	}

	private String changeString(Object flagid) {
		return (String) flagid;
	}

	@Override
	public void onLoading(long total, long current) {
		showDialog(context);

	}

	@Override
	public void onstart() {
		showDialog(context);
	}

	@Override
	public void onSuccess(Object content, Object taskflag) {
		super.onSuccess(content, taskflag);

		// 50019 gives 100037 on the detail or introduction screens, 50012 gives 100042 on detail,
		// and 50003 gives 100045 on list or detail and 10054 on the special list. For these flags
		// any other context is finished.
		if (changeString(taskflag).equals("50019")) {

			if (context instanceof GameDetailInfoActivity) {
				((GameDetailInfoActivity) context).viewRefresh(100037, content);
			} else if (context instanceof CommonActiviteIntroduced) {
				((CommonActiviteIntroduced) context).viewRefresh(100037, content);
			}
			else
				((Activity) context).finish();

		} else if (changeString(taskflag).equals("50012")) {

			if (context instanceof GameDetailInfoActivity) {
				((GameDetailInfoActivity) context).viewRefresh(100042, content);
			} else
				((Activity) context).finish();

		} else if (changeString(taskflag).equals("50003")) {

			if (context instanceof GameListActivity) {
				((GameListActivity) context).viewRefresh(100045, content);
			} else if (context instanceof GameDetailInfoActivity) {
				((GameDetailInfoActivity) context).viewRefresh(100045, content);
			} else if (context instanceof SpecialListActivity) {
				((SpecialListActivity) context).viewRefresh(10054, content);
			} else
				((Activity) context).finish();

		}

	}

	@Override
	public void onFailure(Throwable error, String content, Object taskflag) {
		dismissDialog();
		// On failure, a non-matching context is left open for 50019 but finished for 50003. 50012
		// is cast to GameDetailInfoActivity without a check.
		if (changeString(taskflag).equals("50019")) {

			if (context instanceof GameDetailInfoActivity) {
				((GameDetailInfoActivity) context).viewRefresh(400, content);
			} else if (context instanceof CommonActiviteIntroduced) {
				((CommonActiviteIntroduced) context).viewRefresh(400, content);
			}

		} else if (changeString(taskflag).equals("50012")) {
			((GameDetailInfoActivity) context).viewRefresh(400, content);
		} else if (changeString(taskflag).equals("50003")) {

			if (context instanceof GameListActivity) {
				((GameListActivity) context).viewRefresh(400, content);
			} else if (context instanceof GameDetailInfoActivity) {
				((GameDetailInfoActivity) context).viewRefresh(400, content);
			} else if (context instanceof SpecialListActivity) {
				((SpecialListActivity) context).viewRefresh(400, content);
			} else
				((Activity) context).finish();

		} else if (changeString(taskflag).equals("50003")) {
			((GameDetailInfoActivity) context).viewRefresh(400, content);
		}
	}

	@Override
	public void cancleRequestListener() {

	}
}
