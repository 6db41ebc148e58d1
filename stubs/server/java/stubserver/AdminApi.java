// Part of the server stand-in (stubs/server, see README): the admin endpoints.
package stubserver;

import static stubserver.ApiServer.ok;
import static stubserver.ApiServer.route;

class AdminApi {
	/** The newest app version the server offers. */
	static final String VERSION = "1.0";

	static void register() {
		route("GET", "admin/version", r -> ok("VERSION", VERSION, "VERSIONCODE", 1));
	}
}
