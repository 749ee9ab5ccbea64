/*
 * Inflates choice_item_view into itself and exposes its picture, caption and container as public
 * fields, so the caller fills and styles them directly. Only the XML-style constructor exists, so
 * instances need an AttributeSet or come from a layout file.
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
 * @desc 游戏大厅：精品推荐展示子控件ItemView
 * @class GameHallChoiceItemView.java
 */
public class GameHallChoiceItemView extends LinearLayout{

	  /**
	   * These three fields are looked up once during construction and are never reassigned
	   * afterwards.
	   */
	  public ImageView imageview;
	  public TextView text;
	
	  public LinearLayout layout;
	  
		
	  
	  private Context mContext;
	  
	  public GameHallChoiceItemView(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.mContext = context;
			initView(mContext);
		}
		
		
		private void initView(Context context) {
			LayoutInflater.from(context).inflate(R.layout.choice_item_view, this);
			imageview = (ImageView) findViewById(R.id.choice_mall_imageview);
			text = (TextView) findViewById(R.id.choice_small_textview);
			layout = (LinearLayout) findViewById(R.id.choice_small_linearlayout);
		}
}
