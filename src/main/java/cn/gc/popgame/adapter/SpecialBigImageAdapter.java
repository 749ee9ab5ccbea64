/*
 * Adapter that shows SpecialBean entries as picture rows with a title and an introduction. It
 * reuses the game list item layout but hides its icon frame and download button. getView inflates
 * or recycles a row and keeps the looked-up child views in a ViewHolder tag. showView then loads
 * the large picture through the shared ImageLoader and sets the text. Failures while binding are
 * contained inside getView, so a row is still returned.
 */
package cn.gc.popgame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.SpecialBean;
import cn.gc.popgame.utils.AnimateFirstDisplayListener;
import cn.gc.popgame.utils.ImageUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class SpecialBigImageAdapter extends BaseAdapter {
	LayoutInflater mInflater;
	List<SpecialBean> specialBeans;
	/**
	 * gameImageOptions uses game_detail_info_img for all three placeholder drawables and is the
	 * one passed when loading the row picture.
	 */
	DisplayImageOptions options,gameImageOptions;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	Context context;
	private class ViewHolder {
		ImageView gameShowImageView;
		TextView titleTextView;
		Button downloadButton;
		TextView gameIntroduction;
		FrameLayout fLayout;
	}

	public SpecialBigImageAdapter(Context context, List<SpecialBean> specialBeans) {
		this.context=context;
		mInflater = LayoutInflater.from(context);
		this.specialBeans = specialBeans;
		options = ImageUtils.getDisplayImageOptions(R.drawable.default_loading,
				R.drawable.default_loading, R.drawable.default_loading, true,true);
		gameImageOptions = ImageUtils.getDisplayImageOptions(R.drawable.game_detail_info_img,
				R.drawable.game_detail_info_img, R.drawable.game_detail_info_img, true,true);
	}

	@Override
	public int getCount() {
		return specialBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return specialBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Without a recycled row, the layout is inflated once and its child views are cached, so
		// recycled rows skip findViewById.
		if (contentView == null) {
			contentView = mInflater.inflate(
					R.layout.chess_home_game_list_item_sub, null);
			viewHolder = new ViewHolder();
			viewHolder.gameShowImageView = (ImageView) contentView
					.findViewById(R.id.game_short_big_bitmap);
			viewHolder.fLayout=(FrameLayout)contentView.findViewById(R.id.game_icon_layout);
			viewHolder.titleTextView = (TextView) contentView
					.findViewById(R.id.game_title);
			viewHolder.downloadButton = (Button) contentView
					.findViewById(R.id.download_button);
			viewHolder.gameIntroduction = (TextView) contentView
					.findViewById(R.id.game_introduction);
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}
		SpecialBean gameInfo = specialBeans.get(position);
		try {
			showView(gameInfo, viewHolder, position);
		} catch (Exception e) {
			// Any Exception from binding clears ImageLoader's in-memory cache and is logged, and
			// the row is still returned. Errors such as OutOfMemoryError are not caught here.
			ImageLoader.getInstance().clearMemoryCache();
			e.printStackTrace();
		}
		return contentView;
	}



	/**
	 * Loads pic_url into the large image view with the game placeholders and sets the title and
	 * introduction text.
	 */
	private void showView(SpecialBean specialBean, ViewHolder viewHolder, int position) throws Exception{

		ImageLoader.getInstance().displayImage(specialBean.getPic_url(), 
				viewHolder.gameShowImageView, gameImageOptions, animateFirstListener);
		viewHolder.titleTextView.setText(specialBean.getName());
		viewHolder.gameIntroduction.setText(specialBean.getInfo());
		// Both views are hidden on every bind, recycled rows included, so no row from this adapter
		// shows the icon frame or the download button.
		viewHolder.fLayout.setVisibility(View.GONE);
		viewHolder.downloadButton.setVisibility(View.GONE);
	}
}
