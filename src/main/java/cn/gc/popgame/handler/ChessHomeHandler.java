/*
 * Parses a list of BannerBean banners from the JSON reply and hands it to the registered
 * OnChessBannerListener. Every outcome without a usable list reaches the listener as
 * chessRefreshView(null, null): a status of 0, null data, or a request failure. The listener must
 * be set with setmOnChessBannerListener before any reply arrives, or the call throws
 * NullPointerException.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.beans.BannerBean;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.utils.GsonUtil;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ChessHomeHandler extends BaseHandler {
	private static ChessHomeHandler mChessHomeHandler;
	private Context mContext;
	private List<BannerBean> list = new ArrayList<BannerBean>();
	private OnChessBannerListener mOnChessBannerListener;

	public ChessHomeHandler(Context contex) {
		super(contex, null);
		mContext = contex;
	}

	/**
	 * Lazily creates one shared instance, synchronized so concurrent first calls do not create
	 * two. Later calls return that instance and ignore their context argument.
	 */
	public static synchronized ChessHomeHandler getBannerHandler(Context context) {
		if (mChessHomeHandler == null) {
			mChessHomeHandler = new ChessHomeHandler(context);
		}

		return mChessHomeHandler;

	}

	@Override
	public void onstart() {
	}

	@Override
	public void onLoading(long count, long current) {
	}

	@Override
	public void onSuccess(Object result, Object taskflag) {
		super.onSuccess(result, taskflag);
		ResultData<List<BannerBean>> rd = new ResultData<List<BannerBean>>();
		Type type = new TypeToken<ResultData<List<BannerBean>>>() {
		}.getType();
		rd = (ResultData<List<BannerBean>>) GsonUtil.fromJson((String) result, type);
		// Any non-zero status counts as success. The list and the whole ResultData are then passed
		// on together.
		if (rd.getStatus() != 0) {
			List<BannerBean> beanlist = rd.getData();
			if (beanlist != null) {
				getmOnChessBannerListener().chessRefreshView(rd.getData(), rd);
			} else {
				getmOnChessBannerListener().chessRefreshView(null, null);
			}
		} else {
			getmOnChessBannerListener().chessRefreshView(null, null);
		}
	}

	@Override
	public void onFailure(Throwable error, String msg, Object taskflag) {// 返回值为null
		super.onFailure(error, msg, taskflag);
		getmOnChessBannerListener().chessRefreshView(null, null);
	}
	
	
	@Override
    public void cancleRequestListener() {

    }
	
	

	public OnChessBannerListener getmOnChessBannerListener() {
		return mOnChessBannerListener;
	}

	public void setmOnChessBannerListener(OnChessBannerListener mOnBannerListener) {
		this.mOnChessBannerListener = mOnBannerListener;
	}

	public interface OnChessBannerListener {
		void chessRefreshView(Object data, Object resultData);
	}

}
