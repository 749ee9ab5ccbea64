/*
 * Shows the gift-package home list, fetched from GetPackageHomeDataHandler 20 items per page.
 * initContentView sets page 1 and requests the first page; later pages are requested when the
 * list's bottom callback fires while hasMore is set. Replies reach the handler through
 * viewRefresh. There, code 100010 JSON is parsed by Gson into
 * ResultData<PageFormatBean<GameGiftPackageBean>> and handed to addGameGiftPackageList, which
 * appends rows, sets hasMore and advances the page. Tapping a row opens GiftPackageListActivity
 * with that game's id and name.
 */
package cn.gc.popgame.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.GameGiftPackageBean;
import cn.gc.popgame.beans.PageFormatBean;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.handler.GetPackageHomeDataHandler;
import cn.gc.popgame.tools.screen.GcScreen;
import cn.gc.popgame.ui.view.CommonNetErrorView;
import cn.gc.popgame.ui.view.DropDownListView;
import cn.gc.popgame.ui.view.OffNetworkView;
import cn.gc.popgame.utils.AnimateFirstDisplayListener;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.ImageUtils;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 礼包首页列表
 */
public class GiftPackageHomeTabActivity extends BaseActivity implements CommonNetErrorView.FlushButtonCallBack, OffNetworkView.OnOffNetWorkListener {
	
	/**
	 * These counters are static, so they are shared across instances of this activity;
	 * initContentView resets pageCount to 1 each time the screen is built.
	 */
	private static int totleCount = 0;//总游戏个数
	private static int hasLoadedCount = 0;//已经加载游戏个数
	private static int pageCount;//请求的页数
	/**
	 * The adapter holds this same list object, so addAll followed by notifyDataSetChanged is
	 * enough to show new rows.
	 */
	List<GameGiftPackageBean> gameGiftPackageBeans = new ArrayList<GameGiftPackageBean>();
	GameGiftPackageListAdapter gameGiftPackageListAdapter;
	DropDownListView gameGiftpackageListviews;
	CommonNetErrorView gameGiftpackageErrorViews;
	GetPackageHomeDataHandler getPackageHomeDataHandler;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * The same placeholder drawable is passed for all three image slots.
	 */
	DisplayImageOptions options = ImageUtils.getDisplayImageOptions(R.drawable.default_loading, R.drawable.default_loading, R.drawable.default_loading,true,true);
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// The click position is used directly as the index into gameGiftPackageBeans.
			GameGiftPackageBean gameGiftPackageBean = gameGiftPackageBeans.get(arg2);
			Intent intent = new Intent(GiftPackageHomeTabActivity.this,GiftPackageListActivity.class);
			intent.putExtra("game_id", gameGiftPackageBean.getId());
			intent.putExtra("title", gameGiftPackageBean.getName());
			startActivity(intent);
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_package_home_layout);
		initContentView();
	}

	/**
	 * 初始化公共列表
	 */
	private void initContentView() {
		pageCount = 1;
		gameGiftpackageListviews = (DropDownListView) findViewById(R.id.game_gift_package_listviews);
		gameGiftpackageErrorViews = (CommonNetErrorView) findViewById(R.id.game_gift_package_error_views);
		gameGiftpackageErrorViews.setOnCallFlush(this);
		getPackageHomeDataHandler = new GetPackageHomeDataHandler(this,null);

		gameGiftPackageListAdapter = new GameGiftPackageListAdapter(gameGiftPackageBeans);
		gameGiftpackageListviews.setAdapter(gameGiftPackageListAdapter);
		gameGiftpackageListviews.setOnItemClickListener(onItemClickListener);
		// A further page is requested only while hasMore is true; addGameGiftPackageList and
		// showErrorToast are what set it.
		gameGiftpackageListviews.setOnBottomListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (gameGiftpackageListviews.isHasMore()) {
					getGiftPackageList();
				}
			}
		});
		// Index 1 shows the list and hides the error view before the first request.
		viewStates(1);
		getGiftPackageList();
	}

	/**
	 * 加载礼包列表数据
	 */
	private void getGiftPackageList(){
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("page",""+pageCount);
		// The page size of 20 must match the pageCount*20 count in addGameGiftPackageList, or
		// hasMore is computed wrongly.
		map.put("size",20+"");
		getPackageHomeDataHandler.stratAction(map, "50230", "http://api.example/i.php?a=50230");
	}
	private class GameGiftPackageListAdapter extends BaseAdapter {
		List<GameGiftPackageBean> gameGiftPackageBeans  ;
		LayoutInflater layoutInflater = null;
		ViewHolder viewHolder;
		public GameGiftPackageListAdapter(List<GameGiftPackageBean> gameGiftPackageBeans) {
			this.layoutInflater = LayoutInflater.from(GiftPackageHomeTabActivity.this);
			this.gameGiftPackageBeans = gameGiftPackageBeans;
		}
		@Override
		public int getCount() {
			return gameGiftPackageBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return gameGiftPackageBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Each new row is inflated once, with its child views cached in a ViewHolder tag;
			// recycled rows skip the lookup and icon sizing.
			if(view == null){
				viewHolder = new ViewHolder();
				view = layoutInflater.inflate(R.layout.gift_package_head_view, null);
				viewHolder.gameIcon=(ImageView) view.findViewById(R.id.game_icon);
				setIconWidthHeight(viewHolder.gameIcon);
				viewHolder.getGameDetailView=(ImageView) view.findViewById(R.id.get_gift_package);
				viewHolder.getGameDetailView.setVisibility(View.GONE);
				viewHolder.gameName = (TextView)view.findViewById(R.id.game_name);
				viewHolder.gameTotalCount=(TextView) view.findViewById(R.id.gift_total_count);
				viewHolder.gameDetailUpdate=(TextView) view.findViewById(R.id.gift_detail_update);
				view.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)view.getTag();
			}
			GameGiftPackageBean gameGiftPackageBean = gameGiftPackageBeans.get(position);
			ImageLoader.getInstance().displayImage(gameGiftPackageBean.getPic_url(),viewHolder.gameIcon, options, animateFirstListener);
			viewHolder.gameName.setText(gameGiftPackageBean.getName());
			
			Drawable falg=getResources().getDrawable(R.drawable.new_gift_package);//设置问图片
	        falg.setBounds(0, 0, falg.getMinimumWidth(), falg.getMinimumHeight());//必须设置图片大小，否则不显示
			// The else branch clears the badge, because a recycled row may still carry it from an
			// earlier item.
			if(gameGiftPackageBean.isGift_new()){
				viewHolder.gameName.setCompoundDrawables(null, null, falg, null);
			}else{
				viewHolder.gameName.setCompoundDrawables(null, null, null, null);
			}
			
			// Each line is a string-resource prefix followed by the item's count or latest gift
			// name.
			viewHolder.gameTotalCount.setText(getApplicationContext().getResources().getString(R.string.gift_type)+gameGiftPackageBean.getCount());
			viewHolder.gameDetailUpdate.setText(getApplicationContext().getResources().getString(R.string.gift_new) + gameGiftPackageBean.getGift_name());
			return view;
		}

		public class ViewHolder{
			public ImageView gameIcon;
			public TextView gameName,gameTotalCount,gameDetailUpdate;
			public ImageView getGameDetailView;
		}
	}

	/**
	 * 设置图片的宽高
	 */
	private void setIconWidthHeight(ImageView iv) {
		GcScreen instance = GcScreen.getGcScreen(this);
		// Elements 0 and 1 of the returned array are used as the icon's width and height.
		int[] instanceMm = instance.selectView(3,null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(instanceMm[0], instanceMm[1]);
		layoutParams.rightMargin=(int)getResources().getDimension(R.dimen.login_pad);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		iv.setLayoutParams(layoutParams);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	@Override
	public void flushOnclickCallBack() {

	}
	/**
	 * 设置界面中需要显示的View
	 */
	private void viewStates(int index) {
		// Only indexes 1 and 3 are handled; any other value leaves both views unchanged.
		switch (index) {
			case 1:
				gameGiftpackageListviews.setVisibility(View.VISIBLE);
				gameGiftpackageErrorViews.setVisibility(View.GONE);
				break;
			case 3:
				gameGiftpackageListviews.setVisibility(View.GONE);
				gameGiftpackageErrorViews.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public void OnPage(String pageflag){

	}

	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String from_wanname = msg.obj.toString();
			try{
				switch (msg.what){
					case 100010:{
						ResultData<PageFormatBean<GameGiftPackageBean>> resultData = new ResultData<PageFormatBean<GameGiftPackageBean>>();
						Type type = new TypeToken<ResultData<PageFormatBean<GameGiftPackageBean>>>(){}.getType();
						resultData = (ResultData<PageFormatBean<GameGiftPackageBean>>) GsonUtil.fromJson(from_wanname,type);
						// Status 0 or null data is reported as an error, and so is any exception
						// from parsing or appending. Codes other than 100010 are ignored.
						if(resultData.getStatus() == 0 || resultData.getData()== null){
							showErrorToast();
						}else{
							addGameGiftPackageList(resultData.getData());
						}
						break;
					}
				}
			}catch(Exception e){
				showErrorToast();
			}
		}
	};

	private void addGameGiftPackageList(PageFormatBean<GameGiftPackageBean> methods){
		// A total of zero stops paging without touching the list or the page number.
		totleCount = UtilTools.transferDataCount(methods.getTotal());
		if(totleCount == 0){
			gameGiftpackageListviews.setHasMore(false);
			gameGiftpackageListviews.onBottomComplete();
		}else{
			gameGiftPackageBeans.addAll(methods.getData());
			// With a total of 45, page 2 gives 40 < 45, so hasMore stays true. Page 3 gives 60 ≥
			// 45, so paging stops. The page number advances only after a successful append.
			int hasLoadedCount = pageCount*20;
			if(hasLoadedCount<totleCount){
				gameGiftpackageListviews.setHasMore(true);
			}else{
				gameGiftpackageListviews.setHasMore(false);
			}
			pageCount++;
			gameGiftpackageListviews.onBottomComplete();
			gameGiftPackageListAdapter.notifyDataSetChanged();
		}
	}

   /**
    * Clearing hasMore stops the bottom listener from requesting again after a failure;
    * onBottomComplete ends the pending bottom load.
    */
   private void showErrorToast(){
	   gameGiftpackageListviews.setHasMore(false);
	   gameGiftpackageListviews.onBottomComplete();
	   toast(getString(R.string.request_network_fail));
	}
	/**
	 * Queues the result for the handler, so parsing and list updates happen later on the handler's
	 * thread.
	 */
	public void viewRefresh(int flag, Object obj) {
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);

	}

}
