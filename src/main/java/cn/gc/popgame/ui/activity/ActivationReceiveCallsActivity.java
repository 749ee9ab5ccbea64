/*
 * Shows the call-answering activation layout; tapping its button frame opens
 * FreeFlowActivatingActivity and finishes this screen.
 */
package cn.gc.popgame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import cn.gc.popgame.R;

public class ActivationReceiveCallsActivity extends BaseActivity {

	FrameLayout activation_recelve_calls_bnt_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activation_receive_calls_layout);

		activation_recelve_calls_bnt_layout = (FrameLayout) findViewById(R.id.activation_recelve_calls_bnt_layout);
		//激活接听电话
		activation_recelve_calls_bnt_layout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								ActivationReceiveCallsActivity.this,
								FreeFlowActivatingActivity.class);

						// finish() follows startActivity, so this prompt leaves the back stack
						// once the next screen has been launched, and Back will not return to it.
						startActivity(intent);
						finish();
					}
				});

	}

}
