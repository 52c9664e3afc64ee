/*
 * Drives a list of the question header and its replies. The header comes from one of three
 * question bean types and is copied into flat fields by setTopData; replies come from the
 * InnerReasons list. getView leaves row 0 blank, draws the header (plus the reply at that index,
 * if any) on row 1, and draws plain reply rows after that. Expanded or collapsed state lives in
 * two SparseBooleanArrays. Measured reply line counts live in listIndex, filled later by the
 * posted RunText task. Clicks are routed to the supplied AbnormalidInnerListener through one
 * onClickInnerListener per bound row.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.data.DailyheadBean;
import com.cyleza.data.InnerBean;
import com.cyleza.data.MayBeconcernReasons;
import com.cyleza.data.StocknoQuestionBean;
import com.cyleza.data.UserService;
import com.cyleza.utils.LogUtils;
import com.cyleza.utils.PreferencesUtil;
import com.cyleza.utils.Util;
import com.cyleza.widget.AsImageGetter;
import com.cyleza.widget.ExpandableTextView;
import com.cyleza.widget.MyTagHandler;
import com.cyleza.widget.MyUrlSpan;
import com.cyleza.widget.VerticalImageSpan;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * Row positions index data directly, so data.get(position) is used for every row from 1 up. The
 * element at index 0 is never drawn, because row 0 hides both sections.
 */
public class IssueInsideAdapter extends BaseAdapter {

    private List<InnerBean.InnerReasons> data;//huzu数据;
    /**
     * Header source, either a StocknoQuestionBean, DailyheadBean or MayBeconcernReasons. getItem
     * returns it for row 0, and for every row when data is null.
     */
    private Object object;
    private Context mContext;
    private LayoutInflater inflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shared by the header avatar and reply avatars: defaulthead is shown while loading and for an
     * empty URI, and images are cached in memory and on disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.defaulthead) //加载图片时的图片
            .showImageForEmptyUri(R.drawable.defaulthead)//没有图片资源时的默认图片
            .cacheInMemory(true)
            .cacheOnDisk(true).build();

    //头部元素
    private int rewardpoints;
    private String authorheadimg;
    private String author;
    private String authorDate;
    private String content;
    private int commandscore;
    private int likecount;
    private int didlike;
    private int answercount;
    private String quotetitle;
    private String quotecontent;
    private List<String> topImage;
    private int quoteid;
    /**
     * Compared with the logged-in userId in setViewHolon to decide whether the adopt button is
     * shown. The MayBeconcernReasons branch of setTopData leaves it unset (0).
     */
    private int userIssueId;//提问者ID

    private int isdepth;//是否是深度回答
    private int isIsguest;//是否游客
    private int isbigv;
    private String htmlcontent;//深度回答内容
    private int fromsource;
    private int userId;//当前登录用户ID
    /**
     * Zero selects the icon_xs reward badge and the gray adopt label. A positive value selects
     * icon_xsed and shows only adopted replies' labels.
     */
    private int Isover = 0; //是否结束
    /**
     * Only changes the sort button's label: 0 gives one label, any other value gives the other.
     */
    private int isJiHua = 0;

    /**
     * Above zero, the last data row shows notDataView as VISIBLE instead of INVISIBLE.
     */
    private int hasmore; //是否还有更多数据

    /**
     * Receives every click dispatched by onClickInnerListener. It is not null-checked, so a null
     * listener fails on the first click.
     */
    private AbnormalidInnerAdapter.AbnormalidInnerListener innerListener;//点击动作监听

    /**
     * Per-position expanded state for reply bodies, handed to ExpandableTextView.setText.
     * delectArray clears it.
     */
    private SparseBooleanArray sparseBooleanArray; //记住展开和关闭的位置
    /**
     * Expanded state for the header body only. getView resets its entry for row 1 to false on
     * every bind.
     */
    private SparseBooleanArray sparseBooleanArrayTop;
    /**
     * Position to measured line count, written by RunText. A non-null entry lets setViewHolon
     * append the quoted parent text at once instead of measuring again.
     */
    private HashMap<Integer, Integer> listIndex;  //记住行数
    /**
     * Fixed once in the constructor, so changing the preference or network later has no effect
     * until a new adapter is built.
     */
    private boolean isWifiImage;//是否显示图片

    /**
     * setTopData runs here, so the header fields reflect the object at construction. Later changes
     * go through the individual setters.
     */
    public IssueInsideAdapter(Context context, List<InnerBean.InnerReasons> data, Object object,
                              AbnormalidInnerAdapter.AbnormalidInnerListener listener) {
        this.data = data;
        this.object = object;
        mContext = context;
        inflater = LayoutInflater.from(context);
        innerListener = listener;
        sparseBooleanArray = new SparseBooleanArray();
        sparseBooleanArrayTop = new SparseBooleanArray();
        setTopData();
        listIndex = new HashMap<Integer, Integer>();
        // Images show unless the preference is on and Util.isNetType does not return 1. For
        // example, with the preference on and type 2, isWifiImage is false.
        boolean wifiOnlyImages = PreferencesUtil.getBoolean(context, "SET_APP_WIFI_IMAG");
        int net = Util.isNetType(context);
        if (wifiOnlyImages) {
            if (net == 1) {
                isWifiImage = true;//wifi下显示图片
            } else {
                isWifiImage = false;//不显示图片
            }
        } else {
            isWifiImage = true;//显示图片
        }
        // The current user's id is read once and kept for the adopt-button check on every reply
        // row.
        UserService userService = UserService.newInstance(mContext);
        userId = userService.getUserId();
    }

    //处理头部数据
    public void setTopData() {
        // The three instanceof checks are independent. Any other object type leaves every header
        // field at its default (0 or null).
        if (object instanceof StocknoQuestionBean) {
            StocknoQuestionBean questionBean = (StocknoQuestionBean) object;
            rewardpoints = questionBean.getRewardpoints();
            authorheadimg = questionBean.getAuthorheadimg();
            author = questionBean.getAuthor();
            authorDate = questionBean.getQuestiondate();
            content = questionBean.getContent();
            commandscore = questionBean.getCommandscore();
            likecount = questionBean.getLikecount();
            didlike = questionBean.getDidlike();
            answercount = questionBean.getAnswercount();
            quotetitle = questionBean.getQuotetitle();
            quotecontent = questionBean.getQuotecontent();
            topImage = questionBean.getImageUrl();
            quoteid = questionBean.getQuoteid();
            isIsguest = questionBean.getIsguest();
            userIssueId = questionBean.getUserid();
            isdepth = questionBean.getIsdepth();
            isbigv = questionBean.getIsbigv();
            htmlcontent = questionBean.getHtmlcontent();
            fromsource = questionBean.getFromsource();

        }
        if (object instanceof DailyheadBean) {
            DailyheadBean questionBean = (DailyheadBean) object;
            rewardpoints = questionBean.getRewardpoints();
            authorheadimg = questionBean.getAuthorheadimg();
            author = questionBean.getAuthor();
            authorDate = questionBean.getQuestiondate();
            content = questionBean.getContent();
            commandscore = questionBean.getCommandscore();
            likecount = questionBean.getLikecount();
            didlike = questionBean.getDidlike();
            answercount = questionBean.getAnswercount();
            quotetitle = questionBean.getQuotetitle();
            quotecontent = questionBean.getQuotecontent();
            topImage = questionBean.getImages();
            quoteid = questionBean.getQuoteid();
            isIsguest = questionBean.getIsguest();
            userIssueId = questionBean.getUserid();
            isdepth = questionBean.getIsdepth();
            isbigv = questionBean.getIsbigv();
            htmlcontent = questionBean.getHtmlcontent();
            fromsource = questionBean.getFromsource();
        }
        // This branch does not assign userIssueId, unlike the other two.
        if (object instanceof MayBeconcernReasons) {
            MayBeconcernReasons questionBean = (MayBeconcernReasons) object;
            rewardpoints = questionBean.getRewardpoints();
            authorheadimg = questionBean.getAuthorheadimg();
            author = questionBean.getAuthor();
            authorDate = questionBean.getQuestiondate();
            content = questionBean.getContent();
            commandscore = questionBean.getCommandscore();
            likecount = questionBean.getLikecount();
            didlike = questionBean.getDidlike();
            answercount = questionBean.getAnswercount();
            quotetitle = questionBean.getQuotetitle();
            quotecontent = questionBean.getQuotecontent();
            topImage = questionBean.getImages();
            quoteid = questionBean.getQuoteid();
            isIsguest = questionBean.getIsguest();
            isdepth = questionBean.getIsdepth();
            isbigv = questionBean.getIsbigv();
            htmlcontent = questionBean.getHtmlcontent();
            fromsource = questionBean.getFromsource();
        }
    }

    @Override
    public int getCount() {
        // With no data two rows are reported, so the question header on row 1 still shows.
        return (data != null && data.size() > 0) ? data.size() : 2;
    }

    /**
     * Position 0 maps to the header object rather than data.get(0).
     */
    @Override
    public Object getItem(int position) {
        return (data != null && position != 0) ? data.get(position) : object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row inflates the same layout, containing both the header section (huzuView) and the
     * reply section (commentView). Each bind sets visibility explicitly, because recycled views
     * keep whatever the previous position left.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolon holon;
        // All child lookups happen once per inflated view and are cached in the ViewHolon tag,
        // including the image grid adapters created later.
        if (convertView == null) {
            holon = new ViewHolon();
            convertView = inflater.inflate(R.layout.item_issue_inside_layout, parent, false);
            holon.huzuView = convertView.findViewById(R.id.item_inside_huzu);
            holon.commentView = convertView.findViewById(R.id.item_inside_comment);
            //top赋值
            holon.huzuCiteView = convertView.findViewById(R.id.item_inside_top_huzu_cite);
            holon.huzuContent = (ExpandableTextView) convertView.findViewById(R.id.item_inside_top_huzu_content);//内容
            holon.huzuCommentCount = (TextView) convertView.findViewById(R.id.item_inside_top_comment_count);//回复总数
            holon.userImage = (ImageView) convertView.findViewById(R.id.item_inside_comment_image);//用户照片
            holon.imageGrid = (GridView) convertView.findViewById(R.id.item_inside_comment_image_list);//图片
            holon.huzuImageGrid = (GridView) convertView.findViewById(R.id.item_inside_top_huzu_image_list);
            //评论赋值
            holon.commentName = (TextView) convertView.findViewById(R.id.item_inside_comment_name);//回复用户名
            holon.commentDate = (TextView) convertView.findViewById(R.id.item_inside_comment_date);//回复时间
            holon.commentBoby = (ExpandableTextView) convertView.findViewById(R.id.item_inner_comment_boby);//回复内容
            holon.huzuCiteTitle = (TextView) convertView.findViewById(R.id.item_inside_top_huzu_cite_title);//题目
            holon.huzuCiteBoby = (TextView) convertView.findViewById(R.id.item_inside_top_huzu_cite_boby);//内容
            holon.commandscoreCount = (TextView) convertView.findViewById(R.id.item_inside_comment_commandscore_tv);//指数
            holon.answercountCount = (TextView) convertView.findViewById(R.id.item_inside_comment_answercount_tv);//回复数
            holon.likeCount = (TextView) convertView.findViewById(R.id.item_inside_comment_likecount_tv);//点赞
            holon.adoptComment = (TextView) convertView.findViewById(R.id.item_inside_comment_adopt);
            holon.imageTop = (ImageView) convertView.findViewById(R.id.item_inside_top_comment_image);//头像
            holon.commentNameTop = (TextView) convertView.findViewById(R.id.item_inside_top_comment_name);//名字
            holon.commentDateTop = (TextView) convertView.findViewById(R.id.item_inside_top_comment_date);//时间
            holon.commandscoreCountTop = (TextView) convertView.findViewById(R.id.item_inside_top_comment_commandscore);//指数
            holon.ImageXu = (ImageView) convertView.findViewById(R.id.item_inside_top_comment_image_xico);//悬赏image
            holon.notDataView = convertView.findViewById(R.id.tv_item_inside_not_data);
            holon.TopV = convertView.findViewById(R.id.item_inside_top_comment_image_v);

            holon.ComentsV = convertView.findViewById(R.id.item_inside_comment_image_v);

            holon.butType = (TextView) convertView.findViewById(R.id.item_inside_top_comment_type);

            holon.deepnessView = convertView.findViewById(R.id.item_inside_top_deepness);
            holon.deepnessText = (TextView) convertView.findViewById(R.id.item_inside_top_deepness_content);

            holon.butTopV = convertView.findViewById(R.id.item_inside_top_comment_image_butv);
            holon.butComentsV = convertView.findViewById(R.id.item_inside_comment_image_butv);
            convertView.setTag(holon);
        } else {
            holon = (ViewHolon) convertView.getTag();
        }
        // Row 0 hides both sections, so its view exists but shows nothing.
        if (position == 0) {
            holon.huzuView.setVisibility(View.GONE);
            holon.commentView.setVisibility(View.GONE);
        } else {
            // reas stays null when data is empty. Row 1 then shows only the header, and the row's
            // listener carries a null reply.
            InnerBean.InnerReasons reas = null;
            if (data != null && data.size() > 0) {
                reas = data.get(position);
                // Three states for notDataView: VISIBLE on the last row when more data exists,
                // INVISIBLE on the last row otherwise (space kept), and GONE on every other row.
                if (hasmore > 0 && (position == (data.size() - 1))) {
                    /**展示更多数据*/
                    holon.notDataView.setVisibility(View.VISIBLE);
                } else if (position == (data.size() - 1)) {
                    holon.notDataView.setVisibility(View.INVISIBLE);
                } else {
                    holon.notDataView.setVisibility(View.GONE);
                }
            }
            // A fresh listener is built per bind, so clicks always report the reply and position
            // of the current bind, not those of the recycled view's previous position.
            onClickInnerListener listener = new onClickInnerListener(holon, reas, position);
            if (position == 1) { //header
                holon.huzuView.setVisibility(View.VISIBLE);
                holon.commentView.setVisibility(View.GONE);
                holon.huzuCommentCount.setText("全部回答(" + answercount + ")");
                // On row 1, the reply at data index 1 is drawn below the header in the same view.
                if (reas != null) {
                    holon.commentView.setVisibility(View.VISIBLE);
                    setViewHolon(holon, reas, position, listener);
                }
                // The header avatar's badge click passes position -1 to UserImageClick (see
                // onClick), marking it as the question author rather than a reply.
                if (isbigv == 1) {
                    holon.TopV.setVisibility(View.VISIBLE);
                    holon.butTopV.setOnClickListener(listener);
                } else {
                    holon.TopV.setVisibility(View.GONE);
                    holon.butTopV.setOnClickListener(null);
                }
                holon.butType.setOnClickListener(listener);

                if (isJiHua == 0) {
                    holon.butType.setText("按时间排序");
                } else {
                    holon.butType.setText("按推荐度排序");
                }

                sparseBooleanArrayTop.put(position, false);//默认关闭
                // Reward number plus one space. For rewardpoints 20 this is "20 ", 3 characters.
                String stringFan = rewardpoints + " " + "";
                // Four exclusive cases in order: reward still open, reward closed, deep answer,
                // then plain. A negative Isover with a reward matches neither reward case and
                // falls through to the depth check.
                if (rewardpoints > 0 && Isover == 0) {
                    String contentData = stringFan + content;
                    SpannableStringBuilder spannableString;
                    // fromsource 1 renders htmlcontent as HTML in deepnessText. Otherwise the
                    // plain content goes into the expandable huzuContent, and only one of the two
                    // views is visible.
                    if (fromsource == 1) {
                        holon.deepnessView.setVisibility(View.VISIBLE);
                        holon.huzuContent.setVisibility(View.GONE);
                        spannableString = setDepth(holon.deepnessText, "&/01/" + stringFan + htmlcontent);
                    } else {
                        holon.deepnessView.setVisibility(View.GONE);
                        holon.huzuContent.setVisibility(View.VISIBLE);
                        spannableString = new SpannableStringBuilder("&/01/" + contentData);
                    }
                    // Bounds must be set before the drawable is placed in an image span, or it
                    // would draw with zero size.
                    Drawable drable = mContext.getResources().getDrawable(R.drawable.money_fan);
                    drable.setBounds(0, 0, drable.getIntrinsicWidth(), drable.getIntrinsicHeight());
                    final VerticalImageSpan imageSpanFan = new VerticalImageSpan(drable);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.orange_color));
                    holon.ImageXu.setVisibility(View.VISIBLE);
                    holon.ImageXu.setImageResource(R.drawable.icon_xs);
                    // The image span replaces the 5-character prefix at indices 0–5 with the icon.
                    // The color span runs from 4 to stringFan.length()+5: for "20 " that is 4–8,
                    // coloring the number and its space.
                    spannableString.setSpan(imageSpanFan, 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(colorSpan, 4, (stringFan.length() + 5), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    if (fromsource == 1) {
                        holon.deepnessText.setText(spannableString);
                    } else {
                        holon.huzuContent.setText(spannableString, sparseBooleanArrayTop, position);
                    }
                } else if (rewardpoints > 0 && Isover > 0) {
                    String contentData = stringFan + content;
                    SpannableStringBuilder spannableString;
                    if (fromsource == 1) {
                        holon.deepnessView.setVisibility(View.VISIBLE);
                        holon.huzuContent.setVisibility(View.GONE);
                        spannableString = setDepth(holon.deepnessText, "&/01/" + stringFan + htmlcontent);
                    } else {
                        holon.deepnessView.setVisibility(View.GONE);
                        holon.huzuContent.setVisibility(View.VISIBLE);
                        spannableString = new SpannableStringBuilder("&/01/" + contentData);
                    }
                    Drawable drable = mContext.getResources().getDrawable(R.drawable.money_fan);
                    drable.setBounds(0, 0, drable.getIntrinsicWidth(), drable.getIntrinsicHeight());
                    final VerticalImageSpan imageSpanFan = new VerticalImageSpan(drable);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.orange_color));
                    holon.ImageXu.setVisibility(View.VISIBLE);
                    holon.ImageXu.setImageResource(R.drawable.icon_xsed);
                    spannableString.setSpan(imageSpanFan, 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(colorSpan, 4, (stringFan.length() + 5), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    if (fromsource == 1) {
                        holon.deepnessText.setText(spannableString);
                    } else {
                        holon.huzuContent.setText(spannableString, sparseBooleanArrayTop, position);
                    }
                } else if (isdepth == 1) {
                    holon.deepnessView.setVisibility(View.VISIBLE);
                    holon.huzuContent.setVisibility(View.GONE);
                    holon.ImageXu.setVisibility(View.GONE);
                    if (fromsource == 1) {
                        // The 4-character prefix is replaced by the tag_deep icon via the span
                        // over indices 0–4.
                        SpannableStringBuilder buildes = setDepth(holon.deepnessText, "/01/" + htmlcontent);
                        Drawable drable = mContext.getResources().getDrawable(R.drawable.tag_deep);
                        drable.setBounds(0, 0, drable.getIntrinsicWidth(), drable.getIntrinsicHeight());
                        VerticalImageSpan imageSpanDeepnessIco = new VerticalImageSpan(drable);
                        buildes.setSpan(imageSpanDeepnessIco, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        holon.deepnessText.setText(buildes);
                    } else {
                        holon.deepnessText.setText("暂无内容");
                    }
                } else {
                    // Neither reward nor depth: HTML for fromsource 1, else plain content in the
                    // expandable view with no prefix spans.
                    holon.ImageXu.setVisibility(View.GONE);
                    if (fromsource == 1) {
                        holon.deepnessView.setVisibility(View.VISIBLE);
                        holon.huzuContent.setVisibility(View.GONE);
                        SpannableStringBuilder spannableString = setDepth(holon.deepnessText, htmlcontent);
                        holon.deepnessText.setText(spannableString);
                    } else {
                        holon.deepnessView.setVisibility(View.GONE);
                        holon.huzuContent.setVisibility(View.VISIBLE);
                        holon.huzuContent.setText(content, sparseBooleanArrayTop, position);
                    }
                }

                // An empty or null avatar URL uses defaulthead directly instead of asking the
                // image loader.
                if (!TextUtils.isEmpty(authorheadimg)) {
                    setImageBitmap(authorheadimg, holon.imageTop);
                } else {
                    holon.imageTop.setImageResource(R.drawable.defaulthead);
                }

                // Name fallback order: author, then the guest label when isIsguest > 0, then an
                // anonymous label. setViewHolon uses the same order for replies.
                if (!TextUtils.isEmpty(author)) {
                    holon.commentNameTop.setText(author);
                } else if (isIsguest > 0) {
                    holon.commentNameTop.setText("游客");
                } else {
                    holon.commentNameTop.setText("神秘人");
                }
                if (!TextUtils.isEmpty(authorDate)) {
                    holon.commentDateTop.setText(Util.dealTimeYMD2(authorDate));
                } else {
                    holon.commentDateTop.setText("无时间");
                }
                holon.commandscoreCountTop.setText(String.valueOf(commandscore));
                // quoteid > 0 shows the quoted title and body and makes the block clickable. -1
                // shows a fixed notice with the click removed. Any other value hides the block.
                if (quoteid > 0) { //有线索
                    holon.huzuCiteView.setVisibility(View.VISIBLE);
                    holon.huzuCiteTitle.setText("引用线索：" + quotetitle);
                    holon.huzuCiteBoby.setText(quotecontent);
                    holon.huzuCiteView.setOnClickListener(listener);
                } else if (quoteid == -1) { //线索过时
                    holon.huzuCiteView.setVisibility(View.VISIBLE);
                    holon.huzuCiteTitle.setText("引用的线索已过时，缺乏参考价值");
                    holon.huzuCiteBoby.setText("");
                    holon.huzuCiteView.setOnClickListener(null);
                } else {
                    holon.huzuCiteView.setVisibility(View.GONE);
                }

                // Header images are skipped for deep answers even when URLs exist.
                if (topImage != null && topImage.size() > 0 && isdepth != 1) {
                    holon.huzuImageGrid.setVisibility(View.VISIBLE);
                    String[] imags = topImage.toArray(new String[topImage.size()]);
                    // Which grid adapter is used depends on isWifiImage. Each kind is created once
                    // per holder and afterwards only re-pointed at the grid and given the new URL
                    // array.
                    if (!isWifiImage) {
                        if (holon.huzuLogAdapter == null) {
                            holon.huzuLogAdapter = new CommentsLogAdapter(mContext, imags, holon.huzuImageGrid);
                        } else {
                            holon.huzuLogAdapter.setGridView(holon.huzuImageGrid);
                            holon.huzuLogAdapter.setImageUrls(imags);
                        }
                    } else {
                        if (holon.huzuGridViewAdapter == null) {
                            holon.huzuGridViewAdapter = new MyGridViewAdapter(mContext, imags, holon.huzuImageGrid);
                        } else {
                            holon.huzuGridViewAdapter.setGridView(holon.huzuImageGrid);
                            holon.huzuGridViewAdapter.setImageUrls(imags);
                        }
                    }
                } else {
                    holon.huzuImageGrid.setVisibility(View.GONE);
                }
            } else {
                // Rows 2 and above are reply-only rows.
                holon.huzuView.setVisibility(View.GONE);
                holon.commentView.setVisibility(View.VISIBLE);
                setViewHolon(holon, reas, position, listener);
            }

        }
        return convertView;
    }

    /**
     * Parses HTML with the custom image getter and tag handler, then sets it on the TextView (with
     * link movement) so it can be read back as a Spannable. All spans are copied into a new
     * builder, with a MyUrlSpan added over each URLSpan range. Returns null if the view's text is
     * not a Spannable, and leaves the parsed text set on the view as a side effect.
     */
    private SpannableStringBuilder setDepth(TextView textView, String parenttext) {
        Spanned spanned = Html.fromHtml(parenttext, new AsImageGetter(mContext, textView), new MyTagHandler(mContext));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spanned);
        // Reads the text back from the view rather than using spanned, so the copy reflects what
        // the TextView actually holds.
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable spannable = (Spannable) textView.getText();
            URLSpan[] urlSpans = spannable.getSpans(0, end, URLSpan.class);
            Object[] allSpans = spannable.getSpans(0, end, Object.class);
            // clearSpans on the copy, then re-adding, makes every span use
            // SPAN_EXCLUSIVE_EXCLUSIVE. The original URLSpans are re-added too, after their
            // MyUrlSpan counterparts.
            SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
            stylesBuilder.clearSpans();
            for (URLSpan urlSpan : urlSpans) {
                MyUrlSpan myURLSpan = new MyUrlSpan(mContext, urlSpan.getURL());
                stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            for (Object span : allSpans) {
                stylesBuilder.setSpan(span, spannable.getSpanStart(span), spannable.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return stylesBuilder;
        }
        return null;
    }

    /**
     * 给item设置数据
     */
    private void setViewHolon(ViewHolon holon, InnerBean.InnerReasons reas, final int position, onClickInnerListener listener) {
        // Tags the reply body with this position. RunText compares the tag when it runs and skips
        // the update if the view has since been rebound to another row.
        holon.commentBoby.setTag(R.id.expandable_text, position);
        if (!TextUtils.isEmpty(reas.getAuthorheadimg())) {
            setImageBitmap(reas.getAuthorheadimg(), holon.userImage);
        } else {
            holon.userImage.setImageResource(R.drawable.defaulthead);
        }
        if (!TextUtils.isEmpty(reas.getAuthor())) {
            holon.commentName.setText(reas.getAuthor());
        } else if (reas.getIsguest() > 0) {
            holon.commentName.setText("游客");
        } else {
            holon.commentName.setText("神秘人");
        }

        // The date is passed to dealTimeYMD2 without the empty check used for the header date.
        holon.commentDate.setText(Util.dealTimeYMD2(reas.getQuestiondate()));

        if (!TextUtils.isEmpty(reas.getContent())) {
            holon.commentBoby.setVisibility(View.VISIBLE);
            //验证是否是回复内容
            if (!TextUtils.isEmpty(reas.getParentauthor())) { //回复
                // Newlines become <br> and spaces become &nbsp; so Html.fromHtml keeps the line
                // breaks and spacing of the plain text.
                String contextHtml = reas.getContent().replaceAll("\n", "<br>").replaceAll(" ", "&nbsp;");
                String parentextHtml = reas.getParenttext().replaceAll("\n", "<br>").replaceAll(" ", "&nbsp;");
                // Reply layout: own content, then "//", then the parent author in orange, then a
                // full-width colon. The parent's text is appended later in gray.
                final StringBuilder builder = new StringBuilder(contextHtml + "//<font color='#f1693a'>");
                builder.append("@" + reas.getParentauthor() + "</font>：");
                // A missing entry in listIndex counts as 0, meaning the line count has not been
                // measured yet.
                int index = 0;
                if (listIndex.get(position) != null) {
                    index = listIndex.get(position);
                }
                // First bind: show the text without the parent part, capped at 8 collapsed lines.
                // RunText is posted so it runs after layout, when getLineCount is valid.
                if (index == 0) {
                    holon.commentBoby.setmMaxCollapsedLines(8);
                    TextView tv = (TextView) holon.commentBoby.findViewById(R.id.expandable_text);
                    holon.commentBoby.setText(Html.fromHtml(builder.toString()), sparseBooleanArray, position);
                    tv.post(new RunText(builder, position, holon.commentBoby, parentextHtml));
                } else {
                    // Measured before: the stored count becomes the collapse limit, and the gray
                    // parent text is appended immediately. For example, a stored 5 gives 5
                    // collapsed lines.
                    holon.commentBoby.setmMaxCollapsedLines(index);
                    builder.append("<font color='#adadad'>");
                    builder.append(parentextHtml + "</font>");
                    holon.commentBoby.setText(Html.fromHtml(builder.toString()), sparseBooleanArray, position);

                }
                LogUtils.d("回复处理", "回复处理:" + builder.toString());
            } else {
                // Non-reply content is set as plain text, without the HTML escaping used for
                // replies.
                holon.commentBoby.setmMaxCollapsedLines(8);
                holon.commentBoby.setText(reas.getContent(), sparseBooleanArray, position);
            }
        } else {
            holon.commentBoby.setVisibility(View.GONE);
        }

        holon.commandscoreCount.setText(String.valueOf(reas.getCommandscore()));
        holon.answercountCount.setText(String.valueOf(reas.getAnswercount()));

        setZhanIco(holon.likeCount, reas.getDidlike(), reas.getLikecount());

        holon.answercountCount.setOnClickListener(listener);
        holon.likeCount.setOnClickListener(listener);

        if (reas.getIsbigv() == 1) {
            holon.ComentsV.setVisibility(View.VISIBLE);
            holon.butComentsV.setOnClickListener(listener);
        } else {
            holon.ComentsV.setVisibility(View.GONE);
            holon.butComentsV.setOnClickListener(null);
        }

        // Only the question's author sees the adopt control, and the listener is attached only in
        // that case.
        if (userId == userIssueId) {
            holon.adoptComment.setVisibility(View.VISIBLE);
            holon.adoptComment.setOnClickListener(listener);
            // While open, every reply shows the gray adopt label. After closing, only replies with
            // isadopt > 0 keep an orange adopted label; others turn INVISIBLE.
            if (Isover == 0) {
                holon.adoptComment.setBackgroundResource(R.drawable.bg_frame_ash);
                holon.adoptComment.setTextColor(mContext.getResources().getColor(R.color.gray_color));
                holon.adoptComment.setText("采纳");
            } else {
                if (reas.getIsadopt() > 0) {
                    holon.adoptComment.setBackgroundResource(R.drawable.bg_frame_orange);
                    holon.adoptComment.setTextColor(mContext.getResources().getColor(R.color.orange_color_2));
                    holon.adoptComment.setText("已采纳");
                } else {
                    holon.adoptComment.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            holon.adoptComment.setVisibility(View.INVISIBLE);
        }
        // Same grid-adapter reuse as the header grid, with a separate pair of adapters held per
        // holder.
        if (reas.getImages() != null && reas.getImages().size() > 0) {
            holon.imageGrid.setVisibility(View.VISIBLE);
            String[] imags = reas.getImages().toArray(new String[reas.getImages().size()]);
            if (!isWifiImage) {
                if (holon.commentsLogAdapter == null) {
                    holon.commentsLogAdapter = new CommentsLogAdapter(mContext, imags, holon.imageGrid);
                } else {
                    holon.commentsLogAdapter.setGridView(holon.imageGrid);
                    holon.commentsLogAdapter.setImageUrls(imags);
                }
            } else {
                if (holon.gridViewAdapter == null) {
                    holon.gridViewAdapter = new MyGridViewAdapter(mContext, imags, holon.imageGrid);
                } else {
                    holon.gridViewAdapter.setGridView(holon.imageGrid);
                    holon.gridViewAdapter.setImageUrls(imags);
                }
            }
        } else {
            holon.imageGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Caches every child view of one inflated row, plus the grid adapters created for it. Both
     * header and reply parts are kept, since each row holds both sections.
     */
    private class ViewHolon {
        private View huzuView;
        private View commentView;
        private View huzuCiteView;
        private ExpandableTextView huzuContent;//内容
        private TextView huzuCommentCount;//回复总数
        private ImageView userImage;//用户照片
        private GridView imageGrid;//图片
        private GridView huzuImageGrid;
        private CommentsLogAdapter huzuLogAdapter;
        private MyGridViewAdapter huzuGridViewAdapter;
        private TextView commentName;//回复用户名
        private TextView commentDate;//回复时间
        private ExpandableTextView commentBoby;//回复内容
        private TextView huzuCiteTitle;//题目
        private TextView huzuCiteBoby;//内容
        private TextView commandscoreCount;//指数
        private TextView answercountCount;//回复数
        private TextView likeCount;//点赞
        private TextView adoptComment;
        private ImageView imageTop;//头像
        private TextView commentNameTop;//名字
        private TextView commentDateTop;//时间
        private TextView commandscoreCountTop;//指数
        private ImageView ImageXu;//悬赏image
        private CommentsLogAdapter commentsLogAdapter;
        private MyGridViewAdapter gridViewAdapter;
        private View notDataView;
        private View TopV;
        private View ComentsV;
        private TextView butType;
        private View deepnessView;
        private TextView deepnessText;
        //点击事件
        private View butTopV;
        private View butComentsV;
    }

    /**
     * Maps the clicked view's id to a listener callback. Reply-based callbacks receive the reply
     * captured at bind time, which is null for a header-only row.
     */
    private class onClickInnerListener implements View.OnClickListener {

        private ViewHolon holon;
        private int position;
        private InnerBean.InnerReasons reas;

        public onClickInnerListener(ViewHolon holon, InnerBean.InnerReasons reas, int position) {
            this.holon = holon;
            this.position = position;
            this.reas = reas;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_inside_top_huzu_cite://线索
                    innerListener.CiteListener();
                    break;
                case R.id.item_inside_comment_answercount_tv://评论
                    innerListener.ParentListener(reas);
                    break;
                case R.id.item_inside_comment_likecount_tv://赞
                    innerListener.ZhanListener(reas, 0, position);
                    break;
                case R.id.item_inside_comment_adopt://采纳
                    innerListener.QuestionadoptListener(reas, position);
                    break;
                case R.id.item_inside_top_comment_type:
                    innerListener.TypeClickListener(0);
                    break;
                case R.id.item_inside_top_deepness:
                    innerListener.TypeClickListener(1);
                    break;
                case R.id.item_inside_top_comment_image_butv:
                    // -1 instead of the row position, so the receiver can tell the header author's
                    // badge from a reply's.
                    innerListener.UserImageClick(reas, -1);
                    break;
                case R.id.item_inside_comment_image_butv:
                    innerListener.UserImageClick(reas, position);
                    break;
            }
        }
    }

    /**
     * Deferred second pass for reply rows. It measures the rendered line count, appends the gray
     * parent text to the shared builder, resets the text and caches the count in listIndex.
     */
    private class RunText implements Runnable {
        private StringBuilder builder;
        private int position;
        private ExpandableTextView textView;
        private String txt;

        public RunText(StringBuilder builder, int position, ExpandableTextView textView, String txt) {
            this.builder = builder;
            this.position = position;
            this.textView = textView;
            this.txt = txt;
        }

        @Override
        public void run() {
            // Recycling guard: if the view's tag no longer equals this position, it now shows
            // another row, and updating it would put this reply's text there.
            if (!Integer.valueOf(position).equals(textView.getTag(R.id.expandable_text))) {
                return;
            }
            TextView tv = (TextView) textView.findViewById(R.id.expandable_text);
            // Counts the lines of the text set at 8 collapsed lines.
            int lin = tv.getLineCount();
            // Three lines, for example, sets the collapse limit to 3. More than 8 leaves the
            // earlier limit of 8 in place.
            if (lin <= 8) {
                textView.setmMaxCollapsedLines(lin);
            }
            // Appends to the same StringBuilder that setViewHolon built, so the parent text
            // follows the "@author：" prefix.
            builder.append("<font color='#adadad'>");
            builder.append(txt + "</font>");
            LogUtils.d("有几行", position + "。。。。几行:" + lin);
            LogUtils.d("有几行", "内容：" + tv.getText().toString());
            textView.setText(Html.fromHtml(builder.toString()), sparseBooleanArray, position);
            // Stores the raw count even when above 8. A later bind then uses that count, not 8, as
            // the collapse limit.
            listIndex.put(position, lin);
        }
    }

    //设置点赞显示
    private void setZhanIco(TextView likeTextView, int didlike, int likecount) {
        // didlike > 0 uses the orange color, upvoted icon and orange frame; otherwise gray with
        // good_mini and the ash frame.
        likeTextView.setText(String.valueOf(likecount));
        Drawable likeIcon;
        if (didlike > 0) {
            likeTextView.setTextColor(mContext.getResources().getColor(R.color.orange_color));
            likeIcon = mContext.getResources().getDrawable(R.drawable.upvoted);
            likeTextView.setBackgroundResource(R.drawable.bg_frame_orange);
        } else {
            likeTextView.setTextColor(mContext.getResources().getColor(R.color.gray_color));
            likeIcon = mContext.getResources().getDrawable(R.drawable.good_mini);
            likeTextView.setBackgroundResource(R.drawable.bg_frame_ash);
        }
        // Bounds use the minimum size, as setCompoundDrawables draws nothing for a drawable
        // without bounds.
        likeIcon.setBounds(0, 0, likeIcon.getMinimumWidth(), likeIcon.getMinimumHeight());
        likeTextView.setCompoundDrawables(likeIcon, null, null, null);
    }

    /**
     * Loads asynchronously through Universal Image Loader with the shared options.
     */
    private void setImageBitmap(String url, ImageView imageviews) {
        imageLoader.displayImage(url, imageviews, options);
    }

    /**
     * Takes effect on the next getView of row 1, so callers need to refresh the list after setting
     * it.
     */
    public void setIsJiHua(int isJiHua) {
        this.isJiHua = isJiHua;
    }

    public void setAuthorDate(String authorDate) {
        this.authorDate = authorDate;
    }

    /**
     * Affects both the header reward badge and every reply's adopt control, once the list is
     * redrawn.
     */
    public void setIsover(int isover) {
        Isover = isover;
    }

    /**
     * Read only when binding the last data row.
     */
    public void setHasmore(int hasmore) {
        this.hasmore = hasmore;
    }

    public int getAnswercount() {
        return answercount;
    }

    public void setAnswercount(int answercount) {
        this.answercount = answercount;
    }

    /**
     * Clears only the reply expand states. Header state and listIndex line counts stay.
     */
    public void delectArray() {
        if (sparseBooleanArray != null) sparseBooleanArray.clear();
    }
}
