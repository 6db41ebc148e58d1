// Part of the server stand-in (stubs/server, see README): the in-memory data the endpoints work on.
// Handlers run one at a time (ApiServer holds the store's lock), so plain collections do.
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {

	public static class User {
		public final String id;
		public final String mobile;
		public String password;
		/** The profile, under the app's field names: NAME, SEX, AGE, COLLEGE, SCHOOL, ENROLLMENT, ICON, ABOUT, INTEREST, ... */
		public final Map<String, Object> info = new LinkedHashMap<String, Object>();
		public double longitude;
		public double latitude;
		/** Whether a position has been reported (login LOCATION, location/update, findpro). */
		public boolean located;
		public String pushToken;
		/** Ids of the users this one follows. */
		public final Set<String> attention = new LinkedHashSet<String>();
		/** The user's plan: event id -> FROM (1 chat-group event, 2 interest-group event). */
		public final Map<String, Integer> calendar = new LinkedHashMap<String, Integer>();

		User(String id, String mobile, String password) {
			this.id = id;
			this.mobile = mobile;
			this.password = password;
			for (String key : Arrays.asList("NAME", "SEX", "AGE", "COLLEGE", "SCHOOL", "ENROLLMENT", "EDUCATION",
					"ICON", "BACKGROUND", "ABOUT", "VINFO", "BLOODTYPE", "BIRTHDAY", "CONSTELLATION")) {
				info.put(key, "");
			}
			info.put("INTEREST", new ArrayList<Object>());
		}

		/** "_id" and the given profile fields, as a new map. */
		public Map<String, Object> pick(String... keys) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			map.put("_id", id);
			for (String key : keys) {
				map.put(key, info.get(key));
			}
			return map;
		}

		/** The user as lists of users show it (followed users, fans). */
		public Map<String, Object> summary() {
			return pick("NAME", "AGE", "COLLEGE", "SCHOOL", "ICON", "BACKGROUND", "ABOUT", "SEX", "ENROLLMENT",
					"EDUCATION", "INTEREST");
		}
	}

	/** A stored upload. */
	public static class StoredFile {
		public final String type;
		public final byte[] bytes;
		public final String owner;

		StoredFile(String type, byte[] bytes, String owner) {
			this.type = type;
			this.bytes = bytes;
			this.owner = owner;
		}
	}

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, String> sessions = new HashMap<String, String>();
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	public final Map<String, StoredFile> files = new LinkedHashMap<String, StoredFile>();
	// Documents under the app's field names, in creation order (ids grow with creation).
	/** Statuses: _id, USER_ID, TEXT, ATMAPPING, IMG, TYPE, EVENTINFO, IGID, BYID, LIKE, CREATEDATE, LONGITUDE, LATITUDE. */
	public final Map<String, Map<String, Object>> states = new LinkedHashMap<String, Map<String, Object>>();
	/** Status comments: _id, STATE_ID, UID, CONTENT, ATMAPPING, REPLY, REPLYNAME, COMDATE. */
	public final Map<String, Map<String, Object>> comments = new LinkedHashMap<String, Map<String, Object>>();
	/** Interest groups: _id, NAME, INTRODUCE, ICON, BACKGROUND, CHECKIMG, COLLEGE, SCHOOL, MAJOR, ADMINS, ATTENTION. */
	public final Map<String, Map<String, Object>> igs = new LinkedHashMap<String, Map<String, Object>>();
	/** Interest-group events: _id, IGID, USER_ID, TITLE, CONTENT, LOCATION, KIND, COVER, IMG[photo], TIME, LIKE, DATE. */
	public final Map<String, Map<String, Object>> events = new LinkedHashMap<String, Map<String, Object>>();
	/** Event comments: _id, EID, UID, CONTENT, ATMAPPING, REPLY, REPLYNAME, DATE. */
	public final Map<String, Map<String, Object>> eventComments = new LinkedHashMap<String, Map<String, Object>>();
	/** Chat groups: _id, groupname, desc, isrealname, owner, members[uid], location, aliveto, range, maxusers. */
	public final Map<String, Map<String, Object>> groups = new LinkedHashMap<String, Map<String, Object>>();
	/** Chat-group events: _id, GROUPID, USER_ID, TITLE, DATE, DESC. */
	public final Map<String, Map<String, Object>> groupEvents = new LinkedHashMap<String, Map<String, Object>>();
	/** Messages for user/history: _id, to, title, message{funcId, userName, userIcon, date, ...}. */
	public final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
	/** admin/report and admin/advice entries, as sent plus the sender. */
	public final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> advices = new ArrayList<Map<String, Object>>();
	/** Colleges from colleges.json: {coid, name, schools[{scid, name}]}. */
	public final List<Map<String, Object>> colleges;
	private int seq;

	@SuppressWarnings("unchecked")
	Store() {
		try (InputStream in = Store.class.getResourceAsStream("colleges.json")) {
			colleges = ApiServer.JSON.readValue(in, List.class);
		} catch (IOException | IllegalArgumentException e) {
			throw new IllegalStateException("stubserver/colleges.json not readable", e);
		}
	}

	/** A new id, unique in this server: prefix plus a number. */
	public String newId(String prefix) {
		return prefix + (++seq);
	}

	/** User ids are hex digits ("a" and a number): the app finds an @ in a text as "@" + hex id + " ". */
	public User addUser(String mobile, String password) {
		User user = new User(newId("a"), mobile, password);
		users.put(user.id, user);
		return user;
	}

	public User byMobile(String mobile) {
		for (User user : users.values()) {
			if (user.mobile.equals(mobile)) {
				return user;
			}
		}
		return null;
	}

	public User byTranskey(String transkey) {
		String id = transkey == null ? null : sessions.get(transkey);
		return id == null ? null : users.get(id);
	}

	/** Opens a session for the user and returns its TRANSKEY (earlier sessions stay open). */
	public String openSession(User user) {
		String transkey = UUID.randomUUID().toString().replace("-", "");
		sessions.put(transkey, user.id);
		return transkey;
	}

	/** The users who follow this one. */
	public List<User> fansOf(User user) {
		List<User> fans = new ArrayList<User>();
		for (User other : users.values()) {
			if (other.attention.contains(user.id)) {
				fans.add(other);
			}
		}
		return fans;
	}

	private static final Map<Integer, String> TITLES = Map.of(100, " 评论了您的状态", 101, " 赞了您的状态",
			102, " 转发了您的状态", 103, " @了您", 200, " 关注了您", 301, " 评论了您的活动");

	/**
	 * Leaves a message for user/history (and user/message/{id}): from did funcId (100 comment, 101 like,
	 * 102 repost, 103 @, 200 follow, 301 event comment) to user "to"; nothing when "to" is from or unknown.
	 */
	public void notify(String to, User from, int funcId, Object... fields) {
		if (to == null || to.equals(from.id) || !users.containsKey(to)) {
			return;
		}
		Map<String, Object> message = new LinkedHashMap<String, Object>();
		message.put("funcId", funcId);
		message.put("userName", from.info.get("NAME"));
		Object icon = from.info.get("ICON");
		message.put("userIcon", "".equals(icon) ? null : icon); // the list loads any non-null icon
		message.put("date", System.currentTimeMillis());
		for (int i = 0; i < fields.length; i += 2) {
			message.put((String) fields[i], fields[i + 1]);
		}
		messages.add(doc("_id", newId("m"), "to", to, "title", from.info.get("NAME") + TITLES.get(funcId),
				"message", message));
	}

	/** A new document map from key/value pairs. */
	public static Map<String, Object> doc(Object... keyValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/** The values, newest first. */
	public static List<Map<String, Object>> newestFirst(Map<String, Map<String, Object>> docs) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(docs.values());
		Collections.reverse(list);
		return list;
	}

	/**
	 * One page of a newest-first list of documents, as the app's PAGE parameter asks: "{size}p{page}" is
	 * page number page (from 1); "{size}p{page}p{lastId}" is the size items after lastId (the page number
	 * is then ignored: the app sends 1 or 2 there). No PAGE: the whole list.
	 */
	public static List<Map<String, Object>> page(List<Map<String, Object>> items, String spec) {
		if (spec == null) {
			return items;
		}
		String[] p = spec.split("p", 3);
		int size;
		int from;
		try {
			size = Integer.parseInt(p[0]);
			from = (Integer.parseInt(p[1]) - 1) * size;
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			throw new ApiServer.Refused("bad_page");
		}
		if (p.length > 2) {
			from = items.size();
			long last = seq(p[2]);
			for (int i = 0; i < items.size(); i++) {
				String id = String.valueOf(items.get(i).get("_id"));
				if (id.equals(p[2])) {
					from = i + 1;
					break;
				}
				// lastId is gone (deleted): go on after the first older item.
				if (last >= 0 && seq(id) >= 0 && seq(id) < last) {
					from = i;
					break;
				}
			}
		}
		from = Math.max(0, Math.min(from, items.size()));
		return new ArrayList<Map<String, Object>>(items.subList(from, Math.min(items.size(), from + size)));
	}

	/** The number in an id made by newId, or -1. */
	private static long seq(String id) {
		try {
			return Long.parseLong(id.replaceFirst("^[A-Za-z]+", ""));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Great-circle distance in metres. */
	public static double distance(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** A JSON number as a double, or the fallback. */
	public static double num(Object value, double fallback) {
		return value instanceof Number ? ((Number) value).doubleValue() : fallback;
	}

	/** Whether text contains the key, ignoring case; a null or blank key matches nothing. */
	public static boolean matches(Object text, String key) {
		return key != null && !key.trim().isEmpty() && text != null
				&& text.toString().toLowerCase().contains(key.trim().toLowerCase());
	}

	public Map<String, Object> college(String coid) {
		for (Map<String, Object> college : colleges) {
			if (String.valueOf(college.get("coid")).equals(coid)) {
				return college;
			}
		}
		return null;
	}
}
