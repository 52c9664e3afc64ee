/*
 * Binds opinion entries, each a map of string keys, to rows that show a percentage, a progress bar
 * and a title. Values are read with toString and parsed, so each map needs stats, reasontitle,
 * hasdesc, operatestate and reasonid. Voting clicks send a local broadcast with action
 * "analyse_receiver", carrying a type code and the reasonid, while the detail click opens
 * DetailsActivity. Both paths depend on the entry's operatestate and hasdesc.
 */
package com.cyleza.adapter.analyse;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyleza.R;
import com.cyleza.ui.DetailsActivity;
import com.cyleza.utils.DoubleFormat;

import java.util.List;
import java.util.Map;

/**
 * 详细的观点listview适配器
 */
public class OpinionAdapter extends BaseAdapter {
	
	/**
	 * The caller's list itself, not a copy; refresh clears it before adding, so its argument must
	 * be a different list.
	 */
	private List<Map<String, Object>> mItems;
	private LayoutInflater mInflater;
	private Context mContext;
	private String mTitle;

	public OpinionAdapter(Context context, String title, List<Map<String, Object>> items) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mItems = items;
		mTitle = title;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.item_opinion_anlayse, parent, false);

			holder.tvPercent = (TextView) convertView.findViewById(R.id.tv_percent);
			holder.pb = (ProgressBar) convertView.findViewById(R.id.progressbar_analyse);
			holder.tvContext = (TextView) convertView.findViewById(R.id.tv_desc_item);
			holder.viewZantong = convertView.findViewById(R.id.layout_zantong);
			holder.viewFandui = convertView.findViewById(R.id.layout_fandui);
			holder.viewDetail = convertView.findViewById(R.id.layout_detail);
			holder.tvDetail = (TextView) convertView.findViewById(R.id.tv_detail_guandian);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> item = getItem(position);
		// Stats is a fraction; "0.375" becomes 37.5, and Math.round sets the progress to 38.
		String strPercent = item.get("stats").toString();
		double douPercent = Double.parseDouble(strPercent) * 100;
		holder.tvPercent.setText(DoubleFormat.format2(douPercent) + "%");
		holder.tvContext.setText(item.get("reasontitle").toString());
		holder.pb.setProgress((int)Math.round(douPercent));
		// A hasdesc of 0 greys the detail label; any other value colours it blue.
		int hasdesc= Integer.parseInt(item.get("hasdesc").toString());
		if(hasdesc==0){
			holder.tvDetail.setTextColor(mContext.getResources().getColor(R.color.gray_color));
		}else{
			holder.tvDetail.setTextColor(mContext.getResources().getColor(R.color.blue_color));
		}
		// One listener class serves all three views and picks its action from the clicked view's
		// id.
		holder.viewZantong.setOnClickListener(new HandleClickListener(item));
		holder.viewFandui.setOnClickListener(new HandleClickListener(item));
		holder.viewDetail.setOnClickListener(new HandleClickListener(item));

		return convertView;
	}

	public void refresh(List<Map<String, Object>> items) {
		mItems.clear();
		mItems.addAll(items);
		notifyDataSetChanged();
	}
	
	static class ViewHolder {
		TextView tvPercent;
		ProgressBar pb;
		TextView tvContext;
		View viewZantong;
		View viewFandui;
		View viewDetail;
		TextView tvDetail;
	}
	
	class HandleClickListener implements View.OnClickListener {
		
		private Map<String, Object> item;
		
		public HandleClickListener(Map<String, Object> item) {
			super();
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			// Parsed at click time from the same map object, so a refreshed entry is seen only by
			// listeners bound after the refresh.
			String strOperatestate = item.get("operatestate").toString();
			int operatestate = Integer.parseInt(strOperatestate);
			String strReasonid = item.get("reasonid").toString();
			int reasonid = Integer.parseInt(strReasonid);
			switch (v.getId()) {
			case R.id.layout_zantong:
				// Operatestate 3 shows a toast saying the opinion has lapsed, 0 allows a vote, and
				// any other value shows a toast saying the user has already voted.
				if (operatestate == 3) {
					showCustomToast("此观点已经失效");
				} else if (operatestate == 0){
					// The layout_zantong broadcast carries type 11; the layout_fandui broadcast
					// below carries type 10.
					Intent itZan = new Intent("analyse_receiver");
					itZan.putExtra("type", 11);
					itZan.putExtra("reasonid", reasonid);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(itZan);
				} else {
					showCustomToast("已经投过票");
				}
				break;
			case R.id.layout_fandui:
				if (operatestate == 3) {
					showCustomToast("此观点已经失效");
				} else if (operatestate == 0) {
					Intent it = new Intent("analyse_receiver");
					it.putExtra("type", 10);
					it.putExtra("reasonid", reasonid);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(it);
				} else {
					showCustomToast("已经投过票");
				}
				break;
			case R.id.layout_detail:
				int hasdesc=Integer.parseInt(item.get("hasdesc").toString());
				if(hasdesc==1){//hasdesc=1才显示详情页面
					Intent itDetail = new Intent(mContext, DetailsActivity.class);
					itDetail.putExtra("type", 2);
					itDetail.putExtra("id", reasonid);
					itDetail.putExtra("title", mTitle);
					mContext.startActivity(itDetail);
				}
				break;
			}
			
		}
		
	}
	
	/**
	 * Shows a short toast built from the common_toast layout, centred on screen.
	 */
	protected void showCustomToast(String text) {
		View layout = LayoutInflater.from(mContext).inflate(R.layout.common_toast, null);

		TextView toastText = (TextView) layout.findViewById(R.id.toast_text);
		toastText.setText(text);

		Toast toast = new Toast(mContext);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
	
}
