// Stand-in for the app's backend, which can't be had here: the handlers of the personal center's
// paths (profile, avatar, nickname, points, prize registration, collections, activity log; see
// Backend for how a path finds its method). Un-collecting is ClueApi's /abnormalstocks/collectstudy.
package backend;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.Backend.Req;

class PersonApi {
	/**
	 * /User/accountinfo — MyPersonActivity: his points (the balance QaApi keeps), his level's name,
	 * the points he earned (the gains in his "scores") and the next level's targets from "ranks"
	 * (earned points and answers), whether he registered for the prize, and the red dots: news in
	 * his activity log, new reminders on his stocks.
	 */
	static JSONObject User_accountinfo(Req r) throws JSONException {
		if (r.user == null) {
			return Backend.reply("006", "未登录");
		}
		JSONArray ranks = (JSONArray) r.store.value("ranks");
		int level = Math.min(r.user.optInt("levelid"), ranks.length() - 1);
		JSONObject next = ranks.getJSONObject(Math.min(level + 1, ranks.length() - 1));
		int reminders = 0;
		for (JSONObject reminder : r.store.rows("reminders")) {
			if (reminder.optInt("id") > r.user.optInt("reminderread")
					&& Store.holds(r.user.optJSONArray("stocks"), reminder.optString("stockno"))) {
				reminders++;
			}
		}
		JSONObject enregister = r.store.find("enregisters", "userid", r.userid());
		return Backend.reply("001").put("totalscore", QaApi.points(r.store, r.userid()))
				.put("Isenregister", enregister != null && enregister.getJSONArray("stocknos").length() > 0 ? 1 : 0)
				.put("communicateisupdate", newAnswers(r) + waiting(r, true).size() > 0 ? 1 : 0)
				.put("selectisupdate", reminders > 0 ? 1 : 0)
				.put("ranklevel", ranks.getJSONObject(level).getString("ranklevel"))
				.put("empirical", earned(r)).put("targetempirical", next.getInt("empirical"))
				.put("questioncount", r.store.rows("answers", "userid", r.userid()).size())
				.put("targetquestioncount", next.getInt("questioncount"));
	}

	private static int earned(Req r) {
		int total = 0;
		for (JSONObject score : r.store.rows("scores", "userid", r.userid())) {
			total += Math.max(0, score.optInt("score"));
		}
		return total;
	}

	/** /User/accountscore — IntegralActivity: his points records {score, content, time}, newest first, paged. */
	static JSONObject User_accountscore(Req r) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject score : Store.newest(r.store.rows("scores", "userid", r.userid()), "time")) {
			rows.add(new JSONObject().put("score", score.getInt("score")).put("content", score.getString("content"))
					.put("time", score.getString("time")));
		}
		return Backend.page(r, rows);
	}

	/**
	 * /user/setuserinfo — MyPersonActivity: "userimg", the new avatar as Base64 JPEG, and "alias"
	 * (empty: unchanged). The picture is kept with the account; "newuserimg" is its address.
	 */
	static JSONObject user_setuserinfo(Req r) throws JSONException {
		byte[] jpeg;
		try {
			jpeg = Base64.getMimeDecoder().decode(r.str("userimg"));
		} catch (IllegalArgumentException e) {
			jpeg = new byte[0];
		}
		if (r.user == null || r.user.optInt("visitor") == 1) {
			return Backend.reply("006", "未登录");
		}
		if (jpeg.length < 3 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8) {
			return Backend.reply("023", "无效数据");
		}
		int version = r.user.optInt("userimgversion") + 1;
		String url = "https://api.quotes.example/img/user/" + r.userid() + "-" + version + ".jpg";
		r.user.put("userimgversion", version).put("userimgdata", r.str("userimg")).put("userimg", url);
		if (!r.str("alias").isEmpty()) {
			r.user.put("alias", r.str("alias"));
		}
		return Backend.reply("001").put("newuserimg", url);
	}

	/** /user/updatenickname — NickNameActivity: "nickname" (up to 7 characters), not another account's. */
	static JSONObject user_updatenickname(Req r) throws JSONException {
		String nickname = r.str("nickname").trim();
		if (r.user == null || r.user.optInt("visitor") == 1) {
			return Backend.reply("006", "未登录");
		}
		if (nickname.isEmpty() || nickname.length() > 7) {
			return Backend.reply("023", "无效数据");
		}
		JSONObject other = r.store.find("users", "alias", nickname);
		if (other != null && other != r.user) {
			return Backend.reply("008", "已经存在");
		}
		r.user.put("alias", nickname);
		return Backend.reply("001");
	}

	/** /User/viewenregister — PrizeRecordsActivity: the stocks he registered {stockno, stockname}; 002 none yet. */
	static JSONObject User_viewenregister(Req r) throws JSONException {
		JSONObject enregister = r.user == null ? null : r.store.find("enregisters", "userid", r.userid());
		JSONArray stocknos = enregister == null ? new JSONArray() : enregister.getJSONArray("stocknos");
		JSONArray data = new JSONArray();
		for (int i = 0; i < stocknos.length(); i++) {
			data.put(new JSONObject().put("stockno", stocknos.getString(i))
					.put("stockname", r.store.stock(stocknos.getString(i)).optString("stockname")));
		}
		return Backend.reply(data.length() == 0 ? "002" : "001").put("data", data);
	}

	/**
	 * /User/enregister — PrizeRecordsActivity: "stocknos", the whole list (comma-separated codes),
	 * replaces his registration; each must be a known stock, else 002.
	 */
	static JSONObject User_enregister(Req r) throws JSONException {
		if (r.user == null) {
			return Backend.reply("006", "未登录");
		}
		JSONArray stocknos = new JSONArray();
		for (String no : r.str("stocknos").split(",")) {
			if (no.trim().isEmpty() || Store.holds(stocknos, no.trim())) {
				continue;
			}
			if (r.store.find("stocks", "stockno", no.trim()) == null) {
				return Backend.reply("002", "没有数据");
			}
			stocknos.put(no.trim());
		}
		JSONObject enregister = r.store.find("enregisters", "userid", r.userid());
		if (enregister == null) {
			r.store.add("enregisters", enregister = new JSONObject().put("userid", r.userid()));
		}
		enregister.put("stocknos", stocknos).put("datetime", Store.now());
		return Backend.reply("001");
	}

	/**
	 * /User/accountcollects — MyCollectionActivity: his collects ("type:value" in the user's
	 * "collects", the newest last), newest first, paged: types 0-2 a case, 3-5 a clue, 6 a comment
	 * (with "comment"; the others carry an empty one).
	 */
	static JSONObject User_accountcollects(Req r) throws JSONException {
		JSONArray collects = r.user == null ? new JSONArray() : r.user.optJSONArray("collects");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = collects == null ? -1 : collects.length() - 1; i >= 0; i--) {
			String[] key = collects.getString(i).split(":");
			int type = Integer.parseInt(key[0]);
			JSONObject item = type <= 2 ? r.store.find("cases", "id", key[1])
					: type <= 5 ? r.store.find("clues", "id", key[1]) : r.store.find("comments", "commentid", key[1]);
			if (item == null) {
				continue;
			}
			JSONObject o = new JSONObject().put("collectstype", type).put("collectsvalue", Integer.parseInt(key[1]))
					.put("stockno", item.getString("stockno")).put("stockname", r.store.stock(item.getString("stockno")).optString("stockname"))
					.put("datetime", item.getString("datetime")).put("comment", new JSONObject());
			if (type <= 2) {
				o.put("title", item.getString("title")).put("content", item.getString("othertitle")).put("commentcount", "0");
			} else if (type <= 5) {
				o.put("title", item.getString("title")).put("content", item.getString("content")).put("commentcount", "0");
			} else {
				o.put("title", "").put("content", item.getString("text")).put("commentcount", "0").put("comment", comment(r, item));
			}
			rows.add(o);
		}
		return Backend.page(r, rows);
	}

	/** A comment as MyCollectionActivity reads it into analyse.Comment. */
	private static JSONObject comment(Req r, JSONObject c) throws JSONException {
		JSONObject author = r.store.find("users", "userid", c.get("userid"));
		JSONObject o = new JSONObject().put("commentdate", c.getString("datetime")).put("mediatype", 0)
				.put("text", c.getString("text")).put("voicelength", 0).put("voice", "").put("isdigest", 0)
				.put("didlike", Store.holds(c.getJSONArray("likes"), r.userid()) ? 1 : 0)
				.put("likecount", c.getJSONArray("likes").length()).put("commentcount", 0)
				.put("author", author.getString("alias")).put("userid", c.getInt("userid"))
				.put("isguest", author.optInt("visitor")).put("authorheadimg", author.optString("userimg"))
				.put("hascollect", 1).put("parentauthor", "").put("parenttext", "")
				.put("stockname", r.store.stock(c.getString("stockno")).optString("stockname")).put("stockno", c.getString("stockno"))
				.put("isextension", 0).put("images", new JSONArray());
		o.put("quoteid", 0).put("quotetitle", "").put("quotecontent", "").put("quotetime", "").put("quotehascollect", 0)
				.put("quotetype", 0);
		return o;
	}

	/**
	 * /User/newcommunicaterecord — CommentsLogActivity's tabs: type 0 MyQuizFragment (his questions),
	 * 1 GradeMyAnswerFragment (questions asked of him he has not answered), 2 MyCommentFragment (his
	 * answers, with "rootquestion"), newest first, paged, rows as QuestionApi.row. "isupdate" is
	 * "answers to his questions since he last read tab 0,questions for him since he last read tab 1";
	 * reading a tab's first page marks it read.
	 */
	static JSONObject User_newcommunicaterecord(Req r) throws JSONException {
		if (r.user == null) {
			return Backend.reply("006", "未登录");
		}
		int type = r.num("type", 0);
		String isupdate = (newAnswers(r) > 0 ? 1 : 0) + "," + (waiting(r, true).isEmpty() ? 0 : 1);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (type == 0) {
			for (JSONObject q : Store.newest(r.store.rows("questions", "userid", r.userid()), "questiondate")) {
				rows.add(QuestionApi.row(r, q));
			}
		} else if (type == 1) {
			for (JSONObject q : Store.newest(waiting(r, false), "questiondate")) {
				rows.add(QuestionApi.row(r, q));
			}
		} else {
			for (JSONObject a : Store.newest(r.store.rows("answers", "userid", r.userid()), "answerdate")) {
				JSONObject q = r.store.find("questions", "questionid", a.get("questionid"));
				if (q == null) { // an answer to a summary: the summary is its root, in a question's fields
					JSONObject s = r.store.find("summaries", "summaryid", a.get("questionid"));
					q = new JSONObject().put("questionid", s.get("summaryid")).put("stockno", s.get("stockno")).put("userid", r.userid())
							.put("content", s.get("content")).put("questiondate", s.get("date")).put("rewardpoints", 0).put("commandscore", 0)
							.put("isdepth", 0).put("title", "").put("htmlcontent", "").put("fromsource", 0).put("quoteid", 0)
							.put("images", new JSONArray()).put("likes", s.get("likes"));
				}
				rows.add(QuestionApi.row(r, q).put("content", a.getString("content")).put("questiondate", a.getString("answerdate"))
						.put("userid", r.userid()).put("author", r.user.getString("alias"))
						.put("authorheadimg", r.user.optString("userimg")).put("isguest", r.user.optInt("visitor"))
						.put("isbigv", r.user.optInt("isbigv")).put("likecount", a.getJSONArray("likes").length())
						.put("didlike", 0).put("images", a.getJSONArray("images")).put("parentauthor", "").put("parenttext", "")
						.put("rootquestion", q.getString("content")));
			}
		}
		if (r.user != null && type < 2 && r.num("pageindex", 1) == 1) {
			r.user.put("communicateread" + type, Store.now());
		}
		return Backend.page(r, rows).put("isupdate", isupdate);
	}

	/** Answers by others to his questions since he last read 我的提问. */
	private static int newAnswers(Req r) {
		int count = 0;
		for (JSONObject q : r.store.rows("questions", "userid", r.userid())) {
			for (JSONObject a : r.store.rows("answers", "questionid", q.opt("questionid"))) {
				if (a.optInt("userid") != r.userid()
						&& a.optString("answerdate").compareTo(r.user.optString("communicateread0")) > 0) {
					count++;
				}
			}
		}
		return count;
	}

	/** Questions asked of him he has not answered (onlyNew: asked since he last read 等我回答). */
	private static List<JSONObject> waiting(Req r, boolean onlyNew) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject q : r.store.rows("questions")) {
			if (!QuestionApi.askedOf(q, r.userid())) {
				continue;
			}
			boolean answered = false;
			for (JSONObject a : r.store.rows("answers", "questionid", q.opt("questionid"))) {
				answered |= a.optInt("userid") == r.userid();
			}
			if (!answered && (!onlyNew || q.optString("questiondate").compareTo(r.user.optString("communicateread1")) > 0)) {
				rows.add(q);
			}
		}
		return rows;
	}
}
