/*
 * Lists games inside GameHall, each row showing icon, name, version, the zhan value, an
 * introduction and a download button. The button's clicks and look are delegated to
 * DownloadButtonUtil for the bound item. The constructor registers a receiver for the
 * download-finish action on GameHall. Each broadcast reloads the download records from
 * DownloadDao, copies them by name into the displayed items and redraws the list. release must be
 * called to undo that registration. Tapping a row opens GameDetailInfoActivity for that game when
 * the network is available, and otherwise shows the network-settings dialog.
 */
package cn.gc.popgame.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.tools.db.dao.DownloadDao;
import cn.gc.popgame.tools.screen.GcScreen;
import cn.gc.popgame.ui.activity.GameDetailInfoActivity;
import cn.gc.popgame.ui.activity.GameHall;
import cn.gc.popgame.ui.view.CustomDialog;
import cn.gc.popgame.ui.view.FreeFlowListView;
import cn.gc.popgame.utils.AnimateFirstDisplayListener;
import cn.gc.popgame.utils.DownloadButtonUtil;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;
import cn.gc.popgame.utils.ImageUtils;
import cn.gc.popgame.utils.UtilTools;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class FreeFlowAdapter extends BaseAdapter {

	private Context context;
	LayoutInflater mInflater;
	FreeFlowListView mFreeFlowLineLayout;
	List<DownloadAppItem> gameInfos;
	/**
	 * Download records from the database, matched by name in updateGameItemState. They are loaded
	 * in the constructor and reloaded on each finish broadcast.
	 */
	List<DownloadAppItem> dataBaseAppItems = new ArrayList<DownloadAppItem>();
	/**
	 * Set to the last position bound in getView.
	 */
	private int index;
	private ImageLoader imageLoader;
	DownloadSharePreferenceUtil downloadPreference;
	DownloadDao downloadDao;
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private OnGetGameId mOnGetGameId;

	public FreeFlowAdapter(Context context, List<DownloadAppItem> gameInfos,
			FreeFlowListView linearLayout) {
		this.mFreeFlowLineLayout = linearLayout;
		this.mInflater = LayoutInflater.from(context);
		this.gameInfos = gameInfos;
		this.context = context;
		initImageLoader();
		downloadPreference = new DownloadSharePreferenceUtil(context,
				"download");
		downloadDao = new DownloadDao(context);
		// The context must be a GameHall, or the cast throws ClassCastException. The receiver
		// field is set by its initializer before this constructor body runs, so it is not null
		// here.
		IntentFilter downloadIntentFilter = new IntentFilter();
		downloadIntentFilter.addAction(downloadPreference.getDownloadFinish());
		((GameHall) context).registerReceiver(downloadBroadcastReceiver,
				downloadIntentFilter);
		dataBaseAppItems = downloadDao.find();
		options = ImageUtils.getDisplayImageOptions(R.drawable.default_loading,
				R.drawable.default_loading, R.drawable.default_loading, true,
				true);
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
	 * Returns the live list, so updateGameItemState mutates the same objects that getView draws.
	 */
	public List<DownloadAppItem> getItems(){
		return gameInfos;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		index = position;
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.chess_home_game_list_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.iconImageView = (ImageView) convertView
					.findViewById(R.id.game_icon);
			// Sized only at inflation, because the layout params stay on the view when the row is
			// recycled.
			setIconWidthHeight(viewHolder.iconImageView);
			viewHolder.titleTextView = (TextView) convertView
					.findViewById(R.id.game_title);
			viewHolder.messageTextView = (TextView) convertView
					.findViewById(R.id.update_date);
			viewHolder.messageTextView.setMaxLines(2);
			viewHolder.goodTimesTextView = (TextView) convertView
					.findViewById(R.id.show_good_times);
			viewHolder.downloadButton = (Button) convertView
					.findViewById(R.id.download_button);
			viewHolder.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.item_line);
			viewHolder.gameIntroduction = (TextView) convertView
					.findViewById(R.id.game_introduction);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		DownloadAppItem gameInfo = gameInfos.get(position);
		// Any exception while binding clears the image loader's memory cache and is printed. The
		// row is still returned, possibly only partly filled.
		try {
			initItemClick(position, convertView);
			showView(gameInfo, viewHolder, position);
		} catch (Exception e) {
			imageLoader.clearMemoryCache();
			e.printStackTrace();
		}
		return convertView;
	}

	private void initItemClick(final int position, View convertView) {
		// A new listener is set on every bind, so a recycled row opens the game at its current
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UtilTools.isOpenNetwork(context)) {
					Intent intent = new Intent(context,
							GameDetailInfoActivity.class);
					intent.putExtra("id", gameInfos.get(position).getId());
					intent.putExtra("from_free", true);
					UtilTools.startActivityByCheckNetWork(context, intent);
				} else {
					netViewShow();
				}
			}
		});
	}

	private void netViewShow() {
		UtilTools.createDialogToSettingNetWork(context,
				new CustomDialog.CallBackListener() {
					@Override
					public void callBack() {

					}
				});
	}

	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
	}

	private void showView(DownloadAppItem gameInfo,
			final ViewHolder viewHolder, final int position) throws Exception {
		imageLoader.displayImage(gameInfo.getPic_url(),
				viewHolder.iconImageView, options, animateFirstListener);

		viewHolder.titleTextView.setText(gameInfo.getName());

		viewHolder.messageTextView.setText(new StringBuilder(context
				.getApplicationContext().getResources()
				.getString(R.string.version)).append(gameInfo.getVersion())
				.toString());
		viewHolder.goodTimesTextView.setText(gameInfo.getZhan());
		viewHolder.gameIntroduction.setText(gameInfo.getInfo());
		final int state = gameInfo.getDownloadState();
		// Both the click handler and the button state are rebuilt from the bound item on each
		// bind, so a recycled button reflects this game's download state rather than the previous
		// row's.
		viewHolder.downloadButton.setOnClickListener(new DownloadButtonUtil(
				gameInfo, viewHolder.downloadButton, position, context, this,
				true));
		DownloadButtonUtil.setButtonStates(gameInfo, context,
				viewHolder.downloadButton, state, this);
	}

	private void setIconWidthHeight(ImageView iv) {
		// array[0] is used as the icon width and array[1] as its height. FIT_XY then stretches the
		// image to exactly that box.
		int[] array = GcScreen.getGcScreen(context).selectView(3, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				array[0], array[1]);
		layoutParams.rightMargin = (int) context.getResources().getDimension(
				R.dimen.login_pad);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		iv.setLayoutParams(layoutParams);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	private class ViewHolder {
		ImageView iconImageView;
		TextView messageTextView;
		TextView goodTimesTextView;
		TextView titleTextView;
		Button downloadButton;
		TextView gameIntroduction;
		LinearLayout linearLayout;
	}

	/** Unregisters the download-finish receiver; GameHall calls it when it is destroyed. */
	public void release() {
		context.unregisterReceiver(downloadBroadcastReceiver);
	}

	/**
	 * Runs on each download-finish broadcast: it rereads all records, then merges them into the
	 * list.
	 */
	private BroadcastReceiver downloadBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			dataBaseAppItems = downloadDao.find();
			updateGameItemState();
		}
	};

	/**
	 * Each database record updates only the first displayed item with an equal name, because of
	 * the break. For example, a record "A" marked finished, with two list items named "A", changes
	 * only the first one. Seven download fields are copied over. With no records nothing changes
	 * and no refresh happens. A record with a null name throws NullPointerException.
	 */
	public void updateGameItemState() {
		List<DownloadAppItem> gameInfos = getItems();
		if (dataBaseAppItems.size() != 0) {
			for (DownloadAppItem dataBaseAppItem : dataBaseAppItems) {
				for (DownloadAppItem gameInfo : gameInfos) {
					if (dataBaseAppItem.getName().equals(gameInfo.getName())) {
						gameInfo.setGame_url(dataBaseAppItem.getGame_url());
						gameInfo.setFilePath(dataBaseAppItem.getFilePath());
						gameInfo.setDownloadState(dataBaseAppItem
								.getDownloadState());
						gameInfo.setPackageName(dataBaseAppItem
								.getPackageName());
						gameInfo.setPercentage(dataBaseAppItem.getPercentage());
						gameInfo.setProgressCount(dataBaseAppItem
								.getProgressCount());
						gameInfo.setCurrentProgress(dataBaseAppItem
								.getCurrentProgress());
						break;
					}
				}
			}
			// One refresh after the whole merge redraws all rows with their new download states.
			notifyDataSetChanged();
		}
	}

	public void setmOnGetGameId(OnGetGameId mOnGetGameId) {
		this.mOnGetGameId = mOnGetGameId;
	}

	public interface OnGetGameId {
	}
}
