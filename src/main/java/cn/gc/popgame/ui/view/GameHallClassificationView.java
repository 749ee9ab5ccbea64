/*
 * Lays out ten fixed category tiles for the game hall and fills them from server data. Nothing is
 * inflated in the constructors: setData stores the result and calls initView, which inflates the
 * layout, copies the list into map keyed by position, wires the tile clicks, and sets each tile's
 * icon and name from its bean id. A tile click checks the network, builds a GameListActivity
 * intent whose extras come from the bean whose name matches that tile's fixed label, and starts it
 * through the context cast to GameHall. Without a network it shows the network-settings dialog.
 */
package cn.gc.popgame.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.ClassificationBean;
import cn.gc.popgame.beans.ClassificationResultData;
import cn.gc.popgame.ui.activity.GameHall;
import cn.gc.popgame.ui.activity.GameListActivity;
import cn.gc.popgame.utils.UtilTools;

import java.util.HashMap;
import java.util.Map;

public class GameHallClassificationView extends LinearLayout implements View.OnClickListener {
	private LinearLayout mLinearLayout1,mLinearLayout2,mLinearLayout3,mLinearLayout4,mLinearLayout5;
	private LinearLayout mLinearLayout6,mLinearLayout7,mLinearLayout8,mLinearLayout9,mLinearLayout10;
	private ImageView imageView1,imageView2,imageView3,imageView4,imageView5;
	private ImageView imageView6,imageView7,imageView8,imageView9,imageView10;
	private TextView textView1,textView2,textView3,textView4,textView5;
	private TextView textView6,textView7,textView8,textView9,textView10;
	private ClassificationBean cbean;
	private ClassificationResultData mBean;
	private Context  mContext;
	/**
	 * Maps each position in the server list to its bean; keys run from 0 to size-1, which the
	 * loops over map.size() rely on.
	 */
	private Map<Integer, ClassificationBean> map = new HashMap<Integer, ClassificationBean>();
	/**
	 * The constructors only keep the context; setData must be called before the tiles show
	 * anything or respond to clicks.
	 */
	public GameHallClassificationView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}
	
	public GameHallClassificationView(Context context)
	{
		super(context);
		this.mContext = context;
	}

	/**
	 * Finds all thirty tile views by id; each layout, image and text trio shares a number from 1
	 * to 10.
	 */
	private void initView(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.classify_item_view, this);
		mLinearLayout1 = (LinearLayout)findViewById(R.id.classification_layout1);
		mLinearLayout2 = (LinearLayout)findViewById(R.id.classification_layout2);
		mLinearLayout3 = (LinearLayout)findViewById(R.id.classification_layout3);
		mLinearLayout4 = (LinearLayout)findViewById(R.id.classification_layout4);
		mLinearLayout5 = (LinearLayout)findViewById(R.id.classification_layout5);
		mLinearLayout6 = (LinearLayout)findViewById(R.id.classification_layout6);
		mLinearLayout7 = (LinearLayout)findViewById(R.id.classification_layout7);
		mLinearLayout8 = (LinearLayout)findViewById(R.id.classification_layout8);
		mLinearLayout9 = (LinearLayout)findViewById(R.id.classification_layout9);
		mLinearLayout10 = (LinearLayout)findViewById(R.id.classification_layout10);
		
		imageView1 = (ImageView)findViewById(R.id.classification_image1);
		imageView2 = (ImageView)findViewById(R.id.classification_image2);
		imageView3 = (ImageView)findViewById(R.id.classification_image3);
		imageView4 = (ImageView)findViewById(R.id.classification_image4);
		imageView5 = (ImageView)findViewById(R.id.classification_image5);
		imageView6 = (ImageView)findViewById(R.id.classification_image6);
		imageView7 = (ImageView)findViewById(R.id.classification_image7);
		imageView8 = (ImageView)findViewById(R.id.classification_image8);
		imageView9 = (ImageView)findViewById(R.id.classification_image9);
		imageView10 = (ImageView)findViewById(R.id.classification_image10);
		textView1 = (TextView)findViewById(R.id.classification_text1);
		textView2 = (TextView)findViewById(R.id.classification_text2);
		textView3 = (TextView)findViewById(R.id.classification_text3);
		textView4 = (TextView)findViewById(R.id.classification_text4);
		textView5 = (TextView)findViewById(R.id.classification_text5);
		textView6 = (TextView)findViewById(R.id.classification_text6);
		textView7 = (TextView)findViewById(R.id.classification_text7);
		textView8 = (TextView)findViewById(R.id.classification_text8);
		textView9 = (TextView)findViewById(R.id.classification_text9);
		textView10 = (TextView)findViewById(R.id.classification_text10);
		
		// Needs mBean to be set already, which setData ensures by assigning it before this call.
		for (int i = 0; i < mBean.getData().size(); i++) {
			cbean = (ClassificationBean) mBean.getData().get(i);
			map.put(i, cbean);
		}
		// Clicks are wired before icons and names are set; both steps use the views found above.
		initEvent();
		setViewResources();
	}

	private void setViewResources() 
	{
		for (int i = 0; i < map.size(); i++) {
			ClassificationBean bean = map.get(i);
			// Bean ids must parse as integers or NumberFormatException is thrown. For example, id
			// "3" fills imageView3 and textView3 with the action icon and that bean's name, and
			// ids outside 1 to 10 touch no tile.
			switch (Integer.parseInt(bean.getId())) {
			case 1:
				setItemData(imageView1,textView1,R.drawable.selector_roles_icon,bean.getName());
				break;
			case 2:
				setItemData(imageView2,textView2,R.drawable.selector_arder_icon,bean.getName());
				break;
			case 3:
				setItemData(imageView3,textView3,R.drawable.selector_action_icon,bean.getName());
				break;
			case 4:
				setItemData(imageView4,textView4,R.drawable.selector_car_icon,bean.getName());
				break;
			case 5:
				setItemData(imageView5,textView5,R.drawable.selector_simulation_icon,bean.getName());
				break;
			case 6:
				setItemData(imageView6,textView6,R.drawable.selector_fly_icon,bean.getName());
				break;
			case 7:
				setItemData(imageView7,textView7,R.drawable.selector_card_icon,bean.getName());
				break;
			case 8:
				setItemData(imageView8,textView8,R.drawable.selector_strategy_icon,bean.getName());
				break;
			case 9:
				setItemData(imageView9,textView9,R.drawable.selector_hot_icon,bean.getName());
				break;
			case 10:
				setItemData(imageView10,textView10,R.drawable.classification_other_icon,bean.getName());
				break;

			default:
				break;
			}
		}
	}

	private void setItemData(ImageView imagev,TextView textv,int imageId, String textstr) {
			imagev.setImageResource(imageId);
			textv.setText(textstr);
	}
	
	/**
	 * All ten tiles share this view as their listener, and onClick tells them apart by view id.
	 */
	private void initEvent() 
	{
		mLinearLayout1.setOnClickListener(this);
		mLinearLayout2.setOnClickListener(this);
		mLinearLayout3.setOnClickListener(this);
		mLinearLayout4.setOnClickListener(this);
		mLinearLayout5.setOnClickListener(this);
		mLinearLayout6.setOnClickListener(this);
		mLinearLayout7.setOnClickListener(this);
		mLinearLayout8.setOnClickListener(this);
		mLinearLayout9.setOnClickListener(this);
		mLinearLayout10.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		Intent intent;
		// Every tile follows the same pattern and differs only in the fixed label passed to
		// putExtra, so a tile's extras depend on a server name matching its label, not on the
		// tile's position or id.
		switch (v.getId()) 
		{
		case R.id.classification_layout1:
			if (UtilTools.isOpenNetwork(mContext)) 
			{
				// The view must sit inside a GameHall for the cast used to start the activity, or
				// a ClassCastException is thrown.
				intent = getIntent();
				putExtra("角色扮演", intent);
				((GameHall) mContext).startActivity(intent);
			}else
			{
				netViewShow();
			}
			break;
		case R.id.classification_layout2:
			if (UtilTools.isOpenNetwork(mContext)) 
			{
				intent = getIntent();
				putExtra("休闲益智", intent);
				((GameHall) mContext).startActivity(intent);
			}else{
				netViewShow();
			}
			break;
		case R.id.classification_layout3:
			if (UtilTools.isOpenNetwork(mContext)) 
			{
				intent = getIntent();
				putExtra("动作冒险", intent);
				((GameHall) mContext).startActivity(intent);
			}else{
				netViewShow();
			}
			break;
		case R.id.classification_layout4:
			if (UtilTools.isOpenNetwork(mContext)) 
			{
				intent = getIntent();
				putExtra("体育赛车", intent);
				((GameHall) mContext).startActivity(intent);
			}else{
				netViewShow();
			}
			break;
		case R.id.classification_layout5:
			if (UtilTools.isOpenNetwork(mContext)) 
			{
				intent = getIntent();
				putExtra("模拟经营", intent);
				((GameHall) mContext).startActivity(intent);
			}else{
				netViewShow();
			}
			break;
		case R.id.classification_layout6:
			if (UtilTools.isOpenNetwork(mContext)) 
			{
				intent = getIntent();
				putExtra("飞行射击", intent);
				((GameHall) mContext).startActivity(intent);
			}else{
				netViewShow();
			}
			break;
		case R.id.classification_layout7:
			if (UtilTools.isOpenNetwork(mContext)) 
			{
				intent = getIntent();
				putExtra("卡牌游戏", intent);
				((GameHall) mContext).startActivity(intent);
			}else{
				netViewShow();
			}
			break;
		case R.id.classification_layout8:
			if (UtilTools.isOpenNetwork(mContext)) 
			{
				intent = getIntent();
				putExtra("策略游戏", intent);
				((GameHall) mContext).startActivity(intent);
			}else{
				netViewShow();
			}
			break;
		case R.id.classification_layout9:
			if (UtilTools.isOpenNetwork(mContext)) 
			{
				intent = getIntent();
				putExtra("热门应用", intent);
				((GameHall) mContext).startActivity(intent);
			}else{
				netViewShow();
			}
			break;
		case R.id.classification_layout10:
			if (UtilTools.isOpenNetwork(mContext)) 
			{
				intent = getIntent();
				putExtra("其它游戏", intent);
				((GameHall) mContext).startActivity(intent);
			}else{
				netViewShow();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Opens the dialog that leads to the network settings; the callback passed in is empty.
	 */
	private void netViewShow() 
	{
		UtilTools.createDialogToSettingNetWork(mContext,  new CustomDialog.CallBackListener() {
					@Override
					public void callBack()
					{
					}});
	}

	/**
	 * Each click gets a fresh intent aimed at GameListActivity.
	 */
	private Intent getIntent() 
	{
		return new Intent(mContext, GameListActivity.class);
	}
	
	/**
	 * Scans every bean, and each one whose name equals the label writes title, id and a fixed
	 * states value of "3". With duplicate names the last match wins, and with no match the intent
	 * carries no extras.
	 */
	private void putExtra(String name, Intent intent) 
	{
		for (int i = 0; i < map.size(); i++) {
			ClassificationBean bean = map.get(i);
			if (bean.getName().equals(name)) {
				intent.putExtra("title", bean.getName());
				intent.putExtra("id", bean.getId());
				intent.putExtra("states", "3");
			}
		}
	}
	
	/**
	 * Stores the data first so initView can read it, then inflates and fills the tiles.
	 */
	public void setData(ClassificationResultData bean) 
	{
		this.mBean = bean;
		initView(mContext);
	}
}
