/*
 * Feeds a RecyclerView from a list of question beans in two row kinds: beans whose isABean() is
 * true use the top layout (view type 1), showing summary, like count and answer count, and all
 * others use the regular layout (view type 0), showing rich content, date, counts, an optional
 * cite block, a sort header and a footer. getItemViewType picks the kind, onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder fills it and attaches a fresh diaoYanOnClick.
 * That listener routes taps by view id to the DiaoYanListOnClick callback or to the optional item
 * click listener. The hasmore, isJiHua and itemClickListener fields are set from outside and only
 * read during binding, so a change shows once rows are rebound.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.data.StocknoQuestionBean;
import com.cyleza.utils.TimeUtils;
import com.cyleza.utils.Util;
import com.cyleza.widget.VerticalImageSpan;

import java.util.List;

public class DiaoYanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = DiaoYanAdapter.class.getSimpleName();
    // Placeholder text replaced by the leading icon span(s)
    private static final String SpanTxt = "/01/";
    private Context mContext;
    private LayoutInflater inflater;
    private List<StocknoQuestionBean> questionBeans;
    /**
     * When greater than zero, the last row shows notDataView; read only while binding.
     */
    private int hasmore = 0;
    private AdapterView.OnItemClickListener itemClickListener;
    private DiaoYanListOnClick listOnClick;
    /**
     * Overwritten by whichever header row was bound most recently, so it follows bind order rather
     * than list order.
     */
    private int positionItem;
    /**
     * Zero selects the first sort-label text on the header button; any other value selects the
     * second.
     */
    private int isJiHua = 0;

    public DiaoYanAdapter(Context context, List<StocknoQuestionBean> data, DiaoYanListOnClick OnClick) {
        this.questionBeans = data;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        this.listOnClick = OnClick;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so getItemViewType and onBindViewHolder, which index the
        // list directly, are never reached for it.
        return questionBeans != null ? questionBeans.size() : 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        StocknoQuestionBean questBean = questionBeans.get(position);
        // Built on every bind, so it captures this bind's position and bean.
        final diaoYanOnClick onClick = new diaoYanOnClick(position, questBean);
        if (holder instanceof DiaoYanTopView) {
            DiaoYanTopView itemTop = (DiaoYanTopView) holder;
            itemTop.tvContent.setText(questBean.getAsummarycontent());
            setZhanIco(itemTop.tvZanCount, questBean.getAdidlike(), questBean.getAlikecount());
            itemTop.tvZanCount.setOnClickListener(onClick);
            itemTop.tvRelCount.setText(String.valueOf(questBean.getAanswercount()));
            // The row itself is wired only if a listener was set before this bind.
            if (itemClickListener!=null) {
                itemTop.itemView.setOnClickListener(onClick);
            }
        } else {
            DiaoYanView holod = (DiaoYanView) holder;
            if (itemClickListener!=null) {
                holod.itemView.setOnClickListener(onClick);
            }
            // Holders are recycled, so the header is hidden first and shown again only for
            // position 0 or the first regular row after a top row. For example, kinds [top, top,
            // regular, regular] show it at position 2 only.
            holod.groupType.setVisibility(View.GONE);
            if (position == 0) {
                holod.groupType.setVisibility(View.VISIBLE);
                holod.butType.setOnClickListener(onClick);
                positionItem = position;
            } else if (questionBeans.get(position - 1).isABean() && !questionBeans.get(position).isABean()) {
                holod.groupType.setVisibility(View.VISIBLE);
                holod.butType.setOnClickListener(onClick);
                positionItem = position;
            }
            if (isJiHua == 0) {
                holod.butType.setText("按时间排序");
            } else {
                holod.butType.setText("按推荐度排序");
            }
            SpannableString spannableString;
            VerticalImageSpan span = null, span2 = null;
            ForegroundColorSpan foregroundColorSpan = null;
            StyleSpan styleSpan = null;
            int fan = questBean.getRewardpoints();//悬赏积分
            String stringFan = String.valueOf(fan) + " ";
            String content = questBean.getContent();
            // The reward amount and a trailing space go in front of the content, so the orange
            // span below can color it.
            if (fan > 0) {
                content = stringFan + content;
            }
            // With both icons and a reward of 50, the text is the four-character placeholder, then
            // "50 ", then the content. The community icon covers characters 0–2, the reward icon
            // 2–4, and orange covers 4–7, because stringFan has length 3. With only one icon, it
            // covers all four placeholder characters.
            if (questBean.getIscommunity() > 0 || fan > 0) {
                spannableString = new SpannableString(SpanTxt + content);
                if (questBean.getIscommunity() > 0) {
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.scricle);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    span = new VerticalImageSpan(drawable);
                }
                if (fan > 0) {
                    Drawable fanDrawable = mContext.getResources().getDrawable(R.drawable.money_fan);
                    fanDrawable.setBounds(0, 0, fanDrawable.getIntrinsicWidth(), fanDrawable.getIntrinsicHeight());
                    span2 = new VerticalImageSpan(fanDrawable);
                    foregroundColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.orange_color));
                }
                if (span!=null&&span2!=null) {
                    spannableString.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(span2, 2, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(foregroundColorSpan, 4, stringFan.length() + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                if (span!=null&&span2==null) {
                    spannableString.setSpan(span, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                if (span==null&&span2!=null) {
                    spannableString.setSpan(span2, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(foregroundColorSpan, 4, stringFan.length() + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                holod.tvContent.setText(spannableString);
            } else if (questBean.getIsdepth() == 1) {
                String title = questBean.getTitle() == null ? "" : questBean.getTitle();
                // The length is taken before the "\n" is appended, so the bold span stops short of
                // the line break. A null title is treated as empty.
                int titlelength = title.length();
                if (!TextUtils.isEmpty(title)) {
                    styleSpan = new StyleSpan(Typeface.BOLD);
                    title = title + "\n";
                }
                spannableString = new SpannableString(SpanTxt + title + content);
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.tag_deep);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                span = new VerticalImageSpan(drawable);
                spannableString.setSpan(span, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                if (styleSpan != null) {
                    // For the title "Hi", the tag icon covers 0–4, bold covers 4–6 and the newline
                    // at 6 stays plain.
                    spannableString.setSpan(styleSpan, 4, 4 + titlelength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                holod.tvContent.setText(spannableString);
            } else {
                holod.tvContent.setText(content);
            }
            holod.tvDate.setText(TimeUtils.timeFriendlyFormat(questBean.getQuestiondate()));
            // The left counter shows the answer count and the right one shows commandscore.
            holod.tvZanCount.setText(String.valueOf(questBean.getAnswercount()));
            holod.tvRelCount.setText(String.valueOf(questBean.getCommandscore()));
            holod.tvRelCount.setOnClickListener(onClick);
            // A positive quoteid shows the quoted title and body and makes the block tappable.
            // Exactly -1 shows a fixed notice with an empty body. Any other value hides the block.
            if (questBean.getQuoteid() > 0) {
                holod.citeView.setVisibility(View.VISIBLE);
                holod.tvCiteTitle.setText("引用线索：" + questBean.getQuotetitle());
                holod.tvCiteBoby.setText(questBean.getQuotecontent());
                holod.citeView.setOnClickListener(onClick);
            } else if (questBean.getQuoteid() == -1) {
                holod.citeView.setVisibility(View.VISIBLE);
                holod.tvCiteTitle.setText("引用的线索已过时，缺乏参考价值");
                holod.tvCiteBoby.setText("");
                // The listener is cleared so a recycled row does not keep the tap handler from a
                // previous cite.
                holod.citeView.setOnClickListener(null);
            } else {
                holod.citeView.setVisibility(View.GONE);
            }
            // Only islook equal to 1 gets the orange color and first icon; every other value gets
            // gray.
            setIco(holod.tvZanCount, questBean.getIslook(), R.drawable.reply_new, R.drawable.dialog_mini);
            // The footer appears only on the last row, and only while hasmore is positive.
            if (hasmore > 0 && questionBeans.size() - 1 == position) {
                holod.notDataView.setVisibility(View.VISIBLE);
            } else {
                holod.notDataView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            View convertViewTop = inflater.inflate(R.layout.item_diaoyan_top_layout, parent, false);
            // The top layout's root is cast to ViewGroup and its first child is passed, so that
            // root must be a ViewGroup with at least one child.
            Util.setButSelect(mContext, ((ViewGroup) convertViewTop).getChildAt(0));
            holder = new DiaoYanTopView(convertViewTop);
        } else {
            View convertView = inflater.inflate(R.layout.item_diaoyan_layout, parent, false);
            Util.setButSelect(mContext, convertView.findViewById(R.id.item_diaoyan_content_fremt));
            holder = new DiaoYanView(convertView);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        StocknoQuestionBean questBean = questionBeans.get(position);
        // Must agree with the instanceof check in onBindViewHolder: type 1 is paired with
        // DiaoYanTopView there.
        return questBean.isABean() ? 1 : 0;
    }

    /**
     * A positive isZhan gives orange text, an orange frame and the upvoted icon; zero or negative
     * gives gray. Bounds are set from the minimum size because setCompoundDrawables draws nothing
     * without bounds.
     */
    private void setZhanIco(TextView view, int isZhan, int count) {
        view.setText(String.valueOf(count));
        Drawable drawable = null;
        if (isZhan > 0) {
            view.setTextColor(mContext.getResources().getColor(R.color.orange_color));
            view.setBackgroundResource(R.drawable.bg_frame_orange);
            drawable = mContext.getResources().getDrawable(R.drawable.upvoted);
        } else {
            view.setTextColor(mContext.getResources().getColor(R.color.gray_color));
            drawable = mContext.getResources().getDrawable(R.drawable.good_mini);
            view.setBackgroundResource(R.drawable.bg_frame_ash);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(drawable, null, null, null);
    }


    /**
     * Sets text color and left icon from the look flag, choosing between the two resource ids
     * passed in.
     */
    private void setIco(TextView view, int isIslook, int drawable1, int drawable2) {
        Drawable drawable = null;
        if (isIslook == 1) {
            view.setTextColor(mContext.getResources().getColor(R.color.orange_color));
            drawable = mContext.getResources().getDrawable(drawable1);
        } else {
            view.setTextColor(mContext.getResources().getColor(R.color.gray_color));
            drawable = mContext.getResources().getDrawable(drawable2);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Caches the regular row's views once per inflate so binding does no lookups.
     */
    public static class DiaoYanView extends RecyclerView.ViewHolder {
        private View citeView;
        private TextView tvContent;
        private TextView tvCiteTitle;
        private TextView tvCiteBoby;
        private TextView tvDate;
        private TextView tvRelCount;
        private TextView tvZanCount;
        private View notDataView;
        private View groupType;
        private TextView butType;

        public DiaoYanView(View itemView) {
            super(itemView);
            groupType = itemView.findViewById(R.id.item_title_type_gounp);
            butType = (TextView) itemView.findViewById(R.id.item_title_type);
            citeView = itemView.findViewById(R.id.item_diaoyan_cite);
            notDataView = itemView.findViewById(R.id.tv_item_diaoyan_not_data);
            tvContent = (TextView) itemView.findViewById(R.id.item_diaoyan_content);
            tvCiteTitle = (TextView) itemView.findViewById(R.id.txt_item_diaoyan_cite_title);
            tvCiteBoby = (TextView) itemView.findViewById(R.id.txt_item_diaoyan_cite_boby);
            tvDate = (TextView) itemView.findViewById(R.id.item_diaoyan_one_date);
            tvRelCount = (TextView) itemView.findViewById(R.id.item_diaoyan_one_rel_count);
            tvZanCount = (TextView) itemView.findViewById(R.id.item_diaoyan_one_zan_count);
        }
    }

    /**
     * Caches the top row's three text views.
     */
    public static class DiaoYanTopView extends RecyclerView.ViewHolder {
        private TextView tvContent;
        private TextView tvRelCount;
        private TextView tvZanCount;

        public DiaoYanTopView(View itemView) {
            super(itemView);
            tvRelCount = (TextView) itemView.findViewById(R.id.item_diaoyan_top_rel_count);
            tvZanCount = (TextView) itemView.findViewById(R.id.item_diaoyan_top_zan_count);
            tvContent = (TextView) itemView.findViewById(R.id.item_diaoyan_top_content);
        }
    }


    /**
     * Returns null only when the list is null; otherwise the position must be in range.
     */
    public StocknoQuestionBean getItem(int position) {
        return questionBeans != null ? questionBeans.get(position) : null;
    }

    /**
     * Calls no notify method, so the footer changes only on the next bind.
     */
    public void setHasmore(int hasmore) {
        this.hasmore = hasmore;
    }

    /**
     * Must be set before rows bind, because onBindViewHolder wires whole-row taps only when this
     * is non-null.
     */
    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Holds the position and bean from bind time, so it can go stale if the list changes without
     * rebinding.
     */
    private class diaoYanOnClick implements View.OnClickListener {
        private int position;
        private StocknoQuestionBean questBean;

        public diaoYanOnClick(int position, StocknoQuestionBean questBean) {
            this.position = position;
            this.questBean = questBean;
        }

        @Override
        public void onClick(View v) {
            // Dispatches by the tapped view's id. The sort header calls setCompositorClick(0) and
            // ignores its result. Answer-count taps act only for regular rows, and like taps only
            // for top rows. Any other id, such as the row itself, goes to the item listener with a
            // null parent and view and an id of 0.
            switch (v.getId()) {
                case R.id.item_title_type://列表方式（升序降序）
                    listOnClick.setCompositorClick(0);
                    break;
                case R.id.item_diaoyan_cite:
                    listOnClick.setCiteClick(questBean);
                    break;
                case R.id.item_diaoyan_one_rel_count://评论
                    if (!questBean.isABean()) {
                        listOnClick.setDiaolog();
                    }
                    break;
                case R.id.item_diaoyan_top_zan_count://点赞
                    if (questBean.isABean()) {
                        listOnClick.setZhan(questBean, 1, position);
                    }
                    break;
                default:
                    if (itemClickListener!=null) {
                        itemClickListener.onItemClick(null, null, position, 0);
                    }
                    break;
            }
        }
    }


    /**
     * Receives the row taps that onClick routes by view id.
     */
    public interface DiaoYanListOnClick {
        boolean setCompositorClick(int type);

        void setZhan(StocknoQuestionBean questBean, int type, int position);

        void setCiteClick(Object cite);

        void setDiaolog();
    }

    /**
     * Returns the last header position recorded during binding, or 0 if no header has been bound.
     */
    public int getPositionItem() {
        return positionItem;
    }

    /**
     * Like setHasmore, it does not refresh; the label updates on the next bind.
     */
    public void setIsJiHua(int isJiHua) {
        this.isJiHua = isJiHua;
    }
}
