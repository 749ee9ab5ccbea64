/*
 * Wraps FinalHttp to run asynchronous GET, form POST, multipart upload and file download requests,
 * and passes each request's start, progress, success and failure events to the one OnTasksListener
 * held by the engine. Each request method builds a fresh FinalHttp and stores it in a field. It
 * then fills RequestParams from the caller's map, starts the request and returns that FinalHttp.
 * The callbacks read the listener field when they fire, not when the request starts, so setting a
 * new listener redirects events of requests already running. Only the success and failure events
 * carry the caller's taskflag.
 */
package cn.gc.popgame.tools.net;

import cn.gc.afinal.FinalHttp;
import cn.gc.afinal.http.AsyncCallBack;
import cn.gc.afinal.http.RequestParams;
import cn.gc.popgame.tools.net.task.OnTasksListener;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class NetEngine {
	
	/**
	 * Every request method replaces this, so after several calls it holds only the most recent
	 * request's FinalHttp.
	 */
	private FinalHttp finalHttp;
	private OnTasksListener onTasksListener;
	
	/**
	 * Returns a new engine on each call, so callers that each call this do not share a listener or
	 * FinalHttp.
	 */
	public static NetEngine getNetEngine(){
		return new NetEngine();
	}
	
	public OnTasksListener getOnTasksListener() {
		return onTasksListener;
	}

	public void setOnTasksListener(OnTasksListener onTasksListener) {
		this.onTasksListener = onTasksListener;
	}

	/**
	 * @param taskflag 任务标志
	 */
	@SuppressWarnings("rawtypes")
	public FinalHttp get(Map<String,Object> map,final Object taskflag,String url){
		// Uses FinalHttp's default timeout and retry settings, unlike post. Every map value is
		// cast to String, so any other value type throws ClassCastException before the request is
		// sent.
		finalHttp=new FinalHttp();
		RequestParams params = new RequestParams();
        // An empty map sends the request with no parameters.
        Iterator iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Object key = entry.getKey();
            Object val = entry.getValue();
            params.put((String)key, (String)val);
        }
        finalHttp.get(url, 
        		params,
        		new AsyncCallBack<Object>() {
 					
 					@Override
 					public void onLoading(long count, long current) {
 						
 						// Each callback here checks for a null listener, so a request started
 						// without one still runs and its events are dropped.
 						if(onTasksListener!=null){
							getOnTasksListener().onLoading(count, current);
						}
 					}
 					
 					@Override
 					public void onStart() {
 						
 						if(onTasksListener!=null){
							onTasksListener.onstart();
						}
 					}
 					
 					@Override
 					public void onSuccess(Object t) {
 						
 						if(onTasksListener!=null){
							onTasksListener.onSuccess(t,taskflag);
						}
 					}
 					
 					@Override
 					public void onFailure(Throwable t, String strMsg) {
 						
 						if(onTasksListener!=null){
							onTasksListener.onFailure(t, strMsg,taskflag);
						}
 					}
 				});
        return finalHttp;
	}

	/**
	 * Same flow as get but sent as POST, with a timeout of 30*1000 = 30000 and up to 3 retries
	 * configured before the parameters are added.
	 */
	@SuppressWarnings("rawtypes")
	public FinalHttp post(Map<String,Object> map,final Object taskflag,String url) throws Exception {
		finalHttp=new FinalHttp();
		RequestParams params = new RequestParams();
		finalHttp.configTimeout(30*1000);
		finalHttp.configRequestExecutionRetryCount(3);
        Iterator iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Object key = entry.getKey();
            Object val = entry.getValue();
            params.put((String)key, (String)val);
        }
        finalHttp.post(url, 
        		params,
        		new AsyncCallBack<Object>() {
 					
 					@Override
 					public void onLoading(long count, long current) {
 						
 						if(onTasksListener!=null){
							getOnTasksListener().onLoading(count, current);
						}
 					}
 					
 					@Override
 					public void onSuccess(Object t) {
 						
 						if(onTasksListener!=null){
							getOnTasksListener().onSuccess(t,taskflag);
						}
 					}
 					
 					@Override
 					public void onFailure(Throwable t, String strMsg) {
 						
 						if(onTasksListener!=null){
							getOnTasksListener().onFailure(t, strMsg,taskflag);
						}
 					}
 					@Override
 					public void onStart() {
 						
 						if(onTasksListener!=null){
 							getOnTasksListener().onstart();
 						}
 					}
 				});
        return finalHttp;
	}
	/**
	 * @param map  键为"photo"的值为File，其余为字符串
	 * @return FinalHttp
	 */
	@SuppressWarnings("rawtypes")
	public FinalHttp upFileTask(Map<String,Object> map,final Object taskflag,String url) throws Exception{
		// The entry whose key equals "photo" is added as a File part and every other value is cast
		// to String. A null key throws NullPointerException at the equals test. These callbacks
		// call the listener without a null check, so setOnTasksListener must be called before the
		// request reports any event.
		finalHttp=new FinalHttp();
		RequestParams params = new RequestParams();
        Iterator iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Object key = entry.getKey();
            Object val = entry.getValue();
            if(key.equals("photo")){
            	params.put((String)key, (File)val);
            }else{
 				params.put((String)key, (String)val);
            }
        }
        finalHttp.post(url, 
        		params,
        		new AsyncCallBack<Object>() {
					
					@Override
					public void onLoading(long count, long current) {
						
						getOnTasksListener().onLoading(count, current);
					}
					
					@Override
					public void onSuccess(Object t) {
						
						getOnTasksListener().onSuccess(t,taskflag);
					}
					
					@Override
					public void onFailure(Throwable t, String strMsg) {
						
						getOnTasksListener().onFailure(t, strMsg,taskflag);
					}
					@Override
					public void onStart() {
						
						getOnTasksListener().onstart();
					}
				});
        return finalHttp;
	}
	/**
	 * @param url  服务器文件路径
	 * @param targetPath	保存文件路径
	 * @param taskflag 任务标志 在任务完成后 将会返回回调
	 * @return FinalHttp
	 */
	public FinalHttp downloadFileTask(String url,String targetPath,final Object taskflag) throws Exception{
		// Saves the file at url to targetPath and passes the resulting File to onSuccess. As with
		// upFileTask, the listener must be set before any callback fires.
		finalHttp=new FinalHttp();
		System.out.println("downloadFileTask:::::::::::::::::::::::::::"+url);
	finalHttp.download(url, targetPath, true, new AsyncCallBack<File>() {

		@Override
		public void onLoading(long count, long current) {
			
			getOnTasksListener().onLoading(count, current);
		}
		
		@Override
		public void onSuccess(File t) {
			
			getOnTasksListener().onSuccess(t,taskflag);
		}
		
		@Override
		public void onFailure(Throwable t, String strMsg) {
			
			getOnTasksListener().onFailure(t, strMsg,taskflag);
		}
		@Override
		public void onStart() {
			
			getOnTasksListener().onstart();
		}
	});
	return finalHttp;
	}
}
