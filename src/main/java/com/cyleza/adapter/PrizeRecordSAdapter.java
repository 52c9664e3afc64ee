/*
 * Binds a list of StockInfo to rows that show the stock number and name, separated by two tabs,
 * next to a reduction icon. The icon's visibility follows the xicon flag, which xicon() flips.
 * Tapping a visible icon removes that row's stock from the list passed to the constructor and
 * refreshes the list. A list holding only one stock is never emptied.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.entity.StockInfo;

import java.util.List;

public class PrizeRecordSAdapter extends BaseAdapter {
	
	private List<StockInfo> mList;
	private Context context;
	/**
	 * Read on every bind. xicon() flips it without notifying, so icons appear or hide only when
	 * rows are next bound, for example after notifyDataSetChanged.
	 */
	private boolean xicon;//点击x
	
	public PrizeRecordSAdapter(List<StockInfo> list,Context context){
		this.mList = list;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return mList!=null?mList.size():0;
	}

	@Override
	public StockInfo getItem(int position) {
		return mList!=null?mList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_prize_record, parent, false);
			holder.reduction = (ImageView) convertView.findViewById(R.id.reduction);
			holder.showPrizeRecords = (TextView) convertView.findViewById(R.id.show_prize_records);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StringBuilder builder = new StringBuilder();
		builder.append(mList.get(position).getStockno()).append("\t\t")//stockName
								.append(mList.get(position).getStockname());
		String prize = builder.toString();
		holder.showPrizeRecords.setText(prize);
		holder.reduction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Keeps at least one stock: when the list has a single entry, the tap does
				// nothing.
				if(mList.size()==1){
				    return;
				}
				// Removes by object, so List.remove drops the first element equal to the one at
				// the position captured when this row was bound.
				mList.remove(mList.get(position));
				notifyDataSetChanged();
			}
		});
		if(xicon){
			holder.reduction.setVisibility(View.VISIBLE);
		}else{
			holder.reduction.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	public boolean xicon(){
		if(xicon){
			xicon=false;
		}else{
			xicon=true;
		}
		return xicon;
	}
	
	private class ViewHolder{
		ImageView reduction;
		TextView showPrizeRecords;
		
	}

}
