// Stand-in for the app's backend, which can't be had here: the handler of the tool box's tables
// (see Backend for how a path finds its method).
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import backend.Backend.Req;

class ToolApi {
	/** The date each table ("type" 0 股东人数, 1 解禁分析, 2 定增分析, 3 资本运作) files its rows by. */
	private static final String[] DATES = { "enddate", "startdate", "datestatus", "reportdate" };

	/**
	 * /User/toolbox — ToolFragment: one table's rows, newest first, each with its stock's name, kept to
	 * the data types "datatype" names (the comma-joined set_types the filter sends; none = every type),
	 * the stock "stockno" and the days from "starttime" to "endtime" (yyyy-MM-dd; empty = open), paged.
	 */
	static JSONObject User_toolbox(Req r) throws JSONException {
		int type = r.num("type", -1);
		if (type < 0 || type >= DATES.length) {
			return Backend.reply("004", "没有这个工具");
		}
		String date = DATES[type];
		List<String> kinds = Arrays.asList(r.str("datatype").split(","));
		String stockno = r.str("stockno").trim();
		String from = r.str("starttime").trim();
		String to = r.str("endtime").trim();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : r.store.rows("toolbox", "type", type)) {
			String day = row.optString(date);
			if ((r.str("datatype").isEmpty() || kinds.contains(row.optString("datatype")))
					&& (stockno.isEmpty() || stockno.equals(row.optString("stockno")))
					&& (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) {
				rows.add(new JSONObject(row.toString()).put("stockname", r.store.stock(row.optString("stockno")).optString("stockname")));
			}
		}
		return Backend.page(r, Store.newest(rows, date));
	}
}
