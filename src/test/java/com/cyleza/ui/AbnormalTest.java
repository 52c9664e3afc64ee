package com.cyleza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyleza.AppRun;
import com.cyleza.R;
import com.cyleza.data.User;
import com.cyleza.data.UserService;
import com.cyleza.ui.interactive.InteractiveActivity;
import com.cyleza.ui.interactive.SendCommentActivity;
import com.cyleza.widget.RoundMenuData;
import com.cyleza.widget.RoundMenuView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Issue 8: abnormal moves (key investigation, why a stock moved, its discussion, the logic wheel and its details). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class AbnormalTest {

	@Before
	public void startBackend() {
		AppRun.backend();
		AppRun.freshApp();
	}

	/** Logs a seed user in as LoginActivity does after /user/login. */
	private static void logIn(int userid, String alias, String token, String openid) {
		User user = new User();
		user.setUserid(userid);
		user.setAlias(alias);
		user.setAccess_token(token);
		user.setOpenid(openid);
		user.setName(alias);
		user.setUserimg("");
		user.setMobile("");
		user.setVisitor(false);
		UserService.newInstance(RuntimeEnvironment.getApplication()).saveBaseInfo(user);
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	private static void idle(long ms) {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			SystemClock.sleep(20);
		}
	}

	/** The text of the latest toast (the app's own toasts carry it in their view). */
	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString();
	}

	private static void waitForToast(String text) {
		for (long end = System.currentTimeMillis() + 10000; !text.equals(toast());) {
			assertTrue("toast \"" + text + "\" not shown: " + toast(), System.currentTimeMillis() < end);
			idle(50);
		}
	}

	private static Intent next(Activity from, Class<?> screen) {
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), it.getComponent().getClassName());
		return it;
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	@Test
	public void keyInvestigationShowsTheHotMoveAndTheListAndOpensAMove() {
		InnerHomeActivity home = open(InnerHomeActivity.class, new Intent());
		AppRun.waitForText(root(home), "宝能系再度举牌，股权之争升温");
		AppRun.waitForText(root(home), "银行股补涨，资产质量担忧缓解");
		ListView list = (ListView) home.findViewById(R.id.lv_content_inner);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(108, next(home, LogicActivity.class).getIntExtra("abnormalid", 0));
	}

	@Test
	public void whyAStockMovedShowsReasonsAndSummaryAndOpensTheDiscussion() {
		LogicActivity logic = open(LogicActivity.class, new Intent().putExtra("abnormalid", 101));
		AppRun.waitForText(root(logic), "险资持续增持，控制权争夺升级");
		AppRun.waitForText(root(logic), "万科A早盘放量封板，龙虎榜显示多家营业部大额买入，市场关注第一大股东持股变化。");
		ListView list = (ListView) logic.findViewById(R.id.list_logic);
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent it = next(logic, InteractiveActivity.class);
		assertEquals(1012, it.getIntExtra("reasonid", 0));
		assertEquals("涨停", it.getStringExtra("abnormalcatename"));

		open(LogicActivity.class, new Intent());
		assertEquals("参数错误", toast());
	}

	/** The discussion opened as LogicActivity opens it: vote once on the viewpoint tab, related moves, comments. */
	@Test
	public void discussionVotesOnceShowsRelatedMovesAndStoresAComment() throws Exception {
		logIn(10001, "张伟看盘", "t-10001-5d7e9a3c", "o8f2a61c0d1e4b7a");
		Intent it = new Intent().putExtra("stockno", "000002").putExtra("reasonid", 1012).putExtra("abnormalid", 101)
				.putExtra("focusid", 101).putExtra("abnormalcatename", "涨停");
		InteractiveActivity discussion = open(InteractiveActivity.class, it);
		ViewPager pager = (ViewPager) discussion.findViewById(R.id.viewpager_interactive);
		pager.setCurrentItem(1, false);
		AppRun.waitForText(pager, "地产龙头估值修复");
		discussion.findViewById(R.id.tv_desc_support).performClick();
		waitForToast("表态成功");
		assertEquals(SendCommentActivity.class.getName(), shadowOf(discussion).getNextStartedActivity().getComponent().getClassName());
		discussion.findViewById(R.id.tv_desc_againt).performClick();
		assertEquals("您已经表过态了", toast());
		synchronized (AppRun.backend().store()) {
			String agree = AppRun.backend().store().find("abnormals", "abnormalid", 101).getJSONArray("reasons").getJSONObject(1)
					.getJSONArray("agree").toString();
			assertTrue(agree, agree.contains("10001"));
		}

		pager.setCurrentItem(2, false);
		AppRun.waitForText(pager, "宝能系再度举牌，股权之争升温");

		pager.setCurrentItem(3, false);
		View comments = ((ViewGroup) pager.getChildAt(3));
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.lv_comment_interactive) != null) {
				comments = pager.getChildAt(i);
			}
		}
		AppRun.waitForText(comments, "这轮举牌才刚开始，后面还有好戏。");
		comments.findViewById(R.id.btn_send_msg).performClick();
		assertEquals("请输入内容", toast());
		((EditText) comments.findViewById(R.id.et_input_msg)).setText("股权之争看宝能下一步。");
		comments.findViewById(R.id.btn_send_msg).performClick();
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
		logIn(10004, "游客10004", "t-10004-6e2a8b1d", "o5a0e8f3b7d21c64");
		InteractiveActivity discussion = open(InteractiveActivity.class, new Intent().putExtra("stockno", "000651")
				.putExtra("reasonid", 1021).putExtra("abnormalid", 102).putExtra("focusid", 102).putExtra("abnormalcatename", "大跌"));
		ViewPager pager = (ViewPager) discussion.findViewById(R.id.viewpager_interactive);
		pager.setCurrentItem(1, false);
		AppRun.waitForText(pager, "配套募资遭股东否决");
		discussion.findViewById(R.id.tv_desc_support).performClick();
		waitForToast("操作失败，请稍后重试");
	}

	/** Taps the wheel's first segment of the given type (1 reason, 2 preliminary result, 0 follow-up). */
	private static void tapWheel(NewLogicActivity wheel, int type) throws Exception {
		ViewGroup holder = (ViewGroup) wheel.findViewById(R.id.linear_new_logic);
		RoundMenuView menu = (RoundMenuView) holder.getChildAt(0);
		menu.layout(0, 0, 1080, 2000);
		menu.draw(new Canvas(Bitmap.createBitmap(1080, 2000, Bitmap.Config.ARGB_8888)));
		Field f = RoundMenuView.class.getDeclaredField("datas");
		f.setAccessible(true);
		for (RoundMenuData d : (List<RoundMenuData>) f.get(menu)) {
			if (d.getType() == type) {
				float x = (d.getxDataStr() + d.getxDataEnd()) / 2f, y = (d.getyDataStr() + d.getyDataEnd()) / 2f;
				long t = SystemClock.uptimeMillis();
				menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
				return;
			}
		}
		throw new AssertionError("no wheel segment of type " + type);
	}

	@Test
	public void logicWheelOpensPreliminaryResultFollowUpAndReason() throws Exception {
		logIn(10003, "价值投资老王", "t-10003-3c9b2d7f", "o71d5e09a2c6b3f1");
		NewLogicActivity wheel = open(NewLogicActivity.class, new Intent().putExtra("abnormalid", 101));
		AppRun.waitForText(root(wheel), "万科A");
		idle(300);

		tapWheel(wheel, 2);
		PreliminaryActivity result = open(PreliminaryActivity.class, next(wheel, PreliminaryActivity.class));
		AppRun.waitForText(root(result), "公司公告确认第一大股东持股比例发生变化，推论得到印证。");
		result.findViewById(R.id.layout_zan_preliminary).performClick();
		AppRun.waitForText(result.findViewById(R.id.tv_zancount_preliminary), "2");
		result.findViewById(R.id.layout_fandui_preliminary).performClick();
		assertEquals("您已经投过票了", toast());

		tapWheel(wheel, 0);
		FollowUpPathActivity follow = open(FollowUpPathActivity.class, next(wheel, FollowUpPathActivity.class));
		AppRun.waitForText(root(follow), "持股超过30%后是否发起要约收购？");
		follow.findViewById(R.id.btn_view_content_followup).performClick();
		assertEquals(101, next(follow, com.cyleza.ui.interactive.InteractiveDiscActivity.class).getIntExtra("abnormalid", 0));

		tapWheel(wheel, 1);
		AbnormalActivity reason = open(AbnormalActivity.class, next(wheel, AbnormalActivity.class));
		AppRun.waitForText(root(reason), "宝能系旗下账户再度增持，持股比例逼近30%，市场预期控制权争夺仍将延续。");
	}
}
