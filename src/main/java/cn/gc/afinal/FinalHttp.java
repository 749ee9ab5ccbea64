/*
 * Runs HTTP GET, POST and download requests on a shared pool of daemon threads and posts each
 * request's start, progress, success and failure callbacks to the main thread. get, post and
 * download each build an HttpHandler that copies this instance's timeout and retry count, then
 * hand it to start. start adds the request to the static running counter before queuing it, and
 * HttpHandler.run removes it and notifies LOCK when it ends; awaitIdle waits on that signal.
 * Inside a request, execute retries on IOException and passes upload progress through
 * updateProgress. Every callback goes through send, which drops it once stop has been called.
 */
package cn.gc.afinal;

import android.os.Handler;
import android.os.Looper;

import cn.gc.afinal.http.AsyncCallBack;
import cn.gc.afinal.http.RequestParams;
import cn.gc.afinal.http.entityhandler.EntityCallBack;
import cn.gc.afinal.http.entityhandler.FileEntityHandler;
import cn.gc.afinal.http.entityhandler.UploadCallBack;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * HTTP客户端：请求在后台线程执行，回调(onStart/onLoading/onSuccess/onFailure)发到主线程。
 * 走JVM的代理设置(http.proxyHost/http.proxyPort)。
 */
public class FinalHttp {

	/**
	 * A cached pool creates threads on demand and reuses idle ones, so any number of requests run
	 * at once. Daemon threads do not keep the process alive.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "FinalHttp");
			thread.setDaemon(true);
			return thread;
		}
	});
	/**
	 * Guards running and is the monitor awaitIdle waits on. It is static and shared by every
	 * FinalHttp instance, so awaitIdle counts requests from all of them.
	 */
	private static final Object LOCK = new Object();
	/** 正在执行的请求数 */
	private static int running = 0;

	/**
	 * Copied into each HttpHandler when the request is built, so a later change affects only
	 * requests started afterwards.
	 */
	private int timeout = 10 * 1000;
	/**
	 * Counts retries after the first attempt: the default 5 allows up to 6 attempts. Only
	 * IOExceptions are retried, never HTTP error statuses.
	 */
	private int retryCount = 5;

	/**
	 * 连接和读取超时(毫秒)
	 */
	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * IOException时的重试次数
	 */
	public void configRequestExecutionRetryCount(int count) {
		this.retryCount = count;
	}

	public void get(String url, RequestParams params, AsyncCallBack<? extends Object> callBack) {
		String paramString = params.getParamString();
		if (paramString.length() > 0) {
			// Uses '&' when the URL already has a query: "/p" with a=1 becomes "/p?a=1", and
			// "/p?x=2" becomes "/p?x=2&a=1". An empty parameter string leaves the URL unchanged.
			url = url + (url.indexOf('?') < 0 ? "?" : "&") + paramString;
		}
		start(new HttpHandler(url, null, null, false, callBack, timeout, retryCount));
	}

	public void post(String url, RequestParams params, AsyncCallBack<? extends Object> callBack) {
		// The body comes from RequestParams.getEntity. A null target means the response is
		// returned as a String.
		start(new HttpHandler(url, params.getEntity(), null, false, callBack, timeout, retryCount));
	}

	/**
	 * 下载到target，isResume时从文件已有长度续传；返回的HttpHandler.stop()停止下载
	 */
	public HttpHandler download(String url, String target, boolean isResume, AsyncCallBack<File> callBack) {
		// The handler is returned so the caller can stop it later; isResume decides whether a
		// Range header is sent.
		HttpHandler handler = new HttpHandler(url, null, target, isResume, callBack, timeout, retryCount);
		start(handler);
		return handler;
	}

	private static void start(HttpHandler handler) {
		synchronized (LOCK) {
			// Counted before the task is queued, so an awaitIdle call made right after start
			// already sees the request, even before a pool thread picks it up.
			running++;
		}
		EXECUTOR.execute(handler);
	}

	/**
	 * 等到没有正在执行的请求(它们的回调都已发到主线程)或超时；没有正在执行的请求时返回true
	 */
	public static boolean awaitIdle(long timeoutMillis) throws InterruptedException {
		// The deadline is fixed once, and each wake-up recomputes the time left, so repeated
		// wake-ups do not extend the wait. With timeoutMillis 0 and a request running, left is at
		// most 0 and the method returns false at once.
		long end = System.currentTimeMillis() + timeoutMillis;
		synchronized (LOCK) {
			while (running > 0) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return false;
				}
				// wait releases LOCK, so finishing handlers can decrement running and notify.
				LOCK.wait(left);
			}
			return true;
		}
	}

	/**
	 * 一次请求：在后台线程执行，stop()之后不再有任何回调
	 */
	public static class HttpHandler implements Runnable, EntityCallBack {

		/**
		 * Posts to the main thread's looper. getMainLooper works from whatever thread constructs
		 * the handler.
		 */
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final String url;
		private final HttpEntity entity;
		private final String target;
		private final boolean isResume;
		@SuppressWarnings("rawtypes")
		private final AsyncCallBack callBack;
		private final int timeout;
		private final int retryCount;
		/**
		 * Written by stop() and read by the worker thread and by posted callbacks on the main
		 * thread. It is volatile so each of them sees the write without locking.
		 */
		private volatile boolean stop = false;
		/**
		 * The connection of the current attempt, published so that stop() on another thread can
		 * disconnect it mid-transfer.
		 */
		private volatile HttpURLConnection connection;
		/**
		 * Time of the last posted onLoading, used to throttle progress to about once per second.
		 */
		private long lastUpdate = 0;

		HttpHandler(String url, HttpEntity entity, String target, boolean isResume,
				AsyncCallBack<?> callBack, int timeout, int retryCount) {
			this.url = url;
			this.entity = entity;
			this.target = target;
			this.isResume = isResume;
			this.callBack = callBack;
			this.timeout = timeout;
			this.retryCount = retryCount;
		}

		public void stop() {
			// The flag is set before disconnecting, so when the worker's I/O then fails it sees
			// stop and ends without retrying or reporting a failure.
			stop = true;
			HttpURLConnection conn = connection;
			if (conn != null) {
				conn.disconnect();
			}
		}

		@Override
		public void run() {
			try {
				execute();
			} finally {
				synchronized (LOCK) {
					// Decremented in finally, so the count drops even if execute throws an
					// unchecked exception. notifyAll wakes every awaitIdle caller to check again.
					running--;
					LOCK.notifyAll();
				}
			}
		}

		private void execute() {
			send(new Runnable() {
				@Override
				public void run() {
					// onStart is queued before any network work, so on the main thread it runs
					// ahead of this request's other callbacks.
					callBack.onStart();
				}
			});
			// An upload entity such as MultipartEntity reports written bytes through this
			// handler's updateProgress, which is also how stop aborts an upload.
			if (entity instanceof UploadCallBack) {
				((UploadCallBack) entity).setCallBack(this);
			}
			IOException error = null;
			// i runs from 0 to retryCount inclusive, so there are at most retryCount + 1 attempts.
			// The loop also ends as soon as stop is set.
			for (int i = 0; i <= retryCount && !stop; i++) {
				HttpURLConnection conn = null;
				try {
					// HttpURLConnection走JVM的代理设置
					conn = (HttpURLConnection) new URL(url).openConnection();
					connection = conn;
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					// With 1024 bytes already in target, the header is "bytes=1024-" and asks only
					// for the rest. An empty or absent file has length 0, so no Range is sent and
					// the whole file is fetched.
					if (isResume) {
						long length = new File(target).length();
						if (length > 0) {
							conn.setRequestProperty("Range", "bytes=" + length + "-");
						}
					}
					if (entity != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
						// Fixed-length mode streams the body without buffering it, so the
						// connection expects exactly getContentLength bytes from writeTo.
						conn.setFixedLengthStreamingMode(entity.getContentLength());
						OutputStream out = conn.getOutputStream();
						try {
							entity.writeTo(out);
						} finally {
							out.close();
						}
					}
					// A non-2xx status ends the request with onFailure at once, with no retry.
					int code = conn.getResponseCode();
					if (code < 200 || code >= 300) {
						sendFailure(new HttpResponseException(code, conn.getResponseMessage()),
								"response status error code:" + code);
						return;
					}
					// Wraps the connection's stream as an HttpEntity for EntityUtils and
					// FileEntityHandler. getContentLength gives -1 when the server sends no
					// length.
					BasicHttpEntity response = new BasicHttpEntity();
					response.setContent(conn.getInputStream());
					response.setContentLength(conn.getContentLength());
					response.setContentType(conn.getContentType());
					Object result;
					try {
						if (target == null) {
							// UTF-8 is only the fallback; a charset named in the response
							// Content-Type takes precedence.
							result = EntityUtils.toString(response, "UTF-8");
						} else {
							// 服务器不支持Range时返回200和整个文件，此时从头写
							result = new FileEntityHandler().handleEntity(response, this, target, isResume && code == 206);
						}
					} finally {
						// The stream is closed whether reading succeeded or threw, before the
						// outer finally disconnects the connection.
						response.getContent().close();
					}
					sendSuccess(result);
					return;
				} catch (IOException e) {
					// The last IOException is kept so it can be reported if every attempt fails;
					// the loop then tries again.
					error = e;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
			// Sends no onFailure after stop, including when stop itself made the last attempt
			// fail.
			if (!stop) {
				sendFailure(error, error.getMessage() != null ? error.getMessage() : error.toString());
			}
		}

		@Override
		public boolean updateProgress(final long count, final long current, boolean disMiss) {
			// Returning false tells the caller to abort. MultipartEntity turns this into an
			// IOException that ends the attempt.
			if (stop) {
				return false;
			}
			long now = System.currentTimeMillis();
			// Throttle example: calls 0.3 s and 0.7 s after the last post are dropped, and one at
			// 1.2 s is posted. disMiss forces a post regardless of timing.
			if (disMiss || now - lastUpdate >= 1000) {
				lastUpdate = now;
				send(new Runnable() {
					@Override
					public void run() {
						callBack.onLoading(count, current);
					}
				});
			}
			return true;
		}

		private void sendSuccess(final Object result) {
			send(new Runnable() {
				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					callBack.onSuccess(result);
				}
			});
		}

		private void sendFailure(final Throwable t, final String strMsg) {
			send(new Runnable() {
				@Override
				public void run() {
					callBack.onFailure(t, strMsg);
				}
			});
		}

		/**
		 * 回调发到主线程，stop()之后丢弃
		 */
		private void send(final Runnable callback) {
			// stop is checked both before posting and again when the post runs on the main thread.
			// So a stop() made on the main thread also drops callbacks that are already queued.
			if (stop) {
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!stop) {
						callback.run();
					}
				}
			});
		}
	}
}
