package com.cyleza.shared;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.cyleza.http.RequestManager;

import java.util.Map;

/**
 * 新浪微博接口: posts a text-only status (statuses/update) with the user's access token. The Weibo
 * host can be set with the system property cyleza.weibo.host.
 */
public class ShareWeiboUtil {

	/**
	 * Read once when the class loads; setting the property later changes neither HOST nor
	 * URL_UPDATE.
	 */
	public static final String HOST = System.getProperty("cyleza.weibo.host", "https://api.weibo.com");
	private static final String URL_UPDATE = HOST + "/2/statuses/update.json";

	/** params: access_token, status (the text) and visible. */
	public static void sharedWeiboNoPic(final Map<String, String> params, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		StringRequest request = new StringRequest(Request.Method.POST, URL_UPDATE, listener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The map is read when Volley builds the body, so changes made to it before then
				// are sent.
				return params;
			}
		};
		// Every Weibo post shares this tag, so cancelAll(URL_UPDATE) cancels all pending posts.
		RequestManager.addRequest(request, URL_UPDATE);
	}
}
