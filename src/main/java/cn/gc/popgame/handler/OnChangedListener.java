/*
 * Callback that receives a boolean selection state when it changes.
 */
package cn.gc.popgame.handler;

public interface OnChangedListener {
	 public void OnChanged(boolean isSelected);
}
