/*
 * Receives request events from NetEngine; only onFailure and onSuccess get the taskflag that tells
 * which request finished.
 */
package cn.gc.popgame.tools.net.task;

public interface OnTasksListener {
	/**
	 * 开启任务
	 */
	public void onstart();
	/**
	 * 失败
	 */
	public void onFailure(Throwable t,String strMsg,Object taskflag);
	/**
	 * 成功
	 */
	public void onSuccess(Object t,Object taskflag);
	/**
	 * 加载进度
	 */
	public void onLoading(long count, long current);
}
