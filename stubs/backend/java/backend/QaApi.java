// Stand-in for the app's backend, which can't be had here: the handlers of the questions and answers
// paths (ask, answer, like, follow, adopt, summaries) and of other users' profiles (see Backend for
// how a path finds its method). Ids: questions 3xx, summaries 35xx, answers 5xx; a "questionid"
// sent to like or answer names any of them.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.Backend.Req;

class QaApi {
	/** Points a top slot costs (SendQuizActivity: "已经扣除100积分") and the slots there are. */
	private static final int TOP_COST = 100;
	private static final int TOP_SLOTS = 3;

	/**
	 * /AbnormalStocks/newdailyheadlines — IssueListFragment in IssueListActivity (type 0): the
	 * questions of one community, newest first, paged, in the rows of index.
	 */
	static JSONObject AbnormalStocks_newdailyheadlines(Req r) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject q : Store.newest(r.store.rows("questions", "communityid", r.str("communityid")), "questiondate")) {
			rows.add(QuestionApi.row(r, q));
		}
		return Backend.page(r, rows).put("reminder", "").put("isupdate", "0,0");
	}

	/**
	 * /AbnormalStocks/maybeconcern — IssueInsideActivity (the first one in its banner) and
	 * IssueListFragment type 1280 (MayBeconcernBean): the other questions about the same stock,
	 * newest first, paged.
	 */
	static JSONObject AbnormalStocks_maybeconcern(Req r) throws JSONException {
		JSONObject q = r.store.find("questions", "questionid", r.str("questionid"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject other : Store.newest(r.store.rows("questions", "stockno", q == null ? "" : q.getString("stockno")),
				"questiondate")) {
			if (other != q) {
				rows.add(QuestionApi.row(r, other));
			}
		}
		return Backend.page(r, rows);
	}

	/**
	 * /AbnormalStocks/viewquestioninfo — TodayfoundActivity and IssueListAllFragment, opening a
	 * pick: the summary answer of an abnormal move (objecttype 2, "summary") or a question ("data").
	 */
	static JSONObject AbnormalStocks_viewquestioninfo(Req r) throws JSONException {
		JSONObject s = r.store.find("summaries", "abnormalid", r.str("questionid"));
		JSONObject q = r.store.find("questions", "questionid", r.str("questionid"));
		JSONArray summary = new JSONArray();
		JSONArray data = new JSONArray();
		if (s != null) {
			summary.put(new JSONObject().put("summaryid", s.get("summaryid")).put("summarycontent", s.get("content"))
					.put("answercount", answers(r.store, s.get("summaryid")).size())
					.put("likecount", s.getJSONArray("likes").length())
					.put("didlike", Store.holds(s.getJSONArray("likes"), r.userid()) ? 1 : 0));
		} else if (q != null) {
			data.put(QuestionApi.row(r, q).put("iscommunity", q.optInt("communityid") > 0 ? 1 : 0));
		} else {
			return Backend.reply("002", "内容不存在");
		}
		return Backend.reply("001").put("summary", summary).put("data", data);
	}

	/**
	 * /AbnormalStocks/viewstockanswer — IssueInsideActivity and AbnormalidInnerActivity (InnerBean):
	 * the answers of a question or summary, paged, by time (ordertype 0, newest first) or by likes
	 * (1); status 002 when it has none yet. attentioncount is -1 for a reader who may follow it (not its
	 * asker).
	 */
	static JSONObject AbnormalStocks_viewstockanswer(Req r) throws JSONException {
		JSONObject q = target(r.store, r.str("questionid"));
		if (q == null || q.has("answerid")) {
			return Backend.reply("002").put("hasmore", 0).put("attentioncount", 0).put("isattention", 0).put("isover", 0)
					.put("questiondate", "").put("answercount", 0).put("data", new JSONArray());
		}
		Object id = q.has("summaryid") ? q.get("summaryid") : q.get("questionid");
		List<JSONObject> answers = Store.newest(answers(r.store, id), "answerdate");
		if (r.num("ordertype", 0) == 1) {
			Collections.sort(answers, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return b.optJSONArray("likes").length() - a.optJSONArray("likes").length();
				}
			});
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		boolean over = false;
		for (JSONObject a : answers) {
			rows.add(answerRow(r, a));
			over |= a.optInt("isadopt") == 1;
		}
		JSONArray followers = q.optJSONArray("followers");
		boolean asker = r.userid() != 0 && r.userid() == q.optInt("userid");
		return Backend.page(r, rows).put("attentioncount", asker ? followers.length() : -1)
				.put("isattention", Store.holds(followers, r.userid()) ? 1 : 0).put("isover", over ? 1 : 0)
				.put("questiondate", q.optString(q.has("summaryid") ? "date" : "questiondate"))
				.put("answercount", answers.size());
	}

	/** An answer as InnerBean reads it; parentauthor/parenttext are the answer it quotes. */
	private static JSONObject answerRow(Req r, JSONObject a) throws JSONException {
		JSONObject author = r.store.find("users", "userid", a.get("userid"));
		JSONObject parent = a.optInt("parentid") > 0 ? r.store.find("answers", "answerid", a.get("parentid")) : null;
		JSONArray likes = a.getJSONArray("likes");
		return new JSONObject().put("questionid", a.get("answerid")).put("content", a.get("content"))
				.put("questiondate", a.get("answerdate")).put("author", author.get("alias")).put("userid", a.get("userid"))
				.put("isguest", author.optInt("visitor")).put("authorheadimg", author.optString("userimg"))
				.put("parentauthor", parent == null ? "" : r.store.find("users", "userid", parent.get("userid")).get("alias"))
				.put("parenttext", parent == null ? "" : parent.get("content")).put("commandscore", likes.length())
				.put("answercount", r.store.rows("answers", "parentid", a.get("answerid")).size())
				.put("didlike", Store.holds(likes, r.userid()) ? 1 : 0).put("likecount", likes.length())
				.put("isadopt", a.optInt("isadopt")).put("isbigv", author.optInt("isbigv")).put("images", a.getJSONArray("images"));
	}

	private static List<JSONObject> answers(Store store, Object questionid) {
		return store.rows("answers", "questionid", questionid);
	}

	/** The answer, summary, question or research summary (DiaoYanFragment) an id names, or null. */
	private static JSONObject target(Store store, String id) {
		JSONObject found = store.find("answers", "answerid", id);
		if (found == null) {
			found = store.find("summaries", "summaryid", id);
		}
		if (found == null) {
			found = store.find("questions", "questionid", id);
		}
		return found != null ? found : store.find("research", "id", id);
	}

	/**
	 * /AbnormalStocks/questionpraise — type 0: like an answer, summary or question (IssueInsideActivity,
	 * AbnormalidInnerActivity, DiaoYanFragment); 1: follow (praisetype 0) or unfollow (1) a question
	 * (IssueInsideActivity); 2: follow or unfollow the user "questionid" (PersonalDetailActivity).
	 */
	static JSONObject AbnormalStocks_questionpraise(Req r) throws JSONException {
		if (r.user == null) {
			return Backend.reply("004", "请先登录");
		}
		int type = r.num("type", 0);
		boolean undo = r.num("praisetype", 0) > 0;
		JSONObject target = type == 2 ? r.store.find("users", "userid", r.str("questionid")) : target(r.store, r.str("questionid"));
		if (target == null || (type == 1 && !target.has("followers")) || target == r.user) {
			return Backend.reply("004", "操作失败");
		}
		JSONArray ids = type == 2 ? follows(r.store, r.userid())
				: target.getJSONArray(type == 1 ? "followers" : target.has("supporters") ? "supporters" : "likes");
		Object id = type == 2 ? target.get("userid") : r.userid();
		if (type == 0 && Store.holds(ids, id)) {
			return Backend.reply("004", "已经赞过");
		}
		toggle(ids, id, !undo);
		return Backend.reply("001");
	}

	/** Adds or removes an id in an array of ids. */
	private static void toggle(JSONArray ids, Object id, boolean on) {
		for (int i = ids.length() - 1; i >= 0; i--) {
			if (ids.optString(i).equals(String.valueOf(id))) {
				ids.remove(i);
			}
		}
		if (on) {
			ids.put(id);
		}
	}

	/**
	 * /AbnormalStocks/questionadopt — IssueInsideActivity: the asker adopts the answer "questionid";
	 * its author gets the reward points. Only the asker may, once a question.
	 */
	static JSONObject AbnormalStocks_questionadopt(Req r) throws JSONException {
		JSONObject a = r.store.find("answers", "answerid", r.str("questionid"));
		JSONObject q = a == null ? null : r.store.find("questions", "questionid", a.get("questionid"));
		if (q == null || r.userid() == 0 || r.userid() != q.getInt("userid")) {
			return Backend.reply("004", "只有提问者可以采纳");
		}
		for (JSONObject other : answers(r.store, q.get("questionid"))) {
			if (other.optInt("isadopt") == 1) {
				return Backend.reply("004", "已经采纳过回答");
			}
		}
		a.put("isadopt", 1);
		addPoints(r.store, a.get("userid"), q.optInt("rewardpoints"));
		return Backend.reply("001");
	}

	/**
	 * /AbnormalStocks/answerquestion — SendRestoreActivity: an answer to a question or summary, or,
	 * when "questionid" names an answer, a reply quoting it. Pictures come ";"-joined.
	 */
	static JSONObject AbnormalStocks_answerquestion(Req r) throws JSONException {
		JSONObject t = target(r.store, r.str("questionid"));
		String content = r.str("question.content").trim();
		if (r.user == null) {
			return Backend.reply("004", "请先登录");
		}
		if (t == null || content.isEmpty()) {
			return Backend.reply("004", t == null ? "问题不存在" : "内容不能为空");
		}
		int id = r.store.nextId("answers", "answerid");
		JSONObject a = new JSONObject().put("answerid", id)
				.put("questionid", t.has("answerid") ? t.get("questionid") : t.has("summaryid") ? t.get("summaryid") : t.get("questionid"))
				.put("parentid", t.has("answerid") ? t.get("answerid") : 0).put("userid", r.userid())
				.put("answerdate", Store.now()).put("content", content).put("likes", new JSONArray()).put("isadopt", 0)
				.put("images", images(r, "a" + id));
		r.store.add("answers", a);
		return Backend.reply("001", "回答成功");
	}

	/** The uploaded pictures (";"-joined encoded bitmaps) as the addresses they are kept at. */
	private static JSONArray images(Req r, String name) {
		JSONArray urls = new JSONArray();
		String sent = r.str("question.images");
		for (int i = 0; !sent.isEmpty() && i < sent.split(";").length; i++) {
			urls.put("https://api.quotes.example/img/upload/" + name + "-" + (i + 1) + ".jpg");
		}
		return urls;
	}

	/**
	 * /AbnormalStocks/publishquestion — SendQuizActivity: a new question about "stockno", in a
	 * community, quoting clue "objectid", asking users "questionforuser" (comma-joined), with
	 * "rewardpoints" taken from the asker's points. It heads the lists of index from then on.
	 */
	static JSONObject AbnormalStocks_publishquestion(Req r) throws JSONException {
		String content = r.str("question.content").trim();
		int reward = r.num("rewardpoints", 0);
		if (r.user == null) {
			return Backend.reply("004", "请先登录");
		}
		if (content.isEmpty() || r.store.find("stocks", "stockno", r.str("stockno")) == null) {
			return Backend.reply("004", content.isEmpty() ? "内容不能为空" : "股票代码不存在");
		}
		if (reward < 0 || reward > points(r.store, r.userid())) {
			return Backend.reply("008", "积分不足");
		}
		addPoints(r.store, r.userid(), -reward);
		ask(r, content, reward);
		return Backend.reply("001", "提交成功");
	}

	/** Stores the user's question "content" with the request's stock, clue and asked users (also AbnormalApi's CommentOneStock). */
	static void ask(Req r, String content, int reward) throws JSONException {
		int id = r.store.nextId("questions", "questionid");
		String[] asked = r.str("questionforuser").split(",");
		JSONObject q = new JSONObject().put("questionid", id).put("stockno", r.str("stockno")).put("userid", r.userid())
				.put("communityid", r.num("communityId", 0)).put("questiondate", Store.now()).put("content", content)
				.put("title", "").put("htmlcontent", "").put("rewardpoints", reward).put("commandscore", 0).put("isdepth", 0)
				.put("hot", 0).put("fromsource", 0).put("quoteid", Math.max(0, r.num("objectid", 0)))
				.put("images", images(r, "q" + id)).put("questionforuser", asked[0].isEmpty() ? 0 : Integer.parseInt(asked[0]))
				.put("askedusers", r.str("questionforuser")).put("likes", new JSONArray())
				.put("followers", new JSONArray().put(r.userid())).put("isover", 0).put("looked", "");
		r.store.add("questions", q);
	}

	/** /AbnormalStocks/stockcluecount — SendQuizActivity: the stock's clues and the asker's points. */
	static JSONObject AbnormalStocks_stockcluecount(Req r) throws JSONException {
		return Backend.reply("001").put("cluecount", r.store.rows("clues", "stockno", r.str("stockno")).size())
				.put("userscore", points(r.store, r.userid()));
	}

	/**
	 * /AbnormalStocks/snatchtop — SendQuizActivity: buy (type 1) or give back (2) a home top slot
	 * for 100 points. "description": 2 all slots taken, 3 too few points, 4 done.
	 */
	static JSONObject AbnormalStocks_snatchtop(Req r) throws JSONException {
		if (r.user == null) {
			return Backend.reply("004", "请先登录");
		}
		JSONArray holders = (JSONArray) r.store.value("topholders");
		boolean holds = Store.holds(holders, r.userid());
		if (r.num("type", 1) == 2) {
			if (holds) {
				toggle(holders, r.userid(), false);
				addPoints(r.store, r.userid(), TOP_COST);
			}
			return Backend.reply("001", "4");
		}
		if (!holds && holders.length() >= TOP_SLOTS) {
			return Backend.reply("001", "2");
		}
		if (!holds && points(r.store, r.userid()) < TOP_COST) {
			return Backend.reply("001", "3");
		}
		if (!holds) {
			holders.put(r.userid());
			addPoints(r.store, r.userid(), -TOP_COST);
		}
		return Backend.reply("001", "4");
	}

	static int points(Store store, int userid) {
		return ((JSONObject) store.value("points")).optInt(String.valueOf(userid));
	}

	private static void addPoints(Store store, Object userid, int add) throws JSONException {
		JSONObject points = (JSONObject) store.value("points");
		points.put(String.valueOf(userid), points.optInt(String.valueOf(userid)) + add);
	}

	/** /User/personshow — PersonalDetailActivity: a user's profile and whether the reader follows him. */
	static JSONObject User_personshow(Req r) throws JSONException {
		JSONObject u = r.store.find("users", "userid", r.str("userid"));
		if (u == null) {
			return Backend.reply("002", "用户不存在");
		}
		return Backend.reply("001").put("userid", u.get("userid")).put("alias", u.get("alias"))
				.put("userimg", u.optString("userimg")).put("ranklevel", "LV" + u.optInt("levelid"))
				.put("attentioncount", String.valueOf(follows(r.store, u.get("userid")).length())).put("fanscount", String.valueOf(fans(r, u).size()))
				.put("isattention", r.user != null && Store.holds(follows(r.store, r.userid()), u.get("userid")) ? 1 : 0);
	}

	/** The users a user follows (seed "follows": userid -> ids), made when first needed. */
	private static JSONArray follows(Store store, Object userid) throws JSONException {
		JSONObject all = (JSONObject) store.value("follows");
		if (!all.has(String.valueOf(userid))) {
			all.put(String.valueOf(userid), new JSONArray());
		}
		return all.getJSONArray(String.valueOf(userid));
	}

	private static List<JSONObject> fans(Req r, JSONObject u) throws JSONException {
		List<JSONObject> fans = new ArrayList<JSONObject>();
		for (JSONObject other : r.store.rows("users")) {
			if (Store.holds(follows(r.store, other.get("userid")), u.get("userid"))) {
				fans.add(other);
			}
		}
		return fans;
	}

	/**
	 * /User/personquestion — PersonalDetailFragment: the questions a user asked or answered, newest
	 * first, paged.
	 */
	static JSONObject User_personquestion(Req r) throws JSONException {
		String uid = r.str("userid");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject q : Store.newest(r.store.rows("questions"), "questiondate")) {
			boolean answered = false;
			for (JSONObject a : answers(r.store, q.get("questionid"))) {
				answered |= a.optString("userid").equals(uid);
			}
			if (answered || q.optString("userid").equals(uid)) {
				rows.add(QuestionApi.row(r, q));
			}
		}
		return Backend.page(r, rows);
	}

	/** /User/personstock — PersonalStockFragemt: a user's watch list with prices, paged. */
	static JSONObject User_personstock(Req r) throws JSONException {
		JSONObject u = r.store.find("users", "userid", r.str("userid"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray stocks = u == null ? new JSONArray() : u.getJSONArray("stocks");
		for (int i = 0; i < stocks.length(); i++) {
			JSONObject s = r.store.find("stocks", "stockno", stocks.getString(i));
			if (s != null) {
				rows.add(new JSONObject().put("stockno", s.get("stockno")).put("stockname", s.get("stockname"))
						.put("nowprice", String.format("%.2f", s.getDouble("nowprice")))
						.put("priceratio", String.format("%.2f", s.getDouble("upratio"))).put("time", Store.now()));
			}
		}
		return Backend.page(r, rows);
	}

	/**
	 * /User/attentionlist — PersonalAttentionActivity (StockFriendBean): the users a user follows
	 * (type 0) or his fans (1), paged; commentcount is how many answers each gave.
	 */
	static JSONObject User_attentionlist(Req r) throws JSONException {
		JSONObject u = r.store.find("users", "userid", r.str("userid"));
		List<JSONObject> people = new ArrayList<JSONObject>();
		if (u != null && r.num("type", 0) == 1) {
			people = fans(r, u);
		} else if (u != null) {
			JSONArray follows = follows(r.store, u.get("userid"));
			for (int i = 0; i < follows.length(); i++) {
				people.add(r.store.find("users", "userid", follows.get(i)));
			}
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject p : people) {
			rows.add(new JSONObject().put("userid", p.get("userid")).put("alias", p.get("alias"))
					.put("userimg", p.optString("userimg")).put("isbigv", p.optInt("isbigv"))
					.put("commentcount", r.store.rows("answers", "userid", p.get("userid")).size()));
		}
		return Backend.page(r, rows);
	}
	/**
	 * /AbnormalStocks/stockfriend — GuYouFragment (GuYouResponse), e.g. in InviteActivity picking
	 * users to ask: the other users who hold the stock in their watch list, paged.
	 */
	static JSONObject AbnormalStocks_stockfriend(Req r) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject u : r.store.rows("users")) {
			if (u.optInt("userid") != r.userid() && Store.holds(u.optJSONArray("stocks"), r.str("stockno"))) {
				rows.add(new JSONObject().put("userid", u.get("userid")).put("alias", u.get("alias"))
						.put("userimg", u.optString("userimg")).put("isbigv", u.optInt("isbigv"))
						.put("commentcount", r.store.rows("answers", "userid", u.get("userid")).size()));
			}
		}
		return Backend.page(r, rows).put("isupdate", "0,0,0");
	}
}
