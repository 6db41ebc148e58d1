// Part of the server stand-in (stubs/server, see README): interest-group events ("ig/event") - publish (by
// the group's admins), query, search, likes, comments, photos (append, like/unlike, delete) - and the user's
// plan (user/calendar: interest-group and chat-group events).
package stubserver;

import static stubserver.ApiServer.ok;
import static stubserver.ApiServer.route;
import static stubserver.ApiServer.store;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.ApiServer.Refused;
import stubserver.Store.User;

class EventApi {
	static void register() {
		// Body {IGID, TITLE, CONTENT, LOCATION, KIND, COVER: fid, IMG: [fid], TIME{STARTDATE "yyyyMMdd", ENDDATE,
		// STARTTIME "HHmm", ENDTIME, TYPE, COUNT}}. The IMG fids become photos; COUNT (weekdays, 0 = Sunday)
		// is kept as sent.
		route("POST", "ig/event/create", r -> {
			User me = r.me();
			Map<String, Object> ig = IgApi.ig(r.str("IGID"));
			if (!IgApi.isAdmin(ig, me)) {
				throw new Refused("not_ig_admin");
			}
			if (r.str("TITLE") == null || !(r.body.get("TIME") instanceof Map)) {
				throw new Refused("field_missing");
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> time = (Map<String, Object>) r.body.get("TIME");
			if (!(time.get("COUNT") instanceof List)) {
				time.put("COUNT", new ArrayList<Object>());
			}
			time.put("TYPE", (int) Store.num(time.get("TYPE"), 0));
			String id = store.newId("e");
			List<Object> photos = new ArrayList<Object>();
			if (r.body.get("IMG") instanceof List) {
				for (Object fid : (List<?>) r.body.get("IMG")) {
					photos.add(photo(id, String.valueOf(fid), me, true));
				}
			}
			store.events.put(id, Store.doc("_id", id, "IGID", ig.get("_id"), "USER_ID", me.id, "TITLE",
					r.str("TITLE"), "CONTENT", r.body.get("CONTENT"), "LOCATION", r.body.get("LOCATION"), "KIND",
					r.body.get("KIND"), "COVER", r.body.get("COVER"), "IMG", photos, "TIME", time, "LIKE",
					new ArrayList<Object>(), "DATE", System.currentTimeMillis()));
			return ok("_id", id);
		});
		// With ID: that event, its fields at the top level. Else EVENTS, newest first, of the group IGID, of
		// the groups of COLLEGE, of KIND TYPE (the filters sent), PAGE=10p{page}[p{lastId}]. No TRANSKEY.
		route("POST", "ig/event/query", r -> {
			if (r.str("ID") != null) {
				Map<String, Object> reply = ok();
				reply.putAll(view(event(r.str("ID"))));
				return reply;
			}
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> event : Store.newestFirst(store.events)) {
				Map<String, Object> ig = store.igs.get(event.get("IGID"));
				if ((r.str("IGID") == null || r.str("IGID").equals(event.get("IGID")))
						&& (r.str("COLLEGE") == null || ig != null && r.str("COLLEGE").equals(ig.get("COLLEGE")))
						&& (r.str("TYPE") == null || r.str("TYPE").equals(event.get("KIND")))) {
					found.add(event);
				}
			}
			return ok("EVENTS", views(Store.page(found, r.param("PAGE"))));
		});
		// The event's web page, the banner's link.
		route("GET", "ig/event/{id}/page", r -> {
			Map<String, Object> event = event(r.var("id"));
			return new ApiServer.Raw("text/html; charset=utf-8", ("<html><body><h1>" + event.get("TITLE") + "</h1>"
					+ event.get("CONTENT") + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
		});
		route("POST", "ig/event/search", r -> {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> event : Store.newestFirst(store.events)) {
				String key = r.str("KEY");
				if (Store.matches(event.get("TITLE"), key) || Store.matches(event.get("CONTENT"), key)
						|| Store.matches(event.get("LOCATION"), key) || Store.matches(event.get("KIND"), key)) {
					found.add(event);
				}
			}
			return ok("EVENTS", views(found));
		});
		route("GET", "ig/event/{id}/greate", r -> {
			List<Object> likes = list(event(r.var("id")), "LIKE");
			if (!likes.contains(r.me().id)) {
				likes.add(r.me().id);
			}
			return ok("LIKE", likes);
		});
		route("GET", "ig/event/{id}/deGreate", r -> {
			List<Object> likes = list(event(r.var("id")), "LIKE");
			likes.remove(r.me().id);
			return ok("LIKE", likes);
		});

		// Comments, newest first: COMMITS[{_id, UID, CONTENT, ATMAPPING, DATE (ms), REPLY (uid), REPLYNAME}].
		route("GET", "ig/event/{id}/getcommit", r -> {
			Object id = event(r.var("id")).get("_id");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : Store.newestFirst(store.eventComments)) {
				if (id.equals(c.get("EID"))) {
					list.add(c);
				}
			}
			return ok("COMMITS", Store.page(list, r.param("PAGE")));
		});
		route("POST", "ig/event/{id}/commit", r -> {
			User me = r.me();
			Map<String, Object> event = event(r.var("id"));
			if (r.str("CONTENT") == null) {
				throw new Refused("content_empty");
			}
			String reply = r.str("REPLY");
			Object replyName = reply != null && store.users.containsKey(reply) ? store.users.get(reply).info.get("NAME") : null;
			String id = store.newId("c");
			store.eventComments.put(id, Store.doc("_id", id, "EID", event.get("_id"), "UID", me.id, "CONTENT",
					r.str("CONTENT"), "ATMAPPING", r.body.get("ATMAPPING"), "REPLY", reply, "REPLYNAME", replyName,
					"DATE", System.currentTimeMillis()));
			Object[] fields = { "eventId", event.get("_id"), "content", r.str("CONTENT"), "atmapping",
					r.body.get("ATMAPPING") };
			store.notify((String) event.get("USER_ID"), me, 301, fields);
			if (reply != null && !reply.equals(event.get("USER_ID"))) {
				store.notify(reply, me, 301, fields);
			}
			return ok("_id", id);
		});

		// Photos: {_id, URI: fid, IGEID, LIKE[uid], UNLIKE[uid], TIME (ms), UPLOADER, ISADMIN (an admin's
		// photo, shown apart)}. The app posts the body "null" to append.
		route("POST", "ig/event/{id}/append/{fid}", r -> {
			User me = r.me();
			Map<String, Object> event = event(r.var("id"));
			if (!store.files.containsKey(r.var("fid"))) {
				throw new Refused("file_not_found");
			}
			Map<String, Object> photo = photo(event.get("_id").toString(), r.var("fid"), me,
					IgApi.isAdmin(IgApi.ig((String) event.get("IGID")), me));
			list(event, "IMG").add(photo);
			return ok("_id", photo.get("_id"));
		});
		// like / dellike / unlike / delunlike (a like and an unlike are kept apart), del: the uploader or
		// an admin of the group, else RETCODE "error" (the app's "no right" answer).
		route("GET", "ig/event/{id}/image/{pid}/{action}", r -> {
			User me = r.me();
			Map<String, Object> event = event(r.var("id"));
			Map<String, Object> photo = null;
			for (Object p : list(event, "IMG")) {
				if (((Map<?, ?>) p).get("_id").equals(r.var("pid"))) {
					@SuppressWarnings("unchecked")
					Map<String, Object> found = (Map<String, Object>) p;
					photo = found;
				}
			}
			if (photo == null) {
				throw new Refused("photo_not_found");
			}
			switch (r.var("action")) {
			case "like":
			case "unlike":
				List<Object> ids = list(photo, r.var("action").toUpperCase());
				if (!ids.contains(me.id)) {
					ids.add(me.id);
				}
				return ok();
			case "dellike":
			case "delunlike":
				list(photo, r.var("action").substring(3).toUpperCase()).remove(me.id);
				return ok();
			case "del":
				if (!me.id.equals(photo.get("UPLOADER")) && !IgApi.isAdmin(IgApi.ig((String) event.get("IGID")), me)) {
					throw new Refused("error");
				}
				list(event, "IMG").remove(photo);
				return ok();
			default:
				return null;
			}
		});

		// My plan: {EID, FROM} (FROM 1 a chat-group event, else an interest-group event); get gives
		// EVENTS, each the event as its own list shows it plus FROM. Saving or deleting twice is fine.
		route("POST", "user/calendar/save", r -> {
			User me = r.me();
			int from = Store.num(r.body.get("FROM"), 2) == 1 ? 1 : 2;
			String eid = r.str("EID");
			if (eid == null || !(from == 1 ? store.groupEvents : store.events).containsKey(eid)) {
				throw new Refused("event_not_found");
			}
			me.calendar.put(eid, from);
			return ok();
		});
		route("POST", "user/calendar/del", r -> {
			r.me().calendar.remove(r.str("EID"));
			return ok();
		});
		route("GET", "user/calendar/get", r -> {
			List<Map<String, Object>> plan = new ArrayList<Map<String, Object>>();
			for (Map.Entry<String, Integer> entry : r.me().calendar.entrySet()) {
				Map<String, Object> event = entry.getValue() == 1 ? store.groupEvents.get(entry.getKey())
						: store.events.get(entry.getKey());
				if (event != null) {
					Map<String, Object> row = Store.doc();
					row.putAll(entry.getValue() == 1 ? event : view(event));
					row.put("FROM", entry.getValue());
					plan.add(row);
				}
			}
			return ok("EVENTS", plan);
		});
	}

	static Map<String, Object> event(String id) {
		Map<String, Object> event = id == null ? null : store.events.get(id);
		if (event == null) {
			throw new Refused("event_not_found");
		}
		return event;
	}

	/** The event as the app reads it: the stored fields plus COMMITS and JOINER (counts) and IGNAME. */
	static Map<String, Object> view(Map<String, Object> event) {
		Map<String, Object> view = Store.doc();
		view.putAll(event);
		int commits = 0;
		for (Map<String, Object> c : store.eventComments.values()) {
			commits += event.get("_id").equals(c.get("EID")) ? 1 : 0;
		}
		int joiners = 0;
		for (User user : store.users.values()) {
			joiners += Integer.valueOf(2).equals(user.calendar.get(event.get("_id"))) ? 1 : 0;
		}
		Map<String, Object> ig = store.igs.get(event.get("IGID"));
		view.put("COMMITS", commits);
		view.put("JOINER", joiners);
		view.put("IGNAME", ig == null ? "" : ig.get("NAME"));
		return view;
	}

	private static List<Map<String, Object>> views(List<Map<String, Object>> events) {
		List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> event : events) {
			views.add(view(event));
		}
		return views;
	}

	private static Map<String, Object> photo(String eventId, String fid, User uploader, boolean isAdmin) {
		return Store.doc("_id", store.newId("ph"), "URI", fid, "IGEID", eventId, "LIKE", new ArrayList<Object>(),
				"UNLIKE", new ArrayList<Object>(), "TIME", System.currentTimeMillis(), "UPLOADER", uploader.id,
				"ISADMIN", isAdmin);
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Map<String, Object> doc, String key) {
		return (List<Object>) doc.get(key);
	}
}
