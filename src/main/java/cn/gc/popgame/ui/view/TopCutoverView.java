/*
 * Draws a top tab bar of up to five text tabs, each with an indicator image. tabOnPageChange keeps
 * exactly one indicator visible. A click turns the tab's label into a key for the OnGameHall
 * listener and stores the label in pageValue. It then mirrors the indicator and pageValue onto a
 * second TopCutoverView set through setTopCutoverView. setTopCutoverData relabels the tabs and
 * re-derives the indicator from pageValue, so the listener and the peer view must be set before
 * any tab is clicked.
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
import cn.gc.popgame.ui.activity.GameHall;

public class TopCutoverView extends LinearLayout {

	/**
	 * Index, from 0 to 4, of the last clicked tab; clicks also write it into the peer view.
	 */
	private int tabOnPage = 0;
	private int offset = 0;
	private int currIndex = 0;
	private TopCutoverView topCutoverView;
	public Context mCntext;
	public TextView t1, t2, t3, t4, t5;
	private String[] tabStrarray = null;
	private LinearLayout topCutoverViewTabLayout;
	/**
	 * Label of the current page, compared against the Chinese tab labels in setTabViewStates.
	 */
	private String pageValue;
	private ImageView image1, image2, image3, image4, image5;
	private OnGameHall mOnGameHall;

	public static interface OnGameHall {
		/**
		 * 更改界面的接口
		 * 
		 * @param tab
		 */
		void cutoverIndex(String tab);
	}

	/**
	 * Creates a new instance of TopCutoverView.
	 * 
	 * @param context
	 * @param attrs
	 */
	public TopCutoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mCntext = context;
		initView(mCntext);
	}

	public TopCutoverView(Context context) {
		super(context);
		this.mCntext = context;
		initView(mCntext);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.top_cutover_view, this);
		tabStrarray = context.getApplicationContext().getResources()
				.getStringArray(R.array.game_tab);
		InitTextView();
	}

	/**
	 * 初始化头标
	 */
	private void InitTextView() {
		t1 = (TextView) findViewById(R.id.text1);
		t2 = (TextView) findViewById(R.id.text2);
		t3 = (TextView) findViewById(R.id.text3);
		t4 = (TextView) findViewById(R.id.text4);

		t5 = (TextView) findViewById(R.id.text5);

		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		image3 = (ImageView) findViewById(R.id.image3);
		image4 = (ImageView) findViewById(R.id.image4);
		image5 = (ImageView) findViewById(R.id.image5);
		topCutoverViewTabLayout = (LinearLayout) findViewById(R.id.top_cutover_view_tab_layout);
		image1.setVisibility(View.GONE);
		// The starting page is the fifth game_tab entry, yet the second indicator is shown until
		// setTopCutoverData recomputes it from pageValue.
		pageValue = mCntext.getApplicationContext().getResources()
				.getStringArray(R.array.game_tab)[4];
		image2.setVisibility(View.VISIBLE);
		image3.setVisibility(View.GONE);
		image4.setVisibility(View.GONE);
		image5.setVisibility(View.GONE);

		// The index passed here is stored, but onClick picks the branch from the clicked view's
		// id.
		t1.setOnClickListener(new TabOnClickListener(0));
		t2.setOnClickListener(new TabOnClickListener(1));
		t3.setOnClickListener(new TabOnClickListener(2));
		t4.setOnClickListener(new TabOnClickListener(3));
		t5.setOnClickListener(new TabOnClickListener(4));
	}

	/**
	 * A null or empty s5 hides the whole tab layout; otherwise t5 gets s5 and the layout is shown.
	 * The indicator is then recomputed, because relabelling can move the current page to another
	 * slot.
	 */
	public void setTopCutoverData(String s1, String s2, String s3, String s4,
			String s5) {
		t1.setText(s1);
		t2.setText(s2);
		t3.setText(s3);
		t4.setText(s4);
		if (s5 == null || s5.equals("")) {
			topCutoverViewTabLayout.setVisibility(View.GONE);
		} else if(s5!=null){
			t5.setText(s5);
			topCutoverViewTabLayout.setVisibility(View.VISIBLE);
		}
		setTabViewStates(pageValue);

	}

	/**
	 * Any index outside 0 to 4 leaves all five indicators as they were.
	 */
	private void tabOnPageChange(int index) {
		switch (index) {
		case 0:
			image1.setVisibility(View.VISIBLE);
			image2.setVisibility(View.GONE);
			image3.setVisibility(View.GONE);
			image4.setVisibility(View.GONE);
			image5.setVisibility(View.GONE);
			break;

		case 1:
			image1.setVisibility(View.GONE);
			image2.setVisibility(View.VISIBLE);
			image3.setVisibility(View.GONE);
			image4.setVisibility(View.GONE);
			image5.setVisibility(View.GONE);
			break;

		case 2:
			image1.setVisibility(View.GONE);
			image2.setVisibility(View.GONE);
			image3.setVisibility(View.VISIBLE);
			image4.setVisibility(View.GONE);
			image5.setVisibility(View.GONE);
			break;

		case 3:
			image1.setVisibility(View.GONE);
			image2.setVisibility(View.GONE);
			image3.setVisibility(View.GONE);
			image4.setVisibility(View.VISIBLE);
			image5.setVisibility(View.GONE);
			break;
		case 4:
			image1.setVisibility(View.GONE);
			image2.setVisibility(View.GONE);
			image3.setVisibility(View.GONE);
			image4.setVisibility(View.GONE);
			image5.setVisibility(View.VISIBLE);
			break;
		}

	}

	/**
	 * The slot depends on where the label sits now. For example, with flag "分类" the indicator goes
	 * to index 3 when t3 reads "排行", and to 2 otherwise. An unmatched flag changes nothing, and a
	 * null flag throws a NullPointerException.
	 */
	private void setTabViewStates(String flag) {
		if (flag.equals("推荐")) {
			tabOnPageChange(0);
		} else if (flag.equals("排行")) {
			if (t2.getText().equals("排行")) {
				tabOnPageChange(1);
			} else if (t2.getText().equals("免流量")) {
				tabOnPageChange(2);
			}
		} else if (flag.equals("分类")) {// 分类
			if (t3.getText().equals("排行")) {
				tabOnPageChange(3);
			} else {
				tabOnPageChange(2);
			}
		} else if (flag.equals("游戏圈")) {// 游戏圈
			if (t4.getText().equals("分类")) {
				tabOnPageChange(4);
			} else {
				tabOnPageChange(3);
			}
		}else if(flag.equals("免流量")){//免流量
			if(t2.getText().equals("免流量")){
				tabOnPageChange(1);
			}else if(!t2.getText().equals("免流量")){
				// If no free-flow tab is in the second slot, the recommendation tab is selected
				// and the host is told to show its banner. This cast requires the view's context
				// to be a GameHall.
				tabOnPageChange(0);
				((GameHall)mCntext).bannerAction("recommendation");
			}
		}
	}

	public class TabOnClickListener implements View.OnClickListener {// 头标点击监听
		private int index = 0;

		public TabOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Each case updates this view first and then the peer view, so both bars show the same
			// selection.
			switch (v.getId()) {
			case R.id.text1:
				tabOnPageChange(0);
				tabOnPage = 0;
				setData(t1);
				getTopCutoverView().tabOnPage = 0;
				getTopCutoverView().tabOnPageChange(0);
				break;
			case R.id.text2:
				tabOnPageChange(1);
				tabOnPage = 1;
				setData(t2);
				getTopCutoverView().tabOnPage = 1;
				getTopCutoverView().tabOnPageChange(1);
				break;
			case R.id.text3:
				tabOnPageChange(2);
				tabOnPage = 2;
				setData(t3);
				getTopCutoverView().tabOnPage = 2;
				getTopCutoverView().tabOnPageChange(2);
				break;
			case R.id.text4:
				tabOnPageChange(3);
				tabOnPage = 3;
				setData(t4);
				getTopCutoverView().tabOnPage = 3;
				getTopCutoverView().tabOnPageChange(3);
				break;
			case R.id.text5:
				tabOnPageChange(4);
				setData(t5);
				tabOnPage = 4;
				getTopCutoverView().tabOnPage = 4;
				getTopCutoverView().tabOnPageChange(4);
				break;
			}
		}
	}

	/**
	 * Translates labels into listener keys: 推荐 becomes recommendation, 排行 ranking, 分类
	 * classification, 游戏圈 circle_game and 免流量 free_flow. Text matching none of these leaves
	 * pageValue unchanged and makes no listener call.
	 */
	private void setData( TextView t) {
		if (t.getText().equals("推荐")) {
			getmOnGameHall().cutoverIndex("recommendation");
			pageValue = "推荐";
			getTopCutoverView().pageValue = "推荐";
		} else if (t.getText().equals("排行")) {
			getmOnGameHall().cutoverIndex("ranking");
			pageValue = "排行";
			getTopCutoverView().pageValue = "排行";
		} else if (t.getText().equals("分类")) {
			getmOnGameHall().cutoverIndex("classification");
			pageValue = "分类";
			getTopCutoverView().pageValue = "分类";
		} else if (t.getText().equals("游戏圈")) {
			getmOnGameHall().cutoverIndex("circle_game");
			pageValue = "游戏圈";
			getTopCutoverView().pageValue = "游戏圈";
		} else if(t.getText().equals("免流量")){
			getmOnGameHall().cutoverIndex("free_flow");
			pageValue = "免流量";
			getTopCutoverView().pageValue = "免流量";
		}
	}

	public TopCutoverView getTopCutoverView() {
		return topCutoverView;
	}

	public void setTopCutoverView(TopCutoverView topCutoverView) {
		this.topCutoverView = topCutoverView;
	}

	public OnGameHall getmOnGameHall() {
		return mOnGameHall;
	}

	public void setmOnGameHall(OnGameHall mOnGameHall) {
		this.mOnGameHall = mOnGameHall;
	}
}
