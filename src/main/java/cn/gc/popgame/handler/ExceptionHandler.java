/*
 * Only logs the result of sending an exception report. Success with flag 50061 prints a success
 * line, and any failure prints a fail line. The start, loading and cancel callbacks do nothing.
 */
package cn.gc.popgame.handler;

import android.content.Context;

public class ExceptionHandler extends BaseHandler {

	private Context mContext;

	public ExceptionHandler(Context context) {
		super(context, null);
		this.mContext = context;
	}

	@Override
	public void cancleRequestListener() {

	}

	private String changeString(Object flagid) {
		return (String) flagid;
	}

	@Override
	public void onSuccess(Object content, Object taskflag) {
		super.onSuccess(content, taskflag);
		if (changeString(taskflag).equals("50061")) {
			System.out.println("Exception send success");
		}
	}

	@Override
	public void onFailure(Throwable error, String content, Object taskflag) {
		super.onFailure(error, content, taskflag);
		System.out.println("Exception send fail");
	}

	@Override
	public void onstart() {

	}

	@Override
	public void onLoading(long total, long current) {

	}
}
