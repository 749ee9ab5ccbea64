/*
 * Turns a banner list response into a callback: the JSON result is parsed into a ResultData of
 * BannerBean items and handed to the registered OnBannerListener, with nulls on an empty,
 * zero-status or failed response. A shared instance is created lazily by getBannerHandler.
 */
package cn.gc.popgame.handler;

import android.content.Context;
import android.content.SharedPreferences;

import cn.gc.popgame.beans.BannerBean;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.utils.GsonUtil;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BannerHandler extends BaseHandler {
	private OnBannerListener mOnBannerListener;
	private static BannerHandler mBannerHandler;
	private Context mContext;
	private List<BannerBean> list = new ArrayList<BannerBean>();
	public SharedPreferences sp;

	public BannerHandler(Context context) {
		super(context,null);
		 this.sp= context.getSharedPreferences("popgame", Context.MODE_PRIVATE);
		this.mContext = context;
	}
	
	/**
	 * Keeps the first context it is given; later calls return the same instance whatever context
	 * they pass.
	 */
	public static synchronized BannerHandler getBannerHandler(Context context) {
		if(mBannerHandler==null)
		{
			mBannerHandler=new BannerHandler(context);
		}
		
		return mBannerHandler;
	}

	@Override
	public void onLoading(long total, long current) {

	}

	@Override
	public void onSuccess(Object result, Object taskflag) {
		super.onSuccess(result, taskflag);
		ResultData<List<BannerBean>> rd = new ResultData<List<BannerBean>>();
		Type type = new TypeToken<ResultData<List<BannerBean>>>() {
		}.getType();
		rd = (ResultData<List<BannerBean>>) GsonUtil.fromJson((String) result, type);
		// Only a non-zero status with non-null data reaches the listener as (data, rd); status 0
		// or missing data both give (null, null). The listener must be set before a response
		// arrives, as it is not null-checked.
		if (rd.getStatus() != 0) {
			if (rd.getData() != null) {
				getmOnBannerListener().refreshView(rd.getData(), rd);
			} else {
				getmOnBannerListener().refreshView(null, null);
			}
		} else {
			getmOnBannerListener().refreshView(null, null);
		}
	}

	@Override
	public void onFailure(Throwable error, String msg, Object taskflag) {
		getmOnBannerListener().refreshView(null, null);
	}

	@Override
	public void onstart() {

	}

	@Override
	public void cancleRequestListener() {

	}

	public interface OnBannerListener {
		public void refreshView(Object result, Object rd);
	}

	public OnBannerListener getmOnBannerListener() {
		return mOnBannerListener;
	}

	public void setmOnBannerListener(OnBannerListener mOnBannerListener) {
		this.mOnBannerListener = mOnBannerListener;
	}

}
