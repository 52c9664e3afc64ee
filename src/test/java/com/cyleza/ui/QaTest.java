package com.cyleza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyleza.AppRun;
import com.cyleza.R;
import com.cyleza.data.DailyheadBean;
import com.cyleza.data.StocknoQuestionBean;
import com.cyleza.data.User;
import com.cyleza.data.UserService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Questions and answers: the home feeds, today's finds, ask, a question's detail, answer, summaries, profiles. */
@RunWith(RobolectricTestRunner.class)
public class QaTest {

	@Before
	public void startBackend() {
		AppRun.backend();
		AppRun.freshApp();
	}

	/** Sets the seed user as the app does after a login (UserService.saveBaseInfo). */
	private static void logIn(int userid, String name, String alias, String openid, String token) {
		User user = new User();
		user.setUserid(userid);
		user.setName(name);
		user.setAlias(alias);
		user.setOpenid(openid);
		user.setAccess_token(token);
		user.setUserimg("");
		user.setMobile("");
		user.setPass("");
		user.setVisitor(false);
		UserService.newInstance(RuntimeEnvironment.getApplication()).saveBaseInfo(user);
	}

	private static void logInZhangwei() {
		logIn(10001, "zhangwei@163.com", "张伟看盘", "o8f2a61c0d1e4b7a", "t-10001-5d7e9a3c");
	}

	private static void logInLina() {
		logIn(10002, "lina@qq.com", "李娜", "o3b9c27e51f04d88", "t-10002-8a1f4c6e");
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** Taps the shown text: the nearest clickable view holding it, or its row in a list. */
	private static void tap(View root, String text) {
		View v = find(root, text);
		assertNotNull("\"" + text + "\" not shown", v);
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			if (p.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p.getParent();
				int pos = list.getPositionForView(p);
				list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
				return;
			}
			if (p.hasOnClickListeners()) {
				p.performClick();
				return;
			}
		}
		throw new AssertionError("nothing to tap at \"" + text + "\"");
	}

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

	private static void idle(int millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Idles until the activity starts another, and returns that intent. */
	private static Intent nextStarted(Activity a) {
		long end = System.currentTimeMillis() + 10000;
		Intent next;
		while ((next = shadowOf(a).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			idle(50);
		}
		assertNotNull("nothing started", next);
		return next;
	}

	/** The text of the latest toast (the app's own toasts are a view with toast_text). */
	private static String toast() {
		if (ShadowToast.getLatestToast() == null) {
			return null;
		}
		View view = ShadowToast.getLatestToast().getView();
		return view == null ? ShadowToast.getTextOfLatestToast() : ((TextView) view.findViewById(R.id.toast_text)).getText().toString();
	}

	private static void waitForToast(String text) {
		long end = System.currentTimeMillis() + 10000;
		while (!text.equals(toast()) && System.currentTimeMillis() < end) {
			idle(50);
		}
		assertEquals(text, toast());
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	@Test
	public void todaysFindsPageOnScrollAndOpenAQuestion() {
		TodayfoundActivity finds = Robolectric.buildActivity(TodayfoundActivity.class).setup().get();
		AppRun.waitForText(root(finds), "茅台提价逻辑深度梳理");
		RecyclerView list = (RecyclerView) finds.findViewById(R.id.todayfound_list);
		list.smoothScrollBy(0, 100000);
		AppRun.waitForText(root(finds), "平安银行：银行股补涨行情还能走多远");

		tap(root(finds), "平安银行：银行股补涨行情还能走多远");
		Intent detail = nextStarted(finds);
		assertEquals(IssueInsideActivity.class.getName(), detail.getComponent().getClassName());
		IssueInsideActivity issue = open(IssueInsideActivity.class, detail);
		AppRun.waitForText(root(issue), "估值修复空间有限，更多是跷跷板行情。");
	}

	@Test
	public void aFindOfAnAbnormalMoveOpensItsSummaryAndReplies() {
		TodayfoundActivity finds = Robolectric.buildActivity(TodayfoundActivity.class).setup().get();
		AppRun.waitForText(root(finds), "万科A涨停：宝能系再度举牌");
		tap(root(finds), "万科A涨停：宝能系再度举牌");
		Intent inner = nextStarted(finds);
		assertEquals(AbnormalidInnerActivity.class.getName(), inner.getComponent().getClassName());
		AbnormalidInnerActivity summary = open(AbnormalidInnerActivity.class, inner);
		AppRun.waitForText(root(summary), "同意，另外还要看监管对险资举牌的态度。");
	}

	@Test
	public void answerAQuestionShowsInItsDetail() {
		logInLina();
		Intent intent = new Intent().putExtra("type", 0).putExtra("restore", "平安的科技板块能否单独估值？").putExtra("id", 313);
		SendRestoreActivity send = open(SendRestoreActivity.class, intent);
		((EditText) send.findViewById(R.id.et_content_quiz_restore_send)).setText("陆金所估值可以参考同业。");
		send.findViewById(R.id.but_send_quiz_restore_send).performClick();
		waitForToast("提交成功");
		synchronized (AppRun.backend().store()) {
			JSONObject a = AppRun.backend().store().find("answers", "content", "陆金所估值可以参考同业。");
			assertEquals(313, a.optInt("questionid"));
			assertEquals(10002, a.optInt("userid"));
		}
	}

	@Test
	public void answerWithNoTextIsRefused() {
		logInLina();
		Intent intent = new Intent().putExtra("type", 0).putExtra("restore", "x").putExtra("id", 313);
		SendRestoreActivity send = open(SendRestoreActivity.class, intent);
		send.findViewById(R.id.but_send_quiz_restore_send).performClick();
		assertEquals("内容不能为空", toast());
	}

	@Test
	public void askAQuestionThenItHeadsTheFeed() {
		logInZhangwei();
		Intent intent = new Intent().putExtra("stockname", "五粮液").putExtra("stockon", "000858");
		SendQuizActivity ask = open(SendQuizActivity.class, intent);
		((EditText) ask.findViewById(R.id.et_content_quiz_send)).setText("五粮液的直销占比能提到多少？");
		ask.findViewById(R.id.but_send_quiz_send).performClick();
		waitForToast("提交成功");
		synchronized (AppRun.backend().store()) {
			JSONObject q = AppRun.backend().store().find("questions", "content", "五粮液的直销占比能提到多少？");
			assertEquals("000858", q.optString("stockno"));
			assertEquals(10001, q.optInt("userid"));
		}
	}

	@Test
	public void askWithNoTextOrNoStockIsRefused() {
		logInZhangwei();
		SendQuizActivity ask = open(SendQuizActivity.class, new Intent());
		ask.findViewById(R.id.but_send_quiz_send).performClick();
		assertEquals("内容不能为空", toast());
		((EditText) ask.findViewById(R.id.et_content_quiz_send)).setText("有问题");
		ask.findViewById(R.id.but_send_quiz_send).performClick();
		assertEquals("股票代码不能为空", toast());
	}
	@Test
	public void aCommunitysQuestionsOpenTheirDetailAndItsAskButtonOpensAsk() {
		logInLina();
		Intent intent = new Intent().putExtra("type", 0).putExtra("communityid", 402).putExtra("communityname", "消费白马圈");
		IssueListActivity community = open(IssueListActivity.class, intent);
		AppRun.waitForText(root(community), "格力被举牌的可能性有多大？");
		community.findViewById(R.id.right_add_image).performClick();
		Intent ask = nextStarted(community);
		assertEquals(SendQuizActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals(402, ask.getIntExtra("communityId", 0));

		tap(root(community), "格力被举牌的可能性有多大？");
		Intent detail = nextStarted(community);
		assertEquals(IssueInsideActivity.class.getName(), detail.getComponent().getClassName());
		IssueInsideActivity issue = open(IssueInsideActivity.class, detail);
		AppRun.waitForText(root(issue), "股权分散且现金多，被举牌的可能性不小。");
		issue.findViewById(R.id.issue_inside_attention).performClick();
		waitForToast("取消关注成功");
		synchronized (AppRun.backend().store()) {
			JSONObject q = AppRun.backend().store().find("questions", "questionid", 320);
			assertEquals("[10001]", q.optJSONArray("followers").toString());
		}
	}

	@Test
	public void buyingTheTopSlotTakesPointsAndReleasingItGivesThemBack() {
		logInZhangwei();
		int points = QaApiPoints(10001);
		SendQuizActivity ask = open(SendQuizActivity.class, new Intent().putExtra("stockname", "五粮液").putExtra("stockon", "000858"));
		ask.findViewById(R.id.send_quiz_top).performClick();
		long end = System.currentTimeMillis() + 10000;
		while (!dialogSays("已经扣除100积分") && System.currentTimeMillis() < end) {
			idle(50);
		}
		synchronized (AppRun.backend().store()) {
			assertEquals("[10001]", AppRun.backend().store().value("topholders").toString());
		}
		assertEquals(points - 100, QaApiPoints(10001));
		ShadowDialog.getLatestDialog().dismiss();
		ask.findViewById(R.id.send_quiz_top).performClick();
		assertTrue(dialogSays("失去置顶名额"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancle_dialog).performClick();
		waitForToast("取消置顶成功");
		synchronized (AppRun.backend().store()) {
			assertEquals("[]", AppRun.backend().store().value("topholders").toString());
		}
		assertEquals(points, QaApiPoints(10001));
	}

	@Test
	public void anotherUsersProfileFollowAndFans() {
		logInZhangwei();
		PersonalDetailActivity profile = open(PersonalDetailActivity.class, new Intent().putExtra("userid", "10002"));
		AppRun.waitForText(root(profile), "李娜");
		AppRun.waitForText(root(profile), "+关注");
		tap(root(profile), "+关注");
		AppRun.waitForText(root(profile), "已关注");
		profile.findViewById(R.id.fans_layout).performClick();
		PersonalAttentionActivity fans = open(PersonalAttentionActivity.class, nextStarted(profile));
		AppRun.waitForText(root(fans), "张伟看盘");

		PersonalDetailActivity own = open(PersonalDetailActivity.class, new Intent().putExtra("userid", "10001"));
		assertEquals(View.INVISIBLE, own.findViewById(R.id.attention).getVisibility());
	}

	/** The 每日头条 tab from the start: its four feeds, the today's-find header, the reminder banner and the guide. */
	@Test
	@Config(qualifiers = "h3000dp")
	public void homeTabFeedsBannerGuideAndRowsOpenTheirPages() {
		logInZhangwei();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		NewMainActivity home = (NewMainActivity) main.getLocalActivityManager().getCurrentActivity();
		View root = root(home);
		AppRun.waitForText(root, "格力被举牌的可能性有多大？");
		AppRun.waitForText(root, "茅台提价逻辑深度梳理");
		AppRun.waitForText(root, "您有4条新的异动提醒，点击查看");
		tap(root, "您有4条新的异动提醒");
		assertEquals(CustomizeActivity.class.getName(), nextStarted(home).getComponent().getClassName());

		home.onWindowFocusChanged(true);
		Dialog guide = ShadowDialog.getLatestDialog();
		assertTrue(AppRun.texts(guide.getWindow().getDecorView()).contains("左右滑动切换栏目"));
		guide.getWindow().getDecorView().findViewById(android.R.id.content).performClick();
		home.onWindowFocusChanged(true);
		assertEquals(guide, ShadowDialog.getLatestDialog());

		tap(root, "格力被举牌的可能性有多大？");
		assertEquals(320, ((DailyheadBean) nextStarted(home).getSerializableExtra("data")).getQuestionid());
		home.findViewById(R.id.issue_list_all_top_tow).performClick();
		Intent move = nextStarted(home);
		assertEquals(AbnormalidInnerActivity.class.getName(), move.getComponent().getClassName());
		assertEquals(3501, ((StocknoQuestionBean) move.getSerializableExtra("data")).getSummaryid());
		home.findViewById(R.id.issue_list_all_top_three).performClick();
		assertEquals("https://api.quotes.example/h5/study/811", nextStarted(home).getStringExtra("url"));

		ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
		String[] shown = { "平安的科技板块能否单独估值？", "茅台的预收款变化能说明什么？", "东方财富的天天基金销售额增速如何？" };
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
		logInZhangwei();
		StocknoQuestionBean bean = new StocknoQuestionBean();
		bean.setABean(true);
		bean.setSummaryid(3501);
		bean.setAsummarycontent("品答：宝能系二度举牌后持股逼近30%，控制权之争进入关键期，短期股价仍由资金博弈主导。");
		bean.setAanswercount(2);
		Intent intent = new Intent().putExtra("stockname", "万科A").putExtra("stockno", "000002").putExtra("data", bean);
		AbnormalidInnerActivity summary = open(AbnormalidInnerActivity.class, intent);
		View root = root(summary);
		AppRun.waitForText(root, "同意，另外还要看监管对险资举牌的态度。");
		String shown = AppRun.texts(root);
		assertTrue(shown, shown.contains("调研总结\n2016-11-08 14:00\n") && shown.contains(bean.getAsummarycontent()));
		assertTrue(shown.contains("全部回答(2)") && shown.indexOf("价值投资老王\n") < shown.indexOf("李娜\n"));

		tap(root, "按时间排序");
		ShadowDialog.getLatestDialog().findViewById(R.id.but_loc).performClick();
		AppRun.waitForText(root, "按推荐度排序");
		shown = AppRun.texts(root);
		assertTrue(shown.indexOf("李娜\n") < shown.indexOf("价值投资老王\n"));

		tap(root, "我要回复");
		assertEquals(3501, nextStarted(summary).getIntExtra("id", 0));
		row(root, "同意，另外还要看").findViewById(R.id.item_inside_comment_answercount_tv).performClick();
		Intent quote = nextStarted(summary);
		assertEquals(524, quote.getIntExtra("id", 0));
		SendRestoreActivity send = open(SendRestoreActivity.class, new Intent(quote));
		((EditText) send.findViewById(R.id.et_content_quiz_restore_send)).setText("监管态度已经明朗。");
		send.findViewById(R.id.but_send_quiz_restore_send).performClick();
		waitForToast("提交成功");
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
		for (int tab = 2; tab <= 3; tab++) {
			pager.setCurrentItem(tab);
			AppRun.waitForText(((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView(), "尚未登录，请登录后再试");
		}
	}

	/** Ask quoting a clue picked in InviteActivity and inviting a stock friend picked there; the question heads the feed. */
	@Test
	public void askQuotingAPickedClueAndInvitingAStockFriendThenItHeadsTheFeed() {
		logInZhangwei();
		SendQuizActivity ask = open(SendQuizActivity.class, new Intent().putExtra("stockname", "格力电器").putExtra("stockon", "000651"));
		ask.findViewById(R.id.tv_send_quiz_cite_one).performClick();
		Intent pickClue = nextStarted(ask);
		InviteActivity clues = open(InviteActivity.class, new Intent(pickClue));
		AppRun.waitForText(root(clues), "方案调整后的看点");
		row(root(clues), "方案调整后的看点").findViewById(R.id.tv_clew_cite).performClick();
		shadowOf(ask).receiveResult(pickClue, shadowOf(clues).getResultCode(), shadowOf(clues).getResultIntent());
		AppRun.waitForText(root(ask), "引用线索：方案调整后的看点");

		tap(root(ask), "邀请股友");
		Intent pickFriends = nextStarted(ask);
		InviteActivity friends = open(InviteActivity.class, new Intent(pickFriends));
		AppRun.waitForText(root(friends), "李娜");
		row(root(friends), "李娜").performClick();
		friends.findViewById(R.id.view_guyou_select_send).performClick();
		shadowOf(ask).receiveResult(pickFriends, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
		AppRun.waitForText(root(ask), "已邀请1人");

		((EditText) ask.findViewById(R.id.et_content_quiz_send)).setText("格力的多元化会拖累空调主业吗？");
		ask.findViewById(R.id.but_send_quiz_send).performClick();
		waitForToast("提交成功");
		synchronized (AppRun.backend().store()) {
			JSONObject q = AppRun.backend().store().find("questions", "content", "格力的多元化会拖累空调主业吗？");
			assertEquals("206 10002", q.optInt("quoteid") + " " + q.optString("askedusers"));
		}
		View feed = root(Robolectric.buildActivity(NewMainActivity.class).setup().get());
		AppRun.waitForText(feed, "格力的多元化会拖累空调主业吗？\n引用线索：方案调整后的看点");
		View firstRow = ((RecyclerView) feed.findViewById(R.id.issue_list_all_view)).getChildAt(1);
		assertTrue(AppRun.texts(firstRow).contains("格力的多元化会拖累空调主业吗？"));
	}

	/** The asker likes an answer to his question and adopts it; its author gets the reward. */
	@Test
	public void theAskerLikesAndAdoptsAnAnswer() {
		logInZhangwei();
		IssueInsideActivity issue = open(IssueInsideActivity.class, question(302, 10001));
		View root = root(issue);
		AppRun.waitForText(root, "监管表态收紧后短期情绪会降温");
		row(root, "监管表态收紧后").findViewById(R.id.item_inside_comment_likecount_tv).performClick();
		waitForToast("点赞成功");
		row(root, "监管表态收紧后").findViewById(R.id.item_inside_comment_likecount_tv).performClick();
		assertEquals("已经赞过啦", toast());
		int points = QaApiPoints(10003);
		tap(root, "采纳");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancle_dialog).performClick();
		waitForToast("采纳成功");
		AppRun.waitForText(root, "已采纳");
		synchronized (AppRun.backend().store()) {
			JSONObject a = AppRun.backend().store().find("answers", "answerid", 503);
			assertEquals("1 [10001]", a.optInt("isadopt") + " " + a.optJSONArray("likes"));
		}
		assertEquals(points + 20, QaApiPoints(10003));
	}

	@Test
	public void aVisitorMayNotAdoptAndHisLikeIsRefused() {
		IssueInsideActivity issue = open(IssueInsideActivity.class, question(302, 10001));
		View root = root(issue);
		AppRun.waitForText(root, "监管表态收紧后短期情绪会降温");
		assertTrue(!AppRun.texts(root).contains("采纳"));
		row(root, "监管表态收紧后").findViewById(R.id.item_inside_comment_likecount_tv).performClick();
		waitForToast("点赞失败");
	}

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

	private static int QaApiPoints(int userid) {
		synchronized (AppRun.backend().store()) {
			return ((JSONObject) AppRun.backend().store().value("points")).optInt(String.valueOf(userid));
		}
	}
}
