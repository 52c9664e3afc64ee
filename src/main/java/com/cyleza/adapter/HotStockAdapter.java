/*
 * Binds HotStock items to grid cells. Each cell keeps its two TextViews in a ViewHolder stored as
 * the view tag. refleash swaps in a new list reference and redraws.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.data.HotStock;
import com.cyleza.utils.Util;

import java.util.List;

/**
 * 热门异动股票的表格适配器：每格显示股票名称和涨跌幅
 */
public class HotStockAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<HotStock> mData;

	public HotStockAdapter(Context context, List<HotStock> data) {
		mContext = context;
		mData = data;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 换成新的热门股票列表并刷新
	 */
	public void refleash(List<HotStock> data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so refleash(null) clears the grid.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public HotStock getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_hot_stock, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_hot_stock_name);
			holder.ratio = (TextView) convertView.findViewById(R.id.tv_hot_stock_ratio);
			// Storing the holder as the tag lets recycled cells skip findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HotStock stock = getItem(position);
		holder.name.setText(stock.getStockname());
		holder.ratio.setText(Util.dealPercentWithoutFont(stock.getPriceratio()));
		// 涨红跌绿
		if (stock.getPriceratio() > 0) {
			holder.ratio.setTextColor(mContext.getResources().getColor(R.color.red_color));
		} else {
			holder.ratio.setTextColor(mContext.getResources().getColor(R.color.green_color));
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView name;
		TextView ratio;
	}
}
