/*
 * An ImageView that hands zoom and pan to a PhotoViewAttacher created in its constructor, and
 * re-fits the image whenever a new drawable is set.
 */
package com.cyleza.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放的ImageView（双击、双指缩放），缩放由PhotoViewAttacher完成
 */
public class PhotoView extends ImageView {

	private PhotoViewAttacher mAttacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAttacher = new PhotoViewAttacher(this);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 父类构造时（xml里的src）attacher还没创建
		if (mAttacher != null) {
			// Resets the fit and clears any zoom for the new image.
			mAttacher.update();
		}
	}
}
