/*
 * Asks the server for nearby users. Longitude, latitude and range go in a POST body and the
 * session key in the query string, and the handler and retcode are passed on to
 * AsyncHttpUtils.post.
 */
package com.weltefen.controller.peoplenearby;

import android.content.Context;
import android.os.Handler;

import com.weltefen.http.AsyncHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonProcessingException;

//获取身边的人
public class PeopleNearbyController {
	public static void GetPeopleNearby(Context context, String transkey,double longitude,double latitiude,double range,
			Handler handler, final int retcode)
			throws JsonProcessingException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("LONGITUDE",longitude);
		params.put("LATITUDE",latitiude);
		// range is sent as given, with no bounds check or unit change here.
		params.put("RANGE",range);
		
		AsyncHttpUtils.post(context, "user/location/findpro?TRANSKEY="
				+ transkey, params, handler, retcode);
	}
}
