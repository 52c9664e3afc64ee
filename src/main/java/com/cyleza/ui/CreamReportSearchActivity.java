/*
 * Searches research reports by keyword and shows them in a paged pull-to-refresh results list,
 * with a second plain list for typed-in suggestions fed by an auto-complete adapter. Typing
 * non-empty text hides the results and shows the suggestions. goSearch stores the keyword, resets
 * to page 1 and calls loadDataFromNet, whose success handler swaps back to the results list.
 * dealJson parses each page into mResponseList, which the inner adapter draws. pageindex, hasmore
 * and keywords are shared by the search, pull-up paging and the request, so each further page
 * reuses the last keyword.
 */
package com.cyleza.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyleza.R;
import com.cyleza.adapter.AutoAdapter;
import com.cyleza.adapter.CreamSearchArrayAdapter;
import com.cyleza.entity.CreamStudyEntity;
import com.cyleza.entity.StockInfo;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.kayboard.MyKeyboardUtli;
import com.cyleza.utils.CollectionDbUtil;
import com.cyleza.utils.Util;
import com.cyleza.utils.ViewHolderUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreamReportSearchActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	private ListView mListView;
	private PullToRefreshListView pListView;
	private ListView mResponseListView;
	/**
	 * Suggestion rows, handed to the adapter that serves both the search box and mListView.
	 */
	private List<StockInfo> mList = new ArrayList<StockInfo>();
	/**
	 * Parsed report rows for the results list; the inner adapter draws from this list.
	 */
	private List<CreamStudyEntity> mResponseList = new ArrayList<CreamStudyEntity>();
	private AutoCompleteTextView searEdit;
	private CreamSearchArrayAdapter adapter;
	private CreamStudyAdapter mAdapter;
	private CollectionDbUtil dbUtil;

	/**
	 * Next page to request: pull-up raises it before the request, and a failed network check
	 * lowers it back.
	 */
	private int pageindex = 1;
	private int pagesize = 10;
	/**
	 * Value from the last successful response; 0 makes a pull-up show a toast instead of
	 * requesting.
	 */
	private int hasmore = 0;
	/**
	 * Keyword of the current search, resent with every later page.
	 */
	private String keywords;

	private MyKeyboardUtli keyboardUtli;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cream_search);
		dbUtil = new CollectionDbUtil(this);
		initView();
		pListView.setVisibility(View.GONE);
	}

	private void initView() {
		// 搜索结果列表
		pListView = (PullToRefreshListView) findViewById(R.id.plistView);
		pListView.setOnRefreshListener(this);
		mResponseListView = pListView.getRefreshableView();
		mAdapter = new CreamStudyAdapter(this, mResponseList,
				R.layout.cream_study_list_item);
		mResponseListView.setAdapter(mAdapter);
		mResponseListView.setFadingEdgeLength(0);
		mResponseListView.setDivider(null);
		mResponseListView.setDividerHeight(0);
		mResponseListView.setOnItemClickListener(this);

		// 搜索编辑框
		searEdit = (AutoCompleteTextView) findViewById(R.id.searchEdit);
		// 去掉默认的下拉框
		searEdit.setDropDownHeight(0);
		// Binds the keyboard helper to the search box and the keyboard view.
		keyboardUtli = new MyKeyboardUtli(this, searEdit, R.id.chart_keyboard_view);
		keyboardUtli.editTextShowKeyboard();

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.delete).setOnClickListener(this);
		searEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String content = s.toString();
				// Empty text leaves both lists as they are, so clearing the box does not switch
				// views.
				if (!TextUtils.isEmpty(content)) {
					pListView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
			}
		});
		mListView = (ListView) findViewById(R.id.listView);
		// The suggestion adapter is set up only when a network is available at
		// creation time.
		if (Util.isNetType(this) == 0) {
			showCustomToast("当前网络不可用，请检查");
		} else {
			mListView = (ListView) findViewById(R.id.listView);
			adapter = new CreamSearchArrayAdapter(this, R.layout.search_list_item,
					mList);
			searEdit.setAdapter(adapter);
			// Filtering starts only once two characters are typed; the dropdown is hidden, so
			// matches appear in mListView, which shares this adapter.
			searEdit.setThreshold(2);
			mListView.setAdapter(adapter);
			// 点击listview隐藏键盘
			keyboardUtli.ListviewHideKeyboard(mListView);
			if (!keyboardUtli.isShowing()) {//弹出键盘
				keyboardUtli.show();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 返回上个界面
			finish();
			break;
		case R.id.delete:// 清除输入框
			// Setting empty text fires afterTextChanged with empty content, so the visible list
			// does not change.
			searEdit.setText("");
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (keyboardUtli.isShowing()) {//隐藏键盘
			keyboardUtli.hide();
		}
		super.onBackPressed();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// With nothing more to load, the refresh indicator is closed and the toast shown one
		// second later on a new Handler, not inside this callback.
		if (hasmore == 0) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					pListView.onRefreshComplete();
					showCustomToast("没有更多数据");
				}
			}, 1000);
		} else {
			// Example: page 1 shown and hasmore 1 gives pageindex 2, requested with the same
			// keywords; dealJson then appends.
			pageindex = pageindex + 1;
			loadDataFromNet();
		}

	}

	public void goSearch(String keyword) {
		this.keywords = keyword;
		// Back on page 1, so the first non-empty response replaces the old results instead of
		// appending.
		pageindex = 1;
		loadDataFromNet();
	}

	/*************************************************************************
	 * 用volley中自定义的request方法请求网络
	 *************************************************************************/
	private void loadDataFromNet() {
		if (Util.isNetType(this) == 0) {// 网络不可用
			showCustomToast("当前网络不可用，请检查");
			// Undoes the raise made by onPullUpToRefresh, so the next pull asks for the same page;
			// e.g. 3 goes back to 2. Page 1 is never lowered.
			if (pageindex > 1) {
				pageindex--;
			}
			pListView.onRefreshComplete();
		} else {
			if (!isDialogShowIng()) {
				showLoading();
			}
			List<AParameter> prams = new ArrayList<AParameter>();
			// Sent: type 3, the keyword, the page number and a page size of 10.
			prams.add(new AParameter("type", "3"));
			prams.add(new AParameter("keywords", keywords));
			prams.add(new AParameter("pageindex", pageindex + ""));
			prams.add(new AParameter("pagesize", pagesize + ""));
			StockRequest req = RequestUtil.createRequest(this,
					"/abnormalstocks/studylist", prams,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject json) {
							// The results list is shown before parsing, so even a 002 or 003
							// status leaves it visible.
							pListView.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
							pListView.onRefreshComplete();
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
							if (isDialogShowIng()) {
								dimissLoading();
							}
							pListView.onRefreshComplete();
						}
					});
			executeRequest2(req);
		}
	}

	/**
	 * The status suffix picks the branch: 001 loads rows, 002 reports no data, 003 reports an
	 * internal error, and any other suffix does nothing. A missing status or data key throws to
	 * the caller, which only prints it.
	 */
	private void dealJson(JSONObject json) throws JSONException {
		if (json != null) {
			String status = json.getString("status");
			if (!TextUtils.isEmpty(status)) {
				if (status.endsWith("001")) {
					// Stored before the rows are read, so the next pull-up decides from this
					// response.
					hasmore = json.getInt("hasmore");
					JSONArray array = json.getJSONArray("data");
					if (array != null) {
						int length = array.length();
						// Clears only for page 1 with rows; an empty page 1 keeps the old results,
						// and later pages append.
						if (length > 0 && pageindex == 1) {
							clearListData();
						}
						for (int m = 0; m < length; m++) {
							try {
							CreamStudyEntity entity = new CreamStudyEntity();
							JSONObject object = array.getJSONObject(m);
							// getInt and getString throw JSONException on a missing key; that
							// row is skipped and the rest of the page still loads.
							entity.setId(object.getInt("id"));
							entity.setTitle(object.getString("title"));
							entity.setStockno(object.getString("stockno"));
							entity.setStockname(object.getString("stockname"));
							entity.setTime(object.getString("datetime"));
							entity.setUrl(object.getString("url"));
							entity.setHeart(object.getInt("hascollect"));
							mResponseList.add(entity);
							System.out.println("mResponseList.size" + mResponseList.size());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					// Called even when the array is empty.
					mAdapter.notifyDataSetChanged();
				} else if (status.endsWith("002")) {
					// A new search with no hits drops the previous stock's reports, so the
					// "not found" row shows.
					if (pageindex == 1) {
						clearListData();
						mAdapter.notifyDataSetChanged();
					}
					showCustomToast("没有数据");
				} else if (status.endsWith("003")) {
					showCustomToast("系统内部异常");
				}
			}
		}
	}

	/**
	 * Row adapter for results; the count never drops below one so an empty list still shows a
	 * placeholder row.
	 */
	private class CreamStudyAdapter extends AutoAdapter {

		public CreamStudyAdapter(Context context, List<?> list, int resource) {
			super(context, list, resource);
		}

		@Override
		public int getCount() {
			// Example: 0 rows gives a count of 1 (the placeholder), 3 rows gives 3.
			return getList().size() == 0 ? 1 : getList().size();
		}

		@Override
		public void getActualView(int position, View v, ViewHolderUtil.ViewHolder vh) {
			CreamStudyEntity entity = null;
			if (getList() != null && getList().size() > 0) {
				entity = (CreamStudyEntity) getList().get(position);
			}
			// With no rows, position 0 is the placeholder: a not-found title and blank fields.
			if (getList().size() == 0) {
				vh.getTextView(R.id.title).setText("没有找到该股相关信息");
				vh.getTextView(R.id.stockno).setText("");
				vh.getTextView(R.id.stockname).setText("");
				vh.getTextView(R.id.time).setText("");
			}

			if (entity != null) {

				vh.getTextView(R.id.title).setText(entity.getTitle());
				vh.getTextView(R.id.stockno).setText(entity.getStockno());
				vh.getTextView(R.id.stockname).setText(entity.getStockname());
				vh.getTextView(R.id.time).setText(entity.getTime());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View convertView, int position,
			long id) {
		CreamStudyEntity entity = null;
		if (mList != null && mResponseList.size() > 0) {
			// The pull-to-refresh list puts its header at position 0, so tapping the first result
			// (position 1) reads index 0. While the list is empty the placeholder row opens
			// nothing.
			entity = mResponseList.get(position - 1);
		}

		if (entity != null) {
			goToActivity(entity);
		}
	}

	private void goToActivity(CreamStudyEntity entity) {
		Intent intent = new Intent(this, ExampleCreamWebActivity.class);
		intent.putExtra("title", "精华研报");
		intent.putExtra("id", entity.getId());
		// The heart extra holds the value the local collection database returns for this id.
		int heart = dbUtil.findById(entity.getId());
		if (heart == entity.getHeart()) {// 收藏状态与本地一致
			heart = entity.getHeart();
		}
		intent.putExtra("heart", heart);
		intent.putExtra("url", entity.getUrl());
		startActivity(intent);
	}

	/**
	 * Clears in place, keeping the same list object that was handed to the adapter.
	 */
	private void clearListData() {
		if (mResponseList != null && mResponseList.size() > 0) {
			mResponseList.clear();
		}
	}
}
