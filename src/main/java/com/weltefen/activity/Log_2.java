/*
 * Debug logging helper that writes every message under one fixed tag.
 */
package com.weltefen.activity;

import android.util.Log;

public class Log_2 {
	private static final String TAG = "weltefen";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
