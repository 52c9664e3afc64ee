/*
 * Walks the app once from its first screen through every main tab, saving a 720x1280 PNG of each
 * screen and printing the screen's texts. The welcome screen is built first. The main looper then
 * idles 2600 ms of fake time so the welcome screen can start its next activity, and that intent
 * builds the guide. Each guide page is shown in turn, and the guide button's click yields the
 * intent for MainTabActivity. Each step reads the intent that the previous screen started, so the
 * screens must come in this order. The shot counter is shared by every call to show and numbers
 * the files.
 */
package com.cyleza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.cyleza.ui.GuideActivity;
import com.cyleza.ui.MainTabActivity;
import com.cyleza.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The start (README): the stand-in backend, then the app from its launcher as a new user goes, splash,
 * guide, the four main tabs. Each screen's name and texts are printed and its picture is written to
 * target/screens/. Not part of the test command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTour {
	/**
	 * Count of pictures written so far; show raises it before using it, so the first file is
	 * numbered 01.
	 */
	private int shot;

	@Test
	public void tour() throws IOException {
		System.out.println("stand-in backend at " + AppRun.backend().url());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		show("WelcomeActivity", welcome.getWindow().getDecorView());
		// Advances fake time by 2600 ms so the welcome screen's delayed start runs;
		// getNextStartedActivity below reads the intent it started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));

		Intent next = shadowOf(welcome).getNextStartedActivity();
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.whatisnew_pager);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page, false);
			settle();
			show("GuideActivity page " + (page + 1), guide.getWindow().getDecorView());
		}
		guide.findViewById(R.id.but_image_guide).performClick();

		next = shadowOf(guide).getNextStartedActivity();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		TabHost tabs = main.getTabHost();
		// Waits for a text of the first tab, so its content has loaded before the tabs are
		// switched.
		AppRun.waitForText(tabs.getCurrentView(), "格力被举牌的可能性有多大？");
		for (int tab = 0; tab < tabs.getTabWidget().getTabCount(); tab++) {
			tabs.setCurrentTab(tab);
			settle();
			// A tab's content runs as an activity of the LocalActivityManager, so that activity's
			// class gives the screen its name.
			Activity screen = main.getLocalActivityManager().getCurrentActivity();
			show("MainTabActivity / " + screen.getClass().getSimpleName(), main.getWindow().getDecorView());
		}
	}

	/** Lets the replies of the stand-in arrive and the screen lay out. */
	private static void settle() {
		// 100 rounds of 50 ms fake time plus 25 ms real sleep make about 5 s of fake time and 2.5
		// s of real time, so replies from outside the looper have time to land.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			SystemClock.sleep(25);
		}
	}

	private void show(String name, View root) throws IOException {
		// Measures and lays out at exactly 720x1280 so the drawing fills the bitmap made below.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		File dir = new File("target/screens");
		dir.mkdirs();
		// For example, shot 3 and "GuideActivity page 1" give 03-GuideActivity_page_1.png, because
		// each run of characters other than letters and digits becomes one underscore.
		File file = new File(dir, String.format("%02d-%s.png", ++shot, name.replaceAll("[^A-Za-z0-9]+", "_")));
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== " + name + "  (" + file + ")\n" + AppRun.texts(root));
	}
}
