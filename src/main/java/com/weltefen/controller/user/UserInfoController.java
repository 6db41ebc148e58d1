/*
 * Wraps the user-related server calls: profile lookup (single and batch), follow lists, follow and
 * unfollow, album, calendar, interest groups, chat groups, profile updates and the version query.
 * Each builds a GET or POST through AsyncHttpUtils and passes the handler and retcode on. The
 * session key travels in the query string for some methods and in the params map for others.
 * loginEM instead logs into the Easemob chat service and reports through the handler itself:
 * what=1003 on success, -1 on failure or when there is no network.
 */
package com.weltefen.controller.user;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.weltefen.R;
import com.weltefen.http.AsyncHttpUtils;
import com.weltefen.utils.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonProcessingException;

public class UserInfoController{
	public static void GetUserInfo(String userId, String transkey,
			Handler handler, final int retcode) {
		Map<String, String> params = new HashMap<String, String>();
		// The session key goes in the params map here rather than being appended to the URL.
		params.put("TRANSKEY",transkey);
		
		AsyncHttpUtils.get("user/get/"+userId, params, handler, retcode);
	}

 
	public static void getMyAttention(String transkey, Handler handler,
			final int retcode) {
		Map<String, String> params = new HashMap<String, String>();
		
		AsyncHttpUtils.get("user/attention/list/to?TRANSKEY=" + transkey, params,handler, retcode);
	}

	public static void getMyFans(String transkey, Handler handler,
			final int retcode) {

		Map<String, String> params = new HashMap<String, String>();
		
		// Same list endpoint as getMyAttention, but the path ends in "by" instead of "to".
		AsyncHttpUtils.get("user/attention/list/by"
				+ "?TRANSKEY="
				+ transkey, params,
				handler, retcode);
	}
 
	 
	/**
	 * params is posted unchanged, so the caller builds the whole login body.
	 */
	public static void login(Context context,Map<String,Object>params,
			Handler handler, final int retcode) {
		try {
			System.out.println("Login-timestamp!-----UserInfo---start");
			AsyncHttpUtils.post(context, "user/login", params,
					handler, retcode);
			
			System.out.println("Login-timestamp!-----UserInfo---end");
			
		} catch (JsonProcessingException e) {
			System.out.println("Login-timestamp!-----UserInfo--sendEmptyMessage");
			// On a JSON failure the handler gets what=-1, the same failure signal loginEM uses,
			// not a message tagged with retcode.
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
		
	}

	/**
	 * 登录环信
	 * @param username
	 * @param password
	 * @param context
	 * @param handler
	 */
	public static void loginEM(final String username,final String password, Context context,final Handler handler) {
		// With no network a toast is shown and -1 is sent at once, and the chat SDK is never
		// called.
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessage(-1);
			return;
		}
		// If the username or password is null or empty, nothing is sent, not even -1, so a caller
		// waiting on the handler receives no message.
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			EMChatManager.getInstance().login(username, password, new EMCallBack() { 
				public void onSuccess(){
					//登录成功,通知handler
					Bundle bundle = new Bundle();
					bundle.putString("username", username);
					// On success the handler receives what=1003 with the username in the bundle.
					Message msg = handler.obtainMessage(1003);
					msg.setData(bundle);
					msg.sendToTarget();
				}
				public void onProgress(int progress, String status){
					
				}
				// The error code and text are dropped; the handler only sees -1. onProgress is
				// ignored entirely.
				public void onError(int code, String message){
					handler.sendEmptyMessage(-1);
				}
			});
		}
	}

	public static void getUserInfoByBatch(Context context, 
			List<String> uidsList, Handler handler,
			final int retcode) throws JsonProcessingException{

		Map<String, Object> params = new HashMap<String, Object>();
		// The whole id list is sent under the single key UID.
		params.put("UID", uidsList);
		
		AsyncHttpUtils.post(context, "user/get/batch", params, handler, retcode);
	}
	

	public static void attention(String transkey, String userId,
			Handler handler, final int retcode) {

		Map<String, String> params = new HashMap<String, String>();
		
		AsyncHttpUtils.get("user/attention/"+ userId+"/add?TRANSKEY=" + transkey, params,
				handler, retcode);
	}

	public static void removeAttention(String transkey, String userId,
			Handler handler, final int retcode) {

		Map<String, String> params = new HashMap<String, String>();
		
		// Differs from attention only in the final path segment, "remove" instead of "add".
		AsyncHttpUtils.get("user/attention/"+ userId +"/remove?TRANSKEY=" + transkey, params,
				handler, retcode);
	}

	
	public static void getAttentionByUserId(String userId, Handler handler,
			final int retcode) {

		Map<String, String> params = new HashMap<String, String>();

		// No session key is sent for this list, unlike getFansByUserId, which appends one.
		AsyncHttpUtils.get("user/attention/" + userId + "/list/to",
				params, handler, retcode);
	}

	public static void getFansByUserId(String transkey,String userId,
			Handler handler, final int retcode) {

		Map<String, String> params = new HashMap<String, String>();

		AsyncHttpUtils.get("user/attention/" + userId + "/list/by?TRANSKEY=" + transkey,
				params, handler, retcode);
	}

	public static void getUserAlbum(String userId, Handler handler,
			final int retcode) {
		Map<String, String> params = new HashMap<String, String>();

		AsyncHttpUtils.get("user/album/"+ userId,
				params, handler, retcode);
	}
	
	public static void getUserActivitiesCalendar(String transkey, Handler handler,
			final int retcode)throws JsonProcessingException {
		Map<String, String> params = new HashMap<String, String>();
		
		AsyncHttpUtils.get("user/calendar/get?TRANSKEY=" + transkey,
				params, handler, retcode);
	}
	
	public static void getMyAttentionIG(String transkey, Handler handler,
			final int retcode) {
		Map<String, String> params = new HashMap<String, String>();
		
		AsyncHttpUtils.get("ig/query/attention?TRANSKEY=" + transkey,
				params, handler, retcode);
	}
	
	public static void getMyJoinIG(String transkey, Handler handler,
			final int retcode) {
		
		Map<String, String> params = new HashMap<String, String>();
		AsyncHttpUtils.get("ig/query/join"
				+ "?TRANSKEY=" + transkey, params,handler, retcode);
	}
	
	public static void getMyGroup(String transkey,String userId, Handler handler,
			final int retcode) {
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("TRANSKEY", transkey);
		// userId goes in the path and the session key in the params map.
		AsyncHttpUtils.get("easemob/group/" +userId+"/listGroup",
				params, handler, retcode);
	}
	
	public static void updateUserInfo(Context context, String transkey,
			String background, String name,
			String about, 	String bloodType,  String birthday, 
			String constellation,List<String> interest,Handler handler,
			final int retcode) {
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		// Each text field is added only when it is non-null and non-empty. For example, name "Tom"
		// with every other argument null gives a body of just {NAME: Tom}.
		if (background != null && !background.equals("")){
			params.put("BACKGROUND", background);
		}
		if(name!=null&&!name.equals("")){
			params.put("NAME", name);
		}
		if(about!=null&&!about.equals("")){
			params.put("ABOUT", about);
		}
		if(bloodType!=null&&!bloodType.equals("")){
			params.put("BLOODTYPE", bloodType);
		}
		if(constellation!=null&&!constellation.equals("")){
			
			params.put("CONSTELLATION", constellation);
		}
		if(birthday!=null&&!birthday.equals("")){
			params.put("BIRTHDAY", birthday);
		}
		// interest is added only when the list is non-null and has at least one entry.
		if(interest!=null&&interest.size()!=0){
			params.put("INTEREST", interest);
		}
		try {
			AsyncHttpUtils.post(context, "user/update/info?TRANSKEY=" + transkey, params, handler, retcode);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		
	}

	public static void updateUserIcon(Context context, String transkey,String url,Handler handler,
			final int retcode) {

		Map<String, Object> params = new HashMap<String, Object>();

		// Posts to the same endpoint as updateUserInfo, with only ICON in the body.
		params.put("ICON", url);
		
		try {
			AsyncHttpUtils.post(context, "user/update/info?TRANSKEY=" + transkey, params, handler, retcode);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取版本号
	 * @param handler
	 * @param retcode
	 */
	public static void getVersion(Handler handler,
			final int retcode) {
		Map<String, String> params = new HashMap<String, String>();
		
		// The version query sends no session key and no parameters.
		AsyncHttpUtils.get("admin/version", params,handler, retcode);
	}
}
