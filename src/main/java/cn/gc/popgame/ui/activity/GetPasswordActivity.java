/*
 * Lets a user reset a forgotten password in two steps: one button sends the typed account to
 * request a check code, and the other validates account, code and new password and submits them,
 * both through LoginHandler. viewRefresh wraps each result in a Message for the handler, which
 * first dismisses the progress dialog and then branches on the message code. A status of 1 on
 * branch 100013 rewrites the stored password locally and returns to LoginActivity. A status of 1
 * on branch 100014 saves ss_id and starts a service whose timer broadcasts drive the code button's
 * countdown. Both receivers are registered in onCreate and unregistered in onDestroy.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.User;
import cn.gc.popgame.handler.LoginHandler;
import cn.gc.popgame.tools.db.dao.LoginUserDao;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.SmsReceive;
import cn.gc.popgame.utils.UtilTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class GetPasswordActivity extends BaseActivity implements View.OnClickListener, TopBar.OnTopBarListener {
    private EditText getpassword_username;
    private EditText getpassword_checkcode;
    private EditText getpassword_newpwd;
    private Button getpassword_checkcode_ok;
    private Button getpassword_ok;
    private RelativeLayout rl_all_layout;

    private LoginHandler loginHandler;
    private TopBar topBar;
    private SharedPreferences sp;
    private LoginUserDao dao;
    /**
     * commit fills newpwd and user when it submits, so the handler can still use them once the
     * reply arrives.
     */
    private String newpwd;
    private String user;
    SmsReceive dynamicReceiver;
    /**
     * Drives the code button from the int extra "timer" on cn.popgame.message broadcasts. A value
     * of 59 restores the enabled label and background; any other value shows 60 minus timer, so
     * timer 15 shows "45".
     */
    private BroadcastReceiver updateTimerBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int timer = intent.getIntExtra("timer", 0);
            if(timer == 59){
                getpassword_checkcode_ok.setEnabled(true);
                getpassword_checkcode_ok.setText(R.string.get_code);
                getpassword_checkcode_ok.setBackgroundResource(R.drawable.getcheckcode);
            } else {
                // Only the first tick swaps the enabled state and background; later ticks just
                // rewrite the number.
                if(getpassword_checkcode_ok.isEnabled()){
                    getpassword_checkcode_ok.setEnabled(false);
                    getpassword_checkcode_ok.setBackgroundResource(R.drawable.getcheckcode_bg);
                }
                getpassword_checkcode_ok.setText((60-timer) + "");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getpassword);
        // Uses the same action string that branch 100014 starts the service with, so the countdown
        // broadcasts come back to this screen.
        IntentFilter timerIntentFilter = new IntentFilter();
        timerIntentFilter.addAction("cn.popgame.message");
        registerReceiver(updateTimerBroadcastReceiver, timerIntentFilter);
        initView();
        initData();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    private void initData() {
        // Puts the cursor after any text already in the username field.
        getpassword_username.setSelection(getpassword_username.getText().toString().length());
    }
    private void initView() {
        topBar = (TopBar) findViewById(R.id.title);
        topBar.setOnTopBarListener(this);
        topBar.setRightAllBntStatus(false);
        topBar.setLeftBnt(R.drawable.back_style);
        topBar.topbarLineImageStatus(false);
        topBar.setCenterText(this.getApplicationContext().getResources().getString(R.string.find_pw));
        // getCheckCode uses this instance, while commit builds a fresh LoginHandler before each
        // submission.
        loginHandler = new LoginHandler(this);
        sp = getSharedPreferences("popgame", MODE_PRIVATE);
        dao = new LoginUserDao(this);

        getpassword_checkcode_ok = (Button) findViewById(R.id.getpassword_checkcode_ok);
        getpassword_checkcode_ok.setOnClickListener(this);

        getpassword_ok = (Button) findViewById(R.id.getpassword_ok);
        getpassword_ok.setOnClickListener(this);
        this.rl_all_layout = (RelativeLayout) findViewById(R.id.rl_all_layout);
        getpassword_username = (EditText) findViewById(R.id.getpassword_username);
        getpassword_checkcode = (EditText) findViewById(R.id.getpassword_checkcode);
        getpassword_newpwd = (EditText) findViewById(R.id.getpassword_newpwd);
        // Tapping the background layout goes to onClick, which hides the soft keyboard.
        this.rl_all_layout.setOnClickListener(this);
        // SmsReceive is handed the code field and registered for SMS_RECEIVED at Integer.MAX_VALUE
        // priority, so it ranks ahead of lower-priority receivers.
        dynamicReceiver = new SmsReceive(getpassword_checkcode);
        //实例化过滤器并设置要过滤的广播
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        intentFilter.setPriority(Integer.MAX_VALUE);
        //注册广播
        registerReceiver(dynamicReceiver, intentFilter);
    }

    /**
     * Checks run in order: empty account, empty code, empty new password, account rejected by
     * isRightType with type 2, then code and password shorter than 6 characters after trimming.
     * Only the first failure is shown, so a valid account with code "12345" gets the code-length
     * message. If every check passes, action 50083 is sent with user, code and pass under a
     * progress dialog.
     */
    private void commit() {
        user = getpassword_username.getEditableText().toString().trim();
        String checkcode = getpassword_checkcode.getEditableText().toString().trim();
        newpwd = getpassword_newpwd.getEditableText().toString().trim();
        if (TextUtils.isEmpty(user)) {
            toast(R.string.input_account);
        } else if (TextUtils.isEmpty(checkcode)) {
            toast(R.string.input_code);
        } else if (TextUtils.isEmpty(newpwd)) {
            toast(R.string.input_new_pw);
        } else if (!UtilTools.isRightType(user, 2)) {
            toast(R.string.input__phone);
        } else if (checkcode.length() < 6) {
            toast(pRes.getString(R.string.edittext_code_failInput));
        } else if (newpwd.length() < 6) {
            toast(pRes.getString(R.string.edittext_pass_failInput));
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("user", user);
            map.put("code", checkcode);
            map.put("pass", newpwd);
            showDialog(GetPasswordActivity.this);
            loginHandler = new LoginHandler(this);
            loginHandler.stratAction(map, "50083", "http://api.example/i.php?a=50083");
        }
    }

    /**
     * Created with no explicit looper, so it binds to the thread that constructs the activity and
     * handleMessage may update views. msg.obj must be non-null for toString.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject jboj = null;
            String json = msg.obj.toString();
            System.out.println("json--" + json);
            // Dismissed before the switch, so the dialog closes for every code, including ones no
            // case handles.
            dismissDialog();
            switch (msg.what) {
                case 400:
                    toast(pRes.getString(R.string.request_network_fail));
                    break;
                case 100013: {
                    try {
                        jboj = new JSONObject(json);
                        // The local user row is updated only if dao.find reports it exists.
                        // lastpassword in preferences is replaced only when lastuser equals this
                        // account.
                        if (jboj.getInt("status") == 1) {
                            if (dao.find(user)) {
                                User u = dao.findUser(user);
                                u.setPass(newpwd);
                                dao.update(u);
                            }
                            // 更新 sp
                            final String lastuser = sp.getString("lastuser", "");
                            if (TextUtils.equals(user, lastuser)) {
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("lastpassword", newpwd);
                                editor.commit();
                            }
                            Intent intent = new Intent(GetPasswordActivity.this, LoginActivity.class);
                            // The account and new password are read again from the fields and
                            // passed to LoginActivity. getpassword_flag is true here and false on
                            // the back-key path.
                            intent.putExtra("user", getpassword_username.getEditableText().toString().trim());
                            intent.putExtra("pass", getpassword_newpwd.getEditableText().toString().trim());
                            intent.putExtra("getpassword_flag",true);
                            startActivity(intent);
                            AppManager.finishActivity(GetPasswordActivity.this);
                            toast(jboj.getString("msg"));
                        } else if (jboj.getInt("status") == 0) {
                            toast(jboj.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast(pRes.getString(R.string.request_network_fail));
                    }
                    break;
                }
                // On status 1, data.ss_id is saved to preferences, the code button is greyed out
                // and disabled, and the cn.popgame.message service is started. That service's
                // broadcasts feed updateTimerBroadcastReceiver, which re-enables the button at 59.
                case 100014: {
                    try {
                        jboj = new JSONObject(json);
                        jboj.getString("msg");
                        if (jboj.getInt("status") == 1) {
                            JSONObject jb = jboj.getJSONObject("data");
                            String ss_id = jb.getString("ss_id");
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("ss_id", ss_id);
                            editor.commit();
                            toast(jboj.getString("msg"));
                            getpassword_checkcode_ok.setBackgroundDrawable(pRes.getDrawable(R.drawable.getcheckcode_bg));
                            getpassword_checkcode_ok.setTextColor(Color.WHITE);
                            getpassword_checkcode_ok.setEnabled(false);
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
                }
            }
        }

    };

    @Override
    public void onClick(View v) {
        // Routes the three clickable views: the background hides the keyboard, and the two buttons
        // start the code request or the reset submission.
        switch (v.getId()) {
            case R.id.rl_all_layout:
                InputMethodManager imm2 = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.getpassword_checkcode_ok:
                getCheckCode();
                break;
            case R.id.getpassword_ok:
                commit();
                break;
        }

    }

    /**
     * Requires a non-empty trimmed account that isRightType accepts with type 1, a different type
     * from the one commit checks.
     */
    private void getCheckCode() {
        String user = getpassword_username.getEditableText().toString()
                .trim();
        if (!TextUtils.isEmpty(user)
                && UtilTools.isRightType(user, 1)) {
            getCheckCode(user);
        } else {
            toast(R.string.input_style_account);
        }
    }

    /**
     * Sends the account with empty phone and ss_id under action 50055. The dialog stays up until
     * the handler receives a message.
     */
    private void getCheckCode(String user) {
        showDialog(GetPasswordActivity.this);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user", user);
        map.put("phone", "");
        map.put("ss_id", "");
        loginHandler.stratAction(map, "50055", "http://api.example/i.php?a=50055");
    }
    /**
     * sendMessage only queues the message, so handleMessage runs later on the handler's thread,
     * not inside this call.
     */
    public void viewRefresh(int flag, Object obj) {
        Message msg = new Message();
        msg.obj = obj;
        msg.what = flag;
        handler.sendMessage(msg);

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // REORDER_TO_FRONT brings an existing LoginActivity instance forward instead of stacking a
        // new one. Returning true stops the default back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent =new Intent(GetPasswordActivity.this,LoginActivity.class);
            intent.putExtra("getpassword_flag",false);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            AppManager.finishActivity(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * 标题左侧返回按钮
     */
    @Override
    public void onTopBarLeftBackBtn() {
        // Unlike the back key, this path starts LoginActivity through gotoActivity with no extras
        // or flags.
        gotoActivity(LoginActivity.class);
        AppManager.finishActivity(GetPasswordActivity.this);
    }

    @Override
    public void onTopBarSearchBtn() {

    }

    @Override
    public void onTopBarDownloadBtn() {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers registered in onCreate are released here.
        unregisterReceiver(updateTimerBroadcastReceiver);
        unregisterReceiver(dynamicReceiver);
    }
}
