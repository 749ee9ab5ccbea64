/*
 * Runs a quiz-and-prize-draw screen. Each resume with a network connection requests the page data,
 * and the replies arrive as messages to handler, which fills the banner, marquee, questions,
 * counters, prize grid and recommended games. The user either answers every question view and
 * submits them as one JSON object, or taps a covered prize cell to spend a draw. The tapped
 * position is saved in Prize_arg2 so the draw reply can place the won prize there, reveal it, then
 * reshuffle and uncover the grid. Whether a tap may draw depends on residueDegree and on the grid
 * state held by prizeGuessAdapter. Network, login and phone binding are checked before submission,
 * and a download-finish broadcast refreshes the recommended games' buttons while the activity
 * lives.
 */
package cn.gc.popgame.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.adapter.PrizeGuessAdapter;
import cn.gc.popgame.adapter.WorldCupRecommerAdapter;
import cn.gc.popgame.beans.BannerBean;
import cn.gc.popgame.beans.BottomBean;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.beans.LotteryBean;
import cn.gc.popgame.beans.LotteryPhotoBean;
import cn.gc.popgame.beans.QuestionBean;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.beans.User;
import cn.gc.popgame.handler.DCPersonInfoHandler;
import cn.gc.popgame.handler.DCWorldCupLotteryHandler;
import cn.gc.popgame.handler.DCWorldCupLotteryResultHandler;
import cn.gc.popgame.ui.view.CommonNetErrorView;
import cn.gc.popgame.ui.view.CustomDialog;
import cn.gc.popgame.ui.view.DCMyGameMyGridView;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.ui.view.WorldCupActivityView;
import cn.gc.popgame.ui.view.WorldCupQuestionView;
import cn.gc.popgame.utils.AnimateFirstDisplayListener;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.ImageUtils;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the submit button's click listener and the top-bar listener; of the top-bar callbacks
 * only the back button does anything.
 */
public class FootballActivity extends BaseActivity implements View.OnClickListener,
TopBar.OnTopBarListener {

	TextView titleGoodNews, activityRuler, prizeTextView, prizeCountView;
	ImageView bannerImageView;
	TopBar topBar;
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private LinearLayout questionLayout;
	private Button submitButton;
	/**
	 * Kept in the same order as the question list; setQuestionView rebuilds it on each load and
	 * onClick reads it to collect answers.
	 */
	List<WorldCupQuestionView> worldCupQuestionViews = new ArrayList<WorldCupQuestionView>();// 存放生成的题目View

	LinearLayout activityLayoutView;
	private DCMyGameMyGridView prizeGuessingGridView;
	private DCMyGameMyGridView recommendationGamegGridView;
	PrizeGuessAdapter prizeGuessAdapter;
	WorldCupRecommerAdapter worldCupRecommer;
	/**
	 * Refilled in place with clear and addAll rather than reassigned, so the reference handed to
	 * prizeGuessAdapter in initView stays the one being updated; showPrizeImage also reorders it.
	 */
	List<LotteryPhotoBean> lotteryPhotoBeans = new ArrayList<LotteryPhotoBean>();// 猜奖品
	List<DownloadAppItem> downloadAppItems = new ArrayList<DownloadAppItem>();// 推荐游戏列表
	ScrollView scrollView;
	CommonNetErrorView commonNetErrorView;
	private BannerBean bean;
	/**
	 * Maps gift_id to its prize so the id returned by a draw can be turned back into a grid item.
	 * Entries are only added or overwritten, never removed, and for duplicate ids the later prize
	 * wins.
	 */
	private Map<String, LotteryPhotoBean> prizeGuessMap = new HashMap<String, LotteryPhotoBean>();
	/**
	 * Set from the first question on each page load and sent with draw requests; the prize grid is
	 * filled only after this assignment, so a draw tap cannot send it while it is null.
	 */
	private String iss_id = null;
	private SharedPreferences sp;
	/**
	 * Grid position of the tap that started the current draw; read when the draw result arrives so
	 * the won prize lands under that cell.
	 */
	private int Prize_arg2;
	private SharedPreferences.Editor editor;

	private DCWorldCupLotteryHandler dcWorldCupLotteryHandler = null;
	private DCWorldCupLotteryResultHandler dcWorldCupLotteryRsultHandler = null;
	List<QuestionBean> quertions_list = null;
	/**
	 * Remaining draws as the server's string; null or empty is shown as 0, and a tap only draws
	 * when it is neither null nor "0".
	 */
	private String residueDegree;
	private String rightNumber;
	private String marqueeText;
	private String bannerPhoto;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String json = msg.obj.toString();
			System.out.println("json--" + json);
			dismissDialog();
			switch (msg.what) {
			case 400:
				// A failed request replaces the content with the retry view and shows a toast.
				showNetErrorView();
				toast(pRes.getString(R.string.request_network_fail));
				break;
			case 100020:
				// Builds the whole page from the loaded data. All steps sit in one try, so an
				// error such as an empty question list, where get(0) throws, stops at that step
				// with only the toast, and whatever was already set stays on screen.
				showLayout();
				ResultData<LotteryBean> rd = new ResultData<LotteryBean>();
				java.lang.reflect.Type type = new TypeToken<ResultData<LotteryBean>>() {
				}.getType();
				rd = GsonUtil.gson.fromJson(json, type);
				if (rd.getStatus() == 1) {
					try {
						setActivityView(rd.getData().getBottom());
						setAnswerButtonEnable(rd.getData().getQuestion()
								.get(0));
						setQuestionView(rd.getData().getQuestion());
						//设置问题ID
						iss_id = rd.getData().getQuestion().get(0).getIss_id();
						// 设置消息栏
						marqueeText = rd.getData().getMarqueeText();
						titleGoodNews.setText(marqueeText);
						//设置图片
						bannerPhoto = rd.getData().getBannerPhoto();
						ImageLoader.getInstance().displayImage(bannerPhoto,
								bannerImageView, options,
								animateFirstListener);
						// 抽奖机会次数
						residueDegree = rd.getData().getResidueDegree();
						if (residueDegree != null && !residueDegree.equals("")) {
							setPrizeTimes(residueDegree);
						} else {
							setPrizeTimes("0");
						}
						// 答对次数
						rightNumber = rd.getData().getRightNumber();
						if (rightNumber != null && !rightNumber.equals("")) {
							setAnswerRightTimes(rightNumber);
						} else {
							setAnswerRightTimes("0");
						}
						
						// The prize list is refilled before it is indexed and before
						// initPrizeImage notifies the adapter, so the grid, the gift index and the
						// covered state all match the new data.
						lotteryPhotoBeans.clear();
						lotteryPhotoBeans.addAll(rd.getData().getLotteryPhoto());
						
						downloadAppItems.clear();
						downloadAppItems.addAll(rd.getData().getRecommend());
						
						permutationPrizeGuess(lotteryPhotoBeans);
						// Covers the grid when draws remain and uncovers it at zero; for example
						// "2" gives ALL_CLOSE_STATE, while "0" or an empty value gives
						// ALL_PRIZE_OPEN.
						if (!TextUtils.isEmpty(residueDegree)) {
							initPrizeImage(Integer.parseInt(residueDegree));
						}else{
							initPrizeImage(0);
						}
						worldCupRecommer.notifyDataSetChanged();
						worldCupRecommer.updateGameItemState();
					} catch (Exception e) {
						toast("拒绝访问，请联系客服");
					}
				} else {
					toast(rd.getMsg());
				}
				break;
			case 100030:
				// On success the submit button is disabled so the same answers are not sent again
				// from this page; on failure the server message is shown.
				ResultData<User> rd1 = new ResultData<User>();
				java.lang.reflect.Type type1 = new TypeToken<ResultData<User>>() {
				}.getType();
				rd1 = GsonUtil.gson.fromJson(json, type1);
				if (rd1.getStatus() == 1) {
					submitButton.setEnabled(false);
					toast("提交成功");
				} else {
					toast(rd1.getMsg());
				}
				break;
			case 100040:
				ResultData<LotteryBean> lotteryBean = new ResultData<LotteryBean>();
				java.lang.reflect.Type type2 = new TypeToken<ResultData<LotteryBean>>() {
				}.getType();
				lotteryBean = GsonUtil.gson.fromJson(json, type2);
				if (lotteryBean.getStatus() == 1) {
					// Saves the winning photo from the reply in preferences under key_photo.
					editor = sp.edit();
					editor.putString("key_photo", lotteryBean.getData()
							.getWinningPhoto());
					editor.commit();
					boolean flag = false;
					if (flag) {
						String title = "";
						String photo_path = "";
						String content = "";
						editor = sp.edit();
						editor.putString("title", title);
						editor.putString("photopath", photo_path);
						editor.putString("content", content);
						editor.commit();
					}
					LotteryDialog(flag);

				} else {
					toast(lotteryBean.getMsg());
				}
				break;
			case 100050:
				// Handles a draw result. It refreshes the user's info, reveals the won prize only
				// if the grid was still fully covered, stores that prize's image path and updates
				// the draw counter. The returned gift id must be one indexed by
				// permutationPrizeGuess, because its bean's image is read directly.
				ResultData<LotteryBean> lotteryBean2 = new ResultData<LotteryBean>();
				java.lang.reflect.Type type3 = new TypeToken<ResultData<LotteryBean>>() {
				}.getType();
				lotteryBean2 = GsonUtil.gson.fromJson(json, type3);

				if (lotteryBean2.getStatus() == 1) {
					visitPersonInfo();
					String gift_id = lotteryBean2.getData().getWinningPhoto();
					if (prizeGuessAdapter.getShowPrizeStatus() == PrizeGuessAdapter.ALL_CLOSE_STATE) {
						showPrizeImage(gift_id, Prize_arg2);
					}
					LotteryPhotoBean photoBean = prizeGuessMap.get(gift_id);
					editor = sp.edit();
					editor.putString("photopath", photoBean.getImg());
					editor.commit();
					// Only the counter text changes here; the grid's covered state is restored
					// later through initPrizeImage when the win dialog closes.
					residueDegree = lotteryBean2.getData().getResidueDegree();
					if (residueDegree != null && !residueDegree.equals("")) {
						setPrizeTimes(residueDegree);
					} else {
						setPrizeTimes("0");
					}
					
				} else {
					toast(lotteryBean2.getMsg());
				}
				break;
			}
		}
	};

	private DCPersonInfoHandler personinfoHandler;
	private BroadcastReceiver downloadBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Registered in initView for the download-finish action and unregistered in onDestroy.
			// It skips the refresh while the adapter reports that it is already updating.
			if (worldCupRecommer != null
					&& !worldCupRecommer.isUpdateLoading()) {
				// 更新按钮状态
				worldCupRecommer.updateGameItemState();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume also refreshes the page after returning from login, phone
		// binding or sharing.
		if (!UtilTools.isOpenNetwork(this)) {
			showNetErrorView();
		} else {
			initData();
		}
	}

	private void visitPersonInfo() {
		// Sends the stored user id and ss_id; the handler is created on first use and reused by
		// later draws.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", sp.getString("id", ""));
		map.put("ss_id", sp.getString("ss_id", ""));
		if (personinfoHandler == null) {
			personinfoHandler = new DCPersonInfoHandler(this, null);
		}
		personinfoHandler.stratAction(map, "50050",
				"http://service.example/i.php?a=50050");
	}

	private void showNetErrorView() {
		// Installs a fresh retry callback on each call. The retry checks the network again and
		// either opens the network-settings dialog or reloads through initData.
		scrollView.setVisibility(View.GONE);
		commonNetErrorView.setVisibility(View.VISIBLE);
		commonNetErrorView
				.setOnCallFlush(new CommonNetErrorView.FlushButtonCallBack() {
					@Override
					public void flushOnclickCallBack() {
						if (!UtilTools.isOpenNetwork(FootballActivity.this)) {
							UtilTools.createDialogToSettingNetWork(
									FootballActivity.this, null);
						} else {
							initData();
						}
					}
				});
	}

	private void showLayout() {
		scrollView.setVisibility(View.VISIBLE);
		commonNetErrorView.setVisibility(View.GONE);
	}

	/**
	 * ui线程更新view
	 * 
	 * @param flag
	 * @param obj
	 * 
	 */
	public void viewRefresh(int flag, Object obj) {
		// Wraps flag as what and the response as obj, then posts it to handler so that parsing and
		// view updates happen in handleMessage on the main thread. obj must be non-null, because
		// handleMessage calls toString on it first.
		Message message = new Message();
		message.obj = obj;
		message.what = flag;
		handler.sendMessage(message);
	}

	/**
	 * 请求抽奖
	 */
	private void SendPrize() {
		// Uses iss_id from the first question, whereas initData and SendQuestion send the banner's
		// id, and it goes through the result handler instead of the page handler.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", sp.getString("id", ""));
		map.put("user_rwd", "1");
		map.put("iss_id", iss_id);
		showDialog(this);
		dcWorldCupLotteryRsultHandler.stratAction(map, "50201",
				"http://service.example/i.php?a=50201");

	}

	private void initData() {
		if (!UtilTools.isOpenNetwork(this)) {
			UtilTools.createDialogToSettingNetWork(this, null);
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("user_id", sp.getString("id", ""));
			// bean is read from the launching intent in onCreate, which runs before the first
			// onResume, so it is already set when this reads it.
			map.put("iss_id", bean.getId());
			showDialog(this);
			dcWorldCupLotteryHandler.stratAction(map, "50200",
					"http://service.example/i.php?a=50200");
		}
	}

	/**
	 * 提交答案
	 * 
	 * @param json
	 * @throws Exception
	 */
	private void SendQuestion(JSONObject json) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", sp.getString("id", ""));
		map.put("iss_id", bean.getId());
		// The answers go as one string: the JSON object built in onClick, keyed by answer id.
		map.put("ans", json.toString());
		showDialog(this);
		dcWorldCupLotteryHandler.stratAction(map, "50201",
				"http://service.example/i.php?a=50201");

	}

	// 中奖信息
	CustomDialog exitDialog = null;

	public void LotteryDialog(boolean flag) {
		// Does nothing when flag is false. Every way out of the dialog (share, the cancel button,
		// or cancelling it) calls initPrizeImage with the current residueDegree. That covers the
		// grid again for the next draw, or leaves it open when no draws remain; until then it
		// stays in ALL_PRIZE_OPEN and taps cannot draw.
		if (flag) {
			String content = "恭喜您中奖啦！中奖信息已发送至个人中心-消息，请注意查收";
			exitDialog = new CustomDialog(this, null, null, null, content,
					"去分享", "取消", new CustomDialog.CallBackListener() {
						@Override
						public void callBack() {
							// Kept in a field rather than a local so this callback can dismiss its
							// own dialog.
							exitDialog.dismiss();
							gotoActivity(ShareLotteryActivity.class);
							if (!TextUtils.isEmpty(residueDegree)) {
								initPrizeImage(Integer.parseInt(residueDegree));
							}else{
								initPrizeImage(0);
							}
						}
					}, new CustomDialog.CallBackListener() {
						@Override
						public void callBack() {
							if (!TextUtils.isEmpty(residueDegree)) {
								initPrizeImage(Integer.parseInt(residueDegree));
							}else{
								initPrizeImage(0);
							}
						}
					});
			exitDialog.show();
			exitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					if (!TextUtils.isEmpty(residueDegree)) {
						initPrizeImage(Integer.parseInt(residueDegree));
					}else{
						initPrizeImage(0);
					}
				}
			});
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.world_cup_activity);
		initView();
		// initView runs before bean is read; nothing in initView uses bean.
		bean = (BannerBean) getIntent().getSerializableExtra("bean");
	}

	private void initTopBar() {
		topBar = (TopBar) findViewById(R.id.title);
		topBar.setCenterText("世界杯竞猜");
		topBar.setRightAllBntStatus(false);
		topBar.topbarLineImageStatus(false);
		topBar.setLeftBnt(R.drawable.selector_back);
		topBar.setOnTopBarListener(this);
	}

	private void initView() {
		initTopBar();
		// Holds the user id, ss_id, user name and phone that the requests and checks read, and
		// receives the prize keys that handler writes.
		sp = getSharedPreferences("popgame", MODE_PRIVATE);
		dcWorldCupLotteryHandler = new DCWorldCupLotteryHandler(
				FootballActivity.this);// 请求抽奖信息
		dcWorldCupLotteryRsultHandler = new DCWorldCupLotteryResultHandler(
				this);
		
		IntentFilter downloadIntentFilter = new IntentFilter();
		DownloadSharePreferenceUtil downloadSharePreferenceUtil = new DownloadSharePreferenceUtil(this, "download");
		downloadIntentFilter.addAction(downloadSharePreferenceUtil.getDownloadFinish());
		registerReceiver(downloadBroadcastReceiver, downloadIntentFilter);
		titleGoodNews = (TextView) findViewById(R.id.good_message);
		// TextView marquee scrolling runs only while the view is selected.
		titleGoodNews.setSelected(true);
		bannerImageView = (ImageView) findViewById(R.id.game_short_big_bitmap);
		activityRuler = (TextView) findViewById(R.id.game_introduction);
		options = ImageUtils.getDisplayImageOptions(
				R.drawable.carousel_bg_image, R.drawable.carousel_bg_image,
				R.drawable.carousel_bg_image, true, true);
		questionLayout = (LinearLayout) findViewById(R.id.question_layout);
		submitButton = (Button) findViewById(R.id.submit_answer);
		submitButton.setOnClickListener(this);
		prizeGuessingGridView = (DCMyGameMyGridView) findViewById(R.id.prize_guessing);
		recommendationGamegGridView = (DCMyGameMyGridView) findViewById(R.id.recommendation_game);

		prizeGuessAdapter = new PrizeGuessAdapter(this, lotteryPhotoBeans);
		prizeGuessingGridView.setAdapter(prizeGuessAdapter);
		prizeGuessingGridView.setOnItemClickListener(new PrizeGuessItemClick());
		// A transparent selector hides the default highlight when a prize cell is tapped.
		prizeGuessingGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		worldCupRecommer = new WorldCupRecommerAdapter(this, downloadAppItems);

		activityLayoutView = (LinearLayout) findViewById(R.id.world_cup_activity_rulers);

		prizeTextView = (TextView) findViewById(R.id.have_prize_count);
		prizeCountView = (TextView) findViewById(R.id.have_get_prize_count);
		recommendationGamegGridView.setAdapter(worldCupRecommer);
		worldCupRecommer.updateGameItemState();
		recommendationGamegGridView.setSelector(new ColorDrawable(
				Color.TRANSPARENT));
		commonNetErrorView = (CommonNetErrorView) findViewById(R.id.net_error_view);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		// Both counters show 0 until the page data arrives.
		setPrizeTimes("0");
		setAnswerRightTimes("0");
	}

	private void setAnswerRightTimes(String string) {
		// The count is inserted into HTML between two label parts and given its own color;
		// Html.fromHtml turns the result into styled text.
		prizeCountView
				.setText(Html
						.fromHtml("<span><font color=\"#b6dba0\">您已答对:&nbsp;&nbsp;</font><font color=\"#da0a00\">"
								+ string
								+ "</font><font color=\"#b6dba0\">&nbsp;&nbsp;道题</font></span>"));
	}

	private void setPrizeTimes(String string) {
		prizeTextView
				.setText(Html
						.fromHtml("<span><font color=\"#b6dba0\">您的抽奖机会还有:&nbsp;&nbsp;</font><font color=\"#da0a00\">"
								+ string
								+ "</font><font color=\"#b6dba0\">&nbsp;&nbsp;次</font></span>"));
	}

	private void setAnswerButtonEnable(QuestionBean questionBean) {
		// Only the first question's finish time and answer are used. For example, an unparseable
		// or past finish time with empty answer_data enables the button, while any stored answer
		// disables it.
		String finishTime = questionBean.getFinish_time();
		Log.i("11111", questionBean.toString());
		if (UtilTools.isDateFormat(finishTime)
				&& UtilTools.isAfterCurrentTime(finishTime)) {
			// 未到活动截止时间，设置为可交按钮不可用
			submitButton.setEnabled(false);
		} else {
			if (TextUtils.isEmpty(questionBean.getAnswer_data())) {
				submitButton.setEnabled(true);
			} else {
				submitButton.setEnabled(false);
			}

		}
	}

	/**
	 * 动态加载题目
	 */

	private void setQuestionView(List<QuestionBean> questions) {

		// Clearing both the layout and the list keeps them index-aligned and leaves no views from
		// an earlier load.
		questionLayout.removeAllViews();
		worldCupQuestionViews.clear();
		for (QuestionBean questionBean : questions) {
			WorldCupQuestionView worldCupQuestionView = new WorldCupQuestionView(
					this);
			worldCupQuestionView.setQuestion(questionBean);
			questionLayout.addView(worldCupQuestionView);
			worldCupQuestionViews.add(worldCupQuestionView);
		}

	}

	/**
	 * 动态加载活动小广播
	 */
	
	private void setActivityView(List<BottomBean> list_bb) {
		// Old broadcast views are removed first, so each load shows only the current list.
		activityLayoutView.removeAllViews();
		for (int i = 0; i < list_bb.size(); i++) {
			BottomBean bb = list_bb.get(i);
			WorldCupActivityView worldCupActivityView = new WorldCupActivityView(
					this);
			worldCupActivityView.setData(bb);
			activityLayoutView.addView(worldCupActivityView);
		}
	}

	/**
	 * 按奖品ID建立奖品索引
	 */
	private void permutationPrizeGuess(
			List<LotteryPhotoBean> lotteryPhotoBeans2) {
		for (LotteryPhotoBean lotteryPhotoBean : lotteryPhotoBeans2) {
			prizeGuessMap.put(lotteryPhotoBean.getGift_id(), lotteryPhotoBean);
		}
	}

	// 根据剩余抽奖次数设置奖品显示状态
	private void initPrizeImage(int residueDegree) {
		// 没有抽奖次数时全部显示
		if (residueDegree == 0) {
			// Any nonzero count, even a negative one, covers the grid.
			prizeGuessAdapter
					.setShowPrizeStatus(PrizeGuessAdapter.ALL_PRIZE_OPEN);
			prizeGuessAdapter.notifyDataSetChanged();
		} else {
			prizeGuessAdapter
					.setShowPrizeStatus(PrizeGuessAdapter.ALL_CLOSE_STATE);
			prizeGuessAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 显示中奖的奖品，随后打乱其余奖品的位置并全部显示
	 */
	private void showPrizeImage(final String prizeId, final int position) {
		// 在动画执行时将适配器设置成 单个图片显示
		prizeGuessAdapter.setClickPosition(position);
		// Moves the won prize to the tapped cell. With [A,B,C,D], prize C and position 0, the
		// remove gives [A,B,D] and the insert gives [C,A,B,D], so the opened cell shows C.
		prizeGuessAdapter.setShowPrizeStatus(PrizeGuessAdapter.ONE_PRIZE_OPEN);
		lotteryPhotoBeans.remove(prizeGuessMap.get(prizeId));
		lotteryPhotoBeans.add(position, prizeGuessMap.get(prizeId));
		prizeGuessAdapter.notifyDataSetChanged();
		// 定时器
		Timer timer = new Timer();
		// After 1000 ms the grid is rebuilt on the timer's thread; the dialog and adapter refresh
		// go through runOnUiThread because views may only be touched on the main thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Entries are taken in the order of the indices from getRandomInt, skipping the
				// won cell, and then the prize is put back at position. With [C,A,B,D], position 0
				// and num {2,0,3,1}, tempList becomes [B,D,A] and then [C,B,D,A]. num must hold
				// each other index exactly once, or prizes are lost or repeated.
				int[] num = UtilTools.getRandomInt();
				List<LotteryPhotoBean> tempList = new ArrayList<LotteryPhotoBean>();
				for (int i = 0; i < num.length; i++) {
					if (num[i] != position) { // 若不是中奖的那一项则可以加入到list
						tempList.add(lotteryPhotoBeans.get(num[i]));
					}
				}
				// 放入中奖项
				tempList.add(position, prizeGuessMap.get(prizeId));
				// 将之前的数据交于临时集合 并打乱位置
				lotteryPhotoBeans.clear();
				lotteryPhotoBeans.addAll(tempList);
				// 让所有的图片都显示

				prizeGuessAdapter
						.setShowPrizeStatus(PrizeGuessAdapter.ALL_PRIZE_OPEN);
				FootballActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The win dialog is shown only from here, and its close paths restore the
						// grid state.
						LotteryDialog(true);
						prizeGuessAdapter.notifyDataSetChanged();
					}
				});
			}
		}, 1000);
	}

	@Override
	public void onTopBarLeftBackBtn() {
		finish();
	}

	@Override
	public void onTopBarSearchBtn() {

	}

	@Override
	public void onTopBarDownloadBtn() {

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The checks run in this order: network, login, then a phone number in either the stored
		// user name or phone. Each failure shows its own prompt and sends nothing.
		case R.id.submit_answer:
			if (!UtilTools.isOpenNetwork(FootballActivity.this)) {
				UtilTools.createDialogToSettingNetWork(this, null);
			} else {
				boolean islogin = UtilTools.isLogin(this);// 判断用户是否已经登录
				if (islogin) {
					String username = sp.getString("user", "");
					String phone = sp.getString("phone", "");
					if (UtilTools.isPhoneNumber(username)
							|| UtilTools.isPhoneNumber(phone)) {
						JSONObject json = new JSONObject();
						// Any question without an answer code aborts the whole submission with a
						// toast. Answers are keyed by answer id, so two views with the same id
						// keep only the later code.
						for (WorldCupQuestionView worldCupQuestionView : worldCupQuestionViews) {
							if (TextUtils.isEmpty(worldCupQuestionView
									.getAnswerCode())) {
								Toast.makeText(getApplicationContext(),
										"全部答完才能提交哦~", Toast.LENGTH_SHORT)
										.show();
								return;
							} else {
								try {
									json.put(worldCupQuestionView.getAnswerId(),
											worldCupQuestionView.getAnswerCode());
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						try {
							SendQuestion(json);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						showBingDialog();
					}

				} else {
					showLoginDialog();
				}
			}
			break;
		
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initView.
		unregisterReceiver(downloadBroadcastReceiver);
	}

	private void showLoginDialog() {
		// Opens LoginActivity with activity_jump set to true, and the cancel button has no
		// callback; on return, onResume reloads the page.
		CustomDialog builder = new CustomDialog(FootballActivity.this,
				"您尚未登录", null, null, null, "登录", "取消",
				new CustomDialog.CallBackListener() {

					@Override
					public void callBack() {
						// 登录参数
						Intent loginIntent = new Intent(
								FootballActivity.this, LoginActivity.class);
						loginIntent
								.putExtra(
										"activity_jump",
										true);
						UtilTools.startActivityByCheckNetWork(
								FootballActivity.this, loginIntent);
					}

				}, null);
		builder.show();
	}
	
	private void showBingDialog() {
		// Opens phone binding because submission needs a phone number in the stored user name or
		// phone; on return, onResume reloads the page.
		CustomDialog builder = new CustomDialog(FootballActivity.this,
				"您尚未绑定手机", null, null, null, "去绑定", "取消",
				new CustomDialog.CallBackListener() {

					@Override
					public void callBack() {
						Intent bingIntent = new Intent(
								FootballActivity.this, BindPhoneActivity.class);
						UtilTools.startActivityByCheckNetWork(
								FootballActivity.this, bingIntent);
					}

				}, null);
		builder.show();
	}
	
	/**
	 * 
	 * 猜奖品监听
	 * 
	 */
	private class PrizeGuessItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> prizeGridview, View view,
				int position, long id) {
			// 判断是否是数据为空
			if (lotteryPhotoBeans != null && lotteryPhotoBeans.size() != 0) {
				// 1:判断抽奖次数大于0,2:还有标识显示状态为真才可以发请求
				if (residueDegree != null && !residueDegree.equals("0")
						&& prizeGuessAdapter.getShowPrizeStatus() == PrizeGuessAdapter.ALL_CLOSE_STATE) {
					// The position is saved before the request so the reply can place the prize
					// under this cell.
					Prize_arg2 = position;
					SendPrize();
				}
			}
		}
	}
}
