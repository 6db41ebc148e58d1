package com.weltefen.utils.ig;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the local record of an interest group, as kept in the "MyAttentingIG" document.
 */
public class IGUtils {

	/** An interest group map with the server's keys: _id, NAME, COLLEGE, SCHOOL, ICON, BACKGROUND, INTRODUCE. */
	public static Map<String, Object> setUserMap(String id, String name, String college,
			String school, String icon, String background, String about) {
		// Keys must match the server's spelling; here the introduction goes under INTRODUCE, while
		// user records use ABOUT. Null arguments are stored as null.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("_id", id);
		map.put("NAME", name);
		map.put("COLLEGE", college);
		map.put("SCHOOL", school);
		map.put("ICON", icon);
		map.put("BACKGROUND", background);
		map.put("INTRODUCE", about);
		return map;
	}
}
