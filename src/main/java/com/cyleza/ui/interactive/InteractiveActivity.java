/*
 * Builds a four-page tabbed screen for one abnormal stock movement. Intent extras are read once in
 * onCreate and split into per-page argument bundles. The resulting fragments are handed, in a
 * fixed order, to a pager that the sliding tab strip follows. Later code identifies pages by
 * index: position 1 is the viewpoint page and position 3 is the comment page. Both lose voice
 * focus when the window loses focus, and both reload their data in onResume. initVariable must run
 * before initView, since the adapter is built from the fragment list and title array it fills.
 */
package com.cyleza.ui.interactive;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyleza.R;
import com.cyleza.adapter.interactive.InteractiveViewPagerAdapter;
import com.cyleza.ui.BaseFragmentActivity;
import com.cyleza.widget.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class InteractiveActivity extends BaseFragmentActivity {
	private InteractiveSurveyDetailFragment surveyDetailFragment;
	private RelatedAbnormalFragment mRelatedAbnormal;
	private ViewPointFragment mViewPoint;
	private NewCommentFragment mCommentFragmet;
	private List<Fragment> mFragments;
	private InteractiveViewPagerAdapter mAdapter;
	private SlidingTabLayout mTabLayout;
	private ViewPager mViewPager;
	private String[] mTagTitle;
	// 网络请求需要的
	private String mStockno;
	private String mAbnormalCateName;
	private int mAbnormalid;
	private int mReasonId;
	private int mFocusid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interactive);
		initVariable();
		initView();
	}

	private void initTitle() {
		setBarTitle(R.string.interactive_title);
		setBarBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initVariable() {
		getDataFromIntent();
		// The tab titles come from a string array resource, and the same array is passed to the
		// adapter together with mFragments, so its order goes with the add order below.
		mTagTitle = getResources().getStringArray(R.array.interactive_viewpager_titles);
		mFragments = new ArrayList<>();
		surveyDetailFragment = new InteractiveSurveyDetailFragment();
		Bundle data = new Bundle();
		data.putInt("reasonid", mReasonId);
		data.putInt("focusid", mFocusid);
		surveyDetailFragment.setArguments(data);
		// 评论
		mCommentFragmet = new NewCommentFragment();
		Bundle allFragmentBundle = new Bundle();
		allFragmentBundle.putString("stockno", mStockno);
		allFragmentBundle.putInt("abnormalid", mAbnormalid);
		mCommentFragmet.setArguments(allFragmentBundle);

		// 观点
		mViewPoint = new ViewPointFragment();
		Bundle viewpointBundle = new Bundle();
		viewpointBundle.putString("stockno", mStockno);
		viewpointBundle.putInt("abnormalid", mAbnormalid);
		viewpointBundle.putInt("reasonid", mReasonId);
		mViewPoint.setArguments(viewpointBundle);

		// 相关异动
		mRelatedAbnormal = new RelatedAbnormalFragment();
		Bundle abnormalBundle = new Bundle();
		abnormalBundle.putString("stockno", mStockno);
		abnormalBundle.putString("abnormalcatename", mAbnormalCateName);
		mRelatedAbnormal.setArguments(abnormalBundle);

		// The add order fixes each page's index: survey detail 0, viewpoint 1, related movements
		// 2, comments 3. onWindowFocusChanged and onResume test indices 1 and 3 directly, so
		// reordering these lines changes which page they act on.
		mFragments.add(surveyDetailFragment);
		mFragments.add(mViewPoint);
		mFragments.add(mRelatedAbnormal);
		mFragments.add(mCommentFragmet);
	}

	private void initView() {
		initTitle();
		mTabLayout = (SlidingTabLayout) findViewById(R.id.slidingtab_interactive);
		mTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

			@Override
			public int getIndicatorColor(int position) {
				// Every tab gets the same fixed indicator colour, and a divider colour of 0 is
				// fully transparent in ARGB, so no dividers show.
				return Color.parseColor("#3F5D9A");
			}

			@Override
			public int getDividerColor(int position) {
				return 0;
			}
		});
		mTabLayout.setCustomTabView(R.layout.layout_tab_item_ana, R.id.tv_tab_title);
		mViewPager = (ViewPager) findViewById(R.id.viewpager_interactive);
		// A limit of 4 on each side of the current page covers all three other pages, so none of
		// the four fragments is destroyed while swiping.
		mViewPager.setOffscreenPageLimit(4);
		mAdapter = new InteractiveViewPagerAdapter(getSupportFragmentManager(), mFragments, mTagTitle);
		mViewPager.setAdapter(mAdapter);
		// Bound after setAdapter, so the strip attaches to a pager that already has its pages.
		mTabLayout.setViewPager(mViewPager);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Only losing focus is handled: the voice focus of the viewpoint or comment page is
		// cleared if that page is showing; pages 0 and 2 are left alone.
		if (!hasFocus) {
			int currentPosition = mViewPager.getCurrentItem();
			if (currentPosition == 1)
				mViewPoint.setVoiceFocus(false);
			else if (currentPosition == 3)
				mCommentFragmet.setVoiceFocus(false);
		}

		super.onWindowFocusChanged(hasFocus);
	}

	private void getDataFromIntent() {
		Intent it = getIntent();
		if (it != null) {
			mStockno = it.getStringExtra("stockno");
			// A missing extra gives -1 for the movement and focus ids and 0 for the reason id;
			// missing strings stay null.
			mAbnormalid = it.getIntExtra("abnormalid", -1);
			mReasonId = it.getIntExtra("reasonid", 0);
			mAbnormalCateName = it.getStringExtra("abnormalcatename");
			mFocusid = it.getIntExtra("focusid", -1);
		}
	}

	@Override
	protected void onResume() {
		// Nothing is reloaded until at least one of the two pages has been attached. After that
		// only the page that is both current and visible is reloaded, and its comment and feedback
		// state is reset.
		if (mViewPoint.isAdded() || mCommentFragmet.isAdded()) { // 已经添加到Activity中了
			if (mViewPager.getCurrentItem() == 1 && mViewPoint.isVisible()) { // 刷新
				mViewPoint.refreshFragmentData();
				mViewPoint.resetCommentIdAndFeedBack(); // 重置commentid和focusid
			}

			if (mViewPager.getCurrentItem() == 3 && mCommentFragmet.isVisible()) { // 刷新
				mCommentFragmet.refreshFragmentData();
				mCommentFragmet.resetCommentIdAndFeedBack();
			}
		}

		super.onResume();
	}

}
