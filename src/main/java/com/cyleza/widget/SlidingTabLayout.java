/*
 * Builds one tab per ViewPager page inside a horizontal strip and keeps the two in step. Tab
 * clicks set the pager's current item. The pager's scroll and selection callbacks move the strip's
 * indicator, mark the selected tab and scroll the bar so that tab is centered. TabStrip holds the
 * drawing state (position, offset, tip flags, colorizer) and paints the indicator, red tip dots
 * and, when a colorizer is set, dividers over its children. setCustomTabView must be called before
 * setViewPager, and the pager's adapter must already be set.
 */
package com.cyleza.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 和ViewPager联动的标签栏：每一页一个标签（页标题），选中的标签下面画指示线，
 * 点击标签切换页面，标签右上角可以显示提示红点（setTextTip）
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * 指示线和分隔线的颜色
	 */
	public interface TabColorizer {
		int getIndicatorColor(int position);

		int getDividerColor(int position);
	}

	private int tabViewLayoutId;
	private int tabViewTextViewId;
	private ViewPager viewPager;
	private final TabStrip tabStrip;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// 标签不够宽时铺满整行
		setFillViewport(true);
		tabStrip = new TabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		tabStrip.colorizer = tabColorizer;
		tabStrip.invalidate();
	}

	/**
	 * 标签使用的布局和其中显示标题的TextView的id
	 */
	public void setCustomTabView(int layoutResId, int textViewId) {
		tabViewLayoutId = layoutResId;
		tabViewTextViewId = textViewId;
	}

	/**
	 * 绑定ViewPager，按adapter的getCount/getPageTitle生成标签（adapter需先设置好）
	 */
	public void setViewPager(ViewPager viewPager) {
		// Rebinding clears the old tabs and title list first, so the tabs are rebuilt from the
		// current adapter.
		tabStrip.removeAllViews();
		tabStrip.titleViews.clear();
		this.viewPager = viewPager;
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(new InternalPageChangeListener());
			populateTabStrip();
		}
	}

	/**
	 * 显示或隐藏某个标签的提示红点
	 * @param position 标签位置
	 * @param show 1显示，0隐藏
	 */
	public void setTextTip(int position, int show) {
		// Any value other than 1 hides the dot; positions never set read as false from the sparse
		// array.
		tabStrip.tips.put(position, show == 1);
		tabStrip.invalidate();
	}

	private void populateTabStrip() {
		PagerAdapter adapter = viewPager.getAdapter();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < adapter.getCount(); i++) {
			// Inflated with the strip as parent so the root gets LinearLayout params, which the
			// cast below relies on; the layout must contain tabViewTextViewId.
			View tabView = inflater.inflate(tabViewLayoutId, tabStrip, false);
			TextView tabTitleView = (TextView) tabView.findViewById(tabViewTextViewId);
			tabTitleView.setText(adapter.getPageTitle(i));
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
			// 多余的宽度平均分给每个标签
			lp.weight = 1;
			final int position = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			tabStrip.addView(tabView, lp);
			// titleViews stays index-aligned with the strip's children, which selectTab and the
			// tip drawing depend on.
			tabStrip.titleViews.add(tabTitleView);
		}
		tabStrip.selectTab(viewPager.getCurrentItem());
	}

	/**
	 * 选中的标签滚动到可见的中间位置
	 */
	private void scrollToTab(int position, float offset) {
		View tab = tabStrip.getChildAt(position);
		if (tab == null) {
			return;
		}
		// Centers the tab: left 400, width 200 and offset 0.5 in a bar 1000 wide give 400 + 100 -
		// 400 = 100.
		int x = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
		scrollTo(x, 0);
	}

	private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Called repeatedly while paging, with the left page and the fraction moved toward the
			// next one.
			tabStrip.onPageScrolled(position, positionOffset);
			scrollToTab(position, positionOffset);
		}

		@Override
		public void onPageSelected(int position) {
			tabStrip.selectTab(position);
			scrollToTab(position, 0f);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// 只跟随滚动位置，不关心滚动状态
		}
	}

	/**
	 * 放标签的横向布局，负责画指示线、分隔线和提示红点
	 */
	private static class TabStrip extends LinearLayout {
		private static final int TIP_COLOR = 0xFFE14040;

		TabColorizer colorizer;
		final SparseBooleanArray tips = new SparseBooleanArray();
		final List<TextView> titleViews = new ArrayList<TextView>();
		private int selectedPosition;
		/**
		 * Fraction from 0 to 1 of the way from selectedPosition toward the next tab.
		 */
		private float selectionOffset;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final float density;

		TabStrip(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			setWillNotDraw(false);
			density = getResources().getDisplayMetrics().density;
		}

		void onPageScrolled(int position, float offset) {
			selectedPosition = position;
			selectionOffset = offset;
			invalidate();
		}

		/**
		 * 选中的标签setSelected，标题颜色由标签布局的state_selected决定
		 */
		void selectTab(int position) {
			for (int i = 0; i < titleViews.size(); i++) {
				getChildAt(i).setSelected(i == position);
			}
			// Resets the offset to 0, so the indicator snaps to the selected tab.
			onPageScrolled(position, 0f);
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
			int count = getChildCount();
			if (count == 0) {
				return;
			}
			int height = getHeight();
			// 分隔线：标签之间半高的竖线
			if (colorizer != null) {
				// At least 1 px wide, and 1 dp on denser screens.
				paint.setStrokeWidth(Math.max(1, density));
				// The lines run from a quarter to three quarters of the height: 12 to 36 at height
				// 48.
				int dividerTop = height / 4;
				for (int i = 0; i < count - 1; i++) {
					View child = getChildAt(i);
					paint.setColor(colorizer.getDividerColor(i));
					canvas.drawLine(child.getRight(), dividerTop, child.getRight(), height - dividerTop, paint);
				}
			}
			// 指示线：选中标签底部，滑动时移向下一个标签
			View selected = getChildAt(Math.min(selectedPosition, count - 1));
			// The clamp above keeps a position past the last child on the last tab.
			int left = selected.getLeft();
			int right = selected.getRight();
			int color = colorizer != null ? colorizer.getIndicatorColor(selectedPosition) : TIP_COLOR;
			if (selectionOffset > 0f && selectedPosition < count - 1) {
				View next = getChildAt(selectedPosition + 1);
				// Linear blend toward the next tab: offset 0.25 from left 0 toward a next left of
				// 200 gives 50.
				left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
				right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
			}
			paint.setColor(color);
			// The indicator is a bar 3 dp high along the bottom edge.
			canvas.drawRect(left, height - 3 * density, right, height, paint);
			// 提示红点：画在标题文字的右上角
			paint.setColor(TIP_COLOR);
			float radius = 3 * density;
			for (int i = 0; i < count && i < titleViews.size(); i++) {
				if (tips.get(i)) {
					TextView title = titleViews.get(i);
					int x = 0;
					int y = 0;
					// Sums offsets up the parent chain to get the title's position in strip
					// coordinates; the title must be a descendant of the strip.
					for (View v = title; v != this; v = (View) v.getParent()) {
						x += v.getLeft();
						y += v.getTop();
					}
					float textWidth = title.getPaint().measureText(title.getText().toString());
					// Assumes centered text: the dot sits one radius to the right of the text's
					// right end.
					float cx = x + title.getWidth() / 2f + textWidth / 2f + radius;
					// 文字顶部 = 基线 + ascent（负数）
					float cy = y + title.getBaseline() + title.getPaint().ascent() + radius;
					canvas.drawCircle(cx, cy, radius, paint);
				}
			}
		}
	}
}
