/*
 * The caller registers this observer on the SMS store, and the Handler it passes decides which
 * thread onChange runs on. Each change queries the whole inbox newest first, but only the first
 * row is examined. Nothing is sent when no row, no signature or no digit run is found.
 */
package com.cyleza;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信验证码监听: on a change of the SMS store it reads the newest inbox message signed
 * Constants.CODE_BOBY and broadcasts its code (MODILE_CODE_NUMBER, extra CODE_RECEIVER) to the
 * binding screen.
 */
public class SmsObserver extends ContentObserver {

	/**
	 * The pattern takes the first run of 4 to 6 digits. In "code 123456" that run gives "123456",
	 * and a 7-digit run "1234567" gives its first six digits, "123456".
	 */
	private static final Pattern CODE_PATTERN = Pattern.compile("\\d{4,6}");
	private Context mContext;

	public SmsObserver(Context context, Handler handler) {
		super(handler);
		this.mContext = context;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = mContext.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "body" }, null, null, "date desc");
		if (cursor == null) {
			return;
		}
		try {
			if (cursor.moveToFirst()) {
				String body = cursor.getString(cursor.getColumnIndex("body"));
				if (body != null && body.contains(Constants.CODE_BOBY)) {
					Matcher matcher = CODE_PATTERN.matcher(body);
					if (matcher.find()) {
						Intent intent = new Intent(Constants.MODILE_CODE_NUMBER);
						intent.putExtra(Constants.CODE_RECEIVER, matcher.group());
						// Restricting the broadcast to this package keeps the code inside the
						// app's own receivers.
						intent.setPackage(mContext.getPackageName());
						mContext.sendBroadcast(intent);
					}
				}
			}
		} finally {
			cursor.close();
		}
	}
}
