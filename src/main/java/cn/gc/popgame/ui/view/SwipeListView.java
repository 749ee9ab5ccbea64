package cn.gc.popgame.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.gc.popgame.R;

/**
 * ListView whose rows slide left to reveal what lies behind their front view (the row's
 * R.id.front). One row is open at a time. The mode and action values are those of the SwipeListView
 * attrs: mode 0 none, 1 both, 2 right, 3 left; action 0 reveal, 1 dismiss. Only left swipes are
 * made. offsetLeft is the width of the front view left in view when a row is open.
 */
public class SwipeListView extends ListView {

	public static final int SWIPE_MODE_BOTH = 1;
	public static final int SWIPE_MODE_LEFT = 3;
	public static final int SWIPE_ACTION_DISMISS = 1;

	private SwipeListViewListener swipeListViewListener;
	private int swipeMode = SWIPE_MODE_BOTH;
	private int swipeActionLeft = 0;
	private int offsetLeft = 0;
	private int animationTime = 0;
	private boolean swipeOpenOnLongPress = false;

	private int touchSlop;
	private float downX;
	private float downY;
	private int downPosition = INVALID_POSITION;
	private boolean swiping = false;
	private View swipeFront;
	private int openedPosition = INVALID_POSITION;

	public SwipeListView(Context context) {
		super(context);
		init(context);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A recycled row must not keep the slide of the row it showed before.
		setRecyclerListener(new RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				View front = view.findViewById(R.id.front);
				if (front != null && front.getTranslationX() != 0) {
					front.setTranslationX(0);
					openedPosition = INVALID_POSITION;
				}
			}
		});
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (swipeOpenOnLongPress && canSwipeLeft()) {
					openAnimate(position);
					return true;
				}
				return false;
			}
		});
	}

	public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
		this.swipeListViewListener = swipeListViewListener;
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	public void setSwipeActionLeft(int swipeActionLeft) {
		this.swipeActionLeft = swipeActionLeft;
	}

	public void setOffsetLeft(int offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void setAnimationTime(int animationTime) {
		this.animationTime = animationTime;
	}

	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
		this.swipeOpenOnLongPress = swipeOpenOnLongPress;
	}

	/**
	 * Slides the row's front view back over it.
	 */
	public void closeAnimate(int position) {
		moveFront(position, 0);
		if (openedPosition == position) {
			openedPosition = INVALID_POSITION;
			if (swipeListViewListener != null) {
				swipeListViewListener.onClosed(position, false);
			}
		}
	}

	/**
	 * Removes the row: the listener's onDismiss gets the position and updates the data.
	 */
	public void dismiss(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			View front = getChildAt(i).findViewById(R.id.front);
			if (front != null) {
				front.setTranslationX(0);
			}
		}
		openedPosition = INVALID_POSITION;
		if (swipeListViewListener != null) {
			swipeListViewListener.onDismiss(new int[] { position });
		}
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (swipeListViewListener != null) {
			swipeListViewListener.onClickFrontView(position);
		}
		return super.performItemClick(view, position, id);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (trackSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (trackSwipe(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private boolean canSwipeLeft() {
		return swipeMode == SWIPE_MODE_BOTH || swipeMode == SWIPE_MODE_LEFT;
	}

	private int getRevealWidth() {
		return getWidth() - offsetLeft;
	}

	private View getFrontView(int position) {
		View row = getChildAt(position - getFirstVisiblePosition());
		return row == null ? null : row.findViewById(R.id.front);
	}

	private void moveFront(int position, float x) {
		View front = getFrontView(position);
		if (front == null) {
			return;
		}
		if (animationTime > 0) {
			front.animate().translationX(x).setDuration(animationTime);
		} else {
			front.setTranslationX(x);
		}
	}

	private void openAnimate(int position) {
		if (openedPosition != INVALID_POSITION && openedPosition != position) {
			closeAnimate(openedPosition);
		}
		moveFront(position, -getRevealWidth());
		openedPosition = position;
		if (swipeListViewListener != null) {
			swipeListViewListener.onOpened(position, false);
		}
	}

	/**
	 * Follows a sideways drag on a row: left to open it, right to close an open one. Returns true
	 * for the events of a drag, which the list itself then no longer sees.
	 */
	private boolean trackSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			swiping = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			float deltaX = ev.getX() - downX;
			boolean opened = downPosition == openedPosition;
			if (!swiping) {
				if (downPosition == INVALID_POSITION || !canSwipeLeft()
						|| Math.abs(deltaX) <= Math.abs(ev.getY() - downY)
						|| !(deltaX < -touchSlop || (opened && deltaX > touchSlop))) {
					return false;
				}
				swipeFront = getFrontView(downPosition);
				if (swipeFront == null) {
					return false;
				}
				swiping = true;
				// The list drops the press it started on this row.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			float start = opened ? -getRevealWidth() : 0;
			swipeFront.setTranslationX(Math.max(-getRevealWidth(), Math.min(0, start + deltaX)));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!swiping) {
				return false;
			}
			swiping = false;
			if (swipeFront.getTranslationX() < -getRevealWidth() / 2) {
				if (swipeActionLeft == SWIPE_ACTION_DISMISS) {
					dismiss(downPosition);
				} else {
					openAnimate(downPosition);
				}
			} else {
				closeAnimate(downPosition);
			}
			return true;
		}
		return false;
	}
}
