/*
 * Shows one message passed in by the message list screen. onCreate runs initView first, which
 * finds the top bar and the three views, and then initData, which fills them from the Sender,
 * Content and Date extras of the starting Intent. Both the top-left button and back close the
 * screen through AppManager.
 */
package cn.gc.popgame.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.UtilTools;

public class PersonNewsDetailActivity extends BaseActivity implements TopBar.OnTopBarListener {
    private TopBar person_information_detail_topbar;

    private TextView information_item_content_type_tv;    //消息类型
    private EditText information_item_content_text_tv;//消息内容
    private TextView information_item_time_tv;//消息时间

    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_information_detail_activity);
        initView();
        // initData writes into the views found by initView, so this order must hold.
        initData();

    }

    private void initData() {
        Intent intent = getIntent();
        String Sender = intent.getStringExtra("Sender");
        String Content = intent.getStringExtra("Content");
        String Date = intent.getStringExtra("Date");
        String user;
        // Sender "0" gets the system-message label and any other value the personal one; the extra
        // must be present, since a null Sender makes equals throw.
        if (Sender.equals("0")) {
            user = getApplicationContext().getResources().getString(R.string.system_message);
        } else {
            user = getApplicationContext().getResources().getString(R.string.person_message);
        }
        information_item_content_type_tv.setText(user);
        information_item_content_text_tv.setText(Content);
        Editable b = information_item_content_text_tv.getText();
        // Setting the selection to the text length puts the cursor after the last character, for
        // example at index 42 for 42 characters.
        information_item_content_text_tv.setSelection(b.length());//光标放到最后
        // The raw Date string is shown only after UtilTools.formatShowTime1 converts it.
        information_item_time_tv.setText(UtilTools.formatShowTime1(Date));
    }

    /**
     * 初始化view
     */
    private void initView() {

        person_information_detail_topbar = (TopBar) findViewById(R.id.person_information_detail_topbar);

        person_information_detail_topbar.setCenterText(getApplicationContext().getResources().getString(R.string.message_text));
        person_information_detail_topbar.setLeftBnt(R.drawable.selector_back);
        person_information_detail_topbar.setOnTopBarListener(this);

        sp = getSharedPreferences("popgame", MODE_PRIVATE);

        information_item_content_type_tv = (TextView) findViewById(R.id.information_item_content_type_tv);
        information_item_content_text_tv = (EditText) findViewById(R.id.information_item_content_text_tv);
        information_item_time_tv = (TextView) findViewById(R.id.information_item_time_tv);

    }

    @Override
    public void onTopBarLeftBackBtn() {

        AppManager.finishActivity(PersonNewsDetailActivity.this);
    }

    @Override
    public void onTopBarSearchBtn() {


    }

    @Override
    public void onTopBarDownloadBtn() {

    }

    @Override
    public void onBackPressed() {
        AppManager.finishActivity(PersonNewsDetailActivity.this);
    }

}
