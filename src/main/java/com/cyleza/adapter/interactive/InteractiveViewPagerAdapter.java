/*
 * Wraps a fragment list built beforehand and a title array, where titles[i] labels list.get(i).
 * getCount follows the list, so titles needs at least as many entries or getPageTitle throws.
 */
package com.cyleza.adapter.interactive;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 互动页的 fragment 分页，标题与 fragment 一一对应
 */
public class InteractiveViewPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> list;
	private String[] titles;

	public InteractiveViewPagerAdapter(FragmentManager fm, List<Fragment> list, String[] titles) {
		super(fm);
		this.list = list;
		this.titles = titles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
