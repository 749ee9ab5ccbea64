/*
 * Search screen that keeps up to 10 past keywords as one comma-joined string in SharedPreferences
 * and shows them as rows when no search is active. The search button records the keyword, resets
 * paging and requests the first page of 20 results through GameNoProgressHandler. Replies come in
 * through viewRefresh and the handler field, which parses them and calls addSearchResourceList to
 * append rows and set whether more pages exist. The list's bottom listener then requests later
 * pages with the same keyword. Rows with an empty id are history words that fill the search box;
 * rows with an id open a game, gift or news screen.
 */
package cn.gc.popgame.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.PageFormatBean;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.beans.SearchResourceBean;
import cn.gc.popgame.handler.GameNoProgressHandler;
import cn.gc.popgame.ui.view.ColorFulTextView;
import cn.gc.popgame.ui.view.DropDownListView;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.StringUtils;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索界面
 */
public class SearchResourceActivity extends BaseActivity implements TopBar.OnTopBarListener {

	TopBar topBar;
	EditText searchKeyWrodText;
	Button deleteKeyButton;
	ImageView searchIconImageView;
	DropDownListView showResultListView;
	Button clearAllHistory;// 清除所有历史记录

	List<String> keyWordList = new ArrayList<String>();// 关键字列表
	TextView nothingTextView;
	private SharedPreferences sp;
	private static boolean isHistoryWord = true;
	GameNoProgressHandler gameHandler;

	List<SearchResourceBean> searchResourceBeans;// 搜索结果列表
	SearchKeyWordsAdapter searchKeyWordsAdapter;

	boolean isLoading = false;

	/**
	 * Static, so one value is shared by every instance of this activity; initView resets both
	 * fields each time the screen is created.
	 */
	private static int pageCount;// 页数
	private static int totalCount;// 记录总数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_resource_activity);
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// Paging starts again at page 1 with no known total, so an earlier instance cannot leave a
		// stale page number behind.
		pageCount = 1;
		totalCount = 0;
		searchResourceBeans = new ArrayList<SearchResourceBean>();
		topBar = (TopBar) findViewById(R.id.title);
		topBar.setOnTopBarListener(this);
		topBar.setRightAllBntStatus(false);
		topBar.setLeftBnt(R.drawable.back_style);
		topBar.topbarLineImageStatus(false);
		topBar.setCenterText(getString(R.string.search_key_words));
		// History lives in the private "key_word" file under the "search_key" entry, as
		// comma-terminated text such as "b,a,".
		sp = getSharedPreferences("key_word", MODE_PRIVATE);
		searchKeyWrodText = (EditText) findViewById(R.id.key_words);
		searchKeyWrodText.addTextChangedListener(watcher);
		deleteKeyButton = (Button) findViewById(R.id.delete_key);
		deleteKeyButton.setOnClickListener(this.searchKeyClickListener);
		clearAllHistory = (Button) findViewById(R.id.clear_button);
		clearAllHistory.setOnClickListener(this.searchKeyClickListener);
		searchIconImageView = (ImageView) findViewById(R.id.search_button);
		searchIconImageView.setOnClickListener(this.searchKeyClickListener);
		showResultListView = (DropDownListView) findViewById(R.id.show_history_list);
		showResultListView.setOnItemClickListener(onItemClickListener);
		// This default adapter wraps the empty result list and is used as it stands when no
		// history is stored.
		searchKeyWordsAdapter = new SearchKeyWordsAdapter(searchResourceBeans);
		nothingTextView = (TextView) findViewById(R.id.nothing_found);
		initSearchHistoty();
	}
	
	/**
	 * 显示历史记录
	 */
	private void initSearchHistoty() {
		String searchResult = sp.getString("search_key", "");
		if (!StringUtils.isEmpty(searchResult)) {
			// String.split drops trailing empty strings, so the stored "b,a," yields just
			// ["b","a"].
			String searchResults[] = searchResult.split(",");
			// keyWordList takes the same order as the rows built below, so a row position maps
			// straight to its keyword in onItemClick.
			keyWordList = changeToList(searchResults);
			clearAllHistory.setVisibility(View.VISIBLE);
			nothingTextView.setVisibility(View.GONE);
			showResultListView.setVisibility(View.VISIBLE);
			// Each history word becomes a bean with only a name and no id, which getView treats as
			// a history row.
			List<SearchResourceBean> searchRes = getResourceBeans(searchResults);
			searchKeyWordsAdapter = new SearchKeyWordsAdapter(searchRes);
			showResultListView.setAdapter(searchKeyWordsAdapter);
			showResultListView.setOnBottomStyle(false);
		} else {
			showResultListView.setAdapter(searchKeyWordsAdapter);
			showResultListView.setOnBottomStyle(false);
			// With no history, the bottom listener fetches the next page for the current box text,
			// but only while the list reports more data.
			showResultListView.setOnBottomListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String keyWord = searchKeyWrodText.getText().toString();
					if (showResultListView.isHasMore()) {
						getSearchResource(keyWord);
					}
				}});
			clearAllHistory.setVisibility(View.GONE);
		}
	}

	private List<SearchResourceBean> getResourceBeans(String[] keyStrings) {
		List<SearchResourceBean> resources = new ArrayList<SearchResourceBean>();
		for (int i = 0; i < keyStrings.length; i++) {
			SearchResourceBean searchResourceBean = new SearchResourceBean();
			searchResourceBean.setName(keyStrings[i]);
			resources.add(searchResourceBean);
		}
		return resources;
	}

	/**
	 * 关键字数组变成list
	 */
	private List<String> changeToList(String[] keyWords) {
		List<String> list = new ArrayList<String>();
		for (String string : keyWords) {
			list.add(string);
		}
		return list;
	}

	/**
	 * 关键字变成字符串
	 */
	private String makeKeyWordString() {
		if (keyWordList.size() > 0) {
			StringBuffer keyWords = new StringBuffer();
			for (String key : keyWordList) {
				keyWords.append(key + ",");
			}
			return keyWords.toString();
		}
		return "";
	}

	/**
	 * 请求搜索结果
	 * 
	 * @param keyWord
	 */
	private void getSearchResource(String keyWord) {
		// The page number comes from pageCount and the page size is fixed at 20;
		// addSearchResourceList uses that same 20 to decide whether more pages remain.
		gameHandler = new GameNoProgressHandler(this);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", pageCount + "");
		map.put("size", "20");
		map.put("keyword", keyWord);
		gameHandler.stratAction(map, "50030", "http://ops.example/i.php?a=50030");
	}

	private View.OnClickListener searchKeyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.delete_key:
				searchKeyWrodText.setText("");
				break;
			case R.id.clear_button:
				// Clearing wipes the stored string, the in-memory list and the shown rows
				// together, so none of them can bring the others back.
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("search_key", "");
				editor.commit();
				keyWordList = new ArrayList<String>();
				searchKeyWordsAdapter = new SearchKeyWordsAdapter(
						new ArrayList<SearchResourceBean>());
				showResultListView.setAdapter(searchKeyWordsAdapter);
				clearAllHistory.setVisibility(View.GONE);
				break;
			case R.id.search_button:
				String keyWord = searchKeyWrodText.getText().toString();
				// The page counter and the result list are reset before the request, so a new
				// search starts at page 1 and does not append to the previous results.
				pageCount = 1;
				searchResourceBeans = new ArrayList<SearchResourceBean>();
				if (StringUtils.isEmpty(keyWord)) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.search_key_words_not_null),
							Toast.LENGTH_SHORT).show();
				} else {
					// isHaveWord adds the trimmed word to keyWordList when it is new, so the
					// stored string is rewritten only in that case.
					if (!isHaveWord(keyWord.trim())) {
						SharedPreferences.Editor editors = sp.edit();
						editors.putString("search_key", makeKeyWordString());
						editors.commit();
					}
					clearAllHistory.setVisibility(View.GONE);
					showResultListView.setOnBottomStyle(true);
					getSearchResource(keyWord);
					// The searched word is captured here, so later pages keep using it even if the
					// box text changes after the search.
					final String searchedKeyWord = keyWord;
					showResultListView
							.setOnBottomListener(new View.OnClickListener() {
								public void onClick(View v) {
									String keyWord = searchedKeyWord;
									if (showResultListView.isHasMore()) {
										getSearchResource(keyWord);
									}
								}
							});

				}
				break;
			}
		}
	};
	
	/**
	 * 网络请求回调
	 * @param flag
	 * @param obj
	 */
	public void viewRefresh(int flag, Object obj) {
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String json = msg.obj.toString();
			dismissDialog();
			switch (msg.what) {
			case 400:
				toast(getString(R.string.request_network_fail));
				break;
			// This code carries a page of search results; any exception while parsing or appending
			// lands in the catch below.
			case 100041:
				try {
					ResultData<PageFormatBean<SearchResourceBean>> pmrd = new ResultData<PageFormatBean<SearchResourceBean>>();
					Type pmType = new TypeToken<ResultData<PageFormatBean<SearchResourceBean>>>() {
					}.getType();
					pmrd = GsonUtil.gson.fromJson(json, pmType);
					// Status 1 appends a page of results. Status 0 shows the network failure text.
					// Any other status only completes the list's bottom state.
					if (pmrd.getStatus() == 1) {
						/** 添加搜索结果列表 */
						addSearchResourceList(pmrd.getData());
					} else if (pmrd.getStatus() == 0) {
						showResultListView.onBottomComplete();
						toast(getString(R.string.request_network_fail));
					} else {
						showResultListView.onBottomComplete();
					}
				} catch (Exception e) {
					// On failure, paging stops so the bottom listener makes no further requests,
					// and the list's bottom state is completed.
					showResultListView.setHasMore(false);
					showResultListView.onBottomComplete();
					toast(getString(R.string.request_network_fail));
				}
				break;

			}
		}

	};

	/**
	 * 加载搜索结果列表
	 * 
	 * @param data
	 */
	private void addSearchResourceList(PageFormatBean<SearchResourceBean> data) {
		// The server total is converted to a count; zero hides the list and shows the "nothing
		// found" text instead of rows.
		totalCount = UtilTools.transferDataCount(data.getTotal());
		if (totalCount == 0) {
			showResultListView.setHasMore(false);
			showResultListView.onBottomComplete();
			searchResourceBeans.addAll(new ArrayList<SearchResourceBean>());
			nothingTextView.setVisibility(View.VISIBLE);
			showResultListView.setVisibility(View.GONE);
		} else {
			searchResourceBeans.addAll(data.getData());
			nothingTextView.setVisibility(View.GONE);
			showResultListView.setVisibility(View.VISIBLE);
		}

		// A new adapter is set over the whole accumulated list, so each page adds to the rows
		// already shown rather than replacing them.
		searchKeyWordsAdapter = new SearchKeyWordsAdapter(searchResourceBeans);
		showResultListView.setAdapter(searchKeyWordsAdapter);
		searchKeyWordsAdapter.notifyDataSetChanged();
		// With a total of 45: page 1 gives 20 < 45 and more exist, page 2 gives 40 < 45 and more
		// exist, and page 3 gives 60 >= 45 and paging stops.
		int hasLoadedCount = pageCount * 20;
		if (hasLoadedCount < totalCount) {
			showResultListView.setHasMore(true);
		} else {
			showResultListView.setHasMore(false);
		}
		// pageCount moves on only after a page has been handled, so the next bottom request asks
		// for the following page.
		pageCount++;
		showResultListView.onBottomComplete();
	}

	// 点击历史关键词时填入搜索框
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The clicked position indexes keyWordList, so it depends on the rows shown being the
			// history rows in that list's order.
			String keyWords = keyWordList.get(arg2);
			searchKeyWrodText.setText(keyWords);
			searchKeyWrodText.setSelection(keyWords.length());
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
			// Emptying the box brings the history rows back in place of any search results.
			if (s.length() == 0) {
				initSearchHistoty();
			}
		}

	};

	/**
	 * 判断关键词是否重复，不重复时加入关键字列表
	 * 
	 * @param key
	 * @return
	 */
	private boolean isHaveWord(String key) {
		// A duplicate key returns true and leaves the list unchanged. A new key goes to index 0.
		// At 10 or more entries, the last (oldest) entry is removed first, so the list never grows
		// past 10. An empty list just receives the key.
		if (keyWordList.size() != 0) {
			for (String keyWords : keyWordList) {
				if (keyWords.equals(key)) {
					return true;
				}
			}
			if (keyWordList.size() > 10 || keyWordList.size() == 10) {
				keyWordList.remove(keyWordList.size() - 1);
			}
			keyWordList.add(0, key);
		} else {
			keyWordList.add(key);
		}
		return false;
	}

	/**
	 * 关键字列表适配器
	 */
	private class SearchKeyWordsAdapter extends BaseAdapter {
		LayoutInflater mInflater = LayoutInflater.from(SearchResourceActivity.this);
		List<SearchResourceBean> searchResources;

		public SearchKeyWordsAdapter(List<SearchResourceBean> resourceBeans) {
			searchResources = resourceBeans;
		}

		@Override
		public int getCount() {
			return searchResources.size();
		}

		@Override
		public Object getItem(int position) {
			return searchResources.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			final SearchResourceBean searchResourceBean = searchResources.get(position);
			ViewHolder viewHolder = null;
			// A fresh row is inflated only when there is no recycled view; the ViewHolder in the
			// tag saves repeated findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.search_result_item_view, null);
				viewHolder = new ViewHolder();
				viewHolder.historyFlag = (ImageView) convertView
						.findViewById(R.id.history_flag);
				viewHolder.contentFlag = (ColorFulTextView) convertView
						.findViewById(R.id.content_flag);
				viewHolder.searchHistoryWords = (TextView) convertView
						.findViewById(R.id.search_history_words);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// An empty id marks a history row: the type badge is hidden, and a tap copies the name
			// into the search box with the cursor at its end.
			if (StringUtils.isEmpty(searchResourceBean.getId())) {
				viewHolder.contentFlag.setVisibility(View.GONE);
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						searchKeyWrodText.setText(searchResourceBean.getName());
						searchKeyWrodText.setSelection(searchResourceBean.getName().length());
					}
				});
				
			} else {
				viewHolder.historyFlag.setVisibility(View.INVISIBLE);
				// Badge text and colour follow the type: 1 is game, 2 is gift, and any other value
				// is news.
				if (searchResourceBean.getType() == 1) {
					viewHolder.contentFlag.setText(getResources().getString(
							R.string.search_resource_game));
					viewHolder.contentFlag.setColor(getResources().getColor(
							R.color.game_yellow));
				} else if (searchResourceBean.getType() == 2) {
					viewHolder.contentFlag.setText(getResources().getString(
							R.string.search_resource_gift));
					viewHolder.contentFlag.setColor(getResources().getColor(
							R.color.vadio_bule));
				} else {
					viewHolder.contentFlag.setText(getResources().getString(
							R.string.search_resource_news));
					viewHolder.contentFlag.setColor(getResources().getColor(
							R.color.news_red));
				}
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						/**游戏 */
						if (searchResourceBean.getType() == 1) {
							// Type 1 opens game details by id, type 3 opens news with the id
							// passed as play_method_url, and type 2 opens the gift package; any
							// other type does nothing on tap.
							Intent intent = new Intent(SearchResourceActivity.this, GameDetailInfoActivity.class);
							intent.putExtra("id", searchResourceBean.getId());
							UtilTools.startActivityByCheckNetWork(SearchResourceActivity.this, intent);
						} else if (searchResourceBean.getType() == 3) {
							/**资讯 */
							Intent intent = new Intent(SearchResourceActivity.this, NewsDetailActivity.class);
							intent.putExtra("play_method_url", searchResourceBean.getId());
							intent.putExtra("from_class", 1);
							intent.putExtra("show_button", 0);
							UtilTools.startActivityByCheckNetWork(SearchResourceActivity.this, intent);
						} else if (searchResourceBean.getType() == 2) {
							/**礼包 */
							Intent intent = new Intent(SearchResourceActivity.this, GiftsPackageActivity.class);
							intent.putExtra("id", searchResourceBean.getId());
							UtilTools.startActivityByCheckNetWork(SearchResourceActivity.this, intent);
						}
					}
				});
			}
			viewHolder.searchHistoryWords.setText(searchResourceBean.getName());

			return convertView;
		}
	}

	private class ViewHolder {
		private ImageView historyFlag;
		private ColorFulTextView contentFlag;
		private TextView searchHistoryWords;
	}

	@Override
	public void onBackPressed() {
		// AppManager closes the screen first, then the default back handling still runs.
		AppManager.getAppManager().finishActivity();
		super.onBackPressed();
	}

	@Override
	public void onTopBarLeftBackBtn() {
		AppManager.getAppManager().finishActivity();
		
	}

	@Override
	public void onTopBarSearchBtn() {
		
	}

	@Override
	public void onTopBarDownloadBtn() {
		
	}
}
