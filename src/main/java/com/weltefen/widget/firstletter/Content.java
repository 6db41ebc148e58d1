package com.weltefen.widget.firstletter;

import java.util.List;
import java.util.Map;

/**
 * One row of an A-Z indexed list: its index letter ("A".."Z" or "#") and the person's or
 * group's id, name, college, school and icon; a group row may also carry its members.
 */
public class Content {

	/**
	 * PinyinComparator sorts on this. A null or empty value, or one not starting with A-Z, sorts
	 * after the letters.
	 */
	private String letter;
	private String userId;
	private String name;
	private String college;
	private String school;
	private String icon;
	/**
	 * Set only through setMembers, so it stays null for rows built by the constructor until then.
	 */
	private List<Map<String, Object>> members;

	public Content(String letter, String userId, String name, String college, String school,
			String icon) {
		this.letter = letter;
		this.userId = userId;
		this.name = name;
		this.college = college;
		this.school = school;
		this.icon = icon;
	}

	public String getLetter() {
		return letter;
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getCollege() {
		return college;
	}

	public String getSchool() {
		return school;
	}

	public String getIcon() {
		return icon;
	}

	public List<Map<String, Object>> getMembers() {
		return members;
	}

	public void setMembers(List<Map<String, Object>> members) {
		this.members = members;
	}
}
