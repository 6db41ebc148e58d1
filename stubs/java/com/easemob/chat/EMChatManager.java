// Stand-in for the EaseMob chat SDK's EMChatManager: sign-in and conversations, all in memory in this JVM
// (stubs/, see README). login accepts any non-empty user name and password and answers at once, on the
// calling thread. Each user has their own conversation table; loadAllConversations makes the signed-in
// user's table the one getAllConversations returns, and logout empties it. sendMessage delivers at once: a copy
// of the message goes into the receiver's conversation with the sender, or, for a group message, into every
// other member's conversation with the group, so they see it when they sign in on this device.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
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

	/**
	 * Sends a message the sender has already added to their own conversation: it reaches the other user, or
	 * the group's other members, at once, and the callback hears of success on the calling thread.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		String to = message.getTo();
		if (to == null || to.length() == 0) {
			callback.onError(-1, "no receiver");
			return;
		}
		List<String> receivers = new ArrayList<String>();
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			EMGroup group = EMGroupManager.getInstance().getGroup(to);
			if (group != null) {
				receivers.addAll(group.getMembers());
			}
		} else {
			receivers.add(to);
		}
		receivers.remove(message.getFrom());
		synchronized (this) {
			for (String receiver : receivers) {
				String name = message.getChatType() == EMMessage.ChatType.GroupChat ? to : message.getFrom();
				Hashtable<String, EMConversation> table = tableOf(receiver);
				EMConversation conversation = table.get(name);
				if (conversation == null) {
					conversation = new EMConversation(name, message.getChatType() == EMMessage.ChatType.GroupChat, table);
				}
				conversation.addMessage(message.receivedCopy());
			}
		}
		callback.onSuccess();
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
