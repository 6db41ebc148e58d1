// Stand-in for Tencent XG push's XGPushManager (stubs/, see README): registration succeeds at once and
// hands the device's token (XGPushConfig.getToken) to the callback.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
	public static void registerPush(Context context, XGIOperateCallback callback) {
		String token = XGPushConfig.getToken(context);
		if (XGPushConfig.debug) {
			System.out.println("XG push registered, token " + token);
		}
		callback.onSuccess(token, 0);
	}
}
