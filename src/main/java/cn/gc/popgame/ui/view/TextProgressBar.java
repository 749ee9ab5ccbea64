/*
 * Draws a line of text centred over the bar's own drawing: setText stores the text and asks for a
 * redraw, and onDraw measures it each time with the white 14sp anti-aliased paint built by both
 * constructors.
 */
package cn.gc.popgame.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * ProgressBar that draws a line of text centred over the bar, such as the download state.
 */
public class TextProgressBar extends ProgressBar {

	private String text = "";
	private Paint mPaint;

	public TextProgressBar(Context context) {
		super(context);
		initPaint();
	}

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
	}

	public void setText(String text) {
		this.text = text;
		// postInvalidate, unlike invalidate, may be called from a thread other than the UI thread,
		// such as download progress callbacks.
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = new Rect();
		mPaint.getTextBounds(text, 0, text.length(), rect);
		// Subtracting the text bounds' centre from the view's centre puts the middle of the glyphs
		// at the middle of the bar, not the baseline: with height 40 and bounds top -10, bottom 0,
		// centerY is -5, so the baseline goes at y 25.
		canvas.drawText(text, getWidth() / 2 - rect.centerX(), getHeight() / 2 - rect.centerY(),
				mPaint);
	}
}
