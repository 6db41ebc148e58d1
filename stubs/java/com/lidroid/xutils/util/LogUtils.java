// Stand-in for xUtils 2's LogUtils: static i/d logging to android.util.Log under the tag "xUtils". (stubs/, see README)
package com.lidroid.xutils.util;

import android.util.Log;

public final class LogUtils {

	public static final String TAG = "xUtils";

	private LogUtils() {
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
