/*
 * Shows pending app updates in an ExpandableListView with exactly two groups: group 0 holds
 * updatable items and group 1 holds items set to state 15, which the code's own comments call the
 * ignore list. Each row binds an UpdateAppItem whose integer download state picks the row's texts,
 * progress widgets and button action. Taps change that state, save it through UpdateDao, may start
 * a service through an intent with action "cn.gc.popupdate", and send a broadcast whose action
 * comes from DownloadSharePreferenceUtil.getUpdateType(). When an item has no game_url,
 * getGameDownLoadUrl requests one through UpdateHandler. The Handler's reply saves the URL and
 * file path, then calls startDownload again. One pair of position fields records the single row
 * whose extra action panel is open.
 */
package cn.gc.popgame.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.beans.UpdateAppItem;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.handler.UpdateHandler;
import cn.gc.popgame.tools.db.dao.UpdateDao;
import cn.gc.popgame.tools.screen.GcScreen;
import cn.gc.popgame.ui.activity.GameDetailInfoActivity;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;
import cn.gc.popgame.utils.DownloadSpaceClick;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.ImageUtils;
import cn.gc.popgame.utils.PackageUtils;
import cn.gc.popgame.utils.SharePreferenceUtil;
import cn.gc.popgame.utils.StringUtils;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateManagerAdapter extends BaseExpandableListAdapter{

	private Context context;
	//更新应用item数据
	private List<UpdateAppItem>[] buddy;
	private LayoutInflater inflater;
	/**
	 * Image options shared by every row icon; the same default_loading drawable is passed for all
	 * three image arguments.
	 */
	private DisplayImageOptions options = ImageUtils.getDisplayImageOptions(R.drawable.default_loading, R.drawable.default_loading,
			R.drawable.default_loading, true, true);
	/**
	 * Group index of the row whose extra panel is open; -1 together with the child field below
	 * means no row is open.
	 */
	private int extendLayoutShowGroupPosition = -1;
	/**
	 * Child index paired with the group field above; getChildView compares both so that only one
	 * row shows its panel.
	 */
	private int extendLayoutShowChildPosition = -1;
	private String app_url = null;
	private ExpandableListView expandableListView;
	/**
	 * Flat list position of the last tapped row, written by ShowDownloadExtendLayout and read
	 * later by its delayed scroll runnable.
	 */
	private int sum_now = 0;
	boolean flag;
	/**
	 * Latest item loaded by startDownload from the DAO.
	 */
	private UpdateAppItem updateAppItem = null;
	private UpdateDao updateDao;
	/**
	 * Source of the broadcast action sent after every state change made here.
	 */
	private DownloadSharePreferenceUtil downloadPreference;
	
	/**
	 * The buddy array is indexed by group, so it must hold at least two lists, because
	 * getGroupCount always reports 2.
	 */
	public UpdateManagerAdapter(Context context, List<UpdateAppItem>[] buddy, ExpandableListView expandableListView) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.buddy = buddy;
		updateDao = new UpdateDao(context);
		downloadPreference = new DownloadSharePreferenceUtil(context,"download");
		this.expandableListView = expandableListView;
		// The handler field is assigned by its initializer before this constructor body runs, even
		// though it is declared further down, so UpdateHandler receives a non-null Handler.
		uhandler = new UpdateHandler(context, handler);
	}

	@Override 
	public int getGroupCount() {
		return 2;
	}

	/**
	 * Reads the list for the group straight from the buddy array; an index past the array's end
	 * throws instead of returning zero.
	 */
	public int getChildrenCount(int groupPosition) {
		return buddy[groupPosition].size();
	}

	public Object getGroup(int groupPosition) {
		return groupPosition;
	}

	public Object getChild(int groupPosition, int childPosition) {
		return buddy[groupPosition].get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Inflates a new header on each call and does not reuse convertView.
		View view = inflater.inflate(R.layout.game_update_group_item, null);
		TextView chidCount = (TextView) view.findViewById(R.id.download_count);
		
		TextView image = (TextView)view.findViewById(R.id.clear_download);
		// The header label gets the list size appended in brackets; for example, three updates
		// gives the update_list string followed by "(3)".
		if(groupPosition==0){
			chidCount.setText(context.getApplicationContext().getResources().getString(R.string.update_list)+"("+buddy[groupPosition].size()+")");
			image.setVisibility(View.GONE);
		}else{
			chidCount.setText(context.getApplicationContext().getResources().getString(R.string.igore_list)+"("+buddy[groupPosition].size()+")");
			// Only the group 1 header keeps its clear control visible and gets a click listener.
			image.setOnClickListener(new ClearDownloadHistory());
		}
		
		return view;
	}

	private void setIconWidthHeight(ImageView iv){
		// Uses the first two entries of the returned array as the icon's width and height, in
		// pixels, for the RelativeLayout params.
		int[] wh = GcScreen.getGcScreen(context).selectView(3, null);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(wh[0],wh[1]);
		param.rightMargin = (int) context.getResources().getDimension(R.dimen.login_pad);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		iv.setLayoutParams(param);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
	}
	
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Holder pattern: the view lookups and icon sizing run only when a new row is inflated,
		// and recycled rows reuse the holder stored in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.game_update_item, parent, false);
			holder = new ViewHolder();
			holder.iconImageView = (ImageView) convertView.findViewById(R.id.game_icon);
			setIconWidthHeight(holder.iconImageView);
			holder.downloadStateButton = (Button) convertView.findViewById(R.id.download_state);
			holder.gameTitleText = (TextView) convertView.findViewById(R.id.game_title);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			holder.currentProgressText = (TextView) convertView.findViewById(R.id.current_progress);
			holder.deleteButton = (ViewGroup) convertView.findViewById(R.id.holder);
			holder.currentSpeedText = (TextView) convertView.findViewById(R.id.current_speed);
			holder.extendsLayout = (LinearLayout) convertView.findViewById(R.id.extend_choice_item);
			holder.reloadText = (TextView) convertView.findViewById(R.id.game_reload);
			holder.deleteText = (TextView) convertView.findViewById(R.id.game_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final UpdateAppItem downloadAppItem = buddy[groupPosition].get(childPosition);
		ImageLoader.getInstance().displayImage(downloadAppItem.getPic_url(), holder.iconImageView, options);
		holder.gameTitleText.setText(downloadAppItem.getName());
		// A recycled row could still show another item's open panel, so visibility is reset on
		// every bind from the two stored positions.
		if (groupPosition == extendLayoutShowGroupPosition && childPosition == extendLayoutShowChildPosition) {
			holder.extendsLayout.setVisibility(View.VISIBLE);
		} else {
			holder.extendsLayout.setVisibility(View.GONE);
		}
		flag = false;
		
		// Sets the button text, background and a default state-dispatching listener; the state 0,
		// 15, 6 and 14 branches below then replace that listener with their own.
		showDownLoadStateImg(holder.downloadStateButton, downloadAppItem);
		holder.reloadText.setOnClickListener(new ReloadClick(downloadAppItem));
		holder.deleteText.setOnClickListener(new DeleteClick(downloadAppItem, groupPosition, 
				childPosition));
		
		convertView.setOnClickListener(new ShowDownloadExtendLayout(holder.extendsLayout, groupPosition, 
				childPosition));
		// State 0 has no return, so it also reaches the progress code below. There the final else
		// sets currentProgressText to wait_already, but that view stays GONE because of the step
		// here.
		if (downloadAppItem.getDownloadState() == 0) {
			holder.currentSpeedText.setVisibility(View.VISIBLE);
			holder.currentSpeedText.setText(context.getApplicationContext().getResources().getString(R.string.now_version)+downloadAppItem.getOld_version()+"\n"+context.getApplicationContext().getResources().getString(R.string.new_version)+downloadAppItem.getVersion()+"\n"+context.getApplicationContext().getResources().getString(R.string.game_kb)+
					downloadAppItem.getSize());

			holder.currentProgressText.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			holder.downloadStateButton.setText(R.string.soft_update_updatebtn);
			// In state 0, a tap requests a download URL directly and does not go through
			// startDownload.
			holder.downloadStateButton.setOnClickListener(new DownloadSpaceClick(){
				@Override
				public void onSpaceClick(View view) {
					getGameDownLoadUrl(downloadAppItem.getId());
				}
			});
		
		} else {
			// Group 1 rows (state 15) return early with version details and a cancel button, so
			// the progress code below never runs for them.
			if(downloadAppItem.getDownloadState() == 15){
				holder.currentSpeedText.setVisibility(View.VISIBLE);
				holder.currentSpeedText.setText(context.getApplicationContext().getResources().getString(R.string.now_version)+downloadAppItem.getOld_version()+"\n"+context.getApplicationContext().getResources().getString(R.string.new_version)+downloadAppItem.getVersion()+"\n"+context.getApplicationContext().getResources().getString(R.string.game_kb)+
						downloadAppItem.getSize());
				holder.currentProgressText.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
				holder.downloadStateButton.setText(R.string.soft_update_cancel);
				Drawable open = context.getResources().getDrawable(R.drawable.selector_download_delete);
				holder.deleteText.setCompoundDrawablesWithIntrinsicBounds(null, open, null, null);
				holder.deleteText.setText(R.string.game_delete);
				flag = true;
				holder.deleteText.setOnClickListener(new DeleteClick(downloadAppItem, groupPosition, 
						childPosition));
				// Cancelling moves the item back to state 0, saves it, and broadcasts so the lists
				// can be rebuilt; the row then belongs to group 0.
				holder.downloadStateButton.setOnClickListener(new DownloadSpaceClick(){
					@Override
					public void onSpaceClick(View view) {
						downloadAppItem.setDownloadState(0);
						updateDao.update(downloadAppItem);
						//发送广播
						context.sendBroadcast(new Intent().setAction(downloadPreference.getUpdateType()));
					}
				});
			 return convertView;
			}else if (downloadAppItem.getDownloadState() == 6) {
				holder.progressBar.setVisibility(View.GONE);
				holder.currentProgressText.setGravity(Gravity.LEFT);
				holder.currentSpeedText.setVisibility(View.GONE);
				holder.currentProgressText.setText(R.string.downloaded);
				holder.downloadStateButton.setOnClickListener(new DownloadSpaceClick(){
					@Override
					public void onSpaceClick(View view) {
							//安装
							int type = PackageUtils.install(context, downloadAppItem.getFilePath());
							if(type != 1){
								UtilTools.getGameDownLoadUrl(downloadAppItem.getId(), context,"3");
							}
								
					}
				});
			 return convertView;
			}else if (downloadAppItem.getDownloadState() == 14) {
				holder.progressBar.setVisibility(View.GONE);
				holder.currentProgressText.setGravity(Gravity.LEFT);
				holder.currentSpeedText.setVisibility(View.GONE);
				holder.currentProgressText.setText(R.string.install_success);
				holder.downloadStateButton.setOnClickListener(new DownloadSpaceClick(){
					@Override
					public void onSpaceClick(View view) {
						if(StringUtils.isEmpty(downloadAppItem.getPackageName())){
							Toast.makeText(context, R.string.open_fail, Toast.LENGTH_SHORT).show();
						}else{
							UtilTools.openAppCommon(downloadAppItem.getPackageName(), context, null);
						}
					}
				});
				
				 return convertView;
			}else if (downloadAppItem.getDownloadState() == 5) {
				holder.progressBar.setVisibility(View.GONE);
				holder.currentSpeedText.setVisibility(View.GONE);
				holder.currentProgressText.setVisibility(View.VISIBLE);
				holder.currentProgressText.setGravity(Gravity.LEFT);
				holder.currentProgressText.setText(R.string.retry_text);
				showDownLoadStateImg(holder.downloadStateButton, downloadAppItem);
				 return convertView;
			}else if (downloadAppItem.getDownloadState() == 4) {
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.currentProgressText.setVisibility(View.VISIBLE);
				holder.currentSpeedText.setText("");
		    }
		}
		// Progress values are longs but ProgressBar takes ints, so the casts truncate any value
		// above Integer.MAX_VALUE.
		long currentSize = downloadAppItem.getCurrentProgress();
		long count = downloadAppItem.getProgressCount();
		holder.progressBar.setMax((int) count);
		holder.progressBar.setProgress((int) currentSize);
		// Paused rows show downloaded size against total, for example fileSizeKM of the current
		// bytes, then "/", then getSize() exactly as stored.
		if (downloadAppItem.getDownloadState() == 3) {
			holder.currentSpeedText.setVisibility(View.VISIBLE);
			holder.currentSpeedText.setText(UtilTools.fileSizeKM(downloadAppItem.getCurrentProgress())+
					"/"
					+downloadAppItem.getSize());
			holder.currentProgressText.setText(R.string.pausing);
		} else if (downloadAppItem.getDownloadState() == 2) {
			holder.currentProgressText.setText(downloadAppItem.getCurrent_download_speed());
			holder.currentSpeedText.setVisibility(View.VISIBLE);
			holder.currentSpeedText.setText(UtilTools.fileSizeKM(downloadAppItem.getCurrentProgress())+
					"/"
					+downloadAppItem.getSize());
		} else {
			// Reached by states 0 and 4 and by any other code not handled above, such as 7 or 8.
			holder.currentSpeedText.setVisibility(View.VISIBLE);
			holder.currentProgressText.setText(R.string.wait_already);	
		}
		return convertView;
	}
	
	/**
	 * States without a case, such as 15, leave the button's text and background unchanged.
	 */
	private void showDownLoadStateImg(Button downloadButton, final UpdateAppItem item) {
		switch (item.getDownloadState()) {
		case 0:
			downloadButton.setText(R.string.soft_update_updatebtn);
			downloadButton.setBackgroundResource(R.drawable.selector_download_pause);
			 
			break;
		case 2:
			downloadButton.setText(R.string.pause_text);
			downloadButton.setBackgroundResource(R.drawable.selector_download_pause);
			
			break;
		case 3:
			downloadButton.setText(R.string.goon_text);
			downloadButton.setBackgroundResource(R.drawable.selector_download_goon);
			
			break;
		case 4:
			downloadButton.setText(R.string.pause_text);
			downloadButton.setBackgroundResource(R.drawable.selector_download_pause);
			
			break;
		case 5:
			downloadButton.setText(R.string.goon_text);
			downloadButton.setBackgroundResource(R.drawable.selector_download_goon);
			
			break;
		case 6:
			downloadButton.setText(R.string.install_text);
			downloadButton.setBackgroundResource(R.drawable.selector_download_game_bg);
			
		    break;
		case 7:
			downloadButton.setText(R.string.pause_text);
			downloadButton.setBackgroundResource(R.drawable.selector_download_pause);
			
		    break;
		case 8:
			downloadButton.setText(R.string.pause_text);
			downloadButton.setBackgroundResource(R.drawable.selector_download_pause);
			
		    break;
		case 14:
			downloadButton.setText(R.string.run_text);
			// If UtilTools.hasUnstall returns false, the item drops back to state 0 and is saved,
			// and the adapter asks for a rebind.
			if(UtilTools.hasUnstall(context, item.getPackageName())){
				downloadButton.setBackgroundResource(R.drawable.selector_download_game_bg);
			}else{
				
				item.setDownloadState(0);
				updateDao.update(item);
				//刷新
				this.notifyDataSetChanged();
			}
			break;
		}
		// The listener reads the item's state when tapped, not when bound, so a state changed
		// since binding picks the action.
		downloadButton.setOnClickListener(new DownloadSpaceClick(){
			@Override
			public void onSpaceClick(View view) {
				// States 0, 3, 5 and 8 start or resume when downloads are allowed; states 2, 4 and
				// 7 pause.
				switch (item.getDownloadState()) {
				case 0:
					if(UtilTools.getAllowDownloadState(context)){
						startDownload(item.getId());
					}
					break;
				case 2:
					pauseDownload(item.getId());
					break;
				case 3:
					if(UtilTools.getAllowDownloadState(context)){
						startDownload(item.getId());
					}
					break;
				case 4:
					pauseDownload(item.getId());
					break;
				case 5:
					if(UtilTools.getAllowDownloadState(context)){
						startDownload(item.getId());
					}
					break;
				case 6:
					// A missing package name is read from the downloaded archive and saved before
					// installing.
					try {
						if(StringUtils.isEmpty(item.getPackageName())){
							PackageManager pm = context.getPackageManager();
							// getPackageArchiveInfo returns null for a file it cannot parse. The
							// next line then throws, and the catch below handles it.
							PackageInfo info = pm.getPackageArchiveInfo(item.getFilePath(), PackageManager.GET_ACTIVITIES);
							item.setPackageName(info.packageName);
							updateDao.update(item);
						}
							//安装
							int type = PackageUtils.install(context, item.getFilePath());
							if(type != 1){
								UtilTools.getGameDownLoadUrl(item.getId(), context, "3");
							}
					} catch (Exception e) {
						// Any failure in reading the archive or installing falls back to
						// UtilTools.getGameDownLoadUrl with "3" and a package_exception toast.
						UtilTools.getGameDownLoadUrl(item.getId(), context, "3");
						Toast.makeText(context, R.string.package_exception, Toast.LENGTH_SHORT).show();
					}
					break;
				case 7:
					pauseDownload(item.getId());
					break;
				case 8:
					if(UtilTools.getAllowDownloadState(context)){
						startDownload(item.getId());
					}
					break;
				case 14:
                   // In state 14 the tap does something only when no package name is stored;
                   // opening the app is done by the branch in getChildView.
                   if(StringUtils.isEmpty(item.getPackageName())){
                	   UtilTools.getGameDownLoadUrl(item.getId(), context, "3");
                	   Toast.makeText(context, R.string.install_wrong, Toast.LENGTH_SHORT).show();
                   }
					break;
				
				}
				
			}
		});
	}
	/**
	 * 下载
	 * @param downloadId
	 */
	private void startDownload(String downloadId) {
		// Reloads the item from the DAO by id, so the decision below uses the saved game_url
		// rather than the row's copy.
		if(UtilTools.getAllowDownloadState(context)){
			updateAppItem = updateDao.getFirstDownload(downloadId);
			// With no URL yet, the request's reply in handleMessage saves the URL and calls this
			// method again, which then takes the else branch.
			if(updateAppItem.getGame_url()==null){
				 //请求下载链接
			    getGameDownLoadUrl(updateAppItem.getId());				 
			}else{
				// The item is saved in state 4 before the service starts, so a rebind in between
				// already shows it as in progress.
				updateAppItem.setDownloadState(4);
				updateDao.update(updateAppItem);
				Intent intent = new Intent();
				intent.setAction("cn.gc.popupdate");
				// The service intent carries download_state 7, not the state 4 saved above, plus
				// the whole item.
				intent.putExtra("download_state", 7);
				intent.putExtra(GcConstant.DOWNLOAD_ITEM, updateAppItem);
				context.startService(intent);
				//发送广播
				context.sendBroadcast(new Intent().setAction(downloadPreference.getUpdateType()));
			}
		}
		
	}
	/**
	 * 暂停正在下载的任务
	 * @param downloadId
	 */
	private void pauseDownload(String downloadId) {
		// Pausing saves state 3 and sends the service download_state 3; nothing happens if the DAO
		// has no item for the id.
		final UpdateAppItem downloadAppItem = updateDao.getFirstDownload(downloadId);
		if(downloadAppItem!=null){
			downloadAppItem.setDownloadState(3);
			updateDao.update(downloadAppItem);
			Intent intent = new Intent();
			intent.setAction("cn.gc.popupdate");
			intent.putExtra(GcConstant.DOWNLOAD_ITEM, downloadAppItem);
			intent.putExtra("download_state", 3);
			context.startService(intent);
			//发送广播
			context.sendBroadcast(new Intent().setAction(downloadPreference.getUpdateType()));
		}
		
	}
	/**
	 * 删除正在下载的任务
	 * @param downloadId
	 */
	private void delectDownload(String downloadId) {
		
		// Sends the DOWNLOAD_SERVICE intent with the item id string under DOWNLOAD_ITEM, the
		// delete flag and download_state 8, rather than the whole item.
		Intent intent = new Intent();
		intent.setAction(GcConstant.DOWNLOAD_SERVICE);
		intent.putExtra(GcConstant.DOWNLOAD_ITEM, downloadId);
		intent.putExtra(GcConstant.DOWNLOAD_DELETE, true);
		intent.putExtra("download_state", 8);
		context.startService(intent);
	}
	
	private void deleteDownloadFile(UpdateAppItem downloadAppItem) {
		
		// Skips null items and empty paths; the boolean result of File.delete is not checked.
		if (downloadAppItem != null && !StringUtils.isEmpty(downloadAppItem.getFilePath())) {
			File df = new File(downloadAppItem.getFilePath());
			if (df.exists()) {
				df.delete();
			}
		}
	}
	
	/**
	 * Rows are not selectable; taps are handled by the click listener that getChildView sets on
	 * each row view.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	private class ClearDownloadHistory implements View.OnClickListener{

		public void onClick(View v) {
		}
		
	}
	
/**
 * Opens GameDetailInfoActivity for the row's item, passing its id as the "id" extra.
 */
class ReloadClick implements View.OnClickListener {

			UpdateAppItem downloadAppItem;
			
			public ReloadClick(UpdateAppItem items) {
				downloadAppItem = items;
			}
			
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(context, GameDetailInfoActivity.class);
					intent.putExtra("id", downloadAppItem.getId());
					context.startActivity(intent);
			}
			
		}
	
/**
 * Toggles a row's extra panel and records which row is open, so other rows collapse on the rebind
 * that follows.
 */
class ShowDownloadExtendLayout implements View.OnClickListener {
		
		LinearLayout extendsLayout;
		
		int groupPosition;
		int childPosition;
		
		public ShowDownloadExtendLayout(LinearLayout layout, int groupPosition, int childPosition) {
			extendsLayout = layout;
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}
	
		@Override
		public void onClick(View v) {
			// Flat position counts both group headers and assumes group 0 is expanded: group 0
			// header is 0 and its children start at 1, while group 1 children start at size+2. For
			// example, 3 updates and ignored child 1 give 3+2+1 = 6.
			int firstGroupCount = buddy[0].size();
			sum_now = 0;
			if(groupPosition == 0){
				// groupPosition 0 为更新列表
				sum_now = childPosition+1;					
			}else if(groupPosition == 1){
			  // groupPosition 1 为忽略列表
				sum_now = firstGroupCount+2+childPosition;				
			}
			// Reads the tapped view's own visibility, so a second tap on the open row closes it.
			if (extendsLayout.getVisibility() == View.GONE) {
				extendsLayout.setVisibility(View.VISIBLE);
				extendLayoutShowGroupPosition = groupPosition;
				extendLayoutShowChildPosition = childPosition;
				// When the row is the last visible one, its new panel would be off screen, so
				// after 50 ms the list selects that flat position to bring it into view.
				if(expandableListView.getLastVisiblePosition()==sum_now){
					// The runnable reads sum_now when it runs, so a second tap within the delay
					// changes which position is selected.
					new Handler().postDelayed(new Runnable(){
						public void run() {
							expandableListView.setSelection(sum_now);
						}
		
					}, 50);
				}
			} else {
				extendsLayout.setVisibility(View.GONE);
				extendLayoutShowGroupPosition = -1;
				extendLayoutShowChildPosition = -1;
			}
			// Rebinding applies the stored positions to every visible row, closing any other open
			// panel.
			notifyDataSetChanged();
		}
	}
	
	/**
	 * One handler serves both groups: it removes ignored items from group 1, or moves group 0
	 * items to the ignore list, each after a confirmation dialog.
	 */
	class DeleteClick implements View.OnClickListener {

		UpdateAppItem downloadAppItem;
		int groupPosition;
		int childPosition;
		
		public DeleteClick(UpdateAppItem items, int groutPosition, int childPosition) {
			downloadAppItem = items;
			this.groupPosition = groutPosition;
			this.childPosition = childPosition;
		}
		
		@Override
		public void onClick(View v) {
			// State 15 items are deleted from the DAO along with their file.
			if(downloadAppItem.getDownloadState() == 15){
				new AlertDialog.Builder(context)
				.setTitle(R.string.message_titie)
				.setMessage(context.getApplicationContext().getResources().getString(R.string.delete_update)+downloadAppItem.getName()+"?")
				.setNegativeButton(R.string.common_cancle, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton(R.string.common_sure_text, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// After the delete, a broadcast is sent and both stored positions are
						// reset, so the next bind shows no row open.
						updateDao.delete(downloadAppItem.getId());
						deleteDownloadFile(downloadAppItem);
						//发送广播
						context.sendBroadcast(new Intent().setAction(downloadPreference.getUpdateType()));
						extendLayoutShowGroupPosition = -1;
						extendLayoutShowChildPosition = -1;
					}
				}).show();
						
			    		
			}else{
				// Other states are moved to state 15 after confirmation.
				new AlertDialog.Builder(context)
				.setTitle(R.string.message_titie)
				.setMessage(context.getApplicationContext().getResources().getString(R.string.ignore_update)+downloadAppItem.getName()+"?")
				.setNegativeButton(R.string.common_cancle, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton(R.string.common_sure_text, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// States 2, 4 and 3 have a task in the download service, so the service is
						// told to delete it before the state is overwritten.
						if(downloadAppItem.getDownloadState()==2
								||downloadAppItem.getDownloadState()==4
								||downloadAppItem.getDownloadState()==3){
							delectDownload(downloadAppItem.getId());
						}
						// The state is saved as 15 and the partial or finished file is removed.
						downloadAppItem.setDownloadState(15);
						updateDao.update(downloadAppItem);
						deleteDownloadFile(downloadAppItem);
						//发送广播
						context.sendBroadcast(new Intent().setAction(downloadPreference.getUpdateType()));
						extendLayoutShowGroupPosition = -1;
						extendLayoutShowChildPosition = -1;
					}
				}).show();
						  
					}
		
		}
}

	/**
	 * Caches one child row's views; it is stored in the row's tag by getChildView.
	 */
	class ViewHolder {
		ImageView iconImageView;
		Button downloadStateButton;
		TextView gameTitleText;
		TextView currentProgressText;
		TextView currentSpeedText;
		ProgressBar progressBar;
		ViewGroup deleteButton;
		LinearLayout extendsLayout;
		TextView reloadText;
		TextView deleteText;
	}
	//handler
		private UpdateHandler uhandler;
	/**
	 * Sends a URL request for the app through UpdateHandler with the id, flag "0" and the stored
	 * user id; the reply arrives in handler.
	 */
	private void getGameDownLoadUrl(final String app_id) {
		Context ctx = context;
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("id", app_id);
		map.put("flag", "0");
		map.put("user_id",new SharePreferenceUtil(ctx,"person").getUserID());

		// Integer.parseInt throws NumberFormatException if the id is not a decimal integer.
		uhandler.setApp_id(Integer.parseInt(app_id));
		uhandler.stratAction(map, "50003", "http://api.example/i.php?a=50003");
	}
	
		/**
		 * Runs on the thread whose Looper was current when the adapter was built. msg.obj is
		 * converted to a string before the switch, so every message, 100404 included, must carry a
		 * non-null obj.
		 */
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Type type;
				ResultData<Map<String,String>> rd2 ;
				Map<String,String> tmp;
				String json = msg.obj.toString();
				int app_id = msg.arg1;
				switch (msg.what) {
				// 100100 carries a JSON ResultData whose data is a string map; only status 1 and
				// status 0 are acted on.
				case 100100:
					rd2 = new ResultData<Map<String,String>>();
					type = new TypeToken<ResultData<Map<String,String>>>(){}.getType();
					rd2 = GsonUtil.gson.fromJson(json, type);
					
					// The item is looked up by the id taken from msg.arg1.
					UpdateAppItem app = updateDao.getFirstDownload(app_id+"");
					if(rd2.getStatus()==1){
						tmp = rd2.getData();
						// The file name is the text after the URL's last "/"; for example
						// ".../pkg/game.apk" gives game.apk inside
						// UtilTools.getFileDir("/download").
						String game_url = tmp.get("game_url");
						//设置game_url
						app.setGame_url(game_url);
						// 下载路径
						String path = new File(UtilTools.getFileDir("/download"), game_url.substring(game_url.lastIndexOf("/") + 1))
								.getAbsolutePath();
						app.setFilePath(path);
						updateDao.update(app);
						// The URL is now saved, so startDownload moves on to starting the service.
						startDownload(app_id+"");	
					}else if(rd2.getStatus()==0)
					{
						Toast.makeText(context, R.string.get_address_fail, Toast.LENGTH_SHORT).show();
						// With no URL, the item is saved in state 5 so the row shows the retry
						// label and the button resumes through startDownload.
						UpdateAppItem fapp = updateDao.getFirstDownload(app_id+"");
						// 如果下载链接获取不到，则重新设置状态
						fapp.setDownloadState(5);
						updateDao.update(fapp);
						//发送广播
						context.sendBroadcast(new Intent().setAction(downloadPreference.getUpdateType()));

					}
					break;
				// Network failure only shows a toast and leaves the item's state unchanged.
				case 100404:
					Toast.makeText(context, R.string.net_exception, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
}
