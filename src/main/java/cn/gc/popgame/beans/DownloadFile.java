/*
 * Wraps one resuming FinalHttp download so it can be started and later stopped through this
 * object.
 */
package cn.gc.popgame.beans;

import cn.gc.afinal.FinalHttp;
import cn.gc.afinal.http.AsyncCallBack;

import java.io.File;
import java.io.Serializable;

/**
 * 文件下载：断点续传下载到指定路径，可停止
 */
public class DownloadFile implements Serializable {

	/**
	 * A fixed value keeps serialized instances readable after the class is recompiled.
	 */
	private static final long serialVersionUID = 1L;

	/** 正在进行的下载，不随下载项序列化 */
	private transient FinalHttp.HttpHandler httpHandler;

	/**
	 * 开始下载，已有的文件内容会续传
	 */
	public DownloadFile startDownloadFileByUrl(String url, String filePath, AsyncCallBack<File> callBack) {
		// A fresh FinalHttp is used each time, so the default timeout and retry count apply. Each
		// call replaces the stored handler, so stopDownload reaches only the latest download.
		httpHandler = new FinalHttp().download(url, filePath, true, callBack);
		return this;
	}

	/**
	 * 停止下载，之后不再有回调
	 */
	public void stopDownload() {
		if (httpHandler != null) {
			httpHandler.stop();
		}
	}
}
