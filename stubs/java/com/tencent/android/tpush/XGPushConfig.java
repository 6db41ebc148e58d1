// Stand-in for Tencent XG push's XGPushConfig (stubs/, see README): the device's push token, made once
// (a random UUID) and kept in the app's SharedPreferences, so every call returns the same one.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushConfig {
	static boolean debug;

	public static String getToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("token", token).commit();
		}
		return token;
	}

	public static void enableDebug(Context context, boolean debug) {
		XGPushConfig.debug = debug;
	}
}
