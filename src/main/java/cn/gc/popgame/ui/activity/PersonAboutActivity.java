/*
 * Shows the about screen: a version label built from this app's own package version, and a title
 * taken from the "popcontent" extra or, if that is missing or empty, the default about text. Every
 * exit path, whether a click, the top-bar back button or the system back key, finishes the screen
 * through AppManager.
 */
package cn.gc.popgame.ui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.AppManager;

public class PersonAboutActivity extends BaseActivity implements View.OnClickListener, TopBar.OnTopBarListener {
	private String content;
	private TopBar topbar;
	private TextView tv_version = null;
	
	/**
	 * Returns the versionName of the "cn.gc.popgame" package, or an empty string when that package
	 * is not found, so the label then shows only its prefix.
	 */
	private String getVersionCode(){
		String versionCode = "";
		try {
			versionCode = getPackageManager().getPackageInfo("cn.gc.popgame", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutview);		
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_version.setText(getApplicationContext().getResources().getString(R.string.version_code)+getVersionCode());
		content = this.getIntent().getStringExtra("popcontent");
		if (content == null || content.equals("")) {
			content = getApplicationContext().getResources().getString(R.string.about_text);
		}
		
		topbar = (TopBar) findViewById(R.id.person_setting_topbar);
		topbar.setCenterText(content);
		topbar.setLeftBnt(R.drawable.back_style);
		topbar.setOnTopBarListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click on a view that uses this listener closes the screen.
		AppManager.finishActivity(this);
	}

	@Override
	public void onTopBarLeftBackBtn() {
		AppManager.finishActivity(this);
	}

	@Override
	public void onTopBarSearchBtn() {
	}

	@Override
	public void onTopBarDownloadBtn() {
		
	}

	@Override
	public void onBackPressed() {
		AppManager.finishActivity(this);
	}

	
}
