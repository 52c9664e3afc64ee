// Stand-in for the app's backend, which can't be had here: the handlers of the account and menu
// paths (see Backend for how a path finds its method).
package backend;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.Backend.Req;

class UserApi {
	/** md5(md5(md5("123456789"))): the password every visitor login sends (GexinMsgReceiver). */
	static final String VISITOR_PASS = "a970a7e3b359f88a4732b56050822888";

	/**
	 * /user/login — LoginActivity, GexinMsgReceiver, MyPersonActivity, RegisterActivity, HttpDataDao.
	 * "pass" is md5 three times of the plain password. A name no account has, sent with the visitor
	 * password, is a device id: its visitor account is made. A wrong password gets 005 and an
	 * unknown account 019 (LoginActivity's toasts "密码错误" / "该帐号不存在").
	 */
	static JSONObject user_login(Req r) throws JSONException {
		String name = r.str("name");
		String pass = r.str("pass");
		JSONObject user = r.store.find("users", "name", name);
		if (user == null && VISITOR_PASS.equals(pass) && !name.isEmpty()) {
			int id = r.store.nextId("users", "userid");
			user = new JSONObject().put("userid", id).put("name", name).put("pass", pass).put("visitor", 1)
					.put("alias", "游客" + id).put("levelid", 0).put("isbigv", 0).put("userimg", "").put("mobilenum", "")
					.put("openid", UUID.randomUUID().toString().replace("-", "").substring(0, 16))
					.put("access_token", UUID.randomUUID().toString()).put("stocks", new JSONArray());
			r.store.add("users", user);
		}
		if (user == null) {
			return Backend.reply("019", "该帐号不存在");
		}
		if (!user.getString("pass").equals(pass)) {
			return Backend.reply("005", "密码错误");
		}
		user.put("guid", r.str("guid")).put("pushtoken", r.str("pushtoken")).put("macaddress", r.str("macaddress"))
				.put("deviceinfo", r.str("deviceinfo"));
		JSONObject out = new JSONObject();
		for (String key : new String[] { "openid", "name", "userid", "alias", "levelid", "access_token", "userimg",
				"mobilenum" }) {
			out.put(key, user.get(key));
		}
		return Backend.reply("001").put("user", out);
	}

	/**
	 * /user/register — RegisterActivity: "name" (e-mail), "pass" (the plain password), "alias".
	 * The account is kept with md5 three times of the password, the form /user/login compares;
	 * a taken name gets 008 with the text the screen shows. The reply always has "description"
	 * (the screen reads it), and after 001 the screen logs in.
	 */
	static JSONObject user_register(Req r) throws JSONException {
		String name = r.str("name");
		if (r.store.find("users", "name", name) != null) {
			return Backend.reply("008", "该邮箱已被注册");
		}
		int id = r.store.nextId("users", "userid");
		r.store.add("users", new JSONObject().put("userid", id).put("name", name)
				.put("pass", md5(md5(md5(r.str("pass"))))).put("visitor", 0).put("alias", r.str("alias"))
				.put("levelid", 0).put("isbigv", 0).put("userimg", "").put("mobilenum", "")
				.put("openid", UUID.randomUUID().toString().replace("-", "").substring(0, 16))
				.put("access_token", UUID.randomUUID().toString()).put("stocks", new JSONArray()));
		return Backend.reply("001", "注册成功");
	}

	/**
	 * /user/logout — MyPersonActivity (退出登录), which takes only "21102001" as done: the token of
	 * the account of "openid" is renewed, so the one the app held opens nothing any more.
	 */
	static JSONObject user_logout(Req r) throws JSONException {
		JSONObject user = r.store.find("users", "openid", r.str("openid"));
		if (user == null) {
			return Backend.reply("004", "操作失败");
		}
		user.put("access_token", UUID.randomUUID().toString());
		return Backend.reply("21102001");
	}

	/** Lower-hex md5 of the UTF-8 text, as the app's Md5Util. */
	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * /user/menuinfo — MainTabActivity (side menu badges): unread announcements, answered feedback
	 * not read yet, and new reminders of the types the user takes.
	 */
	static JSONObject user_menuinfo(Req r) throws JSONException {
		int notices = 0;
		for (JSONObject notice : r.store.rows("notices", "type", 1)) {
			if (r.user == null || notice.getInt("id") > r.user.optInt("noticeread")) {
				notices++;
			}
		}
		int feedbacks = 0;
		for (JSONObject feedback : r.store.rows("feedbacks", "userid", r.userid())) {
			if (!feedback.optString("reply").isEmpty() && feedback.optInt("replyread") == 0) {
				feedbacks++;
			}
		}
		return Backend.reply("001").put("noticecount", notices).put("feedbackcount", feedbacks)
				.put("reminderisupdate", newReminders(r));
	}

	/** Reminders of the user's types (all types when he chose none) newer than the last he read. */
	static int newReminders(Req r) {
		JSONArray types = r.user == null ? null : r.user.optJSONArray("remindertypes");
		int read = r.user == null ? 0 : r.user.optInt("reminderread");
		int count = 0;
		for (JSONObject reminder : r.store.rows("reminders")) {
			if (reminder.optInt("id") > read
					&& (types == null || types.length() == 0 || Store.holds(types, reminder.optString("abnormaltype")))) {
				count++;
			}
		}
		return count;
	}
}
