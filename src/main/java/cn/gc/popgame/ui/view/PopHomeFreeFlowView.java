/*
 * Free-flow home header made of a banner carousel loaded with the "NEW_FREE_FLOW_BANNER" category,
 * a user status row and a details link. The banner load starts from initView() during
 * construction. setUserInfo() is called separately to fill in the status row and show or hide it.
 * The details link opens ExamineDetailedActivity only when a network is available.
 */
package cn.gc.popgame.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.ui.activity.ExamineDetailedActivity;
import cn.gc.popgame.utils.UtilTools;

import java.util.HashMap;
import java.util.Map;

public class PopHomeFreeFlowView extends LinearLayout implements
		View.OnClickListener {
	private RelativeLayout lin_quick;// 指导
	private Context mContext;
	private TextView userinfo;// 用户信息
	private PopHomeBannerView mTopBannerGalleryView;
	private TextView new_pop_home_area_info_text_id;
	private ImageView popUserActivationStatus;// 用户激活的状态
	private TextView freeflowDetail; // 点击查看详情

	public PopHomeFreeFlowView(Context context) {
		super(context);
		this.mContext = context;
		initView(mContext);
	}

	public PopHomeFreeFlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView(mContext);
	}

	@SuppressLint("NewApi")
	public PopHomeFreeFlowView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView(mContext);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.pop_home_free_flow_view,
				this);
		mTopBannerGalleryView = (PopHomeBannerView) findViewById(R.id.pop_home_freeflow_head_view_gallery);
		userinfo = (TextView) findViewById(R.id.new_pop_home_user_info_text_id);
		new_pop_home_area_info_text_id = (TextView) findViewById(R.id.new_pop_home_area_info_text_id);
		freeflowDetail = (TextView) findViewById(R.id.new_pop_home_detail_text_id);
		freeflowDetail.setOnClickListener(this);
		popUserActivationStatus = (ImageView) findViewById(R.id.user_activation_status);
		lin_quick = (RelativeLayout) findViewById(R.id.lin_quick);
		// Runs after the banner child has been found, because load() calls it directly.
		load();

	}

	/**
	 * Each call goes through the banner's load(), so a cached free-flow result is reused and a
	 * request is sent only when none is cached.
	 */
	public void load() {
		Map<String,Object> map = new HashMap<>();
		map.put("cate","NEW_FREE_FLOW_BANNER" );
		mTopBannerGalleryView.load(map);
	}

	/**
	 * 设置用户资料
	 * 
	 * @param area
	 * @param phoneNumber
	 */
	public void setUserInfo(String area, String phoneNumber) {

		// An empty area or phone number hides the status row before login or activation is
		// checked.
		if (area.equals("") || phoneNumber.equals("")) {
			lin_quick.setVisibility(View.GONE);
			return;
		}
		// 判断用户是否登录，如果登录则取值
		if (UtilTools.isLogin(mContext)) {
			String isActivation = UtilTools.isActivation(mContext);
			// The activation string must be a decimal integer, since parseInt throws on anything
			// else; "1" shows the free_list_user_smail icon with the enjoy text, "2" shows the
			// fail icon with the waiting text, and any other value hides the row.
			int index = Integer.parseInt(isActivation);
			switch (index) {
			// 已经激活
			case 1:
				popUserActivationStatus
						.setImageResource(R.drawable.free_list_user_smail);
				// For example, area "A" and phone "138" are shown as "A:138".
				userinfo.setText(area + ":" + phoneNumber);
				new_pop_home_area_info_text_id.setText(getResources().getString(
						R.string.enjoy_free_flow_fun));
				new_pop_home_area_info_text_id.setTextColor(getResources()
						.getColor(R.color.free_text_color));
				lin_quick.setVisibility(View.VISIBLE);
				break;
			// 待激活
			case 2:
				userinfo.setText(area + ":" + phoneNumber);
				popUserActivationStatus
						.setImageResource(R.drawable.free_list_user_fail);
				new_pop_home_area_info_text_id.setText(getResources().getString(
						R.string.wait_open_area));
				new_pop_home_area_info_text_id.setTextColor(getResources()
						.getColor(R.color.free_download_color));
				lin_quick.setVisibility(View.VISIBLE);
				break;
			// 其他状态
			default:
				lin_quick.setVisibility(View.GONE);
				break;
			}

		} else {
			// 未登录
			lin_quick.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击跳到详情页面
		case R.id.new_pop_home_detail_text_id:
			// Without a network, the settings dialog is shown with no callback instead of the
			// details screen.
			if (UtilTools.isOpenNetwork(mContext)) {
				Intent intent = new Intent(mContext,
						ExamineDetailedActivity.class);
				mContext.startActivity(intent);
			} else {
				UtilTools.createDialogToSettingNetWork(mContext, null);
			}
			break;
		default:
			break;
		}
	}

}
