package com.cyleza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyleza.data.User;
import com.cyleza.data.UserService;
import com.cyleza.entity.MySqliteOpenHelper;
import com.cyleza.entity.UserInfoSqliteHelper;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.Backend;

/** What the tests and the start share: the stand-in backend, started once per run, and reading the screen. */
public final class AppRun {
	/**
	 * One backend for the whole JVM run, shared by every test and started on first use.
	 */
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
			// The app reads its host from this property, so backend() must run before any screen
			// is opened; each test's @Before calls it first.
			System.setProperty("cyleza.host", backend.url());
		}
		return backend;
	}

	/**
	 * Each test runs on a fresh app, but UserService, its database helper and the local stock table's
	 * helper keep their instances in statics: drop them, so the test starts as a new visitor; the
	 * backend's data goes back to its seed. EventBus's default instance goes too, with the screens of
	 * earlier tests still subscribed to it.
	 */
	public static void freshApp() {
		try {
			// The data is reseeded before the singletons are dropped, so a test starts with both
			// the seed data and no cached user.
			backend().store().reseed();
			for (Class<?> holder : new Class<?>[] { UserService.class, UserInfoSqliteHelper.class, MySqliteOpenHelper.class, EventBus.class }) {
				for (Field field : holder.getDeclaredFields()) {
					// Only fields typed as their own class (the singleton instances) are cleared;
					// such a field must not be final, or set() throws and the test fails here.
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
		// Reads of the store take its monitor, as every read in these tests does, because the
		// app's requests reach it from other threads.
		synchronized (backend().store()) {
			// The name must be a seeded login; otherwise row is null and the next line throws.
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
		// The backend keeps the visitor flag as an int; only 1 means visitor.
		user.setVisitor(row.optInt("visitor") == 1);
		user.setPass(row.optString("pass"));
		UserService.newInstance(RuntimeEnvironment.getApplication()).saveBaseInfo(user);
		return row;
	}

	/** Runs the main looper until the screen under root shows text, or fails after ten seconds. */
	public static void waitForText(View root, String text) {
		// The deadline is on the wall clock, because poll moves the looper's clock 50 ms per 10 ms
		// of sleep.
		long end = System.currentTimeMillis() + 10000;
		while (!texts(root).contains(text)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("\"" + text + "\" not shown; the screen shows: " + texts(root));
			}
			poll();
		}
	}

	/** Runs the main looper until the latest toast says text, or fails after ten seconds. */
	public static void waitForToast(String text) {
		long end = System.currentTimeMillis() + 10000;
		// Comparing from text keeps a missing toast (null) from throwing.
		while (!text.equals(toast())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("toast \"" + text + "\" not shown; the latest says: " + toast());
			}
			poll();
		}
	}

	/** The text of the latest toast (the app's toasts are a view with toast_text). */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		// The app's own toasts carry a custom view; plain Toast.makeText ones have no toast_text,
		// so ShadowToast's text is used.
		TextView view = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.toast_text);
		return view == null ? ShadowToast.getTextOfLatestToast() : view.getText().toString();
	}

	/** The local stock table as the app fills it from /stock/allstock (MySqliteOpenHelper.insertStocksIntoTable2). */
	public static void fillStockTable() throws Exception {
		JSONArray stocks = new JSONArray();
		synchronized (backend().store()) {
			for (JSONObject stock : backend().store().rows("stocks")) {
				stocks.put(stock);
			}
		}
		MySqliteOpenHelper.newInstance(RuntimeEnvironment.getApplication()).insertStocksIntoTable2(stocks);
	}

	/** Opens the screen with the intent its caller builds (created, started, resumed). */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setClass changes the caller's intent too; it is passed on to Robolectric as is.
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/** The whole window of the screen. */
	public static View root(Activity screen) {
		return screen.getWindow().getDecorView();
	}

	/** One step of a wait: the main looper runs 50 ms of its clock, the other threads get 10 ms of real time. */
	private static void poll() {
		// Delayed main-thread work runs about five times faster than real time, while replies on
		// other threads get real time to arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper for about ms of real time, its clock in step (replies come on other threads). */
	public static void idle(long ms) {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50); // real time: under Robolectric SystemClock.sleep only moves the looper's clock
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs the main looper until the condition holds, or fails after ten seconds saying what did not happen. */
	public static void waitUntil(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError(what + " did not happen; the latest toast says: " + toast());
				}
				poll();
			}
		} catch (AssertionError | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until from starts the next screen, which must be screen; returns its intent (ten seconds at most). */
	public static Intent waitForStarted(Activity from, Class<?> screen) {
		long end = System.currentTimeMillis() + 10000;
		Intent next;
		// getNextStartedActivity takes the intent off Robolectric's queue, so each wait sees the
		// next start and never the same one twice.
		while ((next = shadowOf(from).getNextStartedActivity()) == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("nothing started from " + from.getClass().getSimpleName() + "; expected " + screen.getSimpleName());
			}
			poll();
		}
		// The started intent must be explicit; an implicit one has no component and this line
		// throws.
		if (!screen.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("started " + next.getComponent().getClassName() + ", expected " + screen.getName());
		}
		return next;
	}

	/** The row of the list (laid out tall enough for all its rows) whose texts hold text, waited for (ten seconds at most). */
	public static View listRow(ListView list, String text) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The list is measured exactly 1080 wide and up to 20000 tall so it lays out every
			// row, not only those on screen, and again on each round as rows arrive.
			list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
			list.layout(0, 0, 1080, list.getMeasuredHeight());
			for (int i = 0; i < list.getChildCount(); i++) {
				if (texts(list.getChildAt(i)).contains(text)) {
					return list.getChildAt(i);
				}
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(text + " not in " + texts(list));
			}
			poll();
		}
	}

	/** Taps the row of the list whose texts hold text, as the user does. */
	public static void clickRow(ListView list, String text) {
		View row = listRow(list, text);
		// The position comes from the list itself, so header rows are counted as the list's click
		// listener expects.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** The text of the screen's TextView with this id. */
	public static String textOf(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The texts of the shown TextViews under root, one a line. */
	public static String texts(View root) {
		StringBuilder out = new StringBuilder();
		collect(root, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A hidden view hides its whole subtree, even children that are visible themselves.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews are left out, so the result holds only text that is shown.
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
