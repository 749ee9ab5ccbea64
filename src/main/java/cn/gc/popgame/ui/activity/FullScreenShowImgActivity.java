/*
 * Shows screenshots full screen in a ViewPager. onCreate reads the URL list and type from the
 * intent, and the pager opens at the clicked URL's index. For each page the adapter inflates an
 * ImageView and has the shared ImageLoader display that page's URL. Pages are removed in
 * destroyItem and rebuilt in instantiateItem, so displayImage runs again whenever a page comes
 * back.
 */
package cn.gc.popgame.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.gc.popgame.R;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.ImageUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * 全屏查看游戏截图：从点击的那张开始左右滑动，点击图片关闭
 * img_address 点击的图片地址，img_list 全部截图地址，img_position 截图类型("1"为横屏截图，与详情页一样旋转90度显示)
 */
public class FullScreenShowImgActivity extends BaseActivity {
	private ArrayList<String> imgUrlList;
	private String type;
	DisplayImageOptions options = ImageUtils.getDisplayImageOptions(R.drawable.game_detail_info_img, R.drawable.game_detail_info_img, R.drawable.game_detail_info_img, false, true);

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.full_screen_show_img);
		// img_list must be in the intent, because getCount reads its size.
		imgUrlList = (ArrayList<String>) getIntent().getSerializableExtra("img_list");
		type = getIntent().getStringExtra("img_position");
		ViewPager viewPager = (ViewPager) findViewById(R.id.show_img_full);
		viewPager.setAdapter(new ImagePagerAdapter());
		// indexOf gives -1 when img_address is not in the list; ViewPager raises a negative item
		// to 0, so the first image shows.
		viewPager.setCurrentItem(imgUrlList.indexOf(getIntent().getStringExtra("img_address")));
	}

	private class ImagePagerAdapter extends PagerAdapter {
		LayoutInflater inflater = LayoutInflater.from(FullScreenShowImgActivity.this);

		@Override
		public int getCount() {
			return imgUrlList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without attaching, so the single addView below puts it in the container;
			// the returned view is also the page key that isViewFromObject compares by identity.
			final ImageView imageView = (ImageView) inflater.inflate(R.layout.item_pager_image, container, false);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppManager.finishActivity(FullScreenShowImgActivity.this);
				}
			});
			ImageLoader.getInstance().displayImage(imgUrlList.get(position), imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// For type "1", the loaded bitmap is copied with a 90-degree rotation and set
					// on the view, replacing what the loader displayed. Any other type keeps the
					// loader's image.
					if ("1".equals(type)) {
						Matrix matrix = new Matrix();
						matrix.setRotate(90);
						imageView.setImageBitmap(Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(), loadedImage.getHeight(), matrix, true));
					}
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Nothing else keeps the page view, so a later instantiateItem for this position
			// builds a new one.
			container.removeView((View) object);
		}
	}
}
