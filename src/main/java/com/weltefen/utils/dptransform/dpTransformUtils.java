package com.weltefen.utils.dptransform;

import android.content.Context;

/**
 * Converts between dp and pixels with the screen density. Int arguments widen to float.
 */
public class dpTransformUtils {

	/** dp to pixels, rounded. */
	public static int Dp2Px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive values: 10.5 dp at density 1.5 is 15.75, giving 16. Negative
		// values round toward zero.
		return (int) (dp * density + 0.5f);
	}

	/** Pixels to dp, rounded. */
	public static int Px2Dp(Context context, float px) {
		float density = context.getResources().getDisplayMetrics().density;
		// Same rounding: 25 px at density 1.5 is 16.67, giving 17.
		return (int) (px / density + 0.5f);
	}
}
