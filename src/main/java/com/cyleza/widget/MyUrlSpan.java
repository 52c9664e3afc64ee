/*
 * A ClickableSpan that opens its link in an in-app web activity when clicked.
 */
package com.cyleza.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cyleza.ui.ExampleCreamWebActivity;

/**
 * 一个可以打开URL 的 链接
 */
public class MyUrlSpan extends ClickableSpan {
	private Context mContext;
	private String mUrl;

	public MyUrlSpan(Context context, String url) {
		this.mUrl = url;
		this.mContext = context;
	}

	@Override
	public void onClick(View widget) {
		// 点击事件处理
		if(!TextUtils.isEmpty(mUrl) && mUrl.startsWith("http")){
			Intent inn = new Intent(mContext, ExampleCreamWebActivity.class);
			inn.putExtra("types", 9);
			inn.putExtra("url", mUrl);
			inn.putExtra("title", "查看详情");
			mContext.startActivity(inn);
		}
	}
}
