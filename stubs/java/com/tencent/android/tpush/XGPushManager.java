// Stand-in for Tencent XG push's XGPushManager (stubs/, see README): registration succeeds at once and
// hands the device's token (XGPushConfig.getToken) to the callback. deliver plays XG's service receiving a
// message for this device.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

public class XGPushManager {
	public static void registerPush(Context context, XGIOperateCallback callback) {
		String token = XGPushConfig.getToken(context);
		if (XGPushConfig.debug) {
			System.out.println("XG push registered, token " + token);
		}
		callback.onSuccess(token, 0);
	}

	/**
	 * Not in the XG SDK: what XG's service does when the push server sends this device a message - it
	 * broadcasts the message to the app's receiver (an XGPushBaseReceiver in the app's manifest).
	 */
	public static void deliver(Context context, String title, String content, String customContent) {
		Intent intent = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("custom_content", customContent);
		context.sendBroadcast(intent);
	}
}
