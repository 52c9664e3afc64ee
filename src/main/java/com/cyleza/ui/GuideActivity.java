/*
 * Shows a four-page full-screen intro in a ViewPager before the main screen. Three pages are
 * images decoded from drawables, and the fourth is an inflated layout with a button. onStart
 * builds the pages once into pageViews, and the adapter reuses those same views. Either the button
 * or a leftward swipe on the last page starts MainTabActivity and finishes this activity.
 */
package com.cyleza.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cyleza.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements
		View.OnClickListener,
		View.OnTouchListener {

	/**
	 * Its length, 4, makes index 3 the last page in onTouch; onStart decodes the first three ids
	 * as image pages.
	 */
	int[] imageIds = new int[] { R.drawable.guide_01, R.drawable.guide_02, R.drawable.guide_03, R.drawable.guide_04 };
	private List<View> pageViews;
	/**
	 * Holds the index most recently reported by onPageSelected.
	 */
	int lastPosition;
	/**
	 * X position of the last ACTION_DOWN on the last page, compared against the matching
	 * ACTION_UP.
	 */
	float lastDownX;
	int bitmapDensity;
	ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must come before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_layout);
		pageViews = new ArrayList<View>();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs again whenever the activity returns to view; this guard stops pages,
		// adapter and listeners from being built twice.
		if (!pageViews.isEmpty()) {
			return;
		}

		//第一张
		ImageView imageView_1 = new ImageView(this);
		imageView_1.setScaleType(ImageView.ScaleType.FIT_XY); // 填充了整个框框
        imageView_1.setImageBitmap(getBitmapRead(imageIds[0]));

		//第二张
		ImageView imageView_2 = new ImageView(this);
		imageView_2.setScaleType(ImageView.ScaleType.FIT_XY); // 填充了整个框框
        imageView_2.setImageBitmap(getBitmapRead(imageIds[1]));

		//第三张
		ImageView imageView_3 = new ImageView(this);
		imageView_3.setScaleType(ImageView.ScaleType.FIT_XY); // 填充了整个框框
        imageView_3.setImageBitmap(getBitmapRead(imageIds[2]));

		//第四张
		View guideImageRel = LayoutInflater.from(this).inflate(R.layout.layout_guide_item, null);
		View btn = guideImageRel.findViewById(R.id.but_image_guide);
		// 注册监听器
		btn.setOnClickListener(this);

		// 添加图片视图
		pageViews.add(imageView_1);
		pageViews.add(imageView_2);
		pageViews.add(imageView_3);
		pageViews.add(guideImageRel);

		pager = (ViewPager) findViewById(R.id.whatisnew_pager);
		MyPaperAdapter adapter = new MyPaperAdapter();
		pager.setAdapter(adapter);
		// 设置监听器
		pager.addOnPageChangeListener(new MyPaperListener());
		pager.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		int position = pager.getCurrentItem();
		// Swipe handling applies only on the last page; on other pages touches go straight to the
		// pager.
		if (position == imageIds.length - 1) {
			int action = event.getAction();
			float xEnd = event.getX();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					lastDownX = xEnd;
					break;
				case MotionEvent.ACTION_UP:
					// 当手指向左滑，跳转，并且结束当前activity
					if (xEnd - lastDownX < -50f) {
						Intent intent = new Intent(this, MainTabActivity.class);
						startActivity(intent);
						finish();
					}
					break;
			}
		}
		// Returning false lets the ViewPager still receive the events and scroll normally.
		return false;
	}

	/**
	 * 点击最后一页的按钮进入主界面
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(GuideActivity.this, MainTabActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * ViewPager适配器
	 */
	private class MyPaperAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are their own views, so a key matches only when it is that exact view.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Views are removed but kept in pageViews, so they can be added back when the page
			// returns.
			container.removeView(pageViews.get(position));
		}

		/**
		 * Create the page for the given position. The adapter is responsible for adding the view to
		 * the container given here, although it only must ensure this is done by the time it returns
		 * from {@link #finishUpdate(ViewGroup)}.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same cached view is re-added each time. Adding a view that still has a parent
			// throws, so destroyItem must remove it first.
			View view = pageViews.get(position);
			container.addView(view);
			return view;
		}
	}

	private class MyPaperListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int arg0) {
			lastPosition = arg0;
		}
	}

	/**
	 * 以RGB_565并按屏幕密度解码图片资源
	 */
    private Bitmap getBitmapRead(int id) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel with no alpha, half of ARGB_8888, reducing memory for
		// the full-screen images.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
        options.inInputShareable = true;
		options.inScaled = true;
		options.inTargetDensity = metrics.densityDpi;
		options.inDensity = 0;
		// The resource is opened as a raw stream and decoded with these options; the stream is not
		// closed here.
		return BitmapFactory.decodeStream(getResources().openRawResource(id), null, options);
    }
}
