/*
 * Robolectric tests drive the personal-center screens against an in-process backend and check both
 * what each screen shows and what it wrote into the backend's JSON store, which the tests also
 * read and edit directly. Each test logs an account in and reaches a screen through the main tab
 * activity's personal tab, or builds an activity from the intent that a tap started. Helpers look
 * up a user record, build solid-colour JPEG bytes and decode the avatar the store keeps as MIME
 * Base64. Every read or write of the store happens in a block synchronized on the store object, so
 * the test's access is serialized with any other code that locks it.
 */
package com.cyleza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyleza.AppRun;
import com.cyleza.R;
import com.cyleza.data.UserService;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

import backend.Store;

/** The personal center: profile, avatar, nickname, points, prize registration, collections, activity log. */
@RunWith(RobolectricTestRunner.class)
public class PersonTest {

	/**
	 * Runs before each test: the backend accessor is called before freshApp, then each test logs
	 * in itself when it needs an account.
	 */
	@Before
	public void startBackend() {
		AppRun.backend();
		AppRun.freshApp();
	}

	/**
	 * Returns the users record whose name field equals the argument; tests pass the account's
	 * login address. The store lock is held only for the lookup, so callers that change the
	 * returned object take the lock again themselves.
	 */
	private static JSONObject user(String name) {
		Store store = AppRun.backend().store();
		synchronized (store) {
			return store.find("users", "name", name);
		}
	}

	/** The 个人中心 tab of the main screen. */
	private static MyPersonActivity personTab() {
		// Clicking layout_04 switches the tab, and idling the main looper lets that switch run
		// before the current child activity is read; the cast assumes that tab hosts
		// MyPersonActivity.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.layout_04).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (MyPersonActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps a view of the screen and opens the activity it starts, with the intent it built. */
	private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
		// Waits until an activity of the given type has been started from the screen, then builds
		// it from the captured intent, so any extras the tapped screen put in reach the new
		// screen.
		from.findViewById(id).performClick();
		return AppRun.open(type, AppRun.waitForStarted(from, type));
	}

	private static byte[] jpeg(int color) {
		// A 400×300 bitmap of one colour, compressed at JPEG quality 90; the tests only check its
		// width and the colour of one pixel, so the loss from compression does not matter.
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** The avatar the backend holds for the account, decoded. */
	private static Bitmap storedAvatar(String name) {
		// The MIME decoder also skips line breaks in the stored text, so a wrapped Base64 value
		// still decodes.
		byte[] data = Base64.getMimeDecoder().decode(user(name).optString("userimgdata"));
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	@Test
	public void personalCenterShowsTheProfileAndAVisitorTheVisitorView() throws Exception {
		// As a visitor, the name and rank fields show the visitor defaults, and the collection
		// button leads to the login screen instead of the collections.
		MyPersonActivity visitor = personTab();
		assertEquals("游客", AppRun.textOf(visitor, R.id.text_user_name));
		assertEquals("群众", AppRun.textOf(visitor, R.id.rank_level));
		visitor.findViewById(R.id.but_collection).performClick();
		AppRun.waitForStarted(visitor, LoginActivity.class);

		AppRun.logIn("zhangwei@163.com");
		MyPersonActivity person = personTab();
		int points;
		// The expected points come from the store's points map for user 10001 at that moment, not
		// from a fixed number, so the check follows whatever the seed data holds.
		synchronized (AppRun.backend().store()) {
			points = ((JSONObject) AppRun.backend().store().value("points")).getInt("10001");
		}
		AppRun.waitForText(person.getWindow().getDecorView(), points + " 积分");
		assertEquals("张伟看盘", AppRun.textOf(person, R.id.text_user_name));
		assertEquals("手机号：138****5678", AppRun.textOf(person, R.id.text_mobile));
		assertEquals("研究员", AppRun.textOf(person, R.id.rank_level));
		assertEquals("370/600", AppRun.textOf(person, R.id.but_rank));
		assertEquals("已登记", AppRun.textOf(person, R.id.tv_reword));
	}

	@Test
	public void avatarFromTheGalleryAndFromTheCameraIsSentAndShown() throws Exception {
		AppRun.logIn("chenjing@126.com");
		MyPersonActivity person = personTab();
		ShadowActivity screen = shadowOf(person);
		// Tapping the avatar opens a menu dialog; its but_photo item opens a second dialog with
		// the gallery and camera choices, which is kept in photo so both choices can be tapped
		// from it later.
		person.findViewById(R.id.image_user).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.but_photo).performClick(); // 修改头像
		Dialog photo = ShadowDialog.getLatestDialog();
		photo.findViewById(R.id.but_loc).performClick(); // 相册
		// The gallery choice must start an ACTION_PICK intent. The shadow content resolver then
		// serves the red JPEG bytes for a made-up content URI, and that URI is returned as the
		// pick result.
		Intent gallery = screen.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/42");
		final byte[] red = jpeg(Color.RED);
		shadowOf(person.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(red));
		screen.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		// The expected stored image name is the account id with a running suffix: -1 after this
		// first change and -2 after the camera below.
		String url = "https://api.quotes.example/img/user/10005-1.jpg";
		// Polls until a UserService made for the screen reports the new image URL, which means the
		// upload round trip has finished.
		AppRun.waitUntil("the new avatar", () -> url.equals(UserService.newInstance(person).getUserimg()));
		ImageView avatar = (ImageView) person.findViewById(R.id.image_user);
		// ImageLoader must have been asked to load the new URL into the avatar view; startsWith
		// also accepts anything appended after the URL.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(avatar).startsWith(url));
		Bitmap sent = storedAvatar("chenjing@126.com");
		// A thumbnail of the picked picture: its long side halved to 200 (at least 150).
		assertEquals(200, sent.getWidth());
		// A red channel above 200 at one pixel shows that the sent picture is the red one, with
		// room for JPEG rounding.
		assertTrue(Color.red(sent.getPixel(10, 10)) > 200);

		// The same dialog is still in use. Its but_photo button asks for an image capture, whose
		// EXTRA_OUTPUT URI names the file the capture is to write.
		photo.findViewById(R.id.but_photo).performClick(); // 拍照
		Intent camera = screen.getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The blue JPEG is written to that path and the result carries no data intent, so the
		// screen must read the picture from the file it named itself.
		FileOutputStream out = new FileOutputStream(new File(output.getPath()));
		out.write(jpeg(Color.BLUE));
		out.close();
		screen.receiveResult(camera, Activity.RESULT_OK, null);
		AppRun.waitUntil("the photo as avatar", () -> UserService.newInstance(person).getUserimg().endsWith("10005-2.jpg"));
		assertTrue(Color.blue(storedAvatar("chenjing@126.com").getPixel(10, 10)) > 200);
	}

	@Test
	public void newNicknameIsSavedAndShownInThePersonalCenter() throws Exception {
		AppRun.logIn("chenjing@126.com");
		MyPersonActivity person = personTab();
		// Tapping the name opens a menu dialog whose but_loc item starts NickNameActivity, which
		// is then built from the captured intent.
		person.findViewById(R.id.text_user_name).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.but_loc).performClick(); // 修改昵称
		Intent intent = AppRun.waitForStarted(person, NickNameActivity.class);
		NickNameActivity nick = Robolectric.buildActivity(NickNameActivity.class, intent).setup().get();
		((TextView) nick.findViewById(R.id.et_nickname)).setText("静待花开");
		// A save must toast success, finish the nickname screen and write the new value into the
		// user's alias field.
		nick.findViewById(R.id.tv_save_nickname).performClick();
		AppRun.waitForToast("修改成功");
		assertTrue(nick.isFinishing());
		assertEquals("静待花开", user("chenjing@126.com").getString("alias"));

		// callActivityOnResume runs the personal screen's onResume, where the name has to be read
		// again for the new alias to appear.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(person);
		assertEquals("静待花开", AppRun.textOf(person, R.id.text_user_name));
	}

	@Test
	public void emptyOrTakenNicknameIsRefused() throws Exception {
		AppRun.logIn("lina@qq.com");
		NickNameActivity nick = Robolectric.buildActivity(NickNameActivity.class).setup().get();
		((TextView) nick.findViewById(R.id.et_nickname)).setText("  ");
		nick.findViewById(R.id.tv_save_nickname).performClick();
		assertEquals("请输入你的昵称", AppRun.toast());

		((TextView) nick.findViewById(R.id.et_nickname)).setText("张伟看盘");
		nick.findViewById(R.id.tv_save_nickname).performClick();
		AppRun.waitForToast("已经存在");
		assertEquals("李娜", user("lina@qq.com").getString("alias"));
		assertFalse(nick.isFinishing());
	}

	@Test
	public void pointsHistoryAndRules() throws Exception {
		AppRun.logIn("zhangwei@163.com");
		// The points count on the personal tab opens IntegralActivity.
		IntegralActivity points = open(personTab(), R.id.tv_integral_count, IntegralActivity.class);
		// Each history row shows a reason, a full-width space and signed points; both a gain and a
		// spend must be listed.
		AppRun.waitForText(points.findViewById(R.id.ls_integral_list), "优质点评奖励　+60");
		assertTrue(AppRun.texts(points.findViewById(R.id.ls_integral_list)).contains("提问悬赏　-20"));
		// rightText opens a dialog that shows the points rules.
		points.findViewById(R.id.rightText).performClick();
		assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("积分规则："));
	}

	@Test
	public void prizeRegistrationTakesPickedStocksAndShowsThemNextTime() throws Exception {
		AppRun.logIn("lina@qq.com");
		// The stock table must be filled before any code is typed, or the field gets no
		// suggestions.
		AppRun.fillStockTable();
		PrizeRecordsActivity prize = open(personTab(), R.id.but_reword, PrizeRecordsActivity.class);
		TextView field = (TextView) prize.findViewById(R.id.prize_record_edit);
		// Waiting for the submit button's text makes sure the screen's first load has finished
		// before the field is used.
		AppRun.waitForText(prize.getWindow().getDecorView(), "提交");
		// Adding with an empty field is refused at once with a toast, without a request.
		prize.findViewById(R.id.continue_add).performClick();
		assertEquals("请输入代码或名称的简拼", AppRun.toast());

		// Each code is typed and the looper idled so the text watcher runs. Once the adapter has
		// suggestions, the first is picked and added.
		for (String code : new String[] { "600519", "000858" }) {
			field.setText(code);
			shadowOf(Looper.getMainLooper()).idle();
			// A tap on the first suggestion.
			AppRun.waitUntil("suggestions", () -> ((android.widget.AutoCompleteTextView) field).getAdapter().getCount() > 0);
			// onItemClick is called directly with position 0 and null views, so the handler has to
			// take the stock from the position and not from the clicked view.
			prize.onItemClick(null, null, 0, 0);
			prize.findViewById(R.id.continue_add).performClick();
		}
		field.setText("zz"); // no suggestion picked: refused, not the last picked stock again
		prize.findViewById(R.id.continue_add).performClick();
		assertEquals("请输入正确股票代码或者简拼", AppRun.toast());
		field.setText("");
		AppRun.waitForText(prize.findViewById(R.id.prize_records_list), "五粮液");
		// Submitting must store one enregisters record for user 10002, with the codes in the order
		// they were added.
		prize.findViewById(R.id.submit_prize_records).performClick();
		AppRun.waitForToast("编辑成功");
		synchronized (AppRun.backend().store()) {
			assertEquals("[\"600519\",\"000858\"]",
					AppRun.backend().store().find("enregisters", "userid", 10002).getJSONArray("stocknos").toString());
		}

		// Opening the screen again must load the saved registration: the list shows the stocks,
		// and the screen offers 编辑 for the existing record.
		PrizeRecordsActivity again = open(personTab(), R.id.but_reword, PrizeRecordsActivity.class);
		AppRun.waitForText(again.findViewById(R.id.prize_records_list), "贵州茅台");
		assertTrue(AppRun.texts(again.getWindow().getDecorView()).contains("编辑"));
	}

	@Test
	public void collectionsOpenOneAndUncollectTheSelected() throws Exception {
		AppRun.logIn("lina@qq.com");
		MyCollectionActivity collections = open(personTab(), R.id.but_collection, MyCollectionActivity.class);
		// The list holds mixed kinds of collection, one per row, and row order follows the stored
		// collects array.
		ListView list = (ListView) collections.findViewById(R.id.collection_list);
		AppRun.waitForText(list, "万科股权之争全记录");
		assertTrue(AppRun.texts(list).contains("股东大会否决说明中小股东话语权在提升。"));

		list.getChildAt(1).performClick(); // the case
		Intent detail = AppRun.waitForStarted(collections, ExampleCreamWebActivity.class);
		// The case row must open the detail screen with id extra 801.
		assertEquals(801, detail.getIntExtra("id", 0));

		list.getChildAt(2).performLongClick(); // the clue: selection mode with it chosen
		// The send button's label counts the chosen items, one after the long click.
		assertEquals("取消收藏(1)", AppRun.textOf(collections, R.id.view_collection_select_send));
		collections.findViewById(R.id.view_collection_select_send).performClick();
		AppRun.waitForToast("删除成功");
		// The collects array keeps the two remaining entries, as type:id strings in their original
		// order.
		assertEquals("[\"0:801\",\"6:603\"]", user("lina@qq.com").getJSONArray("collects").toString());
		AppRun.waitUntil("the clue's row gone", () -> !AppRun.texts(list).contains("管理层的多元化诉求"));

		// 编辑, then 完成 with nothing chosen: edit mode ends, nothing is sent.
		collections.findViewById(R.id.rightText).performClick();
		// In edit mode with nothing chosen, the send button only ends edit mode: rightText returns
		// to 编辑 and the store still holds two entries.
		collections.findViewById(R.id.view_collection_select_send).performClick();
		assertEquals("编辑", AppRun.textOf(collections, R.id.rightText));
		assertEquals(2, user("lina@qq.com").getJSONArray("collects").length());

		// Ten clues more make two pages; with both loaded, coming back from one unchanged lists each once.
		synchronized (AppRun.backend().store()) {
			// Entries 3:201 to 3:210 are appended under the store lock, which makes twelve
			// collections: ten on the first page and two on the second.
			for (int id = 201; id <= 210; id++) {
				user("lina@qq.com").getJSONArray("collects").put("3:" + id);
			}
		}
		// Running onStart reloads the list from page one.
		InstrumentationRegistry.getInstrumentation().callActivityOnStart(collections);
		AppRun.listRow(list, "华润长期为第一大股东"); // page 1's last row, the list at its end
		// An idle scroll state with the list at its end triggers loading page 2, which adds the
		// last two rows for twelve in all.
		collections.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppRun.waitUntil("page 2 listed", () -> list.getAdapter().getCount() == 12);
		// After opening a row and running onStart again, the reload must replace the list rather
		// than append to it, so the adapter holds ten rows and not a page twice over.
		list.getChildAt(0).performClick();
		AppRun.waitForStarted(collections, ExampleCreamWebActivity.class);
		InstrumentationRegistry.getInstrumentation().callActivityOnStart(collections);
		AppRun.waitUntil("each collection once", () -> list.getAdapter().getCount() == 10);
	}

	@Test
	public void anEmptyCollectionListsTheFirstCollectedOnReturn() throws Exception {
		AppRun.logIn("wangqiang@sina.com");
		MyCollectionActivity collections = open(personTab(), R.id.but_collection, MyCollectionActivity.class);
		// 暂无收藏 is the empty-state text shown when the account has no collections.
		AppRun.waitForText(AppRun.root(collections), "暂无收藏");
		synchronized (AppRun.backend().store()) {
			user("wangqiang@sina.com").getJSONArray("collects").put("3:201");
		}
		// onStart reloads, so the entry added to the store must replace the empty state with a
		// list row.
		InstrumentationRegistry.getInstrumentation().callActivityOnStart(collections);
		AppRun.waitForText(collections.findViewById(R.id.collection_data_list), "华润长期为第一大股东");
		assertFalse(AppRun.texts(AppRun.root(collections)).contains("暂无收藏"));
	}

	@Test
	public void activityLogTabsAndComingBackFromAQuestionRefreshesIt() throws Exception {
		AppRun.logIn("zhangwei@163.com");
		CommentsLogActivity log = open(personTab(), R.id.but_log, CommentsLogActivity.class);
		ViewPager pager = (ViewPager) log.findViewById(R.id.comment_log_viewpagers);
		// Tab 0 lists the questions the account asked, tab 1 another list of questions, and tab 2
		// its answers, each prefixed with 原问题 and the question.
		AppRun.waitForText(pager.getChildAt(0), "格力被举牌的可能性有多大？");
		pager.setCurrentItem(1, false);
		AppRun.waitForText(pager, "茅台年底会不会分红超预期？");
		pager.setCurrentItem(2, false);
		AppRun.waitForText(pager, "原问题：银行股补涨行情还能走多远？");

		pager.setCurrentItem(0, false);
		ListView quiz = (ListView) pager.getChildAt(0).findViewById(R.id.ls_guiz_list);
		// For question 320 this field shows the answer count, which is 1 before the answer below
		// is added.
		TextView answers = (TextView) quiz.getChildAt(0).findViewById(R.id.item_issuelist_zan_count);
		assertEquals("1", answers.getText().toString());
		// The row's item click must open the question screen with a DailyheadBean whose question
		// id is 320.
		shadowOf(quiz).performItemClick(0);
		Intent question = AppRun.waitForStarted(log, IssueInsideActivity.class);
		assertEquals(320, ((com.cyleza.data.DailyheadBean) question.getSerializableExtra("data")).getQuestionid());
		// Meanwhile another user answers it; the question screen then returns RESULT_OK.
		JSONArray all = (JSONArray) AppRun.backend().store().value("answers");
		// Answer 599 to question 320 is appended directly to the store's answers array.
		synchronized (AppRun.backend().store()) {
			all.put(new JSONObject().put("answerid", 599).put("questionid", 320).put("userid", 10002)
					.put("answerdate", "2016-12-03 09:00:00").put("content", "举牌需要大量资金，概率不高。")
					.put("likes", new JSONArray()).put("isadopt", 0).put("images", new JSONArray()));
		}
		// The finally block removes the last element, the answer appended above, even when the
		// wait times out.
		try {
			// A RESULT_OK from the question screen must make the log reload, and the count then
			// shows 2.
			shadowOf(log).receiveResult(question, Activity.RESULT_OK, null);
			AppRun.waitUntil("two answers", () -> "2".equals(((TextView) quiz.getChildAt(0).findViewById(R.id.item_issuelist_zan_count)).getText().toString()));
		} finally {
			synchronized (AppRun.backend().store()) {
				all.remove(all.length() - 1);
			}
		}
		// lina answered a summary: it is listed with the summary as its root.
		AppRun.logIn("lina@qq.com");
		// Each login is followed by a new personal tab and a new log screen, so each screen lists
		// that account's own log.
		ViewPager lina = (ViewPager) open(personTab(), R.id.but_log, CommentsLogActivity.class).findViewById(R.id.comment_log_viewpagers);
		lina.setCurrentItem(2, false);
		// The list is found through the fragment the adapter returns for page 2.
		ListView linaAnswers = (ListView) ((FragmentPagerAdapter) lina.getAdapter()).getItem(2).getView().findViewById(R.id.ls_guiz_list);
		AppRun.listRow(linaAnswers, "原问题：品答：宝能系二度举牌后持股逼近30%");
		// wangqiang asked a depth question (isdepth 1): its row shows too.
		AppRun.logIn("wangqiang@sina.com");
		ViewPager wang = (ViewPager) open(personTab(), R.id.but_log, CommentsLogActivity.class).findViewById(R.id.comment_log_viewpagers);
		AppRun.listRow((ListView) wang.getChildAt(0).findViewById(R.id.ls_guiz_list), "茅台一批价站上900元后，明年提价的概率有多大？");
	}

	@Test
	public void anEmptyActivityLogTabListsAQuestionAskedMeanwhile() throws Exception {
		AppRun.logIn("wangfang@sina.com");
		// The log screen is built directly from an empty intent, not reached through the personal
		// tab.
		ViewPager pager = (ViewPager) AppRun.open(CommentsLogActivity.class, new Intent()).findViewById(R.id.comment_log_viewpagers);
		// The first tab's fragment view is kept so the same view can be searched again after the
		// tab switches.
		android.view.View quiz = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
		AppRun.waitForText(quiz, "暂无记录");
		synchronized (AppRun.backend().store()) {
			((JSONArray) AppRun.backend().store().value("questions")).put(new JSONObject().put("questionid", 399).put("stockno", "000002")
					.put("userid", 10011).put("questiondate", "2016-12-03 09:00:00").put("content", "万科的销售回款还稳吗？").put("title", "")
					.put("htmlcontent", "").put("rewardpoints", 0).put("commandscore", 0).put("isdepth", 0).put("fromsource", 0)
					.put("quoteid", 0).put("images", new JSONArray()).put("likes", new JSONArray()).put("followers", new JSONArray()));
		}
		// Back on the tab after another one, it loads again and lists the question.
		pager.setCurrentItem(1, false);
		// Both switches skip smooth scrolling, so each page change happens at once.
		pager.setCurrentItem(0, false);
		AppRun.waitForText(quiz, "万科的销售回款还稳吗？");
	}
}
