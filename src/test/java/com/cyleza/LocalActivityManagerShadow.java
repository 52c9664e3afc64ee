package com.cyleza;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Host setting for Robolectric: a device's LocalActivityManager runs a tab's activity inside its
 * TabActivity; Robolectric's ActivityThread can't, so this one runs it with Robolectric's own
 * controller and hands its window to the TabHost.
 */
@Implements(LocalActivityManager.class)
public class LocalActivityManagerShadow {
	/**
	 * One activity per tab id, kept for the run: switching back to a tab reuses it rather than
	 * creating it again.
	 */
	private final Map<String, Activity> activities = new HashMap<String, Activity>();
	/**
	 * Null until the first tab is started.
	 */
	private Activity current;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		Activity activity = activities.get(id);
		if (activity == null) {
			// The tab's intent must name its component; otherwise this throws.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// The full launch order, with no saved state in postCreate.
			activity = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
			activities.put(id, activity);
		}
		current = activity;
		return activity.getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current;
	}

	@Implementation
	protected Activity getActivity(String id) {
		return activities.get(id);
	}
}
