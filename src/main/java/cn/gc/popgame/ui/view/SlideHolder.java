package cn.gc.popgame.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame around a row of the swipe list (R.id.slideHolder in information_item).
 */
public class SlideHolder extends FrameLayout {

	public SlideHolder(Context context) {
		super(context);
	}

	public SlideHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
