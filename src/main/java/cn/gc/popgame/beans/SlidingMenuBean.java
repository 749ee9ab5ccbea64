/*
 * Wraps one SlidingMenus reference in a class declared Serializable, with a plain getter and
 * setter, and the field is null until it is set.
 */
package cn.gc.popgame.beans;

import cn.gc.popgame.ui.view.SlidingMenus;

import java.io.Serializable;

public class SlidingMenuBean implements Serializable {
	
	private SlidingMenus slidingMenu;

	public SlidingMenus getSlidingMenu() {
		return slidingMenu;
	}

	public void setSlidingMenu(SlidingMenus slidingMenu) {
		this.slidingMenu = slidingMenu;
	}
}
