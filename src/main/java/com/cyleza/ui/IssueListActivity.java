/*
 * Shows question lists as IssueListFragment pages in a pager, configured by the "type" extra. When
 * type > 0 there is one "更多" page for questionid; otherwise there is one "全部" page for communityid
 * plus an add button. The add button shows a login prompt to visitors and opens SendQuizActivity
 * with request code 2666 for other users. When that activity returns OK, this one reports
 * RESULT_OK to its caller, switches pages and posts a DailyheadBean on EventBus. The tab strip is
 * hidden but still bound to the pager.
 */
package com.cyleza.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyleza.R;
import com.cyleza.data.DailyheadBean;
import com.cyleza.fragment.IssueListFragment;
import com.cyleza.widget.SlidingTabLayout;
import com.cyleza.widget.autoscroll.AutoScrollViewPager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class IssueListActivity extends BaseFragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private static final String TAG = IssueListActivity.class.getName();

	private MyFragmentPagerAdapter adapter;
	private AutoScrollViewPager viewPager;
	private SlidingTabLayout tabSliding;
	private List<Fragment> fragmants;
	private int currentItemPag = 0;
	private List<String> fragmantsTitle;
	private int type;
	/**
	 * Only one of these is read from the intent, depending on type; the other stays 0.
	 */
	private int communityid, questionid;
	private String communityName;
	/**
	 * Built only once per instance. Its click listener
	 * captures the IssueListActivity instance that created it.
	 */
	private Dialog dialog2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_issue_list_layout);
		type = getIntent().getIntExtra("type", 0);
		if (type > 0) {
			questionid = getIntent().getIntExtra("questionid", 0);
		} else {
			communityid = getIntent().getIntExtra("communityid", 0);
			communityName = getIntent().getStringExtra("communityname");
		}
		setTitleInfo();
        initView();
	}

	private void setTitleInfo() {
		if (type > 0) {
			setBarTitle("可能关注的");
			findViewById(R.id.right_image).setVisibility(View.GONE);
			findViewById(R.id.right_add_image).setVisibility(View.GONE);
		} else {
			setBarTitle(communityName);
			findViewById(R.id.right_image).setVisibility(View.GONE);
			findViewById(R.id.right_add_image).setVisibility(View.VISIBLE);
			findViewById(R.id.right_add_image).setOnClickListener(this);
		}
		setBarBackListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.right_add_image) {
			boolean isVisitor = userService.isVisitor();
			if (isVisitor) {
				// Created lazily on the first tap by a visitor and reused afterwards. Its OK
				// button dismisses it and opens LoginActivity.
				if(dialog2 == null){
					dialog2 = showWarmingDialog(
							getString(R.string.dialog_4),
							R.string.dialog_5, R.string.dialog_6,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									switch (v.getId()) {
									case R.id.btn_cancle_dialog:
										if (dialog2 != null) {
											dialog2.dismiss();
										}
										break;
									case R.id.btn_ok_dialog:
										if (dialog2 != null) {
											dialog2.dismiss();
										}
										startActivity(new Intent(
												IssueListActivity.this,
												LoginActivity.class));
										break;
									default:
										break;
									}
								}
							});
				}
				dialog2.show();
			} else {
				Intent intent = new Intent(IssueListActivity.this,
						SendQuizActivity.class);
				intent.putExtra("communityId", communityid);
				// The request code must match the 2666 check in onActivityResult.
				startActivityForResult(intent, 2666);
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2666 && Activity.RESULT_OK == resultCode) {
			setResult(Activity.RESULT_OK);
			viewPager.setCurrentItem(2);
			DailyheadBean bean = new DailyheadBean();
			// The bean carries isguest 123 and goes to the default EventBus, so every registered
			// subscriber for DailyheadBean receives it.
			bean.setIsguest(123);
			EventBus.getDefault().post(bean);
		}
	}

	private void initView() {
		viewPager = (AutoScrollViewPager) findViewById(R.id.view_issue_pager);
		addTabFragment();
		adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
				fragmants);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentItemPag);
		// Setting the limit to the page count keeps every page's fragment alive instead of
		// destroying off-screen ones.
		viewPager.setOffscreenPageLimit(fragmants.size());
		viewPager.addOnPageChangeListener(this);
		tabSliding = (SlidingTabLayout) findViewById(R.id.tab_issue_sliding);
		// Hidden, yet setViewPager below still builds its tabs from getPageTitle, so
		// fragmantsTitle must line up index by index with fragmants.
		tabSliding.setVisibility(View.GONE);
		tabSliding.setCustomTabView(R.layout.item_tab_main_sliding,
				R.id.tv_tab_mian_item);
		tabSliding.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				return getResources().getColor(R.color.orange_color);
			}

			@Override
			public int getDividerColor(int position) {
				return Color.TRANSPARENT;
			}

		});
		tabSliding.setViewPager(viewPager);
	}

	/**
	 * Called from onPageSelected with the already selected page, so setCurrentItem re-targets the
	 * current page and mainly currentItemPag is updated.
	 */
	private void setTextTab(int page) {
		currentItemPag = page;
		viewPager.setCurrentItem(page);
	}

	@Override
	public void onPageScrolled(int position, float offset, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		setTextTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	private void addTabFragment() {
		fragmants = new ArrayList<Fragment>();
		fragmantsTitle = new ArrayList<String>();
		if (type > 0) {
			fragmantsTitle.add("更多");
			Fragment fragment1 = new IssueListFragment();
			Bundle args = new Bundle();
			// The question id travels under the "communityid" key, with type fixed at 1280.
			args.putInt("type", 1280);
			args.putInt("communityid", questionid);
			fragment1.setArguments(args);
			fragmants.add(fragment1);
		} else {
			fragmantsTitle.add("　全部　");
			// Builds one fragment per title and uses the index as its type; with the single title
			// here, the loop runs once and gives type 0.
			for (int i = 0; i < fragmantsTitle.size(); i++) {
				Fragment fragment1 = new IssueListFragment();
				Bundle args = new Bundle();
				args.putInt("type", i);
				args.putInt("communityid", communityid);
				fragment1.setArguments(args);
				fragmants.add(fragment1);
			}
		}
	}

	/**
	 * Serves the fragments prepared by addTabFragment. The one-argument constructor leaves
	 * fragments null, and getCount then returns 0.
	 */
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragments;

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles come from the outer list, indexed by the same position as the fragments.
			return fragmantsTitle.get(position);
		}

		public MyFragmentPagerAdapter(FragmentManager fm,
				List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return (fragments != null && fragments.size() > 0) ? fragments
					.get(position) : null;
		}

		@Override
		public int getCount() {
			return (fragments != null && fragments.size() > 0) ? fragments
					.size() : 0;
		}

	}

}
