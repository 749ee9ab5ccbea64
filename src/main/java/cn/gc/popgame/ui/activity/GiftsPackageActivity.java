/*
 * Shows the details of one gift package, named by the "id" intent extra, and lets a logged-in user
 * claim it or copy a code already claimed. Each onResume sends a detail request, and the claim
 * button sends a second request. viewRefresh wraps a flag and a result object in a Message and
 * posts it to handler: flag 100031 fills the views and sets the claim button state, and flag
 * 100032 shows the extracted code and asks for the details again. The giftCode and gameId fields
 * that the copy and game-page clicks rely on are only filled once a detail response has arrived.
 */
package cn.gc.popgame.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.GiftDetailInfo;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.handler.GiftPackageHandler;
import cn.gc.popgame.handler.GiftpackageCacheHandler;
import cn.gc.popgame.tools.screen.GcScreen;
import cn.gc.popgame.ui.view.CustomDialog;
import cn.gc.popgame.ui.view.GiftPackageExtractionDialog;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.AnimateFirstDisplayListener;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.ImageUtils;
import cn.gc.popgame.utils.StringUtils;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 礼包详情页面
 */
public class GiftsPackageActivity extends BaseActivity implements TopBar.OnTopBarListener {

	TopBar topBar;
	RelativeLayout copyCodeLayout;//礼包码、复制按钮布局
	private ImageView gameIcon;
	TextView gameTitle;
	TextView giftDownDate;
	TextView giftUpDate;
	TextView giftInfo;
	TextView giftUse;
	Button copyGiftCodeButton;
	TextView progressInfoView;
	LinearLayout goToDetailLayout;
	TextView giftCodeTextView;
	/**
	 * Code from the last detail response; when it is empty and enable is not 1 the page shows "all
	 * claimed", otherwise "already claimed" with this code.
	 */
	String giftCode;
	Button getGiftPackage;
	GiftpackageCacheHandler giftpackageCacheHandler;
	
	/**
	 * Starts empty, so a tap on the game-detail row only shows a toast until a detail response
	 * supplies the game id.
	 */
	String  gameId="";
	
	String giftPackageId;
	/**
	 * Created only when a claim is sent, so it stays null until the first claim.
	 */
	GiftPackageHandler giftPackageHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gifts_package_view_activity);
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Details are fetched again on every resume, so coming back from login or the game page
		// refreshes the claim state.
		getGiftPackageDetail();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The null check covers a pause before any claim was sent, when there is no claim dialog
		// to dismiss.
		if (giftPackageHandler != null) {
			giftPackageHandler.dismissDialog();
		}
	}
	
	/**
	 * 获取礼包详情
	 */
	private void getGiftPackageDetail() {
		
		giftPackageId = getIntent().getStringExtra("id");
		// With no id there is nothing to ask for, so the page closes through AppManager instead of
		// sending a request.
		if (StringUtils.isEmpty(giftPackageId)) {
			toast(getString(R.string.data_error));
			AppManager.getAppManager().finishActivity();
		}else {
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("id", giftPackageId);
			// Empty string when no user id is stored in the popgame preferences.
			String user_id = getSharedPreferences("popgame", MODE_PRIVATE).getString("id", "");
			map.put("user_id", user_id);
			giftpackageCacheHandler=new GiftpackageCacheHandler(GiftsPackageActivity.this);
			// Action code 50026 is passed both as the key and as the a= query value of the URL.
			giftpackageCacheHandler.stratAction(map, "50026", "http://api.gamehall.example/i.php?a=50026");
		}
		
	}
	
	
	/**
	 * Binds only the views that get listeners or are sized here; the text views are bound in
	 * initViewText once data exists.
	 */
	private void initView() {
		topBar= (TopBar) findViewById(R.id.title);
		topBar.setOnTopBarListener(this);
		topBar.setRightAllBntStatus(false);
		topBar.setLeftBnt(R.drawable.back_style);
		topBar.topbarLineImageStatus(false);
		topBar.setCenterText(getString(R.string.gift_detail_info));
		copyCodeLayout = (RelativeLayout) findViewById(R.id.get_gift_code_layout);
		gameIcon = (ImageView) findViewById(R.id.game_icon);
		copyGiftCodeButton = (Button) findViewById(R.id.get_giftpackage_code);
		copyGiftCodeButton.setOnClickListener(getGiftsPackageClickListener);
		progressInfoView = (TextView) findViewById(R.id.show_progress_text);
		goToDetailLayout = (LinearLayout) findViewById(R.id.goto_detail_info);
		goToDetailLayout.setOnClickListener(getGiftsPackageClickListener);
		giftCodeTextView = (TextView) findViewById(R.id.gift_package_code);
		getGiftPackage = (Button) findViewById(R.id.get_gift_package);
		getGiftPackage.setOnClickListener(getGiftsPackageClickListener);
		setIconWidthHeight();
	}
	private void initViewText(GiftDetailInfo giftDetailInfo) {
		gameTitle = (TextView) findViewById(R.id.game_name);
		giftDownDate = (TextView) findViewById(R.id.gift_detail_down_date);
		giftUpDate = (TextView) findViewById(R.id.gift_detail_up_date); 
		giftInfo = (TextView) findViewById(R.id.gift_detail_info);
		giftUse = (TextView) findViewById(R.id.gift_detail_use);
		gameTitle.setText(giftDetailInfo.getName());
		giftDownDate.setText(getApplicationContext().getResources().getString(R.string.xiajia_time)+UtilTools.formatShowTime(giftDetailInfo.getOffdate()));
		giftUpDate.setText(getApplicationContext().getResources().getString(R.string.shang_time)+UtilTools.formatShowTime(giftDetailInfo.getDate()));
		giftInfo.setText(giftDetailInfo.getInfo());
		giftUse.setText(giftDetailInfo.getUse());
		gameId = giftDetailInfo.getGame_id();
		DisplayImageOptions options = ImageUtils.getDisplayImageOptions(R.drawable.default_loading, R.drawable.default_loading, R.drawable.default_loading, false, true);
		imageLoader.displayImage(giftDetailInfo.getPic_url(), gameIcon, options, new AnimateFirstDisplayListener());
		giftCode = giftDetailInfo.getGift_code();
		// enable 1 gives an enabled claim button and a hidden code row; any other value disables
		// the button, and then an empty code shows "all claimed" while a code such as "ABC123"
		// shows "already claimed" with that code visible.
		if (giftDetailInfo.getEnable() == 1) { 
			// 可领取
			getGiftPackage.setEnabled(true);
			getGiftPackage.setText(R.string.get_gift_package);
			copyCodeLayout.setVisibility(View.GONE);
		}else {
 
			getGiftPackage.setEnabled(false);
			if (TextUtils.isEmpty(giftCode)) {
				// 已领完
				getGiftPackage.setText(R.string.get_over);
				copyCodeLayout.setVisibility(View.GONE);
			}else {
				// 已领取
				getGiftPackage.setText(R.string.get_already);
				giftCodeTextView.setText(giftCode);
				copyCodeLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * 返回键响应事件
	 */
	@Override
	public void onBackPressed() {
		AnimateFirstDisplayListener.displayedImages.clear();
		AppManager.getAppManager().finishActivity();
		super.onBackPressed();
	}
	
	
	
	/**
	 * One listener serves the claim button, the copy button and the game-detail row, all
	 * registered in initView, and tells them apart by view id.
	 */
	private View.OnClickListener getGiftsPackageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.get_gift_package:
				 
				// A user who is not logged in gets a dialog instead; only its confirm callback
				// starts LoginActivity, while the cancel side has no callback.
				if (!UtilTools.isLogin(GiftsPackageActivity.this)) {
					CustomDialog exitDialog = new CustomDialog(
							GiftsPackageActivity.this, null, getString(R.string.only_login_user)+"|center",
							null, null, getString(R.string.gift_login_soon),getString(R.string.gift_login_cancle), new CustomDialog.CallBackListener() {
 
								@Override
								public void callBack() {
									Intent intent=new Intent(GiftsPackageActivity.this,LoginActivity.class);
									intent.putExtra("activity_jump", true);
									UtilTools.startActivityByCheckNetWork(GiftsPackageActivity.this,intent);
								}
							}, null);
					exitDialog.show();
				}else {
					getGiftPackage();
				}
				
				break;
			case R.id.get_giftpackage_code:
				
				// giftCode is still empty before a detail response or when nothing has been
				// claimed, so there is nothing to copy.
				if (StringUtils.isEmpty(giftCode)) {
					Toast.makeText(GiftsPackageActivity.this, R.string.no_gift_infor, Toast.LENGTH_SHORT).show();
				}else {
					ClipboardManager cmb = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
					cmb.setText(giftCode); 
					Toast.makeText(GiftsPackageActivity.this, R.string.copy_success, Toast.LENGTH_LONG).show();
				}
				
				break;
			case R.id.goto_detail_info:
				if (StringUtils.isEmpty(gameId)) {
					Toast.makeText(GiftsPackageActivity.this, R.string.no_game_infor, Toast.LENGTH_SHORT).show();
				}else {
					Intent intent = new Intent(GiftsPackageActivity.this, GameDetailInfoActivity.class);
					intent.putExtra("id", gameId);
					
					// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing GameDetailInfoActivity
					// forward instead of stacking a new one.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					UtilTools.startActivityByCheckNetWork(GiftsPackageActivity.this, intent);
				}
				
				break;

			default:
				break;
			}
		}
		
	};
	
	/**
	 * 领取礼包
	 */
	private void getGiftPackage() {
		
		// The id is read from the intent again into a local variable, so the claim does not depend
		// on the field set by a detail request.
		String  giftPackageId = getIntent().getStringExtra("id");
		if (StringUtils.isEmpty(giftPackageId)) {
			toast(getString(R.string.data_error));
			AppManager.getAppManager().finishActivity();
		}else {
			
			String user_id = getSharedPreferences("popgame", MODE_PRIVATE).getString("id", "");
			Map<String, Object> parames=new HashMap<String, Object>();
			parames.put("user_id",user_id);
			// The claim request sends the package id under gift_id, while the detail request sends
			// it under id.
			parames.put("gift_id",giftPackageId);
			giftPackageHandler=new GiftPackageHandler(GiftsPackageActivity.this);
			giftPackageHandler.stratAction(parames, "50027", "http://api.gamehall.example/i.php?a=50027");
		}
	}
	
	/**
	 * Created on the main thread, so every result posted through viewRefresh is handled there; a
	 * message with no object returns before the dialog is dismissed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg==null || msg.obj ==null){
				return;
			}
			String jsonString = msg.obj.toString();
			System.out.println(jsonString);
			// The progress dialog is dismissed before the flag is checked, so it closes for every
			// flag that carries an object.
			dismissDialog();
			Gson gson = GsonUtil.gson;
			switch (msg.what) {
			// Flag 400 closes the page without parsing the response.
			case 400:
				AppManager.getAppManager().finishActivity();
				break;
				/**
				 * 获取礼包详情
				 */
			case 100031:
				ResultData<GiftDetailInfo> giftDetailData = new ResultData<GiftDetailInfo>();
				Type type = new TypeToken<ResultData<GiftDetailInfo>>() {}.getType();
				// A parse failure is treated like a null result and only shows the network-failure
				// toast.
				try {
					giftDetailData = gson.fromJson(jsonString, type);
				} catch (Exception e) {
					giftDetailData = null;
				}
				if (giftDetailData == null) {
					showToast(getResources().getString(R.string.request_network_fail), Toast.LENGTH_SHORT);
					break;
				}
				// Status 1 with data fills the views, status 1 without data closes the page,
				// status 0 shows a toast, and any other status changes nothing.
				if (giftDetailData.getStatus() == 1) {
					if(giftDetailData.getData() ==null){
						showToast(getResources().getString(R.string.no_gift_info_detail), Toast.LENGTH_SHORT);
						AppManager.getAppManager().finishActivity();
						return;
					}
					initViewText(giftDetailData.getData());
				}else if(giftDetailData.getStatus() == 0){
					showToast(getResources().getString(R.string.request_network_fail), Toast.LENGTH_SHORT);
				}
				break;
				/**
				 * 领取礼包
				 */
			case 100032:
				try {
					ResultData<Map<String, String>> respnseMap = new ResultData<Map<String, String>>();
					Type t = new TypeToken<ResultData<Map<String, String>>>() {}.getType();
					respnseMap = gson.fromJson(jsonString, t);
					// A null response or status 0 shows the failure toast; status 1 shows the
					// code; any other nonzero status is ignored.
					if (respnseMap != null && respnseMap.getStatus() != 0) {
						if (respnseMap.getStatus() == 1) {
							if (respnseMap.getData() == null) {
								toast(respnseMap.getMsg());
								return;
							}
							
							// The offdate and code values come from the data map, and a missing
							// key passes null to the dialog.
							GiftPackageExtractionDialog dialog = new GiftPackageExtractionDialog(GiftsPackageActivity.this, respnseMap.getData().get("offdate"),
									respnseMap.getData().get("code"));
							dialog.show();
							// The detail request is sent again so the button and code row switch
							// to the claimed state.
							getGiftPackageDetail();
							Intent mIntent=new Intent();
							mIntent.setAction("cn.gc.sendFreeFlowUserInfoMsg");
							GiftsPackageActivity.this.sendBroadcast(mIntent);
						}
					} else {
						toast(getString(R.string.get_gift_package_fail));
					}
				} catch (Exception e) {
					toast(getString(R.string.get_gift_package_fail));
				}
				break;
 
			}
		}
	};
	
	/**
	 * 网络请求数据后回调接口刷新UI
	 * @param flag 	当此接口触发时需要知道是哪个请求触发了此接口，所以定义一个唯一标识
	 * @param obj	网络请求后返回的对象
	 */
	public void viewRefresh(int flag,Object obj){
		// Each result is wrapped in a Message with the flag as what, so handleMessage runs on the
		// main thread whatever thread calls this.
		Message msg=new Message();
		msg.obj=obj;
		msg.what=flag;
		handler.sendMessage(msg);
	}
	/**
	 * 根据机器屏幕大小比例设置图标宽高
	 */
	private void setIconWidthHeight(){
		
		GcScreen screen = GcScreen.getGcScreen(this);
		// Only the first two entries of the returned array are used, as the icon's width and
		// height.
		int[] wh = screen.selectView(3, null);
		
		RelativeLayout.LayoutParams k = new RelativeLayout.LayoutParams(wh[0], wh[1]);
		// The right margin comes from the login_pad dimension.
		k.rightMargin=(int)getResources().getDimension(R.dimen.login_pad);
		gameIcon.setLayoutParams(k);
		gameIcon.setScaleType(ImageView.ScaleType.FIT_XY);
	}
	@Override
	protected void onDestroy() {
		  super.onDestroy();
	}
	
	@Override
	public void onTopBarLeftBackBtn() {
		AppManager.getAppManager().finishActivity();
	}
	@Override
	public void onTopBarSearchBtn() {
	}
	@Override
	public void onTopBarDownloadBtn() {
	}
}
