/*
 * Shows a paged list with pull-to-refresh and load-more on scroll, and opens the matching detail
 * screen for a tapped item. pageindex and mHasmore carry the paging state. A successful response
 * appends the items, or replaces them on page 1, stores hasmore and advances pageindex, while a
 * refresh resets pageindex to 1. The swipe-refresh spinner turns on whenever a request is accepted
 * and off in every callback, and the scroll listener will not load while it spins, so the spinner
 * also acts as the in-flight guard. Types 1 and 2 fetch question data first and pass it in the
 * Intent, while types 0 and 3 to 6 open a web page directly.
 */
package com.cyleza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.adapter.TodayfoundAdapter;
import com.cyleza.data.StocknoQuestionBean;
import com.cyleza.data.TodayfoundBean;
import com.cyleza.data.TodayfoundBean.Todayfound;
import com.cyleza.http.ApiResponseInterface;
import com.cyleza.http.HttpManagerTan;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 今日发现
 */
public class TodayfoundActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	private static final String TAG = TodayfoundActivity.class.getSimpleName();

	private HttpManagerTan managerTan;

	private TextView mNotDataView;
	private RecyclerView listView;
	private SwipeRefreshLayout refreshListView;
	private LinearLayoutManager layoutManager;
	/**
	 * Set by onScrolled and read by onScrollStateChanged; it is true only when the last movement
	 * was downward and ended with the final adapter item visible.
	 */
	private boolean isBottom;
	/** 当前页数 */
	private int pageindex = 1;
	/** The server's hasmore of the last page; the more-pages check in onScrollStateChanged reads it. */
	private int mHasmore;

	private TodayfoundAdapter adapter;
	private List<Todayfound> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_todayfound_layout);
		setTitle();
		initView();
		pageindex = 1;
		// The first load requests page 1 with 15 items.
		postTodayfound();
	}

	private void setTitle() {
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("今日发现");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Ends the requests tagged TAG; detail requests are tagged with TAG plus the question id.
		managerTan.endRequest(TAG);
	}

	private void initView() {
		managerTan = HttpManagerTan.getHttpManagerTan();
		mNotDataView = (TextView) findViewById(R.id.todayfound_tv_not);
		refreshListView = (SwipeRefreshLayout) findViewById(R.id.todayfound_list_refresh);
		listView = (RecyclerView) findViewById(R.id.todayfound_list);
		refreshListView.setColorSchemeResources(R.color.orange_color);
		refreshListView.setProgressBackgroundColorSchemeResource(R.color.bg_color);
		refreshListView.setOnRefreshListener(this);
		// 设置布局管理器
		layoutManager = new LinearLayoutManager(this);
		listView.setLayoutManager(layoutManager);
		// 设置Item增加、移除动画
		listView.setItemAnimator(new DefaultItemAnimator());
		listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Reset on every scroll event, so an upward move or a stop short of the end clears
				// the flag.
				isBottom = false;
				if (dy > 0) {
					int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
					// With 15 items loaded, the flag is set once position 14 becomes visible while
					// scrolling down.
					if (lastVisibleItemPosition == adapter.getItemCount() - 1) {
						isBottom = true;
					}
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Loading waits for the scroll to settle, needs the server to report more pages,
				// and is skipped while a request is already in progress, which the spinner state
				// shows.
				if (newState == RecyclerView.SCROLL_STATE_IDLE && isBottom && mHasmore > 0 && !refreshListView.isRefreshing()) {
					postTodayfound();
				}
			}
		});
		data = new ArrayList<>();
		adapter = new TodayfoundAdapter(this, data, this);
		listView.setAdapter(adapter);

	}

	@Override
	public void onRefresh() {
		// Resetting to page 1 makes the next success clear the list before adding, so a refresh
		// replaces the items rather than appending to them.
		pageindex = 1;
		postTodayfound();
	}

	/**
	 * 请求今日发现列表
	 */
	private void postTodayfound() {
		// Requests page pageindex with a page size of 15; the returned boolean is false when the
		// request could not be sent.
		boolean postTodayfound = managerTan.postTodayFound(this, pageindex, 15, TAG, new ApiResponseInterface() {

			@Override
			public void onResponse(JSONObject response) {
				if (refreshListView.isRefreshing()) {
					refreshListView.setRefreshing(false);
				}

				TodayfoundBean bean = new TodayfoundBean(response);
				if (bean.getStatus().endsWith("001")) {
					if (pageindex == 1) {
						// Clearing happens only after a successful first-page response, so the old
						// items stay visible while a refresh is pending or if it fails.
						data.clear();
					}
					if (bean.getData() != null) {
						data.addAll(bean.getData());
					}
					mHasmore = bean.getHasmore();
					adapter.setHasmore(mHasmore);
					adapter.setImagUrl(bean.getImage());
					adapter.notifyDataSetChanged();
					// Advancing only on success means a failed page is requested again with the
					// same index on the next scroll.
					pageindex++;
				} else {
					// When the first page fails, the empty view replaces the list; for later pages
					// the list stays and only a toast appears.
					if (pageindex == 1) {
						mNotDataView.setVisibility(View.VISIBLE);
						refreshListView.setVisibility(View.GONE);
					} else {
						showCustomToast("网络异常");
					}
				}
			}

			@Override
			public void onError(Request request) {
				if (refreshListView.isRefreshing()) {
					refreshListView.setRefreshing(false);
				}
				showCustomToast("网络异常");
			}
		});
		if (!postTodayfound) {
			showCustomToast("网络异常");
			if (refreshListView.isRefreshing()) {
				refreshListView.setRefreshing(false);
			}
		} else {
			// Turning the spinner on also blocks further load-more calls until a callback turns it
			// off.
			if (!refreshListView.isRefreshing()) {
				refreshListView.setRefreshing(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		} else {
			// Items are opened through their view tag, which must hold a Todayfound; views without
			// a tag are ignored.
			if (v.getTag() != null) {
				Todayfound today = (Todayfound) v.getTag();
				gotoTodayfound(today);
			}
		}
	}

	private void gotoTodayfound(Todayfound today) {
		// Types 1 and 2 need question data fetched before their screen starts, types 0 and 3 to 6
		// open a web page at once with the item's title, url and object id, and any other type
		// does nothing.
		switch (today.getObjecttype()) {
		case 1:
			Intent issue = new Intent(this, IssueInsideActivity.class);
			issue.putExtra("stockname", today.getStockname());
			issue.putExtra("stockno", today.getStockno());
			issue.putExtra("userbehavior", 1);
			postTodayfoundInfo(issue, today.getObjectid());
			break;
		case 2:// 异动
			Intent abnormal = new Intent(this, AbnormalidInnerActivity.class);
			abnormal.putExtra("stockname", today.getStockname());
			abnormal.putExtra("stockno", today.getStockno());
			abnormal.putExtra("userbehavior", 1);
			postTodayfoundInfo(abnormal, today.getObjectid());
			break;
		case 0:// 详情Url
		case 3:
		case 4:
		case 5:
		case 6:
			Intent exampleCream = new Intent(this, ExampleCreamWebActivity.class);
			exampleCream.putExtra("title", today.getTitle());
			exampleCream.putExtra("url", today.getUrl());
			exampleCream.putExtra("clewtitle", today.getTitle());
			exampleCream.putExtra("collectsvalue", today.getObjectid());
			exampleCream.putExtra("userbehavior", 1);
			startActivity(exampleCream);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据ID请求问题详情
	 * 
	 * @param intent
	 * @param question
	 */
	private void postTodayfoundInfo(final Intent intent, int question) {
		// The object id is sent as the question id and is also appended to the tag, so id 42 gives
		// TAG + "42" and requests for different items are tagged apart.
		boolean postArticle = managerTan.postViewquestionInfo(this, question, TAG + question, new ApiResponseInterface() {

			@Override
			public void onResponse(JSONObject response) {
				if (isDialogShowIng()) {
					dimissLoading();
				}
				try {
					String status = response.getString("status");
					if (status.endsWith("001")) {
						// optJSONArray returns null when "summary" is absent, so the code falls
						// through to "data"; "data", by contrast, is read with getJSONArray, which
						// throws when the key is missing.
						JSONArray jsonSummary = response.optJSONArray("summary");
						if (jsonSummary != null && jsonSummary.length() > 0) {
							// Only the first summary entry is used; setABean(true) marks the bean
							// as built from a summary rather than from a full question.
							JSONObject object = jsonSummary.getJSONObject(0);
							StocknoQuestionBean summary = new StocknoQuestionBean();
							summary.setABean(true);
							summary.setAanswercount(object.getInt("answercount"));
							summary.setAdidlike(object.getInt("didlike"));
							summary.setAlikecount(object.getInt("likecount"));
							summary.setAsummarycontent(object.getString("summarycontent"));
							summary.setSummaryid(object.getInt("summaryid"));
							intent.putExtra("data", summary);
							startActivity(intent);
						} else {
							JSONArray jsonData = response.getJSONArray("data");
							if (jsonData != null && jsonData.length() > 0) {
								JSONObject object = jsonData.getJSONObject(0);
								StocknoQuestionBean detail = new StocknoQuestionBean();
								detail.setQuestionid(object.getInt("questionid"));
								detail.setContent(object.getString("content"));
								detail.setQuestiondate(object.getString("questiondate"));
								detail.setAuthor(object.getString("author"));
								detail.setUserid(object.getInt("userid"));
								detail.setIsguest(object.getInt("isguest"));
								detail.setAuthorheadimg(object.getString("authorheadimg"));
								detail.setParentauthor(object.getString("parentauthor"));
								detail.setParenttext(object.getString("parenttext"));
								detail.setQuotetype(object.getInt("quotetype"));
								detail.setQuoteid(object.getInt("quoteid"));
								detail.setQuotetitle(object.getString("quotetitle"));
								detail.setQuotecontent(object.getString("quotecontent"));
								detail.setQuotetime(object.getString("quotetime"));
								detail.setQuotehascollect(object.getInt("quotehascollect"));
								detail.setRewardpoints(object.getInt("rewardpoints"));
								detail.setCommandscore(object.getInt("commandscore"));
								detail.setAnswercount(object.getInt("answercount"));
								detail.setDidlike(object.getInt("didlike"));
								detail.setLikecount(object.getInt("likecount"));
								detail.setIscommunity(object.getInt("iscommunity"));
								detail.setIslook(object.getInt("islook"));
								detail.setIsdepth(object.getInt("isdepth"));
								detail.setIsbigv(object.getInt("isbigv"));
								detail.setHtmlcontent(object.getString("htmlcontent"));
								detail.setTitle(object.getString("title"));
								detail.setFromsource(object.getInt("fromsource"));
								// A missing "images" key throws here and the detail screen is not
								// opened; an empty array just leaves the image list unset.
								JSONArray images = object.getJSONArray("images");
								if (images != null && images.length() > 0) {
									List<String> list = new ArrayList<String>();
									for (int i = 0; i < images.length(); i++) {
										list.add(images.getString(i));
									}
									detail.setImageUrl(list);
								}
								intent.putExtra("data", detail);
								startActivity(intent);
							} else {
								showCustomToast("获取数据失败");
							}
						}
					} else {
						showCustomToast("获取数据失败");
					}
				} catch (JSONException e) {
					// A parse failure is only logged; the loading dialog was already dismissed at
					// the top of the callback.
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Request request) {
				if (isDialogShowIng()) {
					dimissLoading();
				}
				showCustomToast("网络异常");
			}
		});
		if (!postArticle) {
			showCustomToast("网络异常");
		} else {
			// The loading dialog stays up until one of the callbacks dismisses it.
			if (!isDialogShowIng()) {
				showLoading();
			}
		}
	};
}
