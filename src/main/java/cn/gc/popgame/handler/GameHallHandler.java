/*
 * Parses game hall responses with Gson and hands them to one listener as a map tagged with a
 * states value. getGameHallHandler keeps one shared instance, so whichever screen set the listener
 * last receives every result. onSuccess picks the bean type by task flag and wraps the parsed
 * object with its tag. It passes the map on only when status is non-zero and data is present, and
 * passes null otherwise. Three flags pass the raw string instead, and onFailure passes null for
 * each known flag.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.beans.ClassificationBean;
import cn.gc.popgame.beans.ClassificationResultData;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.beans.GameCircleBean;
import cn.gc.popgame.beans.GameCircleOneBean;
import cn.gc.popgame.beans.GameCircleResultData;
import cn.gc.popgame.beans.PageFormatBean;
import cn.gc.popgame.beans.RankingBean;
import cn.gc.popgame.beans.RankingChildBean;
import cn.gc.popgame.beans.RankingResultData;
import cn.gc.popgame.beans.RecommendBean;
import cn.gc.popgame.beans.RecommendOneChildBean;
import cn.gc.popgame.beans.RecommendTwoChildBean;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.utils.GsonUtil;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GameHallHandler extends BaseHandler {

	/**
	 * Created on the first getGameHallHandler call and then kept for the process.
	 */
	private static GameHallHandler mGameHallHandler;
	private Context mContext;

	public GameHallHandler(Context context) {
		super(context, null);
		mContext = context;
	}

	public static GameHallHandler getGameHallHandler(Context context) {
		if (mGameHallHandler == null) {
			// The application context keeps the shared instance from holding an activity. The
			// first caller decides it, and later contexts are ignored.
			mGameHallHandler = new GameHallHandler(context.getApplicationContext());
		}
		return mGameHallHandler;
	}

	@Override
	public void cancleRequestListener() {

	}

	@Override
	public void onLoading(long total, long current) {

	}

	@Override
	public void onstart() {

	}

	private String changeString(Object flagid) {
		return (String) flagid;
	}

	@Override
	public void onSuccess(Object content, Object taskflag) {
		super.onSuccess(content, taskflag);
		// A listener must be set before any result arrives, because every branch calls it
		// directly.
		if (changeString(taskflag).equals("50002")) {// 游戏大厅推荐
			ResultData<RecommendBean<RecommendOneChildBean<RecommendTwoChildBean>>> parseObject = new ResultData<RecommendBean<RecommendOneChildBean<RecommendTwoChildBean>>>();
			// The anonymous TypeToken subclass keeps the full generic type at runtime so Gson can
			// build the nested beans. A plain class literal would lose the type arguments.
			Type type = new TypeToken<ResultData<RecommendBean<RecommendOneChildBean<RecommendTwoChildBean>>>>() {
			}.getType();
			parseObject = (ResultData) GsonUtil.fromJson((String) content, type);
			Map<String, Object> map = new HashMap<String, Object>();// 推荐
			map.put("states", "recommendation");// 加入标记
			// Only getData() goes into the map here, not the whole result, so the recommendation
			// tag carries a different data shape from the other tags.
			map.put("data", parseObject.getData());
			// A status of 0 or missing data sends null, the same as a failure, so the listener
			// cannot tell an empty result from an error.
			if (parseObject.getStatus() != 0 && parseObject.getData() != null) {
				getOnGameHallHandlerListener().onData(map);
			} else {
				getOnGameHallHandlerListener().onData(null);
			}
		} else if (changeString(taskflag).equals("50004")) {// 获取游戏排行
			RankingResultData<RankingBean<RankingChildBean>> parseObject = new RankingResultData<RankingBean<RankingChildBean>>();
			Type type = new TypeToken<RankingResultData<RankingBean<RankingChildBean>>>() {
			}.getType();
			parseObject = (RankingResultData) GsonUtil.fromJson((String) content, type);
			Map<String, Object> map = new HashMap<String, Object>();// 排行
			map.put("states", "ranking");// 加入标记
			// The whole parsed result is passed, so the listener reads the status and data itself.
			map.put("data", parseObject);
			if (parseObject.getStatus() != 0 && parseObject.getData() != null) {
				getOnGameHallHandlerListener().onData(map);
			} else {
				getOnGameHallHandlerListener().onData(null);
			}
		} else if (changeString(taskflag).equals("50016")) {// 分类
			ClassificationResultData<ClassificationBean> parseObject = new ClassificationResultData<ClassificationBean>();
			Type type = new TypeToken<ClassificationResultData<ClassificationBean>>() {
			}.getType();
			parseObject = (ClassificationResultData) GsonUtil.fromJson((String) content, type);
			Map<String, Object> map = new HashMap<String, Object>();// 分类
			map.put("states", "classification");// 加入标记
			map.put("data", parseObject);
			if (parseObject.getStatus() != 0 && parseObject.getData() != null) {
				getOnGameHallHandlerListener().onData(map);
			} else {
				getOnGameHallHandlerListener().onData(null);
			}
		} else if (changeString(taskflag).equals("50018")) {// 获取游戏圈游戏
			GameCircleResultData<GameCircleOneBean<GameCircleBean>> parseObject = new GameCircleResultData<GameCircleOneBean<GameCircleBean>>();
			Type type = new TypeToken<GameCircleResultData<GameCircleOneBean<GameCircleBean>>>() {
			}.getType();
			parseObject = (GameCircleResultData) GsonUtil.fromJson((String) content, type);
			Map<String, Object> map = new HashMap<String, Object>();// 游戏圈
			map.put("states", "circle_game");// 加入标记
			map.put("data", parseObject);
			if (parseObject.getStatus() != 0 && parseObject.getData() != null) {
				getOnGameHallHandlerListener().onData(map);
			} else {
				getOnGameHallHandlerListener().onData(null);
			}
		} else if (changeString(taskflag).equals("50008")) {
			ResultData<PageFormatBean<DownloadAppItem>> parseObject = new ResultData<PageFormatBean<DownloadAppItem>>();
			Type type = new TypeToken<ResultData<PageFormatBean<DownloadAppItem>>>() {
			}.getType();
			parseObject = (ResultData) GsonUtil.fromJson((String) content, type);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("states", "free_flow");// 加入标记
			map.put("data", parseObject);
			if (parseObject.getStatus() != 0 && parseObject.getData() != null) {
				getOnGameHallHandlerListener().onData(map);
			} else {
				getOnGameHallHandlerListener().onData(null);
			}
		} else if (changeString(taskflag).equals("50003")) {
			// These three flags skip parsing and status checks. The raw response string is passed
			// with the flag itself as the tag, for example states=50003.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("states", "50003");// 加入标记
			map.put("data", (String) content);
			getOnGameHallHandlerListener().onData(map);
		} else if (changeString(taskflag).equals("50087")) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("states", "50087");// 加入标记
			map.put("data", (String) content);
			getOnGameHallHandlerListener().onData(map);
		} else if (changeString(taskflag).equals("50046")) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("states", "50046");// 加入标记
			map.put("data", (String) content);
			getOnGameHallHandlerListener().onData(map);
		}
	}

	@Override
	public void onFailure(Throwable error, String content, Object taskflag) {
		// Each known flag sends null. An unknown flag sends nothing, so the listener gets no
		// callback.
		if (changeString(taskflag).equals("50002")) {
			getOnGameHallHandlerListener().onData(null);
		} else if (changeString(taskflag).equals("50004")) {
			getOnGameHallHandlerListener().onData(null);
		} else if (changeString(taskflag).equals("50016")) {
			getOnGameHallHandlerListener().onData(null);
		} else if (changeString(taskflag).equals("50018")) {
			getOnGameHallHandlerListener().onData(null);
		} else if (changeString(taskflag).equals("50008")) {
			getOnGameHallHandlerListener().onData(null);
		} else if (changeString(taskflag).equals("50087") || changeString(taskflag).equals("50003")) {
			getOnGameHallHandlerListener().onData(null);
		} else if (changeString(taskflag).equals("50046")) {
			getOnGameHallHandlerListener().onData(null);
		}
	}

	public interface OnGameHallHandlerListener {
		public void onData(Object content);
	}

	/**
	 * Holds one listener, and setting a new one replaces the old.
	 */
	private OnGameHallHandlerListener onGameHallHandlerListener;

	public OnGameHallHandlerListener getOnGameHallHandlerListener() {
		return onGameHallHandlerListener;
	}

	public void setOnGameHallHandlerListener(OnGameHallHandlerListener onGameHandlerListener) {
		this.onGameHallHandlerListener = onGameHandlerListener;
	}
}
