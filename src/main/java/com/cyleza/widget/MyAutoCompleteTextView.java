/*
 * Caps the suggestion dropdown's height once the adapter holds more than a set number of entries,
 * deciding again on every showDropDown call so the height follows the current adapter count.
 */
package com.cyleza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

/**
 * 自动补全输入框：提示条数超过限定数目时，下拉列表的高度限定在给定高度内
 */
public class MyAutoCompleteTextView extends AutoCompleteTextView {

	/**
	 * 下拉列表最大高度（dp），0为不限
	 */
	private int maxDropHeight = 0;
	/**
	 * 超过这个条数才限定高度
	 */
	private int maxCount = 0;

	public MyAutoCompleteTextView(Context context) {
		super(context);
	}

	public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置下拉提示列表的最大高度
	 * @param height 最大高度（dp）
	 * @param count 提示超过count条时才使用这个高度，否则按内容高度
	 */
	public void setMaxHeight(int height, int count) {
		this.maxDropHeight = height;
		this.maxCount = count;
	}

	@Override
	public void showDropDown() {
		ListAdapter adapter = getAdapter();
		// With maxCount 5, six suggestions get the cap and five wrap their content; a height of 0
		// never caps.
		if (maxDropHeight > 0 && adapter != null && adapter.getCount() > maxCount) {
			float density = getResources().getDisplayMetrics().density;
			// Converts dp to pixels rounding to nearest: 200 dp at density 1.5 gives 300.
			setDropDownHeight((int) (maxDropHeight * density + 0.5f));
		} else {
			setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		super.showDropDown();
	}
}
