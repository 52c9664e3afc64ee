// Stand-in for the app's backend, which can't be had here: the handlers of the survey of a move's
// reasons (InteractiveSurveyActivity) and of the pages of a reason and of a move's background
// (DetailsActivity, ExplainActivity); see Backend for how a path finds its method. A reason of the
// "abnormals" table may hold "options", the finer reasons under it (same fields, "userid" on those
// users added); picking one is the user's vote for it.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.Backend.Req;

class SurveyApi {
	/** The reason of that id among these reasons and, below them, their options; or null. */
	static JSONObject find(JSONArray reasons, int id) {
		for (int i = 0; reasons != null && i < reasons.length(); i++) {
			JSONObject x = reasons.optJSONObject(i);
			JSONObject found = x.optInt("reasonid") == id ? x : find(x.optJSONArray("options"), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The highest reason id among these reasons and their options. */
	private static int maxId(JSONArray reasons) {
		int max = 0;
		for (int i = 0; reasons != null && i < reasons.length(); i++) {
			max = Math.max(max, Math.max(reasons.optJSONObject(i).optInt("reasonid"), maxId(reasons.optJSONObject(i).optJSONArray("options"))));
		}
		return max;
	}

	/**
	 * /AbnormalStocks/SelectOneOfficalReason — InteractiveSurveyActivity (InteractivSurveyData): the
	 * user picks the reason "reasonid" of the move, stored as his vote for it (refused as the viewpoint
	 * vote is: a visitor, a second vote), and gets the move with the options under that reason.
	 */
	static JSONObject AbnormalStocks_SelectOneOfficalReason(Req r) throws JSONException {
		JSONObject a = r.store.find("abnormals", "abnormalid", r.num("abnormalid", 0));
		JSONObject x = a == null ? null : find(a.optJSONArray("reasons"), r.num("reasonid", 0));
		if (x == null) {
			return Backend.reply("002");
		}
		JSONObject vote = AbnormalApi.vote(r, x, true);
		return vote.optString("status").equals("001") ? AbnormalApi.AbnormalStocks_ViewReasonsOfOneAbnormalPoint(r) : vote;
	}

	/**
	 * /AbnormalStocks/AddReasonToAbnormalPoint — InteractiveSurveyActivity: the user adds a reason
	 * ("title", "content") to the move "abnormalid", among the options of "reasonid" (0: among the
	 * move's reasons); a visitor is refused, and so is a user's second one in the same place (008).
	 */
	static JSONObject AbnormalStocks_AddReasonToAbnormalPoint(Req r) throws JSONException {
		if (r.user == null || r.user.optInt("visitor") == 1) {
			return Backend.reply("004", "请先登录");
		}
		JSONObject a = r.store.find("abnormals", "abnormalid", r.num("abnormalid", 0));
		JSONObject parent = a == null || r.num("reasonid", 0) == 0 ? a : find(a.optJSONArray("reasons"), r.num("reasonid", 0));
		if (parent == null) {
			return Backend.reply("002");
		}
		String key = parent == a ? "reasons" : "options";
		if (parent.optJSONArray(key) == null) {
			parent.put(key, new JSONArray());
		}
		JSONArray list = parent.getJSONArray(key);
		for (int i = 0; i < list.length(); i++) {
			if (list.optJSONObject(i).optInt("userid") == r.userid()) {
				return Backend.reply("008", "你已经补充过");
			}
		}
		int id = 0;
		for (JSONObject m : r.store.rows("abnormals")) {
			id = Math.max(id, maxId(m.optJSONArray("reasons")));
		}
		list.put(new JSONObject().put("reasonid", id + 1).put("title", r.str("title")).put("content", r.str("content"))
				.put("userid", r.userid()).put("agree", new JSONArray()).put("disagree", new JSONArray()));
		return Backend.reply("001");
	}

	/** /AbnormalStocks/ViewDescriptionOfReason — DetailsActivity (type 0, 2): a reason's title and text. */
	static JSONObject AbnormalStocks_ViewDescriptionOfReason(Req r) throws JSONException {
		JSONObject x = AbnormalApi.reason(r, r.num("reasonid", 0));
		return x == null ? Backend.reply("002")
				: Backend.reply("001").put("reasontitle", x.optString("title")).put("reasondesc", x.optString("content"));
	}

	/**
	 * /AbnormalStocks/ViewBackgroundOfAbnormalPoint — DetailsActivity (type 1) and ExplainActivity:
	 * the move's title (detailMemo) and its background (explain), from its logic wheel when it has one.
	 */
	static JSONObject AbnormalStocks_ViewBackgroundOfAbnormalPoint(Req r) throws JSONException {
		JSONObject a = r.store.find("abnormals", "abnormalid", r.num("abnormalid", 0));
		if (a == null) {
			return Backend.reply("002");
		}
		JSONObject logic = r.store.find("logics", "abnormalid", a.optInt("abnormalid"));
		return Backend.reply("001").put("detailMemo", a.optString("title"))
				.put("explain", logic == null ? a.optString("description") : logic.optString("background"));
	}
}
