/*
 * Backs a stock search list whose rows offer a button to follow a stock. The filter looks up the
 * typed text in the local SQLite store, then empties the shown list and refills it with the
 * matches, so the list object given to the constructor is changed in place. Tapping a row's add
 * button passes that row's stock code to attendStock. attendStock posts it to the server, and on a
 * success status it marks matching entries as followed, redraws the list and writes the flag to
 * the local store.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleza.R;
import com.cyleza.entity.MySqliteOpenHelper;
import com.cyleza.entity.StockInfo;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestManager;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.utils.Util;
import com.cyleza.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchArrayAdapter extends ArrayAdapter<StockInfo> implements
		Filterable {
	/**
	 * Created on the first getFilter call and reused after that, so every filter request goes
	 * through one instance.
	 */
	private MyCompleteFilter filter;
	/**
	 * Holds the latest query result. It is cleared at the start of each filtering pass and
	 * replaced by whatever the database query returns.
	 */
	private List<StockInfo> filterList = new ArrayList<StockInfo>();
	/**
	 * The rows on screen. After construction it is the same object that was passed to
	 * ArrayAdapter, and the filter only clears and refills it, so that sharing is kept.
	 */
	private List<StockInfo> oriList = new ArrayList<StockInfo>();

	private Context mContext;
	private LoadingDialog mLoadingDialog;

	public SearchArrayAdapter(Context context, int resource,
			List<StockInfo> objects) {
		super(context, resource, objects);
		oriList = objects;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// Counts oriList, so a filter pass with no matches leaves zero rows.
		return oriList.size();
	}

	@Override
	public StockInfo getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolo holo;
		final StockInfo info;
		// Rows are inflated only when no recycled view is offered, and the looked-up child views
		// are kept in a holder set as the row's tag.
		if (convertView == null) {
			holo = new ViewHolo();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.search_list_item, null);

			holo.stockname = (TextView) convertView
					.findViewById(R.id.stockname);
			holo.stockno = (TextView) convertView.findViewById(R.id.stockno);
			holo.addAttended = convertView.findViewById(R.id.add);
			holo.attend = convertView.findViewById(R.id.isAttend);
			convertView.setTag(holo);
		} else {
			holo = (ViewHolo) convertView.getTag();
		}

		info = oriList.get(position);
		// An empty name or code falls back to a placeholder string rather than leaving text from a
		// recycled row.
		if (!TextUtils.isEmpty(info.getStockname())) {
			holo.stockname.setText(info.getStockname());
		} else {
			holo.stockname.setText("未知股票");
		}
		if (!TextUtils.isEmpty(info.getStockno())) {
			holo.stockno.setText(info.getStockno());
		} else {
			holo.stockno.setText("未知股票");
		}

		AddAttendedOnClick attendedOnClick;

		// One click listener is kept on the add button's tag, so a recycled row reuses it instead
		// of allocating a new one on each bind.
		if (holo.addAttended.getTag() != null) {
			attendedOnClick = (AddAttendedOnClick) holo.addAttended.getTag();
		} else {
			attendedOnClick = new AddAttendedOnClick();
			holo.addAttended.setTag(attendedOnClick);
		}
		// The listener is rebound on every bind so that a click acts on the stock shown now, not
		// the one this recycled row held before.
		attendedOnClick.setPosition(position);
		attendedOnClick.setStockInfo(info);
		holo.addAttended.setOnClickListener(attendedOnClick);
		// A flag of 1 shows the followed marker, and any other value shows the add button. Both
		// views are set in each branch because a recycled row may still show the other state.
		if (info.getIsattended() == 1) {
			holo.addAttended.setVisibility(View.GONE);
			holo.attend.setVisibility(View.VISIBLE);
		} else {
			holo.addAttended.setVisibility(View.VISIBLE);
			holo.attend.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolo {
		private TextView stockname, stockno;
		private View addAttended, attend;
	}

	/**
	 * 添加关注
	 * 
	 * @param stockno
	 *            股票代码
	 * @param position
	 *            点击位置
	 */
	private void attendStock(final String stockno, final int position) {
		// A network type of 0 only shows a toast and returns, so no dialog is opened and no
		// request is sent.
		if (Util.isNetType(mContext) == 0) {
			showCustomToast("当前网络不可用，请检查");
			return;
		}
		// The dialog stays up until the response arrives, or until the error callback gets a
		// non-null error.
		mLoadingDialog = new LoadingDialog(mContext);
		mLoadingDialog.show();
		List<AParameter> lp = new ArrayList<AParameter>();
		lp.add(new AParameter("stockno", stockno));
		// The request carries a single parameter, the stock code, and is queued with
		// RequestManager below.
		StockRequest addattenRequest = RequestUtil.createRequest(mContext,
				"/User/AddFaviouriteStock", lp,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						mLoadingDialog.dismiss();
						String status;
						try {
							status = response.getString("status");
							Log.i("Customer", status);
							// Only the end of the status string is checked. For example, a status
							// ending in 001 counts as success, 003 and 004 each show a message,
							// and any other ending only dismisses the dialog.
							if (status.endsWith("004")) {
								showCustomToast("操作失败");
							} else if (status.endsWith("003")) {
								showCustomToast("系统内部异常");
							} else if (status.endsWith("001")) {
								showCustomToast("添加关注成功");
								// Looks the stock up by its code in the current list, since the
								// filter may have replaced the list since the click.
								for (StockInfo item : oriList) {
									if (stockno.equals(item.getStockno())) {
										item.setIsattended(1);
									}
								}
								// The redraw swaps the add button for the marker. Storing 1 in the
								// local database makes later searches return the stock as already
								// followed.
								notifyDataSetChanged();
								MySqliteOpenHelper.newInstance(mContext).updateStock(
										stockno, 1);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							mLoadingDialog.dismiss();
							showCustomToast("亲，出错啦");
						}
					}

				});
		RequestManager.addRequest(addattenRequest, mContext);

	}

	/**
	 * Inflates the shared toast layout and shows it briefly in the centre of the screen.
	 */
	protected void showCustomToast(String text) {
		View toastView = LayoutInflater.from(mContext).inflate(
				R.layout.common_toast, null);
		TextView tv = (TextView) toastView.findViewById(R.id.toast_text);
		tv.setText(text);
		Toast toast = new Toast(mContext);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastView);
		toast.show();
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new MyCompleteFilter();
		}
		return filter;
	}

	private class AddAttendedOnClick implements View.OnClickListener {
		private StockInfo stockInfo;
		private int position;

		@Override
		public void onClick(View v) {
			// A stock with an empty code is ignored, and no request is made.
			if (!TextUtils.isEmpty(stockInfo.getStockno())) {
				attendStock(stockInfo.getStockno(), position);
			}
		}

		public void setStockInfo(StockInfo stockInfo) {
			this.stockInfo = stockInfo;
		}

		public void setPosition(int position) {
			this.position = position;
		}

	}

	class MyCompleteFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Runs on the Filter's worker thread, so it only builds a result and does not touch
			// oriList.
			FilterResults filterResult = new FilterResults();
			clearFilterData();

			// Empty text skips the query, so the just-cleared filterList is returned with a count
			// of 0 and the publish step empties the rows.
			if (!TextUtils.isEmpty(constraint.toString()))
				filterList = MySqliteOpenHelper.newInstance(mContext)
						.queryAllStockInfo(constraint.toString());
			filterResult.values = filterList;
			filterResult.count = filterList.size();
			return filterResult;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Runs on the UI thread. Both branches clear the rows first, so matches replace the
			// old list instead of being added to it.
			List<StockInfo> stockInfos = (List<StockInfo>) results.values;
			if (stockInfos != null && stockInfos.size() > 0) {
				clearOriData();
				oriList.addAll(stockInfos);
				notifyDataSetChanged();
			} else {
				clearOriData();
				notifyDataSetChanged();
			}
		}

	}

	private void clearFilterData() {
		if (filterList.size() > 0) {
			filterList.clear();
		}
	}

	private void clearOriData() {
		if (oriList != null && oriList.size() > 0) {
			oriList.clear();
		}
	}

}
