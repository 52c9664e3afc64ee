/*
 * Shows a grid of comment images that load only when tapped. Each cell first shows a click
 * overlay; the first tap hides it and loads the image through ImageLoader. A later tap opens
 * ImageBroswerActivity with the whole URL array and the cell's position. The constructor attaches
 * the adapter to the given grid, and setImageUrls swaps the array and refreshes.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyleza.R;
import com.cyleza.ui.ImageBroswerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * gridview 图片显示并且有点击事件
 */
public class CommentsLogAdapter extends BaseAdapter {

    private Context context;
    private ImageLoader loader;
    private String[] imageUrls;
    private DisplayImageOptions options;
    private GridView gridView;

    public CommentsLogAdapter(Context context, String[] iurs, GridView gview) {
        this.context = context;
        this.imageUrls = iurs;
        this.gridView = gview;
        loader = ImageLoader.getInstance();
        gview.setAdapter(this);

        // Images are cached in memory and on disk and decoded as RGB_565. The white background
        // shows while an image loads and for an empty URL.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.bg_white)
                .showImageForEmptyUri(R.drawable.bg_white)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        // imageUrls must be non-null, since its length is the cell count.
        return imageUrls.length;
    }

    @Override
    public String getItem(int position) {
        return imageUrls[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.comments_item_grid_image, parent, false);
            viewHolder = new MyViewHolder();
            assert convertView != null;
            viewHolder.imageView = (ImageView) convertView
                    .findViewById(R.id.image_comment_logs);
            viewHolder.link = (LinearLayout) convertView.findViewById(R.id.linearLayout_click);

            convertView.setTag(viewHolder);
        } else {
            // A recycled cell cancels any load still bound to its ImageView, clears the old
            // picture and shows the overlay again, returning it to the unloaded state.
            viewHolder = (MyViewHolder) convertView.getTag();
            loader.cancelDisplayTask(viewHolder.imageView);
            viewHolder.imageView.setImageDrawable(null);
            viewHolder.link.setVisibility(View.VISIBLE);
        }
        // A fresh listener is made on each bind, so its tapped flag starts false. After a cell is
        // rebound, its first tap loads the image again instead of opening the browser.
        ImageOnclick onclick = new ImageOnclick(imageUrls[position], viewHolder.imageView,viewHolder.link, position);
        viewHolder.link.setOnClickListener(onclick);
        viewHolder.imageView.setOnClickListener(onclick);
        return convertView;
    }

    /**
     * Only stores the reference; the adapter is not attached to the new grid.
     */
    public void setGridView(GridView gridView){
        this.gridView = gridView;
    }

    public void setImageUrls(String[] imageUrls) {
        this.imageUrls = imageUrls;
        notifyDataSetChanged();//刷新adapter
    }


    private class MyViewHolder {
        LinearLayout link;
        ImageView imageView;
    }

    /** 每个item上的按钮点击事件监听器 */
    public class ImageOnclick implements View.OnClickListener {
        // 被点击
        boolean isClick = false;
        String url;
        ImageView imageView;
        int poss;
        LinearLayout link;

        public ImageOnclick(String url, ImageView imageView,LinearLayout link, int ps) {
            this.url = url;
            this.imageView = imageView;
            this.poss = ps;
            this.link = link;
        }

        @Override
        public void onClick(View v) {
            if (!isClick) {// 首次点击加载图片
                isClick = true;
                link.setVisibility(View.GONE);
                loader.displayImage(url, imageView, options);
            } else {
                //大图模式
                Intent intent = new Intent(context, ImageBroswerActivity.class);
                intent.putExtra("imageUrls", imageUrls);
                intent.putExtra("curPosition",poss);
                context.startActivity(intent);
            }
        }
    }
}
