// Stand-in for Couchbase Lite 1.x's Database: documents and local documents stored as one JSON file each
// (Jackson) under docs/ and local/ in the database's folder; each write gets a new "_rev" (stubs/, see README).
package com.couchbase.lite;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Database {
	private static final ObjectMapper JSON = new ObjectMapper();
	private static final TypeReference<LinkedHashMap<String, Object>> MAP_TYPE =
			new TypeReference<LinkedHashMap<String, Object>>() {
			};

	private final File docsDir;
	private final File localDir;
	private final Map<String, View> views = new HashMap<String, View>();

	Database(File dir) {
		docsDir = new File(dir, "docs");
		localDir = new File(dir, "local");
	}

	/** A new document with a random id; it is stored by its first putProperties. */
	public Document createDocument() {
		return new Document(this, UUID.randomUUID().toString().replace("-", ""));
	}

	/** The document with this id, saved or not yet; null for a null or empty id. */
	public Document getDocument(String documentId) {
		if (documentId == null || documentId.length() == 0) {
			return null;
		}
		return new Document(this, documentId);
	}

	/**
	 * Creates or replaces a local document. Replacing needs the current "_rev" in the properties
	 * (as getExistingLocalDocument returns it), otherwise this throws a conflict.
	 */
	public synchronized boolean putLocalDocument(String localDocumentId, Map<String, Object> properties)
			throws CouchbaseLiteException {
		// Revisions here are a generation and a random part, but Couchbase Lite 1.x gives local
		// documents "<generation>-local" revisions.
		write(localDocumentId, new File(localDir, fileName(localDocumentId)), properties);
		return true;
	}

	/** The local document's properties with "_id" and "_rev", or null if there is none. */
	public synchronized Map<String, Object> getExistingLocalDocument(String localDocumentId) {
		return read(new File(localDir, fileName(localDocumentId)));
	}

	public synchronized boolean deleteLocalDocument(String localDocumentId) throws CouchbaseLiteException {
		remove(localDocumentId, new File(localDir, fileName(localDocumentId)));
		return true;
	}

	/** The view with this name, created on first use and kept while the database is open. */
	public synchronized View getView(String name) {
		View view = views.get(name);
		if (view == null) {
			view = new View();
			views.put(name, view);
		}
		return view;
	}

	synchronized Map<String, Object> readDocument(String documentId) {
		return read(new File(docsDir, fileName(documentId)));
	}

	synchronized void writeDocument(String documentId, Map<String, Object> properties)
			throws CouchbaseLiteException {
		write(documentId, new File(docsDir, fileName(documentId)), properties);
	}

	synchronized void deleteDocument(String documentId) throws CouchbaseLiteException {
		remove(documentId, new File(docsDir, fileName(documentId)));
	}

	private static String fileName(String id) {
		return URLEncoder.encode(id, StandardCharsets.UTF_8) + ".json";
	}

	private static Map<String, Object> read(File file) {
		if (!file.exists()) {
			return null;
		}
		try {
			return JSON.readValue(file, MAP_TYPE);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + file, e);
		}
	}

	private static void write(String id, File file, Map<String, Object> properties) throws CouchbaseLiteException {
		Map<String, Object> old = read(file);
		int generation = 1;
		if (old != null) {
			String rev = (String) old.get("_rev");
			if (!rev.equals(properties.get("_rev"))) {
				throw new CouchbaseLiteException("conflict: " + id + " is at revision " + rev);
			}
			generation = Integer.parseInt(rev.substring(0, rev.indexOf('-'))) + 1;
		}
		Map<String, Object> stored = new LinkedHashMap<String, Object>();
		stored.put("_id", id);
		stored.put("_rev", generation + "-" + UUID.randomUUID().toString().replace("-", ""));
		for (Map.Entry<String, Object> entry : properties.entrySet()) {
			if (!entry.getKey().equals("_id") && !entry.getKey().equals("_rev")) {
				stored.put(entry.getKey(), entry.getValue());
			}
		}
		file.getParentFile().mkdirs();
		try {
			JSON.writeValue(file, stored);
		} catch (IOException e) {
			throw new CouchbaseLiteException("cannot write " + id, e);
		}
	}

	private static void remove(String id, File file) throws CouchbaseLiteException {
		if (!file.exists()) {
			throw new CouchbaseLiteException("not found: " + id);
		}
		if (!file.delete()) {
			throw new CouchbaseLiteException("cannot delete " + id);
		}
	}
}
