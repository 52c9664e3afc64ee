/*
 * Shows a list of AbnormalListData.Abnormal items, each as a row with the item's title and its
 * date passed through Util.dealTimeYMD. Inflated rows are reused through a ViewHolder, so each
 * view is looked up once per row.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.data.AbnormalListData;
import com.cyleza.utils.Util;

/**
 * 异动股列表
 */
public class AbnormalListAdapter extends ArrayAdapter<AbnormalListData.Abnormal> {

    /**
     * The layout id passed to super is the same one getView inflates, because getView builds every
     * row itself and never uses ArrayAdapter's default row binding.
     */
    public AbnormalListAdapter(Context context) {
        super(context, R.layout.abnormal_list_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AbnormalListData.Abnormal abnormal = getItem(position);
        ViewHolder holder;
        // Only a new row inflates and finds its views; a recycled row gets its holder back from
        // the tag set below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.abnormal_list_item, null);
            holder.content = (TextView) convertView.findViewById(R.id.abnormal_title);
            holder.time = (TextView) convertView.findViewById(R.id.abnormal_time);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.content.setText(abnormal.getAbnormaltitle());
        // The raw date from the item is passed to Util.dealTimeYMD, and the returned string is
        // shown unchanged.
        String time = Util.dealTimeYMD(abnormal.getAbnormaldate());
        holder.time.setText(time);
        return convertView;
    }

    private class ViewHolder {
        TextView content, time;
    }
}
