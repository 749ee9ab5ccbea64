/*
 * Recommend-page header holding a banner carousel for the "NEW_RECOMMEND_BANNER" category and five
 * shortcut labels that open the gift, new, hot, special and crack lists. Construction inflates the
 * layout, binds the labels, wires their clicks and starts the banner load. onClick() then
 * dispatches on the clicked view's id.
 */
package cn.gc.popgame.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.ui.activity.GameListActivity;
import cn.gc.popgame.ui.activity.GameListNewActivity;
import cn.gc.popgame.ui.activity.GiftPackageNewActivity;
import cn.gc.popgame.ui.activity.SpecialActivity;
import cn.gc.popgame.utils.UtilTools;

import java.util.HashMap;
import java.util.Map;

public class PopHomeRecommendHeadView extends LinearLayout implements
		View.OnClickListener {
	private Context mContext;
	private PopHomeBannerView mTopBannerGalleryView;
	private TextView tv_gift;
	private TextView tv_special;
	private TextView tv_new;
	private TextView tv_hot;
	private TextView tv_crack;

	public PopHomeRecommendHeadView(Context context) {
		super(context);
		this.mContext = context;
		initView(mContext);
	}

	public PopHomeRecommendHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView(mContext);
	}

	@SuppressLint("NewApi")
	public PopHomeRecommendHeadView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView(mContext);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(
				R.layout.pop_home_recommend_head_view, this);
		mTopBannerGalleryView = (PopHomeBannerView) findViewById(R.id.pop_home_head_view_gallery);
		tv_special = (TextView) findViewById(R.id.tv_special);
		tv_new = (TextView) findViewById(R.id.tv_new);
		tv_hot = (TextView) findViewById(R.id.tv_hot);
		tv_crack = (TextView) findViewById(R.id.tv_crack);
		// initEvnet() looks up tv_gift itself but uses the other four labels as already found, so
		// it must run after those lookups.
		initEvnet();
		// The argument is ignored; bannerAction always loads the recommend category.
		bannerAction("recommendation");
	}

	private void initEvnet() {
		tv_gift = (TextView) findViewById(R.id.tv_gift);
		tv_special.setOnClickListener(this);
		tv_new.setOnClickListener(this);
		tv_hot.setOnClickListener(this);
		tv_crack.setOnClickListener(this);
		tv_gift.setOnClickListener(this);
	}

	/**
	 * 加载推荐页的banner
	 * 
	 * @param flag 未使用
	 */
	public void bannerAction(String flag) {
		// Goes through the banner's load(), which reuses a cached recommend result if there is one
		// and otherwise sends a request.
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("cate","NEW_RECOMMEND_BANNER" );
		mTopBannerGalleryView.load(map);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 礼包
		case R.id.tv_gift:
			 Intent intent = new Intent(mContext,
			  GiftPackageNewActivity.class); mContext.startActivity(intent);
			break;
		// 新货
		case R.id.tv_new:
			Intent in = new Intent(mContext, GameListNewActivity.class);
			in.putExtra("title", mContext.getApplicationContext().getResources()
					.getString(R.string.new_game_text));
			// The new and hot entries open the same activity and differ only in their title and
			// this int type extra: 5 here, 15 for the hot list.
			in.putExtra("type", 5);
			mContext.startActivity(in);
			break;
		// 火热
		case R.id.tv_hot:
			Intent inhot = new Intent(mContext, GameListNewActivity.class);
			inhot.putExtra("title", mContext.getApplicationContext()
					.getResources().getString(R.string.hot_game_text));
			inhot.putExtra("type", 15);
			mContext.startActivity(inhot);
			break;
		// 专题
		case R.id.tv_special:
			Intent intentSpecial = new Intent(mContext, SpecialActivity.class);
			mContext.startActivity(intentSpecial);
			break;
		// 破解
		case R.id.tv_crack:
			// The crack list is the only entry that checks the network first; without one, the
			// settings dialog is shown with no callback.
			if (UtilTools.isOpenNetwork(mContext)) {
				Intent intentCrack = new Intent(mContext,
						GameListActivity.class);
				intentCrack.putExtra("title",
						mContext.getApplicationContext().getResources()
								.getString(R.string.crack_game));
				// Both extras are passed as strings, unlike the int type extra used for the new
				// and hot lists.
				intentCrack.putExtra("id", "11");
				intentCrack.putExtra("states", "3");
				mContext.startActivity(intentCrack);
			} else {
				UtilTools.createDialogToSettingNetWork(mContext, null);
			}
			break;
		default:
			break;
		}
	}

}
