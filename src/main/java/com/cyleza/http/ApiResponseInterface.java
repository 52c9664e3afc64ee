/*
 * Callback pair OkHttpRequest calls on the main thread: onResponse gets the parsed body, which may
 * be null, and onError gets the failed request, or null for a non-success status.
 */
package com.cyleza.http;

import com.squareup.okhttp.Request;

import org.json.JSONObject;

public interface ApiResponseInterface {

	void onResponse(JSONObject response);
	void onError(Request request);
	
}
