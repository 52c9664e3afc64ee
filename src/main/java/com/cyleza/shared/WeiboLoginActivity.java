/*
 * Exchanges a Weibo account and password for an access token. The login button checks that both
 * trimmed fields are non-empty. login then posts them with the password grant to the OAuth address
 * built from ShareWeiboUtil.HOST. On success it saves the token, uid and expiry through
 * userService, sets RESULT_OK and closes the screen. Any error or unreadable reply shows a toast
 * and leaves the screen open.
 */
package com.cyleza.shared;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyleza.R;
import com.cyleza.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博授权：用微博帐号密码向 OAuth 地址（ShareWeiboUtil.HOST，系统属性 cyleza.weibo.host，默认微博官方地址）换取
 * access_token，存入 UserService 后返回 RESULT_OK。
 */
public class WeiboLoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Uses the same host as the status update, so setting cyleza.weibo.host redirects both.
	 */
	private static final String OAUTH_URL = ShareWeiboUtil.HOST + "/oauth2/access_token";
	private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	private EditText mAccount;
	private EditText mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_login_activity);
		setBarTitle("新浪微博授权");
		setBarBackListener(this);
		mAccount = (EditText) findViewById(R.id.et_weibo_account);
		mPassword = (EditText) findViewById(R.id.et_weibo_password);
		findViewById(R.id.tv_weibo_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_weibo_login:
			String account = mAccount.getText().toString().trim();
			String password = mPassword.getText().toString().trim();
			if (TextUtils.isEmpty(account)) {
				showCustomToast("请输入微博帐号");
			} else if (TextUtils.isEmpty(password)) {
				showCustomToast("请输入密码");
			} else {
				login(account, password);
			}
			break;
		default:
			break;
		}
	}

	private void login(String account, String password) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("client_id", APP_KEY);
		params.put("grant_type", "password");
		params.put("username", account);
		params.put("password", password);
		StringRequest request = new StringRequest(Request.Method.POST, OAUTH_URL,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Runs first in both the success and error paths, before any parsing,
						// saving or finish.
						doSubtractRequestNumber();
						try {
							JSONObject json = new JSONObject(response);
							// A reply missing access_token or uid, or without a numeric
							// expires_in, throws JSONException before saveSinaInfo runs. Nothing
							// is saved, and it is reported like a failed login.
							userService.saveSinaInfo(json.getString("access_token"),
									json.getString("uid"), json.getLong("expires_in"));
							setResult(RESULT_OK);
							finish();
						} catch (JSONException e) {
							showCustomToast("授权失败，请检查帐号和密码");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						doSubtractRequestNumber();
						showCustomToast("授权失败，请检查帐号和密码");
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		// The loading view is shown only when executeRequest returns true.
		if (executeRequest(request)) {
			showLoading();
		}
	}
}
