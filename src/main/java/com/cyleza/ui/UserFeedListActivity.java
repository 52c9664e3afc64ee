/*
 * Shows the user's feedback history and lets them send new feedback. Pages of entries come from
 * "/User/viewfeedback". The first page replaces the list, and each pull-to-refresh requests the
 * next page while the server's hasmore flag is 1, inserting it at the top. Sending posts the text
 * with the device MAC address and a device description to "/User/sendfeedback"; on success the
 * list reloads from page 1. Page state lives in pageindex, hasmore, mList and list, shared by the
 * load, parse and scroll steps.
 */
package com.cyleza.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.adapter.UserFeedListAdapter;
import com.cyleza.entity.FeedItem;
import com.cyleza.fragment.ToolFragment;
import com.cyleza.http.AParameter;
import com.cyleza.http.ApiResponseInterface;
import com.cyleza.http.OkHttpRequestManager;
import com.cyleza.http.OkHttpRequestUtil;
import com.cyleza.http.RequestManager;
import com.cyleza.utils.Util;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈列表
 */
public class UserFeedListActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    /**
     * Passed as the request tag and, in onStop, to RequestManager.cancelAll.
     */
    private final static String TAG = ToolFragment.class.getName();
    private Context context;
    private TextView noData;
    private ListView listView;
    private EditText userFeeback;
    private TextView send;
    private SwipeRefreshLayout refreshView;
    /**
     * The rows on screen. Each later page is inserted in front, so rows from later pages end up
     * above earlier ones.
     */
    private LinkedList<FeedItem> mList = new LinkedList<FeedItem>();
    /**
     * The most recently parsed page; run reads its size to choose the scroll position.
     */
    private List<FeedItem> list;
    /**
     * Copied from each successful response; only a value of 1 lets onRefresh ask for another page.
     */
    private int hasmore = 0;
    private UserFeedListAdapter adapter;

    private String content;
    private String macaddress = "";
    private String deviceinfo = "";
    /**
     * pageindex is one-based and goes up by one per pull; each page asks for 15 entries.
     */
    private int pageindex = 1, pagesize = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_list);
        initTitle();
        initView();

    }

    private void initTitle() {
        findViewById(R.id.back).setOnClickListener(this);
        setBarTitle("用户反馈");
        setTitleBackgroundColor(getResources().getColor(R.color.bg_color));
        setTitleTxtColor(getResources().getColor(R.color.th_color));
        setBackBtnIco(R.drawable.back_icon);
        findViewById(R.id.title_line).setVisibility(View.VISIBLE);

    }

    private void initView() {

        this.context = getApplicationContext();

        refreshView = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        refreshView.setColorSchemeResources(R.color.orange_color);
        refreshView.setProgressBackgroundColorSchemeResource(R.color.bg_color);
        refreshView.setOnRefreshListener(this);

        noData = (TextView) (findViewById(R.id.use_no_data));
        userFeeback = (EditText) (findViewById(R.id.user_feeback_content));
        userFeeback.setOnClickListener(this);
        send = (TextView) findViewById(R.id.send);
        send.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.user_list_view);
        adapter = new UserFeedListAdapter(UserFeedListActivity.this, mList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setDividerHeight(0);
        listView.setOnScrollListener(this);
        loadData();
    }

    private void loadData() {
    	// 请求数据
    	if (Util.isNetType(this) == 0) {
    		if (pageindex > 1) {
    			pageindex--;
    		}
    		showCustomToast("当前网络不可用，请检查");
    		if (refreshView.isRefreshing()) {
    			refreshView.setRefreshing(false);
    		}  
    	}else{ 
    		// The pull-to-refresh spinner also serves as the loading indicator for the first load
    		// and for reloads after sending.
    		if (!refreshView.isRefreshing()) {
                refreshView.setRefreshing(true);
            }
    		List<AParameter> prams = new ArrayList<AParameter>();
    		prams.add(new AParameter("pageindex", String.valueOf(pageindex)));
    		prams.add(new AParameter("pagesize", String.valueOf(pagesize)));
    		Request request =  OkHttpRequestUtil.getOkHttpRequest(this,prams,"/User/viewfeedback",TAG);
    		OkHttpRequestManager.addRequest(request,new ApiResponseInterface(){
    			@Override
    			public void onResponse(JSONObject jsonObject) {
    				try {
    					loadDataJson(jsonObject);
    				} catch (JSONException e) { 
    					e.printStackTrace();
    				}
    			}
    			@Override
    			public void onError(Request request) {
    				// Rolls back the page number on a failed request, as in the offline case, so
    				// the same page is asked for again.
    				if (pageindex > 1) {
    					pageindex--;
    				}
    				if (refreshView.isRefreshing()) {
    					refreshView.setRefreshing(false);
    				}
    			}
    		}); 
    	} 
    }

    private void loadDataJson(JSONObject jsonObject) throws JSONException { 
		// The spinner is stopped on every response, whatever its status.
		if (refreshView.isRefreshing()) {
			refreshView.setRefreshing(false);
		}
		if(jsonObject != null){
			String status = jsonObject.getString("status");
			if(!TextUtils.isEmpty(status)){
				// A status ending in "001" is treated as success; any other non-empty status shows
				// the no-data view.
				if(status.endsWith("001")){ 
					isNoData(false);
					// Page 1 replaces the list, including the reload after a send.
					if (pageindex == 1) {
						mList.clear();
					}
					hasmore = jsonObject.getInt("hasmore");  
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					if(jsonArray != null && jsonArray.length() > 0){
						list = new ArrayList<FeedItem>();
						for (int i = 0; i < jsonArray.length(); i++) {
							FeedItem feeds = new FeedItem();
							JSONObject inner = jsonArray.getJSONObject(i);
							JSONArray innerImg = null;
							feeds.setContent(inner.getString("content"));
							feeds.setTime(inner.getString("time"));
							feeds.setType(inner.getInt("type"));
							innerImg = inner.optJSONArray("img");
							if (innerImg != null) {
								if (innerImg.length() > 0) {
									List<String> imageList = new ArrayList<String>();
								for (int j = 0; j < innerImg.length(); j++) {
									imageList.add(innerImg.getString(j));
								}
								feeds.setImages(imageList);
							}
						}
						list.add(feeds);
					}
					// The page keeps its own order and goes ahead of all rows already shown.
					mList.addAll(0, list);
				} 
				// Scrolling waits 200 ms so it runs after the adapter refresh inside run.
				mHandler.postDelayed(run, 200);
				}else{
					isNoData(true);
				}
			}
		}
    }

    private void sendContent() {
    	if (Util.isNetType(this) == 0) {
    		if (mLoadingDialog != null) {
    			dimissLoading();
    		}
    		showCustomToast("当前网络不可用，请检查");
    	}else{ 
    		if (!isDialogShowIng()) {
    			showLoading();
    		}
    		// deviceinfo is built as model, version code and Android release joined by slashes.
    		macaddress = Util.getAddressMac(this);
    		StringBuffer sp = new StringBuffer();
    		sp.append(Build.MODEL);
    		sp.append("/");
    		sp.append(Util.getVersionCode(this));
    		sp.append("/");
    		sp.append(Build.VERSION.RELEASE);
    		deviceinfo = sp.toString(); 
    		
    		List<AParameter> prams = new ArrayList<AParameter>();
    		prams.add(new AParameter("content", content));
    		prams.add(new AParameter("macaddress", macaddress));
    		prams.add(new AParameter("deviceinfo", deviceinfo));
    		Request request =  OkHttpRequestUtil.getOkHttpRequest(this,prams,"/User/sendfeedback",TAG);
    		OkHttpRequestManager.addRequest(request,new ApiResponseInterface(){
    			@Override
    			public void onResponse(JSONObject jsonObject) {
    				try {
    					dealJson(jsonObject);
    				} catch (JSONException e) { 
    					e.printStackTrace();
    				}
    			} 
    			@Override
    			public void onError(Request request) {
    				if (isDialogShowIng()) {
    					dimissLoading();
    				}  
    			}
    		}); 
    	} 
    }
    private void dealJson(JSONObject jsonObject) throws JSONException {
    	if (isDialogShowIng()) {
    		dimissLoading();
    	}
    	if(jsonObject != null){
			String status = jsonObject.getString("status");
			if(!TextUtils.isEmpty(status)){
				if(status.endsWith("001")){
					// After a successful send, the list reloads from page 1 and the input is
					// cleared.
					pageindex = 1;
					loadData();
					userFeeback.setText("");
				}else{
					showCustomToast("发送失败！");
				}
			}
    	}
    }
    
    private Handler mHandler = new Handler();
    /**
     * Refreshes the list, then scrolls so the last row of the newly inserted page is in view. With
     * a 15-row page after earlier rows, mList exceeds 14 and list is not under 14, so row 14 is
     * selected. With a 5-row page on top of 15 rows, row 4 is selected. The page-1 selection of
     * 130 is followed by the later calls in this run, which set the final position.
     */
    private Runnable run = new Runnable() {
    	@Override
    	public void run() {
    		adapter.notifyDataSetChanged();
    		if (pageindex == 1) {
    			listView.setSelection(130);
    		}
    		if (mList.size() > 14) {
    			if (list.size() > 0 && list.size() < 14) {
    				listView.setSelection(list.size() - 1);
    			} else {
    				listView.setSelection(14);
    			}
    		} else {
    			listView.setSelection(14);
    		}
    	}
    };

    public void isNoData(boolean notData) {
        if (notData) {
            refreshView.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        } else {
            refreshView.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        }
    }

    /**
     * Tapping a row hides the soft keyboard; the null check covers the case of no focused view.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InputMethodManager manger = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus != null) {
            manger.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.send:
                content = userFeeback.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showCustomToast("反馈内容不能为空！");
                } else {
                    sendContent();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	// Requests tagged with TAG are cancelled once the screen stops.
    	RequestManager.cancelAll(TAG);
    }
    @Override 
    public void onRefresh() {
    	// Pull-to-refresh fetches the next page only when the last response reported more.
    	// Otherwise it stops the spinner and says there is nothing more.
    	if (hasmore == 1) {
    		pageindex++;
    		loadData();
    	} else {
    		if (refreshView.isRefreshing()) {
    			refreshView.setRefreshing(false);
    		}
    		showCustomToast("暂时没有更多的数据了");
    	}
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
