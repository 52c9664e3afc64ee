/*
 * Shows a paged list of score entries fetched from the server. Pulling down reloads page one, and
 * scrolling to the bottom loads the next page. getPost is the single fetch path: it turns on the
 * refresh spinner and requests the page held in pageindex. On success it turns each entry into a
 * content/time map, appends it to listData and advances pageindex. The spinner also serves as an
 * in-flight flag, because scroll-triggered loads are skipped while it shows. mHasmore from the
 * latest response decides whether more pages load and whether the adapter shows its footer hint.
 */
package com.cyleza.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleza.R;
import com.cyleza.http.HttpManagerTan;
import com.cyleza.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralActivity extends BaseActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

	private static final String TAG = IntegralActivity.class.getName();
	/**
	 * Next page to request; incremented after each successful response and reset to 1 by
	 * onRefresh, which makes the next response clear listData before appending.
	 */
	private int pageindex = 1;
	private ListView listView;
	private SwipeRefreshLayout refreshListView;
	private HttpManagerTan managerTan;
	private Dialog dialog;
	private List<HashMap<String, Object>> listData;
	/**
	 * Set by onScroll and read by onScrollStateChanged once scrolling stops.
	 */
	private boolean isBottom;
	/**
	 * hasmore from the latest successful response: exactly 1 allows another page load, and any
	 * value above zero shows the footer hint on the last row.
	 */
	private int mHasmore;
	private IntegralAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_layout);
		initTitle();
		initView();
		// initView must run first, because getPost uses refreshListView, managerTan and adapter.
		getPost();
	}

	private void initTitle() {
		((TextView) findViewById(R.id.title)).setText("我的积分");
		findViewById(R.id.leftImage).setOnClickListener(this);
		((TextView) findViewById(R.id.rightText)).setText("积分规则");
		((TextView) findViewById(R.id.rightText)).setTextColor(getResources()
				.getColor(R.color.orange_color));
		findViewById(R.id.rightText).setOnClickListener(this);
		findViewById(R.id.right_text).setVisibility(View.VISIBLE);
		findViewById(R.id.title_line).setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// The rules dialog is built with this activity as its listener, so its OK button also
		// arrives here; any other id, such as the back image, finishes the activity.
		if (v.getId() == R.id.rightText) {
			if (dialog != null) {
				dialog.show();
			}
		} else if (v.getId() == R.id.btn_ok_dialog) {
			if (dialog != null) {
				dialog.dismiss();
			}
		} else {
			finish();
		}
	}

	private void initView() {
		// Built once here and only shown or dismissed later.
		dialog = showWarmingDialog(getString(R.string.integral_1), "确定", this,
				false);
		listData = new ArrayList<HashMap<String, Object>>();
		managerTan = HttpManagerTan.getHttpManagerTan();
		refreshListView = (SwipeRefreshLayout) findViewById(R.id.ls_integral_refresh);
		refreshListView.setColorSchemeResources(R.color.orange_color);
		refreshListView
				.setProgressBackgroundColorSchemeResource(R.color.bg_color);
		listView = (ListView) findViewById(R.id.ls_integral_list);
		refreshListView.setOnRefreshListener(this);
		listView.setDividerHeight(0);
		listView.setOnScrollListener(this);
		adapter = new IntegralAdapter();
		listView.setAdapter(adapter);
	}

	private void getPost(){
		// Showing the spinner before sending marks a request as in flight, so onScrollStateChanged
		// will not start a second page load meanwhile.
		if (!refreshListView.isRefreshing()) {
			refreshListView.setRefreshing(true);
		}
		// A false return means the request was never sent, so a toast is shown and the spinner is
		// stopped.
		if (!managerTan.postAccountscore(this, pageindex,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						if (refreshListView.isRefreshing()) {
							refreshListView.setRefreshing(false);
						}
						try {
							// Any status ending in "001" counts as success; otherwise a toast is
							// shown, and listData and pageindex stay as they were. A JSONException
							// is only printed, which also leaves the list unchanged.
							if (json.getString("status").endsWith("001")) {
								mHasmore = json.getInt("hasmore");
								// Clearing only for page 1 lets a refresh replace the list while
								// later pages append; the old rows stay visible until the response
								// arrives.
								if (pageindex == 1) {
									listData.clear();
								}

								JSONArray jsonArray = json
										.getJSONArray("data");
								if (jsonArray != null && jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject object = jsonArray
												.getJSONObject(i);
										HashMap<String, Object> hashMap = new HashMap<String, Object>();
										String content;
										int score = object.getInt("score");
										if(object.getInt("score")>0){
											content = object.getString("content") + "　<font color='#f1693a'>+"
													+ score + "</font>";
										}else{
											content = object.getString("content") + "　" +score;
										}
										hashMap.put(
												"content",
												content);
										hashMap.put("time",
												object.get("time"));
										listData.add(hashMap);
									}
								}
								// Advances even when the data array is empty.
								pageindex++;
								adapter.notifyDataSetChanged();
							} else {
								showCustomToast("积分列表请求失败！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						showCustomToast(R.string.NET_NOT_TEXT);
						if (refreshListView.isRefreshing()) {
							refreshListView.setRefreshing(false);
						}
					}
				})) {
			showCustomToast(R.string.NET_NOT_TEXT);
			if (refreshListView.isRefreshing()) {
				refreshListView.setRefreshing(false);
			}
		}
	}

	/**
	 * Reads listData directly and is redrawn by notifyDataSetChanged after each successful page.
	 */
	private class IntegralAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listData == null ? 0 : listData.size();
		}

		@Override
		public HashMap<String, Object> getItem(int position) {
			return (listData != null) ? listData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(IntegralActivity.this)
						.inflate(R.layout.item_integral_layout, parent, false);
			}
			HashMap<String, Object> map = listData.get(position);
			TextView tvDate = (TextView) convertView
					.findViewById(R.id.integral_date);
			TextView tvContent = (TextView) convertView
					.findViewById(R.id.integral_content);
			// String.valueOf turns a missing key into "null" rather than an empty string, so the
			// "无时间" branch is taken only for an empty time value.
			String date = String.valueOf(map.get("time"));
			String content = String.valueOf(map.get("content"));
			if (!TextUtils.isEmpty(date)) {
				tvDate.setText(Util.dealTimeYMD2(date));
			} else {
				tvDate.setText("无时间");
			}
			tvContent.setText(Html.fromHtml(content));
			/**显示底部提示*/
			if (mHasmore > 0) {
				// Rows are recycled, so the hint is explicitly hidden on every row except the
				// last, where it shows only when mHasmore > 0.
				if (listData.size() - 1 == position) {
					convertView.findViewById(R.id.tv_clew_not_coer_data).setVisibility(View.VISIBLE);
				} else {
					convertView.findViewById(R.id.tv_clew_not_coer_data).setVisibility(View.GONE);		
				}
			} else {
				convertView.findViewById(R.id.tv_clew_not_coer_data).setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			// Loads the next page only when scrolling has stopped, the list sits at its bottom and
			// the server reported hasmore == 1.
			if (isBottom && mHasmore == 1) {
				if (!refreshListView.isRefreshing()) {
					getPost();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible 10, 5 visible, total 15 gives lastItem 15, so the last row is on
		// screen. Then comparing its bottom with the list's bottom confirms it is fully shown.
		// isBottom is reset on every call.
		int lastItem = firstVisibleItem + visibleItemCount;
		isBottom = false;
		if (lastItem == totalItemCount) {
			View itemview = view.getChildAt(view.getChildCount() - 1);
			if (itemview != null && view.getBottom() == itemview.getBottom()) {
				isBottom = true;
			}
		}
	}

	/** 下拉刷新添加数据 */
	@Override
	public void onRefresh() {
		// Resetting to page 1 makes the response clear listData before the new rows are added.
		pageindex = 1;
		getPost();
	}

}
