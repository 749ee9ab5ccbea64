/*
 * Shows a paged list of game topics in a DropDownListView, 20 items per request.
 * GameNoProgressHandler sends each page request, and the JSON reply comes back through viewRefresh
 * to the handler. The handler parses the reply and setGameListAdapter appends the items, decides
 * whether more pages remain and moves the page counter on. Reaching the bottom loads the next page
 * only while the list reports more. Tapping a topic opens SpecialListNewActivity with that topic,
 * or shows a network-settings dialog when the network is off.
 */
package cn.gc.popgame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.adapter.SpecialBigImageAdapter;
import cn.gc.popgame.beans.PageFormatBean;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.beans.SpecialBean;
import cn.gc.popgame.handler.GameNoProgressHandler;
import cn.gc.popgame.ui.view.DropDownListView;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialActivity extends BaseActivity implements TopBar.OnTopBarListener {

	private static final int GAME_SPECIAL_LIST = 100061;

	TopBar topBar;

	GameNoProgressHandler gameNoProgressHandler;
	DropDownListView specialListView;
	SpecialBigImageAdapter specialBigImageAdapter;
	List<SpecialBean> specialBeans;
	/**
	 * Static, so the paging state is shared by every instance; initView resets pageCount to 1.
	 */
	private static int pageCount;
	private static int totleCount = 0;
	private static int hasLoadedCount = 0;

	/**
	 * Failure code expected in results posted through viewRefresh.
	 */
	public final int FAILFURE = 4;
	 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_list_activity);
		initView();

	}

	private void initView() {
		pageCount = 1;
		gameNoProgressHandler = new GameNoProgressHandler(SpecialActivity.this);
		topBar = (TopBar) findViewById(R.id.title);
		topBar.setOnTopBarListener(this);
		topBar.setRightAllBntStatus(false);
		topBar.setLeftBnt(R.drawable.back_style);
		topBar.topbarLineImageStatus(false);
		topBar.setCenterText(getResources().getString(R.string.game_signle_title));
		specialBeans = new ArrayList<SpecialBean>();
		specialBigImageAdapter = new SpecialBigImageAdapter(this, specialBeans);
		specialListView = (DropDownListView) findViewById(R.id.special_list_view);
		specialListView.setAdapter(specialBigImageAdapter);
		specialListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 应该进入专题详情页面展示
				if(UtilTools.isOpenNetwork(SpecialActivity.this)){
					Intent intent = new Intent(SpecialActivity.this,
							SpecialListNewActivity.class);
					// Passes the whole SpecialBean, which putExtra accepts only as Serializable or
					// Parcelable.
					intent.putExtra("special_id", specialBeans.get(position));
					startActivity(intent);
				}else{
					UtilTools.createDialogToSettingNetWork(SpecialActivity.this,null);
				}
				
			}
		});

		// Another page is requested only while the list reports more; setGameListAdapter keeps
		// that flag up to date.
		specialListView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (specialListView.isHasMore()) {
					getSpecialGameList();
				}
			}
		});
		getSpecialGameList();
	}

	/**
	 * 请求专题
	 */
	private void getSpecialGameList() {
		if (UtilTools.isOpenNetwork(SpecialActivity.this)) {
			gameNoProgressHandler.stratAction(getSpecialMap(), "50011", "http://api.example/i.php?a=50011");
		} else {
			UtilTools.createDialogToSettingNetWork(this,null);
		}
	}

	private Map<String, Object> getSpecialMap() {
		Map<String, Object> chessMap = new HashMap<String, Object>();
		// The page size here must match the 20 used to compute hasLoadedCount.
		chessMap.put("page", pageCount + "");
		chessMap.put("size", "20");
		return chessMap;

	}

	/**
	 * 设置适配器
	 */
	private void setGameListAdapter(PageFormatBean<SpecialBean> specialInfoPage) {
		// Worked example with a total of 45: page 1 gives 20 < 45, so more remain and the next
		// page is 2; page 2 gives 40 < 45, so the next page is 3; page 3 gives 60 ≥ 45, so loading
		// stops.
		totleCount = UtilTools.transferDataCount(specialInfoPage.getTotal());
		if (totleCount == 0) {
			specialListView.setHasMore(false);
			specialListView.onBottomComplete();
		} else {
			specialBeans.addAll(specialInfoPage.getData());
			specialBigImageAdapter.notifyDataSetChanged();
			hasLoadedCount = pageCount * 20;
			if (hasLoadedCount < totleCount) {
				specialListView.setHasMore(true);
				pageCount = pageCount + 1;
			} else {
				specialListView.setHasMore(false);
			}
			specialListView.onBottomComplete();
		}
	}

	public void viewRefresh(int flag, Object obj) {
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply closes the dialog before it is handled.
			SpecialActivity.this.dismissDialog();
			String json = (String) msg.obj;
			switch (msg.what) {
			case GAME_SPECIAL_LIST:
				ResultData<PageFormatBean<SpecialBean>> data = new ResultData<PageFormatBean<SpecialBean>>();
				Type type = new TypeToken<ResultData<PageFormatBean<SpecialBean>>>() {
				}.getType();
				data = (ResultData) GsonUtil.fromJson(json, type);
				// Status 0 shows a network-failure toast and stops paging. Any other status leaves
				// the list state as it is.
				if (data.getStatus()==1) {
					if (data.getData() != null && data.getData().getTotal().intValue() != 0) {
						PageFormatBean<SpecialBean> specialInfoPage = data.getData();
						setGameListAdapter(specialInfoPage);
					} else {
						specialListView.setHasMore(false);
						specialListView.onBottomComplete();
					}
				} else if (data.getStatus()==0) {
					showToast(pRes.getString(R.string.request_network_fail),Toast.LENGTH_LONG);
					specialListView.setHasMore(false);
					specialListView.onBottomComplete();
				}
				break;
			case FAILFURE:
				SpecialActivity.this.toast(pRes.getString(R.string.request_network_fail));
				specialListView.setHasMore(false);
				specialListView.onBottomComplete();
				break;
			}
		}
	};

	@Override
	public void onTopBarLeftBackBtn() {
		// Back in the top bar just finishes the activity; the download and search buttons do
		// nothing here.
		finish();

	}

	@Override
	public void onTopBarDownloadBtn() {

	}

	@Override
	public void onTopBarSearchBtn() {

	}

}
