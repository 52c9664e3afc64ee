/*
 * Backs a stock search autocomplete. Typing runs MyCompleteFilter, which queries matching stock
 * records through MySqliteOpenHelper. The results replace the contents of oriList, the list passed
 * to the constructor, which getCount and getView read. An empty query clears that list, so no rows
 * show. Each row shows a stock's name and number.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.cyleza.R;
import com.cyleza.entity.MySqliteOpenHelper;
import com.cyleza.entity.StockInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchAbnormalAdapter extends ArrayAdapter<StockInfo> implements
		Filterable {

	private MyCompleteFilter filter;
	private List<StockInfo> filterList = new ArrayList<StockInfo>();
	/**
	 * Replaced by the constructor's list. The filter then clears and refills that list in place,
	 * so the caller's list changes with every search.
	 */
	private List<StockInfo> oriList = new ArrayList<StockInfo>();
	private Context mContext;

	public SearchAbnormalAdapter(Context context, int textViewResourceId,
			List<StockInfo> oriDatas) {
		super(context, textViewResourceId, oriDatas);
		this.oriList = oriDatas;
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		// Counts oriList directly rather than going through ArrayAdapter.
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
		View view = convertView;
		if (view == null) {
			// Inflated without a parent, so the item root's layout params from XML are not
			// applied.
			view = LayoutInflater.from(mContext).inflate(R.layout.item_search_abnormal, null);
		}
		StockInfo info = oriList.get(position);
		if(info != null){
			TextView stockName = ((TextView)view.findViewById(R.id.stockname));
			stockName.setText(oriList.get(position).getStockname());
			TextView stockNo = ((TextView)view.findViewById(R.id.stockno));
			stockNo.setText(oriList.get(position).getStockno());
		}
		
		return view;
	}
	
	/**
	 * Shows msg in the common_toast layout, centred on screen, for a short duration.
	 */
	protected void showCustomToast(String msg) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.common_toast, null);
		TextView toastText = (TextView) view.findViewById(R.id.toast_text);
		toastText.setText(msg);
		Toast toast = new Toast(mContext);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new MyCompleteFilter();
		}
		return filter;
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

	class MyCompleteFilter extends Filter {

		/**
		 * Filter calls this on a worker thread, which keeps the database query off the main
		 * thread. Clearing first means an empty prefix publishes an empty list; a non-empty prefix
		 * replaces filterList with the query result.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults filterResult = new FilterResults();
			clearFilterData();
			if (!TextUtils.isEmpty(prefix)) {
				MySqliteOpenHelper helper = MySqliteOpenHelper
						.newInstance(mContext);
				filterList = helper.queryAllStockInfo(prefix.toString());
				
			}
			filterResult.values = filterList;
			filterResult.count = filterList.size();
			return filterResult;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Runs on the main thread. Both branches clear oriList, and only a non-empty result is
			// copied back before the refresh.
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
	
}
