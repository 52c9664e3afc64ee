/*
 * Hosts four tool pages in a ViewPager with a sliding tab strip, and keeps the filter values that
 * it exposes through ToolBoxInterface. Each page is a ToolFragment that gets its index as a "type"
 * argument, and the tab titles come from a parallel list built in the same order. The filter
 * button opens a screening page with the current values; a result with code 12 replaces those
 * values and sets isRefresh. The stock number starts from the launching Intent and becomes "" when
 * that extra is absent.
 */
package com.cyleza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cyleza.R;
import com.cyleza.fragment.ToolFragment;
import com.cyleza.widget.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 工具箱页面
 */
public class ToolBoxActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, ToolBoxInterface {
	/**
	 * Index of the tab shown on entry; 0 selects the first page.
	 */
	private int currentIndex = 0;// 初次进入
	private ViewPager viewPager;
	private MyPagerFragmentAdapter mAdapter;
	private List<Fragment> fragments;
	private List<String> fragmentsType;
	private SlidingTabLayout tabSliding;
	private ToolBoxInterface toolInterface;

	/**
	 * Set to true once a filter result arrives, and reported by isRefreshView.
	 */
	public boolean isRefresh;
	public String startDate = "";
	public String lastDate = "";
	public String someTypes = "";
	public String stockNo = "";
	public String bufferType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toolkit_activity_layout);
		getIntentStockNo();

		initTitle();
		initView();
	}

	private void getIntentStockNo() {
		stockNo = getIntent().getStringExtra("stockno");
		// Turns a missing or empty extra into "", so later reads get a non-null value.
		if (TextUtils.isEmpty(stockNo)) {
			stockNo = "";
		}
	}

	private void initTitle() {
		setBarTitle("工具箱");
		setBackBtnIco(R.drawable.back_icon);
		findViewById(R.id.right_image).setVisibility(View.VISIBLE);
		ImageView rightImage = (ImageView) findViewById(R.id.rightImage);
		rightImage.setImageResource(R.drawable.btn_filter);
		rightImage.setOnClickListener(this);
		setBarBackListener(this);
	}

	private void initView() {
		// Must run first, because the adapter and the offscreen limit below use the fragments list
		// it builds.
		addFragmentType();
		viewPager = (ViewPager) findViewById(R.id.toolkit_viewpagers);
		mAdapter = new MyPagerFragmentAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(mAdapter);
		viewPager.setCurrentItem(currentIndex);
		// With a limit equal to the page count of 4, every page stays alive once created instead
		// of being destroyed when swiped away.
		viewPager.setOffscreenPageLimit(fragments.size());
		viewPager.addOnPageChangeListener(this);

		tabSliding = (SlidingTabLayout) findViewById(R.id.toolkit_sliding_layout);
		tabSliding.setCustomTabView(R.layout.item_tab_sliding, R.id.tv_tab_item);
		tabSliding.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				return getResources().getColor(R.color.orange_color);
			}

			@Override
			public int getDividerColor(int position) {
				return getResources().getColor(R.color.alpha_color);
			}
		});
		tabSliding.setViewPager(viewPager);
	}

	private void addFragmentType() {
		fragmentsType = new ArrayList<String>();
		fragments = new ArrayList<Fragment>();
		if (fragmentsType != null) {
			fragmentsType.add("股东人数");
			fragmentsType.add("解禁分析");
			fragmentsType.add("定增分析");
			fragmentsType.add("资本运作");
		}
		// The page index doubles as the "type" argument, so the third title gets type 2;
		// fragmentsType and fragments stay aligned because this one loop fills both in the same
		// order.
		for (int i = 0; i < fragmentsType.size(); i++) {
			ToolFragment toolfragment = new ToolFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("type", i);
			toolfragment.setArguments(bundle);
			fragments.add(toolfragment);
		}
	}

	public class MyPagerFragmentAdapter extends FragmentPagerAdapter {
		// 页卡视图集合
		private List<Fragment> list;

		/**
		 * Leaves list null, so getCount reports 0 and getItem returns null.
		 */
		public MyPagerFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyPagerFragmentAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are indexed by the same position as the fragments, which relies on both lists
			// having the same order and size.
			return fragmentsType.get(position);
		}

		@Override
		public Fragment getItem(int position) {
			if (list != null) {
				return list.get(position);
			}
			return null;
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		tabSliding.setTextTip(position, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.rightImage:
			Intent intentFiliter = new Intent(this, ToolBoxScreenActivity.class);
			// A null or empty filter string is sent as "".
			if (someTypes != null && !TextUtils.isEmpty(someTypes)) {
				intentFiliter.putExtra("someTypes", someTypes);
			} else {
				intentFiliter.putExtra("someTypes", "");
			}
			intentFiliter.putExtra("stockNo", stockNo);
			intentFiliter.putExtra("startDate", startDate);
			intentFiliter.putExtra("lastDate", lastDate);
			// Request code 101 is the one matched in onActivityResult.
			super.startActivityForResult(intentFiliter, 101);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 12 for request 101 is applied; any other code keeps the previous
		// filters.
		if (requestCode == 101 && resultCode == 12) {
			someTypes = data.getStringExtra("someTypes");
			// Unlike the launch path, these values are not normalized, so a missing extra stores
			// null.
			stockNo = data.getStringExtra("stockNo");
			startDate = data.getStringExtra("startDate");
			lastDate = data.getStringExtra("lastDate");
			isRefresh = true;
		}
	}

	/**
	 * Returns this activity itself as the interface.
	 */
	public ToolBoxInterface toolInterface() {
		return this;
	}

	@Override
	public String someTypes() {
		return someTypes;
	}

	@Override
	public String startDate() {
		return startDate;
	}

	@Override
	public String lastDate() {
		return lastDate;
	}

	@Override
	public String stockNo() {
		return stockNo;
	}

	@Override
	public boolean isRefreshView() {
		return isRefresh;
	}

}
