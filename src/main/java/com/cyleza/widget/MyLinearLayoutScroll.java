/*
 * A LinearLayout that keeps from its children any gesture starting within 60 pixels of its left
 * edge. The down event sets a flag, and while it is set every event is reported as handled without
 * being dispatched. The up event clears the flag first, so the up itself is dispatched normally.
 */
package com.cyleza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MyLinearLayoutScroll extends LinearLayout {
	private static final String TAG = MyLinearLayoutScroll.class.getSimpleName();
	private boolean isScrollLeft;
	private float ScrollX;

	public MyLinearLayoutScroll(Context context) {
		this(context, null);
	}

	public MyLinearLayoutScroll(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyLinearLayoutScroll(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final float X = ev.getX();
		// Touches starting at the left edge are consumed and not passed to children
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The 60 is raw pixels, not dp, so the strip's physical width varies with screen
			// density.
			if (X >= 0 && X <= 60) {
				isScrollLeft = true;
			}else {
				isScrollLeft = false;
			}
		}
		
		// A cancelled gesture does not clear the flag; the next down event resets it.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			isScrollLeft = false;
		}
		if (isScrollLeft) {
			return isScrollLeft;
		}else {
			return super.dispatchTouchEvent(ev);
		}
	}

}
