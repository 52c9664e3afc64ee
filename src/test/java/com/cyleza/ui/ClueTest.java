package com.cyleza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyleza.AppRun;
import com.cyleza.R;
import com.cyleza.data.StockClewReasons;
import com.cyleza.data.User;
import com.cyleza.data.UserService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Clues: a stock's clues (ClewFragment), publishing a clue (SendCuldActivity), a clue's questions. */
@RunWith(RobolectricTestRunner.class)
public class ClueTest {

	@Before
	public void startBackend() {
		AppRun.backend();
	}

	/** Sets the seed user with this login name as the current one, as LoginActivity does after a login. */
	private static JSONObject logIn(String name) {
		JSONObject row;
		synchronized (AppRun.backend().store()) {
			row = AppRun.backend().store().find("users", "name", name);
		}
		User user = new User();
		user.setOpenid(row.optString("openid"));
		user.setName(name);
		user.setUserid(row.optInt("userid"));
		user.setAlias(row.optString("alias"));
		user.setAccess_token(row.optString("access_token"));
		user.setUserimg("");
		user.setMobile(row.optString("mobilenum"));
		user.setVisitor(row.optInt("visitor") == 1);
		user.setPass(row.optString("pass"));
		UserService.newInstance(RuntimeEnvironment.getApplication()).saveBaseInfo(user);
		return row;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The text of the latest toast (the app's toasts are a common_toast view). */
	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : AppRun.texts(toast.getView()).trim();
	}

	/** Waits for a toast with this text (replies come on other threads). */
	private static void waitForToast(String text) {
		long end = System.currentTimeMillis() + 10000;
		while (!text.equals(toast()) && System.currentTimeMillis() < end) {
			idle(50);
			SystemClock.sleep(20);
		}
		assertEquals(text, toast());
	}

	/** The row of a list (a NoScrollListView lays out every row) whose texts hold the text. */
	private static View row(ListView list, String text) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		list.layout(0, 0, 1080, list.getMeasuredHeight());
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppRun.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(text + " not in " + AppRun.texts(list));
	}

	private static void clickRow(ListView list, String text) {
		View row = row(list, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	private static String startedClass(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** The stock hub as AttendStockActivity opens it, on its 线索 tab. */
	private static EveryDayFragmentActivity clueTab(String stockno, String stockname) {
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
		JSONObject me = logIn("zhangwei@163.com");
		EveryDayFragmentActivity hub = clueTab("000002", "万科A");
		View root = hub.getWindow().getDecorView();
		AppRun.waitForText(root, "后续可能的演变路径");
		assertTrue(AppRun.texts(root).contains("控制权之争的动因"));

		ListView motivation = (ListView) root.findViewById(R.id.lv_content_motivation);
		row(motivation, "控制权之争的动因").findViewById(R.id.image_clew_zhan).performClick();
		waitForToast("收藏成功");
		synchronized (AppRun.backend().store()) {
			assertTrue(me.optJSONArray("collects").toString().contains("4:202"));
		}

		root.findViewById(R.id.but_image_background).performClick();
		assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("背景：公司所处行业"));
		clickRow(motivation, "控制权之争的动因");
		Intent page = shadowOf(hub).getNextStartedActivity();
		assertEquals(ExampleCreamWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(202, page.getIntExtra("collectsvalue", 0));
	}
}
