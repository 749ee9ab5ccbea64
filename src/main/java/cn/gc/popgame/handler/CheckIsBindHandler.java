/*
 * Reports whether an account is bound, for the request tagged "50054". It reads the integer
 * "status" from the JSON reply and calls the CheckBindCallBack given to the constructor. A failed
 * request or an unparsable reply shows the game_dismiss toast.
 */
package cn.gc.popgame.handler;

import android.content.Context;
import android.widget.Toast;

import cn.gc.popgame.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckIsBindHandler extends BaseHandler {

	private Context mContext;
	CheckBindCallBack checkBindCallBack;
	public CheckIsBindHandler(Context contex, CheckBindCallBack checkBindCallBack) {
		super(contex, null);
		mContext = contex;
		this.checkBindCallBack=checkBindCallBack;
	}

	private String changeString(Object taskflag) {
		return (String) taskflag;
	}

	@Override
	public void onFailure(Throwable error, String msg, Object taskflag) {
		super.onFailure(error, msg, taskflag);

		if (changeString(taskflag).equals("50054")) {// 检测帐号是否绑定
			Toast.makeText(mContext, R.string.game_dismiss, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onSuccess(Object result, Object taskflag) {
		super.onSuccess(result, taskflag);
		String json = (String) result;
		if (changeString(taskflag).equals("50054")) {// 检测帐号是否绑定
			JSONObject jboj;
			try {
				jboj = new JSONObject(json);
				int status=jboj.getInt("status");
				// Status 0 means not bound and 1 means bound. Any other value triggers no
				// callback, and a missing status key throws JSONException into the toast below.
				if(status==0){//未被绑定
					checkBindCallBack.nonBindCallBcak();
				}else if(status==1){
					checkBindCallBack.hasBindCallBack();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, R.string.game_dismiss, Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Supplied by the caller; it must not be null when a 50054 reply arrives.
	 */
	public interface CheckBindCallBack {
		public void nonBindCallBcak();
		
		public void hasBindCallBack();
	}

	@Override
	public void cancleRequestListener() {

	}

}
