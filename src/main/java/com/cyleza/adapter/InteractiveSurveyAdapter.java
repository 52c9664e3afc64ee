/*
 * Shows survey reasons as rows with a title, a details label and a check icon, where at most one
 * row is shown as checked. The adapter is its own click handler for the select and detail areas of
 * every row. It records the tapped position and forwards it to an InteractiveListener. A tap on
 * the select area updates checkPosition and redraws the list before the listener is told.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.data.InteractivSurveyData;

public class InteractiveSurveyAdapter extends ArrayAdapter<InteractivSurveyData.Reason> implements View.OnClickListener {
    /**
     * A value of -1 matches no row, because list positions start at 0, so nothing is checked until
     * a selection is made.
     */
    private int checkPosition = -1;

    public InteractiveSurveyAdapter(Context context){
        super(context, R.layout.interactiv_survey_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InteractivSurveyData.Reason reason = getItem(position);
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.interactiv_survey_item, null);
            holder.reasonTitle = (TextView) convertView.findViewById(R.id.reason_title);
            holder.xiangqing = (TextView) convertView.findViewById(R.id.xiang_qing);
            holder.check = (ImageView) convertView.findViewById(R.id.check_bt);
            holder.select = convertView.findViewById(R.id.reason_select);
            // Click listeners are attached only when a row is inflated, and they point at this
            // adapter; the row's position is carried in the view tag, not in the listener.
            holder.select.setOnClickListener(this);
            holder.detail = convertView.findViewById(R.id.reason_detail);
            holder.detail.setOnClickListener(this);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Tags are reset on every bind because a recycled row still holds the position of the item
        // it showed before, and onClick reads the position from this tag.
        holder.select.setTag(position);
        holder.detail.setTag(position);
        holder.reasonTitle.setText(reason.getReasontitle());
        // A hasdesc of 0 gives the gray "暂无详情" label; any other value, including negative ones,
        // gives the blue "详情" label.
        int hasDesc = reason.getHasdesc();
        if(hasDesc == 0){
            holder.xiangqing.setText("暂无详情");
            holder.xiangqing.setTextColor(getContext().getResources().getColor(R.color.gray_color));
        }else {
            holder.xiangqing.setText("详情");
            holder.xiangqing.setTextColor(getContext().getResources().getColor(R.color.blue_color));
        }
        // 根据checkPosition对比
        if(position == checkPosition){
            // Both icons are set explicitly so that a recycled row from the checked item does not
            // keep the checked icon.
            holder.check.setImageResource(R.drawable.iconchooseon);
        }else {
            holder.check.setImageResource(R.drawable.iconchoose);
        }
        return convertView;
    }

    private class ViewHolder{
        TextView reasonTitle, xiangqing;
        ImageView check;
        View select, detail;
    }

    public int getCheckPosition() {
        return checkPosition;
    }

    InteractiveListener listener;

    public void setInteractiveListener(InteractiveListener listener){
        this.listener = listener;
    }

    /**
     * Redraws the list so the old checked row is cleared and the new one is marked; any value that
     * is not a valid position just leaves every row unchecked.
     */
    public void setCheckPosition(int checkPosition) {
        this.checkPosition = checkPosition;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The tag is always an Integer here, because only the select and detail views get this
        // listener and getView sets their tags.
        int position = (Integer) v.getTag();
        // With no listener set, a tap does nothing at all, and the check mark does not move
        // either.
        if(listener != null){
            switch (v.getId()){
                case R.id.reason_select:
                    // The selection is stored before the listener runs, so a listener that calls
                    // getCheckPosition already sees the tapped position.
                    setCheckPosition(position);
                    listener.onSelectClick(position);
                    break;
                case R.id.reason_detail:
                    listener.onDetailClick(position);
                    break;
            }
        }
    }

    /**
     * Receives the position of the row whose select or detail area was tapped.
     */
    public interface InteractiveListener{
        void onSelectClick(int position);
        void onDetailClick(int position);
    }
}
