/*
 * Inflates a title and content text pair in either constructor and fills them from a BottomBean
 * through setData.
 */
package cn.gc.popgame.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.BottomBean;

public class WorldCupActivityView extends LinearLayout
{
	Context context;
	TextView titleView;
	TextView contenView;
	
	public WorldCupActivityView(Context context)
	{
		super(context);
		this.context = context;
		initView();
	}
	
	public WorldCupActivityView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	/**
	 * Can be called any time after construction, since both constructors inflate the views; bb
	 * must not be null because its getters are called directly.
	 */
	public void setData(BottomBean bb)
	{
		titleView.setText(bb.getTit());
		contenView.setText(bb.getTxt());
	}
	
	private void initView()
	{
		LayoutInflater.from(context).inflate(R.layout.world_cup_activity_info_layout, this);
		titleView = (TextView) findViewById(R.id.quesion_title);
		contenView = (TextView) findViewById(R.id.quesion_content);
	}
}
