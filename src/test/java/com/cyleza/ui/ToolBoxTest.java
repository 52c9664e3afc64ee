/*
 * Tests the tool box's four tabbed tables, its filter screen and the page a table row opens.
 * Tables are reached through the pager adapter's fragments (fragmentView, table). Filter runs are
 * driven by hand: openFilter builds the filter from the intent the tool box started, pickDate sets
 * a date through the dialog's DatePicker, and backWith passes the filter's result to the stopped
 * tool box and brings it to the front. The filter test then reopens the filter to check that its
 * choices were kept.
 */
package com.cyleza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.cyleza.AppRun;
import com.cyleza.R;
import com.cyleza.entity.MySqliteOpenHelper;
import com.cyleza.entity.StockInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The tool box: its four tables from the backend, a row's page, and the filter. */
@RunWith(RobolectricTestRunner.class)
public class ToolBoxTest {

	@Before
	public void startBackend() {
		AppRun.backend();
		AppRun.freshApp();
	}

	@Test
	public void sideMenuOpensTheToolBoxWhoseTabsShowTheTablesAndOpenARowsPage() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().windowFocusChanged(true).get();
		main.findViewById(R.id.but_main_user_facility).performClick();
		Intent opened = AppRun.waitForStarted(main, ToolBoxActivity.class);

		ToolBoxActivity box = Robolectric.buildActivity(ToolBoxActivity.class, opened).setup().get();
		AppRun.waitForText(table(box, 0), "格力电器");
		((ViewPager) box.findViewById(R.id.toolkit_viewpagers)).setCurrentItem(3);
		ListView capital = table(box, 3);
		AppRun.waitForText(capital, "旗下互联网医疗平台完成融资");
		// Position 1 is the second row of the capital table.
		capital.performItemClick(null, 1, 1); // newest first: 格力's buy-back, then 中国平安's
		Intent page = AppRun.waitForStarted(box, AbnormalidWebActivity.class);
		assertEquals("https://api.quotes.example/h5/tool/3/601318", page.getStringExtra("url"));
		assertEquals("中国平安\t\t并购重组", page.getStringExtra("title"));
	}

	@Test
	public void theFilterOfTypeStockAndDatesReloadsTheTablesAndIsShownAgainNextTime() {
		// Seeds the local SQLite stock table with three stocks, so the filter's stock search has
		// rows to match.
		List<StockInfo> stocks = new ArrayList<StockInfo>();
		for (String[] s : new String[][] { { "000002", "万科A", "WKA" }, { "000651", "格力电器", "GLDQ" }, { "002415", "海康威视", "HKWS" } }) {
			StockInfo info = new StockInfo();
			info.setStockno(s[0]);
			info.setStockname(s[1]);
			info.setPinyin(s[2]);
			stocks.add(info);
		}
		MySqliteOpenHelper.newInstance(RuntimeEnvironment.getApplication()).insertStocksIntoTable(stocks);
		ActivityController<ToolBoxActivity> run = Robolectric.buildActivity(ToolBoxActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ToolBoxActivity.class)).setup();
		final ListView holders = table(run.get(), 0);
		AppRun.waitForText(holders, "格力电器");

		ToolBoxScreenActivity filter = openFilter(run.get());
		ViewGroup chips = (ViewGroup) filter.findViewById(R.id.flow_abnormity_type_view);
		// Clicks every chip but 股东减持; since the result later carries someTypes 股东减持 alone, each
		// click here turns a chip off.
		for (int i = 0; i < chips.getChildCount(); i++) {
			if (!"股东减持".equals(((TextView) chips.getChildAt(i)).getText().toString())) {
				chips.getChildAt(i).performClick();
			}
		}
		filter.findViewById(R.id.stockno_edit_text).performClick();
		KeyboardView keys = (KeyboardView) filter.findViewById(R.id.chart_keyboard_view);
		assertTrue(keys.isShown());
		// the keys "000" and "002", as the keyboard view hands them on
		KeyboardView.OnKeyboardActionListener pressed = ReflectionHelpers.callInstanceMethod(keys, "getOnKeyboardActionListener");
		pressed.onKey(1048576, null);
		pressed.onKey(1048578, null);
		final ListView found = (ListView) filter.findViewById(R.id.listView);
		// The search list must settle on exactly one row, 万科A, before position 0 is picked.
		AppRun.waitUntil("the search to find 万科A alone", () -> found.getCount() == 1 && AppRun.texts(found).contains("万科A"));
		found.performItemClick(null, 0, 0);
		pickDate(filter, R.id.start_date, 2016, 1, 1);
		pickDate(filter, R.id.last_date, 2016, 12, 31);
		filter.findViewById(R.id.tool_screen_sure).performClick();
		backWith(run, filter);

		// After the reload the holders' table must keep the filtered row's figure and lose the
		// other rows and stocks.
		AppRun.waitUntil("the holders' table to keep only 万科A's 2016 row", () -> {
			String shown = AppRun.texts(holders);
			return shown.contains("512300") && !shown.contains("498700") && !shown.contains("格力电器") && !shown.contains("东方财富");
		});
		// Reopened, the filter shows the chosen stock and dates; tapping sure unchanged must
		// return the same stockNo and someTypes.
		ToolBoxScreenActivity again = openFilter(run.get());
		String shown = AppRun.texts(again.getWindow().getDecorView());
		assertTrue(shown, shown.contains("000002") && shown.contains("2016-01-01") && shown.contains("2016-12-31"));
		again.findViewById(R.id.tool_screen_sure).performClick();
		assertEquals("000002", shadowOf(again).getResultIntent().getStringExtra("stockNo"));
		assertEquals("股东减持", shadowOf(again).getResultIntent().getStringExtra("someTypes"));
	}

	@Test
	public void theFilterRefusesAStartAfterTheEnd() {
		ToolBoxActivity box = Robolectric.buildActivity(ToolBoxActivity.class).setup().get();
		ToolBoxScreenActivity filter = openFilter(box);
		pickDate(filter, R.id.start_date, 2016, 12, 31);
		pickDate(filter, R.id.last_date, 2016, 1, 1);
		filter.findViewById(R.id.tool_screen_sure).performClick();
		assertEquals("开始时间不能大于结束时间", AppRun.toast());
		// The refused filter stays open instead of finishing.
		assertFalse(filter.isFinishing());
	}

	@Test
	public void aStocksHubShowsNoDataWhereItHasNoRowsAndARowWithoutAPageSaysSo() {
		// The stockno extra limits the box to one stock, 000651.
		Intent fromHub = new Intent(RuntimeEnvironment.getApplication(), ToolBoxActivity.class).putExtra("stockno", "000651");
		ToolBoxActivity box = Robolectric.buildActivity(ToolBoxActivity.class, fromHub).setup().get();
		ViewPager pager = (ViewPager) box.findViewById(R.id.toolkit_viewpagers);
		pager.setCurrentItem(1);
		AppRun.waitForText(fragmentView(box, 1), "暂无数据");

		pager.setCurrentItem(3);
		ListView capital = table(box, 3);
		AppRun.waitForText(capital, "关于回购公司部分社会公众股份的预案");
		// The stock has one capital row, and that row has no page, so clicking it toasts and
		// starts nothing.
		assertEquals(1, capital.getCount());
		capital.performItemClick(null, 0, 0);
		assertEquals("暂无此异常点对应URL", AppRun.toast());
		assertNull(shadowOf(box).getNextStartedActivity());
	}

	private static View fragmentView(ToolBoxActivity box, int tab) {
		ViewPager pager = (ViewPager) box.findViewById(R.id.toolkit_viewpagers);
		// getItem must hand back the fragment the pager shows; a fragment whose view was never
		// created returns null from getView().
		return ((ToolBoxActivity.MyPagerFragmentAdapter) pager.getAdapter()).getItem(tab).getView();
	}

	private static ListView table(ToolBoxActivity box, int tab) {
		return (ListView) fragmentView(box, tab).findViewById(R.id.toolkit_view);
	}

	/** Taps the filter icon and opens the filter screen with the intent the tool box built. */
	private static ToolBoxScreenActivity openFilter(ToolBoxActivity box) {
		box.findViewById(R.id.rightImage).performClick();
		// Robolectric records a started activity without launching it, so the filter is built from
		// the recorded intent.
		Intent intent = AppRun.waitForStarted(box, ToolBoxScreenActivity.class);
		return Robolectric.buildActivity(ToolBoxScreenActivity.class, intent).setup().get();
	}

	/** The tool box goes to the back while the filter shows, gets its result and comes to the front. */
	private static void backWith(ActivityController<ToolBoxActivity> run, ToolBoxScreenActivity filter) {
		// Tapping sure must have finished the filter, or it has no result to hand back.
		assertTrue(filter.isFinishing());
		run.pause().stop();
		// filter.getIntent() tells the shadow which startActivityForResult call this result
		// answers; it arrives while the tool box is stopped, before it resumes.
		shadowOf(run.get()).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		run.restart().resume();
	}

	/** Taps a date field and picks the day (month 1 to 12) in the date picker it shows. */
	private static void pickDate(ToolBoxScreenActivity filter, int field, int year, int month, int day) {
		filter.findViewById(field).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// DatePicker months run from 0, so month 12 becomes 11.
		find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(year, month - 1, day);
		shadowOf(Looper.getMainLooper()).idle();
		// After the looper idles, the dialog must have closed from the date change alone, with no
		// button tapped.
		assertFalse(dialog.isShowing());
	}

	/**
	 * Searches depth first, the view itself before its children, returning the first match or
	 * null; a view that is not a ViewGroup ends the loop at once.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
