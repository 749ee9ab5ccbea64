/*
 * Lists play methods as rows with an icon, a title and a short message, recycling views through a
 * ViewHolder kept in each row's tag. The icon is sized from GcScreen once, when the row is
 * inflated. Every bind loads the item's picture URL through the shared ImageLoader, with
 * default_loading shown while the image loads, when the URL is empty and when loading fails.
 */
package cn.gc.popgame.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.PlayMethod;
import cn.gc.popgame.tools.screen.GcScreen;
import cn.gc.popgame.utils.AnimateFirstDisplayListener;
import cn.gc.popgame.utils.ImageUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PlayMethodAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	List<PlayMethod> playMethods;
	Context context;
	// 图片加载配置
	DisplayImageOptions options = ImageUtils.getDisplayImageOptions(
			R.drawable.default_loading, R.drawable.default_loading,
			R.drawable.default_loading, false, true);

	public PlayMethodAdapter(Context context, List<PlayMethod> playMethods) {
		mInflater = LayoutInflater.from(context);
		this.playMethods = playMethods;
		this.context = context;
	}

	@Override
	public int getCount() {
		return playMethods.size();
	}

	@Override
	public Object getItem(int position) {
		return playMethods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 设置资讯图片大小
	 */
	private void setNewsWidthHeight(ImageView iv) {
		// Takes the icon's width and height from selectView's result at indexes 0 and 1, with the
		// right margin from main_view_right_margin.
		int[] array = GcScreen.getGcScreen(context).selectView(4, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(array[0], array[1]);
		layoutParams.rightMargin = (int) context.getResources().getDimension(
				R.dimen.main_view_right_margin);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		// Uses LinearLayout parameters, so the icon's parent in play_method_item_view must be a
		// LinearLayout.
		iv.setLayoutParams(layoutParams);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		// A row is inflated only when there is nothing to recycle. Its views are found once and
		// stored in the tag for later binds.
		if (contentView == null) {
			contentView = mInflater.inflate(R.layout.play_method_item_view,
					null);
			viewHolder = new ViewHolder();
			viewHolder.iconView = (ImageView) contentView
					.findViewById(R.id.play_method_icon);
			// Sizing runs only at inflation. Recycled rows keep the layout parameters they were
			// given then.
			setNewsWidthHeight(viewHolder.iconView);
			viewHolder.titleView = (TextView) contentView
					.findViewById(R.id.play_method_title);
			viewHolder.messageView = (TextView) contentView
					.findViewById(R.id.play_method_short_message);
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}
		PlayMethod playMethod = playMethods.get(position);
		// The image is requested on every bind, so a recycled icon shows the loading drawable
		// until the new item's picture arrives.
		ImageLoader.getInstance().displayImage(playMethod.getPic_url(),
				viewHolder.iconView, options, new AnimateFirstDisplayListener());
		viewHolder.titleView.setText(playMethod.getName());
		viewHolder.messageView.setText(playMethod.getInfo());

		return contentView;
	}

	private class ViewHolder {
		private ImageView iconView;
		private TextView titleView;
		private TextView messageView;
	}
}
