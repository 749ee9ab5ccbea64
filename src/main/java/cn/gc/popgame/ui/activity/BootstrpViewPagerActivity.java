/*
 * Shows a paged guide screen whose indicator dots follow the scroll position, and on creation
 * fetches a secret from the server before checking for an app update. Every server result reaches
 * `viewRefresh`, which posts it to `handler`, and `msg.what` selects the branch that handles it. A
 * successful secret response is decrypted and stored, then `update()` is called. A user-data
 * result (100010/100022) writes session and account fields into several stores and then requests
 * personal info (10021), which leads to `HomeActivity`, first running account activation if
 * needed. `sp` and `editor`, set in `initContentView`, are shared by every branch, so they must
 * exist before any response arrives.
 */
package cn.gc.popgame.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.PersonalInformation;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.beans.User;
import cn.gc.popgame.beans.VersionInfo;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.handler.CheckAppUpdateHandler;
import cn.gc.popgame.handler.DCPersonInfomationHandler;
import cn.gc.popgame.handler.StartHandler;
import cn.gc.popgame.handler.UserActiatingHandler;
import cn.gc.popgame.tools.db.dao.LoginUserDao;
import cn.gc.popgame.ui.view.CustomDialog;
import cn.gc.popgame.ui.view.OnViewChangeListener;
import cn.gc.popgame.ui.view.ScrollLayout;
import cn.gc.popgame.ui.view.TangguoSolganView;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.Base64Coder;
import cn.gc.popgame.utils.DesEnryption;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.SharePreferenceUtil;
import cn.gc.popgame.utils.UserInfoStore;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BootstrpViewPagerActivity extends BaseActivity  implements
		CustomDialog.CallBackListener,OnViewChangeListener{

	private ScrollLayout mScrollLayout;
	/**
	 * One dot per page except the last page; each dot's tag is its index, and the disabled dot
	 * marks the current page.
	 */
	private ImageView[] imgs;
	// 总的页数
	private int count;
	// 当前页
	private int currentItem;

	private LinearLayout pointLLayout;
	private Button startBtn;
	private StartHandler shandler;
	SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private CheckAppUpdateHandler checkAppUpdateHandler;
	LoginUserDao dao;
	DCPersonInfomationHandler personinfoHandler;
	TangguoSolganView userLoginView;


	/** 获取游戏 ，流量 密钥*/
	public final int GET_GAME_SECRET = 10000;
	
	
	/**
	 * Created on the activity's thread, so every branch touches views and preferences on that
	 * thread.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Converted once for the branches that parse `json`; the secret branch casts `msg.obj`
			// to String itself.
			String json = msg.obj.toString();

			Log.i("11111", String.valueOf(msg.what));

			switch (msg.what) {
			case 400:
				finish();
				break;

			// Only status 1 stores anything. Any other status, or JSON missing `status` or a
			// `data` field, shows a failure toast and closes all activities through `AppManager`.
			case GET_GAME_SECRET:
				JSONObject jobj;
				try {
					jobj = new JSONObject((String) msg.obj);
					if (jobj.getInt("status") == 1) {
						String secret = jobj.getJSONObject("data").getString(
								"secret");
						// Stored in decrypted form; see `encoderAppInfo`.
						secret = encoderAppInfo(secret);
						
						editor.putString("secret", secret);
						String ss_id = jobj.getJSONObject("data").getString("ss_id");
						String mall = jobj.getJSONObject("data").getString("mall");
						editor.putString("ss_id", ss_id);
						
						editor.commit();
						SharePreferenceUtil share_util = new SharePreferenceUtil(BootstrpViewPagerActivity.this,"util");
						share_util.setMall(mall);
						
						// The update check is started only after the secret and `ss_id` have been
						// committed.
						update();
					} else {

						Toast.makeText(getApplicationContext(),
								getString(R.string.request_fial),
								Toast.LENGTH_SHORT).show();

						AppManager.getAppManager().finishAllActivity();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							getString(R.string.request_fial),
							Toast.LENGTH_SHORT).show();
					AppManager.getAppManager().finishAllActivity();
				}
				break;

			// Personal-info result: copies points, beans, unread count, nick and photo into
			// `popgame` preferences, then chooses the next step from `is_activation`.
			case 10021:
				dismissDialog();
				ResultData<PersonalInformation> rd1 = new ResultData<PersonalInformation>();
				Type type1 = new TypeToken<ResultData<PersonalInformation>>() {}.getType();
				rd1 = (ResultData<PersonalInformation>)GsonUtil.fromJson(json, type1);
				if(rd1.getStatus() == 1){
					// This local editor shadows the field but edits the same `popgame`
					// preferences.
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("jifen",rd1.getData().getJifen()+"");
					editor.putString("tangdou", rd1.getData().getPopbeans()+"");
					editor.putString("unread_message", rd1.getData().getUnread());
					editor.putString("nick", rd1.getData().getNick());
					editor.putString("user_photo", rd1.getData().getPic_url());
					editor.commit();
                    // A missing `is_activation` defaults to "0", so the activation flow runs. The
                    // activation callback sets `GcConstant.Success_flag` before going home.
                    if("1".equals(sp.getString("is_activation", "0"))) {
                        gotoActivity(HomeActivity.class);
                        finish();
                    }else {
                        final UserActiatingHandler userActiatingHandler = new UserActiatingHandler(BootstrpViewPagerActivity.this,
                                new UserActiatingHandler.UserActiatingInterface() {
                                    @Override
                                    public void userActiatingCallBack() {
                                        GcConstant.Success_flag = true;
                                        gotoActivity(HomeActivity.class);
                                        finish();
                                    }

                                });
                        userActiatingHandler.activatingAccountAction();
                    }
				}else{
					toast(rd1.getMsg());
				}
				break;

			case 100010:
			case 100022:
				dismissDialog();
				ResultData<User> rd = new ResultData<User>();
				Type type = new TypeToken<ResultData<User>>() {}.getType();
				rd = (ResultData<User>) GsonUtil.gson.fromJson(json, type);
				if(rd.getStatus() == 1){
					//用户名登陆
					String pass = "";
					if(UserInfoStore.localUserInfoRead() != null){
						pass = ((User) UserInfoStore.localUserInfoRead().get(0)).getPass();
					}
					
					if(rd.getData() != null){
						if(rd.getData().getPasswd() != null){
							pass = rd.getData().getPasswd();
						}
					}
					
					

					SharedPreferences.Editor editor = sp.edit();

					editor.putString("ss_id", rd.getData().getSs_id());
					editor.putString("id", rd.getData().getId());
					editor.putString("user", rd.getData().getName());
					String phone = UtilTools.getPhone(BootstrpViewPagerActivity.this);
					editor.putString("phone", phone);
					editor.putString("pass", pass);
					
					
					// A null or empty server list throws here; the catch stores "0" so `free`
					// always has a value.
					try {
						editor.putString("free", rd.getData().getServer().get(0).getFree());

					} catch (Exception e) {
						System.out.println(e);
						editor.putString("free", "0");
					}
			
					
					editor.putString("is_activation", rd.getData().getIs_activation());
					
					
					editor.putString("Ownership_place", rd.getData().getOwnership_place());
					
					
					editor.putString("jifen", rd.getData().getJifen()+"");
					editor.putBoolean("popgame_flag", true);
					editor.putString("game_server", GsonUtil.toJson(rd.getData().getServer()));
					editor.commit();

					// The same session fields are mirrored into the `person` preference file.
					SharePreferenceUtil sp_util = new SharePreferenceUtil(BootstrpViewPagerActivity.this, "person");
					sp_util.setLogin(true);
					sp_util.setUserName(rd.getData().getName());
					sp_util.setPsw(pass);
					sp_util.setSessionId(rd.getData().getSs_id());
					sp_util.setUserID(rd.getData().getId());
					sp_util.setFree(rd.getData().getFree()+"");

					//本地保存用户数据
					UserInfoStore.loginUserOrder(rd.getData().getName(), pass);
					
					// A new row is added only for an unseen name; an existing row keeps its stored
					// password.
					if(!dao.find(rd.getData().getName())){
						rd.getData().setPass(pass);
						dao.add(rd.getData());
					}

					
					if(!UtilTools.showIntegralInContext_Login(BootstrpViewPagerActivity.this, getApplicationContext().getResources().getString(R.string.first_login_sucess), rd.getData().getJifen())){
						toast(rd.getMsg());
					}
					
					//中心用户登陆成功 发送广播 展示免流量用户信息
					Intent intent = new Intent();
					intent.setAction("cn.gc.sendFreeFlowUserInfoMsg");
					intent.putExtra("msg", "cn.gc.sendFreeFlowUserInfoMsg");
					
					sendBroadcast(intent);
					
					
					//如果为免流量用户 发送广播
					if(rd.getData().getServer() != null && rd.getData().getServer().size() > 0 && rd.getData().getServer().get(0).getFree() != null && rd.getData().getServer().get(0).getFree().equals("1")){
						DownloadSharePreferenceUtil downloadPreference = new DownloadSharePreferenceUtil(BootstrpViewPagerActivity.this, "download");
						sendBroadcast(new Intent().setAction(downloadPreference.getMyGame()));
					}
					
					
					//中心登陆成功之后 调用获取用户信息接口
					visitPersonInfo();
					
					
				}else if(rd.getStatus() == 0){
					toast(rd.getMsg());
				}else{
					toast(getApplicationContext().getResources().getString(R.string.login_fail) + rd.getMsg());
				}
				break;
				
			// Version-info result: `phone_register` sets the login view's button state; on failure
			// nothing changes.
			case 100023:
				dismissDialog();
				ResultData<VersionInfo> rd3 = new ResultData<VersionInfo>();
				Type type3 = new TypeToken<ResultData<VersionInfo>>() {}.getType();
				rd3 = (ResultData<VersionInfo>)GsonUtil.fromJson(json, type3);
				if(rd3.getStatus() == 1 && rd3.getData() != null){
					userLoginView.setUserLoginButtonStatus(rd3.getData().getPhone_register());
				}
				
				break;
				
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before `setContentView`; Android rejects window features requested after
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bootstrap_view_pager);
		initContentView();
	}

	
	//获取用户信息
	private void visitPersonInfo() {
		Map<String, Object> map = new HashMap<String, Object>(); 
		map.put("id", sp.getString("id",""));
		map.put("ss_id", sp.getString("ss_id",""));
		
		if(personinfoHandler == null){
			personinfoHandler = new DCPersonInfomationHandler(this, this);
		}
		
		personinfoHandler.stratAction(map,"50050","http://api.service.example/i.php?a=50050");
		
	}

	private void initContentView() {

		mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayout);
		pointLLayout = (LinearLayout) findViewById(R.id.llayout);
		dao = new LoginUserDao(this);
		startBtn = (Button) findViewById(R.id.startBtn);
		startBtn.setOnClickListener(onClick);
		// The last child has no dot; for example, 4 children give `count` 3 and dots 0–2.
		count = mScrollLayout.getChildCount() - 1;
		startBtn.setVisibility(View.INVISIBLE);
		// Must be set before `getsecret()`, because the secret response writes through `editor`.
		sp = getSharedPreferences("popgame", MODE_PRIVATE);
		editor = sp.edit();
		checkAppUpdateHandler = new CheckAppUpdateHandler(this, null);
		userLoginView = (TangguoSolganView) findViewById(R.id.user_login);
		shandler = new StartHandler(this);
		imgs = new ImageView[count];
		for (int i = 0; i < count; i++) {
			imgs[i] = (ImageView) pointLLayout.getChildAt(i);

			imgs[i].setEnabled(true);
			imgs[i].setTag(i);
		}
		currentItem = 0;
		imgs[currentItem].setEnabled(false);
		mScrollLayout.SetOnViewChangeListener(this);
		// The progress dialog is shown while the secret request runs.
		showDialog(this);
		getsecret();
	}
    /**
     * Base64-decodes the input, then DES-decrypts it with a fixed key, so it returns plain text
     * rather than encoding anything.
     */
    private String  encoderAppInfo( String resource){
        DesEnryption des = new DesEnryption();
        String value = des.getDecodeString(Base64Coder.decode(resource),"DES_KEY_PLACEHOLDER".getBytes());
        return value;
    }

	@Override
	public void OnViewChange (int position) {
		setcurrentPoint(position);
	}

	

	@Override
	public void callBack() {
	}


	/**
	 * Wraps the flag and payload in a Message and posts it, so `handleMessage` processes it
	 * asynchronously on the handler's thread.
	 */
	public void viewRefresh(int flag, Object obj) {
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);
	}
	/**
	 * 设置当前的引导页
	 */
	private void setcurrentPoint(int position) {
		// Visibility is set before the range check, so it applies even when the method then
		// returns early.
		if(position == 4){ //第五页隐藏圆点
			pointLLayout.setVisibility(View.GONE);
		}else{
			pointLLayout.setVisibility(View.VISIBLE);
		}
		// Out-of-range positions and the current page leave the dots and the start button
		// unchanged.
		if (position < 0 || position > count - 1 || currentItem == position) {
			return;
		}
		// The start button shows only on the third page (position 2).
		if(position == 2){
			startBtn.setVisibility(View.VISIBLE);
		}else{
			startBtn.setVisibility(View.INVISIBLE);
		}
		// Example: moving from 0 to 1 re-enables dot 0 and disables dot 1.
		imgs[currentItem].setEnabled(true);
		imgs[position].setEnabled(false);
		currentItem = position;
	}

	/** 版本更新*/
	private void update(){
		Map<String, Object> map = new HashMap<String, Object>(); 
		map.put("version", UtilTools.getVersion(this)+"");
		map.put("device_id", UtilTools.getIMEI(this));
		map.put("phone", UtilTools.getPhone(this));
		checkAppUpdateHandler.stratAction(map, "50060", "http://api.service.example/i.php?a=50060");
	}
	
	
	
	private void getsecret(){
		Map<String, Object> map = new HashMap<String, Object>(); 
		// The secret request sends no parameters.
		shandler.stratAction(map, "50100", "http://api.service.example/i.php?a=50100");
	}

	
	
	
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.startBtn:
				Intent intent = new Intent(BootstrpViewPagerActivity.this,
						HomeActivity.class);
				startActivity(intent);
				// Finishing removes the guide from the back stack, so Back from home does not
				// return here.
				BootstrpViewPagerActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

}
