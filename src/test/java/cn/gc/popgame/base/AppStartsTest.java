package cn.gc.popgame.base;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.RecommendGameBean;
import cn.gc.popgame.start.AppStart;
import cn.gc.popgame.ui.activity.BootstrpViewPagerActivity;
import cn.gc.popgame.ui.activity.HomeActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts from its launcher and reaches the home screen with the server's games. */
@RunWith(RobolectricTestRunner.class)
public class AppStartsTest {

	@Test
	public void firstStartSkipsGuideToHomeWithGamesFromServer() {
		AppStart.startServer();
		AppStart.device();
		Activity guide = AppStart.launch();
		assertTrue(AppStart.screen(guide), guide instanceof BootstrpViewPagerActivity);
		guide.findViewById(R.id.jump_login).performClick();
		Activity home = AppStart.next();
		assertTrue(String.valueOf(home), home instanceof HomeActivity);
		AppStart.pass(1500); // the ranking page asks for its list a second after its tabs came
		View root = home.getWindow().getDecorView();

		// the three tabs and the slide menu holding the person page
		assertEquals("[游戏大厅][我的游戏][棋牌大厅]", texts(find(root, R.id.main_tab)));
		assertSame(HomeActivity.slidingMenu, find(root, R.id.slidingMenu));
		assertNotNull(find(find(root, R.id.right_frame), R.id.bt_login));

		// the game hall's pages show the server's feed, rankings, categories and free-flow games
		ListView feed = (ListView) find(root, R.id.pop_home_recommend_xlistviews);
		RecommendGameBean first = (RecommendGameBean) feed.getItemAtPosition(feed.getHeaderViewsCount());
		assertEquals("三国英雄传", ((Map<?, ?>) first.getData()).get("name"));
		String hall = texts(find(root, R.id.pop_view_pager));
		for (String shown : new String[] { "热门榜", "斗地主大师", "角色扮演", "三国英雄传" }) {
			assertTrue(hall, hall.contains("[" + shown + "]"));
		}
	}

	private static View find(View view, int id) {
		if (view.getId() == id) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The texts shown under view, each in brackets. */
	private static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).length() > 0) {
			sb.append('[').append(((TextView) view).getText()).append(']');
		}
		for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}
}
