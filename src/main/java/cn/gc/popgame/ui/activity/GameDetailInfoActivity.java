/*
 * Shows one game's detail screen. It fetches the game record for the id in the launching intent,
 * then fills a header, a download/install button and three switchable tabs: a short description
 * with screenshots, play guides, and player comments. Requests go out through handler objects
 * built with this activity. viewRefresh turns a code and a payload into a Message for the inner
 * handler, whose what value picks the parser and view builder that runs. The download button's
 * text and tap action follow the state of a DownloadAppItem kept in the download DAO, and a
 * broadcast receiver re-reads that record when the download side announces a change.
 */
package cn.gc.popgame.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.application.PopGameApplication;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.beans.GameDetailBean;
import cn.gc.popgame.beans.GameShortCut;
import cn.gc.popgame.beans.PageFormatBean;
import cn.gc.popgame.beans.PlayMethod;
import cn.gc.popgame.beans.PlayerMessage;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.download.DownloadExecutorService;
import cn.gc.popgame.handler.GameHandler;
import cn.gc.popgame.handler.GameNoProgressHandler;
import cn.gc.popgame.handler.GetGameDownloadUrlHanlder;
import cn.gc.popgame.handler.PlayerMessageHandler;
import cn.gc.popgame.tools.db.dao.DownloadDao;
import cn.gc.popgame.tools.screen.GcScreen;
import cn.gc.popgame.ui.view.CustomDialog;
import cn.gc.popgame.ui.view.DetailFlagLayout;
import cn.gc.popgame.ui.view.EllipsizingTextView;
import cn.gc.popgame.ui.view.GameRecommendationView;
import cn.gc.popgame.ui.view.TextProgressBar;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;
import cn.gc.popgame.utils.DownloadSpaceClick;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.ImageUtils;
import cn.gc.popgame.utils.PackageUtils;
import cn.gc.popgame.utils.SDCardManager;
import cn.gc.popgame.utils.SharePreferenceUtil;
import cn.gc.popgame.utils.StringUtils;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the top bar listener so the bar's back, search and download buttons call back here.
 * initTitleBar puts the share drawable on the download slot, so that callback acts as the share
 * entry point.
 */
public class GameDetailInfoActivity extends BaseActivity implements TopBar.OnTopBarListener{
	private Button getGiftPackage;
	private TextView gameTitle;
	private TextView gameSize;
	private TextView gameVersion;
	private TextView createDate;
	private TextView niceNumber;
	private ImageView iconImageView;
	private View shortCut;
	private View message;
	private View method;
	private Button methodButton;
	private Button messageButton;
	private TextView shortMessageView;
	private TextView playMethodView;
	private TextView playerMessageView;
	private DetailFlagLayout gameFlagLine;
	private ImageView niceImageView;
	private TopBar topBar;
	private ImageView detailShowMoreView;
	private LinearLayout centerlayout;
	private Button shareButton;
	private EllipsizingTextView messageInfo;
	private Button callPhoneButton;
	private LinearLayout imagelayout;
	private TextProgressBar loadProgressBar;
	private CustomDialog cdialog = null;
	private List<PlayMethod> playMethods;
	private List<PlayerMessage> playerMessages;
	
	/**
	 * Tab indices shared by moveSelectBar, currIndex and the click listener; they only need to be
	 * distinct.
	 */
	private final int SHORT_MESSAGE = 0;
	private final int PLAY_METHOD = 1;
	private final int PLAYER_MESSAGE = 2;
	/**
	 * Tab now shown. moveSelectBar reads it to recolor only the tab being left, and changes it
	 * only when the selection moves to a different tab.
	 */
	private int currIndex = SHORT_MESSAGE;
	private LinearLayout getMoreLayout;
	/**
	 * Whether the short description is expanded. Each tap on the description block flips it and
	 * switches the max line count between 7 and 1000.
	 */
	private boolean isOpend = false;
	/**
	 * Set once initContentView registers the receiver. onDestroy checks it because
	 * unregisterReceiver throws for a receiver that was never registered, which happens if the
	 * detail response never arrived.
	 */
	private boolean isRegestSuccess = false;
	DownloadSharePreferenceUtil downloadPreference;
	/**
	 * Screenshot URLs in display order, rebuilt on each initShorCutView call. Every thumbnail's
	 * click handler passes this same list to the full-screen viewer, so each one sees all
	 * screenshots.
	 */
	private ArrayList<String> imgUrlList;
	private GameHandler gameHandler;
	private GameShortCut gameShortCut;
	private LayoutInflater mInflater;
	private GameNoProgressHandler gameNoProgressHandler;
	private PlayerMessageHandler playerMessageHandler;
	private GameRecommendationView	recommendationView;
	private String gameId;
	private String Title = null;
	private String photo_path = null;
	private String content = null;
	private String gameName;
	private DownloadDao dao;
	private String gameTopPicUrl;
	/**
	 * Raised in onDestroy. initShorCutView, initPlayMethodView and initPlayerMessageView do
	 * nothing once it is set, so responses that arrive after the screen closes do not build views.
	 */
	boolean isStop = false; //是否停止

	/**
	 * Download record that drives the progress button. initContentView replaces it with the DAO's
	 * stored record for this game when one exists; otherwise it is filled from the detail response
	 * with state 0.
	 */
	private DownloadAppItem currentAppItem;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * Kept from the detail response so the flow-game checks in startDownload and
	 * getGameDownLoadUrl can read its label JSON.
	 */
	GameDetailBean gameDetailBean;
	GetGameDownloadUrlHanlder getGameDownloadUrlHanlder ;
	boolean isComeFromFree=false;//是否来自免费页面
	public final int FAILFURE = 404;

	/**
	 * Order matters here. The center container gets the short-description view first, and the
	 * title bar and tab views are wired. getGameDetail then looks up the header views before it
	 * sends the request whose response fills them. Any exception during setup clears the image
	 * memory cache and closes the screen instead of leaving a half-built page.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.game_detail_info_activity);
			downloadPreference = new DownloadSharePreferenceUtil(GameDetailInfoActivity.this,"download");
			dao = new DownloadDao(GameDetailInfoActivity.this);
			mInflater = LayoutInflater.from(GameDetailInfoActivity.this);
			gameHandler = new GameHandler(GameDetailInfoActivity.this);
			gameNoProgressHandler = new GameNoProgressHandler(GameDetailInfoActivity.this);
			playerMessageHandler = new PlayerMessageHandler(GameDetailInfoActivity.this);
			shortCut = mInflater.inflate(R.layout.game_detail_subview_short_cut, null);
			message = mInflater.inflate(R.layout.game_detail_subview_message, null);
			method = mInflater.inflate(R.layout.game_detail_subview_method, null);
			centerlayout = (LinearLayout)findViewById(R.id.game_info_center_show);
			// The short-description tab is the starting tab, which matches currIndex's initial
			// value and initDetailTabStatus's colors.
			centerlayout.addView(shortCut);
			niceImageView = (ImageView)findViewById(R.id.nice_number_status);
			gameFlagLine = (DetailFlagLayout)findViewById(R.id.game_flag_line);
			recommendationView = (GameRecommendationView)findViewById(R.id.recommendation);
			currentAppItem = new DownloadAppItem();
			isStop = false;
			initTitleBar();
			initTitleView();
			gameId = getIntent().getStringExtra("id");
			isComeFromFree =getIntent().getBooleanExtra("from_free", false);
			// The activity is also added to the application's list of open detail screens.
			// onActivityResult reads that list's size, and onDestroy removes the entry again.
			getGameDetail(gameId);
			((PopGameApplication)getApplication()).getGameDetailInfoActivities().add(this);
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing the memory cache on failure drops decoded images held by the loader, then
			// AppManager closes this screen.
			imageLoader.clearMemoryCache();
			AppManager.getAppManager().finishActivity();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isStop is raised before the views are emptied, so any section response handled after
		// this point skips its view builder.
		isStop=true;
		if(isRegestSuccess){
			unregisterReceiver(mBroadcastReceiver);
		}
		if(imagelayout!=null){
			imagelayout.removeAllViews(); //view从父组中删除，标记位空，释放访问资源
		}
		if(centerlayout!=null){
			centerlayout.removeAllViews();//view从父组中删除，标记位空，释放访问资源
		}
		((PopGameApplication)getApplication()).getGameDetailInfoActivities().remove(this);
	}

	/**
	 * Sets up the top bar. The right-hand download slot gets the share drawable, which makes
	 * onTopBarDownloadBtn the share action, and the left button handles back.
	 */
	private void initTitleBar() {
		topBar = (TopBar)findViewById(R.id.title);
		// 设置右边按钮与右边距
		topBar.setMarRight(30);
		topBar.setOnTopBarListener(this);
		topBar.setRightAllBntStatus(true);
		topBar.setLeftBnt(R.drawable.back_style);
		topBar.topbarLineImageStatus(false);
		topBar.setCenterText(getString(R.string.game_detail));
		topBar.setDownloadBtn(R.drawable.selector_share);
	}

	/**
	 * Runs only when the detail response parses with status 1 and non-null data. It fills the
	 * header and stores the share URL, then picks the download record and registers the progress
	 * receiver. Only after that does it fire the three section requests, so their responses find
	 * gameId, the views and the record ready.
	 */
	private void initContentView(GameDetailBean gameDetail) {
		gameDetailBean=gameDetail;
		gameHandler = new GameHandler(GameDetailInfoActivity.this);
		// A userzhan value of 1 puts the like button in the same state a successful like leaves it
		// in: disabled, with the filled heart image.
		if(gameDetail.getUserzhan()==1){
			shareButton.setEnabled(false);
			niceImageView.setImageResource(R.drawable.sm_heart_n);
		}
		// The share URL is written to the popgame preferences every time, as an empty string when
		// the response has none, so the previously opened game's URL is overwritten.
		share_url = gameDetail.getWburl();
		if(share_url!=null){
			sp = getSharedPreferences("popgame",MODE_PRIVATE);
			editor = sp.edit();
			editor.putString("share_url", share_url);
			editor.commit();
		}else{
			sp = getSharedPreferences("popgame",MODE_PRIVATE);
			editor = sp.edit();
			editor.putString("share_url", "");
			editor.commit();
		}
		
		gameName = gameDetail.getName();
		gameTitle.setText(gameName);
		niceNumber.setText(gameDetail.getZhan());
		createDate.setText(GameDetailInfoActivity.this.getApplicationContext()
				.getResources().getString(R.string.time)
				+ UtilTools.formatShowTime(gameDetail.getDate()));
		gameVersion.setText(GameDetailInfoActivity.this.getApplicationContext()
				.getResources().getString(R.string.version)
				+ gameDetail.getVersion());
		gameSize.setText(GameDetailInfoActivity.this.getApplicationContext()
				.getResources().getString(R.string.game_kb)
				+ gameDetail.getSize());
		DisplayImageOptions options = ImageUtils.getDisplayImageOptions(
				R.drawable.default_loading, R.drawable.default_loading,
				R.drawable.default_loading, false, true);

		imageLoader.displayImage(gameDetail.getPic_url(), iconImageView,
				options);
		// A gift value of 0 hides the gift button. Only a visible button gets the click listener,
		// which opens the gift list.
		if(gameDetail.getGift()==0){
			getGiftPackage.setVisibility(View.GONE);
		}else{
			getGiftPackage.setVisibility(View.VISIBLE);
			getGiftPackage.setOnClickListener(detailViewClickListener);
		}
		// A stored record keeps its saved state and progress, so reopening the screen during a
		// download shows the live state. A game with no record starts at state 0, which shows the
		// size and starts a download on tap.
		DownloadAppItem item = dao.getFirstDownload(gameId);
			if (item != null) {
				currentAppItem = item;
			} else {
				currentAppItem.setName(gameDetail.getName());
				currentAppItem.setId(gameId);
				currentAppItem.setPic_url(gameDetail.getPic_url());
				currentAppItem.setDownloadState(0);
				currentAppItem.setSize(gameDetail.getSize());
				currentAppItem.setVersion(gameDetail.getVersion());
			}
						
		photo_path = gameDetail.getPic_url();
		Title = gameDetail.getName();
		
		// The receiver listens on an action name read from the download preferences. Any broadcast
		// with that action makes it re-read this game's record and redraw the button.
		IntentFilter downloadIntentFilter = new IntentFilter();
		downloadIntentFilter.addAction(downloadPreference.getGameDetailState());
		registerReceiver(mBroadcastReceiver, downloadIntentFilter);
		isRegestSuccess = true;
		// The button is drawn from the record chosen above before any broadcast can arrive, so the
		// first state shown comes from the database.
		initDownloadProgress();
		getShortCutView();
		getPlayMethodList();
		getPlayerMessageList();
		gameFlagLine.setContentView(gameDetail);
		recommendationView.setGameRecommendationView(gameDetail.getData(), 1);

	}


	private void initTitleView() {
		shortMessageView = (TextView)findViewById(R.id.short_message);
		playMethodView = (TextView)findViewById(R.id.play_method);
		playerMessageView = (TextView)findViewById(R.id.player_message);
		shortMessageView.setOnClickListener(detailViewClickListener);
		playMethodView.setOnClickListener(detailViewClickListener);
		playerMessageView.setOnClickListener(detailViewClickListener);
		initDetailTabStatus();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(gameHandler!=null){
			gameHandler.dismissDialog();
		}
	}
	
	/**
	 * Maps the record's download state to the button's text, range and fill. Every branch
	 * reattaches the click listener, whose own switch on the same state decides what a tap does.
	 * The method does nothing while loadProgressBar is null.
	 */
	private void initDownloadProgress(){
		long currentSize = currentAppItem.getCurrentProgress();
		long count = currentAppItem.getProgressCount();
		if (loadProgressBar != null) {
			loadProgressBar.setMax((int)count);
			switch (currentAppItem.getDownloadState()) {
			case 5:
				loadProgressBar.setText(GameDetailInfoActivity.this
						.getApplicationContext().getResources()
						.getString(R.string.download_fail));
				loadProgressBar.setProgress(0);
				loadProgressBar.setOnClickListener(detailViewClickListener);
				break;
			case 2:
				// The division is done in double so a partial download does not truncate to 0. For
				// example, 512 of 2048 gives 0.25, times 100, which formats as 25.00 and shows as
				// 下载(25.00%).
				double csize = (double)currentSize;
				DecimalFormat df=new DecimalFormat("0.00");//格式化小数，不足的补0
				loadProgressBar.setText("下载("+df.format((csize/(double)count)*100)+"%)");
				loadProgressBar.setProgress((int)currentSize);
				loadProgressBar.setOnClickListener(detailViewClickListener);
				break;
			case 3:
				loadProgressBar.setText(GameDetailInfoActivity.this
						.getApplicationContext().getResources()
						.getString(R.string.pausing));
				loadProgressBar.setMax((int)count);
				loadProgressBar.setProgress((int)currentSize);
				loadProgressBar.setOnClickListener(detailViewClickListener);
				break;
			case 6:
				loadProgressBar.setText(getApplicationContext().getResources()
						.getString(R.string.install_text));
				// States 6, 14, 0 and 8 use a range of 1 with progress 1, so the bar shows full
				// and only the text differs.
				loadProgressBar.setMax(1);
				loadProgressBar.setProgress(1);
				loadProgressBar.setOnClickListener(detailViewClickListener);
				break;
			case 0:
			case 8:
				// States 0 and 8 show the package size stored on the record instead of a
				// percentage.
				loadProgressBar.setText("下载("+currentAppItem.getSize()+")");
				loadProgressBar.setMax(1);
				loadProgressBar.setProgress(1);
				loadProgressBar.setOnClickListener(detailViewClickListener);
				break;
			// Any state without its own case, including 4 (set by startDownload) and 7, shows the
			// waiting text with the current byte progress against the range set above.
			default:
				loadProgressBar.setText(GameDetailInfoActivity.this
						.getApplicationContext().getResources()
						.getString(R.string.wait_already));
				loadProgressBar.setProgress((int)currentSize);
				loadProgressBar.setOnClickListener(detailViewClickListener);
				break;

			case 14:
				loadProgressBar.setText(getApplicationContext().getResources()
						.getString(R.string.open_text));
				loadProgressBar.setMax(1);
				loadProgressBar.setProgress(1);
				loadProgressBar.setOnClickListener(detailViewClickListener);
				break;
			}
			// postInvalidate asks for a redraw without requiring the UI thread, so this method
			// also works when called from the broadcast receiver.
			loadProgressBar.postInvalidate();
		
		}
	}

	/**
	 * Looks up the header views and progress button before sending the detail request, so the
	 * response handler can fill them. The user id comes from the popgame preferences' id key and
	 * is an empty string when nothing is stored there.
	 */
	private void getGameDetail(String gameId) {
		loadProgressBar = (TextProgressBar)findViewById(R.id.progressBar);
		loadProgressBar.setText(GameDetailInfoActivity.this
				.getApplicationContext().getResources()
				.getString(R.string.download_text));
		getGiftPackage = (Button)findViewById(R.id.get_gift_package);
		iconImageView = (ImageView)findViewById(R.id.game_icon);
		// Must run after iconImageView is looked up, since it replaces that view's layout params
		// with a RelativeLayout size from GcScreen.
		setIconWidthHeight();
		gameTitle = (TextView)findViewById(R.id.game_title);
		niceNumber = (TextView)findViewById(R.id.nice_number);
		createDate = (TextView)findViewById(R.id.create_date);
		gameVersion = (TextView)findViewById(R.id.game_version);
		gameSize = (TextView)findViewById(R.id.game_size_info);
		shareButton = (Button)findViewById(R.id.share_app);
		shareButton.setOnClickListener(detailViewClickListener);
		
		SharedPreferences sp = getSharedPreferences("popgame",MODE_PRIVATE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", gameId);
		map.put("userid", sp.getString("id",""));
		gameHandler.stratAction(map, "50019", "http://api.service.example/i.php?a=50019");
	}
	
	/**
	 * 登录提示
	 */
	private void showLoginDialog(){
		// Asks the user to log in before liking. The confirm button opens LoginActivity with
		// activity_jump set to true, after the shared network check. The cancel button has no
		// callback.
		CustomDialog builder = new CustomDialog(
				GameDetailInfoActivity.this, null, getApplicationContext().getResources()
						.getString(R.string.logined_say), null, null,
				getString(R.string.gift_login_soon), getString(R.string.gift_login_cancle),
				new CustomDialog.CallBackListener() {

					@Override
					public void callBack() {
						Intent loginIntent =  new Intent(GameDetailInfoActivity.this,LoginActivity.class);
						loginIntent.putExtra("activity_jump", true);
						UtilTools.startActivityByCheckNetWork(GameDetailInfoActivity.this, loginIntent);
					}

				}, null);
		builder.show();
	}
	
	private void startDownload(String downloadId,TextProgressBar downloadBar,long currentSize){
		// Nothing happens when the app's download permission setting says no. The click listener
		// checks the same condition before calling this method.
		if(!UtilTools.getAllowDownloadState(this)){
			return;
		}
		
		//流量游戏：无下载地址且不是已登录的免费用户时不下载
		if(gameDetailBean != null && gameDetailBean.getLabel() != null 
				&& getLableMap(gameDetailBean.getLabel()).get(GcConstant.DOWNLOAD_LABE_FLOW)!=null
				&& getLableMap(gameDetailBean.getLabel()).get(GcConstant.DOWNLOAD_LABE_FLOW).equals("1")
				&& TextUtils.isEmpty(currentAppItem.getGame_url())//下载地址为空时才判断是否可下载
				&& !UtilTools.isLoginAndFreeUser(this,currentAppItem)){
			// This gate applies only while the record has no download URL. A flow game whose URL
			// is already known downloads even for a user who is not a logged-in free user.
			return;
		}
		// With no URL, this only asks the server for one through getGameDownLoadUrl; the download
		// itself is not started on this tap.
		if(StringUtils.isEmpty(currentAppItem.getGame_url())){
			getGameDownLoadUrl(currentAppItem.getId());
		}else{
			// The waiting text and progress are shown only when a bar is passed in. The text is
			// written to loadProgressBar, which is the same bar the click listener passes.
			if (downloadBar != null) {
				loadProgressBar.setText(GameDetailInfoActivity.this
						.getApplicationContext().getResources()
						.getString(R.string.wait_already));
				loadProgressBar.setProgress((int)currentSize);
				loadProgressBar.setOnClickListener(detailViewClickListener);
			}
			// State 4 is saved before the service starts. A redraw then falls into
			// initDownloadProgress's default waiting branch, and a tap on state 4 pauses the
			// download.
			currentAppItem.setDownloadState(4);
			// Whether to add or update is decided by the game's name, not its id, so the DAO's
			// name lookup decides if a record already exists.
			if (!dao.isHaveDownload(currentAppItem.getName())) {
				dao.add(currentAppItem);
			} else {
				dao.update(currentAppItem);
			}
			// The download service is started by action with the whole record as an extra.
			// Repeated taps send the item again rather than creating a second record.
			Intent intent = new Intent();
			intent.setAction(GcConstant.DOWNLOAD_SERVICE);
			intent.putExtra(GcConstant.DOWNLOAD_ITEM, currentAppItem);
			startService(intent);
		}
		
	}
	
	/**
	 * Marks the record paused (state 3) and saves it before telling the service. The extra
	 * download_state 3 is what distinguishes this intent from a start intent carrying the same
	 * item.
	 */
	private void pauseDownload(String downloadId){
		currentAppItem.setDownloadState(3);
		dao.update(currentAppItem);
		Intent intent = new Intent();
		intent.setAction(GcConstant.DOWNLOAD_SERVICE);
		intent.putExtra(GcConstant.DOWNLOAD_ITEM, currentAppItem);
		intent.putExtra("download_state", 3);
		startService(intent);
	}

	/**
	 * Requests a download URL for the game. Flow games get one only for logged-in free users;
	 * unlike the check in startDownload, this check does not look at the current URL. The map
	 * carries the game id, SIM identifiers, network type and the stored user id. The response
	 * handler is given currentAppItem.
	 */
	private void getGameDownLoadUrl(String gameId) {
		//流量游戏 只有已登录的免费用户才会请求接口 获取下载地址
		if(gameDetailBean != null && gameDetailBean.getLabel() != null 
				&& getLableMap(gameDetailBean.getLabel()).get(GcConstant.DOWNLOAD_LABE_FLOW)!=null
				&& getLableMap(gameDetailBean.getLabel()).get(GcConstant.DOWNLOAD_LABE_FLOW).equals("1")
				&& !UtilTools.isLoginAndFreeUser(this,currentAppItem)){
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", gameId);
		map.put("flag", "0");
		
		map.put("imsi", UtilTools.getPhoneIMSI(this));
		map.put("imsn", UtilTools.getPhoneSimSerialNumber(this));
		map.put("net", UtilTools.currentNetType(this)+"");
		map.put("flag", "0");
		map.put("user_id", new SharePreferenceUtil(this, "person").getUserID());
		getGameDownloadUrlHanlder=new GetGameDownloadUrlHanlder(GameDetailInfoActivity.this, currentAppItem);
		getGameDownloadUrlHanlder.stratAction(map, "50003", "http://api.service.example/i.php?a=50003");
	}
	
	/**
	 * Parses the label JSON string into a String-to-String map. Each flow check calls it twice,
	 * once for the null test and once to compare the flow key with "1".
	 */
	private Map<String, String> getLableMap(String lable){
		Map<String, String> lableMap= new HashMap<String, String>();
		Type lableType = new TypeToken<Map<String, String>>() {}.getType();
		lableMap = (Map<String, String>) GsonUtil.fromJson(lable, lableType);
		return lableMap;
	}
	
	/**
	 * Sends a like request with the game id and the stored user id. A status 1 response in the
	 * 100042 case then shows the new count and disables the button.
	 */
	private void giveNice() {
		SharedPreferences sp = getSharedPreferences("popgame",MODE_PRIVATE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", gameId);
		map.put("user_id", sp.getString("id",""));
		gameHandler.stratAction(map, "50012", "http://api.service.example/i.php?a=50012");
	}

	
	/**
	 * Starting colors for the SHORT_MESSAGE tab: the selected tab is white text on blue, and the
	 * others have black text, play method on gray and player message on white. These are the same
	 * pairs moveSelectBar restores to each tab when it is deselected, except that short message
	 * goes to white.
	 */
	private void initDetailTabStatus() {
		shortMessageView.setTextColor(getResources().getColor(R.color.white));
		shortMessageView.setBackgroundColor(getResources().getColor(R.color.tab_host_blue));
		playMethodView.setTextColor(getResources().getColor(R.color.black));
		playMethodView.setBackgroundColor(getResources().getColor(R.color.tabhost_gray_color));
		playerMessageView.setTextColor(getResources().getColor(R.color.black));
		playerMessageView.setBackgroundColor(getResources().getColor(R.color.white));
	}

	/**
	 * Swaps the center view to the chosen tab, loads its data when needed, and recolors the new
	 * tab and the one being left. For example, going from PLAY_METHOD to PLAYER_MESSAGE turns
	 * player message blue and play method back to gray, then sets currIndex to 2.
	 */
	private void moveSelectBar(int position) {
		switch (position) {
		case SHORT_MESSAGE:
			addCenterView(shortCut);
			shortMessageView.setTextColor(getResources().getColor(R.color.white));
			shortMessageView.setBackgroundColor(getResources().getColor(R.color.tab_host_blue));
			// Screenshots and description are requested again only if the first response never set
			// gameShortCut.
			if (gameShortCut == null) {
				getShortCutView();
			}
			if (currIndex == PLAY_METHOD) {
				playMethodView.setTextColor(getResources().getColor(R.color.black));
				playMethodView.setBackgroundColor(getResources().getColor(R.color.tabhost_gray_color));
				
			} else if (currIndex == PLAYER_MESSAGE) {
				playerMessageView.setTextColor(getResources().getColor(R.color.black));
				playerMessageView.setBackgroundColor(getResources().getColor(R.color.white));
			} else {
				// Tapping the tab already shown reaches this return. The view is re-added and
				// recolored, but currIndex stays the same.
				return;
			}
			break;
		case PLAY_METHOD:
			addCenterView(method);
			playMethodView.setTextColor(getResources().getColor(R.color.white));
			playMethodView.setBackgroundColor(getResources().getColor(R.color.tab_host_blue));
			// Guides are requested again only when no list is held or it is empty.
			if (playMethods == null || playMethods.size() == 0) {
				getPlayMethodList();
			}
			if (currIndex == SHORT_MESSAGE) {
				shortMessageView.setTextColor(getResources().getColor(R.color.black));
				shortMessageView.setBackgroundColor(getResources().getColor(R.color.white));
			} else if (currIndex == PLAYER_MESSAGE) {
				playerMessageView.setTextColor(getResources().getColor(R.color.black));
				playerMessageView.setBackgroundColor(getResources().getColor(R.color.white));
			} else {
				return;
			}
			break;
		case PLAYER_MESSAGE:
			addCenterView(message);
			// The comment list is reset and requested again on every visit to this tab, but only
			// when the network is up. With no network the tab shows whatever rows
			// initPlayerMessageView last built.
			playerMessages = new ArrayList<PlayerMessage>();
			if(UtilTools.isOpenNetwork(GameDetailInfoActivity.this)){
				getPlayerMessageList();
			}
			playerMessageView.setTextColor(getResources().getColor(R.color.white));
			playerMessageView.setBackgroundColor(getResources().getColor(R.color.tab_host_blue));
			if (currIndex == SHORT_MESSAGE) {
				shortMessageView.setTextColor(getResources().getColor(R.color.black));
				shortMessageView.setBackgroundColor(getResources().getColor(R.color.white));
			} else if (currIndex == PLAY_METHOD) {
				playMethodView.setTextColor(getResources().getColor(R.color.black));
				playMethodView.setBackgroundColor(getResources().getColor(R.color.tabhost_gray_color));
			} else {
				return;
			}
			break;
		}
		currIndex = position;
	}

	/**
	 * The center container holds one tab view at a time; the old one is removed before the new one
	 * is added.
	 */
	private void addCenterView(View centerView) {
		if(centerlayout.getChildCount() > 0){
			centerlayout.removeAllViews();
		}
		centerlayout.addView(centerView);
	}

	/**
	 * Builds the description and screenshot strip from gameShortCut. The 100038 case sets that
	 * field just before calling this method, which requires it to be non-null.
	 */
	private void initShorCutView() {// image
		if(!isStop){
			imgUrlList = new ArrayList<String>();
			if (shortCut == null) {
				shortCut = mInflater.inflate(R.layout.game_detail_subview_short_cut, null);
			}
			messageInfo = (EllipsizingTextView)shortCut.findViewById(R.id.detail_message_info);
			// post runs after the text is laid out, so getLineCount is real. More than 7 lines
			// sends message 10086 through the handler, which shows the more icon.
			messageInfo.post(new Runnable() {
				public void run() {
					// 简介超过7行时显示“更多”标记
					if(messageInfo.getLineCount() > 7){
						viewRefresh(10086, "");
					}
				}
			});

			callPhoneButton = (Button)shortCut.findViewById(R.id.call_phone);
			callPhoneButton.setOnClickListener(detailViewClickListener);
			DisplayImageOptions options = ImageUtils.getDisplayImageOptions(R.drawable.game_detail_info_img , R.drawable.game_detail_info_img , R.drawable.game_detail_info_img, false, true);
			imagelayout= (LinearLayout) shortCut.findViewById(R.id.img_view);
			// Each call adds one thumbnail per non-empty URL, so the strip is cleared first to
			// avoid duplicates when the section is loaded again.
			imagelayout.removeAllViews();
			getMoreLayout = (LinearLayout)shortCut.findViewById(R.id.detail_message_layout);
			detailShowMoreView = (ImageView)shortCut.findViewById(R.id.detail_show_more_flag);
			//加载图片
			final String type = gameShortCut.getType();
			String url1 = gameShortCut.getPic_url1();
			if(!StringUtils.isEmpty(url1)){
				ImageView imageView1 = createNewImageView(url1,type);
				imageLoader.displayImage(url1, imageView1, options,new ImageShow(type, imageView1));
				imgUrlList.add(url1);
			}
			String url2 = gameShortCut.getPic_url2();
			if(!StringUtils.isEmpty(url2)){
				final String imgUrl2 = url2;
				ImageView imageView2 = createNewImageView(url2,type);
				imageLoader.displayImage(url2, imageView2, options,new ImageShow(type, imageView2));
				 imgUrlList.add(imgUrl2);
			}
			String url3 = gameShortCut.getPic_url3();
			if(!StringUtils.isEmpty(url3)){
				final String imgUrl3 = url3;
				ImageView imageView3 = createNewImageView(url3,type);
				imageLoader.displayImage(url3, imageView3, options,new ImageShow(type, imageView3));
				imgUrlList.add(imgUrl3);
			}
			String url4 = gameShortCut.getPic_url4();
			if(!StringUtils.isEmpty(url4)){
				final String imgUrl4 = url4; 
				ImageView imageView4 = createNewImageView(url4,type);
				imageLoader.displayImage(url4, imageView4, options,new ImageShow(type, imageView4));
				imgUrlList.add(imgUrl4);
			}
			String url5 = gameShortCut.getPic_url5();
			if(!StringUtils.isEmpty(url5)){
				final String imgUrl5 = url5;
				ImageView imageView5 = createNewImageView(url5,type);
				imageLoader.displayImage(url5, imageView5, options,new ImageShow(type, imageView5));
				imgUrlList.add(imgUrl5);
			}
			
			// An empty description leaves the text and the expand click unset. A non-empty one is
			// also kept in content, which the share action later trims.
			if (!StringUtils.isEmpty(gameShortCut.getInfo())) {
				messageInfo.setText(gameShortCut.getInfo());
				getMoreLayout.setOnClickListener(detailViewClickListener);
				content = gameShortCut.getInfo();
			}
		}
		
	}

	
	/**
	 * Creates a fixed-size thumbnail sized by GcScreen and adds it to imagelayout right away.
	 * Thumbnails therefore appear in URL order from url1 to url5, skipping empty ones. A tap opens
	 * the full-screen viewer with this URL, the shared list and the type.
	 */
	private ImageView createNewImageView(final String url,final String type){
		ImageView imageView = new ImageView(this);

		int[] array= GcScreen.getGcScreen(this).selectView(5, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(array[0], array[1]);
		imageView.setLayoutParams(params);
		imageView.setPadding(5, 0, 5, 0);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imagelayout.addView(imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GameDetailInfoActivity.this, FullScreenShowImgActivity.class);
				intent.putExtra("img_address", url);
				intent.putExtra("img_list", imgUrlList);
				intent.putExtra("img_position",type);
				UtilTools.startActivityByCheckNetWork(GameDetailInfoActivity.this, intent);
			}
		});
		return imageView;
	}

	/**
	 * Image loader listener attached to each screenshot. It rotates images for type "1" and clears
	 * the loader's memory cache when a load fails.
	 */
	private class ImageShow  extends SimpleImageLoadingListener{
		private ImageView imageView;
		private String type;
		Matrix matrix = new Matrix();
		
		public ImageShow(String type,ImageView imageView) {
			super();
			this.type = type;
			this.imageView = imageView;
		}
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view,FailReason failReason) {           
			// A failed load clears the whole memory cache, so other images already shown are
			// decoded again the next time they are needed.
			ImageLoader.getInstance().clearMemoryCache();
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
			// For type "1", a rotated copy of the loaded bitmap replaces the one the loader has
			// just set on the view. Other types keep the loader's image unchanged.
			if(type.equals("1")){
				matrix.setRotate(90, 30, 60);
				Bitmap bitmap =Bitmap.createBitmap(loadedImage,0,0,loadedImage.getWidth(),loadedImage.getHeight(),matrix,true);
				imageView.setImageBitmap(bitmap);
			}
		}   
	}
	/**
	 * 获取游戏短评与截 图集
	 */
	private void getShortCutView() {
		// Requests the description and screenshots by game id alone, on the same handler object as
		// the guide request.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", gameId);
		gameNoProgressHandler.stratAction(map, "50020", "http://api.service.example/i.php?a=50020");
	}

	/**
	 * 获取游戏玩法攻略列表
	 */
	private void getPlayMethodList() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Page 1 with size 3 matches the three-row cap in initPlayMethodView.
		map.put("page", "1");
		map.put("id", gameId);
		map.put("size", "3");
		gameNoProgressHandler.stratAction(map, "50023", "http://api.service.example/i.php?a=50023");
	}
	/**
	 * 获取用户评论列表
	 */
	private void getPlayerMessageList(){
		// Same page and size as the guide request but on playerMessageHandler. The comment-list
		// result path in onActivityResult reuses this call to refresh the tab.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page","1");
		map.put("id", gameId);
		map.put("size", "3");
		playerMessageHandler.stratAction(map, "50022", "http://api.service.example/i.php?a=50022");
	}
	
	/**
	 * Adds up to three guide rows from playMethods, for example two rows when the list holds two.
	 * Even rows get the single background and odd rows the other one. A 2-pixel separator follows
	 * each row, and a tap opens NewsDetailActivity with the guide id and from_class 1.
	 */
	private void initPlayMethodView() {
		if(!isStop){
			if(methodButton==null){
				methodButton  = (Button)method.findViewById(R.id.get_play_method);
			}
			methodButton.setOnClickListener(detailViewClickListener);
			LinearLayout layout = (LinearLayout)method.findViewById(R.id.game_list_view);
			DisplayImageOptions options = ImageUtils.getDisplayImageOptions(R.drawable.default_loading,
					R.drawable.default_loading,
					R.drawable.default_loading, false, true);
			int length = 3;
			if (playMethods.size() <= 3) {
				length = playMethods.size();
			}
			for (int i = 0; i < length; i++) {
				// Declared final so the row's click handler can use this guide after the loop
				// moves on.
				final PlayMethod playMethod = playMethods.get(i);
				View contentView = mInflater.inflate(R.layout.play_method_item_view, null);
				LinearLayout playerLayout = (LinearLayout)contentView.findViewById(R.id.play_method_layout);
				if (i % 2 == 0) {
					playerLayout.setBackgroundResource(R.drawable.search_signle_list_view_background);
				} else {
					playerLayout.setBackgroundResource(R.drawable.search_list_view_background);
				}
				ImageView iconView = (ImageView)contentView.findViewById(R.id.play_method_icon);
				setNewsWidthHeight(iconView);
				TextView titleView = (TextView)contentView.findViewById(R.id.play_method_title);
				TextView messageView = (TextView)contentView.findViewById(R.id.play_method_short_message);
				imageLoader.displayImage(playMethod.getPic_url(), iconView, options);
				titleView.setText(playMethod.getName());
				messageView.setText(playMethod.getInfo());
				LinearLayout layout2 = new LinearLayout(this);
				layout2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
				layout2.setBackgroundColor(getResources().getColor(R.color.game_sample_info_text));
				
				contentView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent= new Intent(GameDetailInfoActivity.this,NewsDetailActivity.class);
						intent.putExtra("play_method_url", playMethod.getId());
						intent.putExtra("from_class",1);
						UtilTools.startActivityByCheckNetWork(GameDetailInfoActivity.this, intent);
					}
				});
				layout.addView(contentView);
				layout.addView(layout2);
			}
		}
	}

	/**
	 * Rebuilds up to three comment rows. Unlike the guide list, it clears the container first, so
	 * each refresh replaces the rows. The separators are 1 pixel, and the rows have no click
	 * action.
	 */
	private void initPlayerMessageView() {
		if(!isStop){
			if(messageButton==null){
				messageButton = (Button)message.findViewById(R.id.get_player_message);
			}
			messageButton.setOnClickListener(detailViewClickListener);
			LinearLayout layout = (LinearLayout)message.findViewById(R.id.game_list_view);
			DisplayImageOptions options = ImageUtils.getDisplayImageOptions(R.drawable.sample_person_head,
					R.drawable.sample_person_head,
					R.drawable.sample_person_head, false, true);
			int length = 3;
			layout.removeAllViews();
			if (playerMessages.size() <= 3) {
				length = playerMessages.size();
			}
			for (int i = 0; i < length; i++) {
				PlayerMessage playerMessage = playerMessages.get(i);
				View contentView = mInflater.inflate(R.layout.player_message_item_view, null);
				RelativeLayout layout1 = (RelativeLayout)contentView.findViewById(R.id.player_method_layout);
				ImageView iconView = (ImageView)contentView.findViewById(R.id.player_icon);
				setPhotoWidthHeight(iconView);
				TextView titleView = (TextView)contentView.findViewById(R.id.player_name);
				TextView messageView = (TextView)contentView.findViewById(R.id.player_message);
				TextView createDateView = (TextView)contentView.findViewById(R.id.message_publish_date);
				imageLoader.displayImage(playerMessage.getPic_url(), iconView, options);
				titleView.setText(playerMessage.getName());
				messageView.setText(playerMessage.getContent());
				createDateView.setText(UtilTools.formatShowTime(playerMessage.getUpdate()));
				LinearLayout layout2 = new LinearLayout(this);
				layout2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
				layout2.setBackgroundColor(getResources().getColor(R.color.game_sample_info_text));
				layout.addView(contentView);
				layout.addView(layout2);
			}
		}
	}

	/**
	 * 设置用户头像的宽高
	 */
	private void setPhotoWidthHeight(ImageView iv) {
		// Gives a comment avatar a RelativeLayout size from GcScreen, vertically centered with a
		// right margin, stretched to fill.
		int[] array= GcScreen.getGcScreen(this).selectView(6, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(array[0], array[1]);
		layoutParams.rightMargin = (int)getResources().getDimension(R.dimen.main_view_right_margin);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		iv.setLayoutParams(layoutParams);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
	}
	
	/**
	 * Sends a code and payload to the inner handler as a Message. handleMessage calls toString on
	 * the payload before anything else, so callers pass a non-null object, such as the empty
	 * string used for code 10086.
	 */
	public void viewRefresh(int flag, Object obj){
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The record is re-read and the button redrawn only when the DAO holds a download for
			// this game. A broadcast for a game that was never queued changes nothing.
			if(dao.getFirstDownload(gameId) != null){
				currentAppItem = dao.getFirstDownload(gameId);
				initDownloadProgress();
			}

		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 100032 from a child screen refreshes the comment tab, whatever the
		// request code was.
		if(resultCode == 100032) {
			getPlayerMessageList();
		}
		// For request 100056 with the destory extra set to true, the screen passes the same flag
		// to its own caller and closes. It does this only when the application's list of detail
		// screens is null or does not hold exactly one, so a chain of stacked detail screens
		// closes down to one.
		if(requestCode==100056){
			if(data!=null && data.getBooleanExtra("destory", false)){
				if((((PopGameApplication)getApplication()).getGameDetailInfoActivities() ==null ||
						((PopGameApplication)getApplication()).getGameDetailInfoActivities().size()!=1)){
					Intent intent = new Intent();
					intent.putExtra("destory", true);
					setResult(0, intent);
					AppManager.getAppManager().finishActivity();
				}
			}
		}
			            
	}

	@Override
	public void onTopBarLeftBackBtn() {
		// Back from the top bar goes through AppManager, the same as the system back key.
		AppManager.getAppManager().finishActivity();
	}

	/**
	 * The search button has no action on this screen.
	 */
	@Override
	public void onTopBarSearchBtn() {

	}

	
	/**
	 * Share URL from the detail response; it stays null until initContentView runs, so the share
	 * action refuses to start before then.
	 */
	private String share_url=null;
	/**
	 * Share action. The title and share URL must both be set, meaning the detail response has
	 * arrived; otherwise it shows the loading toast. It trims content to 50 GBK bytes plus "...",
	 * stores title, picture path and text in the popgame preferences, then opens ShareActivity,
	 * which reads them from there.
	 */
	@Override
	public void onTopBarDownloadBtn() {
			if(StringUtils.isEmpty(Title)){
				toast(R.string.loading_share);
			}else if(StringUtils.isEmpty(share_url)){
				toast(R.string.loading_share);
			}else{
				try {
					// content is null when the description was empty. getBytes then throws inside
					// getLimitLengthString's catch, which returns an empty string, so an empty
					// text is shared.
					content = getLimitLengthString(50, "...");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				sp = getSharedPreferences("popgame",MODE_PRIVATE);
				editor = sp.edit();
				editor.putString("title", Title);
				editor.putString("photopath", photo_path);
				editor.putString("content", content);
				editor.commit();
				gotoActivity(ShareActivity.class);
			}
	}
	/**
	 * Sizes the header icon from GcScreen as a vertically centered RelativeLayout child with a
	 * right margin, stretched to fill.
	 */
	private void setIconWidthHeight() {
		int[] array= GcScreen.getGcScreen(this).selectView(7, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(array[0], array[1]);
		layoutParams.rightMargin = (int)getResources().getDimension(R.dimen.login_pad);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		iconImageView.setLayoutParams(layoutParams);
		iconImageView.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	@Override
	public void onBackPressed() {
		// The system back key closes this screen through AppManager, the same as the top bar's
		// back button.
		AppManager.getAppManager().finishActivity();
	}

	/**
	 * 设置玩法攻略图标的宽高
	 */
	private void setNewsWidthHeight(ImageView iv) {
		// Sizes a guide icon from GcScreen as a vertically centered LinearLayout child with a
		// right margin.
		int[] array= GcScreen.getGcScreen(this).selectView(4, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(array[0], array[1]);
		layoutParams.rightMargin = (int)getResources().getDimension(R.dimen.main_view_right_margin);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		iv.setLayoutParams(layoutParams);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	/**
	 * Single click handler for every control on the screen, chosen by view id. It extends
	 * DownloadSpaceClick, whose onSpaceClick is the method overridden here.
	 */
	private DownloadSpaceClick detailViewClickListener = new DownloadSpaceClick() {
		@Override
		public void onSpaceClick(View v) {
			long currentSize = currentAppItem.getCurrentProgress();
			long count = currentAppItem.getProgressCount();
			// Every action, tab switching included, needs loadProgressBar, which getGameDetail
			// sets during onCreate.
			if (loadProgressBar != null) {
				switch (v.getId()) {
				case R.id.short_message:
					moveSelectBar(SHORT_MESSAGE);
					break;
				case R.id.play_method:
					moveSelectBar(PLAY_METHOD);
					break;
				case R.id.player_message:
					moveSelectBar(PLAYER_MESSAGE);
					break;
				case R.id.progressBar:
					// With no SD card present, a tap on the download button only shows a toast,
					// whatever the download state is.
					if (!SDCardManager.ExistSDCard()) {
						Toast.makeText(GameDetailInfoActivity.this,
								getResources().getString(R.string.no_card_found),
								Toast.LENGTH_SHORT).show();
						return;
					}
					switch (currentAppItem.getDownloadState()) {
					// States 0, 8 and 5 all start a download (5 is the state initDownloadProgress
					// shows as failed). startDownload first checks again that downloading is
					// allowed.
					case 0:
					case 8:
					case 5:
						if(UtilTools.getAllowDownloadState(GameDetailInfoActivity.this)){
							startDownload(currentAppItem.getId(), loadProgressBar, currentSize);
						}
						break;
					// States 2, 7 and 4 show the pausing text at the current progress before
					// asking the service to pause, so the button changes before any broadcast
					// comes back.
					case 2:
						loadProgressBar
								.setText(getApplicationContext().getResources()
										.getString(R.string.pausing));
						loadProgressBar.setMax((int)count);
						loadProgressBar.setProgress((int)currentSize);
						loadProgressBar.setOnClickListener(detailViewClickListener);
						pauseDownload(currentAppItem.getId());
						break;
					case 7:
						loadProgressBar
								.setText(getApplicationContext().getResources()
										.getString(R.string.pausing));
						loadProgressBar.setMax((int)count);
						loadProgressBar.setProgress((int)currentSize);
						loadProgressBar.setOnClickListener(detailViewClickListener);
						pauseDownload(currentAppItem.getId());
						break;
					// State 3 resumes through startDownload, which keeps the stored progress on
					// the record it sends to the service.
					case 3:
						if(UtilTools.getAllowDownloadState(GameDetailInfoActivity.this)){
							startDownload(currentAppItem.getId(), loadProgressBar, currentSize);
						}
						break;
					case 4:
						loadProgressBar
								.setText(getApplicationContext().getResources()
										.getString(R.string.pausing));
						loadProgressBar.setMax((int)count);
						loadProgressBar.setProgress((int)currentSize);
						loadProgressBar.setOnClickListener(detailViewClickListener);
						pauseDownload(currentAppItem.getId());
						break;
					// State 6 installs the downloaded file. If the record has no package name, it
					// is read from the archive and saved so that later checks of state 14 can use
					// it.
					case 6:
						try {
							 
							String packageName = currentAppItem.getPackageName();
							if (StringUtils.isEmpty(packageName)) {
								PackageManager pm = getPackageManager();
								// 这里的info可能为空,所以避免为空时APP闪退
								PackageInfo info = pm.getPackageArchiveInfo(
										currentAppItem.getFilePath(), PackageManager.GET_ACTIVITIES);
								if (info != null) {
									currentAppItem.setPackageName(info.packageName);
									dao.update(currentAppItem);
								} else {
									// An archive that cannot be read is reported with "3". The
									// user gets the incomplete-package toast, the downloaded file
									// is deleted, and the install is not tried.
									UtilTools.getGameDownLoadUrl(currentAppItem.getId(), GameDetailInfoActivity.this, "3");
									showToast(getApplicationContext()
											.getResources().getString(R.string.install_no_full), Toast.LENGTH_SHORT);
									DownloadExecutorService.deleteDownloadFile(GameDetailInfoActivity.this, currentAppItem);
									return;
								}

							}
							// Any install result other than 1 is reported to the server with "3".
							if(PackageUtils.install(GameDetailInfoActivity.this,
									currentAppItem.getFilePath())!=1){
								UtilTools.getGameDownLoadUrl(currentAppItem.getId(), GameDetailInfoActivity.this, "3");
							}
						} catch (Exception e) {
							// Any exception during install is reported, shown as a package error,
							// and removes this game's download record from the DAO.
							UtilTools.getGameDownLoadUrl(currentAppItem.getId(), GameDetailInfoActivity.this, "3");
							toast(R.string.package_exception);
							dao.delete(currentAppItem.getId());
						}
						break;
					case 14:
						// State 14 with no package name shows the install-error toast and reports
						// with "3". Otherwise the version check runs with the record.
						if(StringUtils.isEmpty(currentAppItem.getPackageName())){
							showToast(R.string.install_wrong,
									Toast.LENGTH_SHORT);
							UtilTools.getGameDownLoadUrl(currentAppItem.getId(), GameDetailInfoActivity.this, "3");
						}else{
							
							UtilTools.getGameVersion(currentAppItem.getId(), GameDetailInfoActivity.this, currentAppItem);
						}
						break;
					}
					break;
				// The share_app button actually sends a like. It needs network and a logged-in
				// user; otherwise it offers the network settings or the login dialog.
				case R.id.share_app:
					if(!UtilTools.isOpenNetwork(GameDetailInfoActivity.this)){
						UtilTools.createDialogToSettingNetWork(GameDetailInfoActivity.this, null);
						return;
					}
					if(UtilTools.isLogin(GameDetailInfoActivity.this)){
						giveNice();
					}else{
						showLoginDialog();
					}
					break;
				// Toggles the description between 7 lines with the more icon and 1000 lines with
				// the collapse icon.
				case R.id.detail_message_layout:
					if(isOpend){
						messageInfo.setMaxLines(7);
						detailShowMoreView.setImageDrawable(getResources().getDrawable(R.drawable.detail_more_info));
					}else{
						messageInfo.setMaxLines(1000);
						detailShowMoreView.setImageDrawable(getResources().getDrawable(R.drawable.had_show_more));
					}
					isOpend=!isOpend;
					break;
				case R.id.get_gift_package:
					Intent intent = new Intent(GameDetailInfoActivity.this, GiftPackageListActivity.class);
					intent.putExtra("game_id", gameId);
					intent.putExtra("title", currentAppItem.getName());
					// REORDER_TO_FRONT brings an existing gift list screen forward instead of
					// stacking a new one.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					UtilTools.startActivityByCheckNetWork(GameDetailInfoActivity.this, intent);
					break;
				// Opens the full comment list with request code 1000 only when the network is up.
				// Its result can come back through onActivityResult's 100032 branch.
				case R.id.get_player_message:
					Intent intent1 = new Intent(GameDetailInfoActivity.this, PlayerMessageActivity.class);
					intent1.putExtra("id", gameId);
					intent1.putExtra("game_name", gameName);
					if(UtilTools.isOpenNetwork(GameDetailInfoActivity.this)){
						startActivityForResult(intent1, 1000);
					}else{
						UtilTools.createDialogToSettingNetWork(GameDetailInfoActivity.this, null);
					}
					break;
				case R.id.get_play_method:
					Intent toPlayMethod = new Intent(GameDetailInfoActivity.this, PlayMethodActivity.class);
					toPlayMethod.putExtra("id", gameId);
					toPlayMethod.putExtra("pic_url", gameTopPicUrl);
					UtilTools.startActivityByCheckNetWork(GameDetailInfoActivity.this,toPlayMethod);
					break;
				// Opens the dialer with a fixed number already filled in. ACTION_DIAL only
				// prefills it and needs no call permission.
				case R.id.call_phone:
					Intent callPhone = new Intent();
					callPhone.setAction(Intent.ACTION_DIAL);
					callPhone.setData(Uri.parse("tel:010-55550123"));
					startActivity(callPhone);
					break;
				}
			}
		}
	};
	
	/**
	 * Trims content to at most len GBK bytes and appends symbol. It counts bytes with the high bit
	 * set, which read as negative, in the first len bytes. An odd count means the cut would split
	 * a two-byte character, so one byte fewer is kept. Example with len 50: text that starts with
	 * one ASCII letter followed by Chinese has 49 such bytes in the first 50, an odd count. The
	 * result is 49 bytes, one letter and 24 characters, plus "...".
	 */
	public String getLimitLengthString(int len,String symbol) throws UnsupportedEncodingException 
    { 
		// The counter is a field, so it is reset on each call before counting.
		counterOfDoubleByte = 0; 
        String s = ""; 
        try { 
            b = content.getBytes("GBK"); 
        } catch (Exception e) { 
            return s; 
        } 
        // Text that already fits in len bytes comes back unchanged, without the symbol.
        if (b.length <= len) { 
            s = content; 
            return s;
        } else if (b.length > len) { 
        	  for(int i = 0; i < len; i++) { 
                  if(b[i] < 0) { 
                      counterOfDoubleByte++;
                  } 
              } 
              if(counterOfDoubleByte % 2 == 0) {
              s = new String(b, 0, len, "GBK")+symbol; 
              } else { 
                s = new String(b, 0, len - 1, "GBK")+symbol; 
              } 
        }
		return s; 
    }
	/**
	 * Work fields for getLimitLengthString, kept between calls; the counter is reset at the start
	 * of each call.
	 */
	private byte b[];
	private int counterOfDoubleByte;
	/**
	 * Created on the main thread as a field, so every case runs on the UI thread and can touch
	 * views directly.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// The payload is turned to a string and any progress dialog is closed before the
			// switch, so every code, including 10086, needs a non-null obj.
			String json = msg.obj.toString();
			dismissDialog();
			switch (msg.what) {
			// Codes 400 and 404 both show the network failure toast; 404 reads the text through
			// pRes.
			case 400:
				toast(getString(R.string.request_network_fail));
				break;
			case 404:
				toast(pRes.getString(R.string.request_network_fail));
				break;
			// Detail response. Status 1 with null data means the game is gone: a toast, then the
			// screen closes. Status 1 with data builds the page, and status 0 or a parse error
			// closes the screen. Any other status is ignored.
			case 100037:
				try {
					ResultData<GameDetailBean> rd = new ResultData<GameDetailBean>();
					Type type = new TypeToken<ResultData<GameDetailBean>>(){}.getType();
					rd = GsonUtil.gson.fromJson(json, type);
					if (rd.getStatus() == 1) {
						if(rd.getData()==null){
							toast(getString(R.string.game_dismiss));
							AppManager.getAppManager().finishActivity();
						}else{
							initContentView(rd.getData());
						}
					} else if(rd.getStatus() == 0) {
						toast(getString(R.string.request_network_fail));
						AppManager.getAppManager().finishActivity();
					}
				} catch (Exception e) {
					e.printStackTrace();
					toast(getString(R.string.request_network_fail));
					AppManager.getAppManager().finishActivity();
				}
				break;
			// Description and screenshot response. Status 1 stores gameShortCut and builds the
			// strip. A failure only shows a toast, so the other sections keep working.
			case 100038:
				try {
					ResultData<GameShortCut> rd = new ResultData<GameShortCut>();
					Type type = new TypeToken<ResultData<GameShortCut>>(){}.getType();
					rd = GsonUtil.gson.fromJson(json, type);
					if (rd.getStatus() == 1) {
						gameShortCut = rd.getData();
						initShorCutView();
					} else if(rd.getStatus() == 0) {
						toast(getString(R.string.request_network_fail));
					}
				} catch (Exception e) {
					e.printStackTrace();
					toast(getString(R.string.request_network_fail));
				}
				break;
			// Guide response. A total of zero puts the no-guides text on the button and returns
			// before the list is built, without attaching the button's click listener.
			case 100041:
				try {
					ResultData<PageFormatBean<PlayMethod>> rd = new ResultData<PageFormatBean<PlayMethod>>();
					Type type = new TypeToken<ResultData<PageFormatBean<PlayMethod>>>(){}.getType();
					rd = GsonUtil.gson.fromJson(json, type);
					if (rd.getStatus() == 1) {
						if (UtilTools.transferDataCount(rd.getData().getTotal()) == 0) {
							if(methodButton == null){
								methodButton  = (Button)method.findViewById(R.id.get_play_method);
							}
							methodButton.setText(getResources().getString(R.string.no_play_method));
							return;
						}
						playMethods = new ArrayList<PlayMethod>();
						playMethods.addAll(rd.getData().getData());
						initPlayMethodView();
					}else if(rd.getStatus() == 0){
						toast(getString(R.string.request_network_fail));
					}
				} catch (Exception e) {
					// If parsing fails, the guide rows are redrawn from the list already held, if
					// there is one.
					if (playMethods != null) {
						initPlayMethodView();
					}
				}
				break;
			// Comment response. The button's listener is attached first, so it works even when the
			// total is zero and the button shows the no-comments text. Otherwise the button reads
			// get-more and up to three rows are rebuilt.
			case 100040:
				try {
					ResultData<PageFormatBean<PlayerMessage>> rd = new ResultData<PageFormatBean<PlayerMessage>>();
					Type type = new TypeToken<ResultData<PageFormatBean<PlayerMessage>>>(){}.getType();
					rd = GsonUtil.gson.fromJson(json, type);
					if (rd.getStatus() == 1) {
						if(messageButton == null){
							messageButton = (Button)message.findViewById(R.id.get_player_message);
						}
						messageButton.setOnClickListener(detailViewClickListener);
						if (UtilTools.transferDataCount(rd.getData().getTotal()) == 0) {
							messageButton.setText(getResources().getString(R.string.no_player_message));
							return;
						}
						messageButton.setText(getResources().getString(R.string.get_more_message));
						playerMessages = new ArrayList<PlayerMessage>();
						playerMessages.addAll(rd.getData().getData());
						initPlayerMessageView();
					}else if(rd.getStatus() == 0){
						toast(getString(R.string.request_network_fail));
					}
				} catch (Exception e) {
					if (playerMessages != null) {
						initPlayerMessageView();
					}
				}
				break;
			// Like response. Status 1 disables the like button, shows the returned zhan count and
			// switches to the filled heart. Status 0 shows the server's message, or the network
			// failure text when that message is empty.
			case 100042:
				try {
					ResultData<Map<String,Integer>> rd = new ResultData<Map<String,Integer>>();
					Type type = new TypeToken<ResultData<Map<String,Integer>>>(){}.getType();
					rd = GsonUtil.gson.fromJson(json, type);
					if (rd.getStatus() == 1) {
						shareButton.setEnabled(false);
						niceNumber.setText(""+rd.getData().get("zhan"));
						niceImageView.setImageResource(R.drawable.sm_heart_n);
					} else if(rd.getStatus() == 0) {
						String s = StringUtils.isEmpty(rd.getMsg())?getResources().getString(R.string.request_network_fail):rd.getMsg();
						toast(s);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Sent from initShorCutView when the description runs past 7 lines; it reveals the
			// expand icon.
			case 10086:
				detailShowMoreView.setVisibility(View.VISIBLE);
				break;
			}
		}

	};
}
