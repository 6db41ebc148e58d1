/*
 * Static helpers send every request through one shared asynchronous client. Each relative path is
 * prefixed with Constant.BASE_URL and logged. get and the first post send RequestParams as query
 * or form data. The Map overload serializes the map to JSON with Jackson and posts it as an
 * application/json body.
 */
package com.weltefen.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weltefen.Constant;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.entity.ByteArrayEntity;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;

public class HttpRestClient {
	private static MyLogger Log = MyLogger.yLog();
	/**
	 * The client is created once and shared by every call, so any setting on it affects all
	 * requests.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	public static void get(String url, RequestParams params,AsyncHttpResponseHandler responseHandler){
		Log.d("请求的params"+params);
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void post(String url, RequestParams params,AsyncHttpResponseHandler responseHandler){
		Log.d("请求的params"+params);
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}
	
	public static void post(Context context, String url, Map params,AsyncHttpResponseHandler responseHndler) throws JsonProcessingException,UnsupportedEncodingException{
		String json = null;
		try {
			json = new ObjectMapper().writeValueAsString(params);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// getBytes encodes the JSON with the platform's default charset.
		ByteArrayEntity baentity = new ByteArrayEntity(json.getBytes());
		client.post(context, getAbsoluteUrl(url), baentity, "application/json", responseHndler);
	}

	/**
	 * The base URL and path are plainly concatenated with no slash handling.
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
		Log.d("请求的url"+Constant.BASE_URL+relativeUrl);;
		return Constant.BASE_URL + relativeUrl;
	}
	
	
}
