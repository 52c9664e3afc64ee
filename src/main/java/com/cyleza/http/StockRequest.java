/*
 * A Volley JSON request that posts to HOST plus the given path and logs both the request and the
 * raw response text. It parses the reply into a JSONObject and adds the current user's token and
 * ids as headers each time Volley asks for them. The stored context is used only to look up the
 * user through UserService.
 */
package com.cyleza.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.cyleza.data.UserService;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StockRequest extends JsonRequest<JSONObject> {
	/**
	 * Read once when the class loads, so changing the cyleza.host property later has no effect on
	 * requests.
	 */
	public static final String HOST = System.getProperty("cyleza.host", "https://api.quotes.example");
	private Context mContext;
	private static final int TIME_OUT = 20 * 1000;

	public StockRequest(Context context, String defaultUrl, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		this(context, defaultUrl, jsonRequest, listener, errorListener, null);
	}

	public StockRequest(Context context, String defaultUrl, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Response.FinishListener finishListener) {
		// A null jsonRequest is passed on as a null body rather than as the text null.
		super(Method.POST, HOST + defaultUrl, jsonRequest == null ? null : jsonRequest.toString(), listener,
				errorListener, finishListener);

		mContext = context;
		
		// With a 20 s timeout, one retry and a multiplier of 1.0, DefaultRetryPolicy adds 20 s ×
		// 1.0 before retrying, so the second attempt waits up to 40 s.
		setRetryPolicy(new DefaultRetryPolicy(TIME_OUT,1,1.0f));
		
		LogConfig.log("JsonRequest", "===============request==============");
		LogConfig.log("JsonRequest", HOST + defaultUrl);
		LogConfig.log("JsonRequest", jsonRequest != null ? jsonRequest.toString() : null);
		LogConfig.log("JsonRequest", "====================================");
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// Volley falls back to ISO-8859-1 when Content-Type names no charset.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			LogConfig.log("JsonRequest", "===============response==============");
			LogConfig.log("JsonRequest", jsonString);
			LogConfig.log("JsonRequest", "====================================");
			// Cache metadata is taken from the response headers, so Volley's cache can reuse this
			// entry.
			return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("usertoken", UserService.newInstance(mContext).getmUser().getAccess_token());
		headers.put("userid", String.valueOf(UserService.newInstance(mContext).getmUser().getUserid()));
		headers.put("openid", UserService.newInstance(mContext).getmUser().getOpenid());
		return headers;
	}
}
