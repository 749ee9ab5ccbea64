/*
 * Forwards results of the flag-50003 request to an Android Handler as Messages carrying the raw
 * body and the app id: what is 100100 on success and 100404 on failure. Other flags are ignored.
 */
package cn.gc.popgame.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class UpdateHandler extends BaseHandler
{
	private Handler handler;
	/**
	 * Copied into arg1; stays 0 unless setApp_id is called before the reply arrives.
	 */
	private int app_id;
	public UpdateHandler(Context context,Handler handler)
	{
		super(context, null);
		this.handler = handler;
	}

	private String changeString(Object taskflag)
	{
		return (String) taskflag;
	}

	public void setApp_id(int app_id) {
		this.app_id = app_id;
	}

	@Override
	public void onSuccess(Object responseBody, Object taskflag) {
		super.onSuccess(responseBody, taskflag);
		//游戏下载地址
		if (changeString(taskflag).equals("50003")) {
			Message msg = new Message();
			msg.obj = responseBody;
			msg.arg1 = app_id;
			msg.what = 100100;
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public void onFailure(Throwable error, String responseBody, Object taskflag)
	{
		super.onFailure(error, responseBody, taskflag);
		if (changeString(taskflag).equals("50003")) {
			Message m = new Message();
			m.obj = responseBody;
			m.arg1 = app_id;
			m.what = 100404;
			handler.sendMessage(m);
		}
	}
	

	@Override
	public void cancleRequestListener()
	{
	}

}
