package com.cyleza;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
