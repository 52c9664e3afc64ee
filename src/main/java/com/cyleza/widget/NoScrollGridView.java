/*
 * Makes a GridView measure to the full height of all its rows, so a scrolling parent scrolls it as
 * one block.
 */
package com.cyleza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView：放在列表或ScrollView里时按全部内容的高度测量
 */
public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context) {
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度给足，表格测量出全部行的总高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// MeasureSpec keeps its mode in the top two bits, so the size is shifted to fit in the 30
		// bits left.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
