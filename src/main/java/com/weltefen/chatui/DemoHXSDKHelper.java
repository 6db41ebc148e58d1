package com.weltefen.chatui;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * The app's helper around the EaseMob chat SDK: DemoApplication creates one, calls onInit once the SDK
 * is started, and signs out through logout.
 */
public class DemoHXSDKHelper {
	private Context appContext;

	/** Remembers the application context; a second call changes nothing. Returns true once initialised. */
	public synchronized boolean onInit(Context context) {
		if (appContext == null) {
			appContext = context;
		}
		return true;
	}

	/** Signs out of the chat service, then tells the callback (if any) that it succeeded. */
	public void logout(EMCallBack callback) {
		// onSuccess runs as soon as logout returns; the callback's error path is never used here.
		EMChatManager.getInstance().logout();
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
