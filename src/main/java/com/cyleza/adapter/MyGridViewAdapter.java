/*
 * Reuses CommentsLogAdapter's cells, hides its click-to-load overlay, and loads every image at
 * once with Universal Image Loader, cached in memory and on disk. Tapping any image opens
 * ImageBroswerActivity over the full set, starting at the tapped one.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.cyleza.R;
import com.cyleza.ui.ImageBroswerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * gridview 图片直接加载显示，点击打开大图（允许自动加载图片时使用）；
 * 布局和点击前需先点一次加载的CommentsLogAdapter相同
 */
public class MyGridViewAdapter extends CommentsLogAdapter {

	/**
	 * Kept so the click listener can start the browser activity.
	 */
	private Context context;
	private ImageLoader loader;
	private DisplayImageOptions options;

	/**
	 * 构造时就把自己设置给gview
	 */
	public MyGridViewAdapter(Context context, String[] iurs, GridView gview) {
		super(context, iurs, gview);
		this.context = context;
		loader = ImageLoader.getInstance();
		// RGB_565 drops alpha and uses half the memory per pixel of ARGB_8888. bg_white shows
		// while an image loads and when the URI is empty.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnLoading(R.drawable.bg_white)
				.showImageForEmptyUri(R.drawable.bg_white)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// 不需要“点击加载”的遮罩，直接加载图片
		view.findViewById(R.id.linearLayout_click).setVisibility(View.GONE);
		ImageView imageView = (ImageView) view.findViewById(R.id.image_comment_logs);
		loader.displayImage(getItem(position), imageView, options);
		// A fresh listener is set on every bind and replaces the one on a recycled view, so the
		// captured position always matches this cell.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//大图模式
				String[] imageUrls = new String[getCount()];
				for (int i = 0; i < imageUrls.length; i++) {
					imageUrls[i] = getItem(i);
				}
				Intent intent = new Intent(context, ImageBroswerActivity.class);
				intent.putExtra("imageUrls", imageUrls);
				intent.putExtra("curPosition", position);
				context.startActivity(intent);
			}
		});
		return view;
	}
}
