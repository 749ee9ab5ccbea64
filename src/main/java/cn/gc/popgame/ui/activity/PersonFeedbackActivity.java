/*
 * Collects a feedback text and an optional contact number, posts them to the feedback service and
 * reacts to its reply. Tapping the OK button validates the input in onClick. commit then builds
 * the request from the stored account id and session id and hands it to
 * PersonFeedbackActivityHandler. Results come back through viewRefresh, which wraps them in a
 * Message for the handler field, so the reply is processed on the thread that created the
 * activity. On a status of 1 it refreshes the user's points and candies through
 * DCPersonInfoHandler and closes the settings screen and this one.
 */
package cn.gc.popgame.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.beans.User;
import cn.gc.popgame.handler.DCPersonInfoHandler;
import cn.gc.popgame.handler.PersonFeedbackActivityHandler;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/***
 * @Description : 个人反馈意见视图
 */
public class PersonFeedbackActivity extends BaseActivity implements
		View.OnClickListener, TopBar.OnTopBarListener {
	private TopBar person_feedback_topbar;
	private EditText person_feedback_idea_et;
	private Button person_feedback_ok;
	private EditText person_feedback_address_et;
	/**
	 * Message codes for viewRefresh; they match the 100010 and 400 cases in handler.
	 */
	public final int FEEDBACK = 100010, FAILFURE = 400;;
	private PersonFeedbackActivityHandler feedbackHandler;
	/**
	 * Preferences file "popgame", read for the id and ss_id sent with each request; it is set in
	 * initView, so initView must run before commit or visitPersonInfo.
	 */
	private SharedPreferences sp;
	private DCPersonInfoHandler personinfoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_feedback_activity);
		initView();
	}

	/**
	 * 访问用户信息,获取用户的唐果和积分
	 */
	private void visitPersonInfo() {
		// Only id and ss_id are sent, under request code 50050; the handler is created on first
		// use and reused on later calls.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", sp.getString("id", ""));
		map.put("ss_id", sp.getString("ss_id", ""));
		if (personinfoHandler == null)
			personinfoHandler = new DCPersonInfoHandler(this, null);
		personinfoHandler.stratAction(map, "50050", "http://service.example/i.php?a=50050");
	}

	private void initView() {
		feedbackHandler = new PersonFeedbackActivityHandler(this);
		sp = getSharedPreferences("popgame", Context.MODE_PRIVATE);
		person_feedback_topbar = (TopBar) findViewById(R.id.person_feedback_topbar);
		person_feedback_topbar.setCenterText(getApplicationContext()
				.getResources().getString(R.string.idea_fb));
		person_feedback_topbar.setLeftBnt(R.drawable.selector_back);
		person_feedback_topbar.setOnTopBarListener(this);
		person_feedback_idea_et = (EditText) findViewById(R.id.person_feedback_idea_et);
		person_feedback_address_et = (EditText) findViewById(R.id.person_feedback_address_et);
		person_feedback_ok = (Button) findViewById(R.id.person_feedback_ok);
		person_feedback_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_feedback_ok:
			// Content is trimmed, so input of only spaces counts as empty; the contact field is
			// not trimmed.
			String content = person_feedback_idea_et.getText().toString().trim();
			String phone = person_feedback_address_et.getText().toString();
			if(content.equals("")){
				toast(R.string.no_you_idea);
				return;
			}
			//在输入联系方式的情况下
			if(!phone.equals("")){
				if (TextUtils.isEmpty(content)) {
					toast(pRes.getString(R.string.feedback_empty));
					return;
				}
				 else if (!TextUtils.isEmpty(content)
						&& TextUtils.isEmpty(phone)) {
					commit(content, phone);
				} else if (!TextUtils.isEmpty(phone)
						&& !TextUtils.isEmpty(content)) {
					// When a contact is given, it must pass UtilTools.isRightType with type 1, or
					// the submission stops with a toast.
					if (!UtilTools.isRightType(phone, 1)) {
						toast(pRes.getString(R.string.feedback_phone_fail));
						return;
					} else {
						commit(content, phone);
					}
				}
			}else{
				// With no contact, the feedback is sent with an empty phone value.
				commit(content, phone);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Called with FEEDBACK or FAILFURE and the raw response; obj must be non-null because
	 * handleMessage calls toString on it.
	 */
	public void viewRefresh(int FLAG, Object obj) {
		Message msg = new Message();
		msg.obj = obj;
		msg.what = FLAG;
		handler.sendMessage(msg);
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String json = msg.obj.toString();
			switch (msg.what) {
			// 意见反馈
			case 100010:
				new ResultData<User>();
				Type type = new TypeToken<ResultData<User>>() {
				}.getType();

				// The reply is parsed as ResultData<User>; status 1 means accepted, and
				// getData().getJifen() supplies the points to display.
				ResultData<User> rd = (ResultData<User>) GsonUtil.fromJson(json, type);
				if (rd.getStatus() == 1) {
					// 页面显示积分
					boolean flag = UtilTools.showIntegralInContext_Login(
							PersonFeedbackActivity.this,
							getApplicationContext().getResources().getString(
									R.string.send_success), rd.getData()
									.getJifen());
					// A false result means no points view was shown, so the server's own message
					// is toasted instead.
					if (!flag) {
						// 显示用户自定义信息：如，发送成功
						toast(rd.getMsg());
					}

					// 访问用户信息,获取用户的唐果和积分
					visitPersonInfo();
					
					// The settings screen may not exist; any exception from finishing it is
					// ignored, so this screen still closes.
					try {
						//关闭设置视图
						DCPersonSettingActivity2._instance_setting.finish();
					} catch (Exception e) {
						
					}
					
					// 结束activity
					AppManager.finishActivity(PersonFeedbackActivity.this);

				} else {
					toast(rd.getMsg());

				}

				break;
			// 网络请求失败
			case 400:
				toast(pRes.getString(R.string.request_network_fail));
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Request code 50061 carries id, content, phone and ss_id; id and ss_id fall back to empty
	 * strings when not stored.
	 */
	private void commit(String content, String phone) {
		HashMap<String, Object> reg = new HashMap<String, Object>();
		reg.put("id", sp.getString("id", ""));
		reg.put("content", content);
		reg.put("phone", phone );
		reg.put("ss_id", sp.getString("ss_id", ""));
		feedbackHandler.stratAction(reg, "50061", "http://service.example/i.php?a=50061");
	}

	/** 顶部控件的点击事件 */
	@Override
	public void onTopBarLeftBackBtn() {
		AppManager.finishActivity(PersonFeedbackActivity.this);
	}

	@Override
	public void onTopBarSearchBtn() {

	}

	@Override
	public void onTopBarDownloadBtn() {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses the handler's dialog whenever the screen leaves the foreground, so no dialog
		// stays over a screen that is no longer shown.
		if (feedbackHandler != null) {
			feedbackHandler.dismissDialog();
		}
	}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		if (feedbackHandler != null) {
			feedbackHandler.dismissDialog();
		}
	}

	@Override
	public void onBackPressed() {
		// Back is routed through AppManager, the same as the top bar back button, instead of the
		// default finish.
		AppManager.finishActivity(PersonFeedbackActivity.this);
	}
}
