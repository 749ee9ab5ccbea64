/*
 * Runs the second registration step: it asks for a verification code for the phone number passed
 * in as the "user" extra, lets the user type it, and submits user, password and code together.
 * Requests go out through RegisterCheckCodeHandler (code send and submit) and
 * CheckCodeLoginHandler (login), each given a parameter map, a request code and a URL. The Handler
 * field reads replies as JSON strings in msg.obj and switches on msg.what. The ss_id kept in the
 * "popgame" preferences links the steps: a code request sends it, a successful reply replaces it,
 * and submit sends it back.
 */
package cn.gc.popgame.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.beans.User;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.handler.CheckCodeLoginHandler;
import cn.gc.popgame.handler.RegisterCheckCodeHandler;
import cn.gc.popgame.tools.db.dao.LoginUserDao;
import cn.gc.popgame.ui.view.CustomDialog;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.AppManager;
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

/**
 * 注册验证码
 * @ClassName: DCRegisterCheckCodeActivity
 */
public class DCRegisterCheckCodeActivity extends BaseActivity implements View.OnClickListener,
        TopBar.OnTopBarListener {

    private TopBar topBar;
    private EditText register_checkcode_et;
    private Button register_checkcode_getcheckcode;
    private Button register_checkcode_Ok;
    private RegisterCheckCodeHandler rcheckcodehandler;
    /**
     * The "popgame" preferences, opened in initView; they must exist before initData runs, because
     * getCheckCode and commit read ss_id and device_id from them.
     */
    private SharedPreferences sp;
    // 用户名
    private String username;
    // 密码
    private String pass;
    /**
     * Local store of logged-in users, used to add the registered User bean with its password set.
     */
    private LoginUserDao dao;//保存信息的save对象

    /**
     * Only assigned in the 100010 branch, where it records the login state in the "person"
     * preferences.
     */
    private SharePreferenceUtil sp_util;
    /**
     * Created anew on each Login call and kept only as the latest reference.
     */
    private CheckCodeLoginHandler loGinHandler;

    /**
     * Drives the get-code button label from the int "timer" extra of "cn.popgame.message"
     * broadcasts. A value of 59 restores the button. Any other value disables it and shows 60
     * minus the value, so timer 0 shows "60" and timer 15 shows "45".
     */
    private BroadcastReceiver updateTimerBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra reads as 0, which disables the button and shows "60".
            int sendMessage = intent.getIntExtra("timer", 0);

            if (sendMessage == 59) {
                register_checkcode_getcheckcode.setEnabled(true);
                register_checkcode_getcheckcode.setText(getApplicationContext().getResources()
                        .getString(R.string.get_code));
                register_checkcode_getcheckcode.setBackgroundResource(R.drawable.getcheckcode);
            } else {
                // The isEnabled check swaps the background only on the first tick instead of on
                // every broadcast.
                if (register_checkcode_getcheckcode.isEnabled()) {
                    register_checkcode_getcheckcode.setEnabled(false);
                    register_checkcode_getcheckcode
                            .setBackgroundResource(R.drawable.getcheckcode_bg);
                }
                int sss = 60 - sendMessage;
                register_checkcode_getcheckcode.setText("" + sss);
            }
        }
    };
    /**
     * A Handler made with no Looper argument is bound to the Looper of the thread that builds the
     * activity, so these branches touch views on that thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String json = (String) msg.obj;
            // The progress dialog is closed before the switch, so every reply code closes it,
            // including codes that fall to default.
            dismissDialog();
            switch (msg.what) {
                case 400:// 请求失败
                    toast(pRes.getString(R.string.request_network_fail));
                    break;
                case 100010:// 注册成功
                    ResultData<User> result = new ResultData<User>();
                    // A TypeToken keeps the generic type ResultData<User>, which erasure would
                    // otherwise lose, so Gson can fill getData() as a User. The empty object made
                    // on the line above is replaced.
                    Type type = new TypeToken<ResultData<User>>() {
                    }.getType();
                    result = (ResultData<User>) GsonUtil.gson.fromJson(json, type);
                    // Status 1 saves the session and goes home. Status 0 shows the server message
                    // and closes this screen. Any other status does nothing.
                    if (result.getStatus() == 1) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("ss_id", result.getData().getSs_id());
                        editor.putString("id", result.getData().getId());
                        editor.putString("user", result.getData().getName());
                        editor.putString("pass", pass);
                        // Only the first server entry is read; a null or empty list stores "0".
                        editor.putString("free", result.getData().getServer() != null && !result.getData().getServer().isEmpty() ? result.getData().getServer().get(0).getFree() : "0");
                        editor.putBoolean("popgame_flag", true);
                        // 是否已发过激活码
                        editor.putString("is_activation", result.getData().getIs_activation());
                        // The whole server list is stored as a JSON string, so readers must parse
                        // it back.
                        editor.putString("game_server", GsonUtil.toJson(result.getData().getServer()));
                        editor.putString("phone", result.getData().getPhone());
                        // commit writes synchronously, so the values are on disk before the
                        // navigation below.
                        editor.commit();

                        // A second store, "person", keeps the login flag and credentials
                        // separately from the "popgame" keys above.
                        sp_util = new SharePreferenceUtil(DCRegisterCheckCodeActivity.this,
                                "person");// 记录登录状态
                        sp_util.setLogin(true);
                        sp_util.setUserName(result.getData().getName());
                        sp_util.setPsw(pass);
                        sp_util.setSessionId(result.getData().getSs_id());
                        sp_util.setUserID(result.getData().getId());
                        // Checking by name first keeps a repeat registration from adding a second
                        // row for the same user; the password is set on the bean before it is
                        // stored.
                        if (!dao.find(result.getData().getName())) {
                            result.getData().setPass(pass);
                            dao.add(result.getData());
                        }

                        // 显示领取的积分
                        boolean flag = UtilTools.showIntegralInContext_Login(
                                DCRegisterCheckCodeActivity.this, getApplicationContext()
                                        .getResources().getString(R.string.first_login_sucess),
                                result.getData().getJifen());
                        // The server message is shown only when showIntegralInContext_Login
                        // returns false.
                        if (!flag) {
                            toast(result.getMsg());
                        }
                        // 发广播更新免流显示
                        Intent intent2 = new Intent();
                        intent2.setAction("cn.gc.sendFreeFlowUserInfoMsg");
                        intent2.putExtra("msg", "cn.gc.sendFreeFlowUserInfoMsg");
                        sendBroadcast(intent2);
                        // Each of the three checks is needed: a null list, an empty list or a null
                        // free value would otherwise throw before equals runs.
                        if (result.getData().getServer() != null && !result.getData().getServer().isEmpty() && result.getData().getServer().get(0).getFree() != null) {
                            if (result.getData().getServer().get(0).getFree().equals("1")) {
                                // This local shadows the sp field; the broadcast action is
                                // whatever getMyGame returns from the "download" preferences.
                                DownloadSharePreferenceUtil sp = new DownloadSharePreferenceUtil(
                                        DCRegisterCheckCodeActivity.this, "download");// 下载的xml
                                Intent intent3 = new Intent();
                                intent3.setAction(sp.getMyGame());
                                sendBroadcast(intent3);
                            }
                        }
                        GcConstant.Success_flag = true;
                        // The static success flag is set first, then HomeActivity is opened and
                        // this screen is finished.
                        gotoActivity(HomeActivity.class);// 进主页
                        AppManager.finishActivity(DCRegisterCheckCodeActivity.this);
                    } else if (result.getStatus() == 0) {
                        System.out.println("-cuowu-" + result.getMsg());
                        toast(result.getMsg());
                        AppManager.finishActivity(DCRegisterCheckCodeActivity.this);
                    }
                    break;
                // Unlike 100010, this branch adds the user without the find check. It then starts
                // a separate login request rather than opening the home screen.
                case 100012:// 注册2
                    dismissDialog();
                    ResultData<User> result2 = new ResultData<User>();
                    Type type2 = new TypeToken<ResultData<User>>() {
                    }.getType();
                    result2 = (ResultData<User>) GsonUtil.gson.fromJson(json, type2);
                    if (result2.getStatus() == 1) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("ss_id", result2.getData().getSs_id());
                        editor.putString("id", result2.getData().getId());
                        editor.putString("user", result2.getData().getName());
                        editor.putString("pass", pass);
                        editor.putBoolean("popgame_flag", true);
                        editor.putString("is_activation", result2.getData().getIs_activation());
                        editor.commit();

                        result2.getData().setPass(pass);
                        dao.add(result2.getData());
                        toast(R.string.register_success);
                        // Login builds a new login request with the same credentials.
                        Login(result2.getData().getName(), pass);
                        UserInfoStore.loginUserOrder(result2.getData().getName(), pass);

                    } else if (result2.getStatus() == 0) {
                        toast(result2.getMsg());
                    } else {
                        toast(R.string.register_net_fail);
                    }
                    break;
                // Reply to a code request, parsed with org.json. A missing "status", "data" or
                // "ss_id" throws JSONException and is reported as a network failure.
                case 100018:// 获取验证码
                    JSONObject jboj;
                    try {
                        jboj = new JSONObject(json);
                        int statu = jboj.getInt("status");
                        if (jboj.getInt("status") == 1) {

                            // The new ss_id overwrites the stored one, and commit later sends it
                            // with the code.
                            String ss_id = jboj.getJSONObject("data").getString("ss_id");
                            toast(jboj.getString("msg"));
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("ss_id", ss_id);
                            editor.commit();

                            register_checkcode_getcheckcode.setBackgroundDrawable(pRes
                                    .getDrawable(R.drawable.getcheckcode_bg));// 使获取验证码按钮显示灰色不可点击状态
                            register_checkcode_getcheckcode.setTextColor(Color.WHITE);

                            // The started service uses the same action string that initView's
                            // receiver filters on.
                            Intent intent = new Intent();
                            intent.setAction("cn.popgame.message");
                            startService(intent);
                        } else if (jboj.getInt("status") == 0) {
                            toast(jboj.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast(pRes.getString(R.string.request_network_fail));
                    }

                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Sets the "person" login flag to false, then sends user, password, device id and SIM
     * identifiers. The device id falls back to "" when the preference is absent.
     */
    private void Login(String user, String pass) {
        SharePreferenceUtil sp = new SharePreferenceUtil(this, "person");// 重置登陆状态
        sp.setLogin(false);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user", user);
        map.put("pass", pass);
        map.put("device_id", this.sp.getString("device_id", ""));
        map.put("imsi", UtilTools.getPhoneIMSI(this));
        map.put("imsn", UtilTools.getPhoneSimSerialNumber(this));
        loGinHandler = new CheckCodeLoginHandler(this);
        // The request code is passed to stratAction and also appended to the URL.
        String action = "50080";// 请求码
        loGinHandler.stratAction(map, action, "http://service.example/i.php?a=" + action);
    }

    /**
     * initView must run before initData, because getCheckCode needs sp, rcheckcodehandler and
     * username, which initView sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_checkcode);
        initView();
        initData();
    }

    private void initData() {
        // A code is requested as soon as the screen opens, without a tap.
        getCheckCode();
    }

    /**
     * Registers the countdown receiver, which onDestroy unregisters, and reads the user and pass
     * extras that later requests send.
     */
    private void initView() {
        topBar = (TopBar) findViewById(R.id.title);
        topBar.setOnTopBarListener(this);
        topBar.setRightAllBntStatus(false);
        topBar.setLeftBnt(R.drawable.back_style);
        topBar.topbarLineImageStatus(false);
        topBar.setCenterText(getApplicationContext().getResources().getString(
                R.string.register_text));

        IntentFilter timerIntentFilter = new IntentFilter();
        timerIntentFilter.addAction("cn.popgame.message");
        registerReceiver(updateTimerBroadcastReceiver, timerIntentFilter);
        rcheckcodehandler = new RegisterCheckCodeHandler(this);
        sp = getSharedPreferences("popgame", Context.MODE_PRIVATE);
        dao = new LoginUserDao(this);
        register_checkcode_Ok = (Button) findViewById(R.id.register_checkcode_Ok);
        register_checkcode_Ok.setOnClickListener(this);
        register_checkcode_et = (EditText) findViewById(R.id.register_checkcode_et);
        register_checkcode_getcheckcode = (Button) findViewById(R.id.register_checkcode_getcheckcode);
        register_checkcode_getcheckcode.setOnClickListener(this);

        // This value goes out as "phone" in code requests and as "user" on submit.
        username = getIntent().getStringExtra("user");
        pass = getIntent().getStringExtra("pass");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_checkcode_Ok:
                commit();
                break;
            case R.id.register_checkcode_getcheckcode:
                getCheckCode();
                // A manual request stores isAutogetcode as false after the request is started.
                sp.edit().putBoolean("isAutogetcode", false).commit();
                break;
            default:
                break;
        }
    }

    // ================提交
    private void commit() {
        // An empty code and a code shorter than 6 characters are rejected with a toast: "12345" is
        // refused, while "123456" or anything longer is sent. There is no upper limit.
        String checkcode = register_checkcode_et.getEditableText().toString();
        if (TextUtils.isEmpty(checkcode)) {
            toast(pRes.getString(R.string.edittext_code_empty));// 验证码不能为空
            return;
        } else if (checkcode.length() < 6) {
            toast(pRes.getString(R.string.edittext_code_failInput));// 验证码少于6位
            return;
        } else {

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("user", username);// 用户名
            map.put("pass", pass);// 密码
            map.put("code", checkcode);// 验证码
            map.put("ss_id", sp.getString("ss_id", ""));
            map.put("device_id", sp.getString("device_id", ""));
            map.put("imsi", UtilTools.getPhoneIMSI(this));
            map.put("imsn", UtilTools.getPhoneSimSerialNumber(this));
            // The dialog shown here is closed when the Handler gets the reply.
            showDialog(this);
            rcheckcodehandler.stratAction(map, "50082",
                    "http://service.example/i.php?a=" + "50082");

        }
    }

    // ===发验证码
    private void getCheckCode() {
        // With an empty username, no dialog is shown and no request is sent.
        Map<String, Object> map = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(username)) {
            showDialog(this);
            // "user" goes out as an empty string, and the entered name travels as "phone".
            map.put("user", "");// 用户名
            map.put("phone", username);// 手机号
            map.put("ss_id", sp.getString("ss_id", ""));
            rcheckcodehandler.stratAction(map, "50055",
                    "http://service.example/i.php?a=" + "50055");
        }
    }

    /**
     * The back key is consumed by returning true, so the activity stays until the user picks yes
     * in the dialog. All other keys take the default path.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 弹出框提示用户是否取消注册
            CustomDialog customDialog = new CustomDialog(DCRegisterCheckCodeActivity.this,
                    getApplicationContext().getResources().getString(R.string.cancel_register),
                    null, null, null, getApplicationContext().getResources().getString(R.string.yes),
                    getApplicationContext().getResources().getString(R.string.no),
                    new CustomDialog.CallBackListener() {
                        @Override
                        public void callBack() {
                            // Yes opens LoginActivity and finishes this screen. No has a null
                            // listener, so it only closes the dialog.
                            gotoActivity(LoginActivity.class);
                            AppManager.finishActivity(DCRegisterCheckCodeActivity.this);
                        }
                    }, null);
            customDialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unregistering here pairs with registerReceiver in initView. Skipping it would leave the
     * receiver registered after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(updateTimerBroadcastReceiver);
        if (rcheckcodehandler != null) {
            rcheckcodehandler = null;
        }
    }

    /**
     * The top bar back button shows the same confirmation and yes-callback as the hardware back
     * key.
     */
    @Override
    public void onTopBarLeftBackBtn() {
        // 弹出框提示用户是否取消注册
        CustomDialog customDialog = new CustomDialog(
                DCRegisterCheckCodeActivity.this,
                getApplicationContext().getResources().getString(R.string.cancel_register), null,
                null, null, getApplicationContext().getResources().getString(R.string.yes),
                getApplicationContext().getResources().getString(R.string.no),
                new CustomDialog.CallBackListener() {
                    @Override
                    public void callBack() {
                        gotoActivity(LoginActivity.class);
                        AppManager.finishActivity(DCRegisterCheckCodeActivity.this);
                    }
                }, null);
        customDialog.show();
    }

    /**
     * No-op; this screen takes no action on the search button.
     */
    @Override
    public void onTopBarSearchBtn() {
    }

    /**
     * No-op; this screen takes no action on the download button.
     */
    @Override
    public void onTopBarDownloadBtn() {
    }
}
