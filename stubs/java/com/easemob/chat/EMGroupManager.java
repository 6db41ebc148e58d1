// Stand-in for the EaseMob chat SDK's EMGroupManager: the chat groups, in memory in this JVM (stubs/, see
// README). The app's groups live on its own server, whose stand-in creates each here (createGroup); joining
// an id the manager has not seen creates that group here with the signed-in user as its member. The
// "FromServer" calls read the same memory.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** Every group. */
	public synchronized List<EMGroup> getAllPublicGroupsFromServer() throws EaseMobException {
		return new ArrayList<EMGroup>(groups.values());
	}

	/** The groups the signed-in user is a member of. */
	public synchronized List<EMGroup> getGroupsFromServer() throws EaseMobException {
		String user = signedInUser();
		List<EMGroup> mine = new ArrayList<EMGroup>();
		for (EMGroup group : groups.values()) {
			if (group.hasMember(user)) {
				mine.add(group);
			}
		}
		return mine;
	}

	/** Nothing to load: the groups are already in memory. */
	public void loadAllGroups() {
	}

	/** The group with this id, or null if it is unknown. */
	public synchronized EMGroup getGroup(String groupId) {
		return groups.get(groupId);
	}

	/** Adds the signed-in user to the group, creating the group if the id is new. */
	public synchronized void joinGroup(String groupId) throws EaseMobException {
		String user = signedInUser();
		if (groupId == null || groupId.length() == 0) {
			throw new EaseMobException("empty group id");
		}
		EMGroup group = groups.get(groupId);
		if (group == null) {
			group = new EMGroup();
			groups.put(groupId, group);
		}
		group.addMember(user);
	}

	/**
	 * Not an SDK call: the server stand-in's easemob/group/create makes the group here, as the app's server
	 * makes it on the chat service, with its owner as the first member.
	 */
	public synchronized void createGroup(String groupId, String groupName, String owner) {
		EMGroup group = groups.get(groupId);
		if (group == null) {
			group = new EMGroup();
			groups.put(groupId, group);
		}
		group.setGroupName(groupName);
		group.addMember(owner);
	}

	/** Adds the users to a group this device holds. */
	public synchronized void addUsersToGroup(String groupId, String[] newMembers) throws EaseMobException {
		EMGroup group = groups.get(groupId);
		if (group == null) {
			throw new EaseMobException("group not found: " + groupId);
		}
		for (String member : newMembers) {
			group.addMember(member);
		}
	}

	private String signedInUser() throws EaseMobException {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user == null) {
			throw new EaseMobException("not logged in");
		}
		return user;
	}
}
