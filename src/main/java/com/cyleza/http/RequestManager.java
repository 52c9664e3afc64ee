package com.cyleza.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Static entry point to the app's single Volley RequestQueue (the Volley twin of
 * OkHttpRequestManager); nothing is sent until init has been called.
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;
	/** Tags whose requests were cancelled by cancelAll and not re-used since. */
	private static Set<Object> canceledTags = Collections.synchronizedSet(
			Collections.newSetFromMap(new WeakHashMap<Object, Boolean>()));

	/**
	 * Must run before addRequest or cancelAll, since both use mRequestQueue without a null check.
	 */
	public static void init(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
	}

	public static void addRequest(Request<?> request, Object tag) {
		if (tag != null) {
			request.setTag(tag);
		}
		// Removed before queueing, so a tag that was cancelled earlier no longer reads as
		// cancelled once it is used again.
		canceledTags.remove(tag);
		mRequestQueue.add(request);
	}

	public static void cancelAll(Object tag) {
		mRequestQueue.cancelAll(tag);
		// The set holds tags weakly, so an Activity used as a tag is not kept alive by being in
		// it.
		canceledTags.add(tag);
	}

	/**
	 * True once the requests added with this tag have been cancelled by cancelAll; adding a new
	 * request with the tag clears it.
	 */
	public static boolean checkIsCanceledByTag(Object tag) {
		return canceledTags.contains(tag);
	}
}
