/*
 * Wraps a single FragmentActivity reference in a class declared Serializable, with a plain getter
 * and setter, and the field is null until it is set.
 */
package cn.gc.popgame.beans;

import android.support.v4.app.FragmentActivity;

import java.io.Serializable;

public class FragamentContextBean implements Serializable{
	
	private FragmentActivity fragmentActivity;

	public FragmentActivity getFragmentActivity() {
		return fragmentActivity;
	}

	public void setFragmentActivity(FragmentActivity fragmentActivity) {
		this.fragmentActivity = fragmentActivity;
	}
}
