package cn.gc.popgame.ui.view;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Repeats the pages of another adapter many times over, so a pager started in the middle seems
 * to have no end either way. Position p shows page p % getRealCount().
 * The wrapped adapter has one view per page, so a page is instantiated once however many pager
 * positions show it at the same time (as when the pager jumps, or adds a page before it drops
 * one), and destroyed with the last of them. With fewer than three pages it does not repeat:
 * the pager keeps its page and the two beside it alive, and those must be different views.
 */
public class InfiniteLoopViewPagerAdapter extends PagerAdapter {

	private static final int MIN_LOOP_COUNT = 3;
	// kept well below int overflow of the pager's scroll offset (rounds * pages * width)
	private static final int LOOP_ROUNDS = 1000;

	private PagerAdapter adapter;
	private SparseIntArray liveCounts = new SparseIntArray();
	private SparseArray<Object> liveItems = new SparseArray<Object>();

	/**
	 * @param adapter the pages to repeat (TopCutoverHead's MyLoopViewPagerAdatper)
	 */
	public InfiniteLoopViewPagerAdapter(PagerAdapter adapter) {
		this.adapter = adapter;
	}

	public int getRealCount() {
		return adapter.getCount();
	}

	@Override
	public int getCount() {
		int realCount = getRealCount();
		return realCount < MIN_LOOP_COUNT ? realCount : realCount * LOOP_ROUNDS;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int page = position % getRealCount();
		int live = liveCounts.get(page);
		if (live == 0) {
			liveItems.put(page, adapter.instantiateItem(container, page));
		} else {
			// The view moves to this position at the next layout.
			container.requestLayout();
		}
		liveCounts.put(page, live + 1);
		return liveItems.get(page);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		int page = position % getRealCount();
		int live = liveCounts.get(page) - 1;
		liveCounts.put(page, live);
		if (live == 0) {
			adapter.destroyItem(container, page, object);
			liveItems.remove(page);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return adapter.isViewFromObject(view, object);
	}
}
