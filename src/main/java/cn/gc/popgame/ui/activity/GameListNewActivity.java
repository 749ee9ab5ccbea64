/*
 * Shows one paged list of games whose type number comes from the intent's "type" int extra.
 * initView sets up the top bar and the list, registers for the download-finished broadcast and
 * requests page 1 directly. After that, the bottom listener asks for the next page while more
 * pages remain. viewRefresh posts a code and a JSON string into handler, which parses only code
 * 100036 and passes the page to setGameListAdapter to append it and advance pageCount. The adapter
 * merges stored download state after each page and on each broadcast.
 */
package cn.gc.popgame.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import cn.gc.popgame.R;
import cn.gc.popgame.adapter.CommonGameListAdapter;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.beans.PageFormatBean;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.handler.GameNoProgressHandler;
import cn.gc.popgame.ui.view.DropDownListView;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.AnimateFirstDisplayListener;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.ImageUtils;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class GameListNewActivity extends BaseActivity implements TopBar.OnTopBarListener {

    CommonGameListAdapter gameInfoAdapter;

    /**
     * pageCount belongs to each instance of this screen; the two counts below are static and
     * shared by every instance. initView resets pageCount to 1.
     */
    private int pageCount;
    private static int totleCount = 0;
    /**
     * Both counts are rewritten from each page, so whichever instance loaded a page last holds the
     * values.
     */
    private static int hasLoadedCount = 0;
    GameNoProgressHandler gameHandler;
    List<DownloadAppItem> gameInfos = new ArrayList<DownloadAppItem>();
    /**
     * Sent unchanged as the type of every page request.
     */
    private int game_type;
    private String game_list_title = "";

    // 顶部自定义导航条
    TopBar topBar;
    DropDownListView gameListView;

    DisplayImageOptions options;

    /* 客户端下载广播变量*/
    DownloadSharePreferenceUtil downloadPreference;
    /**
     * Skips the merge while the adapter reports an update still running, so a broadcast that
     * arrives during one is dropped rather than queued.
     */
    private BroadcastReceiver downloadBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            /*应用完成下载 写入完成动作*/
             if(gameInfoAdapter!=null && !gameInfoAdapter.isUpdateLoading()){
                 gameInfoAdapter.updateGameItemState();
             }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_list_activity);
        // Must exist before initView, which reads the broadcast action name from it.
        downloadPreference = new DownloadSharePreferenceUtil(this, "download");
        initView();
    }

    private void initView() {

        // Paging starts at page 1 and advances only after a non-empty page.
        pageCount = 1;
        game_list_title = getIntent().getStringExtra("title");
        // A missing extra falls back to 5.
        game_type = getIntent().getIntExtra("type",5);
        options = ImageUtils.getDisplayImageOptions(R.drawable.default_loading, R.drawable.default_loading, R.drawable.default_loading, true, true);

        IntentFilter downloadIntentFilter = new IntentFilter();
        downloadIntentFilter.addAction(downloadPreference.getDownloadFinish());
        registerReceiver(downloadBroadcastReceiver, downloadIntentFilter);

        gameHandler = new GameNoProgressHandler(this);
        // 顶部构建
        topBar = (TopBar) findViewById(R.id.title);
        topBar.setOnTopBarListener(this);
        topBar.setRightAllBntStatus(false);
        topBar.setLeftBnt(R.drawable.back_style);
        topBar.topbarLineImageStatus(false);
        topBar.setCenterText(game_list_title);

        gameListView = (DropDownListView) findViewById(R.id.play_method_list_view);

        gameInfoAdapter = new CommonGameListAdapter(GameListNewActivity.this, gameInfos);
        gameListView.setAdapter(gameInfoAdapter);
        gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {


                Intent intent = new Intent(GameListNewActivity.this, GameDetailInfoActivity.class);
                // Assumes row positions line up with gameInfos.
                intent.putExtra("id", gameInfos.get(position).getId());
                UtilTools.startActivityByCheckNetWork(GameListNewActivity.this, intent);
            }
        });
        gameListView.setOnBottomListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks for the next page only while the last reply left hasMore true; by then
                // pageCount has already been advanced.
                if (gameListView.isHasMore()) {
                    getNewGameList(game_type);
                }
            }
        });


        // The first request goes out only after the adapter and listeners are in place.
        getNewGameList(game_type);
    }



    /**
     * The page size of 20 must match pageCount * 20 in setGameListAdapter; no id is sent with this
     * request.
     */
    private void getNewGameList(int type) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", type+"");
        map.put("page", pageCount + "");
        map.put("size", "20");
        gameHandler.stratAction(map, "50007", "http://api.example/i.php?a=50007");

    }


    /**
     * Wraps a code and a payload in a Message, so handleMessage runs on the thread whose Looper
     * handler bound to when the activity was built.
     */
    public void viewRefresh(int msg_type, Object msgContent) {
        Message msg = new Message();
        msg.obj = msgContent;
        msg.what = msg_type;
        handler.sendMessage(msg);
    }


    Handler handler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            // msg.obj must be non-null for every code, including 400, because toString is called
            // before the switch.
            String result = msg.obj.toString(); // 结果集[返回参数、返回码、提示信息等等<String>]
            switch (msg.what) {
                case 400:
                    showToast(pRes.getString(R.string.request_network_fail), 1);
                    break;

                // Only this code is parsed. Status 1 carries data, status 0 shows a toast, and any
                // other value changes nothing.
                case 100036:
                    try {
                        ResultData<PageFormatBean<DownloadAppItem>> otherDatas = new ResultData<PageFormatBean<DownloadAppItem>>();
                        Type otherType = new TypeToken<ResultData<PageFormatBean<DownloadAppItem>>>() {
                        }.getType();
                        otherDatas = GsonUtil.fromJson(result, otherType);
                        if (otherDatas.getStatus() == 1) {
                            //根据返回的数据处理
                            if (otherDatas.getData() != null && otherDatas.getData().getTotal() != 0) {
                                PageFormatBean<DownloadAppItem> gameInfoPage = otherDatas.getData();
                                setGameListAdapter(gameInfoPage);
                            } else {
                                // 页面现实没有更多数据哟
                                gameListView.setHasMore(false);
                                gameListView.onBottomComplete();
                            }
                        } else if (otherDatas.getStatus() == 0) {
                            // 无数据异常
                            showToast(pRes.getString(R.string.request_network_fail), 1);
                        }
                    } catch (Exception e) {
                        // A parse or null failure stops paging and re-attaches the same adapter.
                        gameListView.setHasMore(false);
                        gameListView.setAdapter(gameInfoAdapter);
                        gameListView.onBottomComplete();

                    }
                    break;

                default:
                    break;
            }

        }
    };


    /**
     * Example with a total of 30: page 1 gives 20 < 30, so hasMore is true and pageCount becomes
     * 2; page 2 gives 40 >= 30, so hasMore turns false.
     */
    private void setGameListAdapter(PageFormatBean<DownloadAppItem> gameInfoPage) {


        totleCount = UtilTools.transferDataCount(gameInfoPage.getTotal());

        if (totleCount != 0) {

            /*没下载之前的主动修改initState*/
            List<DownloadAppItem> items = gameInfoPage.getData();
            // Each new item starts as not downloaded until the adapter merge below runs.
            for (DownloadAppItem downloadAppItem : items) {
                downloadAppItem.setDownloadState(0);
                downloadAppItem.toString();
            }
            gameInfos.addAll(gameInfoPage.getData());
            gameInfoAdapter.notifyDataSetChanged();

            hasLoadedCount = pageCount * 20;
            if (hasLoadedCount < totleCount) {
                gameListView.setHasMore(true);
                pageCount++;
            } else {
                gameListView.setHasMore(false);
            }
            gameListView.onBottomComplete();

            // Asks the adapter to merge stored download state once the page has been appended.
            gameInfoAdapter.updateGameItemState();

        } else {

            // 页面现实没有更多数据哟
            gameListView.setHasMore(false);
            gameListView.onBottomComplete();
        }

    }

    /**
     * Clears the shared AnimateFirstDisplayListener set and finishes through AppManager instead of
     * calling super.
     */
    @Override
    public void onBackPressed() {
        AnimateFirstDisplayListener.displayedImages.clear();
        AppManager.getAppManager().finishActivity();
    }

    /**
     * Paired with registerReceiver in initView; the image memory cache is dropped as well.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageLoader.clearMemoryCache();
        unregisterReceiver(downloadBroadcastReceiver);
    }

    @Override
    public void onTopBarLeftBackBtn() {
        AppManager.getAppManager().finishActivity();
    }

    @Override
    public void onTopBarDownloadBtn() {

    }

    @Override
    public void onTopBarSearchBtn() {

    }





}
