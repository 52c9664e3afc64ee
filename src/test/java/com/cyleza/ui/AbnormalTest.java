/*
 * Drives the abnormal-move screens against the backend from AppRun and checks both what they show
 * and what they write back. Each test opens a screen with AppRun.open and waits for its texts. It
 * then clicks and checks the extras of the intent that was started next, a toast, or rows of the
 * backend store. Store rows are read while the store's monitor is held. The logic wheel is tapped
 * through tapWheel, which lays out and draws the RoundMenuView and then sends a down and an up
 * event at the centre of a segment.
 */
package com.cyleza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyleza.AppRun;
import com.cyleza.R;
import com.cyleza.ui.interactive.InteractiveActivity;
import com.cyleza.ui.interactive.SendCommentActivity;
import com.cyleza.widget.RoundMenuData;
import com.cyleza.widget.RoundMenuView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

/** Abnormal moves (key investigation, why a stock moved, its discussion, the logic wheel and its details). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class AbnormalTest {

	/**
	 * Runs before each test, calling AppRun.backend and AppRun.freshApp, so every test starts from
	 * the state those helpers leave.
	 */
	@Before
	public void startBackend() {
		AppRun.backend();
		AppRun.freshApp();
	}

	@Test
	public void keyInvestigationShowsTheHotMoveAndTheListAndOpensAMove() {
		InnerHomeActivity home = AppRun.open(InnerHomeActivity.class, new Intent());
		AppRun.waitForText(AppRun.root(home), "宝能系再度举牌，股权之争升温");
		AppRun.waitForText(AppRun.root(home), "银行股补涨，资产质量担忧缓解");
		ListView list = (ListView) home.findViewById(R.id.lv_content_inner);
		// Clicking row 0 must start LogicActivity with abnormalid 108, so the list's first row is
		// the move with that id.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(108, AppRun.waitForStarted(home, LogicActivity.class).getIntExtra("abnormalid", 0));
	}

	@Test
	public void whyAStockMovedShowsReasonsAndSummaryAndOpensTheDiscussion() {
		LogicActivity logic = AppRun.open(LogicActivity.class, new Intent().putExtra("abnormalid", 101));
		AppRun.waitForText(AppRun.root(logic), "险资持续增持，控制权争夺升级");
		AppRun.waitForText(AppRun.root(logic), "万科A早盘放量封板，龙虎榜显示多家营业部大额买入，市场关注第一大股东持股变化。");
		ListView list = (ListView) logic.findViewById(R.id.list_logic);
		// Row 1 is the second reason; its click must open the discussion carrying reasonid 1012
		// and the category name.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent it = AppRun.waitForStarted(logic, InteractiveActivity.class);
		assertEquals(1012, it.getIntExtra("reasonid", 0));
		assertEquals("涨停", it.getStringExtra("abnormalcatename"));

		// Without an abnormalid the screen reports a parameter error in a toast; it is read at
		// once with AppRun.toast rather than waited for.
		AppRun.open(LogicActivity.class, new Intent());
		assertEquals("参数错误", AppRun.toast());
	}

	/** The discussion opened as LogicActivity opens it: vote once on the viewpoint tab, related moves, comments. */
	@Test
	public void discussionVotesOnceShowsRelatedMovesAndStoresAComment() throws Exception {
		AppRun.logIn("zhangwei@163.com");
		Intent it = new Intent().putExtra("stockno", "000002").putExtra("reasonid", 1012).putExtra("abnormalid", 101)
				.putExtra("focusid", 101).putExtra("abnormalcatename", "涨停");
		InteractiveActivity discussion = AppRun.open(InteractiveActivity.class, it);
		ViewPager pager = (ViewPager) discussion.findViewById(R.id.viewpager_interactive);
		// Page 1 is the viewpoint tab that holds the support and oppose buttons.
		pager.setCurrentItem(1, false);
		AppRun.waitForText(pager, "地产龙头估值修复");
		discussion.findViewById(R.id.tv_desc_support).performClick();
		AppRun.waitForToast("表态成功");
		// A successful vote also starts SendCommentActivity.
		AppRun.waitForStarted(discussion, SendCommentActivity.class);
		// The opposing vote that follows is refused, and the toast is checked straight away.
		discussion.findViewById(R.id.tv_desc_againt).performClick();
		assertEquals("您已经表过态了", AppRun.toast());
		synchronized (AppRun.backend().store()) {
			// Index 1 of the reasons array is the reason voted on; its agree array must now
			// contain user id 10001.
			String agree = AppRun.backend().store().find("abnormals", "abnormalid", 101).getJSONArray("reasons").getJSONObject(1)
					.getJSONArray("agree").toString();
			assertTrue(agree, agree.contains("10001"));
		}

		pager.setCurrentItem(2, false);
		AppRun.waitForText(pager, "宝能系再度举牌，股权之争升温");

		pager.setCurrentItem(3, false);
		// Starts from child 3 but then searches every child for the comment list, because a
		// ViewPager's children need not be in page order.
		View comments = ((ViewGroup) pager.getChildAt(3));
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.lv_comment_interactive) != null) {
				comments = pager.getChildAt(i);
			}
		}
		AppRun.waitForText(comments, "这轮举牌才刚开始，后面还有好戏。");
		((EditText) comments.findViewById(R.id.et_input_msg)).setText("股权之争看宝能下一步。");
		comments.findViewById(R.id.btn_send_msg).performClick();
		// The sent comment must show in the list and be stored with user id 10001 and abnormalid
		// 101.
		AppRun.waitForText(comments.findViewById(R.id.lv_comment_interactive), "股权之争看宝能下一步。");
		synchronized (AppRun.backend().store()) {
			JSONObject stored = AppRun.backend().store().find("comments", "text", "股权之争看宝能下一步。");
			assertEquals(10001, stored.getInt("userid"));
			assertEquals(101, stored.getInt("abnormalid"));
		}
	}

	/** A visitor's vote on a reason is refused by the backend and the screen says so. */
	@Test
	public void visitorVoteIsRefused() {
		// Logs in with a device id instead of a mail address; the vote below must end in the
		// failure toast.
		AppRun.logIn("865372030211457");
		InteractiveActivity discussion = AppRun.open(InteractiveActivity.class, new Intent().putExtra("stockno", "000651")
				.putExtra("reasonid", 1021).putExtra("abnormalid", 102).putExtra("focusid", 102).putExtra("abnormalcatename", "大跌"));
		ViewPager pager = (ViewPager) discussion.findViewById(R.id.viewpager_interactive);
		pager.setCurrentItem(1, false);
		AppRun.waitForText(pager, "配套募资遭股东否决");
		discussion.findViewById(R.id.tv_desc_support).performClick();
		AppRun.waitForToast("操作失败，请稍后重试");
	}

	/** Taps the wheel's first segment of the given type (1 reason, 2 preliminary result, 0 follow-up). */
	private static void tapWheel(NewLogicActivity wheel, int type) throws Exception {
		// The wheel is the first child of the holder. It is laid out at 1080x2000 and drawn once
		// before segment bounds are read from its private datas field.
		ViewGroup holder = (ViewGroup) wheel.findViewById(R.id.linear_new_logic);
		RoundMenuView menu = (RoundMenuView) holder.getChildAt(0);
		menu.layout(0, 0, 1080, 2000);
		menu.draw(new Canvas(Bitmap.createBitmap(1080, 2000, Bitmap.Config.ARGB_8888)));
		Field f = RoundMenuView.class.getDeclaredField("datas");
		f.setAccessible(true);
		for (RoundMenuData d : (List<RoundMenuData>) f.get(menu)) {
			if (d.getType() == type) {
				// Taps the centre of the segment's box; for example, x from 100 to 300 gives 200.
				float x = (d.getxDataStr() + d.getxDataEnd()) / 2f, y = (d.getyDataStr() + d.getyDataEnd()) / 2f;
				long t = SystemClock.uptimeMillis();
				// A down event and an up event 50 ms later at the same point make one tap; only
				// the first segment of the type is tapped, then the method returns.
				menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
				return;
			}
		}
		// Reached only when no segment in datas has the requested type.
		throw new AssertionError("no wheel segment of type " + type);
	}

	@Test
	public void logicWheelOpensPreliminaryResultFollowUpAndReason() throws Exception {
		AppRun.logIn("wangqiang@sina.com");
		NewLogicActivity wheel = AppRun.open(NewLogicActivity.class, new Intent().putExtra("abnormalid", 101));
		AppRun.waitForText(AppRun.root(wheel), "万科A");
		// Idles 300 ms more after the stock name appears, before the wheel is tapped.
		AppRun.idle(300);

		tapWheel(wheel, 2);
		// The intent the wheel started is opened as a screen of its own so that its content loads.
		PreliminaryActivity result = AppRun.open(PreliminaryActivity.class, AppRun.waitForStarted(wheel, PreliminaryActivity.class));
		AppRun.waitForText(AppRun.root(result), "公司公告确认第一大股东持股比例发生变化，推论得到印证。");
		result.findViewById(R.id.layout_zan_preliminary).performClick();
		TextView likes = (TextView) result.findViewById(R.id.tv_zancount_preliminary);
		// The like must raise the count to 2; the opposing vote after it is refused.
		AppRun.waitUntil("2 likes", () -> "2".equals(likes.getText().toString()));
		result.findViewById(R.id.layout_fandui_preliminary).performClick();
		assertEquals("您已经投过票了", AppRun.toast());

		tapWheel(wheel, 0);
		FollowUpPathActivity follow = AppRun.open(FollowUpPathActivity.class, AppRun.waitForStarted(wheel, FollowUpPathActivity.class));
		AppRun.waitForText(AppRun.root(follow), "持股超过30%后是否发起要约收购？");
		follow.findViewById(R.id.btn_view_content_followup).performClick();
		// The follow-up's content button must open the discussion for the same abnormalid, 101.
		assertEquals(101, AppRun.waitForStarted(follow, com.cyleza.ui.interactive.InteractiveDiscActivity.class).getIntExtra("abnormalid", 0));

		tapWheel(wheel, 1);
		AbnormalActivity reason = AppRun.open(AbnormalActivity.class, AppRun.waitForStarted(wheel, AbnormalActivity.class));
		AppRun.waitForText(AppRun.root(reason), "宝能系旗下账户再度增持，持股比例逼近30%，市场预期控制权争夺仍将延续。");
	}
}
