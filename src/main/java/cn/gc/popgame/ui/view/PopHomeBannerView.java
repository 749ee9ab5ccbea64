/*
 * Shows an auto-advancing banner carousel for one banner category and opens a screen that matches
 * the tapped banner's type. load() uses a cached ResultData for the category if one exists, and
 * otherwise posts a signed request. The HTTP callback hands the outcome to refreshView(), which
 * caches a successful result and sends the list through viewHandler to setData(). setData() keeps
 * the list as v_beanarray and restarts the gallery with its picture URLs, or with the two bundled
 * drawables when there is no data. The click listener indexes v_beanarray with the gallery's
 * current position, so the array and the gallery's images are always set together.
 */
package cn.gc.popgame.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.gc.afinal.FinalHttp;
import cn.gc.afinal.http.AsyncCallBack;
import cn.gc.afinal.http.RequestParams;
import cn.gc.popgame.R;
import cn.gc.popgame.beans.BannerBean;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.beans.SpecialBean;
import cn.gc.popgame.tools.cache.GcCache;
import cn.gc.popgame.ui.activity.CommonActiviteIntroduced;
import cn.gc.popgame.ui.activity.FreeFlowActivatingActivity;
import cn.gc.popgame.ui.activity.GameDetailInfoActivity;
import cn.gc.popgame.ui.activity.GiftsPackageActivity;
import cn.gc.popgame.ui.activity.NewsDetailActivity;
import cn.gc.popgame.ui.activity.SpecialListNewActivity;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.SHA;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PopHomeBannerView extends LinearLayout{
	
	
	private TopBannerGallery gallery;		//轮播图控件
	/**
	 * Drawables passed to the gallery on every start, either alongside URLs or on their own when
	 * there is no banner data.
	 */
	private int[] imageId = new int[] {R.drawable.carousel_bg_image,R.drawable.carousel_bg_image};
	private Context mContext;
	/**
	 * Holds the cate string given to load(), such as "NEW_RECOMMEND_BANNER", and picks the cache
	 * key when refreshView() stores a result; the initial "1" matches neither key, so nothing is
	 * cached until load() has run.
	 */
	private String gameHallFlag="1";
	List<BannerBean> beanList;
	/**
	 * Banners behind the current gallery images, indexed by the clicked position; it stays null
	 * until data arrives and becomes null again after a failed load, and while null, clicks open
	 * nothing.
	 */
	private BannerBean[] v_beanarray;
	
	

	public PopHomeBannerView(Context context) {
		super(context);
		this.mContext = context;
		initView(mContext);
	}
	
	
	public PopHomeBannerView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView(mContext);
	}
	
	@SuppressLint("NewApi")
	public PopHomeBannerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView(mContext);
	}

	private void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.top_banner_gallery_view, this);
		gallery = (TopBannerGallery) findViewById(R.id.adgallery);
		// Starts with no URL array, so only the bundled drawables are given while the banner data
		// is still unknown.
		gallery.start(mContext, null, imageId,
				6000, null,R.drawable.dot_focused, R.drawable.dot_normal);
		initItmeEvent();
	}
	
	/**
	 * 将从网络获取的数据，变成字符串数组
	 * @param beanlist
	 * @throws Exception 
	 */
	private void setData(List<BannerBean> beanlist) throws Exception{
		// Copies the list into an array so clicks can index it directly; an empty list gives a
		// zero-length array, not null, and so takes the URL path with no URLs.
		BannerBean[] beanarray = null;
		if(beanlist!=null){
			beanarray = new BannerBean[beanlist.size()];
			for(int i = 0;i<beanlist.size();i++){
				beanarray[i]= beanlist.get(i);
			}
		}
		// Assigned before the gallery restarts so that a click lands on the banners whose pictures
		// are now shown.
		this.v_beanarray = beanarray;
		if(beanarray==null){
			gallery.start(mContext, null, imageId, 6000, null,R.drawable.dot_focused,R.drawable.dot_normal);
			return;
		}
		
		String[] imageList = new String[beanarray.length]; 		//绑定数据的集合集合
		// For example, two banners with picture URLs u0 and u1 give imageList {u0, u1}, and
		// tapping position 1 later opens v_beanarray[1].
		for(int i = 0;i<beanarray.length;i++){
			imageList[i] = beanarray[i].getPic_url();
		}
		gallery.start(mContext, imageList, imageId, 6000, null,R.drawable.dot_focused,R.drawable.dot_normal);
	}
	
	
	/**
	 * 初始化Gallery的item的点击事件
	 */
	private void initItmeEvent(){
		gallery.setMyOnItemClickListener(new TopBannerGallery.MyOnItemClickListener() {
			@Override
			public void onItemClick(int curIndex) {
				// With no network, no banner is opened and the network settings dialog is offered
				// instead.
				if(UtilTools.isOpenNetwork(mContext)){
				if(v_beanarray!=null){
						BannerBean bean = PopHomeBannerView.this.v_beanarray[curIndex];
						String type = PopHomeBannerView.this.v_beanarray[curIndex].getType();
						// Types "1" to "4" pass the banner id and skip launching when it is "0";
						// "5" opens the free-flow activation screen without any id; "6" depends on
						// the action type in the banner's info; any other type does nothing.
						if(type.equals("1")){	//游戏
							Intent intent = new Intent(mContext, GameDetailInfoActivity.class);
							intent.putExtra("id", bean.getId());
							if(!bean.getId().equals("0"))
								mContext.startActivity(intent);
						}else if(type.equals("2")){	//专题
							SpecialBean specialBean = new SpecialBean();
							specialBean.setId(bean.getId());
							specialBean.setPic_url(bean.getPic_url());
							Intent intent = new Intent(mContext, SpecialListNewActivity.class);
							intent.putExtra("special_id", specialBean);
							if(!bean.getId().equals("0"))
								mContext.startActivity(intent);
						}else if(type.equals("3")){	//礼包
							Intent intent = new Intent(mContext, GiftsPackageActivity.class);
							intent.putExtra("id", bean.getId());
							if(!bean.getId().equals("0"))
								mContext.startActivity(intent);
						}else if(type.equals("4")){	//进入内容页面
							Intent intent = new Intent(mContext,NewsDetailActivity.class);
							intent.putExtra("from_class", 0);
							// For content pages the banner's id field is sent as the news URL.
							intent.putExtra("news_url", bean.getId());
							if(!bean.getId().equals("0"))
								mContext.startActivity(intent);
						}else if(type.equals("5")){	
							Intent intent = new Intent(mContext, FreeFlowActivatingActivity.class);
							mContext.startActivity(intent);
						
							}else if(type.equals("6")){

								// Only the "web" action type opens a screen, which receives the
								// whole banner; empty, "local" and unknown action types all show
								// the same not-yet-open toast.
								if(TextUtils.isEmpty(bean.getInfo().getActiontype())){
									Toast.makeText(getContext(), R.string.wait_no_open, Toast.LENGTH_SHORT).show();		
								}else if(bean.getInfo().getActiontype().equals("web")){
									Intent intent = new Intent(mContext, CommonActiviteIntroduced.class);
									intent.putExtra("bean", bean);
									mContext.startActivity(intent);
								}else if(bean.getInfo().getActiontype().equals("local")){
									
									Toast.makeText(getContext(), R.string.wait_no_open, Toast.LENGTH_SHORT).show();		
								}else{
									
									Toast.makeText(getContext(), R.string.wait_no_open, Toast.LENGTH_SHORT).show();		
								}
							
						}
				}
				
				}else{
					netViewShow();
				}
			}
		});
	}

	
	
	/**
	 * 跳转到网络设置界面
	 */
	private void netViewShow(){
		// The callback is empty, so closing the dialog has no effect on the banner.
		UtilTools.createDialogToSettingNetWork(mContext, new CustomDialog.CallBackListener() {
			
			@Override
			public void callBack() {
				
			}
		});
	}
	
	
	/**
	 * 缓存banner信息
	 * @param cate
	 */
	private void setCacheData(String cate,ResultData bean){
		// Only the two known categories are cached, each under its own key; any other cate stores
		// nothing, and so does a null cache instance.
		if(cate.equals("NEW_RECOMMEND_BANNER")){
			if(GcCache.get(mContext)!=null){
				GcCache.get(mContext).put("NewRecommendBanner",bean);
			}
		}else if(cate.equals("NEW_FREE_FLOW_BANNER")){
			if(GcCache.get(mContext)!=null){
				GcCache.get(mContext).put("NewFreeFlowBanner",bean);
			}
		}
	}

	/**
	 * 从缓存里面取banner信息
	 * @param cate
	 * @return
	 */
	private ResultData getCacheData(String cate){
		// Returns null for an unknown cate or when nothing is cached, which makes load() fall back
		// to the network.
		ResultData bean = null;
		if(cate.equals("NEW_RECOMMEND_BANNER")){
			if(GcCache.get(mContext)!=null){
				bean = (ResultData) GcCache.get(mContext).getAsObject("NewRecommendBanner");
			}
		}else if(cate.equals("NEW_FREE_FLOW_BANNER")){
			if(GcCache.get(mContext)!=null){
				bean = (ResultData) GcCache.get(mContext).getAsObject("NewFreeFlowBanner");
			}
		}
		return bean;
	}
	
	/**
	 * Builds the request parameters: cate becomes "1" for the recommend banner and "5" for the
	 * free-flow banner, joined by ss_id and opcode from the "popgame" preferences, the device MAC
	 * address and a fixed "a" of "50001".
	 */
	private Map<String, Object>gethttpBannerflag(String cate) throws Exception{
		Map<String,Object> map = new HashMap<String,Object>();
		if(cate.equals("NEW_RECOMMEND_BANNER")){
			map.put("cate","1");
		}else if(cate.equals("NEW_FREE_FLOW_BANNER")){
			map.put("cate","5");
		}
		SharedPreferences sp = mContext.getSharedPreferences("popgame", Context.MODE_PRIVATE);
		String ss_id = sp.getString("ss_id", "");
		String secret = sp.getString("secret", "");
		String opcode = sp.getString("opcode", "");
		String mac = UtilTools.getMacAddress(mContext);
		map.put("ss_id",ss_id);
		map.put("mac", mac);
		map.put("a","50001");
		map.put("opcode", opcode);
		// The signature is computed from the map as it stands, using the stored secret, and only
		// then added, so any field put into the map after this line is not part of what was
		// signed.
		String sign= SHA.getSignature((HashMap) map, secret);
		map.put("sign", sign);
		return map;
	}
	
	/**
	 * Called from the request callbacks: a non-null list is cached with its ResultData under
	 * gameHallFlag and then shown, while null sends the gallery back to the bundled drawables.
	 */
	public void refreshView(Object obj,Object bean){
		if(obj!=null){
			List<BannerBean> beanlist= (List<BannerBean>) obj;
			setCacheData(gameHallFlag,(ResultData)bean);
			viewHandler.sendMessage(viewHandler.obtainMessage(1,beanlist));
		}else{
			viewHandler.sendMessage(viewHandler.obtainMessage(2,null));
		}
	}
	
	/**
	 * Created with the looper of the thread that builds the view, so setData() and the gallery
	 * restart run on that thread whichever thread calls refreshView() or load(); message 1 carries
	 * a banner list and message 2 clears it.
	 */
	private Handler viewHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				List<BannerBean> beanlist = (List<BannerBean>) msg.obj;
				PopHomeBannerView.this.beanList = beanlist;
				try{
					setData(beanlist);
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case 2:
				try{
					PopHomeBannerView.this.beanList = null;
					setData(null);
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	public void load(Map<String,Object> map) {
		// The map must hold the category string under "cate"; it becomes gameHallFlag and so picks
		// both the cache key and the cate sent to the server.
		gameHallFlag = (String) map.get("cate");
		ResultData bean = getCacheData(gameHallFlag);
		// While getCacheData() returns a result, that result is shown and no request is sent.
		if(bean!=null){
			viewHandler.sendMessage(viewHandler.obtainMessage(1,(List<BannerBean>) bean.getData()));
		}else{
			// With no cache and no network, only the bundled drawables stay on screen, and no
			// retry is scheduled here.
			if(UtilTools.isOpenNetwork(mContext)){
				try {
					post(gethttpBannerflag(gameHallFlag),"http://banner.example/i.php?a=50001");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 请求banner数据
	 * @param map
	 * @param url
	 */
	public void post(Map<String, Object> map,final String url) throws Exception{
		// Each call builds its own client with a 10 second timeout and 3 retries; every map value
		// is cast to String as it is added, so all values must be Strings.
		FinalHttp finalHttp = new FinalHttp(); // new一个http实例
		final RequestParams params = new RequestParams();
		finalHttp.configTimeout(10*1000); // 设置连接超时，10秒
		finalHttp.configRequestExecutionRetryCount(3); // 设置失败尝试连接次数
		Iterator it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry)it.next();
			Object key = pairs.getKey();
			Object value = pairs.getValue();
			params.put((String)key, (String)value);
		}
		finalHttp.post(url, params, new AsyncCallBack<Object>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long count, long current) {
			}

			@SuppressWarnings({"unchecked", "rawtypes" })
			@Override
			public void onSuccess(Object result) {
				System.out.println("banner result:::::::::::::::::"+(String)result);
				ResultData<List<BannerBean>> rd = new ResultData<List<BannerBean>>();
				Type type = new TypeToken<ResultData<List<BannerBean>>>(){}.getType();
				rd = (ResultData<List<BannerBean>>) GsonUtil.fromJson((String)result,type);
				// A status of 0 or a missing data list is handled like a failure and restores the
				// bundled drawables; otherwise the list is shown and the whole result is cached.
				if(rd.getStatus()==0 || rd.getData()==null){
					refreshView(null,null);
				}else{
					refreshView(rd.getData(),rd);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				refreshView(null,null);
			}
		});
		
		
	}

}
