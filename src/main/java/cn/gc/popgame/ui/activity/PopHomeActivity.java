/*
 * Shows a home screen with three tabs and requests one game list when it opens. onCreate inflates
 * the layout, then initView looks up the tab views and paints the first tab as selected. InitEvent
 * attaches this activity as the click listener of each tab layout and calls gameListAction(0).
 * That call registers this activity on the PopHomeHandler instance and starts a request whose
 * "type" and key come from the flag. The reply arrives in onData, while onClick only repaints the
 * tabs and sends no request.
 */
package cn.gc.popgame.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.handler.PopHomeHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves as both the click listener for the three tab layouts and the receiver of PopHomeHandler
 * results.
 */
public class PopHomeActivity extends BaseActivity implements View.OnClickListener, PopHomeHandler.OnPopHomeHandlerListener
{
	private Context mContext;
	private LinearLayout popHomeContentView;
	
	/**游戏大厅tab*/
	private LinearLayout popHomeGamehallTabLayout;
	private ImageView popHomeGameHallTabImage;
	private TextView popHomeGameHallTabText;
	/**我的热游tab*/
	private LinearLayout popHomeMygameTabLayout;
	private ImageView popHomeMygameTabImage;
	private TextView popHomeMygameTabText;
	/**棋游天下tab*/
	private LinearLayout popHomeChesshallTabLayout;
	private ImageView popHomeChessHallTabImage;
	private TextView popHomeChessHallTabText;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		// Window features must be requested before setContentView adds content, or Android throws,
		// so this line has to stay above the next.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题栏
		setContentView(R.layout.pop_home_layout);
		// initView must run before InitEvent, because InitEvent attaches listeners to the tab
		// layouts that initView assigns.
		initView();
		InitEvent();
	}

	private void initView()
	{
		popHomeGamehallTabLayout = (LinearLayout) findViewById(R.id.pop_home_gamehall_tab_layout);
		popHomeMygameTabLayout = (LinearLayout) findViewById(R.id.pop_home_mygame_tab_layout);
		popHomeChesshallTabLayout = (LinearLayout) findViewById(R.id.pop_home_chesshall_tab_layout);
		popHomeContentView = (LinearLayout) findViewById(R.id.pop_home_content_view);

		popHomeGameHallTabImage = (ImageView) findViewById(R.id.pop_home_gamehall_tab_image);
		popHomeGameHallTabText = (TextView) findViewById(R.id.pop_home_gamehall_tab_text);
		popHomeMygameTabImage = (ImageView) findViewById(R.id.pop_home_mygame_tab_image);
		popHomeMygameTabText = (TextView) findViewById(R.id.pop_home_mygame_tab_text);
		popHomeChessHallTabImage = (ImageView) findViewById(R.id.pop_home_chesshall_tab_image);
		popHomeChessHallTabText = (TextView) findViewById(R.id.pop_home_chesshall_tab_text);

		// The first tab starts selected, with its "_click" drawable and the vadio_bule colour. The
		// other two get their plain drawables and game_hall_tab_bottom_color, which matches the
		// flag 0 request made in InitEvent.
		popHomeGameHallTabImage.setImageResource(R.drawable.pop_home_tab_gamehall_click);
		popHomeGameHallTabText.setTextColor(getResources().getColor(R.color.vadio_bule));
		popHomeMygameTabImage.setImageResource(R.drawable.pop_home_tab_mygame);
		popHomeMygameTabText.setTextColor(getResources().getColor(R.color.game_hall_tab_bottom_color));
		popHomeChessHallTabImage.setImageResource(R.drawable.pop_home_tab_chesshall);
		popHomeChessHallTabText.setTextColor(getResources().getColor(R.color.game_hall_tab_bottom_color));

	}

	private void InitEvent()
	{
		popHomeGamehallTabLayout.setOnClickListener(this);
		popHomeMygameTabLayout.setOnClickListener(this);
		popHomeChesshallTabLayout.setOnClickListener(this);
		// Only flag 0 is requested from this file.
		gameListAction(0);
	}
	
	/**请求游戏列表*/
	private void gameListAction(int flag)
	{
		// Both paging values are sent as strings, asking for page "1" with size "1".
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("page", "1");
		map.put("size", "1");
		// The listener is set before any stratAction call so the reply can reach onData; the
		// handler is fetched with this activity on every use.
		PopHomeHandler.getPopHomeHandler(PopHomeActivity.this).setmOnPopHomeHandlerListener(this);
		// Each flag writes one value into "type" and passes the same value as the key, so flag 1
		// sends type "10" with key "10". Any flag other than 0, 1 or 2 starts no request.
		switch (flag)
		{
		case 0:
			map.put("type", "16");
			PopHomeHandler.getPopHomeHandler(PopHomeActivity.this).stratAction(map, "16", "http://ops.example/i.php?a=50007");
			break;
		case 1:
			map.put("type", "10");
			PopHomeHandler.getPopHomeHandler(PopHomeActivity.this).stratAction(map, "10", "http://ops.example/i.php?a=50007");
			break;
		case 2:
			map.put("type", "1");
			PopHomeHandler.getPopHomeHandler(PopHomeActivity.this).stratAction(map, "1", "http://ops.example/i.php?a=50007");
			break;
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

	}

	@Override
	public void onClick(View v)
	{
		// Each case gives the clicked tab its "_click" drawable and the vadio_bule colour and
		// resets the other two, so exactly one tab looks selected after a click. Clicks from other
		// view ids change nothing.
		switch (v.getId())
		{
		case R.id.pop_home_gamehall_tab_layout:
			popHomeGameHallTabImage.setImageResource(R.drawable.pop_home_tab_gamehall_click);
			popHomeGameHallTabText.setTextColor(getResources().getColor(R.color.vadio_bule));

			popHomeMygameTabImage.setImageResource(R.drawable.pop_home_tab_mygame);
			popHomeMygameTabText.setTextColor(getResources().getColor(R.color.game_hall_tab_bottom_color));
			popHomeChessHallTabImage.setImageResource(R.drawable.pop_home_tab_chesshall);
			popHomeChessHallTabText.setTextColor(getResources().getColor(R.color.game_hall_tab_bottom_color));
			break;
		case R.id.pop_home_mygame_tab_layout:
			popHomeGameHallTabImage.setImageResource(R.drawable.pop_home_tab_gamehall);
			popHomeGameHallTabText.setTextColor(getResources().getColor(R.color.game_hall_tab_bottom_color));
			popHomeMygameTabImage.setImageResource(R.drawable.pop_home_tab_mygame_click);
			popHomeMygameTabText.setTextColor(getResources().getColor(R.color.vadio_bule));
			popHomeChessHallTabImage.setImageResource(R.drawable.pop_home_tab_chesshall);
			popHomeChessHallTabText.setTextColor(getResources().getColor(R.color.game_hall_tab_bottom_color));
			break;
		case R.id.pop_home_chesshall_tab_layout:
			popHomeGameHallTabImage.setImageResource(R.drawable.pop_home_tab_gamehall);
			popHomeGameHallTabText.setTextColor(getResources().getColor(R.color.game_hall_tab_bottom_color));
			popHomeMygameTabImage.setImageResource(R.drawable.pop_home_tab_mygame);
			popHomeMygameTabText.setTextColor(getResources().getColor(R.color.game_hall_tab_bottom_color));
			popHomeChessHallTabImage.setImageResource(R.drawable.pop_home_tab_chesshall_click);
			popHomeChessHallTabText.setTextColor(getResources().getColor(R.color.vadio_bule));
			break;
		}
	}
	
	/**拉取数据*/
	@Override
	public void onData(Object data)
	{
		// A null result is ignored. Otherwise the map's "states" string is compared with the keys
		// gameListAction sends ("16", "10", "1") and with "1900". The branch bodies hold no
		// statements, so a result changes nothing on screen.
		if (data!=null)
		{
			String flag = (String) ((Map<String,Object>)data).get("states");
			if (flag.equals("16"))
			{
				
			}else if (flag.equals("10")) 
			{
				
			}else if (flag.equals("1")) 
			{
				
			}else if (flag.equals("1900")) 
			{
				
			}
		}
	}
}
