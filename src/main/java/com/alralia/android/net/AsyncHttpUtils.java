/*
 * Sends GET and POST requests through one shared static async client to the base URL plus a
 * relative path; each response goes to a HandlerResponseHandler built from the caller's Handler
 * and retcode.
 */
package com.alralia.android.net;

import android.os.Handler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.weltefen.Constant;
import com.weltefen.utils.HandlerResponseHandler;

import java.util.Map;

public class AsyncHttpUtils {
    private static AsyncHttpClient httpClient = new AsyncHttpClient();
    
    public static void get(String url, Map<String,String> params, Handler handler, int retcode){
        RequestParams param = new RequestParams(params);
        httpClient.get(getAbsoluteUrl(url), param, new HandlerResponseHandler(handler,retcode));
    }
    
    public static void post(String url, Map<String,String> params, Handler handler, int retcode){
        RequestParams param = new RequestParams(params);
        httpClient.post(getAbsoluteUrl(url), param, new HandlerResponseHandler(handler,retcode));
    }
    
    /**
     * Plain concatenation with no separator added, so the relative path must fit directly after
     * the base URL.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        return Constant.BASE_URL + relativeUrl;
    }
}
