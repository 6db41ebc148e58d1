/*
 * Sends the app's HTTP requests asynchronously to paths under Constant.BASE_URL and reports each
 * result through an Android Handler instead of a return value. get and post both build the full
 * URL, hand the call to one shared client, and wrap the caller's Handler and code in a
 * HandlerResponseHandler, so the reply later comes back tagged with that code. post first turns
 * its map into a JSON body.
 */
package com.weltefen.http;

import android.content.Context;
import android.os.Handler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.weltefen.Constant;
import com.weltefen.utils.HandlerResponseHandler;

import java.io.IOException;
import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;

public class AsyncHttpUtils {

    /**
     * One client shared by every request from this class. Its threads run several requests at
     * once, so each request gets an HttpContext of its own over the client's shared one: in the
     * shared one, a request could read another's connection after that one had been released.
     */
    private static AsyncHttpClient httpClient = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
                Context context) {
            // A BasicHttpContext made over a parent reads attributes it lacks from the shared
            // context, but anything a request sets stays in its own copy.
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest,
                    contentType, responseHandler, context);
        }
    };

    public static void get(String url, Map<String, String> params,
            Handler handler, int retcode) {
        // For a GET the client puts these pairs into the query string of the URL.
        RequestParams param = new RequestParams(params);
        System.out.println("getAbsoluteUrl:    " + getAbsoluteUrl(url));
        // Returns at once; the response reaches the handler later, labelled with retcode so one
        // Handler can tell several calls apart.
        httpClient.get(getAbsoluteUrl(url), param, new HandlerResponseHandler(
                handler, retcode));
    }

    public static void post(Context context, String url,
            Map<String, Object> params, Handler handler, int retcode)
            throws JsonProcessingException {
        String json = null;
        try {
            // Jackson writes the map's nested maps, lists and primitives as the matching JSON
            // objects, arrays and values.
            json = new ObjectMapper().writeValueAsString(params);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ByteArrayEntity entity = new ByteArrayEntity(json.getBytes());
        // The body is sent as-is with an application/json content type, not as form fields.
        httpClient.post(context, getAbsoluteUrl(url), entity,
                "application/json", new HandlerResponseHandler(handler, retcode));
    }

    /**
     * Plain concatenation with no separator added, so the relative path must fit however the base
     * ends.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        return Constant.BASE_URL + relativeUrl;
    }
    
}
