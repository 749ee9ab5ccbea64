/*
 * Parses home-page list and classification replies with Gson and hands them to an
 * OnPopHomeHandlerListener as a map holding a "states" tag and the parsed data, or null when the
 * reply has status 0 or no data. Flags "16", "10" and "1" share one page-of-apps type; "1900" uses
 * the classification type. Flag "16" is also pushed straight to PopHomeRecommendActivity. Screens
 * get an instance through getPopHomeHandler and must call setmOnPopHomeHandlerListener before
 * replies arrive, since each branch that uses the listener calls it without a null check.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.beans.ClassificationBean;
import cn.gc.popgame.beans.ClassificationResultData;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.beans.PageFormatBean;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.ui.activity.PopHomeRecommendActivity;
import cn.gc.popgame.utils.GsonUtil;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class PopHomeHandler extends BaseHandler {
	/**
	 * Null until setmOnPopHomeHandlerListener is called on this instance.
	 */
	private OnPopHomeHandlerListener mOnPopHomeHandlerListener;
	private Context mContext;
	private static PopHomeHandler mPopHomeHandler;

	/**
	 * Calls with the same context return the same instance; another context gets a new instance
	 * bound to it, so replies reach the screen that asked. A closed screen stays referenced until
	 * another one asks.
	 */
	public static PopHomeHandler getPopHomeHandler(Context context) {
		if (mPopHomeHandler == null || mPopHomeHandler.mContext != context) {
			mPopHomeHandler = new PopHomeHandler(context);
		}
		return mPopHomeHandler;
	}

	public PopHomeHandler(Context context) {
		super(context, null);
		this.mContext = context;
	}

	@Override
	public void onLoading(long total, long current) {

	}

	@Override
	public void onSuccess(Object result, Object taskflag) {
		super.onSuccess(result, taskflag);
		// Flag 16 also refreshes PopHomeRecommendActivity directly, so the context must be that
		// activity when this flag arrives.
		if (changeString(taskflag).equals("16")) {
			Type type = null;
			ResultData<PageFormatBean<DownloadAppItem>> rd = new ResultData<PageFormatBean<DownloadAppItem>>();
			// The anonymous TypeToken subclass keeps the full generic type, so Gson can build
			// ResultData of PageFormatBean of DownloadAppItem; a plain class literal would lose
			// the type arguments.
			type = new TypeToken<ResultData<PageFormatBean<DownloadAppItem>>>() {
			}.getType();
			// The reply is cast straight to String, so it must arrive as JSON text or the cast
			// throws ClassCastException.
			rd = GsonUtil.fromJson((String) result, type);
			Map<String, Object> map = new HashMap<String, Object>();
			// The "states" entry tells a shared listener which request the map answers; here it
			// echoes the flag.
			map.put("states", "16");
			map.put("data", rd);
			
			// Status 0 or missing data collapses to null for both the listener and the screen, so
			// a reply with status 0 shows as empty even if it carries a page.
			if(rd.getStatus() == 0 || rd.getData() == null){
				getmOnPopHomeHandlerListener().onData(null);
				((PopHomeRecommendActivity) mContext).viewRefresh(16, null);
			} else {
				getmOnPopHomeHandlerListener().onData(map);
				((PopHomeRecommendActivity) mContext).viewRefresh(16, map);
			}
			
		} else if (changeString(taskflag).equals("10")) {
			// Flag "10" is parsed and tested like "16" but reaches only the listener, not the
			// recommend screen.
			Type type = null;
			ResultData<PageFormatBean<DownloadAppItem>> rd = new ResultData<PageFormatBean<DownloadAppItem>>();
			type = new TypeToken<ResultData<PageFormatBean<DownloadAppItem>>>() {
			}.getType();
			rd = GsonUtil.fromJson((String) result, type);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("states", "10");
			map.put("data", rd);
			if(rd.getStatus() == 0 || rd.getData() == null){
				getmOnPopHomeHandlerListener().onData(null);
			} else {
				getmOnPopHomeHandlerListener().onData(map);
			}
			
		} else if (changeString(taskflag).equals("1")) {
			// Flag "1" follows the same path, tagged "1".
			Type type = null;
			ResultData<PageFormatBean<DownloadAppItem>> rd = new ResultData<PageFormatBean<DownloadAppItem>>();
			type = new TypeToken<ResultData<PageFormatBean<DownloadAppItem>>>() {
			}.getType();
			rd = GsonUtil.fromJson((String) result, type);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("states", "1");
			map.put("data", rd);
			if(rd.getStatus() == 0 || rd.getData() == null){
				getmOnPopHomeHandlerListener().onData(null);
			} else {
				getmOnPopHomeHandlerListener().onData(map);
			}
			
		}else if (changeString(taskflag).equals("1900")) {
			// Classification replies use their own result type and are tagged "classification"
			// instead of with the flag, so listeners match on that word.
			ClassificationResultData<ClassificationBean> rd = new ClassificationResultData<ClassificationBean>();
			Type type = new TypeToken<ClassificationResultData<ClassificationBean>>() {
			}.getType();
			rd = GsonUtil.fromJson((String) result, type);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("states", "classification");
			map.put("data", rd);
			if(rd.getStatus() == 0 || rd.getData() == null){
				getmOnPopHomeHandlerListener().onData(null);
			} else {
				getmOnPopHomeHandlerListener().onData(map);
			}
		}

	}

	@Override
	public void onFailure(Throwable error, String msg, Object taskflag) {
		super.onFailure(error, msg, taskflag);
		// On failure, flag "16" sends the recommend screen a map whose data is null and does not
		// call the listener; the other three flags give the listener null.
		if (changeString(taskflag).equals("16")) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("states", "16");
			map.put("data", null);
			((PopHomeRecommendActivity) mContext).viewRefresh(16, map);
		} else if (changeString(taskflag).equals("10")) {
			getmOnPopHomeHandlerListener().onData(null);
		} else if (changeString(taskflag).equals("1")) {
			getmOnPopHomeHandlerListener().onData(null);
		}else if (changeString(taskflag).equals("1900")) {
			getmOnPopHomeHandlerListener().onData(null);
		}

	}

	@Override
	public void onstart() {
		// Prints a fixed line to standard output when a request starts.
		System.out.println("dddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddd");
	}

	private String changeString(Object taskflag) {
		return (String) taskflag;
	}

	@Override
	public void cancleRequestListener() {

	}

	/**
	 * Callback for parsed results; onData receives either the tagged map or null.
	 */
	public interface OnPopHomeHandlerListener {

		public void onData(Object data);

	}

	public OnPopHomeHandlerListener getmOnPopHomeHandlerListener() {
		return mOnPopHomeHandlerListener;
	}

	/**
	 * A new instance made by getPopHomeHandler for a different context starts without a listener,
	 * so this must be called again after each such switch.
	 */
	public void setmOnPopHomeHandlerListener(
			OnPopHomeHandlerListener mOnPopHomeHandlerListener) {
		this.mOnPopHomeHandlerListener = mOnPopHomeHandlerListener;
	}

}
