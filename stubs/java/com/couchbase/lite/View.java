// Stand-in for Couchbase Lite 1.x's View: a map function with a version, kept by its Database under the
// view's name (stubs/, see README). The project never queries a view, so there is no query here.
package com.couchbase.lite;

public class View {
	private Mapper mapper;
	private String version;

	View() {
	}

	/** Sets the map function; returns true if the version differs from the one set before. */
	public boolean setMap(Mapper mapper, String version) {
		boolean changed = version == null ? this.version != null : !version.equals(this.version);
		this.mapper = mapper;
		this.version = version;
		return changed;
	}
}
