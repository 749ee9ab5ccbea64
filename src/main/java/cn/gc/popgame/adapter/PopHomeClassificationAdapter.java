/*
 * Adapter that turns a caller-owned list of ClassificationBean items into rows, one row per bean.
 * getView reuses a recycled row when the framework passes one, and caches the row's two text views
 * and image view in a ViewHolder kept as the view tag. setData then fills the cached views: the
 * picture is loaded asynchronously through the shared ImageLoader, and the name and info text are
 * set directly. The list is stored by reference, so changes made by the caller show up only after
 * notifyDataSetChanged.
 */
package cn.gc.popgame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.ClassificationBean;
import cn.gc.popgame.utils.AnimateFirstDisplayListener;
import cn.gc.popgame.utils.ImageUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class PopHomeClassificationAdapter extends BaseAdapter {
	private Context mContext;
	private List<ClassificationBean> mData;
	private LayoutInflater mInflater;

	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public PopHomeClassificationAdapter(Context context,
			List<ClassificationBean> mData) {
		super();
		this.mContext = context;
		this.mData = mData;
		mInflater = LayoutInflater.from(mContext);
		// The one default_loading drawable is passed in all three drawable arguments, so every
		// placeholder the loader may show for a row image is the same picture.
		options = ImageUtils.getDisplayImageOptions(R.drawable.default_loading,
				R.drawable.default_loading, R.drawable.default_loading, true,
				true);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView name;
		TextView info;
		ImageView image;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means there is no row to recycle, so a new one is inflated and its
		// child views are cached in the tag; later reuse then skips findViewById.
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.pop_home_classification_item, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.pop_home_classify_name_item_text);
			viewHolder.info = (TextView) convertView
					.findViewById(R.id.pop_home_classify_info_item_text);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.pop_home_classify_image1ss);
			convertView.setTag(viewHolder);
		} else {
			// Recycled rows come from this adapter, so their tag is the ViewHolder set in the
			// branch above.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Any Exception while binding, such as a null bean, is only logged and the row is still
		// returned, so a recycled row may keep text or image from its previous position.
		try {
			setData(viewHolder, mData.get(position), position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private void setData(ViewHolder viewHolder, ClassificationBean current,
			int position) {
		ImageLoader.getInstance().displayImage(current.getUrl(),
				viewHolder.image, options, animateFirstListener);
		viewHolder.name.setText(current.getName());
		viewHolder.info.setText(current.getInfo());
	}

}
