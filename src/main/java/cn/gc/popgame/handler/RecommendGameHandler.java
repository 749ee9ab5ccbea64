/*
 * Routes list replies for five request flags to one of four home-page screens, each flag paired
 * with a refresh code, and on failure sends the flag itself back to the screen, mostly with code
 * 404. The constructor hands a CustomDialog login-cancel callback to the base handler.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.ui.activity.PopHomeClassificationActivity;
import cn.gc.popgame.ui.activity.PopHomeFreeFlowActivity;
import cn.gc.popgame.ui.activity.PopHomeRankingActivity;
import cn.gc.popgame.ui.activity.PopHomeRecommendActivity;
import cn.gc.popgame.ui.view.CustomDialog;

public class RecommendGameHandler extends BaseHandler {

	/**
	 * Package-visible field that hides the inherited context field; every method here reads this
	 * one.
	 */
	Context context;

	public RecommendGameHandler(Context context,
			CustomDialog.CallBackListener onCancleLogin) {
		super(context, onCancleLogin);
		this.context = context;
	}

	@Override
	public void onLoading(long total, long current) {

	}

	@Override
	public void onSuccess(Object result, Object taskflag) {
		super.onSuccess(result, taskflag);
		// Only "50007" is guarded by a type test; the other casts assume the matching screen, so
		// "50105" from any screen but PopHomeRankingActivity throws ClassCastException.
		if (((String) taskflag).equals("50093")) {
			((PopHomeRecommendActivity) context).viewRefresh(100010, result);
		} else if(taskflag.equals("50007")){
			if (context instanceof PopHomeFreeFlowActivity) {
				((PopHomeFreeFlowActivity) context).viewRefresh(10001, result);
			}
		} else if(taskflag.equals("50016")){
			((PopHomeClassificationActivity) context).viewRefresh(10001, result);
		} else if(taskflag.equals("50105")){
			((PopHomeRankingActivity) context).viewRefresh(100058, result);
		} else if(taskflag.equals("50106")){
			((PopHomeRankingActivity) context).viewRefresh(100057, result);
		}

	}

	@Override
	public void onFailure(Throwable error, String msg, Object taskflag) {
		super.onFailure(error, msg, taskflag);
		// Failures pass taskflag rather than msg, so the screen learns which request failed but
		// not why.
		if (((String)taskflag).equals("50093")) { // 推荐主题
			if (context instanceof PopHomeRecommendActivity) {
				((PopHomeRecommendActivity) context).viewRefresh(404, taskflag);
			}
		} else if (((String)taskflag).equals("50007")) { // 精品专区 顶部排行榜 REQUEST_GETCHOICEHOTGAMES
			// A "50007" failure can reach either PopHomeRankingActivity or
			// PopHomeFreeFlowActivity, each with 404; any other context is skipped.
			if (context instanceof PopHomeRankingActivity) {
				((PopHomeRankingActivity) context).viewRefresh(404, taskflag);
			} else if (context instanceof PopHomeFreeFlowActivity) {
				((PopHomeFreeFlowActivity) context).viewRefresh(404, taskflag);
			}
		} else if (((String)taskflag).equals("50016")) { // 顶部分类  REQUEST_GETTOPCATEGORY
			((PopHomeClassificationActivity) context).viewRefresh(400, taskflag);
		} else if (((String)taskflag).equals("50105")) { //  最热专区 顶部榜单列表 REQUEST_HOTGAMECHARTSLIST
			((PopHomeRankingActivity) context).viewRefresh(404, taskflag);
		} else if (((String)taskflag).equals("50106")) { //  最新专区 顶部榜单列表 REQUEST_NEWGAMECHARTSLIST
			((PopHomeRankingActivity) context).viewRefresh(404, taskflag);
		}
	}

	@Override
	public void onstart() {

	}

	@Override
	public void cancleRequestListener() {

	}

}
