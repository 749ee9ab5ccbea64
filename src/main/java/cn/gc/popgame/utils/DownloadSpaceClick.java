/*
 * An abstract click listener that passes every click straight to onSpaceClick.
 */
package cn.gc.popgame.utils;

import android.view.View;

public abstract class DownloadSpaceClick implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		onSpaceClick(v);
	}
	public abstract void onSpaceClick(View v);
	
}
