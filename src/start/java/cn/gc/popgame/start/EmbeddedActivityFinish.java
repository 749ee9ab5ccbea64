package cn.gc.popgame.start;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host fix, not app code: Robolectric's finish() only marks the activity finished, whereas Android
 * hands the finish of an embedded activity (LocalActivityManager: the app's tab pages) to its
 * parent through finishFromChild, which finishes the parent. (The parent is read from the
 * activity's own field: Robolectric's getParent() answers only what setParent was given.)
 */
@Implements(Activity.class)
public class EmbeddedActivityFinish extends ShadowActivity {

	@Implementation
	@Override
	protected void finish() {
		super.finish();
		Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
		if (parent != null) {
			parent.finishFromChild(realActivity);
		}
	}
}
