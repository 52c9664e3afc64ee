/*
 * Date-picker theme that keeps the base Chinese theme. It swaps the title background for the app's
 * orange colour and the holiday and deferred colours for the app's alpha colour, reading each from
 * resources on every call.
 */
package com.cyleza.entity;

import android.content.Context;

import cn.aigestudio.datepicker.bizs.themes.DPCNTheme;

import com.cyleza.R;

public class MyDPCNTheme extends DPCNTheme {
	private Context mContext;

	public MyDPCNTheme(Context context) {
		mContext = context;
	}

	@Override
	public int colorTitleBG() {
		return mContext.getResources().getColor(R.color.orange_color);
	}

	@Override
	public int colorHoliday() {
		return mContext.getResources().getColor(R.color.alpha_color);
	}

	@Override
	public int colorDeferred() {
		return mContext.getResources().getColor(R.color.alpha_color);
	}
	
}
