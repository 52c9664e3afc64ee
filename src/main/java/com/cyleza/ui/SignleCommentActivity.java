/*
 * Shows the comments on one stock, loaded page by page from the server into a pull-to-refresh
 * list, and lets the user like, follow up on, share, chat about and post voice comments. Paging is
 * driven by mMinid: 0 asks for the first page, and each parsed response replaces it with the next
 * page id, while mHasMore decides whether pull-up fetches again. Row actions from the adapter
 * arrive through EventBus, which is registered only between onResume and onPause. A voice press
 * starts VocieRecordRunnable on its own thread; that runnable reports to mVoiceHandler. Release or
 * the two-minute timer calls sendVoice, and CAN_SEND_VOICE then posts either a new comment or a
 * follow-up, depending on mIsFeedback.
 */
package com.cyleza.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyleza.R;
import com.cyleza.adapter.analyse.NewCommentAdapter;
import com.cyleza.data.UserService;
import com.cyleza.data.analyse.Comment;
import com.cyleza.data.analyse.CommentEntity;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestManager;
import com.cyleza.http.RequestUtil;
import com.cyleza.shared.ShareWeiboUtil;
import com.cyleza.shared.WeiXinShareUtil;
import com.cyleza.shared.WeiboLoginActivity;
import com.cyleza.ui.interactive.ChatActivity;
import com.cyleza.ui.interactive.EventHandle;
import com.cyleza.ui.interactive.SendCommentActivity;
import com.cyleza.utils.BitmapUtil;
import com.cyleza.utils.DialogUtil;
import com.cyleza.utils.StatusJsonUtils;
import com.cyleza.utils.Util;
import com.cyleza.utils.voice.VocieRecordRunnable;
import com.cyleza.utils.voice.VoicePlay;
import com.cyleza.widget.LoadingDialog;
import com.cyleza.widget.sendmsg.OnSendMsgListener;
import com.cyleza.widget.sendmsg.SendMsgHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单只异动股票的评论页面
 * 
 */
public class SignleCommentActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>,
		OnSendMsgListener {

	/**
	 * Both values come from the intent extras and stay null if no extras were passed. The code is
	 * sent with every list and comment request, and the name becomes the bar title.
	 */
	private String mstockNo, mstockName;
	private ListView mListView;
	private NewCommentAdapter mAdapter;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Sent as the pagesize parameter of each list request.
	 */
	private int mPageSize = 10;// 每页显示的条目数
	private int mMinid = 0;// 列出评论最小id，动态加载评论的参数，初始值为0
	/**
	 * Only the value 1 lets pull-up request another page; any other value makes pull-up show the
	 * no-data tip.
	 */
	private int mHasMore = 1;// 是否有更多评论
	private LoadingDialog mLoadingDialog;
	private TextView mNoCommentView;// 无评论提示

	// 语音录制
	public LinearLayout mRecordingLayout;
	public ImageView mIvVolumn;
	public VocieRecordRunnable mVoiceRecordRunnabel;
	/**
	 * Cleared when recording fails or storage is missing, so that sendVoice neither stamps an end
	 * time nor stops the recorder.
	 */
	public boolean mIsRecordVoiceSuccess = true;// 是否启动录制语音成功
	/**
	 * Makes sendVoice act once per recording, whether button release or the timer reaches it
	 * first. START_TO_RECORD resets it.
	 */
	public boolean mHasSend = false;// 是否已经发送过
	/**
	 * The difference between the end and start times in milliseconds is used both for the
	 * too-short check and for the voicelength parameter.
	 */
	private long mRecordEndTime = 0;
	private long mRecordStartTime = 0;
	/**
	 * BitmapUtil.amrToString reads and encodes this file when a voice comment or voice follow-up
	 * is sent.
	 */
	private String mAmrFilePath = new StringBuilder(Environment
			.getExternalStorageDirectory().getAbsolutePath()).append(
			File.separator).append("cyleza")
			.append(File.separator).append("voice")
			.append(File.separator).append("voice.amr").toString();
	/**
	 * Holds the id of the comment being followed up, or -1 when there is none. It is sent as
	 * commentid to ExtendComment and passed to the send page.
	 */
	public int mCommentid = -1;// 评论id，追评时需要
	private boolean mIsFeedback = false;// 是否为追评
	/**
	 * Both are sent unchanged with every new comment and the send-page intent.
	 */
	private int mAbnormalid = -1; // 异动id
	private int mReasonId = -1; // 原因id

	// 微信
	private IWXAPI mWeixinAPI;

	// 分享到微博
	public Dialog mWeiboSharedDialog;

	/**
	 * Wraps the send bar and calls back into this activity through OnSendMsgListener.
	 */
	public SendMsgHelper mSendHelper;

	// 长按评论弹出的对话框
	public Dialog mDialog;

	// 录音时长上限到达时强制停止
	private final Runnable mMaxRecordRunnable = new Runnable() {

		@Override
		public void run() {
			// Runs 120 seconds after recording starts and ends the recording the same way a button
			// release does. If the user has already released, mHasSend turns this call into a
			// no-op.
			sendVoice();
		}
	};

	// 语音录制用到的handler
	private Handler mVoiceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created on the UI thread, so the recorder thread's messages can
			// update views here.
			switch (msg.what) {
			// A recording must last more than 1000 ms to be sent. For example, 10000 to 10800
			// gives 800 ms and is rejected, while exactly 1000 ms is also rejected.
			case CAN_SEND_VOICE:
				// 发送语音
				if ((mRecordEndTime - mRecordStartTime) > 1000) {
					if (mIsFeedback) {
						sendFeedbackComment(1, "");// 追评
					} else {
						sendComment(1, "");// 发送语音评论
					}
				} else {
					showCustomToast("语音太短，不能发送");
				}
				break;
			case HANDLER_WHAT_VOICE:
				// arg1 carries the current level, which updateDisplay_2 turns into one of six
				// volume icons.
				int db = msg.arg1;
				updateDisplay_2(db);
				break;
			case START_TO_RECORD:
				mHasSend = false;
				mRecordingLayout.setVisibility(View.VISIBLE);
				mRecordStartTime = System.currentTimeMillis();
				mIsRecordVoiceSuccess = true;
				// Cancels any pending timer from an earlier recording so it cannot cut the new one
				// short.
				mVoiceHandler.removeCallbacks(mMaxRecordRunnable);
				mVoiceHandler.postDelayed(mMaxRecordRunnable, 2 * 60 * 1000);
				break;
			// These cases only hide the overlay; sending depends only on CAN_SEND_VOICE.
			case STOP_TO_RECORD:// 普通按下和滑出区域都停止语音记录
				mRecordingLayout.setVisibility(View.GONE);
				break;
			case FASTTOUCH_TO_STOP:
				mRecordingLayout.setVisibility(View.GONE);
				break;
			case RECORD_ERROR:
				mRecordingLayout.setVisibility(View.GONE);
				showCustomToast("录音失败");
				mIsRecordVoiceSuccess = false;
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.signle_comment_act);
		// Extras must be read before initTitle, which shows the stock name. initView must run
		// before onResume, which uses mSendHelper.
		getDataFromIntent();
		initVariable();
		initTitle();
		initView();
	}

	private void initView() {
		mLoadingDialog = new LoadingDialog(this);
		mRecordingLayout = (LinearLayout) findViewById(R.id.layout_recording);
		mIvVolumn = (ImageView) findViewById(R.id.iv_voice_recording);
		this.mSendHelper = new SendMsgHelper(findViewById(R.id.layout_send),
				this);
		mNoCommentView = (TextView) findViewById(R.id.view_no_comment);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_comment_interactive);
		mPullToRefreshListView.setOnRefreshListener(this);
		mListView = mPullToRefreshListView.getRefreshableView();

		// The adapter starts empty and is filled by refreshData once the first page arrives.
		mAdapter = new NewCommentAdapter(SignleCommentActivity.this,
				new ArrayList<Comment>(), 1);
		mListView.setAdapter(mAdapter);

	}

	private void initTitle() {
		setBarBackListener(this);
		setBarTitle(mstockName);
	}

	private void initVariable() {
		mVoiceRecordRunnabel = new VocieRecordRunnable(mVoiceHandler);
	}

	private void getDataFromIntent() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			mstockNo = getIntent().getStringExtra("stockno");
			mstockName = getIntent().getStringExtra("stockname");
		}
	}

	@Override
	protected void onStart() {
		// The WeChat API is created on every start and unregistered in onStop. The share dialog
		// depends on it for the installed check and for sharing.
		mWeixinAPI = WXAPIFactory.createWXAPI(this,
				"YOUR_WEIXIN_APP_ID", true);
		mWeixinAPI.registerApp("YOUR_WEIXIN_APP_ID");
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Row events are handled only while the page is in the foreground; onPause unregisters the
		// matching registration.
		EventBus.getDefault().register(this);
		mSendHelper.hideFeedBackInfo();
		// Coming back to the page, for example from the send page, drops any follow-up that was in
		// progress.
		mIsFeedback = false;
		mCommentid = -1;// 初始化评论id
		// After a 500 ms delay the cursor is reset and the first page is reloaded, so the list
		// refreshes on every resume.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mMinid = 0; // 重置minid
				loadComments();
			}
		}, 500);
		super.onResume();
	}

	@Override
	protected void onPause() {
		EventBus.getDefault().unregister(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		mWeixinAPI.unregisterApp();
		super.onStop();
	}

	public void onEvent(EventHandle event) {
		// pos indexes the adapter, and each branch looks up that row's Comment.
		int pos = event.getPos();
		switch (event.getType()) {
		case EventHandle.TYPE_ZAN:// 点赞
			requestZan(pos, mAdapter.getItem(pos));// 请求赞服务器
			break;
		case EventHandle.TYPE_HANDLE:// 处理选择操作
			showHandleDialog(mAdapter.getItem(pos));
			break;
		case EventHandle.TYPE_CHAT_TALK:// 点击对话
			showChat(mAdapter.getItem(pos));
			break;
		case EventHandle.TYPE_PLAY_VOCIE:
			// 播放语音
			playVocie(mAdapter.getItem(pos));
			break;
		case EventHandle.TYPE_FEEDBACK:
			// 追评
			feedback(mAdapter.getItem(pos).getCommentid(), mAdapter.getItem(pos)
					.getAuthor());
			break;
		default:
			break;
		}
	}

	/**
	 * 请求服务器获取评论数据，mMinid为0时加载第一页
	 */
	private void loadComments() {
		// isNetType returning 0 is treated as no network. The refresh header is closed so a pull
		// gesture does not stay spinning.
		if (Util.isNetType(this) == 0) {
			showCustomToast("当前网络不可用，请检查");
			mPullToRefreshListView.onRefreshComplete();
		} else {
			// Skips showing the dialog again if a previous request already left it visible.
			if (!mLoadingDialog.isShowing()) {
				showLoading();
			}

			List<AParameter> parameters = new ArrayList<AParameter>();
			parameters.add(new AParameter("stockno", mstockNo));
			// pageid carries the mMinid cursor, while filterby and reasonid are always sent as
			// "0".
			parameters.add(new AParameter("pageid", "" + mMinid));
			parameters.add(new AParameter("pagesize", "" + mPageSize));
			parameters.add(new AParameter("filterby", "0"));
			parameters.add(new AParameter("reasonid", "0"));

			Request<JSONObject> request = RequestUtil.createRequest(this,
					"/AbnormalStocks/ViewCommentsAboutOneAbnormalStock",
					parameters, commnetListener(), error());
			RequestManager.addRequest(request, "");
		}
	}

	/**
	 * 获取评论成功
	 * 
	 * @return
	 */
	private Response.Listener<JSONObject> commnetListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				dismissLoading();
				final CommentEntity commentEntity = new CommentEntity();
				mPullToRefreshListView.onRefreshComplete();

				try {
					// If parsing fails on the first page, the empty view is shown. On later pages
					// nothing changes and the cursor stays put, so the next pull-up asks for the
					// same page again.
					if (commentEntity.paser(json)) {
						List<Comment> datas = commentEntity.getComments();
						// 根据是否为初次加载来执行相应的操作
						if (mMinid == 0) {
							if (datas.size() > 0) {
								refreshData(true, datas);
							} else {
								// An empty first page hides the list and shows the no-comment text
								// instead.
								showEmptyView(R.string.no_comment);
							}
						} else {
							refreshData(false, datas);
						}

						if (mMinid == 0) {
							// This check must come before the cursor is overwritten below, which
							// is why it is kept separate.
							mListView.scrollTo(0, 0);
						}

						// The cursor and the more-pages flag change only after a successful parse.
						mMinid = commentEntity.getNextpageid();
						mHasMore = commentEntity.getHasmore();
					} else {// 解析失败
						if (mMinid == 0)
							showEmptyView(R.string.no_comment);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
	}

	protected Response.ErrorListener error() {

		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The list, like and follow-up requests all share this listener. It closes both
				// the loading dialog and the refresh header and shows a generic error toast.
				System.out.println("ErrorListener error");
				dismissLoading();
				mPullToRefreshListView.onRefreshComplete();
				showCustomToast(R.string.handle_error);
			}
		};

	}

	/**
	 * 展示dialog
	 */
	@Override
	protected void showLoading() {
		// The dialog's animation is added just before each show.
		mLoadingDialog.addAnimation();
		mLoadingDialog.show();
	}

	/**
	 * 取消dialog
	 */
	protected void dismissLoading() {
		if (mLoadingDialog != null)
			mLoadingDialog.dismiss();
	}

	/**
	 * 用于显示无网络连接、服务器异常等状态的页面
	 * 
	 * @param strRes
	 *            提示文字资源id
	 */
	public void showEmptyView(int strRes) {
		mNoCommentView.setText(strRes);

		// The whole pull-to-refresh list is hidden and stays hidden until refreshData makes it
		// visible again.
		mPullToRefreshListView.setVisibility(View.GONE);
		mNoCommentView.setVisibility(View.VISIBLE);
	}

	/**
	 * 刷新数据列表
	 * 
	 * @param isRefresh
	 *            true为下拉刷新，false为上拉加载更多
	 */
	public void refreshData(boolean isRefresh, List<Comment> data) {
		// A null or empty page leaves the views unchanged, so an empty later page does not hide
		// comments already shown.
		if (data == null || data.size() <= 0)
			return;
		mListView.setVisibility(View.VISIBLE);
		mPullToRefreshListView.setVisibility(View.VISIBLE);
		mNoCommentView.setVisibility(View.GONE);
		mAdapter.refresh(isRefresh, data);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; initTitle routes the bar's back button here.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// Pull-down always resets the cursor, so the response takes the first-page path.
		mMinid = 0;// 初始化mminid为0
		loadComments();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		if (mHasMore == 1)
			loadComments();
		else {
			// The header opened by the gesture still has to be closed. Here that happens after 500
			// ms, together with the no-more-data tip.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mPullToRefreshListView.onRefreshComplete();
					showCustomToast(R.string.tip_no_data);
				}
			}, 500);
		}
	}

	/**
	 * 请求点赞
	 * 
	 * @param position
	 * @param comment
	 */
	public void requestZan(final int position, final Comment comment) {
		// A didlike value of 0 means the comment is not yet liked locally; any other value shows
		// the already-liked toast without contacting the server.
		if (comment.getDidlike() == 0) {
			if (Util.isNetType(this) == 0) {
				showCustomToast("当前网络不可用，请检查");
			} else {

				List<AParameter> parameters = new ArrayList<AParameter>();
				parameters.add(new AParameter("commentid", comment
						.getCommentid() + ""));

				Request<JSONObject> request = RequestUtil.createRequest(this,
						"/AbnormalStocks/GiveCommentALike", parameters,
						zanResponseListener(position, comment), error());
				// Like requests are added under the tag "zan", while the other requests in this
				// activity use "".
				RequestManager.addRequest(request, "zan");
			}
		} else {
			showCustomToast(R.string.has_do_like);
		}
	}

	/**
	 * 长按背景，显示处理对话框
	 */
	protected void showHandleDialog(final Comment comment) {
		// The dialog is kept in mDialog so that HandleItemClickListener can dismiss it.
		this.mDialog = DialogUtil.showHandleDialog(this,
				new HandleItemClickListener(comment));
	}

	/**
	 * 开始追评
	 * 
	 * @param commentid
	 *            追评对应的评论id
	 * @param autor
	 *            评论的用户名
	 */
	protected void feedback(int commentid, String autor) {
		// mCommentid and mIsFeedback decide what voice sending does and what the send page
		// receives. An empty author is replaced by a default label before being shown.
		mCommentid = commentid;
		mIsFeedback = true;
		if (TextUtils.isEmpty(autor))
			autor = "神秘人";
		mSendHelper.showFeedBackInfo(autor);
	}

	/**
	 * Binds one comment to the long-press menu. Positions 0 to 3 map to follow-up, WeChat moments,
	 * WeChat friend and Weibo.
	 */
	class HandleItemClickListener implements AdapterView.OnItemClickListener {
		private Comment comment;

		public HandleItemClickListener(Comment comment) {
			this.comment = comment;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The share text is the comment text followed by the shared_tag string. String.valueOf
			// turns a null text into "null".
			String strContent = new StringBuilder(String.valueOf(comment
					.getText())).append(getString(R.string.shared_tag))
					.toString();

			switch (position) {
			case 0:// 追评
				feedback(comment.getCommentid(), comment.getAuthor());
				break;
			case 1:// 分享到微信朋友圈
				if (mWeixinAPI.isWXAppInstalled()) {
					WeiXinShareUtil.share(SignleCommentActivity.this,
							mWeixinAPI, true, strContent);
				} else {
					showCustomToast(R.string.not_install_weixin);
				}
				break;
			case 2:// 分享到微信朋友
				if (mWeixinAPI.isWXAppInstalled()) {
					WeiXinShareUtil.share(SignleCommentActivity.this,
							mWeixinAPI, false, strContent);
				} else {
					showCustomToast(R.string.not_install_weixin);
				}
				break;
			case 3:// 分享到新浪微博
				sharedToSina(comment);
				break;
			default:
				break;
			}

			// The menu is closed after any choice, including positions outside 0 to 3.
			mDialog.dismiss();
		}

	}

	/**
	 * 分享到新浪微博
	 */
	private void sharedToSina(Comment comment) {
		// 直接发微博，判断是否已经获取新浪授权
		UserService mUserService = new UserService(this);
		String accessToken = mUserService.getSinaAccessToken();

		// With no stored Weibo token, the user is sent to the login screen instead of sharing.
		if (TextUtils.isEmpty(accessToken)) {// 尚未授权，提示授权
			Intent it = new Intent(this, WeiboLoginActivity.class);
			startActivityForResult(it, 0);
		} else {// 己授权，发微博
			String strContent = new StringBuilder(String.valueOf(comment
					.getText())).append(getString(R.string.shared_tag))
					.toString();
			// Opens a confirm dialog; SharedWeiboDialogListener posts only when the ok button is
			// pressed.
			mWeiboSharedDialog = DialogUtil.showWeiboSharedDialog(this,
					strContent, new SharedWeiboDialogListener(strContent));
		}
	}

	// 发送分享微博请求
	private void sendWeibo(String strContent) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			// The token is read again at send time. The post is text only, with visible set to
			// "0".
			params.put("access_token", new UserService(this)
					.getSinaAccessToken());
			params.put("status", strContent);
			params.put("visible", "0");

			ShareWeiboUtil.sharedWeiboNoPic(params,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String content) {
							showCustomToast(R.string.share_to_weibo_success);
						}
					}, sharedErrorListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected Response.ErrorListener sharedErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showCustomToast(R.string.share_fail);
			}
		};
	}

	class SharedWeiboDialogListener implements View.OnClickListener {

		private String strContent;

		public SharedWeiboDialogListener(String strContent) {
			this.strContent = strContent;
		}

		@Override
		public void onClick(View v) {
			// Any button closes the dialog, but only btn_ok_shared sends the post.
			mWeiboSharedDialog.dismiss();
			if (v.getId() == R.id.btn_ok_shared) {
				sendWeibo(strContent);
			}
		}

	}

	/**
	 * 获取点赞成功
	 * 
	 * @return
	 */
	private Response.Listener<JSONObject> zanResponseListener(
			final int position, final Comment comment) {

		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				try {
					String status = StatusJsonUtils.getStatusCode(json
							.getString("status"));
					// On "001" the same Comment object is updated in place, for example likecount
					// 4 becomes 5 and didlike becomes 1. Only that row is refreshed, not the whole
					// list.
					if (status.equals("001")) {
						comment.setDidlike(1);
						comment.setLikecount(comment.getLikecount() + 1);
						refreshDataForOne(position, comment);
					} else if (status.equals("008")) {// 已赞
						showCustomToast(R.string.has_do_like);
					} else {
						showCustomToast(R.string.handle_error);
					}

				} catch (Exception e) {
					// Any missing status or exception while reading the reply shows the generic
					// error toast.
					showCustomToast(R.string.handle_error);
				}
			}
		};
	}

	/**
	 * 刷新某一条数据
	 * 
	 * @param position
	 * @param comment
	 */
	protected void refreshDataForOne(int position, Comment comment) {
		mAdapter.refresh(position, comment);
	}

	/**
	 * 跳转对话页面
	 * 
	 * @param comment
	 */
	protected void showChat(Comment comment) {
		Intent it = new Intent(this, ChatActivity.class);
		// ChatActivity receives only the comment id.
		it.putExtra("commentid", comment.getCommentid());
		startActivity(it);
	}

	/**
	 * 播放声音
	 * 
	 * @param comment
	 */
	protected void playVocie(Comment comment) {
		// Playback receives the comment's voice field exactly as the server returned it.
		VoicePlay.play(comment.getVoice());
	}

	/**
	 * These are the what values that mVoiceHandler switches on.
	 */
	private final static int HANDLER_WHAT_VOICE = 51;
	private static final int RECORD_ERROR = 68;// 录音失败
	private static final int START_TO_RECORD = 69;// 开始录制语音
	private static final int STOP_TO_RECORD = 70;// 停止语音录制
	private static final int FASTTOUCH_TO_STOP = 71;// 点击停止语音录制
	private static final int CAN_SEND_VOICE = 85;// 可以发送语音

	/**
	 * 发送语音，分两种情况：1、没有滑动到区域外，直接调用发送语音方法；2、滑动到区域外取消发送语音，直接调用发送停止语音录制方法即可
	 * 由于启动录音需要时间，故可以发送语音的标志必须放在录音停止方法中，在各个发送语音口分别判断时长
	 */
	private void sendVoice() {
		// Later calls in the same recording do nothing until START_TO_RECORD clears the flag.
		if (!mHasSend) {
			mHasSend = true;

			mRecordingLayout.setVisibility(View.GONE);
			// The end time is stamped and the recorder stopped only if recording started.
			// Otherwise the earlier start and end times stay as they were.
			if (mIsRecordVoiceSuccess) {
				mRecordEndTime = System.currentTimeMillis();
				mVoiceRecordRunnabel.stop();
			}
		}
	}

	// 根据分贝显示音量图片
	private void updateDisplay_2(int db) {
		// The level is bucketed in steps of 10: below 40 gives icon 0, 40 to 49 gives icon 1, and
		// 80 or more gives icon 5. For example, 63 shows icon_voice_3.
		if (db < 40) {
			mIvVolumn.setImageResource(R.drawable.icon_voice_0);
		} else if (db >= 40 && db < 50) {
			mIvVolumn.setImageResource(R.drawable.icon_voice_1);
		} else if (db >= 50 && db < 60) {
			mIvVolumn.setImageResource(R.drawable.icon_voice_2);
		} else if (db >= 60 && db < 70) {
			mIvVolumn.setImageResource(R.drawable.icon_voice_3);
		} else if (db >= 70 && db < 80) {
			mIvVolumn.setImageResource(R.drawable.icon_voice_4);
		} else {
			mIvVolumn.setImageResource(R.drawable.icon_voice_5);
		}
	}

	/**
	 * 点击发送按钮
	 * 
	 * @param type
	 *            0为文字评论，1为语音评论
	 * @param comment
	 *            评论内容
	 */

	protected void sendComment(int type, String comment) {

		if (Util.isNetType(this) == 0) {
			showCustomToast("当前网络不可用，请检查");
		} else {
			showLoading();

			// 声音评论
			String commentImages = "", voice = "";
			long voiceLength = 0;
			// Text comments get no length or empty check on this path, unlike follow-ups.
			if (type == 0) {
			} else {
				try {
					// If encoding fails, voice stays "" but voicelength is still sent.
					voice = BitmapUtil.amrToString(mAmrFilePath);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("语音转换失败");
				}
				// For example, a start at 10000 and an end at 13500 send voicelength 3500.
				voiceLength = mRecordEndTime - mRecordStartTime;
			}

			List<AParameter> parameters = new ArrayList<AParameter>();
			parameters.add(new AParameter("onabnormalpoint", "0"));
			parameters.add(new AParameter("abnormalid", mAbnormalid + ""));
			parameters.add(new AParameter("stockno", mstockNo));
			parameters.add(new AParameter("comment.mediatype",
					String.valueOf(type)));
			parameters.add(new AParameter("comment.text", comment));
			parameters.add(new AParameter("comment.images", commentImages));
			parameters.add(new AParameter("comment.voice", voice));
			parameters.add(new AParameter("comment.voicelength", ""
					+ voiceLength));
			parameters.add(new AParameter("reasonid", mReasonId + ""));

			Request<JSONObject> request = RequestUtil.createRequest(this,
					"/AbnormalStocks/CommentOneStock", parameters,
					sendCommentLisener(), new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// Only ServerError shows a toast; every other Volley error just closes
							// the loading dialog.
							dismissLoading();
							if (error instanceof NetworkError) {
							} else if (error instanceof ServerError) {
								showCustomToast("连接到服务器失败");
							} else if (error instanceof AuthFailureError) {
							} else if (error instanceof ParseError) {
							} else if (error instanceof NoConnectionError) {
							} else if (error instanceof TimeoutError) {
							}
						}
					});

			RequestManager.addRequest(request, "");
		}
	}

	/**
	 * 评论成功
	 * 
	 * @return
	 */
	protected Response.Listener<JSONObject> sendCommentLisener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				dismissLoading();

				try {
					String status = StatusJsonUtils.getStatusCode(json
							.getString("status"));
					// A successful post reloads the list from the first page so the new comment
					// appears.
					if (status.equals("001")) {
						showCustomToast("评论成功");
						onRefreshDataAfterCommit();
					} else {

						showCustomToast("评论失败");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 评论成功后刷新数据
	 */
	protected void onRefreshDataAfterCommit() {
		// 重新拉取列表数据
		mMinid = 0;// 初始化milid为0
		loadComments();
	}

	@Override
	public void onSendMsg(String msg) {

	}

	@Override
	public void onGetPic() {

	}

	@Override
	public void onTakePic() {

	}

	@Override
	public void onShowKeyBoard(boolean shown, EditText et) {

	}

	@Override
	public void onVoiceDown() {
		// The flag is false while the button is pressed; onVoiceUp sets it back to true.
		mVoiceRecordRunnabel.setIsFastTouch(false);
		// Recording starts only when external storage is mounted, since the AMR path lives there.
		// Otherwise the failure flag stops sendVoice from stopping the recorder.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Each press starts a new thread that runs the same runnable instance.
			new Thread(mVoiceRecordRunnabel).start();
		} else {
			showCustomToast("sd卡不存在，无法录音");
			mIsRecordVoiceSuccess = false;
		}
	}

	@Override
	public void onVoiceUp() {
		mVoiceRecordRunnabel.setIsFastTouch(true);
		sendVoice();
	}

	@Override
	public void onDelFeedback() {
	}

	@Override
	public void gotoSendPointCommentPage() {
		// The send page gets the stock, the current follow-up id and flag, and the fixed values
		// reasonid -1, type 1 and operatestate -1.
		Intent intent = new Intent(this, SendCommentActivity.class);
		intent.putExtra("stockno", mstockNo);
		intent.putExtra("abnormalid", mAbnormalid);
		intent.putExtra("commentid", mCommentid);
		intent.putExtra("stockname", mstockName);
		intent.putExtra("reasonid", -1);
		intent.putExtra("type", 1);
		intent.putExtra("operatestate", -1);
		intent.putExtra("mIsFeedback", mIsFeedback);
		startActivity(intent);
	}

	/**
	 * 发送追评
	 * 
	 * @param type
	 *            0为文字评论，1为语音评论
	 * @param comment
	 *            评论内容
	 */
	private void sendFeedbackComment(int type, String comment) {
		if (Util.isNetType(this) == 0) {
			showCustomToast("当前网络不可用，请检查");
		} else {
			showLoading();

			// 声音评论
			String commentImages = "", voice = "";
			long voiceLength = 0;
			// Text follow-ups must be non-empty and at most 500 characters; longer or empty input
			// is rejected with a toast before any request is built.
			if (type == 0) {// 文字
				if (TextUtils.isEmpty(comment)) {
					showCustomToast("内容不能为空");
					return;
				} else if (comment.length() > 500) {
					showCustomToast("只能输入500个字");
					return;
				}
			} else {// 语音
				try {
					voice = BitmapUtil.amrToString(mAmrFilePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				voiceLength = mRecordEndTime - mRecordStartTime;
			}

			List<AParameter> parameters = new ArrayList<AParameter>();
			// Only the target comment id and the content fields are sent; stock and reason ids are
			// not.
			parameters.add(new AParameter("commentid", mCommentid + ""));
			parameters.add(new AParameter("comment.mediatype",
					String.valueOf(type)));
			parameters.add(new AParameter("comment.text", comment));
			parameters.add(new AParameter("comment.images", commentImages));
			parameters.add(new AParameter("comment.voice", voice));
			parameters.add(new AParameter("comment.voicelength", ""
					+ voiceLength));

			Request<JSONObject> request = RequestUtil.createRequest(this,
					"/AbnormalStocks/ExtendComment", parameters,
					sendFeedbackCommentLisener(), error());
			RequestManager.addRequest(request, "");
		}
	}

	private Response.Listener<JSONObject> sendFeedbackCommentLisener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				dismissLoading();
				try {
					String status = StatusJsonUtils.getStatusCode(json
							.getString("status"));
					// A successful follow-up clears the follow-up state, hides its banner and
					// empties the input, then reloads the first page.
					if (status.equals("001")) {
						showCustomToast("评论成功");
						mCommentid = -1;
						mSendHelper.hideFeedBackInfo();
						mSendHelper.clearInput();
						mIsFeedback = false;

						onRefreshDataAfterCommit();
					} else {
						showCustomToast("评论失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
}
