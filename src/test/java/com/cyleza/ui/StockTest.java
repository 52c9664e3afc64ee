/*
 * Robolectric tests of the stock screens, run against the backend AppRun reaches: stock search and
 * follow, the followed-stock list, the stock hub with its tabs, voting with the comment that
 * follows it, and the abnormal-move search. Tests log in through AppRun, build each screen with
 * the extras its caller would pass, and wait on AppRun helpers for asynchronous replies. They then
 * check the backend store under its monitor, the local SQLite helper, or the started Intents. Some
 * tests change the store while a screen is open, to exercise replies that no longer match what the
 * screen is showing.
 */
package com.cyleza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyleza.AppRun;
import com.cyleza.R;
import com.cyleza.data.User;
import com.cyleza.data.UserService;
import com.cyleza.entity.MySqliteOpenHelper;
import com.cyleza.fragment.GuYouFragment;
import com.cyleza.ui.interactive.SendCommentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** Stocks: search and follow, the followed stocks, the stock hub and its tabs, the vote, the abnormal-move search. */
@RunWith(RobolectricTestRunner.class)
public class StockTest {

	/**
	 * Before every test, AppRun.backend() runs first and AppRun.freshApp() second.
	 */
	@Before
	public void startBackend() {
		AppRun.backend();
		AppRun.freshApp();
	}

	/**
	 * Finds the first row in table whose key equals value, then checks the JSON text of its
	 * arrayKey array for the item in quotes. This only matches string items, such as "300059", and
	 * returns false when no row is found.
	 */
	private static boolean holds(String table, String key, Object value, String arrayKey, Object item) {
		Store store = AppRun.backend().store();
		synchronized (store) {
			JSONObject row = store.find(table, key, value);
			return row != null && row.optJSONArray(arrayKey).toString().contains("\"" + item + "\"");
		}
	}

	/** UserVoteActivity as AttendStockActivity opens it, once its move has loaded (a tap before is answered "数据未加载完成"). */
	private static UserVoteActivity vote(Intent intent) {
		// Reads the private field abnormalid by reflection and waits until it is no longer -2, the
		// value it holds until the move has loaded.
		UserVoteActivity vote = Robolectric.buildActivity(UserVoteActivity.class, intent).setup().get();
		AppRun.waitUntil("the stock's move loaded", () -> (Integer) ReflectionHelpers.getField(vote, "abnormalid") != -2);
		return vote;
	}

	/** Waits for the vote's two-line toast (showCustomToast4) whose texts hold text. */
	private static void waitForVoteToast(String text) {
		// Checks the latest toast's custom view, since this toast's texts live in its own layout.
		AppRun.waitUntil("toast " + text, () -> ShadowToast.getLatestToast() != null
				&& AppRun.texts(ShadowToast.getLatestToast().getView()).contains(text));
	}

	private static void clickItem(AdapterView<?> list, int position) {
		// position is used as a child index, so it must be a row that is currently laid out.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	@Test
	public void searchFindsAStockByPinyinAndFollowsIt() {
		AppRun.logIn("lina@qq.com");
		AttendStockActivity attend = Robolectric.buildActivity(AttendStockActivity.class).setup().get();
		attend.findViewById(R.id.search_attend_edit).performClick();
		Intent next = AppRun.waitForStarted(attend, SearchActivity.class);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
		((TextView) search.findViewById(R.id.searchEdit)).setText("DFCF");
		AdapterView<?> list = (AdapterView<?>) search.findViewById(R.id.listView);
		AppRun.waitForText(list, "东方财富");
		// The user types on before the reply comes: the list no longer holds the stock tapped.
		synchronized (AppRun.backend().store()) {
			list.getChildAt(0).findViewById(R.id.add).performClick();
			((TextView) search.findViewById(R.id.searchEdit)).setText("QQQQ");
			AppRun.waitUntil("the list emptied", () -> list.getAdapter().getCount() == 0);
		}
		AppRun.waitForToast("添加关注成功");
		assertTrue(holds("users", "userid", 10002, "stocks", "300059"));
		// The local database marks the followed stock as attended, with value 1.
		assertEquals(1, MySqliteOpenHelper.newInstance(search).queryAllStockInfo("300059").get(0).getIsattended());
	}

	@Test
	public void followedStocksOpenOneAndUnfollowAnother() {
		AppRun.logIn("wangqiang@sina.com");
		AttendStockActivity attend = Robolectric.buildActivity(AttendStockActivity.class).setup().get();
		AdapterView<?> list = (AdapterView<?>) attend.findViewById(R.id.search_attend_list);
		AppRun.waitForText(list, "互联网医疗平台完成新一轮融资");
		clickItem(list, 0);
		Intent hub = AppRun.waitForStarted(attend, EveryDayFragmentActivity.class);
		assertEquals("601318", hub.getStringExtra("stockno"));
		// The first followed row opens the hub for 601318 with abnormalid 107.
		assertEquals(107, hub.getIntExtra("abnormalid", 0));

		// Deletes the second row after confirming the dialog; the backend and the list must both
		// drop 000001.
		list.getChildAt(1).findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog).performClick();
		AppRun.waitForToast("删除成功");
		assertFalse(holds("users", "userid", 10003, "stocks", "000001"));
		assertFalse(AppRun.texts(list).contains("平安银行"));
	}

	@Test
	public void followedStocksReloadedEmptyAfterASearchLeaveNoRows() throws Exception {
		JSONObject user = AppRun.logIn("zhaolei@126.com");
		ActivityController<AttendStockActivity> screen = Robolectric.buildActivity(AttendStockActivity.class).setup();
		AdapterView<?> list = (AdapterView<?>) screen.get().findViewById(R.id.search_attend_list);
		AppRun.waitForText(list, "海康威视");
		screen.get().findViewById(R.id.search_attend_edit).performClick();
		// Unfollowed meanwhile on another device: back from the search the reload answers 002.
		synchronized (AppRun.backend().store()) {
			// Empties the user's stocks under the store's lock, so the reload on resume finds
			// none.
			user.put("stocks", new JSONArray());
		}
		// Pausing and resuming triggers the list's reload.
		screen.pause().resume();
		AppRun.waitForText(AppRun.root(screen.get()), "尚未添加自选股");
		assertFalse(AppRun.texts(list).contains("海康威视"));
	}

	private EveryDayFragmentActivity hub(String stockno, String stockname, int abnormalid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EveryDayFragmentActivity.class)
				.putExtra("stockno", stockno).putExtra("stockname", stockname).putExtra("abnormalid", abnormalid);
		return Robolectric.buildActivity(EveryDayFragmentActivity.class, intent).setup().get();
	}

	@Test
	public void stockHubShowsThePriceFollowsTheStockAndLikesASummary() {
		AppRun.logIn("lina@qq.com");
		EveryDayFragmentActivity hub = hub("002415", "海康威视", 106);
		View root = hub.getWindow().getDecorView();
		AppRun.waitForText(root, "现价: 26.15");
		AppRun.waitForText(root, "海康的应收账款增长是否值得担心？");
		hub.findViewById(R.id.but_title_center).performClick();
		AppRun.waitForToast("添加自选成功");
		assertTrue(holds("users", "userid", 10002, "stocks", "002415"));

		hub.findViewById(R.id.item_diaoyan_top_zan_count).performClick();
		AppRun.waitForToast("点赞成功");
		Store store = AppRun.backend().store();
		synchronized (store) {
			assertTrue(Store.class.getName(), store.find("research", "id", 701).optJSONArray("supporters").toString().contains("10002"));
		}
	}

	@Test
	public void stockHubTabsShowTheLogicMapCluesAndFriendsToAsk() {
		AppRun.logIn("zhangwei@163.com");
		EveryDayFragmentActivity hub = hub("002415", "海康威视", 106);
		// The selected tab's title shows, in another colour than the others.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) hub.findViewById(R.id.tab_everyday_sliding)).getChildAt(0);
		int selected = ((TextView) tabs.getChildAt(0)).getCurrentTextColor();
		// The selected title must be visible, with nonzero alpha, and coloured differently from
		// the second title.
		assertTrue(Color.alpha(selected) != 0 && selected != ((TextView) tabs.getChildAt(1)).getCurrentTextColor());
		ViewPager pager = (ViewPager) hub.findViewById(R.id.viewpager);
		// false switches page without the smooth scroll, so the page is current at once.
		pager.setCurrentItem(1, false);
		AdapterView<?> reasons = (AdapterView<?>) hub.findViewById(R.id.list_logic_map_abnormalid);
		AppRun.waitForText(reasons, "机构专用席位大额买入");
		clickItem(reasons, 0);
		AppRun.waitForStarted(hub, AbnormalidWebActivity.class);

		pager.setCurrentItem(2, false);
		AppRun.waitForText(pager, "安防行业格局");
		hub.findViewById(R.id.image_clew_zhan).performClick();
		AppRun.waitForToast("收藏成功");
		// A clue is collected with type 3, so clue 211 is stored as "3:211".
		assertTrue(holds("users", "userid", 10001, "collects", "3:211"));

		pager.setCurrentItem(3, false);
		AppRun.waitForText(pager, "价值投资老王");
		hub.findViewById(R.id.tv_guyou_quiz).performClick();
		hub.findViewById(R.id.view_guyou_select_full).performClick();
		hub.findViewById(R.id.view_guyou_select_send).performClick();
		Intent ask = AppRun.waitForStarted(hub, SendCommentActivity.class);
		// Select-all passes every listed friend's id, comma-joined.
		assertEquals("10003,10012", ask.getStringExtra("questionforuser"));
		SendCommentActivity send = AppRun.open(SendCommentActivity.class, ask);
		((TextView) send.findViewById(R.id.et_content_send)).setText("海康的海外订单还能高增长吗？");
		send.findViewById(R.id.tv_send_comment).performClick();
		AppRun.waitForToast("评论成功");
		// Each friend asked, the second too, finds it in his 等我回答.
		AppRun.logIn("zhaolei@126.com");
		ViewPager log = (ViewPager) AppRun.open(CommentsLogActivity.class, new Intent()).findViewById(R.id.comment_log_viewpagers);
		log.setCurrentItem(1, false);
		AppRun.waitForText(log, "海康的海外订单还能高增长吗？");
	}

	@Test
	public void aFriendTappedAfterSelectAllLeavesAFriendListedSinceUnticked() throws Exception {
		AppRun.logIn("zhangwei@163.com");
		EveryDayFragmentActivity hub = hub("002415", "海康威视", 106);
		ViewPager pager = (ViewPager) hub.findViewById(R.id.viewpager);
		pager.setCurrentItem(3, false);
		AppRun.waitForText(pager, "价值投资老王");
		hub.findViewById(R.id.tv_guyou_quiz).performClick();
		hub.findViewById(R.id.view_guyou_select_full).performClick();
		// Adds this stock to another user's stocks after select-all, so the refresh brings in a
		// friend who was not ticked.
		synchronized (AppRun.backend().store()) {
			AppRun.backend().store().find("users", "userid", 10002).getJSONArray("stocks").put("002415");
		}
		for (Fragment page : hub.getSupportFragmentManager().getFragments()) {
			if (page instanceof GuYouFragment) {
				((GuYouFragment) page).onPullDownToRefresh(null);
			}
		}
		ListView friends = ((PullToRefreshListView) hub.findViewById(R.id.ls_guyou_list)).getRefreshableView();
		AppRun.waitForText(friends, "李娜");
		// Tapping a ticked friend unticks him; the newly listed friend must then still show the
		// unticked drawable.
		AppRun.listRow(friends, "价值投资老王").performClick();
		AppRun.idle(100);
		ImageView tick = (ImageView) AppRun.listRow(friends, "李娜").findViewById(R.id.image_item_guyou_select);
		assertEquals(R.drawable.seclet, shadowOf(tick.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void voteKeepsTheLeadingZerosThenTheCommentIsStored() {
		AppRun.logIn("zhangwei@163.com");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserVoteActivity.class)
				.putExtra("stockno", "000858").putExtra("stockname", "五粮液").putExtra("praisenum", 0);
		UserVoteActivity vote = vote(intent);
		// With praisenum 0 the count reads "0 票".
		assertEquals("0 票", AppRun.textOf(vote, R.id.text_vote_number));
		vote.findViewById(R.id.but_vote).performClick();
		Intent comment = AppRun.waitForStarted(vote, SendCommentActivity.class);
		waitForVoteToast("投票成功");
		Store store = AppRun.backend().store();
		synchronized (store) {
			// The vote is stored under the logged-in user's id, 10001.
			assertEquals(10001, store.find("votes", "stockno", "000858").optInt("userid"));
		}

		SendCommentActivity send = Robolectric.buildActivity(SendCommentActivity.class, comment).setup().get();
		((TextView) send.findViewById(R.id.et_content_send)).setText("白酒旺季将至，看涨五粮液。");
		send.findViewById(R.id.tv_send_comment).performClick();
		AppRun.waitForToast("评论成功");
		synchronized (store) {
			JSONObject stored = store.find("comments", "text", "白酒旺季将至，看涨五粮液。");
			assertEquals("000858", stored.optString("stockno"));
			// The comment carries abnormalid 105, although the Intent passed none; it comes from
			// the move the vote screen loaded.
			assertEquals(105, stored.optInt("abnormalid"));
		}
	}

	@Test
	public void searchShowsMyStocksThenJumpsToTheLatestAbnormalMove() {
		AppRun.logIn("zhangwei@163.com");
		NewSearchAbnormalActivity search = Robolectric.buildActivity(NewSearchAbnormalActivity.class).setup().get();
		AppRun.waitForText(search.findViewById(R.id.selfstock_listView), "自选股");
		((TextView) search.findViewById(R.id.searchEdit)).setText("GZMT");
		AdapterView<?> found = (AdapterView<?>) search.findViewById(R.id.listView);
		AppRun.waitForText(found, "贵州茅台");
		// Tapping a found stock opens its hub at its latest move, 600519 with 104.
		clickItem(found, 0);
		Intent hub = AppRun.waitForStarted(search, EveryDayFragmentActivity.class);
		assertEquals("600519", hub.getStringExtra("stockno"));
		assertEquals(104, hub.getIntExtra("abnormalid", 0));

		SearchAbnormalActivity old = Robolectric.buildActivity(SearchAbnormalActivity.class).setup().get();
		AdapterView<?> hot = (AdapterView<?>) old.findViewById(R.id.gv_hot);
		AppRun.waitForText(hot, "平安银行");
		clickItem(hot, 0);
		// The hot grid's first entry opens with abnormalid 108.
		assertEquals(108, AppRun.waitForStarted(old, EveryDayFragmentActivity.class).getIntExtra("abnormalid", 0));
	}

	@Test
	public void refusalsVisitorListSecondVoteAndEmptyComment() {
		// Saving a visitor as the user makes the followed-stock screen fail with a toast.
		User visitor = new User();
		visitor.setVisitor(true);
		UserService.newInstance(RuntimeEnvironment.getApplication()).saveBaseInfo(visitor);
		Robolectric.buildActivity(AttendStockActivity.class).setup();
		AppRun.waitForToast("操作失败");

		AppRun.logIn("lina@qq.com");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserVoteActivity.class)
				.putExtra("stockno", "000001").putExtra("stockname", "平安银行");
		// The first pass votes from 0, the second finds 1 and is refused, so each pass sets the
		// count shown beforehand.
		for (String shown : new String[] { "投票成功", "您已经投过票了" }) {
			UserVoteActivity vote = vote(intent);
			assertEquals((shown.equals("投票成功") ? 0 : 1) + " 票", AppRun.textOf(vote, R.id.text_vote_number));
			vote.findViewById(R.id.but_vote).performClick();
			AppRun.waitForStarted(vote, SendCommentActivity.class);
			waitForVoteToast(shown);
		}
		Store store = AppRun.backend().store();
		synchronized (store) {
			// Only one vote row exists for 000001 after both taps.
			assertEquals(1, store.rows("votes", "stockno", "000001").size());
		}

		Intent comment = new Intent(RuntimeEnvironment.getApplication(), SendCommentActivity.class)
				.putExtra("stockno", "000001").putExtra("abnormalid", 108).putExtra("type", 9);
		SendCommentActivity send = Robolectric.buildActivity(SendCommentActivity.class, comment).setup().get();
		// Sending with the content field empty is refused with a toast.
		send.findViewById(R.id.tv_send_comment).performClick();
		AppRun.waitForToast("内容不能为空");
	}
}
