package com.weltefen.controller.status.remark;

import android.content.Context;
import android.os.Handler;

import com.weltefen.http.AsyncHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonProcessingException;

public class InforRemarkController {
	/**
	 * 对特定id的动态分页获取评论及回复
	 * @param transkey
	 * @param inforId
	 * @param page
	 * @param lastInforId
	 * @param handler
	 * @param retcode
	 */
	public static void getRemark(String transkey,String inforId,int page,String lastInforId,Handler handler,
			final int retcode) {
		
		// TRANSKEY travels in the params map, while paging is encoded in the URL as "10p", the
		// page number, and optionally "p" plus lastInforId.
		Map<String, String> params = new HashMap<String, String>();
		params.put("TRANSKEY",transkey);
		String url = null;
		if(lastInforId==null)
			url = "state/"
				+inforId +"/commit?PAGE=10p"+page;
		else
			url = "state/"
			+inforId +"/commit?PAGE=10p"+page+"p"+lastInforId;
		AsyncHttpUtils.get(url,params, handler, retcode);
	}
	
	
	/**
	 * 回复
	 * @param context
	 * @param transkey
	 * @param inforId
	 * @param text
	 * @param replyId
	 * @param atMapping
	 * @param handler
	 * @param retcode
	 * @throws JsonProcessingException
	 */
	public static void launchRemark(Context context,String transkey,String inforId, 
			String text,String replyId,Map<String,String> atMapping,
			Handler handler,final int retcode) throws JsonProcessingException {
		Map<String, Object> params = new HashMap<String, Object>();
		// REPLY and ATMAPPING are always sent, so a top-level comment carries REPLY as null.
		params.put("STATE_ID", inforId);
		params.put("CONTENT", text);
		params.put("REPLY", replyId);
		params.put("ATMAPPING", atMapping);
		
		AsyncHttpUtils.post(context,
				"state/commit?TRANSKEY=" + transkey,params, handler, retcode);
	}
}
