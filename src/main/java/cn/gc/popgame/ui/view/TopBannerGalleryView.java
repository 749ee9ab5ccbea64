/*
 * Shows a rotating banner strip for one game-hall category and opens the matching screen when a
 * banner is tapped. load and chessLoad store the category in gameHallFlag, then either post cached
 * banners or ask BannerHandler or ChessHomeHandler to fetch them. The fetch results come back
 * through refreshView or chessRefreshView, which cache them and post them to viewHandler or
 * chessHandler. Both handlers call setData, which fills v_beanarray and restarts the gallery with
 * the picture URLs. Clicks read v_beanarray by index, so taps do nothing until data has arrived.
 */
package cn.gc.popgame.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.BannerBean;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.handler.BannerHandler;
import cn.gc.popgame.handler.ChessHomeHandler;
import cn.gc.popgame.tools.cache.GcCache;
import cn.gc.popgame.ui.activity.FreeFlowActivatingActivity;
import cn.gc.popgame.ui.activity.GameDetailInfoActivity;
import cn.gc.popgame.ui.activity.GameHall;
import cn.gc.popgame.ui.activity.GiftsPackageActivity;
import cn.gc.popgame.ui.activity.NewsDetailActivity;
import cn.gc.popgame.ui.activity.SpecialListActivity;
import cn.gc.popgame.utils.UtilTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopBannerGalleryView extends LinearLayout implements BannerHandler.OnBannerListener,ChessHomeHandler.OnChessBannerListener {
	private Context mContext;  
	/**
	 * Kept only so load can register this view as the listener before it starts a request.
	 */
	private BannerHandler mBannerHandler;	// 商城角落广告栏数据更新
	/**
	 * Compared with 1 in load to decide whether GameHall's handler is notified.
	 */
	private int mNewOrold;		//新老用户是否能看见
	/**
	 * Set by both handlers just before setData; case 2 of viewHandler resets it to null.
	 */
	List<BannerBean> beanList;
	/**
	 * Array form of the current banners, read by the click listener with the gallery index; null
	 * until setData runs with a list.
	 */
	private BannerBean[] v_beanarray;
	private TopBannerGallery gallery;
	/**
	 * Placeholder images passed to every gallery.start call, both before and after data arrives.
	 */
	private int [] imageId = { 
          R.drawable.carousel_bg_image, 
          R.drawable.carousel_bg_image,
	};   
	/**
	 * Category key shared by load, chessLoad and refreshView; refreshView uses whatever value it
	 * holds when the callback arrives as the cache key.
	 */
	private String gameHallFlag="1";
	public TopBannerGalleryView(Context context) {  
		super(context);
        this.mContext = context;
        initView(mContext);   
    }  
	public TopBannerGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);  
        this.mContext = context;
        initView(mContext);  
	}
	@SuppressLint("NewApi")
	public TopBannerGalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
        initView(mContext);  
	}
	
	private void initView(Context mContext){
		// Inflating into this view must come first, because findViewById below only finds the
		// gallery once the layout is attached.
		LayoutInflater.from(mContext).inflate(R.layout.top_banner_gallery_view, this);
		gallery = (TopBannerGallery) findViewById(R.id.adgallery);
		// Starts the gallery with null URLs so the placeholders show before any data is loaded;
		// setData makes the same call later with real URLs.
		gallery.start(mContext, null, imageId, 6000, null, R.drawable.dot_focused,
				R.drawable.dot_normal);
		initItmeEvent();
	}
	
	private void initItmeEvent(){
		gallery.setMyOnItemClickListener(new TopBannerGallery.MyOnItemClickListener() {
			@Override
			public void onItemClick(int curIndex) {
				  // The network is checked on every tap, so with no connection a tap shows the
				  // settings dialog instead of navigating.
				  if(UtilTools.isOpenNetwork(mContext)){
					  if(v_beanarray != null){
						  // curIndex must lie inside v_beanarray, so the gallery's page count has
						  // to match the banner list given to setData.
						  BannerBean bean = v_beanarray[curIndex];
			  				//点击进入哪里
							  String type = v_beanarray[curIndex].getType();
							  // Type is compared as a string; a type outside "1" to "5" leads
							  // nowhere, and a null type would throw here.
							  if(type.equals("1")){
							  	//进入游戏详情 id游戏id
								Intent intent = new Intent(mContext,GameDetailInfoActivity.class);
								intent.putExtra("id", bean.getId());
								// An id of "0" marks a banner with no target, so the intent is
								// built but not started; types 1 to 4 all apply this rule.
								if(!bean.getId().equals("0")){
									mContext.startActivity(intent);
								}
							  }else if(type.equals("2")){
							  	//进入专题详情 id专题id
								Intent intent = new Intent(mContext,SpecialListActivity.class);
								intent.putExtra("special_id", bean.getId());
								if(!bean.getId().equals("0")){
									mContext.startActivity(intent);
								}
							  }else if(type.equals("3")){
							  	//进入礼包详情 id礼包id
								Intent intent = new Intent(mContext,GiftsPackageActivity.class);
								intent.putExtra("id", bean.getId());
								if(!bean.getId().equals("0")){
									mContext.startActivity(intent);
								}
							  }else if(type.equals("4")){
							  	//进入资讯详情 id资讯id
								Intent intent = new Intent(mContext,NewsDetailActivity.class);
								// NewsDetailActivity receives the banner id under "news_url"
								// together with a from_class of 0.
								intent.putExtra("from_class", 0);
								intent.putExtra("news_url", bean.getId());
								if(!bean.getId().equals("0")){
									mContext.startActivity(intent);
								}
							  }else if(type.equals("5")){
							  	//进入免流量激活页面
								Intent intent = new Intent(mContext,FreeFlowActivatingActivity.class);
								// Type 5 needs no id, so it is started without the "0" check.
								mContext.startActivity(intent);
							  }
					  }
				  }else{
					  netViewShow();
				  }
			}

		});
	}
	
	/******加载网络弹出提示*****/
    private void netViewShow(){
		// The callback is empty, so this view does nothing more after the dialog closes.
		UtilTools.createDialogToSettingNetWork(mContext, new CustomDialog.CallBackListener() {
			@Override
			public void callBack() {
				}
		});
    }
	
    public void load(Map<String, Object> httpparams ,Object task, String savePath, int newOrold) {
    	// httpparams must hold a String under "cate", such as "recommendation", which later picks
    	// both the cache key and the numeric request category.
    	gameHallFlag = (String) httpparams.get("cate");
    	mNewOrold = newOrold;	//新老用户控制游戏
    	if(UtilTools.isOpenNetwork(mContext)){	//有网更新数据
    		if(mNewOrold == 1){
    			((GameHall)mContext).handler.sendMessage(((GameHall)mContext).handler.obtainMessage(0,gameHallFlag));
    		}
    	}
    	// The cache is read whether or not there is a network, so cached banners show offline and
    	// a cache hit skips the request entirely.
    	ResultData bean = getCacheData(gameHallFlag);
		if (bean != null) {
			viewHandler.sendMessage(viewHandler.obtainMessage(1, (List<BannerBean>) bean.getData()));
			
		} else {
			if (UtilTools.isOpenNetwork(mContext)) {
				mBannerHandler = BannerHandler.getBannerHandler(mContext);
				mBannerHandler.setmOnBannerListener(this);
				// The request uses the mapped category, not httpparams; for example "ranking" is
				// sent as cate "2".
				mBannerHandler.stratAction(gethttpBannerflag(gameHallFlag), (String) task, savePath);
			}
		} 
    }
    private Map<String, Object> gethttpBannerflag(String gameHallFlag2) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Any flag outside these five, "chess_hall" included, produces an empty map.
		if(gameHallFlag2.equals("recommendation")){	// 推荐
			map.put("cate","1");
		}else if(gameHallFlag2.equals("ranking")){	// 排行
			map.put("cate", "2");
		}else if(gameHallFlag2.equals("classification")){	// 分类
			map.put("cate","3");
		}else if(gameHallFlag2.equals("circle_game")){	// 圈玩
			map.put("cate","4");
		}else if(gameHallFlag2.equals("free_flow")){	// 免流量
			map.put("cate","5");
		}
		return map;
	}
	
	/**
	 *  有缓存加载缓存   否则联网加载数据
	 * @param httpparams
	 * @param task
	 * @param savePath
	 * @param gameHallFlag
	 */
	public void chessLoad(Map<String, Object> httpparams ,Object task, String savePath, String gameHallFlag) {
		this.gameHallFlag = gameHallFlag;
		ResultData bean = getCacheData(gameHallFlag);
		if (bean != null) {
			// A cache hit goes to chessHandler, the same path a fetched result takes.
			chessHandler.sendMessage(chessHandler.obtainMessage(1, (List<BannerBean>) bean.getData()));
		} else {
			if (UtilTools.isOpenNetwork(mContext)) {
				ChessHomeHandler mChessHomeHandler = ChessHomeHandler.getBannerHandler(mContext);
				mChessHomeHandler.setmOnChessBannerListener(this);
				// Unlike load, httpparams is passed on unchanged, with no category mapping.
				mChessHomeHandler.stratAction(httpparams, (String) task, savePath);
			}
		}
	}
	
	private void setData(List<BannerBean> beanList) throws Exception{
		// A null list leaves beanarray null, which in turn clears v_beanarray and makes urls null.
		BannerBean[] beanarray = null;
		if (beanList != null) {
			beanarray = new BannerBean[beanList.size()]; 
			for (int i = 0; i < beanList.size(); i++) {
				beanarray[i] = beanList.get(i);
			}
		}
		v_beanarray = beanarray;
		// urls lines up with beanarray, so gallery page i shows banner i; three banners give three
		// URLs.
		String[] urls = beanarray == null ? null : new String[beanarray.length];
		for (int i = 0; urls != null && i < urls.length; i++) {
			urls[i] = beanarray[i].getPic_url();
		}
		// Restarting the gallery with null URLs gives the same placeholder state as initView.
		gallery.start(mContext, urls, imageId, 6000, null, R.drawable.dot_focused,
				R.drawable.dot_normal);
	}
	
	//获取缓存数据
	private ResultData getCacheData(String gameHallFlag) {
		ResultData bean = null;
		if(gameHallFlag.equals("recommendation")){	
			// A null cache object leaves bean null, and load then goes to the network.
			if (GcCache.get(mContext) != null) {
				bean = (ResultData) GcCache.get(mContext).getAsObject("RecommendBanner");
			}
		}else if(gameHallFlag.equals("ranking")){
			if (GcCache.get(mContext) != null) {
				bean = (ResultData) GcCache.get(mContext).getAsObject("RankingBanner");
			}
		}else if(gameHallFlag.equals("classification")){
			if (GcCache.get(mContext) != null) {
				bean = (ResultData) GcCache.get(mContext).getAsObject("ClassificationBanner");
			}		
		}else if(gameHallFlag.equals("circle_game")){
			if (GcCache.get(mContext) != null) {
				bean = (ResultData) GcCache.get(mContext).getAsObject("CirclegameBanner");
			}		
		}else if(gameHallFlag.equals("free_flow")){
			if (GcCache.get(mContext) != null) {
				bean = (ResultData) GcCache.get(mContext).getAsObject("freeflowBanner");
			}		
		}else if(gameHallFlag.equals("chess_hall")){
			if (GcCache.get(mContext) != null) {
				bean = (ResultData) GcCache.get(mContext).getAsObject("ChessBanner");
			}
		}
		// Null for an unknown flag or a missing entry; each known flag has its own cache key.
		return bean;
	}
	//设置缓存数据
	private void setCacheData(String gameHallFlag,ResultData bean) {
		// The keys here must match those in getCacheData, or stored banners would never be read
		// back.
		if(gameHallFlag.equals("recommendation")){
			if (GcCache.get(mContext) != null) {
				GcCache.get(mContext).put("RecommendBanner",bean);
			}
		}else if(gameHallFlag.equals("ranking")){
			if (GcCache.get(mContext) != null) {
				GcCache.get(mContext).put("RankingBanner",bean);
			}
		}else if(gameHallFlag.equals("classification")){
			if (GcCache.get(mContext) != null) {
				GcCache.get(mContext).put("ClassificationBanner",bean);
			}			
		}else if(gameHallFlag.equals("circle_game")){
			if (GcCache.get(mContext) != null) {
				GcCache.get(mContext).put("CirclegameBanner",bean);
			}			
		}else if(gameHallFlag.equals("free_flow")){
			if (GcCache.get(mContext) != null) {
				GcCache.get(mContext).put("freeflowBanner",bean);
			}			
		}else if(gameHallFlag.equals("chess_hall")){
			if (GcCache.get(mContext) != null) {
				GcCache.get(mContext).put("ChessBanner",bean);
			}
		}
	}
	
	 // 停定时器
 	public void stopTimer() {
 		// Both timer methods only forward to the gallery and can be called only after initView has
 		// set it.
 		gallery.stopTimer();
 	}
 	
 	  // 开定时器
 	public void startTimer() {
 		gallery.startTimer();
 	}
 	
	@Override
	public void refreshView(Object date,Object bean) {
		// A null list means there is nothing to show, so message 2 clears the banner strip;
		// nothing is cached then.
		if (date != null) {
			List<BannerBean> beanList = (List<BannerBean>) date;
			//设置缓存数据
			setCacheData(gameHallFlag, (ResultData) bean);
			viewHandler.sendMessage(viewHandler.obtainMessage(1, beanList));
		}else{
			viewHandler.sendMessage(viewHandler.obtainMessage(2, null));
		}	
	}
	
	/**
	 * A Handler built with no Looper argument binds to the thread that constructs this view, so
	 * setData runs there even when a listener calls back from another thread.
	 */
	private Handler viewHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					List<BannerBean> beanlist = (List<BannerBean>) msg.obj;
					TopBannerGalleryView.this.beanList = beanlist;
					try {
						// Any exception thrown while filling the gallery is printed and otherwise
						// ignored.
						setData(beanList);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					try {
						// Clears the stored list before setData empties the array and the gallery.
						beanList = null;
						setData(null);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	public void chessRefreshView(Object date, Object bean) {
		if (date != null) {
			List<BannerBean> beanList = (List<BannerBean>) date;
			//设置缓存数据
			setCacheData("chess_hall", (ResultData) bean);
			chessHandler.sendMessage(chessHandler.obtainMessage(1, beanList));
		}else{
			chessHandler.sendMessage(chessHandler.obtainMessage(2, null));
		}	
	}
	
	/**
	 * Same steps as viewHandler, but case 2 clears only the gallery and keeps beanList as it was.
	 */
	public Handler chessHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					List<BannerBean> beanlist = (List<BannerBean>) msg.obj;
					TopBannerGalleryView.this.beanList = beanlist;
					try {
						setData(beanList);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					try {
						setData(null);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
	};
}
