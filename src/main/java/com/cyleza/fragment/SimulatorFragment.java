/*
 * Shows a paged, pull-to-refresh list of stocks from "/abnormalstocks/similaroperation" for one
 * stock, and on a tap reopens EveryDayFragmentActivity for the chosen stock and finishes the
 * current one. onViewCreated binds the list to an adapter that shares mList and then loads page 1.
 * A pull-down resets pageindex to 1, and a pull-up advances it only when the last reply set
 * hasmore to 1. dealJson replaces mList on page 1 and appends on later pages. Without a network,
 * or when a request fails, pageindex is rolled back so the same page is asked for again.
 */
package com.cyleza.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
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
import com.cyleza.entity.SimulatorEntity;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestManager;
import com.cyleza.http.RequestUtil;
import com.cyleza.ui.EveryDayFragmentActivity;
import com.cyleza.utils.Util;
import com.cyleza.utils.ViewHolderUtil;
import com.cyleza.widget.RoundBgView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimulatorFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private String stockno, stockname;
	private PullToRefreshListView pListView;
	private ListView mListView;
	private SimulatorAdapter mAdapter;
	private TextView tipView;
	private int layout_item_id = R.layout.simulator_list_item;

	private List<SimulatorEntity> mList = new ArrayList<SimulatorEntity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment needs an arguments Bundle; if none was set, getArguments() returns null and
		// this throws NullPointerException.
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
		// The adapter shares mList, so changes show after notifyDataSetChanged.
		mAdapter = new SimulatorAdapter(this.getActivity(), mList,
				layout_item_id);
		mListView.setAdapter(mAdapter);
		mListView.setFadingEdgeLength(0);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(this);
		tipView = (TextView) view.findViewById(R.id.tipView);
		tipView.setText("该股暂无相似运作");
		loadDataFromNet();
	}

	/**
	 * Builds ten fixed sample rows with abnormalid 0 to 9.
	 */
	private void initData() {
		for (int m = 0; m < 10; m++) {
			SimulatorEntity entity = new SimulatorEntity();
			entity.setAbnormalid(m);
			entity.setStockno("60000");
			entity.setStockname("浦发银行");
			entity.setAbnormaltype("十大股东异常");
			entity.setTitle("美克家居定增分析美克家居定增分析美克家居定增分析美克家居定增分析美克家居定增分析");
			entity.setNowprice(12.06);
			entity.setMarketvalue(100.00);
			entity.setProfit(0.0043);
			mList.add(entity);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Paging state shared by the refresh callbacks and the response listeners; hasmore starts at
	 * 0, so a pull-up sends no request until a reply sets it to 1.
	 */
	private int pageindex = 1, pagesize = 10;
	private int hasmore = 0;

	private void loadDataFromNet() {
		if (Util.isNetType(mContext) == 0) {
			// The indicator is closed at once here. The page is rolled back, so with pageindex 4
			// it becomes 3 and the next pull-up asks for page 4 again.
			pListView.onRefreshComplete();
			if (pageindex > 1) {
				pageindex--;
			}
			((EveryDayFragmentActivity) this.getActivity())
					.showCustomToast("当前网络不可用，请检查");
		} else {
			List<AParameter> prams = new ArrayList<AParameter>();
			// Page numbers are sent as decimal text, for example "1" for the first page.
			prams.add(new AParameter("stockno", stockno));
			prams.add(new AParameter("pageindex", "" + pageindex));
			prams.add(new AParameter("pagesize", "" + pagesize));
			RequestManager.addRequest(RequestUtil
					.createRequest(mContext,
							"/abnormalstocks/similaroperation", prams,
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject json) {
									// The spinner is always stopped before parsing. Network errors
									// stop it in the error listener.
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
									// Undoes a pull-up's advance. The toast is shown only while
									// the fragment is still attached, since getActivity() returns
									// null after it is detached.
									if (pageindex > 1) {
										pageindex--;
									}
									if (getActivity() != null) {
										((EveryDayFragmentActivity) getActivity())
												.showCustomToast("系统内部异常");
									}
								}
							}), null);
		}
	}

	private void dealJson(JSONObject json) throws JSONException {
		if (json != null) {
			String status = json.getString("status");
			if (!TextUtils.isEmpty(status)) {
				if (status.endsWith("001")) {
					hasmore = json.getInt("hasmore");
					JSONArray array = json.getJSONArray("data");
					if (array != null && array.length() > 0) {
						SimulatorEntity entity = null;
						int length = array.length();
						// On page 1 the old rows are replaced only when the reply carries rows; an
						// empty page 1 keeps them and shows the tip.
						if (length > 0 && pageindex == 1) {
							clearListData();
						}
						for (int m = 0; m < length; m++) {
							// There is no per-row catch. A missing key in any row throws
							// JSONException out of dealJson, which ends the loop; rows added
							// before it stay in mList and notifyDataSetChanged is not reached.
							entity = new SimulatorEntity();
							JSONObject object = array.getJSONObject(m);
							entity.setStockname(object.getString("stockname"));
							entity.setStockno(object.getString("stockno"));
							entity.setNowprice(object.getDouble("nowprice"));
							entity.setMarketvalue(object
									.getDouble("marketvalue"));
							// The "upratio" value is stored as profit and shown in the profit
							// view.
							entity.setProfit(object.getDouble("upratio"));
							entity.setAbnormalid(object.getInt("abnormalid"));
							entity.setAbnormaltype(object
									.getString("abnormaltype"));
							entity.setTitle(object.getString("title"));
							mList.add(entity);
						}
						tipView.setVisibility(View.GONE);
					} else {
						if (pageindex == 1) {
							tipView.setVisibility(View.VISIBLE);
						} else {
							((EveryDayFragmentActivity) this.getActivity())
									.showCustomToast("没有更多的数据啦");
						}
					}
					mAdapter.notifyDataSetChanged();
				} else if (status.endsWith("002")) {
					// Status "002" shows the tip only on page 1, but the toast is shown on every
					// page.
					if (pageindex == 1) {
						tipView.setVisibility(View.VISIBLE);
					}
					((EveryDayFragmentActivity) this.getActivity())
					.showCustomToast("没有更多的数据啦");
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
		// Example: after a reply with hasmore 1 and pageindex 1, a pull-up requests page 2; with
		// hasmore 0 it only closes the indicator 300 ms later and shows a toast.
		if (hasmore == 1) {
			pageindex++;
			loadDataFromNet();
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshView.onRefreshComplete();
					((EveryDayFragmentActivity) SimulatorFragment.this
							.getActivity())
							.showCustomToast("没有更多的数据啦");
				}
			}, 300);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View convertView,
                            int position, long id) {
		SimulatorEntity entity = null;
		if (mList != null && mList.size() > 0) {
			// position counts the pull-to-refresh header row
			entity = mList.get(position - 1);
		}
		if (entity != null) {
			goToActivity(entity);
		}
	}

	private void goToActivity(SimulatorEntity entity) {
		// Only stockno, stockname and abnormalid are passed. The current activity is finished
		// after the start, so going back does not return to it.
		Intent intent = new Intent(getActivity(), EveryDayFragmentActivity.class);
		intent.putExtra("stockno", entity.getStockno());
		intent.putExtra("stockname", entity.getStockname());
		intent.putExtra("abnormalid", entity.getAbnormalid());
		startActivity(intent);
		getActivity().finish();
	}

	private class SimulatorAdapter extends AutoAdapter {
		public SimulatorAdapter(Context context, List<?> list, int layoutId) {
			super(context, list, layoutId);
		}

		@Override
		public void getActualView(int position, View v, ViewHolderUtil.ViewHolder vh) {
			SimulatorEntity entity = null;
			if (getList() != null && getList().size() > 0) {
				entity = (SimulatorEntity) getList().get(position);
			}
			if (entity != null) {
				// Colours and text size are set on every bind, before the stock name.
				RoundBgView rView = (RoundBgView) vh.get(R.id.stockname);
				rView.setRoundColor(getResources().getColor(
						R.color.th_2_color));
				rView.setRoundColorMin(getResources().getColor(
						R.color.orange_color));
				rView.setTextColor(getResources().getColor(
						R.color.th_color));
				rView.setTextSize(getResources().getDimensionPixelSize(
						R.dimen.sTextSize));
				rView.setText(entity.getStockname());
				
				vh.getTextView(R.id.title).setText(entity.getAbnormaltype());
				vh.getTextView(R.id.content).setText(entity.getTitle());
				// The price is joined as a raw double, so 12.06 shows as "12.06" but 12.0 shows as
				// "12.0". The market value always has two decimals, so 100.0 shows as "100.00".
				vh.getTextView(R.id.price)
						.setText("现价: " + entity.getNowprice());
				vh.getTextView(R.id.market_value).setText(
						"市值: "
								+ new DecimalFormat("0.00").format(entity
										.getMarketvalue()) + "亿");
				vh.getTextView(R.id.profit).setText(
						Html.fromHtml("十日涨幅: "
								+ Util.dealPercentFont5(entity.getProfit())));
			}
		}
	}

	/**
	 * Clears in place so the adapter keeps pointing at the same list.
	 */
	private void clearListData() {
		if (mList != null && mList.size() > 0) {
			mList.clear();
		}
	}
}
