/*
 * A ScrollView that reports to a single GameHallScrollListener. Every scroll change passes the new
 * top offset to move(). An over-scroll that ends at or near the bottom of the content calls
 * ScrollBottom(). The stored screen width, read from ShareData in every constructor, decides how
 * early the bottom counts as reached.
 */
package cn.gc.popgame.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import cn.gc.popgame.tools.sharedata.ShareData;

public class GameHallScrollView extends ScrollView{
	
	private Context mContext;
	
	private GameHallScrollListener msl;
	
	private int width; 
    private int height; 
	
	/**
	 * Margin in pixels before the true content end; it stays 0 unless the width lies between 320
	 * and 479, and once set to 30 it is not reset.
	 */
	private int sheight = 0;

	public GameHallScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		ShareData.init(mContext);
		width = ShareData.getShareIntData("layoutwidth");
		height = ShareData.getShareIntData("layoutHeight");
	}
	
	public GameHallScrollView(Context context) {
		super(context);
		this.mContext = context;
		ShareData.init(mContext);
		width = ShareData.getShareIntData("layoutwidth");
		height = ShareData.getShareIntData("layoutHeight");
	}
	
	public GameHallScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		ShareData.init(mContext);
		width = ShareData.getShareIntData("layoutwidth");
		height = ShareData.getShareIntData("layoutHeight");
	}

	@SuppressLint("NewApi")
	@Override
	protected void onOverScrolled(int scrollX, int scrollY,
			boolean clampedX, boolean clampedY) {
		
		
		
		if(width<480&&width>=320){
			sheight = 30;
		}
		
		// Example: with scrollY 1500 and height 800 the sum is 2300, which reaches a 2330 range
		// only when sheight is 30, so small screens fire slightly early.
		if(msl != null && getScrollY()+getHeight()>=computeVerticalScrollRange()-sheight){
			msl.ScrollBottom();
		}
		
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}
	
	public void setOnGameHallScrollListener(GameHallScrollListener sl){
		msl = sl;
	}
	
	public interface GameHallScrollListener{
		public void ScrollBottom();
		public void move(int scrollY);
	}
	/**
	 * The listener receives only the new vertical offset t; the old offsets are ignored.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
	super.onScrollChanged(l, t, oldl, oldt);
	if (msl != null) {
		msl.move(t);
	}
	}
	
}
