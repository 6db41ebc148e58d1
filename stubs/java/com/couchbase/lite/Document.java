// Stand-in for Couchbase Lite 1.x's Document: a handle on one document of a Database; reads and writes go
// straight to its JSON file (stubs/, see README).
package com.couchbase.lite;

import java.util.LinkedHashMap;
import java.util.Map;

public class Document {
	private final Database database;
	private final String id;

	Document(Database database, String id) {
		this.database = database;
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/** The stored properties with "_id" and "_rev", or null if the document is not saved (or deleted). */
	public Map<String, Object> getProperties() {
		return database.readDocument(id);
	}

	/** The stored properties without the keys that start with "_", or null if not saved. */
	public Map<String, Object> getUserProperties() {
		Map<String, Object> properties = getProperties();
		if (properties == null) {
			return null;
		}
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> entry : properties.entrySet()) {
			if (!entry.getKey().startsWith("_")) {
				user.put(entry.getKey(), entry.getValue());
			}
		}
		return user;
	}

	/**
	 * Saves a new revision. Updating a saved document needs its current "_rev" in the map
	 * (as getProperties returns it), otherwise this throws a conflict.
	 */
	public void putProperties(Map<String, Object> properties) throws CouchbaseLiteException {
		database.writeDocument(id, properties);
	}

	public void delete() throws CouchbaseLiteException {
		database.deleteDocument(id);
	}
}
