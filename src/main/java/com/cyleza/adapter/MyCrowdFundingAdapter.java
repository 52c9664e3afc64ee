/*
 * Binds MyCrowdFundingBean entries from mlist to crowdfunding rows, and takes its section layout
 * from fields of the hosting MyCrowdFundingActivity. When hasmycrowd is nonzero, the first
 * listLength1 entries form the first section and the rest form the second, each with a header
 * label. Load-more footers appear at the end of a section when the activity's hasmore or
 * nosuphasmore flag is 1. Footers and whole rows send their clicks to the activity, and the view
 * tag tells the activity which one was tapped. The list methods do not notify the ListView, so
 * callers must call notifyDataSetChanged after changing the data.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.data.MyCrowdFundingBean;
import com.cyleza.image.RoundImageView;
import com.cyleza.ui.MyCrowdFundingActivity;
import com.cyleza.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyCrowdFundingAdapter extends BaseAdapter {
    /**
     * The backing list belongs to this adapter and is filled by copying in the caller's entries;
     * getCount and getView read only from it.
     */
    List<MyCrowdFundingBean> mlist = new ArrayList<MyCrowdFundingBean>();

    RoundImageView rIv;
    private DisplayImageOptions options;
    ImageLoader imageLoader = ImageLoader.getInstance();

    Context mContext;
    MyCrowdFundingActivity mActivity;
    LayoutInflater mInflater;

    public MyCrowdFundingAdapter(Context context) {
        this.mContext = context;
        // The Context must be a MyCrowdFundingActivity, otherwise this cast throws
        // ClassCastException when the adapter is built.
        mActivity = (MyCrowdFundingActivity) mContext;
        // The image options show defaulthead while an image loads and when its URI is empty, and
        // they cache loaded images both in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defaulthead)
                .showImageForEmptyUri(R.drawable.defaulthead)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        mInflater = LayoutInflater.from(mContext);

    }

    /**
     * Appends the entries without redrawing; passing null throws NullPointerException.
     */
    public void AddAll(List<MyCrowdFundingBean> data) {
        mlist.addAll(data);
    }

    /**
     * Replaces all entries with the given ones, again without notifying the ListView.
     */
    public void RefreshList(List<MyCrowdFundingBean> data) {
        mlist.clear();
        mlist.addAll(data);
    }

    /**
     * Inserts the entries starting at index; an index below 0 or above the current size throws
     * IndexOutOfBoundsException.
     */
    public void AddAllInIndex(List<MyCrowdFundingBean> data, int index) {
        mlist.addAll(index, data);
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_my_crowdfunding, null);
            vh.riv_imgurl = (ImageView) convertView
                    .findViewById(R.id.riv_crowdfunding_img);
            vh.tv_sponsor = (TextView) convertView
                    .findViewById(R.id.tv_crowdfunding_sponsor);
            vh.tv_datetime = (TextView) convertView
                    .findViewById(R.id.tv_crowdfunding_datetime);
            vh.tv_stockinfo = (TextView) convertView
                    .findViewById(R.id.tv_crowdfunding_stockinfo);
            vh.linear_stockinfo_bg = (LinearLayout) convertView
                    .findViewById(R.id.linear_crowdfunding_stockbg);
            vh.tv_cluenum = (TextView) convertView.findViewById(R.id.tv_crowdfunding_cluenum);
            vh.iv_isVip = (ImageView) convertView.findViewById(R.id.tv_crowdfunding_vipico);
            vh.tv_praisenum = (TextView) convertView.findViewById(R.id.tv_crowdfunding_praisenum);
            vh.tv_marketvalue = (TextView) convertView.findViewById(R.id.tv_crowdfunding_marketvalue);
            vh.tv_bankerratio = (TextView) convertView.findViewById(R.id.tv_crowdfunding_bankerratio);
            vh.tv_upratio = (TextView) convertView.findViewById(R.id.tv_crowdfunding_upratio);
            vh.iv_islock = (ImageView) convertView.findViewById(R.id.tv_crowdfunding_islock);
            vh.tv_content = (TextView) convertView.findViewById(R.id.tv_crowdfunding_content);
            vh.tv_topText = (TextView) convertView.findViewById(R.id.tv_crowdfunding_toptext);
            vh.lin_loadMoreLayout = (LinearLayout) convertView.findViewById(R.id.linear_crowdfunding_loadmorelayout);
            vh.lin_item = (LinearLayout) convertView.findViewById(R.id.linear_crowdfunding_item);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The header and footer are hidden first on every bind, because a recycled row may have
        // shown them for a different position.
        vh.tv_topText.setVisibility(View.INVISIBLE);
        vh.lin_loadMoreLayout.setVisibility(View.GONE);

        // With hasmycrowd 0, only position 0 gets a header. Otherwise there are two headers: for
        // example, with listLength1 3, position 0 shows "已成为支持者" and position 3 shows "未成为支持者".
        if (mActivity.hasmycrowd == 0) {//（0：无，1：有）
            if (position == 0) {
                vh.tv_topText.setVisibility(View.VISIBLE);
                vh.tv_topText.setText("推荐参与");
            }
        } else {
            if (position == 0) {
                vh.tv_topText.setVisibility(View.VISIBLE);
                vh.tv_topText.setText("已成为支持者");
            }
            if (position == mActivity.listLength1) {
                vh.tv_topText.setVisibility(View.VISIBLE);
                vh.tv_topText.setText("未成为支持者");
            }

        }

        // For example, with listLength1 3 and seven entries, footer tag 1 sits on position 2 and
        // footer tag 2 on position 6. If both fall on the same row, the second block runs later,
        // so tag 2 wins.
        if (mActivity.hasmore == 1 && position == mActivity.listLength1 - 1) {
            vh.lin_loadMoreLayout.setVisibility(View.VISIBLE);
            vh.lin_loadMoreLayout.setTag(1);
            vh.lin_loadMoreLayout.setOnClickListener(mActivity);
        }

        if (mActivity.nosuphasmore == 1 && position == mlist.size() - 1) {
            vh.lin_loadMoreLayout.setVisibility(View.VISIBLE);
            vh.lin_loadMoreLayout.setTag(2);
            vh.lin_loadMoreLayout.setOnClickListener(mActivity);
        }

        MyCrowdFundingBean crowdFundingBean = mlist.get(position);
        TextUtils.isEmpty(crowdFundingBean.getImgurl());

        vh.tv_sponsor.setText(crowdFundingBean.getSponsor());

        vh.tv_datetime.setText("发起日期 " + Util.dealTimeHS1(crowdFundingBean.getDatetime()));

        // An islock of 1 shows the lock icon on a gray stock badge; any other value hides the icon
        // and uses the orange badge.
        if(crowdFundingBean.getIslock()==1){//（0：开启，1：上锁）
            vh.iv_islock.setVisibility(View.VISIBLE);
            vh.linear_stockinfo_bg.setBackgroundResource(R.drawable.big_gray_round_shape);
        }else{
            vh.iv_islock.setVisibility(View.INVISIBLE);
            vh.linear_stockinfo_bg.setBackgroundResource(R.drawable.big_orange_round_shape);
        }
        vh.tv_stockinfo.setText(crowdFundingBean.getStockno() + " " + crowdFundingBean.getStockname());

        // Shown as publicnum followed by a slash and cluenum, for example 2/5.
        vh.tv_cluenum.setText(crowdFundingBean.getPublicnum() + "/" + crowdFundingBean.getCluenum());

        vh.tv_praisenum.setText(crowdFundingBean.getPraisenum() + "");

        // Formatted with two decimals in the device's default locale, so a value of 3.1 appears as
        // "3.10亿".
        vh.tv_marketvalue.setText(String.format("%.2f", crowdFundingBean.getMarketvalue()) + "亿");

        vh.tv_bankerratio.setText(crowdFundingBean.getBankerratio() + "%");

        vh.tv_upratio.setText(crowdFundingBean.getUpratio() + "%");

        vh.tv_content.setText(crowdFundingBean.getPrimaryresult()+ "");

        // The row carries its bean as the tag, so the activity's onClick can tell which entry was
        // tapped.
        vh.lin_item.setTag(crowdFundingBean);
        vh.lin_item.setOnClickListener(mActivity);
        //参与人是否是会员（0：非会员，1：会员）
        if(crowdFundingBean.isVip()==1){
            vh.iv_isVip.setVisibility(View.VISIBLE);
        }else{
            vh.iv_isVip.setVisibility(View.INVISIBLE);
        }

        // An empty or null URL sets the default head image directly instead of starting a load;
        // setting it also replaces any image left over from a recycled row.
        if(!TextUtils.isEmpty(crowdFundingBean.getImgurl())){
            imageLoader.displayImage(crowdFundingBean.getImgurl(), vh.riv_imgurl, options);
        }else{
            vh.riv_imgurl.setImageResource(R.drawable.defaulthead);
        }


        return convertView;
    }

    /**
     * Caches the row's child views so that findViewById runs only when a row is first inflated.
     */
    public class ViewHolder {
        public ImageView riv_imgurl, iv_isVip,iv_islock;
        public TextView tv_sponsor, tv_datetime, tv_stockinfo, tv_cluenum, tv_praisenum, tv_marketvalue, tv_bankerratio, tv_upratio, tv_content, tv_topText;
        public LinearLayout linear_stockinfo_bg,lin_loadMoreLayout,lin_item;
    }

}
