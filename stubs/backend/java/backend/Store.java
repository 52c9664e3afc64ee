// Stand-in for the app's backend, which can't be had here: its data, held in memory as the JSON
// tables of seed.json (users, stocks, abnormals, clues, questions, answers, comments, communities,
// research, cases, reminders, notices, feedbacks, toolbox, finds) that the handlers read and change.
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {
	private final JSONObject tables;

	Store(JSONObject seed) {
		tables = seed;
	}

	/** The seed from the class path (stubs/backend/data is a test resource root). */
	static Store load() throws IOException, JSONException {
		InputStream in = Store.class.getResourceAsStream("/seed.json");
		if (in == null) {
			throw new IOException("seed.json is not on the class path");
		}
		try {
			return new Store(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
		} finally {
			in.close();
		}
	}

	/** Puts the data back as seed.json holds it (each test starts from the seed). */
	public synchronized void reseed() throws IOException, JSONException {
		JSONObject seed = load().tables;
		List<String> keys = new ArrayList<String>();
		for (java.util.Iterator<String> it = tables.keys(); it.hasNext();) {
			keys.add(it.next());
		}
		for (String key : keys) {
			tables.remove(key);
		}
		for (java.util.Iterator<String> it = seed.keys(); it.hasNext();) {
			String key = it.next();
			tables.put(key, seed.get(key));
		}
	}

	/** A value that is not a table, e.g. "app". */
	public Object value(String key) {
		return tables.opt(key);
	}

	/** The rows of a table, in seed order (the list is a copy; the rows are the stored ones). */
	public List<JSONObject> rows(String table) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray array = tables.optJSONArray(table);
		for (int i = 0; array != null && i < array.length(); i++) {
			rows.add(array.optJSONObject(i));
		}
		return rows;
	}

	/** The rows whose key has the value (compared as text, so "10001" finds 10001). */
	public List<JSONObject> rows(String table, String key, Object value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : rows(table)) {
			if (row.has(key) && row.optString(key).equals(String.valueOf(value))) {
				found.add(row);
			}
		}
		return found;
	}

	/** The first row whose key has the value, or null. */
	public JSONObject find(String table, String key, Object value) {
		List<JSONObject> found = rows(table, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	void add(String table, JSONObject row) throws JSONException {
		if (!tables.has(table)) {
			tables.put(table, new JSONArray());
		}
		tables.getJSONArray(table).put(row);
	}

	/** The stock of the code, or an empty row. */
	JSONObject stock(String stockno) {
		JSONObject stock = find("stocks", "stockno", stockno);
		return stock == null ? new JSONObject() : stock;
	}

	/** The stock's newest abnormal move, or null. */
	JSONObject latestMove(String stockno) {
		List<JSONObject> moves = newest(rows("abnormals", "stockno", stockno), "date");
		return moves.isEmpty() ? null : moves.get(0);
	}

	/** One more than the largest id of the table. */
	int nextId(String table, String key) {
		int max = 0;
		for (JSONObject row : rows(table)) {
			max = Math.max(max, row.optInt(key));
		}
		return max + 1;
	}

	/** Sorts rows by a "yyyy-MM-dd HH:mm:ss" key, newest first. */
	static List<JSONObject> newest(List<JSONObject> rows, final String dateKey) {
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString(dateKey).compareTo(a.optString(dateKey));
			}
		});
		return rows;
	}

	/** Whether an array of ids (likes, followers...) holds the id. */
	static boolean holds(JSONArray ids, Object id) {
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (ids.optString(i).equals(String.valueOf(id))) {
				return true;
			}
		}
		return false;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
