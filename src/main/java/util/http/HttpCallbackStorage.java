/*
 * Keeps one shared map from string keys to HttpCallback objects, created lazily on first use. The
 * static put, get and remove calls all reach the map through getInstance.
 */
package util.http;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于保存callBack，方便调用
 */
public class HttpCallbackStorage {
	private static HttpCallbackStorage httpCallbackManager;
	/**
	 * A second put with the same key replaces the earlier callback, and get returns null for a key
	 * that was never put or has been removed.
	 */
	private Map<String, HttpCallback> httpCallbackMap = new HashMap<String, HttpCallback>();
	
	public static synchronized HttpCallbackStorage getInstance(){
		if(httpCallbackManager == null){
			httpCallbackManager = new HttpCallbackStorage();
		}
		return httpCallbackManager;
	}
	
	public static void putHttpCallback(String key, HttpCallback httpCallBack){
		getInstance().httpCallbackMap.put(key, httpCallBack);
	}
	
	public static HttpCallback getHttpCallback(String key){
		return getInstance().httpCallbackMap.get(key);
	}
	
	public static void removeHttpCallback(String key){
		getInstance().httpCallbackMap.remove(key);
	}
	
	
}
