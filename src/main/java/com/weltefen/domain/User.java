package com.weltefen.domain;

/**
 * A user or contact: built from server replies (eid = the server's _id, username = NAME in the
 * contact lists) and stored as a row of the local xUtils database (table "User").
 */
public class User {

	/** Local row key, set by DbUtils when the row is saved. */
	private int id;

	/**
	 * Used by UserDao as the contact map key; rows where it is null are left out there.
	 */
	private String username;

	private String nick;

	private String avatar;

	/** The server's user id. */
	private String eid;

	private int age;

	public User() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public int getAge() {
		return age;
	}

	@Override
	public String toString() {
		// Leaves out avatar, eid and age.
		return "User{id=" + id + ", username=" + username + ", nick=" + nick + "}";
	}
}
