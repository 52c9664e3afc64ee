/*
 * Prepares signed JSON bodies for Volley. createJsonParameter adds a version and OAuth token to
 * the parameters, signs them with AuthTool using GlobalData credentials and adds the signature.
 * The createRequest overloads either wrap that JSON in a StockRequest or return it as it is.
 */
package com.cyleza.http;

import android.content.Context;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RequestUtil {
	private static final String VERSION = "2.9.1";
	/**
	 * Follows the same steps as OkHttpRequestUtil: the caller's list is extended in place with ver
	 * and oauth_token before signing, and sign is added to the JSON afterwards.
	 */
	private static JSONObject createJsonParameter(List<AParameter> parameters, String path) {

		if (parameters == null) {
			parameters = new ArrayList<AParameter>();
		}
		parameters.add(new AParameter("ver", VERSION));
		parameters.add(new AParameter("oauth_token", GlobalData.getInstance().getAuth().getOauth_consumer_key()));

		String sign = AuthTool.getSignature(path, "post",
				GlobalData.getInstance().getAuth().getOauth_consumer_secret(), GlobalData.getInstance().getAuth().getOauth_token_secret(),
				parameters);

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
	 * Passes a null finish listener to the full overload.
	 */
	public static StockRequest createRequest(Context context,String defaultUrl,List<AParameter> parameters,Response.Listener<JSONObject> listener,Response.ErrorListener errorListener){
		return createRequest(context,defaultUrl, parameters, listener, errorListener,null);
	}
	
	public static StockRequest createRequest(Context context,String defaultUrl,List<AParameter> parameters,Response.Listener<JSONObject> listener,Response.ErrorListener errorListener,Response.FinishListener finishListener){
		JSONObject jsonRequest=createJsonParameter(parameters, defaultUrl);
		return new StockRequest(context, defaultUrl, jsonRequest, listener, errorListener,finishListener);
	}
	
	/**
	 * Returns only the signed body, for callers that send it some other way.
	 */
	public static JSONObject createRequest(Context context,String defaultUrl,List<AParameter> parameters){
		return createJsonParameter(parameters, defaultUrl);
	}
}
