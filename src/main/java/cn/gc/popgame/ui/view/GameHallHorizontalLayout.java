/*
 * Lays out a row of adapter items without any recycling: setAdapter asks the
 * GameHallHorizontalAdapter for every item view up front. Each view gets left and right padding
 * chosen from the stored screen width and is appended to this horizontally oriented LinearLayout.
 * setAdapter never removes existing children, so a second call appends a second full set.
 */
package cn.gc.popgame.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.gc.popgame.adapter.GameHallHorizontalAdapter;
import cn.gc.popgame.tools.sharedata.ShareData;

/**
 * @desc 游戏大厅：排行榜横向滚动控件 水平布局
 * @class GameHallHorizontalLayout.java
 */
public class GameHallHorizontalLayout extends LinearLayout  {

	private Context mContext;
	
	private GameHallHorizontalAdapter adapter;
	
	
	
	public GameHallHorizontalLayout(Context context) {
		super(context);
		this.mContext = context;
		initView(mContext);
	}

	public GameHallHorizontalLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView(mContext);
	}
	private void initView(Context context){
		
	}
	
	/**
	 * The adapter must already hold its data, because the children are built once here and are not
	 * rebuilt later.
	 */
	public void setAdapter(GameHallHorizontalAdapter adapter) {
		this.adapter = adapter;
		int count = adapter.getCount();
		
		for (int i = 0; i < count; i++) {
			// No convertView and no parent are passed, so the adapter has to inflate a fresh view
			// for each position.
			View v = adapter.getView(i, null, null);
			setViewpading(v);
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			this.setOrientation(LinearLayout.HORIZONTAL);
			this.addView(v);
		}
	}
	
	private void setViewpading(View view){
		// The width is read again from ShareData for every child.
		ShareData.init(mContext);
		int width = ShareData.getShareIntData("layoutwidth");

		// Padding is in raw pixels: width 1080 gives 35, 720 or 640 gives 22, 500 gives 16, and
		// anything below 480 gives 10.
		if(width>=1080){
			view.setPadding(35, 0, 35, 0);
		}else if(width<1080&&width>=720){
			view.setPadding(22, 0, 22, 0);
		}else if(width<720&&width>=640){
			view.setPadding(22, 0, 22, 0);
		}else if(width<640&&width>=480){
			view.setPadding(16, 0, 16, 0);
		}else if(width<480&&width>=320){
			view.setPadding(10, 0, 10, 0);
		}else{
			view.setPadding(10, 0, 10, 0);
		}
			
			
	}
}
