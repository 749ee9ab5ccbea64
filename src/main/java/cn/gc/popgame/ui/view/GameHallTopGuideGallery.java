package cn.gc.popgame.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Gallery of the game hall's top guide images.
 */
public class GameHallTopGuideGallery extends Gallery {

	public GameHallTopGuideGallery(Context context) {
		super(context);
	}

	public GameHallTopGuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
