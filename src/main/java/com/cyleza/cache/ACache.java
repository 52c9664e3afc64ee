package com.cyleza.cache;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 磁盘缓存: one file per key under the app's cache dir ("ACache"), holding a JSONObject as text.
 */
public class ACache {

	private File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		cacheDir.mkdirs();
	}

	public static ACache get(Context context) {
		// A new object on every call; all of them share one directory.
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	private File fileOf(String key) {
		// The file name is the key's hashCode: "a" gives "97". Two keys with the same hash share
		// one file, and the later put wins.
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	public void put(String key, JSONObject value) {
		try {
			// Any earlier file for the key is overwritten.
			Writer writer = new OutputStreamWriter(new FileOutputStream(fileOf(key)), "UTF-8");
			writer.write(value.toString());
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** null when nothing was put under the key or the file does not hold a JSON object. */
	public JSONObject getAsJSONObject(String key) {
		File file = fileOf(key);
		if (!file.exists()) {
			return null;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops line breaks. JSONObject.toString escapes newlines inside strings,
				// so the text still parses.
				sb.append(line);
			}
			reader.close();
			return new JSONObject(sb.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
