/*
 * Handles the result of the user-information request (flag "50050"). When the Context is a
 * DCPersonInfoActivity, the raw response goes straight to its viewRefresh. From any other Context,
 * the JSON is parsed here. On status 1 it writes the jifen, unread, nick, pic_url and popbeans
 * values to the "popgame" preferences, sets GcConstant.Success_flag and sends a
 * "person_infomation" broadcast. Failures are passed on only when the Context is a
 * DCPersonInfoActivity.
 */
package cn.gc.popgame.handler;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.gc.popgame.beans.PersonalInformation;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.tools.net.task.OnTasksListener;
import cn.gc.popgame.ui.activity.DCPersonInfoActivity;
import cn.gc.popgame.ui.view.CustomDialog;
import cn.gc.popgame.utils.GsonUtil;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Description: DCPersonInfoActivity页面对应的处理类
 * 
 * 
 */
public class DCPersonInfoHandler extends BaseHandler implements OnTasksListener {

	private Context mContext;
	/**
	 * This is the shared "popgame" preferences file that the sibling handlers also open, and it is
	 * written here after a successful parse.
	 */
	public SharedPreferences sp;

	public DCPersonInfoHandler(Context mContext,
			CustomDialog.CallBackListener callBackListener) {
		super(mContext, callBackListener);
		this.mContext = mContext;
		sp = mContext.getSharedPreferences("popgame", Context.MODE_PRIVATE);
	}

	/**
	 * Casts the flag to String; a null or non-String flag makes the comparison below throw.
	 */
	private String changeString(Object flag) {
		String task_flag = (String) flag;
		return task_flag;
	}

	@Override
	public void onSuccess(Object o, Object flag) {
		super.onSuccess(o, flag);
		// 获取用户信息
		if (changeString(flag).equals("50050")) {
			// The instanceof check lets this handler serve both its own screen and other Contexts
			// that only need the saved profile data.
			if (mContext instanceof DCPersonInfoActivity) {
				((DCPersonInfoActivity) mContext).viewRefresh(10021, o);
			} else {
				try {
					ResultData<PersonalInformation> rd = new ResultData<PersonalInformation>();
					// The anonymous TypeToken subclass keeps the generic argument, so Gson builds
					// a ResultData<PersonalInformation> rather than a raw ResultData.
					Type type = new TypeToken<ResultData<PersonalInformation>>() {
					}.getType();
					rd = (ResultData<PersonalInformation>) GsonUtil.fromJson(
							(String) o, type);
					// Only status 1 stores data; any other status leaves the saved values
					// untouched and sends no broadcast.
					if (rd.getStatus() == 1) {
						final PersonalInformation userData = rd.getData();
						// 保存当前用户的信息
						SharedPreferences.Editor editor = sp.edit();
						// String concatenation turns the value into a String, because the editor
						// stores every field as text.
						editor.putString("jifen", userData.getJifen() + "");
						editor.putString("unread_message", userData.getUnread());
						editor.putString("nick", userData.getNick());
						editor.putString("user_photo", userData.getPic_url());
						editor.putString("tangdou", userData.getPopbeans()
								+ "");
						// commit writes synchronously, so the values are saved before the
						// broadcast below lets receivers read them.
						editor.commit();
						GcConstant.Success_flag = true;
						mContext.sendBroadcast(new Intent()
								.setAction("person_infomation"));
					}
				} catch (Exception e) {
					// A malformed response or a null data object ends up here. Nothing is saved
					// and no broadcast is sent.
					e.printStackTrace();
				}

			}
		}
	}

	@Override
	public void onFailure(Throwable t, String strMsg, Object flag) {
		super.onFailure(t, strMsg, flag);
		// 获取用户信息
		if (changeString(flag).equals("50050")) {
			// Other Contexts get no failure callback, so only the base handler's handling runs for
			// them.
			if (mContext instanceof DCPersonInfoActivity) {
				((DCPersonInfoActivity) mContext).viewRefresh(404, strMsg);
			}
		}
	}

	@Override
	public void cancleRequestListener() {
	}

}
