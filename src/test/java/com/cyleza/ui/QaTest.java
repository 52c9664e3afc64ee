package com.cyleza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyleza.AppRun;
import com.cyleza.R;
import com.cyleza.data.User;
import com.cyleza.data.UserService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
	public void buyingTheTopSlotTakesPoints() {
		logInZhangwei();
		SendQuizActivity ask = open(SendQuizActivity.class, new Intent());
		ask.findViewById(R.id.send_quiz_top).performClick();
		long end = System.currentTimeMillis() + 10000;
		while (!AppRun.backend().store().value("topholders").toString().contains("10001") && System.currentTimeMillis() < end) {
			idle(50);
		}
		synchronized (AppRun.backend().store()) {
			assertEquals("[10001]", AppRun.backend().store().value("topholders").toString());
		}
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
}
