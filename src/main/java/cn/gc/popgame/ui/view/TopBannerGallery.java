package cn.gc.popgame.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Banner gallery that moves on to the next picture every switchTime ms and from the last back to
 * the first. It shows one picture per url, loaded by ImageLoader over the placeholder images, or
 * the placeholder images alone when urls is null. A tap reports the picture's index, which is
 * also the url's index. A dots layout, when given, marks the picture shown.
 */
public class TopBannerGallery extends Gallery {

	public interface MyOnItemClickListener {
		void onItemClick(int curIndex);
	}

	private Context mContext;
	private String[] mUris;
	private int[] mImageIds;
	private int mSwitchTime;
	private LinearLayout mOvalLayout;
	private int mFocusedId;
	private int mNormalId;
	private DisplayImageOptions mOptions;
	private MyOnItemClickListener mMyOnItemClickListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable mSwitchTask = new Runnable() {
		@Override
		public void run() {
			int count = getCount();
			if (count > 1) {
				setSelection((getSelectedItemPosition() + 1) % count);
			}
			mHandler.postDelayed(this, mSwitchTime);
		}
	};

	public TopBannerGallery(Context context) {
		super(context);
		init();
	}

	public TopBannerGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mMyOnItemClickListener != null) {
					mMyOnItemClickListener.onItemClick(position);
				}
			}
		});
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (mOvalLayout != null) {
					for (int i = 0; i < mOvalLayout.getChildCount(); i++) {
						mOvalLayout.getChildAt(i).setBackgroundResource(
								i == position ? mFocusedId : mNormalId);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Shows the pictures from the first one and (re)starts the timer.
	 * 
	 * @param mris picture urls, or null to show imageIds
	 * @param imageIds placeholder images; the first one also stands in while a url loads
	 * @param ovalLayout layout to fill with one dot per picture, or null for no dots
	 */
	public void start(Context context, String[] mris, int[] imageIds, int switchTime,
			LinearLayout ovalLayout, int focusedId, int normalId) {
		mContext = context;
		mUris = mris;
		mImageIds = imageIds;
		mSwitchTime = switchTime;
		mOvalLayout = ovalLayout;
		mFocusedId = focusedId;
		mNormalId = normalId;
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(imageIds[0])
				.showImageForEmptyUri(imageIds[0]).showImageOnFail(imageIds[0])
				.cacheInMemory(true).cacheOnDisc(true).build();
		BannerAdapter adapter = new BannerAdapter();
		if (mOvalLayout != null) {
			mOvalLayout.removeAllViews();
			for (int i = 0; i < adapter.getCount(); i++) {
				ImageView dot = new ImageView(context);
				dot.setBackgroundResource(i == 0 ? focusedId : normalId);
				mOvalLayout.addView(dot);
			}
		}
		setAdapter(adapter);
		startTimer();
	}

	public void setMyOnItemClickListener(MyOnItemClickListener listener) {
		mMyOnItemClickListener = listener;
	}

	public void startTimer() {
		mHandler.removeCallbacks(mSwitchTask);
		if (mSwitchTime > 0) {
			mHandler.postDelayed(mSwitchTask, mSwitchTime);
		}
	}

	public void stopTimer() {
		mHandler.removeCallbacks(mSwitchTask);
	}

	private class BannerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mUris != null ? mUris.length : mImageIds.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			if (mUris != null) {
				ImageLoader.getInstance().displayImage(mUris[position], imageView, mOptions);
			} else {
				imageView.setImageResource(mImageIds[position]);
			}
			return imageView;
		}
	}
}
