/*
 * Parses a JSON object string into a Map with Jackson, printing the error and returning null when
 * parsing fails.
 */
package com.weltefen.utils;

import java.io.IOException;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * JSON字符串转Map
 */
public class JsonToMapList {

	public static Map<String, Object> getMap(String json) {
		try {
			return new ObjectMapper().readValue(json, Map.class);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
