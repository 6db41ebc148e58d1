/*
 * Builds request paths and parameter maps for group operations and hands each pair to
 * AsyncHttpUtils, keeping no state between calls. Reads go through AsyncHttpUtils.get with a
 * String map. Calls that send a body go through AsyncHttpUtils.post with an Object map and a
 * Context. The caller's Handler and int type are passed on unchanged, so the caller decides how
 * the reply is routed. Every method that uses post passes JsonProcessingException up to its
 * caller.
 */
package com.weltefen.controller;

import android.content.Context;
import android.os.Handler;

import com.weltefen.http.AsyncHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonProcessingException;

public class GroupController {
    
    public static void NewGroup(Context context, Map<String, Object> param, String transkey,
            Handler mHandler, int type) throws JsonProcessingException {
        // The caller builds the whole param map; nothing is added to it here, and the key travels
        // only in the query string.
        String origin = "easemob/group/create?TRANSKEY=" + transkey;
        AsyncHttpUtils.post(context, origin, param, mHandler, type);
    }

    public static void getJoinInGroup(String mobilNumber, String transkey, Handler mHandler,
            int type) {
        String origin = "easemob/group/" + mobilNumber + "/listGroup";
        // Unlike the other methods here, this one sends the key in the get map under lowercase
        // "transkey" instead of in the path.
        Map<String, String> param = new HashMap<String, String>();
        param.put("transkey", transkey);
        AsyncHttpUtils.get(origin, param, mHandler, type);
    }

    public static void getGroupDescById(String groupId, String transkey, Handler handler, int type) {
        String origin = "easemob/group/" + groupId + "/get?TRANSKEY=" + transkey;
        
        // The key is already in the query string, so an empty map is handed to get rather than
        // null.
        Map<String, String> rentParam = new HashMap<String, String>();
        AsyncHttpUtils.get(origin, rentParam, handler, type);
    }
    
    public static void getGroupNearby(Context context, String transkey, double longitude, double latitude,
            double range, int page, String lastId, Handler handler, int type) throws JsonProcessingException {
        // Coordinates and range are boxed as Doubles in the body, while the key and page go into
        // the URL.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("LONGITUDE", longitude);
        params.put("LATITUDE", latitude);
        params.put("RANGE", range);
        
        String origin;
        // Only null selects the first form; any other lastId, empty included, is appended after a
        // 'p'. For example, page 2 with lastId null gives PAGE=10p2, and page 2 with lastId "g7"
        // gives PAGE=10p2pg7.
        if (lastId == null) {
            origin = "easemob/group/find/location?TRANSKEY="+ transkey +"&PAGE=10p"+ page;
        }else{
            origin = "easemob/group/find/location?TRANSKEY="+ transkey +"&PAGE=10p"+ page + "p" + lastId;
        }
        
        AsyncHttpUtils.post(context, origin, params, handler, type);
    }
    
    public static void NewGroupActivity(Context context, String transkey, String groupId, long dateTime,
            String title, String desc, Handler handler, int type) throws JsonProcessingException {
        // This path starts with group/ and has no other prefix, unlike the create and lookup paths
        // above.
        String origin = "group/" + groupId + "/event/create?TRANSKEY=" + transkey;
        
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("TITLE", title);
        // DATE carries the caller's long exactly as given; no conversion or validation happens
        // here.
        params.put("DATE", dateTime);
        params.put("DESC", desc);
        AsyncHttpUtils.post(context, origin, params, handler, type);
    }

    public static void getGroupActivity(String mId, Handler mHandler, int type) {
        // No key is sent for this list; only the id in the path selects the group.
        String origin = "group/" + mId + "/event/list";
        Map<String, String> params = new HashMap<String, String>();
        AsyncHttpUtils.get(origin, params, mHandler, type);
    }

    public static void getGroupActivityById(Context context, String id, Handler mHandler, int type) throws JsonProcessingException {
        // The event id goes in the POST body under ID rather than in the path.
        String origin = "group/event/query";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ID", id);
        AsyncHttpUtils.post(context, origin, params, mHandler, type);
    }
    
    /**更新群信息**/
    public static void updateGroupInfo(Context context, String groupId, String imgUrl, String transkey, Handler mHandler, int type) throws JsonProcessingException {
    	String origin = "ig//" + groupId + "/update?TRANSKEY=" + transkey;
        // Only BACKGROUND is put in the body; the group id and key are spliced into the path as
        // given.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("BACKGROUND", imgUrl);
        
        AsyncHttpUtils.post(context, origin, params, mHandler, type);
    }
}
