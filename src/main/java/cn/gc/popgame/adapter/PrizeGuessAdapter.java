/*
 * Backs a nine-cell prize grid where each cell shows either a fixed cover drawable or the prize
 * picture loaded from a URL. Callers choose the reveal mode with setShowPrizeStatus and, for the
 * single-reveal mode, the tapped cell with setClickPosition. They then refresh the list so getView
 * redraws every cell under the new mode. The adapter always reports nine cells whatever the list
 * size, and cover images are picked from defaultImg by position.
 */
package cn.gc.popgame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.LotteryPhotoBean;
import cn.gc.popgame.utils.ImageUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 抽奖界面穿越夺宝界面的适配器
 **/
public class PrizeGuessAdapter extends BaseAdapter {

    //所有奖品都合上·
    public static int ALL_CLOSE_STATE = 0;
    //一张打开
    public static int ONE_PRIZE_OPEN = 1;
    //所有打开
    public static int ALL_PRIZE_OPEN = 2;
    /**
     * Current reveal mode, one of the three constants above; the constructor starts it at
     * ALL_CLOSE_STATE.
     */
    private int showPrizeStatus;

    /**
     * Cell revealed in ONE_PRIZE_OPEN mode; -1 matches no position, so before any tap every cell
     * keeps its cover.
     */
    private int clickPosition = -1;
    /**
     * Cover drawables indexed by grid position, one entry for each of the nine cells getCount
     * reports.
     */
    private int[] defaultImg = {R.drawable.prize_guess_bg1,
	    R.drawable.prize_guess_bg2, R.drawable.prize_guess_bg3,
	    R.drawable.prize_guess_bg4, R.drawable.prize_guess_bg5,
	    R.drawable.prize_guess_bg6, R.drawable.prize_guess_bg7,
	    R.drawable.prize_guess_bg8, R.drawable.prize_guess_bg9 };

    List<LotteryPhotoBean> lotteryPhotoBeans;
    Context context;
    LayoutInflater mInflater;
    DisplayImageOptions options;

    public PrizeGuessAdapter(Context ctx, List<LotteryPhotoBean> lotteryPhotoBeans) {
	this.lotteryPhotoBeans = lotteryPhotoBeans;
	this.context = ctx;
	mInflater = LayoutInflater.from(this.context);
	options = ImageUtils.getDisplayImageOptions(
		R.drawable.default_loading, R.drawable.default_loading,
		R.drawable.default_loading, true, true);
	
	setShowPrizeStatus(ALL_CLOSE_STATE);
    }

    @Override
    public int getCount() {
	// Fixed at nine cells, independent of how many beans the list holds.
	return 9;
    }

    @Override
    public Object getItem(int position) {
	// Positions 0 to 8 return the bean at that index; any other position returns the position
	// itself as an Integer.
	if( position < 9 ){
		return lotteryPhotoBeans.get(position);
	}
	return position;
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

	ViewHolder holder = null;
	if (convertView == null) {
	    convertView = mInflater.inflate(R.layout.prize_guess_item, null);
	    holder = new ViewHolder();
	    holder.prizeImage = (ImageView) convertView
		    .findViewById(R.id.image);
	    convertView.setTag(holder);
	} else {
	    holder = (ViewHolder) convertView.getTag();
	}
	
	// With a null or empty list no image is set, so a recycled cell keeps whatever it showed
	// before.
	if (lotteryPhotoBeans != null && lotteryPhotoBeans.size() > 0) {
		
	    if( getShowPrizeStatus() == ALL_CLOSE_STATE ){
	    	holder.prizeImage.setImageResource(defaultImg[position]);
	    }
	    if( getShowPrizeStatus() == ONE_PRIZE_OPEN ){
		// Example: with clickPosition 4, cell 4 loads its prize picture while cells 0-3 and 5-8
		// show their covers.
		if (position == this.getClickPosition()) {
		    showImage(position, holder.prizeImage);
		}else{
			holder.prizeImage.setImageResource(defaultImg[position]);
		}
	    }
	    if( getShowPrizeStatus() == ALL_PRIZE_OPEN){
		showImage(position, holder.prizeImage);
	    }
	}
	return convertView;
    }

    /**
     * Loads the bean's image URL into the view asynchronously, showing the loading placeholder
     * meanwhile; a null bean leaves the view unchanged. Expects the list to hold an entry at
     * position.
     */
    private void showImage(int position, ImageView imageView) {
	LotteryPhotoBean bean = lotteryPhotoBeans.get(position);
	if (bean == null) {
	    return;
	}
	ImageLoader.getInstance().displayImage(bean.getImg(), imageView,
		options, null);
    }

    private class ViewHolder {
	private ImageView prizeImage;
    }

    /*
     * =========================================Get & Set ===
     */

    public int getShowPrizeStatus() {
        return showPrizeStatus;
    }

    public void setShowPrizeStatus(int showPrizeStatus) {
        this.showPrizeStatus = showPrizeStatus;
    }

    public int getClickPosition() {
        return clickPosition;
    }

    public void setClickPosition(int clickPosition) {
        this.clickPosition = clickPosition;
    }

}
