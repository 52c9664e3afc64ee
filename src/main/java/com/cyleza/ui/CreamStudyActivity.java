/*
 * Shows the full list of research reports, loading ten per page from the same studylist endpoint
 * with empty keyword and stock filters. loadDataFromNet fetches a page and dealJson appends its
 * rows to mList, advancing pageindex after each successful page. A swipe-down, or a return from
 * the report page with RESULT_OK, resets pageindex to 1, and the next non-empty page-1 response
 * replaces the list. onScroll records whether the last row sits at the bottom, and
 * onScrollStateChanged uses that flag with hasmore to fetch the next page.
 */
package com.cyleza.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleza.R;
import com.cyleza.adapter.AutoAdapter;
import com.cyleza.entity.CreamStudyEntity;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.utils.CollectionDbUtil;
import com.cyleza.utils.Util;
import com.cyleza.utils.ViewHolderUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精华研报列表
 */
public class CreamStudyActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
	/**
	 * Its refreshing flag also marks a request in flight, which stops scrolling from starting a
	 * second load.
	 */
	private SwipeRefreshLayout pListView;
	private ListView mListView;
	private CreamStudyAdapter mAdapter;
	private List<CreamStudyEntity> mList = new ArrayList<CreamStudyEntity>();

	/**
	 * Next page to request; raised only after a successful 001 response.
	 */
	private int pageindex = 1;
	private int pagesize = 10;
	/**
	 * Set by onScroll when the last row's bottom meets the list's bottom.
	 */
	private boolean isBottom;
	/**
	 * From the last 001 response; greater than 0 allows loading on scroll.
	 */
	private int hasmore = 0;
	private CollectionDbUtil dbUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.example_more_layout_act);
		dbUtil = new CollectionDbUtil(this);
		initView();
		// Loads page 1 at creation, with the swipe spinner shown.
		loadDataFromNet();
	}

	private void initView() {
		pListView = (SwipeRefreshLayout) findViewById(R.id.example_special_more_refresh);
		mListView = (ListView) findViewById(R.id.example_special_more_listView);
		pListView.setColorSchemeResources(R.color.orange_color);
		pListView.setProgressBackgroundColorSchemeResource(R.color.bg_color);
		pListView.setOnRefreshListener(this);
		mListView.setOnScrollListener(this);
		mAdapter = new CreamStudyAdapter(this, mList,
				R.layout.cream_study_list_item);
		mListView.setAdapter(mAdapter);
		mListView.setFadingEdgeLength(0);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(this);

		findViewById(R.id.back).setOnClickListener(this);

		((TextView) findViewById(R.id.title)).setText("精华研报");
		((ImageView) findViewById(R.id.rightImage))
				.setImageResource(R.drawable.loupe_black_s);
		((TextView) findViewById(R.id.rightWord)).setText("搜索");
		findViewById(R.id.right_image).setOnClickListener(this);
		findViewById(R.id.right_image).setVisibility(View.VISIBLE);
		findViewById(R.id.title_line).setVisibility(View.VISIBLE);
	}

	/**
	 * Fills five sample rows: m = 0, 2, 4 get heart 0 and m = 1, 3 get heart 1.
	 */
	private void initData() {
		for (int m = 0; m < 5; m++) {
			CreamStudyEntity entity = new CreamStudyEntity();
			entity.setId(m);
			entity.setTitle("美克家居定增分析美克家居定增分析美克家居");
			entity.setStockno("300000");
			entity.setStockname("建设银行");
			entity.setTime("2015/05/20");
			if (m % 2 == 0) {
				entity.setHeart(0);
			} else {
				entity.setHeart(1);
			}
			mList.add(entity);
		}
		mAdapter.notifyDataSetChanged();
	}

	/*************************************************************************
	 * 用volley中自定义的request方法请求网络
	 *************************************************************************/
	private void loadDataFromNet() {
		if (Util.isNetType(this) == 0) {//网络不可用
			showCustomToast("当前网络不可用，请检查");
			if (pListView.isRefreshing()) {
				pListView.setRefreshing(false);
			}
		} else {
			// Turning the spinner on here is what onScrollStateChanged checks to avoid overlapping
			// loads.
			if (!pListView.isRefreshing()) {
				pListView.setRefreshing(true);
			}
			final List<AParameter> prams = new ArrayList<AParameter>();
			prams.add(new AParameter("type", "3"));
			// Keyword, customer and stock filters are sent empty so the whole list is returned.
			prams.add(new AParameter("keywords", ""));
			prams.add(new AParameter("customerid", ""));
			prams.add(new AParameter("stockno", ""));
			prams.add(new AParameter("pageindex", pageindex + ""));
			prams.add(new AParameter("pagesize", pagesize + ""));
			StockRequest req = RequestUtil.createRequest(this, "/abnormalstocks/studylist", prams,
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject json) {
									if (pListView.isRefreshing()) {
										pListView.setRefreshing(false);
									}
									if (isDialogShowIng()) {
										dimissLoading();
									}
									try {
										dealJson(json);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									if (pListView.isRefreshing()) {
										pListView.setRefreshing(false);
									}
									if (isDialogShowIng()) {
										dimissLoading();
									}
								}
							});
			executeRequest2(req);
		}
	}

	private void dealJson(JSONObject json) throws JSONException {
		if (json != null) {
			String status = json.getString("status");
			if (!TextUtils.isEmpty(status)) {
				if (status.endsWith("001")) {
					hasmore = json.getInt("hasmore");
					JSONArray array = json.getJSONArray("data");
					if (array != null) {
						int length = array.length();
						// Page 1 with rows replaces the list; an empty page leaves it unchanged,
						// and later pages append.
						if (length > 0 && pageindex == 1) {
							clearListData();
						}
						for (int m = 0; m < length; m++) {
							try {
							CreamStudyEntity entity = new CreamStudyEntity();
							JSONObject object = array.getJSONObject(m);
							entity.setId(object.getInt("id"));
							entity.setTitle(object.getString("title"));
							entity.setStockno(object.getString("stockno"));
							entity.setStockname(object.getString("stockname"));
							entity.setTime(object.getString("datetime"));
							entity.setUrl(object.getString("url"));
							entity.setHeart(object.getInt("hascollect"));
							mList.add(entity);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					mAdapter.notifyDataSetChanged();
					// Advancing only here means a failure or a 002 response requests the same page
					// again; e.g. after page 1 loads, the next scroll asks for page 2.
					pageindex = pageindex + 1;
				} else if (status.endsWith("002")) {
					showCustomToast("没有数据");
				} else if (status.endsWith("003")) {
					showCustomToast("系统内部异常");
				}
			}
		}
	}

	private class CreamStudyAdapter extends AutoAdapter {

		public CreamStudyAdapter(Context context, List<?> list, int resource) {
			super(context, list, resource);
		}

		/**
		 * getCount is not overridden here, so no placeholder row is added for an empty list.
		 */
		@Override
		public void getActualView(int position, View v, ViewHolderUtil.ViewHolder vh) {
			CreamStudyEntity entity = null;
			if (getList() != null && getList().size() > 0) {
				entity = (CreamStudyEntity) getList().get(position);
			}

			if (entity != null) {

				vh.getTextView(R.id.title).setText(entity.getTitle());
				vh.getTextView(R.id.stockno).setText(entity.getStockno());
				vh.getTextView(R.id.stockname)
						.setText(entity.getStockname());
				vh.getTextView(R.id.time).setText(entity.getTime());
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.right_image:
			startActivity(new Intent(this, CreamReportSearchActivity.class));
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View convertView, int position,
			long id) {
		CreamStudyEntity entity = null;
		if (mList != null && mList.size() > 0) {
			// This list has no header row, so the position indexes mList directly.
			entity = mList.get(position);
		}

		if (entity != null) {
			goToActivity(entity);
		}
	}

	private void goToActivity(CreamStudyEntity entity) {
		Intent intent = new Intent(this, ExampleCreamWebActivity.class);
		intent.putExtra("title", "精华研报");
		intent.putExtra("id", entity.getId());
		// The report id is also sent as collectsvalue with collectstype 1, and heart comes from
		// the server's hascollect flag.
		intent.putExtra("collectsvalue", entity.getId());
		intent.putExtra("collectstype", 1);
		intent.putExtra("heart", entity.getHeart());
		intent.putExtra("url", entity.getUrl());
		// Request code 1596 is matched in onActivityResult.
		startActivityForResult(intent, 1596);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK is treated as a sign that the collection state may have changed, so
		// the list reloads from page 1.
		if (requestCode == 1596 && resultCode == RESULT_OK) {
			pageindex = 1;
			loadDataFromNet();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when scrolling stops at the bottom, the server reported more
		// rows and no request is in flight.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isBottom
				&& hasmore > 0 && !pListView.isRefreshing()) {
			loadDataFromNet();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible 5, 5 visible and 10 total give lastItem 10, equal to the total;
		// the bottom check then excludes a last row only partly on screen.
		int lastItem = firstVisibleItem + visibleItemCount;
		this.isBottom = false;
		// 判断是否滚动到底部
		if (lastItem == totalItemCount) {
			View itemview = view.getChildAt(view.getChildCount() - 1);
			if (itemview != null && view.getBottom() == itemview.getBottom()) {
				this.isBottom = true;
			}
		}
	}

	private void clearListData() {
		if (mList != null && mList.size() > 0) {
			mList.clear();
		}
	}

	@Override
	public void onRefresh() {
		// Reset to page 1 so the response replaces the list rather than appending.
		pageindex = 1;
		loadDataFromNet();
	}
}
