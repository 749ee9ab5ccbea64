/*
 * Shows and edits the signed-in user's profile. Each resume sends a profile request with the
 * stored id and session, and a main-thread Handler turns replies tagged by message code into label
 * updates, preference writes or logout cleanup. Tapping a row opens a dialog activity under
 * request code 101, 121 or 131, whose reply onActivityResult applies; other rows send a bind-check
 * or logout request. The "popgame" preferences supply user, id and ss_id for every request, and a
 * successful logout clears them. The back key and the top-bar back button both finish, returning
 * the picked photo path with result code 1 when a photo was chosen.
 */
package cn.gc.popgame.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.PersonalInformation;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.handler.DCPersonInfoHandler;
import cn.gc.popgame.handler.DCPersonInfomationHandler;
import cn.gc.popgame.ui.view.CustomDialog;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.ImageUtils;
import cn.gc.popgame.utils.SharePreferenceUtil;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DCPersonInfoActivity extends BaseActivity implements
		View.OnClickListener, CustomDialog.CallBackListener, TopBar.OnTopBarListener {
	private RelativeLayout person_center_info_photo_rl,
			person_center_info_ok, person_center_info_sex_rl,
			person_center_info_name_rl, person_center_info_phone_rl,
			person_center_info_account_rl, person_center_info_newpwd_rl;
	private TextView person_center_info_sex_tv1, person_center_info_name_tv1,
			person_center_info_account_display_tv;
	private ImageView person_center_info_photo_iv;
	private DCPersonInfomationHandler infoHandler;
	private SharePreferenceUtil sp_util;
	private DCPersonInfoHandler personinfoHandler;
	private TopBar topBar;
	/**
	 * Message code under which the Handler parses the profile reply into PersonalInformation.
	 */
	public final int PERSON_INFORMATION = 10021;
	/* 昵称 */
	String nick = null;
	/* 性别 */
	String gender = null;
	/* 得到限定长度的字符串 */
	String result = null;
	/**
	 * Reassigned from sp.edit() in the profile branch of the Handler, so it does not stay the
	 * instance created in initView.
	 */
	private SharedPreferences.Editor editor;
	/* 获取sp */
	private SharedPreferences sp;
	private String user, pic_url;
	/**
	 * Static, so the one-second click window is shared by every instance of this screen.
	 */
	private static long lastClickTime;
	/**
	 * Scratch state overwritten by each call of the two length-limit helpers.
	 */
	private int counterOfDoubleByte;
	private byte[] bytes;
	private Uri imageUri = null;
	/**
	 * Set only when request 101 returns a non-null photo path; it decides whether leaving returns
	 * result code 1 with that path.
	 */
	private boolean Photo_flag = false;
	// 取消当前的用户退出
	public final int CANCEL_USER = 10111;
	// 检查手机是否绑定
	public final int CHECK_IF_BIND = 10211;
	// 绑定手机
	public final int BIND = 102112;
	// 请求网络错误
	public final int FAILFURE = 0x194;

	/**
	 * The profile request is in onResume, not here, so it runs again every time a dialog or child
	 * activity returns.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dc_person_center_info_activity);
		initView();
		setOnClickListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		visitPersonInfo();
	}

	private void initView() {
		topBar = (TopBar) findViewById(R.id.title);
		topBar.setOnTopBarListener(this);
		topBar.setRightAllBntStatus(false);
		topBar.setLeftBnt(R.drawable.back_style);
		topBar.topbarLineImageStatus(false);
		topBar.setCenterText(getString(R.string.person_info));
		// Holds the user, id and ss_id read for every request, and the session fields blanked on
		// logout.
		sp = getSharedPreferences("popgame", Context.MODE_PRIVATE);
		editor = sp.edit();
		infoHandler = new DCPersonInfomationHandler(this, this);
		person_center_info_photo_rl = (RelativeLayout) findViewById(R.id.person_center_info_photo_rl);
		person_center_info_name_rl = (RelativeLayout) findViewById(R.id.person_center_info_name_rl);
		person_center_info_account_rl = (RelativeLayout) findViewById(R.id.person_center_info_account_rl);
		person_center_info_sex_rl = (RelativeLayout) findViewById(R.id.person_center_info_sex_rl);
		person_center_info_phone_rl = (RelativeLayout) findViewById(R.id.person_center_info_phone_rl);
		// The phone row is disabled while a bind check is pending and enabled again by the
		// CHECK_IF_BIND or FAILFURE branch.
		person_center_info_phone_rl.setEnabled(true);
		person_center_info_newpwd_rl = (RelativeLayout) findViewById(R.id.person_center_info_newpwd_rl);
		person_center_info_ok = (RelativeLayout) findViewById(R.id.person_center_info_ok);
		person_center_info_name_tv1 = (TextView) findViewById(R.id.person_center_info_name_tv1);
		person_center_info_sex_tv1 = (TextView) findViewById(R.id.person_center_info_sex_tv1);
		person_center_info_account_display_tv = (TextView) findViewById(R.id.person_center_info_account_display_tv);
		person_center_info_photo_iv = (ImageView) findViewById(R.id.person_center_info_photo_iv);
		// Labels start empty until a successful profile reply fills them through initData.
		person_center_info_name_tv1.setText("");
		person_center_info_name_tv1.setText("");
		person_center_info_sex_tv1.setText("");
	}

	private void setOnClickListener() {
		person_center_info_photo_rl.setOnClickListener(this);
		// 性别
		person_center_info_sex_rl.setOnClickListener(this);
		// 账号显示
		person_center_info_account_rl.setOnClickListener(this);
		// 修改密码
		person_center_info_newpwd_rl.setOnClickListener(this);
		// 绑定手机
		person_center_info_phone_rl.setOnClickListener(this);
		// 昵称
		person_center_info_name_rl.setOnClickListener(this);
		// 注销
		person_center_info_ok.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/** 初始化界面数据 */
	private void initData() {
		try {
			// If the encoding is rejected the exception is swallowed and result keeps whatever
			// value it held before.
			result = getLimitLengthString(16, "...");
		} catch (UnsupportedEncodingException e) {
		}
		person_center_info_name_tv1.setText(result);
		person_center_info_sex_tv1.setText(gender);
		// The account label uses the locally stored user name, not a field from the profile reply.
		user = sp.getString("user", "");
		try {
			result = getLimitLengthStringUser(16, "...");
		} catch (UnsupportedEncodingException e) {
		}
		person_center_info_account_display_tv.setText(result);
		Load_head_photo();
	}

	/** 异步加载头像 */
	private void Load_head_photo() {
		// The same placeholder drawable serves while loading, for an empty URI and on failure.
		DisplayImageOptions options = ImageUtils.getDisplayImageOptions(
				R.drawable.dc_info_head, R.drawable.dc_info_head,
				R.drawable.dc_info_head, true, true);
		imageLoader.displayImage(pic_url, person_center_info_photo_iv, options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
					}

					@Override
					public void onLoadingComplete(String imageUrl, View view,
							final Bitmap bitmap) {
						// Only a finished load changes the view, replacing the square bitmap with
						// its rounded copy.
						if (bitmap != null) {
							person_center_info_photo_iv
									.setImageBitmap(ImageUtils
											.toRoundBitmap(bitmap));
						}
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
	}

	/**
	 * Created on the thread that builds the activity, so handleMessage runs on the UI thread and
	 * may touch views; every message needs a non-null obj because toString is called before the
	 * switch.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String json = msg.obj.toString();
			System.out.println("json--" + json);
			switch (msg.what) {
			case PERSON_INFORMATION:
				ResultData<PersonalInformation> rd = new ResultData<PersonalInformation>();
				Type type = new TypeToken<ResultData<PersonalInformation>>() {
				}.getType();
				rd = (ResultData<PersonalInformation>) GsonUtil.fromJson(json, type);
				// Only status 1 updates the screen; status 20 and every other status show the
				// server's msg the same way.
				if (rd.getStatus() == 1) {
					gender = rd.getData().getGender();
					pic_url = rd.getData().getPic_url();
					nick = rd.getData().getNick();
					editor = sp.edit();
					// The popbeans count is stored as a string under "tangdou".
					editor.putString("tangdou", rd.getData().getPopbeans() + "");
					editor.commit();
					initData();
				} else if (rd.getStatus() == 20) {
					toast(rd.getMsg());
				} else {
					toast(rd.getMsg());
				}
				break;
			case CANCEL_USER:
				// Stays 0 if the reply cannot be parsed, which falls to the logout-failure toast.
				int status = 0;
				try {
					JSONObject jObj = new JSONObject(msg.obj.toString());
					status = jObj.getInt("status");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				switch (status) {
				case 1:
					System.out.println("----CANCEL_USER---" + msg.obj.toString());
					SharedPreferences.Editor editor = sp.edit();
					// Current user and pass are copied to the "last" keys before being blanked;
					// the reads come from sp, so they see the values committed before this edit.
					editor.putString("lastuser", sp.getString("user", ""));
					editor.putString("lastpassword", sp.getString("pass", ""));
					editor.putString("unread_message", "");
					editor.putBoolean("popgame_flag", false);
					editor.putString("is_activation", "0");
					editor.putString("phone", "");
					editor.putString("ss_id", "");
					editor.putString("user", "");
					editor.putString("pass", "");
					editor.putString("id", "");
					editor.putString("user_photo", "");
					editor.putString("tangdou", "");
					editor.putBoolean("isloaderphoto", true);
					editor.commit();
					sp_util = new SharePreferenceUtil(
							DCPersonInfoActivity.this,
							"person");
					// The stored password is read before setPsw("") clears it, so this order keeps
					// it as the last password.
					sp_util.setLastPsw(sp_util.getPsw());
					// Reads "lastuser" after the commit above, so it gets the user name just
					// saved.
					sp_util.setLastUserName(sp.getString("lastuser", ""));
					sp_util.setLogin(false);
					sp_util.setUserName("");
					sp_util.setUserID("");
					sp_util.setPsw("");
					sp_util.setSessionId("");
					// 发送免流量信息
					Intent intent = new Intent();
					intent.setAction("cn.gc.sendFreeFlowUserInfoMsg");
					intent.putExtra("msg", "cn.gc.sendFreeFlowUserInfoMsg");
					sendBroadcast(intent);
					// 下载管理类里的广播
					intent.setAction("cn.gc.sendMESSAGEDownloadMsg");
					intent.putExtra("msg", "cn.gc.sendnotmessageMsg");
					sendBroadcast(intent);
					DownloadSharePreferenceUtil mSpUtil = new DownloadSharePreferenceUtil(
							DCPersonInfoActivity.this,
							"download");
					// The broadcast action comes from the "download" preferences value getMyGame.
					sendBroadcast(new Intent().setAction(mSpUtil.getMyGame()));
					GcConstant.Success_flag = true;
					Intent data = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("cancel", "cancel");
					data.putExtras(bundle);
					// Result code 2 with a "cancel" extra tells the caller a logout happened.
					setResult(2, data);
					AppManager.finishActivity(DCPersonInfoActivity.this);
					break;
				default:
					Toast.makeText(getApplicationContext(), R.string.logout_fail, Toast.LENGTH_SHORT)
							.show();
					break;
				}
				break;
			// Re-enables the three rows the phone click disabled, so a failed request does not
			// leave them locked.
			case FAILFURE:
				// 显示提示语
				showToast(pRes.getString(R.string.request_network_fail),
						Toast.LENGTH_LONG);
				person_center_info_phone_rl.setEnabled(true);
				person_center_info_newpwd_rl.setEnabled(true);
				person_center_info_sex_rl.setEnabled(true);
				break;
			case CHECK_IF_BIND:
				JSONObject jboj2;
				try {
					jboj2 = new JSONObject(json);
					int status1 = jboj2.getInt("status");
					// Status 0 opens BindPhoneActivity with activity_jump set; any other status
					// shows the server message.
					if (status1 == 0) {
						Intent intent = new Intent(DCPersonInfoActivity.this,
								BindPhoneActivity.class);
						intent.putExtra("activity_jump", true);
						startActivity(intent);
					} else {
						toast(jboj2.getString("msg"));
					}
					// In both branches the rows are enabled again one second later, which keeps
					// quick repeat taps blocked a little longer.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							person_center_info_newpwd_rl.setEnabled(true);
							person_center_info_phone_rl.setEnabled(true);
							person_center_info_sex_rl.setEnabled(true);
						}
					}, 1000);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void callBack() {
	}

	/**
	 * Wraps a code and payload into a Message for the UI-thread Handler; the flag must match one
	 * of the codes handled there, or the message is ignored.
	 */
	public void viewRefresh(int flag, Object obj) {
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * 接收结果返回
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Photo picker: the returned path is decoded from file, rounded and shown; "photo" is
		// written to preferences even when the path is null.
		case 101:
			if (data != null) {
				pic_url = data.getStringExtra("photo");
				if (pic_url != null) {
					Photo_flag = true;
					person_center_info_photo_iv
							.setImageBitmap(ImageUtils.toRoundBitmap(BitmapFactory.decodeFile(pic_url)));
				}
				GcConstant.Success_flag = true;
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("photo", pic_url);
				editor.commit();
			}
			break;

		// The file at the returned path is deleted if it exists.
		case 111:
			if (data != null) {
				pic_url = data.getStringExtra("photo");
				File file = new File(pic_url);
				if (file.exists()) {
					file.delete();
				}
			}
			break;
		// Nickname: it is shortened to 16 GBK bytes, and the shortened text, not the full nick, is
		// stored under "nick".
		case 121:
			if (data != null) {
				GcConstant.Success_flag = true;
				nick = data.getStringExtra("nick");
				try {
					result = getLimitLengthString(16, "...");
				} catch (UnsupportedEncodingException e) {
				}
				person_center_info_name_tv1.setText(result);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("nick", result);
				editor.commit();
			}
			break;
		// Gender only updates the label; the gender field keeps its previous value.
		case 131:
			if (data != null) {
				person_center_info_sex_tv1.setText(data
						.getStringExtra("gender"));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Built before the debounce check; the name and sex cases replace it with a fresh Intent.
		Intent intent = new Intent(DCPersonInfoActivity.this,
				DialogActivity.class);
		// Any click less than one second after the last accepted one, on any row, is ignored.
		if (!isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.person_center_info_photo_rl:
				intent.putExtra("person_flag", 101);
				intent.putExtra("isPhoto", true);
				startActivityForResult(intent, 101);
				break;
			case R.id.person_center_info_name_rl:
				intent = new Intent(DCPersonInfoActivity.this,
						DialogActivity.class);
				intent.putExtra("person_flag", 121);
				startActivityForResult(intent, 121);
				break;
			case R.id.person_center_info_sex_rl:
				intent = new Intent(DCPersonInfoActivity.this,
						DialogActivity.class);
				intent.putExtra("person_flag", 131);
				startActivityForResult(intent, 131);
				break;
			case R.id.person_center_info_phone_rl:
				String name = sp.getString("user", "");
				String ss_id = sp.getString("ss_id", "");
				// Three rows stay disabled until the bind-check reply or a network failure
				// arrives.
				person_center_info_phone_rl.setEnabled(false);
				person_center_info_newpwd_rl.setEnabled(false);
				person_center_info_sex_rl.setEnabled(false);
				checkisbind(name, ss_id);
				break;
			case R.id.person_center_info_newpwd_rl:
				gotoActivity(ChangePasswordActivity.class);
				break;
			case R.id.person_center_info_ok:
				cancelUser();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sends user name and session id under code 50054 through infoHandler.
	 */
	private void checkisbind(String name, String ss_id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user", name);
		map.put("ss_id", ss_id);
		infoHandler.stratAction(map, "50054",
				"http://api.example/i.php?a=50054");
	}

	/** 取消当前账号 */
	private void cancelUser() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user", sp.getString("user", ""));
		map.put("id", sp.getString("id", ""));
		map.put("ss_id", sp.getString("ss_id", ""));
		infoHandler.stratAction(map, "50084",
				"http://api.example/i.php?a=50084");
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (infoHandler != null) {
			infoHandler.dismissDialog();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (infoHandler != null) {
			infoHandler.dismissDialog();
		}
	}

	@Override
	public void onTopBarLeftBackBtn() {
		GcConstant.Success_flag = true;
		if (Photo_flag) {
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("photo", pic_url);
			data.putExtras(bundle);
			setResult(1, data);
			AppManager.finishActivity(DCPersonInfoActivity.this);
		} else {
			AppManager.finishActivity(this);
		}
	}

	@Override
	public void onTopBarSearchBtn() {
	}

	@Override
	public void onTopBarDownloadBtn() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			GcConstant.Success_flag = true;
			if (Photo_flag) {
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("photo", pic_url);
				data.putExtras(bundle);
				setResult(1, data);
				AppManager.finishActivity(DCPersonInfoActivity.this);
			} else {
				AppManager.finishActivity(this);
			}
			break;
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}

	/** 获取用户信息 */
	private void visitPersonInfo() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", sp.getString("id", ""));
		map.put("ss_id", sp.getString("ss_id", ""));
		if (personinfoHandler == null) {
			personinfoHandler = new DCPersonInfoHandler(this, DCPersonInfoActivity.this);
		}
		personinfoHandler.stratAction(map, "50050",
				"http://api.example/i.php?a=50050");
	}

	/**
	 * Encodes nick as GBK; if it exceeds len bytes, it counts high-bit bytes among the first len
	 * and cuts at len when that count is even, else at len - 1, then appends symbol. Example with
	 * len 16 and two-byte Chinese characters: "ab" plus 8 characters is 18 bytes, the first 16
	 * hold 14 high bytes (even), giving "ab", 7 characters and "..."; "a" plus 9 characters is 19
	 * bytes with 15 high bytes (odd), so 15 bytes are kept, again "a" and 7 characters. A nick of
	 * len bytes or fewer is returned unchanged.
	 */
	public String getLimitLengthString(int len, String symbol)
			throws UnsupportedEncodingException {
		counterOfDoubleByte = 0;
		bytes = nick.getBytes("GBK");
		if (bytes.length > len) {
			if (bytes.length > len) {
				for (int i = 0; i < len; i++) {
					if (bytes[i] < 0) {
						counterOfDoubleByte++;
					}
				}
				if (counterOfDoubleByte % 2 == 0) {
					return new String(bytes, 0, len, "GBK") + symbol;
				} else {
					return new String(bytes, 0, len - 1, "GBK") + symbol;
				}
			}
		}
		return nick;
	}

	/**
	 * Same byte-limit rule as getLimitLengthString, applied to the user field that initData reads
	 * from preferences.
	 */
	public String getLimitLengthStringUser(int len, String symbol)
			throws UnsupportedEncodingException {
		counterOfDoubleByte = 0;
		bytes = user.getBytes("GBK");
		if (bytes.length > len) {
			if (bytes.length > len) {
				for (int i = 0; i < len; i++) {
					if (bytes[i] < 0) {
						counterOfDoubleByte++;
					}
				}
				if (counterOfDoubleByte % 2 == 0) {
					return new String(bytes, 0, len, "GBK") + symbol;
				} else {
					return new String(bytes, 0, len - 1, "GBK") + symbol;
				}
			}
		}
		return user;
	}

	/**
	 * 防止短时间内连续点击同一个按钮..
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 1000) {
			return true;
		} else {
			lastClickTime = time;
			return false;
		}
	}
}
