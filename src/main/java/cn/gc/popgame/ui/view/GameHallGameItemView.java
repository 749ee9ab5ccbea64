/*
 * Inflates choice_item_view2 into itself and exposes one image and two text views as public fields
 * that the caller fills. Only the constructor taking an AttributeSet exists, so the view is meant
 * to be created from layout XML.
 */
package cn.gc.popgame.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gc.popgame.R;

/**
 * @desc 游戏大厅：排行榜展示子控件ItemView
 * @class GameHallGameItemView.java
 */
public class GameHallGameItemView extends LinearLayout{

	  public ImageView imageview;
	  public TextView text;
	  /**
	   * Second text view, found by id choice_small_textview3 and filled by the caller.
	   */
	  public TextView text1;
	  
	  private Context mContext;
	  
	  public GameHallGameItemView(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.mContext = context;
			initView(mContext);
		}
		
		
		private void initView(Context context) {
			LayoutInflater.from(mContext).inflate(R.layout.choice_item_view2, this);
			imageview = (ImageView) findViewById(R.id.choice_mall_imageview1);
			text = (TextView) findViewById(R.id.choice_small_textview2);
			text1 = (TextView) findViewById(R.id.choice_small_textview3);
			
		}
}
