/*
 * Inflates every layout listed in R.layout's public fields and gathers each failure, with its root
 * cause, into one report, so all broken layouts show in a single run.
 */
package cn.gc.popgame.base;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cn.gc.popgame.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every layout of the app inflates with the app's own view classes and resources. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		List<String> failed = new ArrayList<String>();
		Field[] layouts = R.layout.class.getFields();
		for (Field layout : layouts) {
			try {
				// Attaching to a fresh FrameLayout gives merge layouts the parent they require.
				LayoutInflater.from(context).inflate(layout.getInt(null), new FrameLayout(context), true);
			} catch (Exception e) {
				Throwable cause = e;
				while (cause.getCause() != null) cause = cause.getCause();
				failed.add(layout.getName() + ": " + e + " <- " + cause);
			}
		}
		// Guards against the reflection finding no fields, which would let the test pass with
		// nothing checked.
		assertTrue(layouts.length > 100);
		assertEquals(String.join("\n", failed), 0, failed.size());
	}
}
