/*
 * Shows a banner gallery at the top of a game hall screen and stores each banner result it
 * receives in GcCache. The banner callbacks refreshView and chessRefreshView cache the raw result,
 * then post the list to a Handler. Views are changed on the thread that created this view, where
 * viewHandler copies the list into an array and sets a new GameHallImageAdapter on images_ga.
 * ImageTimerTask reads the gallery's selected position and posts the next index to
 * autoGalleryHandler, which applies it. The autoGallery Timer is cancelled on detach and replaced
 * on the next attach, because a cancelled java.util.Timer cannot schedule again.
 */
package cn.gc.popgame.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.gc.popgame.R;
import cn.gc.popgame.adapter.GameHallImageAdapter;
import cn.gc.popgame.beans.BannerBean;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.handler.BannerHandler;
import cn.gc.popgame.handler.ChessHomeHandler;
import cn.gc.popgame.tools.cache.GcCache;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GameHallTopImageView  extends LinearLayout implements BannerHandler.OnBannerListener,ChessHomeHandler.OnChessBannerListener{
    private int positon = 0;
    List<BannerBean> beanList;
    private Thread timeThread = null;
    public GameHallTopGuideGallery images_ga;
    public GameHallImageAdapter imageAdapter;
    public boolean timeFlag =true;
    private boolean isExit = false;
    /**
     * Array last handed to the adapter; null after a what 2 message.
     */
    private BannerBean[] v_beanarray;
    public ImageTimerTask timeTaks = null;
    int gallerypisition=0;
    /**
     * Category key that refreshView passes to setCacheData; with "1" the banner result is stored
     * under RecommendBanner.
     */
    private String gameHallFlag="1";

    public  GameHallTopImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
         LayoutInflater.from(context).inflate(R.layout.url_connection_image, this);
    }
    @SuppressLint("NewApi")
	public  GameHallTopImageView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs,defStyle);
        this.mContext=context;
        LayoutInflater.from(context).inflate(R.layout.url_connection_image, this);
    }

    private Context mContext;

    /**
     * A what 1 message carries a banner list to show. A what 2 message clears beanList and
     * rebuilds the adapter with a null array. Exceptions from setData are printed and dropped, so
     * the handler keeps running.
     */
    private Handler viewHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    @SuppressWarnings("unchecked")
                    List<BannerBean> beanlist = (List<BannerBean>) msg.obj;
                    beanList = beanlist;
                    try {
                        setData(beanlist);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        beanList = null;
                        setData(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        };
    };
    /**
     * Copies the list into an array in list order: an empty list gives a length-0 array and null
     * gives null. It then builds a new adapter for that array, records it and sets it on
     * images_ga.
     */
    private void setData(List<BannerBean> beanlist) throws Exception{

        BannerBean beanarray[] = null;
        if (beanlist != null) {
            beanarray = new BannerBean[beanlist.size()];
            for(int i=0; i<beanlist.size();i++) {
                beanarray[i] = beanlist.get(i);
            }
        }
        v_beanarray = beanarray;
        imageAdapter = new GameHallImageAdapter(beanarray, mContext);
        setImageAdapter(imageAdapter);
        images_ga.setAdapter(imageAdapter);


    }

    // 等待 timeCondition 后，让画廊切换到下一项
    class ImageTimerTask extends TimerTask {

        public volatile boolean timeCondition;

        /**
         * Holds this task's own monitor until timeCondition is true. Each pass sleeps 100 ms and
         * then waits, so the flag is checked again only after some thread calls notify on this
         * task. An interrupt clears the interrupt status and the loop continues.
         */
        public void run() {
            synchronized (this) {
                while (!timeCondition) {
                    try {
                        Thread.sleep(100);
                        wait();
                    } catch (InterruptedException ie) {
                        Thread.interrupted();
                    }
                }
            }
            try {
                // The next index is the selected position plus one: with item 3 selected, 4 is
                // sent. Nothing here wraps the index back to 0.
                gallerypisition = images_ga.getSelectedItemPosition() + 1;

                System.out.println(gallerypisition+"");
                Message msg = new Message();
                Bundle date = new Bundle();
                date.putInt("pos", gallerypisition);
                msg.setData(date);
                msg.what = 1;
                // The selection goes through autoGalleryHandler because run executes on the
                // Timer's thread, and Android views must be changed on the thread that owns them.
                autoGalleryHandler.sendMessage(msg);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the category string to a cache key: 1 RecommendBanner, 2 RankingBanner, 3
     * ClassificationBanner, 4 CirclegameBanner, 5 ChessBanner. Any other number stores nothing,
     * and a null or non-numeric cate makes parseInt throw NumberFormatException. GcCache.get is
     * null-checked before each put.
     */
    private void setCacheData(String cate, ResultData bean){
        
        int index = Integer.parseInt(cate);
        
        switch (index) {
            case 1:
                if(GcCache.get(mContext) != null){
                    GcCache.get(mContext).put("RecommendBanner", bean);
                }
                break;
            case 2:
                if(GcCache.get(mContext) != null){
                    GcCache.get(mContext).put("RankingBanner", bean);
                }
                break;
            case 3:
                if(GcCache.get(mContext) != null){
                    GcCache.get(mContext).put("ClassificationBanner", bean);
                }
                break;
            case 4:
                if(GcCache.get(mContext) != null){
                    GcCache.get(mContext).put("CirclegameBanner", bean);
                }
                break;
            case 5:
                if(GcCache.get(mContext) != null){
                    GcCache.get(mContext).put("ChessBanner", bean);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only records the chess banner list in beanList; the adapter is not rebuilt. A what 2 message
     * matches no case and does nothing.
     */
    public Handler chessHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    @SuppressWarnings("unchecked")
                    List<BannerBean> beanlist = (List<BannerBean>) msg.obj;
                    beanList = beanlist;
                    break;

            }
        };
    };

    public void setImageAdapter(GameHallImageAdapter imageAdapter) {
        this.imageAdapter = imageAdapter;
    }

    /**
     * Applies the pos value from the message bundle with setSelection on the thread that created
     * this view; exceptions are printed and dropped.
     */
    final Handler autoGalleryHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case 1:
                    try {
                        images_ga.setSelection(msg.getData().getInt("pos"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }

        ;
    };
    /**
     * autoGalleryCancelled tells onAttachedToWindow whether this Timer was cancelled and must be
     * replaced.
     */
    Timer autoGallery = new Timer();
    private boolean autoGalleryCancelled = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The Timer is replaced only after a detach has cancelled it, so the first attach keeps
        // the Timer created with the view.
        if (autoGalleryCancelled) {
            autoGallery = new Timer();
            autoGalleryCancelled = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling discards any task still scheduled on this Timer once the view leaves the
        // window.
        autoGallery.cancel();
        autoGalleryCancelled = true;
        super.onDetachedFromWindow();
    }

    @Override
    public void refreshView(Object obj, Object bean) {
        if (obj != null) {
            @SuppressWarnings("unchecked")
            List<BannerBean> beanlist = (List<BannerBean>) obj;
            setCacheData(gameHallFlag,(ResultData)bean);
            viewHandler.sendMessage(viewHandler.obtainMessage(1, beanlist));
        }else{
            viewHandler.sendMessage(viewHandler.obtainMessage(2));
        }
    }
    @Override
    public void chessRefreshView(Object obj, Object bean) {
        if (obj != null) {
            @SuppressWarnings("unchecked")
            List<BannerBean> beanlist = (List<BannerBean>) obj;
            setCacheData("5",(ResultData)bean);
            chessHandler.sendMessage(chessHandler.obtainMessage(1, beanlist));
        }else{
            chessHandler.sendMessage(chessHandler.obtainMessage(2));
        }
    }

}
