package com.cyleza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.cyleza.AppRun;
import com.cyleza.R;
import com.cyleza.data.UserService;
import com.cyleza.utils.PreferencesUtil;
import com.cyleza.zxing.ZxingActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.igexin.sdk.PushManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The account: recover a password, bind a mobile, push login and messages, QR-code web login. */
@RunWith(RobolectricTestRunner.class)
public class AccountMoreTest {

	/**
	 * Runs before each test, calling AppRun.backend and AppRun.freshApp, so every test starts from
	 * the state those helpers leave.
	 */
	@Before
	public void startAsVisitor() {
		AppRun.backend();
		AppRun.freshApp();
	}

	/**
	 * Sets the text of the view with the given id; that view must be a TextView, or the cast
	 * throws.
	 */
	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/**
	 * Fills in the login form and waits for the success toast, so the login reply has been handled
	 * before the test goes on.
	 */
	private static void logIn(String name, String pass) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edit01, name);
		type(login, R.id.edit02, pass);
		login.findViewById(R.id.login).performClick();
		AppRun.waitForToast("登录成功");
	}

	/** The screen the given one started next, opened with the intent it built. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// waitForStarted gives the intent that the screen started for the type; opening it builds
		// the next screen with that intent's extras.
		return AppRun.open(type, AppRun.waitForStarted(from, type));
	}

	/** A row of the backend's data, read under its lock. */
	private static JSONObject stored(String table, String key, Object value) {
		synchronized (AppRun.backend().store()) {
			return AppRun.backend().store().find(table, key, value);
		}
	}

	/** The last SMS the backend sent to the mobile. */
	private static JSONObject lastSms(String mobile) {
		synchronized (AppRun.backend().store()) {
			// All SMS rows for the mobile; the last one is taken as the latest, and an empty list
			// throws IndexOutOfBoundsException.
			List<JSONObject> sent = AppRun.backend().store().rows("sms", "mobile", mobile);
			return sent.get(sent.size() - 1);
		}
	}

	@Test
	public void recoverPasswordByPhoneFromLoginThenTheNewOneLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_password).performClick();
		ForgerPasswordActivity forget = next(login, ForgerPasswordActivity.class);
		type(forget, R.id.enter_phone_or_mail, "13700001111");
		forget.findViewById(R.id.submit).performClick();
		ForgetPasswordPhoneActivity phone = next(forget, ForgetPasswordPhoneActivity.class);
		phone.findViewById(R.id.get_verification).performClick();
		AppRun.waitForToast("发送成功");
		// The code the backend stored for the last SMS is typed in as if the user had read it.
		type(phone, R.id.verification_code, lastSms("13700001111").getString("code"));
		phone.findViewById(R.id.submit).performClick();
		// The reset part of the form shows its confirm text once the code has been accepted.
		AppRun.waitForText(phone.findViewById(R.id.reset_linnear_layout), "确定");
		type(phone, R.id.username, "13700001111");
		type(phone, R.id.password, "wf2024");
		type(phone, R.id.password2, "wf2024");
		phone.findViewById(R.id.reset_submit).performClick();
		AppRun.waitForToast("密码修改成功，请牢记新密码");
		// After the reset the screen starts LoginActivity, and the new password must then log in
		// as a non-visitor.
		AppRun.waitForStarted(phone, LoginActivity.class);

		logIn("wangfang@sina.com", "wf2024");
		assertFalse(UserService.newInstance(phone).isVisitor());
	}

	/** The phone's SMS store (content://sms): a message arriving is written to the inbox. */
	public static class SmsInbox extends ContentProvider {
		/**
		 * Message bodies, newest first: insert puts each one at index 0, so a query returns the
		 * latest message first.
		 */
		private final List<String> bodies = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			bodies.add(0, values.getAsString("body"));
			// Notifies observers of the uri so that a screen watching the inbox rereads it.
			getContext().getContentResolver().notifyChange(uri, null);
			// Returns the uri with the new count appended; the second insert, for example, gives
			// .../2.
			return Uri.withAppendedPath(uri, String.valueOf(bodies.size()));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "body" });
			for (String body : bodies) {
				cursor.addRow(new Object[] { body });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void bindMobileFromThePersonalCenterWithTheCodeReadFromTheSms() throws Exception {
		Robolectric.setupContentProvider(SmsInbox.class, "sms");
		logIn("zhaolei@126.com", "zl6666");
		MyPersonActivity person = Robolectric.buildActivity(MyPersonActivity.class).setup().get();
		person.findViewById(R.id.but_mobile).performClick();
		BindingMobileActivity binding = next(person, BindingMobileActivity.class);
		type(binding, R.id.edit_mobile, "13655556666");
		binding.findViewById(R.id.but_code).performClick();
		AppRun.waitForToast("短信已下发，请等待");

		JSONObject sms = lastSms("13655556666");
		ContentValues message = new ContentValues();
		message.put("body", sms.getString("body"));
		// Putting the SMS body in the inbox lets the binding screen fill in the code by itself;
		// the test then waits for that code in the field.
		binding.getContentResolver().insert(Uri.parse("content://sms/inbox"), message);
		AppRun.waitForText(binding.findViewById(R.id.edit_code), sms.getString("code"));
		binding.findViewById(R.id.but_binding_mobile).performClick();
		AppRun.waitForToast("手机号绑定成功");
		// Binding must update both the backend's user row and the user held by UserService.
		assertEquals("13655556666", stored("users", "name", "zhaolei@126.com").getString("mobilenum"));
		assertEquals("13655556666", UserService.newInstance(binding).getmUser().getMobile());
	}

	@Test
	public void welcomeStartsPushWhichLogsTheVisitorInAndShowsPassThroughMessages() throws Exception {
		final Context app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Waits until the push login has given the visitor an access token.
		AppRun.waitUntil("the visitor's push login", () -> !UserService.newInstance(app).getmUser().getAccess_token().isEmpty());
		// The push client id saved in preferences must find a user row whose access token is the
		// one the app holds.
		String cid = PreferencesUtil.getString(app, "pushtoken");
		JSONObject visitor = stored("users", "pushtoken", cid);
		assertEquals(UserService.newInstance(app).getmUser().getAccess_token(), visitor.getString("access_token"));
		assertTrue(UserService.newInstance(app).isVisitor());

		// A pass-through message: the PushManager.ACTION broadcast for this package, with action
		// 10001 and a JSON payload as UTF-8 bytes.
		Intent message = new Intent(PushManager.ACTION).setPackage(app.getPackageName()).putExtra("action", 10001)
				.putExtra("payload", "{\"summary\":\"格力电器今日涨停，点击查看异动原因\"}".getBytes("UTF-8"));
		app.sendBroadcast(message);
		// Idles the main looper so the receiver runs before the notifications are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals("格力电器今日涨停，点击查看异动原因", shadowOf(shown.get(0)).getContentText().toString());
		assertTrue(PreferencesUtil.getBoolean(app, "hasnotice", false));
	}

	@Test
	public void pushLogsAUserInAgainOnEveryStart() throws Exception {
		logIn("lina@qq.com", "lina2016");
		// Two starts in a row, each of which must change the stored guid, so a login is proved for
		// every start and not just once.
		for (int start = 0; start < 2; start++) {
			// Each push login sends a new device guid (UserService.getImeiInfo), which the backend keeps.
			final String before = stored("users", "name", "lina@qq.com").getString("guid");
			Robolectric.buildActivity(WelcomeActivity.class).setup();
			AppRun.waitUntil("push login " + (start + 1),
					() -> !before.equals(stored("users", "name", "lina@qq.com").getString("guid")));
		}
		// After both starts, the stored pushtoken equals the one in preferences and the user is
		// still not a visitor.
		assertEquals(PreferencesUtil.getString(RuntimeEnvironment.getApplication(), "pushtoken"),
				stored("users", "name", "lina@qq.com").getString("pushtoken"));
		assertFalse(UserService.newInstance(RuntimeEnvironment.getApplication()).isVisitor());
	}

	/** A picture of a QR code holding text, as the camera hands it back. */
	private static Intent photoOfCode(String text) throws Exception {
		// Encodes the text at 240x240 and copies each cell to a black or a white pixel, since the
		// result is handed back as a Bitmap under "data".
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		Bitmap photo = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 240; x++) {
			for (int y = 0; y < 240; y++) {
				photo.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
			}
		}
		return new Intent().putExtra("data", photo);
	}

	private static ZxingActivity scan(Intent photo) {
		ZxingActivity zxing = Robolectric.buildActivity(ZxingActivity.class).setup().get();
		zxing.findViewById(R.id.tv_zxing_camera).performClick();
		// Answers the camera request that the click started with RESULT_OK and the picture.
		shadowOf(zxing).receiveResult(shadowOf(zxing).getNextStartedActivityForResult().intent, Activity.RESULT_OK, photo);
		return zxing;
	}

	@Test
	public void qrCodeWebLoginFromTheSideMenuIsScannedAndConfirmed() throws Exception {
		logIn("zhangwei@163.com", "zw123456");
		// The side menu is wired when the window first gets the focus.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().windowFocusChanged(true).get();
		main.findViewById(R.id.but_main_user_zxing).performClick();
		AppRun.waitForStarted(main, ZxingActivity.class);

		// The web login that waits for a scan; its code goes into the picture. This same object is
		// read again after confirming, so the asserts see only what the backend changed on it.
		final JSONObject web = stored("weblogins", "state", "waiting");
		ZxingActivity zxing = scan(photoOfCode(web.getString("code")));
		AppRun.waitForText(zxing.getWindow().getDecorView(), "已识别二维码，请确认在电脑上登录");
		zxing.findViewById(R.id.tv_zxing_confirm).performClick();
		// The scanner finishing shows that the confirm reply has been handled.
		AppRun.waitUntil("the web login", () -> zxing.isFinishing());
		synchronized (AppRun.backend().store()) {
			assertEquals("confirmed", web.getString("state"));
			assertEquals(10001, web.getInt("userid"));
		}
	}

	@Test
	public void recoveringRefusesAnEmptyFieldAnUnknownMailAndAWrongCode() throws Exception {
		ForgerPasswordActivity forget = Robolectric.buildActivity(ForgerPasswordActivity.class).setup().get();
		// An empty field is refused on the screen, so the toast is checked at once.
		forget.findViewById(R.id.submit).performClick();
		assertEquals("请输入手机号或注册邮箱", AppRun.toast());
		type(forget, R.id.enter_phone_or_mail, "nobody@example.com");
		forget.findViewById(R.id.submit).performClick();
		AppRun.waitForToast("该邮箱未注册");

		// Opens the phone step directly, with the number in useremail.
		Intent intent = new Intent(forget, ForgetPasswordPhoneActivity.class).putExtra("useremail", "13700001111");
		ForgetPasswordPhoneActivity phone = Robolectric.buildActivity(ForgetPasswordPhoneActivity.class, intent).setup().get();
		phone.findViewById(R.id.submit).performClick();
		assertEquals("验证码不能为空", AppRun.toast());
		// A code the backend did not send must end in the wrong-code toast.
		type(phone, R.id.verification_code, "12345");
		phone.findViewById(R.id.submit).performClick();
		AppRun.waitForToast("验证码错误");
	}

	@Test
	public void bindingRefusesAnEmptyNumberAndAWrongCode() throws Exception {
		logIn("lina@qq.com", "lina2016");
		BindingMobileActivity binding = Robolectric.buildActivity(BindingMobileActivity.class).setup().get();
		binding.findViewById(R.id.but_code).performClick();
		assertEquals("请填写有效手机号", AppRun.toast());
		type(binding, R.id.edit_mobile, "13611112222");
		binding.findViewById(R.id.but_code).performClick();
		AppRun.waitForToast("短信已下发，请等待");
		String code = lastSms("13611112222").getString("code");
		// Changes only the sixth digit, adding 1 modulo 10. For example, 482913 becomes 482914 and
		// a final 9 becomes 0, so the code is always wrong. The code must have at least six
		// characters.
		type(binding, R.id.edit_code, code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10));
		binding.findViewById(R.id.but_binding_mobile).performClick();
		AppRun.waitForToast("手机号绑定失败");
		// After the failed binding the stored mobile number must be the one the account already
		// had.
		assertEquals("13987654321", stored("users", "name", "lina@qq.com").getString("mobilenum"));
	}

	@Test
	public void scanningRefusesAPictureWithoutACodeAndAnExpiredCode() throws Exception {
		logIn("zhangwei@163.com", "zw123456");
		// A freshly created bitmap is blank, so it holds no code and is refused on the screen.
		scan(new Intent().putExtra("data", Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)));
		assertEquals("未识别到二维码，请重试", AppRun.toast());
		// This code must end in the expired toast from the backend.
		scan(photoOfCode("weblogin-0000000000"));
		AppRun.waitForToast("已过期");
	}
}
