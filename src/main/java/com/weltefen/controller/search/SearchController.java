package com.weltefen.controller.search;

import android.content.Context;
import android.os.Handler;

import com.weltefen.http.AsyncHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonProcessingException;

public class SearchController {
	
	/**
	 * 搜索用户
	 * @param context
	 * @param key
	 * @param handler
	 * @param retcode
	 * @throws JsonProcessingException
	 */
	public static void searchUser(Context context, String key,
			Handler handler, final int retcode)
			throws JsonProcessingException {
		
		// Every search method posts a single KEY field; only the endpoint path differs between
		// user, IG, group and activity searches.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("KEY", key);
		
		// A null key is still put in the map, so the body carries KEY with a null value rather
		// than omitting it.
		AsyncHttpUtils.post(context, 
				"user/search", params, handler, retcode);
	}
	
	/**
	 * 搜索IG
	 * @param context
	 * @param key
	 * @param handler
	 * @param retcode
	 * @throws JsonProcessingException
	 */
	public static void searchIG(Context context, String key,
			Handler handler, final int retcode)
			throws JsonProcessingException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("KEY", key);
		
		AsyncHttpUtils.post(context, 
				"ig/search", params, handler, retcode);
	}
	
	/**
	 * 搜索群组
	 * @param context
	 * @param key
	 * @param handler
	 * @param retcode
	 * @throws JsonProcessingException
	 */
	public static void searchGroup(Context context, String key,
			Handler handler, final int retcode)
			throws JsonProcessingException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("KEY", key);
		
		// Groups are searched under the easemob path, unlike the user and IG searches.
		AsyncHttpUtils.post(context, 
				"easemob/group/search", params, handler, retcode);
	}

	/**
	 * 搜索活动
	 * @param context
	 * @param key
	 * @param handler
	 * @param retcode
	 * @throws JsonProcessingException
	 */
	public static void searchActvities(Context context, String key,Handler handler, final int retcode)
			throws JsonProcessingException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("KEY", key);
		AsyncHttpUtils.post(context, 
				"ig/event/search", params, handler, retcode);
	}
	
}
