/*
 * Displays LogicDetailContents entries as rows with content text, a time string and a "new"
 * marker. The adapter reads straight from the list it was given, and reflesh swaps the entries in
 * that same list before redrawing.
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
import com.cyleza.data.LogicDetailContents;
import com.cyleza.utils.Util;

import java.util.List;

public class PreliminaryAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<LogicDetailContents> mData;

    public PreliminaryAdapter(Context context, List<LogicDetailContents> data) {
        mContext = context;
        // The list is kept by reference, so reflesh changes the caller's list too, and a null list
        // makes getCount throw.
        mData = data;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public LogicDetailContents getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids are not stable across a refresh.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating against the parent without attaching it gives the row the parent's layout
            // parameters.
            convertView = mInflater.inflate(R.layout.item_preliminary, parent, false);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content_item_preliminary);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time_item_preliminary);
            holder.ivNew = (ImageView) convertView.findViewById(R.id.iv_new_item_preliminary);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LogicDetailContents contents = getItem(position);
        holder.tvContent.setText(contents.getContent());
        // The marker is set in both cases so a recycled row does not keep it from a new entry.
        if(contents.isNew()){
            holder.ivNew.setVisibility(View.VISIBLE);
        }else{
            holder.ivNew.setVisibility(View.GONE);
        }
        // The raw contentdate is turned into display text by Util.dealTime2GetRealTime.
        String time = Util.dealTime2GetRealTime(contents.getContentdate());
        holder.tvTime.setText(time);
        return convertView;
    }

    /**
     * 刷新数据
     * @param data
     */
    public void reflesh(List<LogicDetailContents> data){
        // A null argument is ignored and leaves the current rows as they are.
        if(data != null){
            mData.clear();
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * A static holder, so it keeps no reference to the adapter.
     */
    static class ViewHolder{
        TextView tvContent, tvTime;
        ImageView ivNew;
    }
}
