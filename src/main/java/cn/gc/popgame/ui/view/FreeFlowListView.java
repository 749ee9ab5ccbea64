/*
 * Plain LinearLayout subclass that adds no drawing or layout logic; it only exposes the XML
 * inflation constructors.
 */
package cn.gc.popgame.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class FreeFlowListView extends LinearLayout {

	private View.OnClickListener onClickListener = null;

	public FreeFlowListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The three-argument LinearLayout constructor needs API level 11, so the lint warning is
	 * suppressed.
	 */
	@SuppressLint("NewApi")
	public FreeFlowListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
