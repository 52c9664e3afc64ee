// Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1 (the
// JDK's com.sun.net.httpserver) answering the app's calls from the data in memory (Store, seeded
// from seed.json). Every call is a POST of a JSON body (the parameters, all strings, plus ver,
// oauth_token and sign) with the headers usertoken/userid/openid, built by RequestUtil and
// OkHttpRequestUtil. The path, case kept, names the handler: "/AbnormalStocks/index" runs the
// static method AbnormalStocks_index(Req) of one of the AREAS classes ("." and a leading digit, as in
// the Weibo stand-in's /2/statuses/update.json, become "_"); other paths get 404. A form body (the
// Weibo calls) is read as the same parameters. GET /media/<id> serves a stored picture or voice.
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
	/** The classes holding the handlers, one per area of the app. */
	private static final Class<?>[] AREAS = { UserApi.class, QuestionApi.class, StockApi.class, ToolApi.class,
			ClueApi.class, QaApi.class, AbnormalApi.class, ShellApi.class, CaseApi.class, ResearchApi.class,
			AccountApi.class, PersonApi.class, StockHubApi.class, CommentApi.class, SurveyApi.class };

	private final HttpServer server;
	private final Store store;

	private Backend(HttpServer server, Store store) {
		this.server = server;
		this.store = store;
	}

	/** Starts on the given port of 127.0.0.1 (0 = a free one) with the data of seed.json. */
	public static Backend start(int port) throws IOException, JSONException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		final Backend backend = new Backend(server, Store.load());
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				backend.serve(exchange);
			}
		});
		server.start();
		return backend;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	/** The data; lock it (synchronized) to read it while requests may run. */
	public Store store() {
		return store;
	}

	public void stop() {
		server.stop(0);
	}

	/** Starts on the port given (default 8080) and blocks. */
	public static void main(String[] args) throws Exception {
		Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.err.println("backend at " + backend.url());
		Thread.currentThread().join();
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if ("GET".equals(exchange.getRequestMethod()) && path.endsWith(".pdf")) {
			CaseApi.notice(exchange, store); // a PDF download
			return;
		}
		if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/media/")) {
			CommentApi.media(store, path.substring(7), exchange);
			return;
		}
		Method handler = "POST".equals(exchange.getRequestMethod()) ? handler(path) : null;
		int code = 200;
		String out;
		try {
			if (handler == null) {
				code = 404;
				out = "{}";
			} else {
				String text = read(exchange.getRequestBody());
				JSONObject body = text.trim().isEmpty() ? new JSONObject() : text.trim().startsWith("{") ? new JSONObject(text) : form(text);
				synchronized (store) {
					out = handler.invoke(null, new Req(store, body, exchange.getRequestHeaders())).toString();
				}
			}
		} catch (Exception e) {
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			code = cause instanceof JSONException ? 400 : 500;
			out = JSONObject.quote(String.valueOf(cause));
		}
		System.err.println("backend: POST " + path + " -> " + code + " " + (out.length() > 80 ? out.substring(0, 80) : out));
		byte[] bytes = out.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/** "/user/login" → the static method user_login(Req) of an area class, or null. */
	private static Method handler(String path) {
		String name = path.substring(1).replaceAll("[/.]", "_").replaceFirst("^(\\d)", "_$1");
		for (Class<?> area : AREAS) {
			for (Method m : area.getDeclaredMethods()) {
				if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers())
						&& m.getParameterTypes().length == 1 && m.getParameterTypes()[0] == Req.class) {
					return m;
				}
			}
		}
		return null;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0;) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toString("UTF-8");
	}

	/** "a=1&b=x" as {"a":"1","b":"x"}. */
	private static JSONObject form(String text) throws IOException, JSONException {
		JSONObject body = new JSONObject();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			body.put(java.net.URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return body;
	}

	/** A reply with only a status ("001" ok, "002" no data, others refusals). */
	static JSONObject reply(String status) throws JSONException {
		return new JSONObject().put("status", status);
	}

	/** A refusal whose text the screen shows. */
	static JSONObject reply(String status, String description) throws JSONException {
		return reply(status).put("description", description);
	}

	/**
	 * One page of rows as the list screens ask: "pageindex" from 1 and "pagesize"; "hasmore" is 1
	 * while rows are left after this page; status 002 when there are no rows at all.
	 */
	static JSONObject page(Req r, List<JSONObject> rows) throws JSONException {
		int size = Math.max(1, r.num("pagesize", 15)), page = r.num("pageindex", 1);
		return reply(rows.isEmpty() ? "002" : "001").put("hasmore", more(rows, page, size)).put("data", slice(rows, page, size));
	}

	/** Page "page" (from 1) of the rows, "size" a page. */
	static JSONArray slice(List<JSONObject> rows, int page, int size) {
		int from = Math.min(rows.size(), Math.max(0, page - 1) * size);
		return new JSONArray(rows.subList(from, Math.min(rows.size(), from + size)));
	}

	/** 1 while rows are left after page "page" (from 1), else 0. */
	static int more(List<JSONObject> rows, int page, int size) {
		return Math.max(1, page) * size < rows.size() ? 1 : 0;
	}

	/**
	 * The lists paged by an offset: the rows from "pageid" (0 first), "pagesize" (10 unless sent) of
	 * them, as {from, to} among count rows; "nextpageid" is to while rows are left.
	 */
	static int[] window(Req r, int count) {
		int from = Math.min(count, Math.max(0, r.num("pageid", 0)));
		return new int[] { from, Math.min(count, from + Math.max(1, r.num("pagesize", 10))) };
	}

	/** One request: its body, and the user its headers name (null when they name none). */
	static class Req {
		final Store store;
		final JSONObject body;
		final JSONObject user;
		/** The address the app reached the backend at, e.g. "http://127.0.0.1:8080". */
		final String url;

		Req(Store store, JSONObject body, Headers headers) {
			this.store = store;
			this.body = body;
			this.url = "http://" + headers.getFirst("Host");
			// The three headers come from the same User in the app (UserService.getmUser()).
			JSONObject u = store.find("users", "access_token", headers.getFirst("usertoken"));
			this.user = u != null && u.optString("userid").equals(headers.getFirst("userid"))
					&& u.optString("openid").equals(headers.getFirst("openid")) ? u : null;
		}

		String str(String key) {
			return body.optString(key, "");
		}

		int num(String key, int fallback) {
			try {
				return Integer.parseInt(str(key).trim());
			} catch (NumberFormatException e) {
				return fallback;
			}
		}

		int userid() {
			return user == null ? 0 : user.optInt("userid");
		}
	}
}
