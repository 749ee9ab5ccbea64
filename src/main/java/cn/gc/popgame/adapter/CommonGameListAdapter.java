/*
 * List adapter for game rows. Each row shows an icon, a badge, a title, the zhan value, the size,
 * an introduction, free-traffic labels, an optional rank and a download button. adapterType picks
 * the variant: 1 shows a rank number, and 2 swaps the download button background. getView binds
 * each DownloadAppItem. updateGameItemState merges download records from DownloadDao into the same
 * items by game name and redraws, and isUpdateLoading is true while that merge runs.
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
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.tools.db.dao.DownloadDao;
import cn.gc.popgame.tools.screen.GcScreen;
import cn.gc.popgame.utils.AnimateFirstDisplayListener;
import cn.gc.popgame.utils.DownloadButtonUtil;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.ImageUtils;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 游戏列表控件
 * */
@SuppressWarnings({ "rawtypes", "static-access", "boxing" })
public class CommonGameListAdapter extends BaseAdapter {

	Context context;
	List<DownloadAppItem> gameAppItems;
	// A single holder field shared by all getView calls. It only points at the row currently being
	// bound, so it is meaningful within one getView call.
	private ViewHolder holder;
	LayoutInflater mInflater;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DisplayImageOptions options;
	// Label value that switches a free-traffic text view on; both label keys are compared against
	// it.
	private String FREE_OPERATION="1";
	// Zero-based positions that get the first, second and third rank backgrounds; every later
	// position gets rank_other.
	private final int RANK_FIRST = 0;
	private final int RANK_SECOND = 1;
	private final int RANK_THIRD = 2;
	private final int GAME_HAS_GIFT = 1;
	private final int GAME_NONE_GIFT = 0;
	// Set to true at the start of updateGameItemState and back to false at its end.
	private boolean isUpdateLoading = false;
	// 0 by default. A value of 1 shows ranks, and 2 uses the alternate download button background.
	// Any other value behaves like 0.
	private int adapterType = 0;
	// Leaves adapterType at 0, which gives a plain list with no ranks and the standard button
	// background.
	public CommonGameListAdapter(Context context, List<DownloadAppItem> gameAppItems) {
		this.context = context;
		this.gameAppItems = gameAppItems;
		options = ImageUtils.getDisplayImageOptions(R.drawable.default_loading, R.drawable.default_loading, 
				R.drawable.default_loading, true,true);
		mInflater = LayoutInflater.from(context);
	}
	
	// listType becomes adapterType; for example, 1 gives a ranking list.
	public CommonGameListAdapter(Context context, List<DownloadAppItem> gameAppItems,int listType) {
		this.context = context;
		this.gameAppItems = gameAppItems;
		adapterType = listType;
		options = ImageUtils.getDisplayImageOptions(R.drawable.default_loading, R.drawable.default_loading, 
				R.drawable.default_loading, true,true);
		mInflater = LayoutInflater.from(context);
	}
	
	// Returns the live list, not a copy; updateGameItemState mutates these same objects.
	public List<DownloadAppItem> getItems(){
		return gameAppItems;
	}
	
	@Override
	public int getCount() {
		return gameAppItems.size();
	}

	@Override
	public Object getItem(int position) {
		return gameAppItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	// Sizes an icon or badge from the first two entries of the GcScreen.selectView result, with a
	// right margin of the login_pad dimension and the image stretched to fill.
	private void setIconWidthHeight(ImageView iv){
		int [] array = GcScreen.getGcScreen(context).selectView(3, null);
		FrameLayout.LayoutParams lp  = new FrameLayout.LayoutParams(array[0], array[1]);
		lp.rightMargin = (int)context.getResources().getDimension(R.dimen.login_pad);
		iv.setLayoutParams(lp);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// A new row caches its views in the holder. Setting the tag before filling the fields is
		// fine, because the tag refers to that same object.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.game_shortcut_item, null);
			convertView.setTag(holder);
			holder.iconImageView = (ImageView)convertView.findViewById(R.id.game_icon);
			setIconWidthHeight(holder.iconImageView);
			holder.giftImageView=(ImageView)convertView.findViewById(R.id.gift_flag);
			setIconWidthHeight(holder.giftImageView);
			holder.downloadButton = (Button)convertView.findViewById(R.id.download_button);
			holder.titleTextView = (TextView)convertView.findViewById(R.id.game_title);
			holder.showGoodTimesTextView = (TextView)convertView.findViewById(R.id.show_good_times);
			holder.gameSizeTextView = (TextView)convertView.findViewById(R.id.game_size);
			holder.freeDownloadTextView=(TextView)convertView.findViewById(R.id.free_download_game);
			holder.freePlayTextView=(TextView)convertView.findViewById(R.id.free_play_game);
			holder.gameInfoTextView=(TextView)convertView.findViewById(R.id.game_introduction);
			holder.rankView = (TextView) convertView.findViewById(R.id.rank_image_num);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//游戏
		DownloadAppItem downloadAppItem = gameAppItems.get(position);
		ImageLoader.getInstance().displayImage(downloadAppItem.getPic_url(), holder.iconImageView, options, animateFirstListener);
		// Pack_offtime values 1 to 6 pick jbicon1 to jbicon6; for example, 2 shows jbicon2. Any
		// other value hides the badge.
		int numFlag=downloadAppItem.getPack_offtime();
		if(numFlag==6){
			holder.giftImageView.setVisibility(View.VISIBLE);
			holder.giftImageView.setImageResource(R.drawable.jbicon6);
		}else if(numFlag==5){
			holder.giftImageView.setVisibility(View.VISIBLE);
			holder.giftImageView.setImageResource(R.drawable.jbicon5);
		}else if(numFlag==4){
			holder.giftImageView.setVisibility(View.VISIBLE);
			holder.giftImageView.setImageResource(R.drawable.jbicon4);
		}else if(numFlag==3){
			holder.giftImageView.setVisibility(View.VISIBLE);
			holder.giftImageView.setImageResource(R.drawable.jbicon3);
		}else if(numFlag==2){
			holder.giftImageView.setVisibility(View.VISIBLE);
			holder.giftImageView.setImageResource(R.drawable.jbicon2);
		}else if(numFlag==1){
			holder.giftImageView.setVisibility(View.VISIBLE);
			holder.giftImageView.setImageResource(R.drawable.jbicon1);
		}else{
			holder.giftImageView.setVisibility(View.GONE);
		}
		holder.titleTextView.setText(downloadAppItem.getName());
		// The zhan, size and info values are shown as given; no formatting is applied here.
		holder.showGoodTimesTextView.setText(downloadAppItem.getZhan());
		holder.gameSizeTextView.setText(downloadAppItem.getSize());
		holder.gameInfoTextView.setText(downloadAppItem.getInfo());
		
		// 排行榜列表显示名次
		if(adapterType == 1){
			// Rank visibility is set in both branches, so a recycled row never keeps the previous
			// list's rank.
			holder.rankView.setVisibility(View.VISIBLE);
			showRankingImageRank(position, holder.rankView);
		}else{
			holder.rankView.setVisibility(View.GONE);
		}
		
		// Both branches set the background explicitly, so a recycled row does not keep another
		// variant's button.
		if(adapterType == 2){
			holder.downloadButton.setBackgroundResource(R.drawable.selector_free_download_button);
		}else{
			holder.downloadButton.setBackgroundResource(R.drawable.selector_download_game_list_bg);
		}
		
		// The label is a JSON object of string pairs. The new HashMap is replaced at once by the
		// parse result, and the null checks below handle a missing result.
		Map<String, String> lableData=new HashMap<String, String>();
		TypeToken<Map<String, String>> lableType=new TypeToken<Map<String, String>>(){};
		lableData=(Map<String, String>) GsonUtil.fromJson(downloadAppItem.getLabel(), lableType.getType());
		
		// A flow value equal to "1" shows the free-play text. Otherwise the text becomes INVISIBLE
		// but still keeps its space in the row.
		if(lableData!=null&&lableData.get("flow")!=null&&lableData.get("flow").equals(FREE_OPERATION)){
			holder.freePlayTextView.setVisibility(View.VISIBLE);
		}else{
			holder.freePlayTextView.setVisibility(View.INVISIBLE);
		}
		
		// A flow_down value equal to "1" shows the free-download text. Otherwise the text becomes
		// GONE and takes up no space.
		if(lableData!=null&&lableData.get("flow_down")!=null&&lableData.get("flow_down").equals(FREE_OPERATION)){
			holder.freeDownloadTextView.setVisibility(View.VISIBLE);
		}else{
			holder.freeDownloadTextView.setVisibility(View.GONE);
		}

    	int state = downloadAppItem.getDownloadState();
    	// A fresh listener is attached on each bind, so a recycled button acts on this row's item
    	// and position.
    	holder.downloadButton.setOnClickListener(new DownloadButtonUtil(downloadAppItem, holder.downloadButton, position,context, this,false));
    	// The button's look follows the state read just above, so the listener and the visual
    	// state match the same item.
    	DownloadButtonUtil.setButtonStates(downloadAppItem, context, holder.downloadButton, state, this);
		return convertView;
	}

	// Shows the one-based rank. For example, position 0 shows "1" on rank_first, and position 4
	// shows "5" on rank_other.
	private void showRankingImageRank(int position, TextView rankView) {
		rankView.setText(position + 1 + "");
		switch (position) {
		case RANK_FIRST:
			rankView.setBackgroundResource(R.drawable.rank_first);
			break;
		case RANK_SECOND:
			rankView.setBackgroundResource(R.drawable.rank_secend);
			break;
		case RANK_THIRD:
			rankView.setBackgroundResource(R.drawable.rank_third);
			break;
		default:
			rankView.setBackgroundResource(R.drawable.rank_other);
			break;
		}
	}
	
	// Copies persisted download data into the displayed items. Each database record is matched to
	// the first list item with an equal name. Later items with the same name stay unchanged, and
	// records with no match are ignored.
	public void updateGameItemState() {
		// Marks the adapter busy for the whole merge; isUpdateLoading returns true until the last
		// line.
		setUpdateLoading(true);
		DownloadDao downloadDao = new DownloadDao(context);
		// The empty ArrayList is replaced at once by the result of find().
		List<DownloadAppItem> dataBaseAppItems = new ArrayList();
		dataBaseAppItems = downloadDao.find();
		List<DownloadAppItem> items = getItems();
		// With no stored records, nothing is copied and no redraw is requested.
		if (dataBaseAppItems.size() != 0 && this != null) {
			for (DownloadAppItem downloadItem : dataBaseAppItems) {
				for (DownloadAppItem item : items) {
					// Names are compared with equals, so each stored record needs a non-null name.
					if (downloadItem.getName().equals(item.getName())) {
						// Only the download-related fields are copied; the name, images and labels
						// come from the list item itself.
						item.setGame_url(downloadItem.getGame_url());
						item.setFilePath(downloadItem.getFilePath());
						item.setDownloadState(downloadItem.getDownloadState());
						item.setPackageName(downloadItem.getPackageName());
						item.setPercentage(downloadItem.getPercentage());
						item.setProgressCount(downloadItem.getProgressCount());
						item.setCurrentProgress(downloadItem.getCurrentProgress());
						// Stopping at the first match means each record updates at most one item.
						break;
					}
				}
			}
			// One notifyDataSetChanged after all records are merged covers every changed row.
			notifyDataSetChanged();
		}
		setUpdateLoading(false);
	}
	
	// Static holder for one row's child views, kept as that row's tag.
	private static class ViewHolder {
		ImageView giftImageView;
		ImageView iconImageView;
		TextView titleTextView;
		TextView showGoodTimesTextView;
		TextView gameSizeTextView;
		TextView freeDownloadTextView;// 免流量下载
		TextView freePlayTextView;// 免流量游戏
		TextView gameInfoTextView;// 游戏介绍
		Button downloadButton;
		TextView rankView;
	}
	
	// True only while a merge in updateGameItemState is running.
	public boolean isUpdateLoading() {
		return isUpdateLoading;
	}

	public void setUpdateLoading(boolean isUpdateLoading) {
		this.isUpdateLoading = isUpdateLoading;
	}

}
