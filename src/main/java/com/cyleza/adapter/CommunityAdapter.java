/*
 * Lists community circles with an image, title, body, and like and question counts. getView reuses
 * rows through the ViewHolod cache and substitutes fallback text or a local image when a field is
 * empty. Images with a URL load through the shared ImageLoader with a default head placeholder.
 * setHasmore toggles a marker under the last row.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.data.CommunityBean;
import com.cyleza.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommunityAdapter extends BaseAdapter {
    private static final String TAG = CommunityAdapter.class.getName();
    private List<CommunityBean> beans;
    private int hasmore = 0; // 0没有更多数据, 1 有更多数据
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * defaulthead shows while an image loads and for an empty URL; results are cached in memory
     * and on disk.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.defaulthead)
            .showImageForEmptyUri(R.drawable.defaulthead).cacheInMemory(true)
            .cacheOnDisk(true).build();

    public CommunityAdapter(Context context, List<CommunityBean> data) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        beans = data;
    }

    @Override
    public int getCount() {
        return beans != null ? beans.size() : 0;
    }

    @Override
    public CommunityBean getItem(int position) {
        return beans != null ? beans.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolod holod;
        if (convertView == null) {
            holod = new ViewHolod();
            convertView = inflater.inflate(R.layout.item_community_layout,
                    parent, false);
            // Util.setButSelect is applied only on API 21 or higher, to the first child of a
            // freshly inflated row, so recycled rows keep that setting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Util.setButSelect(mContext,
                        ((ViewGroup) convertView).getChildAt(0));
            }
            holod.boby = (TextView) convertView
                    .findViewById(R.id.item_community_boby);
            holod.communImag = (ImageView) convertView
                    .findViewById(R.id.item_community_image);
            holod.question = (TextView) convertView
                    .findViewById(R.id.item_community_question);
            holod.title = (TextView) convertView
                    .findViewById(R.id.item_community_title);
            holod.zhanCount = (TextView) convertView
                    .findViewById(R.id.item_community_zhan);
            holod.dataLomerc = (TextView) convertView.findViewById(R.id.tv_item_community_not_data);

            convertView.setTag(holod);
        } else {
            holod = (ViewHolod) convertView.getTag();
        }

        CommunityBean bean = beans.get(position);
        // Body and title fall back to fixed strings when null or empty, so a recycled row does not
        // keep the previous circle's text.
        if (!TextUtils.isEmpty(bean.getContent())) {
            holod.boby.setText(bean.getContent());
        } else {
            holod.boby.setText("暂无内容");
        }

        // With no URL, the local temp image is set directly instead of going through the loader.
        if (!TextUtils.isEmpty(bean.getImgurl())) {
            setImageBitmap(bean.getImgurl(), holod.communImag);
        } else {
            holod.communImag.setImageResource(R.drawable.temp);
        }

        if (!TextUtils.isEmpty(bean.getTitle())) {
            holod.title.setText(bean.getTitle());
        } else {
            holod.title.setText("暂无圈子称");
        }

        // Visibility is set both ways because rows are recycled. The marker shows only at the last
        // position while hasmore is above zero.
        if (hasmore > 0 && position == beans.size() - 1) {
            holod.dataLomerc.setVisibility(View.VISIBLE);
        } else {
            holod.dataLomerc.setVisibility(View.GONE);
        }

        // Counts are ints and are converted with String.valueOf, because setText with an int is
        // read as a resource id.
        holod.zhanCount.setText(String.valueOf(bean.getLikecount()));
        holod.question.setText(String.valueOf(bean.getQuestioncount()));
        return convertView;
    }

    private class ViewHolod {
        private TextView boby;
        private ImageView communImag;
        private TextView question;
        private TextView title;
        private TextView zhanCount;
        private TextView dataLomerc;
    }

    /**
     * 根据路径加载图片
     */
    private void setImageBitmap(String url, ImageView imageView) {
        imageLoader.displayImage(url, imageView, options);
    }

    /**
     * Does not refresh the list; the new value takes effect when rows are next bound.
     */
    public void setHasmore(int hasmore) {
        this.hasmore = hasmore;
    }
}
