/*
 * Shows the logged-in user's own gift packs as a paged list, and lets the user copy a gift code or
 * open the related game. The setup code picks the list view or the not-logged-in view, then
 * requests page 1 with the user id saved in preferences. Each JSON reply reaches the inner
 * Handler, which parses it into a page and appends its rows to the list that the adapter shares. A
 * scroll-to-bottom listener asks for the next page while more remain. A registered broadcast
 * clears the list and reloads from page 1 when login state changes.
 */
package cn.gc.popgame.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.GameGiftPackageMySpaceBean;
import cn.gc.popgame.beans.PageFormatBean;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.handler.GetPackageHomeDataHandler;
import cn.gc.popgame.tools.screen.GcScreen;
import cn.gc.popgame.ui.view.CommonNetErrorView;
import cn.gc.popgame.ui.view.DropDownListView;
import cn.gc.popgame.ui.view.GiftNoLoginView;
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
 * 我的礼包
 */
@SuppressLint("HandlerLeak")
public class GiftPackageMySpaceActivity extends BaseActivity implements CommonNetErrorView.FlushButtonCallBack, OffNetworkView.OnOffNetWorkListener {

	/**
	 * Next page number to request: set to 1 at setup and on reload, and raised by one after each
	 * page that is appended. Because the field is static, every instance of this activity shares
	 * it.
	 */
	private static int pageCount ;
	/**
	 * Total row count from the latest reply, used to decide whether another page exists.
	 */
	private static int totleCount = 0;
	private static int hasLoadedCount = 0;
	
	/**
	 * The adapter holds this same list, so it must be changed in place (addAll, clear) and never
	 * replaced, or the adapter would keep showing the old rows.
	 */
	List<GameGiftPackageMySpaceBean> gameGiftPackageBeans;
	DropDownListView gameGiftpackageListviews;
	GameGiftPackageListAdapter gameGiftPackageListAdapter;
	CommonNetErrorView gameGiftpackageErrorViews;
	GiftNoLoginView giftNoLoginView;
	GetPackageHomeDataHandler getPackageHomeDataHandler;
	private SharedPreferences sp;

	// 图片加载处理
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DisplayImageOptions options = ImageUtils.getDisplayImageOptions(
			R.drawable.default_loading, R.drawable.default_loading,
			R.drawable.default_loading, true, true);
	// 数据加载处理
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			// A null msg.obj throws here, and the catch below handles it like a failed parse.
			try {
				String json = msg.obj.toString();
				switch (msg.what) {
				case 100010:
					Type type;
					ResultData<PageFormatBean<GameGiftPackageMySpaceBean>> rd = new ResultData<PageFormatBean<GameGiftPackageMySpaceBean>>();
					// The TypeToken keeps the nested generic types, which erasure would otherwise
					// lose, so Gson can build ResultData, PageFormatBean and the beans inside it.
					type = new TypeToken<ResultData<PageFormatBean<GameGiftPackageMySpaceBean>>>() {
                    }.getType();
					rd = (ResultData<PageFormatBean<GameGiftPackageMySpaceBean>>) GsonUtil.fromJson(json, type);
					
					// Only status 1 appends rows. Any other status just ends the loading state.
					if(rd.getStatus()==1){
						addGameGiftPackageList(rd.getData());
					}else{
						showErrorToast();
					}
						break;
					default:
						break;
					}
					
					
					}catch (Exception e) {
						// Any exception, from parsing or from appending, stops further paging so
						// the footer does not stay in its loading state.
						gameGiftpackageListviews.setHasMore(false);
						gameGiftpackageListviews.onBottomComplete();
						e.printStackTrace();
						
					}
				}
			
			
			
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_package_home_layout);
		
		initContentView();
	}

	
	
	
	
   /**
    * 初始化view
    */
	private void initContentView() {
		
		// Paging always starts from page 1 when the screen is built.
		pageCount  = 1;
		gameGiftPackageBeans = new ArrayList<GameGiftPackageMySpaceBean>();
		gameGiftpackageListviews = (DropDownListView) findViewById(R.id.game_gift_package_listviews);
		gameGiftpackageErrorViews=(CommonNetErrorView)findViewById(R.id.game_gift_package_error_views);
		giftNoLoginView=(GiftNoLoginView)findViewById(R.id.game_gift_no_views);
		gameGiftpackageErrorViews.setOnCallFlush(this);
		getPackageHomeDataHandler= new GetPackageHomeDataHandler(this, null);
		
		// The adapter gets the same list object that later pages are appended to.
		gameGiftPackageListAdapter = new GameGiftPackageListAdapter(gameGiftPackageBeans);
		gameGiftpackageListviews.setAdapter(gameGiftPackageListAdapter);
		
		// When the list reaches its bottom, the next page is fetched only while the list still
		// reports more data, so it stops after the last page or after an error.
		gameGiftpackageListviews.setOnBottomListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(gameGiftpackageListviews.isHasMore()){
					getGiftPackageList();
				}
			}
		});
		// If logged in, show the list and load page 1. If not, show only the not-logged-in view
		// and send no request.
		if(UtilTools.isLogin(GiftPackageMySpaceActivity.this)){
			viewStates(1);
			getGiftPackageList();
		}else{
			viewStates(2);
		}
		IntentFilter filter=new IntentFilter() ;
		filter.addAction("cn.gc.sendFreeFlowUserInfoMsg") ;
		// Registered here and unregistered in onDestroy, so each created activity holds exactly
		// one registration.
		registerReceiver( broadcastReceiver , filter) ;

	}

	// 按用户id分页获取数据
	private void getGiftPackageList() {
		
		  // The user id comes from the private "popgame" preferences, and is an empty string when
		  // none is stored.
		  sp=getSharedPreferences("popgame", MODE_PRIVATE);
		  Map<String, Object> map=new HashMap<String, Object>();
		  map.put("page", pageCount+"");
		  // Page size 20 must match the 20 that addGameGiftPackageList multiplies by. Otherwise
		  // the has-more check goes wrong.
		  map.put("size", "20");
		  map.put("user_id",
		  sp.getString("id","")); 
		  getPackageHomeDataHandler.stratAction(map,
		  "50231",
		  "http://gift-api.example/i.php?a=50231");
		 
	}
	
// 设置图片大小
	private void setIconWidthHeight(ImageView iv) {
		// selectView returns the icon width in array[0] and the height in array[1], which become
		// the icon's layout size.
		int[] array = GcScreen.getGcScreen(this).selectView(
				3, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(array[0], array[1]);
		layoutParams.rightMargin = (int) (getResources().getDimension(
				R.dimen.login_pad));
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		iv.setLayoutParams(layoutParams);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);

	}
	
	/*
	 * state为1加载界面
	 * state为2未登录
	 * state为3网络异常视图
	 */
	private void viewStates(int state){
		
		
		// Each state shows exactly one of the three views and hides the other two.
		switch (state) {
		case 1:
			gameGiftpackageListviews.setVisibility(View.VISIBLE);
			gameGiftpackageErrorViews.setVisibility(View.GONE);
			giftNoLoginView.setVisibility(View.GONE);
			break;
		case 2:
			gameGiftpackageListviews.setVisibility(View.GONE);
			gameGiftpackageErrorViews.setVisibility(View.GONE);
			giftNoLoginView.setVisibility(View.VISIBLE);
			break;
		case 3:
			gameGiftpackageListviews.setVisibility(View.GONE);
			gameGiftpackageErrorViews.setVisibility(View.VISIBLE);
			giftNoLoginView.setVisibility(View.GONE);
			break;
			

		default:
			break;
		}
	}
		

	/**
	 * 
	 * @param totalData
	 *            【分页对象】
	 */
	private void addGameGiftPackageList(PageFormatBean<GameGiftPackageMySpaceBean> totalData) {
		// The total arrives in the page bean and is turned into an int by transferDataCount.
		totleCount = UtilTools.transferDataCount(totalData.getTotal());
		// A total of zero appends nothing and does not notify the adapter. It only closes paging.
		if (totleCount == 0) {
			gameGiftpackageListviews.setHasMore(false); // 已经加载全部数据
			gameGiftpackageListviews.onBottomComplete();
			
		}else {
			
			gameGiftPackageBeans.addAll(totalData.getData()); // add查询到的数据

			// This local hides the static field of the same name. Example with total 45: page 1
			// gives 20 < 45, so more remain. Page 2 gives 40 < 45, still more. Page 3 gives 60 >=
			// 45, so paging ends.
			int hasLoadedCount = pageCount * 20;
			if (hasLoadedCount < totleCount) {
				gameGiftpackageListviews.setHasMore(true);
			} else {
				gameGiftpackageListviews.setHasMore(false); // 已经加载全部数据
			}
			
			// The page number goes up only after a successful append, so a failed request does not
			// skip a page.
			pageCount += 1; // 每次请求完成后页码+1，以得到下一页数据
			
			gameGiftpackageListviews.onBottomComplete();
			gameGiftPackageListAdapter.notifyDataSetChanged();// 刷新
		}
		
	}
	
      	/**
	 * 请求失败时结束列表的加载状态
	 */
	private void showErrorToast() {
		// No toast is shown here. It marks the list as complete so the bottom listener sends no
		// more requests.
		gameGiftpackageListviews.setHasMore(false); // 已经加载全部数据
		gameGiftpackageListviews.onBottomComplete();

	}

	public void viewRefresh(int flag, Object obj) {
		// Wraps the flag and payload in a Message so handleMessage runs on the handler's looper
		// thread, which is where the list views may be touched.
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);
	}

	@Override
	public void flushOnclickCallBack() {
	}

	@Override
	public void OnPage(String pageFlag) {
	}
	/**
	 * Binds each gift bean to a row showing its icon, gift name, code and time.
	 */
	private class GameGiftPackageListAdapter extends BaseAdapter {

		LayoutInflater layoutInflater = null;

		ViewHolder viewHolder;
		List<GameGiftPackageMySpaceBean> gameGiftPackageBeans;

		public GameGiftPackageListAdapter(
				List<GameGiftPackageMySpaceBean> gameGiftBeans) {
			layoutInflater = LayoutInflater.from(GiftPackageMySpaceActivity.this);
			gameGiftPackageBeans = gameGiftBeans;

		}

		@Override
		public int getCount() {
			// The count is read from the shared list, so it reflects appends and clears once
			// notifyDataSetChanged is called.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			final GameGiftPackageMySpaceBean gameGiftPackageBean;
			final String  code;
			
			// New rows are inflated once and cache their child views in a ViewHolder tag. Recycled
			// rows reuse that tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = layoutInflater.inflate(
						R.layout.gift_package_myspace_view, null);
				viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.gifts_package_title);
				viewHolder.gameIcon = (ImageView) convertView.findViewById(R.id.game_icon);
				// The icon size is set only at inflation, because recycled rows keep their layout
				// params.
				setIconWidthHeight(viewHolder.gameIcon); // 设置图标大小
				viewHolder.getGameDetailView=(ImageView)convertView.findViewById(R.id.get_gift_package);
				// The get-gift image is hidden on every new row and never shown again.
				viewHolder.getGameDetailView.setVisibility(View.GONE);
				viewHolder.gameName = (TextView) convertView.findViewById(R.id.game_name);
				viewHolder.gameTotalCount = (TextView) convertView.findViewById(R.id.gift_package_code);
				viewHolder.gameDetailUpdate = (TextView) convertView.findViewById(R.id.gift_detail_update);
				viewHolder.get_giftpackage_code=(Button)convertView.findViewById(R.id.get_giftpackage_code);
				convertView.setTag(viewHolder);
			} else {
				
					viewHolder = (ViewHolder) convertView.getTag();
				
			
			}
			// Data and listeners are bound on every call, even for recycled rows, so each row
			// reflects its current position.
			gameGiftPackageBean = gameGiftPackageBeans.get(position);
				 ImageLoader.getInstance().displayImage(
				 gameGiftPackageBean.getPic_url(), viewHolder.gameIcon, options,
				 animateFirstListener);
				 viewHolder.gameName.setText(gameGiftPackageBean.getGift_name());
				 // The code is copied into a final local so the copy-button listener below can
				 // capture it.
				 code=gameGiftPackageBean.getGift_code();
				 
				  // A new listener is attached on each bind so that a recycled row opens the game
				  // for its current bean, not a previous one.
				  viewHolder.layout.setOnClickListener(new View.OnClickListener() {
					  
					@Override
					public void onClick(View v) {
					Intent  intent = new Intent( GiftPackageMySpaceActivity.this, GameDetailInfoActivity.class);
					intent.putExtra("id", gameGiftPackageBean.getGame_id()); 
					// REORDER_TO_FRONT brings an existing instance of the detail screen to the
					// front instead of stacking a new one.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					UtilTools.startActivityByCheckNetWork(GiftPackageMySpaceActivity.this, intent);
					}
				    
				 });
				  
				  viewHolder.get_giftpackage_code.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Uses the older android.text.ClipboardManager setText API to put the gift
						// code on the clipboard.
						ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					        cmb.setText(code);
					        Toast.makeText(GiftPackageMySpaceActivity.this,R.string.copy_success, Toast.LENGTH_LONG).show();
					}
				});
				 viewHolder.gameTotalCount.setText(gameGiftPackageBean.getGift_code());
				 viewHolder.gameDetailUpdate.setText(gameGiftPackageBean.getTime());
		
			

			return convertView;
		}

		public class ViewHolder {

			RelativeLayout layout;
			ImageView gameIcon;
			ImageView getGameDetailView;
			TextView gameName;
			TextView gameTotalCount;
			TextView gameDetailUpdate;
			Button get_giftpackage_code;

		}

	}
	/**
	 * broadcast
	 * 收到用户信息广播后，按登录状态重新加载礼包列表
	 */
	private  BroadcastReceiver    broadcastReceiver =new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Filters on the same action string used when registering.
			if(intent .getAction( ) .equals( "cn.gc.sendFreeFlowUserInfoMsg" )){
				if(UtilTools.isLogin(GiftPackageMySpaceActivity.this)){
					// Resets the page, clears the rows and refreshes the adapter before the new
					// request, so reloaded data does not pile up on top of old rows.
					pageCount = 1;
					gameGiftPackageBeans.clear();
					gameGiftPackageListAdapter.notifyDataSetChanged();
					viewStates(1);
					getGiftPackageList();
				}else{
					// After logout, only the not-logged-in view stays visible. Existing rows are
					// kept but hidden.
					viewStates(2);
				}
		}
	}
	};
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initContentView.
		unregisterReceiver( broadcastReceiver);
		
		
	}
}
