/*
 * Shows the user's saved collection as a paged, pull-to-refresh list with an edit mode for
 * selecting rows and removing them from the collection. loadDataFromNet requests the page held in
 * pageindex, and dealJson parses the reply into tempList, which is the same list the adapter
 * draws. Page 1 clears that list first and later pages append to it. Scrolling to the bottom while
 * idle with hasmore at 1 asks for the next page; pull-to-refresh, onStart, a detail screen
 * returning RESULT_OK and a successful delete all reload from page 1. isShowSelect marks edit
 * mode, and selectList holds the chosen rows, kept in step through the adapter callbacks; every
 * path that leaves edit mode also clears selectList and the adapter's all-select flag.
 */
package com.cyleza.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleza.R;
import com.cyleza.adapter.MyCollectionAdapter;
import com.cyleza.data.MyCollectionDataBean;
import com.cyleza.data.analyse.Comment;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends BaseActivity implements View.OnClickListener,
        MyCollectionAdapter.setSelectData, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    /**
     * The list is wrapped by refreshList, whose spinning state also works as the flag for a page
     * request still in flight.
     */
    private ListView listview;
    private View selectView;
    private TextView tvSelectCollection;
    private TextView tvFullSelect;
    private ImageView imageSelectCollection;
    private MyCollectionAdapter collectionAdapter;
    private SwipeRefreshLayout refreshList;

    /**
     * True while edit mode is on; every change is passed to the adapter through setShowSelect so
     * the rows can switch how they draw.
     */
    private boolean isShowSelect;
    /**
     * Page number is 1-based; page 1 means replace the list and any higher number means append to
     * it.
     */
    private int pageindex = 1;
    /**
     * Fixed page size, sent as a string with each list request.
     */
    private int pagesize = 10;
    /**
     * Copied from each successful reply; only the value 1 lets onScrollStateChanged ask for
     * another page, and a later page that answers with no data forces it back to 0.
     */
    private int hasmore = 0;
    // 列表是否滚动到底部
    private boolean isBottom;

    private TextView tvRightText;
    /**
     * Every row loaded so far, across all pages; the adapter holds this same instance, so the code
     * only clears and appends to it and never replaces it.
     */
    private List<MyCollectionDataBean> tempList;
    // 选择的集合
    private List<MyCollectionDataBean> selectList;

    /**
     * This activity is registered as the listener for the title bar's back and right-hand text,
     * and onClick tells them apart by R.id.back and R.id.rightText.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_collection);

        // 设置标题栏
        setBarTitle("我的收藏");
        setBarBackListener(this);
        setTitleBackgroundColor(getResources().getColor(R.color.bg_color));
        setTitleTxtColor(getResources().getColor(R.color.th_color));
        findViewById(R.id.title_line).setVisibility(View.VISIBLE);
        setBarRightText(this, "编辑", getResources().getColor(R.color.orange_color));

        // Views must be bound here, because onStart runs right after onCreate and its load already
        // uses refreshList.
        initView();

    }

    /**
     * This reloads from page 1, so coming back replaces the list rather than appending a page
     * already shown.
     */
    @Override
    protected void onStart() {
        super.onStart();
        pageindex = 1;
        loadDataFromNet();
    }

    /** 初始化界面布局 **/
    private void initView() {

        // 编辑
        tvRightText = (TextView) findViewById(R.id.rightText);
        // 选择布局
        selectView = findViewById(R.id.view_collection_select);
        // 完成或者，取消选择
        tvSelectCollection = (TextView) findViewById(R.id.view_collection_select_send);
        // 全选
        tvFullSelect = (TextView) findViewById(R.id.view_collection_select_full);
        // 全选图标
        imageSelectCollection = (ImageView) findViewById(R.id.image_collection_select);

        // The round icon and the text label beside it run identical all-select toggles in onClick,
        // so the user can tap either one.
        tvSelectCollection.setOnClickListener(this);
        tvFullSelect.setOnClickListener(this);
        imageSelectCollection.setOnClickListener(this);

        // 下拉刷新
        refreshList = (SwipeRefreshLayout) findViewById(R.id.collection_refresh);
        // listview
        listview = (ListView) findViewById(R.id.collection_list);

        // 设置下来刷新样式
        refreshList.setColorSchemeResources(R.color.orange_color);
        refreshList.setProgressBackgroundColorSchemeResource(R.color.bg_color);
        refreshList.setOnRefreshListener(this);

        listview.setDividerHeight(0);
        // Scroll callbacks feed the bottom detection in onScroll and the load-more trigger in
        // onScrollStateChanged.
        listview.setOnScrollListener(this);

        tempList = new ArrayList<MyCollectionDataBean>();

        // The adapter gets tempList itself plus this activity as its callback, so changing
        // tempList and then calling notifyDataSetChanged is enough to redraw the rows.
        collectionAdapter = new MyCollectionAdapter(this, tempList, this);
        listview.setAdapter(collectionAdapter);

        // 初始化集合
        selectList = new ArrayList<MyCollectionDataBean>();

    }

    /**
     * Handles the title bar and the three edit-bar controls; the two all-select cases share the
     * same logic.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.rightText: // 右上角编辑

                // Leaving edit mode resets selectList, the all-select flag and the button label,
                // so the next entry into edit mode starts with nothing selected.
                if (isShowSelect) {
                    // 点击完成
                    isShowSelect = false;
                    selectView.setVisibility(View.GONE);
                    tvRightText.setText("编辑");

                    collectionAdapter.setShowSelect(isShowSelect);
                    selectList.clear();
                    collectionAdapter.setAllSelect(false);
                    tvSelectCollection.setText("　完成　");
                } else {
                    // 点击编辑
                    isShowSelect = true;
                    selectView.setVisibility(View.VISIBLE);
                    tvRightText.setText("完成");

                    collectionAdapter.setShowSelect(isShowSelect);
                }
                collectionAdapter.notifyDataSetChanged();

                break;

            case R.id.view_collection_select_send: // 完成(取消收藏)

                // With nothing selected the button only closes edit mode; with a selection it
                // starts the removal, and edit mode then closes only when the server reports
                // success.
                if (selectList.size() > 0) {
                    // 发送到服务器
                    deleteCollection();
                } else {
                    isShowSelect = false;
                    selectView.setVisibility(View.GONE);
                    tvRightText.setText("编辑");

                    collectionAdapter.setShowSelect(isShowSelect);
                    selectList.clear();
                    collectionAdapter.setAllSelect(false);
                    tvSelectCollection.setText("　完成　");

                    collectionAdapter.notifyDataSetChanged();
                }

                break;

            case R.id.image_collection_select: // 全选的

                // Turning all-select on copies every loaded row into selectList, so only pages
                // fetched so far are covered; with two pages of 10 loaded, the label reads
                // 取消收藏(20).
                if (collectionAdapter.getAllSelect()) {
                    // 在全选状态下
                    collectionAdapter.setAllSelect(false);
                    selectList.clear();
                    imageSelectCollection.setImageResource(R.drawable.icon_point_not);
                    tvSelectCollection.setText("　完成　");

                } else {
                    // 在非全选状态下
                    collectionAdapter.setAllSelect(true);
                    selectList.clear();
                    selectList.addAll(tempList);

                    imageSelectCollection.setImageResource(R.drawable.icon_point_act);
                    tvSelectCollection.setText("取消收藏(" + selectList.size() + ")");

                }

                collectionAdapter.notifyDataSetChanged();
                break;

            case R.id.view_collection_select_full: // 全选 的

                if (collectionAdapter.getAllSelect()) {
                    // 在全选状态下
                    collectionAdapter.setAllSelect(false);
                    selectList.clear();
                    imageSelectCollection.setImageResource(R.drawable.icon_point_not);
                    tvSelectCollection.setText("　完成　");
                } else {
                    // 在非全选状态下
                    collectionAdapter.setAllSelect(true);
                    selectList.clear();
                    selectList.addAll(tempList);

                    imageSelectCollection.setImageResource(R.drawable.icon_point_act);
                    tvSelectCollection.setText("取消收藏(" + selectList.size() + ")");
                }

                collectionAdapter.notifyDataSetChanged();

                break;

            default:
                break;
        }

    }

    /*** 请求网络数据实现取消收藏 **/
    public void deleteCollection() {

        // A network type of 0 is treated as offline, so no request is sent.
        if (Util.isNetType(MyCollectionActivity.this) == 0) {
            showCustomToast("当前网络不可用，请检查");
        } else {

            // The loading dialog is shown only if it is not already up, so a repeated tap does not
            // stack dialogs.
            if (!isDialogShowIng()) {
                showLoading();
            }

            // 组件请求参数
            List<AParameter> prams = new ArrayList<AParameter>();
            // 拼接数据
            StringBuffer bufferType = new StringBuffer();
            StringBuffer bufferId = new StringBuffer();
            // Builds two parallel comma-joined lists in which position i of one pairs with
            // position i of the other; selected rows with types 0 and 6 and values 12 and 34 give
            // "0,6" and "12,34". The caller only gets here with at least one row selected.
            for (int i = 0; i < selectList.size(); i++) {
                MyCollectionDataBean bean = selectList.get(i);
                if (i == 0) {
                    bufferType.append(bean.getCollectstype());
                    bufferId.append(bean.getCollectsvalue());
                } else {
                    bufferType.append(",");
                    bufferId.append(",");

                    bufferType.append(bean.getCollectstype());
                    bufferId.append(bean.getCollectsvalue());
                }
            }

            prams.add(new AParameter("collectstype", bufferType.toString()));
            prams.add(new AParameter("collectsvalue", bufferId.toString()));
            // These two parameters are sent with the same fixed values on every removal.
            prams.add(new AParameter("id", "0"));
            prams.add(new AParameter("type", "2"));

            StockRequest req = RequestUtil.createRequest(this, "/abnormalstocks/collectstudy",
                    prams,

                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject json) {
                            // The dialog is closed before parsing, so it also goes away when
                            // parsing throws.
                            if (isDialogShowIng()) {
                                dimissLoading();
                            }

                            try {

                                System.out.println("332::" + json);

                                if (json != null) {
                                    String status = json.getString("status");

                                    if (!TextUtils.isEmpty(status)) {

                                        // Status is matched by suffix only; any other suffix shows
                                        // no message and leaves edit mode as it is.
                                        if (status.endsWith("001")) {
                                            // 删除成功
                                            showCustomToast("删除成功");

                                            // 更新数据
                                            pageindex = 1;
                                            // The reload is asynchronous: edit mode is reset right
                                            // away, and the list is replaced later when the page 1
                                            // reply arrives.
                                            loadDataFromNet();

                                            // 删除成功，退出编辑
                                            if (isShowSelect) {
                                                isShowSelect = false;
                                                selectView.setVisibility(View.GONE);
                                                tvRightText.setText("编辑");

                                                collectionAdapter.setShowSelect(isShowSelect);
                                                selectList.clear();
                                                collectionAdapter.setAllSelect(false);
                                                tvSelectCollection.setText("　完成　");

                                                collectionAdapter.notifyDataSetChanged();
                                            }

                                        }

                                        if (status.endsWith("008")) {
                                            // 已经存在
                                            showCustomToast("已经存在");
                                        }
                                        if (status.endsWith("004")) {
                                            // 操作失败
                                            showCustomToast("操作失败");
                                        }

                                    }

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The failure message is shown only while the dialog is still up, so
                            // an error that arrives after the dialog has closed makes no toast.
                            if (isDialogShowIng()) {
                                // 关闭对话框
                                dimissLoading();
                                showCustomToast("操作失败");
                            }
                        }
                    });

            this.executeRequest2(req);
        }

    }

    /** 网络请求获取我的收藏列表 **/
    public void loadDataFromNet() {

        if (Util.isNetType(MyCollectionActivity.this) == 0) {
            // 没有网络
            showCustomToast("当前网络不可用，请检查");
        } else {

            // Turning the spinner on here is what makes onScrollStateChanged refuse to start a
            // second page request before this one ends.
            if (!refreshList.isRefreshing()) {
                refreshList.setRefreshing(true);
            }

            List<AParameter> prams = new ArrayList<AParameter>();
            // Both values go as strings; for example, the third page is sent as pagesize "10" and
            // pageindex "3".
            prams.add(new AParameter("pagesize", "" + pagesize));
            prams.add(new AParameter("pageindex", "" + pageindex));

            StockRequest req = RequestUtil.createRequest(this, "/User/accountcollects", prams,

            new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject json) {

                    // The spinner is cleared on both success and error, which releases the
                    // in-flight guard for the next page.
                    if (refreshList.isRefreshing()) {
                        refreshList.setRefreshing(false);
                    }

                    try {
                        // A missing or mistyped key ends parsing at that row; the exception is
                        // only logged.
                        dealJson(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volley) {

                    if (refreshList.isRefreshing()) {
                        refreshList.setRefreshing(false);
                    }

                }
            });

            this.executeRequest2(req);
        }

    }

    /** 网络请求返回的数据处理 **/
    private void dealJson(JSONObject json) throws JSONException {
        // Status suffix picks the branch: one for rows, one for no data, and a toast for anything
        // else.
        if (json != null) {
            String status = json.getString("status");

            if (!TextUtils.isEmpty(status)) {

                if (status.endsWith("001")) {

                    // 刷新之后数清空
                    if (pageindex == 1) {
                        tempList.clear();
                        showNoCollectionTips(false);
                    }

                    // hasmore is read on every successful page, so the last page the server sends
                    // decides whether scrolling can load more.
                    hasmore = json.getInt("hasmore");
                    collectionAdapter.setHasmore(hasmore);

                    JSONArray array = json.getJSONArray("data");

                    if (array != null && array.length() > 0) {

                        int length = array.length();

                        for (int m = 0; m < length; m++) {
                            // getInt and getString throw when a key is absent, so each row must
                            // carry all of these fields.
                            MyCollectionDataBean entity = new MyCollectionDataBean();
                            JSONObject object = array.getJSONObject(m);
                            entity.setCollectstype(object.getInt("collectstype"));
                            entity.setCollectsvalue(object.getInt("collectsvalue"));
                            entity.setTitle(object.getString("title"));
                            entity.setContent(object.getString("content"));
                            entity.setStockno(object.getString("stockno"));
                            entity.setStockname(object.getString("stockname"));
                            entity.setDatetime(object.getString("datetime"));
                            entity.setCommentcount(object.getString("commentcount"));

                            // 获得点评的详细数据
                            JSONObject object2 = object.getJSONObject("comment");

                            // 如果收藏的类型是点评，封装Comment对象到bean中
                            if (object.getInt("collectstype") == 6 && object2.length() != 0) {

                                Comment comment = new Comment();

                                comment.setCommentdate(object2.getString("commentdate"));
                                comment.setMediatype(object2.getInt("mediatype"));
                                comment.setText(object2.getString("text"));
                                comment.setVoicelength(object2.getInt("voicelength"));
                                comment.setVoice(object2.getString("voice"));
                                comment.setIsdigest(object2.getInt("isdigest"));
                                comment.setDidlike(object2.getInt("didlike"));
                                comment.setLikecount(object2.getInt("likecount"));
                                comment.setCommentcount(object2.getInt("commentcount"));
                                comment.setAuthor(object2.getString("author"));
                                comment.setUserid(object2.getInt("userid"));
                                comment.setIsguest(object2.getInt("isguest"));
                                comment.setAuthorheadimg(object2.getString("authorheadimg"));
                                comment.setQuoteid(object2.getInt("quoteid"));
                                comment.setQuotetitle(object2.getString("quotetitle"));
                                comment.setQuotecontent(object2.getString("quotecontent"));
                                comment.setQuotetime(object2.getString("quotetime"));
                                comment.setHascollect(object2.getInt("hascollect"));
                                comment.setParentauthor(object2.getString("parentauthor"));
                                comment.setParenttext(object2.getString("parenttext"));
                                comment.setStockName(object2.getString("stockname"));
                                comment.setStockNo(object2.getString("stockno"));
                                comment.setIsextension(object2.getInt("isextension"));
                                comment.setQuotehascollect(object2.getInt("quotehascollect"));
                                comment.setQuotetype(object2.getInt("quotetype"));

                                // 在创建一个集合装载图片地址
                                JSONArray imageArray = object2.getJSONArray("images");

                                // Images are set only when the array is non-empty; otherwise the
                                // Comment's image list is left as it was built.
                                if (imageArray != null && imageArray.length() > 0) {

                                    List<String> images = new ArrayList<String>();

                                    for (int j = 0; j < imageArray.length(); j++) {
                                        String imageHref = imageArray.getString(j);
                                        images.add(imageHref);
                                    }

                                    // 将图片集合装入点评bean中
                                    comment.setImages(images);
                                }

                                entity.setComments(comment);

                            }

                            tempList.add(entity);

                        }

                    }

                    // One redraw after the whole page is appended, rather than one per row.
                    collectionAdapter.notifyDataSetChanged();

                } else if (status.endsWith("002")) {
                    // 没有数据

                    if (pageindex == 1) {
                        // 第一次加载，没有收藏
                        showNoCollectionTips(true);

                    } else {
                        // 不是第一次加载，没有数据
                        hasmore = 0;
                        collectionAdapter.setHasmore(hasmore);
                        collectionAdapter.notifyDataSetChanged();
                    }

                    showCustomToast("暂无更多数据");

                } else {
                    showCustomToast("网络请求错误");
                }

            }
        }
    }

    /** 是否显示没有收藏的提示 **/
    public void showNoCollectionTips(boolean isShow) {

        // Swaps the list container and the empty-collection text so that exactly one of them is
        // visible.
        if (isShow) {
            // 没有收藏
            findViewById(R.id.collection_data_list).setVisibility(View.GONE);
            findViewById(R.id.tv_nocollection_tips_text).setVisibility(View.VISIBLE);
        } else {
            // 有收藏
            findViewById(R.id.collection_data_list).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_nocollection_tips_text).setVisibility(View.GONE);
        }

    }

    /**
     * Toggles one row in selectList and returns true when the row is now selected. Rows match on
     * the pair of collectstype and collectsvalue rather than object identity, so a row rebuilt by
     * a reload still matches its earlier entry.
     */
    @Override
    public boolean setIsSelectBean(MyCollectionDataBean bean, int position) {

        boolean isAdd = true;

        // 判断当前条目是否在集合中
        for (int i = 0; i < selectList.size(); i++) {
            MyCollectionDataBean bean2 = selectList.get(i);

            // Removing at index i and then breaking right away keeps the loop from stepping past a
            // shifted element.
            if (bean2.getCollectstype() == bean.getCollectstype() && bean2.getCollectsvalue() == bean.getCollectsvalue()) {
                // 当前条目已经在选中的列表中移除
                selectList.remove(i);

                isAdd = false;
                break;
            }
        }

        // 如果条目没有点击，添加到列表中
        if (isAdd) {
            selectList.add(bean);
        }

        // 设置完成的文字显示
        if (selectList.size() != 0) {
            tvSelectCollection.setText("取消收藏(" + selectList.size() + ")");

            // All-select is judged by count alone; with 10 rows loaded, selecting the tenth
            // switches the icon and the adapter flag on, and removing one switches them off.
            if (selectList.size() == tempList.size()) {
                // 全选状态
                imageSelectCollection.setImageResource(R.drawable.icon_point_act);
                collectionAdapter.setAllSelect(true);
            } else {
                // 非全选状态
                imageSelectCollection.setImageResource(R.drawable.icon_point_not);
                collectionAdapter.setAllSelect(false);
            }

        } else {
            tvSelectCollection.setText("　完成　");
        }

        return isAdd;
    }

    /**
     * Read-only membership test that uses the same type-and-value match as setIsSelectBean; it
     * changes nothing.
     */
    @Override
    public boolean isAdd(MyCollectionDataBean bean) {

        boolean flag = false;

        for (int i = 0; i < selectList.size(); i++) {
            MyCollectionDataBean bean2 = selectList.get(i);
            if (bean2.getCollectstype() == bean.getCollectstype() && bean2.getCollectsvalue() == bean.getCollectsvalue()) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    /**
     * A long press only acts outside edit mode: it enters edit mode with just that row selected.
     * If it is the only row loaded, that counts as all selected.
     */
    @Override
    public void onLongClickSelect(MyCollectionDataBean bean) {

        if (!isShowSelect) {
            // 点击编辑
            isShowSelect = true;
            selectView.setVisibility(View.VISIBLE);
            tvRightText.setText("完成");
            collectionAdapter.setShowSelect(isShowSelect);

            selectList.clear();
            selectList.add(bean);

            tvSelectCollection.setText("取消收藏(" + selectList.size() + ")");

            if (selectList.size() == tempList.size()) {
                // 全选状态
                imageSelectCollection.setImageResource(R.drawable.icon_point_act);
                collectionAdapter.setAllSelect(true);
            } else {
                // 非全选状态
                imageSelectCollection.setImageResource(R.drawable.icon_point_not);
                collectionAdapter.setAllSelect(false);
            }

            collectionAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Only types 0 and 1 have their own titles; any other value, including the 2 that
     * onClickSelect sends here, gets the default title.
     */
    private String getTypeTitle(int type) {
        String title = "选评";
        if (type == 0) {
            title = "运作揭秘";
        } else if (type == 1) {
            title = "经典案例";
        }
        return title;
    }

    /**
     * Opens the detail page of the item a comment quotes, using the Comment's quotetype, quoteid
     * and quotehascollect. It reads the Comment directly, so it relies on dealJson having attached
     * one to the row.
     */
    @Override
    public void onClite(MyCollectionDataBean bean) {

        // 点击跳转到对应的详情
        Intent intent = new Intent(this, ExampleCreamWebActivity.class);
        intent.putExtra("title", "线索详情");
        intent.putExtra("id", 0);
        intent.putExtra("heart", bean.getComments().getQuotehascollect());

        // Prefers the row's own stock number and falls back to the one stored on the Comment when
        // the row's is empty.
        if(!TextUtils.isEmpty(bean.getStockno())){
            intent.putExtra("stockNo", bean.getStockno());
        }
        else {
            intent.putExtra("stockNo", bean.getComments().getStockNo());
        }
        // 1:表示是线索详情
        intent.putExtra("clew", 1);
        // 传入收藏的类型和收藏的id
        intent.putExtra("collectstype", bean.getComments().getQuotetype());
        intent.putExtra("collectsvalue", bean.getComments().getQuoteid());

        intent.putExtra("clewtitle", bean.getComments().getQuotetitle());
        // Uses the same request code as onClickSelect, so onActivityResult reacts the same way
        // whichever path opened the detail page.
        startActivityForResult(intent, 230);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK return reloads from page 1 and closes edit mode; other results leave
        // the screen unchanged.
        if (requestCode == 230 && resultCode == Activity.RESULT_OK) {

            // 重新刷新当前数据
            pageindex = 1;

            loadDataFromNet();

            // 如果处于编辑选择状态，复原选择的界面
            if (isShowSelect) {

                isShowSelect = false;
                selectView.setVisibility(View.GONE);
                tvRightText.setText("编辑");

                collectionAdapter.setShowSelect(isShowSelect);
                selectList.clear();
                collectionAdapter.setAllSelect(false);
                tvSelectCollection.setText("　完成　");

                collectionAdapter.notifyDataSetChanged();
            }

        }

    }

    /**
     * Chooses the target screen by collect type: 0 to 2 open the detail with the row's value as
     * id, 3 to 5 open the clue detail with id 0, and 6 opens the daily comment screen. Any other
     * type does nothing.
     */
    @Override
    public void onClickSelect(MyCollectionDataBean dataBean) {

        int type = dataBean.getCollectstype();

        if (type == 0 || type == 1 || type == 2) {

            // 0：表示是运作揭秘
            // 1：表示是经典案例
            // 2：表示是选评
            Intent intent1 = new Intent(this, ExampleCreamWebActivity.class);
            intent1.putExtra("title", getTypeTitle(dataBean.getCollectstype()));
            intent1.putExtra("id", dataBean.getCollectsvalue());
            intent1.putExtra("heart", 1);
            intent1.putExtra("stockNo", dataBean.getStockno());
            intent1.putExtra("clew", 100);

            // 传入收藏的类型和收藏的id
            intent1.putExtra("collectstype", dataBean.getCollectstype());
            intent1.putExtra("collectsvalue", dataBean.getCollectsvalue());

            intent1.putExtra("clewtitle", dataBean.getTitle());
            startActivityForResult(intent1, 230);

        } else if (type == 3 || type == 4 || type == 5) {

            // 线索详情
            Intent intent = new Intent(this, ExampleCreamWebActivity.class);
            intent.putExtra("title", "线索详情");
            intent.putExtra("id", 0);
            intent.putExtra("heart", 1);

            intent.putExtra("stockNo", dataBean.getStockno());
            // 1:表示是线索详情
            intent.putExtra("clew", 1);
            intent.putExtra("collectstype", dataBean.getCollectstype());
            intent.putExtra("collectsvalue", dataBean.getCollectsvalue());

            intent.putExtra("clewtitle", dataBean.getTitle());

            startActivityForResult(intent, 230);

        } else if (type == 6) {

            // 每日点评
            Intent intent = new Intent(this, EveryDayFragmentActivity.class);
            // Stock number and name each fall back to the Comment's copy when the row's own value
            // is empty; dataBean.getComments() is only called when that fallback is needed.
            if(!TextUtils.isEmpty(dataBean.getStockno())){
                intent.putExtra("stockno", dataBean.getStockno());
            }else{
                intent.putExtra("stockno", dataBean.getComments().getStockNo());
            }
            if(!TextUtils.isEmpty(dataBean.getStockname())){
                intent.putExtra("stockname", dataBean.getStockname());
            }else{
                intent.putExtra("stockname", dataBean.getComments().getStockName());
            }
            // Plain start with no request code, so onActivityResult does not reload on return;
            // only onStart does.
            startActivity(intent);

        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Another page loads only when scrolling has stopped, the last row is fully in view, the
        // server reported more rows, and no request is in flight.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isBottom && hasmore == 1) {
            if (!refreshList.isRefreshing()) {
                // The page number is raised before the request, so the reply is taken as an
                // appended page and not a replacement.
                pageindex++;
                loadDataFromNet();
            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // For example, first visible 5 plus 5 visible against a total of 10 gives 10, meaning the
        // last row is on screen.
        int lastItem = firstVisibleItem + visibleItemCount;
        // Reset on every callback so that scrolling back up clears the bottom state.
        isBottom = false;
        // 判断是否滚到底部
        if (lastItem == totalItemCount) {

            // getChildAt(0)为第一个条目，
            // 获得最后一条条目并找到底的坐标.让其等于最后一条条目底部的坐标
            View itemview = view.getChildAt(view.getChildCount() - 1);

            // The pixel check requires the last row to be fully shown, not just partly visible.
            // With an empty list, getChildAt(-1) returns null and isBottom stays false.
            if (itemview != null && view.getBottom() == itemview.getBottom()) {
                isBottom = true;
            }
        }

    }

    @Override
    public void onRefresh() {
        // The gesture has already started the spinner, so without a network it has to be stopped
        // here, or it would keep spinning and block load-more.
        if (Util.isNetType(MyCollectionActivity.this) == 0) {
            showCustomToast("当前网络不可用，请检查");
            if (refreshList.isRefreshing()) {
                refreshList.setRefreshing(false);
            }

        } else {
            // A refresh always restarts at page 1 and closes edit mode, because the selected rows
            // may no longer match the reloaded list.
            pageindex = 1;
            loadDataFromNet();
            // 如果处于编辑选择状态，复原选择的界面
            if (isShowSelect) {

                isShowSelect = false;
                selectView.setVisibility(View.GONE);
                tvRightText.setText("编辑");
                collectionAdapter.setShowSelect(isShowSelect);
                selectList.clear();
                collectionAdapter.setAllSelect(false);
                tvSelectCollection.setText("　完成　");
                collectionAdapter.notifyDataSetChanged();
            }
        }

    }
}
