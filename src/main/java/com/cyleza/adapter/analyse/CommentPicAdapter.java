/*
 * Feeds a list of image URLs into an adapter-backed view, one row per URL, and decides per row
 * whether to fetch the picture or show a tap-to-view placeholder instead. The constructor reads
 * the "SET_APP_WIFI_IMAG" preference once and fixes the loader options. getView then recycles rows
 * through ViewHolder and checks that flag and the current network type on every bind. Changing the
 * preference has no effect on an adapter that has already been built.
 */
package com.cyleza.adapter.analyse;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyleza.R;
import com.cyleza.utils.PreferencesUtil;
import com.cyleza.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentPicAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ImageLoader mLoader;
    private DisplayImageOptions mPicOptions; // 图片加载设置
    private List<String> mItems;

    /**
     * The initial true is overwritten in the constructor by the stored preference, so this default
     * never reaches getView.
     */
    private boolean mIsWifiOnly = true;

    public CommentPicAdapter(Context context, List<String> items) {
        this.mContext = context;
        this.mItems = items;
        this.mInflater = LayoutInflater.from(context);
        this.mIsWifiOnly = PreferencesUtil.getBoolean(mContext, "SET_APP_WIFI_IMAG");
        this.mLoader = ImageLoader.getInstance();
        // Memory and disk caching let a recycled row show the same URL again without refetching
        // it; RGB_565 uses half the pixel memory of ARGB_8888 but drops alpha.
        this.mPicOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return this.mItems.size();
    }

    @Override
    public String getItem(int position) {
        return this.mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated only when there is none to recycle; the holder stored as the tag
        // saves repeated findViewById calls on later binds.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.mInflater.inflate(R.layout.item_comment_pic, null);
            // 提示查看图片
            holder.imageview = (ImageView) convertView.findViewById(R.id.iv_item_pic_comment);
            holder.clickdownview = (LinearLayout) convertView.findViewById(R.id.layout_item_pic_tip_comment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 加载数据
        if (this.mIsWifiOnly) {
            // 不允许图片自动加载
            if (Util.isNetType(this.mContext) == 1) {
                holder.clickdownview.setVisibility(View.GONE);
                holder.imageview.setVisibility(View.VISIBLE);
                // wifi下加载图片
                mLoader.displayImage(getItem(position), holder.imageview, mPicOptions);
            } else {
                holder.clickdownview.setVisibility(View.VISIBLE);
                holder.imageview.setVisibility(View.GONE);
            }
        } else {
            // 允许图片自动加载
            holder.clickdownview.setVisibility(View.GONE);
            holder.imageview.setVisibility(View.VISIBLE);
            mLoader.displayImage(getItem(position), holder.imageview, mPicOptions);
        }
        return convertView;
    }

    /**
     * Holds the two child views of one row; it is static so it carries no reference to the
     * adapter.
     */
    static class ViewHolder {
        LinearLayout clickdownview;
        ImageView imageview;
    }
}
