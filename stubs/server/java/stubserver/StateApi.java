// Part of the server stand-in (stubs/server, see README): statuses ("state") - publish, repost, read, delete,
// the feeds (nearby, my college's interest groups, followed users, one user, one interest group), likes and
// comments. Comments, likes, reposts and @s leave messages for user/history.
package stubserver;

import static stubserver.ApiServer.ok;
import static stubserver.ApiServer.route;
import static stubserver.ApiServer.store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.ApiServer.Refused;
import stubserver.ApiServer.Req;
import stubserver.Store.User;

class StateApi {
	static void register() {
		// TYPE 0 plain, 1 event (EVENTINFO{DATE ms, TYPE}), 2 interest-group post (IGID, by one of its admins).
		route("POST", "state/create", r -> {
			User me = r.me();
			Map<String, Object> body = r.body;
			String byId = r.str("BYID");
			String igId = r.str("IGID");
			boolean hasImg = body.get("IMG") instanceof List && !((List<?>) body.get("IMG")).isEmpty();
			if (r.str("TEXT") == null && !hasImg && byId == null) {
				throw new Refused("state_empty");
			}
			if (byId != null && !store.states.containsKey(byId)) {
				throw new Refused("state_not_found");
			}
			if (igId != null && !IgApi.isAdmin(IgApi.ig(igId), me)) {
				throw new Refused("not_ig_admin");
			}
			Map<?, ?> location = body.get("LOCATION") instanceof Map ? (Map<?, ?>) body.get("LOCATION") : Map.of();
			String id = store.newId("s");
			store.states.put(id, Store.doc("_id", id, "USER_ID", me.id, "TEXT", body.get("TEXT"), "ATMAPPING",
					body.get("ATMAPPING"), "IMG", hasImg ? body.get("IMG") : new ArrayList<Object>(), "TYPE",
					(int) Store.num(body.get("TYPE"), 0), "EVENTINFO", body.get("EVENTINFO"), "IGID", igId, "BYID",
					byId, "LIKE", new ArrayList<String>(), "CREATEDATE", System.currentTimeMillis(), "LONGITUDE",
					location.get("LONGITUDE"), "LATITUDE", location.get("LATITUDE")));
			if (byId != null) {
				store.notify((String) store.states.get(byId).get("USER_ID"), me, 102, "stateId", id);
			}
			notifyAts(me, body.get("ATMAPPING"), List.of(), "stateId", id, "content", body.get("TEXT"));
			return ok("_id", id);
		});
		route("GET", "state/{id}/get", r -> {
			Map<String, Object> reply = ok();
			reply.putAll(view(state(r.var("id")), r.user));
			return reply;
		});
		route("GET", "state/{id}/del", r -> {
			Map<String, Object> state = state(r.var("id"));
			if (!state.get("USER_ID").equals(r.me().id)) {
				throw new Refused("not_author");
			}
			store.states.remove(state.get("_id"));
			store.comments.values().removeIf(c -> state.get("_id").equals(c.get("STATE_ID")));
			return ok();
		});

		// The feeds: newest first, PAGE=10p{page}[p{lastId}]. DISTANCE: metres from the point sent (nearby)
		// or from my last position; "" when there is none (the adapters accept "").
		route("POST", "state/find/location", r -> {
			double lon = Store.num(r.body.get("LONGITUDE"), 0);
			double lat = Store.num(r.body.get("LATITUDE"), 0);
			double range = Store.num(r.body.get("RANGE"), 10) * 1000;
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> state : Store.newestFirst(store.states)) {
				if (state.get("LONGITUDE") instanceof Number && state.get("LATITUDE") instanceof Number
						&& distance(state, lon, lat) <= range) {
					found.add(state);
				}
			}
			List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> state : Store.page(found, r.param("PAGE"))) {
				Map<String, Object> view = view(state, null);
				view.put("DISTANCE", distance(state, lon, lat));
				views.add(view);
			}
			// pageunit: the app keeps it but reads nothing from it.
			return ok("STATES", views, "pageunit", Store.doc("SIZE", views.size()));
		});
		route("GET", "state/find/college", r -> {
			Object college = r.me().info.get("COLLEGE");
			return feed(r, s -> s.get("IGID") != null && store.igs.containsKey(s.get("IGID"))
					&& college.equals(store.igs.get(s.get("IGID")).get("COLLEGE")));
		});
		route("GET", "state/find/attention", r -> {
			User me = r.me();
			return feed(r, s -> me.attention.contains(s.get("USER_ID")));
		});
		route("GET", "state/find/user/{id}", r -> feed(r, s -> r.var("id").equals(s.get("USER_ID"))));
		route("GET", "state/find/ig/{id}", r -> feed(r, s -> r.var("id").equals(s.get("IGID"))));

		// Likes: the reply is the whole updated status (the feed adapters replace their row with it).
		route("GET", "state/{id}/great/add", r -> {
			User me = r.me();
			Map<String, Object> state = state(r.var("id"));
			@SuppressWarnings("unchecked")
			List<String> likes = (List<String>) state.get("LIKE");
			if (!likes.contains(me.id)) {
				likes.add(me.id);
				store.notify((String) state.get("USER_ID"), me, 101, "stateId", state.get("_id"));
			}
			Map<String, Object> reply = ok();
			reply.putAll(view(state, me));
			return reply;
		});
		route("GET", "state/{id}/great/del", r -> {
			User me = r.me();
			Map<String, Object> state = state(r.var("id"));
			((List<?>) state.get("LIKE")).remove(me.id);
			Map<String, Object> reply = ok();
			reply.putAll(view(state, me));
			return reply;
		});
		route("GET", "state/great/to", r -> {
			User me = r.me();
			return feed(r, s -> ((List<?>) s.get("LIKE")).contains(me.id));
		});
		route("GET", "state/{id}/great/user", r -> {
			List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
			for (Object id : (List<?>) state(r.var("id")).get("LIKE")) {
				if (store.users.containsKey(id)) {
					users.add(store.users.get(id).summary());
				}
			}
			return ok("USERS", users);
		});

		// Comments, newest first: COMMITS[{_id, UID, CONTENT, ATMAPPING, COMDATE (ms), REPLY (uid), REPLYNAME}].
		route("GET", "state/{id}/commit", r -> {
			String id = state(r.var("id")).get("_id").toString();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : Store.newestFirst(store.comments)) {
				if (id.equals(c.get("STATE_ID"))) {
					list.add(c);
				}
			}
			return ok("COMMITS", Store.page(list, r.param("PAGE")));
		});
		route("POST", "state/commit", r -> {
			User me = r.me();
			Map<String, Object> state = state(r.str("STATE_ID"));
			if (r.str("CONTENT") == null) {
				throw new Refused("content_empty");
			}
			String reply = r.str("REPLY");
			Object replyName = reply != null && store.users.containsKey(reply) ? store.users.get(reply).info.get("NAME") : null;
			String id = store.newId("c");
			store.comments.put(id, Store.doc("_id", id, "STATE_ID", state.get("_id"), "UID", me.id, "CONTENT",
					r.str("CONTENT"), "ATMAPPING", r.body.get("ATMAPPING"), "REPLY", reply, "REPLYNAME", replyName,
					"COMDATE", System.currentTimeMillis()));
			Object[] fields = { "stateId", state.get("_id"), "content", r.str("CONTENT"), "atmapping",
					r.body.get("ATMAPPING") };
			store.notify((String) state.get("USER_ID"), me, 100, fields);
			if (reply != null && !reply.equals(state.get("USER_ID"))) {
				store.notify(reply, me, 100, fields);
			}
			// Those told of the comment already are not told of their @ in it.
			notifyAts(me, r.body.get("ATMAPPING"), Arrays.asList(state.get("USER_ID"), reply), fields);
			return ok("_id", id);
		});
	}

	static Map<String, Object> state(String id) {
		Map<String, Object> state = id == null ? null : store.states.get(id);
		if (state == null) {
			throw new Refused("state_not_found");
		}
		return state;
	}

	/**
	 * A status as the app reads it: the stored fields, COMMITS (a count), USER_NAME, DISTANCE (metres from
	 * the viewer's position, or ""), for an interest-group post IGNAME, IG_ICON and COLLEGE (the group's),
	 * and for a repost LINKEDSTATE (the original, or null once it is deleted).
	 */
	static Map<String, Object> view(Map<String, Object> state, User viewer) {
		Map<String, Object> view = base(state);
		view.put("DISTANCE", viewer != null && viewer.located && state.get("LONGITUDE") instanceof Number
				? (Object) distance(state, viewer.longitude, viewer.latitude) : "");
		int commits = 0;
		for (Map<String, Object> c : store.comments.values()) {
			commits += state.get("_id").equals(c.get("STATE_ID")) ? 1 : 0;
		}
		view.put("COMMITS", commits);
		Map<String, Object> ig = state.get("IGID") == null ? null : store.igs.get(state.get("IGID"));
		if (ig != null) {
			view.put("IGNAME", ig.get("NAME"));
			view.put("IG_ICON", ig.get("ICON"));
			view.put("COLLEGE", ig.get("COLLEGE"));
		}
		if (state.get("BYID") != null) {
			Map<String, Object> linked = store.states.get(state.get("BYID"));
			view.put("LINKEDSTATE", linked == null ? null : base(linked));
		}
		return view;
	}

	private static Map<String, Object> base(Map<String, Object> state) {
		Map<String, Object> view = Store.doc();
		for (String key : new String[] { "_id", "USER_ID", "TEXT", "ATMAPPING", "IMG", "TYPE", "EVENTINFO",
				"IGID", "BYID", "LIKE", "CREATEDATE" }) {
			view.put(key, state.get(key));
		}
		User author = store.users.get(state.get("USER_ID"));
		view.put("USER_NAME", author == null ? "" : author.info.get("NAME"));
		return view;
	}

	private static double distance(Map<String, Object> state, double lon, double lat) {
		return Store.distance(lon, lat, Store.num(state.get("LONGITUDE"), 0), Store.num(state.get("LATITUDE"), 0));
	}

	/** The statuses that pass, newest first, paged when PAGE is sent: {STATES}. */
	private static Object feed(Req r, java.util.function.Predicate<Map<String, Object>> filter) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> state : Store.newestFirst(store.states)) {
			if (filter.test(state)) {
				found.add(state);
			}
		}
		List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> state : Store.page(found, r.param("PAGE"))) {
			views.add(view(state, r.user));
		}
		return ok("STATES", views);
	}

	/** A 103 message to each user @-ed (ATMAPPING: uid -> name) but those in skip. */
	private static void notifyAts(User me, Object atMapping, List<?> skip, Object... fields) {
		if (atMapping instanceof Map) {
			for (Object uid : ((Map<?, ?>) atMapping).keySet()) {
				if (!skip.contains(uid)) {
					store.notify(String.valueOf(uid), me, 103, fields);
				}
			}
		}
	}
}
