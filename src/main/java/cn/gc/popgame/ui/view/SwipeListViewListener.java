package cn.gc.popgame.ui.view;

public interface SwipeListViewListener {

	/**
	 * 当侧滑菜单打开时执行的方法，用于监听侧滑菜单打开
	 * @param position 点击的listitem的位置
	 * @param toRight	是否向右侧打开
	 */
	void onOpened(int position, boolean toRight);

	/**
	 * 当侧滑菜单关闭时执行的方法，用于监听侧滑菜单关闭
	 * @param position 点击的listitem的位置
	 * @param fromRight	向右侧关闭 还是 向左侧关闭
	 */
	void onClosed(int position, boolean fromRight);

	/**
	 * 向右或向左的Swipe模式。
	 * @param position
	 */
	int onChangeSwipeMode(int position);

	void onChoiceChanged(int position, boolean selected);

	/**
	 * 当用户调用“dismiss”时，在listView中返回要被消除的项目在[0，位置]数组
	 */
	void onDismiss(int[] reverseSortedPositions);

	/**
	 * 当用户开始调用“选择“方法时调用
	 */
	void onChoiceStarted();

	/**
	 * 当用户调用“结束选择”方法时调用
	 */
	void onChoiceEnded();

	void onFirstListItem();

	void onLastListItem();
	
	void onListChanged();
	
	/**
	 * 当用户移动他的手指时
	 */
	void onMove(int position, float x);
	
	/**
	 * 开始打开项目
	 */
	void onStartOpen(int position, int action, boolean right);
	
	/**
	 * 开始关闭项目
	 */
	void onStartClose(int position, boolean right);
	
	/**
	 * Called when user clicks on frontView
	 * 
	 * @param position
	 *            Item position
	 */
	void onClickFrontView(int position);
	
	/**
	 * 当用户点击后视图
	 * 
	 * @param position
	 *            Item position
	 */
	void onClickBackView(int position);

}
