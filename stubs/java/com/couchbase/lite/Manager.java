// Stand-in for Couchbase Lite 1.x's Manager: opens one Database per name, each kept as JSON files under
// <files dir>/couchbase/<name>/ (stubs/, see README).
package com.couchbase.lite;

import com.couchbase.lite.android.AndroidContext;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Manager {
	public static final ManagerOptions DEFAULT_OPTIONS = new ManagerOptions();

	private final File dir;
	private final Map<String, Database> databases = new HashMap<String, Database>();

	/**
	 * The options are ignored here, while the real Manager honours them, for example read-only.
	 */
	public Manager(AndroidContext context, ManagerOptions options) throws IOException {
		dir = new File(context.getFilesDir(), "couchbase");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
	}

	/** A name starts with a lowercase letter, followed by lowercase letters, digits or _$()+-/ . */
	public static boolean isValidDatabaseName(String name) {
		return name != null && name.matches("[a-z][a-z0-9_$()+/-]*");
	}

	public synchronized Database getDatabase(String name) throws CouchbaseLiteException {
		if (!isValidDatabaseName(name)) {
			throw new CouchbaseLiteException("invalid database name: " + name);
		}
		Database database = databases.get(name);
		if (database == null) {
			database = new Database(new File(dir, name.replace('/', ':')));
			databases.put(name, database);
		}
		return database;
	}
}
