/*
 * Shows a grid of game categories fetched from the server and opens a game list for the tapped
 * category. onCreate builds the adapter over the data list, shows the loading view through
 * viewStates(2) and calls classificationAction, which sends request 50016 through
 * RecommendGameHandler when the network is up. viewRefresh wraps a code and an object into a
 * Message for handler. There, code 10001 carries JSON that refills data and shows the grid, and
 * 400 shows the error view. The error view's refresh button calls flushOnclickCallBack, which
 * repeats the request.
 */
package cn.gc.popgame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.gc.popgame.R;
import cn.gc.popgame.adapter.PopHomeClassificationAdapter;
import cn.gc.popgame.application.PopGameApplication;
import cn.gc.popgame.beans.ClassificationBean;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.handler.RecommendGameHandler;
import cn.gc.popgame.ui.view.CommonLoadView;
import cn.gc.popgame.ui.view.CommonNetErrorView;
import cn.gc.popgame.ui.view.CustomDialog;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**类别列表*/
public class PopHomeClassificationActivity extends ListenBackBaseActivity implements CommonNetErrorView.FlushButtonCallBack
{
	private GridView popHomeClassificationGridview;
	/**
	 * Taken from the application object and used as the context for the network check, the
	 * settings dialog and the launch intent on item taps.
	 */
	private FragmentActivity fragmentActivity;
	private CommonLoadView mCommonLoadView;
	private CommonNetErrorView mCommonNetErrorView;
	PopHomeClassificationAdapter adapter;
	private Map<Integer,ClassificationBean> map = new HashMap<Integer,ClassificationBean>();
	/**
	 * The same list instance is given to the adapter, and handler clears and refills it in place
	 * before calling notifyDataSetChanged.
	 */
	List<ClassificationBean> data = new ArrayList<ClassificationBean>();
	RecommendGameHandler recommendGameHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		PopGameApplication popgame = (PopGameApplication)getApplication();
		fragmentActivity = popgame.getFragmentActivity();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题栏
		setContentView(R.layout.pop_home_classification_layout);
		popHomeClassificationGridview = (GridView) findViewById(R.id.pop_home_classification_gridview);
		mCommonLoadView = (CommonLoadView)findViewById(R.id.pop_home_classification_load_views);
		mCommonNetErrorView = (CommonNetErrorView)findViewById(R.id.pop_home_classification_views);
		mCommonNetErrorView.setOnCallFlush(this);
		adapter = new PopHomeClassificationAdapter(this, data);
		popHomeClassificationGridview.setAdapter(adapter);
		recommendGameHandler = new RecommendGameHandler(this, null);
		initEvent();
		try
		{
			// The loading view is shown before the request goes out; handler later swaps it for
			// the grid or the error view.
			viewStates(2);
			classificationAction();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	private void initEvent()
	{
		popHomeClassificationGridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The tap opens GameListActivity only when the network is up; otherwise a dialog
				// offering network settings appears and nothing starts.
				if (UtilTools.isOpenNetwork(fragmentActivity))
				{
					Intent intent = getIntents();
					putExtra(data.get(position).getName(), intent);
					startActivity(intent);
				} else
				{
					netViewShow();
				}

			}
		});
	}

	/**
	 * Created as a field of the activity, so handleMessage runs on the main thread's Looper and
	 * may change views directly.
	 */
	Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{

			case 400:
				viewStates(3);
				break;
			case 10001:
				String json = (String)msg.obj;
			      ResultData<List<ClassificationBean>> gvrd = new ResultData<List<ClassificationBean>>(); 
			      // The TypeToken keeps the full generic type, so Gson can build
			      // ResultData<List<ClassificationBean>> and not a raw map.
			      Type type = new TypeToken<ResultData<List<ClassificationBean>>>() {}.getType();
			      gvrd = GsonUtil.fromJson(json, type);
				// A parsed reply with data replaces the list and shows the grid. A failed or empty
				// reply shows the error view only when nothing is loaded yet, so categories from
				// an earlier load stay visible.
				if (data!=null && gvrd!=null && gvrd.getData()!=null)
				{
					data.clear();
					data.addAll(gvrd.getData());
					adapter.notifyDataSetChanged();
					viewStates(1);
				}else if (data.size()==0)
				{
					viewStates(3);
				}
				
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * sendMessage hands the message to handler, so this can be called from a worker thread and the
	 * view changes still happen on the main thread.
	 */
	public void viewRefresh(int flag, Object obj)
	{
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);
	}
	
	/**请求游戏列表*/
	private void classificationAction() throws Exception
	{
		// The request carries no parameters. When offline with an empty list, the error view is
		// shown; when offline with categories already loaded, the screen is left as it is.
		if (UtilTools.isOpenNetwork(this))
		{
			Map<String,Object> map = new HashMap<String, Object>();
			recommendGameHandler.stratAction(map, "50016", "http://ops.example/i.php?a=50016");
		}else if (data.size()==0)
		{
			viewStates(3);
		}
	}
	
	private Intent getIntents()
	{
		Intent intent = new Intent(fragmentActivity, GameListActivity.class);
		return intent;
	}
	
	/**
	 * Scans every category and fills the intent for each bean whose name equals the tapped name.
	 * If two beans share a name, the later one's id overwrites the earlier one's. "states" is
	 * always set to "3".
	 */
	private void putExtra(String name, Intent intent)
	{
		for(int i=0;i<data.size();i++)
		{
			ClassificationBean bean = data.get(i);
			if (bean.getName().equals(name))
			{
				 intent.putExtra("title", bean.getName());
				 intent.putExtra("id", bean.getId());
				 intent.putExtra("states", "3");
			}
		}
	}
	
	private void netViewShow()
	{
		UtilTools.createDialogToSettingNetWork(fragmentActivity, new CustomDialog.CallBackListener()
		{
			
			@Override
			public void callBack()
			{
				
			}
		});
	}
	
	/**
	 * Index 1 shows the grid, 2 the loading view and 3 the error view, hiding the other two each
	 * time; any other index changes nothing.
	 */
	private void viewStates(int index)
	{
		switch (index)
		{
		case 1:
			popHomeClassificationGridview.setVisibility(View.VISIBLE);
			mCommonLoadView.setVisibility(View.GONE);
			mCommonNetErrorView.setVisibility(View.GONE);
			popHomeClassificationGridview.postInvalidate();
			mCommonLoadView.postInvalidate();
			mCommonNetErrorView.postInvalidate();
			break;

		case 2:
			popHomeClassificationGridview.setVisibility(View.GONE);
			mCommonLoadView.setVisibility(View.VISIBLE);
			mCommonNetErrorView.setVisibility(View.GONE);
			popHomeClassificationGridview.postInvalidate();
			mCommonLoadView.postInvalidate();
			mCommonNetErrorView.postInvalidate();
			break;
		case 3:
			popHomeClassificationGridview.setVisibility(View.GONE);
			mCommonLoadView.setVisibility(View.GONE);
			mCommonNetErrorView.setVisibility(View.VISIBLE);
			popHomeClassificationGridview.postInvalidate();
			mCommonLoadView.postInvalidate();
			mCommonNetErrorView.postInvalidate();
			break;

		}
	}
	@Override
	public void flushOnclickCallBack()
	{
		// The retry does not switch to the loading view, so the error view stays until handler
		// gets a reply.
		if (UtilTools.isOpenNetwork(this))
		{
			try
			{
				classificationAction();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		} else
		{
			toast("亲,网络不通哦");
		}
	}
}
