/*
 * Shows a custom-styled dialog with up to four text lines and up to three buttons, and reports
 * button taps through a left and a right callback. The constructor turns empty text strings into
 * null. initContent, run from onCreate, hides the view for each null string. A line ending in
 * "|center" is shown centred without that suffix. The progress bar is published through a static
 * field while the dialog is started, so other code can reach it.
 */
package cn.gc.popgame.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.gc.popgame.R;

public class UpdateDialog extends Dialog implements android.view.View.OnClickListener {
	private Context mContext;
	private String firstStr, secondStr, thirdStr, fourthStr, leftStr,
			rightStr;
	private TextView firstTV, secondTV, thirdTV, fourthTV;
	private Button leftBtn,leftBtn2, rightBtn;
	/**
	 * Shared across instances. It is set in onCreate and onStart and reset in onStop, so readers
	 * outside the dialog can find it null.
	 */
	public static ProgressBar mProgress;

	private LinearLayout custom_dialog_ll,custom_dialog_ll2;
	/**
	 * Null and empty first to fourth strings are both stored as null, which initContent reads as
	 * "hide this line". Button labels are stored as given, so an empty label still shows its
	 * button, with no text.
	 */
	public UpdateDialog(Context context, String pFirstStr, String pSecondStr,
			String pThirdStr, String pFourthStr, String pLeftStr,
			String pRightStr, CallBackListener pLeftCallBack,
			CallBackListener pRightCallBack) {
		super(context, R.style.customdialog);
		this.mContext = context;
		if (pFirstStr == null) {
			pFirstStr = null;
		} else if (pFirstStr.equalsIgnoreCase("")) {
			pFirstStr = null;
		}
		firstStr = pFirstStr;

		if (pSecondStr == null) {
			pSecondStr = null;
		} else if (pSecondStr.equalsIgnoreCase("")) {
			pSecondStr = null;
		}
		secondStr = pSecondStr;
		if (pThirdStr == null) {
			pThirdStr = null;
		} else if (pThirdStr.equalsIgnoreCase("")) {
			pThirdStr = null;
		}
		thirdStr = pThirdStr;
		if (pFourthStr == null || (pFourthStr.equalsIgnoreCase(""))) {
			pFourthStr = null;
		}
		fourthStr = pFourthStr;
		leftStr = pLeftStr;
		rightStr = pRightStr;
		mLeftCallBack = pLeftCallBack;
		mRightCallBack = pRightCallBack;
		System.out.println("UpdateDialog");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById. setListener runs last because it uses
		// the buttons that initContent looks up.
		setContentView(R.layout.update_myapp_dialog);
		mProgress = (ProgressBar) findViewById(R.id.update_progress);
		initContent();
		setListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mProgress = (ProgressBar) findViewById(R.id.update_progress);
	}

	@Override
	protected void onStop() {
		// Compares by reference, so if another dialog has since replaced the static bar, that
		// newer bar is left in place.
		if (mProgress == findViewById(R.id.update_progress)) {
			mProgress = null;
		}
		super.onStop();
	}

	private void setListener() {
		this.rightBtn.setOnClickListener(this);
		this.leftBtn2.setOnClickListener(this);
		this.leftBtn.setOnClickListener(this);
	}

	// 文本中 "|" 之后为 "center" 时居中显示 "|" 之前的部分
	private void setForTextAndGravity(TextView pTv, String pStrText) {
		try {
			// For example, "New version|center" shows "New version" centred, "Note|left" shows
			// "Note" with gravity unchanged, and text without "|" is shown whole.
			int i =pStrText.indexOf("|");
			if(i != -1){
				String strTvText = pStrText.substring(0, i);
				
				pTv.setText(strTvText);
				if(pStrText.substring(i + 1, pStrText.length()).equalsIgnoreCase("center")){
					pTv.setGravity(Gravity.CENTER);
				}
			}else{
				
				pTv.setText(pStrText);
				
			}
		} catch (Exception e) {
			// If anything above throws, the raw string is shown, suffix included.
			pTv.setText(pStrText);
		}
	}

	private void initContent() {
		this.custom_dialog_ll = (LinearLayout) findViewById(R.id.custom_dialog_ll);
		this.custom_dialog_ll2 = (LinearLayout) findViewById(R.id.custom_dialog_ll2);
		if (TextUtils.isEmpty(rightStr)) {
		}
		this.firstTV = (TextView) findViewById(R.id.firstTV);
		if (this.firstStr == null) {
			this.firstTV.setVisibility(View.GONE);
		} else {
			this.setForTextAndGravity(firstTV, firstStr);
		}
		this.secondTV = (TextView) findViewById(R.id.secondTV);
		if (this.secondStr == null) {
			this.secondTV.setVisibility(View.GONE);
		} else {
			this.setForTextAndGravity(secondTV, secondStr);
		}
		this.thirdTV = (TextView) findViewById(R.id.thirdTV);
		if (this.thirdStr == null) {
			// Unlike the other lines, a missing third line is INVISIBLE, so it still takes up its
			// space in the layout.
			this.thirdTV.setVisibility(View.INVISIBLE);
		} else {
			this.setForTextAndGravity(thirdTV, thirdStr);

		}
		this.fourthTV = (TextView) findViewById(R.id.fourthTV);
		if (this.fourthStr == null) {
			this.fourthTV.setVisibility(View.GONE);
		} else {
			this.setForTextAndGravity(fourthTV, fourthStr);
		}
		this.leftBtn = (Button) findViewById(R.id.left_btn);
		if (this.leftStr == null) {
			this.leftBtn.setVisibility(View.GONE);
		} else {
			this.leftBtn.setText(this.leftStr);
		}
		this.rightBtn = (Button) findViewById(R.id.right_btn);
		if (this.rightStr == null) {
			this.rightBtn.setVisibility(View.GONE);
		} else {
			this.rightBtn.setText(this.rightStr);
		}
		this.leftBtn2 = (Button) findViewById(R.id.left_btn2);
		// With no right label, the first button row is hidden and custom_dialog_ll2 is shown
		// instead.
		if(this.rightStr == null){
			this.custom_dialog_ll.setVisibility(View.GONE);
			this.custom_dialog_ll2.setVisibility(View.VISIBLE);
		}
		Display display = this.getWindow().getWindowManager()
				.getDefaultDisplay();
		// The width is 85% of the display width, so 1080 px gives 918 px. The height wraps the
		// content.
		getWindow().setLayout((int) (display.getWidth() * 0.85),
				LayoutParams.WRAP_CONTENT);
		System.out.println(display.getWidth());
			this.firstTV.setTextSize(18);
			this.firstTV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			this.secondTV.setTextSize(18);
			this.thirdTV.setTextSize(18);
			this.fourthTV.setTextSize(18);
	}

	public interface CallBackListener {
		public void callBack();
	}

	private CallBackListener mLeftCallBack;
	private CallBackListener mRightCallBack;


	@Override
	public void onClick(View v) {
		// left_btn and right_btn run their callback, if one is set, and then dismiss. left_btn2
		// runs the left callback and keeps the dialog open.
		switch (v.getId()) {
		case R.id.left_btn:
			if (mLeftCallBack != null) {
				mLeftCallBack.callBack();
			}
			dismiss();
			break;
		case R.id.right_btn:
			if (mRightCallBack != null) {
				mRightCallBack.callBack();
			}
			dismiss();
			break;
		case R.id.left_btn2:
			if (mLeftCallBack != null) {
				mLeftCallBack.callBack();
			}
			break;

		}
	}
}
