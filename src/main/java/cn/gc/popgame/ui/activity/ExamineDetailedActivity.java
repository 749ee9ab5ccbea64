/*
 * Shows the areas where the free-traffic service is open for each carrier. onCreate finds the two
 * area views, sets up the top bar, and then starts an ActivationAreaHandler request for action
 * "50102". Results reach the screen through viewRefresh, which wraps a flag and an object in a
 * Message for handler, so the views are changed only on the main thread.
 */
package cn.gc.popgame.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.handler.ActivationAreaHandler;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.ui.view.TopBar.OnTopBarListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * <br>类描述:免流量服务详情，电信、联通已开通的地区
 * 
 */
@SuppressLint("HandlerLeak")
public class ExamineDetailedActivity extends BaseActivity implements OnTopBarListener {

	private TopBar topBar;
	ActivationAreaHandler activationAreaHandler;
	TextView dxAreaTextView, ltAreaTextView;

	/**
	 * Created with the activity on the main thread, so every message posted by viewRefresh is
	 * handled there. Flag 100010 gives the reply's text to FreeFlowActivatingActivity.showAreas,
	 * which fills both area views. Flag 400 shows the failure toast, and any other flag is
	 * dropped.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100010:
				// 联通、电信可用区域
				if (msg != null && msg.obj != null) {
					FreeFlowActivatingActivity.showAreas(msg.obj.toString(), dxAreaTextView, ltAreaTextView);
				}
				break;
			case 400:
				toast(R.string.get_address_fail);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.examine_detailed_activity_layout);
		activationAreaHandler = new ActivationAreaHandler(this);
		dxAreaTextView = (TextView) this.findViewById(R.id.dianxin_area);
		// Both area views are assigned before the request starts, so they are set by the time a
		// 100010 message is handled.
		ltAreaTextView = (TextView) this.findViewById(R.id.liantong_area);
		initTopbar();
		FreeFlowArea();
	}

	private void FreeFlowArea() {
		Map<String, Object> map = new HashMap<String, Object>();
		// The map is empty, so this request adds no parameters of its own.
		activationAreaHandler.stratAction(map, "50102",
				"http://service.example/i.php?a=50102");
	}

	// topbar加载数据
	private void initTopbar() {
		topBar = (TopBar) this.findViewById(R.id.freeflow_activating_topbar);
		topBar.setOnTopBarListener(this);
		topBar.setRightAllBntStatus(false);
		topBar.setLeftBnt(R.drawable.back_style);
		topBar.topbarLineImageStatus(false);
		topBar.setCenterText(getString(R.string.free_flow_infor));
	}

	// View页面刷新
	public void viewRefresh(int flag, Object obj) {
		// Can be called from any thread. The flag becomes msg.what and obj becomes msg.obj for
		// handleMessage.
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);
	}

	@Override
	public void onTopBarLeftBackBtn() {
		this.finish();
	}

	@Override
	public void onTopBarSearchBtn() {
	}

	@Override
	public void onTopBarDownloadBtn() {
	}
}
