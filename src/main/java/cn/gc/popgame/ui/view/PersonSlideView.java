package cn.gc.popgame.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * List row whose content scrolls left to show a delete area past its right edge; shrink slides it
 * back closed.
 */
public class PersonSlideView extends LinearLayout {

	/**
	 * status: 0 closed, 1 sliding, 2 open.
	 */
	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	public PersonSlideView(Context context) {
		super(context);
	}

	public PersonSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void shrink() {
		if (getScrollX() != 0) {
			scrollTo(0, 0);
		}
	}
}
