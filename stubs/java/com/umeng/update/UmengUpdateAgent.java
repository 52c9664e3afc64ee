// Stand-in for the Umeng update SDK (UmengUpdateAgent), a closed and discontinued service that can't be
// had here: there is no newer build to offer, so every check answers "no update" (status 1), or
// "no Wi-Fi" (status 2) when only Wi-Fi checks are allowed and the device is not on Wi-Fi.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static final int STATUS_NO_UPDATE = 1;
	private static final int STATUS_NO_WIFI = 2;

	private static boolean sUpdateOnlyWifi = true;
	private static boolean sUpdateAutoPopup = true;
	private static boolean sUpdateCheckConfig = true;
	private static UmengUpdateListener sListener;

	/** Whether the SDK checks its own manifest setup before a check; kept as set. */
	public static void setUpdateCheckConfig(boolean check) {
		sUpdateCheckConfig = check;
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		sUpdateOnlyWifi = onlyWifi;
	}

	/** Whether a found update pops up the dialog by itself; with no update found it never does. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
		sUpdateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	/** Checks for a newer build in the background and answers the listener on the main thread. */
	public static void update(Context context) {
		final UmengUpdateListener listener = sListener;
		final int status = sUpdateOnlyWifi && !isWifi(context) ? STATUS_NO_WIFI : STATUS_NO_UPDATE;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUpdateReturned(status, null);
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		// Shows only the version and an OK button; Umeng's dialog also offers to download the new
		// build.
		new AlertDialog.Builder(context).setTitle("发现新版本")
				.setMessage("最新版本：" + response.version)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	private static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
