// Stand-in for the app's backend, which can't be had here: the handlers of the question (调研) paths
// and the home lists (see Backend for how a path finds its method).
package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import backend.Backend.Req;

class QuestionApi {
	/**
	 * /AbnormalStocks/index — NewMainActivity's lists: IssueListAllFragment (type 0, all questions)
	 * and IssueListFragment (1 热点调研: the hot ones, 3 我的关注: those the user follows, his own
	 * included, 2 我的自选: those about his stocks), newest first, paged. "reminder" is the
	 * banner text of NewMainActivity and "isupdate" marks news on 我的关注,我的自选 ("1,0"), each
	 * cleared when its first page is read.
	 */
	static JSONObject AbnormalStocks_index(Req r) throws JSONException {
		int type = r.num("type", 0);
		if (r.user != null && (type == 2 || type == 3) && r.num("pageindex", 1) == 1) {
			r.user.put("seen" + type, Store.now());
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject q : Store.newest(r.store.rows("questions"), "questiondate")) {
			if (type == 0 || inList(r, q, type)) {
				rows.add(row(r, q));
			}
		}
		int reminders = UserApi.newReminders(r);
		return Backend.page(r, rows).put("reminder", reminders > 0 ? "您有" + reminders + "条新的异动提醒，点击查看" : "")
				.put("isupdate", updated(r, 3) + "," + updated(r, 2));
	}

	/** Whether a question is in list 1, 2 or 3 of index for the user. */
	private static boolean inList(Req r, JSONObject q, int type) {
		switch (type) {
		case 1:
			return q.optInt("hot") == 1;
		case 2:
			return r.user != null && Store.holds(r.user.optJSONArray("stocks"), q.optString("stockno"));
		case 3:
			return r.user != null && Store.holds(q.optJSONArray("followers"), r.userid());
		default:
			return false;
		}
	}

	/** 1 when a question of list 2 or 3 was asked or answered after the user last read it. */
	private static int updated(Req r, int type) {
		for (JSONObject q : r.store.rows("questions")) {
			JSONObject last = lastAnswer(r.store, q);
			String date = last == null ? q.optString("questiondate") : last.optString("answerdate");
			if (inList(r, q, type) && date.compareTo(r.user.optString("seen" + type)) > 0) {
				return 1;
			}
		}
		return 0;
	}

	private static JSONObject lastAnswer(Store store, JSONObject q) {
		List<JSONObject> answers = Store.newest(store.rows("answers", "questionid", q.opt("questionid")), "answerdate");
		return answers.isEmpty() ? null : answers.get(0);
	}

	/** Whether the question was asked of the user: its "questionforuser" or one of its "askedusers" (comma-joined). */
	static boolean askedOf(JSONObject q, int user) {
		return q.optInt("questionforuser") == user || ("," + q.optString("askedusers") + ",").contains("," + user + ",");
	}

	/**
	 * A question as the lists read it into DailyheadBean (IssueListAllFragment, IssueListFragment):
	 * its author, stock, quoted clue (quoteid -1 = a clue gone out of date), last answer, likes, and
	 * "type", its tie to the reader (2 his question, 3 asked of him, 4 followed, 1 hot, 5 other).
	 */
	static JSONObject row(Req r, JSONObject q) throws JSONException {
		int me = r.userid();
		JSONObject author = r.store.find("users", "userid", q.get("userid"));
		JSONObject stock = r.store.stock(q.getString("stockno"));
		JSONObject clue = q.optInt("quoteid") > 0 ? r.store.find("clues", "id", q.get("quoteid")) : null;
		JSONObject last = lastAnswer(r.store, q);
		int type = 5;
		if (me != 0 && me == q.getInt("userid")) {
			type = 2;
		} else if (me != 0 && askedOf(q, me)) {
			type = 3;
		} else if (me != 0 && Store.holds(q.optJSONArray("followers"), me)) {
			type = 4;
		} else if (q.optInt("hot") == 1) {
			type = 1;
		}
		JSONObject o = new JSONObject();
		for (String key : new String[] { "questionid", "stockno", "userid", "content", "questiondate", "rewardpoints",
				"commandscore", "isdepth", "title", "htmlcontent", "fromsource", "quoteid", "images" }) {
			o.put(key, q.get(key));
		}
		o.put("type", type).put("stockname", stock.optString("stockname"))
				.put("stockimg", stock.optString("img"))
				.put("author", author.getString("alias")).put("authorheadimg", author.optString("userimg"))
				.put("isguest", author.optInt("visitor")).put("isbigv", author.optInt("isbigv"))
				.put("answercount", r.store.rows("answers", "questionid", q.get("questionid")).size())
				.put("likecount", q.getJSONArray("likes").length()).put("didlike", Store.holds(q.getJSONArray("likes"), me) ? 1 : 0)
				.put("parentauthor", last == null ? "" : r.store.find("users", "userid", last.get("userid")).getString("alias"))
				.put("parenttext", last == null ? "" : last.getString("content"))
				.put("islook", type == 2 && last != null && last.getString("answerdate").compareTo(q.optString("looked")) > 0 ? 1 : 0)
				.put("quotetype", clue == null ? 0 : clue.getInt("type") + 2)
				.put("quotetitle", clue == null ? "" : clue.getString("title"))
				.put("quotecontent", clue == null ? "" : clue.getString("content"))
				.put("quotetime", clue == null ? "" : clue.getString("datetime"))
				.put("quotehascollect", clue != null && r.user != null
						&& Store.holds(r.user.optJSONArray("collects"), (clue.getInt("type") + 2) + ":" + clue.get("id")) ? 1 : 0);
		return o;
	}

	/**
	 * /AbnormalStocks/todayfound — the 今日发现 header of IssueListAllFragment (IssueListAllAdapter,
	 * 3 rows) and TodayfoundActivity, read by TodayfoundBean: picks newest first, paged, with the
	 * header picture. objecttype says what a pick opens (1 question, 2 abnormal move, else its url).
	 */
	static JSONObject AbnormalStocks_todayfound(Req r) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject find : Store.newest(r.store.rows("finds"), "datetime")) {
			JSONObject o = new JSONObject().put("stockname", r.store.stock(find.getString("stockno")).optString("stockname"));
			for (String key : new String[] { "stockno", "title", "datetime", "url", "quotetitle", "objecttype", "objectid" }) {
				o.put(key, find.get(key));
			}
			rows.add(o);
		}
		return Backend.page(r, rows).put("image", r.store.value("findimage"));
	}
}
