/*
 * Sends signed requests on behalf of a DialogActivity and routes their results back to it.
 * stratAction checks the network, adds the shared parameters and an SHA signature built with the
 * stored secret, and then submits through NetEngine with this handler as the listener. Flags 50051
 * and 50065 go as file uploads and the rest as posts. onSuccess maps each flag to a refresh code
 * on the activity, and onFailure always sends 404 with the error content.
 */
package cn.gc.popgame.handler;

import android.content.Context;
import android.content.SharedPreferences;

import cn.gc.popgame.tools.net.NetEngine;
import cn.gc.popgame.tools.net.task.OnTasksListener;
import cn.gc.popgame.ui.activity.DialogActivity;
import cn.gc.popgame.utils.SHA;
import cn.gc.popgame.utils.UtilTools;

import java.util.HashMap;
import java.util.Map;

public class DialogActivityHandler extends BaseHandler implements OnTasksListener {
	private Context mContext;
	public SharedPreferences sp;

	public DialogActivityHandler(Context context) {
		super(context, null);
		this.mContext = context;
		sp = context.getSharedPreferences("popgame", Context.MODE_PRIVATE);
	}

	/**
	 * The caller's map is changed in place, so it must be mutable. taskflag must be a String. Any
	 * exception is only printed, so the request is dropped and no callback follows.
	 */
	public void stratAction(Map<String, Object> map, Object taskflag, String url, String a) {
		if (!UtilTools.isOpenNetwork(context)) {
			UtilTools.createDialogToSettingNetWork(context, null);
			return;
		}
		try {
			Map<String, Object> paramsMap = map;
			NetEngine netEngine = NetEngine.getNetEngine();
			netEngine.setOnTasksListener(this);

			SharedPreferences sp = context.getSharedPreferences("popgame", Context.MODE_PRIVATE);
			String ss_id = sp.getString("ss_id", "");
			String secret = sp.getString("secret", "");

			paramsMap.put("a", a);
			paramsMap.put("mac", UtilTools.getMacAddress(mContext));
			paramsMap.put("channel", "");
			paramsMap.put("ss_id", ss_id);

			/***************** 获取签名 *****************/
			if (changeString(taskflag).equals("50051") || changeString(taskflag).equals("50065")) {
				Map<String, String> signatureMap = new HashMap<String, String>();
				// The signature covers every parameter except photo, but the upload still sends
				// photo.
				for (Map.Entry<String, Object> l : paramsMap.entrySet()) {
					if (l.getKey().equals("photo")) {// key=photo的value不可强转
						continue;
						// 不将photo加入判断
					} else {
						signatureMap.put(l.getKey(), (String) l.getValue());
					}
				}
				// sign is put into the map only after signing, so it is never part of its own
				// input.
				String sign = SHA.getSignature((HashMap) signatureMap, secret);
				paramsMap.put("sign", sign);
				netEngine.upFileTask(paramsMap, taskflag, url);
			} else {
				// Here every value is signed, photo included if present.
				String sign = SHA.getSignature((HashMap) paramsMap, secret);
				paramsMap.put("sign", sign);
				netEngine.post(paramsMap, taskflag, url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void cancleRequestListener() {
		// 取消请求时的回调

	}

	private String changeString(Object flagid) {
		return (String) flagid;
	}

	@Override
	public void onSuccess(Object content, Object taskflag) {
		super.onSuccess(content, taskflag);
		// 50051 gives 10001, 50052 gives 10003, 50053 gives 10004 and 50065 gives 10002. Any other
		// flag is ignored. The cast assumes the handler was built with a DialogActivity.
		if (changeString(taskflag).equals("50051")) {
			((DialogActivity) mContext).viewRefresh(10001, content);
		} else if (changeString(taskflag).equals("50052")) {
			((DialogActivity) mContext).viewRefresh(10003, content);
		} else if (changeString(taskflag).equals("50053")) {
			((DialogActivity) mContext).viewRefresh(10004, content);
		} else if (changeString(taskflag).equals("50065")) {
			((DialogActivity) mContext).viewRefresh(10002, content);
		}
	}

	@Override
	public void onFailure(Throwable error, String content, Object taskflag) {
		super.onFailure(error, content, taskflag);
		((DialogActivity) mContext).viewRefresh(404, content);
	}

}
