// Part of the server stand-in (stubs/server, see README): the user endpoints - login, logout, registration
// (with the SMS code step; the "SMS gateway" prints the code) and the college/school lists.
package stubserver;

import static stubserver.ApiServer.ok;
import static stubserver.ApiServer.route;
import static stubserver.ApiServer.store;

import java.util.ArrayList;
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
			Map<?, ?> location = (Map<?, ?>) r.body.get("LOCATION");
			user.longitude = number(location.get("LONGITUDE"), user.longitude);
			user.latitude = number(location.get("LATITUDE"), user.latitude);
		}
		user.pushToken = r.str("PUSHTOKEN");

		List<Map<String, Object>> attention = new ArrayList<Map<String, Object>>();
		for (String id : user.attention) {
			attention.add(store.users.get(id).summary());
		}
		List<Map<String, Object>> fans = new ArrayList<Map<String, Object>>();
		for (User fan : store.fansOf(user)) {
			fans.add(fan.summary());
		}
		Map<String, Object> me = user.pick("NAME", "AGE", "COLLEGE", "SCHOOL", "ICON", "ABOUT", "SEX", "VINFO",
				"ENROLLMENT", "INTEREST");
		// IG: the interest groups the user follows (none until interest groups are served).
		return ok("TRANSKEY", store.openSession(user), "ME", me, "ATTENTION", attention, "BEATTENTION", fans,
				"IG", new ArrayList<Object>());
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

	private static double number(Object value, double fallback) {
		return value instanceof Number ? ((Number) value).doubleValue() : fallback;
	}
}
