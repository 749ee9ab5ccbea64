/*
 * Shows the update and download pages as two child activities in a ViewPager, and on entry checks
 * installed games for new versions one at a time. checkGameVersion loads installed items into
 * installedItems. checkNextGameVersion then asks action "50031" about the head item. Each reply,
 * posted through viewRefresh, removes that head, may record an update through addUpdateItem, and
 * asks about the next item. When the list is empty and an update was added, a broadcast goes out.
 * Static fields share the badge views and a context with the child pages, and onDestroy clears
 * them only if this instance still owns them.
 */
package cn.gc.popgame.ui.mygame;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.beans.GameUpdateVersionInfo;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.beans.UpdateAppItem;
import cn.gc.popgame.handler.DCUpdateNumHandler;
import cn.gc.popgame.tools.db.dao.DownloadDao;
import cn.gc.popgame.tools.db.dao.UpdateDao;
import cn.gc.popgame.ui.activity.DownLoadManagerNewActivity;
import cn.gc.popgame.ui.activity.ListenBackBaseActivity;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的游戏：游戏更新(DCPersonUpdateGameActivity，已忽略的更新由其链接打开NeglectUpdateGameActivity)
 * 和下载管理(DownLoadManagerNewActivity)两个内嵌页面；另一版更新页DCPersonUpdateActivity不内嵌。
 * 进入时逐个查询已安装游戏的新版本(50031)，有新版本的记入更新列表
 */
public class MCMyGameActivity extends ListenBackBaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	/** 正在显示的页：1更新 2下载，0为初始值(显示更新页) */
	public static int flag_tablehead = 0;
	/** 更新数、下载数角标，由各页面设置 */
	public static TextView bt_download_num;
	public static TextView bt_update_num;
	/** 各页面的适配器用来弹对话框、启动服务的Context */
	private static Context mainContext;

	LocalActivityManager manager = null;
	private ViewPager viewPager;
	private TextView updateTitleText, downloadTitleText;
	private List<View> pageViews = new ArrayList<View>();
	private SharedPreferences sp;

	private DCUpdateNumHandler updateNumHandler;
	private UpdateDao updateDao;
	/** 还未查询版本的已安装游戏 */
	private List<DownloadAppItem> installedItems;
	/**
	 * Set only by addUpdateItem and never reset, so one new record is enough for the closing
	 * broadcast.
	 */
	private boolean hasNewUpdate = false;

	/**
	 * Every reply, whatever its flag, removes the head of installedItems before the next request.
	 * The head therefore matches the reply only while each request gets exactly one reply. Only
	 * 10022 carries a body to check.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 404时跳过这个游戏
			DownloadAppItem item = installedItems.remove(0);
			if (msg.what == 10022) {
				addUpdateItem(item, (String) msg.obj);
			}
			checkNextGameVersion();
		};
	};

	/**
	 * Null before any onCreate, and again after the instance that set it is destroyed.
	 */
	public static Context returnDownloadMainContext() {
		return mainContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mygame_view);
		// 内嵌时用外层的Activity
		mainContext = getParent() == null ? this : getParent();
		sp = getSharedPreferences("popgame", Context.MODE_PRIVATE);
		// With false, both pages can be resumed together.
		manager = new LocalActivityManager(this, false);
		manager.dispatchCreate(savedInstanceState);
		initTab();
		initViewPager();
		// Started after the pages exist, so the update page can receive the closing broadcast.
		checkGameVersion();
	}

	private void initTab() {
		bt_update_num = (TextView) findViewById(R.id.bt_update_num);
		bt_download_num = (TextView) findViewById(R.id.bt_download_num);
		updateTitleText = (TextView) findViewById(R.id.tv_title_update);
		downloadTitleText = (TextView) findViewById(R.id.tv_title_download);
		findViewById(R.id.update_layout).setOnClickListener(this);
		findViewById(R.id.download_layout).setOnClickListener(this);
	}

	private void initViewPager() {
		pageViews.add(manager.startActivity("DCPersonUpdateGameActivity",
				new Intent(this, DCPersonUpdateGameActivity.class)).getDecorView());
		pageViews.add(manager.startActivity("DownLoadManagerNewActivity",
				new Intent(this, DownLoadManagerNewActivity.class)).getDecorView());
		viewPager = (ViewPager) findViewById(R.id.vPager);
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
				container.addView(pageViews.get(position));
				return pageViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(this);
		// A stored flag of 2 opens the download page (position 1). A flag of 0 or 1 opens the
		// update page.
		int position = flag_tablehead == 2 ? 1 : 0;
		viewPager.setCurrentItem(position);
		showTab(position);
	}

	// 页码0为更新页(flag_tablehead 1)，1为下载页(flag_tablehead 2)
	private void showTab(int position) {
		// Maps page to flag, 0 to 1 and 1 to 2, so a flag of 0 is only seen before the first
		// showTab.
		flag_tablehead = position + 1;
		updateTitleText.setTextColor(getResources().getColor(
				position == 0 ? R.color.vadio_bule : R.color.game_hall_tab_bottom_color));
		downloadTitleText.setTextColor(getResources().getColor(
				position == 1 ? R.color.vadio_bule : R.color.game_hall_tab_bottom_color));
	}

	/**
	 * 取本应用下载并已安装(状态14)的游戏，逐个查询版本
	 */
	private void checkGameVersion() {
		updateDao = new UpdateDao(this);
		updateNumHandler = new DCUpdateNumHandler(this, null);
		// handler removes items from the head of this list, so the returned list must allow
		// removal.
		installedItems = new DownloadDao(this).getDownloadApps("14", true, 2);
		checkNextGameVersion();
	}

	private void checkNextGameVersion() {
		// With no installed games, no request is made and no broadcast is sent.
		if (installedItems.size() > 0) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", installedItems.get(0).getId());
			updateNumHandler.stratAction(map, "50031",
					"http://api.game.example/i.php?a=50031");
		} else if (hasNewUpdate) {
			// 更新页收到后刷新列表和角标
			sendBroadcast(new Intent().setAction(new DownloadSharePreferenceUtil(
					this, "download").getUpdateType()));
		}
	}

	/**
	 * 服务器版本比已安装的新、且还没有这个游戏的更新记录时，加一条待更新(状态0)的记录；已有的记录(如已忽略)不动
	 */
	private void addUpdateItem(DownloadAppItem item, String json) {
		// The anonymous TypeToken subclass keeps the full generic type, so Gson builds a
		// ResultData holding a list of GameUpdateVersionInfo.
		Type type = new TypeToken<ResultData<List<GameUpdateVersionInfo>>>() {
		}.getType();
		ResultData<List<GameUpdateVersionInfo>> rd = GsonUtil.fromJson(json, type);
		// Only the first data entry is read. Because && stops at the first false test, the
		// database lookup runs only after the status, data and version tests pass.
		if (rd.getStatus() == 1 && rd.getData() != null && rd.getData().size() != 0
				&& UtilTools.compareTwoVersionNumber(item.getVersion(), rd.getData().get(0).getVersion())
				&& updateDao.getFirstDownload(item.getId()) == null) {
			UpdateAppItem updateAppItem = new UpdateAppItem();
			updateAppItem.setId(item.getId());
			updateAppItem.setName(item.getName());
			updateAppItem.setPackageName(item.getPackageName());
			updateAppItem.setPic_url(item.getPic_url());
			updateAppItem.setSize(item.getSize());
			updateAppItem.setOld_version(item.getVersion());
			updateAppItem.setVersion(rd.getData().get(0).getVersion());
			updateAppItem.setDownloadState(0);
			updateDao.add(updateAppItem);
			hasNewUpdate = true;
		}
	}

	/**
	 * DCUpdateNumHandler的回调：10022为50031的结果，404为请求失败
	 */
	public void viewRefresh(int flag, Object obj) {
		// Queued to handler on the main thread, so replies are handled one at a time in the order
		// they arrive.
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_layout:
			viewPager.setCurrentItem(0);
			break;
		case R.id.download_layout:
			viewPager.setCurrentItem(1);
			break;
		}
	}

	@Override
	public void onPageSelected(int position) {
		// showTab updates flag_tablehead first, so the download page stores view_position 3 and
		// the update page stores 0.
		showTab(position);
		// 与RadioGroupView切到我的游戏时的写法一致
		sp.edit().putInt("view_position", flag_tablehead == 2 ? 3 : 0).commit();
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
		manager.dispatchDestroy(isFinishing());
		// 只清除本页面设置的静态引用
		if (bt_update_num == findViewById(R.id.bt_update_num)) {
			bt_update_num = null;
		}
		if (bt_download_num == findViewById(R.id.bt_download_num)) {
			bt_download_num = null;
		}
		// Compared with the same choice onCreate made, the parent when embedded or else this
		// activity.
		if (mainContext == (getParent() == null ? this : getParent())) {
			mainContext = null;
		}
	}
}
