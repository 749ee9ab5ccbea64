/*
 * Dialog that shows a gift package code and the time by which it must be used. It has one button
 * that copies the code to the clipboard and one that closes the dialog. The deadline and code come
 * in through the constructor and are placed into the views in onCreate, after setContentView. The
 * window width is then set to 85% of the display width.
 */
package cn.gc.popgame.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.utils.StringUtils;
import cn.gc.popgame.utils.UtilTools;

public class GiftPackageExtractionDialog extends Dialog implements View.OnClickListener{
	String deadLine;
	TextView deadLineView,codeTextView;
	Button copyButton,closeButton;
	Context context;
	String code;
	public GiftPackageExtractionDialog(Context context,String deadline,String code) {
		super(context, R.style.customdialog);
		this.deadLine=deadline;
		this.context=context;
		this.code=code;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_package_extraction_dialog);
		initContentView();
	}
	private void initContentView(){
		deadLineView=(TextView) findViewById(R.id.secendTV);
		// The deadline goes through UtilTools.formatShowTime and is placed into a sentence asking
		// the user to use the code before that time.
		deadLineView.setText("请您于"+UtilTools.formatShowTime(deadLine)+"前使用");
		codeTextView=(TextView) findViewById(R.id.gift_package_code);
		
		codeTextView.setText(code);
		
		
		copyButton=(Button) findViewById(R.id.get_giftpackage_code);
		copyButton.setOnClickListener(this);
		
		closeButton=(Button) findViewById(R.id.left_btn);
		closeButton.setOnClickListener(this);
		Display d = this.getWindow().getWindowManager().getDefaultDisplay();
		// Width is the display width times 0.85, truncated to int: a 1080 px display gives a 918
		// px dialog. The height wraps the content.
		this.getWindow().setLayout((int) (d.getWidth() * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			this.dismiss();
			break;
		case R.id.get_giftpackage_code:
			// When StringUtils.isEmpty reports no code, the no_gift_infor toast is shown and the
			// clipboard is left alone.
			if(StringUtils.isEmpty(code)){
				Toast.makeText(context, R.string.no_gift_infor, Toast.LENGTH_SHORT).show();
			}else{
				// Uses the older android.text.ClipboardManager, whose setText puts plain text on
				// the clipboard.
				ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(code);
				Toast.makeText(context, R.string.copy_success, Toast.LENGTH_LONG).show();
			}
			break;

		default:
			break;
		}
	}

}
