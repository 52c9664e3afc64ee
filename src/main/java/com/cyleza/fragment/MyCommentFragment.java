/*
 * Shows the user's comment records, fetched with request type 2, as a paged pull-to-refresh list.
 * Loads start from four places. The delayed visibility check runs only while the list is empty. A
 * swipe refresh or a 1593 result first resets to page 1. Scrolling that comes to rest at the
 * bottom asks for the next page. Every reply goes through one listener, which clears the list on
 * page 1, appends parsed rows, advances pageindex and pushes the isupdate flags to the host
 * activity. The refresh spinner also marks a request in flight, which keeps scroll paging from
 * stacking requests.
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
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleza.R;
import com.cyleza.adapter.QuizLogAdapter;
import com.cyleza.data.DailyheadBean;
import com.cyleza.http.HttpManagerTan;
import com.cyleza.ui.CommentsLogActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener{
	
	private static final String TAG =MyCommentFragment.class.getName();
	
	private SwipeRefreshLayout refreshListView;
	private ListView listView;
	
	private List<DailyheadBean> comments;
	
	private QuizLogAdapter logAdapter;
	
	private HttpManagerTan managerTan;
	
	private CommentsLogActivity mActivity;
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a CommentsLogActivity, or this cast throws ClassCastException; the
		// reference is used later to push the isupdate flags.
		mActivity = (CommentsLogActivity)activity;
	}
	
	/**
	 * Holds the server's hasmore value from the latest successful reply; scroll paging runs only
	 * while it equals 1.
	 */
	private int mHasmore;
	
	/**
	 * Next page to request, starting at 1. It is reset to 1 for reloads and incremented after
	 * every successful reply, even one with no rows, so a page 1 reply makes the next scroll fetch
	 * page 2.
	 */
	private int pageindex = 1;
	
	/**
	 * Written by onScroll and read by onScrollStateChanged; true only while the last row's bottom
	 * lines up with the list's bottom.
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
	
	
	private boolean isHint;
	
	/**
	 * Set in initView; until then the delayed check stops at this flag and never touches comments,
	 * which is still null.
	 */
	private boolean isShowView;
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		isHint = isVisibleToUser;
		
		// Removing any pending check first debounces visibility changes: of several calls within
		// 300 ms, only the last one's run is left queued.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 300);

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
		
		// The adapter wraps this same list object, so later changes to comments appear only after
		// notifyDataSetChanged.
		logAdapter = new QuizLogAdapter(mContext, comments, 3, this);
		listView.setAdapter(logAdapter);

		
		isShowView = true;
		notDataView = getView().findViewById(R.id.comment_log_not_data);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1593 with RESULT_OK reloads from page 1; any other result is ignored.
		if(requestCode == 1593 && resultCode == Activity.RESULT_OK){
			pageindex = 1;
			getPostCommunicaterecord(2);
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
	
	//获取comment列表
	private void getPostCommunicaterecord(int type){
		// A false return means no request was queued. In that case no listener will fire, so any
		// spinner started by the gesture is cleared here.
		if(!managerTan.postCommunicaterecord(getActivity(), type, pageindex, returnLisener(), returnError())){
			showCustomToast("无网络");
			if (refreshListView.isRefreshing())
				refreshListView.setRefreshing(false);
		}
		else{
			// A running spinner also makes onScrollStateChanged skip paging until the reply or
			// error listener turns it off.
			if (! refreshListView.isRefreshing())
				refreshListView.setRefreshing(true);
		}
	}
	
	private Response.Listener<JSONObject> returnLisener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				// The spinner is turned off before any parsing, so paging can resume whatever the
				// outcome, including a parse failure.
				if(refreshListView.isRefreshing())
					refreshListView.setRefreshing(false);
				
				DailyheadBean comment;
				try {
					String status = json.getString("status");
					// Status is matched by its ending. A 001 suffix is success and 002 means no
					// data. Anything else only shows a toast and leaves the list and pageindex
					// unchanged.
					if (status.endsWith("001")) {//操作成功
						setNotData(false);
						
						// Page 1 replaces the list, but only on a successful status, so a failed
						// reload keeps the old rows. If parsing throws after this point, the catch
						// block's notifyDataSetChanged shows the cleared list.
						if(pageindex == 1){
							comments.clear();
						}
						// getInt throws if hasmore is absent, which sends control to the catch
						// block before any rows are read.
						mHasmore = json.getInt("hasmore");
						logAdapter.setHasmore(mHasmore);

						String isupdate = json.getString("isupdate");
						
						if(!TextUtils.isEmpty(isupdate)){
							// The expected form is two comma-separated flags, such as "1,0". Each
							// position maps to one argument of setCrip, so "1,1" ends with
							// setCrip(true, true). A value without a comma leaves the second flag
							// unset.
							String[] split = isupdate.split(",");
							
							// Both flags are reset first. Each later matching call overwrites the
							// one before it, so the last call made decides the state.
							mActivity.setCrip(false, false);
							
							if(split.length > 1 && split[1].equals("1")){
								mActivity.setCrip(false, true);
							}
							if(split[0].equals("1"))
								mActivity.setCrip(true, false);
							if(split[0].equals("1") && split.length > 1 && split[1].equals("1"))
								mActivity.setCrip(true, true);
							
						}
						
						
						JSONArray jsonArray = json.getJSONArray("data");
						if(jsonArray != null && jsonArray.length() >0){
							// Rows are gathered in a separate list and added with one addAll, so
							// comments changes only when the whole page parses.
							List<DailyheadBean> pageComments = new ArrayList<DailyheadBean>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								
								comment = new DailyheadBean();
								// Every key is read with a strict getter. One missing or mistyped
								// field throws JSONException, which drops the remaining records.
								// Records parsed so far from this reply are discarded, and
								// pageindex is not advanced.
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
								comment.setRootquestion(object.getString("rootquestion"));
								comment.setIsbigv(object.getInt("isbigv"));
								JSONArray imageArray = object.getJSONArray("images");
								if(imageArray != null && imageArray.length()>0){
									List<String> images = new ArrayList<String>();
									for(int j=0;j<imageArray.length();j++){
										images.add(imageArray.getString(j));
									}									comment.setImages(images);
								}
								pageComments.add(comment);	
							}
							comments.addAll(pageComments);
							
						}

						// Example: a page 1 reply with ten rows leaves ten rows and pageindex 2,
						// so the next scroll fetch asks for page 2.
						pageindex ++;
						logAdapter.notifyDataSetChanged();
					} else if(status.endsWith("002")){
						//无数据
						setNotData(true);
					} 
					else {
						showCustomToast("数据异常");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// On a parse failure pageindex is not advanced, so the next scroll or refresh
					// asks for the same page again.
					logAdapter.notifyDataSetChanged();
				}
			}
		};
	}

	private Response.ErrorListener returnError() {

		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// A Volley failure only shows the network message and stops the spinner; the list
				// and pageindex stay as they were.
				showCustomToast(R.string.NET_NOT_TEXT);
				if (refreshListView.isRefreshing())
					refreshListView.setRefreshing(false);
			}
		};
	}
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// All four conditions must hold: the list is at rest, the last row sits at the bottom, the
		// server reported hasmore 1, and no request is in flight.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE	&& isBottom && mHasmore == 1 && !refreshListView.isRefreshing()) {
			getPostCommunicaterecord(2);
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
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment.
	 */
	private Handler handler = new Handler();
	
	
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// Loads only for a visible, initialised fragment whose list is still empty, so
			// returning to a filled tab does not refetch. A list left empty, such as after a 002
			// reply, is requested again on each visit.
			if(isHint && isShowView && comments.size() == 0){
				getPostCommunicaterecord(2);
			}
		}
	};

	
	@Override
	public void onRefresh() {
		// The swipe has already started the spinner, so the request call either leaves it running
		// or clears it when nothing was queued.
		pageindex = 1;
		getPostCommunicaterecord(2);
	}

}
