// Stand-in for Couchbase Lite 1.x's Mapper: a view's map function, called once per document (stubs/, see README).
package com.couchbase.lite;

import java.util.Map;

public interface Mapper {
	void map(Map<String, Object> document, Emitter emitter);
}
