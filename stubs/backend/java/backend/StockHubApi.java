// Stand-in for the app's backend, which can't be had here: the handlers of the stock paths — followed
// stocks, stock search, the vote, and the stock hub (EveryDayFragmentActivity and its four tabs) — (see
// Backend for how a path finds its method). Followed stocks are the user's "stocks"; votes and posted
// comments are stored in the tables "votes" and "comments" (questions asked of friends in "questions").
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.Backend.Req;

class StockHubApi {
	/** The tab marks the hub reads ("i,j,k"): this stand-in keeps no per-user reading times. */
	private static final String NO_MARKS = "0,0,0";

	/** The stock's newest abnormal move, or null. */
	private static JSONObject latest(Store store, String stockno) {
		List<JSONObject> moves = Store.newest(store.rows("abnormals", "stockno", stockno), "date");
		return moves.isEmpty() ? null : moves.get(0);
	}

	private static JSONObject refusal() throws JSONException {
		return Backend.reply("004", "请先登录");
	}

	/**
	 * /User/AddFaviouriteStock — SearchArrayAdapter (SearchActivity), EveryDayFragmentActivity: 001
	 * added, 008 already followed, 004 no user or no such stock.
	 */
	static JSONObject User_AddFaviouriteStock(Req r) throws JSONException {
		String no = r.str("stockno");
		if (r.user == null || r.store.find("stocks", "stockno", no) == null) {
			return r.user == null ? refusal() : Backend.reply("004", "没有该股票");
		}
		if (!r.user.has("stocks")) {
			r.user.put("stocks", new JSONArray());
		}
		if (Store.holds(r.user.getJSONArray("stocks"), no)) {
			return Backend.reply("008", "已经添加为自选");
		}
		r.user.getJSONArray("stocks").put(no);
		return Backend.reply("001");
	}

	/**
	 * /User/ViewFaviouriteStocks — AttendStockActivity: the user's followed stocks with their change
	 * and newest abnormal move (abnormalpoint {} when none); 002 when he follows none.
	 */
	static JSONObject User_ViewFaviouriteStocks(Req r) throws JSONException {
		if (r.user == null) {
			return refusal();
		}
		JSONArray out = new JSONArray();
		JSONArray nos = r.user.optJSONArray("stocks");
		for (int i = 0; nos != null && i < nos.length(); i++) {
			JSONObject stock = r.store.find("stocks", "stockno", nos.getString(i));
			JSONObject move = latest(r.store, nos.getString(i));
			out.put(new JSONObject().put("stockno", stock.getString("stockno")).put("stockname", stock.getString("stockname"))
					.put("priceratio", stock.getDouble("upratio") / 100).put("latestdynamic", move == null ? "" : move.getString("title"))
					.put("isupdate", 0)
					.put("abnormalpoint", move == null ? new JSONObject() : new JSONObject().put("abnormalid", move.getInt("abnormalid"))));
		}
		return Backend.reply(out.length() == 0 ? "002" : "001").put("stocks", out);
	}

	/** /User/DelFaviouriteStock — AttendStockActivity: unfollows; 004 when he does not follow it. */
	static JSONObject User_DelFaviouriteStock(Req r) throws JSONException {
		JSONArray nos = r.user == null ? null : r.user.optJSONArray("stocks");
		for (int i = 0; nos != null && i < nos.length(); i++) {
			if (nos.getString(i).equals(r.str("stockno"))) {
				nos.remove(i);
				return Backend.reply("001");
			}
		}
		return r.user == null ? refusal() : Backend.reply("004", "未关注该股票");
	}

	/**
	 * /AbnormalStocks/StockAbnormalPointsID — AttendStockActivity, UserVoteActivity,
	 * NewSearchAbnormalActivity, SearchAbnormalActivity: the stock's newest abnormal move and the
	 * votes that the stock will rise (praisenum); 002 when it has none.
	 */
	static JSONObject AbnormalStocks_StockAbnormalPointsID(Req r) throws JSONException {
		JSONObject move = latest(r.store, r.str("stockno"));
		if (move == null) {
			return Backend.reply("002");
		}
		return Backend.reply("001").put("abnormalid", move.getInt("abnormalid"))
				.put("praisenum", r.store.rows("votes", "stockno", r.str("stockno")).size());
	}

	/** /abnormalstocks/agreeastock — UserVoteActivity: a vote that the stock will rise; 008 voted before. */
	static JSONObject abnormalstocks_agreeastock(Req r) throws JSONException {
		String no = r.str("stockno");
		if (r.user == null || r.store.find("stocks", "stockno", no) == null) {
			return r.user == null ? refusal() : Backend.reply("004", "没有该股票");
		}
		for (JSONObject vote : r.store.rows("votes", "stockno", no)) {
			if (vote.getInt("userid") == r.userid()) {
				return Backend.reply("008", "已经投过票了");
			}
		}
		r.store.add("votes", new JSONObject().put("stockno", no).put("userid", r.userid()).put("datetime", Store.now()));
		return Backend.reply("001");
	}

	/**
	 * /AbnormalStocks/CommentOneStock — SendCommentActivity (after a vote; a question to the
	 * friends picked in GuYouFragment when isquestion is 1): stored as a comment or a question.
	 */
	static JSONObject AbnormalStocks_CommentOneStock(Req r) throws JSONException {
		String text = r.str("comment.text").trim();
		if (r.user == null || text.isEmpty()) {
			return r.user == null ? refusal() : Backend.reply("004", "内容不能为空");
		}
		if (r.num("isquestion", 0) == 1) {
			r.store.add("questions", new JSONObject().put("questionid", r.store.nextId("questions", "questionid"))
					.put("stockno", r.str("stockno")).put("userid", r.userid()).put("communityid", 0)
					.put("questiondate", Store.now()).put("content", text).put("title", "").put("htmlcontent", "")
					.put("rewardpoints", 0).put("commandscore", 0).put("isdepth", 0).put("hot", 0).put("fromsource", 0)
					.put("quoteid", 0).put("images", new JSONArray()).put("questionforuser", r.str("questionforuser"))
					.put("likes", new JSONArray()).put("followers", new JSONArray()).put("isover", 0).put("looked", ""));
		} else {
			r.store.add("comments", new JSONObject().put("commentid", r.store.nextId("comments", "commentid"))
					.put("abnormalid", r.num("abnormalid", 0)).put("reasonid", r.num("reasonid", 0))
					.put("stockno", r.str("stockno")).put("userid", r.userid()).put("text", text)
					.put("datetime", Store.now()).put("likes", new JSONArray()));
		}
		return Backend.reply("001");
	}

	/** /stock/querynowprice — EveryDayFragmentActivity: the stock's price, market value and change. */
	static JSONObject stock_querynowprice(Req r) throws JSONException {
		JSONObject stock = r.store.find("stocks", "stockno", r.str("stockno"));
		if (stock == null) {
			return Backend.reply("002");
		}
		return Backend.reply("001").put("nowprice", stock.getDouble("nowprice"))
				.put("marketvalue", stock.getDouble("marketvalue")).put("upratio", stock.getDouble("upratio") / 100);
	}

	/**
	 * /User/searchstock — NewSearchAbnormalActivity: the stocks of the search history "stocknos"
	 * (stocks) and the user's followed stocks, five at most (fivestock); 002 when both are empty.
	 */
	static JSONObject User_searchstock(Req r) throws JSONException {
		JSONArray history = new JSONArray();
		for (String no : r.str("stocknos").split(",")) {
			JSONObject stock = r.store.find("stocks", "stockno", no.trim());
			if (stock != null) {
				history.put(brief(stock));
			}
		}
		JSONArray mine = new JSONArray();
		JSONArray nos = r.user == null ? null : r.user.optJSONArray("stocks");
		for (int i = 0; nos != null && i < nos.length() && mine.length() < 5; i++) {
			mine.put(brief(r.store.find("stocks", "stockno", nos.getString(i))));
		}
		return Backend.reply(history.length() + mine.length() == 0 ? "002" : "001").put("stocks", history)
				.put("fivestock", mine);
	}

	private static JSONObject brief(JSONObject stock) throws JSONException {
		return new JSONObject().put("stockno", stock.getString("stockno")).put("stockname", stock.getString("stockname"))
				.put("priceratio", stock.getDouble("upratio") / 100);
	}

	/**
	 * /AbnormalStocks/ViewNearAbnormalPoints — SearchAbnormalActivity (HotStock): the stocks of the
	 * newest abnormal moves; with hassolve=1 only moves that have reasons (operatestate 1).
	 * starrating is the agreeing votes on the move's reasons, five at most.
	 */
	static JSONObject AbnormalStocks_ViewNearAbnormalPoints(Req r) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject move : Store.newest(r.store.rows("abnormals"), "date")) {
			JSONArray reasons = move.optJSONArray("reasons");
			int solved = reasons != null && reasons.length() > 0 ? 1 : 0;
			if (r.num("hassolve", 0) == 1 && solved == 0) {
				continue;
			}
			int agree = 0;
			for (int i = 0; reasons != null && i < reasons.length(); i++) {
				agree += reasons.getJSONObject(i).getJSONArray("agree").length();
			}
			JSONObject stock = r.store.find("stocks", "stockno", move.getString("stockno"));
			out.put(new JSONObject().put("stockno", stock.getString("stockno")).put("stockname", stock.getString("stockname"))
					.put("priceratio", move.getDouble("upratio") / 100).put("starrating", Math.min(5, agree))
					.put("abnormalpoint", new JSONObject().put("abnormalid", move.getInt("abnormalid")).put("operatestate", solved)));
		}
		return Backend.reply(out.length() == 0 ? "002" : "001").put("stocks", out);
	}

	/**
	 * /AbnormalStocks/viewstockquestion — DiaoYanFragment: the stock's research summaries (page 1
	 * only) and its questions, newest first (ordertype 0) or by recommendation (1), paged.
	 */
	static JSONObject AbnormalStocks_viewstockquestion(Req r) throws JSONException {
		String no = r.str("stockno");
		List<JSONObject> questions = Store.newest(r.store.rows("questions", "stockno", no), "questiondate");
		if (r.num("ordertype", 0) == 1) {
			Collections.sort(questions, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return b.optInt("commandscore") - a.optInt("commandscore");
				}
			});
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject q : questions) {
			rows.add(QuestionApi.row(r, q).put("iscommunity", q.optInt("communityid") > 0 ? 1 : 0));
		}
		JSONArray summary = new JSONArray();
		for (JSONObject s : r.num("pageindex", 1) == 1 ? r.store.rows("research", "stockno", no) : new ArrayList<JSONObject>()) {
			JSONArray likes = s.getJSONArray("supporters");
			summary.put(new JSONObject().put("summaryid", s.getInt("id")).put("summarycontent", s.getString("content"))
					.put("likecount", likes.length()).put("didlike", Store.holds(likes, r.userid()) ? 1 : 0)
					.put("answercount", s.optInt("answercount")));
		}
		JSONObject move = latest(r.store, no);
		JSONObject out = Backend.page(r, rows).put("summary", summary).put("isupdate", "0,0")
				.put("abnormalid", move == null ? 0 : move.getInt("abnormalid"));
		return summary.length() > 0 ? out.put("status", "001") : out;
	}

	/**
	 * /AbnormalStocks/questionpraise — DiaoYanFragment (a summary or a question, told apart by its
	 * id), IssueInsideActivity, AbnormalidInnerActivity: type 0 likes (008 liked before); type 1
	 * follows a question (praisetype 1) or unfollows it (0).
	 */
	static JSONObject AbnormalStocks_questionpraise(Req r) throws JSONException {
		if (r.user == null) {
			return refusal();
		}
		JSONObject q = r.store.find("questions", "questionid", r.str("questionid"));
		JSONObject s = q == null ? r.store.find("research", "id", r.str("questionid")) : null;
		if (q == null && s == null) {
			return Backend.reply("004", "没有该问题");
		}
		boolean follow = r.num("type", 0) == 1;
		JSONArray ids = follow ? q.getJSONArray("followers") : q != null ? q.getJSONArray("likes") : s.getJSONArray("supporters");
		boolean on = !follow || r.num("praisetype", 0) == 1;
		for (int i = ids.length() - 1; i >= 0; i--) {
			if (ids.optInt(i) == r.userid()) {
				if (on) {
					return Backend.reply("008", follow ? "已经关注过了" : "已经赞过啦");
				}
				ids.remove(i);
			}
		}
		if (on) {
			ids.put(r.userid());
		}
		return Backend.reply("001");
	}

	/**
	 * /AbnormalStocks/newlogicmap — LogicMapFragment (LogicMapData): the prices of the stock of the
	 * abnormal move, and its abnormal moves as the reasons marked on the line at their dates.
	 */
	static JSONObject AbnormalStocks_newlogicmap(Req r) throws JSONException {
		JSONObject move = r.store.find("abnormals", "abnormalid", r.str("abnormalid"));
		if (move == null) {
			return Backend.reply("002");
		}
		String no = move.getString("stockno");
		JSONArray data = new JSONArray();
		double max = 0, min = Double.MAX_VALUE;
		for (JSONObject p : r.store.rows("prices", "stockno", no)) {
			data.put(new JSONObject().put("datetime", p.getString("datetime")).put("price", p.getDouble("price")));
			max = Math.max(max, p.getDouble("price"));
			min = Math.min(min, p.getDouble("price"));
		}
		JSONArray reasons = new JSONArray();
		for (JSONObject m : Store.newest(r.store.rows("abnormals", "stockno", no), "date")) {
			reasons.put(new JSONObject().put("reasonid", m.getInt("abnormalid")).put("title", m.getString("title"))
					.put("content", m.getString("description")).put("hasupdate", false).put("is007", 0)
					.put("url", "https://api.quotes.example/h5/abnormal/" + m.getInt("abnormalid"))
					.put("time", m.getString("date") + " 15:00:00"));
		}
		return Backend.reply("001").put("maxprice", max).put("minprice", data.length() == 0 ? 0 : min)
				.put("isupdate", NO_MARKS).put("reasons", reasons).put("data", data);
	}

	/**
	 * /AbnormalStocks/stockclue — ClewFragment (StockClewData): the stock's clues by section (type 1
	 * background, 2 motivation, 3 path), each with the questions quoting it (quotecount), their
	 * answers (commentcount) and whether the user collected it ("collects" holds "type+2:id").
	 */
	static JSONObject AbnormalStocks_stockclue(Req r) throws JSONException {
		String no = r.str("stockno");
		JSONArray[] sections = { new JSONArray(), new JSONArray(), new JSONArray() };
		for (JSONObject c : r.store.rows("clues", "stockno", no)) {
			List<JSONObject> quoting = r.store.rows("questions", "quoteid", c.get("id"));
			int answers = 0;
			for (JSONObject q : quoting) {
				answers += r.store.rows("answers", "questionid", q.get("questionid")).size();
			}
			boolean collected = r.user != null
					&& Store.holds(r.user.optJSONArray("collects"), (c.getInt("type") + 2) + ":" + c.get("id"));
			sections[c.getInt("type") - 1].put(new JSONObject().put("id", c.getInt("id")).put("title", c.getString("title"))
					.put("content", c.getString("content")).put("datetime", c.getString("datetime"))
					.put("quotecount", quoting.size()).put("commentcount", answers).put("hascollect", collected ? 1 : 0));
		}
		JSONObject move = latest(r.store, no);
		boolean none = sections[0].length() + sections[1].length() + sections[2].length() == 0;
		return Backend.reply(none ? "002" : "001").put("background", sections[0]).put("motivation", sections[1])
				.put("path", sections[2]).put("isupdate", NO_MARKS).put("abnormalid", move == null ? 0 : move.getInt("abnormalid"))
				.put("bgeplain", "背景：公司与事件的来龙去脉。").put("mteplain", "动机：各方行动背后的原因。")
				.put("patheplain", "路径：事件接下来可能的演变。");
	}

	/**
	 * /abnormalstocks/collectstudy — ClewFragment: collects (type 1) or uncollects (type 2) the item
	 * collectsvalue of kind collectstype (3-5 the clue sections), kept in the user's "collects".
	 */
	static JSONObject abnormalstocks_collectstudy(Req r) throws JSONException {
		if (r.user == null) {
			return refusal();
		}
		String key = r.str("collectstype") + ":" + r.str("collectsvalue");
		if (!r.user.has("collects")) {
			r.user.put("collects", new JSONArray());
		}
		JSONArray collects = r.user.getJSONArray("collects");
		for (int i = collects.length() - 1; i >= 0; i--) {
			if (collects.getString(i).equals(key)) {
				collects.remove(i);
			}
		}
		if (r.num("type", 1) == 1) {
			collects.put(key);
		}
		return Backend.reply("001");
	}

	/**
	 * /AbnormalStocks/stockfriend — GuYouFragment (GuYouResponse): the other users who follow the
	 * stock or asked about it, most questions and comments on it first (commentcount), paged.
	 */
	static JSONObject AbnormalStocks_stockfriend(Req r) throws JSONException {
		String no = r.str("stockno");
		List<JSONObject> friends = new ArrayList<JSONObject>();
		for (JSONObject u : r.store.rows("users")) {
			int count = 0;
			for (String table : new String[] { "questions", "comments" }) {
				for (JSONObject row : r.store.rows(table, "stockno", no)) {
					count += row.optInt("userid") == u.getInt("userid") ? 1 : 0;
				}
			}
			if (u.getInt("userid") != r.userid() && (count > 0 || Store.holds(u.optJSONArray("stocks"), no))) {
				friends.add(new JSONObject().put("userid", u.getInt("userid")).put("alias", u.getString("alias"))
						.put("userimg", u.optString("userimg")).put("isbigv", u.optInt("isbigv")).put("commentcount", count));
			}
		}
		Collections.sort(friends, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optInt("commentcount") - a.optInt("commentcount");
			}
		});
		return Backend.page(r, friends).put("isupdate", NO_MARKS);
	}
}
