/*
 * A pull-to-refresh scroll container whose inner scroll view is a MyScrollView, so callers can
 * cast the refreshable view and register a scroll listener on it.
 */
package com.cyleza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * 下拉刷新的ScrollView，内部是可以监听滚动位置的MyScrollView
 */
public class PullToRefreshMyScrollView extends PullToRefreshScrollView {

	public PullToRefreshMyScrollView(Context context) {
		super(context);
	}

	public PullToRefreshMyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		MyScrollView scrollView = new MyScrollView(context, attrs);
		// Uses the scroll view id from the library's own resources.
		scrollView.setId(com.handmark.pulltorefresh.library.R.id.scrollview);
		return scrollView;
	}
}
