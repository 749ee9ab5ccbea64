/*
 * Adapter that shows a list of search hot words as text rows, each word drawn in its own colour,
 * with a ViewHolder cached in the row tag for recycling. A null list is treated as empty.
 */
package cn.gc.popgame.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.SearchResourceBean;

import java.util.List;

public class SearchHotWordsAdapter extends BaseAdapter {
	private class ViewHolder {
		TextView hotWordTextView;
	}

	LayoutInflater mInflater;
	List<SearchResourceBean> resourceBeans;
	public SearchHotWordsAdapter(List<SearchResourceBean> searchResourceBeans, Context context) {
		mInflater = LayoutInflater.from(context);
		this.resourceBeans = searchResourceBeans;
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// A null list gives no item and, through getCount, zero rows, so getView is not asked for
		// positions then.
		return resourceBeans == null ? null : resourceBeans.get(position);
	}

	@Override
	public int getCount() {
		return resourceBeans == null ? 0 : resourceBeans.size();
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (contentView == null) {
			viewHolder = new ViewHolder();
			contentView = mInflater.inflate(R.layout.search_hot_words, null);
			viewHolder.hotWordTextView = (TextView) contentView.findViewById(R.id.hot_words);
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}
		SearchResourceBean searchResourceBean=resourceBeans.get(position);
		viewHolder.hotWordTextView.setText(searchResourceBean.getName());
		// The colour string must be a form Color.parseColor accepts, such as "#RRGGBB"; otherwise
		// it throws IllegalArgumentException and the row is not returned.
		viewHolder.hotWordTextView.setTextColor(Color.parseColor(searchResourceBean.getColor()));
		
		return contentView;
	}

}
