// Stand-in for Couchbase Lite 1.x's CouchbaseLiteException: the checked error of the local document store (stubs/, see README).
package com.couchbase.lite;

public class CouchbaseLiteException extends Exception {
	public CouchbaseLiteException(String message) {
		super(message);
	}

	public CouchbaseLiteException(String message, Throwable cause) {
		super(message, cause);
	}
}
