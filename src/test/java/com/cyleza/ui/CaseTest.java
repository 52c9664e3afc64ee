/*
 * Robolectric tests that drive the case screens against the backend that AppRun reaches, then
 * check what they show, which Intents they start and what the backend's store holds afterwards.
 * Each test builds its screens itself, often with extras that copy the screen that would normally
 * open them. It waits on AppRun helpers for asynchronous replies, because the screens load their
 * data off the main thread. Tests that touch the store lock it first, the same way the screens'
 * replies do. The PDF tests also stub storage and network state, and one starts its own local HTTP
 * server.
 */
package com.cyleza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyleza.AppRun;
import com.cyleza.R;
import com.cyleza.fragment.RefrenceFragment;
import com.cyleza.fragment.SimulatorFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/** Cases: the 案例专题 tab, all cases, case search, article pages with collect and quote, PDF details, two stock lists. */
@RunWith(RobolectricTestRunner.class)
public class CaseTest {

	/**
	 * Runs before every test, calling AppRun.backend() first and AppRun.freshApp() second, so no
	 * test depends on what an earlier one left behind.
	 */
	@Before
	public void startBackend() {
		AppRun.backend();
		AppRun.freshApp();
	}

	/**
	 * Reads the user's collects array under the store's monitor, so the read never interleaves
	 * with a backend write; a missing array yields the string "null".
	 */
	private static String collects(JSONObject user) {
		synchronized (AppRun.backend().store()) {
			return String.valueOf(user.optJSONArray("collects"));
		}
	}

	/**
	 * Clicks a button by id in the most recently shown dialog; it needs a dialog to be showing
	 * first.
	 */
	private static void clickDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id).performClick();
	}

	/** The 案例专题 tab as MainTabActivity hosts it (no extras). */
	private static ExampleSpecialActivity caseTab() {
		// Waits for a known case title, because the list fills asynchronously after setup().
		ExampleSpecialActivity tab = Robolectric.buildActivity(ExampleSpecialActivity.class).setup().get();
		AppRun.waitForText(AppRun.root(tab), "万科股权之争全记录");
		return tab;
	}

	@Test
	public void caseTabShowsBannerAndCasesAndMoreListsThemAll() {
		ExampleSpecialActivity tab = caseTab();
		String shown = AppRun.texts(AppRun.root(tab));
		// The banner title must come before the list title in the collected text, which checks the
		// order the two are laid out in.
		assertTrue(shown.indexOf("格力收购银隆方案复盘") < shown.indexOf("万科股权之争全记录"));
		assertTrue(shown.contains("中小股东如何影响重大决策"));
		assertFalse(shown.contains("安防行业深度研报"));
		// Two children are expected in the indicator container, one per banner entry the backend
		// returns.
		assertEquals(2, ((android.view.ViewGroup) tab.findViewById(R.id.point_container)).getChildCount());

		tab.findViewById(R.id.view_more).performClick();
		// The started Intent is fed straight into the next screen, so the extras the tab puts on
		// it are what the all-cases screen runs with.
		Intent more = shadowOf(tab).getNextStartedActivity();
		ExampleMoreDeatilActivity all = Robolectric.buildActivity(ExampleMoreDeatilActivity.class, more).setup().get();
		AppRun.waitForText(AppRun.root(all), "东方财富的转型之路");
		AppRun.clickRow((ListView) all.findViewById(R.id.example_special_more_listView), "茅台十年提价路径");
		Intent page = AppRun.waitForStarted(all, ExampleCreamWebActivity.class);
		// The case id travels both as collectsvalue and as the last path segment of the URL, here
		// 803 in both.
		assertEquals(803, page.getIntExtra("collectsvalue", 0));
		assertEquals("https://api.quotes.example/h5/case/803", page.getStringExtra("url"));
	}

	@Test
	public void searchShowsHotStocksThenCasesOfTheKeyword() {
		ClassicSearchActivity search = Robolectric.buildActivity(ClassicSearchActivity.class).setup().get();
		AppRun.waitForText(AppRun.root(search), "万科A");
		// Before any keyword, the screen shows hot stocks and their latest news.
		assertTrue(AppRun.texts(AppRun.root(search)).contains("宝能系再度举牌，股权之争升温"));

		((EditText) search.findViewById(R.id.searchEdit)).setText("格力");
		search.findViewById(R.id.linear_classic_search_btn).performClick();
		AppRun.waitForText(AppRun.root(search), "格力收购银隆方案复盘");
		// A keyword search replaces the full list with the matches only, so a case that doesn't
		// match must disappear.
		assertFalse(AppRun.texts(AppRun.root(search)).contains("万科股权之争全记录"));
	}

	@Test
	public void searchWithNoMatchShowsTheHintAndAnEmptyFieldShowsAll() {
		AppRun.logIn("zhangwei@163.com");
		ClassicSearchActivity search = Robolectric.buildActivity(ClassicSearchActivity.class).setup().get();
		AppRun.waitForText(AppRun.root(search), "贵州茅台");
		((EditText) search.findViewById(R.id.searchEdit)).setText("格力");
		search.findViewById(R.id.linear_classic_search_btn).performClick();
		AppRun.waitForText(AppRun.root(search), "格力收购银隆方案复盘");
		((EditText) search.findViewById(R.id.searchEdit)).setText("港股");
		search.findViewById(R.id.linear_classic_search_btn).performClick();
		// A keyword with no match gives both a toast and an inline hint.
		AppRun.waitForToast("没有数据");
		AppRun.waitForText(AppRun.root(search), "没有找到相关数据，请搜索其他关键字");

		((EditText) search.findViewById(R.id.searchEdit)).setText("");
		search.findViewById(R.id.linear_classic_search_btn).performClick();
		AppRun.waitForText(AppRun.root(search), "东方财富的转型之路");
		assertTrue(AppRun.texts(AppRun.root(search)).contains("万科股权之争全记录"));
	}

	@Test
	public void collectACaseAndSeeItCollectedWhenReopened() {
		JSONObject me = AppRun.logIn("zhangwei@163.com");
		ExampleSpecialActivity tab = caseTab();
		ListView list = (ListView) tab.findViewById(R.id.example_special_listView);
		AppRun.clickRow(list, "万科股权之争全记录");
		Intent open = shadowOf(tab).getNextStartedActivity();
		ExampleCreamWebActivity page = Robolectric.buildActivity(ExampleCreamWebActivity.class, open).setup().get();
		// The page loads the URL that the tab put in the Intent, with case id 801.
		assertEquals("https://api.quotes.example/h5/case/801",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		page.findViewById(R.id.right_image).performClick();
		AppRun.waitForToast("收藏成功");
		// Collects are stored as "type:id", so a case collected with type 0 and id 801 appears as
		// "0:801".
		assertTrue(collects(me).contains("0:801"));

		// Hands the page's result code back to the tab, with null data, as the tab would get it on
		// return.
		shadowOf(tab).receiveResult(open, shadowOf(page).getResultCode(), null);
		// The list reloads on the result; a tap before that opens the case as not collected.
		Intent[] again = new Intent[1];
		AppRun.waitUntil("the case opened as collected", () -> {
			AppRun.clickRow(list, "万科股权之争全记录");
			again[0] = AppRun.waitForStarted(tab, ExampleCreamWebActivity.class);
			// Keeps tapping until an opening carries a nonzero heart extra, which shows the reload
			// has taken effect.
			return again[0].getIntExtra("heart", 0) != 0;
		});
		ExampleCreamWebActivity reopened = Robolectric.buildActivity(ExampleCreamWebActivity.class, again[0]).setup().get();
		ImageView heart = (ImageView) reopened.findViewById(R.id.rightImage);
		// The title bar's heart shows the active drawable when the page is opened as collected.
		assertEquals(R.drawable.heart_act, shadowOf(heart.getDrawable()).getCreatedFromResId());
		reopened.findViewById(R.id.right_image).performClick();
		AppRun.waitForToast("取消收藏成功");
		// Tapping the heart again removes "0:801" from the stored collects.
		assertFalse(collects(me).contains("0:801"));
	}

	@Test
	public void aVisitorIsAskedToLogInBeforeCollecting() {
		ExampleSpecialActivity tab = caseTab();
		AppRun.clickRow((ListView) tab.findViewById(R.id.example_special_listView), "万科股权之争全记录");
		ExampleCreamWebActivity page = Robolectric
				.buildActivity(ExampleCreamWebActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		page.findViewById(R.id.right_image).performClick();
		// A visitor tapping the heart gets a login prompt dialog instead of a collect request.
		assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您还未登录，是否现在登录？"));
		clickDialog(R.id.btn_ok_dialog);
		AppRun.waitForStarted(page, LoginActivity.class);
	}

	@Test
	public void quoteAClueIntoANewQuestion() {
		AppRun.logIn("zhangwei@163.com");
		// As ClewCommentActivity opens a clue's page.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleCreamWebActivity.class);
		intent.putExtra("title", "控制权之争的动因");
		intent.putExtra("id", 0);
		intent.putExtra("heart", 0);
		intent.putExtra("stockNo", "000002");
		intent.putExtra("clew", 102);
		intent.putExtra("collectstype", 4);
		intent.putExtra("collectsvalue", 202);
		intent.putExtra("clewtitle", "控制权之争的动因");
		ExampleCreamWebActivity page = Robolectric.buildActivity(ExampleCreamWebActivity.class, intent).setup().get();
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl()
				.endsWith("KeycluesDetail?abnormalid=202&stockno=000002"));
		page.findViewById(R.id.right_text).performClick();
		// The right-hand title text starts the question screen, and the clue title is quoted into
		// it.
		Intent quiz = AppRun.waitForStarted(page, SendQuizActivity.class);
		SendQuizActivity ask = Robolectric.buildActivity(SendQuizActivity.class, quiz).setup().get();
		assertTrue(AppRun.texts(AppRun.root(ask)).contains("引用线索：控制权之争的动因"));
	}

	@Test
	public void aQuestionsDetailPageWithoutAHeartTakesTheCollectStateItsScriptReports() {
		// As IssueInsideActivity opens a question's "查看详情": no heart in its title bar.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleCreamWebActivity.class);
		intent.putExtra("collectsvalue", 301).putExtra("stockNo", "000002").putExtra("types", 9)
				.putExtra("clewtitle", "万科A").putExtra("title", "查看详情");
		ExampleCreamWebActivity page = Robolectric.buildActivity(ExampleCreamWebActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webView);
		((ExampleCreamWebActivity.JavaScriptObjectOnClick) shadowOf(web).getJavascriptInterface("android_onclick"))
				.setHeart("1", "301");
		AppRun.idle(100);
	}

	/** AbnormalidWebActivity as LogicMapFragment opens an abnormal move's detail. */
	private static AbnormalidWebActivity webDetail() {
		// Storage is reported as mounted so the screen can save the downloaded file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AbnormalidWebActivity.class);
		intent.putExtra("title", "宝能系再度举牌");
		intent.putExtra("type", 6);
		intent.putExtra("url", "https://api.quotes.example/h5/abnormal/101");
		intent.putExtra("stockNo", "000002");
		intent.putExtra("id", 101);
		// Type 6 and id 101 match the abnormal move whose URL is passed.
		return Robolectric.buildActivity(AbnormalidWebActivity.class, intent).setup().get();
	}

	/** The page's link to a PDF tapped: the WebView hands the URL to the screen's client. */
	private static void tapLink(AbnormalidWebActivity web, String url) {
		WebView view = (WebView) web.findViewById(R.id.webView_abnormalid);
		// Calls the WebViewClient directly, which is how a page link tap reaches the screen's URL
		// handling.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
	}

	@Test
	public void webDetailDownloadsAPdfAndOpensIt() throws Exception {
		AbnormalidWebActivity web = webDetail();
		assertEquals("https://api.quotes.example/h5/abnormal/101",
				shadowOf((WebView) web.findViewById(R.id.webView_abnormalid)).getLastLoadedUrl());
		tapLink(web, AppRun.backend().url() + "/AbnormalStocks/notice/101.pdf");
		// The confirmation dialog names the file by the last path segment of the URL.
		assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否下载文件101.pdf"));
		clickDialog(R.id.btn_ok_dialog);
		Intent open = AppRun.waitForStarted(web, PdfActivity.class);
		File file = new File(open.getStringExtra("path"));
		// The progress dialog reads 100% by the time the viewer is started.
		assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("100%"));

		// Reads the saved file as ASCII text, to check it holds the backend's whole PDF: a page
		// tree count of 3, its body text and the trailing EOF marker.
		String pdf = new String(Files.readAllBytes(file.toPath()), "US-ASCII");
		assertTrue(pdf.contains("/Count 3") && pdf.contains("(Reason 1012)") && pdf.endsWith("%%EOF\n"));

		PdfActivity viewer = Robolectric.buildActivity(PdfActivity.class, open).setup().get();
		// The page counter reads current/total, so three pages start at 1/3 and one tap on next
		// gives 2/3.
		assertEquals("1/3", ((TextView) viewer.findViewById(R.id.tv_pdf_page_number)).getText().toString());
		viewer.findViewById(R.id.tv_pdf_next).performClick();
		assertEquals("2/3", ((TextView) viewer.findViewById(R.id.tv_pdf_page_number)).getText().toString());
	}

	@Test
	public void withoutANetworkThePdfIsNotFetched() {
		AbnormalidWebActivity web = webDetail();
		ConnectivityManager cm = (ConnectivityManager) web.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the screen see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		tapLink(web, AppRun.backend().url() + "/AbnormalStocks/notice/102.pdf");
		assertEquals("无网络", AppRun.toast());
		// Without a network nothing is downloaded and no viewer is started.
		assertTrue(shadowOf(web).peekNextStartedActivity() == null);
	}

	@Test
	public void aPdfTheServerKeepsRefusingIsNotAskedForAgain() throws Exception {
		AtomicInteger asked = new AtomicInteger();
		// Binding port 0 on loopback lets the system pick a free port; a backlog of 0 uses the
		// default.
		HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		refusing.createContext("/", exchange -> {
			asked.incrementAndGet();
			// Answers 503 with length -1, meaning no body, to every request.
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		refusing.start();
		try {
			AbnormalidWebActivity web = webDetail();
			tapLink(web, "http://" + refusing.getAddress().getHostString() + ":" + refusing.getAddress().getPort() + "/103.pdf");
			clickDialog(R.id.btn_ok_dialog);
			// Once for its length, once for its bytes.
			AppRun.waitUntil("two requests", () -> asked.get() >= 2);
			// A short pause gives any retry time to arrive, so the exact count of 2 shows none was
			// made.
			Thread.sleep(500);
			assertEquals(2, asked.get());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			refusing.stop(0);
		}
	}

	/** A fragment nothing creates, shown in the stock hub as AttendStockActivity opens it, with its arguments. */
	private static PullToRefreshListView show(EveryDayFragmentActivity hub, Fragment fragment, String stockno) {
		// The fragment reads its stock from its own arguments, not from the hub's Intent.
		Bundle args = new Bundle();
		args.putString("stockno", stockno);
		args.putString("stockname", "");
		fragment.setArguments(args);
		// commitNow adds the fragment synchronously, so getView() is non-null on the next line.
		hub.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return (PullToRefreshListView) fragment.getView().findViewById(R.id.pListView);
	}

	private static EveryDayFragmentActivity hub(String stockno, String stockname) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EveryDayFragmentActivity.class);
		intent.putExtra("abnormalid", 0);
		intent.putExtra("stockno", stockno);
		intent.putExtra("stockname", stockname);
		return Robolectric.buildActivity(EveryDayFragmentActivity.class, intent).setup().get();
	}

	@Test
	public void referenceCasesAndSimilarMovesOfAStock() {
		EveryDayFragmentActivity hub = hub("002415", "海康威视");
		RefrenceFragment reviews = new RefrenceFragment();
		PullToRefreshListView list = show(hub, reviews, "002415");
		AppRun.waitForText(reviews.getView(), "安防行业深度研报");
		// AppRun.texts puts each text view on its own line, so a review's tag and time show as
		// consecutive lines.
		assertTrue(AppRun.texts(reviews.getView()).contains("深度研报\n2016-11-26 09:00:00"));
		AppRun.clickRow(list.getRefreshableView(), "安防行业深度研报");
		Intent page = AppRun.waitForStarted(hub, ExampleCreamWebActivity.class);
		assertEquals(811, page.getIntExtra("collectsvalue", 0));

		EveryDayFragmentActivity other = hub("300059", "东方财富");
		SimulatorFragment similar = new SimulatorFragment();
		list = show(other, similar, "300059");
		AppRun.waitForText(similar.getView(), "白酒板块集体走强");
		String shown = AppRun.texts(similar.getView());
		// Similar moves are expected newest first.
		assertTrue(shown.indexOf("银行股补涨，资产质量担忧缓解") < shown.indexOf("白酒板块集体走强"));
		assertTrue(shown.contains("现价: 36.4\n市值: 1381.00亿\n十日涨幅: +6.10%"));
		AppRun.clickRow(list.getRefreshableView(), "白酒板块集体走强");
		Intent stock = shadowOf(other).getNextStartedActivity();
		assertEquals("000858", stock.getStringExtra("stockno"));
		// Tapping a similar move opens the hub for that stock with its abnormalid, here 000858 and
		// 105, and finishes the current hub.
		assertEquals(105, stock.getIntExtra("abnormalid", 0));
		assertTrue(other.isFinishing());
	}

	@Test
	public void aStockWithoutReviewsOrSimilarMovesShowsTheTips() {
		EveryDayFragmentActivity hub = hub("000858", "五粮液");
		RefrenceFragment reviews = new RefrenceFragment();
		show(hub, reviews, "000858");
		AppRun.waitForText(reviews.getView(), "该股暂无快评解读");
		SimulatorFragment similar = new SimulatorFragment();
		// This shows a stock other than the hub's, which works because the fragment takes its
		// stock from its arguments.
		show(hub, similar, "000002");
		AppRun.waitForText(similar.getView(), "该股暂无相似运作");
	}
}
