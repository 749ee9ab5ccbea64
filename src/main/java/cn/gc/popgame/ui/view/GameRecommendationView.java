/*
 * Fills this layout with one inflated cell per recommended game. Each cell has an icon loaded by
 * the universal image loader, an optional badge and a one-line name. A repeat call removes the old
 * cells first, so the view can be refilled whenever the data changes. Tapping a cell checks the
 * network, then either shows the network-settings dialog or opens the game detail screen for that
 * game's id.
 */
package cn.gc.popgame.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.application.PopGameApplication;
import cn.gc.popgame.beans.GameRecommendation;
import cn.gc.popgame.tools.screen.GcScreen;
import cn.gc.popgame.ui.activity.GameDetailInfoActivity;
import cn.gc.popgame.utils.DensityUtil;
import cn.gc.popgame.utils.ImageUtils;
import cn.gc.popgame.utils.UtilTools;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GameRecommendationView extends LinearLayout {

	public ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options = ImageUtils.getDisplayImageOptions(R.drawable.default_loading, R.drawable.default_loading, R.drawable.default_loading, false, true);
	LayoutInflater mInflater;
	Context context;
	
	public GameRecommendationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		this.context=context;
	}

	public void setGameRecommendationView(List<GameRecommendation> detailBean, int where){
		
		// Removes earlier cells so repeated calls do not stack entries. A null list throws when
		// the loop below iterates it.
		removeAllViews();
		final List<GameRecommendation> gameRecommendations=detailBean;
		// Cell size comes from GcScreen: array[0] is the width and array[1] the height of both
		// icon and badge, and array[0] also caps the name's width.
		int[] array=GcScreen.getGcScreen(context).selectView(8, null);
		for (GameRecommendation gameRecommendation : gameRecommendations) {
			LinearLayout contentView = (LinearLayout) mInflater.inflate(R.layout.game_same_recommendation,null);
			ImageView game_icon=(ImageView) contentView.findViewById(R.id.image_icon);
			ImageView gfit_flag=(ImageView) contentView.findViewById(R.id.gift_flag);
			game_icon.setLayoutParams(new FrameLayout.LayoutParams(array[0], array[1]));
			gfit_flag.setLayoutParams(new FrameLayout.LayoutParams(array[0], array[1]));
			TextView game_name=(TextView) contentView.findViewById(R.id.game_name);
			contentView.setPadding(2, 0, 2, 0);
			game_name.setMaxWidth(array[0]);
			game_name.setSingleLine();
			game_name.setEllipsize(TextUtils.TruncateAt.END);
			
			imageLoader.displayImage(gameRecommendation.getIcon(), game_icon, options);
			// pack_offtime 1 to 6 shows the matching jbicon1 to jbicon6 badge; any other value,
			// such as 0 or 7, hides the badge with GONE.
			int numFlag = gameRecommendation.getPack_offtime();
			if(numFlag == 6){
				gfit_flag.setVisibility(View.VISIBLE);
				gfit_flag.setImageResource(R.drawable.jbicon6);
				
			}else if(numFlag ==5){
				gfit_flag.setVisibility(View.VISIBLE);
				gfit_flag.setImageResource(R.drawable.jbicon5);
			}else if(numFlag ==4){
				gfit_flag.setVisibility(View.VISIBLE);
				gfit_flag.setImageResource(R.drawable.jbicon4);
			}else if(numFlag ==3){
				gfit_flag.setVisibility(View.VISIBLE);
				gfit_flag.setImageResource(R.drawable.jbicon3);
			}else if(numFlag ==2){
				gfit_flag.setVisibility(View.VISIBLE);
				gfit_flag.setImageResource(R.drawable.jbicon2);
			}else if(numFlag ==1){
				gfit_flag.setVisibility(View.VISIBLE);
				gfit_flag.setImageResource(R.drawable.jbicon1);
			}else{
				gfit_flag.setVisibility(View.GONE);
			}
			game_name.setText(gameRecommendation.getName());
			contentView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//先判断网络，然后进入游戏详情
					if(!UtilTools.isOpenNetwork(context)){
						UtilTools.createDialogToSettingNetWork(context, null);
					}else{
					Intent intent = new Intent(
							context,
							GameDetailInfoActivity.class);
					intent.putExtra("id", gameRecommendation.getId());
					// context must be an Activity, since it is cast to one here. When the
					// application's list of detail activities already holds 5, this activity sets
					// RESULT_CANCELED with destory=true and finishes, and then the new detail
					// screen is started.
					List<GameDetailInfoActivity> games = ((PopGameApplication)((Activity)context).getApplication()).getGameDetailInfoActivities();
					if(games.size() == 5){
						Intent intentBack = new Intent();
						intentBack.putExtra("destory", true);
						((Activity)context).setResult(Activity.RESULT_CANCELED,intentBack);
						((Activity)context).finish();
					}
					((Activity) context).startActivityForResult(intent, 100056);
					}
				}
			});
			
			// When where is 1 and there are one to three entries, cells keep their natural width
			// with 10dp left and 2dp right padding. Otherwise each cell gets weight 1, so the
			// cells split the leftover space equally.
			if((where==1 && gameRecommendations.size()==1) || (where==1 && gameRecommendations.size()==2) || (where==1 && gameRecommendations.size()==3)){
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				contentView.setLayoutParams(lp);
				contentView.setPadding(DensityUtil.dip2px(context, 10), 0, DensityUtil.dip2px(context, 2), 0);
			}else{
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1);
			contentView.setLayoutParams(lp);
			}
			addView(contentView);
		}
		
	}



}
