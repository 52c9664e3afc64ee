/*
 * Builds signed OkHttp POST requests. createJsonParameter adds a version and OAuth token to the
 * caller's parameters, signs them with AuthTool using credentials from GlobalData, and writes them
 * as JSON. getHeaders adds the current user's token and ids from UserService. The URL is the
 * cyleza.host system property, or its default, followed by the path. The two public builders
 * differ only in cache control.
 */
package com.cyleza.http;

import android.content.Context;

import com.cyleza.data.UserService;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OkHttpRequestUtil {

	private static final String VERSION = "2.9.1";
	private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");

	/**
	 * Appends ver and oauth_token to the caller's own list, so a reused list gains another pair on
	 * every call; a null list is replaced by a new one. The signature covers the list after those
	 * entries are added, and sign itself is put in last, outside the signed set. If a put fails,
	 * the exception is printed and the partly filled object is returned.
	 */
	private static JSONObject createJsonParameter(List<AParameter> parameters, String path) {
		if (parameters == null) {
			parameters = new ArrayList<AParameter>();
		}

		parameters.add(new AParameter("ver", VERSION));
		parameters.add(new AParameter("oauth_token", GlobalData.getInstance().getAuth().getOauth_consumer_key()));

		String sign = AuthTool.getSignature(path, "post",
				GlobalData.getInstance().getAuth().getOauth_consumer_secret(),
				GlobalData.getInstance().getAuth().getOauth_token_secret(), parameters);

		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject();

			for (int i = 0; i < parameters.size(); i++) {
				AParameter p = parameters.get(i);
				jsonObject.put(p.getName(), p.getValue());
			}

			jsonObject.put("sign", sign);

			return jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * headers
	 * @param context
	 * @return
	 */
	private static Headers getHeaders(Context context) {
		Map<String, String> headers = new HashMap<>();
		headers.put("usertoken", UserService.newInstance(context).getmUser().getAccess_token());
		headers.put("userid", String.valueOf(UserService.newInstance(context).getmUser().getUserid()));
		headers.put("openid", UserService.newInstance(context).getmUser().getOpenid());
		return Headers.of(headers);
	}

	/**
	 * 用于post请求
	 * @param context
	 * @param parameters
	 * @param defaultUrl
	 * @param tag
	 * @return
	 */
	public static Request getOkHttpRequest(Context context, List<AParameter> parameters, String defaultUrl, Object tag) {

		String json = createJsonParameter(parameters, defaultUrl).toString();

		RequestBody body = RequestBody.create(JSON, json);

		LogConfig.log("请求URL", "--------" + defaultUrl + "/" + json);

		Headers headers = getHeaders(context);

		// FORCE_NETWORK bypasses the response cache, so every call reaches the server.
		return new Request.Builder()
				.url(System.getProperty("cyleza.host", "https://api.quotes.example") + defaultUrl)
				.cacheControl(CacheControl.FORCE_NETWORK)
				.post(body)
				.headers(headers)
				.tag(tag)
				.build();
	}

	public static Request getOkHttpCacheRequest(Context context, List<AParameter> parameters, String defaultUrl, Object tag) {

		String json = createJsonParameter(parameters, defaultUrl).toString();

		RequestBody body = RequestBody.create(JSON, json);

		LogConfig.log("请求URL", "--------" + defaultUrl + "/" + json);

		Headers headers = getHeaders(context);

		// No cacheControl is set here, so OkHttp may answer from its cache under the usual HTTP
		// header rules.
		return new Request.Builder()
				.url(System.getProperty("cyleza.host", "https://api.quotes.example") + defaultUrl)
				.post(body)
				.headers(headers)
				.tag(tag)
				.build();
	}
}
