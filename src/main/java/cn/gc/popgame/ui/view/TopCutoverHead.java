/*
 * Shows a banner carousel in an InfiniteLoopViewPager. Banner results arrive through refreshView,
 * which may cache them by the gameHallFlag category and then posts them to viewHandler, so that
 * setData runs on that Handler's thread. setData builds one ImageView per BannerBean, or two
 * placeholder images when the list is null or empty. It wraps them in a looping adapter and
 * installs it on the pager together with mHandler. mHandler drives auto-paging: message 0 advances
 * one page and message 1 only starts the timer. Both re-post message 0 after sleepTime, but only
 * while the application's isRun is true and isDown is false.
 */
package cn.gc.popgame.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.gc.popgame.R;
import cn.gc.popgame.application.PopGameApplication;
import cn.gc.popgame.beans.BannerBean;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.handler.BannerHandler;
import cn.gc.popgame.tools.cache.GcCache;
import cn.gc.popgame.tools.screen.GcScreen;
import cn.gc.popgame.ui.activity.GameDetailInfoActivity;
import cn.gc.popgame.ui.activity.GiftsPackageActivity;
import cn.gc.popgame.ui.activity.NewsDetailActivity;
import cn.gc.popgame.ui.activity.SpecialListActivity;
import cn.gc.popgame.utils.ImageUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TopCutoverHead extends LinearLayout implements BannerHandler.OnBannerListener {

	private InfiniteLoopViewPager viewPager;// 水平滑动控件
	private Context mContext;
	private InfiniteLoopViewPagerAdapter pagerAdapter;
	private List<ImageView> views = new ArrayList<ImageView>();// viewpager数据资源
	private List<BannerBean> beanList = new ArrayList<BannerBean>();
	private PopGameApplication mApplication;
	/**
	 * Delay in milliseconds between automatic page advances in mHandler, so 6000 gives one advance
	 * every 6 seconds.
	 */
	private int sleepTime = 6000;// 公共的等待时间
	private String gameHallFlag; // 标志banner的类型

	List<Object> lists = new ArrayList<Object>();
	public List<View> advs = null;
	private ImageLoader imageLoader;
	ImageView ivg = null;
	DisplayImageOptions options;

	/**
	 * Moves the page rebuild off the caller's thread: what 1 carries the banner list and what 2
	 * asks for the placeholder pages. Exceptions thrown by setData are only printed, so a failed
	 * rebuild never reaches the caller.
	 */
	private Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 填充数据
				List<BannerBean> beanlist = (List<BannerBean>) msg.obj;
				try {
					setData(beanlist);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 2:
				try {
					setData(null); // 填充本地数据
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	public void refreshView(Object obj, Object bean) {
		if (obj != null) {
			List<BannerBean> beanlist = (List<BannerBean>) obj; // 数据
			// gameHallFlag must be a numeric string. Values outside 1–5 skip caching, a null flag
			// skips caching, and a non-numeric flag makes parseInt throw before any message is sent.
			if (gameHallFlag != null) {
				setCacheData(gameHallFlag, (ResultData) bean); // 缓存
			}
			viewHandler.sendMessage(viewHandler.obtainMessage(1, beanlist));
		} else { // 无数据
			viewHandler.sendMessage(viewHandler.obtainMessage(2, null));
		}

	}

	/**
	 * Creates a new instance of TopCutoverHead.
	 * 
	 * @param context
	 * @param attrs
	 */
	public TopCutoverHead(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(mContext);
	}

	/**
	 * Inflates the layout into this view before any findViewById call. It then sizes the pager
	 * from GcScreen.selectView(1, null), whose result holds the width at index 0 and the height at
	 * index 1.
	 */
	private void initView(Context context) {
		this.mApplication = (PopGameApplication) context.getApplicationContext();
		LayoutInflater.from(context).inflate(R.layout.top_cutover_head_layout,
				this);
		initImageLoader();
		advs = new ArrayList<View>();
		viewPager = (InfiniteLoopViewPager) findViewById(R.id.top_cutover_gallery); // 实例化
		int[] vh = GcScreen.getGcScreen(mContext).selectView(1, null);
		viewPager.setLayoutParams(new LayoutParams(vh[0], vh[1]));
		initViewHandler();
	}

	/**
	 * 自动翻页的handler
	 */
	public Handler mHandler;

	/**
	 * Replaces mHandler with a fresh Handler each time it runs. setData calls it after it has
	 * given the pager the current mHandler.
	 */
	private void initViewHandler() {
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Moves to the next item with animation by adding one to the current index; any
				// wrap-around is left to InfiniteLoopViewPager.
				case 0:
					TopCutoverHead.this.viewPager.setCurrentItem(
							TopCutoverHead.this.viewPager.getCurrentItem() + 1, true);
					// Scheduling continues only while isRun is true and isDown is false; once
					// either flag changes, the chain stops until another message arrives.
					if (TopCutoverHead.this.mApplication.isRun
							&& !TopCutoverHead.this.mApplication.isDown) {
						sendEmptyMessageDelayed(0, sleepTime);
					}
					break;
				// Starts the cycle without moving the page, so the first advance comes one
				// sleepTime later.
				case 1:
					if (TopCutoverHead.this.mApplication.isRun
							&& !TopCutoverHead.this.mApplication.isDown) {
						sendEmptyMessageDelayed(0, sleepTime);
					}
					break;
				}
				
			}
		};
	}

	/**
	 * 初始化图片加载器
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// The same carousel_bg_image drawable is passed for all three image states, so loading,
		// empty and failed banners all look alike.
		options = ImageUtils.getDisplayImageOptions(
				R.drawable.carousel_bg_image, R.drawable.carousel_bg_image,
				R.drawable.carousel_bg_image, false, true);
	}

	/**
	 * 设置数据 ；
	 * @param beanlist:数据集
	 * @throws Exception
	 */
	private void setData(List<BannerBean> beanlist) throws Exception {
		// The pager and its size are looked up again on every rebuild, which keeps setData
		// independent of initView's state.
		viewPager = (InfiniteLoopViewPager) findViewById(R.id.top_cutover_gallery);
		int[] vh = GcScreen.getGcScreen(mContext).selectView(1, null);
		viewPager.setLayoutParams(new LayoutParams(vh[0], vh[1]));
		// A new list is assigned rather than the old one being cleared, so an adapter built from
		// the previous list still holds its own views.
		advs = new ArrayList<View>();
		if (beanlist != null && beanlist.size() > 0) {
			for (int i = 0; i < beanlist.size(); i++) {
				ImageView ivg = new ImageView(mContext);
				ivg.setScaleType(ImageView.ScaleType.FIT_XY);
				GcScreen.getGcScreen(mContext).selectView(1, null);
				// The image loads asynchronously into the view; options supplies the placeholder
				// image until the pic_url image arrives.
				imageLoader.displayImage(beanlist.get(i).getPic_url(), ivg, options);
				setclick(ivg, beanlist.get(i).getType(), beanlist.get(i)); //设置点击事件
				advs.add(ivg);
			}
		} else {
			// 填充本地banner
			for (int i = 0; i < 2; i++) {
				ImageView iv = new ImageView(mContext);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setImageResource(R.drawable.carousel_bg_image);
				advs.add(iv);
			}
		}
		
		System.out.println("advs:::"+advs.size());
		
		// The inner adapter's count equals advs.size(); the infinite-loop wrapper sits on top of
		// it.
		pagerAdapter = new InfiniteLoopViewPagerAdapter(new MyLoopViewPagerAdatper(advs)); // 设置adapter

		viewPager.setInfinateAdapter(mContext, mHandler, pagerAdapter);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener()); // 监听
		initViewHandler();
	}
	
	/**
	 * Maps each position to one ImageView that was built in advance, rather than creating views on
	 * demand. instantiateItem adds that same instance to the container, so destroyItem must have
	 * removed it before the position is instantiated again.
	 */
	private class MyLoopViewPagerAdatper extends PagerAdapter {
		
		List<View> madvs = null;
		
		public MyLoopViewPagerAdatper(List<View> advs) {
			madvs = advs;
		}

		@Override
		public int getCount() {
			return madvs.size();
		}

		@Override
		public boolean isViewFromObject(View view,
				Object object) {
			return view == (View)object;
		}

		@Override
		public void destroyItem(ViewGroup container,
				int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container,
				int position) {
			// The cast holds because setData only ever puts ImageViews into advs.
			ImageView iv = (ImageView) madvs.get(position);
			container.addView(iv);
			return iv;
		}
		
	}

	/**
	 * The type code picks the screen to open: "1" opens game detail, "2" the special list, "3" the
	 * gift package and "4" the news detail. Any other code does nothing, and a null type throws a
	 * NullPointerException when the banner is clicked.
	 */
	private void setclick(final ImageView iv, final String type, final BannerBean bean) {
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                if (type.equals("1")) {
                	Intent intent = new Intent(mContext, GameDetailInfoActivity.class);
                	intent.putExtra("id", bean.getId());
                	mContext.startActivity(intent);
				}else if (type.equals("2")) {
					Intent intent = new Intent(mContext, SpecialListActivity.class);
                	intent.putExtra("special_id", bean.getId());
                	mContext.startActivity(intent);
				}else if (type.equals("3")) {
					Intent intent = new Intent(mContext, GiftsPackageActivity.class);
                	intent.putExtra("id", bean.getId());
                	mContext.startActivity(intent);
				}else if (type.equals("4")) {		
					Intent intent = new Intent(mContext,NewsDetailActivity.class);
					// The news screen gets the banner id under the news_url key, with from_class
					// set to 0.
					intent.putExtra("from_class", 0);
					intent.putExtra("news_url", bean.getId());
					mContext.startActivity(intent);
				}
			}
		});

	}

	/**
	 * 存储缓存
	 * 
	 * @param cate
	 * @param bean
	 */
	private void setCacheData(String cate, ResultData bean) {
		int index = Integer.parseInt(cate);
		switch (index) {
		case 1: // 推荐
			// A null cache from GcCache.get means the data is not stored; the cache is fetched
			// again for the put.
			if (GcCache.get(mContext) != null) {
				GcCache.get(mContext).put("RecommendBanner", bean);
			}
			break;

		case 2: // 排行
			if (GcCache.get(mContext) != null) {
				GcCache.get(mContext).put("RankingBanner", bean);
			}
			break;

		case 3: // 分类
			if (GcCache.get(mContext) != null) {
				GcCache.get(mContext).put("ClassificationBanner", bean);
			}
			break;
		case 4:
			if (GcCache.get(mContext) != null) {
				GcCache.get(mContext).put("CirclegameBanner", bean);
			}
			break;
		case 5:
			if (GcCache.get(mContext) != null) {
				GcCache.get(mContext).put("ChessBanner", bean);
			}
			break;
		}
	}

	/**
	 * 定义 ViewPager 的 PagerChange 事件
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}

		/**
		 * Every scroll state, including dragging and idle, is ignored, so touch input does not
		 * pause or restart the auto-paging timer.
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
			 	switch (state) {
	              case ViewPager.SCROLL_STATE_DRAGGING:
	              break;
	            case ViewPager.SCROLL_STATE_IDLE:
	              break;
		    }

		}
	}
}
