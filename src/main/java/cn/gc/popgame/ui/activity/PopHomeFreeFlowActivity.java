/*
 * Shows a paged list of games of type "10" under a header view that holds the stored place and the
 * phone or user name. It also refreshes item download states when a download finishes. onCreate
 * reads the "popgame" preferences, fills the header through setUserName, then calls initView to
 * register the download-finished receiver and request page 1. handler receives codes through
 * viewRefresh: 8 re-reads the user info, and 10001 parses a page that setGameListAdapter appends
 * to gameInfos. Tapping the list bottom asks for the next page while the list reports more. The
 * page counters are static, so every instance of this activity shares them.
 */
package cn.gc.popgame.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import cn.gc.popgame.R;
import cn.gc.popgame.adapter.CommonGameListAdapter;
import cn.gc.popgame.application.PopGameApplication;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.beans.PageFormatBean;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.handler.FreeFlowUrerInfoReceiver;
import cn.gc.popgame.handler.RecommendGameHandler;
import cn.gc.popgame.tools.db.dao.DownloadDao;
import cn.gc.popgame.ui.view.CommonLoadView;
import cn.gc.popgame.ui.view.CommonNetErrorView;
import cn.gc.popgame.ui.view.DropDownListView;
import cn.gc.popgame.ui.view.PopHomeFreeFlowView;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**0元流量页*/
public class PopHomeFreeFlowActivity extends ListenBackBaseActivity implements CommonNetErrorView.FlushButtonCallBack
{
	/**页码*/
	private static int pageCount = 0;
	//游戏总数
		private static int totleCount = 0;
		//已经加载的数量
		private static int hasLoadedCount = 0;
	
		/**
		 * Reloaded from DownloadDao at start and each time the download-finished broadcast
		 * arrives.
		 */
		List<DownloadAppItem> dataBaseAppItems;
		DownloadDao downloadDao;
		DownloadSharePreferenceUtil downloadPreference;
		private FragmentActivity fragmentActivity;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private CommonLoadView mCommonLoadView;
	private CommonNetErrorView mCommonNetErrorView;
	
	private FreeFlowUrerInfoReceiver receiver;
	private PopHomeFreeFlowView mPopHomeFreeFlowView;
	CommonGameListAdapter gameInfoAdapter;
	RecommendGameHandler recommendGameHandler;
	DropDownListView gameListView;
	List<DownloadAppItem> gameInfos = new ArrayList<DownloadAppItem>();
	private int Total = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		PopGameApplication popgame = (PopGameApplication)getApplication();
		fragmentActivity = popgame.getFragmentActivity();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题栏
		//免流量页面
		setContentView(R.layout.pop_home_freeflow_layouts);
		// Private preferences file that supplies "phone", "user" and "Ownership_place" to
		// setUserName.
		sp = getSharedPreferences("popgame", Context.MODE_PRIVATE);
		editor = sp.edit();
		mCommonLoadView = (CommonLoadView)findViewById(R.id.pop_home_freeflow_load_views);
		mCommonNetErrorView = (CommonNetErrorView)findViewById(R.id.pop_home_freeflow_error_views);
		mCommonNetErrorView.setOnCallFlush(this);
		recommendGameHandler = new RecommendGameHandler(this, null);
		gameListView = (DropDownListView)findViewById(R.id.pop_home_freeflow_xlistview);
		// The header is created once here and added to the list only when page 1 arrives.
		mPopHomeFreeFlowView = new PopHomeFreeFlowView(this);
		// Needs both sp and the header view, so it must follow their assignments above.
		setUserName();
		// Must exist before initView, which reads its download-finish action to register the
		// receiver.
		downloadPreference = new DownloadSharePreferenceUtil(this, "download");
		initView();
		// onDestroy unregisters this receiver together with the download receiver.
		receiver = new FreeFlowUrerInfoReceiver(this);
		receiver.registerAction("cn.gc.sendFreeFlowUserInfoMsg");
	}

	private void initView()
	{
		// Reset to 1 because the static counter keeps its value from any earlier instance of this
		// activity.
		pageCount = 1;
//		公用下载接收器初始化
		IntentFilter downloadIntentFilter = new IntentFilter();
		downloadIntentFilter.addAction(downloadPreference.getDownloadFinish());
		registerReceiver(downloadBroadcastReceiver, downloadIntentFilter);
		downloadDao = new DownloadDao(this);
		dataBaseAppItems = downloadDao.find();
		gameInfoAdapter = new CommonGameListAdapter(this, gameInfos, 2);
		gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(PopHomeFreeFlowActivity.this,GameDetailInfoActivity.class);
				// Positions above 0 are reduced by one to skip the header row, so position 3 opens
				// gameInfos[2]. Position 0 also uses gameInfos[0].
				if (position==0)
				{
					intent.putExtra("id", gameInfos.get(position).getId());
				}else
				{
					intent.putExtra("id", gameInfos.get(position-1).getId());
				}
				UtilTools.startActivityByCheckNetWork(PopHomeFreeFlowActivity.this, intent);
			}
		});
		gameListView.setOnBottomListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// pageCount was already advanced after the last page, so this asks for the next
				// unseen page, and only while the list says more remain.
				if (gameListView.isHasMore())
				{
					try
					{
						gameListAction(String.valueOf(pageCount));
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		});
		try
		{
			gameListAction(String.valueOf(pageCount));
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**用户信息*/
	private void setUserName()
	{
		// When no phone is stored, the "user" value is shown in its place.
		if (sp.getString("phone", "").equals("") || sp.getString("phone", "")==null)
		{
			mPopHomeFreeFlowView.setUserInfo(sp.getString("Ownership_place", ""), sp.getString("user", ""));
		}else
		{
			mPopHomeFreeFlowView.setUserInfo(sp.getString("Ownership_place", ""), sp.getString("phone", ""));
		}
	}
	/**游戏列表*/
	private void setGameListAdapter(PageFormatBean<DownloadAppItem> gameBeans)
	{
		totleCount = UtilTools.transferDataCount(gameBeans.getTotal());
		if (totleCount!=0)
		{
			// On page 1 the header is added before the adapter is set, and it is added only that
			// once, so later pages do not repeat it.
			if (pageCount==1)
			{
				gameListView.addHeaderView(mPopHomeFreeFlowView);
				mPopHomeFreeFlowView.load();
				gameListView.setAdapter(gameInfoAdapter);
			}
			List<DownloadAppItem> downloadAppItems = gameBeans.getData();
			for (DownloadAppItem downloadAppItem : downloadAppItems)
			{
				// Every new item starts at download state 0; updateGameItemState below then
				// refreshes item states against downloads.
				downloadAppItem.setDownloadState(0);
				downloadAppItem.toString();
			}
			gameInfos.addAll(gameBeans.getData());
			// This assumes full pages of 20, matching the size sent in gameListAction. With a
			// total of 45: page 1 gives 20 < 45, so pageCount becomes 2. Page 2 gives 40 < 45, so
			// pageCount becomes 3. Page 3 gives 60 ≥ 45, so no more pages are requested.
			hasLoadedCount = pageCount*20;
			if (hasLoadedCount < totleCount)
			{
				gameListView.setHasMore(true);
				pageCount++;
			}else
			{
				gameListView.setHasMore(false);
			}
			gameListView.onBottomComplete();
			gameInfoAdapter.updateGameItemState();
		}else
		{
			gameListView.setHasMore(false);
			gameListView.onBottomComplete();
		}
	}
	
	
	public Handler handler = new Handler()
	{

		public void handleMessage(Message msg)
		{
			 switch (msg.what)
		        {
		        case 8:
		        	setUserName();
		        	break;
		        case 10001:
		        	String json = (String)msg.obj;
		        	// An empty reply shows the error view and skips parsing.
		        	if (TextUtils.isEmpty(json))
					{
						viewStates(3);
						break;
					}
		        	ResultData<PageFormatBean<DownloadAppItem>> rd1 = new ResultData<PageFormatBean<DownloadAppItem>>(); 
					Type type1 = new TypeToken<ResultData<PageFormatBean<DownloadAppItem>>>() {}.getType();
					rd1 = GsonUtil.fromJson(json, type1);
					// Status 1 with a non-zero total appends the page, and the list becomes
					// visible only if the page holds items. A zero total still sets the adapter
					// and marks no more pages. Any other status shows the error view.
					if (rd1.getStatus() == 1)
					{
						if (rd1.getData() != null && rd1.getData().getTotal() != 0)
						{
							if (rd1.getData().getData().size()>0)
							{
								viewStates(1);
							}
							setGameListAdapter(rd1.getData());
						} else
						{
							gameListView.setAdapter(gameInfoAdapter);
							gameListView.setHasMore(false);
							gameListView.onBottomComplete();
						}
					}else
					{
						viewStates(3);
					}
		        	break;
		        	
		        
		        }
			 }
	};
	
	 private BroadcastReceiver downloadBroadcastReceiver = new BroadcastReceiver()
	    {
	        // A finished download reloads the stored download records and asks the adapter to
	        // refresh each item's state.
	        public void onReceive(Context context, Intent intent)
	        {
	        	dataBaseAppItems = new ArrayList<DownloadAppItem>();
				dataBaseAppItems = downloadDao.find();
				gameInfoAdapter.updateGameItemState();
	        }
	    };
	
	/**请求游戏列表
	 * @throws Exception */
	private void gameListAction(String pageCount) throws Exception
	{
		// When offline with no games loaded, the error view is shown; when offline with games
		// loaded, the list stays as it is.
		if (UtilTools.isOpenNetwork(fragmentActivity))
		{
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("page", new StringBuilder().append(pageCount).toString());
			map.put("size", "20");
			map.put("type", "10");
			// Every page uses the fixed page size "20" and type "10".
			recommendGameHandler.stratAction(map, "50007", "http://ops.example/i.php?a=50007");
		}else if (gameInfos.size()==0)
		{
			viewStates(3);
		}
	}
	

	public void viewRefresh(int flag, Object obj)
	{
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);
	}
	@Override
	protected void onDestroy()
	{
		// Clears the image cache and unregisters both receivers before super.onDestroy, since they
		// were registered against this activity.
		imageLoader.clearMemoryCache();
		unregisterReceiver(downloadBroadcastReceiver);
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	/**
	 * Index 1 shows the list, 2 the loading view and 3 the error view, hiding the other two; any
	 * other index changes nothing.
	 */
	private void viewStates(int index)
	{
		switch (index)
		{
		case 1:
			gameListView.setVisibility(View.VISIBLE);
			mCommonLoadView.setVisibility(View.GONE);
			mCommonNetErrorView.setVisibility(View.GONE);			
			break;

		case 2:
			gameListView.setVisibility(View.GONE);
			mCommonLoadView.setVisibility(View.VISIBLE);
			mCommonNetErrorView.setVisibility(View.GONE);			
			break;
		case 3:
			gameListView.setVisibility(View.GONE);
			mCommonLoadView.setVisibility(View.GONE);
			mCommonNetErrorView.setVisibility(View.VISIBLE);			
			break;

		}
	}


	@Override
	public void flushOnclickCallBack()
	{
		if (UtilTools.isOpenNetwork(this))
		{
			try
			{
				// Retries with the current pageCount, so after a failed first load it asks for
				// page 1 again.
				gameListAction(String.valueOf(pageCount));
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}else
		{
			toast(R.string.net_fail);
		}
	}
}
