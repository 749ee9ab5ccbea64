/*
 * Drives a game search screen with four views, a hot-word grid, a suggestion list, a paged result
 * list and an empty-state text, of which changeViewVisable shows one at a time. Edits to the
 * search box flow through the TextWatcher into searchResourceAuto. That method asks for
 * suggestions (page 1, size 10, empty type), or for a 20-per-page keyword search when
 * isSearchDetail and isSearchInfo are both set. Replies reach handler as messages, where Gson
 * parses them into infoList, downloadAppItems or hotWordsList. The static isSearchingDetailList
 * flag blocks a second keyword search while one is in flight, and pageCount drives paging of the
 * result list.
 */
package cn.gc.popgame.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.adapter.CommonGameListAdapter;
import cn.gc.popgame.adapter.DynamicSearchAdapter;
import cn.gc.popgame.adapter.SearchHotWordsAdapter;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.beans.PageFormatBean;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.beans.SearchResourceBean;
import cn.gc.popgame.handler.GameNoProgressHandler;
import cn.gc.popgame.tools.db.dao.DownloadDao;
import cn.gc.popgame.ui.view.DropDownListView;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;
import cn.gc.popgame.utils.DownloadSpaceClick;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.StringUtils;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResourceNewActivity extends BaseActivity {
    CommonGameListAdapter commonGameListAdapter;// 游戏搜索后适配
    ImageButton deleteKeyButton;// 清空搜索框中的关键词
    List<DownloadAppItem> downloadAppItems; // 下载应用对象
    DownloadDao downloadDao; // 下载应用数据库操作类
    DownloadSharePreferenceUtil downloadPreference;// 下载信息处理
    DynamicSearchAdapter dynamicSearchAdapter; // 联想
    GameNoProgressHandler gameHandler;// 处理联网请求并解析返回的数据
    GridView gridView;// 显示热词
    LinearLayout hotWordLayout;// 装热词的布局
    List<SearchResourceBean> hotWordsList; // 热词
    List<SearchResourceBean> infoList; // 联想结果
    TextView nothingTextView;// 显示无内容
    ImageView returnButton;// 标题栏返回
    ImageView searchIconImageView;// 搜索图标
    EditText searchKeyWrodText;// 关键字
    DropDownListView showDetailListView;
    DropDownListView showSimpleListView;
    RelativeLayout titleLayout;
    List<String> keyWordList = new ArrayList<String>();
    /**
     * Static, so every instance of this activity shares it. It is reset to 1 whenever a new search
     * starts and is advanced by addSearchDetailResourceList after each page that leaves more to
     * load.
     */
    private static int pageCount; // 请求页第几页
    // 记录已加载数据数量
    private static int hasLoadedCount = 0;
    /**
     * Total taken from the latest reply; it is compared with hasLoadedCount to decide whether
     * another page exists.
     */
    private static int totalCount;
    static boolean canSearchNextResult = true;
    /** 是否正在搜索详细结果 */
    static boolean isSearchingDetailList = false;
    /**
     * Selects the parser handler uses for a search reply: true reads DownloadAppItem results,
     * false reads suggestions.
     */
    private boolean isSearchDetail = false;
    String keyWords = new String();
    /**
     * Last keyword sent by the search button or a suggestion tap; the search button ignores a
     * repeat of it.
     */
    String oldKeyWords = new String();
    /**
     * Set together with isSearchDetail so that the next searchResourceAuto call runs a keyword
     * search instead of fetching suggestions. searchResourceAuto clears it once that search is
     * sent.
     */
    private boolean isSearchInfo = false;
    /**
     * Refreshes the download state of the shown results when a download-finished broadcast
     * arrives, but skips the refresh while the adapter is already updating.
     */
    private BroadcastReceiver downloadBroadcastReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
	    if (commonGameListAdapter != null) {
		if (!commonGameListAdapter.isUpdateLoading()) {
		    commonGameListAdapter.updateGameItemState();
		}
	    }
	}
    };

    private TextWatcher watcher = new TextWatcher() {

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
		int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
		int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	    // 获取关键信息
	    keyWords = s.toString();
	    pageCount = 1;
	    // Any edit, including one made by setText, ends the in-flight guard so the next search or
	    // suggestion tap is accepted again. A keyword search started below sets it again.
	    isSearchingDetailList = false;
	    // 联想
	    searchResourceAuto();
	    if (keyWords.length() > 0) {
		deleteKeyButton.setVisibility(View.VISIBLE);
	    } else {
		deleteKeyButton.setVisibility(View.GONE);
	    }
	}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.search_resource_new_activity);
	initView();
    }

    private void initView() {
	pageCount = 1;
	totalCount = 0;
	returnButton = (ImageView) findViewById(R.id.topbar_left_button);
	returnButton.setOnClickListener(searchKeyClickListener);
	nothingTextView = (TextView) findViewById(R.id.nothing_found);
	downloadDao = new DownloadDao(this);
	infoList = new ArrayList<SearchResourceBean>();
	hotWordsList = new ArrayList<SearchResourceBean>();
	downloadAppItems = new ArrayList<DownloadAppItem>();
	gameHandler = new GameNoProgressHandler(this);

	// 处理下载完成广播,刷新页面
	IntentFilter downloadIntentFilter = new IntentFilter();
	downloadPreference = new DownloadSharePreferenceUtil(this, "download");
	// 只需要监听完成广播即可
	downloadIntentFilter.addAction(downloadPreference.getDownloadFinish());
	// Paired with unregisterReceiver in onDestroy.
	registerReceiver(downloadBroadcastReceiver, downloadIntentFilter);

	// 搜索框中的监听
	searchKeyWrodText = (EditText) findViewById(R.id.key_words);
	// 编辑内容变化监听
	searchKeyWrodText.addTextChangedListener(watcher);
	// 搜索事件监听
	searchKeyWrodText.setOnEditorActionListener(onKey);

	hotWordLayout = (LinearLayout) findViewById(R.id.hot_word_show);
	deleteKeyButton = (ImageButton) findViewById(R.id.delete_key);
	deleteKeyButton.setOnClickListener(searchKeyClickListener);
	deleteKeyButton.setVisibility(View.GONE);

	titleLayout = (RelativeLayout) findViewById(R.id.search_word);

	searchIconImageView = (ImageView) findViewById(R.id.search_button);
	searchIconImageView.setOnClickListener(searchKeyClickListener);

	gridView = (GridView) findViewById(R.id.hot_words_grid);
	gridView.setOnItemClickListener(hotWordsOnItemClickListener);
	isSearchingDetailList = false;
	// Both list views must exist before changeViewVisable runs, since every state sets their
	// visibility.
	initGameSearchResourceList();
	addSearchResourceList();
	// 联网获取服务器端数据
	getHotWords();
	// Runs right after getHotWords switched to the empty view, so the hot-word layout is what
	// shows while that request is out.
	changeViewVisable(0);
    }

    private void addSearchResourceList() {

	showSimpleListView = (DropDownListView) findViewById(R.id.search_hot_words_list_view);
	showSimpleListView.setBackgroundColor(Color.TRANSPARENT);
	dynamicSearchAdapter = new DynamicSearchAdapter(infoList, this);
	showSimpleListView.setAdapter(dynamicSearchAdapter);
	showSimpleListView.setOnItemClickListener(searchResultOnItemClickListener);

	// The suggestion list never pages, so its bottom footer is turned off and marked complete.
	showSimpleListView.setOnBottomStyle(false);
	showSimpleListView.setHasMore(false);
	showSimpleListView.onBottomComplete();

    }

    /**
     * 初始化显示的热词
     */
    private void getHotWords() {
	// 显示"努力加载"
	changeViewVisable(3);
	sendHotWordsRequest();
    }

    /**
     * 发送热词请求
     */
    private void sendHotWordsRequest() {
	int showPageCount = 1;
	Map<String, Object> map = new HashMap<String, Object>();
	map.put("page", showPageCount + "");
	map.put("size", "20");// 先固定显示20个
	// Requests the first page of 20 hot words through gameHandler; nothing is sent for later
	// pages.
	gameHandler.stratAction(map, "50045", "http://api.example/i.php?a=50045");
    }

    /**
     * 发送联想请求
     */
    private void searchResourceAuto() {
	// 判断是否有关键词和网络
	if (!TextUtils.isEmpty(keyWords)
		&& UtilTools.isOpenNetwork(SearchResourceNewActivity.this)) {
	    // 表示服务于界面的点击搜索按钮事件
	    if (isSearchDetail && isSearchInfo) {
		// Reached only when a suggestion tap or the IME search key set both flags beforehand. The
		// search restarts at page 1 and raises the in-flight guard.
		pageCount = 1;
		isSearchingDetailList = true;
		searchResultByKeyWord(keyWords);
		// 搜索完重置标志为false
		isSearchInfo = false;
	    } else {
		// Any other edit counts as typing, so isSearchDetail is cleared and handler parses the
		// reply as suggestions.
		isSearchDetail = false;
		getSearchResource(1, 10, keyWords, "");
	    }
	} else {
	    // 显示热词
	    pageCount = 1;
	    isSearchDetail = false;
	    changeViewVisable(0);
	}
    }

    /**
     * 隐藏键盘
     * 
     */
    private void hideKeyBord() {
	InputMethodManager imm = (InputMethodManager) searchKeyWrodText
		.getContext().getSystemService(INPUT_METHOD_SERVICE);
	if (imm.isActive()) {
	    imm.hideSoftInputFromWindow(searchKeyWrodText
		    .getApplicationWindowToken(), 0);
	}
    }

    private void initGameSearchResourceList() {
	pageCount = 1;
	showDetailListView = (DropDownListView) findViewById(R.id.search_result_list_view);
	// Tapping the list's bottom control loads the next page of the current keyword. pageCount was
	// already advanced when the previous page arrived.
	showDetailListView.setOnBottomListener(new OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		if (showDetailListView.isHasMore()) {
		    // 已经到底部,需要继续加载同一个关键词下的数据
		    searchResultByKeyWord(keyWords);
		}
	    }
	});
	commonGameListAdapter = new CommonGameListAdapter(this,downloadAppItems);
	showDetailListView.setOnBottomStyle(true);
	showDetailListView.setAdapter(commonGameListAdapter);
	showDetailListView.setOnItemClickListener(searchDetailItemClickListener);
    }

    /**
     * 点击联想项后,以该名称作为关键词搜索
     */
    private OnItemClickListener searchResultOnItemClickListener = new OnItemClickListener() {

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
		long arg3) {

	    // An out-of-range position makes infoList.get throw; the exception is only logged.
	    try {
		hideKeyBord();
		if (!isSearchingDetailList) {
		    isSearchingDetailList = true;
		    isSearchDetail = true;
		    isSearchInfo = true;
		    // 调用搜索请求,刷新数据
		    String name = infoList.get(position).getName();
		    // 清除已加载数据
		    downloadAppItems.clear();
		    oldKeyWords = name;
		    // setText is what starts the search. It fires afterTextChanged, which clears the guard
		    // and calls searchResourceAuto; with isSearchDetail and isSearchInfo already set, that
		    // call searches for the tapped name. For this reason the flags must be set before this
		    // line.
		    searchKeyWrodText.setText(name);
		    // 设置光标
		    searchKeyWrodText.setSelection(name.length());
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    };
    
    private OnItemClickListener hotWordsOnItemClickListener = new OnItemClickListener() {

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
		long arg3) {

	    Intent intent = new Intent(SearchResourceNewActivity.this,
		    GameDetailInfoActivity.class);
	    // The hot word's id opens its detail screen directly; no search is run.
	    intent.putExtra("id", hotWordsList.get(arg2).getId());
	    UtilTools.startActivityByCheckNetWork(
		    SearchResourceNewActivity.this, intent);
	}
    };

    /**
     * Wraps the flag and payload in a Message and sends it to handler. The parsing and view
     * updates then run on the looper thread handler was created on, which is the thread that built
     * the activity.
     */
    public void viewRefresh(int flag, Object obj) {
	Message msg = new Message();
	msg.obj = obj;
	msg.what = flag;
	handler.sendMessage(msg);
    }

    /**
     * 搜索页的点击事件
     */
    private DownloadSpaceClick searchKeyClickListener = new DownloadSpaceClick() {
	@Override
	public void onSpaceClick(View v) {
	    switch (v.getId()) {
	    case R.id.topbar_left_button:
		SearchResourceNewActivity.this.finish();
		break;
	    case R.id.search_button:
		hideKeyBord();

		// While a keyword search is in flight, the button only hides the keyboard.
		if (!isSearchingDetailList) {
		    keyWords = searchKeyWrodText.getText().toString();
		    pageCount = 1;
		    if (StringUtils.isEmpty(keyWords)) {
			Toast.makeText(getApplicationContext(),
				getString(R.string.search_key_words_not_null),
				Toast.LENGTH_SHORT).show();
		    } else {
			// Pressing search twice on an unchanged keyword sends only one request. This path
			// calls searchResultByKeyWord directly rather than going through searchResourceAuto.
			if (!oldKeyWords.equals(keyWords)) {
			    isSearchingDetailList = true;
			    oldKeyWords = keyWords;
			    isSearchDetail = true;
			    isSearchInfo = true;
			    // 清除旧数据
			    downloadAppItems.clear();
			    searchResultByKeyWord(keyWords);
			}
		    }
		}

		break;
	    case R.id.delete_key:
		// Clearing the text goes through afterTextChanged, which hides this button and shows the
		// hot words.
		searchKeyWrodText.setText("");
		break;
	    default:
		break;
	    }
	}
    };

    TextView.OnEditorActionListener onKey = new TextView.OnEditorActionListener() {
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	    // The IME search key reuses searchResourceAuto, so empty text or no network shows the hot
	    // words. Unlike the search button, it does not update oldKeyWords.
	    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		hideKeyBord();
		// 开始请求
		if (!isSearchingDetailList) {
		    keyWords = searchKeyWrodText.getText().toString();
		    isSearchDetail = true;
		    isSearchInfo = true;
		    // 清除旧数据
		    downloadAppItems.clear();
		    searchResourceAuto();
		}
		// Returning true consumes the action so the editor does not handle it further.
		return true;
	    }
	    return false;
	}
    };

    private void searchResultByKeyWord(String keyWord) {
	// Always asks for 20 items with type 1. The 20 must match the page size that
	// addSearchDetailResourceList multiplies by.
	getSearchResource(pageCount, 20, keyWord, "1");
    }

    Handler handler = new Handler() {
	public void handleMessage(android.os.Message msg) {
	    String json = msg.obj.toString();
	    // The dialog is dismissed for every message, before the flag is checked.
	    dismissDialog();
	    switch (msg.what) {
	    // 出错
	    case 400:
		 toast(getString(R.string.request_network_fail));
		break;
	    case 100041:// 关键字搜索及联想
		try {
		    // Both kinds of search reply arrive under this case; isSearchDetail picks which Gson
		    // type to parse with.
		    if (isSearchDetail) {
			ResultData<PageFormatBean<DownloadAppItem>> pmrd = new ResultData<PageFormatBean<DownloadAppItem>>();
			Type pmType = new TypeToken<ResultData<PageFormatBean<DownloadAppItem>>>() {
			}.getType();
			pmrd = (ResultData<PageFormatBean<DownloadAppItem>>) GsonUtil.gson
				.fromJson(json, pmType);
			// Runs before the early return, so the footer is completed even for a dropped reply.
			showDetailListView.onBottomComplete();
			// A missing data block, or a data type of 0, is dropped without touching
			// downloadAppItems.
			if (pmrd.getData() == null
				|| pmrd.getData().getType() == 0) {
			    isSearchingDetailList = false;
			    return;
			}
			if (pmrd.getStatus() == 1) {
			    nothingTextView.setVisibility(View.GONE);
			    addSearchDetailResourceList(pmrd.getData());
			} else if (pmrd.getStatus() == 0) {
			    toast(getString(R.string.request_network_fail));
			}
			// A parsed detail response ends the in-flight guard, including one dropped by the early
			// return above.
			isSearchingDetailList = false;
		    } else {
			// 联想
			ResultData<PageFormatBean<SearchResourceBean>> pmrd = new ResultData<PageFormatBean<SearchResourceBean>>();
			Type pmType = new TypeToken<ResultData<PageFormatBean<SearchResourceBean>>>() {
			}.getType();
			pmrd = (ResultData<PageFormatBean<SearchResourceBean>>) GsonUtil.gson
				.fromJson(json, pmType);
			// In suggestion mode, replies whose data type is 1 are dropped and infoList is left as
			// it was.
			if (pmrd.getData() != null
				&& pmrd.getData().getType() == 1)
			    return;
			if (pmrd.getStatus() == 1) {
			    addSearchSimpleResourceList(pmrd.getData());
			} else if (pmrd.getStatus() == 0) {
			    toast(getString(R.string.request_network_fail));
			}
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		    // 显示网络错误
		    toast(getString(R.string.request_network_fail));
		}

		break;
	    case 100042:// 获取服务器热词
		try {
		    ResultData<PageFormatBean<SearchResourceBean>> pmrd = new ResultData<PageFormatBean<SearchResourceBean>>();
		    Type pmType = new TypeToken<ResultData<PageFormatBean<SearchResourceBean>>>() {
		    }.getType();
		    pmrd = (ResultData<PageFormatBean<SearchResourceBean>>) GsonUtil.gson
			    .fromJson(json, pmType);
		    if (pmrd.getStatus() == 1) {
			// Replaces the list reference, and the grid's click listener reads ids from this new
			// list by position.
			hotWordsList = pmrd.getData().getData();
			gridView.setAdapter(new SearchHotWordsAdapter(
				hotWordsList, SearchResourceNewActivity.this));
		    } else if (pmrd.getStatus() == 0) {
			 // 显示网络错误
			 toast(getString(R.string.request_network_fail));
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		    // 显示网络错误
		    toast(getString(R.string.request_network_fail));
		}
		break;
	    default:
		break;
	    }
	}
    };

    private OnItemClickListener searchDetailItemClickListener = new OnItemClickListener() {
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
		long arg3) {
	    // Positions past the end of downloadAppItems, such as a footer row, are let through when
	    // no search is running. There downloadAppItems.get throws and the exception is only
	    // logged.
	    if (position <= downloadAppItems.size() - 1
		    || !isSearchingDetailList) {
		// 跳转的Activity
	    	try{
	    		Intent intent = new Intent(SearchResourceNewActivity.this,GameDetailInfoActivity.class);
			intent.putExtra("id", downloadAppItems.get(position).getId());
			UtilTools.startActivityByCheckNetWork(SearchResourceNewActivity.this, intent);
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	    }
	}
    };
    
    /**
     * Shared by suggestions and keyword search; only page, size and type differ between the two.
     */
    private void getSearchResource(int pageCount, int pageSize, String keyWord,
	    String type) {
	Map<String, Object> map = new HashMap<String, Object>();
	map.put("page", pageCount + "");
	map.put("size", pageSize + "");
	map.put("type", type);// 1为关键字搜索，空为联想
	map.put("keyword", keyWord);// 关键字
	gameHandler.stratAction(map, "50030", "http://api.example/i.php?a=50030");
    }

    /**
     * 联想显示
     * 
     * @param data
     */
    private void addSearchSimpleResourceList(
	    PageFormatBean<SearchResourceBean> data) {
	totalCount = UtilTools.transferDataCount(data
		.getTotal());
	// With no matches the empty view is shown and infoList keeps its earlier entries, because
	// adding an empty list changes nothing.
	if (totalCount == 0) {
	    showDetailListView.setHasMore(false);
	    showSimpleListView.onBottomComplete();
	    // 说明没有数据显示努力加载
	    changeViewVisable(3);
	    infoList.addAll(new ArrayList<SearchResourceBean>());
	} else {
	    changeViewVisable(1);
	    // 清空已加载数据
	    infoList.clear();
	    infoList.addAll(data.getData());
	}
	dynamicSearchAdapter.notifyDataSetChanged();
	showSimpleListView.setHasMore(false);
	showSimpleListView.onBottomComplete();
    }

    /**
     * 显示实际
     * 
     * @param data
     */
    private void addSearchDetailResourceList(
	    PageFormatBean<DownloadAppItem> data) {
	totalCount = UtilTools.transferDataCount(data
		.getTotal());
	// 已加载的数据
	if (pageCount == 1) {
	    if (downloadAppItems.size() > 0)
		downloadAppItems.clear();
	}
	if (totalCount == 0) {
	    showDetailListView.setHasMore(false);
	    showDetailListView.onBottomComplete();
	    changeViewVisable(3);
	    downloadAppItems.addAll(new ArrayList<DownloadAppItem>());
	} else {
	    changeViewVisable(2);
	    downloadAppItems.addAll(data.getData());
	}
	commonGameListAdapter.notifyDataSetChanged();
	// Example with a total of 45: page 1 gives 20 < 45, so more is shown and pageCount becomes 2.
	// Page 2 gives 40 < 45, so pageCount becomes 3. Page 3 gives 60 ≥ 45, so paging stops.
	hasLoadedCount = pageCount * 20;// 已经加载的数据量
	if (hasLoadedCount < totalCount) {
		showDetailListView.setHasMore(true);
		pageCount += 1;
	} else {
		showDetailListView.setHasMore(false);
	}
	showDetailListView.onBottomComplete();
	// Refreshes download states for the items just added.
	commonGameListAdapter.updateGameItemState();
    }

    /**
     * Each state from 0 to 3 shows exactly one of the four views and hides the other three; any
     * other value leaves them unchanged.
     */
    private void changeViewVisable(int state) {
	switch (state) {
	case 0:// 显示热词
	    hotWordLayout.setVisibility(View.VISIBLE);
	    showDetailListView.setVisibility(View.GONE);
	    nothingTextView.setVisibility(View.GONE);
	    showSimpleListView.setVisibility(View.GONE);
	    break;
	case 1:// 显示联想
	    hotWordLayout.setVisibility(View.GONE);
	    showDetailListView.setVisibility(View.GONE);
	    nothingTextView.setVisibility(View.GONE);
	    showSimpleListView.setVisibility(View.VISIBLE);
	    break;
	case 2:// 显示搜索内容
	    hotWordLayout.setVisibility(View.GONE);
	    showDetailListView.setVisibility(View.VISIBLE);
	    nothingTextView.setVisibility(View.GONE);
	    showSimpleListView.setVisibility(View.GONE);
	    break;
	case 3:// 显示空视图
	    hotWordLayout.setVisibility(View.GONE);
	    showDetailListView.setVisibility(View.GONE);
	    nothingTextView.setVisibility(View.VISIBLE);
	    showSimpleListView.setVisibility(View.GONE);
	default:
	    break;
	}
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// The guard is static, so it is reset here; otherwise a search left in flight would block
	// searching in the next instance of this screen.
	isSearchingDetailList = false;
	unregisterReceiver(downloadBroadcastReceiver);
    }

}
