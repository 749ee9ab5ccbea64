/*
 * Placeholder shown to users who are not logged in. Its flush_view button starts LoginActivity
 * with activity_jump set to true. Both constructors inflate the same layout through initView, so
 * the button is wired whether the view is built in code or from XML.
 */
package cn.gc.popgame.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.gc.popgame.R;
import cn.gc.popgame.ui.activity.LoginActivity;

public class GiftNoLoginView extends LinearLayout{
	Context context;
	Button flushButton;
	public GiftNoLoginView(Context context) {
		super(context);
		this.context=context;
		initView();
	}

	public GiftNoLoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView();
	}
	private void initView(){
		LayoutInflater.from(context).inflate(R.layout.gift_no_login_view,
				this);
		
		flushButton=(Button) findViewById(R.id.flush_view);
		flushButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent(context,LoginActivity.class);
				intent.putExtra("activity_jump", true);
				context.startActivity(intent);
				
			}
		});
		
	}

}
