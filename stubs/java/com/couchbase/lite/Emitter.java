// Stand-in for Couchbase Lite 1.x's Emitter: receives the key/value rows a Mapper emits (stubs/, see README).
package com.couchbase.lite;

public interface Emitter {
	void emit(Object key, Object value);
}
