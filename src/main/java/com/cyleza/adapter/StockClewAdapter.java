/*
 * Lists stock tips, showing each one's title, body, date and a favourite heart. The constructed
 * type chooses between two row modes. When the type is above zero each row shows a cite link.
 * Otherwise each row shows a quote count and the heart. Taps on those views are passed to the
 * StockClewInterface given at construction. setRest replaces all data and redraws.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.data.StockClewReasons;
import com.cyleza.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class StockClewAdapter extends BaseAdapter {
    private static final String TAG = StockClewAdapter.class.getName();
    private Context mContext;
    private List<StockClewReasons> mData;
    private LayoutInflater inflater;
    private int activityType;//大于0来自每日推荐   否则为正常
    /**
     * Receives the row taps. It is required because onClick calls it without checking for null.
     */
    private StockClewInterface stockClewInterface;

    public StockClewAdapter(Context context, int type, StockClewInterface stockClewInterface) {
        inflater = LayoutInflater.from(context);
        mData = new ArrayList<>();
        mContext = context;
        this.stockClewInterface = stockClewInterface;
        activityType = type;
    }

    @Override
    public int getCount() {
        // Returns 0 when mData is null.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public StockClewReasons getItem(int position) {
        return mData != null ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolod holod;
        // Child views are looked up once per inflated row and cached in the holder tag.
        if (convertView == null) {
            holod = new ViewHolod();
            convertView = inflater.inflate(R.layout.item_stock_clew_layout, parent, false);
            holod.boby = (TextView) convertView.findViewById(R.id.tv_clew_boby);
            holod.date = (TextView) convertView.findViewById(R.id.tv_clew_date);
            holod.isZhan = (ImageView) convertView.findViewById(R.id.image_clew_zhan);
            holod.title = (TextView) convertView.findViewById(R.id.tv_clew_title);
            holod.zhanCount = (TextView) convertView.findViewById(R.id.tv_clew_zhan_count);
            holod.line = (TextView) convertView.findViewById(R.id.tv_clew_line);
            holod.clte = (TextView) convertView.findViewById(R.id.tv_clew_cite);
            convertView.setTag(holod);
        } else {
            holod = (ViewHolod) convertView.getTag();
        }
        StockClewReasons clewReasons = mData.get(position);
        // A new listener is made on every bind, holding this row's item, its position and the
        // item's own type, so a recycled row never reports stale data.
        StockClewOnClick clewOnClick = new StockClewOnClick(clewReasons, position, clewReasons.getType());
        if (!TextUtils.isEmpty(clewReasons.getContent())) {
            holod.boby.setText(clewReasons.getContent());
        } else {
            holod.boby.setText("暂无内容");
        }
        if (!TextUtils.isEmpty(clewReasons.getTitle())) {
            holod.title.setText(clewReasons.getTitle());
        } else {
            holod.title.setText("暂无标题");
        }
        if (!TextUtils.isEmpty(clewReasons.getDatetime())) {
            // Util.dealTimeYMD formats the raw datetime string before it is shown.
            holod.date.setText(Util.dealTimeYMD(clewReasons.getDatetime()));
        } else {
            holod.date.setText("暂无时间");
        }
        // A collect flag of 1 shows the filled heart, and any other value shows the outline.
        if (clewReasons.getHascollect() == 1) {
            holod.isZhan.setImageResource(R.drawable.heart_act);
        } else {
            holod.isZhan.setImageResource(R.drawable.heart);
        }
        //最后一条 隐藏分割线
        if (mData.size() - 1 == position) {
            // INVISIBLE keeps the divider's space, so the last row keeps the same height as the
            // others.
            holod.line.setVisibility(View.INVISIBLE);
        } else {
            holod.line.setVisibility(View.VISIBLE);
        }
        //每日推荐时
        if (activityType > 0) {
            holod.clte.setVisibility(View.VISIBLE);
            holod.zhanCount.setVisibility(View.GONE);
            holod.isZhan.setVisibility(View.GONE);
            // In this mode only the cite view gets a listener, so taps on the heart and the count
            // are not wired.
            holod.clte.setOnClickListener(clewOnClick);
        } else {
            // The count view shows the quote count. Tapping it opens comments, and tapping the
            // heart reports the tip with its position and type.
            holod.zhanCount.setText(String.valueOf(clewReasons.getQuotecount()));
            holod.zhanCount.setOnClickListener(clewOnClick);
            holod.isZhan.setOnClickListener(clewOnClick);
        }

        return convertView;
    }


    private class ViewHolod {
        private TextView title;
        private TextView boby;
        private TextView date;
        private ImageView isZhan;
        private TextView zhanCount;
        private TextView line;
        private TextView clte;
    }

    /**
     * 刷新以后，数据
     *
     * @param data 新数据
     */
    public void setRest(List<StockClewReasons> data) {
        // Copies the new items into the existing list, replacing everything, so mData stays the
        // same object.
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }


    /**
     * Implemented by the host screen. Each method matches one tappable view in a row.
     */
    public interface StockClewInterface {
        public void onClickClew(StockClewReasons clewReasons, int position, int type);

        public void onClickClewComment(StockClewReasons clewReasons);

        public void onClickCite(StockClewReasons clewReasons);
    }
    private class StockClewOnClick implements View.OnClickListener {
        private StockClewReasons clewReasons;
        private int position;
        private int type;

        public StockClewOnClick(StockClewReasons clewReasons, int position, int type) {
            this.clewReasons = clewReasons;
            this.position = position;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            // A single listener class serves three views, so the tapped view's id chooses the
            // callback. Other ids are ignored.
            switch (v.getId()) {
                case R.id.tv_clew_cite:
                    stockClewInterface.onClickCite(clewReasons);
                    break;
                case R.id.tv_clew_zhan_count:
                    stockClewInterface.onClickClewComment(clewReasons);
                    break;
                case R.id.image_clew_zhan:
                    stockClewInterface.onClickClew(clewReasons, position, type);
                    break;
                default:
                    break;
            }
        }
    }
}
