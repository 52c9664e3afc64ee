/*
 * Shows a paged, pull-to-refresh list of entries for one stock, fetched from
 * "/abnormalstocks/studylist", and opens a web screen for a tapped entry. onViewCreated binds the
 * list to an adapter that shares mList and then loads page 1. A pull-down resets pageindex to 1,
 * and a pull-up advances it only when the last reply set hasmore to 1. loadDataFromNet sends the
 * request and dealJson parses the reply, clearing mList on page 1 so that later pages append.
 * pageindex, hasmore and mList are shared between the refresh callbacks and the response
 * listeners; a failed or skipped request rolls pageindex back so the next pull-up asks for the
 * same page again.
 */
package com.cyleza.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyleza.R;
import com.cyleza.adapter.AutoAdapter;
import com.cyleza.entity.RefrenceEntity;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestManager;
import com.cyleza.http.RequestUtil;
import com.cyleza.ui.EveryDayFragmentActivity;
import com.cyleza.ui.ExampleCreamWebActivity;
import com.cyleza.utils.Util;
import com.cyleza.utils.ViewHolderUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefrenceFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private String stockno, stockname;
	private PullToRefreshListView pListView;
	private ListView mListView;
	private RefrenceAdapter mAdapter;
	private TextView tipView;
	private int layout_item_id = R.layout.refrence_list_item;

	private List<RefrenceEntity> mList = new ArrayList<RefrenceEntity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with an arguments Bundle; with none, getArguments() returns
		// null and this line throws NullPointerException. stockno is sent with every request.
		stockno = getArguments().getString("stockno");
		stockname = getArguments().getString("stockname");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.new_main_pull, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		pListView = (PullToRefreshListView) view.findViewById(R.id.pListView);
		pListView.setOnRefreshListener(this);
		mListView = pListView.getRefreshableView();
		// The adapter is given mList itself, so every change dealJson makes to mList shows after
		// notifyDataSetChanged.
		mAdapter = new RefrenceAdapter(this.getActivity(), mList,
				layout_item_id);
		mListView.setAdapter(mAdapter);
		mListView.setFadingEdgeLength(0);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(this);
		tipView = (TextView) view.findViewById(R.id.tipView);
		// The tip text is set once here, and dealJson only toggles its visibility.
		tipView.setText("该股暂无快评解读");
		// The first load runs with pageindex at its initial value of 1.
		loadDataFromNet();
	}

	/**
	 * Builds ten fixed sample entries with ids 0 to 9; even ids get heart 1 and odd ids get heart
	 * 0.
	 */
	private void initData() {
		for (int m = 0; m < 10; m++) {
			RefrenceEntity entity = new RefrenceEntity();
			entity.setId(m);
			entity.setTitle("十大股东异常");
			entity.setDesprition("美克家居定增分析美克家居定增分析美克家居定增分析美克家居定增分析美克家居定增分析");
			entity.setType("定向增发");
			entity.setTime("2015-05-19");
			if (m % 2 == 0) {
				entity.setHeart(1);
			} else {
				entity.setHeart(0);
			}
			mList.add(entity);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * pageindex starts at 1. hasmore starts at 0, so a pull-up sends no request until a reply has
	 * set it to 1.
	 */
	private int pageindex = 1, pagesize = 10;
	private int hasmore = 0;

	private void loadDataFromNet() {
		// With no network no request is sent, so a page advance from a pull-up is undone and the
		// pull indicator is closed after a short delay.
		if (Util.isNetType(mContext) == 0) {
			if (pageindex > 1) {
				pageindex--;
			}
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					pListView.onRefreshComplete();
				}
			}, 300);
			((EveryDayFragmentActivity) this.getActivity())
					.showCustomToast("当前网络不可用，请检查");
		} else {
			List<AParameter> prams = new ArrayList<AParameter>();
			// keywords and customerid are sent as empty strings. Page numbers go as decimal text,
			// so pageindex 3 is sent as "3".
			prams.add(new AParameter("type", "1"));
			prams.add(new AParameter("keywords", ""));
			prams.add(new AParameter("customerid", ""));
			prams.add(new AParameter("stockno", stockno));
			prams.add(new AParameter("pageindex", "" + pageindex));
			prams.add(new AParameter("pagesize", "" + pagesize));
			RequestManager.addRequest(RequestUtil
					.createRequest(mContext, "/abnormalstocks/studylist", prams,
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject json) {
									// The refresh indicator is ended before parsing, so a parse
									// failure still stops the spinner. The error listener also
									// stops it and undoes a page advance.
									pListView.onRefreshComplete();
									try {
										dealJson(json);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									pListView.onRefreshComplete();
									// Undoes the pull-up's advance, so with pageindex 3 a failed
									// request sets it back to 2 and the next pull-up asks for page
									// 3 again.
									if (pageindex > 1) {
										pageindex--;
									}
								}
							}), null);
		}
	}

	/**
	 * Status is matched on its suffix: "001" means data, "002" means no data, and "003" means a
	 * server error. Any other status is ignored. A row with a missing key is skipped; any other
	 * missing key throws JSONException, which the caller logs and drops.
	 */
	private void dealJson(JSONObject json) throws JSONException {
		if (json != null) {
			String status = json.getString("status");
			if (!TextUtils.isEmpty(status)) {
				if (status.endsWith("001")) {
					// On page 1 the old rows are dropped before the new ones are added, so a
					// pull-down replaces the list instead of appending to it.
					if (pageindex == 1) {
						clearListData();
					}
					// The stored hasmore decides whether the next pull-up sends a request.
					hasmore = json.getInt("hasmore");
					JSONArray array = json.getJSONArray("data");
					if (array != null && array.length() > 0) {
						RefrenceEntity entity = null;
						int length = array.length();
						for (int m = 0; m < length; m++) {
							try {
							// setHeart is the last setter and mList.add comes after it, so a row
							// that throws part way through is never added half-filled.
							entity = new RefrenceEntity();
							JSONObject object = array.getJSONObject(m);
							entity.setId(object.getInt("id"));
							entity.setTitle(object.getString("title"));
							entity.setDesprition(object.getString("content"));
							entity.setType(object.getString("type"));
							entity.setTime(object.getString("datetime"));
							entity.setUrl(object.getString("url"));
							entity.setHeart(object.getInt("hascollect"));
							mList.add(entity);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Any non-empty page hides the empty-list tip.
						tipView.setVisibility(View.GONE);
					} else {
						// An empty data array shows the tip on page 1; on a later page a toast is
						// shown instead and the rows already loaded stay.
						if (pageindex == 1) {
							tipView.setVisibility(View.VISIBLE);
						} else {
							((EveryDayFragmentActivity) this.getActivity())
									.showCustomToast("没有更多的数据啦");
						}
					}
					// Called even for an empty page, so a list cleared on page 1 is redrawn empty.
					mAdapter.notifyDataSetChanged();
				} else if (status.endsWith("002")) {
					if (pageindex == 1) {
						tipView.setVisibility(View.VISIBLE);
					} else {
						((EveryDayFragmentActivity) this.getActivity())
								.showCustomToast("没有更多的数据啦");
					}
				} else if (status.endsWith("003")) {
					((EveryDayFragmentActivity) this.getActivity())
							.showCustomToast("系统内部异常");
				}
			}
		}
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		pageindex = 1;
		loadDataFromNet();
	}

	@Override
	public void onPullUpToRefresh(
			final PullToRefreshBase<ListView> refreshView) {
		// Example: if the last reply had hasmore 1 and pageindex is 2, it becomes 3 and page 3 is
		// requested; otherwise only the indicator is closed and a toast is shown.
		if (hasmore == 1) {
			pageindex++;
			loadDataFromNet();
		} else {
			// No request is sent here; the indicator is closed and the toast shown from a Runnable
			// posted 300 ms later.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshView.onRefreshComplete();
					((EveryDayFragmentActivity) RefrenceFragment.this
							.getActivity())
							.showCustomToast("没有更多的数据啦");
				}
			}, 300);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View convertView,
                            int position, long id) {
		RefrenceEntity entity = null;
		if (mList != null && mList.size() > 0) {
			// position counts the pull-to-refresh header row
			entity = mList.get(position - 1);
		}
		if (entity != null) {
			goToActivity(entity);
		}
	}

	private void goToActivity(RefrenceEntity entity) {
		Intent intent = new Intent(mContext, ExampleCreamWebActivity.class);
		// The entry id is sent both as "id" and as "collectsvalue", and its heart value as
		// "heart".
		intent.putExtra("title", "参考案列");
		intent.putExtra("id", entity.getId());
		intent.putExtra("heart", entity.getHeart());
		intent.putExtra("collectsvalue", entity.getId());
		intent.putExtra("url", entity.getUrl());
		startActivity(intent);
	}

	private class RefrenceAdapter extends AutoAdapter {
		public RefrenceAdapter(Context context, List<?> list, int layoutId) {
			super(context, list, layoutId);
		}

		@Override
		public void getActualView(int position, View v, ViewHolderUtil.ViewHolder vh) {
			RefrenceEntity entity = null;
			// The position indexes the list directly, with no header offset, unlike onItemClick.
			if (getList() != null && getList().size() > 0) {
				entity = (RefrenceEntity) getList().get(position);
			}
			if (entity != null) {
				vh.getTextView(R.id.title).setText(entity.getTitle());
				vh.getTextView(R.id.content).setText(entity.getDesprition());
				vh.getTextView(R.id.type).setText(entity.getType());
				vh.getTextView(R.id.time).setText(entity.getTime());
			}
		}
	}

	/**
	 * Clears the list in place, because the adapter holds this same list object and would not see
	 * a new one.
	 */
	private void clearListData() {
		if (mList != null && mList.size() > 0) {
			mList.clear();
		}
	}
}
