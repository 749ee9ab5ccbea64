/*
 * Base for the app's screens. onCreate removes the title bar, keeps the resources and application
 * object, and registers each activity with one static AppManager that is created lazily on first
 * use. Subclasses get a reusable toast, a shared progress dialog that showDialog opens and
 * dismissDialog closes, and gotoActivity for navigation. onDestroy clears the image loader's
 * memory cache.
 */
package cn.gc.popgame.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.application.PopGameApplication;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.utils.AppManager;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BaseActivity extends Activity{
	private Toast pToast;
	public static AppManager appManager;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	protected Resources pRes;
	private PopGameApplication application;// 全局变量
	private ProgressDialog netDialog;
	
	/**
	 * Every message falls to the default branch, so this handler takes no action.
	 */
	Handler pHandler = new Handler(){
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			default:
				break;
			}
		};
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content view is set. Subclasses call
		// setContentView only after super.onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		pRes = getResources();
		PopGameApplication application= (PopGameApplication) getApplication();
        setApplication(application);
		// appManager is static, so the first activity creates it and all later activities add
		// themselves to the same instance.
		if(appManager==null){
			appManager= AppManager.getAppManager();
		}
		appManager.addActivity(this);
	};
	
	 private void setApplication(PopGameApplication application) {
			this.application = application;
		}
	
	/**
	 * Id 1 dismisses the shared dialog and id 2 shows it. Any other id leaves it unchanged, and
	 * the netDialog field is returned in every case.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:
			netDialog.dismiss();
			break;
		case 2:
			netDialog.show();
			break;
		default:
			break;
		}
		return netDialog;
	}

	/**
	 * Reuses one Toast: cancelling the current one before changing its text makes rapid calls
	 * replace the message instead of queuing up behind it.
	 */
	public void showToast(String text, int showType) {
		if (pToast != null) {
			pToast.cancel();
			pToast.setText(text);
			pToast.setDuration(showType);
		} else {
			pToast = Toast.makeText(this, text, showType);
		}
		pToast.show();
	}
	
	public void showToast(int text, int showType) {
		if (pToast != null) {
			pToast.cancel();
			pToast.setText(text);
			pToast.setDuration(showType);
		} else {
			pToast = Toast.makeText(this, text, showType);
		}
		pToast.show();
	}
	
	
	
	/**
	 * Unlike showToast, this creates a new Toast on the application context each call, so repeated
	 * calls queue up.
	 */
	public void toast(String msg){
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
	public void toast (int msg){
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
	/*
	 * 跳转到指定activity activity2表示即将跳到的activity
	 * */
	public void gotoActivity(Class<?> activity2){
		Intent in=new Intent(this,activity2);
		// REORDER_TO_FRONT brings an existing instance of the target activity forward instead of
		// stacking a new one.
		in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(in);
	}
	
	
	protected void showDialog(Context m){
		// The dialog is created only once, with the first context passed in. Later calls reuse it
		// and just reset its message, style and cancel behaviour before showing it.
		if(netDialog == null)
			netDialog = new ProgressDialog(m);;
		netDialog.setMessage(m.getApplicationContext().getResources().getString(R.string.get_dataing));
		netDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		netDialog.setCancelable(true);
		netDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				
			}
		});
		netDialog.show();
	}
	
	protected void dismissDialog(){
		if(netDialog != null)
			netDialog.dismiss();
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If clearing the cache throws, the loader is initialised through the application and the
		// clear is retried once.
		try {
			ImageLoader.getInstance().clearMemoryCache();
		} catch (Exception e) {
			PopGameApplication.initImageLoader(this);
			ImageLoader.getInstance().clearMemoryCache();
		}
	}
	
	
	public void stopDownloadService(){
		Intent intent = new Intent();
		// The service is addressed only by the action string in GcConstant.DOWNLOAD_SERVICE.
		intent.setAction(GcConstant.DOWNLOAD_SERVICE);
		this.stopService(intent);
	}
}
