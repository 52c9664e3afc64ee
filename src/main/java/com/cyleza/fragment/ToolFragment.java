/*
 * Shows one type of tool-box records in a pull-to-refresh list, loaded page by page; the integer
 * from the fragment arguments picks which JSON fields become each ToolBoxBean. A load starts from
 * a refresh gesture, from onResume when the host's interface asks for one, or from a delayed
 * visibility check, and idle scrolling at the bottom fetches the next page. Each request carries
 * the current page plus filter values from the host's ToolBoxInterface, and dealJson fills list,
 * advances pageindex and stops the spinner. pageindex, mHasmore and list are shared by all these
 * paths, and the delayed check waits for isShowView, which initView sets last.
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
import com.cyleza.adapter.ToolBoxAdapter;
import com.cyleza.data.ToolBoxBean;
import com.cyleza.http.AParameter;
import com.cyleza.http.ApiResponseInterface;
import com.cyleza.http.OkHttpRequestManager;
import com.cyleza.http.OkHttpRequestUtil;
import com.cyleza.http.RequestManager;
import com.cyleza.ui.AbnormalidWebActivity;
import com.cyleza.ui.ToolBoxActivity;
import com.cyleza.ui.ToolBoxInterface;
import com.cyleza.utils.Util;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener,AbsListView.OnScrollListener {

	private static final String TAG = ToolFragment.class.getName();

	/**
	 * Host activity; dealJson clears its isRefresh flag on every response.
	 */
	private ToolBoxActivity toolBox;
	/**
	 * Supplies the request filters (data type, stock number, date range) and the refresh decision
	 * used in onResume.
	 */
	private ToolBoxInterface toolInterface;
	
	private int type= 0;////页面类型(0:股票增减持 1:限售解禁	2:异常点提醒 3:异常点资讯)
	
	private TextView notData;
	private SwipeRefreshLayout refresh;
	private ListView listView;
	private ToolBoxAdapter adapter;
	private List<ToolBoxBean> list;
	
	private int pageindex = 1; //当前页码
	private int pagesize =16;//每页记录数
	/**
	 * Copied from "hasmore" on every successful response and passed to the adapter; the next page
	 * is only requested when it equals 1.
	 */
	private int mHasmore;// 是否还有更多数据(1:有)

	/**
	 * Recomputed on every onScroll call and read when scrolling stops.
	 */
	private boolean isBottom;
	/**
	 * Stays false until initView has created list and adapter, so the delayed runnable cannot
	 * touch them earlier.
	 */
	private boolean isShowView;
	private  boolean isHint;
	/**
	 * Overwritten by each type 2 or 3 row, so after a page it holds the url of that page's last
	 * row.
	 */
	private String url;
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this fragment can only be attached to a ToolBoxActivity, and the
		// arguments must be present or getInt cannot be called.
		toolBox = (ToolBoxActivity) activity;
		type = getArguments().getInt("type");
		toolInterface = toolBox.toolInterface();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tool_fragment_layout, container,
				false);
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
	
	private Handler handler = new Handler();
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isHint =isVisibleToUser;
		// Removing the pending check before reposting means several visibility changes within 300
		// ms give one check that sees only the latest isHint.
		handler.removeCallbacks( runnable);
		handler.postDelayed(runnable, 300);
	}
	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (isHint && isShowView) {
				// A page that already has rows is only redrawn; only an empty list triggers a
				// fresh load from page 1.
				if (list.size()>0) {
					adapter.notifyDataSetChanged();
				}else {
					pageindex = 1;
					loadDataFromNet();
				}
			}
		}
	};
	

	private void initView() {
		notData = (TextView) getView().findViewById(R.id.not_data);
		refresh = (SwipeRefreshLayout) getView().findViewById(R.id.toolkit_refresh);
		refresh.setColorSchemeResources(R.color.orange_color);
		refresh.setProgressBackgroundColorSchemeResource(R.color.bg_color);
		refresh.setOnRefreshListener(this);
		
		listView = (ListView) getView().findViewById(R.id.toolkit_view);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setOnScrollListener(this);
		list = new ArrayList<ToolBoxBean>();
		// The adapter holds this same list object, so rows added in dealJson appear after
		// notifyDataSetChanged.
		adapter = new ToolBoxAdapter(getActivity(),list,type);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		isShowView =true;
	}
	
	private void loadDataFromNet() {
		// A network type of 0 means no request is sent; the spinner is stopped and a toast is
		// shown instead.
		if (Util.isNetType(getActivity()) == 0) {
			if (refresh != null) {
				refresh.setRefreshing(false);
			}
			showCustomToast("当前网络不可用，请检查");
		} else {
			// The spinner stays on for the whole request, and onScrollStateChanged checks it so a
			// second page load cannot start meanwhile.
			if (!refresh.isRefreshing()) {
				refresh.setRefreshing(true);
			}			
			List<AParameter> prams = new ArrayList<AParameter>();
			prams.add(new AParameter("type", String.valueOf(type)));
			prams.add(new AParameter("pageindex", String.valueOf(pageindex)));
			prams.add(new AParameter("pagesize", String.valueOf(pagesize)));
			prams.add(new AParameter("datatype", toolInterface.someTypes()));
			prams.add(new AParameter("stockno", toolInterface.stockNo()));
			prams.add(new AParameter("starttime", toolInterface.startDate()));
			prams.add(new AParameter("endtime", toolInterface.lastDate()));
			// Tagging the request with TAG lets onStop cancel it through
			// OkHttpRequestManager.cancelAll(TAG).
			Request request = OkHttpRequestUtil.getOkHttpRequest(getActivity(), prams,"/User/toolbox", TAG);
			OkHttpRequestManager.addRequest(request, new ApiResponseInterface() {
				
				@Override
				public void onResponse(JSONObject json) {
					try {
						// A missing or mistyped field throws JSONException, which is only printed
						// and ends dealJson at that point.
						dealJson(json,type);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
				}
				
				@Override
				public void onError(Request request) {
					// pageindex is not advanced here, so the next load asks for the same page
					// again.
					if (refresh.isRefreshing()) {
						refresh.setRefreshing(false);
					}
				}
			
			});
		}
	}
	
	/**
	 * json is null when the body was not valid JSON; then only the spinner is stopped.
	 */
	private void dealJson(JSONObject json,int type) throws JSONException{
		this.toolBox.isRefresh = false;
		if (json!=null) {
			String status = json.getString("status");
			if (!TextUtils.isEmpty(status)) {
				// Only the suffix of status is compared, so any code ending in "001" counts as
				// success.
				if (status.endsWith("001")) {
					setNotData(false);
					// Page 1 means a fresh load, so old rows are replaced; later pages are
					// appended.
					if (pageindex == 1) {
						list.clear();
					}
					mHasmore = json.getInt("hasmore");
					adapter.setHasmore(mHasmore);
					JSONArray jsonArray;
					if (type == 0) {//增减持
						jsonArray = json.getJSONArray("data");
						if (jsonArray!=null && jsonArray.length()>0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								ToolBoxBean tool = new ToolBoxBean();
								JSONObject object = jsonArray.getJSONObject(i);
								tool.setStockno(object.getString("stockno"));
								tool.setStockname(object.getString("stockname"));
								tool.setShareholdernum(object.getInt("shareholdernum"));
								tool.setGrowth(object.getString("growth"));
								tool.setEnddate(object.getString("enddate"));
								// The flag alternates by index within each page: i=0 false, i=1
								// true, i=2 false; with pagesize 16 every full page ends on true,
								// so the next page's false continues the pattern.
								if (i%2==0) {
									tool.setTag(false);
								}else {
									tool.setTag(true);
								}
							list.add(tool);
							}
						}else {
							// An empty array on any page, including a later one, hides the list
							// and shows the no-data text.
							setNotData(true);
						}
					}
					if (type == 1) {//限制解禁
						jsonArray = json.getJSONArray("data");
						if (jsonArray!=null && jsonArray.length()>0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								ToolBoxBean tool = new ToolBoxBean();
								JSONObject object = jsonArray.getJSONObject(i);
								tool.setStockno(object.getString("stockno"));
								tool.setStockname(object.getString("stockname"));
								// Only newsharel is trimmed; the other fields are stored as
								// received.
								tool.setNewsharel(object.getString("newsharel").trim());
								tool.setRatiotototal(object.getString("ratiotototal"));
								tool.setStartdate(object.getString("startdate"));
								if (i%2==0) {
									tool.setTag(false);
								}else {
									tool.setTag(true);
								}
							list.add(tool);
							}
						}else {
							setNotData(true);
						}
					}
					if (type == 2) {//异常点提醒
						jsonArray = json.getJSONArray("data");
						if (jsonArray!=null && jsonArray.length()>0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								ToolBoxBean tool = new ToolBoxBean();
								JSONObject object = jsonArray.getJSONObject(i);
								tool.setStockno(object.getString("stockno"));
								tool.setStockname(object.getString("stockname"));
								tool.setStatus(object.getString("status"));
								tool.setPrice(object.getString("price"));
								tool.setRate(object.getString("rate"));
								tool.setDatestatus(object.getString("datestatus"));
								tool.setUrl(object.getString("url"));
								url = object.getString("url");
								if (i%2==0) {
									tool.setTag(false);
								}else {
									tool.setTag(true);
								}
							list.add(tool);
							}
						}else {
							setNotData(true);
						}
					}
					if (type == 3) {//异常点资讯
						jsonArray = json.getJSONArray("data");
						if (jsonArray!=null && jsonArray.length()>0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								ToolBoxBean tool = new ToolBoxBean();
								JSONObject object = jsonArray.getJSONObject(i);
								tool.setStockno(object.getString("stockno"));
								tool.setStockname(object.getString("stockname"));
								tool.setDatatype(object.getString("datatype"));
								tool.setTitle(object.getString("title"));
								tool.setReportdate(object.getString("reportdate"));
								tool.setUrl(object.getString("url"));
								url = object.getString("url");

								if (i%2==0) {
									tool.setTag(false);
									}else {
										tool.setTag(true);
									}
								list.add(tool);
								}
							}else {
							setNotData(true);
							}
						}				
					// Advanced after every successful response, even an empty one: the first load
					// sends page 1 and leaves 2, so the next bottom scroll sends page 2.
					pageindex++;
					adapter.notifyDataSetChanged();
				}else if (status.endsWith("002")) {//没有更多了
					setNotData(true);
				}else {
					setNotData(true);
				}
			}
		}
		if (refresh.isRefreshing()) {
			refresh.setRefreshing(false);
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Coming back to the fragment reloads from page 1 only when the host says so; otherwise
		// the current rows are kept.
		if (toolInterface.isRefreshView()) {
			pageindex = 1;
			loadDataFromNet();
		}
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		// Stopping cancels requests tagged with TAG in both request managers.
		RequestManager.cancelAll(TAG);
		OkHttpRequestManager.cancelAll(TAG);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is used directly as the list index, which matches only while the list has no
		// header rows.
		ToolBoxBean tool = list.get(position);
		// Only types 2 and 3 carry a url; taps on rows of types 0 and 1 do nothing.
		if (type == 2 || type == 3) {
			if (!TextUtils.isEmpty(tool.getUrl())) {
				Intent intent = new Intent(getActivity(), AbnormalidWebActivity.class);
				if (type == 2 ) {
					intent.putExtra("title", tool.getStockname()+"\t\t定向增发");
				}else {
					intent.putExtra("title", tool.getStockname()+"\t\t"+tool.getDatatype());
				}
				intent.putExtra("type",6);
				intent.putExtra("url", tool.getUrl());
				intent.putExtra("stockNo", tool.getStockno());
				startActivity(intent);
			}else {
				showCustomToast("暂无此异常点对应URL");
			}
		}
		
	}
	
	/**
	 * The list and the no-data text are shown one at a time, never both.
	 */
	private void setNotData(boolean isNot){
		if (isNot) {
			this.refresh.setVisibility(View.GONE);
			this.notData.setVisibility(View.VISIBLE);
		}else {
			this.refresh.setVisibility(View.VISIBLE);
			this.notData.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefresh() {
		pageindex = 1;
		loadDataFromNet();
	}
	
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// The next page loads only once scrolling has settled at the bottom, the server
			// reported more rows, and no load is running.
			if (isBottom && mHasmore==1 && !refresh.isRefreshing()) {
				loadDataFromNet();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible 10, visible 6, total 16 gives 16, so the last row is on screen,
		// and the bottom check then confirms it is fully reached.
		int lastItem =firstVisibleItem+visibleItemCount;
		isBottom =false;
		if (lastItem == totalItemCount) {
			View itemview =view.getChildAt(view.getChildCount() -1);
			if (itemview !=null && view.getBottom() == itemview.getBottom()) {
				isBottom =true;
			}
		}
		
	}

}
