/*
 * Draws a horizontal bar split into two colored parts by a percentage, or a single gray bar when
 * marked null; each setter stores its value and invalidates so onDraw repaints.
 */
package com.cyleza.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 正反比例条：左色占 progress%，右色占其余；没有投票时（null）画一条灰线
 */
public class LineDrawView extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mLeftColor = Color.RED;
	private int mRightColor = Color.BLUE;
	private int mProgress = 0;
	private boolean mIsNull = false;

	public LineDrawView(Context context) {
		super(context);
	}

	public LineDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColos(int left, int right) {
		mLeftColor = left;
		mRightColor = right;
		invalidate();
	}

	public void setNull(boolean isNull) {
		mIsNull = isNull;
		invalidate();
	}

	public void setProgress(int progress) {
		// Clamps to 0..100, so -5 draws the whole bar in the right color and 150 the whole bar in
		// the left color.
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// The null state wins over any progress value.
		if (mIsNull) {
			mPaint.setColor(Color.parseColor("#dddddd"));
			canvas.drawRect(0, 0, width, height, mPaint);
			return;
		}
		// Integer math truncates: width 300 at progress 40 gives split 120, and the right part
		// fills 120 to 300.
		int split = width * mProgress / 100;
		mPaint.setColor(mLeftColor);
		canvas.drawRect(0, 0, split, height, mPaint);
		mPaint.setColor(mRightColor);
		canvas.drawRect(split, 0, width, height, mPaint);
	}
}
