package com.weltefen.utils.rangutils;

/**
 * The search radius chosen on the distance seek bar (progress 0-100).
 */
public class rangUtils {

	/** The radius for progress 100: the whole world (half the Earth's circumference). */
	public static final double WORLD = 20000000;

	/**
	 * The radius in metres for a seek bar progress: 500 m plus 100 m times progress squared, so
	 * it grows slowly near home (10 km at 10, 250 km at 50, 980 km at 99); 100 or more is
	 * {@link #WORLD}.
	 */
	public static double getSeekBarRang(int progress) {
		if (progress >= 100) {
			return WORLD;
		}
		// A negative progress counts as 0, giving 500 m.
		int p = Math.max(0, progress);
		// At 99 this is 500 + 980100 = 980600 m; 100 jumps straight to WORLD.
		return 500 + 100.0 * p * p;
	}
}
