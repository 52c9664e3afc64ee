/*
 * Shows a two-sided viewpoint for one reason id (support and oppose counts, each side's reason, a
 * ratio bar) above a paged comment list, and lets the user vote once and then comment.
 * onViewCreated reads the fragment arguments and binds the views. It then either shows the empty
 * layout, when the reason id is 0, or requests the viewpoint and the first comment page. Paging
 * runs on the inherited mMinid and mHasMore: mMinid 0 means the first page, and each successful
 * response stores the next page id. Comment-row actions arrive as EventBus events while the
 * fragment is visible. A vote goes from onClick to requestMyOpinion, and on success it records
 * mOperatestate and opens SendCommentActivity.
 */
package com.cyleza.ui.interactive;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cyleza.R;
import com.cyleza.adapter.analyse.NewCommentAdapter;
import com.cyleza.data.analyse.Comment;
import com.cyleza.data.analyse.CommentEntity;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestManager;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.utils.StatusJsonUtils;
import com.cyleza.utils.Util;
import com.cyleza.widget.LineDrawView;
import com.cyleza.widget.NoScrollListView;
import com.cyleza.widget.sendmsg.SendMsgHelper;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener and pull-to-refresh listener; fields used but not declared
 * here, such as mMinid, mHasMore, mReasonId, mSendHelper and mLoadingDialog, come from
 * BaseCommentFragment.
 */
public class ViewPointFragment extends BaseCommentFragment implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

	private PullToRefreshScrollView mRefreshScrollView;

	private NoScrollListView mListView;
	private NewCommentAdapter mAdapter;

	private TextView mNoCommentView;

	private TextView mTvPositiveCount; // 点赞数目
	private TextView mTvAgaintCount; // 反对数目
	private TextView mTvPositiveReason; // 正方原因
	private TextView mTvAgaintReason; // 反对原因

	private LineDrawView mViewPointProgress;

	private RelativeLayout mLayoutEmpty;
	private LinearLayout mLayoutHaveData;

	private LinearLayout mLayoutTongji;

	String zheng = "个股方面确定是完全截然不同的两种走势。来回背离、分化的盘面已经使得沪指严重失真，或掩盖盘面上的错杀机会与追高风险";
	String fan = "看盘面可以发现，昨日两市九成个股下降，十余只个股跌停，部分投资者损失较大";
	/**
	 * onClick reads this value to gate voting, so only the value 0 lets a vote request go out.
	 */
	private int mOperatestate = 0;// 我的态度。0：默认状态 1：点赞 2：反对

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.viewpoint_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.refresh_viewpoint);
		mRefreshScrollView.setOnRefreshListener(this);

		mSendHelper = new SendMsgHelper(view.findViewById(R.id.layout_send),
				this);
		mSendHelper.setHint(R.string.hint_viewpoint);
		mNoCommentView = (TextView) view.findViewById(R.id.view_no_comment);

		// Starting at 0 makes the first comment request ask for the first page and hand its rows
		// to the adapter with isRefresh true.
		mMinid = 0;
		initVariable();
		initView(view);

		// A missing "reasonid" argument defaults to 0, which means there is no viewpoint: the
		// empty layout is shown and no request is sent.
		if (mReasonId == 0) {
			showEmptyView();
		} else {
			loadViewPoint();
			loadComments();
		}
	}

	/**
	 * Assumes the fragment was created with an arguments bundle. abnormalid defaults to -1 and is
	 * only forwarded to SendCommentActivity.
	 */
	private void initVariable() {
		mStockno = getArguments().getString("stockno");
		mAbnormalid = getArguments().getInt("abnormalid", -1);
		mReasonId = getArguments().getInt("reasonid", 0);
		System.out.println("naiyu mReasonId " + mReasonId);
	}

	private void initView(View view) {
		mLayoutEmpty = (RelativeLayout) view
				.findViewById(R.id.layout_empty_viewpoint);
		mLayoutHaveData = (LinearLayout) view
				.findViewById(R.id.layout_have_data_viewpoint);
		mLayoutTongji = (LinearLayout) view
				.findViewById(R.id.layout_tongji_info_viewpoint);
		mRecordingLayout = (LinearLayout) view
				.findViewById(R.id.layout_recording);
		mIvVolumn = (ImageView) view.findViewById(R.id.iv_voice_recording);

		mTvPositiveCount = (TextView) view.findViewById(R.id.tv_count_support);
		mTvAgaintCount = (TextView) view.findViewById(R.id.tv_count_againt);

		mTvPositiveReason = (TextView) view
				.findViewById(R.id.tv_positive_reason_viewpoint);
		mTvAgaintReason = (TextView) view
				.findViewById(R.id.tv_against_reason_viewpoint);

		mTvPositiveCount.setOnClickListener(this);
		mTvAgaintCount.setOnClickListener(this);

		view.findViewById(R.id.tv_desc_support).setOnClickListener(this);
		view.findViewById(R.id.tv_desc_againt).setOnClickListener(this);
		view.findViewById(R.id.iv_supprot_viewpoint).setOnClickListener(this);
		view.findViewById(R.id.iv_againt_viewpoint).setOnClickListener(this);

		mViewPointProgress = (LineDrawView) view
				.findViewById(R.id.viewpoint_progress);
		// The two colours match the ones used for the support and oppose prefixes in
		// updateOpinionInfo.
		mViewPointProgress.setColos(Color.parseColor("#e14040"),
				Color.parseColor("#3f5d9a"));

		mListView = (NoScrollListView) view.findViewById(R.id.lv_comment_opinion);
		// The list starts empty and is filled only through refreshData once comments arrive.
		mAdapter = new NewCommentAdapter(mContext, new ArrayList<Comment>(), 0);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Null or empty data leaves the list and adapter untouched; isRefresh is true for the first
	 * page and false for later pages.
	 */
	public void refreshData(boolean isRefresh, List<Comment> data) {
		if (data != null && data.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			mAdapter.refresh(isRefresh, data);
		}
	}

	private void loadComments() {

		int netType = Util.isNetType(getActivity());

		// A network type of 0 means no connection. Nothing is requested, so the refresh indicator
		// is completed here.
		if (netType == 0) {
			showCustomToast("当前网络不可用，请检查");
			mRefreshScrollView.onRefreshComplete();
		} else {

			// Only opens the loading dialog when it is not already showing, so back-to-back loads
			// do not stack it.
			if (!mLoadingDialog.isShowing()) {
				showLoading();
			}
			List<AParameter> parameters = new ArrayList<AParameter>();
			parameters.add(new AParameter("stockno", mStockno));
			// Sends 0 for the first page, otherwise the next page id stored from the previous
			// response.
			parameters.add(new AParameter("pageid", mMinid + ""));
			parameters.add(new AParameter("pagesize", mPageSize + ""));
			parameters.add(new AParameter("filterby", "0"));
			parameters.add(new AParameter("reasonid", mReasonId + ""));
			StockRequest req = RequestUtil.createRequest(mContext,
					"/AbnormalStocks/ViewCommentsAboutOneAbnormalStock", parameters,
					commnetListener(), error());
			RequestManager.addRequest(req, REQUEST_TAG);
		}
	}

	private Response.Listener<JSONObject> commnetListener() {

		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {

				// The refresh indicator and loading dialog are closed before parsing, so they
				// close even if parsing throws.
				mRefreshScrollView.onRefreshComplete();

				dismissLoading();

				CommentEntity commentEntity = new CommentEntity();
				try {
					if (commentEntity.paser(json)) {

						showDatayView();

						List<Comment> datas = commentEntity.getComments();
						// On the first page an empty result keeps whatever rows were already
						// shown; later pages are always passed on, and refreshData ignores them
						// when empty.
						if (mMinid == 0) {
							if (datas.size() > 0)
								refreshData(true, datas);
						} else {
							refreshData(false, datas);
						}

						if (mMinid == 0)
							mListView.scrollTo(0, 0);
						// onPullUpToRefresh only asks for another page when the stored hasmore
						// value is 1.
						mMinid = commentEntity.getNextpageid();
						mHasMore = commentEntity.getHasmore();

					} else {
						// When parsing fails, a first-page status ending in "002" shows the
						// no-comment message. Paging is reset either way, so the next pull-up
						// shows the no-more-data tip instead of requesting.
						if (mMinid == 0) {
							String status = json.getString("status");
							if (!TextUtils.isEmpty(status)
									&& status.endsWith("002")) {
								showEmptyView(R.string.no_comment);
							}
						}
						mMinid = 0;
						mHasMore = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
	}

	@Override
	protected Response.ErrorListener error() {
		// Wraps the base error handling so the pull-to-refresh indicator also stops; the base
		// listener runs first.
		final Response.ErrorListener listener = super.error();
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onErrorResponse(error);
				mRefreshScrollView.onRefreshComplete();
			}
		};
	}

	/**
	 * Only swaps the list for a message inside the data layout, unlike the no-argument
	 * showEmptyView, which hides the whole data layout and the send bar.
	 */
	public void showEmptyView(int strRes) {

		mNoCommentView.setText(strRes);

		mListView.setVisibility(View.GONE);
		mNoCommentView.setVisibility(View.VISIBLE);
	}

	public void showDatayView() {

		mListView.setVisibility(View.VISIBLE);
		mNoCommentView.setVisibility(View.GONE);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		// Becoming visible registers for comment events and, after 500 ms, reloads the first
		// comment page. Becoming hidden unregisters, so this fragment stops receiving events while
		// not shown.
		if (isVisibleToUser) {

			EventBus.getDefault().register(this);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mMinid = 0;
					loadComments();
				}
			}, 500);

		} else {
			EventBus.getDefault().unregister(this);
		}

		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * 评论列表项的操作事件
	 * 
	 * @param event
	 */
	public void onEvent(EventHandle event) {

		// Events carry a fragment index; only index 0 is handled here and all others are ignored.
		if (event.getWitchFragment() != 0)
			return;
		// The position indexes the adapter, so it must refer to the list currently shown.
		int position = event.getPos();
		switch (event.getType()) {
		case EventHandle.TYPE_ZAN:
			System.out.println("naiyu 点赞");
			requestZan(position, mAdapter.getItem(position));
			break;
		case EventHandle.TYPE_HANDLE:
			showHandleDialog(mAdapter.getItem(position));
			break;
		case EventHandle.TYPE_CHAT_TALK:
			showChat(mAdapter.getItem(position));
			break;
		case EventHandle.TYPE_PLAY_VOCIE:
			playVocie(mAdapter.getItem(position));
			break;
		case EventHandle.TYPE_FEEDBACK:
			feedback(mAdapter.getItem(position).getCommentid(), mAdapter.getItem(position).getAuthor());
			break;
		}

	}

	@Override
	protected void refreshDataForOne(int position, Comment comment) {
		mAdapter.refresh(position, comment);
	}

	@Override
	protected void onRefreshDataAfterCommit() {
		// After a commit the list is reloaded from the first page rather than patched.
		mMinid = 0;
		loadComments();
	}

	/**
	 * 加载观点
	 */
	private void loadViewPoint() {
		List<AParameter> parameters = new ArrayList<AParameter>();
		parameters.add(new AParameter("reasonid", mReasonId + ""));
		StockRequest req = RequestUtil.createRequest(mContext,
				"/AbnormalStocks/viewofpoint", parameters, viewPointListener(),
				error());
		RequestManager.addRequest(req, REQUEST_TAG);
	}

	private Response.Listener<JSONObject> viewPointListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {

				try {
					// A status ending in "001" fills the viewpoint and one ending in "002" shows
					// the empty layout. Any other status leaves the view unchanged, and a missing
					// key or parse failure shows a JSON error toast.
					String status = json.getString("status");
					if (status.endsWith("001")) {
						updateOpinionInfo(json);
					} else if (status.endsWith("002")) {
						showEmptyView();
					}
				} catch (Exception e) {
					showCustomToast(R.string.json_error);
				}
			}
		};
	}

	/**
	 * Throws if any of the five keys is missing; viewPointListener catches this and shows a toast.
	 * It also sets mOperatestate, so a vote made earlier blocks further votes.
	 */
	private void updateOpinionInfo(JSONObject json) throws Exception {

		mOperatestate = json.getInt("operatestate");
		int positive = json.getInt("positive");
		int opposition = json.getInt("opposition");
		String positivedesc = json.getString("positivedesc");
		String oppositiondesc = json.getString("oppositiondesc");

		mLayoutTongji.setVisibility(View.VISIBLE);

		mTvPositiveCount.setText("" + positive);
		mTvAgaintCount.setText("" + opposition);

		mTvPositiveReason.setText(Html
				.fromHtml("<font color='#e14040'>正：</font>" + positivedesc));
		mTvAgaintReason.setText(Html
				.fromHtml("<font color='#3f5d9a'>反：</font>" + oppositiondesc));

		// For example, 3 supporters and 1 opponent give 3 / 4 = 0.75, drawn as 75. When both
		// counts are 0 the division yields NaN, which casts to 0, and the bar is marked null
		// instead.
		double percent = (double) positive
				/ ((double) positive + (double) opposition);
		int intPercent = (int) (percent * 100);
		if (positive == 0 && opposition == 0) {
			mViewPointProgress.setNull(true);
			mViewPointProgress.setProgress(0);
		} else {
			mViewPointProgress.setProgress(intPercent);
		}

	}

	@Override
	public void onClick(View v) {

		// Support controls send support=1 and oppose controls send 0. Any recorded vote, 1 or 2,
		// blocks a second vote with the same toast on both sides.
		switch (v.getId()) {
		case R.id.tv_count_support:
		case R.id.tv_desc_support:
		case R.id.iv_supprot_viewpoint:
			if (mOperatestate == 0) {
				requestMyOpinion(1, "");
			} else {
				showCustomToast(R.string.has_support_one);
			}
			break;
		case R.id.tv_desc_againt:
		case R.id.tv_count_againt:
		case R.id.iv_againt_viewpoint:
			if (mOperatestate == 0) {
				requestMyOpinion(0, "");
			} else {
				showCustomToast(R.string.has_support_one);
			}
			break;

		}

	}

	private void requestMyOpinion(int support, String content) {

		if (!checkNetWork()) {
			showCustomToast("当前网络不可用，请检查");
		} else {

			showLoading();
			List<AParameter> parameters = new ArrayList<AParameter>();
			parameters.add(new AParameter("reasonid", mReasonId + ""));
			parameters.add(new AParameter("support", support + ""));
			parameters.add(new AParameter("content", ""));
			StockRequest req = RequestUtil.createRequest(
					mContext, "/AbnormalStocks/supportpoint",
					parameters, myOpinionListener(support), error());
			RequestManager.addRequest(req, REQUEST_TAG);
		}

	}

	private Response.Listener<JSONObject> myOpinionListener(final int support) {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {

				dismissLoading();
				try {
					String status = json.getString("status");
					if (status.endsWith("001")) {
						showCustomToast(R.string.support_success);
						// A support value of 0 maps to state 2 (oppose) and anything else maps to
						// state 1. This state then goes to the comment page as "operatestate".
						if (support == 0) {
							mOperatestate = 2;
						} else {
							mOperatestate = 1;
						}
						gotoSendPointCommentPage();
					} else {
						showCustomToast(R.string.handle_error);
					}
				} catch (Exception e) {
					showCustomToast(R.string.json_error);
				}
			}
		};
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public Response.Listener<JSONObject> sendCommentLisener() {

		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				dismissLoading();

				try {

					String status = json.getString("status");
					// On success the input is cleared and the list reloads from the first page so
					// the new comment appears.
					if (StatusJsonUtils.getStatusCode(status).equals(
							"001")) {
						mSendHelper.clearInput();
						mMinid = 0;
						loadComments();
					} else {
						showCustomToast(R.string.comment_fail);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public void onShowKeyBoard(boolean isShow, EditText edittext) {
		if (isShow) {
			showKeyBoard(edittext);
		} else {
			hideKeyBoard(edittext);
		}
	}

	@Override
	protected void refreshDataAfterSubmitComment() {
		mMinid = 0;
		loadComments();
	}

	/**
	 * Pull-down reloads both the viewpoint counts and the first comment page.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		loadViewPoint();
		mMinid = 0;
		loadComments();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// With no further pages, the indicator is completed after 500 ms and a no-data tip is
		// shown, so the pull-up gesture visibly ends.
		if (mHasMore == 1) {
			loadComments();
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mRefreshScrollView.onRefreshComplete();
					showCustomToast(R.string.tip_no_data);
				}
			}, 500);
		}
	}

	/**
	 * Hides the entire data layout, counts included, and the send bar, leaving only the empty
	 * layout.
	 */
	public void showEmptyView() {
		mLayoutEmpty.setVisibility(View.VISIBLE);
		mLayoutHaveData.setVisibility(View.GONE);
		mSendHelper.show(false);
	}

	@Override
	public void onStart() {
		// Registered in onStart and unregistered in onStop, so the API object exists only while
		// the fragment is started.
		mWeixinAPI = WXAPIFactory.createWXAPI(mContext,
				"YOUR_WEIXIN_APP_ID", true);
		mWeixinAPI.registerApp("YOUR_WEIXIN_APP_ID");
		super.onStart();
	}

	@Override
	public void onStop() {
		mWeixinAPI.unregisterApp();
		super.onStop();
	}

	@Override
	public void gotoSendPointCommentPage() {
		// Starts the comment page with type 0, an empty stock name and the current vote state.
		Intent intent = new Intent(mContext, SendCommentActivity.class);
		intent.putExtra("stockno", mStockno);
		intent.putExtra("abnormalid", mAbnormalid);
		intent.putExtra("commentid", mCommentid);
		intent.putExtra("stockname", "");
		intent.putExtra("reasonid", mReasonId);
		intent.putExtra("type", 0);
		intent.putExtra("operatestate", mOperatestate);
		mContext.startActivity(intent);
	}

	@Override
	protected void refreshFragmentData() {
		// Same reload as pull-down, but it checks the network first; with no connection nothing is
		// requested.
		int netType = Util.isNetType(getActivity());
		if (netType == 0) {
			showCustomToast("当前网络不可用，请检查");
		} else {
			loadViewPoint();
			mMinid = 0;
			loadComments();
		}
	}

}
