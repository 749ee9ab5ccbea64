/*
 * Shows the free-traffic activation screen. On creation it requests the carrier areas (request
 * 50102), and on resume it sets the activate button from the stored activation state. Tapping
 * activate checks the terms checkbox, the login and a stored phone number, then sends request
 * 50087, whose reply arrives in onData. Login and phone binding go through startActivityForResult
 * and return through onActivityResult. Every screen change goes through the inner Handler, keyed
 * by message what. Codes 1 and 2 disable the button and re-request personal info with request
 * 50050, and a shared "free_flag" value stays 1 from creation until destroy.
 */
package cn.gc.popgame.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.ActivationArea;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.handler.ActivationAreaHandler;
import cn.gc.popgame.handler.DCPersonInfoHandler;
import cn.gc.popgame.handler.GameHallHandler;
import cn.gc.popgame.handler.GameHallHandler.OnGameHallHandlerListener;
import cn.gc.popgame.tools.sharedata.ShareData;
import cn.gc.popgame.ui.view.CustomDialog;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.ui.view.TopBar.OnTopBarListener;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <br>类描述:免流激活activity
 * 
 */
@SuppressLint("HandlerLeak")
public class FreeFlowActivatingActivity extends BaseActivity implements
		OnClickListener, OnGameHallHandlerListener, OnTopBarListener {

	private TopBar topBar;
	/**
	 * Static, so it is shared by every instance and by the static isFastDoubleClick; it holds the
	 * time of the last accepted click in milliseconds.
	 */
	private static long lastClickTime;
	private CheckBox newActivatingAccountImageId;
	private TextView freeflow_activating_account_bnt_layout,
			new_activating_account_text, freeflow_examine_detailed_text;
	/**
	 * Preferences file "popgame", which holds "id", "phone" and the saved activation values;
	 * onData reassigns it before writing.
	 */
	private SharedPreferences sp;
	private Editor editor;
	private LinearLayout freeflow_activating_account_text_layouts;
	private DCPersonInfoHandler personinfoHandler;
	ActivationAreaHandler activationAreaHandler;
	TextView dxAreaTextView, ltAreaTextView;

	/**
	 * Single path for screen updates: lifecycle code, onActivityResult, onData and viewRefresh all
	 * post messages here rather than touching views directly.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The carrier-area JSON arrives as obj and is rendered into the two area views.
			case 100010:
				// 联通、电信可用区域
				if (msg != null && msg.obj != null) {
					showAreas(msg.obj.toString(), dxAreaTextView, ltAreaTextView);
				}

				break;
			// Area not open: the button shows the not-open text and is disabled, with no
			// person-info refresh.
			case 0:
				freeflow_activating_account_bnt_layout
						.setText(R.string.area_no_open);
				freeflow_activating_account_bnt_layout.setEnabled(false);
				break;
			// 激活成功
			case 1:
				// Activated: the button is disabled, a broadcast goes out with the action from
				// getMyGame() of the "download" preference helper, and person info is refreshed.
				freeflow_activating_account_bnt_layout
						.setText(R.string.active_free_flow);
				freeflow_activating_account_bnt_layout.setEnabled(false);
				String downloadUrl = "download";
				DownloadSharePreferenceUtil mDownloadSharePreferenceUtil = new DownloadSharePreferenceUtil(
						FreeFlowActivatingActivity.this, downloadUrl);
				sendBroadcast(new Intent().setAction(mDownloadSharePreferenceUtil
						.getMyGame()));
				visitPersonInfo();
				break;
			// 未获得流量
			case 2:
				// Activated but no traffic granted: the button is disabled like case 0, but person
				// info is still refreshed.
				freeflow_activating_account_bnt_layout
						.setText(R.string.area_no_open);
				freeflow_activating_account_bnt_layout.setEnabled(false);
				visitPersonInfo();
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
		// ShareData must be initialised before the setShareIntData call below.
		ShareData.init(this);
		setContentView(R.layout.freeflow_activating_activity_layout);

		ShareData.setShareIntData("free_flag", 1);
		newActivatingAccountImageId = (CheckBox) this
				.findViewById(R.id.new_activating_account_image_id);
		freeflow_activating_account_bnt_layout = (TextView) this
				.findViewById(R.id.freeflow_activating_account_bnt_layout);
		freeflow_activating_account_text_layouts = (LinearLayout) this
				.findViewById(R.id.freeflow_activating_account_text_layoutss);

		activationAreaHandler = new ActivationAreaHandler(this);
		new_activating_account_text = (TextView) this
				.findViewById(R.id.new_activating_account_text);
		freeflow_examine_detailed_text = (TextView) this
				.findViewById(R.id.freeflow_examine_detailed_text);
		dxAreaTextView = (TextView) this.findViewById(R.id.dianxin_area);
		ltAreaTextView = (TextView) this.findViewById(R.id.liantong_area);
		new_activating_account_text.setOnClickListener(this);
		freeflow_activating_account_bnt_layout.setOnClickListener(this);
		freeflow_examine_detailed_text.setOnClickListener(this);
		sp = getSharedPreferences("popgame", MODE_PRIVATE);
		editor = sp.edit();
		initTopbar();
		// Runs after the area views are found, because the reply is written into dxAreaTextView
		// and ltAreaTextView.
		FreeFlowArea();

	}

	/**
	 * 50102的结果：电信、联通已开通的地区，"、"显示为空格（免流量服务详情页也用）
	 */
	static void showAreas(String json, TextView dxAreaTextView, TextView ltAreaTextView) {
		// Parses the response through a Gson TypeToken so that the generic ActivationArea payload
		// is kept. Each "、" becomes four spaces, so "A、B" shows as "A    B".
		ResultData<ActivationArea> rd = new ResultData<ActivationArea>();
		Type type = new TypeToken<ResultData<ActivationArea>>() {
		}.getType();
		rd = GsonUtil.gson.fromJson(json, type);
		dxAreaTextView.setText(rd.getData().getDx().replace("、",
				"    "));
		ltAreaTextView.setText(rd.getData().getLt().replace("、",
				"    "));
	}

	private void FreeFlowArea() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Request 50102 needs no parameters, so the map is sent empty.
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
		topBar.setCenterText(getApplicationContext().getResources().getString(
				R.string.active_fr_flow));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Measures the text layout with UNSPECIFIED in both directions so it works out its natural
		// size.
		freeflow_activating_account_text_layouts.measure(
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		if (UtilTools.isLogin(FreeFlowActivatingActivity.this)) {

			String isActivation = UtilTools
					.isActivation(FreeFlowActivatingActivity.this);
			// Only states "1" and "2" change the button; any other value leaves it as laid out,
			// and nothing happens when the user is not logged in.
			switch (Integer.parseInt(isActivation)) {
			case 1:
				handler.sendMessage(handler.obtainMessage(1));
				break;
			case 2:
				handler.sendMessage(handler.obtainMessage(2));
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Resets the flag that onCreate set to 1, so it reads 1 only while this screen exists.
		ShareData.setShareIntData("free_flag", 0);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// A click within one second of the last accepted click is ignored for all three views.
		if (!isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.new_activating_account_text:
				// 进入服务条款页面
				Intent intent = new Intent(FreeFlowActivatingActivity.this,
						ActivatingServiceActivity.class);
				startActivity(intent);
				break;
			case R.id.freeflow_activating_account_bnt_layout:
				// 判断是否勾选同意服务条款
				if (newActivatingAccountImageId.isChecked()) {
					// 判断是否登录
					if (UtilTools.isLogin(FreeFlowActivatingActivity.this)) {
						// 判断是否绑定手机号
						String mobile = sp.getString("phone", "");
						// An empty stored phone means no phone is bound, so binding comes first
						// and activation waits for the result.
						if (null == mobile || mobile.equals("")) {
							// 跳到绑定手机页面
							Intent intents = new Intent(
									FreeFlowActivatingActivity.this,
									BindPhoneActivity.class);
							// Request code 0; onActivityResult ignores the code and reads only the
							// "isActivation" extra.
							startActivityForResult(intents, 0);
						} else {
							activatingAccountAction();
						}
					} else {
						// 跳到用户登录页面
						Intent intents = new Intent(
								FreeFlowActivatingActivity.this,
								NewRegisterActivity.class);
						startActivityForResult(intents, 0);
					}
				} else {
					toast(R.string.please_agree_protorol);
				}
				break;
			case R.id.freeflow_examine_detailed_text:
				// 判断是否有网络
				if (UtilTools.isOpenNetwork(FreeFlowActivatingActivity.this)) {
					Intent intents = new Intent(
							FreeFlowActivatingActivity.this,
							ExamineDetailedActivity.class);
					startActivity(intents);
				} else {
					netViewShow();
				}
				break;
			default:
				break;
			}
		}
	}

	// 控制没有网络之后，设置网络显示视图
	private void netViewShow() {
		UtilTools.createDialogToSettingNetWork(this,
				new CustomDialog.CallBackListener() {
					@Override
					public void callBack() {
					}
				});
	}

	// 弹出绑定手机号提示对话框
	private void toBingDingPhone() {
		createDialogToBingDingPhone(this, new CustomDialog.CallBackListener() {
			@Override
			public void callBack() {
			}
		});
	}

	// 绑定手机提示对话框
	public static void createDialogToBingDingPhone(final Context context,
			CustomDialog.CallBackListener callback) {
		try {
			// Dialog with a bind and a decline button. The bind callback casts context to this
			// activity, so callers must pass this screen, and any exception while building or
			// showing the dialog is swallowed.
			CustomDialog exitDialog = new CustomDialog(
					context,
					context.getApplicationContext().getResources()
							.getString(R.string.bind_get_flow), null, null,
					null, context.getApplicationContext().getResources()
							.getString(R.string.now_bind_flow), context
							.getApplicationContext().getResources()
							.getString(R.string.nobind_flow),
					new CustomDialog.CallBackListener() {
						@Override
						public void callBack() {
							// 跳到绑定手机页面
							Intent startIntent = new Intent(context,
									BindPhoneActivity.class);
							// Tells the bind screen the request comes from activation, so its
							// result carries an "isActivation" value.
							startIntent.putExtra("isActivation", true);
							((FreeFlowActivatingActivity) context)
									.startActivityForResult(startIntent, 0);
						}
					}, callback);
			exitDialog.show();
		} catch (Exception e) {
		}
	}

	// View页面刷新
	public void viewRefresh(int flag, Object obj) {
		// Lets outside handlers drive the screen: flag becomes what and obj travels with it, for
		// example flag 100010 with the area JSON.
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * 此方法在startActivityForResult的子窗口关闭时,由系统调用
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (null != data) {
			// The string value maps as follows: 0 means not activated (toast only), 1 means
			// success (toast and case 1), 2 goes to case 2, and 3 means already activated (toast
			// only).
			String str = data.getExtras().getString("isActivation");
			if (!TextUtils.isEmpty(str)) {
				switch (Integer.parseInt(str)) {
				case 0:
					toast(R.string.not_active);
					break;
				case 1:
					toast(R.string.active_success);
					handler.sendMessage(handler.obtainMessage(1));
					break;
				case 2:
					handler.sendMessage(handler.obtainMessage(2));
					break;
				case 3:
					toast(R.string.account_active_yes);
				}
			}
		}
	}

	// 激活账号事件
	private void activatingAccountAction() {
		Map<String, Object> map = new HashMap<String, Object>();
		// The account id, IMSI and SIM serial go with request 50087.
		map.put("id", sp.getString("id", ""));
		map.put("imsi",
				UtilTools.getPhoneIMSI(FreeFlowActivatingActivity.this));
		map.put("imsn", UtilTools
				.getPhoneSimSerialNumber(FreeFlowActivatingActivity.this));

		// The listener is set on the shared handler before the request starts, so the reply
		// reaches onData.
		GameHallHandler.getGameHallHandler(this).setOnGameHallHandlerListener(
				this);
		GameHallHandler.getGameHallHandler(this).stratAction(map, "50087",
				"http://service.example/i.php?a=50087");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onData(Object data) {
		if (null != data) {
			Map<String, Object> map = (Map<String, Object>) data;
			// "states" carries the request code; only the 50087 reply is handled, and its raw JSON
			// is under "data".
			String flag = (String) map.get("states");
			if (flag.equals("50087")) {
				String data1 = (String) map.get("data");
				try {
					JSONObject job = new JSONObject(data1);
					String status = job.getString("status");
					String msg = job.getString("msg");
					// A missing "data" gives null, and then only the server msg is shown, whatever
					// the status.
					String freeflowdata = job.optString("data", null);
					if (null == freeflowdata) {
						toast(msg);
					} else if (status.equals("1")) {
						// Set only when status is "1" with data present, before is_activation is
						// checked.
						GcConstant.Success_flag = true;
						JSONObject job1 = job.getJSONObject("data");
						String is_activation = job1
								.getString("is_activation");
						String ownership_place = job1
								.getString("ownership_place");
						// 保存归属地（激活成功时）
						Editor editors = sp.edit();
						// The ownership place is saved for every status-"1" reply with data, even
						// when is_activation later turns out to be 0 or 3.
						editors.putString("Ownership_place",
								ownership_place);
						editors.commit();
						// 0 only toasts, 1 and 2 update the button and save is_activation, and 3
						// asks the user to bind a phone.
						switch (Integer.parseInt(is_activation)) {
						case 0:
							toast(R.string.not_active);
							break;
						case 1:
							// 1,激活成功
							handler.sendMessage(handler.obtainMessage(1));
							// Re-reads the same "popgame" file so the saved is_activation is
							// visible to later reads such as onResume.
							sp = getSharedPreferences("popgame", MODE_PRIVATE);
							Editor editor = sp.edit();
							editor.putString("is_activation",
									is_activation);
							editor.commit();
							UtilTools.HebeiDialog(
									FreeFlowActivatingActivity.this, msg,
									null);
							break;
						case 2:
							// 2,未获得流量
							handler.sendMessage(handler.obtainMessage(2));
							sp = getSharedPreferences("popgame", MODE_PRIVATE);
							Editor editor1 = sp.edit();
							editor1.putString("is_activation",
									is_activation);
							editor1.commit();
							toast(msg);
							break;
						case 3:
							// 3,未绑定手机号，提示绑定
							toBingDingPhone();
							toast(R.string.not_bind_phone);
							break;
						}
					} else if (status.equals("0")) {
						// A failed reply can still carry data; its is_activation is then saved and
						// the not-open state shown, before the server message.
						if (null != job.optJSONObject("data")) {
							JSONObject job1 = job.getJSONObject("data");
							String is_activation = job1
									.getString("is_activation");
							handler.sendMessage(handler.obtainMessage(2));
							sp = getSharedPreferences("popgame", MODE_PRIVATE);
							Editor editor1 = sp.edit();
							editor1.putString("is_activation",
									is_activation);
							editor1.commit();
						}
						toast(msg);
					}
				} catch (JSONException e) {
					// A malformed reply or missing field lands here and shows a generic failure
					// toast.
					e.printStackTrace();
					toast("激活失败");
				}
			}
		} else {
			// No reply object at all is treated as an activation failure.
			toast("激活失败");
		}
	}

	@Override
	public void onTopBarLeftBackBtn() {
		this.finish();
	}

	@Override
	public void onTopBarSearchBtn() {

	}

	// 防连击
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// Example: an accepted click at 10 000 ms, then one at 10 600 gives timeD 600, so it
		// returns true and keeps 10 000. A click at 11 100 gives 1 100, so it is accepted. A timeD
		// of zero or less also counts as accepted.
		if (0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	@Override
	public void onTopBarDownloadBtn() {

	}

	// 获取个人信息的数据
	private void visitPersonInfo() {
		// A local preferences handle that shadows the field; it is read only for the id and ss_id
		// parameters.
		SharedPreferences sp = getSharedPreferences("popgame", MODE_PRIVATE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", sp.getString("id", ""));
		map.put("ss_id", sp.getString("ss_id", ""));
		// Created on first use and reused for later refreshes on this screen.
		if (null == personinfoHandler) {
			personinfoHandler = new DCPersonInfoHandler(
					FreeFlowActivatingActivity.this, null);
		}
		personinfoHandler.stratAction(map, "50050",
				"http://service.example/i.php?a=50050");
	}
}
