/*
 * Shows a pull-to-refresh, page-by-page list of stocks for the user id taken from the hosting
 * PersonalDetailActivity on attach, fetched from /User/personstock. A visibility hint schedules a
 * check 300 ms later that loads page 1 only once initView has built the views and the list is
 * still empty. Pull-to-refresh restarts at page 1. Stopping a scroll at the bottom requests the
 * next page while hasmore is 1 and the refresh spinner, which serves as the busy flag, is off.
 * dealJson turns each response into PersonalStockBean rows, advances pageindex on success and
 * switches between the list and the empty-data view.
 */
package com.cyleza.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.adapter.PersonalStockAdapter;
import com.cyleza.data.PersonalStockBean;
import com.cyleza.http.AParameter;
import com.cyleza.http.ApiResponseInterface;
import com.cyleza.http.OkHttpRequestManager;
import com.cyleza.http.OkHttpRequestUtil;
import com.cyleza.ui.EveryDayFragmentActivity;
import com.cyleza.ui.PersonalDetailActivity;
import com.cyleza.utils.Util;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalStockFragemt extends BaseFragment implements
         SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private PersonalDetailActivity personalDeatail;
	private SwipeRefreshLayout refresh;
	private ListView listView;
	private List<PersonalStockBean> list;
	private PersonalStockAdapter adapter;
	/**
	 * Next 1-based page to request; each success response increments it, so after two loaded pages
	 * it is 3.
	 */
	private int pageindex = 1;
	private int pagesize = 15;
	private String userid;
	private static final String TAG = PersonalStockFragemt.class.getName();
	private boolean isBottom;
	private int hasmore = 0;

	private TextView noData;

	private boolean isHint;
	/**
	 * Becomes true only at the end of initView, which keeps the delayed runnable from reading list
	 * while it is still null.
	 */
	private boolean isShowView;
	private Handler handler = new Handler();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws if the host is not a PersonalDetailActivity, and userid is copied only
		// this once.
		personalDeatail = (PersonalDetailActivity) activity;
		userid = personalDeatail.userid;
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isHint = isVisibleToUser;
		// Cancelling the pending check first means that when hints arrive in quick succession,
		// only the last one within 300 ms runs.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 300);
	}

	// 当页面被选中时才加载数据
	Runnable runnable = new Runnable() {
		public void run() {
			if (isHint && isShowView) {
				// An empty list means nothing is loaded yet, so page 1 is fetched; otherwise the
				// loaded rows are only redrawn.
				if (list.size() <= 0) {
					pageindex = 1;
					requestData();
				} else {
					adapter.notifyDataSetChanged();
				}

			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.personal_fragment_activity,container,false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		noData = (TextView) getView().findViewById(R.id.not_data);
		refresh = (SwipeRefreshLayout) getView().findViewById(R.id.personal_refresh);
		refresh.setColorSchemeResources(R.color.orange_color);
		refresh.setProgressBackgroundColorSchemeResource(R.color.bg_color);
		refresh.setOnRefreshListener(this);

		list = new ArrayList<PersonalStockBean>();
		listView = (ListView) getView().findViewById(R.id.personal_view);
		adapter = new PersonalStockAdapter(getActivity(), list);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);

		isShowView = true;
	}

	private void requestData() {
		// A network type of 0 sends nothing and leaves pageindex unchanged; the spinner is stopped
		// so a pull-to-refresh ends.
		if (Util.isNetType(getActivity()) == 0) {
			if(refresh.isRefreshing()){
				refresh.setRefreshing(false);
			}
			showCustomToast("当前网络不可用，请检查");
		}else{
			// The spinner on marks a request in flight for onScrollStateChanged; dealJson and
			// onError turn it off.
			if(!refresh.isRefreshing()){
				refresh.setRefreshing(true);
			}
			List<AParameter> prams = new ArrayList<AParameter>();
			prams.add(new AParameter("userid", String.valueOf(userid)));
			prams.add(new AParameter("pageindex", String.valueOf(pageindex)));
			prams.add(new AParameter("pagesize", String.valueOf(pagesize)));

			Request request = OkHttpRequestUtil.getOkHttpRequest(getActivity(),
					prams, "/User/personstock", TAG);
			OkHttpRequestManager.addRequest(request, new ApiResponseInterface() {

				@Override
				public void onResponse(JSONObject json) {

					try {
						dealJson(json);
					} catch (JSONException e) {
						// A parse failure is only logged. Rows added before the bad entry stay in
						// list without a notifyDataSetChanged call here, and pageindex does not
						// advance.
						e.printStackTrace();
					}

				}

				@Override
				public void onError(Request request) {
					if(refresh.isRefreshing()){
						refresh.setRefreshing(false);
					}
				}
			});
		}
	}

	protected void dealJson(JSONObject json) throws JSONException {
		// Stopped before parsing so the spinner ends even when a field is missing.
		if(refresh.isRefreshing()){
			refresh.setRefreshing(false);
		}

		if (null != json) {
			String status = json.getString("status");
			if (!TextUtils.isEmpty(status)) {
				// "001" carries data; "002" (which empties the list on page 1) and any other status
				// swap an empty list for the empty-data view, the latter with an error toast.
				if(status.endsWith("001")){
					if(pageindex == 1){
						list.clear();
					}
					// A missing hasmore or data key throws here, after a page-1 list has already
					// been cleared.
					hasmore = json.getInt("hasmore");
					adapter.setHasmore(hasmore);
					JSONArray array = json.getJSONArray("data");
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							PersonalStockBean bean = new PersonalStockBean();
							JSONObject object = array.getJSONObject(i);
							// All five keys must be present, since getString throws on a missing
							// key; price values are kept as strings.
							bean.setStockname(object.getString("stockname"));
							bean.setStockno(object.getString("stockno"));
							bean.setNowprice(object.getString("nowprice"));
							bean.setPriceratio(object.getString("priceratio"));
							bean.setTime(object.getString("time"));

							list.add(bean);
						}
					}
					// Advanced even when data is empty, so an empty page 2 still moves pageindex
					// to 3.
					pageindex++;
					adapter.notifyDataSetChanged();
					// The list is shown for every success response, even one whose data array is
					// empty.
					setNotData(false);
				}else if(status.endsWith("002")){
					// A page 1 with no data empties the list, as a 001 page 1 replaces it.
					if(pageindex == 1){
						list.clear();
						adapter.notifyDataSetChanged();
					}
					// On a later page the loaded rows stay and the list remains visible; the
					// empty-data view appears only when nothing is loaded.
					setNotData(list.isEmpty());
				}else{
					showCustomToast("网络异常");
					setNotData(list.isEmpty());
				}
			}
		}
	}
	/**
	 * 设置暂无数据
	 */
	private void setNotData(boolean isNot){
		if(isNot){
			// Hiding the SwipeRefreshLayout also means pull-to-refresh cannot be used while the
			// empty-data view shows.
			refresh.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		}else{
			refresh.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page is requested only when scrolling stops at the bottom, hasmore is 1 and no
		// request is in flight.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isBottom){
			if(hasmore==1 && !refresh.isRefreshing()){
				requestData();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		int lastItem = firstVisibleItem + visibleItemCount;
		// Reset on each scroll event and set only when the last item is visible and its bottom
		// edge equals view.getBottom(); for example, 10 + 5 visible rows against a total of 15.
		isBottom = false;
		if (lastItem == totalItemCount){
			View itemview = view.getChildAt(view.getChildCount() - 1);
			if (itemview != null && view.getBottom() == itemview.getBottom()) {
				isBottom = true;
			}
		}
	}

	@Override
	public void onRefresh() {
		// Page 1 makes the response replace the list rather than append to it.
		pageindex = 1;
		requestData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		PersonalStockBean bean = list.get(position);
		Intent intent = new Intent(mContext, EveryDayFragmentActivity.class);
		intent.putExtra("stockno", bean.getStockno());
		intent.putExtra("stockname", bean.getStockname());
		// Only the stock number and name are passed, with currentindex fixed at 0.
		intent.putExtra("currentindex", 0);
		startActivity(intent);
	}
}
