/*
 * Drives the research screens under Robolectric. Each test builds an activity, or the crowdfunding
 * fragment inside a bare FragmentActivity, and waits through AppRun helpers for the backend's
 * replies to reach the views. It then taps rows and checks the text shown and the extras of the
 * Intent the screen starts. Tests that need an account call AppRun.logIn before the screen is
 * built, so the screen is created with that account. search(), pick() and crowdFunding() cover the
 * setups that take more than one step.
 */
package com.cyleza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.cyleza.AppRun;
import com.cyleza.LocalStockService;
import com.cyleza.R;
import com.cyleza.fragment.DiaoYanZhongChouFragment;
import com.cyleza.ui.interactive.InteractiveDiscActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Research: the 好股调研 tab (newest research, communities), crowdfunded research projects
 * (MyCrowdFundingActivity, MyCrowdFundingSearch, DiaoYanZhongChouFragment) and featured reports
 * (CreamStudyActivity, CreamReportSearchActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class ResearchTest {

	/**
	 * Runs before every test: AppRun.backend() comes first, then AppRun.freshApp() resets the app,
	 * the same order ShellTest uses.
	 */
	@Before
	public void startBackend() {
		AppRun.backend();
		AppRun.freshApp();
	}

	@Test
	public void researchTabShowsNewestResearchAndCommunitiesAndOpensThem() {
		// setup() takes the activity through create, start and resume, but the rows come later
		// from the backend, so the test waits for a row's text before reading the ListView.
		ResearchCircleActivity tab = Robolectric.buildActivity(ResearchCircleActivity.class).setup().get();
		View root = tab.getWindow().getDecorView();
		AppRun.waitForText(root, "000001 平安银行");
		ListView newest = (ListView) root.findViewById(R.id.pListView);
		assertTrue(AppRun.texts(newest).contains("调研零售业务转型进展与不良资产处置节奏。"));
		// The stock code at the start of the clicked row is what the started
		// EveryDayFragmentActivity receives as stockno.
		AppRun.clickRow(newest, "000001 平安银行");
		assertEquals("000001", AppRun.waitForStarted(tab, EveryDayFragmentActivity.class).getStringExtra("stockno"));

		((ViewPager) root.findViewById(R.id.vp_research_circle)).setCurrentItem(1);
		// Moving the pager to its second page shows the communities, whose list is filled by a
		// separate reply, hence the wait before the click.
		AppRun.waitForText(root, "地产调研圈");
		AppRun.clickRow((ListView) root.findViewById(R.id.dailybroke_listView), "消费白马圈");
		// A community row opens IssueListActivity carrying both the community's numeric id and its
		// name as extras.
		Intent questions = AppRun.waitForStarted(tab, IssueListActivity.class);
		assertEquals(402, questions.getIntExtra("communityid", 0));
		assertEquals("消费白马圈", questions.getStringExtra("communityname"));
	}

	@Test
	public void myCrowdFundingShowsSupportedAndRecommendedLoadsMoreAndOpensOne() {
		// With an account logged in, the list holds the group of projects the account supports
		// and, after it, the recommended group.
		AppRun.logIn("zhangwei@163.com");
		MyCrowdFundingActivity mine = Robolectric.buildActivity(MyCrowdFundingActivity.class).setup().get();
		View root = mine.getWindow().getDecorView();
		AppRun.waitForText(root, "已成为支持者");
		ListView list = (ListView) root.findViewById(R.id.prlv_crowdfunding_list).findViewById(android.R.id.list);
		// listRow finds the row holding this text, the recommended group's header, so both headers
		// are known to be in the list before its texts are read.
		AppRun.listRow(list, "未成为支持者");
		String shown = AppRun.texts(list);
		assertTrue(shown.contains("已成为支持者") && shown.contains("002415 海康威视") && shown.contains("000001 平安银行"));

		// The tap is performed on the row's item layout, not on the row itself, and opens
		// EveryDayFragmentActivity for that row's stock.
		AppRun.listRow(list, "000001 平安银行").findViewById(R.id.linear_crowdfunding_item).performClick();
		assertEquals("000001", AppRun.waitForStarted(mine, EveryDayFragmentActivity.class).getStringExtra("stockno"));
		// the recommended group has six projects, five a page: its last row offers the sixth
		AppRun.listRow(list, "000002 万科A").findViewById(R.id.linear_crowdfunding_loadmorelayout).performClick();
		// This text belongs to the sixth project, so finding it shows the load-more tap appended
		// the next page.
		AppRun.listRow(list, "打款进度快于去年同期。");
	}

	@Test
	public void aVisitorSupportsNothingAndIsShownTheRecommended() {
		// Without logIn the screen runs as a visitor: the recommended header still appears, and
		// the empty-support message takes the place of the supported group.
		MyCrowdFundingActivity mine = Robolectric.buildActivity(MyCrowdFundingActivity.class).setup().get();
		View root = mine.getWindow().getDecorView();
		AppRun.waitForText(root, "推荐参与");
		assertTrue(AppRun.texts(root).contains("我尚未参与任何众筹项目"));
	}

	/** MyCrowdFundingSearch as MyCrowdFundingActivity's magnifier opens it (the app's stock service running). */
	private static MyCrowdFundingSearch search() {
		// Only create() is called on the service; it is neither started nor bound before the
		// search screen is built.
		Robolectric.buildService(LocalStockService.class).create();
		return Robolectric.buildActivity(MyCrowdFundingSearch.class).setup().get();
	}

	/** Types on the screen's stock field and taps the suggestion of the stock. */
	private static void pick(Activity screen, String typed, String stockname) {
		((AutoCompleteTextView) screen.findViewById(R.id.searchEdit)).setText(typed);
		// Suggestions come after the text is set, so the stock's name is waited for before its row
		// is clicked.
		ListView suggestions = (ListView) screen.findViewById(R.id.listView);
		AppRun.waitForText(suggestions, stockname);
		AppRun.clickRow(suggestions, stockname);
	}

	@Test
	public void crowdFundingSearchShowsFollowedStocksThenAStocksProjects() {
		AppRun.logIn("zhangwei@163.com");
		MyCrowdFundingSearch search = search();
		View root = search.getWindow().getDecorView();
		// The followed-stocks list is filled for the logged-in account; waiting on one name and
		// then checking another shows it holds more than one stock.
		AppRun.waitForText(root.findViewById(R.id.selfstock_listView), "东方财富");
		assertTrue(AppRun.texts(root.findViewById(R.id.selfstock_listView)).contains("万科A"));

		// Three digits of a code are enough to bring up the suggestion; picking it fills
		// result_listView with that stock's projects.
		pick(search, "600", "贵州茅台");
		ListView result = (ListView) root.findViewById(R.id.result_listView);
		AppRun.waitForText(result, "一批价站稳，经销商库存处于低位，提价预期较强。");
		assertTrue(AppRun.texts(result).contains("打款进度快于去年同期。"));
		// currentindex must be 1 for this project, not the default 0 that getIntExtra falls back
		// to, so a missing extra fails the check.
		AppRun.listRow(result, "一批价站稳").findViewById(R.id.linear_crowdfunding_item).performClick();
		assertEquals(1, AppRun.waitForStarted(search, EveryDayFragmentActivity.class).getIntExtra("currentindex", 0));
	}

	@Test
	public void crowdFundingSearchOfAStockWithoutProjectsSaysSo() {
		MyCrowdFundingSearch search = search();
		// A visitor's followed list fills too, so this wait shows the screen is ready before
		// typing.
		AppRun.waitForText(search.findViewById(R.id.selfstock_listView), "万科A");
		// Here letters are typed instead of digits, and the picked stock has no project, so a
		// toast is all that appears.
		pick(search, "ZG", "中国平安");
		AppRun.waitForToast("该股尚未建立众筹");
	}

	@Test
	public void featuredReportsListOpensOne() {
		AppRun.logIn("zhangwei@163.com");
		CreamStudyActivity cream = Robolectric.buildActivity(CreamStudyActivity.class).setup().get();
		ListView list = (ListView) cream.findViewById(R.id.example_special_more_listView);
		// Reports load after setup, so the title is waited for before its row is clicked.
		AppRun.waitForText(list, "海康威视：人工智能带来的第二曲线");
		AppRun.clickRow(list, "海康威视：人工智能带来的第二曲线");
		// The report page gets the report id 822 as collectsvalue, and the url extra ends in the
		// same id.
		Intent page = AppRun.waitForStarted(cream, ExampleCreamWebActivity.class);
		assertEquals(822, page.getIntExtra("collectsvalue", 0));
		assertEquals("https://api.quotes.example/h5/study/822", page.getStringExtra("url"));
		// The image on the right of the title bar opens the report search screen.
		cream.findViewById(R.id.right_image).performClick();
		AppRun.waitForStarted(cream, CreamReportSearchActivity.class);
	}

	@Test
	public void featuredReportSearchFindsAStocksReportsOrNone() throws Exception {
		// AppRun.fillStockTable runs before the screen is built; the suggestions for the typed
		// initials below depend on it.
		AppRun.fillStockTable();
		CreamReportSearchActivity search = Robolectric.buildActivity(CreamReportSearchActivity.class).setup().get();
		ListView suggestions = (ListView) search.findViewById(R.id.listView);
		((AutoCompleteTextView) search.findViewById(R.id.searchEdit)).setText("GZ");
		AppRun.waitForText(suggestions, "贵州茅台");
		// The tap goes to the row's search_item view; the results then hold only the picked
		// stock's reports, checked by another stock's name being absent.
		AppRun.listRow(suggestions, "贵州茅台").findViewById(R.id.search_item).performClick();
		View results = search.findViewById(R.id.plistView);
		AppRun.waitForText(results, "贵州茅台：高端白酒的定价权");
		assertTrue(AppRun.texts(results).contains("贵州茅台：渠道库存与提价空间"));
		assertFalse(AppRun.texts(results).contains("海康威视"));

		((AutoCompleteTextView) search.findViewById(R.id.searchEdit)).setText("WK");
		// A second search on the same screen: this stock has no reports, so a toast and an
		// empty-list message appear, and the first search's rows must be gone.
		AppRun.waitForText(suggestions, "万科A");
		AppRun.listRow(suggestions, "万科A").findViewById(R.id.search_item).performClick();
		AppRun.waitForToast("没有数据");
		AppRun.waitForText(results, "没有找到该股相关信息");
		assertFalse(AppRun.texts(results).contains("贵州茅台"));
	}

	/**
	 * DiaoYanZhongChouFragment, which nothing starts, hosted with the arguments it reads (stockno,
	 * stockname, abnormalid) and shown as a pager shows its page (setUserVisibleHint).
	 */
	private static DiaoYanZhongChouFragment crowdFunding(String stockno, String stockname, int abnormalid) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		DiaoYanZhongChouFragment page = new DiaoYanZhongChouFragment();
		Bundle args = new Bundle();
		args.putString("stockno", stockno);
		args.putString("stockname", stockname);
		args.putInt("abnormalid", abnormalid);
		page.setArguments(args);
		// commitNow adds the fragment at once, so its view exists when callers read getView() on
		// return.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		// Called after commitNow, so the fragment is already attached when it is told it is
		// visible.
		page.setUserVisibleHint(true);
		return page;
	}

	@Test
	public void aStocksCrowdFundedResearchShowsCluesSuggestionsLogAndTakesAComment() {
		AppRun.logIn("zhangwei@163.com");
		// 106 is passed as abnormalid through the arguments; with a supporter logged in, the full
		// clues are shown.
		DiaoYanZhongChouFragment page = crowdFunding("002415", "海康威视", 106);
		View root = page.getView();
		AppRun.waitForText(root, "机构席位连续买入，趋势向好。");
		String shown = AppRun.texts(root);
		// shown is the assertion message, so a failure prints the whole screen text; the last term
		// checks that a log entry replaced the empty-log message.
		assertTrue(shown, shown.contains("价值投资老王") && shown.contains("12天") && shown.contains("1/2")
				&& shown.contains("安防行业格局") && shown.contains("关注海外回款") && !shown.contains("暂无动态"));

		// The text is set directly on the fragment's send helper field, then the send button posts
		// it and the comment appears in the log list.
		page.mSendHelper.mInputMsg.setText("海外订单还在增长。");
		root.findViewById(R.id.btn_send_msg).performClick();
		AppRun.waitForText(root, "海外订单还在增长。");
		// Tapping the new log row opens InteractiveDiscActivity for the page's stock.
		AppRun.clickRow((ListView) root.findViewById(R.id.list_zhongchou_ac_log), "海外订单还在增长。");
		assertEquals("002415", AppRun.waitForStarted(page.getActivity(), InteractiveDiscActivity.class).getStringExtra("stockno"));
	}

	@Test
	public void crowdFundedResearchRefusesAnEmptyCommentAndANonSupportersTapAndSaysWhenThereIsNone() {
		// A visitor sees only the message that the clues open to supporters.
		View root = crowdFunding("002415", "海康威视", 106).getView();
		AppRun.waitForText(root, "成为该众筹支持者后可查看全部关键线索");
		// Sending with the input left empty is refused with a toast.
		root.findViewById(R.id.btn_send_msg).performClick();
		AppRun.waitForToast("请输入内容");
		// For a non-supporter, a tap on a log row is refused rather than opening anything.
		AppRun.clickRow((ListView) root.findViewById(R.id.list_zhongchou_ac_log), "机构席位连续买入，趋势向好。");
		AppRun.waitForToast("成为该众筹支持者后可点击");

		// A stock with no project, built with abnormalid 107, shows the no-crowdfunding message
		// inside the page itself.
		AppRun.waitForText(crowdFunding("601318", "中国平安", 107).getView(), "该股尚未建立众筹");
	}

	@Test
	public void pullingDownWhileTheProjectLoadsListsItsFirstCommentsOnce() throws Exception {
		// No login and abnormalid 0: the page loads as a visitor.
		DiaoYanZhongChouFragment page = crowdFunding("000002", "万科A", 0);
		// The pull-down is called right after the first load began, so two loads of the first page
		// are in flight together.
		page.onPullDownToRefresh(null);
		Thread.sleep(1500); // the replies of both loads are in before the page reads them
		// AppRun.idle(2000) then runs the main-thread work both replies queued, so the adapter
		// count reflects both loads.
		AppRun.idle(2000);
		// A visitor gets the first 3 of 万科's 4 comments, each once.
		assertEquals(3, ((ListView) page.getView().findViewById(R.id.list_zhongchou_ac_log)).getAdapter().getCount());
	}
}
