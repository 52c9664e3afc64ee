/*
 * Shows a paged list of reminder entries fetched through HttpManagerTan for the type, stock number
 * and attention flag passed in the fragment arguments. A visibility change or setRefreshData
 * schedules a 300 ms runnable. That runnable redraws the rows already loaded or, if the list is
 * empty, loads page 1; pull-to-refresh also restarts at page 1, and stopping at the bottom loads
 * the next page while more exist. Each response fills listData, which the inner adapter also
 * reads. The type decides which JSON fields are parsed, what text a row shows and which screen a
 * tap opens. onStop cancels the pending runnable and this fragment's tagged request.
 */
package com.cyleza.fragment;

import android.app.Activity;
import android.content.Context;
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
import com.cyleza.adapter.AutoAdapter;
import com.cyleza.data.ReminderTypesBean;
import com.cyleza.http.ApiResponseInterface;
import com.cyleza.http.HttpManagerTan;
import com.cyleza.ui.AbnormalidWebActivity;
import com.cyleza.ui.EveryDayFragmentActivity;
import com.cyleza.ui.ExampleCreamWebActivity;
import com.cyleza.utils.Util;
import com.cyleza.utils.ViewHolderUtil;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeFragment extends BaseFragment implements
		AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
	/**
	 * Appending mType makes the request tag unique per type, so onStop cancels only this
	 * fragment's own request.
	 */
	private static final String TAG = CustomizeFragment.class.getName();
	private SwipeRefreshLayout pRefresh;
	private ListView customizeList;
	/**
	 * Filled in onAttach; a missing or empty argument becomes "" (or "0" for isAttention), so the
	 * equals calls and request parameters below never see null.
	 */
	private String mType, stockNo, isAttention;
	private CustomizeAdapter adapter;
	private List<ReminderTypesBean> listData;
	/**
	 * pageindex is the next page to ask for, starting at 1; mHasMore is the "hasmore" value of the
	 * last success response, and a value above zero enables paging and the footer row.
	 */
	private int pageindex = 1, mHasMore;
	/**
	 * isBottom comes from onScroll; isShowView turns true only at the end of initView; isHint
	 * holds the latest visibility hint. The runnable acts only when both of the last two are true.
	 */
	private boolean isBottom, isShowView, isHint;
	private HttpManagerTan httpManagerTan;
	private TextView notDataView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// getArguments() must return a Bundle, so this fragment has to be created with arguments
		// set.
		mType = getArguments().getString("type");
		stockNo = getArguments().getString("stockNo");
		isAttention = getArguments().getString("isAttention");
		if (TextUtils.isEmpty(mType))
			mType = "";
		if (TextUtils.isEmpty(stockNo))
			stockNo = "";
		if (TextUtils.isEmpty(isAttention)) {
			isAttention = "0";
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_customize__layout,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isHint = isVisibleToUser;
		// Dropping the pending run first collapses rapid visibility toggles into one run, 300 ms
		// after the last one; if the view is not built yet, that run does nothing.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 300);
	}

	@Override
	public void onStop() {
		if (pRefresh.isRefreshing())
			pRefresh.setRefreshing(false);
		handler.removeCallbacks(runnable);
		// Uses the same tag that loadDataFromNet1 passes to postReminderTypeInfos.
		httpManagerTan.endRequest(TAG + mType);
		super.onStop();
	}

	/**
	 * listData is created before the adapter that wraps it, and isShowView is set last, so the
	 * runnable cannot touch views, the list or httpManagerTan before they exist.
	 */
	private void initView() {
		pRefresh = (SwipeRefreshLayout) getView().findViewById(
				R.id.refresh_customize);
		customizeList = (ListView) getView().findViewById(
				R.id.lv_customize_list);
		pRefresh.setColorSchemeResources(R.color.orange_color);
		pRefresh.setProgressBackgroundColorSchemeResource(R.color.bg_color);
		customizeList.setDivider(null);
		customizeList.setDividerHeight(0);
		customizeList.setOnScrollListener(this);
		pRefresh.setOnRefreshListener(this);
		listData = new ArrayList<>();
		adapter = new CustomizeAdapter(mContext, listData,
				R.layout.item_menu_remind);
		customizeList.setAdapter(adapter);
		customizeList.setOnItemClickListener(this);
		notDataView = (TextView) getView().findViewById(
				R.id.tv_customize_not_data);
		httpManagerTan = HttpManagerTan.getHttpManagerTan();
		isShowView = true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isBottom) {
			// The refreshing check stops a second request while one is pending, because
			// loadDataFromNet1 switches the spinner on for every request it sends.
			if (mHasMore > 0)
				if (!pRefresh.isRefreshing())
					loadDataFromNet1();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The list counts as at the bottom only when the last item is visible and its bottom edge
		// meets the list's bottom; e.g. first 15, visible 5, total 20 gives 20 == 20, then pixels
		// are compared. With no children, getChildAt(-1) returns null.
		int lastItem = firstVisibleItem + visibleItemCount;
		isBottom = false;
		if (lastItem == totalItemCount) {
			View itemview = view.getChildAt(view.getChildCount() - 1);
			if (itemview != null && view.getBottom() == itemview.getBottom()) {
				isBottom = true;
			}
		}
	}

	@Override
	public void onRefresh() {
		// Restarting at page 1 makes the response clear listData instead of appending.
		pageindex = 1;
		loadDataFromNet1();
	}

	private void loadDataFromNet1() {
		// A false return is handled as the request not being sent: a toast is shown and the
		// spinner stopped. Otherwise the spinner is switched on and serves as the busy flag.
		if (!httpManagerTan.postReminderTypeInfos(mContext, mType,
				isAttention, stockNo, pageindex, new ApiResponseInterface() {

					@Override
					public void onResponse(JSONObject json) {
						if (pRefresh.isRefreshing())
							pRefresh.setRefreshing(false);
						try {
							String status = json.getString("status");
							// Only a status ending in "001" fills the list; any other status hides
							// the list and shows the empty-state view.
							if (status.endsWith("001")) {
								setNotData(false);
								mHasMore = json.getInt("hasmore");
								JSONArray jsonArr = json.getJSONArray("data");
								// Only the first page replaces old rows; later pages append.
								if (pageindex == 1)
									listData.clear();
								if (jsonArr != null && jsonArr.length() > 0) {
									int len = jsonArr.length();
									for (int i = 0; i < len; i++) {
										JSONObject data = jsonArr
												.getJSONObject(i);
										ReminderTypesBean entity = new ReminderTypesBean();
										entity.setContent(data
												.getString("content"));
										entity.setStockname(data
												.getString("stockname"));
										entity.setStockno(data
												.getString("stockno"));
										entity.setDatetime(data
												.getString("datetime"));
										entity.setAbnormalid(data
												.getInt("abnormalid"));
										// For the two type strings checked here, rows carry id,
										// title, collect flag and cms type; for any other type
										// they carry abnormal type and url.
										if (mType.equals("线索更新")
												|| mType.equals("个股选评")) {
											entity.setId(data.getInt("id"));
											entity.setTitle(data
													.getString("title"));
											entity.setHascollect(data
													.getInt("hascollect"));
											entity.setCmstype(data
													.getInt("cmstype"));
										} else {
											entity.setAbnormaltyp(data
													.getString("abnormaltype"));
											entity.setUrl(data.getString("url"));
										}
										listData.add(entity);
									}
									// pageindex advances only when rows arrived, so an empty page
									// leaves it unchanged.
									pageindex++;
								}
								// Runs even for an empty page, so the footer redraws with the new
								// mHasMore.
								adapter.notifyDataSetChanged();
							} else if (status.endsWith("002")) {
								setNotData(true);
							} else {
								setNotData(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Request request) {
						if (pRefresh.isRefreshing())
							pRefresh.setRefreshing(false);
						showCustomToast("当前网络异常，请检查");
					}
				}, TAG + mType)) {
			showCustomToast("当前网络不可用，请检查");
			if (pRefresh.isRefreshing())
				pRefresh.setRefreshing(false);
		} else {
			if (!pRefresh.isRefreshing())
				pRefresh.setRefreshing(true);
		}
	}

	/**
	 * true hides the refresh layout with its list and shows the empty-state text; false does the
	 * reverse.
	 */
	private void setNotData(boolean isNotDat) {
		if (isNotDat) {
			pRefresh.setVisibility(View.GONE);
			notDataView.setVisibility(View.VISIBLE);
		} else {
			pRefresh.setVisibility(View.VISIBLE);
			notDataView.setVisibility(View.GONE);
		}
	}

	private class CustomizeAdapter extends AutoAdapter implements
			View.OnClickListener {

		@Override
		public int getCount() {
			// Counts the fragment's listData, the same list object passed to the constructor.
			return listData.size();
		}

		public CustomizeAdapter(Context context, List<?> list, int layoutId) {
			super(context, list, layoutId);
			setList(list);
		}

		@Override
		public void getActualView(int position, View v, ViewHolderUtil.ViewHolder vh) {
			ReminderTypesBean entity = (ReminderTypesBean) getList()
					.get(position);
			if (entity != null) {
				vh.getLinear(R.id.linear_menu_reminder).setTag(entity);
				if ("个股选评".equals(mType)) {
					vh.getTextView(R.id.item_reminder_content).setText(
							entity.getTitle());
				} else {
					vh.getTextView(R.id.item_reminder_content).setText(
							entity.getContent());
				}
				// Rows are recycled, so a row hidden here is shown again when it is reused for an
				// entry that has a type.
				if (!TextUtils.isEmpty(entity.getAbnormaltyp())) {
					vh.getTextView(R.id.abnormaltype).setVisibility(View.VISIBLE);
					vh.getTextView(R.id.abnormaltype).setText(
							entity.getAbnormaltyp());
				} else {
					vh.getTextView(R.id.abnormaltype).setVisibility(View.INVISIBLE);
				}
				vh.getTextView(R.id.stock_name).setText(entity.getStockname());
				vh.getTextView(R.id.datatime).setText(entity.getDatetime());
				// The entity is tagged on the stock-name view so onClick can recover it; tapping
				// the name opens the stock screen rather than the row's item click.
				vh.getTextView(R.id.stock_name).setTag(entity);
				vh.getTextView(R.id.stock_name).setOnClickListener(this);
				// A recycled view keeps its background, so the selector is only set the first time
				// a view is bound.
				if (v.getBackground() == null)
					Util.setButSelect(mContext, v);
				// The footer shows only on the last row while more pages exist; e.g. 20 rows with
				// mHasMore 1 shows it at position 19.
				if (mHasMore > 0 && position == getList().size() - 1) {
					vh.getView(R.id.tv_customize_not_coer_data).setVisibility(
							View.VISIBLE);
				} else
					vh.getView(R.id.tv_customize_not_coer_data).setVisibility(
							View.GONE);
			}
		}

		@Override
		public void onClick(View v) {
			ReminderTypesBean entity = (ReminderTypesBean) v.getTag();
			if (entity != null) {
				Intent intent = new Intent(mContext,
						EveryDayFragmentActivity.class);
				intent.putExtra("stockno", entity.getStockno());
				intent.putExtra("stockname", entity.getStockname());
				intent.putExtra("abnormalid", entity.getAbnormalid());
				intent.putExtra("currentindex", 0);
				CustomizeFragment.this.startActivity(intent);
			}
		}
	}

	public void setRefreshData() {
		// Lets the host trigger the same debounced reload, but only when visible and the view is
		// built.
		if (isHint && isShowView) {
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 300);
		}
	}

	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Checked again because visibility can change during the 300 ms delay.
			if (isHint && isShowView) {
				// Existing rows are only redrawn, not refetched; an empty list starts a fresh
				// page-1 load.
				if (listData.size() > 0) {
					adapter.notifyDataSetChanged();
				} else {
					pageindex = 1;
					loadDataFromNet1();
				}
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ReminderTypesBean entity = (ReminderTypesBean) adapter.getItem(position);
		
		// The first type opens the web detail with id 0 and the row's cms type; the second passes
		// the row id and collect type 2. Any other type opens the abnormal-point screen only when
		// a url is present, else shows a toast.
		if (mType.equals("线索更新")) {// 线索更新
			Intent intent = new Intent(mContext, ExampleCreamWebActivity.class);
			intent.putExtra("title", "线索详情");
			intent.putExtra("id", 0);
			intent.putExtra("heart", entity.getHascollect());
			intent.putExtra("stockNo", entity.getStockno());
			intent.putExtra("clew", 102);
			intent.putExtra("collectstype", entity.getCmstype());
			intent.putExtra("collectsvalue", entity.getId());
			intent.putExtra("clewtitle", entity.getTitle());
			startActivity(intent);
		}
		else if (mType.equals("个股选评")) {// 个股选评
			Intent intent = new Intent(mContext, ExampleCreamWebActivity.class);
			intent.putExtra("title", "选评详情");
			intent.putExtra("id", entity.getId());
			intent.putExtra("heart", entity.getHascollect());
			intent.putExtra("stockNo", entity.getStockno());
			intent.putExtra("clew", 100);
			intent.putExtra("collectstype", 2);
			intent.putExtra("collectsvalue", entity.getId());
			intent.putExtra("clewtitle", entity.getTitle());
			startActivity(intent);
		} else {
			if (!TextUtils.isEmpty(entity.getUrl())) {
				Intent intent = new Intent(mContext, AbnormalidWebActivity.class);
				intent.putExtra("title", "异常点详情");
				intent.putExtra("type", 6);
				intent.putExtra("url", entity.getUrl());
				intent.putExtra("stockNo", entity.getStockno());
				intent.putExtra("id", entity.getId());
				startActivity(intent);
			} else
				showCustomToast("暂无此异常点对应URL");
		}
	}
}
