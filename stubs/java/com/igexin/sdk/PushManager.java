// Stand-in for the Getui (个推) push SDK, a closed service that can't be had here: once initialised it
// gives this install a client id (a random one, made on the first start and kept in its own
// preferences) and hands it to the app's receiver the way the SDK's broadcast does: the action
// ACTION, with the int extra "action" = 10002 (client id) and the string extra "clientid".
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
	/** The broadcast action the app's receiver (GexinMsgReceiver) is registered for. */
	public static final String ACTION = "com.igexin.sdk.action.cyleza";

	private static final int GET_CLIENTID = 10002;
	private static final String PREFS = "getui_sdk";
	private static final String KEY_CLIENTID = "clientid";

	private static PushManager sInstance;

	public static synchronized PushManager getInstance() {
		if (sInstance == null) {
			sInstance = new PushManager();
		}
		return sInstance;
	}

	public void initialize(Context context) {
		Context app = context.getApplicationContext();
		SharedPreferences sp = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String clientId = sp.getString(KEY_CLIENTID, null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_CLIENTID, clientId).commit();
		}
		Intent intent = new Intent(ACTION);
		intent.setPackage(app.getPackageName());
		intent.putExtra("action", GET_CLIENTID);
		intent.putExtra("clientid", clientId);
		app.sendBroadcast(intent);
	}
}
