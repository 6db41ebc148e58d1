// Stand-in for the EaseMob chat SDK's EMConversation: the messages exchanged with one user or group, in
// memory (stubs/, see README).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EMConversation {
	private final String userName;
	private final boolean group;
	private final Map<String, EMConversation> table;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private String extField;

	EMConversation(String userName, boolean group, Map<String, EMConversation> table) {
		this.userName = userName;
		this.group = group;
		this.table = table;
	}

	/** The other user's name, or the group id for a group conversation. */
	public String getUserName() {
		return userName;
	}

	public boolean isGroup() {
		return group;
	}

	/** The newest message, or null if there is none. */
	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/** A copy of the messages, oldest first. */
	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public void setExtField(String extField) {
		this.extField = extField;
	}

	public String getExtField() {
		return extField;
	}

	/** Appends a message; the first one puts this conversation into its user's conversation table. */
	public synchronized void addMessage(EMMessage message) {
		messages.add(message);
		table.put(userName, this);
	}
}
