/*
 * Lists the user's messages in a swipeable list and lets them be opened, marked read or deleted.
 * onCreate runs initView (top bar, preferences, PersonNewsActivityHandler, swipe listener), then
 * initData, which requests a page of up to 20 messages, then reload, which sets the list's swipe
 * behaviour from the screen width. viewRefresh turns a code and payload into a Message for
 * handler, which treats 100013 as the message list, 100104 as the result of a message operation
 * and 400 as a network failure. infoes is shared by handler, the adapter and
 * TestBaseSwipeListViewListener.
 */
package cn.gc.popgame.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.adapter.PersonNewsAdapter;
import cn.gc.popgame.beans.Information;
import cn.gc.popgame.beans.PersonNewsBean;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.handler.PersonNewsActivityHandler;
import cn.gc.popgame.ui.view.BaseSwipeListViewListener;
import cn.gc.popgame.ui.view.SwipeListView;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息界面
 */
public class PersonNewsActivity extends BaseActivity implements View.OnClickListener, TopBar.OnTopBarListener {


    private TopBar person_information_topbar;   //导航条

    private SharedPreferences sp;
    private PersonNewsActivityHandler newHandler;
    private String json;
    private List<Information> infoes;
    // 请求的页码
    private static int pageCount;
    // 获取到的总的item数量
    private static int totleCount = 0;
    private static int hasLoadedCount = 0; // 当前listView中数据的数目
    private PersonNewsAdapter adapter;
    private SwipeListView mSwipeListView;
    /**
     * Screen width in pixels, set in initView and read by reload; being static, it is shared by
     * every instance.
     */
    public static int deviceWidth;


    /**
     * Built with the no-argument constructor on the thread that creates the activity, so
     * handleMessage runs on that thread and can touch views and infoes directly.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 数据获取成功
                case 100013: {
                    PersonNewsActivity.this.json = msg.obj.toString();
                    ResultData<PersonNewsBean<Information>> resultData = new ResultData<PersonNewsBean<Information>>();

                    Type type = new TypeToken<ResultData<PersonNewsBean<Information>>>() {
                    }.getType();
                    // Parsing with the full generic type makes getData().getData() yield
                    // Information objects.
                    resultData = GsonUtil.fromJson(PersonNewsActivity.this.json, type);
                    // Status 1 fills the list and status 0 shows the failure toast; any other
                    // status shows nothing.
                    if (resultData.getStatus() == 1) {
                        resultData.getData().getTotal();
                        //第一次进来加载数据
                        PersonNewsActivity.this.infoes = resultData.getData().getData();
                        // The fetched list has just replaced infoes, which the swipe listener
                        // indexes by position; a null or empty list builds no adapter and shows
                        // the no-messages toast instead.
                        if (PersonNewsActivity.this.infoes != null && PersonNewsActivity.this.infoes.size() > 0) {

                            // Each adapter action on a message is forwarded to deleteNew, which
                            // sends it to the server; every successful reply builds a fresh
                            // adapter.
                            adapter = new PersonNewsAdapter(PersonNewsActivity.this, R.layout.information_item, PersonNewsActivity.this.infoes, mSwipeListView) {

                                @Override
                                public void opertionNews(Information information, String edit_id, boolean edit_content) {
                                    deleteNew(information, edit_id, edit_content);
                                }

                            };
                            mSwipeListView.setAdapter(adapter);
                        } else {
                            toast(getString(R.string.person_message_no));
                        }
                    } else if (resultData.getStatus() == 0) {//加载数据失败
                        toast(getString(R.string.person_message_Failure));
                    }
                    break;
                }

                case 100104: {// 消息操作结果
                    // Only failures are reported: a status other than 1 shows edit_fail, success
                    // stays silent, and unparsable JSON is only printed.
                    json = msg.obj.toString();
                    JSONObject object = new JSONObject();
                    try {
                        object = new JSONObject(json);
                        if (object.getInt("status") != 1) {
                            Toast.makeText(PersonNewsActivity.this, R.string.edit_fail, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 400: {
                    toast(pRes.getString(R.string.request_network_fail));
                    break;
                }
            }
        }


    };

    /**
     * 刷新列表显示
     */
    @Override
    protected void onStart() {
        super.onStart();
        // adapter exists only after a non-empty reply; on return from another screen this redraws
        // rows whose status changed, such as a message marked read when it was opened.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }


    /**
     * Reads deviceWidth, so it must run after initView has set it.
     */
    private void reload() {
        mSwipeListView.setSwipeMode(3);
        mSwipeListView.setSwipeActionLeft(0);
        // The left offset is the screen width minus 60dp in pixels; for example, 1080px wide at
        // density 3 gives 1080 - 180 = 900.
        mSwipeListView.setOffsetLeft(deviceWidth - UtilTools.dip2px(PersonNewsActivity.this, 60f));
        mSwipeListView.setAnimationTime(0);
        mSwipeListView.setSwipeOpenOnLongPress(false);
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // requestNews uses sp and newHandler, which initView creates, so initView must run first.
        requestNews();
    }

    @Override
    public void onTopBarLeftBackBtn() {

        AppManager.finishActivity(PersonNewsActivity.this);
    }

    @Override
    public void onTopBarSearchBtn() {


    }

    @Override
    public void onTopBarDownloadBtn() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;

        }

    }

    /**
     * 获得屏幕宽度
     *
     * @return 屏幕宽度像素
     */
    private int getDeviceWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {

        @Override
        public void onClickFrontView(int position) {
            super.onClickFrontView(position);
            // Status "0" marks the message unread: it is switched to "1" locally and reported
            // through deleteNew with type "0" before the detail screen opens.
            if (TextUtils.equals(infoes.get(position).getStatus(), "0")) {
                infoes.get(position).setStatus("1");
                deleteNew(infoes.get(position), "0", false);
            }
            Intent intent = new Intent(PersonNewsActivity.this, PersonNewsDetailActivity.class);
            // The item goes both as a Serializable and as separate Sender, Content and Date
            // extras; PersonNewsDetailActivity reads the separate ones.
            intent.putExtra("news_item", (Serializable) infoes.get(position));
            intent.putExtra("Sender", infoes.get(position).getSender());
            intent.putExtra("Content", infoes.get(position).getContent());
            intent.putExtra("Date", infoes.get(position).getDate());
            startActivity(intent);

        }

        @Override
        public void onDismiss(int[] reverseSortedPositions) {
            // Positions arrive highest first, so each remove leaves the lower indices valid; for
            // example, [5, 2] removes 5 then 2, whereas removing 2 first would shift the old 5 to
            // 4.
            for (int position : reverseSortedPositions) {
                infoes.remove(position);
                adapter.notifyDataSetChanged();
            }
        }

    }



    public void viewRefresh(int flag, Object obj) {
        // Wraps a result code and payload for handler; a flag of 100013, 100104 or 400 picks a
        // branch, and any other flag is ignored.
        Message msg = new Message();
        msg.obj = obj;
        msg.what = flag;
        handler.sendMessage(msg);
    }

    /**
     * 请求消息数据接口
     */
    private void requestNews() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", sp.getString("id", ""));
        // Nothing in this class assigns the private pageCount, so each request asks for page 0
        // with size 20.
        map.put("page", pageCount + "");
        map.put("size", "20");
        newHandler.stratAction(map, "50062", "http://api.example/i.php?a=50062");
    }

    /**
     * 修改未读为已读.或者删除未读信息.或者删除已读信息
     *
     * @param information
     * @param edit_id
     * @param edit_content
     */
    private void deleteNew(Information information, String edit_id, boolean edit_content) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", sp.getString("id", ""));
        map.put("mess_id", information.getId());
        map.put("type", edit_id);
        // The request carries the user id, the message id and edit_id as type, under action 50064.
        newHandler.stratAction(map, "50064", "http://api.example/i.php?a=50064");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers a pause that comes before initView has created newHandler.
        if (null != newHandler) {
            newHandler.dismissDialog();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != newHandler) {
            newHandler.dismissDialog();
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        //初始化handler
        newHandler = new PersonNewsActivityHandler(this);

        // The same preferences file the points screens read; its "id" entry is the user id sent
        // with each request.
        sp = getSharedPreferences("popgame", MODE_PRIVATE);

        person_information_topbar = (TopBar) findViewById(R.id.person_information_topbar);
        person_information_topbar.setCenterText(getApplicationContext().getResources().getString(R.string.message_text));
        person_information_topbar.setRightAllBntStatus(false);
        person_information_topbar.topbarLineImageStatus(false);
        person_information_topbar.setLeftBnt(R.drawable.selector_back);
        person_information_topbar.setOnTopBarListener(this);


        // Starts empty so the swipe listener has a list to index before the first reply arrives.
        infoes = new ArrayList<Information>();

        mSwipeListView = (SwipeListView) findViewById(R.id.example_lv_list);
        deviceWidth = getDeviceWidth();
        mSwipeListView.setSwipeListViewListener(new TestBaseSwipeListViewListener());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_information_activity);
        //初始化界面
        initView();
        //初始化View数据
        initData();
        // Must follow initView, which sets the deviceWidth that reload reads.
        reload();
    }

    @Override
    public void onBackPressed() {
        AppManager.finishActivity(PersonNewsActivity.this);
    }


}
