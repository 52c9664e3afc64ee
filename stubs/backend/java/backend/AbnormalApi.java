// Stand-in for the app's backend, which can't be had here: the handlers of the abnormal-move paths
// (why a stock moved, its reasons, votes, logic wheel, details and comments; see Backend for how a
// path finds its method). Moves are the "abnormals" table (reasons with agree/disagree user ids),
// the wheel's preliminary result and follow-ups are "logics", comments are "comments".
package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.Backend.Req;

class AbnormalApi {
	/** The kinds of move in seed order; abnormalcate is the place in this list, from 1. */
	static int cate(Store store, String name) {
		List<String> names = new ArrayList<String>();
		for (JSONObject a : store.rows("abnormals")) {
			if (!names.contains(a.optString("abnormaltype"))) {
				names.add(a.optString("abnormaltype"));
			}
		}
		return names.indexOf(name) + 1;
	}

	private static int votes(JSONObject a, String side) {
		int n = 0;
		JSONArray reasons = a.optJSONArray("reasons");
		for (int i = 0; i < reasons.length(); i++) {
			n += reasons.optJSONObject(i).optJSONArray(side).length();
		}
		return n;
	}

	/** The number of votes and comments on the move. */
	private static int heat(Req r, JSONObject a) {
		return votes(a, "agree") + votes(a, "disagree") + r.store.rows("comments", "abnormalid", a.optInt("abnormalid")).size();
	}

	/** Stars from the heat, 1 to 5. */
	private static int stars(Req r, JSONObject a) {
		return Math.max(1, Math.min(5, heat(r, a)));
	}

	/** 1 when the user voted for, 2 against (side arrays of a reason or a result), else 0. */
	private static int state(Req r, JSONObject voted) {
		if (r.user == null) {
			return 0;
		}
		return Store.holds(voted.optJSONArray("agree"), r.userid()) ? 1
				: Store.holds(voted.optJSONArray("disagree"), r.userid()) ? 2 : 0;
	}

	/** A reason of a move, or one of the options under it (SurveyApi). */
	static JSONObject reason(Req r, int reasonid) {
		for (JSONObject a : r.store.rows("abnormals")) {
			JSONObject x = SurveyApi.find(a.optJSONArray("reasons"), reasonid);
			if (x != null) {
				return x;
			}
		}
		return null;
	}

	private static JSONObject moveOf(Req r, JSONObject reason) {
		for (JSONObject a : r.store.rows("abnormals")) {
			for (int i = 0; i < a.optJSONArray("reasons").length(); i++) {
				if (a.optJSONArray("reasons").optJSONObject(i) == reason) {
					return a;
				}
			}
		}
		return null;
	}

	/** The hottest move (most votes and comments, then the newest). */
	private static JSONObject hottest(Req r) {
		JSONObject best = null;
		for (JSONObject a : Store.newest(r.store.rows("abnormals"), "date")) {
			if (best == null || heat(r, a) > heat(r, best)) {
				best = a;
			}
		}
		return best;
	}

	/** /AbnormalStocks/ViewHotAbnormalPoints — InnerHomeActivity's header: today's hot move. */
	static JSONObject AbnormalStocks_ViewHotAbnormalPoints(Req r) throws JSONException {
		JSONObject a = hottest(r);
		if (a == null) {
			return Backend.reply("002");
		}
		return Backend.reply("001").put("abnormalid", a.optInt("abnormalid")).put("stockname", r.store.stock(a.optString("stockno")).optString("stockname"))
				.put("abnormaltitle", a.optString("title")).put("priceratio", a.optDouble("upratio") / 100)
				.put("abnormalcatename", a.optString("abnormaltype")).put("starrating", stars(r, a));
	}

	/**
	 * /AbnormalStocks/ViewAbnormalPoints — InnerHomeActivity's list: the moves, newest first;
	 * "pageid" is where the page starts (0 first) and "nextpageid" where the next one does.
	 */
	static JSONObject AbnormalStocks_ViewAbnormalPoints(Req r) throws JSONException {
		List<JSONObject> all = Store.newest(r.store.rows("abnormals"), "date");
		int[] w = Backend.window(r, all.size());
		int to = w[1];
		JSONObject hot = hottest(r);
		JSONArray rows = new JSONArray();
		for (JSONObject a : all.subList(w[0], to)) {
			String no = a.optString("stockno");
			JSONObject stock = r.store.stock(no);
			int state = 0;
			for (int i = 0; state == 0 && i < a.optJSONArray("reasons").length(); i++) {
				state = state(r, a.optJSONArray("reasons").optJSONObject(i));
			}
			rows.put(new JSONObject().put("abnormaldate", a.optString("date") + " 15:00:00").put("abnormalid", a.optInt("abnormalid"))
					.put("abnormaltilte", a.optString("title")).put("abnormalcate", cate(r.store, a.optString("abnormaltype")))
					.put("abnormalcatename", a.optString("abnormaltype")).put("ishot", a == hot ? 1 : 0).put("stockno", no)
					.put("stockname", stock.optString("stockname")).put("priceratio", a.optDouble("upratio") / 100).put("operatestate", state)
					.put("starrating", stars(r, a)).put("positive", votes(a, "agree")).put("opposition", votes(a, "disagree"))
					.put("imgurl", stock.optString("img")));
		}
		return Backend.reply(rows.length() == 0 ? "002" : "001").put("nextpageid", to < all.size() ? to : 0)
				.put("hasmore", to < all.size() ? 1 : 0).put("abnormalpoints", rows);
	}

	/**
	 * /AbnormalStocks/ViewReasonsOfOneAbnormalPoint — LogicActivity and InteractiveSurveyActivity
	 * (InteractivSurveyData): the move, its reasons (when "reasonid" is not 0, the options under that
	 * reason, SurveyApi) with their votes, and the official summary.
	 */
	static JSONObject AbnormalStocks_ViewReasonsOfOneAbnormalPoint(Req r) throws JSONException {
		JSONObject a = r.store.find("abnormals", "abnormalid", r.num("abnormalid", 0));
		if (a == null) {
			return Backend.reply("002");
		}
		JSONArray reasons = new JSONArray(), list = a.optJSONArray("reasons");
		if (r.num("reasonid", 0) != 0) {
			JSONObject parent = SurveyApi.find(list, r.num("reasonid", 0));
			list = parent == null || parent.optJSONArray("options") == null ? new JSONArray() : parent.optJSONArray("options");
		}
		for (int i = 0; i < list.length(); i++) {
			JSONObject x = list.optJSONObject(i);
			reasons.put(new JSONObject().put("reasonid", x.optInt("reasonid")).put("reasontitle", x.optString("title"))
					.put("positive", x.optJSONArray("agree").length()).put("opposition", x.optJSONArray("disagree").length())
					.put("abnormalcatename", a.optString("abnormaltype")).put("abnormalcate", cate(r.store, a.optString("abnormaltype")))
					.put("abnormaldate", a.optString("date")).put("focusid", a.optInt("abnormalid"))
					.put("hasdesc", x.optString("content").isEmpty() ? 0 : 1));
		}
		JSONObject logic = r.store.find("logics", "abnormalid", a.optInt("abnormalid"));
		return Backend.reply("001").put("abnormalid", a.optInt("abnormalid")).put("stockno", a.optString("stockno"))
				.put("stockname", r.store.stock(a.optString("stockno")).optString("stockname")).put("priceratio", a.optDouble("upratio") / 100)
				.put("starrating", stars(r, a)).put("reasons", reasons)
				.put("detectiondesc", logic == null ? "" : logic.optString("expect")).put("summarydate", a.optString("date"))
				.put("summary", a.optString("description")).put("summaryflag", a.optDouble("upratio") > 0);
	}

	/** /AbnormalStocks/logicmap — NewLogicActivity (LogicData): the wheel's reasons, result and follow-ups. */
	static JSONObject AbnormalStocks_logicmap(Req r) throws JSONException {
		JSONObject a = r.store.find("abnormals", "abnormalid", r.num("abnormalid", 0));
		JSONObject logic = r.store.find("logics", "abnormalid", r.num("abnormalid", 0));
		if (a == null || logic == null) {
			return Backend.reply("002");
		}
		JSONArray reasons = new JSONArray();
		for (int i = 0; i < a.optJSONArray("reasons").length(); i++) {
			JSONObject x = a.optJSONArray("reasons").optJSONObject(i);
			reasons.put(new JSONObject().put("reasonid", x.optInt("reasonid")).put("title", x.optString("title"))
					.put("hasupdate", false).put("is007", 1));
		}
		JSONArray follow = new JSONArray();
		JSONArray ways = logic.optJSONArray("followways");
		for (int i = 0; i < ways.length(); i++) {
			follow.put(new JSONObject().put("followwayid", ways.optJSONObject(i).optInt("followwayid"))
					.put("title", ways.optJSONObject(i).optString("title")).put("hasupdate", false));
		}
		// One preliminary result a move: its id is the move's (PreliminaryActivity asks by abnormalid).
		return Backend.reply("001").put("reasons", reasons).put("followway", follow).put("primaryresult", new JSONObject()
				.put("resultid", a.optInt("abnormalid")).put("title", logic.optJSONObject("result").optString("title")).put("hasupdate", false));
	}

	/**
	 * /AbnormalStocks/ViewAbnormalReasonsSelectionResult — NewLogicActivity's header and the
	 * extras it hands on (expect, background); each reason's share of "for" votes in "stats".
	 * "priceratio" is in percent here (NewLogicActivity prints it with "%"); the other paths send
	 * a fraction, as Util.dealPercent reads it.
	 */
	static JSONObject AbnormalStocks_ViewAbnormalReasonsSelectionResult(Req r) throws JSONException {
		JSONObject a = r.store.find("abnormals", "abnormalid", r.num("abnormalid", 0));
		if (a == null) {
			return Backend.reply("002");
		}
		JSONObject logic = r.store.find("logics", "abnormalid", a.optInt("abnormalid"));
		JSONArray reasons = new JSONArray();
		for (int i = 0; i < a.optJSONArray("reasons").length(); i++) {
			JSONObject x = a.optJSONArray("reasons").optJSONObject(i);
			int yes = x.optJSONArray("agree").length(), all = yes + x.optJSONArray("disagree").length();
			reasons.put(new JSONObject().put("reasonid", x.optInt("reasonid")).put("reasontitle", x.optString("title"))
					.put("stats", all == 0 ? 0 : 100.0 * yes / all).put("operatestate", state(r, x)).put("reasons", 1));
		}
		return Backend.reply("001").put("abnormalid", a.optInt("abnormalid")).put("abnormaltitle", a.optString("title"))
				.put("abnormaldate", a.optString("date")).put("abnormalcate", cate(r.store, a.optString("abnormaltype")))
				.put("abnormalcatename", a.optString("abnormaltype")).put("ishot", a == hottest(r) ? 1 : 0)
				.put("stockno", a.optString("stockno")).put("stockname", r.store.stock(a.optString("stockno")).optString("stockname"))
				.put("priceratio", a.optDouble("upratio")).put("ispast", 1)
				.put("background", logic == null ? a.optString("description") : logic.optString("background"))
				.put("expect", logic == null ? "" : logic.optString("expect")).put("reasons", reasons);
	}

	/**
	 * /AbnormalStocks/logicdetail — AbnormalActivity (type 1, id = reasonid), PreliminaryActivity
	 * (type 2, id = abnormalid), FollowUpPathActivity (type 3, id = followwayid) through LogicDetail.
	 */
	static JSONObject AbnormalStocks_logicdetail(Req r) throws JSONException {
		int id = r.num("id", 0);
		JSONObject voted = null, move = null;
		String remark = "";
		JSONArray contents = new JSONArray(), questions = new JSONArray();
		if (r.num("type", 0) == 1 && reason(r, id) != null) {
			voted = reason(r, id);
			move = moveOf(r, voted);
			remark = voted.optString("title");
			contents.put(new JSONObject().put("contentid", id).put("content", voted.optString("content"))
					.put("contentdate", move.optString("date") + " 15:00").put("isnew", 0));
		}
		for (JSONObject logic : r.store.rows("logics")) {
			if (r.num("type", 0) == 2 && logic.optInt("abnormalid") == id) {
				voted = logic.optJSONObject("result");
				remark = voted.optString("title");
				contents = voted.optJSONArray("contents");
			}
			JSONArray ways = logic.optJSONArray("followways");
			for (int i = 0; r.num("type", 0) == 3 && i < ways.length(); i++) {
				if (ways.optJSONObject(i).optInt("followwayid") == id) {
					voted = ways.optJSONObject(i);
					remark = voted.optString("title");
					contents = voted.optJSONArray("contents");
					questions = voted.optJSONArray("questions");
				}
			}
			if (voted != null && move == null) {
				move = r.store.find("abnormals", "abnormalid", logic.optInt("abnormalid"));
			}
		}
		if (voted == null) {
			return Backend.reply("002");
		}
		return Backend.reply("001").put("agreecount", voted.optJSONArray("agree") == null ? 0 : voted.optJSONArray("agree").length())
				.put("disagreecount", voted.optJSONArray("disagree") == null ? 0 : voted.optJSONArray("disagree").length())
				.put("hasvote", state(r, voted) == 0 ? 0 : 1)
				.put("hascomment", r.store.rows("comments", "abnormalid", move.optInt("abnormalid")).isEmpty() ? 0 : 1)
				.put("remark", remark).put("contents", contents).put("questions", questions);
	}

	/**
	 * /abnormalstocks/agreeabnormal — PreliminaryActivity: the user agrees (type 1) or not (0) with
	 * a move's preliminary result, once.
	 */
	static JSONObject abnormalstocks_agreeabnormal(Req r) throws JSONException {
		JSONObject logic = r.store.find("logics", "abnormalid", r.num("abnormalid", 0));
		if (logic == null) {
			return Backend.reply("002");
		}
		return vote(r, logic.optJSONObject("result"), r.num("type", 1) == 1);
	}

	/** Stores one vote of the user on a reason or a result; a visitor or a second vote is refused. */
	static JSONObject vote(Req r, JSONObject voted, boolean agree) throws JSONException {
		if (r.user == null || r.user.optInt("visitor") == 1) {
			return Backend.reply("004", "请先登录");
		}
		if (state(r, voted) != 0) {
			return Backend.reply("008", "您已经投过票了");
		}
		voted.getJSONArray(agree ? "agree" : "disagree").put(r.userid());
		return Backend.reply("001");
	}

	/**
	 * /AbnormalStocks/viewofpoint — ViewPointFragment: a reason's votes, the user's own
	 * (operatestate) and a line for each side.
	 */
	static JSONObject AbnormalStocks_viewofpoint(Req r) throws JSONException {
		JSONObject x = reason(r, r.num("reasonid", 0));
		if (x == null) {
			return Backend.reply("002");
		}
		return Backend.reply("001").put("operatestate", state(r, x)).put("positive", x.optJSONArray("agree").length())
				.put("opposition", x.optJSONArray("disagree").length()).put("positivedesc", x.optString("title"))
				.put("oppositiondesc", "不认同：" + x.optString("title"));
	}

	/** /AbnormalStocks/supportpoint — ViewPointFragment: the user is for (support 1) or against (0) a reason, once. */
	static JSONObject AbnormalStocks_supportpoint(Req r) throws JSONException {
		JSONObject x = reason(r, r.num("reasonid", 0));
		return x == null ? Backend.reply("002") : vote(r, x, r.num("support", 1) == 1);
	}

	/**
	 * /abnormalstocks/relatedabnormalpoints — RelatedAbnormalFragment (AbnormalListData): the moves
	 * of the same kind (abnormalcatename), newest first, "pageid" from 1.
	 */
	static JSONObject abnormalstocks_relatedabnormalpoints(Req r) throws JSONException {
		String name = r.str("abnormalcatename");
		List<JSONObject> all = Store.newest(r.store.rows("abnormals", "abnormaltype", name), "date");
		int size = Math.max(1, r.num("pagesize", 10)), page = r.num("pageid", 1);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject a : all) {
			rows.add(new JSONObject().put("abnormaldate", a.optString("date") + " 15:00").put("abnormalid", a.optInt("abnormalid"))
					.put("abnormaltitle", a.optString("title")));
		}
		return Backend.reply(all.isEmpty() ? "002" : "001").put("hasmore", Backend.more(all, page, size) == 1)
				.put("abnormalcate", cate(r.store, name)).put("abnormalcatename", name).put("abnormal", Backend.slice(rows, page, size));
	}

	/**
	 * /AbnormalStocks/ViewCommentsAboutOneAbnormalStock — NewCommentFragment (all of a stock's),
	 * ViewPointFragment (a reason's: "reasonid" not 0) through CommentEntity: first comments, newest
	 * first; "pageid" is where the page starts (0 first), "nextpageid" where the next one does.
	 */
	static JSONObject AbnormalStocks_ViewCommentsAboutOneAbnormalStock(Req r) throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject c : Store.newest(r.store.rows("comments", "stockno", r.str("stockno")), "datetime")) {
			if (!c.has("parentid") && (r.num("reasonid", 0) == 0 || c.optInt("reasonid") == r.num("reasonid", 0))) {
				all.add(c);
			}
		}
		int[] w = Backend.window(r, all.size());
		int to = w[1];
		JSONArray rows = new JSONArray();
		for (JSONObject c : all.subList(w[0], to)) {
			rows.put(comment(r, c));
		}
		List<JSONObject> moves = r.store.rows("abnormals", "stockno", r.str("stockno"));
		return Backend.reply(all.isEmpty() ? "002" : "001").put("nextpageid", to < all.size() ? to : 0)
				.put("hasmore", to < all.size() ? 1 : 0).put("filterby", r.num("filterby", 0)).put("commentcount", all.size())
				.put("isupdate", "0").put("abnormalid", moves.isEmpty() ? 0 : moves.get(0).optInt("abnormalid")).put("comments", rows);
	}

	/** A comment as CommentEntity reads it. */
	static JSONObject comment(Req r, JSONObject c) throws JSONException {
		JSONObject author = r.store.find("users", "userid", c.optInt("userid"));
		JSONObject parent = r.store.find("comments", "commentid", c.optInt("parentid", -1));
		JSONObject parentAuthor = parent == null ? null : r.store.find("users", "userid", parent.optInt("userid"));
		return new JSONObject().put("commentid", c.optInt("commentid")).put("commentdate", c.optString("datetime"))
				.put("mediatype", c.optInt("mediatype")).put("text", c.optString("text")).put("voice", CommentApi.url(r, c.optInt("voiceid")))
				.put("voicelength", c.optInt("voicelength")).put("isdigest", 0).put("score", 0)
				.put("isextension", r.store.rows("comments", "parentid", c.optInt("commentid")).isEmpty() ? 0 : 1)
				.put("didlike", r.user != null && Store.holds(c.optJSONArray("likes"), r.userid()) ? 1 : 0)
				.put("likecount", c.optJSONArray("likes").length()).put("parentauthor", parentAuthor == null ? "" : parentAuthor.optString("alias"))
				.put("author", author == null ? "" : author.optString("alias")).put("isguest", author == null ? 1 : 0)
				.put("authorheadimg", author == null ? "" : author.optString("userimg")).put("userid", c.optInt("userid"))
				.put("recommandprice", 0).put("issupporter", 0).put("quoteid", 0).put("quotetime", "").put("quotetitle", "")
				.put("quotecontent", "").put("quotetype", 0).put("quotehascollect", 0).put("istop", 0).put("hascollect", 0)
				.put("parenttext", parent == null ? "" : parent.optString("text")).put("images", CommentApi.urls(r, c.optJSONArray("images")));
	}

	/**
	 * Stores a comment (text with pictures, or voice) of the user, or of a visitor (userid 0); the
	 * pictures (";"-joined Base64) and the voice (Base64 AMR) are kept in "media".
	 */
	private static JSONObject store(Req r, JSONObject c) throws JSONException {
		if (r.str("comment.text").trim().isEmpty() && r.str("comment.voice").isEmpty()) {
			return Backend.reply("004", "内容不能为空");
		}
		c.put("commentid", r.store.nextId("comments", "commentid")).put("userid", r.userid()).put("text", r.str("comment.text"))
				.put("mediatype", r.num("comment.mediatype", 0)).put("voiceid", CommentApi.save(r, r.str("comment.voice"), "audio/amr"))
				.put("images", CommentApi.saveAll(r, r.str("comment.images")))
				.put("voicelength", r.num("comment.voicelength", 0)).put("datetime", Store.now()).put("likes", new JSONArray());
		r.store.add("comments", c);
		return Backend.reply("001").put("commentid", c.getInt("commentid"));
	}

	/**
	 * /AbnormalStocks/CommentOneStock — BaseCommentFragment.sendComment: a comment on a move (and reason);
	 * with "isquestion" 1 (GuYouFragment) also a question asked of users "questionforuser", as QaApi.ask.
	 */
	static JSONObject AbnormalStocks_CommentOneStock(Req r) throws JSONException {
		JSONObject reply = store(r, new JSONObject().put("abnormalid", r.num("abnormalid", 0)).put("reasonid", r.num("reasonid", 0))
				.put("stockno", r.str("stockno")));
		if (r.num("isquestion", 0) == 1 && reply.has("commentid")) {
			QaApi.ask(r, r.str("comment.text").trim(), 0);
		}
		return reply;
	}

	/** /AbnormalStocks/ExtendComment — BaseCommentFragment.sendFeedbackComment: a reply to a comment. */
	static JSONObject AbnormalStocks_ExtendComment(Req r) throws JSONException {
		JSONObject parent = r.store.find("comments", "commentid", r.num("commentid", 0));
		if (parent == null) {
			return Backend.reply("002");
		}
		return store(r, new JSONObject().put("abnormalid", parent.optInt("abnormalid")).put("reasonid", parent.optInt("reasonid"))
				.put("stockno", parent.optString("stockno")).put("parentid", parent.getInt("commentid")));
	}

	/** /AbnormalStocks/GiveCommentALike — BaseCommentFragment.requestZan: the user likes a comment once (008 twice). */
	static JSONObject AbnormalStocks_GiveCommentALike(Req r) throws JSONException {
		JSONObject c = r.store.find("comments", "commentid", r.num("commentid", 0));
		if (c == null) {
			return Backend.reply("002");
		}
		if (r.user == null) {
			return Backend.reply("004", "请先登录");
		}
		if (Store.holds(c.optJSONArray("likes"), r.userid())) {
			return Backend.reply("008", "已经赞过了");
		}
		c.getJSONArray("likes").put(r.userid());
		return Backend.reply("001");
	}
}
