// Stand-in for the EaseMob chat SDK's EMChat: SDK start-up; it only remembers the app context and the
// debug flag (stubs/, see README).
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();

	private Context appContext;
	private boolean debugMode;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		appContext = context;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}
}
