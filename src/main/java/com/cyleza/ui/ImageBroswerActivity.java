/*
 * Shows a swipeable gallery of the image addresses passed in "imageUrls", each in a zoomable
 * PhotoView, starting at "curPosition". The adapter builds one page per address on demand and
 * removes it when the pager drops it. Each image is loaded through imageLoader with memory and
 * disk caching.
 */
package com.cyleza.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyleza.R;
import com.cyleza.photoview.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 大图浏览：左右滑动查看 "imageUrls" 中的图片（可缩放），从 "curPosition" 那张开始。
 */
public class ImageBroswerActivity extends BaseActivity {

	private ViewPager mViewPager;
	private String[] mImageUrls;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_broswer_activity);
		mImageUrls = getIntent().getStringArrayExtra("imageUrls");
		if (mImageUrls == null) {
			// A missing extra becomes an empty array, so getCount returns 0 instead of failing.
			mImageUrls = new String[0];
		}
		int position = getIntent().getIntExtra("curPosition", 0);
		// MyTagHandler 只传一张图却给出位置 1，超出时停在最后一张
		if (position >= mImageUrls.length) {
			position = mImageUrls.length - 1;
		}
		if (position < 0) {
			position = 0;
		}
		mViewPager = (ViewPager) findViewById(R.id.vp_image_broswer);
		mViewPager.setAdapter(new ImagePagerAdapter());
		mViewPager.setCurrentItem(position);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = (PhotoView) LayoutInflater.from(
					ImageBroswerActivity.this).inflate(
					R.layout.image_broswer_item, container, false);
			imageLoader.displayImage(mImageUrls[position], photoView, options);
			container.addView(photoView);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
