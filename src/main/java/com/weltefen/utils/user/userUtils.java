package com.weltefen.utils.user;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the local record of a followed user, as kept in the "MyAttention" document.
 */
public class userUtils {

	/**
	 * A user map with the server's keys: _id, NAME, AGE, COLLEGE, SCHOOL, ICON, BACKGROUND,
	 * ABOUT, SEX, ENROLLMENT, EDUCATION, INTEREST.
	 */
	public static Map<String, Object> setUserMap(String id, String name, String age,
			String college, String school, String icon, String background, String about,
			String sex, String enrollment, String education, List<String> interest) {
		// Keys must match the server's spelling. INTEREST holds the given list itself, so later
		// changes to that list show in the map.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("_id", id);
		map.put("NAME", name);
		map.put("AGE", age);
		map.put("COLLEGE", college);
		map.put("SCHOOL", school);
		map.put("ICON", icon);
		map.put("BACKGROUND", background);
		map.put("ABOUT", about);
		map.put("SEX", sex);
		map.put("ENROLLMENT", enrollment);
		map.put("EDUCATION", education);
		map.put("INTEREST", interest);
		return map;
	}
}
