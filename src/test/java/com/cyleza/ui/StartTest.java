/*
 * Drives the app's start screens under Robolectric, each test beginning from AppRun's backend and
 * a fresh app. splashLeadsTo sets up the splash, moves the main looper's clock 2600 ms forward and
 * returns the intent the splash started. The first test follows splash to guide to main tabs, then
 * runs the splash again in the same app, so its last check rests on what the guide left behind.
 */
package com.cyleza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.cyleza.AppRun;
import com.cyleza.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The start: splash, the guide on the first run, then the main tabs; the second start skips the guide. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void startBackend() {
		AppRun.backend();
		AppRun.freshApp();
	}

	private Intent splashLeadsTo() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The looper clock stands still in tests; only this jump lets work the splash posted with
		// a delay run before the started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void firstStartShowsGuideThenMainTabsAndSecondStartSkipsGuide() {
		Intent guideIntent = splashLeadsTo();
		assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());

		ActivityController<GuideActivity> shown = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup();
		// Leaving the guide and coming back keeps its four pages.
		GuideActivity guide = shown.pause().stop().restart().start().resume().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.whatisnew_pager);
		assertEquals(4, pager.getAdapter().getCount());
		// Index 3 is the last of the four pages; idle() runs the main-looper work the page change
		// queued before the guide's button is clicked.
		pager.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(R.id.but_image_guide).performClick();
		Intent mainIntent = AppRun.waitForStarted(guide, MainTabActivity.class);

		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, mainIntent).setup().get();
		TabHost tabs = main.getTabHost();
		assertEquals(4, tabs.getTabWidget().getTabCount());
		assertEquals(0, tabs.getCurrentTab());

		// The same splash now leads straight to the tabs, because the earlier pass through the
		// guide left its mark in the app.
		assertEquals(MainTabActivity.class.getName(), splashLeadsTo().getComponent().getClassName());
	}

	@Test
	public void splashLeftForAWhileOpensTheNextScreenOnlyOnReturn() {
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup().pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
		// Stopped, the splash starts nothing in 2600 ms; only after restart and resume does a
		// second 2600 ms bring the guide intent.
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		splash.restart().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
		assertEquals(GuideActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstTabShowsTheBackendsNewestQuestions() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// The current tab right after setup is the first one, as the first test checks.
		AppRun.waitForText(main.getTabHost().getCurrentView(), "格力被举牌的可能性有多大？");
	}
}
