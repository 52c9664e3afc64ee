/*
 * An ArrayAdapter of notices. Callers add items through ArrayAdapter's methods, and getView writes
 * each notice's title, datetime and content into the three TextViews of notice_list_item.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.data.NoticeListData;

/**
 * 公告列表：每行显示标题、时间和内容。
 */
public class NoticeListAdapter extends ArrayAdapter<NoticeListData.Notice> {

	public NoticeListAdapter(Context context) {
		super(context, R.layout.notice_list_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Views are looked up on each bind; no holder is cached.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.notice_list_item, parent, false);
		}
		// The notice comes from ArrayAdapter's own list, so position must be below getCount.
		NoticeListData.Notice notice = getItem(position);
		((TextView) convertView.findViewById(R.id.notice_title)).setText(notice.title);
		((TextView) convertView.findViewById(R.id.notice_time)).setText(notice.datetime);
		((TextView) convertView.findViewById(R.id.notice_content)).setText(notice.content);
		return convertView;
	}
}
