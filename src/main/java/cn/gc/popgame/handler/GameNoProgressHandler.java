/*
 * Routes game request results to the activity or service that created the handler, without showing
 * any progress UI. Both result callbacks do nothing while isStop is set, so results that arrive
 * after a stop are dropped. Otherwise each task flag maps to a refresh code on the matching
 * context type, and failures send 400 with the error content.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.download.DownloadExecutorService;
import cn.gc.popgame.ui.activity.GameDetailInfoActivity;
import cn.gc.popgame.ui.activity.GameListActivity;
import cn.gc.popgame.ui.activity.GameListNewActivity;
import cn.gc.popgame.ui.activity.PlayGameNewsActivity;
import cn.gc.popgame.ui.activity.PlayMethodActivity;
import cn.gc.popgame.ui.activity.SearchResourceNewActivity;
import cn.gc.popgame.ui.activity.SpecialActivity;
import cn.gc.popgame.ui.activity.SpecialListActivity;
import cn.gc.popgame.ui.activity.SpecialListNewActivity;

public class GameNoProgressHandler extends BaseHandler {
	public GameNoProgressHandler(Context context) {
		super(context, null);

	}

	private String changeString(Object flagid) {
		return (String) flagid;
	}

	@Override
	public void onLoading(long total, long current) {

	}

	@Override
	public void onSuccess(Object content, Object taskflag) {
		// The inherited isStop flag skips everything, including super.onSuccess.
		if (isStop) {

		} else {
			super.onSuccess(content, taskflag);
			// 50010 gives 100035 on a game list and 100053 on either special list. 50023 gives
			// 100038 on play method and otherwise 100041 on detail. 50030 gives 100041 on search
			// and 50020 gives 100038. 50007 gives 100036 on either game list and 50013 gives
			// 100051. 50003 gives 100045 only for the download service, 50045 gives 100042, 50011
			// gives 100061 and 50018 gives 100064.
			if (changeString(taskflag).equals("50010")) {

				if (context instanceof GameListActivity) {
					((GameListActivity) context).viewRefresh(100035, content);
				} else if (context instanceof SpecialListActivity) {
					((SpecialListActivity) context).viewRefresh(100053, content);
				} else if (context instanceof SpecialListNewActivity) {
					((SpecialListNewActivity) context).viewRefresh(100053, content);
				}

			} else if (changeString(taskflag).equals("50023")) {

				// Any context that is not a PlayMethodActivity is cast to GameDetailInfoActivity,
				// so only those two screens should request this flag.
				if (context instanceof PlayMethodActivity) {
					((PlayMethodActivity) context).viewRefresh(100038, content);
				} else {
					((GameDetailInfoActivity) context).viewRefresh(100041, content);
				}

			} else if (changeString(taskflag).equals("50030")) {
				if (context instanceof SearchResourceNewActivity) {
					((SearchResourceNewActivity) context).viewRefresh(100041, content);
				}
			} else if (changeString(taskflag).equals("50020")) {

				((GameDetailInfoActivity) context).viewRefresh(100038, content);

			} else if (changeString(taskflag).equals("50007")) {

				if (context instanceof GameListActivity) {
					((GameListActivity) context).viewRefresh(100036, content);
				} else if (context instanceof GameListNewActivity) {
					((GameListNewActivity) context).viewRefresh(100036, content);
				}

			} else if (changeString(taskflag).equals("50013")) {

				((GameListActivity) context).viewRefresh(100051, content);

			} else if (changeString(taskflag).equals("50003")) {

				// The context can also be the DownloadExecutorService, so this handler serves a
				// context that is not an activity.
				if (context instanceof DownloadExecutorService) {
					((DownloadExecutorService) context).viewRefresh(100045, content);
				}
			} else if (changeString(taskflag).equals("50045")) {

				((SearchResourceNewActivity) context).viewRefresh(100042, content);

			} else if (changeString(taskflag).equals("50011")) {// 获取所有专题

				((SpecialActivity) context).viewRefresh(100061, content);

			} else if (changeString(taskflag).equals("50018")) {// 获取游戏圈游戏

				((PlayGameNewsActivity) context).viewRefresh(100064, content);

			}
		}
	}

	@Override
	public void onFailure(Throwable error, String content, Object taskflag) {
		if (isStop) {

		} else {

			// Failures send 400 to the same screens as on success, and 50022 is handled only here.
			// 50030, 50003 and 50045 have no failure branch, so those callers get no callback on
			// error.
			if (changeString(taskflag).equals("50010")) {

				if (context instanceof GameListActivity) {
					((GameListActivity) context).viewRefresh(400, content);
				} else if (context instanceof SpecialListActivity) {
					((SpecialListActivity) context).viewRefresh(400, content);
				} else if (context instanceof SpecialListNewActivity) {
					((SpecialListNewActivity) context).viewRefresh(400, content);
				}

			} else if (changeString(taskflag).equals("50023")) {

				if (context instanceof PlayMethodActivity) {
					((PlayMethodActivity) context).viewRefresh(400, content);
				}

				else {
					((GameDetailInfoActivity) context).viewRefresh(400, content);
				}

			} else if (changeString(taskflag).equals("50022")) {
				((GameDetailInfoActivity) context).viewRefresh(400, content);
			} else if (changeString(taskflag).equals("50020")) {

				((GameDetailInfoActivity) context).viewRefresh(400, content);

			} else if (changeString(taskflag).equals("50007")) {

				if (context instanceof GameListActivity) {
					((GameListActivity) context).viewRefresh(400, content);
				} else if (context instanceof GameListNewActivity) {
					((GameListNewActivity) context).viewRefresh(400, content);
				}

			} else if (changeString(taskflag).equals("50013")) {

				((GameListActivity) context).viewRefresh(400, content);

			} else if (changeString(taskflag).equals("50011")) {
				((SpecialActivity) context).viewRefresh(400, content);
			} else if (changeString(taskflag).equals("50018")) {
				((PlayGameNewsActivity) context).viewRefresh(400, content);
			}

		}
	}

	@Override
	public void onstart() {

	}

	@Override
	public void cancleRequestListener() {

	}
}
