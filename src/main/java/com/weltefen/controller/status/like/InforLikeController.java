package com.weltefen.controller.status.like;

import android.os.Handler;

import com.weltefen.http.AsyncHttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 点赞
 *
 */
public class InforLikeController {
	/**
	 * 点赞动态
	 * @param transkey
	 * @param inforId
	 * @param handler
	 * @param retcode
	 */
	public static void like2Infor (String transkey,String inforId,Handler handler,
			final int retcode) {
		Map<String, String> params = new HashMap<String, String>();
		// Adding a like is a GET request to the great/add path. deleteLike2Infor mirrors it with
		// great/del.
		AsyncHttpUtils.get("state/"+inforId
				+"/great/add?TRANSKEY="+transkey,params, handler, retcode);
	}
	
	/**
	 * 取消点赞动态
	 * @param transkey
	 * @param inforId
	 * @param handler
	 * @param retcode
	 */
	public static void deleteLike2Infor (String transkey,String inforId,Handler handler,
			final int retcode) {
		Map<String, String> params = new HashMap<String, String>();
		AsyncHttpUtils.get("state/"+inforId
				+"/great/del?TRANSKEY="+transkey,params, handler, retcode);
	}
	
	/**
	 * 获取我给别人的点赞
	 * @param transkey
	 * @param handler
	 * @param retcode
	 */
	public static void getMyLikeForOther(String transkey,Handler handler,
			final int retcode){
		Map<String, String> params = new HashMap<String, String>();
		// This request lists the likes sent by the current user, identified only by the key.
		AsyncHttpUtils.get("state/great/to?TRANSKEY=" + transkey,params, handler, retcode);
	}
	
	/**
	 * 获取所有给该动态点赞的用户
	 * @param transkey
	 * @param inforId
	 * @param handler
	 * @param retcode
	 */
	public static void getUserForLikeToInfor(String transkey,String inforId,Handler handler,
			final int retcode){
		Map<String, String> params = new HashMap<String, String>();
		// This request passes the key through the params map; the other like calls embed it in the
		// URL.
		params.put("TRANSKEY", transkey);
		AsyncHttpUtils.get("state/"
				+inforId +"/great/user",params, handler, retcode);
	}
}
