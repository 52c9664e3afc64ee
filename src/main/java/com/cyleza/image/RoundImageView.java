/*
 * Draws its image clipped to the largest circle that fits inside the padded area, then optionally
 * strokes a ring on top. setRoundFrome stores the ring width and sets up the shared paint. onDraw
 * reads both on every draw.
 */
package com.cyleza.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片裁剪成圆形显示，可加一圈边框（setRoundFrome）
 */
public class RoundImageView extends ImageView {

	private final Path clipPath = new Path();
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * 边框宽度（像素），0为无边框
	 */
	private int frameWidth = 0;

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置圆形边框的颜色和宽度（像素）
	 */
	public void setRoundFrome(int color, int width) {
		frameWidth = width;
		framePaint.setColor(color);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(width);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The content size excludes padding, so the circle is centred in the padded area rather
		// than the whole view.
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		float radius = Math.min(w, h) / 2f;
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		// 只在圆内画图片
		clipPath.reset();
		clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
		if (frameWidth > 0) {
			// A stroke is centred on its path, so the radius shrinks by half the width to keep the
			// ring within the circle's edge. For example, radius 50 and width 4 draw at 48,
			// covering 46 to 50.
			canvas.drawCircle(cx, cy, radius - frameWidth / 2f, framePaint);
		}
	}
}
