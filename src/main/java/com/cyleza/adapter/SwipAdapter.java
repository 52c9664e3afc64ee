/*
 * Abstract base for list rows built from two parts. getView places the left and right views from
 * the subclass side by side, in a new horizontal LinearLayout on each call. Subclasses also supply
 * the count and item methods.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.List;
import java.util.Map;

public abstract class SwipAdapter extends BaseAdapter {

	public Context mContext;// 上下文
	private List<Map<String, Object>> list;

	public SwipAdapter(Context context, List<Map<String, Object>> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		// LinearLayout is horizontal by default. The left part is added first.
		LinearLayout rl = new LinearLayout(mContext);
		rl.addView(generateLeftView(i, list));
		rl.addView(generateRightView(i, list));
		return rl;
	}

	/**
	 * 右侧view布局
	 */
	protected abstract View generateRightView(int i, List<Map<String, Object>> list);

	/**
	 * 左侧view布局
	 */
	protected abstract View generateLeftView(int i, List<Map<String, Object>> list);

}
