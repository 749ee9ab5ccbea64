/*
 * Backs a two-group expandable list of game downloads: group 0 is headed by a downloading count,
 * and group 1 by a history count with a clear button; both groups come from the caller's buddy
 * array. getChildView binds each row's icon, title, progress bar and status texts according to the
 * item's download state, and wires the state button and the reload and delete actions. Those
 * actions save the item through DownloadDao, ask the download service to start, pause or delete
 * through an Intent, and send a broadcast whose action comes from the download preferences. One
 * row's extra action layout can be open at a time, tracked by two position fields that every bind
 * reads, and changes end in notifyDataSetChanged so rows rebind from the changed lists.
 */
package cn.gc.popgame.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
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
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.download.DownloadExecutorService;
import cn.gc.popgame.handler.GetGameDownloadUrlHanlder;
import cn.gc.popgame.tools.db.dao.DownloadDao;
import cn.gc.popgame.tools.screen.GcScreen;
import cn.gc.popgame.ui.view.CustomDialog;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;
import cn.gc.popgame.utils.DownloadSpaceClick;
import cn.gc.popgame.utils.ImageUtils;
import cn.gc.popgame.utils.PackageUtils;
import cn.gc.popgame.utils.SDCardManager;
import cn.gc.popgame.utils.SharePreferenceUtil;
import cn.gc.popgame.utils.StringUtils;
import cn.gc.popgame.utils.UtilTools;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadManagerAdapter extends BaseExpandableListAdapter {
    
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds one list per group and is indexed directly by groupPosition, so it must hold at least
     * two lists; the array is shared with the caller, so replacing a slot here is visible to the
     * caller too.
     */
    private List<DownloadAppItem>[] buddy;
    private DownloadDao downloadDao;
    private DownloadSharePreferenceUtil downloadPreference;
    private ExpandableListView expandableListView;
    /**
     * Flat list position of the row that was last clicked; the delayed scroll runnable in
     * ShowDownloadExtendLayout reads it when the runnable runs, not when it is posted.
     */
    private int sum_now = 0;
    
    /**
     * The same placeholder drawable is used for all three image cases; the options are passed to
     * ImageLoader for every icon.
     */
    private DisplayImageOptions options = ImageUtils.getDisplayImageOptions(
            R.drawable.default_loading,
            R.drawable.default_loading,
            R.drawable.default_loading,
            true, true);

    /**
     * Group and child of the row whose extend layout is open, or -1 for both when no row is open;
     * getChildView compares every row against this pair.
     */
    private int extendLayoutShowGroupPosition = -1;
    private int extendLayoutShowChildPosition = -1;
    
    /**
     * Kept as a field so the most recent URL request handler is still referenced after
     * getGameDownLoadUrl returns; each request replaces the previous one.
     */
    private GetGameDownloadUrlHanlder gameDownloadHandler;

    public DownloadManagerAdapter(Context context,List<DownloadAppItem>[] buddy,ExpandableListView expandableListView){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.buddy = buddy;
        // Runs before the ExpandableListView is stored, which is fine because dbinit only needs
        // the context.
        dbinit();
        this.expandableListView = expandableListView;
    }

    
    /**
     * 初始化db
     */
    private void dbinit() {
        downloadDao = new DownloadDao(context);
        downloadPreference = new DownloadSharePreferenceUtil(context,"download");
    }
    
    @Override
    public int getGroupCount() {
        // Fixed at two groups whatever the array holds; every other group lookup indexes buddy
        // with this position.
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The size is read live from the list, so removing an item and calling
        // notifyDataSetChanged is enough to shrink the group.
        return buddy[groupPosition].size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return buddy[groupPosition].get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only positions and hasStableIds returns false, so the list cannot keep a
        // row's identity after items move.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
    
    /**
     * Group布局
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        // A new header view is inflated on every call and convertView is ignored, so each header
        // is built from the current list sizes.
        View view = inflater.inflate(R.layout.game_download_group_item,null);
        TextView chidCount = (TextView)view.findViewById(R.id.download_count);
        TextView image = (TextView)view.findViewById(R.id.clear_download);
        if(groupPosition == 0){
            // The count shown is the current list size, for example "(3)" when three items are in
            // group 0; the clear button is hidden for this group.
            chidCount.setText(context.getString(R.string.downloading_count)+"(" + buddy[groupPosition].size() + ")");
            image.setVisibility(View.GONE);
        }else{
            chidCount.setText(context.getString(R.string.download_history)+"(" + buddy[groupPosition].size() + ")");
            // Only the history group gets the clear-all dialog.
            image.setOnClickListener(new ClearDownloadHistory());
        }
        return view;
    }

    //进行游戏icon的适配
    private void setIconWidthHeight(ImageView iv) {
        // selectView returns a size pair that is used here as width at index 0 and height at index
        // 1.
        int[] array = GcScreen.getGcScreen(context).selectView(3, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(array[0],array[1]);
        layoutParams.rightMargin = (int) context.getResources().getDimension(R.dimen.login_pad);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iv.setLayoutParams(layoutParams);
        // FIT_XY stretches the icon to exactly the computed box, whatever the image's own aspect
        // ratio.
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
    }
    
    /**
     * item布局
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled through ViewHolder, so every bind below must reset each view's
        // visibility, text and listeners, or values from the previously bound item would show.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.game_download_item, parent,false);
            holder = new ViewHolder();
            holder.iconImageView = (ImageView) convertView.findViewById(R.id.game_icon);    //图标
            setIconWidthHeight(holder.iconImageView);    //对图标进行宽高的适配
            holder.downloadStateButton = (Button) convertView.findViewById(R.id.download_state); //下载状态图片  安装，重试等。
            holder.gameTitleText = (TextView) convertView.findViewById(R.id.game_title);         //游戏标题
            
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            holder.currentProgressText = (TextView) convertView.findViewById(R.id.current_progress);   //当前下载进度app的大小
            holder.deleteButton = (ViewGroup) convertView.findViewById(R.id.holder);//删除按钮
            holder.currentSpeedText = (TextView) convertView.findViewById(R.id.current_speed);  //已下载app的大小/app总的大小
            holder.extendsLayout = (LinearLayout) convertView.findViewById(R.id.extend_choice_item); //扩展布局
            holder.reloadText = (TextView) convertView.findViewById(R.id.game_reload);         //重新下载；或者更新
            holder.deleteText = (TextView) convertView.findViewById(R.id.game_delete);         //删除button;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The item is read by position at bind time, and the click listeners created below capture
        // this object, not the position.
        final DownloadAppItem item = buddy[groupPosition].get(childPosition);
         
        //设置图标
        ImageLoader.getInstance().displayImage(item.getPic_url(), holder.iconImageView,options);
        holder.gameTitleText.setText(item.getName());
        
        //显示扩展布局
        if(groupPosition == extendLayoutShowGroupPosition && 
                childPosition == extendLayoutShowChildPosition){
            holder.extendsLayout.setVisibility(View.VISIBLE);
        }else{
            holder.extendsLayout.setVisibility(View.GONE);
        }
        
        //显示删除下载安装等view
        showDownLoadStateImg(holder.downloadStateButton,item);
        
        holder.reloadText.setOnClickListener(new ReloadClick(groupPosition,item));//显示重新下载的对话框
        holder.deleteText.setOnClickListener(new DeleteClick(item,groupPosition,childPosition));     //显示删除对话框
        // Hidden by default on every bind; each state branch below turns it back on where it is
        // needed.
        holder.currentSpeedText.setVisibility(View.GONE);
        //设置点击显示扩展布局事件
       
        convertView.setOnClickListener(new ShowDownloadExtendLayout(holder.extendsLayout,groupPosition,childPosition));
        
        // State 6 rows show the version, date and size text instead of progress, and the button
        // tries to install the file at item.getFilePath().
        if(item.getDownloadState() == 6){ 
            holder.progressBar.setVisibility(View.GONE);
            holder.currentProgressText.setGravity(Gravity.LEFT);
            showGameInfoDownload(holder.currentSpeedText, item);
            holder.currentProgressText.setVisibility(View.GONE);
            holder.downloadStateButton.setOnClickListener(new DownloadSpaceClick() {
                
                @Override
                public void onSpaceClick(View view) {
                    int success=PackageUtils.install(context,item.getFilePath());
                    // When install returns anything other than 1, a new download URL is requested
                    // for the game.
                    if(success != 1 ){
                        UtilTools.getGameDownLoadUrl(item.getId(), context, "3");
                    }
                }
            });
        }else if(item.getDownloadState() == 14 ){
            holder.progressBar.setVisibility(View.GONE);
            holder.currentProgressText.setGravity(Gravity.LEFT);
            showGameInfoDownload(holder.currentSpeedText, item);
            holder.currentProgressText.setVisibility(View.GONE);
            holder.downloadStateButton.setOnClickListener(new DownloadSpaceClick() {
                
                @Override
                public void onSpaceClick(View view) {
                    if(StringUtils.isEmpty(item.getPackageName())){
                        Toast.makeText(context, R.string.open_fail, Toast.LENGTH_SHORT).show();
                    }else{
                       UtilTools.getGameVersion(item.getId(), context, item);
                    }
                }
            });
        }else { //如果是下载和失败的
            // State 5 keeps the progress bar at its last values but uses the error drawable and
            // shows the network exception text in the error color.
            if(item.getDownloadState() == 5){
                holder.currentSpeedText.setVisibility(View.VISIBLE);
                holder.currentSpeedText.setText(UtilTools.fileSizeKM(item.getCurrentProgress()) + "/" + item.getSize());
                holder.progressBar.setVisibility(View.VISIBLE);
                // Build.VERSION.SDK is a numeric string that is parsed here, so the custom
                // drawable is applied only on API 14 and above.
                if(Integer.parseInt(android.os.Build.VERSION.SDK) >= 14){
                    holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_error));
                }
                holder.progressBar.setMax((int) item.getProgressCount());
                holder.progressBar.setProgress((int) item.getCurrentProgress());
                holder.currentProgressText.setVisibility(View.VISIBLE);
                holder.currentProgressText.setText(R.string.net_exception);
                holder.currentProgressText.setTextColor(context.getResources().getColor(R.color.download_net_error));
                showDownLoadStateImg(holder.downloadStateButton,item);
            } else {
                holder.currentProgressText.setVisibility(View.VISIBLE);
                holder.currentProgressText.setTextColor(context.getResources().getColor(R.color.download_resource_progress));
                // The normal progress drawable is applied with the same API level check as the
                // error case.
                if(Integer.parseInt(android.os.Build.VERSION.SDK) >= 14){
                    holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.anim.progress_bar_color));
                }
                //设置下载的百分比 布局
                long currentSize = item.getCurrentProgress();    //当前下载比例  单位字节  bit
                long count = item.getProgressCount();             //文件总比例   单位字节  bit
                // Max and progress are both taken from the stored byte counts, so for example
                // 5,000,000 of 20,000,000 bytes shows a quarter-full bar.
                holder.progressBar.setMax((int) count);    //设置下载文件总长度
                holder.progressBar.setProgress((int) currentSize);  //设置当前下载进度
                // State 3 shows the paused text, state 2 shows the item's current speed string,
                // and every other state, including 4, 7 and 8, shows the waiting text.
                if(item.getDownloadState() == 3){
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.currentSpeedText.setVisibility(View.VISIBLE);
                    // The left side is the bytes downloaded so far, formatted by fileSizeKM; the
                    // right side is the item's size string exactly as stored.
                    holder.currentSpeedText.setText(UtilTools.fileSizeKM(item.getCurrentProgress()) + "/" + item.getSize());
                    holder.currentProgressText.setText(R.string.pause_already);
                }else if(item.getDownloadState() == 2){
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.currentProgressText.setText(item.getCurrent_download_speed());
                    holder.currentSpeedText.setVisibility(View.VISIBLE);
                    holder.currentSpeedText.setText(UtilTools.fileSizeKM(item.getCurrentProgress()) + "/" + item.getSize());
                }else {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.currentSpeedText.setVisibility(View.VISIBLE);
                    holder.currentProgressText.setText(R.string.wait_already);
                }
            }
        }
        return convertView;
    }


    /**
     * 显示下载按钮
     * 
     * @param downloadButton
     * @param item
     */
    private void showDownLoadStateImg(Button downloadButton, final DownloadAppItem item) {
        //设置显示的图标
        switch (item.getDownloadState()) {
        // Only the label and background depend on the state here; the click handler set at the end
        // of this method reads the state again when the button is clicked.
        case 3:          //用户暂停
            downloadButton.setText(R.string.goon_text);
            downloadButton.setBackgroundResource(R.drawable.selector_download_goon);
            break;
        case 2:         //下载中
            downloadButton.setText(R.string.pause_text);
            downloadButton.setBackgroundResource(R.drawable.selector_download_pause);
        break;
        // States 2, 4, 7 and 8 share the pause label and background.
        case 7:
            downloadButton.setText(R.string.pause_text);
            downloadButton.setBackgroundResource(R.drawable.selector_download_pause);
        break;
        case 8:
            downloadButton.setText(R.string.pause_text);
            downloadButton.setBackgroundResource(R.drawable.selector_download_pause);
        break;
        case 4:   //立即下载
            downloadButton.setText(R.string.pause_text);
            downloadButton.setBackgroundResource(R.drawable.selector_download_pause);
        break;
        // An error row reuses the continue background but shows the retry label.
        case 5:           //下载错误
            downloadButton.setText(R.string.retry_text);
            downloadButton.setBackgroundResource(R.drawable.selector_download_goon);
        break;
        case 6:         //下载成功
            downloadButton.setText(R.string.install_text);
            downloadButton.setBackgroundResource(R.drawable.selector_download_game_bg);
        break;
        case 14:         //已经安装
            downloadButton.setText(R.string.open_text);
            // When hasUnstall returns false, the item is reset to state 0 and saved, and the list
            // is refreshed; that rebind happens while this row is still being bound.
            if(UtilTools.hasUnstall(context, item.getPackageName())){        //判断别的有没有把这个应用给卸载了
                downloadButton.setBackgroundResource(R.drawable.selector_download_game_bg);
            } else {      //别的把我卸载了，那就把我的数据库状态改变
                item.setDownloadState(0);
                downloadDao.update(item);
                notifyDataSetChanged();
            }
        break;
        default:
        break;
        }
        // Any click is rejected with a toast while no SD card is present, before the state is
        // looked at.
        downloadButton.setOnClickListener(new DownloadSpaceClick() {
            @Override
            public void onSpaceClick(View view) {
            	if (!SDCardManager.ExistSDCard()) {
        			Toast.makeText(context, context.getResources().getString(R.string.no_card_found),
        					Toast.LENGTH_SHORT).show();
        			return;
        		}
                //根据这个item的状态设置不同的情景
                switch (item.getDownloadState()) {
                case 3:
                    // States 3, 5 and 8 resume only when getAllowDownloadState allows it;
                    // startDownload checks the same condition again.
                    if(UtilTools.getAllowDownloadState(context)){
                        startDownload(item.getId());
                    }
                    break;
                // States 2, 4 and 7 pause the download.
                case 2:
                    pauseDownload(item.getId());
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
                    try {
                        //如果packageName为空的时候
                        if(StringUtils.isEmpty(item.getPackageName())){
                            PackageManager mPm = context.getPackageManager();
                            PackageInfo pi = mPm.getPackageArchiveInfo(item.getFilePath(), 1);  //返回PackageInfo
                            // getPackageArchiveInfo returns null for a file it cannot parse, so
                            // this line then throws and control goes to the catch block below.
                            item.setPackageName(pi.packageName);
                            downloadDao.update(item);
                        }
                        int success=PackageUtils.install(context,item.getFilePath());
                        if(success != 1 ){
                        UtilTools.getGameDownLoadUrl(item.getId(), context, "3");
                        }
                    } catch (Exception e) {
                    	UtilTools.getGameDownLoadUrl(item.getId(), context, "3");
                        Toast.makeText(context, R.string.package_exception, Toast.LENGTH_SHORT).show();
                        DownloadExecutorService.deleteDownloadFile(context, item);
                    }
                break;
                case 14:
                    // An item in state 14 with no package name is treated as a bad APK: a new URL
                    // is requested and the file is deleted; otherwise the version check runs.
                    if(StringUtils.isEmpty(item.getPackageName())){ 
                        UtilTools.getGameDownLoadUrl(item.getId(), context, "3");
                        Toast.makeText(context, R.string.install_wrong, Toast.LENGTH_SHORT).show();    //apk文件错误
                        DownloadExecutorService.deleteDownloadFile(context, item);
                    }else{
                        UtilTools.getGameVersion(item.getId(), context, item);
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
                default:
                break;
                }
            }
        });
    }

    /**
     * 显示游戏的下载信息
     * 
     * @param infoView
     * @param item
     */
    private void showGameInfoDownload(TextView infoView,
            DownloadAppItem item) {
        // Appends one line each for version, date and size, skipping any that are empty; only the
        // size line has no trailing newline, and the view is made visible even if all three are
        // empty.
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(item.getVersion())) {
            sb.append(context.getApplicationContext().getResources().getString(R.string.version) + item.getVersion() + "\n");
        }
        if (!TextUtils.isEmpty(item.getDate())) {
            sb.append(context.getApplicationContext().getResources().getString(R.string.time) + item.getDate() + "\n");
        }
        if (!TextUtils.isEmpty(item.getSize())) {
            sb.append(context.getApplicationContext().getResources().getString(R.string.game_kb) + item.getSize());
        }
        infoView.setText(sb.toString());
        infoView.setVisibility(View.VISIBLE);
    }

    /**
     * 开始下载或者 开始继续下载
     * 
     * @param downloadId
     */
    private void startDownload(String downloadId) {
        // Callers often check this already, but the check here also gates the ReloadClick paths,
        // which call this method directly.
        if(UtilTools.getAllowDownloadState(context)){
            // The item is read again from the database by id, so changes saved there, such as a
            // cleared URL, decide the path taken here.
            DownloadAppItem item = downloadDao.getFirstDownload(downloadId);
            // With no stored URL, a URL request is sent and nothing is started here; otherwise the
            // item goes to state 4, is saved, and is handed to the download service.
            if(TextUtils.isEmpty(item.getGame_url())){                   //判断db里面的url是否为空，为空则根据id向服务器请求
                getGameDownLoadUrl(item);
            }else{
                item.setDownloadState(4);             //设置成立即下载
                downloadDao.update(item);
                Intent intent = new Intent();
                intent.setAction(GcConstant.DOWNLOAD_SERVICE);
                intent.putExtra(GcConstant.DOWNLOAD_ITEM, item);
                context.startService(intent);        //启动下载的服务
                // The broadcast carries no extras; only its action, read from the download
                // preferences, tells receivers that the download data changed.
                context.sendBroadcast(new Intent().setAction(downloadPreference.getDownloadType())); 
               
            }
        }
    }

    /**
     * 获取游戏的下载的的url
     * 
     * @param item
     */
    private void getGameDownLoadUrl(DownloadAppItem item){
        // The request parameters are the game id, a flag, the phone's IMSI and SIM serial, the
        // current network type as a string, and the stored user id.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", item.getId());
        param.put("flag", "0");
        param.put("imsi", UtilTools.getPhoneIMSI(context));
        param.put("imsn", UtilTools.getPhoneSimSerialNumber(context));
        param.put("net", UtilTools.currentNetType(context) + "");                     //下载的网络类型；
        param.put("user_id", new SharePreferenceUtil(context,"person").getUserID());
        // The handler receives the item so it can act on the URL once the server replies; this
        // method returns before then.
        gameDownloadHandler = new GetGameDownloadUrlHanlder(context,item);
        gameDownloadHandler.stratAction(param, "50003", "http://server.example/i.php?a=50003");
    }
    
    /**
     * 暂停下载
     * 
     * @param downloadId
     */
    private void pauseDownload(String downloadId) {
        // A missing database row makes this method do nothing, with no service call and no
        // broadcast.
        DownloadAppItem item = downloadDao.getFirstDownload(downloadId);
        if(item != null){
            // State 3 is saved before the service is started, so a row rebound in the meantime
            // already shows the paused state.
            item.setDownloadState(3);
            downloadDao.update(item);
            Intent intent = new Intent();
            intent.setAction(GcConstant.DOWNLOAD_SERVICE);
            intent.putExtra(GcConstant.DOWNLOAD_ITEM, item);
            intent.putExtra("download_state", 3);
            context.startService(intent);
            context.sendBroadcast(new Intent().setAction(downloadPreference.getDownloadType())); //发送下载改变的广播
        }
    }
    
   /**
    * 删除下载任务
    * 
    * @param downloadId
    */
    private void delectDownload(String downloadId) {
        // Unlike start and pause, this passes only the id string under the item key, plus a delete
        // flag and state 8; no database update or broadcast happens here.
        Intent intent = new Intent();
        intent.setAction(GcConstant.DOWNLOAD_SERVICE);
        intent.putExtra(GcConstant.DOWNLOAD_ITEM, downloadId);
        intent.putExtra(GcConstant.DOWNLOAD_DELETE, true);
        intent.putExtra("download_state", 8);
        context.startService(intent);
    }
    
    /**
     * 删除本地源文件 downloadAppItem
     * 
     * @param downloadAppItem
     */
    private void deleteDownloadFile(DownloadAppItem downloadAppItem) {
        // Does nothing for a null item or an empty path; only the file is removed, and the
        // database row is left unchanged.
        if (downloadAppItem != null &&
                !StringUtils.isEmpty(downloadAppItem.getFilePath())) {
            File df = new File(downloadAppItem.getFilePath());
            if (df.exists()) {
                df.delete();
            }
        }
    }
    
    /**
     * Cached in each row view's tag so the findViewById lookups run once per inflated row.
     */
    class ViewHolder {
        ImageView iconImageView;   //游戏图标
        Button downloadStateButton;  //下载状态图标，安装，暂停，重新下载
        TextView gameTitleText;
        ProgressBar progressBar;
        TextView currentProgressText; //当前下载速度
        ViewGroup deleteButton;
        TextView currentSpeedText; //当前下载完成的大小
        LinearLayout extendsLayout;
        TextView reloadText;
        TextView deleteText;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable through the list; taps are handled by the OnClickListener that
        // getChildView sets on each row view.
        return false;
    }

    /**
     * 清空下载历史 弹出的对话框
     * 
     *
     */
    private class ClearDownloadHistory implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            CustomDialog reloadDialog = null;
            reloadDialog = new CustomDialog(context, 
                                            context.getResources().getString(R.string.delete_all), 
                                            context.getResources().getString(R.string.delete_source_file),
                                            context.getResources().getColor(R.color.custom_dialog_check_orange), 
                                            context.getResources().getString(R.string.common_sure_text), 
                                            context.getResources().getString(R.string.common_cancle_text),
                                            true,
                                            new CustomDialog.OnClickSureCallBack() {
                                                
                                                @Override
                                                public void onSureCallBackListener(boolean ischeck) {
                                                    // Only items in states 6 and 14 are marked with edit
                                                    // state 1 and saved, and their files are deleted
                                                    // when the checkbox is ticked; other history items
                                                    // are simply dropped from the list.
                                                    List<DownloadAppItem> downloadedAppItems = buddy[1];
                                                    for (DownloadAppItem item : downloadedAppItems) {
                                                        if(item.getDownloadState() == 14 ||
                                                           item.getDownloadState() == 6){
                                                            if(ischeck){
                                                                deleteDownloadFile(item);
                                                            }
                                                            item.setEditState(1);
                                                            downloadDao.update(item);
                                                        }
                                                    }
                                                    // The history slot is replaced with a new empty
                                                    // list, not cleared in place, so the caller's shared
                                                    // array sees the empty list too.
                                                    buddy[1] = new ArrayList<DownloadAppItem>();
                                                    notifyDataSetChanged();
                                                    //需要发送广播改变download的显示数
                                                    context.sendBroadcast(new Intent().setAction(downloadPreference.getDownloadType()));
                                                }
                                            }, null);
            reloadDialog.show();
        }
    }
    
    
    /**
     * 重新下载 弹出的dialog
     * 
     *
     */
    class ReloadClick implements View.OnClickListener{
        DownloadAppItem downloadAppItem;
        int groupPosition;
        
        public ReloadClick(int groupPosition,DownloadAppItem items){
            this.groupPosition = groupPosition;
            downloadAppItem = items;
        }
        
        @Override
        public void onClick(View v) {
            // Computed before the dialog opens, so both dialog callbacks use the state from the
            // moment of the click, for example true for a group 0 item in state 2 and false for
            // one in state 3 or 5.
            final boolean pauseHere = groupPosition == 0 && downloadAppItem.getDownloadState() != 3
                    && downloadAppItem.getDownloadState() != 5;
            CustomDialog exitDialog = new CustomDialog(
                    context, 
                    null, 
                    context.getResources()
                            .getString(R.string.reload_current_item) + "|center", 
                            null, null, 
                            context.getResources()
                            .getString(R.string.common_sure_text), 
                            context.getResources()
                            .getString(R.string.common_cancle_text), 
                            new CustomDialog.CallBackListener() {
                                @Override
                                public void callBack() {
                                    //删除当前的文件
                                    deleteDownloadFile(downloadAppItem);
                                    startDownload(downloadAppItem.getId());
                                }
                            },new CustomDialog.CallBackListener(){
                                @Override
                                public void callBack() {
                                    if(pauseHere){
                                        startDownload(downloadAppItem.getId());
                                    }
                                }
                            });
            exitDialog.show();
            // The running download is paused after the dialog opens. The cancel callback restarts
            // it only when it was paused here, which undoes exactly this pause.
            if(pauseHere){             //如果下载中的先暂停。
                pauseDownload(downloadAppItem.getId());
            }
        }
    }
    
    /**
     * 弹出删除对话框
     * 
     *
     */
    class DeleteClick implements View.OnClickListener {
        DownloadAppItem downloadAppItem;
        int groupPosition;
        int childPosition;

        /**
         * Positions are captured at bind time, so they point at the right item only while the list
         * is unchanged until the user confirms.
         */
        public DeleteClick(DownloadAppItem items,int groutPosition, int childPosition) {
            downloadAppItem = items;
            groupPosition = groutPosition;
            this.childPosition = childPosition;
        }

        @Override
        public void onClick(View v) {
            CustomDialog deleteDialog = null;
            deleteDialog = new CustomDialog(context, 
                                            context.getResources().getString(R.string.delete_current_item), 
                                            context.getResources().getString(R.string.delete_source_file), 
                                            context.getResources().getColor(R.color.custom_dialog_check_orange), 
                                            context.getResources().getString(R.string.common_sure_text), 
                                            context.getResources().getString(R.string.common_cancle_text),
                                            true,
                                            new CustomDialog.OnClickSureCallBack() {
                                                @Override
                                                public void onSureCallBackListener(boolean ischeck) {
                                                    try {
                                                        // The open extend layout is reset first because
                                                        // removing an item shifts the positions of the rows
                                                        // after it.
                                                        extendLayoutShowGroupPosition = -1;
                                                        extendLayoutShowChildPosition = -1;
                                                        // The item is removed from the shown list before the
                                                        // database and service updates, so the row is gone
                                                        // even if a later step throws.
                                                        buddy[groupPosition].remove(childPosition);
                                                        notifyDataSetChanged();
                                                        if(ischeck){
                                                            deleteDownloadFile(downloadAppItem);
                                                        }
                                                        // Finished items in states 6 and 14 are only marked
                                                        // with edit state 1; any other item has its URL
                                                        // cleared and a delete request sent to the service.
                                                        if(downloadAppItem.getDownloadState() == 6 || 
                                                                        downloadAppItem.getDownloadState() == 14){
                                                            downloadAppItem.setEditState(1);
                                                        }else {                                       //其他的都将url设置为空
                                                            downloadAppItem.setGame_url("");
                                                            delectDownload(downloadAppItem.getId());   
                                                        }
                                                        downloadDao.update(downloadAppItem);
                                                        context.sendBroadcast(new Intent().setAction(downloadPreference.getDownloadType()));    //发送修改的消息
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, null);
            deleteDialog.show();
        }
    }
    
    /**
     * 显示扩展布局事件 onClick
     * 
     *
     */
    class ShowDownloadExtendLayout implements View.OnClickListener {
        LinearLayout extendsLayout;
        int groupPosition;
        int childPosition;
        public ShowDownloadExtendLayout(LinearLayout layout,int groupPosition, int childPosition) {
            extendsLayout = layout;
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        public void onClick(View v) {
            // Flat list positions count each group header as one row: group 0 child k is at k + 1,
            // and group 1 child k is at size of group 0 + 2 + k; for example, with three items in
            // group 0, history child 0 is at 5. This holds while group 0 is expanded.
            int firstGroupCount = buddy[0].size();
            sum_now = 0;
//            展开的为第一组
            if(groupPosition == 0){
                sum_now = childPosition +1;
            }
//            展开的为第二组
            else if(groupPosition == 1) {
                sum_now = firstGroupCount + 2 + childPosition;
            }
            
            // The layout's current visibility decides whether this click opens or closes it; the
            // shared fields are updated to match so the next bind keeps that choice.
            if(extendsLayout.getVisibility() == View.GONE){
                extendsLayout.setVisibility(View.VISIBLE);
                extendLayoutShowGroupPosition = groupPosition;
                extendLayoutShowChildPosition = childPosition;
                // Only when the clicked row is the last visible one is the list scrolled, so that
                // the newly opened layout comes into view.
                if(expandableListView.getLastVisiblePosition() == sum_now){
                    // The 50 ms delay lets the list lay out the taller row before setSelection
                    // moves to it.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            expandableListView.setSelection(sum_now);
                        }
                    }, 50);
                }
            }else{
                extendsLayout.setVisibility(View.GONE);
                extendLayoutShowGroupPosition = -1;
                extendLayoutShowChildPosition = -1;
            }
            // Rebinding all rows closes any other open extend layout, because getChildView shows
            // the layout only on the stored row.
            notifyDataSetChanged();
        }
    }
    
}
