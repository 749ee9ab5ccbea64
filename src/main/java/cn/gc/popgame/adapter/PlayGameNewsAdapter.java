/*
 * Lists game circle news items, with an optional header view at position 0. When a header is
 * present, the count, item lookup and row binding all shift positions by one. News rows are
 * inflated again on every call. Each row's icon is sized from GcScreen and then filled from the
 * item's picture URL through the shared ImageLoader.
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
import cn.gc.popgame.beans.GameCircleBean;
import cn.gc.popgame.tools.screen.GcScreen;
import cn.gc.popgame.utils.AnimateFirstDisplayListener;
import cn.gc.popgame.utils.ImageUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PlayGameNewsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	List<GameCircleBean> playGameCircleBeans;
	Context context;
	// 图片加载配置
	DisplayImageOptions options = ImageUtils.getDisplayImageOptions(
			R.drawable.game_detail_info_img, R.drawable.game_detail_info_img,
			R.drawable.game_detail_info_img, false, true);
	/**
	 * 填充第一行headview
	 */
	private View headView;

	public PlayGameNewsAdapter(Context context,
			List<GameCircleBean> playGameCircleBeans, View headView) {
		mInflater = LayoutInflater.from(context);
		this.playGameCircleBeans = playGameCircleBeans;
		this.context = context;
		this.headView = headView;
	}

	@Override
	public int getCount() {
		// When a header is set, the +1 reserves position 0 for it. With 3 news items the count is
		// 4, and rows 1 to 3 show items 0 to 2.
		return playGameCircleBeans.size() + (headView != null ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		// With a header, position 0 returns the Integer 0 instead of a bean.
		if (headView == null) {
			return playGameCircleBeans.get(position);
		}
		return position > 0 ? playGameCircleBeans.get(position - 1) : position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {

		// The header is returned unchanged at position 0, whatever view was offered for recycling.
		if (position == 0 && headView != null) {
			return headView;
		} else {
			// contentView is never reused, so a recycled header can never end up bound as a news
			// row. The cost is a new inflation for every row.
			contentView = mInflater.inflate(R.layout.play_game_news_item_view,
					null);
			ImageView iconView = (ImageView) contentView
					.findViewById(R.id.play_game_news_icon);
			setNewsWidthHeight(iconView);
			TextView titleView = (TextView) contentView
					.findViewById(R.id.play_news_title);
			TextView disview = (TextView) contentView
					.findViewById(R.id.game_news_short_message);
			// Undoes the header offset: with a header, position 2 reads news item 1.
			GameCircleBean news = playGameCircleBeans
					.get(headView != null ? position - 1 : position);
			ImageLoader.getInstance().displayImage(news.getPic_url(), iconView,
					options, new AnimateFirstDisplayListener());
			titleView.setText(news.getName());
			disview.setText(news.getInfo());
		}
		return contentView;
	}

	/**
	 * 设置资讯图片大小
	 */
	private void setNewsWidthHeight(ImageView iv) {
		// Takes width and height from the first two entries of selectView's result and applies
		// them to the icon.
		int[] array = GcScreen.getGcScreen(context).selectView(4, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(array[0], array[1]);
		layoutParams.rightMargin = (int) context.getResources().getDimension(
				R.dimen.main_view_right_margin);
		// These are LinearLayout parameters, so the icon's parent in play_game_news_item_view must
		// be a LinearLayout.
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		iv.setLayoutParams(layoutParams);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
	}

}
