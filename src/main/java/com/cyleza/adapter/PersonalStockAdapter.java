/*
 * ListView adapter that lists a user's stocks with name, code, price, change ratio and time, plus
 * a header on the first row and a load-more footer on the last. getView inflates a row once,
 * caches its views in a ViewHolder stored as the view's tag, and reuses that holder when the view
 * is recycled. The change ratio string is parsed to choose its text and color. hasmore, set by the
 * owner, controls the footer.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.data.PersonalStockBean;

import java.util.List;

public class PersonalStockAdapter extends BaseAdapter {
    private List<PersonalStockBean> list;
    private Context context;
    /**
     * Holds the row currently being bound; it is reassigned on each getView call.
     */
    private ViewHolder holder;
    private int hasmore = 0;
    public PersonalStockAdapter(Context context,List<PersonalStockBean> list){
        this.context =context;
        this.list =list;
    }

    @Override
    public int getCount() {
        return list!=null?list.size():0;
    }

    @Override
    public Object getItem(int position) {
        return list!=null? list.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView==null){
            holder = new ViewHolder();
            // Inflating against parent with attachToRoot false gives the row the ListView's layout
            // params without adding it; the ListView adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.itemt_personal_stock_activity,parent,false);
            holder.title = (LinearLayout) convertView.findViewById(R.id.title_layout);
            holder.viewBottomLine = convertView.findViewById(R.id.view_bottom_line);
            holder.viewLine = convertView.findViewById(R.id.view_line);
            holder.stockname = (TextView) convertView.findViewById(R.id.stockname);
            holder.stockno = (TextView) convertView.findViewById(R.id.stockno);
            holder.nowprice = (TextView) convertView.findViewById(R.id.nowprice);
            holder.priceratio = (TextView) convertView.findViewById(R.id.priceratio);
            // The layout's original text colors are saved once per inflated row, so later binds
            // can restore them after showing a green negative value.
            holder.priceratioColors = holder.priceratio.getTextColors();
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.dataLaod = (TextView) convertView.findViewById(R.id.data_load);
            convertView.setTag(holder) ;
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        PersonalStockBean bean = list.get(position);
        // Only position 0 shows the title header and its separator lines. Every other position
        // hides them, which also resets recycled rows.
        if (position==0){
            holder.title.setVisibility(View.VISIBLE);
            holder.viewBottomLine.setVisibility(View.VISIBLE);
            holder.viewLine.setVisibility(View.VISIBLE);
        }else{
            holder.title.setVisibility(View.GONE);
            holder.viewBottomLine.setVisibility(View.GONE);
            holder.viewLine.setVisibility(View.GONE);
        }
        // The footer shows only on the last row while hasmore > 0; for example, 15 stocks with
        // hasmore 1 show it at position 14.
        if(hasmore > 0 && list.size() - 1 == position ){
            holder.dataLaod.setVisibility(View.VISIBLE);
        }else{
            holder.dataLaod.setVisibility(View.GONE);
        }
        holder.stockname.setText(bean.getStockname());
        holder.stockno.setText(bean.getStockno());
        holder.nowprice.setText(bean.getNowprice());
        // getPriceratio must be a numeric string, because Double.parseDouble throws on anything
        // else. For example, "1.25" keeps the original color, "-0.80" turns green, and "0" or
        // "0.00" shows a fixed placeholder text instead of the number.
        if (Double.parseDouble(bean.getPriceratio())>0){

            // The positive branch restores the layout's original color, since a recycled row may
            // still carry the green color from a previous negative value.
            holder.priceratio.setText(bean.getPriceratio());
            holder.priceratio.setTextColor(holder.priceratioColors);

        }else if(Double.parseDouble(bean.getPriceratio())<0){
            holder.priceratio.setText(bean.getPriceratio());
            holder.priceratio.setTextColor(holder.priceratio.getResources().getColor(R.color.green_color));
        }else {
            holder.priceratio.setText("停牌中");
            holder.priceratio.setTextColor(holder.priceratioColors);
        }
        holder.time.setText(bean.getTime());
        return convertView;
    }
    public void setHasmore(int hasmore){
        this.hasmore = hasmore;
    }
    /**
     * Per-row cache of the looked-up views plus the saved original ratio colors.
     */
    public class ViewHolder{
        LinearLayout title;
        View viewBottomLine,viewLine;
        TextView stockname,stockno,nowprice,
        priceratio,time,dataLaod;
        ColorStateList priceratioColors;

    }
}
