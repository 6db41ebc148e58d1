// Stand-in for Couchbase Lite 1.x's AndroidContext: wraps the app Context so the Manager can find the app's files dir (stubs/, see README).
package com.couchbase.lite.android;

import android.content.Context;

import java.io.File;

public class AndroidContext {
	private final Context context;

	public AndroidContext(Context context) {
		this.context = context;
	}

	public File getFilesDir() {
		return context.getFilesDir();
	}
}
