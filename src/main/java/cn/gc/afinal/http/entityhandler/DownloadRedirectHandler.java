/*
 * Contract for turning an unprocessed redirect response into a new request that fetches the real
 * download target.
 */
package cn.gc.afinal.http.entityhandler;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

public interface DownloadRedirectHandler {

	/***
	 * 下载链接被重定向的调用方法，该方法的参数是未被处理的HttpResponse.
	 * 
	 * 根据该参数分析出真正的下载链接地址，并返回用于下载的新HttpRequestBase。
	 */
	HttpRequestBase getDirectRequest(HttpResponse response);

}
