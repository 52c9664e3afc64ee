/*
 * Fills a list with stock-friend beans, each row showing an avatar, alias, comment count, a badge
 * and, in select mode, a selection icon. getView reuses rows through a tag-held holder and
 * attaches a new GuYouItemOnClick per bind. Selection state lives in the GuYouSelectListener: the
 * adapter asks isSelectData while drawing and calls setDataSelect on a tap, keeping only the
 * isShowSelect mode and the isAllSelect override itself. Outside select mode, a tap goes to
 * OnClickUserImage instead.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.data.StockFriendBean;
import com.cyleza.image.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GuYouAdapter extends BaseAdapter {
    private static final String TAG = GuYouAdapter.class.getName();
    private Context mContext;
    private LayoutInflater inflater;
    private List<StockFriendBean> beans;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shows the default head while loading and for empty URIs, and caches images in memory and on
     * disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.defaulthead) //设置图片在下载期间显示的图片
            .showImageForEmptyUri(R.drawable.defaulthead)//设置图片Uri为空或是错误的时候显示的图片
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
    private boolean isShowSelect = false;
    /**
     * When true and select mode is on, every row draws selected without asking the listener.
     */
    private boolean isAllSelect = false;
    private GuYouSelectListener selectListener;

    public GuYouAdapter(Context context, List<StockFriendBean> beans, GuYouSelectListener Listener) {
        this.beans = beans;
        this.mContext = context;
        this.selectListener = Listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return beans != null ? beans.size() : 0;
    }

    @Override
    public StockFriendBean getItem(int position) {
        return beans != null ? beans.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHeleh heleh;
        // A new row is inflated and its views cached in the tag; a recycled row reuses the cached
        // holder.
        if (convertView == null) {
            heleh = new ViewHeleh();
            convertView = inflater.inflate(R.layout.item_guyou_layout, parent, false);
            heleh.selectIco = (ImageView) convertView.findViewById(R.id.image_item_guyou_select);
            heleh.imagUser = (RoundImageView) convertView.findViewById(R.id.image_item_guyou_user);
            heleh.userName = (TextView) convertView.findViewById(R.id.image_item_guyou_user_name);
            heleh.commentCount = (TextView) convertView.findViewById(R.id.image_item_guyou_comment_count);
            heleh.viewSelectClick = convertView.findViewById(R.id.view_item_guyou_select);
            heleh.viewV = convertView.findViewById(R.id.image_item_guyou_v);
            convertView.setTag(heleh);
        } else {
            heleh = (ViewHeleh) convertView.getTag();
        }
        StockFriendBean guYouBean = beans.get(position);
        GuYouItemOnClick click = new GuYouItemOnClick(guYouBean, heleh.selectIco, position);
        // An empty or null URL skips the loader and sets the default head directly.
        if (!TextUtils.isEmpty(guYouBean.getUserimg())) {
            setImageBitmap(guYouBean.getUserimg(), heleh.imagUser);
        } else {
            heleh.imagUser.setImageResource(R.drawable.defaulthead);
        }
        if (!TextUtils.isEmpty(guYouBean.getAlias())) {
            heleh.userName.setText(guYouBean.getAlias());
        } else {
            heleh.userName.setText("无名氏");
        }
        if (guYouBean.getCommentcount() > 0) {
            heleh.commentCount.setVisibility(View.VISIBLE);
            heleh.commentCount.setText("发表了"+guYouBean.getCommentcount()+"条评论");
        }else{
            // INVISIBLE keeps the line's space, so rows with and without comments line up.
            heleh.commentCount.setVisibility(View.INVISIBLE);
        }
        convertView.setOnClickListener(click);
        if (guYouBean.getIsbigv() == 1) {
            heleh.viewV.setVisibility(View.VISIBLE);
        }else{
            heleh.viewV.setVisibility(View.GONE);
        }
        // The all-select override is checked before the listener, so isSelectData is not called
        // while it is on.
        if (isShowSelect) {
            heleh.selectIco.setVisibility(View.VISIBLE);
            if (isAllSelect) {
                heleh.selectIco.setImageResource(R.drawable.seclet_act);
            } else if (selectListener.isSelectData(guYouBean)) {
                heleh.selectIco.setImageResource(R.drawable.seclet_act);
            } else {
                heleh.selectIco.setImageResource(R.drawable.seclet);
            }
        }else{
            heleh.selectIco.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * A zero flag gets the vip icon; any other value passes null, which clears the left drawable.
     */
    private void addIco(TextView view,int isDaV){
        Drawable drawable = null;
        if (isDaV == 0) {
            drawable = mContext.getResources().getDrawable(R.drawable.vip);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        view.setCompoundDrawables(drawable,null,null,null);
    }

    private class ViewHeleh {
        private TextView userName;
        private TextView commentCount;
        private ImageView selectIco;
        private RoundImageView imagUser;
        private View viewSelectClick;
        private View viewV;
    }

    private void setImageBitmap(String url, ImageView imageView) {
        imageLoader.displayImage(url, imageView, options);
    }

    /**
     * Invalidating the data set makes the list redraw every row, showing or hiding the selection
     * icons.
     */
    public void setShowSelect(boolean isShow) {
        this.isShowSelect = isShow;
        notifyDataSetInvalidated();
    }

    /**
     * Redraws so all rows switch between forced-selected and their per-item state.
     */
    public void setShowAllSelect(boolean isAll) {
        this.isAllSelect = isAll;
        notifyDataSetInvalidated();
    }

    public boolean isAllSelect() {
        return isAllSelect;
    }

    /**
     * Unlike setShowAllSelect, this does not redraw, so rows change only on the next getView.
     */
    public void setAllSelect(boolean isAllSelect) {
        this.isAllSelect = isAllSelect;
    }


    /**
     * ico is the selection view of the holder that was bound when this listener was created.
     */
    private class GuYouItemOnClick implements View.OnClickListener {
        private int position;
        private StockFriendBean youBean;
        private ImageView ico;

        public GuYouItemOnClick(StockFriendBean youBean, ImageView ico, int position) {
            this.position = position;
            this.youBean = youBean;
            this.ico = ico;
        }

        @Override
        public void onClick(View v) {
            if (!isShowSelect) {
                selectListener.OnClickUserImage(youBean);
            } else {
                // Any single tap clears all-select, and the list is redrawn from the per-item state,
                // so rows drawn as selected under all-select but never picked show unselected.
                isAllSelect = false;
                // The return value is taken as the bean's new state, and the icon is updated at
                // once before the full redraw.
                if (selectListener.setDataSelect(youBean)) {
                    ico.setImageResource(R.drawable.seclet_act);
                } else {
                    ico.setImageResource(R.drawable.seclet);
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Owns the per-bean selection state and receives avatar taps.
     */
    public interface GuYouSelectListener {
        boolean setDataSelect(StockFriendBean youBean);

        boolean isSelectData(StockFriendBean youBean);

        void OnClickUserImage(StockFriendBean youBean);
    }
}
