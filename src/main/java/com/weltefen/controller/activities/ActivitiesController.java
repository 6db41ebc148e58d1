/*
 * Wraps interest-group event requests: creation, paged listing, likes, comments, calendar entries,
 * image calls and the banner. Each method assembles a path and a parameter map and passes them,
 * with the caller's Handler and type, to AsyncHttpUtils.get or post; nothing is stored between
 * calls. Paged lists share one PAGE format. The key goes in the query string everywhere except
 * comment listing, which puts it in the map. launchNewActivity alone catches
 * JsonProcessingException; the other post callers declare it.
 */
package com.weltefen.controller.activities;

import android.content.Context;
import android.os.Handler;

import com.weltefen.http.AsyncHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonProcessingException;

public class ActivitiesController {
	/**
	 * Arguments go in as given, with no null or empty checks, so a null argument is still put into
	 * the map. timeValues is nested as a map under TIME, and checkpics as an array under IMG.
	 */
	public static void launchNewActivity(Context context, String transKey,
			String to, String activityRecord, String activityDetail,
			String activityWhere, String activityType, String activityPic,
			Map<String, Object> timeValues, String[] checkpics,
			Handler handler, int type) {
		String origin = "ig/event/create?TRANSKEY="
				+ transKey;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("IGID", to);
		params.put("TITLE", activityRecord);
		params.put("CONTENT", activityDetail);
		params.put("TIME", timeValues);
		params.put("LOCATION", activityWhere);
		params.put("IMG", checkpics);
		params.put("COVER", activityPic);
		params.put("KIND", activityType);
		// A JsonProcessingException is only printed here, so the caller sees no exception and
		// cannot rely on one to learn the request failed.
		try {
			AsyncHttpUtils.post(context, origin, params, handler, type);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The caller supplies the full URL and params; no prefix is added and the call is a plain
	 * pass-through to get.
	 */
	public static void likeOrUnLikeImage(String URL,Map<String, String> params, Handler handler, int type){
		AsyncHttpUtils.get(URL, params, handler, type);
	}
	
	/**
	 * Same pass-through as likeOrUnLikeImage; the two methods differ only in name.
	 */
	public static void deleteImage(String URL,Map<String, String> params, Handler handler, int type){
		AsyncHttpUtils.get(URL, params, handler, type);
	}

	/*
	 * 获取兴趣小组活动信息 ID TYPE IGID COLLEGE PAGE
	 */
	public static void getIGActivities(Context context, String ActivitiesId,
			String ActivitiesType, String IGId, String College, int page,
			String lastInforId, Handler handler, int type)
			throws JsonProcessingException {
		Map<String, Object> params = new HashMap<String, Object>();
		// Each filter is added only when it is non-null and non-empty, so a call with no filters
		// sends an empty body map.
		if (ActivitiesId != null && !ActivitiesId.equals(""))
			params.put("ID", ActivitiesId);
		if (ActivitiesType != null && !ActivitiesType.equals(""))
			params.put("TYPE", ActivitiesType);
		if (IGId != null && !IGId.equals(""))
			params.put("IGID", IGId);
		if (College != null && !College.equals(""))
			params.put("COLLEGE", College);

		String origin;
		// Page 1 with lastInforId null gives PAGE=10p1; page 3 with "e9" gives PAGE=10p3pe9. Only
		// null chooses the shorter form.
		if (lastInforId == null) {
			origin = "/ig/event/query?PAGE=10p"
					+ page;
		} else {
			origin = "/ig/event/query?PAGE=10p"
					+ page + "p" + lastInforId;
		}
		AsyncHttpUtils.post(context, origin, params, handler, type);
	}

	/*
	 * 为兴趣小组活动点赞
	 */
	public static void like2IGActivities(String transkey,
			String IGActivitiesId, Handler handler, int type) {
		String origin = "ig/event/"
				+ IGActivitiesId + "/greate?TRANSKEY=" + transkey;
		Map<String, String> params = new HashMap<String, String>();
		AsyncHttpUtils.get(origin, params, handler, type);
	}

	/*
	 * 取消为兴趣小组活动点赞
	 */
	public static void deleteLike2IGActivities(String transkey,
			String IGActivitiesId, Handler handler, int type) {
		String origin = "ig/event/"
				+ IGActivitiesId + "/deGreate?TRANSKEY=" + transkey;
		Map<String, String> params = new HashMap<String, String>();
		AsyncHttpUtils.get(origin, params, handler, type);
	}

	/*
	 * 请求兴趣小组活动评论 PAGE ID
	 */
	public static void getIGActivitiesComment(String transkey,
			String IGActivitiesId, int page, String lastActivitiesId,
			Handler handler, int type) {
		Map<String, String> params = new HashMap<String, String>();
		// Here the key travels in the get map rather than in the path.
		params.put("TRANSKEY", transkey);
		String origin;
		// Same paging format as getIGActivities: page 2 with lastActivitiesId "c4" ends in
		// getcommit?PAGE=10p2pc4.
		if (lastActivitiesId == null) {
			origin = "ig/event/" + IGActivitiesId
					+ "/getcommit?PAGE=10p" + page;
		} else {
			origin = "ig/event/" + IGActivitiesId
					+ "/getcommit?PAGE=10p" + page + "p" + lastActivitiesId;
		}

		AsyncHttpUtils.get(origin, params, handler, type);
	}

	/*
	 * 评论兴趣小组活动 CONTENT ATMAPPING REPLY
	 */
	public static void remark2IGActivities(Context context, String transkey,
			String IGActivitiesId, String content, String replyId,
			Map<String, Object> ATMapping, Handler handler, int type)
			throws JsonProcessingException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("CONTENT", content);
		// ATMAPPING is put even when null, but REPLY is left out when replyId is null, so a
		// top-level comment sends no REPLY key at all.
		params.put("ATMAPPING", ATMapping);
		if (replyId != null)
			params.put("REPLY", replyId);
		String origin = "ig/event/"
				+ IGActivitiesId + "/commit?TRANSKEY=" + transkey;
		AsyncHttpUtils.post(context, origin, params, handler, type);
	}

	/*
	 * 添加兴趣小组活动至日历 EID FROM
	 */
	public static void addActivities2Calendar(Context context,
			String transkey, String IGActivitiesId, int from,
			Handler handler, int type) throws JsonProcessingException {
		String origin = "user/calendar/save?TRANSKEY="
				+ transkey;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("EID", IGActivitiesId);
		// FROM is boxed as an Integer and passed as the caller chose it.
		params.put("FROM", from);
		AsyncHttpUtils.post(context, origin, params, handler, type);
	}

	/*
	 * 移除日历活动 EID
	 */
	public static void delActivities2Calendar(Context context,
			String transkey, String IGActivitiesId, Handler handler, int type)
			throws JsonProcessingException {
		String origin = "user/calendar/del?TRANSKEY="
				+ transkey;
		Map<String, Object> params = new HashMap<String, Object>();
		// Removal sends only EID; FROM is not needed.
		params.put("EID", IGActivitiesId);
		AsyncHttpUtils.post(context, origin, params, handler, type);
	}
	
	public static void appendImageTOActivity(Context context,String url, Handler handler, int type) throws JsonProcessingException{
		// url is appended right after ig/event/, so it must already carry the event id, the action
		// and any query part; the body is null.
		String origin = "ig/event/" +url;
		AsyncHttpUtils.post(context, origin, null, handler, type);
	}
	
	public static void getBanner(Handler handler, int type){
		String origin = "ig/banner";
		// No key or parameters are sent; an empty map is handed to get.
		Map<String, String> params = new HashMap<String, String>();
		AsyncHttpUtils.get(origin, params, handler, type);
	}

}
