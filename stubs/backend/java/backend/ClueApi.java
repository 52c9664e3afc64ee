// Stand-in for the app's backend, which can't be had here: the handlers of the clue (线索) paths
// (see Backend for how a path finds its method).
package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.Backend.Req;

class ClueApi {
	private static final String[] SECTIONS = { "background", "motivation", "path" };

	/**
	 * /AbnormalStocks/stockclue — ClewFragment (StockClewData): a stock's clues in three sections
	 * (type 1 背景, 2 动机, 3 路径), newest first, with the sections' explanations, the stock's
	 * latest abnormal move, and "isupdate" (动态,线索,调研): 1 where the stock has an abnormal move,
	 * clue or question newer than the user's last read of this page; status 002 with no clue.
	 */
	static JSONObject AbnormalStocks_stockclue(Req r) throws JSONException {
		String stockno = r.str("stockno");
		JSONObject out = Backend.reply("001");
		for (int type = 1; type <= 3; type++) {
			JSONArray section = new JSONArray();
			for (JSONObject clue : Store.newest(r.store.rows("clues", "type", type), "datetime")) {
				if (clue.getString("stockno").equals(stockno)) {
					int quotes = r.store.rows("questions", "quoteid", clue.get("id")).size();
					section.put(new JSONObject().put("id", clue.getInt("id")).put("title", clue.getString("title"))
							.put("content", clue.getString("content")).put("datetime", clue.getString("datetime"))
							.put("hascollect", collected(r, (type + 2) + ":" + clue.get("id")) ? 1 : 0)
							.put("commentcount", quotes).put("quotecount", quotes));
				}
			}
			out.put(SECTIONS[type - 1], section);
		}
		if (out.getJSONArray("background").length() + out.getJSONArray("motivation").length()
				+ out.getJSONArray("path").length() == 0) {
			out.put("status", "002");
		}
		JSONObject plain = (JSONObject) r.store.value("clueplain");
		List<JSONObject> abnormals = Store.newest(r.store.rows("abnormals", "stockno", stockno), "date");
		String seen = r.user == null ? null : r.user.optString("seenclue" + stockno);
		out.put("bgeplain", plain.getString("background")).put("mteplain", plain.getString("motivation"))
				.put("patheplain", plain.getString("path"))
				.put("abnormalid", abnormals.isEmpty() ? 0 : abnormals.get(0).getInt("abnormalid"))
				.put("isupdate", newer(seen, r.store.rows("abnormals", "stockno", stockno), "date") + ","
						+ newer(seen, r.store.rows("clues", "stockno", stockno), "datetime") + ","
						+ newer(seen, r.store.rows("questions", "stockno", stockno), "questiondate"));
		if (r.user != null) {
			r.user.put("seenclue" + stockno, Store.now());
		}
		return out;
	}

	/** 1 when a row is dated after seen (a user who never read the page sees all as old), else 0. */
	private static int newer(String seen, List<JSONObject> rows, String dateKey) {
		for (JSONObject row : rows) {
			if (seen != null && !seen.isEmpty() && row.optString(dateKey).compareTo(seen) > 0) {
				return 1;
			}
		}
		return 0;
	}

	private static boolean collected(Req r, String key) {
		return r.user != null && Store.holds(r.user.optJSONArray("collects"), key);
	}

	/**
	 * /abnormalstocks/collectstudy — ClewFragment (HttpManagerTan.postCollectstudy),
	 * ExampleCreamWebActivity, MyCollectionActivity: type 1 collects, 2 removes, the items
	 * "collectstype:collectsvalue" (the two comma lists taken pairwise) in the user's collects.
	 */
	static JSONObject abnormalstocks_collectstudy(Req r) throws JSONException {
		if (r.user == null) {
			return Backend.reply("004", "请先登录");
		}
		String[] types = r.str("collectstype").split(",");
		String[] values = r.str("collectsvalue").split(",");
		int type = r.num("type", 0);
		if (types.length != values.length || (type != 1 && type != 2) || r.str("collectsvalue").trim().isEmpty()) {
			return Backend.reply("004", "收藏参数有误");
		}
		if (!r.user.has("collects")) {
			r.user.put("collects", new JSONArray());
		}
		JSONArray collects = r.user.getJSONArray("collects");
		for (int i = 0; i < types.length; i++) {
			String key = types[i].trim() + ":" + values[i].trim();
			for (int j = collects.length() - 1; j >= 0; j--) {
				if (collects.optString(j).equals(key)) {
					collects.remove(j);
				}
			}
			if (type == 1) {
				collects.put(key);
			}
		}
		return Backend.reply("001");
	}

	/**
	 * /abnormalstocks/publishclue — SendCuldActivity: stores a clue the user sends on a stock
	 * (table "sentclues": content, ispublic, the abnormal types chosen). A visitor, an unknown
	 * stock or an empty text is refused (004/008).
	 */
	static JSONObject abnormalstocks_publishclue(Req r) throws JSONException {
		if (r.user == null || r.user.optInt("visitor") == 1) {
			return Backend.reply("004", "请先登录");
		}
		if (r.store.find("stocks", "stockno", r.str("stockno")) == null) {
			return Backend.reply("008", "股票代码不存在");
		}
		if (r.str("content").trim().isEmpty()) {
			return Backend.reply("004", "线索不能为空");
		}
		JSONArray abnormals = new JSONArray();
		for (String type : r.str("abnormals").split(",")) {
			if (!type.trim().isEmpty()) {
				abnormals.put(type.trim());
			}
		}
		r.store.add("sentclues", new JSONObject().put("id", r.store.nextId("sentclues", "id"))
				.put("stockno", r.str("stockno")).put("userid", r.userid()).put("content", r.str("content"))
				.put("ispublic", r.num("ispublic", 1)).put("abnormals", abnormals).put("datetime", Store.now()));
		return Backend.reply("001");
	}

	/**
	 * /AbnormalStocks/viewstockquestion — ClewCommentActivity (arlticleid = a clue's id: the
	 * questions quoting it) and DiaoYanFragment (arlticleid 0: all the stock's questions): newest
	 * first (ordertype 0) or by recommendation score (1), paged, as QuestionApi.row, plus
	 * "iscommunity" (asked in a research circle); for DiaoYanFragment also the stock's summaries.
	 */
	static JSONObject AbnormalStocks_viewstockquestion(Req r) throws JSONException {
		int clue = r.num("arlticleid", 0);
		List<JSONObject> questions = Store.newest(r.store.rows("questions", "stockno", r.str("stockno")), "questiondate");
		if (r.num("ordertype", 0) == 1) {
			questions.sort((a, b) -> b.optInt("commandscore") - a.optInt("commandscore"));
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject q : questions) {
			if (clue == 0 || q.optInt("quoteid") == clue) {
				rows.add(QuestionApi.row(r, q).put("iscommunity", q.optInt("communityid") > 0 ? 1 : 0));
			}
		}
		if (clue != 0) {
			return Backend.page(r, rows);
		}
		// DiaoYanFragment also shows the stock's research summaries (page 1 only) and links its newest move.
		String no = r.str("stockno");
		JSONArray summary = new JSONArray();
		for (JSONObject s : r.num("pageindex", 1) == 1 ? r.store.rows("research", "stockno", no) : new ArrayList<JSONObject>()) {
			JSONArray likes = s.getJSONArray("supporters");
			summary.put(new JSONObject().put("summaryid", s.getInt("id")).put("summarycontent", s.getString("content"))
					.put("likecount", likes.length()).put("didlike", Store.holds(likes, r.userid()) ? 1 : 0)
					.put("answercount", s.optInt("answercount")));
		}
		JSONObject move = r.store.latestMove(no);
		JSONObject out = Backend.page(r, rows).put("summary", summary).put("isupdate", "0,0")
				.put("abnormalid", move == null ? 0 : move.getInt("abnormalid"));
		return summary.length() > 0 ? out.put("status", "001") : out;
	}
}
