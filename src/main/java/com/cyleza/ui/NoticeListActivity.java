/*
 * Shows notices in a pull-to-refresh list, 15 per page. requestData posts the page id, page size
 * and type "1" to "/user/noticelist". The success listener appends the notices and stores the next
 * page id and the has-more flag from the server. Pull-up asks for the next page only when that
 * flag is 1. Pull-down fetches again from page 0 only when the list is empty; otherwise it just
 * closes the indicator after 200 ms. The success and error listeners both end the refresh and call
 * doSubtractRequestNumber, so the indicator and request count are settled either way.
 */
package com.cyleza.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyleza.R;
import com.cyleza.adapter.NoticeListAdapter;
import com.cyleza.data.NoticeListData;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NoticeListActivity extends BaseActivity implements View.OnClickListener {
    
    private NoticeListAdapter adapter;
    private PullToRefreshListView lvNotices;
    /**
     * Holds the next page id sent back by the server, not a local counter; it starts at 0 for the
     * first page.
     */
    private int pageid = 0;
    /**
     * 1 means the server has more pages; pull-up checks for that exact value.
     */
    private int hasmore = 0;
    private int pagesize = 15;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_list_activity);
		setBarTitle("公告");
		setBarBackListener(this);
		
		lvNotices = (PullToRefreshListView) findViewById(R.id.notice_list);
		adapter = new NoticeListAdapter(this);
		lvNotices.getRefreshableView().setAdapter(adapter);
		lvNotices.setOnRefreshListener(listener);
		requestData(pageid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        default:
            break;
        }
	}
	
	private void requestData(int pageid) {
        List<AParameter> parameter = new ArrayList<AParameter>();
        parameter.add(new AParameter("pageid", String.valueOf(pageid)));
        parameter.add(new AParameter("pagesize", pagesize + ""));
        parameter.add(new AParameter("type", "1"));
        StockRequest req = RequestUtil.createRequest(NoticeListActivity.this,
                "/user/noticelist", parameter, responseListener(), error());
        if (executeRequest(req)) {
            showLoading();
        } else {
            // The request was not sent, so the pull indicator is closed here because no listener
            // will close it.
            lvNotices.onRefreshComplete();
        }
    }
	
	@Override
	protected Response.Listener<JSONObject> responseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                lvNotices.onRefreshComplete();
                doSubtractRequestNumber();
                NoticeListData data = new NoticeListData(json);
                // Only a successful response moves the paging state; otherwise pageid stays the
                // same, so the next pull-up asks for the same page again.
                if (data != null && data.isSucc()) {
                    pageid = data.getNextpageid();
                    hasmore = data.getHasmore();
                    List<NoticeListData.Notice> list = data.getNotices();
                    for (NoticeListData.Notice notice : Util.emptyIfNull(list)) {
                    	// Notices are only appended and never cleared; pull-down fetches again
                    	// only when the adapter is empty, which keeps rows from repeating.
                    	adapter.add(notice);
                    }
                }
            }
        };
    }
	
	protected Response.ErrorListener error() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                lvNotices.onRefreshComplete();
                doSubtractRequestNumber();
                // The same message is shown for every kind of error; the type checks below change
                // nothing.
                showCustomToast("刷新失败，请检查网络！");
                if (error instanceof NetworkError) {
                } else if (error instanceof ServerError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ParseError) {
                } else if (error instanceof NoConnectionError) {
                } else if (error instanceof TimeoutError) {
                }
            }
        };
    }
	
	private PullToRefreshBase.OnRefreshListener2<ListView> listener = 
			new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
            // Example: with 15 notices shown, pull-down makes no request and only closes the
            // indicator after 200 ms.
            if (adapter.getCount() > 0) {
                refreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.onRefreshComplete();
                    }
                }, 200);
            } else {
                // Resets both paging fields so the request starts at the first page.
                pageid = 0;
                hasmore = 0;
                requestData(pageid);
            }
        }

        @Override
        public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
            if (hasmore == 1) {
                requestData(pageid);
            } else {
                // The delay lets the indicator show before it closes along with the no-more-data
                // message.
                refreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.onRefreshComplete();
                        showCustomToast("没有更多数据！");
                    }
                }, 200);
            }
        }
    };
}
