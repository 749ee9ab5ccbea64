package cn.gc.popgame.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cn.gc.popgame.R;

import java.io.Serializable;

/**
 * Side menu: a centre view over a right menu view. showRightView slides the centre left by the
 * menu's width to open the menu, and back to close it. The menu fills the width but for
 * R.dimen.slidingmenu_offset on its left, so that strip of the centre stays in view while open.
 * It is Serializable only to travel in Bundles inside the process; its views are not serialized.
 */
public class SlidingMenus extends RelativeLayout implements Serializable {

	private static final long serialVersionUID = 1L;

	/** true while the right menu is open */
	public static boolean hasClickRight = false;

	private transient View mCenterView;
	private transient View mRightView;

	public SlidingMenus(Context context) {
		super(context);
		hasClickRight = false;
	}

	public SlidingMenus(Context context, AttributeSet attrs) {
		super(context, attrs);
		hasClickRight = false;
	}

	/**
	 * Adds the menu under the centre view; it stays hidden until the menu opens.
	 */
	public void setRightView(View view) {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.leftMargin = getResources().getDimensionPixelSize(R.dimen.slidingmenu_offset);
		view.setVisibility(View.INVISIBLE);
		addView(view, params);
		mRightView = view;
	}

	public void setCenterView(View view) {
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mCenterView = view;
	}

	/**
	 * Opens the right menu when it is closed and closes it when it is open.
	 */
	public void showRightView() {
		hasClickRight = mRightView.getVisibility() != View.VISIBLE;
		if (hasClickRight) {
			mRightView.setVisibility(View.VISIBLE);
			mCenterView.setTranslationX(-mRightView.getWidth());
		} else {
			mCenterView.setTranslationX(0);
			mRightView.setVisibility(View.INVISIBLE);
		}
	}
}
