package com.belvalio.app.lockscreen365.cb;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton registry of callback objects, stored by key.
 */
public class CallbackService
{
	/**
	 * Created lazily. Only getInstance is synchronized, and the map is a plain HashMap.
	 */
	private static CallbackService cb = null;
	// callback on button click listener
	public final static String STYLE_CB = "STYLE_CB";
	private Map<String, Object> cbMap = new HashMap<String, Object>();
	
	/**
	 * Use this for singleton call
	 */
	public static synchronized CallbackService getInstance()
	{
		if(cb == null)
		{
			cb = new CallbackService();
		}
		return cb;
	}
	
	public void addCallback(String key, Object objCB)
	{
		// Adding under an existing key replaces the earlier callback.
		cbMap.put(key, objCB);
	}
	
	public Object getCallback(String key)
	{
		// Returns null if nothing is stored under the key.
		return cbMap.get(key);
	}
	
	public Object removeCallback(String key)
	{
		return cbMap.remove(key);
	}

}
