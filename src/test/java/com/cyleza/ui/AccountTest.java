/*
 * Robolectric tests drive the login, agreement, register and personal-center screens by typing
 * into fields and clicking buttons. Each test then checks the outcome in up to three places: the
 * toast AppRun waits for, what UserService reports, and the record in the backend store. Reads of
 * that store are always made inside a block synchronized on the store object itself, as in the
 * other test files. The refused-login test asserts a visitor right after a failed login, so every
 * test relies on startAsVisitor leaving no one logged in.
 */
package com.cyleza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cyleza.AppRun;
import com.cyleza.R;
import com.cyleza.data.UserService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The account: register, log in, a refused login and an empty field, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Runs before every test: backend() first, then freshApp(), so each test starts from the same
	 * app state instead of one left by an earlier test.
	 */
	@Before
	public void startAsVisitor() {
		AppRun.backend();
		AppRun.freshApp();
	}

	/**
	 * The cast requires the id to name a TextView or a subclass such as EditText; any other view
	 * fails with ClassCastException.
	 */
	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/**
	 * Builds a new LoginActivity through its whole setup lifecycle, fills edit01 (name) and edit02
	 * (password), and clicks login. It returns without waiting, so callers wait for the toast
	 * before they check any state.
	 */
	private static LoginActivity logIn(String name, String pass) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edit01, name);
		type(login, R.id.edit02, pass);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	/**
	 * Built anew on each call, so the screen reads the user state as it is at that moment and not
	 * as it was earlier in the test.
	 */
	private static MyPersonActivity personalCenter() {
		return Robolectric.buildActivity(MyPersonActivity.class).setup().get();
	}

	@Test
	public void registerFromLoginThroughAgreementLogsTheNewUserIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// right_text on the login screen opens the agreement. Each next screen is built from the
		// Intent that waitForStarted returns, so it gets the extras the app itself passed.
		login.findViewById(R.id.right_text).performClick();
		Intent agreementIntent = AppRun.waitForStarted(login, AgreementActivity.class);
		AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, agreementIntent).setup().get();
		agreement.findViewById(R.id.tv_agree).performClick();
		Intent registerIntent = AppRun.waitForStarted(agreement, RegisterActivity.class);

		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, registerIntent).setup().get();
		type(register, R.id.edit01, "xiaoli@126.com");
		type(register, R.id.edit02, "xl2024");
		// edit03 repeats the password from edit02; edit04 is the alias the personal center shows
		// later.
		type(register, R.id.edit03, "xl2024");
		type(register, R.id.edit04, "小李看盘");
		register.findViewById(R.id.register).performClick();
		// Waiting for the success toast first ensures the registration has reached the store
		// before it is read.
		AppRun.waitForToast("注册成功");

		JSONObject stored;
		synchronized (AppRun.backend().store()) {
			stored = AppRun.backend().store().find("users", "name", "xiaoli@126.com");
		}
		assertNotNull(stored);
		assertEquals("小李看盘", stored.getString("alias"));
		// The personal center is never logged into here, so the alias it shows proves that
		// registering also logs the new user in.
		MyPersonActivity person = personalCenter();
		assertEquals("小李看盘", ((TextView) person.findViewById(R.id.text_user_name)).getText().toString());
	}

	@Test
	public void rightPasswordLogsInAndThePersonalCenterShowsHim() {
		logIn("zhangwei@163.com", "zw123456");
		AppRun.waitForToast("登录成功");
		assertFalse(UserService.newInstance(RuntimeEnvironment.getApplication()).isVisitor());
		MyPersonActivity person = personalCenter();
		assertEquals("张伟看盘", ((TextView) person.findViewById(R.id.text_user_name)).getText().toString());
	}

	@Test
	public void wrongPasswordOrEmptyFieldIsRefused() {
		logIn("zhangwei@163.com", "wrong1");
		AppRun.waitForToast("密码错误");
		assertTrue(UserService.newInstance(RuntimeEnvironment.getApplication()).isVisitor());

		// Built without an Intent, as a bare register screen.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.edit01, "");
		register.findViewById(R.id.register).performClick();
		// The toast is read at once, not waited for, so the test expects the empty-email refusal
		// to happen inside the click, with no round trip to the backend.
		assertEquals("请输入邮箱", AppRun.toast());
	}

	@Test
	public void logOutFromThePersonalCenterMakesHimAVisitor() throws Exception {
		logIn("zhangwei@163.com", "zw123456");
		AppRun.waitForToast("登录成功");
		// The token is captured before logging out so it can be compared with the stored one
		// afterwards.
		String token = UserService.newInstance(RuntimeEnvironment.getApplication()).getmUser().getAccess_token();
		MyPersonActivity person = personalCenter();
		person.findViewById(R.id.but_ext).performClick();
		// Logging out first asks for confirmation in a dialog; its OK button completes the action.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog).performClick();
		AppRun.waitForToast("已退出登录");

		assertTrue(UserService.newInstance(person).isVisitor());
		// The label changes to the visitor name asynchronously after logout, so the test waits for
		// it instead of asserting at once.
		AppRun.waitForText(person.findViewById(R.id.text_user_name), "游客");
		// The stored token must differ from the one held before, showing that logout changed it on
		// the backend.
		synchronized (AppRun.backend().store()) {
			assertFalse(token.equals(AppRun.backend().store().find("users", "name", "zhangwei@163.com")
					.getString("access_token")));
		}
	}
}
