package com.weltefen.utils.locationtext;

import java.util.Locale;

/**
 * Distance text for a distance in metres (the server's DISTANCE and the seek bar range).
 */
public class locationTextUtils {

	/**
	 * "500m" below a kilometre, "1.2km" below 100 km, "120km" from there on. A negative
	 * distance counts as 0.
	 */
	public static String locationText(double metres) {
		if (metres < 1000) {
			// Truncates: 999.9 m gives "999m".
			return Math.max(0, (int) metres) + "m";
		}
		// 99950 rather than 100000, so a value that would print as "100.0km" prints as "100km"
		// instead.
		if (metres < 99950) {
			return String.format(Locale.US, "%.1fkm", metres / 1000);
		}
		// Rounds half up: 120500 m gives "121km".
		return Math.round(metres / 1000) + "km";
	}
}
