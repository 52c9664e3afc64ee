/*
 * An Html.TagHandler that makes each img in parsed HTML clickable by laying a ClickableSpan over
 * the character that carries its ImageSpan. A click opens an image browser activity with that
 * single image source.
 */
package com.cyleza.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.cyleza.ui.ImageBroswerActivity;

import java.util.Locale;

import org.xml.sax.XMLReader;

public class MyTagHandler implements Html.TagHandler {
	private Context mContext;
	public MyTagHandler(Context context) {
		mContext = context;
	}
	@Override
	public void handleTag(boolean opening, String tag, Editable output,
			XMLReader xmlReader) {
		// Runs for both the opening and the closing call of the tag, and expects at least one
		// ImageSpan that ends on the final character of output.
		if (tag.toLowerCase(Locale.getDefault()).equals("img")) {
			// 获取长度
			int len = output.length();
			// 获取图片地址
			ImageSpan[] images = output.getSpans(len - 1, len, ImageSpan.class);
			String imageUrl = images[0].getSource();
			// 使图片可点击并监听点击事件
			output.setSpan(new ClickableImeage(mContext,imageUrl), len - 1, len,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	private class ClickableImeage extends ClickableSpan {
		private Context mContext;
		private String mUrl;

		public ClickableImeage(Context context, String url) {
			this.mUrl = url;
			this.mContext = context;
		}

		@Override
		public void onClick(View widget) {
			// 点击事件处理
			if(!TextUtils.isEmpty(mUrl)){
				// 预览图片
				Intent intent = new Intent(mContext, ImageBroswerActivity.class);
				// The single source is passed as a one-element array under imageUrls, with
				// curPosition set to 1.
				String[] imageUrls = new String[1];
				imageUrls[0] = mUrl;
				intent.putExtra("imageUrls", imageUrls);
				intent.putExtra("curPosition", 1);
				mContext.startActivity(intent);
			}
		}
	}
}
