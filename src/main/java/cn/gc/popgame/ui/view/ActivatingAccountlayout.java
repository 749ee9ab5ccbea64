/*
 * Composite row inflated from activating_account_layout, with an underlined link text, a toggle
 * area and an action button. Each constructor funnels into initView. initView resets the shared
 * "free_flag" value to 2 and wires the link to open ActivatingServiceActivity. It also makes the
 * toggle flip its image and the flag between 1 and 2, and forwards button taps to the
 * OnActivatingAccount listener. That listener must be set through setmOnActivatingAccount before
 * the button is tapped.
 */
package cn.gc.popgame.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.tools.sharedata.ShareData;
import cn.gc.popgame.ui.activity.ActivatingServiceActivity;

public class ActivatingAccountlayout extends LinearLayout {

	private ImageView mActivatingAccountBnt;

	/**
	 * True while the plain (unchecked) image is shown; it starts true to match the free_flag value
	 * 2 that initView writes.
	 */
	private boolean isCheck = true;

	public ActivatingAccountlayout(Context context) {
		super(context);
		initView(context);
	}

	public ActivatingAccountlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	@SuppressLint("NewApi")
	public ActivatingAccountlayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private LinearLayout activatingAccountImageBnt;
	private ImageView activating_account_image_check;

	private void initView(final Context context) {
		
		//初始化ShareData
		ShareData.init(context);
		// Written on every construction so the stored flag agrees with the initial isCheck state,
		// even if an earlier instance left it at 1.
		ShareData.setShareIntData("free_flag", 2);

		LayoutInflater.from(context).inflate(R.layout.activating_account_layout,
				this);
		TextView text = (TextView) this.findViewById(R.id.activating_account_text);
		text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mActivatingAccountBnt = (ImageView) this
				.findViewById(R.id.activating_account_bnt_id);
		activating_account_image_check = (ImageView) this
				.findViewById(R.id.activating_account_image_id);
		activatingAccountImageBnt = (LinearLayout) this
				.findViewById(R.id.activating_account_image_bnt);

		text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, ActivatingServiceActivity.class);
				context.startActivity(intent);

			}
		});

		activatingAccountImageBnt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each tap alternates: the first shows the checked image and stores 1, the second
				// restores the plain image and stores 2, and so on.
				if (isCheck) {
					activating_account_image_check
							.setImageResource(R.drawable.activating_account_click_check);
					isCheck = false;
					ShareData.setShareIntData("free_flag", 1);
				} else {
					activating_account_image_check
							.setImageResource(R.drawable.activating_account_click);
					isCheck = true;
					ShareData.setShareIntData("free_flag", 2);
				}

			}
		});

		mActivatingAccountBnt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button does nothing itself; the tap is handled only by the registered
				// listener.
				getmOnActivatingAccount().onActivatingAccount();
			}
		});
	}

	public OnActivatingAccount getmOnActivatingAccount() {
		return mOnActivatingAccount;
	}

	public void setmOnActivatingAccount(
			OnActivatingAccount mOnActivatingAccount) {
		this.mOnActivatingAccount = mOnActivatingAccount;
	}

	private OnActivatingAccount mOnActivatingAccount;

	// 回调接口
	public interface OnActivatingAccount {
		public abstract void onActivatingAccount();
	}

}
