/*
 * Adapter for a mixed recommendation list in which each RecommendGameBean carries a numeric type
 * and an untyped data payload. getView parses the type and dispatches. Game entries are converted
 * to DownloadAppItem and shown either as a compact icon row with a download button or, when they
 * have a distinct picture URL, as one large image. Other entry types are converted to
 * RecommendOtherType and always shown as a large image. Game items seen while binding are
 * collected in downloadAppItems, and updateGameItemState later copies download progress from
 * DownloadDao onto those collected items and redraws the list.
 */
package cn.gc.popgame.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.beans.RecommendGameBean;
import cn.gc.popgame.beans.RecommendOtherType;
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

public class RecommendGameAdapter extends BaseAdapter{
	List<RecommendGameBean> recommendGameBeans;
	LayoutInflater mInflater;
	private Context context;
	/**
	 * Game items met in gameTypeView, each distinct one (by equals) added once;
	 * updateGameItemState writes stored download progress into these objects.
	 */
	List<DownloadAppItem> downloadAppItems;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * options supplies the placeholders for small game icons, and gameImageOptions supplies them
	 * for the large pictures.
	 */
	DisplayImageOptions options,gameImageOptions;
	DownloadDao downloadDao;
	private boolean isUpdateLoading= false;
	/**
	 * Value a label entry must equal for its free tag to be shown.
	 */
	private String FREE_OPERATION="1";
	public RecommendGameAdapter(Context context, List<RecommendGameBean> recommendGameBeans) {
		this.recommendGameBeans = recommendGameBeans;
		this.context=context;
		downloadAppItems=new ArrayList<DownloadAppItem>();
		options = ImageUtils.getDisplayImageOptions(R.drawable.default_loading,
				R.drawable.default_loading, R.drawable.default_loading, true,true);
		gameImageOptions = ImageUtils.getDisplayImageOptions(R.drawable.game_detail_info_img,
				R.drawable.game_detail_info_img, R.drawable.game_detail_info_img, true,true);
		downloadDao=new DownloadDao(context);
		mInflater=LayoutInflater.from(context);
	}
	

	@Override
	public int getCount() {
		return recommendGameBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return recommendGameBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommendGameBean recommendGameBean=recommendGameBeans.get(position);
		// type must be a decimal integer string, because parseInt throws NumberFormatException
		// otherwise.
		int type=Integer.parseInt(recommendGameBean.getType());
		switch(type){//1游戏、2、专题，3.资讯，4，活动
		case 1:
			convertView=gameTypeView(position);
			break;
		case 2:
		case 3:
		case 4:
			// For types 1 to 4 a new row is always inflated and the recycled convertView is
			// ignored; for any other type the incoming convertView is returned unchanged.
			convertView=getOtherTypeView(position);
			break;
		}
		return convertView;
	}
	
	
	private View getOtherTypeView(int position) {
		RecommendOtherType downloadAppItem=new RecommendOtherType();
		Type type = new TypeToken<RecommendOtherType>(){}.getType();
		// getData() is serialised back to JSON and parsed as RecommendOtherType, which turns
		// whatever object the bean holds into the typed class.
		downloadAppItem = GsonUtil.gson.fromJson(GsonUtil.toJson(recommendGameBeans.get(position).getData()),type);
		return showLargeImgView(downloadAppItem.getPic_url());
	}

	private View showLargeImgView(String url){
		View convertView = mInflater.inflate(R.layout.recommend_game_other_item, null);
		ImageView showImageView=(ImageView)convertView.findViewById(R.id.show_recommend_type_img);
		ImageLoader.getInstance().displayImage(url,
				showImageView, gameImageOptions, animateFirstListener);
		// The view was inflated without a parent, so its root layout attributes were dropped; list
		// params give it full width and a height that follows the image.
		AbsListView.LayoutParams layout=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		convertView.setLayoutParams(layout);
		
		return convertView;
	}

	private void setIconWidthHeight(ImageView iv){
		// The first two entries of the returned array are used as the image's width and height.
		int[] array = GcScreen.getGcScreen(context).selectView(3, null);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				array[0], array[1]);
		// getDimension converts the dimension resource to pixels, and the cast drops the fraction.
		// FIT_XY then stretches the image to the exact size without keeping its aspect ratio.
		layoutParams.rightMargin=(int) context.getResources().getDimension(R.dimen.login_pad);
		iv.setLayoutParams(layoutParams);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
	}
	private View gameTypeView(int position){
		DownloadAppItem downloadAppItem=new DownloadAppItem();
		Type type = new TypeToken<DownloadAppItem>(){}.getType();
		// Same JSON round trip as getOtherTypeView, but this time into DownloadAppItem, so each
		// call yields a fresh object.
		downloadAppItem = GsonUtil.gson.fromJson(GsonUtil.toJson(recommendGameBeans.get(position).getData()),type);

		// True means the item is not yet tracked, so it is added with download state reset to 0.
		if (queryListIncludeItem(downloadAppItem)){
			downloadAppItem.setDownloadState(0);
			downloadAppItems.add(downloadAppItem);
		}
		View convertView;
		// A row gets the compact icon layout when pic_url is empty or equals the icon URL;
		// otherwise the item is shown as one large picture.
		if(TextUtils.isEmpty(downloadAppItem.getPic_url())||downloadAppItem.getPic_url().equals(downloadAppItem.getIcon())){
			convertView= mInflater.inflate(R.layout.game_shortcut_item, null);
			ImageView iconImageView = (ImageView) convertView.findViewById(R.id.game_icon);
			// The icon and the badge over it are given the same size and margin, so the badge
			// covers the icon exactly.
			setIconWidthHeight(iconImageView);
			ImageView gifImageView = (ImageView) convertView.findViewById(R.id.gift_flag);
			setIconWidthHeight(gifImageView);
			// A pack_offtime of 1 to 6 picks the matching jbicon drawable for the badge, and any
			// other value, including 0, hides the badge with GONE.
			int numFlag=downloadAppItem.getPack_offtime();
			if(numFlag==6){
				gifImageView.setVisibility(View.VISIBLE);
				gifImageView.setImageResource(R.drawable.jbicon6);
			}else if(numFlag==5){
				gifImageView.setVisibility(View.VISIBLE);
				gifImageView.setImageResource(R.drawable.jbicon5);
			}else if(numFlag==4){
				gifImageView.setVisibility(View.VISIBLE);
				gifImageView.setImageResource(R.drawable.jbicon4);
			}else if(numFlag==3){
				gifImageView.setVisibility(View.VISIBLE);
				gifImageView.setImageResource(R.drawable.jbicon3);
			}else if(numFlag==2){
				gifImageView.setVisibility(View.VISIBLE);
				gifImageView.setImageResource(R.drawable.jbicon2);
			}else if(numFlag==1){
				gifImageView.setVisibility(View.VISIBLE);
				gifImageView.setImageResource(R.drawable.jbicon1);
			}else{
				gifImageView.setVisibility(View.GONE);
			}
			Button downloadButton = (Button) convertView.findViewById(R.id.download_button);
			TextView titleTextView = (TextView) convertView.findViewById(R.id.game_title);
			TextView showGoodTimesTextView = (TextView) convertView.findViewById(R.id.show_good_times);
			TextView gameSizeTextView = (TextView) convertView.findViewById(R.id.game_size);
			TextView freeDownloadTextView = (TextView) convertView.findViewById(R.id.free_download_game);
			TextView freePlayTextView = (TextView) convertView.findViewById(R.id.free_play_game);
			TextView gameInfoTextView = (TextView) convertView.findViewById(R.id.game_introduction);

			ImageLoader.getInstance().displayImage(downloadAppItem.getIcon(), 
					iconImageView, options, animateFirstListener);
			// pic_url is replaced by the icon URL after the icon is requested, so the item handed
			// to DownloadButtonUtil below carries the icon as its picture.
			downloadAppItem.setPic_url(downloadAppItem.getIcon());
			titleTextView.setText(downloadAppItem.getName());
			showGoodTimesTextView.setText(downloadAppItem.getZhan());
			gameSizeTextView.setText(downloadAppItem.getSize());
			gameInfoTextView.setText(downloadAppItem.getInfo());
			
			Map<String, String> map = new HashMap<String, String>();
			Type lableType = new TypeToken<Map<String,String>>() {}.getType();
			// The label is read as a JSON object of string pairs; if parsing yields null, both
			// free tags stay hidden.
			Map<String,String>lableData = (Map<String,String>) GsonUtil.fromJson(downloadAppItem.getLabel(),lableType); 
			// With a flow value of "1" the free-play tag is shown; otherwise INVISIBLE keeps its
			// space, while the free-download tag below uses GONE and collapses.
			if(lableData!=null&&lableData.get("flow") != null && lableData.get("flow").equals(FREE_OPERATION)) {
				freePlayTextView.setVisibility(View.VISIBLE);
			}else{
				freePlayTextView.setVisibility(View.INVISIBLE);
			}
			if(lableData!=null&&lableData.get("flow_down") !=null && lableData.get("flow_down").equals(FREE_OPERATION) ) {
				freeDownloadTextView.setVisibility(View.VISIBLE);
			}else{
				freeDownloadTextView.setVisibility(View.GONE);
			}
			
			// The state starts from the parsed item (0 if it was just added above). A record
			// stored in DownloadDao for this id overrides it and also supplies the package name.
			int state=downloadAppItem.getDownloadState();
			if(downloadDao.getFirstDownload(downloadAppItem.getId())!=null){
				DownloadAppItem downloadAppItem2= downloadDao.getFirstDownload(downloadAppItem.getId());
				state=downloadAppItem2.getDownloadState();
				downloadAppItem.setPackageName(downloadAppItem2.getPackageName());
			}
			
			// The click handler is bound to this item, row position and adapter, and the button's
			// look is then set from the state resolved above.
			downloadButton.setOnClickListener(new DownloadButtonUtil(downloadAppItem, downloadButton,
					position, context, this, false));
			DownloadButtonUtil.setButtonStates(downloadAppItem, context, downloadButton,state, this);
		}else{
			convertView=showLargeImgView(downloadAppItem.getPic_url());
		}
		return convertView;
	}
	

	/**
	 * Returns true when searchIndex gives -1, i.e. when the item is absent and should be added.
	 */
	private boolean queryListIncludeItem(DownloadAppItem item){
		int i=searchIndex(downloadAppItems, item);
		return i==-1?true:false;
	}
	private int searchIndex(List<DownloadAppItem> whereList, final DownloadAppItem item) {
		// A null or empty list and a null item all count as not found.
		if (whereList == null || whereList.size() == 0 || item == null) {
			return -1;
		}
		// indexOf matches with DownloadAppItem.equals, so what counts as the same item depends on
		// that class.
		return whereList.indexOf(item);
	}
	/**
	 * For each stored record, the first tracked item with the same name receives its URL, file
	 * path, state, package name and progress fields. The list is redrawn only when the DAO
	 * returned at least one record.
	 */
	public void updateGameItemState() {
		setUpdateLoading(true);
		List<DownloadAppItem> dataBaseAppItems=new ArrayList<DownloadAppItem>();
		dataBaseAppItems = downloadDao.find();
		if(dataBaseAppItems.size()!=0 && this != null){
			for(DownloadAppItem downloadItem:dataBaseAppItems){
				for(DownloadAppItem item:downloadAppItems){
					// Matching is by name, not id, and a stored record's name must be non-null or
					// equals throws.
					if(downloadItem.getName().equals(item.getName())){
						item.setGame_url(downloadItem.getGame_url());
						item.setFilePath(downloadItem.getFilePath());
						item.setDownloadState(downloadItem.getDownloadState());
						item.setPackageName(downloadItem.getPackageName());
						item.setPercentage(downloadItem.getPercentage());
						item.setProgressCount(downloadItem.getProgressCount());
						item.setCurrentProgress(downloadItem.getCurrentProgress());
						break;
					}
				}
			}
			RecommendGameAdapter.this.notifyDataSetChanged();
		}
		setUpdateLoading(false);
	}
	
	public void setUpdateLoading(boolean isUpdateLoading) {
		this.isUpdateLoading = isUpdateLoading;
	}
	
}
