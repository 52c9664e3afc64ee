/*
 * Shows the user's own questions, fetched with request type 0, as a paged pull-to-refresh list,
 * and opens detail, citation and warning screens from it. A delayed visibility check on an empty
 * list, a swipe refresh, a 1593 result and scrolling that comes to rest at the bottom all call
 * getPostCommunicaterecord. One reply listener clears the list on page 1, appends rows and
 * advances pageindex. Tapping a row opens its detail for result, so returning with RESULT_OK
 * reloads from page 1. The fragment hands itself to the adapter as its DiaoYanListOnClick
 * callback, which handles citation taps and a reusable warning dialog.
 */
package com.cyleza.fragment;

import android.app.Activity;
import android.app.Dialog;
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

public class MyQuizFragment extends BaseFragment 
implements AdapterView.OnItemClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, DiaoYanAdapter.DiaoYanListOnClick{

	private static final String TAG =MyQuizFragment.class.getName();
	
	private ListView listView;
	
	private SwipeRefreshLayout refreshListView;
	
	private IssueListAdapter logAdapter;
	
	private HttpManagerTan managerTan;
	
	private List<DailyheadBean> comments;
	
	private boolean isShowView;
	
	private CommentsLogActivity mActivity;
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a CommentsLogActivity, or this cast throws ClassCastException; the
		// reference receives the isupdate flag later.
		mActivity = (CommentsLogActivity)activity;
	}
	
	/**
	 * Holds the hasmore value from the latest successful reply; scroll paging runs only while it
	 * is 1.
	 */
	private int mHasmore;
	
	/**
	 * Next page to request, starting at 1. It is reset to 1 for reloads and advanced after each
	 * successful reply.
	 */
	private int pageindex = 1;
	
	/**
	 * Written by onScroll and read by onScrollStateChanged when scrolling stops.
	 */
	private boolean isBottom;
	
	private View notDataView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_quiz_layout, container,
				false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	
	/**
	 * Latest visibility passed in; the delayed runnable reads it, not the value at the time of
	 * posting.
	 */
	private boolean isHint;
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		isHint = isVisibleToUser;
		
		// Cancelling the pending check debounces quick visibility flips: only the run queued by
		// the last call within 300 ms stays.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 300);

	}
	
	
	@Override
	public void onDestroyView() {
		// Hands the host context's class name to endRequest before the superclass tears down the
		// view. managerTan is assigned in initView, so that must have run first.
		managerTan.endRequest(mContext.getClass().getName());
		super.onDestroyView();
	}
	
	private void initView() {
		managerTan = HttpManagerTan.getHttpManagerTan();
		refreshListView = (SwipeRefreshLayout) getView().findViewById(
				R.id.ls_guiz_refresh);

		listView = (ListView) getView().findViewById(R.id.ls_guiz_list);
		refreshListView.setColorSchemeResources(R.color.orange_color);
		refreshListView.setProgressBackgroundColorSchemeResource(R.color.bg_color);
		refreshListView.setOnRefreshListener(this);
		listView.setOnScrollListener(this);
		listView.setDividerHeight(0);
		
		comments = new ArrayList<DailyheadBean>();
		
		// The adapter shares this same list object and receives this fragment as its callback, so
		// list changes appear only after notifyDataSetChanged.
		logAdapter = new IssueListAdapter(mContext, comments,this);
		
		listView.setAdapter(logAdapter);
		
		// Row taps go to onItemClick, which opens the detail screen for result.
		listView.setOnItemClickListener(this);
		notDataView = getView().findViewById(R.id.comment_log_not_data);
		// Until this is set, the delayed load check does nothing.
		isShowView = true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1593 with RESULT_OK, as started by onItemClick, reloads from page 1.
		if(requestCode == 1593 && resultCode == Activity.RESULT_OK){
			pageindex = 1;
			getPostCommunicaterecord(0);
		}
	}
	
	/**设置无数据情况的显示*/
	private void setNotData(boolean isNot) {
		if (isNot) {
			refreshListView.setVisibility(View.GONE);
			notDataView.setVisibility(View.VISIBLE);
		} else {
			refreshListView.setVisibility(View.VISIBLE);
			notDataView.setVisibility(View.GONE);
		}
	}
	private void getPostCommunicaterecord(int type){
		if(!managerTan.postCommunicaterecord(getActivity(), type, pageindex, returnLisener(), returnError())){
			showCustomToast("无网络");
			if (refreshListView.isRefreshing())
				refreshListView.setRefreshing(false);
		}
		else{
			// A running spinner also blocks scroll paging until a listener turns it off.
			if (! refreshListView.isRefreshing())
				refreshListView.setRefreshing(true);
		}
	}
	
	private Response.Listener<JSONObject> returnLisener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				// The spinner is stopped before parsing, so paging can resume after any outcome.
				if(refreshListView.isRefreshing())
					refreshListView.setRefreshing(false);
				
				DailyheadBean comment;
				try {
					String status = json.getString("status");
					// Status is matched by suffix. 001 is success and 002 shows the empty view.
					// Any other status only shows a toast and leaves the list and pageindex
					// unchanged.
					if (status.endsWith("001")) {//操作成功
						
						// Page 1 clears the list only on a successful status. Rows are then added
						// straight into comments, so a later parse failure leaves the cleared list
						// plus any rows read before the failing one.
						if(pageindex == 1){
							comments.clear();
						}
						mHasmore = json.getInt("hasmore");
						logAdapter.setHasmore(mHasmore);
						
						// getString throws when isupdate is missing, which sends control to the
						// catch block before any rows are parsed.
						String isupdate = json.getString("isupdate");
						
						if(!TextUtils.isEmpty(isupdate)){
							// Here only the second flag is applied, so this page can set only
							// setCrip(false, true).
							String[] split = isupdate.split(",");
							
							// Both flags are reset first, so a reply without a 1 in the second
							// position leaves both off.
							mActivity.setCrip(false, false);
							
							if(split.length > 1 && split[1].equals("1")){
								mActivity.setCrip(false, true);
							}
						}
						
						JSONArray jsonArray = json.getJSONArray("data");
						if(jsonArray != null && jsonArray.length() >0){
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								
								comment = new DailyheadBean();
								// Strict getters are used, so a single missing key aborts the rest
								// of the page. Rows parsed before the failure are kept, but
								// pageindex stays the same.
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
								comment.setIslook(object.getInt("islook"));
								comment.setIsbigv(object.getInt("isbigv"));
								// Every row built by this listener is given type 2, whatever the
								// server sent.
								comment.setType(2);
								
								JSONArray imageArray = object.getJSONArray("images");
								if(imageArray != null && imageArray.length()>0){
									List<String> images = new ArrayList<String>();
									for(int j=0;j<imageArray.length();j++){
										images.add(imageArray.getString(j));
									}
									comment.setImages(images);
								}
								
								// Unlike a page-at-once add, each row joins the list as soon as it
								// parses.
								comments.add(comment);	
							}
							
						}

						// Example: a page 1 reply with ten rows leaves ten rows and pageindex 2,
						// so the next scroll fetch asks for page 2.
						pageindex ++;
						logAdapter.notifyDataSetChanged();
						// Runs only after a complete page parses; a parse failure skips it, and
						// the empty view keeps its previous state.
						setNotData(false);
					} else if(status.endsWith("002")){
						//无数据
						setNotData(true);
					} 
					else {
						showCustomToast("数据异常");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// pageindex is not advanced here, so the next scroll or refresh asks for the
					// same page again.
					logAdapter.notifyDataSetChanged();
				}
			}
		};
	}

	private Response.ErrorListener returnError() {

		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// A Volley failure shows the network message and stops the spinner; the list and
				// pageindex are untouched.
				showCustomToast(R.string.NET_NOT_TEXT);
				if (refreshListView.isRefreshing())
					refreshListView.setRefreshing(false);
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tap position is used directly as the index into comments. The whole bean, plus its
		// stock name and number, goes to the detail screen.
		DailyheadBean issueBean = comments.get(position);
		//跳转详情
		Intent intent = new Intent(mContext, IssueInsideActivity.class);
		intent.putExtra("data", issueBean);
		intent.putExtra("stockname", issueBean.getStockname());
		intent.putExtra("stockno", issueBean.getStockno());
		
		// Opened for result with code 1593, the code onActivityResult reloads the list on.
		startActivityForResult(intent, 1593);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fetches the next page only when the list is at rest, its last row sits at the bottom,
		// hasmore is 1, and no request is in flight.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE	&& isBottom
				&& mHasmore == 1  && !refreshListView.isRefreshing()) {
			getPostCommunicaterecord(0);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first 5 plus 5 visible equals a total of 10, so the last row is on screen. With
		// an empty list, 0 equals 0, but getChildAt(-1) returns null and isBottom stays false.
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
	public void onRefresh() {
		// The swipe has already started the spinner; the request call leaves it running, or clears
		// it when nothing was queued.
		pageindex = 1;
		getPostCommunicaterecord(0);
	}

	
	/**
	 * The no-argument Handler posts to the looper of the thread that constructs the fragment.
	 */
	private Handler handler = new Handler();
	
	
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// Loads only for a visible, initialised fragment with an empty list. Returning to a
			// filled tab does not refetch, while a list left empty, as after a 002 reply, is
			// requested again on each visit.
			if(isHint && isShowView && comments.size() == 0){
				getPostCommunicaterecord(0);
			}
		}
	};

	/**
	 * Built on the first setDiaolog call and reused for every later call.
	 */
	private Dialog dialog;
	
	
	@Override
	public boolean setCompositorClick(int type) {
		// Returns false and takes no action for any type.
		return false;
	}
	
	@Override
	public void setCiteClick(Object questBean) {
		// The argument must be a DailyheadBean, or this cast throws ClassCastException.
		DailyheadBean qBean = (DailyheadBean)questBean;
		// The intent is built from the row's quote fields and stock number. It is started without
		// a result, so returning from it never reloads the list.
		Intent intent = new Intent(mContext, ExampleCreamWebActivity.class);
		intent.putExtra("title", "线索详情");
		intent.putExtra("id", 0);
		intent.putExtra("heart", qBean.getQuotehascollect());
		intent.putExtra("stockNo", qBean.getStockno());
		intent.putExtra("clew", 1);
		
		intent.putExtra("collectstype", qBean.getQuotetype());
		intent.putExtra("collectsvalue", qBean.getQuoteid());
		intent.putExtra("clewtitle", qBean.getQuotetitle());
		
		startActivity(intent);
	}

	@Override
	public void setDiaolog() {
		// The dialog is built once, with this fragment as its click listener, so its button press
		// arrives at onClick.
		if(dialog == null)
			dialog = showWarmingDialog(mContext.getString(R.string.main_1), mContext.getString(R.string.dialog_6), MyQuizFragment.this, false);

		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Any click routed here dismisses the dialog; the null check covers clicks before the
		// dialog has been built.
		if(dialog != null)
			dialog.dismiss();
	}

	@Override
	public void setZhan(StocknoQuestionBean questBean, int type, int position) {}

}
