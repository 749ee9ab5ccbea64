/*
 * List adapter that renders each DownloadAppItem as a card with a large preview image, an icon, a
 * badge, a title, an introduction and a download button. getView inflates a row or reuses one,
 * caches the child views in a ViewHolder tag, and passes binding to showView. The backing list is
 * shared with callers through getItems. DownloadButtonUtil receives the adapter itself along with
 * each item and button.
 */
package cn.gc.popgame.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.tools.screen.GcScreen;
import cn.gc.popgame.utils.AnimateFirstDisplayListener;
import cn.gc.popgame.utils.DownloadButtonUtil;
import cn.gc.popgame.utils.ImageUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

/***
 * 大图片静态游戏adapter
 * */
public class CommonBigImageAdapter extends BaseAdapter{
	
	Context context;
	List<DownloadAppItem> gameInfos;
	LayoutInflater mInflater;
	/**
	 * One listener instance is shared by every image request this adapter makes.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Icon options, passing default_loading for all three drawable arguments.
	 */
	DisplayImageOptions options;
	/**
	 * Options for the large preview, which use the game_detail_info_img drawable in all three
	 * drawable slots.
	 */
	DisplayImageOptions gameImageOptions;
	public CommonBigImageAdapter(Context context,List<DownloadAppItem> gameInfos){
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.gameInfos=gameInfos;
		
		options = ImageUtils.getDisplayImageOptions(R.drawable.default_loading, R.drawable.default_loading, 
				R.drawable.default_loading, true,true);
		
		gameImageOptions = ImageUtils.getDisplayImageOptions(R.drawable.game_detail_info_img, R.drawable.game_detail_info_img,
				R.drawable.game_detail_info_img, true, true);
	}
	@Override
	public int getCount() {
		return gameInfos.size();
	}
	@Override
	public Object getItem(int position) {
		return gameInfos.get(position);
	}
	
	/**
	 * Returns the live list, not a copy, so changes made through it show up after
	 * notifyDataSetChanged.
	 */
	public List<DownloadAppItem> getItems(){
		return gameInfos;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Sizes an icon or badge from the first two entries of the GcScreen.selectView result as width
	 * and height. It adds a right margin of the login_pad dimension and stretches the image to
	 * fill that box.
	 */
	private void setIconWidthHeight(ImageView iv){
		int [] array = GcScreen.getGcScreen(context).selectView(3, null);
		FrameLayout.LayoutParams lp  = new FrameLayout.LayoutParams(array[0], array[1]);
		lp.rightMargin = (int)context.getResources().getDimension(R.dimen.login_pad);
		iv.setLayoutParams(lp);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
	}
	
	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		ViewHolder viewHolder;
		// Sizing and view lookups run only when a row is inflated; a recycled row keeps the params
		// and holder set up the first time.
		if (contentView == null) {
			contentView = mInflater.inflate(R.layout.chess_home_game_list_item_sub, null);
			viewHolder = new ViewHolder();
			viewHolder.gameShowImageView = (ImageView)contentView.findViewById(R.id.game_short_big_bitmap);
			viewHolder.giftImageView=(ImageView)contentView.findViewById(R.id.gift_flag);
			setIconWidthHeight(viewHolder.giftImageView);
			viewHolder.iconImageView = (ImageView)contentView.findViewById(R.id.game_icon); 
			setIconWidthHeight(viewHolder.iconImageView);
			viewHolder.titleTextView = (TextView)contentView.findViewById(R.id.game_title);
			viewHolder.downloadButton = (Button)contentView.findViewById(R.id.download_button);
			viewHolder.gameIntroduction = (TextView)contentView.findViewById(R.id.game_introduction);
			contentView.setTag(viewHolder);
		}else {
			viewHolder =(ViewHolder)contentView.getTag();
		}
		//游戏实例
		DownloadAppItem gameInfo = gameInfos.get(position);
		// Any exception during binding clears ImageLoader's memory cache and is printed. The row
		// is still returned, possibly only partly bound, and the exception does not propagate.
		try {
			showView(gameInfo,viewHolder,position);
		} catch (Exception e) {
			ImageLoader.getInstance().clearMemoryCache();
			e.printStackTrace();
		}
		return contentView;
	}
	
	private void showView(DownloadAppItem gameInfo,ViewHolder viewHolder,int position) throws Exception{
		// An empty pic_url hides the icon; the displayImage call below still runs for it.
		if(TextUtils.isEmpty(gameInfo.getPic_url())){
			viewHolder.iconImageView.setVisibility(View.GONE);
		}else{
			viewHolder.iconImageView.setVisibility(View.VISIBLE);
		}
		ImageLoader.getInstance().displayImage(gameInfo.getPic_url(), viewHolder.iconImageView,options,animateFirstListener);
    	// The large preview is loaded on every bind, with no check for an empty URL.
    	ImageLoader.getInstance().displayImage(gameInfo.getPic_big(),viewHolder.gameShowImageView,gameImageOptions,animateFirstListener);
		// Pack_offtime values 1 to 6 pick the matching jbicon drawable; for example, 4 shows
		// jbicon4. Any other value, including 0, hides the badge, so a recycled row never keeps an
		// old badge.
		if(gameInfo.getPack_offtime()==6){
			viewHolder.giftImageView.setVisibility(View.VISIBLE);
			viewHolder.giftImageView.setImageResource(R.drawable.jbicon6);
		}else if(gameInfo.getPack_offtime()==5){
    		viewHolder.giftImageView.setVisibility(View.VISIBLE);
    		viewHolder.giftImageView.setImageResource(R.drawable.jbicon5);
    	}else if(gameInfo.getPack_offtime()==4){
    		viewHolder.giftImageView.setVisibility(View.VISIBLE);
    		viewHolder.giftImageView.setImageResource(R.drawable.jbicon4);
    	}else if(gameInfo.getPack_offtime()==3){
    		viewHolder.giftImageView.setVisibility(View.VISIBLE);
    		viewHolder.giftImageView.setImageResource(R.drawable.jbicon3);
    	}else if(gameInfo.getPack_offtime()==2){
    		viewHolder.giftImageView.setVisibility(View.VISIBLE);
    		viewHolder.giftImageView.setImageResource(R.drawable.jbicon2);
    	}else if(gameInfo.getPack_offtime()==1){
    		viewHolder.giftImageView.setVisibility(View.VISIBLE);
    		viewHolder.giftImageView.setImageResource(R.drawable.jbicon1);
    	}else{
    		viewHolder.giftImageView.setVisibility(View.GONE);
    	}
		viewHolder.titleTextView.setText(gameInfo.getName());
		viewHolder.gameIntroduction.setText(gameInfo.getInfo());
		int state = gameInfo.getDownloadState();
    	// A fresh listener is attached on every bind, so a recycled button acts on this row's item
    	// and position rather than the one it showed before.
    	viewHolder.downloadButton.setOnClickListener(new DownloadButtonUtil(gameInfo, viewHolder.downloadButton, position,context, this,false));
    	// The button's look follows the item's stored download state, which is read just above.
    	DownloadButtonUtil.setButtonStates(gameInfo, context, viewHolder.downloadButton, state, this);
	}
	
	/**
	 * Child views of one inflated row, stored as its tag so later binds skip the findViewById
	 * lookups.
	 */
	private class ViewHolder{
		ImageView gameShowImageView;
		ImageView giftImageView;
		ImageView iconImageView;
		TextView titleTextView;
		Button downloadButton;
		TextView gameIntroduction;
	}
}
