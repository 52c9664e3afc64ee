/*
 * Robolectric tests for the comments tab of a move's discussion screen and for the screens it
 * leads to. They cover posting with pictures or a recorded voice, likes, the row menu's reply,
 * WeChat and Weibo shares, a comment's thread, another user's page, the picture viewer and
 * SignleCommentActivity. The Config qualifier runs every test on a tall 400 by 1600 dp screen.
 * Before each test a user is logged in and the Weibo host property points at the backend url, so
 * Weibo sign-in and posting reach the same backend whose store the tests read. Child screens are
 * built by hand from the Intent their parent started, and results go back through answer or
 * receiveResult, since Robolectric does not deliver them by itself.
 */
package com.cyleza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyleza.AppRun;
import com.cyleza.R;
import com.cyleza.data.UserService;
import com.cyleza.shared.WeiboLoginActivity;
import com.cyleza.ui.interactive.ChatActivity;
import com.cyleza.ui.interactive.EditPicActivity;
import com.cyleza.ui.interactive.InteractiveActivity;
import com.cyleza.ui.interactive.SendCommentActivity;
import com.cyleza.widget.PhotoDialog;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXTextObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/** The comment lists of a move: post with pictures or voice, like, menu, thread, share, a user's page, pictures. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CommentTest {

	@Before
	public void start() {
		// backend() comes before the property is set, because the property's value is that
		// backend's url.
		AppRun.backend();
		AppRun.freshApp();
		System.setProperty("cyleza.weibo.host", AppRun.backend().url());
		// Every test runs as this user, who is id 10001 in the stored likes and in voices().
		AppRun.logIn("zhangwei@163.com");
	}

	/** The discussion of 万科A's move as LogicActivity opens it, on its comments tab (NewCommentFragment). */
	private static InteractiveActivity discussion() {
		// The extras match the ones LogicActivity sends: stock 000002, reason 1012, move 101, and
		// the move's category name.
		InteractiveActivity discussion = AppRun.open(InteractiveActivity.class, new Intent().putExtra("stockno", "000002")
				.putExtra("reasonid", 1012).putExtra("abnormalid", 101).putExtra("focusid", 101).putExtra("abnormalcatename", "涨停"));
		((ViewPager) discussion.findViewById(R.id.viewpager_interactive)).setCurrentItem(3, false);
		// Waiting for a known comment ensures the list has loaded before any test looks up rows.
		AppRun.waitForText(comments(discussion), "这轮举牌才刚开始，后面还有好戏。");
		return discussion;
	}

	/** The comments tab's page. */
	private static View comments(InteractiveActivity discussion) {
		ViewPager pager = (ViewPager) discussion.findViewById(R.id.viewpager_interactive);
		// The tab is found by content, not by index, because a ViewPager's child order follows
		// when pages were added, not their positions.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.layout_send) != null
					&& pager.getChildAt(i).findViewById(R.id.lv_comment_interactive) != null) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no comments tab");
	}

	/** The shown row of the list holding text. */
	private static View row(View page, String text) {
		// Works for both list kinds: a plain ListView with android.R.id.list, or the inner
		// ListView of the pull-to-refresh list on the comments tab.
		ListView list = (ListView) page.findViewById(android.R.id.list) != null ? (ListView) page.findViewById(android.R.id.list)
				: ((com.handmark.pulltorefresh.library.PullToRefreshListView) page.findViewById(R.id.lv_comment_interactive)).getRefreshableView();
		// Laying the list out 6000 pixels tall makes Robolectric create views for many rows.
		// Without layout, getChildCount may be zero and the lookup would fail.
		list.layout(0, 0, 1080, 6000);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppRun.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row with " + text + ": " + AppRun.texts(list));
	}

	/** Hands the activity the result of what it started for a result last. */
	private static void answer(Activity from, int code, Intent data) {
		// The record is taken off the shadow's list, so each call answers a different request.
		// Code that must answer the same request later peeks at it instead.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		shadowOf(from).receiveResult(started.intent, code, data);
	}

	private static Uri picture(String name) throws Exception {
		// Writes a real 20 by 20 PNG into the cache directory and returns its file Uri, so the
		// picture code has an actual image to decode.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(f);
	}

	/** The voice comments 张伟看盘 posted. */
	private static java.util.List<JSONObject> voices() {
		java.util.List<JSONObject> found = new java.util.ArrayList<JSONObject>();
		synchronized (AppRun.backend().store()) {
			// Only this user's rows are scanned; mediatype 1 together with a non-zero voiceid
			// marks a voice comment.
			for (JSONObject c : AppRun.backend().store().rows("comments", "userid", 10001)) {
				if (c.optInt("mediatype") == 1 && c.optInt("voiceid") != 0) {
					found.add(c);
				}
			}
		}
		return found;
	}

	private static JSONObject stored(String key, Object value) {
		synchronized (AppRun.backend().store()) {
			return AppRun.backend().store().find("comments", key, value);
		}
	}

	/** The long-press menu of a row, its item at position tapped. */
	private static void menu(View row, int position) {
		// The handle button opens the row's menu dialog. The tests use position 0 for reply, 1 for
		// WeChat Moments and 3 for Weibo.
		row.findViewById(R.id.tv_handle_comment_item).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		ListView items = (ListView) menu.findViewById(R.id.lv_handle_dialog);
		// The item list is laid out so its rows exist as children before performItemClick.
		items.layout(0, 0, 1080, 800);
		items.performItemClick(items.getChildAt(position), position, position);
	}

	/** A comment with two pictures picked, one of them deleted again, shows in the list. */
	@Test
	public void commentWithPicturesFromTheSendBar() throws Exception {
		InteractiveActivity discussion = discussion();
		View page = comments(discussion);
		((EditText) page.findViewById(R.id.et_input_msg)).setText("盘口买单很厚，");
		page.findViewById(R.id.tv_get_pic).performClick();
		answer(discussion, Activity.RESULT_OK, new Intent().setData(picture("a.png")));
		// The discussion then starts SendCommentActivity for a result. It is peeked, not taken, so
		// the final answer below still finds that request.
		Intent it = shadowOf(discussion).peekNextStartedActivityForResult().intent;
		SendCommentActivity send = AppRun.open(SendCommentActivity.class, new Intent(it));
		((PhotoDialog.onPhotoClick) send).bandiZhao();
		answer(send, Activity.RESULT_OK, new Intent().setData(picture("b.png")));
		GridView grid = (GridView) send.findViewById(R.id.gv_selected_pic_send);
		// The grid counts pictures plus one cell: 2 pictures give 3 here, and 1 picture gives 2
		// after the delete, matching the 1 image stored.
		assertEquals(3, grid.getAdapter().getCount());
		// Tapping position 1 opens EditPicActivity for that picture. Its right_text deletes it,
		// and that result is passed back to send.
		grid.performItemClick(null, 1, 1);
		EditPicActivity edit = AppRun.open(EditPicActivity.class, new Intent(shadowOf(send).peekNextStartedActivityForResult().intent));
		edit.findViewById(R.id.right_text).performClick();
		answer(send, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals(2, grid.getAdapter().getCount());
		((EditText) send.findViewById(R.id.et_content_send)).append("主力在吸筹。");
		send.findViewById(R.id.tv_send_comment).performClick();
		AppRun.waitForToast("评论成功");
		assertEquals(1, stored("text", "盘口买单很厚，主力在吸筹。").getJSONArray("images").length());
		// Answering the discussion's request with OK and no data makes the comments list show the
		// new comment.
		answer(discussion, Activity.RESULT_OK, null);
		AppRun.waitForText(page, "盘口买单很厚，主力在吸筹。");
	}

	/** The pictures of a comment stay, each once, when its screen is recreated (as while the camera is open). */
	@Test
	public void commentPicturesStayWhenTheScreenIsRecreated() throws Exception {
		// The first picture arrives as the Intent's data, as when the send bar hands it over.
		ActivityController<SendCommentActivity> screen = Robolectric.buildActivity(SendCommentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				SendCommentActivity.class).putExtra("stockno", "000002").putExtra("abnormalid", 101).setData(picture("a.png"))).setup();
		((PhotoDialog.onPhotoClick) screen.get()).bandiZhao();
		answer(screen.get(), Activity.RESULT_OK, new Intent().setData(picture("b.png")));
		// recreate() runs the save and restore path. A count of 3 means two pictures plus the
		// extra cell, with neither picture lost or added twice.
		assertEquals(3, ((GridView) screen.recreate().get().findViewById(R.id.gv_selected_pic_send)).getAdapter().getCount());
	}

	/** A voice held for over a second is recorded (AudioRecord's shadow) and posted; a voice comment plays. */
	@Test
	public void voiceCommentIsRecordedPostedAndPlayed() throws Exception {
		// Each read sleeps 20 ms and fills the buffer with a sine wave of amplitude 3000, so
		// recording produces sound data while the hold lasts.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				SystemClock.sleep(20);
				for (int i = 0; i < size; i++) {
					data[offset + i] = (short) (3000 * Math.sin(i / 3.0));
				}
				return size;
			}
		});
		// The device's AMR-NB encoder (AmrInputStream finds it through MediaCodecList).
		android.media.MediaFormat amr = android.media.MediaFormat.createAudioFormat("audio/3gpp", 8000, 1);
		// An AMR-NB encoder at 8000 Hz mono is registered in MediaCodecList, and a shadow codec
		// for that format writes the same four bytes for each input buffer.
		org.robolectric.shadows.ShadowMediaCodecList.addCodec(org.robolectric.shadows.MediaCodecInfoBuilder.newBuilder()
				.setName("amrnb").setIsEncoder(true).setCapabilities(org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder
						.newBuilder().setMediaFormat(amr).setIsEncoder(true).build()).build());
		ShadowMediaCodec.addEncoder("audio/3gpp", new ShadowMediaCodec.CodecConfig(4096, 4096,
				(in, out) -> out.put(new byte[] { 0x3c, 0, 0, 0 })));
		// A one-element array serves as a mutable holder the lambda can write to; it keeps the
		// shadow of the most recently created MediaPlayer.
		final ShadowMediaPlayer[] played = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((MediaPlayer p, ShadowMediaPlayer s) -> played[0] = s);
		InteractiveActivity discussion = discussion();
		View page = comments(discussion);
		// External storage is marked mounted before recording starts.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// The voice button switches the send bar to voice mode, where the hold-to-record button is
		// used.
		page.findViewById(R.id.ib_yuyin).performClick();
		View hold = page.findViewById(R.id.btn_voice_record);
		long t = SystemClock.uptimeMillis();
		// The up event comes 1500 ms after the down, with the looper idled in between, so the hold
		// lasts longer than one second and the voice is kept and posted.
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		AppRun.idle(1500);
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 5, 5, 0));
		AppRun.waitUntil("a voice stored", () -> !voices().isEmpty());

		String url = AppRun.backend().url() + "/media/3.amr";
		// Registers media info with a 4500 ms duration for the uploaded voice's url, so the shadow
		// player can prepare and start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(4500, 0));
		AppRun.waitForText(page, "4s");
		row(page, "4s").findViewById(R.id.layout_voice_analyse).performClick();
		AppRun.idle(200);
		// The player created last must have been given that url and must be started.
		assertEquals(DataSource.toDataSource(url), played[0].getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, played[0].getState());
	}

	/** A like is stored; the menu's 追评 posts a reply; the menu shares to WeChat Moments (stand-in SDK). */
	@Test
	public void likeReplyAndShareToWeChatFromTheMenu() throws Exception {
		InteractiveActivity discussion = discussion();
		View page = comments(discussion);
		row(page, "估值确实低").findViewById(R.id.tv_zan_comment_item).performClick();
		// The like count updates asynchronously, so the test polls the row until it shows 1 before
		// checking the stored likes hold only this user.
		AppRun.waitUntil("one like shown", () -> "1".equals(((TextView) row(page, "估值确实低").findViewById(R.id.tv_zan_comment_item)).getText().toString()));
		assertEquals("[10001]", stored("commentid", 602).getJSONArray("likes").toString());

		// Menu position 1 shares to WeChat Moments. The last request recorded in WXAPIFactory.SENT
		// must target the timeline and carry the comment text with the app suffix.
		menu(row(page, "这轮举牌才刚开始"), 1);
		SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.scene);
		assertEquals("这轮举牌才刚开始，后面还有好戏。（分享自cyleza）", ((WXTextObject) sent.message.mediaObject).text);

		// Menu position 0 turns the send bar into a reply. The sent text is then stored with
		// parentid 601, the id of the tapped comment.
		menu(row(page, "这轮举牌才刚开始"), 0);
		AppRun.waitForText(page.findViewById(R.id.layout_send), "回复 张伟看盘");
		((EditText) page.findViewById(R.id.et_input_msg)).setText("补充：注意解禁时间。");
		page.findViewById(R.id.btn_send_msg).performClick();
		AppRun.waitForToast("评论成功");
		assertEquals(601, stored("text", "补充：注意解禁时间。").getInt("parentid"));
	}

	/** A comment's thread from its row: the comment and its replies, the second page after the first. */
	@Test
	public void threadShowsTheCommentAndItsRepliesPaged() {
		InteractiveActivity discussion = discussion();
		// This button opens the comment's thread in ChatActivity.
		row(comments(discussion), "这轮举牌才刚开始").findViewById(R.id.tv_show_chat_commnet_item).performClick();
		ChatActivity chat = AppRun.open(ChatActivity.class, AppRun.waitForStarted(discussion, ChatActivity.class));
		View root = chat.getWindow().getDecorView();
		AppRun.waitForText(root, "这轮举牌才刚开始，后面还有好戏。");
		AppRun.waitForText(root, "举牌方资金成本不低，后面要看险资监管。");
		// Calling the pull-up handler directly loads the next page. Index 1 of the adapter is the
		// first reply, after the comment itself at index 0.
		chat.onPullUpToRefresh(null);
		AppRun.waitForText(root, "持股不动，等公告。");
		ListView list = (ListView) ((com.handmark.pulltorefresh.library.PullToRefreshListView) chat.findViewById(R.id.lv_comment_chat)).getRefreshableView();
		assertEquals("举牌方资金成本不低，后面要看险资监管。", ((com.cyleza.data.analyse.Comment) list.getAdapter().getItem(1)).getText());
	}

	/** Weibo from the menu: sign in first (the token is kept), then the text is posted. */
	@Test
	public void shareToWeiboSignsInThenPosts() throws Exception {
		InteractiveActivity discussion = discussion();
		View page = comments(discussion);
		// Without a kept Weibo token, menu position 3 starts WeiboLoginActivity for a result.
		menu(row(page, "估值确实低"), 3);
		WeiboLoginActivity login = AppRun.open(WeiboLoginActivity.class, new Intent(shadowOf(discussion).getNextStartedActivityForResult().intent));
		((EditText) login.findViewById(R.id.et_weibo_account)).setText("zhangwei@weibo.example");
		((EditText) login.findViewById(R.id.et_weibo_password)).setText("wb123456");
		login.findViewById(R.id.tv_weibo_login).performClick();
		AppRun.waitUntil("the Weibo sign-in", () -> login.isFinishing());
		// The token kept after sign-in is checked by its prefix only.
		assertTrue(UserService.newInstance(discussion).getSinaAccessToken().startsWith("2.00"));

		// With a token now kept, the same item shows a confirm dialog, and its OK button posts the
		// status that is stored under the Weibo uid.
		menu(row(page, "估值确实低"), 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_shared).performClick();
		AppRun.waitForToast("分享到微博成功");
		synchronized (AppRun.backend().store()) {
			assertEquals("估值确实低，但地产调控压力不小。（分享自cyleza）",
					AppRun.backend().store().find("weibo_statuses", "uid", "5871234001").getString("text"));
		}
	}

	/** Another user's page from a comment's avatar; a user with no comments shows his name only. */
	@Test
	public void anotherUsersPageShowsHisComments() {
		InteractiveActivity discussion = discussion();
		// The avatar opens the author's UserInfoActivity, which lists his comments.
		row(comments(discussion), "估值确实低").findViewById(R.id.iv_header).performClick();
		UserInfoActivity user = AppRun.open(UserInfoActivity.class, AppRun.waitForStarted(discussion, UserInfoActivity.class));
		View root = user.getWindow().getDecorView();
		AppRun.waitForText(root, "李娜");
		AppRun.waitForText(root, "看这两张盘口截图，买盘很集中。");
		AppRun.waitForText(root, "估值确实低，但地产调控压力不小。");

		// User 10004 has no comments. His name shows as the visitor label plus the id, and the
		// wrapped adapter inside the header adapter holds 0 items.
		UserInfoActivity none = AppRun.open(UserInfoActivity.class, new Intent().putExtra("userid", 10004));
		AppRun.waitForText(none.getWindow().getDecorView(), "游客10004");
		assertEquals(0, ((android.widget.HeaderViewListAdapter) ((ListView) ((com.handmark.pulltorefresh.library.PullToRefreshListView)
				none.findViewById(R.id.lv_comments_userinfo)).getRefreshableView()).getAdapter()).getWrappedAdapter().getCount());
	}

	/** A comment's second picture opens the viewer there; it swipes to the first. */
	@Test
	public void picturesOpenFullScreenAtTheTappedOne() {
		InteractiveActivity discussion = discussion();
		GridView grid = (GridView) row(comments(discussion), "看这两张盘口截图").findViewById(R.id.gv_pic_analyse);
		// The grid is laid out so its cells exist as children to click.
		grid.layout(0, 0, 1000, 400);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ImageBroswerActivity viewer = AppRun.open(ImageBroswerActivity.class, AppRun.waitForStarted(discussion, ImageBroswerActivity.class));
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_image_broswer);
		// The viewer gets both pictures and opens at index 1, the cell tapped; setting item 0 then
		// swipes back to the first.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0, false);
		assertEquals(0, pager.getCurrentItem());
	}

	/** The first comment on a move with none replaces the empty text in the list. */
	@Test
	public void firstCommentOnAMoveWithNoneShowsInTheList() {
		// This stock's move has no comments yet, so the tab shows its empty text until one is
		// sent.
		InteractiveActivity discussion = AppRun.open(InteractiveActivity.class, new Intent().putExtra("stockno", "000858")
				.putExtra("reasonid", 1051).putExtra("abnormalid", 105).putExtra("focusid", 105).putExtra("abnormalcatename", "大涨"));
		((ViewPager) discussion.findViewById(R.id.viewpager_interactive)).setCurrentItem(3, false);
		View page = comments(discussion);
		AppRun.waitForText(page, "暂无评论，快来抢沙发吧");
		((EditText) page.findViewById(R.id.et_input_msg)).setText("提价后要看渠道库存。");
		page.findViewById(R.id.btn_send_msg).performClick();
		// The wait is scoped to the list view, so matching text elsewhere on the page, such as the
		// input field, cannot satisfy it.
		AppRun.waitForText(page.findViewById(R.id.lv_comment_interactive), "提价后要看渠道库存。");
	}

	/** SignleCommentActivity (nothing starts it) shows a stock's comments when started with its extras. */
	@Test
	public void singleStockCommentsWhenStarted() {
		// The stock code and name are the only extras this screen needs.
		SignleCommentActivity single = AppRun.open(SignleCommentActivity.class, new Intent().putExtra("stockno", "000651").putExtra("stockname", "格力电器"));
		AppRun.waitForText(single.getWindow().getDecorView(), "股东大会否决说明中小股东话语权在提升。");
	}

	/** A stock with no comments yet shows its first one when the screen comes back. */
	@Test
	public void singleStockCommentsShowTheFirstOneOnReturn() throws Exception {
		ActivityController<SignleCommentActivity> single = Robolectric.buildActivity(SignleCommentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SignleCommentActivity.class).putExtra("stockno", "000858").putExtra("stockname", "五粮液")).setup();
		View root = single.get().getWindow().getDecorView();
		AppRun.waitForText(root, "暂无评论，快来抢沙发吧");
		synchronized (AppRun.backend().store()) {
			// Moves comment 601 to this stock in the store, under the lock. The pause and resume
			// below must then reload the list and show it.
			stored("commentid", 601).put("stockno", "000858");
		}
		single.pause().resume();
		AppRun.waitForText(root, "这轮举牌才刚开始，后面还有好戏。");
	}

	/** Refusals: an empty comment, a second like of a comment (its row loaded before the first), a wrong Weibo password. */
	@Test
	public void emptyCommentSecondLikeAndWrongWeiboPasswordAreRefused() throws Exception {
		InteractiveActivity discussion = discussion();
		View page = comments(discussion);
		// With no text entered, the refusal toast appears inside the click, so it is read without
		// waiting.
		page.findViewById(R.id.btn_send_msg).performClick();
		assertEquals("请输入内容", AppRun.toast());

		// The like is added to comment 631 after its row has loaded. The screen still thinks the
		// user has not liked it, so only the backend can refuse the tap.
		JSONArray likes = stored("commentid", 631).getJSONArray("likes");
		synchronized (AppRun.backend().store()) {
			likes.put(10001);
		}
		String before = likes.toString();
		row(page, "看这两张盘口截图").findViewById(R.id.tv_zan_comment_item).performClick();
		AppRun.waitForToast("您已经赞过了");
		// The extra 300 ms idle gives any later write time to land before the likes are compared
		// with their earlier text.
		AppRun.idle(300);
		assertEquals(before, stored("commentid", 631).getJSONArray("likes").toString());

		// Opened directly with no extras, outside the share flow; a wrong password must bring the
		// authorization failure toast.
		WeiboLoginActivity login = AppRun.open(WeiboLoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.et_weibo_account)).setText("zhangwei@weibo.example");
		((EditText) login.findViewById(R.id.et_weibo_password)).setText("wrong");
		login.findViewById(R.id.tv_weibo_login).performClick();
		AppRun.waitForToast("授权失败，请检查帐号和密码");
	}
}
