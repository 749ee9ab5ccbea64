/*
 * Lists recommended games, each row showing the icon, the name and a download button whose label
 * and click handling come from DownloadButtonUtil. Rows are built straight from the
 * downloadAppItems list, which the adapter keeps by reference and hands back through getItems.
 * updateGameItemState copies download progress stored in the local database onto matching list
 * entries by game name, then redraws the list so buttons reflect downloads recorded there.
 */
package cn.gc.popgame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.tools.db.dao.DownloadDao;
import cn.gc.popgame.utils.AnimateFirstDisplayListener;
import cn.gc.popgame.utils.DownloadButtonUtil;
import cn.gc.popgame.utils.ImageUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 游戏推荐列表
 */
public class WorldCupRecommerAdapter extends BaseAdapter {

    List<DownloadAppItem> downloadAppItems;
    Context context;
    LayoutInflater mInflater;
    DisplayImageOptions options;
    
    /**
     * Set true only while updateGameItemState runs; read through isUpdateLoading.
     */
    private boolean isUpdateLoading = false;
    /**
     * One listener shared by all rows for icon load callbacks.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    public WorldCupRecommerAdapter(Context ctx, List<DownloadAppItem> gameAppItems) {
        this.downloadAppItems = gameAppItems;
        this.context = ctx;
        mInflater = LayoutInflater.from(this.context);
        
        options = ImageUtils.getDisplayImageOptions(
                R.drawable.default_loading, R.drawable.default_loading,
                R.drawable.default_loading, true, true);
    }

    @Override
    public int getCount() {
        // Reads the list directly, so the list must be non-null.
        return downloadAppItems.size();
    }

    @Override
    public Object getItem(int position) {
        return downloadAppItems.get(position);
    }

    /**
     * Returns the backing list field itself; changes made through it show in the rows after the
     * next notifyDataSetChanged.
     */
    public List<DownloadAppItem> getItems(){
	return downloadAppItems;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.world_recommen_layout, null);
            holder = new ViewHolder();
            //游戏图标
            holder.gameIconView = (ImageView) convertView
                    .findViewById(R.id.game_icon);
            //游戏名称
            holder.titleTextView = (TextView) convertView
                    .findViewById(R.id.tv_name);
            //下载按钮
            holder.downloadButton = (Button) convertView
                    .findViewById(R.id.download_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DownloadAppItem downloadAppItem = downloadAppItems.get(position);
        // Every bind requests the icon again, so a recycled row switches to the new game's picture
        // instead of keeping the old one.
        ImageLoader.getInstance().displayImage(downloadAppItem.getPic_url(), holder.gameIconView, options, animateFirstListener);
        holder.titleTextView.setText(downloadAppItem.getName());
        // A fresh click listener is attached on each bind so the button acts on the item at this
        // position, not the one the recycled row held before.
        holder.downloadButton.setOnClickListener(new DownloadButtonUtil(downloadAppItem, holder.downloadButton, position, context,this,false));
        int state = downloadAppItem.getDownloadState();
        //设置状态
        DownloadButtonUtil.setButtonStates(downloadAppItem, context, holder.downloadButton, state, this);
        return convertView;
    }
    
    /**
     * 从数据库更新列表中各游戏的下载状态
     */
    public void updateGameItemState(){
	setUpdateLoading(true);
	
	DownloadDao dao = new DownloadDao(context);
	List<DownloadAppItem> dataBaseAppItems = new ArrayList<DownloadAppItem>();
	// Each row returned from the database is one game with its saved download fields.
	dataBaseAppItems = dao.find();
	
	List<DownloadAppItem> items = getItems();
	
	// With no stored downloads nothing is copied and the list is not redrawn.
	if((dataBaseAppItems.size() != 0)&&(this != null)){
	
	Iterator<DownloadAppItem> dataBaseItem =  dataBaseAppItems.iterator();
	while(dataBaseItem.hasNext()){
	    DownloadAppItem item1 = dataBaseItem.next();
		Iterator<DownloadAppItem> item =  items.iterator();
		while(item.hasNext()){
		    DownloadAppItem item2 = item.next();
		    // Matching is by name only: the first list item with the same name takes the stored
		    // URL, path, state, package and progress values, then the inner loop stops. Example: a
		    // stored row named X at 40 percent sets list item X to 40 percent; stored rows with no
		    // matching name are ignored.
		    if(item1.getName().equals(item2.getName())){
				item2.setGame_url(item1.getGame_url());
				item2.setFilePath(item1.getFilePath());
				item2.setDownloadState(item1.getDownloadState());
				item2.setPackageName(item1.getPackageName());
				item2.setPercentage(item1.getPercentage());
				item2.setProgressCount(item1.getProgressCount());
				item2.setCurrentProgress(item1.getCurrentProgress());
				break;
		    }
		}
	}
	// Redraws once after all copies so each row's button picks up its new state.
	notifyDataSetChanged();
	}
	setUpdateLoading(false);
    }
    
    
    private class ViewHolder {
        private ImageView gameIconView;
        private TextView titleTextView;
        private Button downloadButton;
    }

    public boolean isUpdateLoading() {
        return isUpdateLoading;
    }

      public void setUpdateLoading(boolean isUpdateLoading) {
        this.isUpdateLoading = isUpdateLoading;
    }
}
