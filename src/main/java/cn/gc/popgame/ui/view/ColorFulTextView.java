/*
 * TextView that draws a thin frame in a caller-chosen color over its normal text; setColor stores
 * the color and invalidates so onDraw repaints the frame.
 */
package cn.gc.popgame.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class ColorFulTextView extends TextView {

	/**
	 * Defaults to 0, a fully transparent ARGB value, so no frame is visible until setColor is
	 * called.
	 */
	private int color;

	public ColorFulTextView(Context context) {
		super(context);
	}

	public ColorFulTextView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		Paint paint = new Paint();
		paint.setColor(color);
		// Right and bottom edges sit at width-2 and height-2, so on a 100x40 view the frame spans
		// x 0 to 98 and y 0 to 38.
		canvas.drawLine(0, 0, this.getWidth() - 2, 0, paint);// 上
		canvas.drawLine(0, 0, 0, this.getHeight() - 2, paint);// 左
		canvas.drawLine(this.getWidth() - 2, 0, this.getWidth() - 2,
				this.getHeight() - 2, paint);// 右
		canvas.drawLine(0, this.getHeight() - 2, this.getWidth() - 2,
				this.getHeight() - 2, paint);// 下

	}
}
