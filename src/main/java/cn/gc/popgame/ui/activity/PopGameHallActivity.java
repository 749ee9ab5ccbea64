/*
 * Four child activities run under a LocalActivityManager, and their decor views are the four pages
 * of a ViewPager. Tapping a label or swiping selects a page. onPageSelected then recolors the
 * labels, keeps the page in the static flag_tablehead, and writes view_position to the popgame
 * preferences. A broadcast with action cn.gc.sendFreeFlowsetcurrentitemMsg moves the pager to the
 * page number in its msg extra. The lifecycle callbacks are passed to the manager, and the
 * receiver registered in onCreate is unregistered in onDestroy.
 */
package cn.gc.popgame.ui.activity;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gc.popgame.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏大厅：推荐、排行、分类、免流量四个内嵌页面，顶部标签切换，也可左右滑动
 */
public class PopGameHallActivity extends ListenBackBaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	/** 正在显示的页：0推荐 1排行 2分类 3免流量 */
	public static int flag_tablehead = 0;

	LocalActivityManager manager = null;
	private ViewPager viewPager;
	private TextView[] tabTexts = new TextView[4];
	private List<View> pageViews = new ArrayList<View>();
	private SharedPreferences sp;

	/** 下载管理“去逛逛”发来的页码 */
	private BroadcastReceiver setCurrentItemReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// msg must hold a page number as text, e.g. "3" for the free-traffic page; a missing
			// or non-numeric extra makes parseInt throw. A change of page goes through
			// onPageSelected, which updates the labels.
			viewPager.setCurrentItem(Integer.parseInt(intent.getStringExtra("msg")));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_game_hall_activity_layouts);
		sp = getSharedPreferences("popgame", Context.MODE_PRIVATE);
		// With false, the manager is not held to one resumed child, so all four pages can be
		// active together.
		manager = new LocalActivityManager(this, false);
		manager.dispatchCreate(savedInstanceState);
		initTab();
		initViewPager();
		registerReceiver(setCurrentItemReceiver, new IntentFilter(
				"cn.gc.sendFreeFlowsetcurrentitemMsg"));
	}

	private void initTab() {
		// game_tab：推荐、排行、分类、游戏圈、免流量，大厅里没有游戏圈
		String[] titles = getResources().getStringArray(R.array.game_tab);
		tabTexts[0] = (TextView) findViewById(R.id.pop_text1);
		tabTexts[1] = (TextView) findViewById(R.id.pop_text2);
		tabTexts[2] = (TextView) findViewById(R.id.pop_text3);
		tabTexts[3] = (TextView) findViewById(R.id.pop_text4);
		tabTexts[0].setText(titles[0]);
		tabTexts[1].setText(titles[1]);
		tabTexts[2].setText(titles[2]);
		// The fourth label takes title index 4, so game_tab needs at least five entries.
		tabTexts[3].setText(titles[4]);
		for (TextView tabText : tabTexts) {
			tabText.setOnClickListener(this);
		}
	}

	private void initViewPager() {
		pageViews.add(getView("PopHomeRecommendActivity", PopHomeRecommendActivity.class));
		pageViews.add(getView("PopHomeRankingActivity", PopHomeRankingActivity.class));
		pageViews.add(getView("PopHomeClassificationActivity", PopHomeClassificationActivity.class));
		pageViews.add(getView("PopHomeFreeFlowActivity", PopHomeFreeFlowActivity.class));
		viewPager = (ViewPager) findViewById(R.id.pop_view_pager);
		// A limit of 3 keeps all four pages attached, so the prebuilt views are not normally
		// removed and re-added.
		viewPager.setOffscreenPageLimit(pageViews.size() - 1);
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are never inflated here. The same prebuilt view is added and returned as
				// its own key.
				container.addView(pageViews.get(position));
				return pageViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(this);
		// 退出时flag_tablehead被置0，再进入时显示推荐页
		viewPager.setCurrentItem(flag_tablehead);
		// setCurrentItem reports no selection when the page does not change, e.g. page 0 on a new
		// pager, so the labels are colored here directly.
		showTab(flag_tablehead);
	}

	// 以给定的id启动内嵌的Activity，返回其窗口视图
	private View getView(String id, Class<?> cls) {
		// The child's decor view is its whole window content, which is what the pager hosts as a
		// page.
		return manager.startActivity(id, new Intent(this, cls)).getDecorView();
	}

	private void showTab(int index) {
		// flag_tablehead is static, so it outlives this activity and decides the page the next
		// onCreate opens on.
		flag_tablehead = index;
		for (int i = 0; i < tabTexts.length; i++) {
			tabTexts[i].setTextColor(getResources().getColor(
					i == index ? R.color.vadio_bule : R.color.game_hall_tab_bottom_color));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_text1:
			viewPager.setCurrentItem(0);
			break;
		case R.id.pop_text2:
			viewPager.setCurrentItem(1);
			break;
		case R.id.pop_text3:
			viewPager.setCurrentItem(2);
			break;
		case R.id.pop_text4:
			viewPager.setCurrentItem(3);
			break;
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Page 3 stores view_position 3, and each other page stores 0; e.g. page 1 stores 0.
		showTab(position);
		// 与RadioGroupView切到大厅时的写法一致
		sp.edit().putInt("view_position", position == 3 ? 3 : 0).commit();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		manager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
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
		// Released here because onCreate registered it; the manager then destroys the children.
		unregisterReceiver(setCurrentItemReceiver);
		manager.dispatchDestroy(isFinishing());
	}
}
