/*
 * Binds a list of Information messages to rows of a message list. getView reuses inflated rows
 * through a ViewHolder and fills in the sender label, time, body and an optional gift code. It
 * then restyles each row by read status, by expanded or collapsed state, and by the delete mode
 * held in DCPersonNewsListActivity3.flag_delete. A gift code is drawn as a coloured clickable span
 * whose OnClickableSpan copies that row's code to the clipboard. Row state comes only from the
 * Information objects, so a caller changes a message's open, status or cb_delete value and then
 * refreshes the list to see it.
 */
package cn.gc.popgame.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.Information;
import cn.gc.popgame.ui.activity.DCPersonNewsListActivity3;
import cn.gc.popgame.ui.view.DropDownListView;
import cn.gc.popgame.utils.UtilTools;

import java.util.List;

public abstract class DCPersonNewsListAdapter extends BaseAdapter {

	private Context context;
	private int id;
	private List<Information> infoes;
	LayoutInflater mInflater;
	private String content;
	/**
	 * Shared by every getView call and reset at the start of each one, so it points only at the
	 * holder of the row currently being bound.
	 */
	private ViewHolder holder = null;
    private boolean isOpend = false;
	private DropDownListView mSwipeListView;
	/**
	 * Overwritten on each getView call with the item being bound; content is overwritten the same
	 * way.
	 */
	Information info;
	
	public DCPersonNewsListAdapter(Context context, int id,
			List<Information> infoes, DropDownListView swipeListView) {
		this.context = context;
		this.infoes = infoes;
		this.mSwipeListView = swipeListView;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.id = id;
	}

	@Override
	public int getCount() {
		return infoes.size();
	}

	@Override
	public Object getItem(int position) {
		return infoes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are list positions, so a row's id changes whenever items are inserted or removed
		// before it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.dc_person_information_item_view3, parent, false);
			holder = new ViewHolder();
			holder.information_item_content_type_tv = (TextView) convertView
					.findViewById(R.id.information_item_content_type_tv);
			holder.information_item_time_tv = (TextView) convertView
					.findViewById(R.id.information_item_time_tv);
			holder.information_item_code_tv = (TextView) convertView
					.findViewById(R.id.infomation_item_code_copy);
			holder.detail_show_more_flag = (ImageView) convertView
			.findViewById(R.id.detail_show_more_flag);
			holder.messageInfo = (TextView) convertView
			.findViewById(R.id.detail_message_info);
			holder.information_item_time_iv  = (ImageView) convertView
			.findViewById(R.id.information_item_time_iv);
			holder.getMoreLayout = (RelativeLayout) convertView
					.findViewById(R.id.detail_message_layout);
			holder.cb_delete = (CheckBox) convertView.findViewById(R.id.checkBox1); 
			// The default text colours are captured once, at inflation and before any styling.
			// This lets a recycled row that was greyed out for a read message get its original
			// colours back when it shows an unread one.
			holder.timeDefaultColors = holder.information_item_time_tv.getTextColors();
			holder.messageDefaultColors = holder.messageInfo.getTextColors();
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		info = infoes.get(position);
		content = info.getContent();

		String type = "";

		// A sender of "0" is shown as the localised system-message label. Any other value, null
		// included, is passed to setText as it is.
		if (TextUtils.equals(info.getSender(), "0")) {
			type = context.getApplicationContext().getResources()
					.getString(R.string.system_message);
		} else {
			type = info.getSender();
		}

		// The code line is hidden for a null or empty code. Otherwise the resource prefix and the
		// code are joined into one string.
		if (!TextUtils.isEmpty(info.getCode())) {
			holder.information_item_code_tv.setVisibility(View.VISIBLE);
			String codeString = context.getApplicationContext().getResources()
			.getString(R.string.gift_translate) +  info.getCode();
			SpannableString sp = new SpannableString(codeString);
			// Both spans run from index 6 to the end of the string, so only that tail is blue and
			// clickable. The span keeps this row's position, not the code itself.
			sp.setSpan(new OnClickableSpan(position), 6, codeString.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new ForegroundColorSpan(Color.parseColor("#00a8ff")), 6,
					codeString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.information_item_code_tv.setText(sp);
			// LinkMovementMethod routes taps to the ClickableSpan; without it the span is drawn
			// but does not react.
			holder.information_item_code_tv.setMovementMethod(LinkMovementMethod
					.getInstance());
		} else {
			holder.information_item_code_tv.setVisibility(View.GONE);
		}

		// Only the exact value "close" collapses the message; null or any other value leaves it
		// expanded.
		if(info.getOpen() != null && info.getOpen().equals("close")) {
			holder.messageInfo.setSingleLine(true);
		} else {
			holder.messageInfo.setSingleLine(false);
		}
		holder.messageInfo.setTag(position);

		// Status "0" gets the unread look: black title, the colours captured at inflation and the
		// new-message icon. Every other status, null included, is greyed with the plain icon. Both
		// branches set every colour, so nothing carries over from a recycled row.
		if (TextUtils.equals("0", info.getStatus())) {
			holder.information_item_content_type_tv.setTextColor(context.getResources().getColor(R.color.black)); // 黑字
			holder.information_item_time_tv.setTextColor(holder.timeDefaultColors);
			holder.messageInfo.setTextColor(holder.messageDefaultColors);
			holder.information_item_content_type_tv.setText(type);
			holder.information_item_time_tv.setText(UtilTools
					.formatShowTime1(info.getDate()));
			holder.messageInfo.setText(info.getContent());
			holder.information_item_time_iv.setImageResource(R.drawable.dc_person_message_icon_new);
			
		} else {
			holder.information_item_content_type_tv.setTextColor(context.getResources().getColor(R.color.person_center_text_press));
			holder.information_item_time_tv.setTextColor(context.getResources().getColor(R.color.person_center_text_press));
			holder.messageInfo.setTextColor(context.getResources().getColor(R.color.person_center_text_press));
			holder.information_item_content_type_tv.setText(type);
			holder.information_item_time_tv.setText(UtilTools
					.formatShowTime1(info.getDate()));
			holder.messageInfo.setText(info.getContent());
			holder.information_item_time_iv.setImageResource(R.drawable.dc_person_message_icon);
		}
        
		// This runs after setSingleLine above, so its line limit is the one that holds: one line
		// when collapsed, up to 1000 when expanded. The arrow image follows the same state.
		if(info.getOpen() != null && info.getOpen().equals("close")) {
			holder.messageInfo.setMaxLines(1);
			holder.detail_show_more_flag.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.detail_more_info));
		} else {
			holder.messageInfo.setMaxLines(1000);
			holder.detail_show_more_flag.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.had_show_more));
		}
		
		// In delete mode the checkbox takes the place of the time and the expand arrow. The
		// checked state is set in both branches from the string "true", so a recycled row never
		// keeps another row's tick.
		if(DCPersonNewsListActivity3.flag_delete){
			holder.cb_delete.setVisibility(View.VISIBLE);
			convertView.setBackgroundResource(R.drawable.list_item_background_seleted);
			holder.information_item_time_tv.setVisibility(View.GONE);
			if(info.getCb_delete() != null && info.getCb_delete().equals("true")){
				holder.cb_delete.setChecked(true);
			}else{
				holder.cb_delete.setChecked(false);
			}
			holder.detail_show_more_flag.setVisibility(View.GONE);
		}else{
			holder.cb_delete.setVisibility(View.GONE);
			convertView.setBackgroundResource(R.drawable.search_list_view_background);
			holder.information_item_time_tv.setVisibility(View.VISIBLE);
			holder.detail_show_more_flag.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	public final class ViewHolder {
		TextView information_item_content_type_tv;
		TextView information_item_time_tv;
		TextView information_item_code_tv;
		ImageView detail_show_more_flag;
		TextView messageInfo;
		ImageView information_item_time_iv;
		RelativeLayout getMoreLayout;
		public CheckBox cb_delete;
		ColorStateList timeDefaultColors;
		ColorStateList messageDefaultColors;
	}

	/**
	 * Stores the row position captured at bind time and reads the code from the list only when
	 * tapped. It therefore copies the code of whatever item sits at that position at tap time.
	 */
	private class OnClickableSpan extends ClickableSpan {
		int position;

		OnClickableSpan(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View widget) {
			ClipboardManager cmb = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// The code is trimmed of surrounding whitespace before it goes to the clipboard, and
			// the toast then confirms the copy.
			cmb.setText(infoes.get(position).getCode().trim());
			Toast.makeText(context, R.string.copy_ed, Toast.LENGTH_LONG).show();
		}
	}
	
	
	private ClickableSpan clickableSpan = new ClickableSpan() {
		@Override
		public void onClick(View widget) {
		}
	};
}
