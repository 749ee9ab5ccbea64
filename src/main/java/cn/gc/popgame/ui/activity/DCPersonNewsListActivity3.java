/*
 * Shows a paged, expandable list of messages for the user id stored in shared preferences, with a
 * batch-delete mode. onCreate builds the top bar and list, then requests page 1. Replies posted
 * through viewRefresh reach handler, where list replies are parsed and appended by
 * setGameListAdapter, which advances the static page counter while more pages remain. Outside
 * delete mode, tapping an item toggles its text between one line and many. In delete mode a tap
 * toggles its checkbox, and the top bar's right button removes the checked items and sends one
 * delete request for each. The static flag_delete is read by the item listener and the top-bar
 * callbacks to choose between the two modes.
 */
package cn.gc.popgame.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.adapter.DCPersonNewsListAdapter;
import cn.gc.popgame.beans.Information;
import cn.gc.popgame.beans.PageFormatBean;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.beans.User;
import cn.gc.popgame.handler.DCPersonInfoHandler;
import cn.gc.popgame.handler.DCPersonNewsListActivityHandler;
import cn.gc.popgame.ui.view.CustomDialog;
import cn.gc.popgame.ui.view.DropDownListView;
import cn.gc.popgame.ui.view.PersonSlideView;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DCPersonNewsListActivity3 extends BaseActivity implements View.OnClickListener,
		CustomDialog.CallBackListener, PersonSlideView.OnSlideListener, TopBar.OnTopBarListener {
	private DropDownListView mSwipeListView;
	/* item数据 */
	private List<Information> infoes;
	/* 上次开启滑动的View */
	private PersonSlideView mLastSlideViewWithStatusOn;
	/**
	 * Removal goes through this iterator so checked items can be dropped while the list is being
	 * walked without a ConcurrentModificationException.
	 */
	private Iterator<Information> iterator = null;
	private DCPersonNewsListAdapter adapter;
	private TopBar person_information_topbar;
	/**
	 * Static, so every instance shares it and it outlives this screen; initView and the exit paths
	 * reset it.
	 */
	public static boolean flag_delete = false;// 列表删除 编辑false、完成true
	public final int PERSON_INFORMATION = 10021;
	DCPersonInfoHandler personinfoHandler;
	private SharedPreferences sp;
	/**
	 * Paging state is static as well, so initView must reset pageCount to 1 for a new screen to
	 * start from the first page.
	 */
	private static int totleCount = 0;
	private static int pageCount;
	private static int hasLoadedCount = 0;
	/**
	 * Page size, sent as "size" and also used to work out how many items are already loaded.
	 */
	private static int DownloadCount = 20;
	private DCPersonNewsListActivityHandler newHandler;
	boolean finish_flag = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In delete mode, back leaves the mode and restores the manager icon; otherwise it closes
		// the screen. The key is consumed in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (flag_delete) {
				person_information_topbar.setRightAllBntStatus(false);
				person_information_topbar.setDownloadBtn(R.drawable.dc_selector_person_message_manager);
				adapter.notifyDataSetChanged();
				flag_delete = false;
			} else {
				AppManager.finishActivity(this);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onTopBarLeftBackBtn() {
		// flag_delete is static and outlives this screen, so it is cleared here when leaving.
		flag_delete = false;
		AppManager.finishActivity(this);
	}

	@Override
	public void onTopBarSearchBtn() {
		// In delete mode this button shows the cancel icon, so here it cancels the mode instead of
		// leaving.
		if (flag_delete) {
			person_information_topbar.setRightAllBntStatus(false);
			person_information_topbar.setDownloadBtn(R.drawable.dc_selector_person_message_manager);
			adapter.notifyDataSetChanged();
			flag_delete = false;
		} else {
			AppManager.finishActivity(this);
		}
	}

	@Override
	public void onTopBarDownloadBtn() {
		if (flag_delete) {
			// The flag stays false while delete requests are issued and turns true after the loop
			// only if a request was sent. The first successful delete reply then clears it, so one
			// batch shows a single success toast.
			finish_flag = false;
			boolean deleted = false;
			iterator = infoes.iterator();
			while (iterator.hasNext()) {
				Information temp = iterator.next();
				// Only items whose flag is exactly "true" are removed; null means the checkbox was
				// never toggled.
				if (temp.getCb_delete() != null && temp.getCb_delete().equals("true")) {
					iterator.remove();
					// Each checked item gets its own request with type "1", and it leaves the list
					// before the server answers.
					deleteNew(temp, "1", false);
					deleted = true;
				}
			}
			finish_flag = deleted;

			adapter.notifyDataSetChanged();
		} else {
			// Delete mode is entered only when there is something to delete; on an empty list the
			// button does nothing.
			if (infoes != null && infoes.size() > 0) {
				person_information_topbar.setDownloadBtn(R.drawable.dc_selector_person_message_delete);
				person_information_topbar.setRightAllBntStatus(true);
				person_information_topbar.setSearchBnt(R.drawable.dc_selector_person_message_cancel);
				adapter.notifyDataSetChanged();
				flag_delete = true;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The row leaves the local list only; no request is sent to the server.
		if (v.getId() == R.id.holder) {
			int position = mSwipeListView.getPositionForView(v);
			if (position != DropDownListView.INVALID_POSITION) {
				infoes.remove(position);
				adapter.notifyDataSetChanged();
			}
			Log.e("PersonNewsListActivity", "onClick v=" + v);
		}
	}

	/**
	 * 调用Handler管理UI线程
	 * 
	 * @param flag
	 * @param obj
	 */
	public void viewRefresh(int flag, Object obj) {
		// handleMessage casts obj to String for every message, so callers must pass a String or
		// null, and codes 100013 and 100104 need it non-null.
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);
	}

	private void requestNews() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", sp.getString("id", ""));
		// Page numbers start at 1 and advance only in setGameListAdapter when more items remain.
		map.put("page", pageCount + "");
		map.put("size", DownloadCount + "");
		newHandler.stratAction(map, "50062", "http://service.example/i.php?a=50062");
	}

	private void deleteNew(Information info, String type, boolean isRead) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", sp.getString("id", ""));
		map.put("mess_id", info.getId());
		map.put("type", type);
		newHandler.stratAction(map, "50064", "http://service.example/i.php?a=50064");
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (newHandler != null) {
			newHandler.dismissDialog();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (newHandler != null) {
			newHandler.dismissDialog();
		}
		// On destroy, a profile request with id and ss_id is sent through the lazily created
		// DCPersonInfoHandler.
		visitPersonInfo();
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String json;
			String obj = (String) msg.obj;
			switch (msg.what) {
			case 400:
				DCPersonNewsListActivity3.this
						.toast(pRes.getString(R.string.request_network_fail));
				break;
			case 100013:
				json = msg.obj.toString();
				// An empty body is treated as having no messages.
				if (json.equals("")) {
					toast(R.string.no_message);
				} else {
					ResultData<PageFormatBean<Information>> rd = new ResultData<PageFormatBean<Information>>();
					Type type = new TypeToken<ResultData<PageFormatBean<Information>>>() {
					}.getType();
					rd = (ResultData<PageFormatBean<Information>>) GsonUtil.fromJson(json, type);
					if (rd.getStatus() == 1) {
						if (rd.getData() != null && rd.getData().getTotal() != 0) {
							if (rd.getData().getData() != null && rd.getData().getData().size() > 0) {
								// Every fetched item starts collapsed, so the first tap on it
								// expands it.
								for (int j = 0; j < rd.getData().getData().size(); j++) {
									rd.getData().getData().get(j).setOpen("close");
								}
								PageFormatBean<Information> gameInfoPage = rd.getData();
								setGameListAdapter(gameInfoPage);
							} else {
								toast(getString(R.string.person_message_no));
							}
						} else {
							// A total of zero stops further page loads from the bottom of the
							// list.
							toast(R.string.no_message);
							mSwipeListView.setHasMore(false);
							mSwipeListView.onBottomComplete();
						}
					} else if (rd.getStatus() == 0) {
						toast(getString(R.string.person_message_Failure));
					}
				}
				break;
			case 100104:
				json = msg.obj.toString();
				ResultData<User> rd_delete = new ResultData<User>();
				Type type_delete = new TypeToken<ResultData<User>>() {
				}.getType();
				rd_delete = (ResultData<User>) GsonUtil.fromJson(json, type_delete);
				if (rd_delete.getStatus() == 1) {
					// Only the first success of a batch shows the toast; later replies find the
					// flag already cleared.
					if (finish_flag) {
						finish_flag = false;
						toast(R.string.delete_success);
						DCPersonNewsListActivity3.this.dismissDialog();
					}
				} else {
					// A failed delete shows the server's message, but the item already removed
					// from the list stays removed.
					toast(rd_delete.getMsg());
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onSlide(View view, int status) {
		// A new slide collapses the previously opened row, so at most one row stays open.
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		// status 2: the slide view has been opened
		if (status == 2) {
			mLastSlideViewWithStatusOn = (PersonSlideView) view;
		}
	}

	private void initData() {
		requestNews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		if (flag_delete) {
			person_information_topbar.setDownloadBtn(R.drawable.dc_selector_person_message_manager);
			flag_delete = false;
			adapter.notifyDataSetChanged();
		} else {
			AppManager.finishActivity(this);
		}
	}

	private void visitPersonInfo() {
		SharedPreferences sp = getSharedPreferences("popgame", MODE_PRIVATE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", sp.getString("id", ""));
		map.put("ss_id", sp.getString("ss_id", ""));
		// The handler is created once and reused on later calls.
		if (personinfoHandler == null) {
			personinfoHandler = new DCPersonInfoHandler(this, null);
		}
		personinfoHandler.stratAction(map, "50050", "http://service.example/i.php?a=50050");
	}

	@Override
	public void callBack() {
	}

	private void setGameListAdapter(PageFormatBean<Information> gameBeans) {
		totleCount = UtilTools.transferDataCount(gameBeans.getTotal());
		if (totleCount == 0) {
			mSwipeListView.setHasMore(false);
			mSwipeListView.onBottomComplete();
		} else {
			infoes.addAll(gameBeans.getData());
			adapter.notifyDataSetChanged();
			// pageCount is the page just received. With a total of 45: page 1 gives 20 < 45, so
			// more; page 2 gives 40 < 45, so more; page 3 gives 60 >= 45, so loading stops.
			hasLoadedCount = DownloadCount * pageCount;
			if (hasLoadedCount < totleCount) {
				mSwipeListView.setHasMore(true);
				pageCount++;
			} else {
				mSwipeListView.setHasMore(false);
			}
			mSwipeListView.onBottomComplete();
		}
	}

	private void initView() {
		pageCount = 1;
		// The static delete flag is reset too, matching the normal-mode top bar set below.
		flag_delete = false;
		newHandler = new DCPersonNewsListActivityHandler(this);
		sp = getSharedPreferences("popgame", MODE_PRIVATE);
		person_information_topbar = (TopBar) findViewById(R.id.person_information_topbar);
		person_information_topbar.setCenterText(this.getApplicationContext().getResources()
				.getString(R.string.message_text));
		person_information_topbar.topbarLineImageStatus(false);
		person_information_topbar.setLeftBnt(R.drawable.selector_back);
		person_information_topbar.setOnTopBarListener(this);
		person_information_topbar.setDownloadBtn(R.drawable.dc_selector_person_message_manager);
		person_information_topbar.setRightAllBntStatus(false);
		person_information_topbar.setDownloadBtn(R.drawable.dc_selector_person_message_manager);
		infoes = new ArrayList<Information>();

		mSwipeListView = (DropDownListView) findViewById(R.id.example_lv_list);
		adapter = new DCPersonNewsListAdapter(this, R.layout.dc_person_information_item, infoes,
				mSwipeListView) {
		};
		mSwipeListView.setAdapter(adapter);

		mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping an unread item (status "0") marks it "1" locally and sends a request
				// with type "0". This happens in both modes.
				if (TextUtils.equals(infoes.get(position).getStatus(), "0")) {
					infoes.get(position).setStatus("1");
					deleteNew(infoes.get(position), "0", false);
				}

				Information mTmp = new Information();
				// In normal mode a tap expands or collapses the text; in delete mode it toggles
				// the checkbox.
				if (!flag_delete) {
					/* 文本 */
					TextView tvContent = (TextView) view.findViewWithTag(position);
					mTmp = infoes.get(position);
					if (mTmp.getOpen() != null && mTmp.getOpen().equals("close")) {
						/* 设置为打开 */
						tvContent.setSingleLine(false);
						infoes.get(position).setOpen("open");
					} else {
						tvContent.setSingleLine(true);
						infoes.get(position).setOpen("close");
					}
					adapter.notifyDataSetChanged();
				} else {
					// Expects the row's tag to be the adapter's ViewHolder.
					DCPersonNewsListAdapter.ViewHolder holder = (DCPersonNewsListAdapter.ViewHolder) view.getTag();
					holder.cb_delete.toggle();
					if (holder.cb_delete.isChecked()) {
						infoes.get(position).setCb_delete("true");
					} else {
						infoes.get(position).setCb_delete("false");
					}
					adapter.notifyDataSetChanged();
				}
			}
		});

		mSwipeListView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The next page is requested only while the list still reports more items.
				if (mSwipeListView.isHasMore()) {
					requestNews();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dc_person_information_list_activity);
		// initView must run first, because requestNews reads sp, newHandler and pageCount, which
		// are set there.
		initView();
		initData();
	}
}
