/*
 * Shows a paged list of abnormal points related to one stock and category, fetched from the server
 * with the stock number and category name taken from the fragment arguments. After the view is
 * created, the arguments are read, the list is built with a header, and page 1 is requested. Pull
 * gestures then ask for more pages. The response callback appends items and updates hasmore, while
 * the error callback steps the page back. pageid and hasmore are shared between the pull listener
 * and both network callbacks.
 */
package com.cyleza.ui.interactive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyleza.R;
import com.cyleza.adapter.AbnormalListAdapter;
import com.cyleza.data.AbnormalListData;
import com.cyleza.fragment.BaseFragment;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestManager;
import com.cyleza.http.RequestUtil;
import com.cyleza.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RelatedAbnormalFragment extends BaseFragment{

	private View vListHead;

	private String mStockno;

	/**
	 * Sent with every request, so each page holds at most this many items, as far as the server
	 * honours it.
	 */
	private int mPageSize = 10;

	/**
	 * 1-based number of the last requested page. Pull-up increments it before requesting and a
	 * failed request decrements it, so a failed request for page 3 leaves it at 2.
	 */
	private int pageid = 1;

	/**
	 * Set only by a successful response, so it stays false until the first page arrives and
	 * pull-up before then just shows the no-more-data toast.
	 */
	private boolean hasmore;
	private TextView tvAbnormalName;

	private String mAbnormalcateName;

	private PullToRefreshListView lvAbnormalList;

	private AbnormalListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent so it can be attached as the list header in initView, which
		// needs it to exist already.
		vListHead = inflater.inflate(R.layout.abnormal_list_head,null, false);
		return inflater.inflate(R.layout.related_abnormal_fragment, container, false);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initVariable();
		initView(view);
		// The order matters because loadData sends mStockno and mAbnormalcateName, which
		// initVariable must have read first.
		loadData(pageid);
	}

	private void initVariable() {
		mStockno = getArguments().getString("stockno");
		mAbnormalcateName = getArguments().getString("abnormalcatename");
	}

	private void initView(View view) {
		lvAbnormalList = (PullToRefreshListView) view.findViewById(R.id.abnormal_list);
		adapter = new AbnormalListAdapter(getActivity());
		lvAbnormalList.getRefreshableView().addHeaderView(vListHead);
		lvAbnormalList.getRefreshableView().setAdapter(adapter);
		lvAbnormalList.setOnRefreshListener(listener );
		
		tvAbnormalName = (TextView) view.findViewById(R.id.abnormal_name);
	}


	private PullToRefreshBase.OnRefreshListener2<ListView> listener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
			// The header belongs to the ListView, not the adapter, so this counts only loaded
			// items. When items exist, pull-down does not reload; it only ends the spinner after
			// 200 ms.
			if (adapter.getCount() > 0) {
				refreshView.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshView.onRefreshComplete();
					}
				}, 200L);

			} else {
				// Only an empty list restarts from page 1, and hasmore is cleared until the
				// response sets it again.
				pageid = 1;
				hasmore = false;
				loadData(pageid);
			}				


		}

		@Override
		public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
			//上拉查询下一页
			if (hasmore) {
				++pageid;
				loadData(pageid);
			} else {
				// No request is sent here, so nothing else would call onRefreshComplete; it is
				// ended after a short delay instead.
				refreshView.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshView.onRefreshComplete();

					}
				}, 200L);

				showCustomToast("没有更多数据！！");
			}	

		}
	};
	
	/**
	 * The argument shadows the field and is sent as a decimal string.
	 */
	private void loadData(int pageid){
		List<AParameter> parameters = new ArrayList<AParameter>();
		parameters.add(new AParameter("stockno", mStockno));
		parameters.add(new AParameter("pageid", pageid+""));
		parameters.add(new AParameter("pagesize", mPageSize+""));
		parameters.add(new AParameter("abnormalcatename", mAbnormalcateName));
		// Completion of the pull-to-refresh state is left to whichever callback, response or
		// error, runs.
		RequestManager.addRequest(RequestUtil.createRequest(mContext, "/abnormalstocks/relatedabnormalpoints", parameters,responseListener(), error()), "");
	}

	private Response.Listener<JSONObject> responseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				dismissLoading();

				// Items are only ever appended and the adapter is never cleared, so successive
				// pages accumulate in order.
				AbnormalListData data = new AbnormalListData(json);
				if (data != null && data.isSucc()) {
					tvAbnormalName.setText(data.getAbnormalcatename());
					
					hasmore = data.isHasmore();
					List<AbnormalListData.Abnormal> list = data.getAbnormals();
					for (AbnormalListData.Abnormal item : Util.emptyIfNull(list)) {
						adapter.add(item);
					}
				}
				lvAbnormalList.onRefreshComplete();
				
				
			}
		};
	};
	
	protected Response.ErrorListener error() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoading();
				// end the pull-to-refresh state so the list does not keep spinning
				lvAbnormalList.onRefreshComplete();
				// This undoes the increment from onPullUpToRefresh so the next pull-up asks for
				// the same page again. It never goes below 1.
				if (pageid > 1) {
					--pageid;
				}
				if (error instanceof NetworkError) {
					showCustomToast("刷新失败，请检查网络！");
				} else if (error instanceof ServerError) {
					showCustomToast("连接到服务器失败");
				} else if (error instanceof AuthFailureError) {
				} else if (error instanceof ParseError) {
				} else if (error instanceof NoConnectionError) {
				} else if (error instanceof TimeoutError) {
				}
			}
		};
	}
}
