/*
 * A Notifier is built for one message, and showNotify reads both preference switches at the moment
 * it runs. On Android O and later it builds on a channel, and it posts under a fixed id.
 */
package com.cyleza;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cyleza.ui.MainTabActivity;
import com.cyleza.utils.PreferencesUtil;

/**
 * 推送通知: shows a pushed message in the status bar, unless the user turned news push off
 * (SET_APP_NEWS_PUSH); it sounds only while SET_APP_SOUND is on. A tap opens the main screen.
 */
public class Notifier {

	private static final String CHANNEL_ID = "push";
	/**
	 * One fixed id means a new push replaces the notification still shown instead of adding
	 * another.
	 */
	private static final int NOTIFY_ID = 1001;
	private Context mContext;
	private String mContent;

	public Notifier(Context context, String content) {
		this.mContext = context;
		this.mContent = content;
	}

	public void showNotify() {
		if (!PreferencesUtil.getBooleanTwo(mContext, Constants.SET_APP_NEWS_PUSH)) {
			return;
		}
		NotificationManager manager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = mContext.getString(R.string.app_name);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Re-creating the channel with the same id on each call does not add a second channel,
			// so the call can stay unconditional.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(mContext, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(mContext);
		}
		Intent intent = new Intent(mContext, MainTabActivity.class);
		// PendingIntent.getActivity starts the activity from outside any existing task, which
		// needs FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(mContent)
				.setTicker(mContent)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		// The switch only adds the default sound. Vibration and lights are never requested here.
		if (PreferencesUtil.getBooleanTwo(mContext, Constants.SET_APP_SOUND)) {
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		// Because NOTIFY_ID never changes, only the latest pushed message stays visible.
		manager.notify(NOTIFY_ID, builder.build());
	}
}
