/*
 * Supplies the rows of a Gallery banner. When a non-empty BannerBean array was given, each row
 * loads that banner's picture URL through the shared ImageLoader; otherwise each row shows one of
 * the bundled carousel_bg_image drawables. getCount reports Integer.MAX_VALUE and every position
 * is reduced modulo the length of whichever array is in use, so the gallery can keep scrolling and
 * wrap around. A message with what 0 sent to mHandler makes the adapter redraw through
 * notifyDataSetChanged.
 */
package cn.gc.popgame.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.BannerBean;
import cn.gc.popgame.utils.ImageUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GameHallImageAdapter extends BaseAdapter {
	private Context context;
	private GameHallImageAdapter self;
	public BannerBean[] mBeanarray;
	/**
	 * Four placeholder entries used when there are no banners; their count is the modulus in
	 * getNullView.
	 */
	public static Integer[] imgs = { R.drawable.carousel_bg_image,
			R.drawable.carousel_bg_image, R.drawable.carousel_bg_image,
			R.drawable.carousel_bg_image };
	ImageView imageView;

	public GameHallImageAdapter(BannerBean[] bannerBeans, Context context) {
		this.context = context;
		self = this;
		this.mBeanarray = bannerBeans;
		initImageLoader();
	}

	private ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
	 * the adapter. Only what 0 does anything, and any exception during handling is caught and
	 * dropped.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					self.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			} catch (Exception ex) {
			}
		};
	};

	@Override
	public int getCount() {
		// Gives the Gallery an effectively endless length. The real item comes from position
		// modulo the array length: with 3 banners, position 7 shows banner 7 % 3 = 1.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// No bean is returned, so callers cannot read banner data from the adapter; the data is
		// only used inside getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// The same drawable serves as the loading, empty-URI and failure image for every banner.
		options = ImageUtils.getDisplayImageOptions(
				R.drawable.carousel_bg_image, R.drawable.carousel_bg_image,
				R.drawable.carousel_bg_image, false, true);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return getStatus(convertView, position);
	}

	private View getStatus(View convertView, int position) {
		View viewStatus;
		// A null or empty array goes to the placeholder path, which also keeps getBannerView from
		// taking a modulo by zero.
		if (mBeanarray != null && mBeanarray.length > 0) {
			viewStatus = getBannerView(convertView, position);
		} else {
			viewStatus = getNullView(convertView, position);
		}
		return viewStatus;
	}

	private View getBannerView(View convertView, int position) {
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.gamehall_top_item, null);
			Gallery.LayoutParams lp = new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT,
					Gallery.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(lp);
			convertView.setTag(mBeanarray);
		}
		// A new holder is made on every call, so the image view is looked up again even on
		// recycled views.
		ViewHolder holder = new ViewHolder();
		holder.imageview = (ImageView) convertView
				.findViewById(R.id.gallery_image);
		holder.imageview.setScaleType(ImageView.ScaleType.FIT_XY);
		// Wraps the endless position onto the real banners, e.g. position 5 with 2 banners loads
		// banner 1.
		imageLoader.displayImage(
				mBeanarray[position % mBeanarray.length].getPic_url(),
				holder.imageview, options);
		return convertView;
	}

	private View getNullView(View convertView, int position) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.gamehall_top_item, null);
			Gallery.LayoutParams lp = new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT,
					Gallery.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(lp);
			convertView.setTag(imgs);
		}
		imageView = (ImageView) convertView.findViewById(R.id.gallery_image);
		// With the four placeholders, position 9 shows imgs[9 % 4], which is imgs[1].
		imageView.setImageResource(imgs[position % imgs.length]);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return convertView;
	}

	class ViewHolder {
		ImageView imageview;
	}
}
