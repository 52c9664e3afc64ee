/*
 * Shows only the comment page for one abnormal stock movement, in a single-page pager without a
 * tab strip. The stock number and movement id from the launching intent go into the comment
 * fragment's arguments. initVariable must run before initView because the adapter takes the
 * fragment list it builds. Like the four-tab screen, it clears the comment page's voice focus when
 * the window loses focus and reloads the comments on resume.
 */
package com.cyleza.ui.interactive;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyleza.R;
import com.cyleza.adapter.interactive.InteractiveViewPagerAdapter;
import com.cyleza.ui.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class InteractiveDiscActivity extends BaseFragmentActivity {
	private NewCommentFragment mCommentFragmet;
	private List<Fragment> mFragments;
	private InteractiveViewPagerAdapter mAdapter;
	private ViewPager mViewPager;
	private String[] mTagTitle;
	// 网络请求需要的
	private String mStockno;
	private int mAbnormalid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interactive_disc);
		initVariable();
		initView();
	}

	private void initTitle() {
		setBarTitle(R.string.title_all_comment);
		// The title bar's background, text colour and back icon are set from resources here,
		// unlike the tabbed screen, which only sets the title and back action.
		setTitleBackgroundColor(getResources().getColor(
				R.color.bg_color));
		setTitleTxtColor(getResources().getColor(
				R.color.th_color));

		setBackBtnIco(R.drawable.back_icon);
		setBarBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getDataFromIntent() {
		Intent it = getIntent();
		if (it != null) {
			mStockno = it.getStringExtra("stockno");
			// The fallback is -1 when the extra is absent; the comment fragment reads the same key
			// with the same default.
			mAbnormalid = it.getIntExtra("abnormalid", -1);
		}
	}

	private void initVariable() {
		getDataFromIntent();
		// The same title array as the tabbed screen is passed to the adapter, though only one page
		// is added and no tab strip shows the titles.
		mTagTitle = getResources().getStringArray(
				R.array.interactive_viewpager_titles);
		mFragments = new ArrayList<Fragment>();
		
		// 评论
		mCommentFragmet = new NewCommentFragment();
		Bundle allFragmentBundle = new Bundle();
		allFragmentBundle.putString("stockno", mStockno);
		allFragmentBundle.putInt("abnormalid", mAbnormalid);
		mCommentFragmet.setArguments(allFragmentBundle);

		mFragments.add(mCommentFragmet);
	}

	private void initView() {
		initTitle();
		mViewPager = (ViewPager) findViewById(R.id.viewpager_interactive);
		mAdapter = new InteractiveViewPagerAdapter(getSupportFragmentManager(),
				mFragments, mTagTitle);
		mViewPager.setAdapter(mAdapter);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (!hasFocus) {
			int currentPosition = mViewPager.getCurrentItem();
			// Position 0 is the only page, so every loss of window focus clears the comment page's
			// voice focus.
			if (currentPosition == 0)
				mCommentFragmet.setVoiceFocus(false);
		}

		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume() {
		// With a single page, being attached and visible is enough to know the comment page is the
		// one in view, so no position check is needed.
		if (mCommentFragmet.isAdded()) { // 已经添加到Activity中了

			if (mCommentFragmet.isVisible()) { // 刷新
				mCommentFragmet.refreshFragmentData();
				mCommentFragmet.resetCommentIdAndFeedBack();
			}
		}

		super.onResume();
	}

}
