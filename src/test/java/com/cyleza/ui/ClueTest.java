/*
 * Robolectric tests for the clue screens: a stock hub opened on its clue tab, clue picking inside
 * InviteActivity, publishing through SendCuldActivity with types from AbnormityTypeActivity, and a
 * clue's questions in ClewCommentActivity. Screens are built from Intents carrying the extras the
 * helpers set, and each next screen is built from the Intent that AppRun.waitForStarted returns,
 * following the app's own navigation. Outcomes are checked in toasts, in view texts and in the
 * backend store, which is read only while holding the store's lock. Results that Robolectric does
 * not pass between separately built activities are handed over with receiveResult.
 */
package com.cyleza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyleza.AppRun;
import com.cyleza.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Clues: a stock's clues (ClewFragment), publishing a clue (SendCuldActivity), a clue's questions. */
@RunWith(RobolectricTestRunner.class)
public class ClueTest {

	/**
	 * Runs before every test, backend() then freshApp(), so no test sees state left by another.
	 */
	@Before
	public void startBackend() {
		AppRun.backend();
		AppRun.freshApp();
	}

	/** The stock hub as AttendStockActivity opens it, on its 线索 tab. */
	private static EveryDayFragmentActivity clueTab(String stockno, String stockname) {
		// abnormalid 0 plus the stock code and name are the extras the hub needs to load one
		// stock's data.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EveryDayFragmentActivity.class);
		intent.putExtra("abnormalid", 0);
		intent.putExtra("stockno", stockno);
		intent.putExtra("stockname", stockname);
		EveryDayFragmentActivity hub = Robolectric.buildActivity(EveryDayFragmentActivity.class, intent).setup().get();
		((ViewPager) hub.findViewById(R.id.viewpager)).setCurrentItem(2);
		return hub;
	}

	@Test
	public void stockHubShowsTheClueSectionsAndCollectsOpensAClue() {
		// me is read again after the collect, under the store lock, to see whether the collect was
		// recorded.
		JSONObject me = AppRun.logIn("zhangwei@163.com");
		EveryDayFragmentActivity hub = clueTab("000002", "万科A");
		View root = hub.getWindow().getDecorView();
		// Clues load asynchronously. Waiting for one section heading ensures the lists are filled
		// before rows are looked up.
		AppRun.waitForText(root, "后续可能的演变路径");
		assertTrue(AppRun.texts(root).contains("控制权之争的动因"));

		ListView motivation = (ListView) root.findViewById(R.id.lv_content_motivation);
		// The row's star icon collects the clue.
		AppRun.listRow(motivation, "控制权之争的动因").findViewById(R.id.image_clew_zhan).performClick();
		AppRun.waitForToast("收藏成功");
		synchronized (AppRun.backend().store()) {
			// The collect is checked as the text 4:202 inside the user's collects array; 202 is
			// the clue id that the same row passes on below.
			assertTrue(me.optJSONArray("collects").toString().contains("4:202"));
		}

		// The background button shows a dialog; its text is checked in the dialog's own window,
		// not in the hub.
		root.findViewById(R.id.but_image_background).performClick();
		assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("背景：公司所处行业"));
		// Tapping the row itself, rather than its icon, opens the web page with the clue id as
		// collectsvalue: 202 here.
		AppRun.clickRow(motivation, "控制权之争的动因");
		Intent page = AppRun.waitForStarted(hub, ExampleCreamWebActivity.class);
		assertEquals(202, page.getIntExtra("collectsvalue", 0));
	}

	@Test
	public void pickModeOfANewQuestionReturnsTheQuotedClue() {
		AppRun.logIn("zhangwei@163.com");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteActivity.class);
		intent.putExtra("stockno", "000651");
		// type 1 puts the screen in pick mode: tapping a row's cite button finishes the screen
		// with the clue as its result instead of opening it.
		intent.putExtra("type", 1);
		intent.putExtra("stockname", "格力电器");
		InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
		View root = invite.getWindow().getDecorView();
		AppRun.waitForText(root, "方案调整后的看点");

		AppRun.listRow((ListView) root.findViewById(R.id.lv_content_path), "方案调整后的看点").findViewById(R.id.tv_clew_cite).performClick();
		// Both the finish and the OK result are checked, then the extras clewid 206 and clewtitle
		// that the asking screen receives.
		assertTrue(invite.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(invite).getResultCode());
		assertEquals(206, shadowOf(invite).getResultIntent().getIntExtra("clewid", 0));
		assertEquals("方案调整后的看点", shadowOf(invite).getResultIntent().getStringExtra("clewtitle"));
	}

	@Test
	public void aStockWithoutCluesShowsTheEmptyPage() {
		AppRun.logIn("zhangwei@163.com");
		// This stock has no clues in the backend data, so the tab's empty text must appear instead
		// of lists.
		EveryDayFragmentActivity hub = clueTab("000858", "五粮液");
		AppRun.waitForText(hub.getWindow().getDecorView(), "暂无线索");
	}

	/** SendCuldActivity as DiaoYanZhongChouFragment starts it, for its stock. */
	private static SendCuldActivity sendClue(String text) {
		// isSupporterNumber 0 and activity 6 are the extras DiaoYanZhongChouFragment sets,
		// alongside the stock code and name.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendCuldActivity.class);
		intent.putExtra("isSupporterNumber", 0);
		intent.putExtra("activity", 6);
		intent.putExtra("mStockNo", "600519");
		intent.putExtra("mStockName", "贵州茅台");
		SendCuldActivity send = Robolectric.buildActivity(SendCuldActivity.class, intent).setup().get();
		((EditText) send.findViewById(R.id.edit_send_culd)).setText(text);
		return send;
	}

	/** Opens the type picker from the send screen, taps the types, confirms, and hands the result back. */
	private static AbnormityTypeActivity pickTypes(SendCuldActivity send, String... types) {
		// Tapping the flow view starts the type picker for a result.
		send.findViewById(R.id.flow_send_culd_view).performClick();
		Intent intent = AppRun.waitForStarted(send, AbnormityTypeActivity.class);
		AbnormityTypeActivity picker = Robolectric.buildActivity(AbnormityTypeActivity.class, intent).setup().get();
		ViewGroup flow = (ViewGroup) picker.findViewById(R.id.flow_abnormity_type_view);
		// For each wanted type, every child whose label equals it is clicked; a label with no
		// match clicks nothing, so a misspelled type goes unnoticed here.
		for (String type : types) {
			for (int i = 0; i < flow.getChildCount(); i++) {
				if (type.equals(((TextView) flow.getChildAt(i)).getText().toString())) {
					flow.getChildAt(i).performClick();
				}
			}
		}
		// right_image confirms the choice and sets the picker's result.
		picker.findViewById(R.id.right_image).performClick();
		// Robolectric does not pass results between separately built activities, so the picker's
		// code and data are given to send by hand, using the same Intent so the request is
		// matched.
		shadowOf(send).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return picker;
	}

	@Test
	public void publishAClueWithTypesPrivately() {
		JSONObject me = AppRun.logIn("zhangwei@163.com");
		SendCuldActivity send = sendClue("茅台经销商大会将讨论明年配额。");
		pickTypes(send, "业绩变动", "传闻澄清");
		assertTrue(AppRun.texts(send.findViewById(R.id.flow_send_culd_view)).contains("传闻澄清"));
		// The toggle switches the clue to private; the label text confirms the switch before
		// publishing.
		send.findViewById(R.id.but_send_culd_public).performClick();
		assertEquals("不公开线索", ((TextView) send.findViewById(R.id.txt_send_culd_public)).getText().toString());

		// right_image publishes the clue. The screen must finish with RESULT_OK, and the stored
		// row must carry the user, stock, ispublic 0 and the types.
		send.findViewById(R.id.right_image).performClick();
		AppRun.waitForToast("发表成功");
		assertTrue(send.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
		synchronized (AppRun.backend().store()) {
			JSONObject clue = AppRun.backend().store().find("sentclues", "content", "茅台经销商大会将讨论明年配额。");
			assertEquals(me.optInt("userid"), clue.optInt("userid"));
			assertEquals("600519", clue.optString("stockno"));
			assertEquals(0, clue.optInt("ispublic"));
			// The abnormals array keeps the order in which the types were tapped.
			assertEquals("[\"业绩变动\",\"传闻澄清\"]", clue.optJSONArray("abnormals").toString());
		}
	}

	/** Started with no stock: a code typed over a picked suggestion is the stock the clue goes to. */
	@Test
	public void publishTakesTheCodeTypedOverAPickedStock() throws Exception {
		AppRun.logIn("zhangwei@163.com");
		// Fills the stock table so the auto-complete field has suggestions to offer.
		AppRun.fillStockTable();
		// Opened with only activity 6 and no stock extras, so the stock must come from the field.
		SendCuldActivity send = AppRun.open(SendCuldActivity.class, new Intent().putExtra("activity", 6));
		AutoCompleteTextView stock = (AutoCompleteTextView) send.findViewById(R.id.complete_send_culd_stock);
		stock.setText("600519");
		// Suggestions are filtered asynchronously; the test polls until the adapter holds at least
		// one.
		AppRun.waitUntil("suggestions", () -> stock.getAdapter().getCount() > 0);
		// The listener is called directly with position 0 and null views, picking the first
		// suggestion as a user tap would.
		stock.getOnItemClickListener().onItemClick(null, null, 0, 0);
		// Typing over the picked suggestion must win: the stored stockno is 000858, not the picked
		// 600519.
		stock.setText("000858");
		((EditText) send.findViewById(R.id.edit_send_culd)).setText("五粮液经销商提价。");
		send.findViewById(R.id.right_image).performClick();
		AppRun.waitForToast("发表成功");
		synchronized (AppRun.backend().store()) {
			assertEquals("000858", AppRun.backend().store().find("sentclues", "content", "五粮液经销商提价。").optString("stockno"));
		}
	}

	@Test
	public void publishRefusesAnEmptyTextAFourthTypeAndAVisitor() {
		// This account is the visitor named in the test. Its publish below ends with the failure
		// toast, the screen stays open, and nothing is stored.
		AppRun.logIn("865372030211457");
		// Text of only spaces is refused as empty, so the emptiness check ignores whitespace.
		SendCuldActivity send = sendClue("  ");
		send.findViewById(R.id.right_image).performClick();
		assertEquals("线索不能为空", AppRun.toast());

		// Four types are tapped against a limit of three. The fourth tap brings the limit toast,
		// and the result still holds exactly 3 entries.
		AbnormityTypeActivity picker = pickTypes(send, "业绩变动", "重组并购", "股权转让", "其他");
		assertEquals("只能选择三个异常点哦!", AppRun.toast());
		assertEquals(3, shadowOf(picker).getResultIntent().getStringArrayExtra("xiantype").length);

		((EditText) send.findViewById(R.id.edit_send_culd)).setText("游客的线索");
		send.findViewById(R.id.right_image).performClick();
		AppRun.waitForToast("发表失败");
		assertTrue(!send.isFinishing());
		synchronized (AppRun.backend().store()) {
			// The test expects find to return null when no row matches.
			assertEquals(null, AppRun.backend().store().find("sentclues", "content", "游客的线索"));
		}
	}

	@Test
	public void aCluesQuestionsOpenFromItsCountAndLeadToAskingQuotingIt() {
		// A different account, so the test does not depend on the main user's data.
		AppRun.logIn("lina@qq.com");
		EveryDayFragmentActivity hub = clueTab("000002", "万科A");
		View root = hub.getWindow().getDecorView();
		AppRun.waitForText(root, "股权结构变迁");
		// The count under the row opens the clue's questions, not the clue itself.
		AppRun.listRow((ListView) root.findViewById(R.id.lv_content_background), "股权结构变迁").findViewById(R.id.tv_clew_zhan_count).performClick();
		Intent intent = AppRun.waitForStarted(hub, ClewCommentActivity.class);
		ClewCommentActivity comments = Robolectric.buildActivity(ClewCommentActivity.class, intent).setup().get();
		View page = comments.getWindow().getDecorView();
		AppRun.waitForText(page, "宝能继续增持后，万科管理层还有哪些反制手段？");
		// A question about another clue must not appear, so the list holds only this clue's
		// questions.
		assertTrue(!AppRun.texts(page).contains("险资举牌受监管约束后"));

		// Asking from here starts SendQuizActivity quoting this clue: id 201 and its title.
		comments.findViewById(R.id.but_clew_send_comment).performClick();
		Intent ask = AppRun.waitForStarted(comments, SendQuizActivity.class);
		assertEquals(201, ask.getIntExtra("clewid", 0));
		assertEquals("股权结构变迁", ask.getStringExtra("clewtitle"));

		ListView list = (ListView) comments.findViewById(R.id.clew_comment_list);
		// Rows of different kinds open different screens: the question row opens
		// IssueInsideActivity, and the other row opens ExampleCreamWebActivity.
		AppRun.clickRow(list, "宝能继续增持后");
		AppRun.waitForStarted(comments, IssueInsideActivity.class);
		AppRun.clickRow(list, "华润长期为第一大股东");
		AppRun.waitForStarted(comments, ExampleCreamWebActivity.class);
	}
}
