/*
 * Adding 0.5 before the int cast rounds to the nearest value: 25 dp at density 1.5 is 37.5 px,
 * which becomes 38.
 */
package com.rallerel.common.util;

import android.content.Context;

public class DensityUtil {

	/** dp to px, rounded to the nearest pixel. */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/** px to sp with the given scaledDensity, rounded to the nearest whole sp. */
	public static int px2sp(float pxValue, float scaledDensity) {
		return (int) (pxValue / scaledDensity + 0.5f);
	}
}
