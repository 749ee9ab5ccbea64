/*
 * Shows search keyword suggestions, one row per SearchResourceBean, each displaying only the
 * bean's name. Rows are inflated from search_key_word_pop and reused through a ViewHolder kept in
 * each row's tag.
 */
package cn.gc.popgame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.SearchResourceBean;

import java.util.List;

public class DynamicSearchAdapter extends BaseAdapter {
	LayoutInflater mInflater;
	List<SearchResourceBean> resourceBeans;

	public DynamicSearchAdapter(List<SearchResourceBean> resourceBeans,
			Context context) {
		this.mInflater = LayoutInflater.from(context);
		// The list is kept by reference, so changes the caller makes show up after
		// notifyDataSetChanged.
		this.resourceBeans = resourceBeans;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return resourceBeans.get(position);
	}

	@Override
	public int getCount() {
		return resourceBeans.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.search_key_word_pop, null);
			viewHolder.keyWordTextView = (TextView) convertView
					.findViewById(R.id.search_game_key);
			convertView.setTag(viewHolder);
		} else {
			// On reuse only the text is rebound, since the row holds nothing else.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.keyWordTextView.setText(resourceBeans.get(position)
				.getName());
		return convertView;
	}

	private class ViewHolder {
		TextView keyWordTextView;
	}

}
