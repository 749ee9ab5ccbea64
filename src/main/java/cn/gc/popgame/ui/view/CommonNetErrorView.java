/*
 * Network-error placeholder inflated from network_error_view; its refresh button forwards each
 * click to the FlushButtonCallBack registered via setOnCallFlush.
 */
package cn.gc.popgame.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.gc.popgame.R;

public class CommonNetErrorView extends LinearLayout {

	Button flushButton;
	FlushButtonCallBack flushButtonCallBack;
	Context context;

	public interface FlushButtonCallBack {
		void flushOnclickCallBack();
	}

	public CommonNetErrorView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public CommonNetErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	/**
	 * Replaces any earlier callback; it has to be set before the first tap on the refresh button.
	 */
	public void setOnCallFlush(FlushButtonCallBack flushButtonCallBack) {

		this.flushButtonCallBack = flushButtonCallBack;
	}

	private void initView() {

		LayoutInflater.from(context).inflate(R.layout.network_error_view, this);
		flushButton = (Button) findViewById(R.id.flush_view);
		flushButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Runs the caller's retry logic; the view itself neither hides nor reloads
				// anything.
				flushButtonCallBack.flushOnclickCallBack();

			}
		});

	}

}
