/*
 * Adds zoom and pan to an ImageView by switching it to matrix scaling and driving the image matrix
 * from touch events. The displayed matrix is the base fit matrix followed by the user's
 * supplementary matrix. Pinch and double-tap scale the supplementary matrix and drags translate
 * it. Every change goes through checkAndDisplayMatrix, which pulls the image back inside the view
 * before applying it. update rebuilds the fit and clears zoom; it runs from the constructor, on
 * size changes, and when PhotoView gets a new drawable.
 */
package com.cyleza.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给ImageView加上缩放：双击放大/还原，双指捏合缩放，放大后可以拖动
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;

	private final ImageView mImageView;
	/** 图片居中适配控件的矩阵 */
	private final Matrix mBaseMatrix = new Matrix();
	/** 用户缩放和拖动的矩阵 */
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		// The computed matrix only takes effect with the MATRIX scale type; any other scale type
		// would ignore setImageMatrix.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						float factor = detector.getScaleFactor();
						// 缩放限制在MIN_SCALE到MAX_SCALE之间
						float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
						postScale(target / scale, detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						float scale = getScale();
						// Below 2 it zooms to exactly 2 around the tap; at 2 or more it returns to
						// 1.
						if (scale < MID_SCALE) {
							postScale(MID_SCALE / scale, e.getX(), e.getY());
						} else {
							postScale(MIN_SCALE / scale, e.getX(), e.getY());
						}
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
						// Scrolls are ignored while a pinch is running, so two-finger movement
						// only scales.
						if (!mScaleDetector.isInProgress()) {
							mSuppMatrix.postTranslate(-distanceX, -distanceY);
							checkAndDisplayMatrix();
						}
						return true;
					}
				});
		update();
	}

	/**
	 * 当前缩放倍数（相对于适配控件的大小）
	 */
	public float getScale() {
		mSuppMatrix.getValues(mValues);
		// Only the x scale is read; x and y are always scaled by the same factor here, so it
		// stands for both.
		return mValues[Matrix.MSCALE_X];
	}

	/**
	 * 图片或控件大小变了，重新计算适配并还原缩放
	 */
	public void update() {
		Drawable d = mImageView.getDrawable();
		int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		// Both matrices are reset, so any zoom or pan is lost. With no drawable, a zero-size view
		// or a drawable without intrinsic size, the base stays identity.
		mSuppMatrix.reset();
		mBaseMatrix.reset();
		if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			// CENTER keeps the aspect ratio and centres the image. For example, 400x200 in a
			// 300x300 view scales by 0.75 to 300x150, leaving 75 pixels above and below.
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		checkAndDisplayMatrix();
	}

	private void postScale(float factor, float focusX, float focusY) {
		mSuppMatrix.postScale(factor, factor, focusX, focusY);
		checkAndDisplayMatrix();
	}

	/**
	 * 拖动不超出图片边缘：比控件小的方向居中，比控件大的方向不留空白
	 */
	private void checkAndDisplayMatrix() {
		Drawable d = mImageView.getDrawable();
		if (d != null) {
			// Maps the image bounds through the combined matrix to see where the image would land
			// before correcting it.
			mDrawMatrix.set(mBaseMatrix);
			mDrawMatrix.postConcat(mSuppMatrix);
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mDrawMatrix.mapRect(rect);
			int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
			int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
			float dx = correction(rect.left, rect.right, viewWidth);
			float dy = correction(rect.top, rect.bottom, viewHeight);
			// The correction is folded into the supplementary matrix, so later gestures start from
			// the corrected position.
			mSuppMatrix.postTranslate(dx, dy);
		}
		// Recomputed after the correction, and also when there is no drawable, so the view always
		// gets base followed by supplementary.
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDrawMatrix);
	}

	private static float correction(float start, float end, int viewSize) {
		float size = end - start;
		// A side no larger than the view is centred: size 200 in 300 starting at 10 needs (300 -
		// 200) / 2 - 10 = 40. A larger side is shifted so that no gap remains at either edge.
		if (size <= viewSize) {
			return (viewSize - size) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// 放大后拖动时不让父控件抢走事件
		if (v.getParent() != null) {
			// The parent is asked to stop intercepting only while zoomed in, so at scale 1 a
			// parent such as the image pager can still take swipes.
			v.getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
		}
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		// Only a change in width or height refits; a pure move keeps the current zoom.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}
}
