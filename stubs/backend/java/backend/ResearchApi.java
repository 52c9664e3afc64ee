// Stand-in for the app's backend, which can't be had here: the handlers of the research paths (the
// 好股调研 tab's newest research and communities, crowdfunded research projects, featured reports; see
// Backend for how a path finds its method). A "research" row is one crowdfunded project on a stock:
// its sponsor (userid), supporters, key clues (clueids), suggestions (collects) and result.
package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.Backend.Req;

class ResearchApi {
	/**
	 * /AbnormalStocks/newlatestresearch — CrowdFundingFragment (最新调研): the projects, newest first,
	 * each with its stock (upratio as a fraction), its supporters ("peoples") and the comments on its stock, paged.
	 */
	static JSONObject AbnormalStocks_newlatestresearch(Req r) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject p : Store.newest(r.store.rows("research"), "datetime")) {
			JSONObject stock = r.store.stock(p.getString("stockno"));
			rows.add(new JSONObject().put("stockno", p.getString("stockno")).put("stockname", stock.optString("stockname"))
					.put("stockicon", stock.optString("img")).put("upratio", stock.optDouble("upratio", 0) / 100)
					.put("marketvalue", stock.optDouble("marketvalue", 0)).put("content", p.getString("content"))
					.put("datetime", p.getString("datetime")).put("isdetection", p.optInt("isdetection"))
					.put("peoples", p.getJSONArray("supporters").length())
					.put("commentcount", r.store.rows("comments", "stockno", p.getString("stockno")).size()));
		}
		return Backend.page(r, rows);
	}

	/**
	 * /AbnormalStocks/community — DailybrokeFragment (调研圈子): the communities with their likes and
	 * the number of questions asked in each, paged.
	 */
	static JSONObject AbnormalStocks_community(Req r) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : r.store.rows("communities")) {
			rows.add(new JSONObject().put("communityid", c.getInt("communityid")).put("title", c.getString("title"))
					.put("content", c.getString("content")).put("imgurl", c.optString("imgurl"))
					.put("likecount", c.optJSONArray("likes") == null ? 0 : c.getJSONArray("likes").length())
					.put("questioncount", r.store.rows("questions", "communityid", c.get("communityid")).size()));
		}
		return Backend.page(r, rows);
	}

	/**
	 * /abnormalstocks/crowdproject — MyCrowdFundingActivity (ismycrowd 1): "data", the projects the
	 * user supports, and "nosupdata", the others recommended to him, each paged by "pageid"
	 * ("issupporter" 0 both lists, 1 only the first, 2 only the second); "hasmycrowd" 1 when he
	 * supports any. MyCrowdFundingSearch (ismycrowd 0): the projects of the stock "stockno" in
	 * "data", paged by "pageindex".
	 */
	static JSONObject abnormalstocks_crowdproject(Req r) throws JSONException {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		List<JSONObject> others = new ArrayList<JSONObject>();
		for (JSONObject p : Store.newest(r.store.rows("research"), "datetime")) {
			JSONObject row = project(r, p);
			if (r.num("ismycrowd", 0) != 1) {
				if (p.getString("stockno").equals(r.str("stockno").trim())) {
					mine.add(row);
				}
			} else if (row.getInt("issupporter") == 1) {
				mine.add(row);
			} else {
				others.add(row);
			}
		}
		if (r.num("ismycrowd", 0) != 1) {
			// a known stock with no project is "001" with no rows (MyCrowdFundingSearch: 该股尚未建立众筹)
			return r.store.find("stocks", "stockno", r.str("stockno").trim()) == null || !mine.isEmpty()
					? Backend.page(r, mine) : Backend.page(r, mine).put("status", "001");
		}
		int page = r.num("pageid", 1);
		int size = Math.max(1, r.num("pagesize", 5));
		int which = r.num("issupporter", 0);
		JSONObject reply = Backend.reply(mine.isEmpty() && others.isEmpty() ? "002" : "001")
				.put("hasmycrowd", mine.isEmpty() ? 0 : 1);
		reply.put("hasmore", which == 2 ? 0 : Backend.more(mine, page, size))
				.put("data", which == 2 ? new JSONArray() : Backend.slice(mine, page, size));
		reply.put("nosuphasmore", which == 1 ? 0 : Backend.more(others, page, size))
				.put("nosupdata", which == 1 ? new JSONArray() : Backend.slice(others, page, size));
		return reply;
	}

	/**
	 * /abnormalstocks/crowdfunding — DiaoYanZhongChouFragment (CrowdFundingEntity): the stock's newest
	 * project, its sponsor, supporters, days left, result, whether the user supports it, its key
	 * clues and suggestions; 002 when the stock has none.
	 */
	static JSONObject abnormalstocks_crowdfunding(Req r) throws JSONException {
		List<JSONObject> projects = Store.newest(r.store.rows("research", "stockno", r.str("stockno").trim()), "datetime");
		if (projects.isEmpty()) {
			return Backend.reply("002", "该股尚未建立众筹");
		}
		JSONObject p = projects.get(0);
		JSONObject row = project(r, p);
		JSONArray clues = new JSONArray();
		JSONArray ids = p.getJSONArray("clueids");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject c = r.store.find("clues", "id", ids.get(i));
			if (c != null) {
				clues.put(new JSONObject().put("clueid", c.getInt("id")).put("cluetitle", c.getString("title"))
						.put("cluecontent", c.getString("content")).put("imgurl", "").put("isaccept", 1)
						.put("url", "https://api.quotes.example/h5/clue/" + c.getInt("id")));
			}
		}
		return Backend.reply("001").put("sponsor", row.get("sponsor")).put("datetime", row.get("datetime"))
				.put("imgurl", row.get("imgurl")).put("praisenum", row.get("praisenum"))
				.put("dateremaining", p.optInt("dateremaining")).put("primaryresult", row.get("primaryresult"))
				.put("issupporter", row.get("issupporter")).put("cluenum", row.get("cluenum"))
				.put("publicnum", row.get("publicnum")).put("isvip", row.get("isvip")).put("keyclues", clues)
				.put("collects", p.getJSONArray("collects"));
	}

	/** A project as the crowdfunding lists read it. */
	private static JSONObject project(Req r, JSONObject p) throws JSONException {
		JSONObject stock = r.store.stock(p.getString("stockno"));
		JSONObject sponsor = r.store.find("users", "userid", p.opt("userid"));
		JSONObject move = r.store.latestMove(p.getString("stockno"));
		return new JSONObject().put("sponsor", sponsor == null ? "" : sponsor.optString("alias"))
				.put("imgurl", sponsor == null ? "" : sponsor.optString("userimg")).put("datetime", p.getString("datetime"))
				.put("primaryresult", p.optString("primaryresult")).put("stockno", p.getString("stockno"))
				.put("stockname", stock.optString("stockname")).put("isopen", p.optInt("dateremaining") > 0 ? 1 : 0)
				.put("praisenum", p.getJSONArray("supporters").length())
				.put("cluenum", p.getJSONArray("clueids").length())
				.put("publicnum", p.getJSONArray("collects").length()).put("islock", p.optInt("islock"))
				.put("bankerratio", p.optInt("bankerratio"))
				.put("issupporter", Store.holds(p.getJSONArray("supporters"), r.userid()) ? 1 : 0)
				.put("isvip", sponsor == null ? 0 : sponsor.optInt("isbigv")).put("abnormalid", move == null ? 0 : move.getInt("abnormalid"))
				.put("marketvalue", stock.optDouble("marketvalue", 0)).put("upratio", stock.optDouble("upratio", 0));
	}
}
