// Part of the server stand-in (stubs/server, see README): the admin endpoints - feedback (advice) and
// reports, which are kept for whoever runs the server.
package stubserver;

import static stubserver.ApiServer.ok;
import static stubserver.ApiServer.route;
import static stubserver.ApiServer.store;

class AdminApi {
	static void register() {
		route("POST", "admin/advice", r -> {
			if (r.str("CONTENT") == null) {
				throw new ApiServer.Refused("content_empty");
			}
			store.advices.add(Store.doc("UID", r.me().id, "CONTENT", r.str("CONTENT"), "DATE", System.currentTimeMillis()));
			return ok();
		});
		// TYPE: 1 status, 2 event, 3 comment, 4 photo; TARGET: its id; REASON may be null.
		route("POST", "admin/report", r -> {
			if (r.str("TARGET") == null) {
				throw new ApiServer.Refused("field_missing");
			}
			store.reports.add(Store.doc("UID", r.me().id, "TARGET", r.str("TARGET"), "TYPE", r.body.get("TYPE"),
					"REASON", r.body.get("REASON"), "DATE", System.currentTimeMillis()));
			return ok();
		});
	}
}
