// Part of the server stand-in (stubs/server, see README): chat groups ("easemob/group": the server's record
// of the groups; chatting, joining and inviting happen in the app's EaseMob stand-in, whose record of each
// group's members the replies read) - create, mine, nearby, search, one group - and their events
// ("group/{gid}/event").
package stubserver;

import static stubserver.ApiServer.ok;
import static stubserver.ApiServer.route;
import static stubserver.ApiServer.store;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import stubserver.ApiServer.Refused;
import stubserver.Store.User;

class GroupApi {
	static void register() {
		// Body {groupname, desc, location{latitude, longitude}, isrealname, aliveto? (ms; 0 = for ever),
		// range? (km it can be found within; 0 = any), maxusers?}; a groupid in the body (one the EaseMob
		// stand-in made) is kept, else the server makes one; the group is made in the EaseMob stand-in too,
		// with its owner as member. Reply {groupid}.
		route("POST", "easemob/group/create", r -> {
			User me = r.me();
			if (r.str("groupname") == null) {
				throw new Refused("name_empty");
			}
			String id = r.str("groupid") != null ? r.str("groupid") : store.newId("g");
			store.groups.put(id, Store.doc("_id", id, "groupname", r.str("groupname"), "desc",
					r.str("desc") == null ? "" : r.str("desc"), "isrealname", !Boolean.FALSE.equals(r.body.get("isrealname")),
					"owner", me.id, "location", r.body.get("location"),
					"aliveto", (long) Store.num(r.body.get("aliveto"), 0), "range", Store.num(r.body.get("range"), 0),
					"maxusers", (int) Store.num(r.body.get("maxusers"), 0)));
			EMGroupManager.getInstance().createGroup(id, r.str("groupname"), me.id);
			return ok("groupid", id);
		});
		// The groups the user is a member of (the app sends its own id; no TRANSKEY needed).
		route("GET", "easemob/group/{uid}/listGroup", r -> list(g -> members(g).contains(r.var("uid"))));
		route("POST", "easemob/group/search", r -> list(g -> Store.matches(g.get("groupname"), r.str("KEY"))
				|| Store.matches(g.get("desc"), r.str("KEY"))));
		route("GET", "easemob/group/{id}/get", r -> {
			Map<String, Object> group = store.groups.get(r.var("id"));
			if (group == null || !alive(group)) {
				throw new Refused("group_not_found");
			}
			Map<String, Object> reply = ok();
			reply.putAll(view(group));
			return reply;
		});
		// Groups within RANGE km of the point (and within their own range), newest first, with DISTANCE
		// (metres), PAGE=10p{page}[p{lastId}]: {GROUPS}.
		route("POST", "easemob/group/find/location", r -> {
			double lon = Store.num(r.body.get("LONGITUDE"), 0);
			double lat = Store.num(r.body.get("LATITUDE"), 0);
			double range = Store.num(r.body.get("RANGE"), 10) * 1000;
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> group : Store.newestFirst(store.groups)) {
				Map<?, ?> at = group.get("location") instanceof Map ? (Map<?, ?>) group.get("location") : null;
				if (at != null && alive(group)) {
					double d = Store.distance(lon, lat, Store.num(at.get("longitude"), 0), Store.num(at.get("latitude"), 0));
					double own = (Double) group.get("range") * 1000;
					if (d <= range && (own <= 0 || d <= own)) {
						Map<String, Object> view = view(group);
						view.put("DISTANCE", d);
						found.add(view);
					}
				}
			}
			return ok("GROUPS", Store.page(found, r.param("PAGE")));
		});

		// Group events: {_id, GROUPID, USER_ID, TITLE, DATE (ms), DESC (the place)}. The group is not looked
		// up: groups joined through the EaseMob stand-in may be unknown here.
		route("POST", "group/{gid}/event/create", r -> {
			User me = r.me();
			if (r.str("TITLE") == null) {
				throw new Refused("field_missing");
			}
			String id = store.newId("ge");
			store.groupEvents.put(id, Store.doc("_id", id, "GROUPID", r.var("gid"), "USER_ID", me.id, "TITLE",
					r.str("TITLE"), "DATE", (long) Store.num(r.body.get("DATE"), System.currentTimeMillis()), "DESC",
					r.str("DESC") == null ? "" : r.str("DESC")));
			return ok("_id", id);
		});
		route("GET", "group/{gid}/event/list", r -> {
			List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> event : Store.newestFirst(store.groupEvents)) {
				if (r.var("gid").equals(event.get("GROUPID"))) {
					events.add(event);
				}
			}
			return ok("EVENTS", events);
		});
		// {ID} -> EVENTS[that event] (the app reads EVENTS[0]).
		route("POST", "group/event/query", r -> {
			Map<String, Object> event = r.str("ID") == null ? null : store.groupEvents.get(r.str("ID"));
			if (event == null) {
				throw new Refused("event_not_found");
			}
			return ok("EVENTS", List.of(event));
		});
	}

	private static boolean alive(Map<String, Object> group) {
		long aliveTo = (Long) group.get("aliveto");
		return aliveTo <= 0 || aliveTo > System.currentTimeMillis();
	}

	/** The group as the app reads it: members as [{_id, NAME, ICON}], the owner's icon as icon and ICON. */
	static Map<String, Object> view(Map<String, Object> group) {
		Map<String, Object> view = Store.doc();
		view.putAll(group);
		List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
		for (String id : members(group)) {
			User user = store.users.get(id);
			if (user != null) {
				members.add(user.pick("NAME", "ICON"));
			}
		}
		view.put("members", members);
		User owner = store.users.get(group.get("owner"));
		Object icon = owner == null ? "" : owner.info.get("ICON");
		view.put("icon", icon);
		view.put("ICON", icon);
		return view;
	}

	/** The group's members as the EaseMob stand-in holds them (the owner, who joined, who was invited). */
	private static List<String> members(Map<String, Object> group) {
		EMGroup chat = EMGroupManager.getInstance().getGroup((String) group.get("_id"));
		return chat == null ? List.of() : chat.getMembers();
	}

	private static Object list(Predicate<Map<String, Object>> filter) {
		List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> group : store.groups.values()) {
			if (alive(group) && filter.test(group)) {
				groups.add(view(group));
			}
		}
		return ok("GROUPS", groups);
	}
}
