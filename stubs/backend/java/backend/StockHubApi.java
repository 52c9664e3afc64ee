// Stand-in for the app's backend, which can't be had here: the handlers of the stock paths — followed
// stocks, stock search, the vote, and the stock hub (EveryDayFragmentActivity and its four tabs) — (see
// Backend for how a path finds its method). Followed stocks are the user's "stocks"; votes and posted
// comments are stored in the tables "votes" and "comments" (questions asked of friends in "questions").
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.Backend.Req;

class StockHubApi {
	/** The tab marks the hub reads ("i,j,k"): this stand-in keeps no per-user reading times. */
	private static final String NO_MARKS = "0,0,0";

	static JSONObject refusal() throws JSONException {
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
		JSONObject move = r.store.latestMove(r.str("stockno"));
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

}
