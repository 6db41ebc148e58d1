// Part of the server stand-in (stubs/server, see README): uploaded files, kept in memory. file/multi/upload
// stores each file part and replies FIDS[]; file/get/{fid} serves a file back (the original, whatever
// size the app asks for).
package stubserver;

import static stubserver.ApiServer.ok;
import static stubserver.ApiServer.route;
import static stubserver.ApiServer.store;

import java.util.ArrayList;
import java.util.List;

class FileApi {
	static void register() {
		route("POST", "file/multi/upload", r -> {
			if (r.files.isEmpty()) {
				throw new ApiServer.Refused("no_file");
			}
			List<String> fids = new ArrayList<String>();
			for (byte[] bytes : r.files) {
				String fid = store.newId("f");
				store.files.put(fid, new Store.StoredFile(type(bytes), bytes, r.user == null ? null : r.user.id));
				fids.add(fid);
			}
			return ok("FIDS", fids);
		});
		route("GET", "file/get/{fid}", r -> {
			Store.StoredFile file = store.files.get(r.var("fid"));
			return file == null ? null : new ApiServer.Raw(file.type, file.bytes);
		});
	}

	private static String type(byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		if (b.length > 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
			return "image/png";
		}
		if (b.length > 4 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
			return "image/gif";
		}
		return "application/octet-stream";
	}
}
