// Stand-in for the app's backend, which can't be had here: the account paths past register, log in
// and log out (UserApi): recovering a password, binding a mobile number and the web login by QR
// code. An SMS the backend "sends" is kept in the table "sms" (mobile, code, body), as the phone
// would receive it.
package backend;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import backend.Backend.Req;

class AccountApi {
	private static final Random RANDOM = new Random();

	/** Sends a six-digit code to the mobile: a row of "sms", signed as the app's SMS reader expects. */
	private static void sendCode(Req r, String mobile) throws JSONException {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		r.store.add("sms", new JSONObject().put("mobile", mobile).put("code", code).put("time", Store.now())
				.put("body", "[好股007]您的验证码是" + code + "，十分钟内有效。"));
	}

	/** The last SMS sent to the mobile, or null. */
	private static JSONObject lastSms(Req r, String mobile) {
		List<JSONObject> sent = r.store.rows("sms", "mobile", mobile);
		return sent.isEmpty() ? null : sent.get(sent.size() - 1);
	}

	/**
	 * /user/sendmobilecode — ForgetPasswordPhoneActivity (获取验证码): a code to the mobile of an
	 * account; a number no account has gets 019.
	 */
	static JSONObject user_sendmobilecode(Req r) throws JSONException {
		if (r.str("mobile").isEmpty() || r.store.find("users", "mobilenum", r.str("mobile")) == null) {
			return Backend.reply("019", "该手机号未绑定帐号");
		}
		sendCode(r, r.str("mobile"));
		return Backend.reply("001");
	}

	/**
	 * /user/userpwdrstbymobile — ForgetPasswordPhoneActivity (下一步): "code" checked against the last
	 * one sent to "mobile"; on a match "data" is a reset key the screen sends on with the new password.
	 */
	static JSONObject user_userpwdrstbymobile(Req r) throws JSONException {
		JSONObject sms = lastSms(r, r.str("mobile"));
		if (sms == null || !sms.getString("code").equals(r.str("code"))) {
			return Backend.reply("013", "无效的验证码");
		}
		String key = UUID.randomUUID().toString();
		sms.put("resetkey", key);
		return Backend.reply("001").put("data", key);
	}

	/**
	 * /user/userpwdreset — ForgetPasswordPhoneActivity (确定): "username" is the mobile, "verycode" the
	 * key of /user/userpwdrstbymobile; the account's password becomes "pwd" (kept as md5 three times).
	 */
	static JSONObject user_userpwdreset(Req r) throws JSONException {
		JSONObject sms = lastSms(r, r.str("username"));
		JSONObject user = r.store.find("users", "mobilenum", r.str("username"));
		if (sms == null || user == null || !r.str("verycode").equals(sms.optString("resetkey"))
				|| r.str("pwd").length() < 6 || !r.str("pwd").equals(r.str("pwd2"))) {
			return Backend.reply("013", "无效的验证码");
		}
		sms.remove("resetkey");
		user.put("pass", UserApi.md5(UserApi.md5(UserApi.md5(r.str("pwd")))));
		return Backend.reply("001");
	}

	/**
	 * /user/userpwdrstbyemail — ForgerPasswordActivity (by e-mail): the reset mail is kept in "mails";
	 * an address no account has gets 007 with the text the screen shows.
	 */
	static JSONObject user_userpwdrstbyemail(Req r) throws JSONException {
		if (r.store.find("users", "name", r.str("useremail")) == null) {
			return Backend.reply("007", "该邮箱未注册");
		}
		r.store.add("mails", new JSONObject().put("to", r.str("useremail")).put("subject", "重置密码")
				.put("time", Store.now()));
		return Backend.reply("001");
	}

	/**
	 * /user/sendverifycode — BindingMobileActivity through HttpDataDao.NetCode: a code to "mobile"
	 * unless another account has bound it (008).
	 */
	static JSONObject user_sendverifycode(Req r) throws JSONException {
		JSONObject owner = r.store.find("users", "mobilenum", r.str("mobile"));
		if (r.str("mobile").isEmpty() || owner != null && owner != r.user) {
			return Backend.reply("008", "该手机号已被绑定");
		}
		sendCode(r, r.str("mobile"));
		return Backend.reply("001");
	}

	/**
	 * /user/mobilebinder — BindingMobileActivity through HttpDataDao.NetMobile: binds "mobile" to the
	 * user of the headers when "verificationCode" is the last code sent to it.
	 */
	static JSONObject user_mobilebinder(Req r) throws JSONException {
		if (r.user == null) {
			return Backend.reply("006");
		}
		JSONObject sms = lastSms(r, r.str("mobile"));
		if (sms == null || !sms.getString("code").equals(r.str("verificationCode"))) {
			return Backend.reply("013", "无效的验证码");
		}
		r.user.put("mobilenum", r.str("mobile"));
		return Backend.reply("001");
	}

	/**
	 * /User/scancodelogin — ZxingActivity: "code" is the QR code a web page shows (the table
	 * "weblogins"); a waiting one is marked scanned by the user of the headers, others get 017.
	 */
	static JSONObject User_scancodelogin(Req r) throws JSONException {
		JSONObject login = r.store.find("weblogins", "code", r.str("code"));
		if (r.user == null) {
			return Backend.reply("006");
		}
		if (login == null || !"waiting".equals(login.optString("state"))) {
			return Backend.reply("017", "二维码已过期");
		}
		login.put("state", "scanned").put("userid", r.userid());
		return Backend.reply("001");
	}

	/**
	 * /User/confirmcodelogin — ZxingActivity (确认登录): the web login this user scanned is logged in
	 * as him; none scanned gets 004.
	 */
	static JSONObject User_confirmcodelogin(Req r) throws JSONException {
		for (JSONObject login : r.store.rows("weblogins", "userid", r.userid())) {
			if (r.user != null && "scanned".equals(login.optString("state"))) {
				login.put("state", "confirmed").put("time", Store.now());
				return Backend.reply("001");
			}
		}
		return Backend.reply("004", "操作失败");
	}
}
