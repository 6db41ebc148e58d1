package com.weltefen.utils.intent;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a map in an Intent or Bundle as one Serializable extra.
 */
public class SerializableMap implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both the map and its values must be Serializable, or writing the extra fails.
	 */
	private Map<String, Object> map;

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
