// Part of the server stand-in (stubs/server, see README): the user endpoints - login, logout, registration
// (with the SMS code step; the "SMS gateway" prints the code), the college/school lists, profiles, follows,
// album, search, positions and people nearby, and the messages (user/history) others' actions leave.
package stubserver;

import static stubserver.ApiServer.ok;
import static stubserver.ApiServer.route;
import static stubserver.ApiServer.store;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import stubserver.ApiServer.Refused;
import stubserver.ApiServer.Req;
import stubserver.Store.User;

class UserApi {
	private static final Random random = new Random();

	static void register() {
		route("POST", "user/login", UserApi::login);
		route("GET", "user/logout", r -> {
			r.me();
			store.sessions.remove(r.param("TRANSKEY"));
			return ok();
		});

		route("GET", "user/reg/{mobile}/check", r -> {
			refuseRegistered(r.var("mobile"));
			return ok();
		});
		route("GET", "user/reg/{mobile}/getsms", r -> {
			String mobile = r.var("mobile");
			refuseRegistered(mobile);
			String code = String.valueOf(100000 + random.nextInt(900000));
			store.smsCodes.put(mobile, code);
			System.out.println("stubserver SMS to " + mobile + ": your code is " + code);
			return ok();
		});
		route("GET", "user/reg/{mobile}/checksms/{code}", r -> {
			if (!r.var("code").equals(store.smsCodes.get(r.var("mobile")))) {
				throw new Refused("sms_code_wrong");
			}
			return ok();
		});
		route("POST", "user/reg", UserApi::registerUser);

		route("POST", "user/college/search", r -> {
			String keyword = r.str("KEYWORD");
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> college : store.colleges) {
				String name = (String) college.get("name");
				if (keyword == null || name.toLowerCase().contains(keyword.trim().toLowerCase())) {
					found.add(Map.of("name", name, "coid", college.get("coid")));
				}
			}
			return ok("COLLEGES", found);
		});
		route("GET", "user/college/school/{coid}", r -> {
			Map<String, Object> college = store.college(r.var("coid"));
			if (college == null) {
				throw new Refused("college_not_found");
			}
			return ok("SCHOOLS", college.get("schools"));
		});

		// Profiles. COUNT_* are ints; AGE, ENROLLMENT etc. stay the strings the user gave.
		route("GET", "user/get/{id}", r -> {
			User user = user(r.var("id"));
			Map<String, Object> reply = ok();
			reply.putAll(user.pick(user.info.keySet().toArray(new String[0])));
			reply.put("COUNT_ATTENTION", user.attention.size());
			reply.put("COUNT_BEATTENTION", store.fansOf(user).size());
			int states = 0;
			for (Map<String, Object> state : store.states.values()) {
				states += user.id.equals(state.get("USER_ID")) ? 1 : 0;
			}
			reply.put("COUNT_STATE", states);
			return reply;
		});
		// Each known id once, in the order asked: the feeds match posters to replies by looping over both.
		route("POST", "user/get/batch", r -> {
			List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
			if (r.body.get("UID") instanceof List) {
				for (Object id : new LinkedHashSet<Object>((List<?>) r.body.get("UID"))) {
					User user = store.users.get(String.valueOf(id));
					if (user != null) {
						users.add(user.summary());
					}
				}
			}
			return ok("USERS", users);
		});
		route("POST", "user/update/info", r -> {
			User me = r.me();
			for (String key : new String[] { "NAME", "ABOUT", "BACKGROUND", "ICON", "BLOODTYPE", "BIRTHDAY",
					"CONSTELLATION" }) {
				if (r.str(key) != null) {
					me.info.put(key, r.str(key));
				}
			}
			if (r.body.get("INTEREST") instanceof List && !((List<?>) r.body.get("INTEREST")).isEmpty()) {
				me.info.put("INTEREST", r.body.get("INTEREST"));
			}
			return ok();
		});
		route("POST", "user/search", r -> {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (User user : store.users.values()) {
				if (Store.matches(user.info.get("NAME"), r.str("KEY"))) {
					found.add(user.summary());
				}
			}
			return ok("USERS", found);
		});
		route("GET", "user/album/{id}", r -> {
			User user = user(r.var("id"));
			List<Map<String, Object>> album = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> state : Store.newestFirst(store.states)) {
				if (user.id.equals(state.get("USER_ID")) && state.get("IMG") instanceof List) {
					for (Object img : (List<?>) state.get("IMG")) {
						album.add(Store.doc("URL", img instanceof Map ? ((Map<?, ?>) img).get("URL") : img));
					}
				}
			}
			return ok("ALBUM", album);
		});

		// Follows: the follower's list changes, and so does the followed user's fan list (derived from it).
		route("GET", "user/attention/{id}/add", r -> {
			User me = r.me();
			User other = user(r.var("id"));
			if (other == me) {
				throw new Refused("self_attention");
			}
			if (me.attention.add(other.id)) {
				store.notify(other.id, me, 200);
			}
			return ok();
		});
		route("GET", "user/attention/{id}/remove", r -> {
			r.me().attention.remove(user(r.var("id")).id);
			return ok();
		});
		route("GET", "user/attention/list/to", r -> ok("USERLIST", followed(r.me())));
		route("GET", "user/attention/list/by", r -> ok("USERLIST", fans(r.me())));
		route("GET", "user/attention/{id}/list/to", r -> ok("USERLIST", followed(user(r.var("id")))));
		route("GET", "user/attention/{id}/list/by", r -> ok("USERLIST", fans(user(r.var("id")))));

		// Positions. RANGE is in km, DISTANCE in metres (a double).
		route("POST", "user/location/update", r -> {
			locate(r.me(), r.body);
			return ok();
		});
		// The nearby users (with a known position, within RANGE of the point sent, which also becomes my
		// position), nearest first, under each of their interests: {interest: [user]}; none: "其他".
		route("POST", "user/location/findpro", r -> {
			User me = r.me();
			locate(me, r.body);
			double range = Store.num(r.body.get("RANGE"), 10) * 1000;
			List<Map<String, Object>> near = new ArrayList<Map<String, Object>>();
			for (User user : store.users.values()) {
				if (user != me && user.located) {
					double d = Store.distance(me.longitude, me.latitude, user.longitude, user.latitude);
					if (d <= range) {
						Map<String, Object> row = user.summary();
						row.put("DISTANCE", d);
						near.add(row);
					}
				}
			}
			near.sort((a, b) -> Double.compare((Double) a.get("DISTANCE"), (Double) b.get("DISTANCE")));
			Map<String, Object> byInterest = new LinkedHashMap<String, Object>();
			for (Map<String, Object> row : near) {
				List<?> interests = (List<?>) row.get("INTEREST");
				for (Object interest : interests.isEmpty() ? List.of("其他") : interests) {
					@SuppressWarnings("unchecked")
					List<Object> list = (List<Object>) byInterest.computeIfAbsent(String.valueOf(interest),
							k -> new ArrayList<Object>());
					list.add(row);
				}
			}
			return ok("USERBYMAP", byInterest);
		});

		// Messages others' actions left for me, newest first: HISTORY[{_id, message}], PAGE=7p1[p{lastId}].
		route("GET", "user/history", r -> {
			User me = r.me();
			List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
			for (int i = store.messages.size() - 1; i >= 0; i--) {
				Map<String, Object> m = store.messages.get(i);
				if (me.id.equals(m.get("to"))) {
					mine.add(Store.doc("_id", m.get("_id"), "message", m.get("message")));
				}
			}
			return ok("HISTORY", Store.page(mine, r.param("PAGE")));
		});
		// One message by id (the push payload's msgid); the app sends no TRANSKEY here.
		route("GET", "user/message/{id}", r -> {
			for (Map<String, Object> m : store.messages) {
				if (m.get("_id").equals(r.var("id"))) {
					return ok("MESSAGE", Store.doc("_id", m.get("_id"), "title", m.get("title"), "message",
							m.get("message")));
				}
			}
			throw new Refused("message_not_found");
		});
	}

	static User user(String id) {
		User user = store.users.get(id);
		if (user == null) {
			throw new Refused("user_not_found");
		}
		return user;
	}

	private static List<Map<String, Object>> followed(User user) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String id : user.attention) {
			list.add(store.users.get(id).summary());
		}
		return list;
	}

	private static List<Map<String, Object>> fans(User user) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (User fan : store.fansOf(user)) {
			list.add(fan.summary());
		}
		return list;
	}

	/** Takes LONGITUDE/LATITUDE from a map as the user's position, if both are there. */
	private static void locate(User user, Map<?, ?> position) {
		if (position.get("LONGITUDE") instanceof Number && position.get("LATITUDE") instanceof Number) {
			user.longitude = Store.num(position.get("LONGITUDE"), 0);
			user.latitude = Store.num(position.get("LATITUDE"), 0);
			user.located = true;
		}
	}

	private static void refuseRegistered(String mobile) {
		if (store.byMobile(mobile) != null) {
			throw new Refused("mobile_registered");
		}
	}

	private static Object login(Req r) {
		User user = store.byMobile(r.str("MOBILE"));
		if (user == null || !user.password.equals(r.str("PASSWORD"))) {
			throw new Refused("login_failed");
		}
		if (r.body.get("LOCATION") instanceof Map) {
			locate(user, (Map<?, ?>) r.body.get("LOCATION"));
		}
		user.pushToken = r.str("PUSHTOKEN");

		Map<String, Object> me = user.pick("NAME", "AGE", "COLLEGE", "SCHOOL", "ICON", "ABOUT", "SEX", "VINFO",
				"ENROLLMENT", "INTEREST");
		// IG: the interest groups the user follows.
		return ok("TRANSKEY", store.openSession(user), "ME", me, "ATTENTION", followed(user), "BEATTENTION",
				fans(user), "IG", IgApi.followedBy(user));
	}

	private static Object registerUser(Req r) {
		String[] required = { "MOBILE", "PASSWORD", "NAME", "SEX", "COLLEGE", "SCHOOL", "ENROLLMENT" };
		for (String key : required) {
			if (r.str(key) == null) {
				throw new Refused("field_missing");
			}
		}
		refuseRegistered(r.str("MOBILE"));
		User user = store.addUser(r.str("MOBILE"), r.str("PASSWORD"));
		for (String key : new String[] { "NAME", "SEX", "COLLEGE", "SCHOOL", "ENROLLMENT", "ICON" }) {
			if (r.str(key) != null) {
				user.info.put(key, r.str(key));
			}
		}
		if (r.body.get("INTEREST") instanceof List) {
			user.info.put("INTEREST", r.body.get("INTEREST"));
		}
		return ok("_id", user.id);
	}
}
