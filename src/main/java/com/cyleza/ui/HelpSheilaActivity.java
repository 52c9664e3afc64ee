/*
 * Shows a paged notice list with pull-to-refresh. requestData sends the page id, a page size of 15
 * and type 2 to /user/noticelist. The overriding response listener appends the notices to the
 * adapter and stores the next page id and the hasmore flag for the next pull. Pulling down reloads
 * from page 0 only when the list is empty, and pulling up loads the next page only while hasmore
 * is 1. Each path shown ends the refresh animation.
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
import com.cyleza.adapter.HelpSheilaAdapter;
import com.cyleza.data.NoticeListData;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HelpSheilaActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = HelpSheilaActivity.class.getName();

    private HelpSheilaAdapter adapter;
    private PullToRefreshListView lvNotices;

    /**
     * The next page to request: it starts at 0 and is replaced by the server's next page id after
     * each successful reply.
     */
    private int pageid = 0;
    /**
     * A value of 1 means the server has more pages; any other value stops pull-up loading.
     */
    private int hasmore = 0;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_list_activity);
        
        this.setBarTitle("帮女郎");
        this.setBarBackListener(this);
        this.setTitleBackgroundColor(getResources().getColor(R.color.bg_color));
        this.setTitleTxtColor(getResources().getColor(R.color.th_color));
        this.setBackBtnIco(R.drawable.back_icon);
        
        adapter = new HelpSheilaAdapter(this);

        lvNotices = (PullToRefreshListView)findViewById(R.id.notice_list);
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


    private void requestData(final int pageid){
        List<AParameter> parameter = new ArrayList<AParameter>();

        parameter.add(new AParameter("pageid" , String.valueOf(pageid)));
        parameter.add(new AParameter("pagesize" , "15"));
        parameter.add(new AParameter("type" , "2"));

        StockRequest req = RequestUtil.createRequest(this, "/user/noticelist", parameter, responseListener(), error());
        // When executeRequest reports false, no loading indicator is shown and the pull animation
        // is ended at once.
        if(executeRequest(req)) {
            showLoading();
        } else {
            lvNotices.onRefreshComplete();
        }
    }
    

    @Override
    protected Response.Listener<JSONObject> responseListener(){ //覆盖父类监听。
        return new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject json) {
              // Called in both the success and the error listener, so each finished request is
              // counted off once.
              doSubtractRequestNumber();
                NoticeListData data = new NoticeListData(json);
                // A failed reply leaves pageid, hasmore and the list unchanged. Notices are
                // appended, not replaced, so pages add up; for example, the first page plus two
                // pull-ups gives up to 45 items.
                if(data != null && data.isSucc()){
                    pageid = data.getNextpageid();
                    hasmore = data.getHasmore();

                    List<NoticeListData.Notice> list = data.getNotices();
                    for(NoticeListData.Notice notice : Util.emptyIfNull(list)){
                        adapter.add(notice);
                    }
                }

                lvNotices.onRefreshComplete();
            }
        };
    }

    protected Response.ErrorListener error() {
        return new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
               doSubtractRequestNumber();
                lvNotices.onRefreshComplete();
                // Every error type ends the refresh and shows the same failure toast.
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

    private PullToRefreshBase.OnRefreshListener2<ListView> listener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
            // Pull-down loads only when the list is empty. With items already shown it just closes
            // the header after 200 ms, so existing notices are not fetched again or duplicated.
            if(adapter.getCount() > 0){
                refreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.onRefreshComplete();
                    }
                }, 200L);
            } else {
                // Both values are reset so that page 0 is requested again from scratch.
                pageid = 0;
                hasmore = 0;
                requestData(pageid);
            }
        }

        @Override
        public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
            // hasmore is 0 until a reply sets it, so pull-up only loads once a page has reported
            // more.
            if(hasmore == 1) {
                requestData(pageid);
            } else {
                refreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.onRefreshComplete();
                    }
                }, 200L);
                // The toast appears at once, while the header closes 200 ms later.
                showCustomToast("没有更多数据！");
            }
        }
    };

}
