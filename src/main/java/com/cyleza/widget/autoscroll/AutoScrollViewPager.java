/*
 * Turns pages on a timer: a self-reposting Runnable on a main-looper Handler calls scrollOnce
 * every interval until stopAutoScroll removes it. dispatchTouchEvent pauses the timer while a
 * finger is down and resumes it on release. At the first or last page it can also jump to the
 * other end or hand the drag to the parent.
 */
package com.cyleza.widget.autoscroll;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动翻页的ViewPager：startAutoScroll后按间隔时间自动切到下一页（轮播图）
 */
public class AutoScrollViewPager extends ViewPager {

	/** 向前翻页 */
	public static final int LEFT = 0;
	/** 向后翻页 */
	public static final int RIGHT = 1;
	/** 滑到边界时不做处理 */
	public static final int SLIDE_BORDER_MODE_NONE = 0;
	/** 滑到边界时跳到另一端 */
	public static final int SLIDE_BORDER_MODE_CYCLE = 1;
	/** 滑到边界时把滑动交给父控件 */
	public static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

	private long interval = 1500;
	private int direction = RIGHT;
	private boolean isCycle = true;
	private boolean stopScrollWhenTouch = true;
	private int slideBorderMode = SLIDE_BORDER_MODE_NONE;

	private boolean isAutoScroll = false;
	private boolean isStopByTouch = false;
	private float downX;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Reposts itself after each page turn, so one pending post drives the whole loop.
	 */
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开始自动翻页，delayTimeInMills毫秒后翻第一页，之后每interval翻一页
	 */
	public void startAutoScroll(int delayTimeInMills) {
		isAutoScroll = true;
		// Removing first keeps repeated calls from running two loops at once.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, delayTimeInMills);
	}

	/**
	 * 停止自动翻页
	 */
	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeCallbacks(scrollTask);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	/**
	 * @param direction LEFT或RIGHT
	 */
	public void setDirection(int direction) {
		this.direction = direction;
	}

	/**
	 * 翻到最后一页后是否回到第一页
	 */
	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	/**
	 * 手指按下时是否暂停自动翻页（抬起后继续）
	 */
	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	/**
	 * @param slideBorderMode SLIDE_BORDER_MODE_NONE / CYCLE / TO_PARENT
	 */
	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}

	/**
	 * 按方向翻一页，到头时循环
	 */
	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count <= 1) {
			return;
		}
		// Any direction other than LEFT moves forward.
		int next = direction == LEFT ? getCurrentItem() - 1 : getCurrentItem() + 1;
		// At an end the jump is made without animation; without cycling the page stays put but the
		// timer keeps running. Example: 3 pages, page 2 and RIGHT give next 3, so the pager goes
		// to page 0.
		if (next < 0) {
			if (isCycle) {
				setCurrentItem(count - 1, false);
			}
		} else if (next == count) {
			if (isCycle) {
				setCurrentItem(0, false);
			}
		} else {
			setCurrentItem(next, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (stopScrollWhenTouch) {
			if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
				// isStopByTouch records that the touch did the stopping, so release restarts only
				// what the touch paused, not a scroll stopped through stopAutoScroll.
				isStopByTouch = true;
				stopAutoScroll();
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
				isStopByTouch = false;
				// Resumes after a full interval rather than turning a page at once.
				startAutoScroll((int) interval);
			}
		}
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (action == MotionEvent.ACTION_MOVE && slideBorderMode != SLIDE_BORDER_MODE_NONE && getAdapter() != null) {
			int count = getAdapter().getCount();
			int current = getCurrentItem();
			// 第一页再往右拉，或最后一页再往左拉
			if (count > 1 && ((current == 0 && ev.getX() > downX) || (current == count - 1 && ev.getX() < downX))) {
				if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT) {
					// Lets the parent intercept again, so it can take over the drag.
					getParent().requestDisallowInterceptTouchEvent(false);
				} else {
					setCurrentItem(current == 0 ? count - 1 : 0, false);
					// Resetting downX makes the next check compare against where the jump
					// happened.
					downX = ev.getX();
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
