/*
 * Submits user feedback: the text goes in a POST body under CONTENT and the session key in the
 * query string.
 */
package com.weltefen.controller.setting;

import android.content.Context;
import android.os.Handler;

import com.weltefen.http.AsyncHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonProcessingException;

public class SettingController {

	/**
	 * 用户反馈
	 * 
	 * @param context
	 * @param transkey
	 * @param content
	 * @param handler
	 * @param retcode
	 * @throws JsonProcessingException
	 */
	public static void advice(Context context, String transkey, String content, Handler handler, final int retcode)
			throws JsonProcessingException {
		Map<String, Object> params = new HashMap<String, Object>();
		// content is put in even when it is null or empty, because nothing checks it before
		// sending.
		params.put("CONTENT", content);
		AsyncHttpUtils.post(context,
				"admin/advice?TRANSKEY=" + transkey, params,
				handler, retcode);
	}
	
}
