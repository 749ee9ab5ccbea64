/*
 * Runs the message board for one game: it loads messages page by page, lets a logged-in user post
 * one, and reloads from the first page after a successful post. getPlayerMessageList and
 * sendPlayerMessage each start a PlayerMessageHandler request. viewRefresh posts the result to
 * handler, which tells the list result (100039) from the post result (100034) by flag. Paging
 * shares the static pageCount and totalCount with addPlayerMessageList. When the user leaves
 * through the top-bar back button or the back key, finishActivity reports whether any post
 * succeeded under result code 100032.
 */
package cn.gc.popgame.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.adapter.PlayerMessageAdapter;
import cn.gc.popgame.beans.PageFormatBean;
import cn.gc.popgame.beans.PlayerMessage;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.handler.PlayerMessageHandler;
import cn.gc.popgame.ui.view.CustomDialog;
import cn.gc.popgame.ui.view.DropDownListView;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.AnimateFirstDisplayListener;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.FiltrationExpressionEditText;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.StringUtils;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 留言交流Activity
 */
public class PlayerMessageActivity extends BaseActivity implements TopBar.OnTopBarListener {
	private TextView gameTitleView;
	private Button submitMessageButton;
	private PlayerMessageHandler gameHandler;
	/**
	 * gameHandler makes list requests and playerMessageHandler makes post requests. Only the post
	 * handler's dialog is dismissed in onPause.
	 */
	private PlayerMessageHandler playerMessageHandler;
	private String name, gameId;
	private PlayerMessageAdapter playerMessageAdapter;
	private DropDownListView playerMessageListView;
	private List<PlayerMessage> playerMessages;
	/**
	 * These are static paging fields, reset in initView. pageCount is the next page to request.
	 */
	private static int totalCount, pageCount;
	private FiltrationExpressionEditText playerMessageInput;
	private TopBar topBar;
	/**
	 * Set once a post succeeds and never cleared, so the caller learns of a post even after later
	 * failures.
	 */
	private boolean hasSendSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_message_list_activity);
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The post handler stays null until the first send.
		if(playerMessageHandler!=null){
			playerMessageHandler.dismissDialog();
		}
	}
	/**
	 * 初始化View
	 */
	private void initView() {
		totalCount = 0;
		pageCount = 1;
		// 顶部标题
		topBar = (TopBar) findViewById(R.id.title);
		topBar.setOnTopBarListener(this);
		topBar.setRightAllBntStatus(false);// 右侧按钮不可显示并点击
		topBar.setLeftBnt(R.drawable.back_style);// 设置左图标
		topBar.topbarLineImageStatus(false);
		topBar.setCenterText(getString(R.string.game_player_message));
		// "game_name" is only shown as the title, while "id" identifies the game in both the list
		// and post requests.
		name = this.getIntent().getStringExtra("game_name");
		gameId = this.getIntent().getStringExtra("id");

		playerMessageInput = (FiltrationExpressionEditText) findViewById(R.id.player_message_input);
		submitMessageButton = (Button) findViewById(R.id.publish_message);
		submitMessageButton.setOnClickListener(onClickListener);

		gameTitleView = (TextView) findViewById(R.id.game_title);
		gameTitleView.setText(name);
		playerMessages = new ArrayList<PlayerMessage>();
		playerMessageListView = (DropDownListView) findViewById(R.id.player_message_list_view);
		playerMessageAdapter = new PlayerMessageAdapter(this, playerMessages);
		playerMessageListView.setAdapter(playerMessageAdapter);
		playerMessageListView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playerMessageListView.isHasMore()) {
					if (playerMessageListView.isHasMore()) {
						getPlayerMessageList();
					}
				}
			}
		});

		// The editor action only hides the keyboard and consumes the event; posting happens only
		// through the publish button.
		playerMessageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				InputMethodManager imm = (InputMethodManager) playerMessageInput.getContext().getSystemService(INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(playerMessageInput.getApplicationWindowToken(), 0);
				}
				return true;
			}
		});
		getPlayerMessageList();
	}

	/**
	 * 获取留言列表
	 */
	private void getPlayerMessageList() {
		// Asks for page pageCount with 20 items; the same 20 is used in addPlayerMessageList.
		gameHandler = new PlayerMessageHandler(this);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", pageCount + "");
		map.put("id", gameId);
		map.put("size", 20 + "");
		gameHandler.stratAction(map, "50022", "http://api.gamehub.example/i.php?a=50022");
	}

	/**
	 * 将接口结果交给handler处理
	 */
	public void viewRefresh(int flag, Object obj) {
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * 刷新界面
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			String json = msg.obj.toString();
			switch (msg.what) {
			// 100039 is the list result: status 1 appends the page, while status 0 or a parse
			// failure ends the bottom loading and shows a toast.
			case 100039:
				try {
					ResultData<PageFormatBean<PlayerMessage>> rd = new ResultData<PageFormatBean<PlayerMessage>>();
					Type type = new TypeToken<ResultData<PageFormatBean<PlayerMessage>>>() {
					}.getType();
					rd = GsonUtil.gson.fromJson(json, type);
					if (rd.getStatus() == 1) {
						addPlayerMessageList(rd.getData());
					} else if (rd.getStatus() == 0) {
						playerMessageListView.onBottomComplete();
						toast(getString(R.string.request_network_fail));
					}
				} catch (Exception e) {
					toast(getString(R.string.request_network_fail));
					playerMessageListView.onBottomComplete();
				}
				break;
			// 100034 is the post result. On status 1 the list is cleared and reloaded from page 1,
			// so the new message shows up in a fresh first page.
			case 100034:
				try {
				ResultData<Map<String, Integer>> rd = new ResultData<Map<String, Integer>>();
				Type type = new TypeToken<ResultData<Map<String, Integer>>>() {
				}.getType();
				rd = GsonUtil.gson.fromJson(json, type);
				if (rd.getStatus() == 1) {
					// pageCount must be reset before getPlayerMessageList, because that method
					// reads it to build the request.
					pageCount = 1;
					playerMessages.clear();
					playerMessageAdapter.notifyDataSetChanged();
					hasSendSuccess = true;
					getPlayerMessageList();
					toast(getString(R.string.send_message_success));
					// The optional "jifen" value is shown as points earned, and the optional
					// "integral" value is stored in the "popgame" preferences under the key
					// "jifen".
					if (rd.getData() != null && rd.getData().get("jifen") != null) {
						UtilTools.showIntegralInContext(getApplicationContext(), getApplicationContext().getResources().getString(R.string.game_player_message),
								rd.getData().get("jifen").intValue());
					}
					if (rd.getData() != null && rd.getData().get("integral") != null) {
						SharedPreferences sp = getSharedPreferences("popgame", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("jifen", rd.getData().get("integral").toString());
						editor.commit();
					}
				} else if (rd.getStatus() == 0) {
					// On status 0 the server's own message is shown.
					toast(rd.getMsg());
				}
				} catch (Exception e) {
					toast(getString(R.string.request_network_fail));
				}
				break;
			// 400 shows a network-failure toast and ends any bottom loading.
			case 400:
				toast(getString(R.string.request_network_fail));
				playerMessageListView.onBottomComplete();
				break;
			}

		}
	};

	/**
	 * 添加留言列表到listview
	 * @param data
	 */
	private void addPlayerMessageList(PageFormatBean<PlayerMessage> data) {
		// Example: with a total of 30, page 1 loads 20 < 30 so more remain, page 2 gives 40 >= 30
		// so paging stops and pageCount becomes 3.
		totalCount = UtilTools.transferDataCount(data.getTotal());
		if (totalCount == 0 ) {
			// When the total is 0, the adapter is set again and paging is turned off.
			playerMessageListView.setAdapter(playerMessageAdapter);
			playerMessageListView.setHasMore(false);
			playerMessageListView.onBottomComplete();
		}else{
			playerMessages.addAll(data.getData());
			playerMessageAdapter.notifyDataSetChanged();
			int hasLoadedCount = pageCount * 20;
			if (hasLoadedCount < totalCount) {
				playerMessageListView.setHasMore(true);
			} else {
				playerMessageListView.setHasMore(false);
			}
			pageCount++;
			playerMessageListView.onBottomComplete();
		}

	}

	/**
	 * 按钮点击事件
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.publish_message:
				String playerMessage = playerMessageInput.getText().toString();
				// The emptiness check uses the text with whitespace removed, but the text is sent
				// exactly as typed.
				String replaceBlankText = replaceBlank(playerMessage).trim();
				if (!StringUtils.isEmpty(replaceBlankText)) {
					// A user who is not logged in gets a dialog whose confirm button opens
					// LoginActivity with "activity_jump" set to true. The typed text stays in the
					// input.
					if (!UtilTools.isLogin(PlayerMessageActivity.this)) {
						CustomDialog exitDialog = new CustomDialog(PlayerMessageActivity.this, null, "\u767b\u5f55\u540e\u624d\u80fd\u8bc4\u8bba\u54e6~|center", null, null,
								getString(R.string.gift_login_soon), getString(R.string.gift_login_cancle), new CustomDialog.CallBackListener() {
									@Override
									public void callBack() {
										Intent intent = new Intent(PlayerMessageActivity.this, LoginActivity.class);
										intent.putExtra("activity_jump", true);
										UtilTools.startActivityByCheckNetWork(PlayerMessageActivity.this, intent);
									}
								}, null);
						exitDialog.show();
					} else {
						// The input is cleared and the keyboard hidden before the post request
						// starts.
						playerMessageInput.setText("");
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(playerMessageInput.getWindowToken(), 0);
						sendPlayerMessage(playerMessage);
					}
				} else {
					toast(getString(R.string.message_not_null));
				}
				break;

			}
		}
	};

	/**
	 * 清除空白字符
	 */
	public String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// Removes every whitespace character, including tabs and line breaks. For example, " a
			// b\n" becomes "ab", and a null input gives an empty string.
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	/**
	 * 发送留言
	 * @param playerMessage
	 */
	private void sendPlayerMessage(String playerMessage) {
		playerMessageHandler = new PlayerMessageHandler(this);
		SharedPreferences preferences = getSharedPreferences("popgame", Activity.MODE_PRIVATE);
		// The user id is read from the "popgame" preferences key "id", and is an empty string if
		// it was never stored.
		String user_id = preferences.getString("id", "");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", user_id);
		map.put("id", gameId);
		map.put("content", playerMessage);

		playerMessageHandler.stratAction(map, "50025", "http://api.gamehub.example/i.php?a=50025");
	}

	@Override
	public void onBackPressed() {
		AnimateFirstDisplayListener.displayedImages.clear();
		AppManager.getAppManager().finishActivity();
		super.onBackPressed();
	}

	@Override
	public void onTopBarLeftBackBtn() {
		finishActivity();
	}

	/**
	 * 结束当前activity,并设置返回码
	 */
	private void finishActivity() {
		Intent intent = new Intent();
		// "result_flag" carries hasSendSuccess back to the caller, together with result code
		// 100032.
		intent.putExtra("result_flag", hasSendSuccess);
		setResult(100032, intent);
		AppManager.getAppManager().finishActivity();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here, so leaving by key sets the same result as the top-bar
		// back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onTopBarSearchBtn() {
	}

	@Override
	public void onTopBarDownloadBtn() {
	}

}
