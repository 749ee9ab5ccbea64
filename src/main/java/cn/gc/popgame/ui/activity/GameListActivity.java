/*
 * Shows one paged list of games whose kind is chosen from the launching intent's "type", "states"
 * and "id" extras. initView maps those extras to a category code, and classifyGameShow turns that
 * code into one of two paged requests sent through GameNoProgressHandler. viewRefresh posts a
 * result code and a JSON string into handler, which parses the reply shape for that code and
 * passes the page to setGameListAdapter. setGameListAdapter appends the page and advances
 * pageCount. After each page, and whenever the download-finished broadcast arrives, rows stored in
 * DownloadDao are matched by name onto the shown items.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.gc.popgame.R;
import cn.gc.popgame.adapter.CommonGameListAdapter;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.beans.GameListBean;
import cn.gc.popgame.beans.PageFormatBean;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.handler.GameNoProgressHandler;
import cn.gc.popgame.tools.db.dao.DownloadDao;
import cn.gc.popgame.ui.view.CustomDialog;
import cn.gc.popgame.ui.view.DropDownListView;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.AnimateFirstDisplayListener;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.ImageUtils;
import cn.gc.popgame.utils.StringUtils;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*同一界面，展示多种开服表*/
public class GameListActivity extends BaseActivity implements TopBar.OnTopBarListener {

    private CustomDialog cdialog = null;
    CommonGameListAdapter gameInfoAdapter;

    /**
     * pageCount, totleCount and hasLoadedCount belong to each open instance of this screen.
     * initView resets pageCount to 1, and each accepted page moves it forward.
     */
    private int pageCount;
    private int totleCount = 0;
    private int hasLoadedCount = 0;
    GameNoProgressHandler gameHandler;
    /**
     * Pages are only appended to this list, never replaced; the adapter is built on it and item
     * clicks read it by position.
     */
    List<DownloadAppItem> gameInfos = new ArrayList<DownloadAppItem>();
    private String game_type = "";
    private String game_list_title = "";
    private String gameHallState = "";
    /**
     * Sent as the id of every 50007 request and as the type of the week/month request;
     * transformationGameType may overwrite it.
     */
    private String rankId = "";
    /**
     * This belongs to each instance too. It is set once in initView from the intent extras and reused for every
     * later page request.
     */
    private int classfily_type;


    // 顶部自定义导航条
    TopBar topBar;
    DropDownListView gameListView;
    // 顶部图片控件
    ImageView topViewLayout;

    DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /* 客户端下载广播变量*/
    DownloadDao downloadDao;
    /**
     * Snapshot of the download table, re-read on each broadcast; updateGameItemState copies its
     * rows onto the shown items.
     */
    List<DownloadAppItem> dataBaseAppItems;
    DownloadSharePreferenceUtil downloadPreference;
    /**
     * Listens for the action named by downloadPreference.getDownloadFinish(). It is registered in
     * initView and unregistered in onDestroy. Delivery runs on the main thread, so downloadDao,
     * which is created later in initView, is already set before any onReceive.
     */
    private BroadcastReceiver downloadBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            /*应用完成下载 写入完成动作*/
            dataBaseAppItems = new ArrayList<DownloadAppItem>();
            // Re-reads the whole table so that states written since the last read reach the list.
            dataBaseAppItems = downloadDao.find();
            updateGameItemState();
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

        // Paging restarts at page 1; setGameListAdapter advances it only after a non-empty page.
        pageCount = 1;
        game_list_title = getIntent().getStringExtra("title");
        game_type = getIntent().getStringExtra("type");

        gameHallState = getIntent().getStringExtra("states");
        // rankId is read before the mapping because the state 2 branch of transformationGameType
        // reads it.
        rankId = getIntent().getStringExtra("id");
        classfily_type = transformationGameType(game_type, gameHallState);

        options = ImageUtils.getDisplayImageOptions(R.drawable.default_loading, R.drawable.default_loading, R.drawable.default_loading, true, true);

        IntentFilter downloadIntentFilter = new IntentFilter();
        downloadIntentFilter.addAction(downloadPreference.getDownloadFinish());
        registerReceiver(downloadBroadcastReceiver, downloadIntentFilter);

        downloadDao = new DownloadDao(this);
        // Initial snapshot, so the first page can be merged before any broadcast arrives.
        dataBaseAppItems = downloadDao.find();


        gameHandler = new GameNoProgressHandler(this);
        // 顶部构建
        topBar = (TopBar) findViewById(R.id.title);
        topBar.setOnTopBarListener(this);
        topBar.setRightAllBntStatus(false);
        topBar.setLeftBnt(R.drawable.back_style);
        topBar.topbarLineImageStatus(false);
        topBar.setCenterText(game_list_title);


        topViewLayout = (ImageView) findViewById(R.id.show_top_view);
        gameListView = (DropDownListView) findViewById(R.id.play_method_list_view);
        // Sends the first page request; an unmapped code instead shows an error and finishes the
        // screen.
        classifyGameShow(classfily_type);

        gameInfoAdapter = new CommonGameListAdapter(GameListActivity.this, gameInfos);
        gameListView.setAdapter(gameInfoAdapter);
        gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {


                Intent intent = new Intent(GameListActivity.this, GameDetailInfoActivity.class);
                // Assumes row positions line up with gameInfos.
                intent.putExtra("id", gameInfos.get(position).getId());
                UtilTools.startActivityByCheckNetWork(GameListActivity.this, intent);
            }
        });
        gameListView.setOnBottomListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks for the next page only while the last reply left hasMore true; by then
                // pageCount has already been advanced.
                if (gameListView.isHasMore()) {
                    classifyGameShow(classfily_type);
                }
            }
        });


        gameListView.setOnScrollListener(onScrollListener);
    }

    /*根据传入的类型与状态映射出列表分类*/
    private int transformationGameType(String game_type, String gameHallState) {
        // Empty extras count as 0, and non-numeric text throws NumberFormatException here.
        // Examples: states "1" with type "4" gives 7; states "2" with id "9" gives 3; states "3"
        // gives 4 whatever the type. Any pair with no branch, such as states "1" with type "2",
        // stays 0, which classifyGameShow rejects.
        int state = StringUtils.isEmpty(gameHallState) ? 0 : Integer.parseInt(gameHallState);
        int type = StringUtils.isEmpty(game_type) ? 0 : Integer.parseInt(game_type);
        int classfily_type = 0;
        switch (state) {
            case 1:
                if (type == 1) {
                    classfily_type = 5;
                    // For state 1 with type 1, the type string also replaces rankId, so it becomes
                    // the id sent with every later request.
                    rankId = game_type;
                } else if (type == 4) {
                    classfily_type = 7;
                }
                break;
            case 2:
                int rankId_type_value = StringUtils.isEmpty(rankId) ? 0 : Integer.parseInt(rankId);
                // Ids 5 and 6 both lead to code 8, the week/month list; ids 7 to 9 map to codes 1
                // to 3.
                if (rankId_type_value == 5) {
                    classfily_type = 8;
                } else if (rankId_type_value == 6) {
                    classfily_type = 8;
                } else if (rankId_type_value == 7) {
                    classfily_type = 1;
                } else if (rankId_type_value == 8) {
                    classfily_type = 2;
                } else if (rankId_type_value == 9) {
                    classfily_type = 3;
                }
                break;
            case 3:
                classfily_type = 4;
                break;
        }
        return classfily_type;
    }


    /**
     * Hides the header image before each request; only a 100035 reply with a pic_url shows it
     * again. The page size of 20 must match the pageCount * 20 count in setGameListAdapter.
     */
    private void getNewGameList(String type, String id) {
        topViewLayout.setVisibility(View.GONE);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", type);
        map.put("id", id);
        map.put("page", pageCount + "");
        map.put("size", "20");
        gameHandler.stratAction(map, "50007", "http://api.example/i.php?a=50007");

    }

    private void getWeekMonthList(String id) {
        topViewLayout.setVisibility(View.GONE);
        Map<String, Object> map = new HashMap<String, Object>();
        // This request carries rankId as its type and sends no id.
        map.put("type", id);
        map.put("page", pageCount + "");
        map.put("size", "20");
        gameHandler.stratAction(map, "50013", "http://api.example/i.php?a=50013");
    }

    /**
     * Wraps a code and a payload in a Message, so handleMessage runs on the thread whose Looper
     * handler bound to when the activity was built. This lets results produced on other threads
     * reach the views.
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
            System.out.println(result);
            switch (msg.what) {
                // Only shows a toast; hasMore and the bottom-load state are left as they were.
                case 400:
                    showToast(pRes.getString(R.string.request_network_fail), 1);
                    break;

                // This reply shape nests the page inside a GameListBean, which also carries the
                // pic_url for the header image.
                case 100035:
                    try {
                        ResultData<GameListBean<PageFormatBean<DownloadAppItem>>> resultData = new ResultData<GameListBean<PageFormatBean<DownloadAppItem>>>();
                        Type gameType = new TypeToken<ResultData<GameListBean<PageFormatBean<DownloadAppItem>>>>() {
                        }.getType();
                        ResultData<GameListBean<PageFormatBean<DownloadAppItem>>> gameDatas = GsonUtil.fromJson(result, gameType);
                        // Status 1 carries data and status 0 shows a toast; any other status
                        // leaves the screen unchanged.
                        if (gameDatas.getStatus() == 1) {
                            // A null data or a total of 0 ends paging without touching the list.
                            // If the inner page is null, getData().getData() throws and control
                            // lands in the catch.
                            if (gameDatas.getData() != null && gameDatas.getData().getData().getTotal() != 0) {

                                downloadTopImg(gameDatas.getData().getPic_url());
                                PageFormatBean<DownloadAppItem> gameInfoPage = gameDatas.getData().getData();
                                setGameListAdapter(gameInfoPage);
                            } else {
                                // 页面现实没有更多数据哟
                                gameListView.setHasMore(false);
                                gameListView.onBottomComplete();
                            }

                        } else if (gameDatas.getStatus() == 0) {
                            showToast(pRes.getString(R.string.request_network_fail), 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parse or null failure re-attaches the same adapter and stops further
                        // page requests.
                        gameListView.setAdapter(gameInfoAdapter);
                        gameListView.setHasMore(false);
                        gameListView.onBottomComplete();

                    }
                    break;

                // Handled like 100035, but the page sits directly under data and there is no
                // header image.
                case 100036:
                    try {

                        ResultData<PageFormatBean<DownloadAppItem>> resultDatas = new ResultData<PageFormatBean<DownloadAppItem>>();
                        Type otherType = new TypeToken<ResultData<PageFormatBean<DownloadAppItem>>>() {
                        }.getType();
                        ResultData<PageFormatBean<DownloadAppItem>> otherDatas = GsonUtil.fromJson(result, otherType);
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
                        e.printStackTrace();
                        gameListView.setAdapter(gameInfoAdapter);
                        gameListView.setHasMore(false);
                        gameListView.onBottomComplete();
                    }
                    break;

                // Same flat shape as 100036; the catch here does not print the exception.
                case 100051:
                    try {

                        ResultData<PageFormatBean<DownloadAppItem>> weekMonthResult = new ResultData<PageFormatBean<DownloadAppItem>>();
                        Type weekMonthType = new TypeToken<ResultData<PageFormatBean<DownloadAppItem>>>() {
                        }.getType();
                        ResultData<PageFormatBean<DownloadAppItem>> weekMonthDatas = GsonUtil.fromJson(result, weekMonthType);
                        if (weekMonthDatas.getStatus() == 1) {
                            if (weekMonthDatas.getData() != null && weekMonthDatas.getData().getTotal() != 0) {
                                PageFormatBean<DownloadAppItem> gameInfoPage = weekMonthDatas.getData();
                                setGameListAdapter(gameInfoPage);
                            } else {
                                // 页面现实没有更多数据哟
                                gameListView.setHasMore(false);
                                gameListView.onBottomComplete();
                            }
                        } else if (weekMonthDatas.getStatus() == 0) {
                            showToast(pRes.getString(R.string.request_network_fail), 1);
                        }
                    } catch (Exception e) {
                        gameListView.setAdapter(gameInfoAdapter);
                        gameListView.setHasMore(false);
                        gameListView.onBottomComplete();
                    }
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * Appends one page and decides whether another exists by comparing pageCount * 20 with the
     * total. With a total of 45: page 1 gives 20 < 45, so hasMore is true and pageCount becomes 2;
     * page 2 gives 40, and pageCount becomes 3; page 3 gives 60 >= 45, so hasMore turns false and
     * pageCount stays 3.
     */
    private void setGameListAdapter(PageFormatBean<DownloadAppItem> gameInfoPage) {


        totleCount = UtilTools.transferDataCount(gameInfoPage.getTotal());

        if (totleCount != 0) {

            /*没下载之前的主动修改initState*/
            List<DownloadAppItem> items = gameInfoPage.getData();
            // Each new item starts as not downloaded; updateGameItemState below then restores the
            // stored state for names found in the download table.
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

            // Runs after the append so that the new page's items are matched too.
            updateGameItemState();

        } else {

            // 页面现实没有更多数据哟
            gameListView.setHasMore(false);
            gameListView.onBottomComplete();
        }

    }


    /**
     * For each stored row, finds the first shown item with the same name and copies its URL, file
     * path, state, package name and progress onto it. Because of the inner break, a later shown
     * item with the same name keeps its reset state. The work grows with table size times list
     * size.
     */
    private void updateGameItemState() {
        List<DownloadAppItem> list = gameInfoAdapter.getItems();
        if (dataBaseAppItems.size() != 0 && gameInfoAdapter != null) {
            for (DownloadAppItem item : dataBaseAppItems) {
                for (DownloadAppItem adapterItem : list) {
                    String itemName = item.getName();
                    String adapterItemName = adapterItem.getName();
                    if (itemName.equals(adapterItemName)) {
                        adapterItem.setGame_url(item.getGame_url());
                        adapterItem.setFilePath(item.getFilePath());
                        adapterItem.setDownloadState(item.getDownloadState());
                        adapterItem.setPackageName(item.getPackageName());
                        adapterItem.setPercentage(item.getPercentage());
                        adapterItem.setProgressCount(item.getProgressCount());

                        adapterItem.setCurrentProgress(item.getCurrentProgress());
                        break;
                    }
                }
            }
            gameInfoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Codes 1 to 7 go out as the type of request 50007, with rankId as the id; 8 requests the
     * week/month list, and 9 sends type 6. Any other code, including the 0 that
     * transformationGameType returns when nothing matches, shows an error toast and finishes the
     * screen. Example: states "2" with id "7" gives code 1, so the call is getNewGameList("1",
     * "7").
     */
    private void classifyGameShow(int typeCode) {
        switch (typeCode) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                getNewGameList(typeCode + "", rankId);
                break;
            case 8:
                getWeekMonthList(rankId);
                break;
            case 9:
                getNewGameList(6 + "", rankId);
                break;
            default:
                showToast(getResources().getString(R.string.error_type), 0);
                AppManager.getAppManager().finishActivity();

                break;
        }
    }


    /**
     * An empty url hides the header. Otherwise the header is shown and loaded with its own
     * options, using carousel_bg_image as the placeholder.
     */
    private void downloadTopImg(String url) {
        if (StringUtils.isEmpty(url)) {
            topViewLayout.setVisibility(View.GONE);
        } else {
            DisplayImageOptions options = ImageUtils.getDisplayImageOptions(R.drawable.carousel_bg_image, R.drawable.carousel_bg_image, R.drawable.carousel_bg_image, false, true);
            topViewLayout.setVisibility(View.VISIBLE);
            imageLoader.displayImage(url, topViewLayout, options, animateFirstListener);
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

    /**
     * Drops the image memory cache each time scrolling comes to rest; fling and the other states
     * do nothing.
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {


        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    if (imageLoader != null) {
                        imageLoader.clearMemoryCache();
                    }
                    break;
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };


}
