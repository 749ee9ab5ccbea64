package cn.gc.popgame.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that does not scroll: it takes the height of all its rows, for use inside a scrolling
 * page.
 */
public class DCMyGameMyGridView extends GridView {

	public DCMyGameMyGridView(Context context) {
		super(context);
	}

	public DCMyGameMyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
