package com.cyleza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cyleza.AppRun;
import com.cyleza.R;
import com.cyleza.data.User;
import com.cyleza.data.UserService;
import com.cyleza.ui.interactive.InteractiveActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Issue 8, job 5: the survey of a move's reasons (pick, add), a reason's explanation and a move's background. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class SurveyTest {

	@Before
	public void startBackend() {
		AppRun.backend();
		AppRun.freshApp();
	}

	/** Sets a seed user as LoginActivity does after /user/login. */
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

	/** The next screen the activity starts, waited for (replies come on other threads). */
	private static Intent next(Activity from, Class<?> screen) {
		Intent it = shadowOf(from).getNextStartedActivity();
		for (long end = System.currentTimeMillis() + 10000; it == null && System.currentTimeMillis() < end; it = shadowOf(from).getNextStartedActivity()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			SystemClock.sleep(20);
		}
		assertEquals(screen.getName(), it.getComponent().getClassName());
		return it;
	}

	/** The survey of a move, shown once its reason rows are. */
	private static InteractiveSurveyActivity survey(Intent intent, String row) {
		InteractiveSurveyActivity s = open(InteractiveSurveyActivity.class, intent);
		AppRun.waitForText(s.getWindow().getDecorView(), row);
		return s;
	}

	private static void tap(Activity a, int row, int id) {
		((ListView) a.findViewById(R.id.reason_list)).getChildAt(row).findViewById(id).performClick();
	}

	private static String stored(int abnormalid, int reason, String path) throws Exception {
		synchronized (AppRun.backend().store()) {
			JSONObject x = AppRun.backend().store().find("abnormals", "abnormalid", abnormalid).getJSONArray("reasons").getJSONObject(reason);
			return path == null ? x.toString() : x.getJSONArray(path).toString();
		}
	}

	@Test
	public void pickingAReasonOpensItsOptionsAndPickingOneOpensTheDiscussion() throws Exception {
		logIn(10001, "张伟看盘", "t-10001-5d7e9a3c", "o8f2a61c0d1e4b7a");
		InteractiveSurveyActivity top = survey(new Intent().putExtra("abnormalid", 101), "地产龙头估值修复");
		AppRun.waitForText(top.getWindow().getDecorView(), "万科A");
		tap(top, 1, R.id.reason_select);
		Intent it = next(top, InteractiveSurveyActivity.class);
		assertEquals(1012, it.getIntExtra("reasonid", 0));
		assertEquals(101, it.getIntExtra("abnormalid", 0));

		InteractiveSurveyActivity options = survey(it, "销售回款好于同行");
		AppRun.waitForText(options.findViewById(R.id.select_container), "地产龙头估值修复");
		tap(options, 0, R.id.reason_select);
		Intent discussion = next(options, InteractiveActivity.class);
		assertEquals(10121, discussion.getIntExtra("reasonid", 0));
		assertEquals("000002", discussion.getStringExtra("stockno"));
		assertTrue(stored(101, 1, "agree").contains("10001"));
		assertTrue(stored(101, 1, null).contains("\"reasonid\":10121,\"title\":\"销售回款好于同行\",\"content\":\"前十月销售回款同比增长三成，现金流在行业中最为充裕。\",\"agree\":[10001]"));
	}
}
