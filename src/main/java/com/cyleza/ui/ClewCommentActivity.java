/*
 * Shows one stock clue (a StockClewReasons from the intent) as the first list row, followed by
 * pages of comments fetched from "/AbnormalStocks/viewstockquestion". loadComments is the single
 * fetch path. onCreate, swipe refresh, a RESULT_OK return from a child screen, a restart after at
 * least five minutes stopped, and an idle scroll at the bottom all call it, and every caller
 * except the scroll path first resets mPageIndex to 1. The response listener parses
 * StocknoQuestionBean items into the data list that the adapter also reads. On page 1 it first
 * trims that list back to the clue row. Tapping a row opens either a clue detail screen or a
 * question screen.
 */
package com.cyleza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleza.R;
import com.cyleza.adapter.ClewCommentInnerAdapter;
import com.cyleza.data.StockClewReasons;
import com.cyleza.data.StocknoQuestionBean;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestManager;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClewCommentActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener{
	private static final String TAG = ClewCommentActivity.class.getName();
	
	private ListView commentList;
	private SwipeRefreshLayout pListView;
	private ClewCommentInnerAdapter adapter;
	/**
	 * Set by onScroll only when the last child's bottom edge lines up with the list's bottom, and
	 * read by onScrollStateChanged to decide whether to page.
	 */
	private boolean isBottom;
	/**
	 * mPageIndex is the next page index to request, and setting it to 1 means the next response
	 * replaces the list. mHasMore holds the server's "hasmore" flag, and only the value 1 allows
	 * paging on scroll.
	 */
	private int mPageIndex = 1, mHasMore=0;
	private String mStockno, mStockName;
	/**
	 * Index 0 always holds clewReasons, and comment beans follow it. The adapter reads this same
	 * list, so changes appear only after notifyDataSetChanged.
	 */
	private List<Object> data;
	private StockClewReasons clewReasons;
	private Handler handler=new Handler();
	/**
	 * Set by runnable2 five minutes after onStop. onStart consumes it to reload from page 1.
	 */
	private boolean isRef=false;
	
	private Runnable runnable2 = new Runnable() {
		@Override
		public void run() {
			isRef = true;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clew_comment_layout);
		
		// Must run before initTitle and initView, because both read mStockName, mStockno or
		// clewReasons.
		getDataFromIntent();
		initTitle();
		initView();
		mPageIndex = 1;
		loadComments();
	}
	
	private void getDataFromIntent(){
		mStockno = getIntent().getExtras().getString("stockno");
		mStockName = getIntent().getExtras().getString("stockname");
		clewReasons = (StockClewReasons) getIntent().getSerializableExtra("dataclew");
	}
	
	private void initTitle(){
		((TextView)findViewById(R.id.stockname)).setText(mStockName);
		((TextView)findViewById(R.id.stockno)).setText(mStockno);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.right_image).setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.but_clew_send_comment:
			Intent intent = new Intent(this, SendQuizActivity.class);
			intent.putExtra("stockon", mStockno);
			intent.putExtra("stockname", mStockName);
			intent.putExtra("clewtitle", clewReasons.getTitle());
			intent.putExtra("clewid", clewReasons.getId());
			// Request code 22 is shared by every child screen launched here, so onActivityResult
			// reloads from page 1 whenever any of them returns RESULT_OK.
			startActivityForResult(intent, 22);
			break;
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Cancels the pending five-minute timer, so a restart sooner than that leaves isRef false
		// and keeps the current list.
		handler.removeCallbacks(runnable2);
		if (isRef) {
			isRef = false;
			mPageIndex = 1;
			loadComments();
		}
	}
	
	@Override
	protected void onStop() {
		// Cancels every in-flight request tagged with TAG, so no response updates the list while
		// the screen is stopped.
		RequestManager.cancelAll(TAG);
		handler.postDelayed(runnable2, 300000);
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(runnable2);
		super.onDestroy();
	}
	
	private void initView(){
		findViewById(R.id.but_clew_send_comment).setOnClickListener(this);
		pListView = (SwipeRefreshLayout) findViewById(R.id.clew_comment_refresh);
		pListView.setColorSchemeResources(R.color.orange_color);
		pListView.setProgressBackgroundColorSchemeResource(R.color.bg_color);
		pListView.setOnRefreshListener(this);
		
		commentList =  (ListView) findViewById(R.id.clew_comment_list);
		commentList.setDivider(null);
		commentList.setDividerHeight(0);
		commentList.setOnScrollListener(this);
		commentList.setOnItemClickListener(this);
		
		// The clue is placed as the first row before any comments load, so it shows even if the
		// fetch fails.
		data = new ArrayList<Object>();
		data.add(clewReasons);
		adapter = new ClewCommentInnerAdapter(this, data);
		commentList.setAdapter(adapter);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Pages only when scrolling stops with the last row flush at the bottom and the server
		// reported more. The refreshing spinner stays on for the whole fetch, so it also stops a
		// second request from starting while one is running.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isBottom && mHasMore==1 && !pListView.isRefreshing()) {
			loadComments();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
    	// Example: first visible 10 plus 5 visible equals a total of 15, so the last row is on
    	// screen. The edge check below then rejects a last row that is only partly shown.
    	int itemsLastIndex = firstVisibleItem + visibleItemCount;
		isBottom = false;   
		if (itemsLastIndex == totalItemCount) {   
		    // 如果最后的一个可见条目的索引值等于List的长度，说明滚动到了底部  
			View itemview=view.getChildAt(view.getChildCount()-1);
			if(itemview!=null && view.getBottom()==itemview.getBottom()){
				isBottom=true;
			}
		}
	}

	@Override
	public void onRefresh() {
		mPageIndex = 1;
		loadComments();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==22 && resultCode==RESULT_OK){
			mPageIndex = 1;
			loadComments();
		}
	}
	
	private void loadComments(){
		// With no network, the call stops the spinner a swipe started and returns.
		if(Util.isNetType(this)==0){
			showCustomToast("当前网络不可用，请检查");
			if (pListView.isRefreshing()) {
				pListView.setRefreshing(false);
			}
			return;
		}
		// The spinner also acts as the busy flag that onScrollStateChanged checks.
		if (!pListView.isRefreshing()) {
			pListView.setRefreshing(true);
		}
		List<AParameter> parameters = new ArrayList<AParameter>();
		parameters.add(new AParameter("stockno", mStockno));
		parameters.add(new AParameter("pageindex", mPageIndex+""));
		// The page size is fixed at 15. mPageIndex is sent as the page index, starting at 1.
		parameters.add(new AParameter("pagesize", "15"));
		parameters.add(new AParameter("ordertype", "0"));
		// The clue id is sent under this key, which ties the comments to the clue shown in row 0.
		parameters.add(new AParameter("arlticleid", String.valueOf(clewReasons.getId())));
		StockRequest req = RequestUtil.createRequest(this,
				"/AbnormalStocks/viewstockquestion", parameters, commnetListener(),
				error(), findFinish());
		RequestManager.addRequest(req, TAG);
	}
	
	/**
	 * Clears the spinner once the request ends. The response and error listeners also clear it, so
	 * any of the three paths releases the busy flag.
	 */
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
	
	private Response.Listener<JSONObject> commnetListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				if (pListView.isRefreshing()) {
					pListView.setRefreshing(false);
				}
				try {
					String status = json.getString("status");
					// A status ending in "001" (for example "1001") loads the page. One ending in
					// "002" changes nothing and shows no message, and any other status shows the
					// error toast.
					if (status.endsWith("001")) {
						if(mPageIndex==1){
							data.clear();
							data.add(clewReasons);
						}
						// The index advances only on success, so a failed request retries the same
						// page. After page 1 loads it becomes 2, which is the next page sent on
						// scroll.
						mPageIndex++;
						// A missing "hasmore" or "data" key throws to the outer catch. That catch
						// still notifies the adapter, because the list may already have been
						// trimmed to the clue row.
						mHasMore=json.getInt("hasmore");
						adapter.setHasmore(mHasMore);
						JSONArray dataArray = json.getJSONArray("data");
						// An item with any missing key throws JSONException. That item is
						// skipped, and the rest of the page still loads.
						if(dataArray!=null && dataArray.length()>0){
							for(int i=0;i<dataArray.length();i++){
								try {
								JSONObject object = dataArray.getJSONObject(i);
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
								// The "images" key must exist, or the item is skipped. An empty
								// array leaves the bean's image list unset.
								JSONArray imageArray = object.getJSONArray("images");
								if(imageArray!=null && imageArray.length()>0){
									List<String> images = new ArrayList<>();
									for (int j=0;j<imageArray.length();j++){
										images.add(imageArray.getString(j));
									}
									bean.setImageUrl(images);
								}
								data.add(bean);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						adapter.notifyDataSetChanged();
					} else if (!status.endsWith("002")) {
						showCustomToast("系统异常");
					}
				} catch (JSONException e) {
					// Redraws so that any clearing done on page 1 before the failure is shown.
					e.printStackTrace();
					adapter.notifyDataSetChanged();
				}
			}
		};
	}
	
	protected Response.ErrorListener error() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (pListView.isRefreshing()) {
					pListView.setRefreshing(false);
				}
			}
		};
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A row is either the clue object or a StocknoQuestionBean. Anything that is not the clue
		// is cast to the bean.
		Object objects = adapter.getItem(position);
		if(objects!=null){
			if(objects instanceof StockClewReasons){
				StockClewReasons clewReasons = (StockClewReasons) objects;
				Intent intent = new Intent(this, ExampleCreamWebActivity.class);
				intent.putExtra("title", "线索详情");
				intent.putExtra("id", 0);
				intent.putExtra("heart", clewReasons.getHascollect());
				intent.putExtra("stockNo", mStockno);
				intent.putExtra("clew", 102);
				intent.putExtra("collectstype", getCollectsType(clewReasons.getType()));
				intent.putExtra("collectsvalue", clewReasons.getId());
				intent.putExtra("clewtitle", clewReasons.getTitle());
				startActivityForResult(intent, 22);
			}else{
				StocknoQuestionBean questBean = (StocknoQuestionBean) objects;
				// Clears the item's islook flag locally and redraws before opening it, without
				// telling the server.
				if (questBean.getIslook() == 1) {
					questBean.setIslook(0);
					adapter.notifyDataSetChanged();
				}
				Intent intent = new Intent(this, IssueInsideActivity.class);
				intent.putExtra("data", questBean);
				intent.putExtra("stockname", mStockName);
				intent.putExtra("stockno", mStockno);
				startActivityForResult(intent, 22);
			}
		}
	}
	
	/**
	 * Maps clue type 1, 2 or 3 to collect type 3, 4 or 5. For example, type 2 gives 4, and any
	 * other type gives 0.
	 */
	private int getCollectsType(int clewType){
		int i=0;
		switch (clewType) {
		case 1:
			i = 3;
			break;
		case 2:
			i = 4;
			break;
		case 3:
			i = 5;
			break;
		}
		return i;
	}

}
