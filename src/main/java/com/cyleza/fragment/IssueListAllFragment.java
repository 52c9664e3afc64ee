/*
 * Shows a paged list of items loaded from the "/AbnormalStocks/index" endpoint, 15 per page, with
 * a header of recommended entries fetched separately whenever page 1 is requested. Loads start
 * from pull-to-refresh, from scrolling to the last row while the server reports more, from a
 * visibility change or EventBus event routed through a delayed runnable, from returning with
 * RESULT_OK from a detail screen, and from a timer that marks the list stale for the next resume.
 * Each of these goes through postType, which checks connectivity and then sends the requests. The
 * listener callback clears or appends to the list handed to the adapter in initView and advances
 * pageindex. Clicks on header entries choose a target screen and may fetch detail data before
 * opening it.
 */
package com.cyleza.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.adapter.DiaoYanAdapter;
import com.cyleza.adapter.IssueListAllAdapter;
import com.cyleza.data.DailyheadBean;
import com.cyleza.data.StocknoQuestionBean;
import com.cyleza.data.TodayfoundBean;
import com.cyleza.http.AParameter;
import com.cyleza.http.ApiResponseInterface;
import com.cyleza.http.HttpManagerTan;
import com.cyleza.http.OkHttpRequestManager;
import com.cyleza.http.OkHttpRequestUtil;
import com.cyleza.ui.AbnormalidInnerActivity;
import com.cyleza.ui.EveryDayFragmentActivity;
import com.cyleza.ui.ExampleCreamWebActivity;
import com.cyleza.ui.IssueInsideActivity;
import com.cyleza.ui.NewMainActivity;
import com.cyleza.ui.TodayfoundActivity;
import com.cyleza.utils.LogUtils;
import com.cyleza.utils.Util;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for three roles: the swipe layout's refresh, the adapter's item
 * callbacks (both the constructor argument and setItemOnClick), and the warning dialog's button
 * clicks.
 */
public class IssueListAllFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, DiaoYanAdapter.DiaoYanListOnClick, View.OnClickListener {

    private static final String TAG = IssueListAllFragment.class.getSimpleName();
    private SwipeRefreshLayout refreshListView;
    private RecyclerView listView;
    private LinearLayoutManager layoutManager;
    private TextView mNotDataView;
    /**
     * Holds the last "hasmore" value from the server. Scrolling loads another page only while it
     * is above zero, and its initial 0 blocks load-more until a first response arrives.
     */
    private int mHasmore = 0;
    /**
     * The next page to request. Every fresh load resets it to 1, and listener increments it after
     * each successful status, so page 1 is also the signal to clear the list and refetch the
     * header.
     */
    private int pageindex = 1;
    private IssueListAllAdapter adapter;
    /**
     * isHint mirrors setUserVisibleHint and isShowView becomes true only at the end of initView.
     * runnable needs both, so a visibility callback that arrives before the views exist does
     * nothing.
     */
    private boolean isHint, isShowView;
    private List<DailyheadBean> diaoYanBeans;
    /**
     * Shared by both runnables. Each post is preceded by removeCallbacks, so at most one copy of
     * each is pending.
     */
    private Handler handler = new Handler();
    private HttpManagerTan managerTan;
    // 首要推荐数据
    private TodayfoundBean todayfoundBean;
    private Dialog dialog;
    /**
     * Set by the EventBus handler so the next visible check reloads from page 1 even when the list
     * already has rows. It stays true until such a check runs.
     */
    private boolean isNewIssue;
    /**
     * Stays null unless the host is NewMainActivity. In that case reminder forwarding is skipped
     * and the empty-state text uses the other string.
     */
    private NewMainActivity mainActivity;


    // 界面可见
    private Runnable runnable = new Runnable() {

        // Runs 399 ms after the last setUserVisibleHint or event, because each caller cancels the
        // pending copy first, so a burst of calls produces one load. An empty list always loads
        // page 1. A filled list reloads only after a new-issue event and otherwise just redraws.
        @Override
        public void run() {
            if (!isHint || !isShowView)
                return;
            if (diaoYanBeans.size() > 0) {
                if (isNewIssue) {
                    isNewIssue = false;
                    pageindex = 1;
                    postType();
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                isNewIssue = false;
                pageindex = 1;
                postType();

            }
        }
    };

    //如果是滚动到最底部
    private boolean isBottom;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The views are looked up later through getView(), which returns this inflated root only
        // after this method has returned.
        return inflater.inflate(R.layout.fragment_issue_list_all_layout, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host leaves mainActivity null, and every use of it below checks for that.
        if (activity instanceof NewMainActivity) {
            mainActivity = (NewMainActivity) activity;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Deferred to here because initView calls getView(), which is non-null only after
        // onCreateView has returned.
        initView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isHint = isVisibleToUser;
        // This can be called before the view exists or while hidden. The delayed runnable
        // re-checks isHint and isShowView when it fires instead of acting now.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 399);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stale timer is no longer needed once the fragment is back. If it fired while stopped
        // and the fragment was still marked visible, isRef is true and page 1 reloads once.
        handler.removeCallbacks(runnable2);
        if (isRef) {
            isRef = false;
            pageindex = 1;
            postType();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A pending visibility check is dropped while stopped. The stale timer is then scheduled
        // for 300000 ms, so a return within five minutes does not reload.
        handler.removeCallbacks(runnable);
        // 五分钟刷新一次
        handler.postDelayed(runnable2, 1000 * 60 * 5);
    }

    @Override
    public void onDestroyView() {
        // Undoes onStop's timer. It also cancels queued requests carrying TAG, the tag used in
        // postData and passed to the other manager calls, and unregisters from EventBus to balance
        // the register in initView.
        handler.removeCallbacks(runnable2);
        OkHttpRequestManager.cancelAll(TAG);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void initView() {
        managerTan = HttpManagerTan.getHttpManagerTan();
        mNotDataView = (TextView) getView().findViewById(R.id.tv_main_not_all_data);
        refreshListView = (SwipeRefreshLayout) getView().findViewById(R.id.issue_list_all_refresh);
        listView = (RecyclerView) getView().findViewById(R.id.issue_list_all_view);
        refreshListView.setColorSchemeResources(R.color.orange_color);
        refreshListView.setProgressBackgroundColorSchemeResource(R.color.bg_color);
        refreshListView.setOnRefreshListener(this);
        layoutManager = new LinearLayoutManager(mContext);
        listView.setLayoutManager(layoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        // The two callbacks form load-more. onScrolled records whether a downward scroll (dy > 0)
        // shows the last adapter position. For example, with 16 adapter items and last visible
        // position 15 the flag becomes true. The idle state then triggers the next page.
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy>0 当前为向上滑动
                isBottom = false;
                LogUtils.d(TAG, "第dy个：" + dy);
                LogUtils.d(TAG, "第几个：" + layoutManager
                        .findLastVisibleItemPosition());
                if (dy > 0
                        && layoutManager
                        .findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    isBottom = true;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Acting only at idle avoids repeated requests during a fling. The isRefreshing
                // check works as an in-flight guard, because postData turns the spinner on before
                // sending.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (isBottom) {
                        //加载更多功能的代码
                        if (mHasmore > 0 && !refreshListView.isRefreshing()) {
                            postType();
                        }
                    }
                }
            }
        });
        // This list object stays the same for the fragment's life. listener clears and fills it in
        // place and then notifies the adapter.
        diaoYanBeans = new ArrayList<>();
        adapter = new IssueListAllAdapter(mContext, diaoYanBeans, this);
        adapter.setItemOnClick(this);
        listView.setAdapter(adapter);
        // From here on runnable may load data, and the EventBus subscription below starts
        // delivering events.
        isShowView = true;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onRefresh() {
        // A pull always restarts from page 1, which also clears the list and refetches the header
        // when the response arrives.
        pageindex = 1;
        postType();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 5316 is the request code used when opening a list item in onClick. A RESULT_OK return
        // reloads from page 1 and any other result leaves the list as it is.
        if (requestCode == 5316 && resultCode == Activity.RESULT_OK) {
            pageindex = 1;
            postType();
        }
    }

    // 读取每日简报数据
    private void postType() {
        // A result of 0 from isNetType is handled as offline. The spinner is stopped and the
        // adapter gets the same setHasmore(10) and redraw as a failed request, and no request is
        // sent.
        if (Util.isNetType(mContext) == 0) {
            showCustomToast("当前网络不可用，请检查");
            if (refreshListView.isRefreshing())
                refreshListView.setRefreshing(false);
            adapter.setHasmore(10);
            adapter.notifyDataSetChanged();
            return;
        }
        // The list request is always sent. The header is fetched only for page 1, so load-more
        // pages do not refetch it.
        postData();
        if (pageindex == 1) {
            postTodayfound();
        }
    }

    // 获取推荐首页
    private void postTodayfound() {
        // A false return means the call was not dispatched, and it gets the same toast as a failed
        // response.
        if (!managerTan.postTodayFound(mContext, 1, 3, TAG, new ApiResponseInterface() {

            @Override
            public void onResponse(JSONObject json) {
                TodayfoundBean data = new TodayfoundBean(json);
                // A status ending in "001" is the success test used for every response in this
                // fragment. A failure only hides the header through the adapter, and the stored
                // todayfoundBean from earlier is kept for onClick.
                if (data.getStatus().endsWith("001")) {
                    todayfoundBean = data;
                    adapter.setTodayfoundBean(data);
                    adapter.setIsTodayfound(true);
                } else {
                    adapter.setIsTodayfound(false);
                }
                // Only adapter position 0 is redrawn, leaving the other rows as they are.
                adapter.notifyItemChanged(0);
            }

            @Override
            public void onError(Request request) {
                showCustomToast("网络异常");
            }
        })) {
            showCustomToast("网络异常");
        }
    }

    // 发起请求
    private void postData() {
        // The spinner doubles as the busy flag read by load-more, so it is set before the request
        // goes out.
        if (!refreshListView.isRefreshing())
            refreshListView.setRefreshing(true);
        List<AParameter> parameFeerd = new ArrayList<>();
        parameFeerd.add(new AParameter("type", "0"));
        parameFeerd.add(new AParameter("pageindex", String.valueOf(pageindex)));
        // The request carries the current pageindex. It is not changed here, and only listener
        // advances it after success.
        parameFeerd.add(new AParameter("pagesize", "15"));
        Request okHttpRequest = OkHttpRequestUtil.getOkHttpRequest(mContext, parameFeerd,
                "/AbnormalStocks/index", TAG);
        OkHttpRequestManager.addRequest(okHttpRequest, new ApiResponseInterface() {
            @Override
            public void onResponse(JSONObject json) {
                listener(json);
            }

            @Override
            public void onError(Request request) {
                // The same cleanup as the offline path: stop the spinner, pass 10 to setHasmore
                // and redraw. mHasmore and pageindex stay unchanged, so a later load retries the
                // same page.
                if (refreshListView.isRefreshing())
                    refreshListView.setRefreshing(false);
                adapter.setHasmore(10);
                adapter.notifyDataSetChanged();
                showCustomToast("网络异常");
            }
        });

    }

    private void listener(JSONObject json) {
        if (refreshListView.isRefreshing())
            refreshListView.setRefreshing(false);
        // The list is cleared before parsing, so if a JSONException stops parsing partway through,
        // page 1 shows only the rows parsed before it.
        if (pageindex == 1)
            diaoYanBeans.clear();
        try {

            // getString and getInt throw on a missing key. The catch below then skips everything
            // after that point, including the pageindex increment, but the spinner has already
            // been stopped above.
            String status = json.getString("status");
            // Read before the status check, so mHasmore takes the server value even when the
            // status is not a success.
            mHasmore = json.getInt("hasmore");
            String reminder = json.getString("reminder");
            String isupdate = json.getString("isupdate");
            LogUtils.d(TAG, "多少更新：" + isupdate);
            // reminder and isupdate reach the host for every parsed response, whether or not its
            // status is a success.
            if (mainActivity != null) {
                mainActivity.reminderUpdata(reminder);
                mainActivity.changePoit(isupdate);
            }
            // On success the empty view is hidden first and is shown again below only if the data
            // array is empty.
            if (status.endsWith("001")) {
                notDataView(false);
                JSONArray jsonArray = json.getJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    // Each element becomes one DailyheadBean. Every field is read with a throwing
                    // getter, so one element missing a key stops the rest of the page, and the
                    // rows already added stay in the list.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        DailyheadBean bean = new DailyheadBean();
                        bean.setAnswercount(object.getInt("answercount"));
                        bean.setAuthor(object.getString("author"));
                        bean.setAuthorheadimg(object.getString("authorheadimg"));
                        bean.setCommandscore(object.getInt("commandscore"));
                        bean.setContent(object.getString("content"));
                        bean.setDidlike(object.getInt("didlike"));
                        bean.setIsguest(object.getInt("isguest"));
                        bean.setLikecount(object.getInt("likecount"));
                        bean.setParentauthor(object.getString("parentauthor"));
                        bean.setParenttext(object.getString("parenttext"));
                        bean.setQuestiondate(object.getString("questiondate"));
                        bean.setQuotetype(object.getInt("quotetype"));
                        bean.setQuestionid(object.getInt("questionid"));
                        bean.setQuotecontent(object.getString("quotecontent"));
                        bean.setQuotehascollect(object.getInt("quotehascollect"));
                        bean.setQuoteid(object.getInt("quoteid"));
                        bean.setQuotetime(object.getString("quotetime"));
                        bean.setQuotetitle(object.getString("quotetitle"));
                        bean.setRewardpoints(object.getInt("rewardpoints"));
                        bean.setStockimg(object.getString("stockimg"));
                        bean.setStockname(object.getString("stockname"));
                        bean.setStockno(object.getString("stockno"));
                        bean.setType(object.getInt("type"));
                        bean.setUserid(object.getInt("userid"));
                        bean.setIslook(object.getInt("islook"));
                        bean.setIsdepth(object.getInt("isdepth"));
                        bean.setIsbigv(object.getInt("isbigv"));
                        bean.setHtmlcontent(object.getString("htmlcontent"));
                        bean.setTitle(object.getString("title"));
                        bean.setFromsource(object.getInt("fromsource"));
                        // "images" must be present. setImages is called only when the array has
                        // entries, so an empty array leaves the bean's images unset.
                        JSONArray images = object.getJSONArray("images");
                        if (images != null && images.length() > 0) {
                            List<String> strings = new ArrayList<>();
                            for (int j = 0; j < images.length(); j++) {
                                strings.add(images.getString(j));
                            }
                            bean.setImages(strings);
                        }
                        diaoYanBeans.add(bean);
                    }
                } else {
                    notDataView(true);
                }
                // Advanced after every success, even when the page is empty. For example, after
                // page 1 loads pageindex is 2, and the next bottom scroll requests page 2.
                pageindex++;
                // The adapter receives the server's hasmore value, replacing the 10 set by the
                // offline and error paths.
                adapter.setHasmore(mHasmore);
                adapter.notifyDataSetChanged();
            } else {
                // On a non-success status, pageindex is not advanced and the empty view replaces
                // the list. For page 1 the list has already been cleared.
                notDataView(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches between the empty-state text and the refresh layout, so only one of the two is
     * visible at a time.
     */
    private void notDataView(boolean isShow) {
        if (isShow) {
            mNotDataView.setVisibility(View.VISIBLE);
            refreshListView.setVisibility(View.GONE);
            // getString on a fragment that is no longer attached throws IllegalStateException.
            // When it is detached, the visibility still changes and only the text is left as it
            // was.
            if (isAdded()) {
                if (mainActivity != null) {
                    mNotDataView.setText(getString(R.string.customize_5));
                } else {
                    mNotDataView.setText(getString(R.string.customize_4));
                }
            }
        } else {
            mNotDataView.setVisibility(View.GONE);
            refreshListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean setCompositorClick(int type) {
        return false;
    }

    @Override
    public void setCiteClick(Object questBean) {
        // The adapter must pass a DailyheadBean here, or this cast throws ClassCastException.
        DailyheadBean headBean = (DailyheadBean) questBean;
        Intent intent = new Intent(mContext, ExampleCreamWebActivity.class);
        intent.putExtra("title", "线索详情");
        intent.putExtra("id", 0);
        // The quote fields of the row become the extras of ExampleCreamWebActivity. "id" is fixed
        // at 0 and "clew" at 1 for every call.
        intent.putExtra("heart", headBean.getQuotehascollect());
        intent.putExtra("stockNo", headBean.getStockno());
        intent.putExtra("clew", 1);
        intent.putExtra("collectstype", headBean.getQuotetype());
        intent.putExtra("collectsvalue", headBean.getQuoteid());
        intent.putExtra("clewtitle", headBean.getQuotetitle());
        startActivity(intent);
    }

    @Override
    public void setZhan(StocknoQuestionBean askBean, int type, int position) {
        Intent intent = new Intent(mContext, EveryDayFragmentActivity.class);
        intent.putExtra("stockno", askBean.getAsummarycontent());
        intent.putExtra("stockname", askBean.getAuthor());
        startActivity(intent);
    }

    @Override
    public void setDiaolog() {
        // The dialog is built once and reused. This fragment is passed as its listener, so the
        // btn_ok_dialog case in onClick dismisses it.
        if (dialog == null)
            dialog = showWarmingDialog(mContext.getString(R.string.main_1),
                    mContext.getString(R.string.dialog_6), this, false);
        dialog.show();
    }

    // 可见时到时后标记为需要刷新
    private Runnable runnable2 = new Runnable() {

        @Override
        public void run() {
            // The stale flag is set only if the last visibility hint was true. onResume reads the
            // flag and then clears it.
            if (!isHint)
                return;
            isRef = true;
        }
    };
    // 是否定时刷新,跳转界面之后，再回来后刷新
    private boolean isRef = false;

    @Override
    public void onClick(View v) {
        // Fixed ids cover the header and the dialog. Any other view is treated as a list row whose
        // tag must be a DailyheadBean.
        switch (v.getId()) {
            case R.id.issue_list_all_top_image:
                mContext.startActivity(new Intent(mContext, TodayfoundActivity.class));
                break;
            case R.id.issue_list_all_top_one:
                // 第一条推荐点击
                if (todayfoundBean != null)
                    gotoTodayfound(todayfoundBean.getData().get(0));
                break;
            case R.id.issue_list_all_top_tow:
                if (todayfoundBean != null)
                    gotoTodayfound(todayfoundBean.getData().get(1));
                break;
            case R.id.issue_list_all_top_three:
                if (todayfoundBean != null)
                    gotoTodayfound(todayfoundBean.getData().get(2));
                break;
            case R.id.btn_ok_dialog:
                if (dialog != null)
                    dialog.dismiss();
                break;
            default:
                if (v.getTag() != null) {
                    DailyheadBean bean = (DailyheadBean) v.getTag();
                    // islook is set to 0 and the list redrawn before the detail screen opens. The
                    // screen opens with request code 5316, so a RESULT_OK return reloads page 1.
                    bean.setIslook(0);
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent(mContext, IssueInsideActivity.class);
                    intent.putExtra("data", bean);
                    intent.putExtra("stockname", bean.getStockname());
                    intent.putExtra("stockno", bean.getStockno());
                    startActivityForResult(intent, 5316);
                }
                break;
        }
    }

    // 跳转到对应的条目吧
    private void gotoTodayfound(TodayfoundBean.Todayfound today) {
        Intent intent;
        // Type 0 has no break and falls into 3 to 6, so all five open the web activity with the
        // entry's url. Types 1 and 2 fetch detail data first through objectid, and any other type
        // does nothing.
        switch (today.getObjecttype()) {
            case 0:
                // 跳转外部
            case 3:
            case 4:
            case 5:
            case 6:
                intent = new Intent(mContext, ExampleCreamWebActivity.class);
                intent.putExtra("stockNo", today.getStockno());
                intent.putExtra("stockName", today.getStockname());
                intent.putExtra("url", today.getUrl());
                intent.putExtra("types", 10086);
                intent.putExtra("userbehavior", 1);
                startActivity(intent);
                break;
            case 1:
                // 问题详情
                intent = new Intent(mContext, IssueInsideActivity.class);
                intent.putExtra("stockname", today.getStockname());
                intent.putExtra("stockno", today.getStockno());
                // 改为是首页来的
                intent.putExtra("userbehavior", 1);
                // The intent is not started here. postTodayfoundInfo adds "data" and starts it
                // only after a usable response.
                postTodayfoundInfo(intent, today.getObjectid());
                break;
            case 2:
                intent = new Intent(mContext, AbnormalidInnerActivity.class);
                intent.putExtra("stockname", today.getStockname());
                intent.putExtra("stockno", today.getStockno());
                intent.putExtra("userbehavior", 1);
                postTodayfoundInfo(intent, today.getObjectid());
                break;
            default:
                break;
        }
    }

    // 获取首页详情的数据
    private void postTodayfoundInfo(final Intent intents, final int question) {
        // On a false return, meaning not dispatched, only a toast is shown. Otherwise the loading
        // indicator is shown now and dismissed by whichever callback runs.
        if (!(managerTan.postViewquestionInfo(mContext, question, TAG, new ApiResponseInterface() {

            @Override
            public void onResponse(JSONObject json) {
                if (isDialogShowIng())
                    dismissLoading();
                try {
                    String status = json.getString("status");
                    // On any other status the loading is dismissed and nothing else happens, with
                    // no toast and no navigation.
                    if (status.endsWith("001")) {
                        // optJSONArray returns null when "summary" is absent, so that key is
                        // optional. If it has entries, its first element becomes a summary-type
                        // bean (setABean(true)). Otherwise the first element of "data" is used.
                        JSONArray jsonArray = json.optJSONArray("summary");

                        if (jsonArray != null && jsonArray.length() > 0) {
                            JSONObject object = jsonArray.getJSONObject(0);
                            StocknoQuestionBean bean = new StocknoQuestionBean();
                            bean.setABean(true);
                            bean.setAanswercount(object.getInt("answercount"));
                            bean.setAdidlike(object.getInt("didlike"));
                            bean.setAlikecount(object.getInt("likecount"));
                            bean.setAsummarycontent(object.getString("summarycontent"));
                            bean.setSummaryid(object.getInt("summaryid"));
                            intents.putExtra("data", bean);
                            startActivity(intents);

                        } else {
                            // Unlike "summary", "data" is read with a throwing getter. If the key
                            // is missing, the catch below is reached and nothing opens.
                            JSONArray data = json.getJSONArray("data");
                            if (data != null && data.length() > 0) {
                                JSONObject object = data.getJSONObject(0);
                                StocknoQuestionBean bean = new StocknoQuestionBean();
                                bean.setQuestionid(object.getInt("questionid"));
                                bean.setContent(object.getString("content"));
                                bean.setQuestiondate(object.getString("questiondate"));
                                bean.setAuthor(object.getString("author"));
                                bean.setUserid(object.getInt("userid"));
                                bean.setIsguest(object.getInt("isguest"));
                                bean.setAuthorheadimg(object.getString("authorheadimg"));
                                bean.setParentauthor(object.getString("parentauthor"));
                                bean.setParenttext(object.getString("parenttext"));
                                bean.setQuotetype(object.getInt("quotetype"));
                                bean.setQuoteid(object.getInt("quoteid"));
                                bean.setQuotetitle(object.getString("quotetitle"));
                                bean.setQuotecontent(object.getString("quotecontent"));
                                bean.setQuotetime(object.getString("quotetime"));
                                bean.setQuotehascollect(object.getInt("quotehascollect"));
                                bean.setRewardpoints(object.getInt("rewardpoints"));
                                bean.setCommandscore(object.getInt("commandscore"));
                                bean.setAnswercount(object.getInt("answercount"));
                                bean.setDidlike(object.getInt("didlike"));
                                bean.setLikecount(object.getInt("likecount"));
                                bean.setIscommunity(object.getInt("iscommunity"));
                                bean.setIslook(object.getInt("islook"));
                                bean.setIsdepth(object.getInt("isdepth"));
                                bean.setIsbigv(object.getInt("isbigv"));
                                bean.setHtmlcontent(object.getString("htmlcontent"));
                                bean.setTitle(object.getString("title"));
                                bean.setFromsource(object.getInt("fromsource"));
                                // Both an empty and a missing images array leave setImageUrl
                                // uncalled, the second because getJSONArray throws and the catch
                                // ends the whole callback.
                                JSONArray images = object.getJSONArray("images");
                                if (images != null && images.length() > 0) {
                                    List<String> strings = new ArrayList<>();
                                    for (int j = 0; j < images.length(); j++) {
                                        strings.add(images.getString(j));
                                    }
                                    bean.setImageUrl(strings);
                                }
                                intents.putExtra("data", bean);
                                startActivity(intents);
                            } else {
                                showCustomToast("获取数据失败");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Request request) {
                if (isDialogShowIng())
                    dismissLoading();
                showCustomToast("网络异常");
            }
        }))) {
            showCustomToast("网络异常");
        } else {
            if (!isDialogShowIng())
                showLoading();
        }
    }

    /**
     * With EventBus from de.greenrobot, a method named onEventMainThread receives posted
     * DailyheadBean events on the main thread. It reuses the delayed visibility check, so the
     * reload happens only once the fragment is visible and its view is ready.
     */
    public void onEventMainThread(DailyheadBean bean) {
        isNewIssue = true;
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 399);
    }
}
