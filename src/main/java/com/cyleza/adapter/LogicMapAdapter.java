/*
 * Binds a ListView of logic-map reasons, filling each row's title, content, time and number from
 * one LogicMapReasons entry. A row view is inflated once and reused through a ViewHandle stored as
 * its tag. A LogicLineView can be stored through setLineView, and TypeOnClick passes its reason
 * entry to a LogicLineView's setTypeDate when clicked.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.data.LogicMapData;
import com.cyleza.widget.LogicLineView;

import java.util.List;

/**
 * 逻辑地图适配器
 */
public class LogicMapAdapter extends BaseAdapter {

	private Context mContext;
	private List<LogicMapData.LogicMapReasons> reasons;
	private LogicLineView lineView;
	
	public LogicMapAdapter(Context mContext,
			List<LogicMapData.LogicMapReasons> reasons) {
		this.mContext = mContext;
		this.reasons = reasons;
	}


	@Override
	public int getCount() {
		// The list must be non-null, since its size is read directly.
		return reasons.size();
	}

	@Override
	public LogicMapData.LogicMapReasons getItem(int position) {
		return reasons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHandle handle;
		if(convertView == null){
			handle = new ViewHandle();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_logic_map, null);
			handle.boby = (TextView)convertView.findViewById(R.id.text_item_logicmap_boby);
			handle.date = (TextView)convertView.findViewById(R.id.text_item_logicmap_date);
			handle.number = (TextView)convertView.findViewById(R.id.text_item_logicmap_number);
			handle.title = (TextView)convertView.findViewById(R.id.text_item_logicmap_title);
			convertView.setTag(handle);
		}else{
			handle = (ViewHandle)convertView.getTag();
		}
		LogicMapData.LogicMapReasons data = reasons.get(position);
		// Each of the three texts falls back to the literal "NULL" when empty or null, so a
		// recycled row never keeps an earlier row's text.
		if(!TextUtils.isEmpty(data.getContent())){
			handle.boby.setText(data.getContent());
		}else{
			handle.boby.setText("NULL");
		}
		if(!TextUtils.isEmpty(data.getTime())){
			handle.date.setText(data.getTime());
		}else{
			handle.date.setText("NULL");
		}
		if(!TextUtils.isEmpty(data.getTitle())){
			handle.title.setText(data.getTitle());
		}else{
			handle.title.setText("NULL");
		}
		// Entries flagged by isTo show "新" in place of their numeric type.
		if(!data.isTo()){
			handle.number.setText(String.valueOf(data.getType()));
		}else{
			handle.number.setText("新");
		}
		return convertView;
	}
	
	public void setLineView(LogicLineView lineView) {
		this.lineView = lineView;
	}
	
	private class ViewHandle {
		private TextView title;
		private TextView boby;
		private TextView date;
		private TextView number;
	}
	
	private class TypeOnClick implements View.OnClickListener{
		private LogicMapData.LogicMapReasons data;
		private LogicLineView lineViews;
		
		public TypeOnClick(LogicMapData.LogicMapReasons datae,LogicLineView lineViews) {
			this.data = datae;
			this.lineViews = lineViews;
		}


		@Override
		public void onClick(View v) {
			this.lineViews.setTypeDate(data);
		}
	}
}
