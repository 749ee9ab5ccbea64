/*
 * Forwards every reply, whatever the task flag, to PersonDKPDetailActivity: the result with code
 * 100010 on success or the message with code 400 on failure. The context must therefore be that
 * activity.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.ui.activity.PersonDKPDetailActivity;

public class PersonDKPExchangeHandler extends BaseHandler {


	private Context mContext;
	public PersonDKPExchangeHandler(Context context) {
		super(context, null);
		this.mContext = context;
	}

	@Override
	public void onSuccess(Object result, Object taskflag) {
		super.onSuccess(result, taskflag);
		((PersonDKPDetailActivity)mContext).viewRefresh(100010, result);
	}

	@Override
	public void onFailure(Throwable error, String msg, Object taskflag) {
		super.onFailure(error, msg, taskflag);
		((PersonDKPDetailActivity)mContext).viewRefresh(400, msg);
	}

	@Override
	public void cancleRequestListener() {

	}
}
