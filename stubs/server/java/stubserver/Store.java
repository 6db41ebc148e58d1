// Part of the server stand-in (stubs/server, see README): the in-memory data the endpoints work on.
// Handlers run one at a time (ApiServer holds the store's lock), so plain collections do.
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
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
		public String pushToken;
		/** Ids of the users this one follows. */
		public final Set<String> attention = new LinkedHashSet<String>();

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

	public User addUser(String mobile, String password) {
		User user = new User(newId("u"), mobile, password);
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

	public Map<String, Object> college(String coid) {
		for (Map<String, Object> college : colleges) {
			if (String.valueOf(college.get("coid")).equals(coid)) {
				return college;
			}
		}
		return null;
	}
}
