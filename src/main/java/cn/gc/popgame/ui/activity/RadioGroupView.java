/*
 * Builds the home screen's three tabs inside a fragment by running three activities through a
 * LocalActivityManager and stacking their window views in one FrameLayout. onCreateView creates
 * the manager, resets "view_position" in the "popgame" preferences, and then sets up the top bar
 * and the tabs. The fragment's lifecycle callbacks are passed on to the manager, so the embedded
 * activities resume, pause, stop and are destroyed along with it. A tab click shows one view and
 * hides the other two. It then broadcasts the my-game action with "open_timer" true only for the
 * personal tab, and records "current_tab" and "view_position". Key presses go to whichever
 * embedded activity is showing.
 */
package cn.gc.popgame.ui.activity;

import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.SlidingMenuBean;
import cn.gc.popgame.beans.TabConstant;
import cn.gc.popgame.ui.mygame.MCMyGameActivity;
import cn.gc.popgame.ui.view.SlidingMenus;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;

/**
 * 首页，包括Tab的操作
 */
@SuppressLint("ValidFragment")
public class RadioGroupView extends Fragment implements View.OnClickListener,
		TopBar.OnTopBarListener {

	/**
	 * These buttons are static and are set in initTab, so they refer to the buttons of the most
	 * recently created instance.
	 */
	public static RadioButton chessHomeButton;

	View chessHomeView;

	public static RadioButton gameHallButton;
	View gameHomeView; // 游戏大厅

	public static RadioButton personalButton;
	View myGameView; // 我的游戏

	FrameLayout frameLayout;
	LocalActivityManager manager = null;

	private TopBar topbar;

	private SharedPreferences sp;
	RadioGroup homeGroup;
	SlidingMenus mSlidingMenu;

	public RadioGroupView() {
	} 

	/**
	 * Only this constructor sets mSlidingMenu, which the embedded activities receive and
	 * onTopBarDownloadBtn uses.
	 */
	public RadioGroupView(SlidingMenus slidingMenu) {
		mSlidingMenu = slidingMenu;
		SlidingMenuBean bean = new SlidingMenuBean();
		bean.setSlidingMenu(mSlidingMenu);
	} 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.radio_tab_activity, null);
		manager = new LocalActivityManager(this.getActivity(), true);
		// LocalActivityManager refuses to start activities until dispatchCreate has run, so this
		// call must come before initTab calls getView.
		manager.dispatchCreate(savedInstanceState);
		sp = this.getActivity().getSharedPreferences("popgame",
				Context.MODE_PRIVATE);
		// 默认都在第一页
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("view_position", 0);
		editor.commit();
		initopBar(mView);
		initTab(mView);
		return mView;
	}

	private void initTab(View view) { 
		gameHallButton = (RadioButton) view.findViewById(R.id.game_hall_tab);
		gameHallButton.setOnClickListener(this);
		gameHallButton.setChecked(true);

		personalButton = (RadioButton) view.findViewById(R.id.person_info_tab);
		personalButton.setOnClickListener(this);

		chessHomeButton = (RadioButton) view.findViewById(R.id.chess_home_tab);
		chessHomeButton.setOnClickListener(this);

		homeGroup = (RadioGroup) view.findViewById(R.id.main_tab);
		frameLayout = (FrameLayout) view.findViewById(R.id.tabcontent); 

		TabConstant.radioGroup = homeGroup;
		Bundle mbBundle = new Bundle();
		// The same bundle, holding the sliding menu under "SlidingMenu", is attached to all three
		// intents.
		mbBundle.putSerializable("SlidingMenu", mSlidingMenu);  
		Intent gameHallIntent = new Intent(getActivity(),
				PopGameHallActivity.class); 
		Intent personIntent = new Intent(getActivity(),
				MCMyGameActivity.class);
		Intent chessHomeIntent = new Intent(getActivity(),
				ChessHomeNewActivity.class);
		gameHallIntent.putExtras(mbBundle);
		personIntent.putExtras(mbBundle);
		chessHomeIntent.putExtras(mbBundle);

		// These ids are the keys onKeyDown uses to find the embedded activity, so the two places
		// must use the same strings.
		gameHomeView = getView("PopHomeRecommendActivity",
				gameHallIntent); 
		myGameView = getView("PopHomeFreeFlowActivity",
				personIntent);  
		chessHomeView = getView("PopHomeRankingActivity",
				chessHomeIntent); 

		// Views added later are drawn on top; all three start visible, so the game hall view added
		// last is the one seen first, matching the checked button.
		frameLayout.addView(chessHomeView); 
		frameLayout.addView(myGameView); 
		frameLayout.addView(gameHomeView); 
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each lifecycle call is passed on, so the embedded activities follow this fragment's
		// state.
		manager.dispatchResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		manager.dispatchPause(getActivity().isFinishing());
	}

	@Override
	public void onStop() {
		super.onStop();
		manager.dispatchStop();
	}

	@Override
	public void onDestroy() {
		// Passing isFinishing lets the manager finish the embedded activities only when the host
		// activity is finishing.
		manager.dispatchDestroy(getActivity().isFinishing());
		super.onDestroy();
	}

	// 按键交给正在显示的标签页
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The game hall view is checked first and then the my-game view; if neither is visible,
		// the chess view's activity gets the key.
		String id = gameHomeView.getVisibility() == View.VISIBLE ? "PopHomeRecommendActivity"
				: myGameView.getVisibility() == View.VISIBLE ? "PopHomeFreeFlowActivity" : "PopHomeRankingActivity";
		return manager.getActivity(id).onKeyDown(keyCode, event);
	}

	// 以给定的id启动内嵌的Activity，返回其窗口视图
	private View getView(String id, Intent intent) {
		return manager.startActivity(id, intent).getDecorView();
	}

	private void initopBar(View view) {
		topbar = (TopBar) view.findViewById(R.id.pop_gamehall_topbar);
		topbar.setOnTopBarListener(this);
		topbar.setRightAllBntStatus(true);
		topbar.setCenterImageStatus(false);
		topbar.setSearchBnt(R.drawable.selector_hall_search_button);
		topbar.setDownloadBtn(R.drawable.selector_pop_home_top_user);
		topbar.setBackgroundIsBule(true);
		topbar.setShowLogoText(true); 
	}

	@Override
	public void onClick(View v) {
		DownloadSharePreferenceUtil downloadPreference = new DownloadSharePreferenceUtil(
				this.getActivity(), "download");

		SharedPreferences.Editor editor = sp.edit();
		Intent intent;
		switch (v.getId()) {
		case R.id.game_hall_tab:
			gameHomeView.setVisibility(View.VISIBLE); 
			myGameView.setVisibility(View.GONE); 
			chessHomeView.setVisibility(View.GONE); 
			intent = new Intent();
			intent.setAction(downloadPreference
					.getMyGame());
			intent.putExtra("open_timer", false);
			// Only the personal tab sends "open_timer" true; the other two tabs send false with
			// the same action.
			getActivity().sendBroadcast(intent);
			editor.putInt("current_tab",
					0);
			// The stored view_position depends on PopGameHallActivity's static flag: 3 when that
			// flag is 3, and 0 otherwise.
			if (PopGameHallActivity.flag_tablehead == 3) {
				editor.putInt("view_position", 3);
			} else { 
				editor.putInt("view_position", 0);
			}
			break;
		case R.id.person_info_tab: 
			gameHomeView.setVisibility(View.GONE); 
			myGameView.setVisibility(View.VISIBLE); 
			 
			chessHomeView.setVisibility(View.GONE); 
			intent = new Intent();
			intent.setAction(downloadPreference
					.getMyGame());
			intent.putExtra("open_timer", true);
			getActivity().sendBroadcast(intent);
			editor.putInt("current_tab",
					1);
			// Here view_position becomes 3 when MCMyGameActivity's flag is 2, and 0 otherwise.
			if (MCMyGameActivity.flag_tablehead == 2) {
				editor.putInt("view_position", 3);
			} else {
				editor.putInt("view_position", 0);
			}
			break;
	 
		case R.id.chess_home_tab: 
			gameHomeView.setVisibility(View.GONE); 
			myGameView.setVisibility(View.GONE); 
			chessHomeView.setVisibility(View.VISIBLE);
			intent = new Intent();
			intent.setAction(downloadPreference
					.getMyGame());
			intent.putExtra("open_timer", false);
			getActivity().sendBroadcast(intent);
			editor.putInt("current_tab",
					2);
			// The chess tab always stores 3 as view_position.
			editor.putInt("view_position", 3);
			break;
		}
		// commit writes the tab and position at once, after whichever case ran.
		editor.commit();

	}
 
	/***
	 * 处理下载图片
	 * 
	 * @param action
	 */
	public void isShowDownLoadBnt(String action) {
		// One action swaps in the red my-game icon and the other the plain icon; any other action
		// leaves the icon as it is.
		if (action.equals("cn.gc.sendHaveDownloadMsg")) {
			Drawable drawableTop = getResources().getDrawable(
					R.drawable.selector_tab_red_mygame);
			personalButton.setCompoundDrawablesWithIntrinsicBounds(null,
					drawableTop, null, null);
		} else if (action.equals("cn.gc.sendnotDownloadMsg")) {
			Drawable drawableTop = getResources().getDrawable(
					R.drawable.selector_tab_mygame);
			personalButton.setCompoundDrawablesWithIntrinsicBounds(null,
					drawableTop, null, null);
		}
	}

	/***
	 * 处理用户
	 * 
	 * @param action
	 */
	public void ischangeTopbarUserBnt(String action) {
		// The user button in the top bar is switched the same way; actions other than these two
		// are ignored.
		if (action.equals("cn.gc.sendhavemessageMsg")) {
			topbar.setDownloadBtn(R.drawable.selector_pop_home_top_red_user);
		} else if (action.equals("cn.gc.sendnotmessageMsg")) {
			topbar.setDownloadBtn(R.drawable.selector_pop_home_top_user);
		}
	} 

	@Override
	public void onTopBarLeftBackBtn() {
	}

	@Override
	public void onTopBarSearchBtn() {
		Intent intent = new Intent(RadioGroupView.this.getActivity(),
				SearchResourceNewActivity.class);
		startActivity(intent);

	}

	@Override
	public void onTopBarDownloadBtn() {
		// This relies on mSlidingMenu, which only the one-argument constructor sets.
		mSlidingMenu.showRightView();
	}
}
