/*
 * Shows one game-hall section: a title, a "see more" link, a horizontal row of items and a divider
 * line. The caller constructs it, then calls initView with states "1" and a RecommendOneChildBean,
 * or states "2" and a RankingBean. initView inflates the layout, copies the bean's child list into
 * a new GameHallHorizontalAdapter, and passes it to GameHallHorizontalLayout, which builds the
 * row. Tapping the link opens a gift or game list with extras taken from the bean when a network
 * is open, and otherwise offers the network settings dialog. isShowline and the link handler rely
 * on views created by initView.
 */
package cn.gc.popgame.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.adapter.GameHallHorizontalAdapter;
import cn.gc.popgame.beans.RankingBean;
import cn.gc.popgame.beans.RankingChildBean;
import cn.gc.popgame.beans.RecommendOneChildBean;
import cn.gc.popgame.beans.RecommendTwoChildBean;
import cn.gc.popgame.ui.activity.GameHall;
import cn.gc.popgame.ui.activity.GameListActivity;
import cn.gc.popgame.ui.activity.GiftPackageListActivity;
import cn.gc.popgame.utils.UtilTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *@desc  游戏大厅：精品游戏横向滚动的控件 布局
 *@class GameHallHorizontalScrollView.java
 */
public class GameHallHorizontalScrollView extends LinearLayout{

	private Context mContext;
	
	/**精品游戏横向滚动布局*/
	private GameHallHorizontalLayout mGameHallHorizontalLayout;
	/**游戏大厅：精品游戏横向滚动适配器*/
	private GameHallHorizontalAdapter mGameHallHorizontalAdapter;
	/**分割线*/
	private LinearLayout mGamehallHorizontalScrollViewLine;
	/**精品推荐 && 排行榜 标题*/
	private TextView gameHallTopText1;
	/**查看更多 文本*/
	private TextView gameHallTopText2;
	/**精品推荐 javabean实例*/
	private RecommendOneChildBean mBean;
	/**排行榜 javabean实例*/
	private RankingBean mBean2;
	/**状态：区分精品推荐与排行榜*/
	private String mStates;
	/**标题TAG*/
	private String mName;
	
	/**
	 * Neither constructor inflates anything; the content only appears once initView runs.
	 */
	public GameHallHorizontalScrollView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}
	
	public GameHallHorizontalScrollView(Context context) {
		super(context);
		this.mContext = context;
		
	}
	
	/**
	 * @desc 控件初始化
	 * @param position
	 * @param object
	 * @param states 区分是精品 还是排行榜
	 */
	public void initView(int position,Object object,String states,String name){
		
		// Kept for the link handler and as the "states" extra; any value other than "1" or "2"
		// leaves the view empty.
		this.mStates = states;
		if(states.equals("1")){
			this.mName = name;
			RecommendOneChildBean bean = (RecommendOneChildBean)object;
			// A recommend bean whose data list is null inflates nothing, so none of the child
			// views exist afterwards.
			if(bean.getData()!=null){
				initRecommendView(bean);
			}
		}else if(states.equals("2")){
			this.mName = name;
			RankingBean bean = (RankingBean)object;
			if(bean!=null){
				initRankingView(bean);
			}
		}
	}
	
	/**
	 * @desc 精品推荐 控件初始化
	 * @param bean
	 */
	private void initRecommendView(RecommendOneChildBean bean){
		this.mBean = bean;
		LayoutInflater.from(mContext).inflate(R.layout.game_hall_horizontal_scroll_viewxml, this);
		mGameHallHorizontalLayout = (GameHallHorizontalLayout) findViewById(R.id.horizontal_layout);
		// The adapter receives the bean's type, state "1" and the bean's name.
		mGameHallHorizontalAdapter = new GameHallHorizontalAdapter(mContext,bean.getType(),"1",bean.getName());
		mGamehallHorizontalScrollViewLine = (LinearLayout) findViewById(R.id.gamehall_horizontal_scrollView_line);
		
		gameHallTopText1 = (TextView) findViewById(R.id.game_hall_top_text1);
		gameHallTopText2 = (TextView) findViewById(R.id.game_hall_top_text2);
		gameHallTopText1.setText(bean.getName());
		// Example: type "2" shows the link, while type "3" hides it.
		setvisibility(bean.getType());
		if(mBean!=null){
			addData("1");
		}
		// The adapter is filled by addData before it is handed over, because
		// GameHallHorizontalLayout builds its children only once, inside setAdapter.
		mGameHallHorizontalLayout.setAdapter(mGameHallHorizontalAdapter);
		initEvent();
		
	}
	
	/**
	 * @desc 排行榜控件初始化
	 * @param bean
	 */
	private void initRankingView(RankingBean bean){
		this.mBean2 = bean;
		LayoutInflater.from(mContext).inflate(R.layout.game_hall_horizontal_scroll_viewxml, this);
		mGameHallHorizontalLayout = (GameHallHorizontalLayout) findViewById(R.id.horizontal_layout);
		// Ranking sections always give the adapter type "1" and the name passed to initView, not a
		// name read from the bean.
		mGameHallHorizontalAdapter = new GameHallHorizontalAdapter(mContext,"1","2",mName);
				
		gameHallTopText1 = (TextView) findViewById(R.id.game_hall_top_text1);
		gameHallTopText2 = (TextView) findViewById(R.id.game_hall_top_text2);
		gameHallTopText1.setText(mName);
		// Passing "1" means ranking sections always show the link.
		setvisibility("1");
		if(mBean2!=null){
			addData("2");
		}
		mGameHallHorizontalLayout.setAdapter(mGameHallHorizontalAdapter);
		initEvent();
	}
	
	/**
	 * @desc 各个视图控件初始化事件
	 */
	private void initEvent(){
		gameHallTopText2.requestFocus();
		gameHallTopText2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a network, the settings dialog appears and no activity is started; the
				// dialog callback does nothing.
				if(UtilTools.isOpenNetwork(mContext)){
					if(mStates.equals("1")){
						// Type "2" opens the gift package list with special_into false; types "1"
						// and "4" open the game list with extras. Other types start nothing, and
						// setvisibility hides the link for them.
						if(mBean.getType().equals("2")){
							Intent intent = new Intent(mContext,GiftPackageListActivity.class);
							intent.putExtra("special_into", false);
							((GameHall)mContext).startActivity(intent);
						}else if(mBean.getType().equals("1")){
							Intent intent = new Intent(mContext,GameListActivity.class);
							RecommendData(intent, mBean);
							((GameHall)mContext).startActivity(intent);
						}else if(mBean.getType().equals("4")){
							Intent intent = new Intent(mContext,GameListActivity.class);
							RecommendData(intent, mBean);
							((GameHall)mContext).startActivity(intent);
						}
					}else if(mStates.equals("2")){
						// Ranking sections always open the game list, carrying the ranking's id,
						// name and state.
						Intent intent = new Intent(mContext,GameListActivity.class);
						rankingData(intent, mBean2);
						((GameHall)mContext).startActivity(intent);
					}
					
				}else{					
					netViewShow();
				}
				
			}
		});
	}
	
	private void netViewShow(){
		UtilTools.createDialogToSettingNetWork(mContext, new CustomDialog.CallBackListener() {
			
			@Override
			public void callBack() {
				
			}
		});
	}
	
	/**
	 * @desc 隐藏分割线
	 */
	public void isShowline(){
		// The divider is only found in initRecommendView, so this call needs an initialised
		// recommend section.
		mGamehallHorizontalScrollViewLine.setVisibility(View.GONE);
		mGamehallHorizontalScrollViewLine.invalidate();
	}
	
	/**
	 * @desc 添加数据
	 * @param String states 区分是精品 还是 排行榜
	 */
	public void addData(String states){
		// Each child is cast to the section's item bean type and copied into a new list, so an
		// element of another type throws ClassCastException.
		if(states.equals("1")){
			List<RecommendTwoChildBean> list = new ArrayList<RecommendTwoChildBean>();
			for(int i = 0 ;i < mBean.getData().size();i++){
				RecommendTwoChildBean bean = (RecommendTwoChildBean) mBean.getData().get(i);
				list.add(bean);
			}
			mGameHallHorizontalAdapter.addObject(list);
			
		}else if(states.equals("2")){
			List<RankingChildBean> list = new ArrayList<RankingChildBean>();
			for(int i = 0 ;i < mBean2.getData().size();i++){
				RankingChildBean bean = (RankingChildBean) mBean2.getData().get(i);
				list.add(bean);
			}
			mGameHallHorizontalAdapter.addObject(list);
			
		}
	}
	
	/**
	 * @desc 类型为1、2、4时才显示 查看更多 的文本按钮
	 * @param String type
	 */
	private void setvisibility(String type){
		// The type must not be null, because stringOf calls equals on it.
		boolean flag = stringOf(type);
		if(flag){
			gameHallTopText2.setVisibility(View.VISIBLE);
		}else{
			gameHallTopText2.setVisibility(View.GONE);
		}
	}
	
	/**
	 * @desc 判断类型是否为1、2、4
	 * @param String str
	 */
	private boolean stringOf(String str){
		// Returns true only for exactly "1", "2" or "4"; every other string, including "", gives
		// false.
		boolean flag = false;
		if(str.equals("1")){
			flag = true;
		}else if(str.equals("2")){
			flag = true;
		}else if(str.equals("4")){
			flag = true;
		}
		return flag;
	}
	
	/**
	 * @desc 需要向游戏列表传递数据
	 * @param Intent intent, RecommendOneChildBean bean
	 */
	private void RecommendData(Intent intent, RecommendOneChildBean bean){
		
		// Example: type "4" with id "12" fills type, states, id and title; type "1" adds no id, so
		// the id extra becomes null.
		Map<String, String> map = new HashMap<String, String>();
		if(bean.getType().equals("1")){
			map.put("type", bean.getType());
			map.put("states", mStates);
			map.put("title", bean.getName());
		}else if(bean.getType().equals("4")){
			map.put("type", bean.getType());
			map.put("states", mStates);
			map.put("id", bean.getId());
			map.put("title", bean.getName());
		}
		setRecommendMessage(intent, map);
	}
	
	/**
	 * @desc 需要向游戏列表传递数据
	 * @param Intent intent , RankingBean bean
	 */
	
	private void rankingData(Intent intent,RankingBean bean){
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", bean.getId());
		map.put("name", bean.getName());
		map.put("states", mStates);
		setRankingData(intent, map);
	}
	
	/**
	 * @desc 向游戏列表传递数据
	 * @param Intent intent ,Map<String, String> map
	 */
	private void setRecommendMessage(Intent intent,Map<String, String> map){
		// The "states" extra is written from mStates, which is the same value that was placed in
		// the map.
		String type = map.get("type");
		String title = map.get("title");
		String states = map.get("states");
		String id = map.get("id");
		intent.putExtra("type", type);
		intent.putExtra("title", title);
		intent.putExtra("states", mStates);
		intent.putExtra("id", id);
	}
	
	/**
	 * @desc 需要向游戏列表传递数据
	 * @param Intent intent ,Map<String, String> map
	 */
	private void setRankingData(Intent intent,Map<String, String> map){
		// The ranking name travels under the key "title", so both kinds of section send title, id
		// and states.
		String id = map.get("id");
		String title = map.get("name");
		String states = map.get("states");
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		intent.putExtra("states", mStates);
		
	}
}
