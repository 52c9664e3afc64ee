/*
 * Shows the user agreement with a back button and an agree button. Agreeing opens RegisterActivity
 * and finishes this screen, so going back from registration skips the agreement.
 */
package com.cyleza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyleza.R;

/**
 * 用户协议：登录页点“注册”后先看协议，同意后进入注册页。
 */
public class AgreementActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement_activity);
		setBarTitle("用户协议");
		setBarBackListener(this);
		findViewById(R.id.tv_agree).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_agree:
			startActivity(new Intent(this, RegisterActivity.class));
			finish();
			break;
		default:
			break;
		}
	}
}
