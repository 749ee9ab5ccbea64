/*
 * Shows an offline placeholder with a retry button. A tap checks the network. If it is up, the
 * registered OnOffNetWorkListener receives the page flag given to setCurrentPage. If not, the
 * network-settings dialog is shown. The listener is called without a null check, so it must be set
 * before any tap while the network is up.
 */
package cn.gc.popgame.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.gc.popgame.R;
import cn.gc.popgame.utils.UtilTools;

public class OffNetworkView extends LinearLayout implements View.OnClickListener {
	
	private Context mContext;
	private LinearLayout offNetworkBottomLayout;
	private ImageView offNetworkBnt;
	/**
	 * Flag passed back unchanged to OnPage; it stays null until setCurrentPage is called.
	 */
	private String mPageflag;
	@SuppressLint("NewApi")
	public OffNetworkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
		initView(context);
	}
	public OffNetworkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		initView(context);
	}
	public OffNetworkView(Context context) {
		super(context);
		mContext=context;
		initView(context);
	}
	
	private void initView(Context mContext){
		LayoutInflater.from(mContext).inflate(R.layout.off_network_layout, this);
		offNetworkBottomLayout=(LinearLayout) findViewById(R.id.off_network_bottom);
		offNetworkBnt=(ImageView) findViewById(R.id.off_network_bnt);
		offNetworkBnt.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.off_network_bnt:
			if (UtilTools.isOpenNetwork(mContext)) {
				getmOnOffNetWorkListener().OnPage(mPageflag);
			} else{
				
				netViewShow();
			}
			break;
		default:
			break;
		}
		
	}
	private OnOffNetWorkListener mOnOffNetWorkListener;

	public interface OnOffNetWorkListener {
		public void OnPage(String pageFlag);
	}
	
	private void netViewShow() {
		// The callback passed to the dialog is empty, so closing the dialog starts nothing further
		// here.
		UtilTools.createDialogToSettingNetWork(mContext,
				new CustomDialog.CallBackListener() {

					@Override
					public void callBack() {
						

					}
				});

	}
	public void setCurrentPage(String pageflag){
		mPageflag=pageflag;
	}
	public OnOffNetWorkListener getmOnOffNetWorkListener() {
		return mOnOffNetWorkListener;
	}
	public void setmOnOffNetWorkListener(OnOffNetWorkListener mOnOffNetWorkListener) {
		this.mOnOffNetWorkListener = mOnOffNetWorkListener;
	}
}
