/*
 * Lists comments on one stock, loaded page by page from the server. Pulling down restarts from the
 * first page, and pulling up fetches the next page. mMinid is the shared paging cursor: every full
 * reload sets it to 0 before loadComments, and each successfully parsed response replaces it with
 * the next page id. The response handler therefore decides between replacing and appending the
 * list by whether the cursor was 0. Loading starts 0.5 seconds after the page becomes visible,
 * which is also when it subscribes to EventBus row events. The WeChat API is registered from
 * onStart to onStop.
 */
package com.cyleza.ui.interactive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyleza.R;
import com.cyleza.adapter.analyse.NewCommentAdapter;
import com.cyleza.data.analyse.Comment;
import com.cyleza.data.analyse.CommentEntity;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestManager;
import com.cyleza.http.RequestUtil;
import com.cyleza.utils.StatusJsonUtils;
import com.cyleza.utils.Util;
import com.cyleza.widget.sendmsg.SendMsgHelper;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewCommentFragment extends BaseCommentFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private static final String REQUEST_TAG = "NewCommentFragment";

	private NewCommentAdapter mAdapter;

	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;

	private TextView mNoCommentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.comment_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initVariable();
		mRecordingLayout = (LinearLayout) view.findViewById(R.id.layout_recording);
		mIvVolumn = (ImageView)view.findViewById(R.id.iv_voice_recording); // 显示音量的切换
		mSendHelper = new SendMsgHelper(view.findViewById(R.id.layout_send), this);
		mNoCommentView = (TextView) view.findViewById(R.id.view_no_comment);
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_comment_interactive);
		mPullToRefreshListView.setOnRefreshListener(this); // 设置下拉监听回调
		mListView = mPullToRefreshListView.getRefreshableView();
		mAdapter = new NewCommentAdapter(mContext, new ArrayList<Comment>(), 1);
		mListView.setAdapter(mAdapter);
		// No request is sent here; the first load happens once the page becomes visible to the
		// user.
		mMinid = 0; // 刚进入时
	}

	// 注册微信
	@Override
	public void onStart() {
		mWeixinAPI = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);
		mWeixinAPI.registerApp("YOUR_WECHAT_APP_ID");
		super.onStart();
	}

	@Override
	public void onStop() {
		mWeixinAPI.unregisterApp();
		super.onStop();
	}

	
	/**
	 * 初始化变量
	 */
	private void initVariable() {
		// The reason id is fixed at 0 for this page, matching the reasonid 0 that loadComments
		// sends.
		mReasonId = 0; // 一生成就等于0
		Bundle bundle = getArguments();
		mStockno = bundle.getString("stockno");
		mAbnormalid = bundle.getInt("abnormalid", -1);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			// Registration follows visibility, so only while this page is shown does it handle row
			// events; hiding it unregisters.
			EventBus.getDefault().register(this);
			// The reload is posted with a 500 ms delay, and the cursor is reset inside the
			// runnable so that this load always fetches the first page.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// 进入后我们才加载
					mMinid = 0;
					loadComments();
				}
			}, 500);// 0.5秒后进行
			
		} else {
			EventBus.getDefault().unregister(this);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	// 处理事件
	public void onEvent(EventHandle event) {
		// Only events tagged for fragment 1 are handled; each case looks up the comment at the
		// reported adapter position.
		if (event.getWitchFragment() == 1) {
			int position = event.getPos();
			switch (event.getType()) {
			case EventHandle.TYPE_ZAN: // 点赞/取消点赞
				requestZan(position, mAdapter.getItem(position));
				break;
			case EventHandle.TYPE_HANDLE: // 点击更多的
				showHandleDialog(mAdapter.getItem(position));
				break;
			case EventHandle.TYPE_CHAT_TALK: // 聊天
				showChat(mAdapter.getItem(position));
				break;
			case EventHandle.TYPE_PLAY_VOCIE:
				playVocie(mAdapter.getItem(position));
				break;
			case EventHandle.TYPE_FEEDBACK: // 点击反馈
				feedback(mAdapter.getItem(position).getCommentid(), mAdapter.getItem(position).getAuthor());
				break;
			}
		}
	}

	@Override
	public void onShowKeyBoard(boolean isShow, EditText edittext) {
		if (isShow)
			showKeyBoard(edittext);
		else
			hideKeyBoard(edittext);
	}

	@Override
	protected void refreshDataForOne(int position, Comment comment) {
		mAdapter.refresh(position, comment);
	}

	@Override
	public Response.Listener<JSONObject> sendCommentLisener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				dismissLoading();
				try {
					// The status string is reduced to a code, and only 001 counts as success. On
					// success the input is cleared and the list is reloaded from page 0; any other
					// code shows a failure toast.
					String result = json.getString("status");
					String code = StatusJsonUtils.getStatusCode(result);
					if (code.equals("001")) {
						mSendHelper.clearInput(); // 清空输入
						mMinid = 0;
						loadComments(); // 重新加载评论
					} else {
						showCustomToast(R.string.comment_fail);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
	}

	private void loadComments() {
		// With no network a toast is shown, no request is sent, and the pull refresh indicator
		// is stopped here.
		if (Util.isNetType(getActivity()) == 0) {
			// 当前网络不可用
			showCustomToast("当前网络不可用，请检查");
			mPullToRefreshListView.onRefreshComplete();
			return;
		} else {
			// showLoading is skipped while the dialog is already up, so overlapping loads do not
			// show it again.
			if(!mLoadingDialog.isShowing()){
				showLoading();
			}
		}
		List<AParameter> parameters = new ArrayList<AParameter>();
		parameters.add(new AParameter("stockno", mStockno)); // 股票代码
		// pageid carries the cursor: 0 for the first page, otherwise the next page id from the
		// last response. filterby and reasonid are always sent as 0.
		parameters.add(new AParameter("pageid", mMinid + ""));
		parameters.add(new AParameter("pagesize", mPageSize + ""));
		parameters.add(new AParameter("filterby", "0"));
		parameters.add(new AParameter("reasonid", "0"));

		RequestManager.addRequest(RequestUtil.createRequest(mContext, "/AbnormalStocks/ViewCommentsAboutOneAbnormalStock",
				parameters, commnetListener(), error()), REQUEST_TAG);
	}

	private Response.Listener<JSONObject> commnetListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				dismissLoading();
				CommentEntity commentEntity = new CommentEntity();
				// The refresh indicator is stopped before parsing, so it ends even when parsing
				// fails or throws.
				mPullToRefreshListView.onRefreshComplete(); // 停止刷新
				try {
					if (commentEntity.paser(json)) { // 表明解析成功
						List<Comment> datas = commentEntity.getComments();
						// A cursor of 0 replaces the list, and an empty first page shows the empty
						// view instead. Any other cursor appends, and refreshData ignores an empty
						// page.
						if (mMinid == 0) {
							if (datas.size() > 0) {
								refreshData(true, datas);
							} else {
								// 显示暂无评论的view
								showEmptyView(R.string.no_comment);
							}
						} else {
							refreshData(false, datas);
						}
						
						if(mMinid == 0)
							mListView.scrollTo(0, 0); // 回到顶端
						
						// 重置
						mMinid = commentEntity.getNextpageid();
						// For example, a first page that returns next id 20 makes the next pull-up
						// send pageid 20. A has-more value of 1 is the only one that lets
						// onPullUpToRefresh fetch again.
						mHasMore = commentEntity.getHasmore(); // 顺便重置
																// 为之后的上拉服务
					} else {
						// A failed parse only changes the view for the first page; for later pages
						// the list and cursor stay as they were.
						if (mMinid == 0) {
							// 显示没有评论的view
							showEmptyView(R.string.no_comment);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	protected Response.ErrorListener error() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The cursor is left unchanged on a network error, so the next pull-up asks for
				// the same page again.
				dismissLoading();
				mPullToRefreshListView.onRefreshComplete();
			}
		};
	}

	public void refreshData(boolean isRefresh, List<Comment> data) {
		// Null or empty data changes nothing. Non-empty data re-shows the list, which
		// showEmptyView may have hidden.
		if (data != null && data.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			mNoCommentView.setVisibility(View.GONE);
			mAdapter.refresh(isRefresh, data);
		}
	}

	@Override
	protected void onRefreshDataAfterCommit() {
		mMinid = 0;
		loadComments(); // 重新加载
	}

	/**
	 * 显示空白View
	 */
	public void showEmptyView(int strRes) {
		mNoCommentView.setText(strRes);
		// The pull-to-refresh list itself is hidden, so it comes back only through refreshData
		// after a non-empty first page, for example after resume or after a comment is sent.
		mPullToRefreshListView.setVisibility(View.GONE);
		mNoCommentView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		hideKeyBoard(mSendHelper.mInputMsg); // fragment隐藏时关闭键盘
		super.onPause();
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void refreshDataAfterSubmitComment() {
		// 重新加载
		mMinid = 0;
		loadComments(); // 重新加载
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// 重新加载
		mMinid = 0;
		loadComments();
	}

	/**
	 * 上拉
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// 上拉加载
		if (mHasMore == 1) { // 当返回为1时才会继续加载
			loadComments();
		} else { // 上拉到底
			// With no more pages, no request is sent: after 500 ms the indicator is stopped and a
			// no-more-data toast is shown.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mPullToRefreshListView.onRefreshComplete();
					showCustomToast(R.string.tip_no_data);
				}
			}, 500);
		}

	}

	@Override
	public void gotoSendPointCommentPage() {
		// Opens the compose screen for this stock and movement with the current comment id. The
		// other extras are fixed values: an empty stock name, reasonid -1, type 1 and operatestate
		// -1.
		Intent intent = new Intent(mContext, SendCommentActivity.class);
		intent.putExtra("stockno", mStockno);
		intent.putExtra("abnormalid", mAbnormalid);
		intent.putExtra("commentid", mCommentid);
		intent.putExtra("stockname", "");
		intent.putExtra("reasonid", -1);
		intent.putExtra("type", 1);
		intent.putExtra("operatestate", -1);
		mContext.startActivity(intent);
	}
	
	@Override
	protected void refreshFragmentData() {
		// On the no-network path the cursor is left as it was and, unlike loadComments, the
		// refresh indicator is not stopped here.
		if (Util.isNetType(getActivity()) == 0) {
			// 当前网络不可用
			showCustomToast("当前网络不可用，请检查");
			return;
		} else {
			mMinid = 0;
			loadComments();
		}
	}
}
