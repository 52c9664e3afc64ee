package com.cyleza.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 通用工具类: network type, device and version info, date/percent/url formatting for the lists,
 * file sizes, bitmaps, MIUI status bar and the pressed effect of list items.
 */
public class Util {

	private static final String COLOR_UP = "#e14040";
	private static final String COLOR_DOWN = "#1ba160";
	private static final String COLOR_FLAT = "#adadad";

	/**
	 * 网络类型: 0 无网络, 1 WIFI, 2 手机网络.
	 */
	public static int isNetType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A network that exists but is not connected also counts as none.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Every connected type other than Wi-Fi is reported as 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/**
	 * Gives the view a ripple on press (API 21+), keeping its own background under the ripple.
	 */
	public static void setButSelect(Context context, View view) {
		// RippleDrawable exists from API 21; older devices keep the plain background.
		if (Build.VERSION.SDK_INT >= 21) {
			Drawable background = view.getBackground();
			// Black at alpha 0x22, about 13%. With no background the white mask bounds the ripple
			// to the view; otherwise the background itself bounds it.
			view.setBackground(new RippleDrawable(ColorStateList.valueOf(0x22000000), background,
					background == null ? new ColorDrawable(Color.WHITE) : null));
		}
	}

	public static int dip2px(Context context, float dpValue) {
		return DensityUtil.dip2px(context, dpValue);
	}

	/** Wi-Fi MAC address used as device id; null when Wi-Fi gives no connection info. */
	public static String getAddressMac(Context context) {
		// The application context keeps WifiManager from holding an activity.
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Null when the device gives no id or the app may not read it (the caller then makes a UUID).
	 */
	public static String getImei(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return manager.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Market channel from the manifest meta-data UMENG_CHANNEL; "" when not set. */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
				// String.valueOf because a numeric channel comes back as a number, not a String.
				return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Parses the start of time with inPattern and formats it with outPattern; text that does not
	 * parse comes back unchanged (null as "").
	 */
	private static String dealTime(String time, String inPattern, String outPattern) {
		if (time == null) {
			return "";
		}
		try {
			// parse reads only the start of the text, so "yyyy-MM-dd" drops the time part. New
			// formatters each call, as SimpleDateFormat is not thread-safe.
			Date date = new SimpleDateFormat(inPattern).parse(time);
			return new SimpleDateFormat(outPattern).format(date);
		} catch (Exception e) {
			e.printStackTrace();
			return time;
		}
	}

	/** "2015-09-08 13:40:00" -> "2015-09-08" */
	public static String dealTimeYMD(String time) {
		return dealTime(time, "yyyy-MM-dd", "yyyy-MM-dd");
	}

	/** "2015-09-08 13:40:00" -> "2015-09-08 13:40" */
	public static String dealTimeYMD2(String time) {
		return dealTime(time, "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm");
	}

	/** "2015-09-08 13:40:00" -> "2015-09-08 13:40" */
	public static String dealTimeHS1(String time) {
		return dealTime(time, "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm");
	}

	/** "2015-09-08 13:40:00" -> "09-08 13:40" */
	public static String dealTimeMDHS(String time) {
		return dealTime(time, "yyyy-MM-dd HH:mm", "MM-dd HH:mm");
	}

	/** "2015-09-08 13:40:00" -> "09-08" */
	public static String dealTimeSimple(String time) {
		return dealTime(time, "yyyy-MM-dd", "MM-dd");
	}

	/** Today "HH:mm", yesterday "昨天  HH:mm", else "yyyy-MM-dd HH:mm" (TimeUtils.getTimeString). */
	public static String dealTime2GetRealTime(String time) {
		return TimeUtils.getTimeString(time);
	}

	/**
	 * Time since then with two digits: "05分钟前", "03小时前", then "2天前"; "" when it does not
	 * parse.
	 */
	public static String dealTimeDiffToNow3(String time) {
		Date date = TimeUtils.strToTime(time);
		if (date == null) {
			return "";
		}
		// Clamped so a future time gives "00分钟前". E.g. 150 minutes gives "02小时前", 3000 gives
		// "2天前".
		long minutes = Math.max(0, (System.currentTimeMillis() - date.getTime()) / 60000);
		if (minutes < 60) {
			return String.format("%02d分钟前", minutes);
		} else if (minutes < 24 * 60) {
			return String.format("%02d小时前", minutes / 60);
		} else {
			return (minutes / (24 * 60)) + "天前";
		}
	}

	/** "x分钟前", "x个小时前", "昨天 HH:mm", "x天前" or "MM-dd" (TimeUtils.timeFriendlyFormat). */
	public static String dealTimeDiffToNow5(String time) {
		return TimeUtils.timeFriendlyFormat(time);
	}

	/**
	 * URL-encodes the file name (last path part) of an image or voice url, e.g. Chinese names;
	 * "" for an empty url.
	 */
	public static String dealImageUrl2(String url, String encoding) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		// With no '/', index is -1 and the whole url is encoded.
		int index = url.lastIndexOf('/');
		try {
			return url.substring(0, index + 1)
					+ URLEncoder.encode(url.substring(index + 1), encoding).replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return url;
		}
	}

	public static String[] dealImageUrl3(String[] urls, String encoding) {
		String[] result = new String[urls.length];
		for (int i = 0; i < urls.length; i++) {
			result[i] = dealImageUrl2(urls[i], encoding);
		}
		return result;
	}

	private static String percentColor(double ratio) {
		// NaN is neither above nor below 0 and gets the flat colour.
		return ratio > 0 ? COLOR_UP : ratio < 0 ? COLOR_DOWN : COLOR_FLAT;
	}

	/** Ratio as a percent in HTML, red up, green down: 0.0123 -> "<font color='#e14040'>1.23%</font>". */
	public static String dealPercent(double ratio) {
		return "<font color='" + percentColor(ratio) + "'>" + dealPercentWithoutFont(ratio) + "</font>";
	}

	/** As dealPercent, with "+" before a rise: 0.0123 -> "<font color='#e14040'>+1.23%</font>". */
	public static String dealPercentFont5(double ratio) {
		return "<font color='" + percentColor(ratio) + "'>" + (ratio > 0 ? "+" : "")
				+ dealPercentWithoutFont(ratio) + "</font>";
	}

	/** Ratio as a plain percent with two decimals: 0.0043 -> "0.43%", -0.015 -> "-1.50%". */
	public static String dealPercentWithoutFont(double ratio) {
		// A new DecimalFormat each call, as it is not thread-safe; it rounds half-even.
		return new DecimalFormat("0.00").format(ratio * 100) + "%";
	}

	public static <T> List<T> emptyIfNull(List<T> list) {
		// A null list gives a new empty list each time, so adding to it never reaches the caller.
		return list == null ? new ArrayList<T>() : list;
	}

	/** Today as "yyyyMMdd", the day part of cache keys. */
	public static String getCurrentLocaleData3() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/** Today as "yyyy-MM-dd". */
	public static String getToday() {
		return TimeUtils.dateToStr(new Date());
	}

	/** Total size in bytes of the files under a directory. */
	public static long getFileDirSize(File dir) throws IOException {
		long size = 0;
		// listFiles gives null for a non-directory or an unreadable one, counted as 0.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.isDirectory() ? getFileDirSize(file) : getFileSize(file);
			}
		}
		return size;
	}

	/** 1023 -> "1023B", 2048 -> "2.00KB", then MB and GB. */
	public static String FormatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// E.g. 1536 gives "1.50KB". 1024*1024*1024 still fits in an int.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		} else {
			return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
		}
	}

	/** Size in bytes; 0 for a file that does not exist. */
	public static long getFileSize(File file) throws IOException {
		return file.exists() ? file.length() : 0;
	}

	public static double GetFileSizeToMb(long size) {
		return size / (1024.0 * 1024.0);
	}

	public static boolean getIsXiaoMi() {
		return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/**
	 * MIUI only: dark (true) or light status bar icons; false when the system has no such flag.
	 */
	public static boolean setStatusBarDarkMode(boolean darkmode, Activity activity) {
		Window window = activity.getWindow();
		try {
			Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
			Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
			// The field is static, so the object passed to getInt is ignored.
			int darkModeFlag = field.getInt(layoutParams);
			Method extraFlagField = window.getClass().getMethod("setExtraFlags", int.class, int.class);
			// The flag is also the mask, so only that bit is set or cleared.
			extraFlagField.invoke(window, darkmode ? darkModeFlag : 0, darkModeFlag);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 用户行为类型 of a screen (by class simple name) for the UserBehaviorRecord posted on pause;
	 * 0 for screens that are not about one stock. (11 is set by BaseActivity itself.)
	 */
	public static int getUserBehaviorRecordTyep(String className) {
		// Matched by simple name, so renaming one of these screens turns its type into 0.
		if ("EveryDayFragmentActivity".equals(className)) {
			return 1;
		} else if ("AbnormalidWebActivity".equals(className)) {
			return 2;
		} else if ("IssueInsideActivity".equals(className)) {
			return 3;
		} else if ("ExampleCreamWebActivity".equals(className)) {
			return 4;
		} else if ("AbnormalidInnerActivity".equals(className)) {
			return 5;
		}
		return 0;
	}

	/** Mainland mobile number: 11 digits starting with 1[3-9]. */
	public static boolean isMobile(String mobile) {
		return Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}

	/** Masks the middle four digits: "13812345678" -> "138****5678". */
	public static String getModile(String mobile) {
		// Needs at least 7 characters; an 11-digit number keeps 3 at the front and 4 at the end.
		return mobile.substring(0, 3) + "****" + mobile.substring(7);
	}

	/**
	 * Decodes the image at uri scaled down by a power of two while its longer side stays at least
	 * size pixels.
	 */
	public static Bitmap getThumbnail(Context context, Uri uri, int size) throws IOException {
		InputStream input = context.getContentResolver().openInputStream(uri);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// This pass reads only the size and uses up the stream, so the uri is opened again below.
		BitmapFactory.decodeStream(input, null, bounds);
		input.close();
		int longSide = Math.max(bounds.outWidth, bounds.outHeight);
		int sampleSize = 1;
		// E.g. 4000x3000 with size 1000: 2 gives 2000, 4 gives 1000, 8 would give 500, so 4. If
		// bounds fail, outWidth is -1 and it stays 1.
		while (longSide / (sampleSize * 2) >= size) {
			sampleSize *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		input = context.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
		input.close();
		return bitmap;
	}

	/** Milliseconds from now to the next 12:00 (today's, or tomorrow's after noon). */
	public static long getTimeMidday() {
		Calendar midday = Calendar.getInstance();
		midday.set(Calendar.HOUR_OF_DAY, 12);
		midday.set(Calendar.MINUTE, 0);
		midday.set(Calendar.SECOND, 0);
		midday.set(Calendar.MILLISECOND, 0);
		long now = System.currentTimeMillis();
		// At exactly 12:00:00.000 this waits a full day; at 13:00 it returns 23 hours, 82,800,000
		// ms.
		if (midday.getTimeInMillis() <= now) {
			midday.add(Calendar.DAY_OF_MONTH, 1);
		}
		return midday.getTimeInMillis() - now;
	}

	/** Snapshot of a laid-out view; null while it has no size. */
	public static Bitmap getViewBitmap(View view) {
		// createBitmap throws for a zero width or height.
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
