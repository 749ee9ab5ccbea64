/*
 * A Gallery that, on finger release, makes its tracked images fully opaque again and restarts
 * GameHall's auto-slide.
 */
package cn.gc.popgame.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.gc.popgame.ui.activity.GameHall;

import java.util.List;

public class TopCutoverGallery extends Gallery{ 

	private List<ImageView> views;

	public TopCutoverGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TopCutoverGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	// 抬起时恢复透明度并继续轮播
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP acts here, and every event still goes to Gallery so scrolling keeps
		// working.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (views != null && !views.isEmpty()) {
				for (ImageView now : views) {
					now.setAlpha(255);
				}
			}
			Context context = getContext();
			// Auto-slide restarts only when the view sits inside a GameHall.
			if (context != null && context instanceof GameHall) {
				GameHall main = (GameHall) context;
				main.startSlide();
			}
		}
		return super.onTouchEvent(event);
	}

}
