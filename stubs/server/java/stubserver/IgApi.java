// Part of the server stand-in (stubs/server, see README): interest groups ("ig") - create, read, query,
// search, follow, admins (the MAJOR, who is also in ADMINS, adds and removes admins; an admin may leave),
// updates, and the events banner.
package stubserver;

import static stubserver.ApiServer.ok;
import static stubserver.ApiServer.route;
import static stubserver.ApiServer.store;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import stubserver.ApiServer.Refused;
import stubserver.Store.User;

class IgApi {
	/** Admins besides the MAJOR: the management screen has four places. */
	private static final int MAX_ADMINS = 4;

	static void register() {
		// COLLEGE and SCHOOL: ids (the app sends the creator's); the creator becomes MAJOR, admin and follower.
		route("POST", "ig/create", r -> {
			User me = r.me();
			String name = r.str("NAME");
			String college = r.str("COLLEGE") != null ? r.str("COLLEGE") : (String) me.info.get("COLLEGE");
			if (name == null) {
				throw new Refused("name_empty");
			}
			for (Map<String, Object> ig : store.igs.values()) {
				if (name.equalsIgnoreCase((String) ig.get("NAME")) && college.equals(ig.get("COLLEGE"))) {
					throw new Refused("ig_name_taken");
				}
			}
			String id = store.newId("i");
			store.igs.put(id, Store.doc("_id", id, "NAME", name, "INTRODUCE", text(r.str("INTRODUCE")), "ICON",
					text(r.str("ICON")), "BACKGROUND", text(r.str("BACKGROUND")), "CHECKIMG", r.body.get("CHECKIMG"),
					"COLLEGE", college, "SCHOOL", r.str("SCHOOL") != null ? r.str("SCHOOL") : me.info.get("SCHOOL"),
					"MAJOR", me.id, "ADMINS", new ArrayList<Object>(List.of(me.id)), "ATTENTION",
					new ArrayList<Object>(List.of(me.id)), "CREATEDATE", System.currentTimeMillis()));
			return ok("_id", id);
		});
		route("GET", "ig/{id}/get", r -> {
			Map<String, Object> reply = ok();
			reply.putAll(view(ig(r.var("id"))));
			return reply;
		});
		// Only the non-empty filters are sent: NAME (part of the name), COLLEGE, SCHOOL.
		route("POST", "ig/query", r -> list(ig -> (r.str("NAME") == null || Store.matches(ig.get("NAME"), r.str("NAME")))
				&& (r.str("COLLEGE") == null || r.str("COLLEGE").equals(ig.get("COLLEGE")))
				&& (r.str("SCHOOL") == null || r.str("SCHOOL").equals(ig.get("SCHOOL")))));
		route("GET", "ig/query/attention", r -> ok("IGS", followedBy(r.me())));
		// The groups I manage (I am in ADMINS): where I may publish events and group posts.
		route("GET", "ig/query/join", r -> {
			User me = r.me();
			return list(ig -> isAdmin(ig, me));
		});
		route("POST", "ig/search", r -> list(ig -> Store.matches(ig.get("NAME"), r.str("KEY"))));
		// Each known id once, in the order asked (Status_Tab2 matches posts to groups by looping over both).
		route("POST", "ig/get/batch", r -> {
			List<Map<String, Object>> igs = new ArrayList<Map<String, Object>>();
			if (r.body.get("IGS") instanceof List) {
				for (Object id : new LinkedHashSet<Object>((List<?>) r.body.get("IGS"))) {
					if (store.igs.containsKey(id)) {
						igs.add(view(store.igs.get(id)));
					}
				}
			}
			return ok("IGS", igs);
		});
		route("GET", "ig/{id}/attention", r -> {
			List<Object> attention = list(ig(r.var("id")), "ATTENTION");
			if (!attention.contains(r.me().id)) {
				attention.add(r.me().id);
			}
			return ok();
		});
		route("GET", "ig/{id}/deAttention", r -> {
			list(ig(r.var("id")), "ATTENTION").remove(r.me().id);
			return ok();
		});

		route("POST", "ig/{id}/admin/add", r -> {
			Map<String, Object> ig = majorOnly(r.var("id"), r.me());
			User admin = UserApi.user(r.str("ADMIN"));
			List<Object> admins = list(ig, "ADMINS");
			if (!admins.contains(admin.id)) {
				if (admins.size() - 1 >= MAX_ADMINS) {
					throw new Refused("admins_full");
				}
				admins.add(admin.id);
			}
			return ok();
		});
		route("POST", "ig/{id}/admin/del", r -> {
			Map<String, Object> ig = ig(r.var("id"));
			User me = r.me();
			String admin = r.str("ADMIN");
			if (!me.id.equals(ig.get("MAJOR")) && !me.id.equals(admin)) {
				throw new Refused("not_major");
			}
			if (ig.get("MAJOR").equals(admin)) {
				throw new Refused("cannot_remove_major");
			}
			list(ig, "ADMINS").remove(admin);
			return ok();
		});
		// The new MAJOR becomes an admin too; the old one stays an admin.
		route("POST", "ig/{id}/admin/setmajor", r -> {
			Map<String, Object> ig = majorOnly(r.var("id"), r.me());
			User major = UserApi.user(r.str("MAJOR"));
			if (!list(ig, "ADMINS").contains(major.id)) {
				list(ig, "ADMINS").add(major.id);
			}
			ig.put("MAJOR", major.id);
			return ok();
		});
		// Any admin; the app sends {ICON} or {BACKGROUND} (the latter as ig//{id}/update).
		route("POST", "ig/{id}/update", r -> {
			Map<String, Object> ig = ig(r.var("id"));
			if (!isAdmin(ig, r.me())) {
				throw new Refused("not_ig_admin");
			}
			for (String key : new String[] { "NAME", "INTRODUCE", "ICON", "BACKGROUND" }) {
				if (r.str(key) != null) {
					ig.put(key, r.str(key));
				}
			}
			return ok();
		});

		// The banner: the five newest events with a cover. TYPE 2: a tap opens TARGET, the event's page.
		route("GET", "ig/banner", r -> {
			List<Map<String, Object>> banner = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> event : Store.newestFirst(store.events)) {
				if (banner.size() < 5 && !"".equals(text((String) event.get("COVER")))) {
					banner.add(Store.doc("IMG", event.get("COVER"), "TARGET",
							ApiServer.start() + "ig/event/" + event.get("_id") + "/page", "TYPE", 2));
				}
			}
			return ok("BANNER", banner);
		});
	}

	static Map<String, Object> ig(String id) {
		Map<String, Object> ig = id == null ? null : store.igs.get(id);
		if (ig == null) {
			throw new Refused("ig_not_found");
		}
		return ig;
	}

	static boolean isAdmin(Map<String, Object> ig, User user) {
		return ((List<?>) ig.get("ADMINS")).contains(user.id);
	}

	/** The group as the app reads it: the stored fields plus EVENTS and STATES (counts, ints). */
	static Map<String, Object> view(Map<String, Object> ig) {
		Map<String, Object> view = Store.doc();
		view.putAll(ig);
		int events = 0;
		for (Map<String, Object> event : store.events.values()) {
			events += ig.get("_id").equals(event.get("IGID")) ? 1 : 0;
		}
		int states = 0;
		for (Map<String, Object> state : store.states.values()) {
			states += ig.get("_id").equals(state.get("IGID")) ? 1 : 0;
		}
		view.put("EVENTS", events);
		view.put("STATES", states);
		return view;
	}

	/** The groups the user follows (also login's IG). */
	static List<Map<String, Object>> followedBy(User user) {
		List<Map<String, Object>> igs = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> ig : store.igs.values()) {
			if (((List<?>) ig.get("ATTENTION")).contains(user.id)) {
				igs.add(view(ig));
			}
		}
		return igs;
	}

	private static Object list(Predicate<Map<String, Object>> filter) {
		List<Map<String, Object>> igs = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> ig : store.igs.values()) {
			if (filter.test(ig)) {
				igs.add(view(ig));
			}
		}
		return ok("IGS", igs);
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Map<String, Object> ig, String key) {
		return (List<Object>) ig.get(key);
	}

	private static Map<String, Object> majorOnly(String id, User me) {
		Map<String, Object> ig = ig(id);
		if (!me.id.equals(ig.get("MAJOR"))) {
			throw new Refused("not_major");
		}
		return ig;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}
}
