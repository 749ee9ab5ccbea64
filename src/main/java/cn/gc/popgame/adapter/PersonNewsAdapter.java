/*
 * An abstract adapter that shows message items inside a SwipeListView and leaves the handling of
 * delete actions to a subclass. Each row shows the sender, the formatted date and the content, and
 * its text colours depend on the item's status. A sender of "0" is shown as the system_message
 * string. Tapping a row's cancel icon closes that row's swipe animation, dismisses the row from
 * the list, then calls the abstract opertionNews with the item, so the subclass decides what the
 * removal does to the data.
 */
package cn.gc.popgame.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.Information;
import cn.gc.popgame.ui.view.SlideHolder;
import cn.gc.popgame.ui.view.SwipeListView;
import cn.gc.popgame.utils.UtilTools;

import java.util.List;

@SuppressLint("WrongViewCast")
public abstract class PersonNewsAdapter extends BaseAdapter{
   private  List<Information> infoes;
   private int id;
   private Context context;
   private SwipeListView mSwipeListView;
   LayoutInflater mInflater;
   /**
    * One shared field, overwritten on every getView call. The click listener does not read it, so
    * it is only valid during the current bind.
    */
   private ViewHolder holder;
   public PersonNewsAdapter(Context context,int id,List<Information> infoes,SwipeListView mSwipeListView){
	   this.infoes = infoes;
	   this.context = context;
	   this.mSwipeListView = mSwipeListView;
	   mInflater = LayoutInflater.from(context);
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
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(null == convertView) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.information_item, null);	
			holder.slideHolder = (SlideHolder)convertView.findViewById(R.id.slideHolder);
			holder.information_item_content_text_tv = (TextView)convertView.findViewById(R.id.information_item_content_text_tv);
			holder.information_item_content_type_tv = (TextView)convertView.findViewById(R.id.information_item_content_type_tv);
			holder.information_item_time_tv = (TextView)convertView.findViewById(R.id.information_item_time_tv);
			holder.news_cancel = (ImageView)convertView.findViewById(R.id.news_cancel);
			holder.information_item_rl = (RelativeLayout)convertView.findViewById(R.id.front);
			holder.information_item_time_iv = (ImageView)convertView.findViewById(R.id.information_item_time_iv);
			// Saves the layout's original ColorStateLists on first inflation. A recycled row that
			// was highlighted can then be reset when it shows a status "0" item.
			holder.type_default_colors = holder.information_item_content_type_tv.getTextColors();
			holder.time_default_colors = holder.information_item_time_tv.getTextColors();
			holder.text_default_colors = holder.information_item_content_text_tv.getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}	
		final Information info = infoes.get(position);
		String mSender = "";
		// TextUtils.equals accepts null, so a null sender is not treated as "0" and is passed to
		// setText as-is.
		if(TextUtils.equals(info.getSender(), "0")){
			mSender = context.getApplicationContext().getResources().getString(R.string.system_message);
		}else{
			mSender = info.getSender();
		}
		
		// Status "0" restores the default text colours and sets the texts. Any other status switches all three text views to
		// the person_center_text_press colour.
		if(TextUtils.equals("0",info.getStatus())){
			holder.information_item_content_type_tv.setTextColor(holder.type_default_colors);
			holder.information_item_time_tv.setTextColor(holder.time_default_colors);
			holder.information_item_content_text_tv.setTextColor(holder.text_default_colors);
			holder.information_item_content_type_tv.setText(mSender);
			holder.information_item_time_tv.setText(UtilTools.formatShowTime1(info.getDate()));
			holder.information_item_content_text_tv.setText(info.getContent());
		}else{
			holder.information_item_content_type_tv.setTextColor(context.getResources().getColor(R.color.person_center_text_press));
			holder.information_item_time_tv.setTextColor(context.getResources().getColor(R.color.person_center_text_press));
			holder.information_item_content_text_tv.setTextColor(context.getResources().getColor(R.color.person_center_text_press));
			holder.information_item_content_type_tv.setText(mSender);
			holder.information_item_time_tv.setText(UtilTools.formatShowTime1(info.getDate()));
			holder.information_item_content_text_tv.setText(info.getContent());
		}
		
		// Set on every bind and captures the final position and info, so a recycled icon acts on
		// the item it now shows.
		holder.news_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("-------Adapter-position="+position);
				// The row's open swipe state is closed before the row is dismissed, and the
				// subclass is told only after both calls.
				mSwipeListView.closeAnimate(position);
				mSwipeListView.dismiss(position);
				// Passes type "1" and choice false; what these values mean is up to the subclass's
				// opertionNews.
				opertionNews(info, "1", false);
			}
		});
		
		return convertView;
	}
	
    public static class ViewHolder {
    	TextView  information_item_content_type_tv;
    	TextView  information_item_time_tv;
    	TextView  information_item_content_text_tv ;
    	ImageView news_cancel;
    	ImageView information_item_time_iv;
    	SlideHolder slideHolder;
    	RelativeLayout information_item_rl;
    	ColorStateList type_default_colors;
    	ColorStateList time_default_colors;
    	ColorStateList text_default_colors;
    }

	/**
	 * Implemented by subclasses. The adapter calls it from the cancel icon with the tapped row's
	 * Information.
	 */
	public abstract void opertionNews(Information info,String type,boolean choice);
    
}
