package com.cyleza.image;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Source of a Bitmap that is resolved only when a Context is supplied.
 */
public interface SmartImage {
	/**
	 * Gets an Bitmap for SmartImages. It also make instances of SmartImage
	 * useful in ArrayAdapters and other recycled Views scenarios. The
	 * implementation should consider taking a weak link to the Context and
	 * testing if it's Activity is finishing to avoid memory leaks.
	 * 
	 * @param context
	 * @return an Bitmap or null
	 */
	public Bitmap getBitmap(Context context);
}
