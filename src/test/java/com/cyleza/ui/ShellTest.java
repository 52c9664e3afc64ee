/*
 * Exercises MainTabActivity and the screens its side menu opens. signIn stores a User and the
 * login flag the way a finished login does, main() builds the shell with its menu bound, and
 * menuTap clicks a menu entry and returns the Intent it started. Each test then builds the target
 * activity from that Intent itself, since Robolectric records started activities without launching
 * them. Results are checked on screen through AppRun and, for saved settings, on the backend
 * store's rows, read while holding the store's lock.
 */
package com.cyleza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyleza.AppRun;
import com.cyleza.HGApplication;
import com.cyleza.R;
import com.cyleza.data.User;
import com.cyleza.data.UserService;
import com.cyleza.utils.PreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import backend.Store;

/** The app shell (MainTabActivity) and the screens of its side menu, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	/**
	 * Runs before each test, in the same order as ResearchTest: AppRun.backend() first, then
	 * AppRun.freshApp().
	 */
	@Before
	public void startBackend() {
		AppRun.backend();
		AppRun.freshApp();
	}

	/** Sets the seed user as the app does after a login (LoginActivity), or a visitor with no account. */
	private static JSONObject signIn(String email) throws Exception {
		User user = new User();
		JSONObject row;
		synchronized (AppRun.backend().store()) {
			// A null email means a visitor: the empty JSONObject makes every optString below
			// return "" and optInt return 0, so the saved user has no id or token.
			row = email == null ? new JSONObject() : AppRun.backend().store().find("users", "name", email);
		}
		user.setOpenid(row.optString("openid"));
		user.setName(row.optString("name"));
		user.setUserid(row.optInt("userid"));
		user.setAlias(row.optString("alias"));
		user.setAccess_token(row.optString("access_token"));
		user.setUserimg(row.optString("userimg"));
		user.setMobile(row.optString("mobilenum"));
		user.setPass(row.optString("pass"));
		user.setVisitor(email == null);
		// Saving the base info and then setting SAVE_APP_LOIN_USER leaves what a completed login
		// leaves, and screens built afterwards read this user.
		UserService.newInstance(RuntimeEnvironment.getApplication()).saveBaseInfo(user);
		PreferencesUtil.putBoolean(RuntimeEnvironment.getApplication(), "SAVE_APP_LOIN_USER", true);
		// The row is returned as found, so later stored() calls on it see what the backend wrote
		// into that same row object.
		return row;
	}

	private static Object stored(JSONObject row, String key) {
		// Takes the store's lock for the read, as signIn does for its lookup.
		synchronized (AppRun.backend().store()) {
			return row.opt(key);
		}
	}

	/** The main screen with its side menu wired (the menu is bound on the first window focus). */
	private static MainTabActivity main() {
		ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
		controller.windowFocusChanged(true);
		return controller.get();
	}

	private static Intent menuTap(MainTabActivity main, int item) {
		// getNextStartedActivity returns the Intent the click started and removes it from
		// Robolectric's queue, or null if the click started nothing.
		main.findViewById(item).performClick();
		return shadowOf((Activity) main).getNextStartedActivity();
	}

	@Test
	public void menuShowsTheBackendsCountsAndNoUpdateAndTheTabsSwitch() throws Exception {
		signIn(null);
		MainTabActivity main = main();
		// No account: the three announcements are unread, no feedback, and all nine reminders new.
		AppRun.waitForText(main.findViewById(R.id.title_background), "12");
		assertEquals("3", AppRun.textOf(main, R.id.text_feedback));
		assertEquals("9", AppRun.textOf(main, R.id.remind_updata));
		// hasversion stays false when the backend reports no newer version.
		assertFalse(PreferencesUtil.getBoolean(main, "hasversion", false));
		// The menu layouts switch the shell's tabs; tab 1 holds the research pager used below.
		main.findViewById(R.id.layout_03).performClick();
		assertEquals(2, main.getTabHost().getCurrentTab());
		main.findViewById(R.id.layout_02).performClick();
		assertEquals(1, main.getTabHost().getCurrentTab());
		// Back on the research tab's second page goes to its first page.
		ViewPager research = (ViewPager) main.getTabHost().getCurrentView().findViewById(R.id.vp_research_circle);
		research.setCurrentItem(1);
		// Only ACTION_UP of the back key is dispatched, and that is enough for the shell to step
		// the pager back.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(0, research.getCurrentItem());
	}

	@Test
	public void announcementsOpenFromTheMenuNewestFirstAndAreMarkedRead() throws Exception {
		JSONObject lina = signIn("lina@qq.com");
		// The menu's Intent is passed to buildActivity, so the notice list starts with whatever
		// extras the menu put in it.
		Intent intent = menuTap(main(), R.id.but_main_announcement);
		NoticeListActivity notices = Robolectric.buildActivity(NoticeListActivity.class, intent).setup().get();
		AppRun.waitForText(notices.getWindow().getDecorView(), "版本2.9.1上线公告");
		// The decor view's texts begin with the title bar and then the newest notice, which shows
		// the list is ordered newest first.
		assertTrue(AppRun.texts(notices.getWindow().getDecorView()).startsWith("返回\n公告\n深港通开通服务提示\n"));
		// Opening the list sets noticeread in the account's row to 3, the number of notices.
		assertEquals(3, stored(lina, "noticeread"));
		// 帮女郎 reads the same list with type 2; nothing starts it.
		HelpSheilaActivity help = Robolectric.buildActivity(HelpSheilaActivity.class).setup().get();
		AppRun.waitForText(help.getWindow().getDecorView(), "如何订阅异动提醒？");
	}

	@Test
	public void settingsReadAndSaveTheSwitchesAndClearTheImageCache() throws Exception {
		JSONObject zhang = signIn("zhangwei@163.com");
		// A device with its card mounted, where the app's image loader keeps its files (HGApplication).
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// destroy() comes first because the loader singleton keeps its first configuration and
		// ignores a second init.
		ImageLoader.getInstance().destroy();
		// initImageLoader is private in HGApplication, so reflection makes it accessible and calls
		// it on the test application.
		Method init = HGApplication.class.getDeclaredMethod("initImageLoader", Context.class);
		init.setAccessible(true);
		init.invoke(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication());
		// 2048 zero bytes saved under one key give the cache a known size: 2048 / 1024 = 2.00 KB,
		// the text waited for next.
		ImageLoader.getInstance().getDiskCache().save("https://api.quotes.example/img/a.jpg",
				new ByteArrayInputStream(new byte[2048]), null);
		Intent intent = menuTap(main(), R.id.but_main_set);
		AppSetActivity set = Robolectric.buildActivity(AppSetActivity.class, intent).setup().get();
		AppRun.waitForText(set.findViewById(R.id.text_cache), "2.00KB");
		// Push starts on; the click turns it off, and idling the main looper runs what that click
		// posted before the next clicks.
		assertTrue(PreferencesUtil.getBooleanTwo(set, "SET_APP_NEWS_PUSH"));
		set.findViewById(R.id.image_push).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		set.findViewById(R.id.image_wifi).performClick();
		// Clearing the cache drops the size text to 0B at once, with no wait.
		set.findViewById(R.id.but_cache).performClick();
		assertEquals("0B", AppRun.textOf(set, R.id.text_cache));
		assertTrue(PreferencesUtil.getBoolean(set, "SET_APP_WIFI_IMAG"));
		// The back button sends the switches to the backend; after the success toast the account's
		// row holds ispush 0 and needvoice 1.
		set.findViewById(R.id.back).performClick();
		AppRun.waitForToast("保存成功");
		assertEquals(0, stored(zhang, "ispush"));
		assertEquals(1, stored(zhang, "needvoice"));
	}

	@Test
	public void feedbackThreadShowsTheRepliesAndTakesANewFeedback() throws Exception {
		signIn("zhangwei@163.com");
		Intent intent = menuTap(main(), R.id.but_main_feedback);
		UserFeedListActivity feed = Robolectric.buildActivity(UserFeedListActivity.class, intent).setup().get();
		AppRun.waitForText(feed.findViewById(R.id.user_list_view), "感谢建议，深港通开通后将支持相关标的。");
		// A user with no feedback yet sends his first one.
		signIn("wangqiang@sina.com");
		feed = Robolectric.buildActivity(UserFeedListActivity.class, intent).setup().get();
		AppRun.waitForText(feed.findViewById(R.id.use_no_data), "暂无反馈");
		((EditText) feed.findViewById(R.id.user_feeback_content)).setText("自选股能否按涨幅排序？");
		// The sent feedback appears in the list and is saved in the store under the sending
		// account's userid, 10003.
		feed.findViewById(R.id.send).performClick();
		AppRun.waitForText(feed.findViewById(R.id.user_list_view), "自选股能否按涨幅排序？");
		synchronized (AppRun.backend().store()) {
			List<JSONObject> mine = AppRun.backend().store().rows("feedbacks", "content", "自选股能否按涨幅排序？");
			assertEquals(10003, mine.get(0).getInt("userid"));
		}
		// FeedBackActivity sends the same way; nothing starts it.
		FeedBackActivity other = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((EditText) other.findViewById(R.id.feed_content)).setText("希望增加夜间模式。");
		// On success FeedBackActivity shows its toast and finishes itself.
		other.findViewById(R.id.feed_send).performClick();
		AppRun.waitForToast("提交成功，我们将尽快跟进");
		assertTrue(other.isFinishing());
	}

	@Test
	public void aboutShowsVersionsReleaseNotesAndDescription() throws Exception {
		signIn(null);
		Intent intent = menuTap(main(), R.id.but_main_user_statement);
		StatementActivity about = Robolectric.buildActivity(StatementActivity.class, intent).setup().get();
		// The expected texts are taken from the store's app value rather than written out here.
		Store store = AppRun.backend().store();
		JSONObject app = (JSONObject) store.value("app");
		AppRun.waitForText(about.getWindow().getDecorView(), app.getString("appDesc"));
		assertEquals(app.getString("softDesc"), AppRun.textOf(about, R.id.text_layout));
		// The current and the newest version are both V2.1, so the update button reports that
		// there is nothing newer.
		assertEquals("V2.1", AppRun.textOf(about, R.id.text_ver));
		assertEquals("V2.1", AppRun.textOf(about, R.id.text_new_ver));
		about.findViewById(R.id.but_update).performClick();
		AppRun.waitForToast("已是最新版");
	}

	@Test
	public void manualLoadsItsPage() throws Exception {
		signIn(null);
		Intent intent = menuTap(main(), R.id.but_main_user_manual);
		UserManualActivity manual = Robolectric.buildActivity(UserManualActivity.class, intent).setup().get();
		WebView web = (WebView) manual.findViewById(R.id.webview);
		// The manual is the page the WebView was last asked to load, read from its Robolectric
		// shadow.
		assertEquals("https://api.example/Wap/userhandbook.html", shadowOf(web).getLastLoadedUrl());
	}

	private static CustomizeActivity reminders(MainTabActivity main) {
		// Builds the reminder screen from the Intent the custom_remind menu entry started.
		Intent intent = menuTap(main, R.id.custom_remind);
		return Robolectric.buildActivity(CustomizeActivity.class, intent).setup().get();
	}

	private static void waitForTabs(CustomizeActivity screen, int count) {
		TabLayout tabs = (TabLayout) screen.findViewById(R.id.tab_sliding);
		// Tabs are added only once the user's reminder types arrive, so this polls until the
		// TabLayout reaches the count instead of reading it at once.
		AppRun.waitUntil(count + " tabs", () -> tabs.getTabCount() == count);
	}

	@Test
	public void reminderFeedHasATabPerTypeTheUserTakes() throws Exception {
		JSONObject zhang = signIn("zhangwei@163.com");
		CustomizeActivity screen = reminders(main());
		// This account's types give five tabs, and the label of the fifth is checked next.
		waitForTabs(screen, 5);
		TabLayout tabs = (TabLayout) screen.findViewById(R.id.tab_sliding);
		assertEquals("线索更新", tabs.getTabAt(4).getText().toString());
		ViewPager pager = (ViewPager) screen.findViewById(R.id.frame_customize_boby);
		AppRun.waitForText(pager, "万科A涨停，宝能系再度举牌。");
		// A reminder of a type the account does not take is absent from the feed.
		assertFalse(AppRun.texts(pager).contains("格力电器盘中跌逾4%"));
		// Showing the feed sets reminderread in the account's row to 908.
		assertEquals(908, stored(zhang, "reminderread"));
		pager.setCurrentItem(4);
		AppRun.waitForText(pager.getChildAt(pager.getChildCount() - 1), "新增线索：后续可能的演变路径。");
	}

	@Test
	public void subscriptionIsSavedOnTheBackendAndShownAgain() throws Exception {
		JSONObject wang = signIn("wangqiang@sina.com");
		CustomizeActivity screen = reminders(main());
		// This account starts with four tabs, one fewer than after the new type is added below.
		waitForTabs(screen, 4);
		screen.findViewById(R.id.but_add_customize).performClick();
		Intent setIntent = shadowOf(screen).getNextStartedActivity();
		// The add button passes the types already taken, joined by commas, as someTypes.
		assertEquals("龙虎榜,重大公告", setIntent.getStringExtra("someTypes"));
		CustomNotificationsSetActivity set = Robolectric.buildActivity(CustomNotificationsSetActivity.class, setIntent)
				.setup().get();
		// Clicking the tag adds that type, and only_stocks_layout limits the reminders to followed
		// stocks.
		tag(set, "大涨").performClick();
		set.findViewById(R.id.only_stocks_layout).performClick();
		set.findViewById(R.id.right_text).performClick();
		AppRun.waitForToast("定制成功");
		// The store keeps the types as a JSON array, with the new type appended after the two
		// already taken.
		assertEquals("[\"龙虎榜\",\"重大公告\",\"大涨\"]", stored(wang, "remindertypes").toString());
		// Robolectric does not deliver activity results by itself, so the set screen's result
		// Intent is handed back to the reminder screen, which then shows one more tab.
		shadowOf(screen).receiveResult(setIntent, Activity.RESULT_OK, shadowOf(set).getResultIntent());
		waitForTabs(screen, 5);
		// Only the followed stocks (601318, 000001, 002415) now: 平安银行 yes, 东方财富 no.
		ViewPager pager = (ViewPager) screen.findViewById(R.id.frame_customize_boby);
		AppRun.waitForText(pager, "平安银行午后拉升，涨幅4.60%。");
		assertFalse(AppRun.texts(pager).contains("东方财富大涨"));
		screen.findViewById(R.id.but_add_customize).performClick();
		Intent again = shadowOf(screen).getNextStartedActivity();
		assertEquals("龙虎榜,重大公告,大涨", again.getStringExtra("someTypes"));
		// Opening the set screen again carries the saved types and isAttention "1", the
		// followed-stocks choice.
		assertEquals("1", again.getStringExtra("isAttention"));
	}

	@Test
	public void aStockTypedAfterAPickedOneIsTheOneReturned() throws Exception {
		signIn("wangqiang@sina.com");
		CustomNotificationsSetActivity set = Robolectric.buildActivity(CustomNotificationsSetActivity.class,
				new Intent().putExtra("someTypes", "龙虎榜")).setup().get();
		// Choosing specific stocks brings up the code field and its suggestion list.
		set.findViewById(R.id.specify_stocks_layout).performClick();
		EditText stock = (EditText) set.findViewById(R.id.stockno_edit_text);
		stock.setText("000002");
		AppRun.clickRow((android.widget.ListView) set.findViewById(R.id.listView), "万科A");
		// A code typed after a suggestion was picked replaces it: the result carries the typed
		// code, not the picked one.
		stock.setText("000651");
		set.findViewById(R.id.right_text).performClick();
		AppRun.waitForToast("定制成功");
		assertEquals("000651", shadowOf(set).getResultIntent().getStringExtra("stockno"));
	}

	private static TextView tag(Activity set, String text) {
		android.view.ViewGroup flow = (android.view.ViewGroup) set.findViewById(R.id.flow_abnormity_type_view);
		// Compares the exact text of each child in order and returns the first match; every child
		// is cast to TextView.
		for (int i = 0; i < flow.getChildCount(); i++) {
			if (((TextView) flow.getChildAt(i)).getText().toString().equals(text)) {
				return (TextView) flow.getChildAt(i);
			}
		}
		// A missing tag fails the test with its text rather than with a NullPointerException at
		// the caller.
		throw new AssertionError("no tag " + text);
	}

	@Test
	public void emptyFeedbackAndNoReminderTypeAreRefused() throws Exception {
		signIn("lina@qq.com");
		UserFeedListActivity feed = Robolectric.buildActivity(UserFeedListActivity.class).setup().get();
		((EditText) feed.findViewById(R.id.user_feeback_content)).setText("   ");
		// Whitespace-only content is refused the same way as empty content.
		feed.findViewById(R.id.send).performClick();
		// toast() is read without waiting, as each refusal here shows its toast during the click.
		assertEquals("反馈内容不能为空！", AppRun.toast());
		FeedBackActivity other = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		other.findViewById(R.id.feed_send).performClick();
		assertEquals("内容不能为空！", AppRun.toast());
		// An empty someTypes leaves no type selected, so saving is refused.
		CustomNotificationsSetActivity set = Robolectric.buildActivity(CustomNotificationsSetActivity.class,
				new Intent().putExtra("someTypes", "")).setup().get();
		set.findViewById(R.id.right_text).performClick();
		assertEquals("亲，请至少订阅一类信息！", AppRun.toast());
	}

	@Test
	public void settingsAndRemindersAreRefusedWithNoAccount() throws Exception {
		signIn(null);
		// With no account, settings is refused with a toast, and the reminder screen reports that
		// fetching the subscription failed.
		Robolectric.buildActivity(AppSetActivity.class).setup();
		AppRun.waitForToast("未登录");
		Robolectric.buildActivity(CustomizeActivity.class).setup();
		AppRun.waitForToast("获取定制异常！");
	}
}
