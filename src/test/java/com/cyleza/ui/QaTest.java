/*
 * Robolectric tests cover the question-and-answer screens against the in-process backend: they
 * build activities from intents, tap views found by their shown text, and check both the screens
 * and the JSON store. tap finds the first visible TextView holding the text, then walks up its
 * parents and performs either a list item click or a view click, whichever it meets first; row
 * climbs to the list row the same way. When one screen starts another, the test captures the
 * started intent, builds the target from it and hands its result back with receiveResult, so each
 * hop is driven by hand. Points and store records are read in blocks synchronized on the store.
 */
package com.cyleza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyleza.AppRun;
import com.cyleza.R;
import com.cyleza.data.DailyheadBean;
import com.cyleza.data.StocknoQuestionBean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Questions and answers: the home feeds, today's finds, ask, a question's detail, answer, summaries, profiles. */
@RunWith(RobolectricTestRunner.class)
public class QaTest {

	/**
	 * Same setup as the other screen tests: the backend accessor is called before freshApp, and
	 * each test logs in itself where it needs to.
	 */
	@Before
	public void startBackend() {
		AppRun.backend();
		AppRun.freshApp();
	}

	/** Taps the shown text: the nearest clickable view holding it, or its row in a list. */
	private static void tap(View root, String text) {
		// The view that holds the text must be visible, or the assertion fails naming the text.
		View v = find(root, text);
		assertNotNull("\"" + text + "\" not shown", v);
		// The walk goes from the text's own view upward and stops where the parent is no longer a
		// View, at the window root.
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			// A view whose parent is an AdapterView is a row, so the list's item click is run with
			// its position and id; that reaches the list's item listener, which a click on the row
			// view itself would not.
			if (p.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p.getParent();
				int pos = list.getPositionForView(p);
				list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
				return;
			}
			// Otherwise the nearest view with a click listener is clicked, which may be the text
			// view itself.
			if (p.hasOnClickListeners()) {
				p.performClick();
				return;
			}
		}
		// Reached when neither a list row nor a clickable view lies on the path to the root.
		throw new AssertionError("nothing to tap at \"" + text + "\"");
	}

	/**
	 * Searches depth first, children in index order, and returns the first match. A view that is
	 * not VISIBLE cuts off its whole subtree, so text in hidden or gone layouts never matches. A
	 * match is substring containment, and EditText counts as a TextView.
	 */
	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void todaysFindsPageOnScrollAndOpenAQuestion() {
		TodayfoundActivity finds = Robolectric.buildActivity(TodayfoundActivity.class).setup().get();
		AppRun.waitForText(AppRun.root(finds), "茅台提价逻辑深度梳理");
		RecyclerView list = (RecyclerView) finds.findViewById(R.id.todayfound_list);
		// A very large scroll reaches the list's end, which loads the next page whose entry is
		// awaited below.
		list.smoothScrollBy(0, 100000);
		AppRun.waitForText(AppRun.root(finds), "平安银行：银行股补涨行情还能走多远");

		tap(AppRun.root(finds), "平安银行：银行股补涨行情还能走多远");
		Intent detail = AppRun.waitForStarted(finds, IssueInsideActivity.class);
		IssueInsideActivity issue = AppRun.open(IssueInsideActivity.class, detail);
		// The question screen built from the captured intent must load and show the question's
		// answers.
		AppRun.waitForText(AppRun.root(issue), "估值修复空间有限，更多是跷跷板行情。");
	}

	@Test
	public void aFindOfAnAbnormalMoveOpensItsSummaryAndReplies() {
		TodayfoundActivity finds = Robolectric.buildActivity(TodayfoundActivity.class).setup().get();
		AppRun.waitForText(AppRun.root(finds), "万科A涨停：宝能系再度举牌");
		tap(AppRun.root(finds), "万科A涨停：宝能系再度举牌");
		// A find made from an abnormal move opens AbnormalidInnerActivity, not the question
		// screen, and shows the summary's replies.
		Intent inner = AppRun.waitForStarted(finds, AbnormalidInnerActivity.class);
		AbnormalidInnerActivity summary = AppRun.open(AbnormalidInnerActivity.class, inner);
		AppRun.waitForText(AppRun.root(summary), "同意，另外还要看监管对险资举牌的态度。");
	}

	@Test
	public void answerAQuestionShowsInItsDetail() {
		AppRun.logIn("lina@qq.com");
		// type 0, the question text in restore and id 313 make the screen answer question 313.
		Intent intent = new Intent().putExtra("type", 0).putExtra("restore", "平安的科技板块能否单独估值？").putExtra("id", 313);
		SendRestoreActivity send = AppRun.open(SendRestoreActivity.class, intent);
		((EditText) send.findViewById(R.id.et_content_quiz_restore_send)).setText("陆金所估值可以参考同业。");
		send.findViewById(R.id.but_send_quiz_restore_send).performClick();
		AppRun.waitForToast("提交成功");
		// The stored answer must carry question 313 and the logged-in user's id, 10002.
		synchronized (AppRun.backend().store()) {
			JSONObject a = AppRun.backend().store().find("answers", "content", "陆金所估值可以参考同业。");
			assertEquals(313, a.optInt("questionid"));
			assertEquals(10002, a.optInt("userid"));
		}
	}

	/** A picture attached to an answer is still sent after the screen is recreated (as while the camera is open). */
	@Test
	public void answerKeepsItsPictureWhenTheScreenIsRecreated() throws Exception {
		AppRun.logIn("lina@qq.com");
		// Built through a controller so the same activity can be recreated later in the test.
		ActivityController<SendRestoreActivity> screen = Robolectric.buildActivity(SendRestoreActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SendRestoreActivity.class).putExtra("restore", "x").putExtra("id", 313)).setup();
		// bandiZhao() starts an activity for result; its intent is taken from the shadow below and
		// answered with a file URI.
		screen.get().bandiZhao();
		// A 20×20 PNG in the cache directory is the picture handed back as the result.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(screen.get()).receiveResult(shadowOf(screen.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(f)));
		// recreate() destroys and rebuilds the activity, so the picked picture must be kept in its
		// saved state for the answer to carry one image.
		SendRestoreActivity send = screen.recreate().get();
		((EditText) send.findViewById(R.id.et_content_quiz_restore_send)).setText("附图为证。");
		send.findViewById(R.id.but_send_quiz_restore_send).performClick();
		AppRun.waitForToast("提交成功");
		synchronized (AppRun.backend().store()) {
			assertEquals(1, AppRun.backend().store().find("answers", "content", "附图为证。").getJSONArray("images").length());
		}
	}

	@Test
	public void answerWithNoTextIsRefused() {
		AppRun.logIn("lina@qq.com");
		Intent intent = new Intent().putExtra("type", 0).putExtra("restore", "x").putExtra("id", 313);
		SendRestoreActivity send = AppRun.open(SendRestoreActivity.class, intent);
		send.findViewById(R.id.but_send_quiz_restore_send).performClick();
		// The toast is read at once, so an empty answer is refused on the screen before any
		// request.
		assertEquals("内容不能为空", AppRun.toast());
	}

	@Test
	public void askWithNoTextOrNoStockIsRefused() throws Exception {
		AppRun.logIn("zhangwei@163.com");
		SendQuizActivity ask = AppRun.open(SendQuizActivity.class, new Intent());
		// Content is checked before the stock: with both empty, the content toast comes first.
		ask.findViewById(R.id.but_send_quiz_send).performClick();
		assertEquals("内容不能为空", AppRun.toast());
		((EditText) ask.findViewById(R.id.et_content_quiz_send)).setText("有问题");
		ask.findViewById(R.id.but_send_quiz_send).performClick();
		assertEquals("股票代码不能为空", AppRun.toast());
		// A picked stock typed over is refused, not asked about.
		AppRun.fillStockTable();
		AutoCompleteTextView stock = (AutoCompleteTextView) ask.findViewById(R.id.complete_send_quiz_stock);
		stock.setText("600519");
		AppRun.waitUntil("suggestions", () -> stock.getAdapter().getCount() > 0);
		// The listener is called directly with position 0 and null views, as a tap on the first
		// suggestion.
		stock.getOnItemClickListener().onItemClick(null, null, 0, 0);
		// Picking a stock shows a dialog; once it has closed, the pick has been handled.
		AppRun.waitUntil("the stock's clue count", () -> !ShadowDialog.getLatestDialog().isShowing());
		// Typing another code over the picked stock without picking it again must be refused with
		// the toast, and nothing is asked.
		stock.setText("000858");
		ask.findViewById(R.id.but_send_quiz_send).performClick();
		assertEquals("请输入股票代码，点击检索股票码", AppRun.toast());
	}
	@Test
	public void aCommunitysQuestionsOpenTheirDetailAndItsAskButtonOpensAsk() {
		AppRun.logIn("lina@qq.com");
		// The screen reads the community id and name from the extras "communityid" and
		// "communityname".
		Intent intent = new Intent().putExtra("type", 0).putExtra("communityid", 402).putExtra("communityname", "消费白马圈");
		IssueListActivity community = AppRun.open(IssueListActivity.class, intent);
		AppRun.waitForText(AppRun.root(community), "格力被举牌的可能性有多大？");
		// The add button must start the ask screen, passing the id on under the key "communityId".
		community.findViewById(R.id.right_add_image).performClick();
		Intent ask = AppRun.waitForStarted(community, SendQuizActivity.class);
		assertEquals(402, ask.getIntExtra("communityId", 0));

		tap(AppRun.root(community), "格力被举牌的可能性有多大？");
		Intent detail = AppRun.waitForStarted(community, IssueInsideActivity.class);
		IssueInsideActivity issue = AppRun.open(IssueInsideActivity.class, detail);
		AppRun.waitForText(AppRun.root(issue), "股权分散且现金多，被举牌的可能性不小。");
		// The logged-in account already follows question 320, so this tap unfollows it and leaves
		// only 10001 among the followers.
		issue.findViewById(R.id.issue_inside_attention).performClick();
		AppRun.waitForToast("取消关注成功");
		synchronized (AppRun.backend().store()) {
			JSONObject q = AppRun.backend().store().find("questions", "questionid", 320);
			assertEquals("[10001]", q.optJSONArray("followers").toString());
		}
	}

	/** A visitor asking in a community is offered login there, on the second community he opens too. */
	@Test
	public void aVisitorAskingInASecondCommunityIsOfferedLoginThere() {
		// Two passes, each building, using and destroying its own community screen.
		for (int i = 0; i < 2; i++) {
			ActivityController<IssueListActivity> community = Robolectric.buildActivity(IssueListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
					IssueListActivity.class).putExtra("type", 0).putExtra("communityid", 402).putExtra("communityname", "消费白马圈")).setup();
			community.get().findViewById(R.id.right_add_image).performClick();
			// The dialog's base context must be the community screen of the current pass, not the
			// one destroyed in the previous pass.
			assertSame(community.get(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
			community.pause().stop().destroy();
		}
	}

	@Test
	public void buyingTheTopSlotTakesPointsAndReleasingItGivesThemBack() {
		AppRun.logIn("zhangwei@163.com");
		// Points are read before buying, so the test can check the cost and the refund against
		// them.
		int points = QaApiPoints(10001);
		SendQuizActivity ask = AppRun.open(SendQuizActivity.class, new Intent().putExtra("stockname", "五粮液").putExtra("stockon", "000858"));
		// Buying the top slot shows a dialog saying 100 points were taken, and the store's
		// topholders list holds the user.
		ask.findViewById(R.id.send_quiz_top).performClick();
		AppRun.waitUntil("the points taken", () -> dialogSays("已经扣除100积分"));
		synchronized (AppRun.backend().store()) {
			assertEquals("[10001]", AppRun.backend().store().value("topholders").toString());
		}
		assertEquals(points - 100, QaApiPoints(10001));
		ShadowDialog.getLatestDialog().dismiss();
		// A second tap warns that the slot will be lost; the dialog's btn_cancle_dialog button
		// releases it.
		ask.findViewById(R.id.send_quiz_top).performClick();
		assertTrue(dialogSays("失去置顶名额"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancle_dialog).performClick();
		AppRun.waitForToast("取消置顶成功");
		synchronized (AppRun.backend().store()) {
			assertEquals("[]", AppRun.backend().store().value("topholders").toString());
		}
		// Releasing the slot gives back the full 100, so the points match the starting value
		// again.
		assertEquals(points, QaApiPoints(10001));
	}

	@Test
	public void anotherUsersProfileFollowAndFans() {
		AppRun.logIn("zhangwei@163.com");
		// The profile screen takes the user id as a string extra.
		PersonalDetailActivity profile = AppRun.open(PersonalDetailActivity.class, new Intent().putExtra("userid", "10002"));
		AppRun.waitForText(AppRun.root(profile), "李娜");
		// Her questions and answers hold a deep question (title above its text), her watch list the price ratios.
		FragmentPagerAdapter tabs = (FragmentPagerAdapter) ((ViewPager) profile.findViewById(R.id.personal_viewpagers)).getAdapter();
		// Pages are read through the adapter's fragments: tab 0 lists questions and answers, tab 1
		// the watch list.
		AppRun.listRow((ListView) tabs.getItem(0).getView().findViewById(R.id.personal_view), "茅台提价逻辑深度梳理");
		((ViewPager) profile.findViewById(R.id.personal_viewpagers)).setCurrentItem(1, false);
		AppRun.listRow((ListView) tabs.getItem(1).getView().findViewById(R.id.personal_view), "-2.12");
		AppRun.waitForText(AppRun.root(profile), "+关注");
		// Following turns +关注 into 已关注, and the account then appears in the profile's fans list.
		tap(AppRun.root(profile), "+关注");
		AppRun.waitForText(AppRun.root(profile), "已关注");
		profile.findViewById(R.id.fans_layout).performClick();
		PersonalAttentionActivity fans = AppRun.open(PersonalAttentionActivity.class, AppRun.waitForStarted(profile, PersonalAttentionActivity.class));
		AppRun.waitForText(AppRun.root(fans), "张伟看盘");

		// On the account's own profile the follow control is INVISIBLE.
		PersonalDetailActivity own = AppRun.open(PersonalDetailActivity.class, new Intent().putExtra("userid", "10001"));
		assertEquals(View.INVISIBLE, own.findViewById(R.id.attention).getVisibility());
	}

	/** The 每日头条 tab from the start: its four feeds, the today's-find header, the reminder banner and the guide. */
	@Test
	@Config(qualifiers = "h3000dp")
	public void homeTabFeedsBannerGuideAndRowsOpenTheirPages() {
		AppRun.logIn("zhangwei@163.com");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// The home screen is the tab that MainTabActivity shows first, read from its local
		// activity manager.
		NewMainActivity home = (NewMainActivity) main.getLocalActivityManager().getCurrentActivity();
		View root = AppRun.root(home);
		AppRun.waitForText(root, "格力被举牌的可能性有多大？");
		AppRun.waitForText(root, "茅台提价逻辑深度梳理");
		// The reminder banner shows the count of new abnormal-move reminders, and tapping it opens
		// CustomizeActivity.
		AppRun.waitForText(root, "您有4条新的异动提醒，点击查看");
		tap(root, "您有4条新的异动提醒");
		AppRun.waitForStarted(home, CustomizeActivity.class);

		// The first focus gain shows the guide dialog. After a click on its content, a second
		// focus gain must not show another, so the latest dialog stays the same one.
		home.onWindowFocusChanged(true);
		Dialog guide = ShadowDialog.getLatestDialog();
		assertTrue(AppRun.texts(guide.getWindow().getDecorView()).contains("左右滑动切换栏目"));
		guide.getWindow().getDecorView().findViewById(android.R.id.content).performClick();
		home.onWindowFocusChanged(true);
		assertEquals(guide, ShadowDialog.getLatestDialog());

		tap(root, "格力被举牌的可能性有多大？");
		assertEquals(320, ((DailyheadBean) AppRun.waitForStarted(home, IssueInsideActivity.class).getSerializableExtra("data")).getQuestionid());
		// The second top entry opens the summary screen with summary 3501, and the third opens the
		// web screen with its page URL.
		home.findViewById(R.id.issue_list_all_top_tow).performClick();
		Intent move = AppRun.waitForStarted(home, AbnormalidInnerActivity.class);
		assertEquals(3501, ((StocknoQuestionBean) move.getSerializableExtra("data")).getSummaryid());
		home.findViewById(R.id.issue_list_all_top_three).performClick();
		assertEquals("https://api.quotes.example/h5/study/811", AppRun.waitForStarted(home, ExampleCreamWebActivity.class).getStringExtra("url"));

		ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
		String[] shown = { "平安的科技板块能否单独估值？", "茅台的预收款变化能说明什么？", "东方财富的天天基金销售额增速如何？" };
		// Each feed tab must show its own question and must not list the one paired with it in
		// this array.
		String[] notShown = { "东方财富的天天基金销售额增速如何？", "东方财富的天天基金销售额增速如何？", "格力被举牌的可能性有多大？" };
		for (int tab = 1; tab <= 3; tab++) {
			pager.setCurrentItem(tab);
			View feed = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
			AppRun.waitForText(feed, shown[tab - 1]);
			assertTrue(!AppRun.texts(feed).contains(notShown[tab - 1]));
		}
	}

	/** A summary as TodayfoundActivity and IssueListAllFragment open it: sort its replies, reply, quote-reply. */
	@Test
	@Config(qualifiers = "h3000dp")
	public void aSummarySortsItsRepliesAndTakesAReplyAndAQuoteReply() {
		AppRun.logIn("zhangwei@163.com");
		// The bean is filled with the fields a feed would set for summary 3501 and its two
		// replies.
		StocknoQuestionBean bean = new StocknoQuestionBean();
		bean.setABean(true);
		bean.setSummaryid(3501);
		bean.setAsummarycontent("品答：宝能系二度举牌后持股逼近30%，控制权之争进入关键期，短期股价仍由资金博弈主导。");
		bean.setAanswercount(2);
		Intent intent = new Intent().putExtra("stockname", "万科A").putExtra("stockno", "000002").putExtra("data", bean);
		AbnormalidInnerActivity summary = AppRun.open(AbnormalidInnerActivity.class, intent);
		View root = AppRun.root(summary);
		AppRun.waitForText(root, "同意，另外还要看监管对险资举牌的态度。");
		String shown = AppRun.texts(root);
		// AppRun.texts separates the texts with newlines, so the summary's heading and time are
		// checked as one run.
		assertTrue(shown, shown.contains("调研总结\n2016-11-08 14:00\n") && shown.contains(bean.getAsummarycontent()));
		// In the default order the reply of the answer being quoted later is listed above the
		// logged-in... account's other reply.
		assertTrue(shown.contains("全部回答(2)") && shown.indexOf("价值投资老王\n") < shown.indexOf("李娜\n"));

		// Choosing the sort dialog's but_loc item switches to recommendation order, which reverses
		// the two replies.
		tap(root, "按时间排序");
		ShadowDialog.getLatestDialog().findViewById(R.id.but_loc).performClick();
		AppRun.waitForText(root, "按推荐度排序");
		shown = AppRun.texts(root);
		assertTrue(shown.indexOf("李娜\n") < shown.indexOf("价值投资老王\n"));

		tap(root, "我要回复");
		// The plain reply must answer the summary itself, id 3501.
		assertEquals(3501, AppRun.waitForStarted(summary, SendRestoreActivity.class).getIntExtra("id", 0));
		// A quote reply on a reply row must answer that reply, id 524.
		row(root, "同意，另外还要看").findViewById(R.id.item_inside_comment_answercount_tv).performClick();
		Intent quote = AppRun.waitForStarted(summary, SendRestoreActivity.class);
		assertEquals(524, quote.getIntExtra("id", 0));
		// The captured intent is copied, so building the send screen leaves the intent used for
		// receiveResult below unchanged.
		SendRestoreActivity send = AppRun.open(SendRestoreActivity.class, new Intent(quote));
		((EditText) send.findViewById(R.id.et_content_quiz_restore_send)).setText("监管态度已经明朗。");
		send.findViewById(R.id.but_send_quiz_restore_send).performClick();
		AppRun.waitForToast("提交成功");
		// Handing RESULT_OK back to the summary must reload it. The new reply shows its text, then
		// //@ and the quoted author and text, and the count rises to 3.
		shadowOf(summary).receiveResult(quote, Activity.RESULT_OK, null);
		AppRun.waitForText(root, "监管态度已经明朗。//@价值投资老王：同意，另外还要看监管对险资举牌的态度。");
		AppRun.waitForText(root, "全部回答(3)");
	}

	/** The row of a list under root that shows text. */
	private static View row(View root, String text) {
		View v = find(root, text);
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	@Test
	public void aVisitorsHomeTabAsksHimToLogInOnHisOwnFeeds() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		NewMainActivity home = (NewMainActivity) main.getLocalActivityManager().getCurrentActivity();
		ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
		// The second and third home tabs are personal feeds, and for a visitor each shows the
		// login prompt.
		for (int tab = 2; tab <= 3; tab++) {
			pager.setCurrentItem(tab);
			AppRun.waitForText(((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView(), "尚未登录，请登录后再试");
		}
	}

	/** Ask quoting a clue picked in InviteActivity and inviting a stock friend picked there; the question heads the feed. */
	@Test
	public void askQuotingAPickedClueAndInvitingAStockFriendThenItHeadsTheFeed() {
		AppRun.logIn("zhangwei@163.com");
		SendQuizActivity ask = AppRun.open(SendQuizActivity.class, new Intent().putExtra("stockname", "格力电器").putExtra("stockon", "000651"));
		// Picking a clue goes through InviteActivity: tv_clew_cite sets its result, which is then
		// handed back to the ask screen by hand.
		ask.findViewById(R.id.tv_send_quiz_cite_one).performClick();
		Intent pickClue = AppRun.waitForStarted(ask, InviteActivity.class);
		InviteActivity clues = AppRun.open(InviteActivity.class, new Intent(pickClue));
		AppRun.waitForText(AppRun.root(clues), "方案调整后的看点");
		row(AppRun.root(clues), "方案调整后的看点").findViewById(R.id.tv_clew_cite).performClick();
		shadowOf(ask).receiveResult(pickClue, shadowOf(clues).getResultCode(), shadowOf(clues).getResultIntent());
		AppRun.waitForText(AppRun.root(ask), "引用线索：方案调整后的看点");

		tap(AppRun.root(ask), "邀请股友");
		Intent pickFriends = AppRun.waitForStarted(ask, InviteActivity.class);
		InviteActivity friends = AppRun.open(InviteActivity.class, new Intent(pickFriends));
		AppRun.waitForText(AppRun.root(friends), "李娜");
		// A row click chooses a friend, and the send button sets the result with the choice.
		row(AppRun.root(friends), "李娜").performClick();
		friends.findViewById(R.id.view_guyou_select_send).performClick();
		shadowOf(ask).receiveResult(pickFriends, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
		AppRun.waitForText(AppRun.root(ask), "已邀请1人");

		((EditText) ask.findViewById(R.id.et_content_quiz_send)).setText("格力的多元化会拖累空调主业吗？");
		ask.findViewById(R.id.but_send_quiz_send).performClick();
		AppRun.waitForToast("提交成功");
		synchronized (AppRun.backend().store()) {
			JSONObject q = AppRun.backend().store().find("questions", "content", "格力的多元化会拖累空调主业吗？");
			// The stored question must quote clue 206 and list user 10002 as the invited user.
			assertEquals("206 10002", q.optInt("quoteid") + " " + q.optString("askedusers"));
		}
		// A new home screen is built, so the feed is loaded fresh and includes the new question.
		View feed = AppRun.root(Robolectric.buildActivity(NewMainActivity.class).setup().get());
		AppRun.waitForText(feed, "格力的多元化会拖累空调主业吗？\n引用线索：方案调整后的看点");
		// Child 0 of the feed is taken by the header, so the newest question has to be at child 1.
		View firstRow = ((RecyclerView) feed.findViewById(R.id.issue_list_all_view)).getChildAt(1);
		assertTrue(AppRun.texts(firstRow).contains("格力的多元化会拖累空调主业吗？"));
	}

	/** The asker likes an answer to his question and adopts it; its author gets the reward. */
	@Test
	public void theAskerLikesAndAdoptsAnAnswer() {
		AppRun.logIn("zhangwei@163.com");
		// Question 302 was asked by 10001, the logged-in account, so adopting is offered.
		IssueInsideActivity issue = AppRun.open(IssueInsideActivity.class, question(302, 10001));
		View root = AppRun.root(issue);
		AppRun.waitForText(root, "监管表态收紧后短期情绪会降温");
		row(root, "监管表态收紧后").findViewById(R.id.item_inside_comment_likecount_tv).performClick();
		AppRun.waitForToast("点赞成功");
		// A second like is refused at once with a toast, without a request.
		row(root, "监管表态收紧后").findViewById(R.id.item_inside_comment_likecount_tv).performClick();
		assertEquals("已经赞过啦", AppRun.toast());
		// Points are taken from the answer's author, 10003, before adopting, to check the reward
		// of 20.
		int points = QaApiPoints(10003);
		tap(root, "采纳");
		// In the adopt dialog, btn_cancle_dialog is the button that confirms the adoption.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancle_dialog).performClick();
		AppRun.waitForToast("采纳成功");
		AppRun.waitForText(root, "已采纳");
		synchronized (AppRun.backend().store()) {
			JSONObject a = AppRun.backend().store().find("answers", "answerid", 503);
			// The answer is marked adopted and its likes hold only the asker.
			assertEquals("1 [10001]", a.optInt("isadopt") + " " + a.optJSONArray("likes"));
		}
		assertEquals(points + 20, QaApiPoints(10003));
	}

	@Test
	public void theAdoptDialogNamesTheAuthorOfTheAnswerTapped() {
		AppRun.logIn("lina@qq.com");
		// Question 301 was asked by the logged-in account, 10002, so every answer row offers 采纳.
		IssueInsideActivity issue = AppRun.open(IssueInsideActivity.class, question(301, 10002));
		ListView answers = (ListView) issue.findViewById(R.id.issue_inside_comment_list);
		// tap searches only inside the row that listRow returns, so each dialog belongs to the row
		// that was tapped.
		tap(AppRun.listRow(answers, "管理层可以推动"), "采纳");
		assertTrue(dialogSays("是否采纳价值投资老王的回答？"));
		// The first dialog is closed before the second row is tried, so the latest dialog checked
		// next is a new one.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog).performClick();
		tap(AppRun.listRow(answers, "关注深铁重组方案"), "采纳");
		assertTrue(dialogSays("是否采纳张伟看盘的回答？"));
	}

	@Test
	public void aVisitorMayNotAdoptAndHisLikeIsRefused() {
		IssueInsideActivity issue = AppRun.open(IssueInsideActivity.class, question(302, 10001));
		View root = AppRun.root(issue);
		AppRun.waitForText(root, "监管表态收紧后短期情绪会降温");
		// A visitor sees no adopt control, and his like is refused by the backend, which is why
		// that toast is awaited.
		assertTrue(!AppRun.texts(root).contains("采纳"));
		row(root, "监管表态收紧后").findViewById(R.id.item_inside_comment_likecount_tv).performClick();
		AppRun.waitForToast("点赞失败");
	}

	/**
	 * False when no dialog has been shown yet or the latest one is already closed.
	 */
	private static boolean dialogSays(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && AppRun.texts(dialog.getWindow().getDecorView()).contains(text);
	}

	/** A question as the feeds hand it to IssueInsideActivity. */
	private static Intent question(int id, int asker) {
		DailyheadBean bean = new DailyheadBean();
		bean.setQuestionid(id);
		bean.setUserid(asker);
		return new Intent().putExtra("data", bean).putExtra("stockname", "万科A").putExtra("stockno", "000002");
	}

	/**
	 * Points are keyed by the user id as a string, and optInt gives 0 for an account with no
	 * entry.
	 */
	private static int QaApiPoints(int userid) {
		synchronized (AppRun.backend().store()) {
			return ((JSONObject) AppRun.backend().store().value("points")).optInt(String.valueOf(userid));
		}
	}
}
