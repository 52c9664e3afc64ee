/*
 * Shows two fragment pages, a "latest research" page and a "research circle" page, in an
 * AutoScrollViewPager with a SlidingTabLayout of tabs above it. addFragment fills the fragment
 * list and the title list in the same index order, and the adapter reads titles by position from
 * the title list. getDailybrokeFragment depends on that order and casts index 1. setPageIndex and
 * getCurrentIndex let other code drive and read the pager.
 */
package com.cyleza.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.cyleza.R;
import com.cyleza.fragment.CrowdFundingFragment;
import com.cyleza.fragment.DailybrokeFragment;
import com.cyleza.widget.SlidingTabLayout;
import com.cyleza.widget.autoscroll.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**最新调研和调研圈主页面
 *
 */

public class ResearchCircleActivity extends com.cyleza.ui.BaseFragmentActivity implements View.OnClickListener {

	private AutoScrollViewPager viewPager;
	private SlidingTabLayout tabSliding;
	private List<Fragment> fragmentsList;
	private List<String> fragmantsTitle;
	/** 当前页 */
	private int currentItem = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_research_circle);

		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不调用 super，不保存状态
	}
	
	/**
	 * Call only after onCreate, since viewPager is assigned in initView.
	 */
	public void setPageIndex(int pageIndex){
		viewPager.setCurrentItem(pageIndex);
	}

	private void initView() {
		
		// Must run before the adapter is built, because the adapter and the offscreen limit both
		// read fragmentsList.
		addFragment();
		viewPager = (AutoScrollViewPager) findViewById(R.id.vp_research_circle);
		viewPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));
		viewPager.setCurrentItem(currentItem);
		// With a limit equal to the page count (2), both fragments stay created while the user
		// switches tabs.
		viewPager.setOffscreenPageLimit(fragmentsList.size());
		
		tabSliding = (SlidingTabLayout) findViewById(R.id.tab_research_circle_sliding);
		tabSliding.setCustomTabView(R.layout.item_tab_sliding, R.id.tv_tab_item);
		tabSliding.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			
			@Override
			public int getIndicatorColor(int position) {
				return getResources().getColor(R.color.alpha_color);
			}
			
			@Override
			public int getDividerColor(int position) {
				return getResources().getColor(R.color.gray_color);
			}
		});
		// Tabs are built from the adapter's page titles, so the colorizer and custom tab view must
		// be set before this call.
		tabSliding.setViewPager(viewPager);
	}

	private void addFragment() {
		fragmentsList = new ArrayList<Fragment>();
		fragmantsTitle = new ArrayList<String>();
		fragmantsTitle.add("最新调研");
		fragmantsTitle.add("调研圈子");
		fragmentsList.add(new CrowdFundingFragment());
		fragmentsList.add(new DailybrokeFragment());
	}

	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragments;

		/**
		 * Leaves fragments null, so getCount reports 0 pages.
		 */
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
	        return fragmantsTitle.get(position);
	    }

		public MyFragmentPagerAdapter(FragmentManager fm,
				List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			// A null or empty list yields count 0, so the pager never requests an item in that
			// case.
			if (fragments != null && fragments.size() > 0) {
				return fragments.get(position);
			}
			return null;
		}

		@Override
		public int getCount() {
			if (fragments != null && fragments.size() > 0) {
				return fragments.size();
			}
			return 0;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
	public DailybrokeFragment getDailybrokeFragment(){
		// Index 1 is the DailybrokeFragment added second in addFragment; this is null before
		// onCreate has run.
		if(fragmentsList!=null)
			return (DailybrokeFragment) fragmentsList.get(1);
		return null;
	}
	
	public int getCurrentIndex() {
		if (viewPager != null)
			return viewPager.getCurrentItem();
		// Before initView assigns the pager, this falls back to currentItem, which stays 0 in this
		// class.
		return currentItem;
	}
}
