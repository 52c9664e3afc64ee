/*
 * Loads the user handbook page from mHost into a WebView, and clears the IS_SHOW_NEW_MENU
 * preference when opened.
 */
package com.cyleza.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.cyleza.R;
import com.cyleza.utils.PreferencesUtil;

/**
 * 用户手册
 * 
 */
public class UserManualActivity extends BaseActivity implements
		View.OnClickListener {
	private String mHost = "https://api.example";
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.user_manual_activity);
		initView();
	}

	private void initView() { 
		findViewById(R.id.back).setOnClickListener(this);
		setBarTitle("用户手册"); 
		
		webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl(mHost + "/Wap/userhandbook.html"); 
		// Written as false on every open, so the flag stays cleared once the manual has been
		// viewed.
		PreferencesUtil.putBoolean(UserManualActivity.this, "IS_SHOW_NEW_MENU", false);
	}
  

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break; 
		default:
			break;
		}

	}
}
