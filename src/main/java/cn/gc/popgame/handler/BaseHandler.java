/*
 * Subclasses send requests through stratAction and get NetEngine's callbacks on this object.
 * onstart shows the spinner, and onSuccess and onFailure hide it, so an override must call super
 * or the spinner stays up. The SharedPreferences file "popgame" supplies ss_id and secret for
 * every request.
 */
package cn.gc.popgame.handler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.tools.net.NetEngine;
import cn.gc.popgame.tools.net.task.OnTasksListener;
import cn.gc.popgame.ui.view.CustomDialog;
import cn.gc.popgame.utils.SHA;
import cn.gc.popgame.utils.UtilTools;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求处理类的基类：加公共参数和签名后发请求，请求中显示加载框，结束时关闭
 */
public abstract class BaseHandler implements OnTasksListener {

	public Context context;
	/** 页面已关闭，子类据此不再刷新页面 */
	public boolean isStop = false;
	public SharedPreferences sp;
	private ProgressDialog progressDialog;

	public BaseHandler(Context context, CustomDialog.CallBackListener callBackListener) {
		this.context = context;
		sp = context.getSharedPreferences("popgame", Context.MODE_PRIVATE);
	}

	/**
	 * 发请求：加上a(取自url)、mac、ss_id和sign，50050用GET，其余用POST
	 */
	public void stratAction(Map<String, Object> map, String taskflag, String url) {
		try {
			// Copied, so adding a, mac, ss_id and sign never changes the caller's map; a null map
			// throws here and is caught below.
			HashMap<String, Object> params = new HashMap<String, Object>(map);
			// For url "...?a=login", a is "login"; when the url has no a parameter, taskflag is
			// sent as a instead.
			String a = Uri.parse(url).getQueryParameter("a");
			params.put("a", a != null ? a : taskflag);
			params.put("mac", UtilTools.getMacAddress(context));
			// An ss_id the caller passed wins; otherwise the saved one is used.
			if (!params.containsKey("ss_id")) {
				params.put("ss_id", sp.getString("ss_id", ""));
			}
			// Signed last, from params as they stand, so any key put after this line is not seen
			// by SHA.getSignature.
			params.put("sign", SHA.getSignature(params, sp.getString("secret", "")));
			NetEngine netEngine = NetEngine.getNetEngine();
			// The listener is set before sending, so this request's callbacks reach this handler.
			netEngine.setOnTasksListener(this);
			if ("50050".equals(taskflag)) {
				netEngine.get(params, taskflag, url);
			} else {
				netEngine.post(params, taskflag, url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示加载框，context不是Activity或Activity正在关闭时不显示
	 */
	public void showDialog(Context context) {
		// A dialog needs an Activity window, and showing one on a finishing Activity is avoided.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		// Built once per handler on the first Activity passed; later calls reuse it even with
		// another context.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getResources().getString(R.string.get_dataing));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(true);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 返回结果是带status的JSON时返回true，否则提示网络请求失败并返回false
	 */
	public boolean checkStatus(Object result, Context context) {
		try {
			// Only checks that the text is JSON with an int status; its value is not read, so
			// status 0 and status 1 both give true.
			new JSONObject((String) result).getInt("status");
			return true;
		} catch (Exception e) {
			Toast.makeText(context, R.string.request_network_fail, Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/**
	 * 取消请求时的回调
	 */
	public abstract void cancleRequestListener();

	@Override
	public void onstart() {
		showDialog(context);
	}

	@Override
	public void onLoading(long count, long current) {
	}

	@Override
	public void onSuccess(Object result, Object taskflag) {
		dismissDialog();
	}

	@Override
	public void onFailure(Throwable error, String msg, Object taskflag) {
		dismissDialog();
	}
}
