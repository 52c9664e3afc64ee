/*
 * Shows question reasons as rows with a title, an optional description under a divider, and a dot
 * marking the one selected row. Selection exists only as checkPosition, which the caller sets; the
 * adapter itself handles no taps.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.data.QuestionListData;

public class QuestionListAdapter extends ArrayAdapter<QuestionListData.Reason> {
    /**
     * A value of -1 matches no position, so no row is marked until setCheckPosition is called.
     */
    private int checkPosition = -1;

    public QuestionListAdapter(Context context){
        super(context, R.layout.question_list_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuestionListData.Reason reason = getItem(position);
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            // Each new row is inflated with a null parent, so the root's layout parameters come
            // from the ListView rather than the layout file.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.question_list_item, null);
            holder.reasonTitle = (TextView) convertView.findViewById(R.id.reason_title);
            holder.reasonDesc = (TextView) convertView.findViewById(R.id.reason_desc);
            holder.line = convertView.findViewById(R.id.reason_line);
            holder.check = (ImageView) convertView.findViewById(R.id.check_bt);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.reasonTitle.setText(reason.getReasontitle());
        String desc = reason.getReasondesc();
        // Both cases are set, so a recycled row from an item with a description does not
        // keep them visible when desc is empty.
        if(!TextUtils.isEmpty(desc)){
            holder.reasonDesc.setText(desc);
            holder.reasonDesc.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.VISIBLE);
        }else {
            holder.reasonDesc.setVisibility(View.GONE);
            holder.line.setVisibility(View.GONE);
        }
        // 根据checkPosition对比
        if(position == checkPosition){
            // Both dot images are set explicitly, so a recycled row from the previously selected
            // item shows the right dot.
            holder.check.setImageResource(R.drawable.qustiondoton);
        }else {
            holder.check.setImageResource(R.drawable.qustiondot);
        }
        return convertView;
    }

    private class ViewHolder{
        TextView reasonTitle, reasonDesc;
        ImageView check;
        View line;
    }

    /**
     * Returns -1 until a selection has been made.
     */
    public int getCheckPosition() {
        return checkPosition;
    }

    /**
     * Any value is accepted; -1 or a value past the end clears the marker, and the list is redrawn
     * in every case.
     */
    public void setCheckPosition(int checkPosition) {
        this.checkPosition = checkPosition;
        notifyDataSetChanged();
    }
}
