// Stand-in for the app's backend, which can't be had here: the handlers of the case (案例) paths,
// the stocks the case search shows before a search, similar moves, and the one GET the app makes
// here, a PDF download (see Backend for how a path finds its method).
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.Backend.Req;

class CaseApi {
	/**
	 * /abnormalstocks/studylist — ExampleSpecialActivity, ExampleMoreDeatilActivity, ClassicSearchActivity
	 * (type 2, classic cases), RefrenceFragment (type 1, one stock's quick reviews), CreamStudyActivity and
	 * CreamReportSearchActivity (type 3): the "cases" rows of that type, of the stock when one is given,
	 * whose stock name, title or subtitle holds the keywords, newest first, paged; "hascollect" from the user's collects
	 * (key "collectstype:id", 1 for type 3, else 0, as the detail pages send it); "imgarr" the banners.
	 */
	static JSONObject abnormalstocks_studylist(Req r) throws JSONException {
		String type = r.str("type"), stockno = r.str("stockno").trim(), keywords = r.str("keywords").trim();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : Store.newest(r.store.rows("cases", "type", type), "datetime")) {
			String name = r.store.stock(c.getString("stockno")).optString("stockname");
			String text = name + " " + c.getString("title") + " " + c.getString("othertitle");
			if ((stockno.isEmpty() || c.getString("stockno").equals(stockno)) && text.contains(keywords)) {
				String key = ("3".equals(type) ? 1 : 0) + ":" + c.getInt("id");
				rows.add(new JSONObject().put("id", c.getInt("id")).put("title", c.getString("title"))
						.put("stockno", c.getString("stockno")).put("stockname", name)
						.put("othertitle", c.getString("othertitle")).put("content", c.optString("content", c.getString("othertitle")))
						.put("type", c.optString("category")).put("datetime", c.getString("datetime")).put("url", c.getString("url"))
						.put("hascollect", r.user != null && Store.holds(r.user.optJSONArray("collects"), key) ? 1 : 0));
			}
		}
		return Backend.page(r, rows).put("imgarr", r.store.value("banners"));
	}

	/**
	 * /abnormalstocks/similaroperation — SimulatorFragment: the other stocks that had an abnormal move of a
	 * type this stock had, newest move first, paged (upratio as a fraction); 002 when there are none.
	 */
	static JSONObject abnormalstocks_similaroperation(Req r) throws JSONException {
		String stockno = r.str("stockno");
		List<String> types = new ArrayList<String>();
		for (JSONObject a : r.store.rows("abnormals", "stockno", stockno)) {
			types.add(a.getString("abnormaltype"));
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject a : Store.newest(r.store.rows("abnormals"), "date")) {
			JSONObject stock = r.store.find("stocks", "stockno", a.getString("stockno"));
			if (!a.getString("stockno").equals(stockno) && types.contains(a.getString("abnormaltype")) && stock != null) {
				rows.add(new JSONObject().put("stockno", stock.getString("stockno")).put("stockname", stock.getString("stockname"))
						.put("nowprice", stock.getDouble("nowprice")).put("marketvalue", stock.getDouble("marketvalue"))
						.put("upratio", a.getDouble("upratio") / 100).put("abnormalid", a.getInt("abnormalid"))
						.put("abnormaltype", a.getString("abnormaltype")).put("title", a.getString("title")));
			}
		}
		return Backend.page(r, rows);
	}

	/**
	 * /User/ViewFaviouriteStocks — ClassicSearchActivity (also AttendStockActivity): the user's followed
	 * stocks with their change (a fraction) and newest abnormal move, as stockRow; 002 when he follows none,
	 * 004 when not logged in (a visitor's ClassicSearchActivity asks /User/topfivestock instead).
	 */
	static JSONObject User_ViewFaviouriteStocks(Req r) throws JSONException {
		if (r.user == null) {
			return StockHubApi.refusal();
		}
		JSONArray out = new JSONArray();
		JSONArray nos = r.user == null ? null : r.user.optJSONArray("stocks");
		for (int i = 0; nos != null && i < nos.length(); i++) {
			out.put(stockRow(r.store, r.store.find("stocks", "stockno", nos.getString(i))));
		}
		return Backend.reply(out.length() == 0 ? "002" : "001").put("stocks", out);
	}

	/** /User/topfivestock — ClassicSearchActivity: the five stocks with the most questions, as stockRow. */
	static JSONObject User_topfivestock(Req r) throws JSONException {
		List<JSONObject> stocks = r.store.rows("stocks");
		Collections.sort(stocks, (a, b) -> r.store.rows("questions", "stockno", b.optString("stockno")).size()
				- r.store.rows("questions", "stockno", a.optString("stockno")).size());
		JSONArray out = new JSONArray();
		for (JSONObject stock : stocks.subList(0, Math.min(5, stocks.size()))) {
			out.put(stockRow(r.store, stock));
		}
		return Backend.reply(out.length() == 0 ? "002" : "001").put("stocks", out);
	}

	/**
	 * A stock as the stock lists read it, with its newest abnormal move as "abnormalpoint" ({} when none):
	 * abnormalcate numbers the move types in seed order, ishot is 1 from two comments on, comment the newest.
	 */
	private static JSONObject stockRow(Store store, JSONObject stock) throws JSONException {
		List<JSONObject> moves = Store.newest(store.rows("abnormals", "stockno", stock.getString("stockno")), "date");
		JSONObject point = new JSONObject();
		if (!moves.isEmpty()) {
			JSONObject a = moves.get(0);
			List<JSONObject> comments = Store.newest(store.rows("comments", "abnormalid", a.get("abnormalid")), "datetime");
			point.put("abnormalid", a.getInt("abnormalid")).put("abnormaltitle", a.getString("title"))
					.put("abnormaldate", a.getString("date")).put("abnormalcate", AbnormalApi.cate(store, a.getString("abnormaltype")))
					.put("abnormalcatename", a.getString("abnormaltype")).put("ishot", comments.size() >= 2 ? 1 : 0)
					.put("comment", comments.isEmpty() ? "" : comments.get(0).getString("text"));
		}
		return new JSONObject().put("stockno", stock.getString("stockno")).put("stockname", stock.getString("stockname"))
				.put("priceratio", stock.getDouble("upratio") / 100).put("isabnormal", moves.isEmpty() ? 0 : 1)
				.put("latestdynamic", moves.isEmpty() ? "" : moves.get(0).getString("title")).put("isupdate", 0)
				.put("abnormalpoint", point);
	}

	/**
	 * GET /AbnormalStocks/notice/{abnormalid}.pdf — AbnormalidWebActivity's PDF links, fetched by
	 * DownloadService and shown by PdfActivity: the announcement of an abnormal move as a PDF made here,
	 * a cover page with the stock and date and one page per reason; 404 for an unknown move.
	 */
	static void notice(HttpExchange exchange, Store store) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String id = path.substring(path.lastIndexOf('/') + 1, path.length() - ".pdf".length());
		List<String> pages = new ArrayList<String>();
		synchronized (store) {
			JSONObject a = path.startsWith("/AbnormalStocks/notice/") ? store.find("abnormals", "abnormalid", id) : null;
			if (a != null) {
				pages.add("Announcement " + a.optString("stockno") + " " + a.optString("date") + " (move " + id + ")");
				JSONArray reasons = a.optJSONArray("reasons");
				for (int i = 0; reasons != null && i < reasons.length(); i++) {
					pages.add("Reason " + reasons.optJSONObject(i).optInt("reasonid"));
				}
			}
		}
		byte[] bytes = pdf(pages);
		exchange.getResponseHeaders().set("Content-Type", "application/pdf");
		exchange.sendResponseHeaders(pages.isEmpty() ? 404 : 200, pages.isEmpty() ? -1 : bytes.length);
		if (!pages.isEmpty()) {
			exchange.getResponseBody().write(bytes);
		}
		exchange.close();
	}

	/** A plain PDF 1.4 with one line of ASCII text a page (Helvetica), its cross-reference table counted. */
	static byte[] pdf(List<String> pages) {
		List<String> objects = new ArrayList<String>();
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < pages.size(); i++) {
			kids.append(4 + 2 * i).append(" 0 R ");
		}
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		for (int i = 0; i < pages.size(); i++) {
			String text = "BT /F1 24 Tf 72 700 Td (" + pages.get(i).replaceAll("[()\\\\]", "") + ") Tj ET";
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> /Contents "
					+ (5 + 2 * i) + " 0 R >>");
			objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
		}
		StringBuilder out = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<Integer>();
		for (int i = 0; i < objects.size(); i++) {
			offsets.add(out.length());
			out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int xref = out.length();
		out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			out.append(String.format("%010d 00000 n \n", offset));
		}
		out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		return out.toString().getBytes(StandardCharsets.US_ASCII);
	}
}
