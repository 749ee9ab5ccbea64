/*
 * Backs a ListView of game update entries: each row shows an icon, a title, version or progress
 * text and an action button whose label and click behaviour depend on the item's integer download
 * state. A row click toggles an expandable panel, and only the row whose position is stored in
 * extendLayoutShowGroupPosition keeps it open; the panel offers the game's detail screen and a
 * delete-or-ignore dialog. Button actions save the new state through UpdateDao, start a download
 * service with an Intent, and send a broadcast whose action comes from DownloadSharePreferenceUtil
 * so the list is refreshed. When an item has no download URL, getGameDownLoadUrl asks
 * UpdateHandler for one, and the inner Handler stores the URL and target file path, then calls
 * startDownload again.
 */
package cn.gc.popgame.adapter;

import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import cn.gc.popgame.ui.view.CustomDialog;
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

/***
 * 下载列表数据适配器封装
 */
public class UpdateGameListAdapter extends BaseAdapter{

	private LayoutInflater inflater ;
	Context context ;
	/**
	 * The caller's list itself is held, not a copy, so getCount, getItem and getView always
	 * reflect whatever the caller has put in it.
	 */
	List<UpdateAppItem> updateAppItems;
	private UpdateDao updateDao ;
	private ListView gameListView;
	private DisplayImageOptions options = ImageUtils.getDisplayImageOptions(R.drawable.default_loading,R.drawable.default_loading,R.drawable.default_loading,true,true);
	
	private DownloadSharePreferenceUtil downloadPreference ;
	/**
	 * Holds the item most recently loaded by startDownload; no other method in this class reads
	 * it.
	 */
	private UpdateAppItem updateAppItem = null;
	
	/**
	 * Position of the one row whose extend panel is open, or -1 when none is; getView shows the
	 * panel only on this position.
	 */
	private int extendLayoutShowGroupPosition = -1;

	private UpdateHandler uhandler ;
	
	public UpdateGameListAdapter(Context contex,List<UpdateAppItem> downloadAppItems,ListView gameListvView){
		context = contex ;
		inflater = LayoutInflater.from(contex); 
		updateDao = new UpdateDao(contex);
		downloadPreference = new DownloadSharePreferenceUtil(contex,"download") ;
		this.gameListView = gameListvView ;
		this.updateAppItems = downloadAppItems ;
		
		// The handler field below is assigned by its initializer before this constructor body
		// runs, so UpdateHandler receives a non-null Handler here.
		uhandler = new UpdateHandler(contex, handler) ;
	}
	
	@Override
	public int getCount() {
		return updateAppItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return updateAppItems.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	private void setIconWidthHeight(ImageView iv){
		// The first two entries of the returned array are used as the icon's width and height in
		// pixels.
		int[] array = GcScreen.getGcScreen(context).selectView(3, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(array[0],array[1]);
		layoutParams.rightMargin = (int) context.getResources().getDimension(R.dimen.login_pad);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)	;
		iv.setLayoutParams(layoutParams);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
	}
	
	boolean flag;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.game_update_item, parent, false);
			holder = new ViewHolder() ;
			holder.iconImageView =  (ImageView) convertView.findViewById(R.id.game_icon);
			setIconWidthHeight(holder.iconImageView);
			holder.downloadStateButton = (Button) convertView.findViewById(R.id.download_state);
			holder.gameTitleText =  (TextView) convertView.findViewById(R.id.game_title);
			holder.progressBar =  (ProgressBar) convertView.findViewById(R.id.progressBar);
			holder.currentProgressText =  (TextView) convertView.findViewById(R.id.current_progress);
			holder.deleteButton = (ViewGroup) convertView.findViewById(R.id.holder);
			holder.currentSpeedText =  (TextView) convertView.findViewById(R.id.current_speed);
			holder.extendsLayout =  (LinearLayout) convertView.findViewById(R.id.extend_choice_item);
			holder.reloadText =  (TextView) convertView.findViewById(R.id.game_reload);
			holder.deleteText =  (TextView) convertView.findViewById(R.id.game_delete);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final UpdateAppItem downloadAppItem = updateAppItems.get(position);
		
		ImageLoader.getInstance().displayImage(downloadAppItem.getPic_url(), holder.iconImageView,options);
		holder.gameTitleText.setText(downloadAppItem.getName());
		
		// Recycled rows may carry an open panel from another position, so visibility is set in
		// both branches.
		if(position == extendLayoutShowGroupPosition){
			holder.extendsLayout.setVisibility(View.VISIBLE) ;
		}else{
			holder.extendsLayout.setVisibility(View.GONE) ;
		}
		flag = false;
		
		// Sets a default label, background and click listener from the state; the branches below
		// that set their own listener afterwards (states 0, 15, 6 and 14) replace this one,
		// because the later setOnClickListener call wins.
		showDownLoadStateImg(holder.downloadStateButton, downloadAppItem);
		
		holder.reloadText.setOnClickListener(new ReloadClick(downloadAppItem));
		
		holder.deleteText.setOnClickListener(new DeleteClick(downloadAppItem, position, context));
		
		convertView.setOnClickListener(new ShowDownloadExtendLayout(holder.extendsLayout,position));		
		
		// Each branch below either returns early (states 15, 6, 14 and 5) or falls through to the
		// progress section further down.
		if(downloadAppItem.getDownloadState() == 0){
			holder.currentSpeedText.setVisibility(View.VISIBLE);
			holder.currentSpeedText.setText("当前版本:"+downloadAppItem.getOld_version()+"\n"
					+context.getApplicationContext().getResources().getString(R.string.new_version)+downloadAppItem.getVersion()+"\n"
					+context.getApplicationContext().getResources().getString(R.string.game_kb)+downloadAppItem.getSize());
			holder.currentProgressText.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			holder.downloadStateButton.setText(R.string.soft_update_updatebtn);
			// For state 0 the old file is removed first, so the new download does not start from a
			// stale file, and then a fresh URL is requested.
			holder.downloadStateButton.setOnClickListener(new DownloadSpaceClick() {
				public void onSpaceClick(View v) {
					deleteDownloadFile(downloadAppItem);
					getGameDownLoadUrl(downloadAppItem.getId());
				}
			});
		}else if(downloadAppItem.getDownloadState() == 15){
			holder.currentSpeedText.setVisibility(View.VISIBLE);
			holder.currentSpeedText.setText(context.getApplicationContext().getResources().getString(R.string.now_version)+downloadAppItem.getOld_version()+"\n"
					+context.getApplicationContext().getResources().getString(R.string.new_version)+downloadAppItem.getVersion()+"\n"
					+context.getApplicationContext().getResources().getString(R.string.game_kb)+downloadAppItem.getSize());
			holder.currentProgressText.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			holder.downloadStateButton.setText(R.string.common_cancle);
			Drawable drawableTop = context.getResources().getDrawable(R.drawable.selector_download_delete);  
			holder.deleteText.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
			holder.deleteText.setText(R.string.game_delete);
			flag= true;
			holder.deleteText.setOnClickListener(new DeleteClick(downloadAppItem, position, context));
			holder.downloadStateButton.setOnClickListener(new DownloadSpaceClick() {
				public void onSpaceClick(View v) {
					// Putting the item back to state 0 and broadcasting makes the list rebuild
					// this row with the update button.
					downloadAppItem.setDownloadState(0);
					updateDao.update(downloadAppItem);
					context.sendBroadcast(new Intent().setAction(downloadPreference.getUpdateType()));
				}
			});
			return convertView;
		}else if(downloadAppItem.getDownloadState() == 6){
			holder.progressBar.setVisibility(View.GONE);
			holder.currentProgressText.setGravity(Gravity.LEFT);
			holder.currentSpeedText.setVisibility(View.VISIBLE);
			holder.currentSpeedText.setText(context.getApplicationContext().getResources().getString(R.string.now_version)+downloadAppItem.getVersion()+"\n"+context.getApplicationContext().getResources().getString(R.string.game_kb)+downloadAppItem.getSize());
			holder.currentProgressText.setText(R.string.downloaded);
			holder.downloadStateButton.setOnClickListener(new DownloadSpaceClick() {
				public void onSpaceClick(View v) {
					// Any result other than 1 from PackageUtils.install makes it request the
					// download URL again through UtilTools.
					int code = PackageUtils.install(context, downloadAppItem.getFilePath());
					if(code != 1){
						UtilTools.getGameDownLoadUrl(downloadAppItem.getId(), context,"3");
					}
				}
			});
			return convertView;
		}else if(downloadAppItem.getDownloadState() == 14){
			holder.progressBar.setVisibility(View.GONE);
			holder.currentProgressText.setGravity(Gravity.LEFT);
			holder.currentSpeedText.setVisibility(View.GONE);
			holder.currentProgressText.setText(R.string.install_success);
			holder.downloadStateButton.setOnClickListener(new DownloadSpaceClick() {
				public void onSpaceClick(View v) {
					// An item with no stored package name cannot be launched, so only a toast is
					// shown.
					if (StringUtils.isEmpty(downloadAppItem.getPackageName())) {
						Toast.makeText(context, R.string.open_fail, Toast.LENGTH_SHORT).show();
					}else{
						UtilTools.openAppCommon(downloadAppItem.getPackageName(), context, null);
					}
				}
			});
			return convertView;
		}else if(downloadAppItem.getDownloadState() == 5){
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.currentSpeedText.setVisibility(View.INVISIBLE);
			holder.currentProgressText.setVisibility(View.VISIBLE);
			holder.currentProgressText.setGravity(Gravity.LEFT);
			holder.currentProgressText.setText(R.string.retry_text);
			// Called again here so the state-5 row keeps the button listener from
			// showDownLoadStateImg, which restarts the download on click.
			showDownLoadStateImg(holder.downloadStateButton, downloadAppItem);
			return convertView;
		}else if(downloadAppItem.getDownloadState() == 4){
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.currentProgressText.setVisibility(View.VISIBLE);
			holder.currentSpeedText.setVisibility(View.VISIBLE);
			holder.currentSpeedText.setText("");
		}

		//显示进度
		long currentSize = downloadAppItem.getCurrentProgress();
		// Both sizes are cast to int for the ProgressBar, so the bar shows currentSize relative to
		// count; for example 512 of 2048 fills a quarter.
		long count = downloadAppItem.getProgressCount();
		holder.progressBar.setMax((int) count);
		holder.progressBar.setProgress((int)currentSize);

		// Reached only by states 2, 3, 4, 7, 8 and any other value not handled above; everything
		// other than 3 and 2 falls into the waiting text.
		if(downloadAppItem.getDownloadState() == 3 ){
			//暂停
			holder.currentSpeedText.setVisibility(View.VISIBLE);
			holder.currentSpeedText.setText(UtilTools.fileSizeKM(downloadAppItem.getCurrentProgress())+"/"+downloadAppItem.getSize());
			holder.currentProgressText.setText(R.string.pausing);
		}else if(downloadAppItem.getDownloadState() == 2){
			holder.currentProgressText.setText(downloadAppItem.getCurrent_download_speed());
			holder.currentSpeedText.setVisibility(View.VISIBLE);
			holder.currentSpeedText.setText(UtilTools.fileSizeKM(downloadAppItem.getCurrentProgress())+"/"+downloadAppItem.getSize());
		}else{
			//等待
			holder.currentSpeedText.setVisibility(View.VISIBLE);
			holder.currentProgressText.setText(R.string.wait_already);
		}

		return convertView;
	}	

	private void showDownLoadStateImg(Button downloadButton,final UpdateAppItem item){
        // State 0 only gets a label and background here; getView installs its own state-0 listener
        // afterwards.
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
		case 5:
			downloadButton.setText(R.string.goon_text);
			downloadButton.setBackgroundResource(R.drawable.selector_download_goon);
			break;
		case 4:
			downloadButton.setText(R.string.pause_text);
			downloadButton.setBackgroundResource(R.drawable.selector_download_pause);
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
		case 14:			//已经安装
			downloadButton.setText(R.string.run_text);
			// If UtilTools.hasUnstall returns false, the item is sent back to state 0, saved, and
			// notifyDataSetChanged redraws the row with the update button instead of the run
			// button.
			if(UtilTools.hasUnstall(context, item.getPackageName())){
				downloadButton.setBackgroundResource(R.drawable.selector_download_game_bg);
			}else{
				item.setDownloadState(0);
				updateDao.update(item);
				notifyDataSetChanged();
			}
			break;
		default : break;
		}
        
        downloadButton.setOnClickListener(new DownloadSpaceClick() {
			public void onSpaceClick(View v) {
                // The state is read again at click time rather than captured, so a row drawn in
                // one state acts on whatever state the item holds when tapped.
                switch (item.getDownloadState()) {
				case 0:
					// Start actions (states 0, 3, 5 and 8) go through
					// UtilTools.getAllowDownloadState first; when it returns false the click does
					// nothing.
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
				case 5:
					if(UtilTools.getAllowDownloadState(context)){
						startDownload(item.getId());
					}
					break;
				case 4:
					pauseDownload(item.getId());
					break;
				case 6:
					try {
						// Without a stored package name it is read from the downloaded archive and
						// saved; if getPackageArchiveInfo returns null, info.packageName throws
						// and the catch below re-requests the URL and shows a toast.
						if (StringUtils.isEmpty(item.getPackageName())) {
							PackageManager pm = context.getPackageManager();
							PackageInfo info = pm.getPackageArchiveInfo(item.getFilePath(), PackageManager.GET_ACTIVITIES);
							item.setPackageName(info.packageName);
							updateDao.update(item);
						}
						int code = PackageUtils.install(context, item.getFilePath());
						if(code != 1){
							UtilTools.getGameDownLoadUrl(item.getId(), context,"3");
						}
					} catch (Exception e) {
						UtilTools.getGameDownLoadUrl(item.getId(), context,"3");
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
				case 14:			//已经安装
					if (StringUtils.isEmpty(item.getPackageName())) {
						UtilTools.getGameDownLoadUrl(item.getId(), context,"3");
						Toast.makeText(context, R.string.install_wrong, Toast.LENGTH_SHORT).show();
					}
					break;
				default : break;
				}
			}
		});
	}
	
	/**
	 * Receives UpdateHandler's results: what selects the request, arg1 carries the numeric app id,
	 * and obj is the JSON response text; msg.obj must be non-null because toString is called on
	 * it.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			String json = msg.obj.toString();
			ResultData<Map<String, String>> rd = null;
			Type type = null;
			int app_id = msg.arg1;
			switch (msg.what) {
			case 100100:			//游戏下载地址
				rd = new ResultData<Map<String, String>>() ;
				type = new TypeToken<ResultData<Map<String, String>>>(){}.getType();
				rd = GsonUtil.gson.fromJson(json, type);
				// The item is looked up by its id as a string, built from the integer carried in
				// arg1.
				UpdateAppItem app = updateDao.getFirstDownload(app_id+"");
				// Only status 1 and status 0 are acted on; any other status leaves the item
				// unchanged.
				if (rd.getStatus()==1) {
					String gameUrl = rd.getData().get("game_url");
					app.setGame_url(gameUrl);
					
					// The file name is the part of game_url after its last slash, so a URL ending
					// in "/files/pop.apk" saves to "pop.apk" in the download directory; with no
					// slash, lastIndexOf gives -1 and the whole string is used.
					String filePath = new File(UtilTools.getFileDir("/download"),gameUrl.substring(gameUrl.lastIndexOf("/") + 1)).getAbsolutePath();
					app.setFilePath(filePath);
					
					updateDao.update(app);
					// game_url is now stored, so this second call to startDownload skips the URL
					// request and starts the service.
					startDownload(app_id+"") ; 
				}else if (rd.getStatus() == 0) {
					Toast.makeText(context, R.string.get_address_fail, Toast.LENGTH_SHORT).show();
					UpdateAppItem fapp = updateDao.getFirstDownload(app_id+"");
					// Setting state 5 makes the row show the retry text, and its button restarts
					// the download.
					fapp.setDownloadState(5);
					updateDao.update(fapp);
					context.sendBroadcast(new Intent().setAction(downloadPreference.getUpdateType()));
				}
				break;
			case 100404:
				Toast.makeText(context, R.string.net_exception, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	private void delectDownload(String downloadId){
		// Sends the download service the item id with the delete flag and state 8; DeleteClick
		// calls this only for items in states 2, 3 and 4.
		Intent intent = new Intent() ;
		intent.setAction(GcConstant.DOWNLOAD_SERVICE) ;
		intent.putExtra(GcConstant.DOWNLOAD_ITEM, downloadId) ;
		intent.putExtra(GcConstant.DOWNLOAD_DELETE, true) ;
		intent.putExtra("download_state",8);
		context.startService(intent) ;
	}
	
	private void getGameDownLoadUrl(String app_id){
		Map<String, Object> map = new HashMap<String, Object>() ;
		map.put("id", app_id) ;
		map.put("flag", "0") ;
		// The user id comes from the "person" preferences file and is sent with the app id in the
		// request.
		map.put("user_id", new SharePreferenceUtil(context, "person").getUserID()) ;
		
		// app_id must hold a decimal integer: Integer.parseInt throws NumberFormatException
		// otherwise. The id is stored on UpdateHandler so the reply can carry it back in msg.arg1.
		uhandler.setApp_id(Integer.parseInt(app_id));
		uhandler.stratAction(map, "50003", "http://service.example/i.php?a=50003");	
	}
		
	/**
	 * Handles the panel's delete text with two dialogs: an item already in state 15 is removed
	 * from the database, while any other item is only marked 15 and keeps its row.
	 */
	class DeleteClick implements View.OnClickListener{

		UpdateAppItem downloadAppItem ;
		int groupPosition ;
		Context context;
		public DeleteClick(UpdateAppItem items,int groutPosition,Context context) {
			downloadAppItem = items ;
			groupPosition = groutPosition ;
			this.context = context;
		}
		
		@Override
		public void onClick(View arg0) {
			if(downloadAppItem.getDownloadState() == 15){
				CustomDialog exitDialog = new CustomDialog(context,null,context.getApplicationContext().getResources().getString(R.string.delete_update)+downloadAppItem.getName()+"?|center",
						null, null,
						context.getResources().getString(R.string.common_sure_text),
						context.getResources().getString(R.string.common_cancle_text),
						new CustomDialog.CallBackListener() {
		    		
					@Override
					public void callBack() {
						updateDao.delete(downloadAppItem.getId());			//删除数据库中数据
						deleteDownloadFile(downloadAppItem);				//删除文件
						context.sendBroadcast(new Intent().setAction(downloadPreference.getUpdateType()));									//发广播更新UI	
						// Resetting the open position means that once the list redraws, no row
						// keeps an open panel from the removed entry.
						extendLayoutShowGroupPosition = -1;
					}
				}, null);
				exitDialog.show();
			}else{
				CustomDialog exitDialog = new CustomDialog(context,null,"忽略更新" + downloadAppItem.getName()+"?|center",
						null, null,
						context.getResources().getString(R.string.common_sure_text),
						context.getResources().getString(R.string.common_cancle_text),
						new CustomDialog.CallBackListener() {
		    		
					@Override
					public void callBack() {
						// Only items in states 2, 4 and 3 are told to stop in the download service
						// before being marked 15.
						if (downloadAppItem.getDownloadState() == 2 ||
								downloadAppItem.getDownloadState() == 4 ||
								downloadAppItem.getDownloadState() == 3) {
							delectDownload(downloadAppItem.getId());
						}
						downloadAppItem.setDownloadState(15);
						updateDao.update(downloadAppItem);
						deleteDownloadFile(downloadAppItem);			//删除文件
						context.sendBroadcast(new Intent().setAction(downloadPreference.getUpdateType()));								//发广播更新UI	
						extendLayoutShowGroupPosition = -1;
					}
				}, null);
				exitDialog.show();
			}
				
		}
	}

	/**
	 * Opens GameDetailInfoActivity for the item, passing its id as the "id" extra.
	 */
	class ReloadClick implements View.OnClickListener{

		UpdateAppItem downloadAppItem ;
		
		public ReloadClick(UpdateAppItem items) {
			downloadAppItem = items ;
		}
		
		@Override
		public void onClick(View arg0) {
			Intent intent =new Intent(context, GameDetailInfoActivity.class);
			intent.putExtra("id", downloadAppItem.getId());
			context.startActivity(intent);
		}
		
	}
	
	/***
	 * 显示扩展栏
	 */
	class ShowDownloadExtendLayout implements View.OnClickListener{

		LinearLayout extendsLayout ;
		int groupPosition ;
		
		public ShowDownloadExtendLayout(LinearLayout layout,int groupPosition) {
			extendsLayout = layout ;
			this.groupPosition = groupPosition ;
		}
		
		@Override
		public void onClick(View arg0) {
			
			// The panel's current visibility decides the toggle; opening one row replaces the
			// stored position, so the notifyDataSetChanged below closes any other open panel.
			if(extendsLayout.getVisibility() == View.GONE){
				extendsLayout.setVisibility(View.VISIBLE) ;
				extendLayoutShowGroupPosition = groupPosition ;
				// When the tapped row is the last visible one its new panel would sit off screen,
				// so the list is scrolled to the row after 50 ms.
				if(gameListView.getLastVisiblePosition() == groupPosition ){
					Handler handler = new Handler() ;
					handler.postDelayed(new Runnable() {
						public void run() {
							gameListView.setSelection(groupPosition);
						}
					}, 50) ;
				}
			}else{
				extendsLayout.setVisibility(View.GONE) ;
				extendLayoutShowGroupPosition = -1 ;
			}
			UpdateGameListAdapter.this.notifyDataSetChanged();
		}
	}
	
	/**
	 * 停止下载
	 */
	private void pauseDownload(String downloadId){
		// An id with no database entry is ignored; otherwise the item is saved in state 3 before
		// the service is told to pause it.
		UpdateAppItem downloadAppItem = updateDao.getFirstDownload(downloadId);
		if(downloadAppItem != null){
			downloadAppItem.setDownloadState(3);
			updateDao.update(downloadAppItem);
			
			Intent intent = new Intent() ;
			intent.setAction("cn.gc.popupdate") ;
			intent.putExtra(GcConstant.DOWNLOAD_ITEM, downloadAppItem) ;
			intent.putExtra("download_state",3);
			context.startService(intent) ;
			context.sendBroadcast(new Intent().setAction(downloadPreference.getUpdateType()));
		}
	}
	
	/**
	 * 开始下载
	 */
	private void startDownload(String downloadId){
		// The permission check is repeated here because the Handler's reply path calls this method
		// directly, not through a click.
		if(UtilTools.getAllowDownloadState(context)){
			updateAppItem = updateDao.getFirstDownload(downloadId);
			String url = updateAppItem.getGame_url() ;
			// A missing URL triggers a server request; the Handler's reply fills game_url and
			// calls this method again.
			if(url == null){
				getGameDownLoadUrl(updateAppItem.getId());
			}else{
				// The item is saved in state 4 while the service Intent carries download_state 7.
				updateAppItem.setDownloadState(4);
				updateDao.update(updateAppItem);
				Intent intent = new Intent() ;
				intent.setAction("cn.gc.popupdate") ;
				intent.putExtra("download_state", 7);
				intent.putExtra(GcConstant.DOWNLOAD_ITEM, updateAppItem) ;
				context.startService(intent) ;
				context.sendBroadcast(new Intent().setAction(downloadPreference.getUpdateType()));
			}
		}
	}
	
	/**
	 * 删除文件
	 * @param downloadAppItem
	 */
	private void deleteDownloadFile(UpdateAppItem downloadAppItem){
		
		// Does nothing for a null item, an empty path or a file that does not exist; the result of
		// delete is not checked.
		if(downloadAppItem != null && !StringUtils.isEmpty(downloadAppItem.getFilePath())){
			File df = new File(downloadAppItem.getFilePath());
			if(df.exists()){
				df.delete();
			}
		}
	}
	
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder{
		ImageView iconImageView;
		Button downloadStateButton;
		TextView gameTitleText;
		ProgressBar progressBar;
		TextView currentProgressText;
		ViewGroup deleteButton;
		TextView currentSpeedText;
		LinearLayout extendsLayout;
		TextView reloadText;
		TextView deleteText;
	}
	
}
