/*
 * Sends two college lookups through AsyncHttpUtils: a keyword search posted as a body, and a
 * school fetch with the id in the path and an empty get map.
 */
package com.weltefen.controller.college;

import android.content.Context;
import android.os.Handler;

import com.weltefen.http.AsyncHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonProcessingException;

public class CollegeInfoController {
	/*
	 * 搜索得到大学信息 KEYWORD
	 */
	public static void GetCollegeInfo(Context context, String SearchTag, Handler handler,
			int type) throws JsonProcessingException {
		String origin = "user/college/search";
		Map<String, Object> params = new HashMap<String, Object>();
		// SearchTag is put under KEYWORD unchecked, so even a null tag is placed in the map.
		params.put("KEYWORD", SearchTag);
		AsyncHttpUtils.post(context, origin, params, handler, type);
	}

	/*
	 * 请求学院的信息 ID
	 */
	public static void GetSchoolInfo(String SchoolID, Handler handler, int type) {
		String origin = "user/college/school/" + SchoolID;
		Map<String, String> params = new HashMap<String, String>();
		AsyncHttpUtils.get(origin, params, handler, type);
	}
}
