/*
 * Shows a paged list of research entries fetched from the "/AbnormalStocks/newlatestresearch"
 * endpoint, with pull-to-refresh and loading of further pages when the list is scrolled to the
 * bottom. A visibility hint schedules a delayed check that loads the first page only once the
 * views exist and the list is empty. Each request sends pageindex and pagesize, and dealJson
 * parses the reply into the shared mList, advances pageindex and notifies the adapter, which reads
 * mList directly. The isLodin flag and the reply's hasmore value gate scroll-triggered loads,
 * while onRefresh resets pageindex to 1 so the next successful reply replaces the list. Tapping a
 * row opens EveryDayFragmentActivity with that row's stock code and name.
 */
package com.cyleza.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleza.R;
import com.cyleza.adapter.AutoAdapter;
import com.cyleza.data.HanDiaoYanBean;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.ui.EveryDayFragmentActivity;
import com.cyleza.utils.Util;
import com.cyleza.utils.ViewHolderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最新调研列表的fragment，支持下拉刷新和滑到底部加载更多
 */
public class CrowdFundingFragment extends BaseFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    /**
     * Built over the same mList instance, so appending to mList and calling notifyDataSetChanged
     * is enough to update the rows.
     */
    private RefrenceAdapter mAdapter;
    private SwipeRefreshLayout pListView;
    private ListView mListView;

    private int layout_item_id = R.layout.item_stock_daoyan;
    private List<HanDiaoYanBean> mList = new ArrayList<HanDiaoYanBean>();

    /**
     * 1-based number of the next page to request; dealJson increments it after each successful
     * reply and onRefresh puts it back to 1.
     */
    private int pageindex = 1;
    private int pagesize = 5;
    /**
     * Copied from the reply's "hasmore" field; load-more fires only when it equals 1, while the
     * row adapter tests it with > 0.
     */
    private int hasmore;
    private boolean isVisibleToUser;
    private TextView notData;
    /**
     * Becomes true once the views are bound, so the delayed runnable never touches pListView or
     * the adapter before they are created.
     */
    private boolean isShowFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        pListView = (SwipeRefreshLayout) view.findViewById(R.id.pListView_refresh);
        pListView.setColorSchemeResources(R.color.orange_color);
        pListView.setProgressBackgroundColorSchemeResource(R.color.bg_color);
        pListView.setOnRefreshListener(this);
        mListView = (ListView) view.findViewById(R.id.pListView);
        mAdapter = new RefrenceAdapter(getActivity(), mList, layout_item_id);
        mListView.setAdapter(mAdapter);
        mListView.setFadingEdgeLength(0);
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        notData = (TextView) getView().findViewById(R.id.tipView);
        notData.setText("暂无最新调研");
        isShowFragment = true;
    }

    @Override
    public void onStop() {
        // A request still pending when the fragment stops would otherwise leave the spinner
        // running.
        if (pListView.isRefreshing()) {
            pListView.setRefreshing(false);
        }
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // Dropping any pending check before posting a new one means several visibility changes
        // within 300 ms collapse into a single check that uses the latest flag.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 300);
    }

    private Handler handler = new Handler();
    // 页面可见后才加载数据，已有数据时只刷新列表
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (isVisibleToUser && isShowFragment) {
                if (mList == null || mList.size() == 0) {
                    loadDataFromNet();
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };


    /**
     * Set just before a request is queued and cleared when a reply has been parsed or an error
     * arrives; onScrollStateChanged skips load-more while it is true.
     */
    private boolean isLodin;

    /**
     * Stock icons show the default head while loading and for empty URIs, and are cached both in
     * memory and on disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.defaulthead).showImageForEmptyUri(R.drawable.defaulthead).cacheInMemory(true)
            .cacheOnDisk(true).build();

    /**
     * Passing true hides the whole refresh layout and shows the empty-state tip; false does the
     * reverse.
     */
    private void setNotData(boolean t) {
        if (t) {
            pListView.setVisibility(View.GONE);
            notData.setVisibility(View.VISIBLE);
        } else {
            pListView.setVisibility(View.VISIBLE);
            notData.setVisibility(View.GONE);
        }
    }

    /**
     * On API 21 and later the card gets the theme's selectableItemBackground as its foreground,
     * wrapped in a LayerDrawable. The TypedArray is recycled once the drawable has been read. On
     * older versions the foreground is left unset.
     */
    @SuppressLint("NewApi")
    private void setButCrowdSelect(Context context, CardView item) {
        if (Build.VERSION.SDK_INT >= 21) {
            int[] attrsBackground = new int[]{android.R.attr.selectableItemBackground};
            TypedArray typedArrayBackground = context.getTheme().obtainStyledAttributes(attrsBackground);
            Drawable backgroundDraw = typedArrayBackground.getDrawable(0);
            typedArrayBackground.recycle();
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{backgroundDraw});
            item.setForeground(layerDrawable);
        }
    }

    public void loadDataFromNet() {
        // A result of 0 from isNetType means no connection, so no request is sent; a toast is shown
        // and a pull's spinner stopped.
        if (Util.isNetType(mContext) == 0) {
            showCustomToast("当前网络不可用，请检查");
            if (pListView.isRefreshing()) {
                pListView.setRefreshing(false);
            }
        } else {
            // Loads that are not started by a pull, such as the first load or load-more, show the
            // spinner here.
            if (!pListView.isRefreshing()) {
                pListView.setRefreshing(true);
            }
            isLodin = true;
            List<AParameter> prams = new ArrayList<AParameter>();
            // Both values are sent as strings; the first page sends "1" and "5".
            prams.add(new AParameter("pageindex", pageindex + ""));
            prams.add(new AParameter("pagesize", pagesize + ""));
            StockRequest req = RequestUtil.createRequest(mContext, "/AbnormalStocks/newlatestresearch",
                    prams, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject json) {
                            if (pListView.isRefreshing()) {
                                pListView.setRefreshing(false);
                            }
                            try {
                                // A malformed reply keeps the rows already in mList and only
                                // refreshes the adapter.
                                dealJson(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (pListView.isRefreshing()) {
                                pListView.setRefreshing(false);
                            }
                            isLodin = false;
                        }
                    }, findFinish());
            executeRequest(req);
        }
    }

    private void dealJson(JSONObject json) throws JSONException {
        if (json != null) {
            // getString throws when "status" is absent, which sends control to the catch in
            // onResponse. The status is matched by suffix: one ending in "001" carries data, one
            // ending in "002" means no data, and any other shows an internal-error toast.
            String status = json.getString("status");
            if (!TextUtils.isEmpty(status)) {
                if (status.endsWith("001")) {
                    // Only the first page clears old rows, so a refresh replaces the list while
                    // later pages append to it.
                    if (pageindex == 1) {
                        mList.clear();
                    }
                    hasmore = json.getInt("hasmore");
                    JSONArray array = json.getJSONArray("data");
                    // An empty or absent "data" array still advances pageindex. For example, a
                    // page-1 reply with 5 items leaves mList at 5 rows and pageindex at 2.
                    if (array != null && array.length() > 0) {
                        int length = array.length();
                        for (int m = 0; m < length; m++) {
                            HanDiaoYanBean entity = new HanDiaoYanBean();
                            JSONObject object = array.getJSONObject(m);
                            entity.setCommentcount(object.getInt("commentcount"));
                            entity.setContent(object.getString("content"));
                            entity.setDatetime(object.getString("datetime"));
                            entity.setIsdetection(object.getInt("isdetection"));
                            entity.setMarketvalue(object.getDouble("marketvalue"));
                            entity.setPeoples(object.getInt("peoples"));
                            entity.setStockIcon(object.getString("stockicon"));
                            entity.setStockname(object.getString("stockname"));
                            entity.setStockno(object.getString("stockno"));
                            entity.setUpratio(object.getDouble("upratio"));
                            mList.add(entity);
                        }
                    }
                    pageindex++;
                    mAdapter.notifyDataSetChanged();
                    setNotData(false);
                } else if (status.endsWith("002")) {
                    showCustomToast("没有数据");
                    // On a later page a "002" reply keeps the existing rows on screen; the empty
                    // tip appears only when the first page has nothing.
                    if (pageindex == 1) {
                        setNotData(true);
                    }
                } else {
                    showCustomToast("系统内部异常");
                }
            }
        }
        // Reached for a null reply, an empty status and every status branch.
        isLodin = false;

    }

    private Response.FinishListener findFinish() {
        return new Response.FinishListener() {
            @Override
            public void onFinish() {
                if (pListView.isRefreshing()) {
                    pListView.setRefreshing(false);
                }
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter's list, which is mList itself, so it matches the row that
        // was tapped.
        HanDiaoYanBean tag = (HanDiaoYanBean) mAdapter.getList().get(position);
        Intent intent = new Intent();
        intent.putExtra("stockno", tag.getStockno());
        intent.putExtra("stockname", tag.getStockname());
        intent.putExtra("currentindex", 0);
        intent.setClass(mContext, EveryDayFragmentActivity.class);
        startActivity(intent);
    }

    private class RefrenceAdapter extends AutoAdapter {

        @Override
        public int getCount() {
            // The count is read from the fragment's mList rather than through getList.
            return mList.size();
        }

        public RefrenceAdapter(Context context, List<?> list, int layout) {
            super(context, list, layout);
            setList(list);
        }

        @Override
        public void getActualView(int position, View v, ViewHolderUtil.ViewHolder vh) {
            HanDiaoYanBean entity = (HanDiaoYanBean) this.getList().get(position);
            CardView item = (CardView) ((ViewGroup) v).getChildAt(0);
            // Recycled cards already carry the foreground, so it is set only once per card view.
            if (item.getForeground() == null) {
                setButCrowdSelect(mContext, item);
            }
            // Only the last row shows this view, and only while hasmore > 0; with 10 rows and
            // hasmore 1 it appears on position 9.
            if (hasmore > 0 && getList().size() - 1 == position) {
                vh.getView(R.id.tv_clew_not_coer_data).setVisibility(View.VISIBLE);
            } else {
                vh.getView(R.id.tv_clew_not_coer_data).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(entity.getStockIcon())) {
                imageLoader.displayImage(entity.getStockIcon(), vh.getImageView(R.id.image_stock_ico), options);
            } else {
                vh.getImageView(R.id.image_stock_ico).setImageResource(R.drawable.defaulthead);
            }

            // The upratio text from dealPercentFont5 is parsed as HTML before it is displayed.
            vh.getTextView(R.id.tv_stock_upratio).setText(Html.fromHtml(Util.dealPercentFont5(entity.getUpratio())));

            if (!TextUtils.isEmpty(entity.getDatetime())) {
                vh.getTextView(R.id.tv_stock_date).setText("发布日期 " + Util.dealTimeYMD(entity.getDatetime()));
            } else {
                vh.getTextView(R.id.tv_stock_date).setText("发布日期 ------");
            }
            vh.getTextView(R.id.tv_stock_peoples).setText(String.valueOf(entity.getPeoples()));
            vh.getTextView(R.id.tv_stock_commentcount).setText(String.valueOf(entity.getCommentcount()));
            // Uses two decimals in the default locale plus "亿", so 12.345 shows as "12.35亿".
            vh.getTextView(R.id.tv_stock_marketvalue)
                    .setText(String.format("%.2f", entity.getMarketvalue()) + "亿");
            if (TextUtils.isEmpty(entity.getStockname()) || TextUtils.isEmpty(entity.getStockno())) {
                vh.getTextView(R.id.tv_stock_name).setText("暂无股票名");
            } else {
                vh.getTextView(R.id.tv_stock_name).setText(entity.getStockno() + " " + entity.getStockname());
                // The detection icon is updated only when both name and code are present;
                // otherwise the recycled view keeps its previous visibility.
                if (entity.getIsdetection() > 0) {
                    vh.getImageView(R.id.tv_stock_isdetection).setVisibility(View.VISIBLE);
                } else {
                    vh.getImageView(R.id.tv_stock_isdetection).setVisibility(View.GONE);
                }
            }
            if (!TextUtils.isEmpty(entity.getContent())) {
                vh.getTextView(R.id.tv_stock_boby).setText(entity.getContent());
            } else {
                vh.getTextView(R.id.tv_stock_boby).setText("");
            }
        }
    }

    @Override
    public void onRefresh() {
        // Starting again from page 1 makes dealJson clear the list before adding the new reply.
        pageindex = 1;
        loadDataFromNet();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // A load starts only when scrolling comes to rest at the bottom, the last reply said
            // hasmore is 1, and no request is in flight.
            if (isBottom && hasmore == 1) {
                if (!isLodin) {
                    loadDataFromNet();
                }
            }
        }
    }


    private boolean isBottom;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // lastItem is one past the last visible index. With firstVisibleItem 3, visibleItemCount 5
        // and totalItemCount 8 it equals the total, so the last row is on screen.
        int lastItem = firstVisibleItem + visibleItemCount;
        // Cleared on every scroll callback, so only the most recent position counts when
        // onScrollStateChanged reads it.
        isBottom = false;
        // 最后一项完全显示时才算滑到底部
        if (lastItem == totalItemCount) {
            View itemView = view.getChildAt(view.getChildCount() - 1);
            if (itemView != null) {
                if (view.getBottom() == itemView.getBottom()) {
                    isBottom = true;
                }
            }
        }
    }
}
