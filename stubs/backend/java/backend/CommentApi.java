// Stand-in for the app's backend, which can't be had here: the handlers of a comment's thread,
// another user's page, the pictures and voices of comments ("media", served by GET /media/<id>),
// and the Weibo server the app signs in to and shares through (ShareWeiboUtil.HOST points here
// when cyleza.weibo.host is set to the backend's url): "weibo_accounts", "weibo_tokens",
// "weibo_statuses". Comments are AbnormalApi's "comments" (a reply has "parentid").
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.Backend.Req;

class CommentApi {
	/** Keeps one Base64 file in "media"; its id, or 0 when there is none. */
	static int save(Req r, String base64, String type) throws JSONException {
		if (base64.trim().isEmpty()) {
			return 0;
		}
		int id = r.store.nextId("media", "mediaid");
		r.store.add("media", new JSONObject().put("mediaid", id).put("type", type).put("data", base64.replaceAll("\\s", "")));
		return id;
	}

	/** Keeps the ";"-joined Base64 pictures of a post; their ids. */
	static JSONArray saveAll(Req r, String images) throws JSONException {
		JSONArray ids = new JSONArray();
		for (String image : images.split(";")) {
			int id = save(r, image, "image/jpeg");
			if (id != 0) {
				ids.put(id);
			}
		}
		return ids;
	}

	/** The address of a stored file, "/media/<id>.<kind>" ("3.amr"; the app names a voice by it), "" for none. */
	static String url(Req r, int mediaid) {
		JSONObject m = r.store.find("media", "mediaid", mediaid);
		return m == null ? "" : r.url + "/media/" + mediaid + "." + m.optString("type").replaceAll(".*/", "");
	}

	static JSONArray urls(Req r, JSONArray ids) {
		JSONArray urls = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			urls.put(url(r, ids.optInt(i)));
		}
		return urls;
	}

	/** GET /media/<id>: the stored file, or 404. */
	static void media(Store store, String id, HttpExchange exchange) throws IOException {
		JSONObject m;
		synchronized (store) {
			m = store.find("media", "mediaid", id.replaceAll("\\..*", ""));
		}
		byte[] bytes = m == null ? new byte[0] : Base64.getMimeDecoder().decode(m.optString("data"));
		if (m != null) {
			exchange.getResponseHeaders().set("Content-Type", m.optString("type"));
		}
		exchange.sendResponseHeaders(m == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/** Comments in the order of their ids (1 up, -1 down): the order they were posted in. */
	private static Comparator<JSONObject> byId(final int sign) {
		return new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return sign * (a.optInt("commentid") - b.optInt("commentid"));
			}
		};
	}

	/**
	 * /AbnormalStocks/ViewCommentExtends — ChatActivity (CommentEntity): the comment first, then its
	 * replies, oldest first; "pageid" is where the page starts in that list (0 first), "nextpageid"
	 * where the next one does.
	 */
	static JSONObject AbnormalStocks_ViewCommentExtends(Req r) throws JSONException {
		JSONObject parent = r.store.find("comments", "commentid", r.num("commentid", 0));
		if (parent == null) {
			return Backend.reply("002");
		}
		List<JSONObject> all = r.store.rows("comments", "parentid", parent.optInt("commentid"));
		Collections.sort(all, byId(1));
		all.add(0, parent);
		int[] w = Backend.window(r, all.size());
		int to = w[1];
		JSONArray rows = new JSONArray();
		for (JSONObject c : all.subList(w[0], to)) {
			rows.put(AbnormalApi.comment(r, c));
		}
		return Backend.reply("001").put("nextpageid", to < all.size() ? to : 0).put("hasmore", to < all.size() ? 1 : 0)
				.put("filterby", 0).put("commentcount", all.size() - 1).put("isupdate", "0")
				.put("abnormalid", parent.optInt("abnormalid")).put("comments", rows);
	}

	/**
	 * /user/ViewUserInfo — UserInfoActivity (UserComment): a user's avatar, alias and comments, the
	 * newest first; "minid" 0 asks for the first page, else the comments older than that id.
	 */
	static JSONObject user_ViewUserInfo(Req r) throws JSONException {
		JSONObject user = r.store.find("users", "userid", r.num("userid", 0));
		if (user == null) {
			return Backend.reply("002");
		}
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject c : r.store.rows("comments", "userid", user.optInt("userid"))) {
			if (r.num("minid", 0) == 0 || c.optInt("commentid") < r.num("minid", 0)) {
				all.add(c);
			}
		}
		Collections.sort(all, byId(-1));
		List<JSONObject> page = all.subList(0, Math.min(all.size(), Math.max(1, r.num("pagesize", 10))));
		JSONArray rows = new JSONArray();
		for (JSONObject c : page) {
			JSONObject move = r.store.find("abnormals", "abnormalid", c.optInt("abnormalid"));
			rows.put(new JSONObject().put("commentid", c.optInt("commentid")).put("commentdate", c.optString("datetime"))
					.put("mediatype", c.optInt("mediatype")).put("text", c.optString("text")).put("voice", url(r, c.optInt("voiceid")))
					.put("voicelength", c.optInt("voicelength")).put("stockno", c.optString("stockno"))
					.put("stockname", r.store.stock(c.optString("stockno")).optString("stockname")).put("abnormalid", c.optString("abnormalid"))
					.put("abnormaltitle", move == null ? "" : move.optString("title")).put("images", urls(r, c.optJSONArray("images"))));
		}
		return Backend.reply("001").put("minid", page.isEmpty() ? 0 : page.get(page.size() - 1).optInt("commentid"))
				.put("userimg", user.optString("userimg")).put("alias", user.optString("alias"))
				.put("hasmore", page.size() < all.size()).put("comments", rows);
	}

	/** Weibo /oauth2/access_token — WeiboLoginActivity: a token for a Weibo account and its password. */
	static JSONObject oauth2_access_token(Req r) throws JSONException {
		JSONObject account = r.store.find("weibo_accounts", "username", r.str("username"));
		if (!"password".equals(r.str("grant_type")) || account == null || !account.optString("password").equals(r.str("password"))) {
			return new JSONObject().put("error", "invalid_grant").put("error_code", 21325);
		}
		String token = "2.00" + UUID.randomUUID().toString().replace("-", "");
		r.store.add("weibo_tokens", new JSONObject().put("access_token", token).put("uid", account.optString("uid")));
		return new JSONObject().put("access_token", token).put("uid", account.optString("uid")).put("expires_in", 157679999);
	}

	/**
	 * Weibo /2/statuses/update.json — ShareWeiboUtil: posts a status with the token; an unknown
	 * token or an empty text fails the request (HTTP 500 here), as ShareWeiboUtil's error listener
	 * expects of a refusal.
	 */
	static JSONObject _2_statuses_update_json(Req r) throws JSONException {
		JSONObject token = r.store.find("weibo_tokens", "access_token", r.str("access_token"));
		if (token == null || r.str("status").trim().isEmpty()) {
			// Real Weibo refuses such an update with a JSON body that holds "error" and
			// "error_code" under a 4xx status. This stub instead throws, so the reply carries no
			// such body.
			throw new IllegalArgumentException(token == null ? "invalid_access_token" : "content is null");
		}
		JSONObject status = new JSONObject().put("id", r.store.nextId("weibo_statuses", "id")).put("uid", token.optString("uid"))
				.put("text", r.str("status")).put("visible", r.str("visible")).put("created_at", Store.now());
		r.store.add("weibo_statuses", status);
		return status;
	}
}
