/*
 * Shows a confirmation dialog with a caller-supplied title, two buttons and an optional checkbox,
 * sized to 85% of the display width. The constructor only stores its arguments; views are found
 * and wired in onCreate. The left button dismisses the dialog and passes the checkbox state to the
 * delete callback. The right button dismisses it and calls the cancel callback if one was given.
 */
package cn.gc.popgame.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.gc.popgame.R;

public class DeleteGameDialog extends Dialog implements android.view.View.OnClickListener {
	Button sureButton;
	Button cancleButton;
	private String title;
	boolean isShowCheckBox;
	TextView titleTextView;
	CheckBox isDeleteBox;
	private OnClickDeleteCallBack onClickDeleteCallBack;
	private OnClickCancleCallBack onClickCancleCallBack;
	
	/**
	 * The cancel callback may be null, but the delete callback is invoked without a check, so
	 * callers must supply one.
	 */
	public DeleteGameDialog(Context context,String title,OnClickDeleteCallBack onClickDeleteCallBack,OnClickCancleCallBack onClickCancleCallBack,boolean isShowCheckBox) {
		super(context,R.style.customdialog);
		this.title = title;
		this.onClickDeleteCallBack = onClickDeleteCallBack;
		this.onClickCancleCallBack = onClickCancleCallBack;
		this.isShowCheckBox = isShowCheckBox;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_game_dialog);
		initContentView();
	}
	
	private void initContentView() 
	{
		titleTextView = (TextView) findViewById(R.id.firstTV);
		isDeleteBox = (CheckBox) findViewById(R.id.delete_file);
		// GONE makes the checkbox take no space, yet its checked state is still read and reported
		// when the left button is pressed.
		if(isShowCheckBox){
			isDeleteBox.setVisibility(View.VISIBLE);
		}else{
			isDeleteBox.setVisibility(View.GONE);
		}
		
		titleTextView.setText(title);
		sureButton = (Button) findViewById(R.id.left_btn);
		sureButton.setOnClickListener(this);
		cancleButton = (Button) findViewById(R.id.right_btn);
		cancleButton.setOnClickListener(this);
		
		Window dialogWindow = getWindow();
		WindowManager m = dialogWindow.getWindowManager();
		Display d = m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// Width is 85% of the display, so a 1080 px display gives 918 px after the int cast;
		// height wraps the content.
		p.width=(int) (d.getWidth() * 0.85);
		p.height=WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setLayout(p.width, p.height);
	}
	
	public interface OnClickDeleteCallBack{
		void onDeleteCallBackListener(boolean isDelete);
	}
	
	public interface OnClickCancleCallBack{
		void onCancleCallBackListener();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// The dialog is dismissed before the callback runs, on both buttons.
			dismiss();
			onClickDeleteCallBack.onDeleteCallBackListener(isDeleteBox.isChecked());
			break;
		case R.id.right_btn:
			dismiss();
			if(onClickCancleCallBack != null)
				onClickCancleCallBack.onCancleCallBackListener();
			break;
		}
	}
}
