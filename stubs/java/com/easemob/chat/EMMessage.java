// Stand-in for the EaseMob chat SDK's EMMessage: one chat message, in memory (stubs/, see README). A message
// made with createSendMessage is from the signed-in user; EMChatManager.sendMessage hands each receiver a
// received copy with the same body, attributes and time.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
	public enum Type {
		TXT
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum ChatType {
		Chat, GroupChat
	}

	/** SEND for a message this user sent, RECEIVE for one that reached them. */
	public Direct direct;

	private final Type type;
	private final String from;
	private String to;
	private ChatType chatType = ChatType.Chat;
	private MessageBody body;
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private final long msgTime;

	private EMMessage(Type type, String from, Direct direct, long msgTime) {
		this.type = type;
		this.from = from;
		this.direct = direct;
		this.msgTime = msgTime;
	}

	/** A new message from the signed-in user; the time is now. */
	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type, EMChatManager.getInstance().getCurrentUser(), Direct.SEND, System.currentTimeMillis());
	}

	/** The copy of this sent message that reaches the user or group member it is delivered to. */
	synchronized EMMessage receivedCopy() {
		EMMessage copy = new EMMessage(type, from, Direct.RECEIVE, msgTime);
		copy.to = to;
		copy.chatType = chatType;
		copy.body = body;
		copy.attributes.putAll(attributes);
		return copy;
	}

	public Type getType() {
		return type;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	/** The user name, or the group id for a group message, the message goes to. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public MessageBody getBody() {
		return body;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public synchronized void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public synchronized void setAttribute(String key, boolean value) {
		attributes.put(key, value);
	}

	/** The String attribute, or defaultValue if the message has none under key. */
	public synchronized String getStringAttribute(String key, String defaultValue) {
		Object value = attributes.get(key);
		return value instanceof String ? (String) value : defaultValue;
	}

	/** The boolean attribute, or defaultValue if the message has none under key. */
	public synchronized boolean getBooleanAttribute(String key, boolean defaultValue) {
		Object value = attributes.get(key);
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	/** The conversation this message belongs to: the group id, else the other user. */
	public String getUserName() {
		return chatType == ChatType.GroupChat || direct == Direct.SEND ? to : from;
	}

	/** Milliseconds since 1970 when the message was made. */
	public long getMsgTime() {
		return msgTime;
	}
}
