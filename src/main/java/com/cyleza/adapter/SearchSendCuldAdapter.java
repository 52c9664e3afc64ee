/*
 * Feeds a search-suggestion list that shows only a stock's name and code. Its filter has the same
 * flow as the other search adapter: it queries the local SQLite store for the typed text, then
 * empties the shared list in place and refills it with the matches. A null constraint is treated
 * as empty text.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.entity.MySqliteOpenHelper;
import com.cyleza.entity.StockInfo;
import com.cyleza.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchSendCuldAdapter extends ArrayAdapter<StockInfo> implements Filterable {
	private MyCompleteFilter filter;
	private List<StockInfo> filterList = new ArrayList<StockInfo>();
	private List<StockInfo> oriList = new ArrayList<StockInfo>();

	private Context mContext;

	public SearchSendCuldAdapter(Context context, int resource, List<StockInfo> objects) {
		super(context, resource, objects);
		oriList = objects;
		this.mContext = context;
	}

	@Override
	public int getCount() {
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

		// A new row is inflated on every call and convertView is never reused.
		View view = LayoutInflater.from(mContext).inflate(R.layout.search_culd_list_item, null);
		// For a null entry the row keeps the text from the layout.
		if (oriList.get(position) != null) {
			StockInfo info = oriList.get(position);
			TextView stockname = (TextView) view.findViewById(R.id.search_culd_stockname);
			stockname.setText(info.getStockname());
			TextView stockno = (TextView) view.findViewById(R.id.search_culd_stockno);
			stockno.setText(info.getStockno());
		}
		return view;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new MyCompleteFilter();
		}
		return filter;
	}

	class MyCompleteFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResult = new FilterResults();
			clearFilterData();
			// A null constraint becomes empty text, which skips the query. An empty result is
			// returned and the shown list is cleared.
			String str = "";
			if (constraint != null) {
				str = constraint.toString();
			}
			if (!TextUtils.isEmpty(str))
				filterList = MySqliteOpenHelper.newInstance(mContext).queryAllStockInfo(str);
			filterResult.values = filterList;
			filterResult.count = filterList.size();
			// Logs the text that was searched and how many matches were found.
			LogUtils.d("MyCompleteFilter", "filter:" + str + "....filterList:" + filterList.size());
			return filterResult;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Called on the UI thread with the worker's result. The rows are cleared in both
			// branches, so no matches means an empty list.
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
