package com.cyleza.utils;

import android.content.Context;

/**
 * dp to px conversion.
 */
public class DensityUtil {

	/** Rounded to the nearest pixel, e.g. 10 dp at density 1.5 gives 15 px. */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// The cast truncates, so the 0.5 turns 14.6 into 15.
		return (int) (dpValue * scale + 0.5f);
	}
}
