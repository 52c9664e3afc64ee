/*
 * Shows a paged list of replies to one summary entry passed in the launching intent, with
 * pull-to-refresh, load-more at the bottom, two sort orders, likes and reply screens. Every load
 * goes through post(), which sends pageindex and isJiHua; the response listener replaces the list
 * on page 1, appends otherwise, and then advances pageindex. The server's hasmore value in
 * mHasMore decides whether scrolling to the bottom may fetch again. The SwipeRefreshLayout spinner
 * is used as the in-flight flag that blocks overlapping loads. Child screens started with request
 * 230 trigger a reload when they return OK, as does coming back after five or more minutes
 * stopped.
 */
package com.cyleza.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleza.R;
import com.cyleza.adapter.AbnormalidInnerAdapter;
import com.cyleza.adapter.AbnormalidInnerAdapter.AbnormalidInnerListener;
import com.cyleza.data.InnerBean;
import com.cyleza.data.InnerBean.InnerReasons;
import com.cyleza.data.StocknoQuestionBean;
import com.cyleza.http.ApiResponseInterface;
import com.cyleza.http.HttpManagerTan;
import com.cyleza.widget.PhotoDialog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AbnormalidInnerActivity extends BaseActivity implements OnClickListener, OnRefreshListener, OnScrollListener, AbnormalidInnerListener {

	private static final String TAG = AbnormalidInnerActivity.class.getName();

	private SwipeRefreshLayout pListView;
	private ListView commentList;
	private List<InnerReasons> data;
	private AbnormalidInnerAdapter adapter;
	private StocknoQuestionBean inner;
	private String stockNo;
	private String stockName;
	/**
	 * Next page to request; reset to 1 to reload from the start and incremented only after a
	 * successful page has been appended.
	 */
	private int pageindex = 1;
	/**
	 * Copied from every parsed response; only the value 1 lets scrolling to the bottom request
	 * another page.
	 */
	private int mHasMore = 0;
	private boolean isBottom;// ListView是否滚到底
	private PhotoDialog sortDialog;
	private Handler handler = new Handler();
	/**
	 * Set by runnable2 once the screen has stayed stopped for the delay posted in onStop; onStart
	 * then reloads page 1.
	 */
	private boolean isRef = false;
	private Runnable runnable2 = new Runnable() {
		@Override
		public void run() {
			isRef = true;
		}
	};
	/** 排序方式 0：按时间 1：按推荐度 */
	private int isJiHua = 0;
	private HttpManagerTan managerTan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abnormalid_inner_layout);
		// The entry is required because its summary id keys every request, so a missing extra
		// closes the screen at once.
		inner = (StocknoQuestionBean) getIntent().getSerializableExtra("data");
		userBehavior = getIntent().getIntExtra("userbehavior", 0);
		if (inner == null) {
			showCustomToast("数据异常");
			finish();
			return;
		}
		setTitle();
		initView();
	}

	private void initView() {
		managerTan = HttpManagerTan.getHttpManagerTan();
		findViewById(R.id.but_inner_send_comment).setOnClickListener(this);
		pListView = (SwipeRefreshLayout) findViewById(R.id.but_inner_comment_refresh);
		pListView.setColorSchemeResources(R.color.orange_color);
		pListView.setProgressBackgroundColorSchemeResource(R.color.bg_color);
		pListView.setOnRefreshListener(this);

		commentList = (ListView) findViewById(R.id.but_inner_comment_list);
		commentList.setDivider(null);
		commentList.setDividerHeight(0);
		commentList.setOnScrollListener(this);
		data = new ArrayList<InnerReasons>();
		adapter = new AbnormalidInnerAdapter(this, data, inner, this);
		commentList.setAdapter(adapter);
		pageindex = 1;
		post();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 230 covers sending a reply and the clue detail screen. On
		// success the answer count is bumped locally, the caller is told data changed, and the
		// first page is reloaded.
		if (requestCode == 230 && RESULT_OK == resultCode) {
			setResult(Activity.RESULT_OK);
			inner.setAanswercount(inner.getAanswercount() + 1);
			pageindex = 1;
			post();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Cancelling the pending staleness flag means a return within five minutes keeps the
		// current list without reloading.
		handler.removeCallbacks(runnable2);
		if (isRef) {
			isRef = false;
			pageindex = 1;
			post();
		}
	}

	@Override
	protected void onStop() {
		managerTan.endRequest(getClass().getSimpleName());
		// 5 * 60 * 1000 ms is five minutes; the cancel in onStart and onDestroy keeps the flag
		// from firing after a quick return or teardown.
		handler.postDelayed(runnable2, 5 * 60 * 1000);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(runnable2);
		super.onDestroy();
	}

	private void setTitle() {
		stockName = getIntent().getStringExtra("stockname");
		stockNo = getIntent().getStringExtra("stockno");
		((TextView) findViewById(R.id.stockname)).setText(stockName);
		((TextView) findViewById(R.id.stockno)).setText(stockNo);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.but_inner_send_comment:
			Intent intent = new Intent(this,SendRestoreActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("restore", inner.getAsummarycontent());
			intent.putExtra("id", inner.getSummaryid());
			startActivityForResult(intent, 230);
			break;
		case R.id.but_photo:
			if (sortDialog != null) {
				sortDialog.dismiss();
			}
			// A sort change while a load is running is refused with a toast, because resetting
			// pageindex mid-load would mix pages from two orders.
			if(!pListView.isRefreshing()){
				isJiHua = 0;
				pageindex = 1;
				post();
			}else{
				showCustomToast("加载中...");
				
			}
			break;
		case R.id.but_loc:
			if (sortDialog != null) {
				sortDialog.dismiss();
			}
			if(!pListView.isRefreshing()){
				isJiHua = 1;
				pageindex = 1;
				post();
			}else{
				showCustomToast("加载中...");
			}
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when scrolling has stopped, the last row is fully shown, the server
		// reported more rows and no load is running; pageindex is not reset, so the page is
		// appended.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isBottom && mHasMore == 1 && !pListView.isRefreshing()) {
			post();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first visible 10 and 5 visible gives 15, equal to a total of 15, so the last
		// row is on screen; it also needs its bottom pixel to match the list's, so a partly
		// cut-off row keeps isBottom false.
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
		pageindex = 1;
		post();
	}

	private void post() {
		// Requests 15 rows per page in the current sort order; a false return means the request
		// could not be sent, so the spinner is stopped.
		if (!managerTan.postViewstockanswer(this, inner.getSummaryid(), pageindex, 15, isJiHua, listener(), error(), findFinish())) {
			pListView.setRefreshing(false);
			showCustomToast(getString(R.string.NET_NOT_TEXT));
		} else {
			// The spinner is switched on only after the request was accepted, and it stays on
			// until a response, error or finish callback turns it off.
			if (!pListView.isRefreshing()) {
				pListView.setRefreshing(true);
			}
		}
	}

	private Response.Listener<JSONObject> listener() {

		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				if(pListView.isRefreshing()){
					pListView.setRefreshing(false);
				}
				try {
					InnerBean bean = new InnerBean(json);
					String status = json.getString("status");
					mHasMore = bean.getHasmore();
					// A status ending in "001" counts as success; any other status leaves the list
					// and pageindex unchanged.
					if (status.endsWith("001")) {
						// Page 1 replaces the whole list and resets the adapter's header data; the
						// increment that follows makes the next scroll load page 2.
						if (pageindex == 1) {
							data.clear();
							adapter.delectArray();
							adapter.setIsJiHua(isJiHua);
							// The summary's date and reply count come with its replies.
							adapter.setAuthorDate(bean.getQuestiondate());
							adapter.setAnswercount(bean.getAnswercount());
						}
						pageindex++;
						data.addAll(bean.getInnerReasons());
					}
					// A successful response always moves pageindex past 1, so the placeholder row
					// is added only when a non-success response arrives and the list is still
					// empty.
					if(pageindex == 1 && data.size() == 0){
						data.add(bean.getReasonsNotData());
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	private Response.FinishListener findFinish() {
		// Stops the spinner whenever the manager calls onFinish, in addition to the response and
		// error listeners.
		return new Response.FinishListener() {
			@Override
			public void onFinish() {
				if (pListView.isRefreshing()) {
					pListView.setRefreshing(false);
				}
			}
		};
	}

	private Response.ErrorListener error() {

		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				if (pListView.isRefreshing()) {
					pListView.setRefreshing(false);
				}
				if (mLoadingDialog.isShowing()) {
					dimissLoading();
				}
				showCustomToast("网络异常");
			}
		};
	}

	@Override
	public void CiteListener() {
		Intent intent = new Intent(this, ExampleCreamWebActivity.class);
		intent.putExtra("title", "线索详情");
		intent.putExtra("id", 0);
		intent.putExtra("heart", inner.getQuotehascollect());
		intent.putExtra("stockNo", stockNo);
		intent.putExtra("clew", 1);
		intent.putExtra("collectstype", inner.getQuotetype());//收藏类型
		intent.putExtra("collectsvalue", inner.getQuoteid());//收藏值
		intent.putExtra("clewtitle", inner.getQuotetitle());
		startActivityForResult(intent, 230);
	}

	@Override
	public void ZhanListener(InnerReasons reasons, int type, int position) {
		// A positive type means the like targets the summary itself, checked against inner's own
		// like flag and id; otherwise it targets one reply row. An item that is already liked gets
		// a toast and no request.
		if (type > 0) {
			if(inner.getAdidlike() > 0){
				showCustomToast("已经赞过啦");
			}else{
				loadCommentALike(0, 0, inner.getSummaryid(), position, type);
			}
		}else{
			if(reasons.getDidlike() > 0){
				showCustomToast("已经赞过啦");
			}else{
				loadCommentALike(0, 0, reasons.getQuestionid(), position, type);
			}
		}
	}

	@Override
	public void ParentListener(InnerReasons reasons) {
		String content = null;
		if(!TextUtils.isEmpty(reasons.getParentauthor())){
			// Quotes the parent reply after the reply's own text, with the "@" author wrapped in
			// an orange HTML font tag, giving text like "text//@name：parent text".
			StringBuilder builder = new StringBuilder(reasons.getContent()+"//<font color='#f1693a'>");
			builder.append("@"+reasons.getParentauthor());
			builder.append("</font>"+"："+reasons.getParenttext());
			content = builder.toString();
		}else{
			content = reasons.getContent();
		}
		Intent intent = new Intent(this, SendRestoreActivity.class);
		intent.putExtra("type", 0);
		intent.putExtra("restore", content);
		intent.putExtra("id", reasons.getQuestionid());
		startActivityForResult(intent, 230);
	}

	/**
	 * Both callers pass 0 for type and praisetype; isType and position are carried through so the
	 * response can update the right item.
	 */
	private void loadCommentALike(int type, int praisetype, int questionid, final int position, final int isType) {
		if (managerTan.postQuestionPraise(this, type, praisetype, questionid, new ApiResponseInterface() {

			@Override
			public void onResponse(JSONObject json) {
				CommentALikeListener(json, position, isType);
			}

			@Override
			public void onError(Request request) {
				if (mLoadingDialog.isShowing()) {
					dimissLoading();
				}
				showCustomToast("网络异常");
			}
		})) {
			// The loading dialog is shown only when the request was actually sent; the response
			// and error paths dismiss it.
			if (!mLoadingDialog.isShowing()) {
				showLoading();
			}
		} else {
			showCustomToast("无网络");
		}
	}

	private void CommentALikeListener(JSONObject json, int position, int type) {
		if (mLoadingDialog.isShowing()) {
			dimissLoading();
		}
		try {
			String status = json.getString("status");
			if (status.endsWith("001")) {
				showCustomToast("点赞成功");
				// The like is applied locally instead of reloading. Position indexes data, so it
				// has to still point at the same row when the response arrives.
				if(type > 0){
					inner.setAdidlike(1);
					inner.setAlikecount(inner.getAlikecount()+1);
				}else{
					InnerReasons comment = data.get(position);
					comment.setDidlike(1);
					comment.setLikecount(comment.getLikecount() + 1);
				}
				// Marks the result OK so the launching screen knows the counts have changed.
				setResult(Activity.RESULT_OK);
				adapter.notifyDataSetChanged();
			} else {
				showCustomToast("点赞失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void QuestionadoptListener(InnerReasons reasons, int position) {

	}

	@Override
	public void TypeClickListener(int type) {
		showSortDialog();
	}

	@Override
	public void UserImageClick(InnerReasons reasons, int position) {
		Intent intent = new Intent(this,PersonalDetailActivity.class);
		intent.putExtra("userid",String.valueOf(reasons.getUserid()));
		startActivity(intent);
	}

	private void showSortDialog() {
		if (sortDialog == null) {
			// Built once and reused. onClick treats but_photo as sort 0 (by time) and but_loc as
			// sort 1 (by recommendation), dismissing the dialog in both cases.
			sortDialog = new PhotoDialog(this, null).creates("按时间排序", "按推荐度排序", this);
		}
		sortDialog.show();
	}

}
