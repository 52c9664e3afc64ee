/*
 * An image span that sizes the line to fit both the text and the image, and draws the drawable
 * vertically centered in the line; the drawable's bounds must be set before use.
 */
package com.cyleza.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 图片与文字垂直居中对齐的ImageSpan（图片的bounds由调用者设置）
 */
public class VerticalImageSpan extends ImageSpan {

	public VerticalImageSpan(Drawable drawable) {
		super(drawable);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable d = getDrawable();
		Rect rect = d.getBounds();
		if (fm != null) {
			// 行高取文字和图片中较高的一个，图片中线对齐文字中线
			Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
			int fontHeight = pfm.descent - pfm.ascent;
			int height = Math.max(fontHeight, rect.height());
			int center = pfm.ascent + fontHeight / 2;
			// Example: ascent -30, descent 8 and an image 60 high give center -11, ascent -41 and
			// descent 19.
			fm.ascent = center - height / 2;
			fm.descent = fm.ascent + height;
			fm.top = fm.ascent;
			fm.bottom = fm.descent;
		}
		// The width is the bounds' right edge, which equals the image width when the bounds start
		// at 0.
		return rect.right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
			int bottom, Paint paint) {
		Drawable d = getDrawable();
		canvas.save();
		// 在这一行的上下范围内居中
		int transY = top + ((bottom - top) - d.getBounds().height()) / 2;
		// Top 0, bottom 60 and an image 40 high give a vertical offset of 10.
		canvas.translate(x, transY);
		d.draw(canvas);
		canvas.restore();
	}
}
