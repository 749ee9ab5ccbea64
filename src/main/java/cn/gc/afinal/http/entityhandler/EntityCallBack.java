package cn.gc.afinal.http.entityhandler;

/***
 * 回调接口
 */
public interface EntityCallBack {
	
	
	/***
	 * 更新回调操作，返回false表示停止
	 */
	boolean updateProgress(long count,long current,boolean disMiss);
	
}
