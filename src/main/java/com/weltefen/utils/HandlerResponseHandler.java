/*
 * Turns each HTTP reply into a message for an Android Handler. Success posts the raw JSON under
 * key "json" with the caller's what code, and failure posts an empty message with what -1.
 * isSuccess later reads that message back to check RETCODE.
 */
package com.weltefen.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.util.Map;

public class HandlerResponseHandler extends BaseJsonHttpResponseHandler {

	private Handler handler;
	
	/**
	 * What code for a successful reply; callers pass the same value to isSuccess to match it.
	 */
	private int retcode;
	
	public HandlerResponseHandler(Handler handler , int retcode){
		this.handler = handler;
		this.retcode = retcode;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, Object response) {
		
		Message msg = handler.obtainMessage(retcode);
		Bundle bundle = new Bundle();
		bundle.putString("json", rawJsonResponse);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			String rawJsonData, Object errorResponse) {
		throwable.printStackTrace();
		// -1 marks failure for any request, whatever its retcode.
		handler.sendEmptyMessage(-1);
	}

	@Override
	protected Object parseResponse(String rawJsonData, boolean isFailure)
			throws Throwable {
		// No parsed object is built; the raw string is parsed later in isSuccess.
		return null;
	}

	/**
	 * Whether msg is the reply sent for retcode and the server took the request (RETCODE
	 * "success"); a failed request (-1) or a reply that can't be read is not.
	 */
	public static boolean isSuccess(Message msg, int retcode) {
		if (msg.what != retcode) {
			return false;
		}
		try {
			Map<?, ?> reply = new ObjectMapper().readValue(msg.getData().getString("json"), Map.class);
			// Calling equals on the literal makes a missing RETCODE give false rather than throw.
			return "success".equals(reply.get("RETCODE"));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
