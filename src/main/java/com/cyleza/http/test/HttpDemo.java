/*
 * A demo screen that, once its layout is set, posts to /stock/allstock with no extra parameters
 * and turns the reply into an SResponse.
 */
package com.cyleza.http.test;

import android.os.Bundle;

import com.android.volley.Response;
import com.cyleza.R;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.ui.BaseActivity;

import org.json.JSONObject;

public class HttpDemo extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_httpdemo);
		
		requestData();
	}

	private void requestData() {
		// Null parameters are allowed, because RequestUtil swaps in a new list before signing.
		StockRequest req=RequestUtil.createRequest(this, "/stock/allstock",null,responseListener(),errorListener());
		executeRequest(req);
	}

	@Override
	protected Response.Listener responseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				// The parsed result is discarded, so a failed parse shows only as a printed
				// JSONException.
				new SResponse(jsonobject);
				
			}
		};
	}

}
