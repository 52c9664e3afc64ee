/*
 * RecyclerView adapter that shows followed users, each row with an avatar, nickname, comment count
 * line, honor icon and a load-more footer. onCreateViewHolder inflates the row, and MyViewHolder
 * looks up its views once. onBindViewHolder then fills those views from the StockFriendBean at
 * that position. The hasmore field, set by the owner, decides whether the footer appears on the
 * last row.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.data.StockFriendBean;
import com.cyleza.image.RoundImageView;
import com.cyleza.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PersonalAttentionAdapter extends RecyclerView.Adapter<PersonalAttentionAdapter.MyViewHolder>{
    private List<StockFriendBean> list;
    private Context context;
    private View view;
    private int hasmore = 0;
    /**
     * Avatar options: memory cache only, no disk cache, and RGB_565 bitmaps, which use half the
     * memory per pixel of ARGB_8888. The Handler is bound to the thread that builds the adapter.
     */
    private DisplayImageOptions options  = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .considerExifParams(true)
            .resetViewBeforeLoading(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .handler(new Handler())
            .build();
    public PersonalAttentionAdapter(Context context,List<StockFriendBean> list){
        this.context =context;
        this.list =list;
    }

    @Override
    public int getItemCount() {
        return list!=null?list.size():0;
    }
    @Override
    public void  onBindViewHolder(MyViewHolder holder,int position){
        StockFriendBean bean = list.get(position);
        ImageLoader imageLoader = ImageLoader.getInstance();
            // Util.dealImageUrl2 turns the avatar path into a URL using the UTF-8 encoding name;
            // an empty result falls back to the default head image.
            String imagUrl = Util.dealImageUrl2(bean.getUserimg(),
            Xml.Encoding.UTF_8.name());
            if (!TextUtils.isEmpty(imagUrl)) {
            imageLoader.displayImage(imagUrl, holder.attentionHeader, options);
        } else {
            holder.attentionHeader.setImageResource(R.drawable.defaulthead);
        }
        System.out.println(bean.getCommentcount());
        // A count of 0 or less hides the line with INVISIBLE, which keeps its space in the row.
        if (bean.getCommentcount()>0){

            holder.commentNumber.setVisibility(View.VISIBLE);
            holder.commentNumber.setText("发表了"+ bean.getCommentcount() +"条评论");
        }else{
            holder.commentNumber.setVisibility(View.INVISIBLE);
        }
        holder.nickname.setText(bean.getAlias());
        // Any isbigv above zero shows the honor icon.
        if (bean.getIsbigv()>0){
            holder.iconHonor.setVisibility(View.VISIBLE);
        }else{
            holder.iconHonor.setVisibility(View.GONE);

        }
        // The footer shows only on the last row while hasmore > 0; for example, 20 users with
        // hasmore 1 show it at position 19 and nowhere else.
        if(hasmore > 0 && list.size() - 1 == position ){
            holder.dataLaod.setVisibility(View.VISIBLE);
        }else{
            holder.dataLaod.setVisibility(View.GONE);
        }
    }
    public void setHasmore(int hasmore){
        this.hasmore = hasmore;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup root, int viewTye){
        // attachToRoot false lets the root supply layout params while the RecyclerView attaches
        // the view itself.
        view = LayoutInflater.from(context).inflate(R.layout.item_personal_attention_activity,root,false);
        return new MyViewHolder(view);
    }
    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView commentNumber,nickname,dataLaod;
        ImageView iconHonor;
        RoundImageView attentionHeader;
        public MyViewHolder(View itemView) {
            super(itemView);
            commentNumber = (TextView) itemView.findViewById(R.id.comment_number);
            nickname = (TextView) itemView.findViewById(R.id.nickname);
            iconHonor= (ImageView) itemView.findViewById(R.id.icon_honor);
            attentionHeader =(RoundImageView) itemView.findViewById(R.id.attention_header);
            dataLaod =(TextView) itemView.findViewById(R.id.data_load);

        }
    }
}
