/*
 * Settings screen that keeps five on/off preferences in the "popgame" SharedPreferences file and
 * offers app-update, feedback, help and about entries. initView reads each stored flag, where a
 * missing key counts as true, and sets the matching SlideButton to it. It then routes every row
 * click to onClick, which flips both the button and the stored flag. The refresh row compares a
 * server version cached in preferences with the installed versionCode and opens an update dialog
 * that hands the download URL to UpdateManager. A static debounce guards onClick, and the static
 * _instance_setting plus a PersonSettingHandler dialog are cleaned up in onPause and onDestroy.
 */
package cn.gc.popgame.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.beans.VersionInfo;
import cn.gc.popgame.handler.OnChangedListener;
import cn.gc.popgame.handler.PersonSettingHandler;
import cn.gc.popgame.ui.view.CustomDialog;
import cn.gc.popgame.ui.view.SlideButton;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.update.UpdateManager;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.ShellUtils;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class DCPersonSettingActivity2 extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnChangedListener, TopBar.OnTopBarListener {

    public static DCPersonSettingActivity2 _instance_setting = null;
    /**
     * Shared by onClick and onCheckedChanged; both write through it and call commit(), so every
     * change is written before the call returns.
     */
    private SharedPreferences.Editor editor;
    private TopBar person_setting_topbar;
    private ProgressDialog dialog;

    private SharedPreferences sp;
    private SlideButton wifi_sidebutton, download_install_sidebutton,root_sidebutton,delete_sidebutton,game_update_sidebutton;
    private PersonSettingHandler phandler;
    private RelativeLayout  rlRefresh,rlSuggest, rlHelp, rlAbout;

    LinearLayout wifi_layout,download_install_layout,root_layout,delete_layout,game_update_layout;
    private CustomDialog cdialog;
    /**
     * Message codes checked in the Handler callback: SETTING carries a JSON reply in msg.obj, and
     * FAILFURE only triggers a network-failure toast.
     */
    public final int SETTING = 100010;
    public final int FAILFURE = 100404;
    private final int tv_newVersion_flag = 1;
    private final int tv_help_flag = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_person_setting_activity2);
        // Public and static, it refers to the most recently created settings screen until it is destroyed.
        _instance_setting = this;
        initView();
    }

    private void initView() {
        // Preferences must be loaded before the switch states below are read, and the editor is
        // created once and reused for every later write.
        sp = getSharedPreferences("popgame", MODE_PRIVATE);
        editor = sp.edit();

        phandler = new PersonSettingHandler(this);

        person_setting_topbar = (TopBar) findViewById(R.id.person_setting_topbar);
        person_setting_topbar.setCenterText(getApplicationContext().getResources().getString(R.string.setting));
        person_setting_topbar.setLeftBnt(R.drawable.selector_back);
        person_setting_topbar.setOnTopBarListener(this);

        wifi_sidebutton = (SlideButton) findViewById(R.id.wifi_sidebutton);
        download_install_sidebutton = (SlideButton) findViewById(R.id.download_install_sidebutton);
        root_sidebutton = (SlideButton)findViewById(R.id.root_sidebutton);
        delete_sidebutton = (SlideButton)findViewById(R.id.delete_sidebutton);
        game_update_sidebutton = (SlideButton)findViewById(R.id.game_update_sidebutton);
        rlRefresh = (RelativeLayout) findViewById(R.id.rl_refresh);
        rlSuggest = (RelativeLayout) findViewById(R.id.rl_suggest);
        rlHelp = (RelativeLayout) findViewById(R.id.rl_help);
        rlAbout = (RelativeLayout) findViewById(R.id.rl_about);

        wifi_layout = (LinearLayout)findViewById(R.id.wifi_layout);
        download_install_layout = (LinearLayout)findViewById(R.id.download_install_layout);
        root_layout = (LinearLayout)findViewById(R.id.root_layout);
        delete_layout = (LinearLayout)findViewById(R.id.delete_layout);
        game_update_layout = (LinearLayout)findViewById(R.id.game_update_layout);

        // 设置状态
        if (sp.getBoolean("wifi_switch",true)) {
            wifi_sidebutton.setState(true);
        } else {
            wifi_sidebutton.setState(false);
        }
        if (sp.getBoolean("notify_switch",true)) {
            download_install_sidebutton.performClick();
        }
        if (sp.getBoolean("root_switch",true)) {
            root_sidebutton.performClick();
        }
        if (sp.getBoolean("autodetel_switch",true)) {
            delete_sidebutton.performClick();
        }
        if (sp.getBoolean("updatenotify_switch",true)) {
            game_update_sidebutton.performClick();
        }
        // 设置回调函数
        wifi_layout.setOnClickListener(this);
        download_install_layout.setOnClickListener(this);
        root_layout.setOnClickListener(this);
        delete_layout.setOnClickListener(this);
        game_update_layout.setOnClickListener(this);
        rlRefresh.setOnClickListener(this);
        rlSuggest.setOnClickListener(this);
        rlHelp.setOnClickListener(this);
        rlAbout.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Runs on the thread whose Looper backs this Handler. It always returns true, so every message
     * counts as handled, including unknown codes that fall to the default branch.
     */
    Handler handler = new Handler(new Handler.Callback() {
        // Shadows the activity's cdialog field, so the update dialog built below is held by this
        // callback and not by the activity.
        private CustomDialog cdialog;

        @Override
        public boolean handleMessage(Message msg) {

            // Dismisses the progress dialog before any branch runs, so it closes for every message
            // code, success or failure.
            dialog.dismiss();

            switch (msg.what) {
                // 访问网络成功,系统设置
                case SETTING:
                    String json = msg.obj.toString();
                    ResultData<VersionInfo> rd = new ResultData<VersionInfo>();
                    Type type = new TypeToken<ResultData<VersionInfo>>() {}.getType();
                    // Parses the reply into ResultData<VersionInfo>; the TypeToken keeps the
                    // generic VersionInfo type, which a plain class literal would lose.
                    rd = GsonUtil.fromJson(json, type);

                    if (rd.getStatus() == 1) {
                        // The server version must be a decimal integer string, or Integer.valueOf
                        // throws. For example, "12" against an installed versionCode of 11 opens
                        // the update dialog, while 11 against 11 shows the already-newest toast.
                        int serverVersion = Integer.valueOf(rd.getData().getVersion());
                        int clientVersion = getVersion();
                        final String url = rd.getData().getUrl();
                        if (serverVersion > clientVersion) {
                            cdialog = new CustomDialog(DCPersonSettingActivity2.this, DCPersonSettingActivity2.this.getApplicationContext().getResources().getString(R.string.version_message), DCPersonSettingActivity2.this.getApplicationContext().getResources()
                                    .getString(R.string.big_small)
                                    + rd.getData().getSize(), null, null, DCPersonSettingActivity2.this.getApplicationContext().getResources().getString(R.string.soft_update_updatebtn), DCPersonSettingActivity2.this.getApplicationContext().getResources().getString(R.string.common_cancle_text), new CustomDialog.CallBackListener() {
                                @Override
                                public void callBack() {
                                    // The confirm button downloads with flag "0" through the
                                    // one-argument overload below.
                                    download(url);
                                }
                            }, null);
                            cdialog.show();
                        } else {
                            Toast.makeText(DCPersonSettingActivity2.this, pRes.getString(R.string.now_new_version), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DCPersonSettingActivity2.this, pRes.getString(R.string.soft_update_no), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // 访问网络失败。
                case FAILFURE:
                    Toast.makeText(DCPersonSettingActivity2.this, pRes.getString(R.string.request_network_fail), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

            return true;
        }
    });
    /**
     * 下载apk并且安装
     *
     * @param url
     */
    private void download(final String url) {
        // Each call builds a new UpdateManager bound to this activity and always passes flag "0";
        // the refresh-row path uses the two-argument overload with "2".
        UpdateManager manager = new UpdateManager(DCPersonSettingActivity2.this);
        manager.showDownloadDialog(url, "0");

    }

    /**
     * 获取当前客户端版本信息
     */
    private int getVersion() {
        // Reads versionCode from the installed package info of this app. If the package lookup
        // fails, 1 is returned, so any server version above 1 then counts as newer.
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            int version = info.versionCode;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 1;
        }
    }

    @Override
    public void onClick(View v) {
        // Rejected clicks only show a toast and do nothing else, so a quick second tap on a row
        // cannot flip a switch twice.
        if (DCPersonSettingActivity2.isFastDoubleClick()) {
            toast(R.string.not_too_much);
            return;
        }
        Intent intent;
       switch (v.getId()) {
           case R.id.wifi_layout:
               // The flag is read with the same default of true used in initView and its negation
               // is committed, so the stored value and the button flip together. Wi-Fi writes
               // before clicking, and the four rows below click before writing.
               boolean flag = sp.getBoolean("wifi_switch",true);
               editor.putBoolean("wifi_switch",!flag).commit();
               wifi_sidebutton.performClick();
               v.postInvalidate();
               break;
           case R.id.download_install_layout:
               download_install_sidebutton.performClick();
               v.postInvalidate();
               flag = sp.getBoolean("notify_switch",true);
               editor.putBoolean("notify_switch",!flag).commit();
               break;
           case R.id.root_layout:
               root_sidebutton.performClick();
               v.postInvalidate();
               flag = sp.getBoolean("root_switch",true);
               editor.putBoolean("root_switch",!flag).commit();
               break;
           case R.id.delete_layout:
               delete_sidebutton.performClick();
               v.postInvalidate();
               flag = sp.getBoolean("autodetel_switch",true);
               editor.putBoolean("autodetel_switch",!flag).commit();
               break;
           case R.id.game_update_layout:
               game_update_sidebutton.performClick();
               v.postInvalidate();
               flag = sp.getBoolean("updatenotify_switch",true);
               editor.putBoolean("updatenotify_switch",!flag).commit();
               break;
           case R.id.rl_refresh:
               // 版本更新
               if(UtilTools.isOpenNetwork(this)) {
                   // Uses version data cached in preferences, not a new request. A stored 0, which
                   // is also the default when the key is missing, is treated as nothing to update.
                   // For example, a cached 15 with versionCode 14 opens UpdateApp, while a cached
                   // 14 shows the newest-version toast.
                   int serverVersion = sp.getInt("app_service_version", 0);

                   int clientVersion = getVersion();
                   if (serverVersion != 0) {
                       if (serverVersion > clientVersion) {
                           // 版本更新
                           String url = sp.getString("app_service_url", "");
                           String appsize = sp.getString("app_service_size", "");
                           String name = sp.getString("app_service_name", "");
                           String infor = sp.getString("app_service_infor", "");
                           UpdateApp(appsize, url, name, infor);
                       } else {
                           toast(R.string.version_newest);
                       }
                   } else {
                       toast(R.string.version_newest);
                   }
               }
               break;
           case R.id.rl_suggest:
               // Unlike the refresh row, which silently does nothing when offline, this row and
               // the help row offer a dialog that leads to network settings.
               if(UtilTools.isOpenNetwork(this)) {
                   intent = new Intent(this, PersonFeedbackActivity.class);
                   startActivity(intent);
               }else {
                   UtilTools.createDialogToSettingNetWork(this,null);
               }
               break;
           case R.id.rl_help:
               if(UtilTools.isOpenNetwork(this)) {
                   String helpStr = getApplicationContext().getResources().getString(R.string.use_help);
                   intent = new Intent(this,PopWebActivity.class);
                   // PopWebActivity receives mode 2 and the help text from the use_help string
                   // resource as extras.
                   intent.putExtra("popweb",2);
                   intent.putExtra("popcontent",helpStr);
                   startActivity(intent);
               }else {
                   UtilTools.createDialogToSettingNetWork(this,null);
               }
               break;
           case R.id.rl_about:
               intent = new Intent(this,PersonAboutActivity.class);
               startActivity(intent);
               break;
       }
    }

    private void UpdateApp(String appsize, final String url, String VersionName, String infor) {
        // Stores the dialog in the activity's cdialog field so both button callbacks and the key
        // listener can dismiss it. The first callback only dismisses, and the second dismisses and
        // then starts the download with flag "2".
        cdialog = new CustomDialog(this, "发现新版本 " + VersionName + "|center", infor, null, null, "暂不更新", "立即更新", true, new CustomDialog.CallBackListener() {
            @Override
            public void callBack() {
                cdialog.dismiss();
            }
        }, new CustomDialog.CallBackListener() {
            @Override
            public void callBack() {
                cdialog.dismiss();
                download(url, "2");
            }
        });
        // The Back key closes the dialog and consumes the event, so it does not reach the activity
        // and finish the screen. Other keys return false and keep their default handling.
        cdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    cdialog.dismiss();

                    return true;
                }
                return false;
            }
        });

        cdialog.show();
    }

    /**
     * 下载apk并且安装
     *
     * @param url
     */
    private void download(final String url, String flag) {
        // Same as the one-argument download, but the caller chooses the flag handed to
        // showDownloadDialog.
        UpdateManager manager = new UpdateManager(DCPersonSettingActivity2.this);
        manager.showDownloadDialog(url, flag);

    }

    // leftbtn
    @Override
    public void onTopBarLeftBackBtn() {
        // Closes the screen through AppManager rather than finish(), the same way onBackPressed
        // does.
        AppManager.finishActivity(DCPersonSettingActivity2.this);
    }

    @Override
    public void onTopBarSearchBtn() {

    }

    // downloadbtn
    @Override
    public void onTopBarDownloadBtn() {

    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Maps each CompoundButton id to its preference key; only the root switch has a side
        // effect beyond storing the value.
        switch (buttonView.getId()) {
            case R.id.person_setting_list_wifi_switch:
                editor.putBoolean("wifi_switch",isChecked);
                break;
            case R.id.person_setting_list_notify_switch:
                editor.putBoolean("notify_switch",isChecked);
                break;
            case R.id.person_setting_list_root_switch:
                editor.putBoolean("root_switch",isChecked);
                // The root permission check runs only when the switch turns on; turning it off
                // just stores false.
                if(isChecked) {
                    ShellUtils.checkRootPermission();//检查root
                }
                break;
            case R.id.person_setting_list_autodetel_switch:
                editor.putBoolean("autodetel_switch",isChecked);
                break;
            case R.id.person_setting_list_updatenotify_switch:
                editor.putBoolean("updatenotify_switch",isChecked);
                break;
        }
        // Runs after the switch even when the id matched no case, in which case only earlier
        // pending edits, if any, are written.
        editor.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any dialog the PersonSettingHandler shows when the screen leaves the foreground;
        // onDestroy repeats the same call.
        if (phandler != null) {
            phandler.dismissDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only when it still points to this instance, so a newer
        // settings screen created meanwhile keeps its reference.
        if (_instance_setting == this) {
            _instance_setting = null;
        }
        if (phandler != null) {
            phandler.dismissDialog();
        }
    }

    /***
     * 重写onBackPressed方法
     */
    @Override
    public void onBackPressed() {
        // Replaces the default Back handling and never calls super, so closing always goes through
        // AppManager.
        AppManager.finishActivity(DCPersonSettingActivity2.this);
    }

    @Override
    public void OnChanged(boolean CheckState) {

    }

    /**
     * Static, so the debounce window is shared by every instance of this screen. It holds the time
     * of the last accepted click and starts at 0, which makes the first click always pass.
     */
    private static long lastClickTime;

    // 800 毫秒内的重复点击视为快速连击
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // The timestamp is updated only for accepted clicks. With clicks at 1000, 1500 and 1900
        // ms, the second is rejected (500 ms gap) and the third passes (900 ms since 1000). A gap
        // of zero or less, from the same millisecond or a clock moving back, is accepted.
        if (0 < timeD && timeD < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

}
