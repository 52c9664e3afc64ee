package com.cyleza;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory cache of a stock screen's JSON replies, keyed by request; createdCache() starts it
 * empty again.
 */
public class JsonCache {

	private static JsonCache stockCache;
	private Map<String, JSONObject> cache;

	/**
	 * One shared instance, created on first use; synchronized so that two threads cannot each
	 * create one.
	 */
	public static synchronized JsonCache getStockCache() {
		if (stockCache == null) {
			stockCache = new JsonCache();
		}
		return stockCache;
	}

	public void createdCache() {
		// This replaces the map and drops every entry. Before the first call the map is null.
		cache = new HashMap<String, JSONObject>();
	}
}
