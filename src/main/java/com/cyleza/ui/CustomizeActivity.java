/*
 * Shows a row of tabs over pages that each list content of one custom type for the current stock.
 * Two fixed pages come first: "全部" (all, type "") and "精华". Then one page is added per type
 * string. The type list is loaded from "/User/remindertypes". The add button opens
 * CustomNotificationsSetActivity, and its result replaces the type list. Either way,
 * addFragment(true) throws away the old fragments and rebuilds the page list, the adapter state
 * and the tabs. listType, fragmentsList, stockNo and isAttention are shared by the builder, the
 * adapter titles and the request callbacks.
 */
package com.cyleza.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleza.R;
import com.cyleza.fragment.CustomizeFragment;
import com.cyleza.http.RequestManager;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.utils.LogUtils;
import com.cyleza.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个性定制Activity.
 */
public class CustomizeActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * Used as the Volley request tag, so onStop can cancel only this screen's pending requests.
	 */
	private final static String TAG = CustomizeActivity.class.getName();
	private CustomizeViewPagerAdapter adapter;
	private ViewPager viewPager;
	private TabLayout tabSliding;
	private List<CustomizeFragment> fragmentsList;
	/**
	 * Comma-joined copy of listType, rebuilt by setAddType and sent as the "someTypes" extra.
	 */
	private StringBuffer bufferType;
	private String stockNo,isAttention;
	/**
	 * Custom types shown after the two fixed pages: page n (n >= 2) shows listType.get(n - 2).
	 */
	private List<String> listType;
	/**
	 * True from queuing the request until its response or error arrives; lets onRestart repeat a
	 * load that onStop cancelled.
	 */
	private boolean isLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customize_layout);
		setTitleInfo();
		// Must run before initView, because the adapter reads fragmentsList when it is attached;
		// listType is still null here, so only the two fixed pages exist.
		addFragment(false);
		initView();
		loadDataFromNet();
	}
	/**
	 * fragment数据存储的集合，和所有fragment展示的数据内容
	 * @param isShow
	 */
	private void addFragment(boolean isShow) {
		if(fragmentsList == null){
			fragmentsList = new ArrayList<CustomizeFragment>();
		}else{
			// On a rebuild, old fragments are removed from the FragmentManager before the list is
			// cleared, so the adapter cannot hand back stale pages.
			if(isShow){
				adapter.removeFragments();
				fragmentsList.clear();
			}
		}
		CustomizeFragment fragmentAll = new CustomizeFragment();
		Bundle bundle2 = new Bundle();
		bundle2.putString("type", "");
		bundle2.putString("stockNo", stockNo);
		bundle2.putString("isAttention", isAttention);
		fragmentAll.setArguments(bundle2);
		fragmentsList.add(fragmentAll);
		
		CustomizeFragment fragmentPink = new CustomizeFragment();
		Bundle bundle3 = new Bundle();
		bundle3.putString("type", "精华");
		bundle3.putString("stockNo", stockNo);
		bundle3.putString("isAttention", isAttention);
		fragmentPink.setArguments(bundle3);
		fragmentsList.add(fragmentPink);
		// Each custom page gets the same stockNo and isAttention as the fixed pages; only "type"
		// differs.
		if(listType != null && listType.size() > 0){
			for (int i = 0; i < listType.size(); i++) {
				String type = listType.get(i);
				CustomizeFragment fragment = new CustomizeFragment();
				Bundle bundle = new Bundle();
				bundle.putString("type", type);
				bundle.putString("stockNo", stockNo);
				bundle.putString("isAttention", isAttention);
				fragment.setArguments(bundle);
				fragmentsList.add(fragment);
			}
		}
		// Needs initView to have run; the overridden notifyDataSetChanged makes every existing
		// page report POSITION_NONE, so all are recreated, and setupWithViewPager rebuilds the
		// tabs from getPageTitle.
		if(isShow){
			adapter.notifyDataSetChanged();
			viewPager.setCurrentItem(0);
			tabSliding.setupWithViewPager(viewPager);
		}
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		findViewById(R.id.but_add_customize).setOnClickListener(this);
		viewPager  = (ViewPager) findViewById(R.id.frame_customize_boby);
		adapter = new CustomizeViewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		viewPager.setOffscreenPageLimit(3);
		listType = new ArrayList<String>();
        tabSliding = (TabLayout) findViewById(R.id.tab_sliding);
		tabSliding.setTabMode(TabLayout.MODE_SCROLLABLE);
	}

	@Override
	protected void onStop() {
		// A request cancelled here leaves isLoading true, which onRestart uses to reload.
		RequestManager.cancelAll(TAG);
		if (isLoading) {
			dimissLoading();
		}
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (isLoading) {
			// The flag is cleared first; loadDataFromNet sets it again only if the network check
			// passes and the request is queued.
			isLoading = false;
			loadDataFromNet();
		}
	}

	/**
	 * 设置标题
	 */
	private void setTitleInfo() {
		showBackBtn();
		setBarTitle(getString(R.string.customize_1));
		setTitleBackgroundColor(getResources().getColor(R.color.bg_color));
		setTitleTxtColor(getResources().getColor(R.color.th_color));
		setBackBtnIco(R.drawable.back_icon);
		findViewById(R.id.title_line).setVisibility(View.VISIBLE);
		setBarBackListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 100 matches the request code in onClick; e.g. a returned array {"A","B"} gives
		// bufferType "A,B" and the pages all/精华/A/B.
		if (requestCode == 100
				&& resultCode == Activity.RESULT_OK) {
			String[] arrData = data.getStringArrayExtra("reminderType");
			stockNo = data.getStringExtra("stockno");
			isAttention = data.getStringExtra("stockoption");
			listType.clear();
			for (int i = 0; i < arrData.length; i++) {
				listType.add(arrData[i]);
			}
			setAddType();
			addFragment(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.but_add_customize:
			Intent intentPlus = new Intent(CustomizeActivity.this,CustomNotificationsSetActivity.class);			
			if(bufferType != null && !TextUtils.isEmpty(bufferType.toString())){
				intentPlus.putExtra("someTypes", bufferType.toString());	
			}else{
				intentPlus.putExtra("someTypes", "");
			}
			intentPlus.putExtra("stockNo", stockNo);
			intentPlus.putExtra("isAttention", isAttention);
			startActivityForResult(intentPlus, 100);
			break;
		case R.id.item_reminder:			
			// item_reminder views carry their target page index as an Integer tag.
			viewPager.setCurrentItem((Integer) v.getTag());
			break;
		}
	}
	/**
	 * 从网络加载数据
	 */
	private void loadDataFromNet() {
		// With no network, nothing is queued and isLoading is left unchanged.
		if (Util.isNetType(CustomizeActivity.this) == 0) {
			showCustomToast("当前网络不可用，请检查");
			return;
		}
		showLoading();
		StockRequest req = RequestUtil.createRequest(this, "/User/remindertypes",
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						isLoading = false;
						dimissLoading();
						try {
							String status = json.getString("status");
							// Suffix "001" appends the returned type strings to listType and
							// rebuilds; "002" rebuilds with the current list; any other status
							// only shows a toast and leaves the pages as they are.
							if (status.endsWith("001")) {
								JSONArray jsonArray = json.getJSONArray("data");
								if(jsonArray!=null&&jsonArray.length()>0){
									for (int i = 0; i < jsonArray.length(); i++) {
										String types = jsonArray.getString(i);
										listType.add(types);
									}
									setAddType();
								}															
								addFragment(true);
							} else if(status.endsWith("002")){
								addFragment(true);
							}else {
								showCustomToast("获取定制异常！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						isLoading = false;
						dimissLoading();
					}
				});
		isLoading = true;
		RequestManager.addRequest(req, TAG);
	}
	/**
	 * 拼接用逗号隔开的type
	 */
	private void setAddType(){
		// E.g. ["A","B","C"] gives "A,B,C"; an empty list gives "".
		bufferType = null;
		bufferType = new StringBuffer();
		for (int i = 0; i < listType.size(); i++) {
			if (i == listType.size() - 1) {
				bufferType.append(listType.get(i));
			}else{
				bufferType.append(listType.get(i)+",");
			}					
		}
		LogUtils.d(TAG, "类型："+bufferType.toString());
	}

	public class CustomizeViewPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Number of pending POSITION_NONE answers left after a notifyDataSetChanged.
		 */
		private int mChildCount = 0;
		private FragmentManager fm;
		public CustomizeViewPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Relies on fragmentsList being built in this order: all, 精华, then listType entries.
			return position == 0? "全部" : ( position == 1? "精华" : listType.get(position - 2));
		}

		@Override
		public void notifyDataSetChanged() {
			// Snapshots the page count so the ViewPager's next getItemPosition calls, one per held
			// page, each return POSITION_NONE and force a recreate; after that the default answer
			// applies.
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		public void removeFragments() {
			if(fragmentsList!=null){
				// FragmentPagerAdapter looks up an existing fragment by a tag built from the
				// position, so without this removal, positions would reuse the old fragments; the
				// pending transaction is executed at once so the lookup sees the removal.
				FragmentTransaction ft = fm.beginTransaction();
				for(Fragment f:fragmentsList){
					ft.remove(f);
				}
				ft.commit();
				fm.executePendingTransactions();
			}
			
		}
		@Override
		public Fragment getItem(int position) {

			return fragmentsList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentsList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Page 0 is asked to refresh each time the pager instantiates it.
			if (position == 0) {
				fragmentsList.get(position)
						.setRefreshData();
			}
			return super.instantiateItem(container, position);
		}
	}


}
