/*
 * Confirmation dialog built from constructor arguments: up to four text lines, an optional check
 * box and one or two buttons. Constructors only store values, turning null or empty texts into
 * null. onCreate inflates custom_dialog, then initContent hides whatever is null and applies the
 * update style, and setListener wires the three buttons to onClick. A click calls the
 * CallBackListener pair and, if set, the sure or cancel callback with the check box state, then
 * usually dismisses.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gc.popgame.R;

public class CustomDialog extends Dialog implements View.OnClickListener {
	private Button rightBtn, leftBtn;
	private Button leftBtn2;
	private TextView firstTV, secondTV, thirdTV, fourthTV;
	private String firstStr, secondStr, thirdStr, fourthStr;
	private String leftStr, rightStr;
	private LinearLayout custom_dialog_ll, custom_dialog_ll2;
	/**
	 * When true, initContent restyles the lines and buttons and shows the blue line; only the
	 * third constructor sets it.
	 */
	private boolean updateFlag = false;
	private ImageView blueImage;
	private Context mContext;

	/** 复选框 */
	private CheckBox checkBox;
	private String checkStr;
	private int checkColor;
	private OnClickSureCallBack onClickSureCallBack;
	private OnClickCancleCallBack onClickCancleCallBack;

	/**
	 * Initial state given to the check box when checkStr is non-null.
	 */
	private boolean isChecked;

	/**
	 * Dialog构造方法
	 * 
	 * @param context
	 * @param firstStr
	 *            提示文字
	 * @param checkString
	 *            复选框文字//为空的话就不显示checkBox
	 * @param checkColor
	 *            复选框文字颜色
	 * @param leftStr
	 *            确定或取消按钮文字//为空的话就不显示左侧按钮
	 * @param rightStr
	 *            取消或确定按钮文字 //为空的话就不显示右侧按钮
	 * @param isChecked
	 *            默认复选框状态
	 * @param onClickDeleteCallBack
	 *            确定回调接口
	 * @param onClickCancleCallBack
	 *            取消回调接口
	 */
	public CustomDialog(Context context, String firstStr, String checkString,
			int checkColor, String leftStr, String rightStr, Boolean isChecked,
			OnClickSureCallBack onClickDeleteCallBack,
			OnClickCancleCallBack onClickCancleCallBack) {
		super(context, R.style.customdialog);
		// The prompt is stored as thirdStr, so in this form it appears in the third text line
		// while the first, second and fourth lines stay null and hidden. mContext stays unset
		// here; it is read only on the updateFlag path, which this constructor never turns on.
		this.thirdStr = (firstStr == null) ? null : (firstStr
				.equalsIgnoreCase("")) ? null : firstStr;
		this.checkStr = (checkString == null) ? null : (checkString
				.equalsIgnoreCase("")) ? null : checkString;
		this.onClickSureCallBack = onClickDeleteCallBack;
		this.onClickCancleCallBack = onClickCancleCallBack;
		// Button labels are kept as given, unlike the texts, so only null hides a button; an empty
		// label shows a blank button.
		this.leftStr = leftStr;
		this.rightStr = rightStr;
		this.checkColor = checkColor;
		// A null Boolean argument throws NullPointerException when unboxed here.
		this.isChecked = isChecked;
	}

	private CallBackListener mLeftCallBack;
	private CallBackListener mRightCallBack;

	/**
	 * Four-line form with plain CallBackListener handlers; the check box stays hidden because
	 * checkStr stays null.
	 */
	public CustomDialog(Context context, String firstStr, String secondStr,
			String thirdStr, String fourthStr, String leftStr, String rightStr,
			CallBackListener mLeftCallBack, CallBackListener mRightCallBack) {
		super(context, R.style.customdialog);
		mContext = context;
		this.firstStr = (firstStr == null) ? null : (firstStr
				.equalsIgnoreCase("")) ? null : firstStr;
		this.secondStr = (secondStr == null) ? null : (secondStr
				.equalsIgnoreCase("")) ? null : secondStr;
		this.thirdStr = (thirdStr == null) ? null : (thirdStr
				.equalsIgnoreCase("")) ? null : thirdStr;
		this.fourthStr = (fourthStr == null) ? null : (fourthStr
				.equalsIgnoreCase("")) ? null : fourthStr;
		this.leftStr = leftStr;
		this.rightStr = rightStr;
		this.mLeftCallBack = mLeftCallBack;
		this.mRightCallBack = mRightCallBack;
	}

	/**
	 * Same as the previous constructor, but can turn on the update style.
	 */
	public CustomDialog(Context context, String firstStr, String secondStr,
			String thirdStr, String fourthStr, String leftStr, String rightStr,
			boolean updateFlag, CallBackListener mLeftCallBack,
			CallBackListener mRightCallBack) {
		super(context, R.style.customdialog);
		mContext = context;
		this.firstStr = (firstStr == null) ? null : (firstStr
				.equalsIgnoreCase("")) ? null : firstStr;
		this.secondStr = (secondStr == null) ? null : (secondStr
				.equalsIgnoreCase("")) ? null : secondStr;
		this.thirdStr = (thirdStr == null) ? null : (thirdStr
				.equalsIgnoreCase("")) ? null : thirdStr;
		this.fourthStr = (fourthStr == null) ? null : (fourthStr
				.equalsIgnoreCase("")) ? null : fourthStr;
		this.leftStr = leftStr;
		this.rightStr = rightStr;
		this.updateFlag = updateFlag;
		this.mLeftCallBack = mLeftCallBack;
		this.mRightCallBack = mRightCallBack;
	}

	// 回调接口
	public interface CallBackListener {
		public abstract void callBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.custom_dialog);
		initContent();
		setListener();
	}

	private void setListener() {
		rightBtn.setOnClickListener(this);
		leftBtn2.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
	}

	/**
	 * A text may carry a gravity suffix after the first '|'. "New version|center" shows "New
	 * version" centered, while "Note|left" shows "Note" with the layout's gravity unchanged. Any
	 * exception falls back to showing the raw string.
	 */
	private void setForTextAndGravity(TextView pTv, String pStrText) {
		try {
			int index = pStrText.indexOf("|");
			if (index != -1) {
				String strTvText = pStrText.substring(0, index);
				pTv.setText(strTvText);
				if (pStrText.substring(index + 1, pStrText.length())
						.equalsIgnoreCase("center")) {
					pTv.setGravity(Gravity.CENTER);
				}
			} else {
				pTv.setText(pStrText);
			}
		} catch (Exception e) {
			pTv.setText(pStrText);
		}
	}

	private void initContent() {
		custom_dialog_ll = (LinearLayout) findViewById(R.id.custom_dialog_ll);
		custom_dialog_ll2 = (LinearLayout) findViewById(R.id.custom_dialog_ll2);
		TextUtils.isEmpty(rightStr);

		firstTV = (TextView) findViewById(R.id.firstTV);
		// Missing first to third lines use INVISIBLE so they still take space, while a missing
		// fourth line uses GONE and collapses.
		if (firstStr == null) {
			firstTV.setVisibility(View.INVISIBLE);
		} else {
			setForTextAndGravity(firstTV, firstStr);
		}

		secondTV = (TextView) findViewById(R.id.secondTV);
		if (secondStr == null) {
			secondTV.setVisibility(View.INVISIBLE);
		} else {
			setForTextAndGravity(secondTV, secondStr);
		}

		thirdTV = (TextView) findViewById(R.id.thirdTV);
		if (thirdStr == null) {
			thirdTV.setVisibility(View.INVISIBLE);
		} else {
			setForTextAndGravity(thirdTV, thirdStr);
		}

		fourthTV = (TextView) findViewById(R.id.fourthTV);
		if (fourthStr == null) {
			fourthTV.setVisibility(View.GONE);
		} else {
			setForTextAndGravity(fourthTV, fourthStr);
		}
		leftBtn = (Button) findViewById(R.id.left_btn);
		if (leftStr == null) {
			leftBtn.setVisibility(View.GONE);
		} else {
			leftBtn.setText(leftStr);
		}

		rightBtn = (Button) findViewById(R.id.right_btn);
		if (rightStr == null) {
			rightBtn.setVisibility(View.GONE);
		} else {
			rightBtn.setText(rightStr);
		}

		leftBtn2 = (Button) findViewById(R.id.left_btn2);
		// With no right label, the single-button row replaces the two-button row and leftBtn2
		// shows the left label; leftBtn and rightBtn stay in the hidden row.
		if (rightStr == null) {

			custom_dialog_ll.setVisibility(View.GONE);
			custom_dialog_ll2.setVisibility(View.VISIBLE);
			leftBtn2.setText(leftStr);
		}

		// Update style: indents the second line by fixed pixel margins (60 left, 20 top), turns
		// the first two lines black, collapses a missing third line and restyles both buttons.
		if (updateFlag) {
			blueImage = (ImageView) findViewById(R.id.blue_line);
			blueImage.setVisibility(View.VISIBLE);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(60, 20, 0, 0);

			secondTV.setLayoutParams(lp);
			secondTV.setTextColor(mContext.getResources().getColor(
					R.color.black));
			firstTV.setTextColor(mContext.getResources().getColor(R.color.black));

			if (thirdStr == null) {
				thirdTV.setVisibility(View.GONE);
			}

			leftBtn.setBackgroundResource(R.drawable.selector_gift_package);
			rightBtn.setBackgroundResource(R.drawable.selector_button);

			leftBtn.setTextColor(mContext.getResources().getColor(
					R.color.common_dialog_gray_text));
			rightBtn.setTextColor(mContext.getResources().getColor(
					R.color.white));
		}

		checkBox = (CheckBox) findViewById(R.id.common_check);

		// A check box text replaces the first two lines. In the checkStr constructor those are
		// null anyway, so the prompt in the third line stays beside the check box.
		if (TextUtils.isEmpty(checkStr)) {
			checkBox.setVisibility(View.GONE);
		} else {
			firstTV.setVisibility(View.GONE);
			secondTV.setVisibility(View.GONE);

			checkBox.setVisibility(View.VISIBLE);
			checkBox.setChecked(isChecked);
			checkBox.setText(checkStr);
			checkBox.setTextColor(checkColor);
		}

		Display d = getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		// Width is 85 percent of the display width, so 720 px gives 612 px; height wraps the
		// content.
		getWindow().setLayout((int) (d.getWidth() * 0.85),
				LinearLayout.LayoutParams.WRAP_CONTENT); // 宽度设置为屏幕的0.85
		// Applied after all the branches, so these sizes override whatever the layout set.
		firstTV.setTextSize(18.0f);
		firstTV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		secondTV.setTextSize(18.0f);
		thirdTV.setTextSize(18.0f);
		fourthTV.setTextSize(18.0f);
	}

	@Override
	public void onClick(View v) {
		// left_btn and right_btn dismiss after their callbacks. left_btn2 calls mLeftCallBack
		// and leaves the dialog open, or calls the sure callback and dismisses.
		switch (v.getId()) {
		case R.id.left_btn:
			if (mLeftCallBack != null) {
				mLeftCallBack.callBack();
			}
			// On left_btn both kinds of callback fire if set: the left handler first, then the
			// sure callback with the check box state.
			if (onClickSureCallBack != null) {
				onClickSureCallBack.onSureCallBackListener(checkBox.isChecked());
			}
			this.dismiss();
			break;
		case R.id.right_btn:
			if (mRightCallBack != null) {
				mRightCallBack.callBack();
			}
			if (onClickCancleCallBack != null) {
				onClickCancleCallBack.onCancleCallBackListener(checkBox
						.isChecked());
			}

			this.dismiss();
			break;
		case R.id.left_btn2:
			if (mLeftCallBack != null) {
				mLeftCallBack.callBack();
			}
			if (onClickSureCallBack != null) {
				onClickSureCallBack.onSureCallBackListener(checkBox.isChecked());
				this.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Receives the check box state when a sure button is pressed; the state is read even when the
	 * box is hidden.
	 */
	public interface OnClickSureCallBack {
		public void onSureCallBackListener(boolean ischeck);
	}

	/**
	 * Receives the check box state when right_btn is pressed, before the dialog dismisses.
	 */
	public interface OnClickCancleCallBack {
		public void onCancleCallBackListener(boolean ischeck);
	}

}
