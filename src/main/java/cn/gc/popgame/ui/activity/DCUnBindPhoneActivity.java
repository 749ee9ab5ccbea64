/*
 * Lets a logged-in user bind a new phone number to the account: the user asks for an SMS code,
 * then submits the phone number and code. If the screen is opened with a true "isActivation"
 * extra, a successful bind is followed by an activation request. Requests go through two handler
 * objects. viewRefresh passes a reply code and payload to the Handler, which switches on that
 * code. A broadcast carrying a "timer" extra drives the countdown shown on the code button. On
 * exit the screen either returns an isActivation extra to the caller or sets
 * GcConstant.Success_flag and finishes.
 */
package cn.gc.popgame.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.beans.User;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.handler.DCBindPhoneActivationHandler;
import cn.gc.popgame.handler.DCUnBindPhoneHandler;
import cn.gc.popgame.ui.view.CustomDialog;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class DCUnBindPhoneActivity extends BaseActivity implements View.OnClickListener,TopBar.OnTopBarListener{

	private Button bindphone_name_checkcode;
	private Button bindphone_ok;
	private EditText bind_username;
	private EditText bind_phone;
	private EditText bind_checkcode;
	private TopBar topBar;
	private String userId;
	private DCUnBindPhoneHandler bindhandler;
	private DCBindPhoneActivationHandler activationhandler;
	private SharedPreferences sp;
	/**
	 * Value handed back to the caller by gotoActivity: "0" after a back-key exit, "2" after a
	 * failed activation, otherwise the server's is_activation value.
	 */
	private String isActivation="0";
	/**
	 * Taken from the "isActivation" extra and false when there are no extras. When true, a
	 * successful bind triggers Activation and every exit returns a result; when false, a success
	 * dialog is shown and exits set Success_flag.
	 */
	private boolean flag=false;
	/**
	 * Kept as a field so the dialog's own callback can dismiss it.
	 */
	private CustomDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dc_unbindphone);
		// initView must run before initData, because initData reads sp and bind_username, which
		// initView assigns.
		initView();
		initData();
	}

	/**
	 * Shows the stored user name read-only and caches the stored id, which commit later sends as
	 * "id". Keys that are missing yield "".
	 */
	private void initData() {
		bind_username.setText(sp.getString("user", ""));
		bind_username.setEnabled(false);
		userId=sp.getString("id", "");
	}

	@SuppressWarnings("static-access")
	private void initView() {
		Bundle b=this.getIntent().getExtras();
		if(b!=null){
			flag=b.getBoolean("isActivation");
		} 
		IntentFilter timerIntentFilter = new IntentFilter(); 
		timerIntentFilter.addAction("cn.popgame.message");
		// The receiver listens on the same action string that case 100015 later uses to start the
		// countdown service.
		this.registerReceiver(updateTimerBroadcastReceiver, timerIntentFilter);
		bindhandler = new DCUnBindPhoneHandler(this);
		activationhandler = new DCBindPhoneActivationHandler(this);
		// The "popgame" preferences supply user, id and ss_id, and receive is_activation after
		// activation.
		sp = this.getSharedPreferences("popgame", this.MODE_PRIVATE);
		bindphone_ok = (Button) this.findViewById(R.id.bindphone_ok);
		bindphone_ok.setOnClickListener(this);
		bindphone_name_checkcode = (Button) findViewById(R.id.bindphone_name_checkcode);
		bindphone_name_checkcode.setOnClickListener(this);
		bind_username=(EditText)findViewById(R.id.bind_username);
		bind_phone=(EditText)findViewById(R.id.bind_phone);
		bind_checkcode=(EditText)findViewById(R.id.bind_checkcode);
	
		topBar = (TopBar) findViewById(R.id.title);
		topBar.setOnTopBarListener(this);
		topBar.setRightAllBntStatus(false);
		topBar.setLeftBnt(R.drawable.back_style);
		topBar.topbarLineImageStatus(false);
		topBar.setCenterText(this.getApplicationContext().getResources()
				.getString(R.string.change_phone));
	}

	/**
	 * 提交
	 */
	private void commit(){
		String phone=bind_phone.getEditableText().toString().trim(); //手机号
		String ver_code=bind_checkcode.getEditableText().toString().trim(); //验证码
		
		// The checks run in order, and the first failure shows a toast and sends nothing. A
		// trimmed code shorter than 6 characters, such as "12345", is rejected, while longer codes
		// pass.
		if(TextUtils.isEmpty(phone)){
			toast(pRes.getString(R.string.edittext_phone_empty));  
		} else if (!UtilTools.isPhoneNumber(phone)) {
			toast(pRes.getString(R.string.edittext_phone_failInput));  
		} else if(TextUtils.isEmpty(ver_code)){
			toast(pRes.getString(R.string.edittext_code_empty)); 
		} else if(ver_code.length()<6){
			toast(pRes.getString(R.string.edittext_code_failInput));  
		} else{//正常
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", userId);
			map.put("phone", phone);
			map.put("code", ver_code);
			map.put("unbind", "1"); 
			// The progress dialog opened here is closed at the start of handleMessage, whatever
			// reply code arrives.
			showDialog(this);
			bindhandler.stratAction(map, "50056", "http://api.example/i.php?a=50056");
		}
	}
	
	/**
	 * 获取验证码
	 */
	private void getCheckCode(){
		Map<String, Object> map = new HashMap<String, Object>();
		String phone=bind_phone.getEditableText().toString().trim();
		// Uses the same phone checks as commit but no code check. The request carries an empty
		// "user" and the phone number.
		if(TextUtils.isEmpty(phone)){
			toast(this.getResources().getString(R.string.edittext_phone_empty));
		} else if (!UtilTools.isPhoneNumber(phone)) {
			toast(this.getResources().getString(R.string.edittext_phone_failInput));
		} else{  //正常调用接口
			showDialog(this);
			map.put("user", "");
			map.put("phone", phone);
			bindhandler.stratAction(map, "50055", "http://api.example/i.php?a=50055");
		}	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bindphone_name_checkcode:
			getCheckCode();
			break;
		case R.id.bindphone_ok:
		   commit();
		   break;
		}
	}
	
	
	/**
	 * The parameter flag shadows the field of the same name. It becomes msg.what, so handleMessage
	 * can switch on the reply code.
	 */
	public void viewRefresh(int flag, Object obj) {
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);
	}
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// msg.obj is used as JSON text via toString, so every reply must carry a non-null
			// payload.
			String json = msg.obj.toString();
			System.out.println("json--"+json);
			dismissDialog();
			switch (msg.what) {	
			case 400:
				toast(pRes.getString(R.string.request_network_fail));
				break;
				
			// 绑定手机
			case 100014:
				// Status 1 either starts activation or shows the success dialog, depending on the
				// field flag. Status 0 shows the server's msg, and any other status does nothing
				// beyond closing the progress dialog.
				JSONObject jboj;
				try {
					jboj = new JSONObject(json);
					if (jboj.getInt("status") == 1) {
						if(flag){
							Activation();
						}else{
						String estring = getApplicationContext().getResources().getString(R.string.bind_success);
						int ecolor = R.color.black;
					    ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
					    SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
					    ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
					    
						// The dialog has one confirm button. Confirming marks success globally and
						// closes this screen.
						dialog = new CustomDialog(
								DCUnBindPhoneActivity.this,
								getApplicationContext().getResources().getString(
										R.string.bind_success),
								getApplicationContext().getResources().getString(
										R.string.use_phone_login), 
						 				null,
								null,
								getApplicationContext().getResources()
										.getString(R.string.common_sure_text),
								null,
								new CustomDialog.CallBackListener() {
									
									@Override
									public void callBack() {
										dialog.dismiss();
										GcConstant.Success_flag = true;
										AppManager
												.finishActivity(DCUnBindPhoneActivity.this);
									}
								}, null);
						dialog.show();
						}
					}
					else if (jboj.getInt("status") == 0) {
						toast(jboj.getString("msg"));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					// Unparseable bind replies end the screen after the failure toast.
					toast(R.string.bind_fail);
					AppManager.finishActivity(DCUnBindPhoneActivity.this);
				}
				
				break;
			//获取验证码
			case 100015:
				try {
					jboj = new JSONObject(json);
					if (jboj.getInt("status") == 1) {
						// On success the button is disabled and greyed, and the countdown service
						// is started. Its "timer" broadcasts then update the button through
						// updateTimerBroadcastReceiver.
						bindphone_name_checkcode.setEnabled(false);
						toast(jboj.getString("msg"));
						bindphone_name_checkcode.setBackgroundDrawable(pRes.getDrawable(R.drawable.getcheckcode_bg));
						bindphone_name_checkcode.setEnabled(false);
						Intent intent = new Intent();
						intent.setAction("cn.popgame.message");
						startService(intent);
					}
					else if (jboj.getInt("status") == 0) {
						toast(jboj.getString("msg"));
						// On status 0 the button is re-enabled so the user can retry right away.
						bindphone_name_checkcode.setEnabled(true);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					toast(pRes.getString(R.string.request_network_fail));
				}
				break;
			// 激活
			case 100020:
				ResultData<User> resultData1 = new ResultData<User>();
				// The reply is parsed with Gson into ResultData<User>. Status 1 expects non-null
				// data, whose is_activation is saved to preferences and returned to the caller.
				resultData1 = GsonUtil.gson.fromJson(json, new TypeToken<ResultData<User>>() {
				}.getType());
				if (resultData1.getStatus() == 1) {
					isActivation = resultData1.getData().getIs_activation();
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("is_activation",
							resultData1.getData().getIs_activation())
							.commit();
					gotoActivity();
				}else{
					dismissDialog();
					// "2" is the value gotoActivity passes back after a failed activation. Case
					// 100021 sets the same value.
					isActivation="2";
					toast("激活失败");
				}
				break;
			case 100021:
				dismissDialog();
				isActivation="2";
				toast(R.string.active_fail);
				break;
			}
		}
	};
	
	
	/**
	 * Wraps isActivation in a string extra under "isActivation" and finishes with RESULT_CANCELED.
	 * The caller must read the extra rather than the result code.
	 */
	private void  gotoActivity(){
		Intent intent=new Intent();
    	Bundle bundle=new Bundle();
    	bundle.putString("isActivation", isActivation);
    	intent.putExtras(bundle);
    	setResult(RESULT_CANCELED, intent);
    	AppManager.finishActivity(this);
	}
	
	private void Activation(){
		Map<String, Object> map = new HashMap<String, Object>();
		// Sends the stored id and ss_id together with the IMSI and SIM serial from UtilTools.
		// Missing preference values go out as "".
		map.put("id", sp.getString("id", ""));
		map.put("ss_id", sp.getString("ss_id", ""));
		map.put("imsi", UtilTools.getPhoneIMSI(this));
		map.put("imsn", UtilTools.getPhoneSimSerialNumber(this));
		activationhandler.stratAction(map, "50087","http://api.example/i.php?a=50087");
	}
	
	private BroadcastReceiver updateTimerBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// The countdown text is 60 minus the tick, so tick 10 shows "50". Tick 59 restores the
			// button label, background and enabled state. A missing extra counts as 0 and shows
			// "60".
			int i = intent.getIntExtra("timer", 0);
			if (i == 59) {
				bindphone_name_checkcode.setEnabled(true);
				bindphone_name_checkcode.setText(R.string.get_code);
				bindphone_name_checkcode.setBackgroundResource(R.drawable.getcheckcode);
			} else {
				// The button is disabled and its background swapped only once, while it is still
				// enabled.
				if(bindphone_name_checkcode.isEnabled())
				{
					bindphone_name_checkcode.setEnabled(false);
					bindphone_name_checkcode.setBackgroundResource(R.drawable.getcheckcode_bg);
				}
				bindphone_name_checkcode.setText("" + (60 - i));
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// The back key is always consumed. In activation mode isActivation is reset to "0" before
		// returning; otherwise Success_flag is set and the screen finishes.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			if(flag)
			{
				isActivation="0";
				gotoActivity();
			}
			else
			{
				GcConstant.Success_flag = true;
				AppManager.finishActivity(DCUnBindPhoneActivity.this);
			}
			ret = true;
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}

	/**
	 * Left empty because this screen's top bar shows no search or download button.
	 */
	@Override
	public void onTopBarSearchBtn() {
		
	}

	@Override
	public void onTopBarDownloadBtn() {
		
	}

	@Override
	public void onTopBarLeftBackBtn() {		
		// Unlike the back key, this does not reset isActivation, so the caller receives its
		// current value.
		if(flag)
		{
			gotoActivity();
		}
		else
		{
			GcConstant.Success_flag = true;
			AppManager.finishActivity(DCUnBindPhoneActivity.this);
		}
	}

}
