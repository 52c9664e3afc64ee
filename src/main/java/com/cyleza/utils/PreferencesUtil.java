package com.cyleza.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed get/put over SharedPreferences; the default file is "haogu_preferences" (UserService
 * reads that same file), the four-argument forms name another file.
 */
public class PreferencesUtil {

	public static final String PREFERENCES_NAME = "haogu_preferences";

	private static SharedPreferences getPreferences(Context context, String fileName) {
		// MODE_PRIVATE keeps the file readable by this app only.
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/** Unset keys read as false. */
	public static boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, false);
	}

	/**
	 * Every boolean read goes through here, on the default file.
	 */
	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context, PREFERENCES_NAME).getBoolean(key, defValue);
	}

	/** For switches that are on until the user turns them off: unset keys read as true. */
	public static boolean getBooleanTwo(Context context, String key) {
		return getBoolean(context, key, true);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// commit writes to disk synchronously on the calling thread; its result is not checked.
		getPreferences(context, PREFERENCES_NAME).edit().putBoolean(key, value).commit();
	}

	/** Unset keys read as null. */
	public static String getString(Context context, String key) {
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defValue) {
		return getString(context, PREFERENCES_NAME, key, defValue);
	}

	public static String getString(Context context, String fileName, String key, String defValue) {
		return getPreferences(context, fileName).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		putString(context, PREFERENCES_NAME, key, value);
	}

	/**
	 * fileName must match the one readers pass, or the value lands in a separate file.
	 */
	public static void putString(Context context, String fileName, String key, String value) {
		getPreferences(context, fileName).edit().putString(key, value).commit();
	}

	public static void putLong(Context context, String key, long value) {
		getPreferences(context, PREFERENCES_NAME).edit().putLong(key, value).commit();
	}
}
