/*
 * Binds a ListView of followed stocks, where each row reads its stock name, price ratio, abnormal
 * title and update flag from a map. Row views are inflated once and reused through a ViewHolon
 * stored as the view's tag. Delete taps from every row go to the single listener given to the
 * constructor, which finds the row from the delete view's tag.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.utils.Util;

import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class ListViewAdapter extends BaseAdapter {

	private static final String TAG = ListViewAdapter.class.getSimpleName();

	private Context mContext;
	private List<Map<String, Object>> mList;
	private View.OnClickListener mListener;

	public ListViewAdapter(Context context,
			View.OnClickListener l, List<Map<String, Object>> list) {
		super();
		this.mContext = context;
		this.mList = list;
		this.mListener = l;
	}

	@Override
	public int getCount() {
		// Writes a log line on every call, and the ListView calls this often.
		Log.i(TAG,"关注列表中数据大小为:" +String.valueOf(mList.size()));
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolon holder;
		if (convertView == null) {
			holder = new ViewHolon();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.swipe_left_layout, null);
			Util.setButSelect(mContext,convertView);
			holder.tvStockname = (TextView) convertView
					.findViewById(R.id.stockname);
			holder.tvProfit = (TextView) convertView.findViewById(R.id.profit);
			holder.tvException = (TextView) convertView
					.findViewById(R.id.exception);
			holder.UpdataIco = convertView.findViewById(R.id.new_comment_ico);
			holder.delete = convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			// A recycled row already holds its ViewHolon, so no findViewById lookups are repeated.
			holder = (ViewHolon) convertView.getTag();
		}
		Map<String, Object> map = mList.get(position);
		String stockName = (String) map.get("stockname");
		String profit = (String) map.get("priceratio");
		String exception = (String) map.get("abnormaltitle");
		// Each map must hold an Integer under "isupdate" and a String under "priceratio"; a
		// missing value throws when unboxed or searched.
		int isupdate = (Integer) map.get("isupdate");
		holder.tvStockname.setText(stockName);
		holder.tvProfit.setText(profit);

		// 跌为绿色,涨为红色
		if (profit.contains("-")) {
			holder.tvProfit.setTextColor(Color.parseColor("#2d9a86"));
		}else {
			holder.tvProfit.setTextColor(Color.parseColor("#e14040"));
		}

		if (TextUtils.isEmpty(exception)) {
			holder.tvException.setVisibility(View.GONE);
		} else {
			holder.tvException.setVisibility(View.VISIBLE);
			holder.tvException.setText(exception);
		}

		// The position tag lets the shared delete listener tell which row was tapped.
		holder.delete.setTag(position);
		holder.delete.setOnClickListener(mListener);

		// The update icon uses INVISIBLE rather than GONE, so the row layout does not shift
		// between states.
		if (isupdate > 0) {
			holder.UpdataIco.setVisibility(View.VISIBLE);
		}else {
			holder.UpdataIco.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private class ViewHolon {
		TextView tvStockname;
		TextView tvProfit;
		TextView tvException;
		View UpdataIco;
		View delete;
	}

}
