/*
 * setText, setmMaxCollapsedLines and clicks only set mRelayout and request layout; the folding
 * itself is decided in the next onMeasure. The status array stores true for expanded, the inverse
 * of mCollapsed.
 */
package com.cyleza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyleza.R;

/**
 * 可展开的文字：超过mMaxCollapsedLines行时只显示这些行，点击“展开/收起”切换；
 * 列表中每个位置的展开状态记在调用者给的SparseBooleanArray里（true为展开）
 * 内部的正文TextView的id为R.id.expandable_text
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

	private TextView mTv;
	private TextView mButton;
	private int mMaxCollapsedLines = 8;
	private boolean mCollapsed = true;
	/**
	 * 内容或行数变了，下次测量时重新判断是否需要折叠
	 */
	private boolean mRelayout = false;
	private SparseBooleanArray mCollapsedStatus;
	private int mPosition;

	public ExpandableTextView(Context context) {
		this(context, null);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		inflate(context, R.layout.layout_expandable_text, this);
		mTv = (TextView) findViewById(R.id.expandable_text);
		mButton = (TextView) findViewById(R.id.expand_collapse);
		mButton.setOnClickListener(this);
	}

	/**
	 * 折叠时显示的行数
	 */
	public void setmMaxCollapsedLines(int maxCollapsedLines) {
		mMaxCollapsedLines = maxCollapsedLines;
		mRelayout = true;
		requestLayout();
	}

	/**
	 * 设置文字，并按position恢复它的展开状态
	 */
	public void setText(CharSequence text, SparseBooleanArray collapsedStatus, int position) {
		mCollapsedStatus = collapsedStatus;
		mPosition = position;
		// A position that was never toggled reads false and so starts collapsed.
		mCollapsed = !collapsedStatus.get(position, false);
		mRelayout = true;
		mTv.setText(text);
		requestLayout();
	}

	@Override
	public void onClick(View v) {
		mCollapsed = !mCollapsed;
		// It is null when the button is clicked before any setText; only the view's own state
		// flips then.
		if (mCollapsedStatus != null) {
			mCollapsedStatus.put(mPosition, !mCollapsed);
		}
		mRelayout = true;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Skipping the recount when nothing changed keeps ordinary layout passes from resetting
		// the max lines.
		if (!mRelayout || getVisibility() == View.GONE) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		mRelayout = false;
		// 先不限行数量出全文的行数
		mButton.setVisibility(View.GONE);
		mTv.setMaxLines(Integer.MAX_VALUE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// At or under the limit, for example 5 lines with the limit 8, the button stays hidden and
		// the unlimited measure stands.
		if (mTv.getLineCount() <= mMaxCollapsedLines) {
			return;
		}
		if (mCollapsed) {
			mTv.setMaxLines(mMaxCollapsedLines);
		}
		mButton.setText(mCollapsed ? "展开" : "收起");
		mButton.setVisibility(View.VISIBLE);
		// A second measure is needed because the max lines and the button's visibility changed
		// after the first one.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
