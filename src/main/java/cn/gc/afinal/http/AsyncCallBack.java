package cn.gc.afinal.http;

/**
 * 请求回调，FinalHttp在主线程上调用这些方法；子类只重写需要的方法
 */
public abstract class AsyncCallBack<T> {

	/**
	 * 请求开始
	 */
	public void onStart() {
	}

	/**
	 * 进度：count为总长度，current为已完成长度
	 */
	public void onLoading(long count, long current) {
	}

	/**
	 * 成功：get/post得到响应内容(String)，download得到文件(File)
	 */
	public void onSuccess(T t) {
	}

	/**
	 * 失败：非2xx状态或IOException
	 */
	public void onFailure(Throwable t, String strMsg) {
	}
}
