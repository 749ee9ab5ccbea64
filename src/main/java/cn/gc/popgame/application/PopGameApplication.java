/*
 * Sets up process-wide state when the app starts and holds references that other code reads back
 * through getters. onCreate enables the install receiver component, moves stored download and
 * update records to a paused state through their DAOs, configures the shared ImageLoader, installs
 * an empty detail-activity list and registers the crash handler. The sliding menu, host activity
 * and detail-activity list live here so that any component holding the application object reaches
 * the same instances. All three stay null until a setter runs, except the list, which onCreate
 * fills.
 */
package cn.gc.popgame.application;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;

import cn.gc.popgame.download.InstallAppSuccessReceiver;
import cn.gc.popgame.tools.db.dao.DownloadDao;
import cn.gc.popgame.tools.db.dao.UpdateDao;
import cn.gc.popgame.ui.activity.GameDetailInfoActivity;
import cn.gc.popgame.ui.view.SlidingMenus;
import cn.gc.popgame.utils.CrashHandler;
import cn.gc.popgame.utils.UtilTools;

import com.baidu.frontia.FrontiaApplication;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PopGameApplication extends FrontiaApplication implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Process-wide static flags, both false at start; nothing in this class ever sets them.
	 */
	public static boolean Success_flag = false, Frist_Start_flag = false;

	public boolean isRun = false, isDown = false;

	/**
	 * Holds a reference to HomeActivity until it is replaced by a later set call or HomeActivity
	 * is destroyed.
	 */
	private FragmentActivity fragmentActivity;

	private SlidingMenus slidingMenu;

	private InstallAppSuccessReceiver mReceiver = new InstallAppSuccessReceiver();

	public FragmentActivity getFragmentActivity() {
		return fragmentActivity;
	}

	public void setFragmentActivity(FragmentActivity fragmentActivity) {
		this.fragmentActivity = fragmentActivity;
	}

	public SlidingMenus getSlidingMenu() {
		return slidingMenu;
	}

	public void setSlidingMenu(SlidingMenus slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override
	@TargetApi(9)
	public void onCreate() {
		super.onCreate();
		// Turns the InstallAppSuccessReceiver component on at runtime, and DONT_KILL_APP keeps the
		// running process alive while the package component state changes.
		ComponentName component = new ComponentName(this,
				InstallAppSuccessReceiver.class);
		PackageManager pm = this.getPackageManager();
		pm.setComponentEnabledSetting(component,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);

		// Runs at each process start before any activity exists, so screens that later read
		// download and update records see the paused state these calls leave.
		DownloadDao dao = new DownloadDao(getApplicationContext());
		dao.initDownloadStatePause();
		
		UpdateDao updatedao = new UpdateDao(getApplicationContext());
		updatedao.initDownloadStatePause();

		// 初始化ImageLoader
		initImageLoader(getApplicationContext());
		// After init, the loader is stopped and its memory cache is emptied, so it begins with no
		// queued tasks and no cached bitmaps.
		if (ImageLoader.getInstance() != null) {
			ImageLoader.getInstance().stop();
			ImageLoader.getInstance().clearMemoryCache();
		}

		// Gives the list a fresh empty value, so getGameDetailInfoActivities does not return null
		// once onCreate has run.
		setGameDetailInfoActivities(new ArrayList<GameDetailInfoActivity>());
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}

	private List<GameDetailInfoActivity> mGameDetailInfoActivities;

	public List<GameDetailInfoActivity> getGameDetailInfoActivities() {
		return mGameDetailInfoActivities;
	}

	public void setGameDetailInfoActivities(
			List<GameDetailInfoActivity> mGameDetailInfoActivities) {
		this.mGameDetailInfoActivities = mGameDetailInfoActivities;
	}

	/**
	 * Builds the single ImageLoader configuration: five worker threads at one below normal
	 * priority, a weakly referenced memory cache that keeps one size per image, and an unbounded
	 * disk cache under the imagecache directory with MD5-hashed file names. LIFO order makes the
	 * most recently requested image load first.
	 */
	public static void initImageLoader(Context context) {

		File cacheDir = UtilTools.getFileDir("/imagecache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.memoryCache(new WeakMemoryCache())
				.denyCacheImageMultipleSizesInMemory().discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

}
