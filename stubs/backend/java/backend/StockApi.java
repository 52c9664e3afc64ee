// Stand-in for the app's backend, which can't be had here: the handlers of the stock and abnormal-move
// paths (see Backend for how a path finds its method).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.Backend.Req;

class StockApi {
	/**
	 * /stock/allstock — AttendStockActivity, SearchAbnormalActivity, MyCrowdFundingSearch (the local
	 * code table, MySqliteOpenHelper.insertStocksIntoTable2) and HttpDemo (SResponse): every stock;
	 * "caseno" is the number of cases about it.
	 */
	static JSONObject stock_allstock(Req r) throws JSONException {
		JSONArray stocks = new JSONArray();
		for (JSONObject stock : r.store.rows("stocks")) {
			String no = stock.getString("stockno");
			stocks.put(new JSONObject().put("stockno", no).put("stockname", stock.getString("stockname"))
					.put("pinyin", stock.getString("pinyin"))
					.put("caseno", String.valueOf(r.store.rows("cases", "stockno", no).size())));
		}
		return Backend.reply(stocks.length() == 0 ? "002" : "001").put("stocks", stocks);
	}
}
