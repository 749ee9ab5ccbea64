/*
 * Loading indicator inflated from common_loading_view that starts a frame animation and a Timer.
 * Every 500 ms the timer posts an incrementing counter to a Handler, which cycles the caption
 * through three strings. Detaching cancels the timer and drops pending messages, and reattaching
 * starts a new one.
 */
package cn.gc.popgame.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gc.popgame.R;

import java.util.Timer;
import java.util.TimerTask;

public class CommonLoadView extends LinearLayout {
	private Context context;

	private ImageView showNetWorkImage;

	private TextView showLoadingTextView;

	public CommonLoadView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public CommonLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.common_loading_view,
				this);
		showNetWorkImage = (ImageView) this.findViewById(R.id.show);
		showLoadingTextView = (TextView) this.findViewById(R.id.show_text);
		
		// 动画
		showNetWorkImage.setImageResource(R.drawable.anim_loading);
		// The cast holds only if anim_loading is an animation-list drawable; start runs right
		// after setImageResource so the frames play as soon as the view shows.
		AnimationDrawable animationDrawable = (AnimationDrawable) showNetWorkImage
				.getDrawable();
		animationDrawable.start();
		startSetText();
	}

	/**
	 * Incremented on the timer thread and never reset, so captions resume where they stopped after
	 * a detach and reattach.
	 */
	int count = 0;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view, normally the
	 * main thread, so the TextView is updated there rather than on the timer thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String text = null;
			// The counter picks the caption by remainder: what = 4 gives 4 % 3 = 1, so loading2 is
			// shown.
			switch (msg.what % 3) {
			case 0:
				text = context.getApplicationContext().getResources()
						.getString(R.string.loading1);
				break;
			case 1:
				text = context.getApplicationContext().getResources()
						.getString(R.string.loading2);
				break;
			case 2:
				text = context.getApplicationContext().getResources()
						.getString(R.string.loading3);
				break;
			default:
				break;
			}
			showLoadingTextView.setText(text);
		}
	};

	private Timer timer;

	private void startSetText() {
		timer = new Timer();
		// First tick after 500 ms, then every 500 ms, on the Timer's own background thread.
		timer.schedule(new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = count;
				handler.sendMessage(message);
				count++;
			}
		}, 500, 500);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The constructor already started a timer, so this only starts a new one after a detach
		// has set the field to null.
		if (timer == null) {
			startSetText();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Clears messages the timer already queued so no caption update runs after detach.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}
}
