// Stand-in for the EaseMob chat SDK's EMGroup: a chat group, its name and its member user names, in memory
// (stubs/, see README).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
	private final List<String> members = new ArrayList<String>();
	private String groupName;

	EMGroup() {
	}

	/** The group's name, or null until one is set. */
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/** A copy of the member user names, in joining order. */
	public synchronized List<String> getMembers() {
		return new ArrayList<String>(members);
	}

	synchronized boolean hasMember(String user) {
		return members.contains(user);
	}

	synchronized void addMember(String user) {
		if (!members.contains(user)) {
			members.add(user);
		}
	}
}
