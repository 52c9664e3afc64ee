// Stand-in for the app's backend, which can't be had here: the handlers of the app shell's side
// menu (announcements, settings, feedback, about, reminders); see Backend for how a path finds its
// method.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.Backend.Req;

class ShellApi {
	/**
	 * /user/noticelist — NoticeListActivity (type 1, 公告), HelpSheilaActivity (type 2, 帮女郎):
	 * the notices of the type, newest first, page "pageid" from 0; "nextpageid" is the page after.
	 * Reading announcements marks them read for the menu badge (UserApi.user_menuinfo).
	 */
	static JSONObject user_noticelist(Req r) throws JSONException {
		int type = r.num("type", 1);
		List<JSONObject> rows = Store.newest(r.store.rows("notices", "type", type), "datetime");
		int size = Math.max(1, r.num("pagesize", 15));
		int page = Math.max(0, r.num("pageid", 0));
		JSONArray shown = Backend.slice(rows, page + 1, size);
		for (int i = 0; i < shown.length(); i++) {
			if (type == 1 && r.user != null && shown.getJSONObject(i).getInt("id") > r.user.optInt("noticeread")) {
				r.user.put("noticeread", shown.getJSONObject(i).getInt("id"));
			}
		}
		return Backend.reply(rows.isEmpty() ? "002" : "001").put("nextpageid", page + 1)
				.put("hasmore", Backend.more(rows, page + 1, size)).put("notices", shown);
	}

	/** /user/viewpushset — AppSetActivity: the user's push and sound switches (on until he sets them). */
	static JSONObject user_viewpushset(Req r) throws JSONException {
		if (r.user == null) {
			return Backend.reply("21409006", "未登录");
		}
		return Backend.reply("21409001").put("ispush", r.user.optInt("ispush", 1))
				.put("needvoice", r.user.optInt("needvoice", 1));
	}

	/** /user/pushset — AppSetActivity: stores "ispush" and "needvoice", each "1" or "0". */
	static JSONObject user_pushset(Req r) throws JSONException {
		if (r.user == null) {
			return Backend.reply("21410006", "未登录");
		}
		String push = r.str("ispush");
		String voice = r.str("needvoice");
		if (!push.matches("[01]") || !voice.matches("[01]")) {
			return Backend.reply("21410023", "无效数据");
		}
		r.user.put("ispush", Integer.parseInt(push)).put("needvoice", Integer.parseInt(voice));
		return Backend.reply("21410001");
	}

	/** /user/feedback — FeedBackActivity: stores a feedback ("content", "apptype"). */
	static JSONObject user_feedback(Req r) throws JSONException {
		return feedback(r, new JSONObject().put("apptype", r.str("apptype")));
	}

	/** /User/sendfeedback — UserFeedListActivity: stores a feedback with the device it came from. */
	static JSONObject User_sendfeedback(Req r) throws JSONException {
		return feedback(r, new JSONObject().put("macaddress", r.str("macaddress")).put("deviceinfo", r.str("deviceinfo")));
	}

	private static JSONObject feedback(Req r, JSONObject row) throws JSONException {
		String content = r.str("content").trim();
		if (content.isEmpty()) {
			return Backend.reply("004", "反馈内容不能为空");
		}
		r.store.add("feedbacks", row.put("id", r.store.nextId("feedbacks", "id")).put("userid", r.userid())
				.put("content", content).put("datetime", Store.now()).put("reply", "").put("replyread", 0));
		return Backend.reply("001");
	}

	/**
	 * /User/viewfeedback — UserFeedListActivity: the user's feedbacks and the replies (type 0 his,
	 * 1 a reply) as a chat, oldest first; page 1 is the newest "pagesize" entries, page 2 the ones
	 * before. Reading marks the replies read for the menu badge.
	 */
	static JSONObject User_viewfeedback(Req r) throws JSONException {
		List<JSONObject> thread = new ArrayList<JSONObject>();
		for (JSONObject f : r.store.rows("feedbacks", "userid", r.userid())) {
			JSONArray img = f.has("img") ? f.getJSONArray("img") : new JSONArray();
			thread.add(new JSONObject().put("content", f.getString("content")).put("time", f.getString("datetime"))
					.put("type", 0).put("img", img));
			if (!f.optString("reply").isEmpty()) {
				thread.add(new JSONObject().put("content", f.getString("reply"))
						.put("time", f.optString("replytime", f.getString("datetime"))).put("type", 1)
						.put("img", new JSONArray()));
				f.put("replyread", 1);
			}
		}
		Collections.reverse(Store.newest(thread, "time"));
		int size = Math.max(1, r.num("pagesize", 15));
		int to = Math.max(0, thread.size() - Math.max(0, r.num("pageindex", 1) - 1) * size);
		int from = Math.max(0, to - size);
		return Backend.reply(thread.isEmpty() ? "002" : "001").put("hasmore", from > 0 ? 1 : 0)
				.put("data", new JSONArray(thread.subList(from, to)));
	}

	/** /system/versiondesc — StatementActivity: the release notes and the app description. */
	static JSONObject system_versiondesc(Req r) throws JSONException {
		JSONObject app = (JSONObject) r.store.value("app");
		return Backend.reply("001").put("versiondesc", app.getString("softDesc")).put("appdesc", app.getString("appDesc"));
	}

	/** /User/remindertypes — CustomizeActivity: the reminder types the user takes (002: none). */
	static JSONObject User_remindertypes(Req r) throws JSONException {
		if (r.user == null) {
			return Backend.reply("004", "请先登录");
		}
		JSONArray types = r.user.optJSONArray("remindertypes");
		return types == null || types.length() == 0 ? Backend.reply("002") : Backend.reply("001").put("data", types);
	}

	/** /user/remindersetting — CustomNotificationsSetActivity: stores the types ("abnormaltypes", comma list). */
	static JSONObject user_remindersetting(Req r) throws JSONException {
		if (r.user == null) {
			return Backend.reply("004", "请先登录");
		}
		JSONArray types = new JSONArray();
		for (String type : r.str("abnormaltypes").split(",")) {
			if (!type.trim().isEmpty()) {
				types.put(type.trim());
			}
		}
		if (types.length() == 0) {
			return Backend.reply("002", "没有数据");
		}
		r.user.put("remindertypes", types);
		return Backend.reply("001");
	}

	/**
	 * /User/remindertypeinfos — CustomizeFragment: reminders, newest first, paged. "abnormaltype"
	 * "" takes the user's types (all when he chose none), "精华" the picked ones, else that type;
	 * "stockoption" 1 keeps the followed stocks, 2 the stock "stockno". Reading marks them read for
	 * the menu's reminder count.
	 */
	static JSONObject User_remindertypeinfos(Req r) throws JSONException {
		String type = r.str("abnormaltype");
		JSONArray mine = r.user == null ? null : r.user.optJSONArray("remindertypes");
		int option = r.num("stockoption", 0);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject rem : Store.newest(r.store.rows("reminders"), "datetime")) {
			String kind = rem.getString("abnormaltype");
			boolean typeOk = type.isEmpty() ? mine == null || mine.length() == 0 || Store.holds(mine, kind)
					: "精华".equals(type) ? rem.optInt("essence") == 1 : type.equals(kind);
			boolean stockOk = option == 1 ? r.user != null && Store.holds(r.user.optJSONArray("stocks"), rem.getString("stockno"))
					: option != 2 || rem.getString("stockno").equals(r.str("stockno"));
			if (typeOk && stockOk) {
				rows.add(reminder(r, rem));
			}
		}
		JSONObject out = Backend.page(r, rows);
		JSONArray shown = out.getJSONArray("data");
		for (int i = 0; r.user != null && i < shown.length(); i++) {
			int id = shown.getJSONObject(i).getInt("reminderid");
			r.user.put("reminderread", Math.max(id, r.user.optInt("reminderread")));
		}
		return out;
	}

	private static JSONObject reminder(Req r, JSONObject rem) throws JSONException {
		int id = rem.optInt("clueid", rem.getInt("id"));
		JSONArray collects = r.user == null ? null : r.user.optJSONArray("collects");
		return new JSONObject().put("reminderid", rem.getInt("id")).put("id", id)
				.put("abnormaltype", rem.getString("abnormaltype")).put("content", rem.getString("content"))
				.put("stockno", rem.getString("stockno")).put("stockname", r.store.stock(rem.getString("stockno")).optString("stockname"))
				.put("datetime", rem.getString("datetime")).put("abnormalid", rem.getInt("abnormalid"))
				.put("url", rem.getString("url")).put("title", rem.getString("title")).put("cmstype", rem.getInt("cmstype"))
				.put("hascollect", Store.holds(collects, rem.getInt("cmstype") + ":" + id) ? 1 : 0);
	}
}
