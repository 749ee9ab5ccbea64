/*
 * Builds one game row for a game list: the row inflates its own layout, reads the stored screen
 * size and sizes the icon from the GcScreen helper. setData then fills the row from a
 * GameCircleBean, loading the picture through the shared Universal Image Loader singleton. Tapping
 * the row opens NewsDetailActivity for the bound bean, so setData must run before any tap, and the
 * view must be built with a GameHall context. setCirclegameLoadView shows or removes the loading
 * overlay independently of the data.
 */
package cn.gc.popgame.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.GameCircleBean;
import cn.gc.popgame.tools.screen.GcScreen;
import cn.gc.popgame.tools.sharedata.ShareData;
import cn.gc.popgame.ui.activity.GameHall;
import cn.gc.popgame.ui.activity.NewsDetailActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 *@desc  游戏列表 游戏item
 *@class GameCircleView.java
 */
public class GameCircleView extends LinearLayout{
	
	/**
	 * Used to build the tap Intent and cast to GameHall for startActivity, so a context of any
	 * other type makes a tap throw ClassCastException.
	 */
	private Context mContext;
	/**根布局*/
	private LinearLayout glayout;
	/**根布局2*/
	private RelativeLayout gameItemRLayout;
	/**内容imageview*/
	private ImageView gameItemIcon;
	/**游戏标题文本*/
	private TextView gameItemLable;
	/**游戏信息文本*/
	private TextView gameItemContent;
	/**行状态标签*/
	private ImageView gameItemFlag;
	
	private GameCircleBean mBean;
	
	private ImageLoader imageLoader;
	
	/**
	 * Read from ShareData key "layoutwidth" during construction; setData uses it to choose the
	 * text sizes.
	 */
	private int width; 
    private int height; 
    RelativeLayout mCirclegameLoadView;
	public GameCircleView(Context context) {
		super(context);
		this.mContext = context;
		initView(mContext);
	}
	
	public GameCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView(mContext);
	}
	
	private void initView(Context context) {
		
		// ShareData is initialised with this context before the two integer reads below.
		ShareData.init(mContext);
		width = ShareData.getShareIntData("layoutwidth");
		height = ShareData.getShareIntData("layoutHeight");
		
		// Passing this as root attaches the inflated children to this LinearLayout, which is why
		// the findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.game_item, this);
		glayout = (LinearLayout) findViewById(R.id.game_circle_layout);
		gameItemRLayout = (RelativeLayout) findViewById(R.id.game_item_rl);
		
		gameItemIcon = (ImageView) findViewById(R.id.game_item_icon);
		gameItemLable = (TextView) findViewById(R.id.game_item_lable);
		
		gameItemContent = (TextView) findViewById(R.id.game_item_content);
		gameItemFlag = (ImageView) findViewById(R.id.game_item_flag);
		mCirclegameLoadView = (RelativeLayout)findViewById(R.id.circlegame_load_view);
		initImageLoader();
		glayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(mContext,NewsDetailActivity.class);
				intent.putExtra("from_class", 0);
				// The bean's id is sent as "news_url" and "from_class" is 0; mBean is only set by
				// setData.
				intent.putExtra("news_url", mBean.getId());
				((GameHall)mContext).startActivity(intent);
			}
		});
		
		// The first two entries of the returned array become the icon's width and height in
		// pixels.
		int[] selected = GcScreen.getGcScreen(mContext).selectView(4, null);
		gameItemIcon.setLayoutParams(new android.widget.LinearLayout.LayoutParams(selected[0], 
				selected[1]));
		setBackgroundResource(R.drawable.search_list_view_background);
	}
	
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
	}
	/**
	 * @desc 图片显示配置：缓存到磁盘，不缓存到内存
	 * @return DisplayImageOptions
	 */
	public DisplayImageOptions getDisplayImageOptions() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheOnDisc(true);
		builder.cacheInMemory(false);
		DisplayImageOptions options = builder.build();
		return options;
	}
	
	/**
	 * true shows the overlay; false uses GONE, so the overlay also stops taking up layout space.
	 */
	public void setCirclegameLoadView(boolean flag){
		if(flag){
			mCirclegameLoadView.setVisibility(View.VISIBLE);
		}else{
			mCirclegameLoadView.setVisibility(View.GONE);
		}
	}
	
	public void setData(GameCircleBean bean){
		this.mBean = bean;
		
		// Each call builds new options with disk caching on and memory caching off, and the load
		// runs through the singleton loader.
		imageLoader.displayImage(bean.getPic_url(), gameItemIcon, getDisplayImageOptions());
		// Example: width 360 gives a 15sp title and 12sp info text; width 480 or 240 keeps the
		// sizes from the layout XML.
		if(width<480&&width>=320){
			gameItemLable.setTextSize(15);
			gameItemContent.setTextSize(12);
		}
		gameItemLable.setText(bean.getName());
		gameItemContent.setText(bean.getInfo());
	}
}
