package cn.gc.popgame.ui.view;

/**
 * Callback that receives the int identifying the view that was changed to.
 */
public interface OnViewChangeListener {
    void OnViewChange(int view);
}
