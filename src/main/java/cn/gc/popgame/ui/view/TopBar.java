/*
 * Builds a title bar with a back button, search and download buttons, and a centre area that shows
 * either text or a logo image. initView inflates the layout, looks up the child views, sets a
 * default text size and binds one click class to the three buttons. TopBarButtonClick sends each
 * click to the OnTopBarListener by view id, so a listener must be set before the first click. The
 * public setters switch visibility, icons, margins, text size and background.
 */
package cn.gc.popgame.ui.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.utils.DownloadSpaceClick;

public class TopBar extends LinearLayout {
	private Context mContext;
	private OnTopBarListener mOnTopBarListener;
	/**
	 * topbar_center_layout_image holds the logo image; the text frame and this layout are shown or
	 * hidden as a pair.
	 */
	private RelativeLayout topbarRightLayout,topbar_center_layout_image,topbarLeftLayout;	// 下载，搜索  头部中间
	private ImageView topbarSearchButton,topbarLineImage,topbarDownloadImage,topbarLeftButton;	// 后退 搜索  下线
	private FrameLayout topbarCenterLayout,topbar_center_layout; // 中间内容
	private TextView topbarCenterText;	// 中间文字
	
	/**
	 * Holds the last bold flag passed to setCenterTextSize.
	 */
	private boolean isTextChange=true;
	private boolean isShowLogoText=false;	// 是否显示中间文字
	private boolean backgroundIsBule=false;	// 背景是不是蓝色
	
	public TopBar(Context context) {
		super(context);
        this.mContext = context;
        initView(context); 
	}

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		 this.mContext = context; 
		 initView(context); 
	}
	
	private void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.topbar, this);
		// The default background; setBackgroundIsBule(false) sets this same drawable again.
		setBackgroundResource(R.drawable.bar_title);
		topbarLeftLayout = (RelativeLayout) findViewById(R.id.topbar_left_layout);
		topbarRightLayout = (RelativeLayout) findViewById(R.id.topbar_right_layout);
		// topbar_center_layout and topbarCenterLayout are looked up by the same id, so both name
		// one FrameLayout.
		topbar_center_layout = (FrameLayout) findViewById(R.id.topbar_center_layout);
		topbarLeftButton =  (ImageView) findViewById(R.id.topbar_left_button);
		topbarCenterLayout = (FrameLayout) findViewById(R.id.topbar_center_layout);
		topbarCenterText = (TextView) findViewById(R.id.topbar_center_text);
		topbarSearchButton = (ImageView) findViewById(R.id.topbar_search_button);
		topbarLineImage = (ImageView)findViewById(R.id.topbar_line_image);
		topbarDownloadImage = (ImageView)findViewById(R.id.topbar_download_image);
		topbar_center_layout_image = (RelativeLayout) findViewById(R.id.topbar_center_layout_image);
		// Default centre text is size 22 and not bold; this runs after the lookups because it uses
		// topbarCenterText.
		setCenterTextSize((float)22, false);	// 设置默认文字大小
		initEvent();
	}
	
	private void initEvent(){
		// The back action is bound to the whole left layout, not only the button image, so a tap
		// anywhere in it counts.
		topbarLeftLayout.setOnClickListener(new TopBarButtonClick());
		topbarSearchButton.setOnClickListener(new TopBarButtonClick());
		topbarDownloadImage.setOnClickListener(new TopBarButtonClick());
	}
	
    public void setOnTopBarListener(OnTopBarListener onTopBarListener) {
            this.mOnTopBarListener = onTopBarListener;
    }

    /**
     * Returns the listener with no null check, so each click path relies on setOnTopBarListener
     * having run first.
     */
    private OnTopBarListener getOnTopBarListener() {
            return mOnTopBarListener;
    }

	// topbar监听回调
    public interface OnTopBarListener {
    	public void onTopBarLeftBackBtn();
    	public void onTopBarSearchBtn();
    	public void onTopBarDownloadBtn();
    }
    
    /**
     * Extends DownloadSpaceClick, so its onSpaceClick hook receives the clicks instead of a plain
     * onClick.
     */
    private class TopBarButtonClick extends DownloadSpaceClick{
		@Override
		public void onSpaceClick(View view) {
			// Dispatch is by view id, so these cases must match the ids bound in initEvent.
			switch (view.getId()) {
				case R.id.topbar_left_layout:		//后退按钮
					getOnTopBarListener().onTopBarLeftBackBtn();
					break;
				case R.id.topbar_search_button:	//搜索按钮
					getOnTopBarListener().onTopBarSearchBtn();
					break;
				case R.id.topbar_download_image: //下载按钮
					getOnTopBarListener().onTopBarDownloadBtn();
					break;
				default:
					break;
			}
		}
    }
    
    /** 设置中间内容
     * @param str
     */
    public void setCenterText(String str){
    	// Showing text always hides the logo image.
    	topbar_center_layout_image.setVisibility(GONE);
    	topbar_center_layout.setVisibility(VISIBLE);
    	try{
    		// Strings longer than 10 characters are cut to 9 plus "...": a 12-character title
    		// shows 9 characters and the dots, while a 10-character one shows whole.
    		if (str.length()>10) {
    			topbarCenterText.setText(str.substring(0,9)+"...");
    		}else{
    			topbarCenterText.setText(str);
    		}
    	}catch(Exception e){
    		// A null string throws on length(); it is caught here, so the old text stays and the
    		// logo stays hidden.
    		e.printStackTrace();
    	}
    	
    }
    
    /** 设置中间文字大小
     * @param f
     * @param is 是否加粗
     */
    public void setCenterTextSize(float f,boolean is){
    	isTextChange = is;
    	topbarCenterText.setTextSize(f);
		TextPaint tp = topbarCenterText.getPaint();  
		// Fake bold draws heavier strokes with the current font instead of switching to a bold
		// typeface.
		tp.setFakeBoldText(isTextChange);
		// Redraws the bar so the paint change shows at once.
		invalidate();
    }
    
    /**设置下载按钮
     * @param id
     */
    public void setDownloadBtn(int id){
    	// Each icon setter also makes its view visible, so calling it alone is enough to show the
    	// button.
    	topbarDownloadImage.setVisibility(VISIBLE);
    	topbarDownloadImage.setImageResource(id);
    }
    
    /**设置搜索按钮
     * @param id
     */
    public void setSearchBnt(int id){
    	topbarSearchButton.setVisibility(VISIBLE);
    	topbarSearchButton.setImageResource(id);
    }
    
    /**设置后退按钮
     * @param id
     */
    public void setLeftBnt(int id){
    	topbarLeftButton.setVisibility(VISIBLE);
    	topbarLeftButton.setImageResource(id);
    }
    
    /**设置右边layout 外层 右边margin值
     * @param vaule  传入右边距
     */
    public void setMarRight(int vaule){
    	// New layout params replace the old ones, so any rules set in the layout XML for the right
    	// layout are lost and only the rules below apply.
    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    	lp.setMargins(0, 0, vaule, 0);
    	lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	lp.addRule(RelativeLayout.CENTER_VERTICAL);
    	topbarRightLayout.setLayoutParams(lp);
		//使其内容相对于自己的布局按右对齐
		topbarRightLayout.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
    }
    
    /** 设置显示中间内容图片
     * @param b
     */
    public void setCenterImageStatus(boolean b){
    	// Swaps between the center text frame and the image layout.
    	topbar_center_layout.setVisibility(b ? GONE : VISIBLE);
    	// The two areas are never both visible after this call.
    	topbar_center_layout_image.setVisibility(b ? VISIBLE : GONE);
    }
    
    /**设置右边按钮 显示与隐藏
     * @param b true为显示 false为隐藏
     */
    public void setRightAllBntStatus(boolean b){
    	// GONE frees the buttons' space in the bar, while INVISIBLE keeps the space of the view it
    	// hides.
    	if(b){
    		topbarSearchButton.setVisibility(VISIBLE);
    		topbarLineImage.setVisibility(INVISIBLE);
    		topbarDownloadImage.setVisibility(VISIBLE);
    	}else{
    		topbarSearchButton.setVisibility(GONE);
    		topbarLineImage.setVisibility(INVISIBLE);
    		topbarDownloadImage.setVisibility(GONE);
    	}
    	
    }
    
    /** 设置右边下划线是否显示
     * @param b
     */
    public void topbarLineImageStatus(boolean b){
    	if(b){
    		topbarLineImage.setVisibility(INVISIBLE);
    	}else{
    		topbarLineImage.setVisibility(INVISIBLE);
    	}
    }
    
    /** 设置是否显示logo和中间字体
     * @param b
     */
    public void setShowLogoText(boolean b){
    	// Only the image layout changes here; the text frame keeps its visibility, unlike
    	// setCenterImageStatus.
    	isShowLogoText = b;
    	if(isShowLogoText){
    		topbar_center_layout_image.setVisibility(VISIBLE);
    	}else{
    		topbar_center_layout_image.setVisibility(GONE);
    	}
    }
    
    /** 设置背景是否为蓝色
     * @param b
     */
    public void setBackgroundIsBule(boolean b){
    	// The flag is stored but only read here to choose the drawable.
    	backgroundIsBule = b;
    	if(backgroundIsBule){
    		setBackgroundResource(R.drawable.blue_bar_title);
    	}else{
    		setBackgroundResource(R.drawable.bar_title);
    	}
    }
    
}
