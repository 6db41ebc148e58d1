/*
 * Files a report against a target. The target, an integer type and the reason go in a POST body,
 * and the session key goes in the query string.
 */
package com.weltefen.controller.status.report;

import android.content.Context;
import android.os.Handler;

import com.weltefen.http.AsyncHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonProcessingException;

public class ReportController{
	public static void setReport(Context context, String transkey,String target,int type,
			String reason, Handler handler, final int retcode)
			throws JsonProcessingException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("TARGET",target);
		// type is boxed to an Integer and sent as is; this class does not check its range.
		params.put("TYPE",type);
		params.put("REASON",reason);
		AsyncHttpUtils.post(context,
				"admin/report?TRANSKEY=" + transkey, params,
				handler, retcode);
	}
}
