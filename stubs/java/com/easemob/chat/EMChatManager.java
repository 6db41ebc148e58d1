// Stand-in for the EaseMob chat SDK's EMChatManager: sign-in and conversations, all in memory in this JVM
// (stubs/, see README). login accepts any non-empty user name and password and answers at once, on the
// calling thread. Each user has their own conversation table; loadAllConversations makes the signed-in
// user's table the one getAllConversations returns, and logout empties it.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();

	private final EMChatOptions options = new EMChatOptions();
	private final Map<String, Hashtable<String, EMConversation>> conversationsByUser =
			new HashMap<String, Hashtable<String, EMConversation>>();
	private Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public void login(String username, String password, EMCallBack callback) {
		if (username == null || username.length() == 0 || password == null || password.length() == 0) {
			callback.onError(-1, "user name or password is empty");
			return;
		}
		currentUser = username;
		callback.onSuccess();
	}

	public synchronized void logout() {
		currentUser = null;
		conversations = new Hashtable<String, EMConversation>();
	}

	public synchronized void loadAllConversations() {
		conversations = currentUser == null ? new Hashtable<String, EMConversation>() : tableOf(currentUser);
	}

	/** The loaded conversations by user name or group id; only conversations that hold messages are in it. */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	/**
	 * The signed-in user's conversation with a user or group (a group if EMGroupManager knows the id).
	 * A new conversation joins the table with its first message.
	 */
	public synchronized EMConversation getConversation(String username) {
		Hashtable<String, EMConversation> table = tableOf(currentUser);
		EMConversation conversation = table.get(username);
		if (conversation == null) {
			boolean group = EMGroupManager.getInstance().getGroup(username) != null;
			conversation = new EMConversation(username, group, table);
		}
		return conversation;
	}

	String getCurrentUser() {
		return currentUser;
	}

	private Hashtable<String, EMConversation> tableOf(String user) {
		Hashtable<String, EMConversation> table = conversationsByUser.get(user);
		if (table == null) {
			table = new Hashtable<String, EMConversation>();
			conversationsByUser.put(user, table);
		}
		return table;
	}
}
