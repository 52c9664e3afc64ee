/*
 * Exercises the survey of a move's reasons against the backend's store: picking a reason, picking
 * an option under it, adding an option, and the reason and move details. Screens are opened
 * through AppRun and awaited until a known row text shows, so list rows exist before a tap. Each
 * tap is checked twice: by the extras of the intent it started and by the JSON the backend stored,
 * read through stored().
 */
package com.cyleza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.cyleza.AppRun;
import com.cyleza.R;
import com.cyleza.ui.interactive.InteractiveActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The survey of a move's reasons (pick, add), a reason's explanation and a move's background. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class SurveyTest {

	@Before
	public void startBackend() {
		AppRun.backend();
		AppRun.freshApp();
	}

	/** The survey of a move, shown once its reason rows are. */
	private static InteractiveSurveyActivity survey(Intent intent, String row) {
		InteractiveSurveyActivity s = AppRun.open(InteractiveSurveyActivity.class, intent);
		// Waiting for the row text makes sure the list has its child views before tap() looks them
		// up.
		AppRun.waitForText(s.getWindow().getDecorView(), row);
		return s;
	}

	/**
	 * getChildAt counts the views on screen, not adapter positions, so row matches an item only
	 * while the list shows from its top; a row with no view gives a NullPointerException.
	 */
	private static void tap(Activity a, int row, int id) {
		((ListView) a.findViewById(R.id.reason_list)).getChildAt(row).findViewById(id).performClick();
	}

	private static String stored(int abnormalid, int reason, String path) throws Exception {
		// Holding the store's monitor keeps the read from interleaving with other code that
		// synchronizes on the same store.
		synchronized (AppRun.backend().store()) {
			// reason is a 0-based place in the move's reasons array; e.g. stored(101, 1, "agree")
			// reads the agree array of move 101's second reason, and a null path returns the whole
			// reason.
			JSONObject x = AppRun.backend().store().find("abnormals", "abnormalid", abnormalid).getJSONArray("reasons").getJSONObject(reason);
			return path == null ? x.toString() : x.getJSONArray(path).toString();
		}
	}

	@Test
	public void pickingAReasonOpensItsOptionsAndPickingOneOpensTheDiscussion() throws Exception {
		AppRun.logIn("zhangwei@163.com");
		InteractiveSurveyActivity top = survey(new Intent().putExtra("abnormalid", 101), "地产龙头估值修复");
		AppRun.waitForText(top.getWindow().getDecorView(), "万科A");
		// Row 1 is the second reason, whose id 1012 the started survey gets with abnormalid 101.
		tap(top, 1, R.id.reason_select);
		Intent it = AppRun.waitForStarted(top, InteractiveSurveyActivity.class);
		assertEquals(1012, it.getIntExtra("reasonid", 0));
		assertEquals(101, it.getIntExtra("abnormalid", 0));

		InteractiveSurveyActivity options = survey(it, "销售回款好于同行");
		// The option screen shows the picked parent reason's title in its select container.
		AppRun.waitForText(options.findViewById(R.id.select_container), "地产龙头估值修复");
		tap(options, 0, R.id.reason_select);
		Intent discussion = AppRun.waitForStarted(options, InteractiveActivity.class);
		assertEquals(10121, discussion.getIntExtra("reasonid", 0));
		assertEquals("涨停", discussion.getStringExtra("abnormalcatename"));
		assertEquals(101, discussion.getIntExtra("focusid", -1));
		assertEquals("000002", discussion.getStringExtra("stockno"));
		// The pick is stored twice: in the agree array of the parent reason and, per the next
		// check, in that of option 10121 nested in its options.
		assertTrue(stored(101, 1, "agree").contains("10001"));
		assertTrue(stored(101, 1, null).contains("\"reasonid\":10121,\"title\":\"销售回款好于同行\",\"content\":\"前十月销售回款同比增长三成，现金流在行业中最为充裕。\",\"agree\":[10001]"));
	}

	/** The pick chain hands on abnormalid 101, reasonid 1012, haseditor 1 and the picked title. */
	private static Intent options() {
		return new Intent().putExtra("abnormalid", 101).putExtra("reasonid", 1012).putExtra("haseditor", 1)
				.putExtra("selected", "地产龙头估值修复");
	}

	/**
	 * Fills both fields and taps send; callers then check the toast the send gives.
	 */
	private static void add(Activity s, String title, String content) {
		((EditText) s.findViewById(R.id.add_title)).setText(title);
		((EditText) s.findViewById(R.id.add_content)).setText(content);
		s.findViewById(R.id.add_ok).performClick();
	}

	@Test
	public void addingAReasonStoresItShowsItAndASecondIsRefused() throws Exception {
		AppRun.logIn("lina@qq.com");
		InteractiveSurveyActivity s = survey(options(), "低估值板块轮动");
		add(s, "物业分拆预期", "市场预期公司将分拆物业服务板块单独上市。");
		AppRun.waitForToast("发送成功！");
		assertEquals(101, AppRun.waitForStarted(s, InteractiveActivity.class).getIntExtra("abnormalid", 0));
		// The new option is appended to the options of move 101's second reason, with the adding
		// user's id.
		assertTrue(stored(101, 1, "options").contains("\"title\":\"物业分拆预期\",\"content\":\"市场预期公司将分拆物业服务板块单独上市。\",\"userid\":10002"));

		// Reopened, the list shows the option just added; the same user's second one is refused
		// with a toast.
		InteractiveSurveyActivity again = survey(options(), "物业分拆预期");
		add(again, "再补一条", "同一用户的第二条补充。");
		AppRun.waitForToast("你已经补充过！");
	}

	@Test
	public void addNeedsTitleAndTextAndAUser() throws Exception {
		AppRun.logIn("865372030211457");
		InteractiveSurveyActivity s = survey(options(), "低估值板块轮动");
		add(s, "", "没有标题的补充。");
		// Missing-field toasts are read at once with AppRun.toast(), while the results of a send
		// are awaited with waitForToast.
		assertEquals("请填写标题！", AppRun.toast());
		add(s, "没有描述", "");
		assertEquals("请填写具体描述！", AppRun.toast());
		add(s, "游客的补充", "游客不能补充选项。");
		AppRun.waitForToast("发送失败！");
		// The refused visitor's option must not reach the store.
		assertTrue(!stored(101, 1, "options").contains("游客的补充"));
	}

	@Test
	public void detailsShowAReasonsTextAndTheMovesBackground() {
		// Without a reasonid the survey lists the move's top-level reasons.
		InteractiveSurveyActivity s = survey(new Intent().putExtra("abnormalid", 101), "险资持续增持，控制权争夺升级");
		tap(s, 0, R.id.reason_detail);
		DetailsActivity reason = AppRun.open(DetailsActivity.class, AppRun.waitForStarted(s, DetailsActivity.class));
		AppRun.waitForText(reason.getWindow().getDecorView(), "宝能系旗下账户再度增持，持股比例逼近30%，市场预期控制权争夺仍将延续。");
		AppRun.waitForText(reason.getWindow().getDecorView(), "理由说明");

		// The header's right image opens the move's own background in a second DetailsActivity.
		s.findViewById(R.id.right_image).performClick();
		DetailsActivity move = AppRun.open(DetailsActivity.class, AppRun.waitForStarted(s, DetailsActivity.class));
		AppRun.waitForText(move.getWindow().getDecorView(), "宝能系再度举牌，股权之争升温");
		AppRun.waitForText(move.getWindow().getDecorView(), "宝能系旗下账户再度举牌，万科A放量涨停，股权之争升温。");
	}

	@Test
	public void explainShowsTheMovesBackground() {
		ExplainActivity e = AppRun.open(ExplainActivity.class, new Intent().putExtra("abnormalid", 102));
		AppRun.waitForText(e.getWindow().getDecorView(), "收购珠海银隆方案生变");
		AppRun.waitForText(e.getWindow().getDecorView(), "格力电器调整收购珠海银隆方案，配套募资被股东大会否决。");
	}

	/** A visitor's pick is refused and opens the discussion; a reason with no text opens nothing; an unknown move has no background. */
	@Test
	public void visitorPickIsNotStoredAndMissingTextsSaySo() throws Exception {
		AppRun.logIn("865372030211457");
		InteractiveSurveyActivity s = survey(options(), "暂无详情");
		// Row 1 has no description text, so its detail button starts no activity.
		tap(s, 1, R.id.reason_detail);
		assertNull(shadowOf(s).getNextStartedActivity());
		// A visitor's pick still opens the discussion with the option's id, but its agree array
		// stays empty, as the next check shows.
		tap(s, 1, R.id.reason_select);
		assertEquals(10122, AppRun.waitForStarted(s, InteractiveActivity.class).getIntExtra("reasonid", 0));
		assertTrue(stored(101, 1, "options").contains("\"reasonid\":10122,\"title\":\"低估值板块轮动\",\"content\":\"\",\"agree\":[]"));

		// Id 999 with type 1 names no reason, so the details screen only shows the no-data toast.
		AppRun.open(DetailsActivity.class, new Intent().putExtra("id", 999).putExtra("type", 1));
		AppRun.waitForToast("暂无数据");
	}
}
