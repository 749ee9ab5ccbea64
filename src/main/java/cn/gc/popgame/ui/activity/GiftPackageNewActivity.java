/*
 * Runs two child activities inside this screen through a LocalActivityManager. Each child is
 * started under its own id, and its window's decor view goes into one FrameLayout. showTab makes
 * one of them visible and colors the matching label. The host passes its resume, pause, stop and
 * destroy on to the manager so the children follow its lifecycle.
 */
package cn.gc.popgame.ui.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.AppManager;

/**
 * 礼包首页：两个内嵌的页签，礼包中心(GiftPackageHomeTabActivity)和我的礼包(GiftPackageMySpaceActivity)
 */
public class GiftPackageNewActivity extends BaseActivity implements View.OnClickListener,
		TopBar.OnTopBarListener {
	private TopBar topBar;
	private TextView homeTabText, mySpaceTabText;
	private View homeTabView, mySpaceTabView;
	LocalActivityManager manager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_package_main_view);
		// dispatchCreate gets the saved state before initTab starts the children, so the manager
		// knows their ids when they start.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		initTopBar();
		initTab();
	}

	private void initTopBar() {
		topBar = (TopBar) findViewById(R.id.gift_package_topbar);
		topBar.setOnTopBarListener(this);
		topBar.setRightAllBntStatus(false);
		topBar.setLeftBnt(R.drawable.back_style);
		topBar.setCenterText(getString(R.string.layout2_head_gift));
	}

	private void initTab() {
		homeTabText = (TextView) findViewById(R.id.pop_text1);
		mySpaceTabText = (TextView) findViewById(R.id.pop_text2);
		homeTabText.setOnClickListener(this);
		mySpaceTabText.setOnClickListener(this);
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.gift_package_content);
		// Both children are started at once, so switching tabs only changes visibility and never
		// restarts a page.
		homeTabView = manager.startActivity("GiftPackageHomeTabActivity",
				new Intent(this, GiftPackageHomeTabActivity.class)).getDecorView();
		mySpaceTabView = manager.startActivity("GiftPackageMySpaceActivity",
				new Intent(this, GiftPackageMySpaceActivity.class)).getDecorView();
		frameLayout.addView(mySpaceTabView);
		// Added last, so the home page sits on top in the FrameLayout.
		frameLayout.addView(homeTabView);
		showTab(0);
	}

	// 0 礼包中心，1 我的礼包
	private void showTab(int index) {
		// Index 0 shows the home page and 1 shows my space. Any other value hides both views and
		// greys both labels.
		homeTabView.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
		mySpaceTabView.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
		homeTabText.setTextColor(getResources().getColor(index == 0 ? R.color.vadio_bule : R.color.game_hall_tab_bottom_color));
		mySpaceTabText.setTextColor(getResources().getColor(index == 1 ? R.color.vadio_bule : R.color.game_hall_tab_bottom_color));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_text1:
			showTab(0);
			break;
		case R.id.pop_text2:
			showTab(1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		manager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing tells the children whether this pause and the later destroy are final.
		manager.dispatchPause(isFinishing());
	}

	@Override
	protected void onStop() {
		super.onStop();
		manager.dispatchStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager.dispatchDestroy(isFinishing());
	}

	@Override
	public void onTopBarLeftBackBtn() {
		// Closes through AppManager.finishActivity.
		AppManager.finishActivity(this);
	}

	@Override
	public void onTopBarSearchBtn() {
	}

	@Override
	public void onTopBarDownloadBtn() {
	}
}
