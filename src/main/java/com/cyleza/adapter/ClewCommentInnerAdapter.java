/*
 * Renders a mixed list where each row is either a clue report (StockClewReasons) shown in a top
 * card, or a question comment (StocknoQuestionBean) shown as body text with inline icons. getView
 * reuses row views through the ViewHolon cache. It picks one of the two sections by the item's
 * runtime type and hides the other. For comments, icons are image spans laid over a four-character
 * "/01/" placeholder at the start of the text, and any reward amount is prefixed and colored.
 * setHasmore controls a marker view under the last row.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.data.StockClewReasons;
import com.cyleza.data.StocknoQuestionBean;
import com.cyleza.utils.TimeUtils;
import com.cyleza.utils.Util;
import com.cyleza.widget.VerticalImageSpan;

import java.util.List;

/**
 * 线索报告与报告评论
 */
public class ClewCommentInnerAdapter extends BaseAdapter {

    private static final String TAG = ClewCommentInnerAdapter.class.getName();
    private List<Object> data;
    /**
     * setHasmore does not refresh the list, so a new value shows only once rows are bound again.
     */
    private int hasmore = 0;//0没有加载更多   1说明有更多数据
    private LayoutInflater inflater;
    private Context mContext;

    public ClewCommentInnerAdapter(Context context, List<Object> data) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        mContext = context;
    }

    public void setHasmore(int hasmore) {
        this.hasmore = hasmore;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested and getView's unchecked data.get
        // is not reached.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data != null ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolon holon;
        // A new row inflates the layout once and caches its child views in a ViewHolon stored as
        // the view's tag. A recycled row reads the holder back instead of searching the view tree
        // again.
        if (convertView == null) {
            holon = new ViewHolon();
            convertView = inflater.inflate(R.layout.item_clew_comment_inner_layout, parent, false);
            holon.topView = convertView.findViewById(R.id.tv_item_clew_inner_top);
            holon.commentView = convertView.findViewById(R.id.tv_item_clew_inner_comment);
            holon.cardView = (CardView) convertView.findViewById(R.id.tv_item_clew_inner_top_card);
            holon.cardTv = (TextView) convertView.findViewById(R.id.tv_item_clew_inner_top_card_boby);
            holon.topTitle = (TextView) convertView.findViewById(R.id.tv_item_clew_inner_top_title);
            holon.topBoby = (TextView) convertView.findViewById(R.id.tv_item_clew_inner_top_boby);
            holon.topDate = (TextView) convertView.findViewById(R.id.tv_item_clew_inner_top_date);
            holon.commentBoby = (TextView) convertView.findViewById(R.id.tv_item_clew_inner_comment_content);
            holon.commentDate = (TextView) convertView.findViewById(R.id.tv_item_clew_inner_comment_date);
            holon.commentLuDu = (TextView) convertView.findViewById(R.id.tv_item_clew_inner_comment_lodu);
            holon.commentCount = (TextView) convertView.findViewById(R.id.tv_item_clew_inner_comment_count);
            holon.notData = convertView.findViewById(R.id.tv_item_clew_inner_not_data);
            convertView.setTag(holon);
        } else {
            holon = (ViewHolon) convertView.getTag();
        }

        // Elements must be StockClewReasons or StocknoQuestionBean; any other type reaches the
        // cast in the else branch and throws ClassCastException.
        Object reasons = data.get(position);
        // Visibility is set in both cases because recycled rows keep the state of the row they
        // last showed. The marker appears only at the final position while hasmore is above zero.
        if (hasmore > 0 && (data.size() - 1) == position) {
            holon.notData.setVisibility(View.VISIBLE);
        } else {
            holon.notData.setVisibility(View.GONE);
        }

        if (reasons instanceof StockClewReasons) {
            StockClewReasons clewReasons = (StockClewReasons) reasons;
            holon.topView.setVisibility(View.VISIBLE);
            holon.commentView.setVisibility(View.GONE);

            // Card color and label depend on the report type; types other than 1 to 3 leave the
            // card as it was.
            setTypeComment(clewReasons.getType(), holon);
            holon.topTitle.setText(clewReasons.getTitle());
            holon.topBoby.setText(clewReasons.getContent());
            holon.topDate.setText(Util.dealTimeYMD(clewReasons.getDatetime()));

        } else {
            StocknoQuestionBean questBean = (StocknoQuestionBean) reasons;
            holon.topView.setVisibility(View.GONE);
            holon.commentView.setVisibility(View.VISIBLE);


            // When reward points are positive, the number and a space are prefixed to the content.
            // For example, 5 points and "abc" give "5 abc", and stringFan "5 " (length 2) later
            // sizes the colored span.
            int fan = questBean.getRewardpoints();
            String stringFan = fan + " ";
            String content = questBean.getContent();

            if(fan>0){
                content = stringFan+content;
            }

            // This is the plain path: the item is neither a community post nor rewarded. Only here
            // is the depth flag honored; the other branch ignores it.
            if (questBean.getIscommunity() <= 0 && fan <= 0) {
                if (questBean.getIsdepth() == 1) {//深度标记
                    String title = questBean.getTitle() == null ? "" : questBean.getTitle();
                    // A missing title is treated as empty before title.length() is read;
                    // startindex is the title length without the newline added below.
                    int startindex = title.length();
                    StyleSpan ssp_title_hind = null;

                    if (!TextUtils.isEmpty(title)) {
                        ssp_title_hind = new StyleSpan(Typeface.BOLD);
                        title = title + "\n";
                    }

                    // Example: title "AB" and content "xyz" give "/01/AB\nxyz". The tag image
                    // covers positions 0 to 4 and bold covers 4 to 6, so the newline stays
                    // unbolded.
                    SpannableString span_0_hind = new SpannableString("/01/" + title + content);
                    // 深度标签
                    Drawable drawable_0_hind = mContext.getResources().getDrawable(R.drawable.tag_deep);
                    drawable_0_hind.setBounds(0, 0, drawable_0_hind.getIntrinsicWidth(), drawable_0_hind.getIntrinsicHeight());
                    VerticalImageSpan vis_0_hind = new VerticalImageSpan(drawable_0_hind);
                    span_0_hind.setSpan(vis_0_hind, 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    // With an empty title no bold span is set, and the content follows the
                    // placeholder directly.
                    if (ssp_title_hind != null) {
                        span_0_hind.setSpan(ssp_title_hind, 4, startindex + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }

                    holon.commentBoby.setText(span_0_hind);
                } else {
                    holon.commentBoby.setText(content);
                }
            } else {
                // Used for community posts, rewarded posts, or both; the placeholder is split
                // between one or two icons. Here content may already carry the reward prefix.
                SpannableString span = new SpannableString("/01/" + content);
                VerticalImageSpan vis = null;
                VerticalImageSpan visMoney = null;
                ForegroundColorSpan fcs = null;

                if (questBean.getIscommunity() > 0) {
                    // 设置圈子标签span（一张图片）
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.scricle);
                    // 设置图片大小
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());
                    vis = new VerticalImageSpan(drawable);
                }

                if (fan > 0) {
                    Drawable drawable_money = mContext.getResources().getDrawable(R.drawable.money_fan);
                    // 设置图片大小
                    drawable_money.setBounds(0, 0, drawable_money.getIntrinsicWidth(),
                            drawable_money.getIntrinsicHeight());
                    visMoney = new VerticalImageSpan(drawable_money);

                    fcs = new ForegroundColorSpan(mContext.getResources().getColor(R.color.orange_color));
                }

                // 替换第一个 /01/字符
                if (vis != null && visMoney != null) {
                    // With both icons, the community image takes characters 0 to 2 and the money
                    // image 2 to 4. Orange then covers the reward number and its space; for
                    // example, 12 points colors positions 4 to 7.
                    span.setSpan(vis, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    span.setSpan(visMoney, 2, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    span.setSpan(fcs, 4, 4 + stringFan.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                // A single icon covers the whole four-character placeholder.
                if (vis != null && visMoney == null) {
                    span.setSpan(vis, 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                if (vis == null && visMoney != null) {
                    span.setSpan(visMoney, 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    span.setSpan(fcs, 4, 4 + stringFan.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                holon.commentBoby.setText(span);
            }
            holon.commentDate.setText(TimeUtils.timeFriendlyFormat(questBean.getQuestiondate()));
            holon.commentLuDu.setText(String.valueOf(questBean.getCommandscore()));
            holon.commentCount.setText(String.valueOf(questBean.getAnswercount()));
            // The answer count turns orange with reply_new when islook is 1, and gray with
            // dialog_mini otherwise.
            setIco(holon.commentCount, questBean.getIslook(), R.drawable.reply_new, R.drawable.dialog_mini);
        }

        return convertView;
    }

    /**
     * Holds one row's child views: cardView, cardTv and the top fields belong to the report
     * section, and the comment fields to the comment section.
     */
    private class ViewHolon {
        private View topView;
        private View commentView;
        private CardView cardView;
        private TextView cardTv;
        private TextView topTitle;
        private TextView topBoby;
        private TextView topDate;
        private TextView commentBoby;
        private TextView commentDate;
        private TextView commentLuDu;
        private TextView commentCount;
        private View notData;
    }


    /**
     * Colors the text and sets a left compound drawable. Only isIslook equal to 1 selects
     * drawable1 and orange; every other value selects drawable2 and gray.
     */
    private void setIco(TextView view, int isIslook, int drawable1, int drawable2) {
        Drawable drawable;
        if (isIslook == 1) {
            view.setTextColor(mContext.getResources().getColor(R.color.orange_color));
            drawable = mContext.getResources().getDrawable(drawable1);
        } else {
            view.setTextColor(mContext.getResources().getColor(R.color.gray_color));
            drawable = mContext.getResources().getDrawable(drawable2);
        }
        // setCompoundDrawables needs bounds already set, so the drawable is sized to its minimum
        // width and height first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Sets the card's background color and label for report types 1, 2 and 3; the default case
     * changes nothing.
     */
    private void setTypeComment(int mType, ViewHolon mHolder) {
        switch (mType) {
            case 1:
                mHolder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.th_color));
                mHolder.cardTv.setText("主体背景");
                break;

            case 2:
                mHolder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.huangse));
                mHolder.cardTv.setText("运作动机");
                break;

            case 3:
                mHolder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.red_color));
                mHolder.cardTv.setText("后续路径");
                break;
            default:
                break;
        }
    }
}
