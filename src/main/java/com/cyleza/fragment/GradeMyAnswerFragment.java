/*
 * Shows a paged list of question entries for the host CommentsLogActivity, with pull-to-refresh,
 * load-more when the list comes to rest at its bottom, and an empty view. The first load happens
 * only once visibility has been reported and initView has run. getPostCommunicaterecord queues a
 * request for the current pageindex, and the response listener turns each JSON item into a
 * DailyheadBean, appends it to comments and advances pageindex. pageindex, mHasmore, isBottom and
 * the refresh spinner are shared state that together decide when the next page may be fetched. An
 * item click opens a detail screen for a result, and a successful return reloads page 1.
 */
package com.cyleza.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleza.R;
import com.cyleza.adapter.DiaoYanAdapter;
import com.cyleza.adapter.IssueListAdapter;
import com.cyleza.data.DailyheadBean;
import com.cyleza.data.StocknoQuestionBean;
import com.cyleza.http.HttpManagerTan;
import com.cyleza.ui.CommentsLogActivity;
import com.cyleza.ui.ExampleCreamWebActivity;
import com.cyleza.ui.IssueInsideActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be a CommentsLogActivity, because onAttach casts to it and the response
 * handler calls setCrip on it.
 */
public class GradeMyAnswerFragment extends BaseFragment implements AdapterView.OnItemClickListener,
    View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, DiaoYanAdapter.DiaoYanListOnClick {


    private static final String TAG = GradeMyAnswerFragment.class.getName();
    private CommentsLogActivity mActivity;
    private View notDataView;
    private SwipeRefreshLayout refreshListView;
    private ListView listView;

    /**
     * The adapter receives this fragment as its DiaoYanListOnClick, so quote clicks and dialog
     * requests from list rows come back to setCiteClick and setDiaolog.
     */
    private IssueListAdapter logAdapter;
    private List<DailyheadBean> comments;
    private HttpManagerTan managerTan;
    /**
     * Next page to request; it starts at 1, is reset to 1 by a refresh or a reload after a result,
     * and goes up by one after each response whose status ends in 001.
     */
    private int pageindex = 1;
    /**
     * Written by onScroll and read by onScrollStateChanged to decide whether a stopped scroll
     * should fetch the next page.
     */
    private boolean isBottom;
    /**
     * Server hasmore flag from the last successful response; only the value 1 allows load-more.
     */
    private int mHasmore;

    private boolean isHint;
    private boolean isShowView;
    /**
     * Created with the fragment and bound to the looper of that thread; it only delays the
     * visibility check.
     */
    private Handler handler = new Handler();


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        mActivity = (CommentsLogActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_quiz_layout,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs here rather than in onCreateView because it looks views up through
        // getView().
        initView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isHint = isVisibleToUser;
        // Removing the pending check first means rapid visibility changes produce a single check
        // 300 ms after the last one; for example, true then false within 100 ms leaves one run
        // that sees isHint false and loads nothing.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable,300);
    }

    // Loads the first page once the fragment is visible and its views are ready
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The order of the conditions matters: comments is null until initView runs, and the
            // isShowView test stops the size check from being reached before then.
            if(isHint && isShowView && comments.size() == 0){
                getPostCommunicaterecord(1);
            }
        }
    };
    @Override
    public void onDestroyView() {
        // Cancels outstanding requests tagged with the host context's class name so their
        // callbacks do not touch views being destroyed.
        managerTan.endRequest(mContext.getClass().getName());
        super.onDestroyView();
    }


    private void initView() {
        managerTan = HttpManagerTan.getHttpManagerTan();
        refreshListView = (SwipeRefreshLayout) getView().findViewById(R.id.ls_guiz_refresh);
        listView = (ListView) getView().findViewById(R.id.ls_guiz_list);

        refreshListView.setColorSchemeResources(R.color.orange_color);
        refreshListView.setProgressBackgroundColorSchemeResource(R.color.bg_color);
        refreshListView.setOnRefreshListener(this);

        listView.setOnScrollListener(this);
        listView.setDividerHeight(0);
        // This is the list the adapter was built with; the response handler clears and appends to
        // it and then calls notifyDataSetChanged.
        comments = new ArrayList<>();
        logAdapter = new IssueListAdapter(mContext,comments,this);
        listView.setAdapter(logAdapter);
        listView.setOnItemClickListener(this);
        notDataView = getView().findViewById(R.id.comment_log_not_data);
        // Set last, after every view and the list exist, so the delayed visibility check can
        // safely start loading.
        isShowView = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful return from request 1593 (an item click), the list reloads from page 1.
        if(requestCode == 1593 && resultCode == Activity.RESULT_OK){
            pageindex = 1;
            getPostCommunicaterecord(1);
        }

    }

    /**
     * Shows either the list or the empty view, never both.
     */
    private void setNotData(boolean isNot){
        if(isNot){
            refreshListView.setVisibility(View.GONE);
            notDataView.setVisibility(View.VISIBLE);
        }else {
            refreshListView.setVisibility(View.VISIBLE);
            notDataView.setVisibility(View.GONE);
        }
    }


    private void getPostCommunicaterecord(int type){
        // A false return means no request was queued, so a toast appears and the spinner started
        // by a pull is stopped.
        if (!managerTan.postCommunicaterecord(getActivity(),type, pageindex, returnLisener(), returnError())) {
            showCustomToast("无网络");
            if (refreshListView.isRefreshing()) {
                refreshListView.setRefreshing(false);
            }
        }else{
            // The spinner also serves as the busy flag that onScrollStateChanged checks, so
            // showing it here blocks a second load-more while this request runs.
            if(!refreshListView.isRefreshing()){
                refreshListView.setRefreshing(true);
            }
        }
    }

    private Response.Listener<JSONObject> returnLisener(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                Log.i("json1","" + json);
                if (refreshListView.isRefreshing()) {
                    refreshListView.setRefreshing(false);
                }
                try {
                    // Missing keys throw JSONException, which is caught below. Items added before
                    // the throw stay in the list, but pageindex does not advance.
                    String status = json.getString("status");
                    if (status.endsWith("001")) {
                        // Clearing only for page 1 makes a refresh replace the list and a later
                        // page add to it.
                        if (pageindex == 1) {
                            comments.clear();
                        }

                        mHasmore = json.getInt("hasmore");
                        logAdapter.setHasmore(mHasmore);


                        // The first comma-separated field of isupdate sets the host's indicator:
                        // "1,0" gives setCrip(true,false), any other first field leaves
                        // setCrip(false,false), and an empty string skips both calls.
                        String isupdate = json.getString("isupdate");
                        if(!TextUtils.isEmpty(isupdate)){
                            String[] split = isupdate.split(",");
                            mActivity.setCrip(false,false);

                            if (split[0].equals("1")) {
                                mActivity.setCrip(true,false);
                            }
                        }

                        JSONArray jsonArray = json.getJSONArray("data");
                        if(jsonArray != null && jsonArray.length() > 0){
                            for(int i = 0 ; i < jsonArray.length(); i ++){
                                JSONObject object = jsonArray.getJSONObject(i);

                                DailyheadBean comment = new DailyheadBean();
                                comment.setQuestionid(object.getInt("questionid"));
                                comment.setStockno(object.getString("stockno"));
                                comment.setStockname(object.getString("stockname"));
                                comment.setStockimg(object.getString("stockimg"));
                                comment.setContent(object.getString("content"));
                                comment.setQuestiondate(object.getString("questiondate"));
                                comment.setAuthor(object.getString("author"));
                                comment.setUserid(object.getInt("userid"));
                                comment.setIsguest(object.getInt("isguest"));
                                comment.setAuthorheadimg(object.getString("authorheadimg"));
                                comment.setParentauthor(object.getString("parentauthor"));
                                comment.setParenttext(object.getString("parenttext"));
                                comment.setQuotetype(object.getInt("quotetype"));
                                comment.setQuoteid(object.getInt("quoteid"));
                                comment.setQuotetitle(object.getString("quotetitle"));
                                comment.setQuotecontent(object.getString("quotecontent"));
                                comment.setQuotetime(object.getString("quotetime"));
                                comment.setQuotehascollect(object.getInt("quotehascollect"));
                                comment.setRewardpoints(object.getInt("rewardpoints"));
                                comment.setCommandscore(object.getInt("commandscore"));
                                comment.setAnswercount(object.getInt("answercount"));
                                comment.setDidlike(object.getInt("didlike"));
                                comment.setLikecount(object.getInt("likecount"));
                                comment.setIsdepth(object.getInt("isdepth"));
                                // Every entry parsed here is marked with type 3.
                                comment.setType(3);
                                // getJSONArray throws if images is absent, which abandons the rest
                                // of the page; an empty array leaves the bean's images unset.
                                JSONArray images = object.getJSONArray("images");
                                if(images != null && images.length() > 0){
                                    List<String> imges = new ArrayList<>();
                                    for(int j = 0; j < images.length() ; j++){
                                        imges.add(images.getString(j));
                                    }
                                    comment.setImages(imges);
                                }
                                comments.add(comment);
                            }
                        }
                        // The index advances even when data is empty, so the next load-more asks
                        // for the following page.
                        pageindex++;
                        logAdapter.notifyDataSetChanged();
                        setNotData(false);
                    } else if (status.endsWith("002")) {
                        // Status 002 hides the list for the empty view until a later successful
                        // response shows it again.
                        setNotData(true);
                    }else{
                        showCustomToast("数据异常");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Shows any entries appended before the parse failed.
                    logAdapter.notifyDataSetChanged();
                }
            }
        };
    }
    private Response.ErrorListener returnError(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the toast and the spinner are handled; pageindex and the list stay as they
                // were, so a retry asks for the same page.
                showCustomToast(R.string.NET_NOT_TEXT);
                if (refreshListView.isRefreshing()) {
                    refreshListView.setRefreshing(false);
                }
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is used directly as an index into comments.
        DailyheadBean bean = comments.get(position);
        Intent intent = new Intent(mContext, IssueInsideActivity.class)
                .putExtra("data", bean)
                .putExtra("stockname",bean.getStockname())
                .putExtra("stockno", bean.getStockno())
                .putExtra("type",1);
        // Request code 1593 is the one onActivityResult checks before reloading.
        startActivityForResult(intent,1593);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load-more needs all three conditions: the scroll has stopped, the last row sits flush at
        // the bottom, and the server reported more pages.
        if (scrollState == SCROLL_STATE_IDLE && isBottom) {
            if (mHasmore == 1) {
                if(!refreshListView.isRefreshing()){
                    getPostCommunicaterecord(1);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: firstVisibleItem 5, visibleItemCount 6, totalItemCount 11 gives lastItem 11,
        // which equals the total; the last child's bottom must then also match the list's bottom,
        // so a partly visible last row does not count.
        int lastItem = firstVisibleItem + visibleItemCount;
        isBottom = false;
        if (lastItem == totalItemCount) {
            View itemview = view.getChildAt(view.getChildCount() - 1);
            if (itemview != null) {
                if (view.getBottom() == itemview.getBottom()) {
                    isBottom = true;
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Restarting at page 1 makes the response clear the list before adding the new entries.
        pageindex = 1;
        getPostCommunicaterecord(1);
    }


    @Override
    public boolean setCompositorClick(int type) {
        // Always reports the click as not handled.
        return false;
    }

    @Override
    public void setCiteClick(Object questBean) {
        // The adapter must pass a DailyheadBean here, or the cast throws ClassCastException.
        DailyheadBean bean = (DailyheadBean) questBean;
        Intent intent = new Intent(mContext, ExampleCreamWebActivity.class);
        intent.putExtra("title", "线索详情");
        // The detail screen gets id 0 and is told which item to show through the quote type, id
        // and title carried in the collect and clew extras.
        intent.putExtra("id", 0);
        intent.putExtra("heart", bean.getQuotehascollect());
        intent.putExtra("stockNo", bean.getStockno());
        intent.putExtra("clew", 1);
        intent.putExtra("collectstype", bean.getQuotetype());
        intent.putExtra("collectsvalue",bean.getQuoteid());
        intent.putExtra("clewtitle",bean.getQuotetitle());
        startActivity(intent);
    }

    @Override
    public void setZhan(StocknoQuestionBean questBean,int type,int position) {

    }

    private Dialog dialog;
    @Override
    public void setDiaolog() {
        // The dialog is built once and reused, with this fragment as its click listener, so
        // onClick below closes it.
        if(dialog == null){
            dialog = showWarmingDialog(mContext.getString(R.string.main_1), mContext.getString(R.string.dialog_6), this,false);
        }
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Every click routed to this listener only dismisses the dialog, and does nothing if it
        // was never created.
        if(dialog != null)
            dialog.dismiss();
    }
}
