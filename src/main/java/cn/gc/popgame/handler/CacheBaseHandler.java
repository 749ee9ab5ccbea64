/*
 * Puts a string cache in front of BaseHandler requests: stratAction builds a key from the task
 * flag and request parameters, serves a cached JSON string through onSuccess when present, and
 * otherwise sends the request. Network responses are then stored under that key, and a failure
 * removes the entry.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.tools.cache.GcCache;
import cn.gc.popgame.utils.StringUtils;
import cn.gc.popgame.utils.UtilTools;

import java.util.Map;

public class CacheBaseHandler  extends BaseHandler{

	Context context;
	GcCache gcCache;
	
	/**
	 * True when the current result came from the cache; onSuccess uses it to avoid writing the
	 * cached string back.
	 */
	public boolean hasCache = false;

	CacheBaseHandler(Context context) {
		super(context,null);
		this.context = context;
		gcCache = GcCache.get(context);
	}
	/** 缓存key  */
	public String cacheKey;
	/** 要请求的参数 */
	Map<String,Object> map;
	
	
	@Override
	public void dismissDialog() {
		super.dismissDialog();
	}

	@Override
	public void stratAction(Map<String, Object> map, String taskflag, String url) {
		this.map = map;
		/**首先判断有没有网络*/
		if(!UtilTools.isOpenNetwork(context))
		{
			// Without a network only the settings dialog is shown; neither the cache nor the
			// server is asked.
			UtilTools.createDialogToSettingNetWork(context, null);
		}
		else
		{
			cacheKey = makeCacheKey(taskflag, map);
			String cacheJson="";
			if(gcCache!=null)
			{
				cacheJson = gcCache.getAsString(cacheKey);
			}
			
			if(StringUtils.isEmpty(cacheJson))
			{
				hasCache = false;
				super.stratAction(map, taskflag, url);
			}
			else
			{
				hasCache = true;
				/**如果有本地缓存，直接显示出来，不再访问网络*/
				onSuccess(cacheJson, taskflag);
			}
		}
	}
  

	/**生成缓存Key*/
  public static String makeCacheKey(String taskFlag,Map<String,Object> cacheKeyMap){
	  
	  // Appends the task flag, then each non-empty value of page, type, keyword, cate, id and
	  // gift_id in that order, joined by "_", e.g. flag "50010" with page "1" and type "2" gives
	  // "50010_1_2". The map must not be null, and these values must be Strings or absent.
	  StringBuffer stringBuffer = new StringBuffer();
	  /**拼接的第一部分是 taskflag*/
	  stringBuffer.append(taskFlag);
	  
	  /**请求第几页*/
	  String pageCount = (String) cacheKeyMap.get("page");
	  if (!StringUtils.isEmpty(pageCount))
	  {
		  stringBuffer.append("_"+pageCount);
	  }
	  
	  /*类型*/
	  String pageType = (String) cacheKeyMap.get("type");
	  if (!StringUtils.isEmpty(pageType))
	  {
		  stringBuffer.append("_"+pageType);
	  }
	  
	  /*搜索关键字*/
	  String keyWords = (String) cacheKeyMap.get("keyword");
	  if (!StringUtils.isEmpty(keyWords))
	  {
		  stringBuffer.append("_"+keyWords);
	  }
	  
	  /*应用的分类cate*/
	  String cate = (String) cacheKeyMap.get("cate");
	  if (!StringUtils.isEmpty(cate))
	  {
		  stringBuffer.append("_"+cate);
	  }
	  
	  /*应用的分类id*/
	  String pageCateId = (String) cacheKeyMap.get("id");
	  if (!StringUtils.isEmpty(pageCateId))
	  {
		  stringBuffer.append("_"+pageCateId);
	  }
	  
	  /*礼包id*/
	  String giftId = (String) cacheKeyMap.get("gift_id");
	  if (!StringUtils.isEmpty(giftId))
	  {
		  stringBuffer.append("_"+giftId);
	  }
	  
	  
	  return stringBuffer.toString();
  }
	
	@Override
	public void onLoading(long total, long current) {
		super.onLoading(total, current);
		
	}

	@Override
	public void onSuccess(Object result, Object taskflag) {
		
		super.onSuccess(result, taskflag);
		if(!hasCache)
		{
			if(gcCache!=null)
			{				
				gcCache.put(cacheKey, (String)result);
			}
		}
	}

	@Override
	public void onFailure(Throwable error, String msg, Object taskflag) {
		super.onFailure(error, msg, taskflag);
		
        // Rebuilds the key from the map of the last stratAction call, so it matches cacheKey when
        // the task flag is the same.
        gcCache.remove(makeCacheKey((String) taskflag, map));
	}

	@Override
	public void onstart() {
		super.onstart();
	}

	@Override
	public void cancleRequestListener() {
		
	}
}
