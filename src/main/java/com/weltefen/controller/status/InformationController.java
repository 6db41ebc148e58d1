package com.weltefen.controller.status;

import android.content.Context;
import android.os.Handler;

import com.weltefen.http.AsyncHttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonProcessingException;

public class InformationController {
	/**
	 * 获取身边动态列表
	 * @param context
	 * @param transkey
	 * @param page
	 * @param lastInforId
	 * @param longitude
	 * @param latitude
	 * @param range
	 * @param handler
	 * @param retcode
	 * @throws JsonProcessingException
	 */
	public static void getInformationNearby(Context context,String transkey,int page ,String lastInforId, double longitude, double latitude,double range,
			Handler handler,final int retcode) throws JsonProcessingException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("LONGITUDE", longitude);
		params.put("LATITUDE", latitude);
		params.put("RANGE", range);

		// PAGE is built as "10p", then the page number, then optionally "p" and the last id. For
		// example page 2 with last id "abc" gives "10p2pabc", and without an id it gives "10p2".
		String url = null;
		if(lastInforId==null)
			url = "state/find/location"
				+"?TRANSKEY="+transkey+"&PAGE=10p"+page;
		else
			url = "state/find/location"
				+"?TRANSKEY="+transkey+"&PAGE=10p"+page+"p"+lastInforId;
		// This listing uses POST because the coordinates and range travel in the body, while the
		// other list methods here use GET.
		AsyncHttpUtils.post(context,url,params,handler,retcode);
	}
	
	/**
	 * 发布动态
	 * TYPE: 0=普通发布 1=发布活动 2=发布兴趣组
	 * 
	 * @param context
	 * @param transkey
	 * @param longitude
	 * @param latitude
	 * @param text
	 * @param img
	 * @param atMap
	 * @param byId
	 * @param activityMap
	 * @param IGId
	 * @param handler
	 * @param retcode
	 * @throws JsonProcessingException
	 */
	public static void launchInformation(Context context,String transkey,double longitude, double latitude, 
			String text,List<Object> img,Map<String,String> atMap,String byId,Map<String,Object> activityMap, 
			String IGId,Handler handler,final int retcode) throws JsonProcessingException {
		// The coordinates are nested under LOCATION instead of being top-level fields as in the
		// nearby queries.
		Map<String, Object> LOCATION = new HashMap<String, Object>();
		LOCATION.put("LONGITUDE", longitude);
		LOCATION.put("LATITUDE", latitude);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("LOCATION", LOCATION);
		params.put("TEXT", text);
		params.put("IMG", img);
		// TYPE starts at 0 and is overwritten below. The order matters: if both IGId and
		// activityMap are given, TYPE ends as 1, because the activity check runs last, but IGID is
		// still sent.
		params.put("TYPE", 0);
		params.put("ATMAPPING", atMap);
		// BYID is only included when given. TEXT, IMG and ATMAPPING are always put, even when
		// null.
		if(byId!=null)
			params.put("BYID", byId);

		if(IGId!=null){
			params.put("IGID", IGId);
			params.put("TYPE", 2);
		}
		
		if(activityMap!=null){
			params.put("EVENTINFO", activityMap);
			params.put("TYPE", 1);
		}
		
		AsyncHttpUtils.post(context,
				"state/create?TRANSKEY=" + transkey,
				params, handler, retcode);
	}

	/**
	 * 获取动态详情
	 * 
	 * @param transkey
	 * @param inforId
	 * @param handler
	 * @param retcode
	 */
	public static void getInformationById(String transkey, String inforId,

	Handler handler, final int retcode) {
		Map<String, String> params = new HashMap<String, String>();

		// Here the session key goes in the params map instead of the URL, unlike
		// deleteInformationById.
		params.put("TRANSKEY", transkey);
		AsyncHttpUtils.get("state/" + inforId
				+ "/get", params, handler, retcode);
	}

	/**
	 * This overload takes a contains flag and has an empty body, so calling it sends no request
	 * and the handler is never notified.
	 */
	public static void getInformationById(String transkey, String inforId,
			Handler handler, final int retcode, boolean contains) {

	}

	/**
	 * 删除动态
	 * 
	 * @param transkey
	 * @param inforId
	 * @param handler
	 * @param retcode
	 */
	public static void deleteInformationById(String transkey, String inforId,
			Handler handler, final int retcode) {
		Map<String, String> params = new HashMap<String, String>();
		// Deletion is issued as a GET request with the key in the query string.
		AsyncHttpUtils.get("state/" + inforId
				+ "/del?TRANSKEY=" + transkey, params, handler, retcode);
	}

	/**
	 * 分页获取对应用户动态
	 * 
	 * @param userId
	 * @param page
	 * @param lastInforId
	 * @param handler
	 * @param retcode
	 */
	public static void getInforByUserId(String userId,int page,String lastInforId,Handler handler,
			final int retcode) {
		Map<String, String> params = new HashMap<String, String>();
	    String url = null;
		// The page spec has the same format as the nearby listing: "10p" plus the page number, and
		// "p" plus lastInforId when one is given. No session key is sent.
		if(lastInforId==null)
			url = "state/find/user/" + userId+"?PAGE=10p"+page;
		else
			url = "state/find/user/" + userId+"?PAGE=10p"+page+"p"+lastInforId;
		
		AsyncHttpUtils.get(url,params, handler, retcode);
	}
	
	/**
	 * 分页获取同校兴趣组动态
	 * 
	 * @param transkey
	 * @param page
	 * @param lastInforId
	 * @param handler
	 * @param retcode
	 */
	public static void getSameCollegeInteretGroupInfor(String transkey,int page,String lastInforId,Handler handler,
			final int retcode) {
		Map<String, String> params = new HashMap<String, String>();
		String url = null;
		if(lastInforId==null)
			url = "state/find/college"
				+ "?TRANSKEY="+transkey+"&PAGE=10p"+page;
		else
			url = "state/find/college"
				+ "?TRANSKEY="+transkey+"&PAGE=10p"+page+"p"+lastInforId;
		AsyncHttpUtils.get(url,params, handler, retcode);
	}
	
	/**
	 * 分页获取对应关注用户动态
	 * 
	 * @param transkey
	 * @param page
	 * @param lastInforId
	 * @param handler
	 * @param retcode
	 */
	public static void getInforByAttention(String transkey,int page,String lastInforId,Handler handler,
			final int retcode) {
		Map<String, String> params = new HashMap<String, String>();
		String url = null;
		if(lastInforId==null)
			url = "state/find/attention"+"?TRANSKEY="
				+transkey +"&PAGE=10p"+page;
		else
			url = "state/find/attention"+"?TRANSKEY="
				+transkey +"&PAGE=10p"+page+"p"+lastInforId;	
		AsyncHttpUtils.get(url,params, handler, retcode);
	}
	
	/**
	 * 根据IGId获取对应IG动态
	 * 
	 * @param IGId
	 * @param handler
	 * @param retcode
	 */
	public static void getInforByIGId(String IGId,Handler handler,final int retcode) {
		Map<String, String> params = new HashMap<String, String>();

		// This call sends no paging and no session key; it fetches the IG by id only.
		AsyncHttpUtils.get("state/find/ig/" + IGId,
				params, handler, retcode);
	}
}
