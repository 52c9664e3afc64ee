/*
 * Hosts one fragment chosen by the "type" extra: ClewFragment with a stock name and number header
 * when type > 0, otherwise GuYouFragment under a generic title bar. setTitle reads stockNo from
 * the intent and must run before setFragment, which puts it into the fragment's arguments. Every
 * back control finishes the activity.
 */
package com.cyleza.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.fragment.ClewFragment;
import com.cyleza.fragment.GuYouFragment;

/**
 * 
 * @Description 邀请回答界面
 * 
 */
public class InviteActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private static final String TAG = InviteActivity.class.getName();
	private FragmentManager fragmentManager;
	/** 大于0时显示ClewFragment，否则显示GuYouFragment */
	private int type;
	private String stockNo, stockName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_layout);
		type = getIntent().getIntExtra("type", 0);
		// Order matters: setTitle fills stockNo, which setFragment then passes to the fragment.
		setTitle();
		setFragment();
	}

	/**
	 * The body is empty and super is not called, so nothing is written into outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	private void setFragment() {
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment fragment;
		if (type > 0) {
			fragment = new ClewFragment();
			Bundle bundle = new Bundle();
			bundle.putString("stockno", stockNo);
			fragment.setArguments(bundle);
		} else {
            fragment = new GuYouFragment();
            Bundle bundle = new Bundle();
            bundle.putString("stockno", stockNo);
            // The "entity" extra is passed through unchanged, and only to GuYouFragment.
            bundle.putSerializable("entity", getIntent().getSerializableExtra("entity"));
            fragment.setArguments(bundle);
		}
		// replace drops whatever fragment already sits in invite_content before adding this one.
		transaction.replace(R.id.invite_content, fragment);
		transaction.commit();
	}

	private void setTitle() {
		stockNo = getIntent().getStringExtra("stockno");
		if (type > 0) {
			findViewById(R.id.title_invite_tow).setVisibility(View.VISIBLE);
			stockName = getIntent().getStringExtra("stockname");
			((TextView) findViewById(R.id.stockname)).setText(stockName);
			((TextView) findViewById(R.id.stockno)).setText(stockNo);
			findViewById(R.id.title_invite_tow).findViewById(R.id.back)
					.setOnClickListener(this);
		} else {
			findViewById(R.id.title_invite_one).setVisibility(View.VISIBLE);
			setBarTitle("邀请股友回答");
			setBarBackListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// This activity is only registered on back controls, so any click here finishes it.
		finish();
	}

}
