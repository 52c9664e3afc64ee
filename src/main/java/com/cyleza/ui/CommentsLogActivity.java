/*
 * Hosts three fragments (my questions, waiting for my answer, my comments) as pages of a
 * ViewPager, with tabs drawn by SlidingTabLayout. addFragment fills the fragment list and the
 * title list in matching order. The adapter reads the titles by position from the outer list, so
 * the two lists must stay aligned. setCrip is public and sets the tip marker on the first two
 * tabs.
 */
package com.cyleza.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyleza.R;
import com.cyleza.fragment.GradeMyAnswerFragment;
import com.cyleza.fragment.MyCommentFragment;
import com.cyleza.fragment.MyQuizFragment;
import com.cyleza.widget.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 提问+答题+评论集合
 */
public class CommentsLogActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private final static String TAG = CommentsLogActivity.class.getSimpleName();
	private ViewPager mViewPager;
	private List<Fragment> fragments;
	private SlidingTabLayout tabSliding;
	/**
	 * The page shown first. The shown code only reads it when the pager is set up.
	 */
	private int currIndex = 0;
	private List<String> fragmantsTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments_log_activity_layout);
		setTitleInfo();
		initview();
	}
	
	private void initview(){
		// Must run before the adapter is created, because it fills both fragments and
		// fragmantsTitle.
		addFragment();
		mViewPager = (ViewPager) findViewById(R.id.comment_log_viewpagers);
		mViewPager.setAdapter(new EveryDayAdapter(getSupportFragmentManager(), fragments));
		mViewPager.setCurrentItem(currIndex);
		// Uses the fragment count as the limit, so all three pages stay created while the user
		// swipes between them.
		mViewPager.setOffscreenPageLimit(fragments.size());
		mViewPager.addOnPageChangeListener(this);
		
		tabSliding = (SlidingTabLayout) findViewById(R.id.tab_research_log_sliding);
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
		// Called after the adapter is set, so the tabs can be built from its page titles.
		tabSliding.setViewPager(mViewPager);
	}
	
	private void addFragment(){
		fragments = new ArrayList<>();
		fragmantsTitle = new ArrayList<>();
		MyQuizFragment fragmentA = new MyQuizFragment();
		fragments.add(fragmentA);
		fragmantsTitle.add("我的提问");
		GradeMyAnswerFragment fragmentB = new GradeMyAnswerFragment();
		fragments.add(fragmentB);
		fragmantsTitle.add("等我回答");
		MyCommentFragment fragmentC = new MyCommentFragment();
		fragments.add(fragmentC);
		fragmantsTitle.add("我的评论");
	}
	
	/**
	 * isQuiz drives tab 0 and isComment drives tab 1, with 1 passed for true and 0 for false.
	 */
	public void setCrip(boolean isQuiz, boolean isComment){
		if(isQuiz){
			tabSliding.setTextTip(0, 1);
		}else{
			tabSliding.setTextTip(0, 0);
		}
		if(isComment){
			tabSliding.setTextTip(1, 1);
		}else{
			tabSliding.setTextTip(1, 0);
		}
	}
	
	private void setTitleInfo(){
		showBackBtn();
		setBarTitle(getString(R.string.person_2));
		setTitleBackgroundColor(getResources().getColor(R.color.bg_color));
		setTitleTxtColor(getResources().getColor(R.color.th_color));
		setBackBtnIco(R.drawable.back_icon);
		// Routes the title bar's back button to onClick, which finishes the activity on R.id.back.
		setBarBackListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.back:
			finish();
			break;
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	
	@Override
	public void onPageSelected(int arg0) {
		
	}
	
	private class EveryDayAdapter extends FragmentPagerAdapter {
		/**
		 * Stays null when the one-argument constructor is used, in which case getCount returns 0
		 * and the pager shows no pages.
		 */
		private List<Fragment> fragments;

		public EveryDayAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Titles come from the activity's fragmantsTitle at the same index as the fragment,
			// not from this adapter's own list.
			return fragmantsTitle.get(position);
		}

		public EveryDayAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns null when the list is null or empty, though getCount then reports 0, so no
			// position is requested.
			return fragments != null && fragments.size() > 0 ? fragments.get(position) : null;
		}

		@Override
		public int getCount() {
			return fragments != null && fragments.size() > 0 ? fragments.size() : 0;
		}

	}

}
