/*
 * Lists player messages as rows with an avatar, a player name, the message text and a publish
 * date, recycling views through a ViewHolder kept in each row's tag. Every bind resizes the avatar
 * from GcScreen, loads the avatar from the item's picture URL through the shared ImageLoader and
 * formats the update time with UtilTools.formatShowTime. sample_person_head stands in while the
 * avatar loads, when the URL is empty and when loading fails.
 */
package cn.gc.popgame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.PlayerMessage;
import cn.gc.popgame.tools.screen.GcScreen;
import cn.gc.popgame.utils.AnimateFirstDisplayListener;
import cn.gc.popgame.utils.ImageUtils;
import cn.gc.popgame.utils.UtilTools;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PlayerMessageAdapter extends BaseAdapter {

	private List<PlayerMessage> playerMessages;
	private LayoutInflater mInflater;
	// 图片加载配置
	DisplayImageOptions options = ImageUtils.getDisplayImageOptions(
			R.drawable.sample_person_head, R.drawable.sample_person_head,
			R.drawable.sample_person_head, false, true);
	Context context;

	public PlayerMessageAdapter(Context context,
			List<PlayerMessage> playerMessages) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.playerMessages = playerMessages;
	}

	@Override
	public int getCount() {
		return playerMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return playerMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 设置图标图片大小
	 */
	private void setIconWidthHeight(ImageView iv) {
		// Takes the avatar's width and height from selectView's result at indexes 0 and 1. The
		// right margin comes from login_pad.
		int[] array = GcScreen.getGcScreen(context).selectView(6, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(array[0], array[1]);
		layoutParams.rightMargin = (int) context.getResources().getDimension(
				R.dimen.login_pad);
		// These are RelativeLayout parameters, so vertical centring is set as a rule, and the
		// avatar's parent must be a RelativeLayout.
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		iv.setLayoutParams(layoutParams);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// A row is inflated only when there is nothing to recycle. Its four views are found once
		// and read back from the tag afterwards.
		if (contentView == null) {
			contentView = mInflater
					.inflate(R.layout.player_message_item_view, null);
			viewHolder = new ViewHolder();
			viewHolder.iconView = (ImageView) contentView
					.findViewById(R.id.player_icon);
			viewHolder.titleView = (TextView) contentView
					.findViewById(R.id.player_name);
			viewHolder.messageView = (TextView) contentView
					.findViewById(R.id.player_message);
			viewHolder.createDateView = (TextView) contentView
					.findViewById(R.id.message_publish_date);
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}
		PlayerMessage playerMessage = playerMessages.get(position);
		// The avatar is resized on every bind, including recycled rows, before its image is
		// requested.
		setIconWidthHeight(viewHolder.iconView);
		ImageLoader.getInstance().displayImage(playerMessage.getPic_url(),
				viewHolder.iconView, options, new AnimateFirstDisplayListener());
		viewHolder.titleView.setText(playerMessage.getName());
		viewHolder.messageView.setText(playerMessage.getContent());
		// The raw update value from getUpdate is converted to display text by
		// UtilTools.formatShowTime.
		viewHolder.createDateView.setText(UtilTools.formatShowTime(playerMessage.getUpdate()));

		return contentView;
	}
	private class ViewHolder {

		// 图标
		private ImageView iconView;
		// 玩家名
		private TextView titleView;
		// 用户言论
		private TextView messageView;
		// 发表日期
		private TextView createDateView;
	}
}
