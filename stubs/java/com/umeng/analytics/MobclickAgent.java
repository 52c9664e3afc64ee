// Stand-in for the Umeng analytics SDK (MobclickAgent), a closed service that can't be had here: the
// page, session and event records the app makes are written to the log instead of being uploaded.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onPageStart(String page) {
		Log.d(TAG, "page start " + page);
	}

	public static void onPageEnd(String page) {
		Log.d(TAG, "page end " + page);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "session resume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "session pause " + context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "event " + eventId);
	}
}
