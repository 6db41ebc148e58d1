/*
 * Builds GET requests for notification messages. One fetches a single message by the id in its
 * path; the other fetches the user's message history a page at a time. Both pass an empty
 * parameter map, so everything the server receives is in the URL.
 */
package com.weltefen.controller.notification;

import android.os.Handler;

import com.weltefen.http.AsyncHttpUtils;

import java.util.HashMap;
import java.util.Map;

public class NotificationController {
	/**
	 * 获取通知
	 * @param msgId
	 * @param handler
	 * @param retcode
	 */
	public static void getNotificationMessage(String msgId,Handler handler,final int retcode){
		Map<String,String> params =  new HashMap<String, String>();
				
		AsyncHttpUtils.get("user/message/"+msgId,
				params, handler, retcode);		    	
	}
	
	/*
	 * 获取通知列表
	 */
	public static void getAllUserMessage(String transKey,String lastId,Handler handler,final int retcode){
		Map<String,String> params =  new HashMap<String, String>();
				
		// Without lastId the PAGE value is "7p1"; with one, it is appended after another "p", so
		// lastId "42" gives PAGE=7p1p42.
		if(lastId!=null)
			AsyncHttpUtils.get("user/history?TRANSKEY=" + transKey+"&PAGE=7p1p"+lastId,
					params, handler, retcode);		    	
		else
			AsyncHttpUtils.get("user/history?TRANSKEY=" + transKey+"&PAGE=7p1",
					params, handler, retcode);		    	
	}
	
}
