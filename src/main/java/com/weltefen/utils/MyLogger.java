/*
 * Holds one shared instance that writes debug lines to logcat under a single fixed tag.
 */
package com.weltefen.utils;

import android.util.Log;

public class MyLogger {
	private static final String TAG = "weltefen";
	private static MyLogger logger = new MyLogger();

	public static MyLogger yLog() {
		return logger;
	}

	public void d(String msg) {
		Log.d(TAG, msg);
	}
}
