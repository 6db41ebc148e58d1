/*
 * Sends the user's longitude and latitude to the server as a POST body, with the session key in
 * the query string. The handler and retcode go to AsyncHttpUtils.post unchanged, and any
 * JsonProcessingException it throws reaches the caller.
 */
package com.weltefen.controller.location;

import android.content.Context;
import android.os.Handler;

import com.weltefen.http.AsyncHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonProcessingException;

//上传用户位置
public class LocationController {
	public static void Location(Context context, double longitude,double latitude,String transkey,
			Handler handler, final int retcode)
			throws JsonProcessingException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("LONGITUDE",longitude);
		params.put("LATITUDE",latitude);
		
		// transkey is concatenated into the URL exactly as given, with no encoding applied here.
		AsyncHttpUtils.post(context, "user/location/update?TRANSKEY="+ transkey, params, handler, retcode);
	}
}
