/*
 * Shows a paged community list, 20 rows per page, loaded through the Volley request queue under
 * the tag "dailybroke". The first load happens through a 300 ms runnable once the fragment is
 * visible and its view is built. Pull-to-refresh, or a RESULT_OK return from the issue list opened
 * by a row tap, reloads from page 1. Stopping at the bottom of the list loads the next page while
 * hasmore is 1. dealJson parses each response into mList, which the CommunityAdapter shows, and
 * onStop and onDestroy cancel every request with the tag.
 */
package com.cyleza.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleza.R;
import com.cyleza.adapter.CommunityAdapter;
import com.cyleza.data.CommunityBean;
import com.cyleza.http.AParameter;
import com.cyleza.http.HttpManagerTan;
import com.cyleza.http.RequestManager;
import com.cyleza.http.RequestUtil;
import com.cyleza.ui.IssueListActivity;
import com.cyleza.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异动社区
 *
 */
public class DailybrokeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private SwipeRefreshLayout pListView;
    private ListView mListView;
    /**
     * pageindex is the next page to request; both values are sent with each request.
     */
    private int pageindex = 1,pagesize = 20;
    private CommunityAdapter mAdapter;
    private List<CommunityBean> mList = new ArrayList<CommunityBean>();
    /**
     * Last "hasmore" from a success response; only the value 1 enables loading more, and it is
     * also handed to the adapter.
     */
    private int hasmore = 0;
    private boolean isBottom;
    private HttpManagerTan managerTan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dailybroke_fragment, container, false);
    }

    @Override
    public void onStop() {
        // Clears the spinner because the cancel below may leave no listener to stop it.
        if (pListView.isRefreshing())
            pListView.setRefreshing(false);
        managerTan.endRequest(mContext.getClass().getName());
        // Cancels every queued request tagged "dailybroke", the tag loadDataFromNet uses.
        RequestManager.cancelAll("dailybroke");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        managerTan.endRequest(mContext.getClass().getName());
        RequestManager.cancelAll("dailybroke");
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        pListView = (SwipeRefreshLayout) view.findViewById(R.id.dailybroke_refresh);
        pListView.setColorSchemeResources(R.color.orange_color);
        pListView.setProgressBackgroundColorSchemeResource(R.color.bg_color);
        pListView.setOnRefreshListener(this);
        mListView = (ListView) view.findViewById(R.id.dailybroke_listView);
        mAdapter = new CommunityAdapter(getActivity(), mList);
        mListView.setAdapter(mAdapter);
        mListView.setFadingEdgeLength(0);
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        managerTan = HttpManagerTan.getHttpManagerTan();

        // Set after every view and the manager exist, so the runnable never touches them earlier.
        isShowFragment = true;
    }
    private boolean isShowFragment = false;

    private boolean isVisibleToUser = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // Removing the pending run first makes rapid visibility toggles lead to one run, 300 ms
        // after the last one.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 300);
    }

    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (isVisibleToUser && isShowFragment) {
                // mList is created at declaration, so in practice the empty check decides: load
                // when empty, otherwise only redraw.
                if (mList == null || mList.size() == 0) {
                    loadDataFromNet();
                } else
                    mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 12306 is the request code onItemClick uses, so returning OK from the issue list
            // reloads from page 1.
            if (requestCode == 12306) {
                pageindex = 1;
                loadDataFromNet();
            }
        }
    }

    public void loadDataFromNet() {
        // A result of 0 from Util.isNetType is treated as no network: a toast is shown and no
        // request is sent.
        if (Util.isNetType(mContext) == 0) {
            showCustomToast("当前网络不可用，请检查");
            if (pListView.isRefreshing()) {
                pListView.setRefreshing(false);
            }
        } else {
            if (!pListView.isRefreshing()) {
                pListView.setRefreshing(true);
            }
            List<AParameter> prams = new ArrayList<AParameter>();
            // Sent as strings; e.g. the second page sends "2" and "20".
            prams.add(new AParameter("pageindex", "" + pageindex));
            prams.add(new AParameter("pagesize", "" + pagesize));
            RequestManager.addRequest(RequestUtil.createRequest(mContext, "/AbnormalStocks/community", prams, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject json) {
                    // The response, error and finish listeners all stop the spinner, so it stops
                    // whichever of them fires.
                    if (pListView.isRefreshing())
                        pListView.setRefreshing(false);
                    try {
                        dealJson(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (pListView.isRefreshing())
                        pListView.setRefreshing(false);
                    showCustomToast("亲，网络连接不稳定");
                }
            }, findFinish()), "dailybroke");
        }
    }

    private Response.FinishListener findFinish(){
        return new Response.FinishListener() {
            @Override
            public void onFinish() {
                if (pListView.isRefreshing())
                    pListView.setRefreshing(false);
            }
        };
    }

    private void dealJson(JSONObject json) throws JSONException {
        // A null body or empty status is ignored and leaves the list as it was.
        if (json == null)
            return;
        String status = json.getString("status");
        if (TextUtils.isEmpty(status))
            return;
        if (status.endsWith("001")) {
            // Page 1 replaces the old rows; later pages append.
            if (pageindex == 1)
                mList.clear();
            hasmore = json.getInt("hasmore");
            JSONArray jsonArr = json.getJSONArray("data");
            if (jsonArr != null && jsonArr.length() > 0) {
                int i, len = jsonArr.length();
                for (i = 0; i < len; i++) {
                    JSONObject data = jsonArr.getJSONObject(i);
                    CommunityBean entity=new CommunityBean();
                    entity.setCommunityid(data.getInt("communityid"));
                    entity.setContent(data.getString("content"));
                    entity.setImgurl(data.getString("imgurl"));
                    entity.setLikecount(data.getInt("likecount"));
                    entity.setQuestioncount(data.getInt("questioncount"));
                    entity.setTitle(data.getString("title"));
                    mList.add(entity);
                }
            }
            // Advances after any success response, even with an empty data array, so the next
            // request asks for the following page number.
            pageindex += 1;
            mAdapter.setHasmore(hasmore);
            mAdapter.notifyDataSetChanged();
        } else if (status.endsWith("002")) {
            showCustomToast("没有数据");
        }  else if (status.endsWith("003")) {
            showCustomToast("系统内部异常");
        }
    }

    @Override
    public void onRefresh() {
        pageindex = 1;
        loadDataFromNet();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isBottom) {
            // Needs hasmore exactly 1 and no pending request, the spinner acting as the busy flag.
            if (hasmore == 1 && !pListView.isRefreshing()) {
                loadDataFromNet();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The bottom counts only when the last item is visible and aligned with the list's bottom
        // edge; e.g. first 15, visible 5, total 20 passes the count check.
        int lastItem = firstVisibleItem + visibleItemCount;
        isBottom = false;
        if (lastItem == totalItemCount) {
            View itemview = view.getChildAt(view.getChildCount() - 1);
            if (itemview != null && view.getBottom() == itemview.getBottom()) {
                isBottom = true;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommunityBean bean = mAdapter.getItem(position);
        Intent intents = new Intent(mContext, IssueListActivity.class);
        intents.putExtra("type", 0);
        intents.putExtra("communityid", bean.getCommunityid());
        intents.putExtra("communityname", bean.getTitle());
        // Starts for a result so that a RESULT_OK return triggers the reload in onActivityResult.
        startActivityForResult(intents,12306);
    }
}
