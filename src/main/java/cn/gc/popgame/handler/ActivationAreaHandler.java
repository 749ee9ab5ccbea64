package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.ui.activity.ExamineDetailedActivity;
import cn.gc.popgame.ui.activity.FreeFlowActivatingActivity;

/**
 * 激活免流量
 *
 */
public class ActivationAreaHandler extends BaseHandler {

	public ActivationAreaHandler(Context context) {
		super(context, null);
	}

	/**
	 * taskflag must be a String, or the cast throws ClassCastException.
	 */
	private String changeString(Object taskflag) {
		return ((String) taskflag);
	}

	@Override
	public void onSuccess(Object result, Object taskflag) {
		super.onSuccess(result, taskflag);
		// For 50102 the context is the free-flow details page or a FreeFlowActivatingActivity. On
		// success it gets code 100010 with the raw result, and on failure it gets 400 with the message.
		if ((changeString(taskflag)).equals("50102")) {
			if (context instanceof ExamineDetailedActivity) {
				((ExamineDetailedActivity) context).viewRefresh(100010, result);
			} else {
				((FreeFlowActivatingActivity) context).viewRefresh(
						100010, result);
			}
		}
	}

	@Override
	public void onFailure(Throwable error, String msg, Object taskflag) {
		super.onFailure(error, msg, taskflag);
		if ((changeString(taskflag)).equals("50102")) {
			if (context instanceof ExamineDetailedActivity) {
				((ExamineDetailedActivity) context).viewRefresh(400, msg);
			} else {
				((FreeFlowActivatingActivity) context).viewRefresh(
						400, msg);
			}
		}
	}

	@Override
	public void cancleRequestListener() {
		

	}
}
