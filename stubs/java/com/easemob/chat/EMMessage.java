// Stand-in for the EaseMob chat SDK's EMMessage: one chat message, in memory (stubs/, see README).
package com.easemob.chat;

public class EMMessage {
	private final String from;
	private final String to;
	private final boolean received;
	private final boolean group;
	private final long msgTime;

	/** to is a user name, or the group id for a group message; the time is now. */
	EMMessage(String from, String to, boolean received, boolean group) {
		this.from = from;
		this.to = to;
		this.received = received;
		this.group = group;
		this.msgTime = System.currentTimeMillis();
	}

	/** The conversation this message belongs to: the group id, else the other user. */
	public String getUserName() {
		return group || !received ? to : from;
	}

	/** Milliseconds since 1970 when the message was made. */
	public long getMsgTime() {
		return msgTime;
	}
}
