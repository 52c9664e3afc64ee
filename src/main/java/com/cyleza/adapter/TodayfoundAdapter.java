/*
 * RecyclerView adapter for a feed of today's items, each showing a title and a date. The first row
 * can also show a header image from setImagUrl, and the last row can show an animated loading
 * indicator when setHasmore has been given a positive value. A single click listener is shared by
 * every row and reads the bound item from the row's tag.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.data.TodayfoundBean;
import com.cyleza.utils.Util;
import com.cyleza.widget.JumpingBeans;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TodayfoundAdapter extends RecyclerView.Adapter<TodayfoundAdapter.TodayfoundTopView> {
    private static final String TAG = TodayfoundAdapter.class.getSimpleName();
    private Context mContext;
    private List<TodayfoundBean.Todayfound> mData;
    private LayoutInflater inflater;
    /**
     * Any positive value adds the loading dots under the last row.
     */
    private int hasmore = 0;//是否有更多标识
    private ImageLoader imageLoader;
    /**
     * Shows the default head image while loading and for an empty URI, and caches loaded images in
     * memory and on disk.
     */
    private DisplayImageOptions options;//加载图片配置
    /**
     * Null or empty hides the header image. Changing it does not redraw rows that are already
     * bound.
     */
    private String imagUrl;
    private View.OnClickListener listener;

    public TodayfoundAdapter(Context context, List<TodayfoundBean.Todayfound> todayfoundBean, View.OnClickListener listener) {
        mData = todayfoundBean;
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defaulthead)
                .showImageForEmptyUri(R.drawable.defaulthead)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }


    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public void onBindViewHolder(TodayfoundTopView holder, int position) {
        //第一行要显示图片
        if (position == 0 && !TextUtils.isEmpty(imagUrl)) {
            holder.todayfoundImage.setVisibility(View.VISIBLE);
            setImageBitmap(imagUrl, holder.todayfoundImage);
        } else {
            holder.todayfoundImage.setVisibility(View.GONE);
        }

        TodayfoundBean.Todayfound data = mData.get(position);

        //标题
        if (!TextUtils.isEmpty(data.getTitle())) {
            holder.tvTitle.setText(data.getTitle());
        } else {
            holder.tvTitle.setText("暂无标题");
        }

        //时间
        if (!TextUtils.isEmpty(data.getDatetime())) {
            // Util.dealTimeMDHS formats the raw datetime string before it is shown.
            holder.tvDate.setText(Util.dealTimeMDHS(data.getDatetime()));
        } else {
            holder.tvDate.setText("暂无时间");
        }

        if (listener != null) {
            // The item is stored as the row's tag so the shared listener can tell which item was
            // tapped.
            holder.itemView.setTag(data);
            holder.setItemOnClick(listener);
        }

        //底部有更多
        if (hasmore > 0 && mData.size() - 1 == position) {
            JumpingBeans.with(holder.tvNotData)
                    .appendJumpingDots()
                    .build();
            holder.tvNotData.setVisibility(View.VISIBLE);
        } else {
            holder.tvNotData.setVisibility(View.GONE);
        }

    }

    @Override
    public TodayfoundTopView onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertViewTop = inflater.inflate(R.layout.item_todayfound_layout, parent, false);
        ViewGroup viewGroup = (ViewGroup) convertViewTop;
        // The root's first child is passed to Util.setButSelect, so the item layout must be a
        // ViewGroup with at least one child.
        View viewSelect = viewGroup.getChildAt(0);
        Util.setButSelect(mContext, viewSelect);
        return new TodayfoundTopView(convertViewTop);
    }

    /**
     * @param uri       图片路径
     * @param imageView 显示图片的控件
     */
    private void setImageBitmap(String uri, ImageView imageView) {
        imageLoader.displayImage(uri, imageView, options);
    }

    /**
     * 设置是否有更多
     */
    public void setHasmore(int hasmore) {
        // Only stored here. The caller must notify the adapter for the last row to show or hide
        // the dots.
        this.hasmore = hasmore;
    }

    /**
     * 设置顶部的图片
     */
    public void setImagUrl(String imagUrl) {
        this.imagUrl = imagUrl;
    }

    /**
     * Looks up its child views once, when the holder is created, so binding only sets their
     * values.
     */
    public static class TodayfoundTopView extends RecyclerView.ViewHolder {
        private ImageView todayfoundImage;
        private TextView tvTitle, tvDate, tvNotData;

        public TodayfoundTopView(View convertViewTop) {
            super(convertViewTop);
            todayfoundImage = (ImageView) convertViewTop.findViewById(R.id.item_todayfound_image);
            tvTitle = (TextView) convertViewTop.findViewById(R.id.item_todayfound_tv_title);
            tvDate = (TextView) convertViewTop.findViewById(R.id.item_todayfound_tv_date);
            tvNotData = (TextView) convertViewTop.findViewById(R.id.item_todayfound_not_data);
        }

        public void setItemOnClick(View.OnClickListener listener) {
            itemView.setOnClickListener(listener);
        }


    }
}
