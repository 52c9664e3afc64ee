/*
 * Shows the caller's Uri list followed by one extra add cell, so getCount is always size plus one.
 * getView switches the same layout between a loaded picture and the plus icon. The caller changes
 * the list and then notifies.
 */
package com.cyleza.adapter.analyse;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyleza.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 已选图片的表格适配器：依次显示选中的图片，最后一格是“添加图片”
 * 列表由调用者增删后notifyDataSetChanged
 */
public class SelectedPicAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Uri> mData;
	private ImageLoader mLoader;
	private DisplayImageOptions mOptions;

	public SelectedPicAdapter(Context context, List<Uri> data) {
		mData = data;
		mInflater = LayoutInflater.from(context);
		mLoader = ImageLoader.getInstance();
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// 多一格“添加”
		return mData.size() + 1;
	}

	@Override
	public Uri getItem(int position) {
		// Null marks the add cell. With 3 pictures, positions 0 to 2 return their Uri and position
		// 3 returns null.
		return position < mData.size() ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_selected_pic, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_selected_pic);
		// The add label is shown only on the last cell and hidden on picture cells, including
		// recycled ones.
		convertView.findViewById(R.id.tv_add_pic).setVisibility(position < mData.size() ? View.GONE : View.VISIBLE);
		if (position < mData.size()) {
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The Uri's string form is what the loader receives as the image URI.
			mLoader.displayImage(mData.get(position).toString(), imageView, mOptions);
		} else {
			// Cancels any load still pending on a recycled view, so a finished picture cannot
			// overwrite the plus icon.
			mLoader.cancelDisplayTask(imageView);
			// The scale type is reset on both branches because recycled views keep the last one
			// set.
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setImageResource(R.drawable.plus);
		}
		return convertView;
	}
}
