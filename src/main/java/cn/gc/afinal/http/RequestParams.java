/*
 * Collects string and file request parameters and turns them into a GET query string or a POST
 * body. String parameters go into both; file parameters go only into a multipart body.
 */
package cn.gc.afinal.http;

import cn.gc.afinal.http.multipart.MultipartEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 请求参数：字符串参数和文件参数
 */
public class RequestParams {

	/**
	 * LinkedHashMap keeps insertion order. Putting an existing key replaces its value but keeps
	 * its first position.
	 */
	private final LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();
	private final LinkedHashMap<String, File> fileParams = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		urlParams.put(key, value);
	}

	public void put(String key, File file) {
		fileParams.put(key, file);
	}

	/**
	 * GET请求的查询串
	 */
	public String getParamString() {
		// Form-encodes the string parameters and joins them with '&': a=1 and b="x y" give
		// "a=1&b=x+y". With no parameters the result is an empty string.
		return URLEncodedUtils.format(getParamsList(), Consts.UTF_8);
	}

	/**
	 * POST请求体：有文件时为multipart/form-data，否则为表单编码
	 */
	public HttpEntity getEntity() {
		if (fileParams.isEmpty()) {
			return new UrlEncodedFormEntity(getParamsList(), Consts.UTF_8);
		}
		MultipartEntity entity = new MultipartEntity();
		// All string parts are added before all file parts, whatever order put was called in.
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			entity.addPart(entry.getKey(), entry.getValue());
		}
		for (Map.Entry<String, File> entry : fileParams.entrySet()) {
			entity.addPart(entry.getKey(), entry.getValue());
		}
		return entity;
	}

	private List<NameValuePair> getParamsList() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return list;
	}
}
