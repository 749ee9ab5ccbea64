/*
 * Shows a game's tags as a row of icon-and-text items. setContentView parses the bean's label JSON
 * into a key-to-value map and hides the whole layout when that yields nothing. Otherwise it fills
 * a table from tag keys to display names, copies the map's keys into a list and inflates one
 * game_flag_info_item per key through contentView. Each item is styled as pass or warning from the
 * tag key and its value "0" or "1".
 */
package cn.gc.popgame.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.GameDetailBean;
import cn.gc.popgame.utils.GsonUtil;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**游戏详情展示游戏标签的Layout
 *
 */
public class DetailFlagLayout extends LinearLayout{
	
	/**
	 * Tag key to value as parsed from the label JSON; keys must come from this same map, since
	 * contentView looks values up by key.
	 */
	Map<String, String> flagMap;
	
	LayoutInflater mInflater;
	
	Map<String, String> flags;
	
	List<String> keys;
	
	public DetailFlagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
	}
	
	@SuppressWarnings("unchecked")
	private Map<String, String> getLableMap(String lable) {
		Map<String, String>  lableMaps = new HashMap<String, String>();
		Type lableType = new TypeToken<Map<String, String>>(){}.getType();
		// Returns whatever GsonUtil yields; setContentView handles a null or empty result by
		// hiding the layout.
		lableMaps = (Map<String, String>) GsonUtil.fromJson(lable, lableType);
		return lableMaps;
	}
	
	public void setContentView(GameDetailBean detailBean){
		flagMap = getLableMap(detailBean.getLabel());
		//如果没有数据则不显示
		if(flagMap==null || flagMap.size()==0){
			this.setVisibility(View.GONE);
			return;
		}
		flags = new HashMap<String, String>();
		flags.put("virus", "病毒");
		flags.put("advert", "广告");
		flags.put("network", "联网");
		flags.put("flow", "玩游戏免流量");
		flags.put("flow_down", "下游戏免流量");
		flags.put("alone", "独家");
		flags.put("gift", "礼包");
		// Key order follows the parsed map's iteration order, and each call adds new items after
		// any already present.
		keys = new ArrayList<String>();
		Iterator<Map.Entry<String, String>> it = flagMap.entrySet().iterator();  
        while(it.hasNext()){  
            Map.Entry<String,String> entry = (Map.Entry<String,String>)it.next();  
            String key = (String)entry.getKey();  
            keys.add(key);
        } 
        for (int i=0;i<keys.size();i++) {
        	this.addView(contentView(i));
		}
	}
	
	private View contentView(int position){
		View contentView = mInflater.inflate(R.layout.game_flag_info_item, null);
		String key= keys.get(position);
		String value = flagMap.get(key);
		
		ImageView imageView = (ImageView) contentView.findViewById(R.id.game_flag);
		TextView flagView = (TextView)contentView.findViewById(R.id.show_game_flag_text);
		// For virus, advert and network, "0" means absent and shows as a pass with a 无 prefix,
		// while "1" shows as a warning with 有. For the other tags the meaning flips: "1" is a pass
		// and "0" a warning.
		if(value.equals("0")){
			if(key.equals("virus") || key.equals("advert") || key.equals("network")){
				flagView.setText("无"+getGameFlag(key));
				flagView.setEnabled(true);
				flagView.setTextColor(getResources().getColor(R.color.game_info_message));
				imageView.setImageResource(R.drawable.detail_flag_pass);
			}else{
				flagView.setText(getGameFlag(key));
				flagView.setEnabled(false);
				flagView.setTextColor(getResources().getColor(R.color.detail_flag_warning));
				imageView.setImageResource(R.drawable.detail_flag_warning);
			}
		}else if(value.equals("1")){
			if(key.equals("virus") || key.equals("advert") || key.equals("network")){
				flagView.setText("有"+getGameFlag(key));
				flagView.setEnabled(false);
				flagView.setTextColor(getResources().getColor(R.color.detail_flag_warning));
				imageView.setImageResource(R.drawable.detail_flag_warning);
			}else{
				flagView.setEnabled(true);
				flagView.setText(getGameFlag(key));
				flagView.setTextColor(getResources().getColor(R.color.game_info_message));
				imageView.setImageResource(R.drawable.detail_flag_pass);
			}
		}
		// Values other than "0" or "1" leave the item as inflated, with no text or icon set here.
		return contentView;
	}
	
	/**
	 * 取得游戏标签文字
	 * @param key
	 * @return
	 */
	private String getGameFlag(String key){

		// Returns null for a key missing from the table.
		return flags.get(key);
	}
}
