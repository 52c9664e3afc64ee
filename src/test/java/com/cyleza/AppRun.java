package com.cyleza;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyleza.data.User;
import com.cyleza.data.UserService;
import com.cyleza.entity.MySqliteOpenHelper;
import com.cyleza.entity.UserInfoSqliteHelper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

import backend.Backend;

/** What the tests and the start share: the stand-in backend, started once per run, and reading the screen. */
public final class AppRun {
	private static Backend backend;

	private AppRun() {
	}

	/** Starts the stand-in backend once and points the app at it (cyleza.host). */
	public static synchronized Backend backend() {
		if (backend == null) {
			try {
				backend = Backend.start(0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("cyleza.host", backend.url());
		}
		return backend;
	}

	/**
	 * Each test runs on a fresh app, but UserService, its database helper and the local stock table's
	 * helper keep their instances in statics: drop them, so the test starts as a new visitor; the
	 * backend's data goes back to its seed.
	 */
	public static void freshApp() {
		try {
			backend().store().reseed();
			for (Class<?> holder : new Class<?>[] { UserService.class, UserInfoSqliteHelper.class, MySqliteOpenHelper.class }) {
				for (Field field : holder.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers()) && field.getType() == holder) {
						field.setAccessible(true);
						field.set(null, null);
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets the seed user with this login name as the current one, as LoginActivity does after a login. */
	public static JSONObject logIn(String name) {
		JSONObject row;
		synchronized (backend().store()) {
			row = backend().store().find("users", "name", name);
		}
		User user = new User();
		user.setOpenid(row.optString("openid"));
		user.setName(name);
		user.setUserid(row.optInt("userid"));
		user.setAlias(row.optString("alias"));
		user.setLevelid(row.optInt("levelid"));
		user.setAccess_token(row.optString("access_token"));
		user.setUserimg(row.optString("userimg"));
		user.setMobile(row.optString("mobilenum"));
		user.setVisitor(row.optInt("visitor") == 1);
		user.setPass(row.optString("pass"));
		UserService.newInstance(RuntimeEnvironment.getApplication()).saveBaseInfo(user);
		return row;
	}

	/** Runs the main looper until the screen under root shows text, or fails after ten seconds. */
	public static void waitForText(View root, String text) {
		long end = System.currentTimeMillis() + 10000;
		while (!texts(root).contains(text)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("\"" + text + "\" not shown; the screen shows: " + texts(root));
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			SystemClock.sleep(20);
		}
	}

	/** Runs the main looper until the latest toast says text, or fails after ten seconds. */
	public static void waitForToast(String text) {
		long end = System.currentTimeMillis() + 10000;
		while (!text.equals(toast())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("toast \"" + text + "\" not shown; the latest says: " + toast());
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			SystemClock.sleep(20);
		}
	}

	/** The text of the latest toast (the app's toasts are a view with toast_text). */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		TextView view = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.toast_text);
		return view == null ? ShadowToast.getTextOfLatestToast() : view.getText().toString();
	}

	/** The texts of the shown TextViews under root, one a line. */
	public static String texts(View root) {
		StringBuilder out = new StringBuilder();
		collect(root, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
