package cn.gc.popgame.ui.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager over an InfiniteLoopViewPagerAdapter, started in the middle of its repeated pages.
 */
public class InfiniteLoopViewPager extends ViewPager {

	private Handler mHandler;

	public InfiniteLoopViewPager(Context context) {
		super(context);
	}

	public InfiniteLoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the adapter, shows the first page from the middle of the loop and starts the auto
	 * paging: handler gets message 1, as TopCutoverHead's handler takes it. The handler of an
	 * earlier call loses its pending messages, so only one auto paging runs.
	 */
	public void setInfinateAdapter(Context context, Handler handler,
			InfiniteLoopViewPagerAdapter adapter) {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = handler;
		setAdapter(adapter);
		int realCount = adapter.getRealCount();
		if (realCount > 0) {
			int middle = adapter.getCount() / 2;
			setCurrentItem(middle - middle % realCount, false);
		}
		handler.sendEmptyMessage(1);
	}
}
