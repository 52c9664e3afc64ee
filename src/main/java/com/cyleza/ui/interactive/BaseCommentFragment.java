/*
 * Supplies the shared behaviour for comment list fragments: posting text, voice and picture
 * comments, replying to one comment, liking, and sharing a comment's text, with empty hooks such
 * as onRefreshDataAfterCommit, refreshDataForOne and showDialogSelectStockNo left for subclasses.
 * Input arrives through the OnSendMsgListener callbacks. Text goes straight to sendComment or
 * sendFeedbackComment, pictures go through the gallery or camera and then SendCommentActivity, and
 * voice is recorded on a background thread by VocieRecordRunnable, which reports back through
 * mVoiceHandler. The mCommentid and mIsFeedback pair decides whether a post is a reply or a new
 * comment on the stock; feedback sets both, and a successful reply or the fragment being hidden
 * clears them. mSendHelper, mWeixinAPI, mRecordingLayout and mIvVolumn are not assigned here, so a
 * subclass must set them before the callbacks that use them run.
 */
package com.cyleza.ui.interactive;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.cyleza.R;
import com.cyleza.data.UserService;
import com.cyleza.data.analyse.Comment;
import com.cyleza.fragment.BaseFragment;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestManager;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.shared.ShareWeiboUtil;
import com.cyleza.shared.WeiXinShareUtil;
import com.cyleza.shared.WeiboLoginActivity;
import com.cyleza.utils.BitmapUtil;
import com.cyleza.utils.DialogUtil;
import com.cyleza.utils.IntentUtil;
import com.cyleza.utils.StatusJsonUtils;
import com.cyleza.utils.voice.VocieRecordRunnable;
import com.cyleza.utils.voice.VoicePlay;
import com.cyleza.widget.sendmsg.OnSendMsgListener;
import com.cyleza.widget.sendmsg.SendMsgHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseCommentFragment extends BaseFragment implements OnSendMsgListener {

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; SEND_COMMENT marks
	 * the return from SendCommentActivity.
	 */
	private final static int PHOTO_REQUEST_GALLERY = 1;// 打开图片库获取图片
	private final static int CAMERA_REQUEST_GALLERY = 2;// 拍照获取图片
	private static final int SEND_COMMENT = 3;
	/**
	 * Tag under which comment requests are queued in RequestManager; it is static, so every
	 * instance shares one value.
	 */
	public static String REQUEST_TAG = "";
	public int mAbnormalid;
	public String mStockno;
	public Dialog mDialog;// 评论操作的dialog
	public Dialog mWeiboSharedDialog;// 提示分享到微博的dialog
	public SendMsgHelper mSendHelper;
	public IWXAPI mWeixinAPI;
	/**
	 * Message codes handled by mVoiceHandler; for HANDLER_WHAT_VOICE, arg1 carries the level
	 * passed to updateDisplay.
	 */
	private static final int HANDLER_WHAT_VOICE = 51;// 音量改变切换图片
	private static final int RECORD_ERROR = 68;// 录音发生错误
	private static final int START_TO_RECORD = 69;// 按住录音开始录音 显示图标和背景
	private static final int STOP_TO_RECORD = 70;// 发送完成录音并停止录音
	private static final int FASTTOUCH_TO_STOP = 71;// 快速触屏停止录音
	private static final int CAN_SEND_VOICE = 85;// 可以发送语音
	/**
	 * Fixed path under external storage that BitmapUtil.amrToString reads when a voice comment is
	 * sent.
	 */
	private String mAmrFilePath = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator
			+ "cyleza"
			+ File.separator
			+ "voice"
			+ File.separator + "voice.amr";// 本地录音文件地址
	public VocieRecordRunnable mVoiceRecordRunnabel;// 录音线程
	public LinearLayout mRecordingLayout; // 正在录音的界面提示
	/**
	 * -1 means there is no reply target; sendComment treats -1 together with an empty mStockno as
	 * a case where a stock must be chosen first.
	 */
	public int mCommentid = -1;// 要回复的评论id 和 Feedback方法成对使用
	/**
	 * True while the input is in reply mode; onSendMsg and the CAN_SEND_VOICE branch use it to
	 * choose sendFeedbackComment over sendComment.
	 */
	private boolean mIsFeedback = false;
	public ImageView mIvVolumn; // 麦的图标
	public int mPageSize = 10;
	public int mMinid = 0;
	public int mHasMore = 1;
	/**
	 * Cleared when there is no SD card or recording fails, so sendVoice neither stamps an end time
	 * nor stops the recorder; START_TO_RECORD sets it back to true.
	 */
	public boolean mIsRecordVoiceSuccess = true;
	/**
	 * Makes sendVoice run once per recording even though both the button release and the
	 * two-minute timer call it; START_TO_RECORD resets it.
	 */
	public boolean mHasSend = false;
	public int mReasonId;
	/**
	 * Wall-clock bounds of the current recording; their difference is sent as comment.voicelength
	 * and checked against the one-second minimum.
	 */
	private long mRecordEndTime = 0;// 录制结束的时间
	private long mRecordStartTime = 0;
	/**
	 * File returned by IntentUtil.gotoTakePic; onActivityResult forwards it only when it exists
	 * with non-zero length.
	 */
	public File mTakPicFile;// 拍照记录照片文件

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The runnable is given mVoiceHandler so recording events come back through it; the one
		// instance is started on a new Thread for each recording.
		mVoiceRecordRunnabel = new VocieRecordRunnable(mVoiceHandler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// A hidden page drops any pending reply target, so text typed after returning is posted as
		// a new comment.
		if (!isVisibleToUser) {
			// 不可见时清除回复状态
			resetCommentIdAndFeedBack();
		}
	}

	@Override
	public void onSendMsg(String msg) {
		// Empty text and text over 500 characters are rejected with a toast; otherwise mIsFeedback
		// picks a reply or a new comment, both sent as type 0 (text).
		if (!TextUtils.isEmpty(msg)) {
			if (msg.length() > 500) {
				showCustomToast(R.string.max_input_error);
			} else if (mIsFeedback) {
				sendFeedbackComment(0, msg);
			} else {
				sendComment(0, msg);
			}
		} else {
			showCustomToast(R.string.none_input_error);
		}
	}

	@Override
	public void onShowKeyBoard(boolean isShow, EditText edittext) {

	}

	@Override
	public void onGetPic() {
		mSendHelper.hideLayoutGetPic();
		// The picked image comes back in onActivityResult under PHOTO_REQUEST_GALLERY.
		IntentUtil.gotoGarrey(this, PHOTO_REQUEST_GALLERY);
	}

	@Override
	public void onTakePic() {
		mSendHelper.hideLayoutGetPic();// 隐藏获取图片的界面
		// The returned file is kept because the camera result is judged by that file's size, not
		// by the returned Intent.
		mTakPicFile = IntentUtil.gotoTakePic(this,CAMERA_REQUEST_GALLERY);//调用系统相机去拍照
	}

	@Override
	public void onVoiceDown() {
		// Clears the fast-touch flag for the new press; recording starts only when external
		// storage is mounted, since the voice file lives there.
		mVoiceRecordRunnabel.setIsFastTouch(false);
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// 有sd卡存在, 开始录音
			new Thread(mVoiceRecordRunnabel).start();
		} else {
			showCustomToast("sd\u5361\u4e0d\u5b58\u5728\uff0c\u65e0\u6cd5\u5f55\u97f3");
			// Marks the attempt as failed, so the following onVoiceUp neither times nor stops a
			// recording that never started.
			mIsRecordVoiceSuccess = false;
		}
	}
	@Override
	public void onVoiceUp() {
		// Flags the release for the runnable, then sendVoice stamps the end time and stops the
		// recording.
		mVoiceRecordRunnabel.setIsFastTouch(true);
		sendVoice();
	}
	@Override
	public void onDelFeedback() {
		// Leaves reply mode only; mCommentid keeps its value until the next feedback or reset.
		mIsFeedback = false;
	}
	
	// 回复指定评论
	private void sendFeedbackComment(final int type, String comment) {
		// Posts to /AbnormalStocks/ExtendComment with mCommentid as the reply target. Type 0 is
		// text; any other type sends the recorded file encoded by BitmapUtil.amrToString, together
		// with its duration. Nothing is sent when the network check fails.
		if (checkNetWork()) {
			showLoading();
			String commentImages = "";
			String voice = "";
			long voiceLength = 0;
			if (type == 0) {
				if (TextUtils.isEmpty(comment)) {
					showCustomToast("\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
					return;
				} else if (comment.length() > 500) {
					showCustomToast("\u53ea\u80fd\u8f93\u5165500\u4e2a\u5b57");
					return;
				}
			} else {
				// If encoding fails, the voice field stays empty and the request is still sent.
				try {
					voice = BitmapUtil.amrToString(mAmrFilePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Example: a start of 10000 ms and an end of 13500 ms give a voicelength of 3500
				// ms.
				voiceLength = mRecordEndTime - mRecordStartTime;
			}
			List<AParameter> parameters = new ArrayList<AParameter>();
			parameters.add(new AParameter("commentid", mCommentid + ""));
			parameters.add(new AParameter("comment.mediatype", type + ""));
			parameters.add(new AParameter("comment.text", comment));
			parameters.add(new AParameter("comment.images", commentImages));
			parameters.add(new AParameter("comment.voice", voice));
			parameters.add(new AParameter("comment.voicelength", voiceLength
					+ ""));
			StockRequest req = RequestUtil.createRequest(mContext,
					"/AbnormalStocks/ExtendComment", parameters,
					sendFeedbackCommentLisener(), error());
			// The request is queued under the shared tag; failures go to error(), which dismisses
			// the loading indicator.
			RequestManager.addRequest(req, REQUEST_TAG);
		}

	}

	private Response.Listener<JSONObject> sendFeedbackCommentLisener() {

		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				dismissLoading();
				try {
					// Status is normalised by StatusJsonUtils, and only "001" counts as success.
					String status = StatusJsonUtils.getStatusCode(json
							.getString("status"));
					if (status.equals("001")) {
						showCustomToast("\u8bc4\u8bba\u6210\u529f");
						// On success the reply target, reply banner and input are cleared before
						// the subclass refresh, so the next post is a new comment.
						mCommentid=-1;
						mSendHelper.hideFeedBackInfo();
						mSendHelper.clearInput();
						mIsFeedback = false;
						onRefreshDataAfterCommit();
					} else {
						showCustomToast("\u8bc4\u8bba\u5931\u8d25");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	// 此方法留给子类继承实现
	protected void onRefreshDataAfterCommit() {
		
	}

	/**
	 * Called by sendComment when neither a stock nor a reply target is set; the base does nothing,
	 * so without an override such a post is dropped.
	 */
	protected void showDialogSelectStockNo() {
		//留给子类实现
	}

	/** 发布评论。type=0为文字评论，type=1为语音评论 */
	protected void sendComment(int type, String strContent) {
		// mStockno must be non-null here; an empty stock with no reply target goes to
		// showDialogSelectStockNo instead of being posted.
		if (mStockno.equals("") && mCommentid == -1) {
			showDialogSelectStockNo();
		} else if (checkNetWork()) {
			showLoading();
			String commentImages = "";
			String voice = "";
			long voiceLength = 0;
			// Any non-zero type is treated as voice: the file is encoded and its duration computed
			// the same way as in sendFeedbackComment.
			if (type != 0) {
				try {
					voice = BitmapUtil.amrToString(mAmrFilePath);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("\u8bed\u97f3\u8f6c\u6362\u5931\u8d25");
				}
				voiceLength = mRecordEndTime - mRecordStartTime;
			}
			List<AParameter> parameters = new ArrayList<AParameter>();
			// Unlike a reply, a new comment carries the stock, the abnormal record id and
			// mReasonId, and onabnormalpoint is always "0" from here.
			parameters.add(new AParameter("onabnormalpoint", "0"));
			parameters.add(new AParameter("abnormalid", mAbnormalid + ""));
			parameters.add(new AParameter("stockno", mStockno));
			parameters.add(new AParameter("comment.mediatype", type + ""));
			parameters.add(new AParameter("comment.text", strContent));
			parameters.add(new AParameter("comment.images", commentImages));
			parameters.add(new AParameter("comment.voice", voice));
			parameters.add(new AParameter("comment.voicelength", voiceLength
					+ ""));
			parameters.add(new AParameter("reasonid", mReasonId + ""));
			showLoading();
			// The success listener comes from sendCommentLisener, which subclasses override to
			// handle the result.
			StockRequest req = RequestUtil.createRequest(mContext,
					"/AbnormalStocks/CommentOneStock", parameters,
					sendCommentLisener(), error());
			RequestManager.addRequest(req, REQUEST_TAG);
		}
	}

	protected Response.Listener<JSONObject> sendCommentLisener() {
		dismissLoading();
		return null;
	}

	protected Response.ErrorListener error() {
		// Every error dismisses the loading indicator; only a ServerError shows a message, and the
		// other kinds are silent.
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoading();
				if (error instanceof NetworkError) {

				} else if (error instanceof ServerError) {
					showCustomToast("\u8fde\u63a5\u5230\u670d\u52a1\u5668\u5931\u8d25");
				} else if (error instanceof AuthFailureError) {
				} else if (error instanceof ParseError) {
				} else if (error instanceof NoConnectionError) {
				} else if (error instanceof TimeoutError) {
				}
				;
			}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery and camera results both open SendCommentActivity with the picture, the current
		// input text and the stock, abnormal and reply ids, so the picture comment is finished
		// there.
		switch (requestCode) {
		case PHOTO_REQUEST_GALLERY:
			// A cancelled gallery pick returns no Intent or no Uri and is ignored.
			if (data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					Intent it = new Intent(mContext, SendCommentActivity.class);
					it.setData(uri);
					it.putExtra("comment", mSendHelper.getInputMsg());
					it.putExtra("stockno", mStockno);
					it.putExtra("abnormalid", mAbnormalid);
					it.putExtra("commentid", mCommentid);
					startActivityForResult(it, SEND_COMMENT);
				}
			}
			break;
		case CAMERA_REQUEST_GALLERY:
			// 拍照返回
			if (mTakPicFile != null && mTakPicFile.length() > 0) {
				Intent it = new Intent(mContext, SendCommentActivity.class);
				it.setData(Uri.fromFile(mTakPicFile));
				it.putExtra("comment", mSendHelper.getInputMsg());
				it.putExtra("stockno", mStockno);
				it.putExtra("abnormalid", mAbnormalid);
				it.putExtra("commentid", mCommentid);
				startActivityForResult(it, SEND_COMMENT);
			}
			break;
		case SEND_COMMENT:
			// Returning from SendCommentActivity clears the input and reply mode whatever its
			// result code, then lets the subclass reload.
			mSendHelper.clearInput();
			mSendHelper.hideFeedBackInfo();
			mIsFeedback = false;
			refreshDataAfterSubmitComment();
			break;
		}
		// 授权成功提示
		if (resultCode == 2) {
			showCustomToast(R.string.auth_success);
		}
	}

	protected void refreshDataAfterSubmitComment() {

	}

	/* 单独处理赞的逻辑 */
	public void requestZan(final int position, final Comment comment) {
		// A comment already liked (didlike not 0) is refused locally without a request; like
		// requests are queued under their own "zan" tag.
		if (comment.getDidlike() == 0) {
			if (checkNetWork()) {
				List<AParameter> parameters = new ArrayList<AParameter>();
				parameters.add(new AParameter("commentid", comment
						.getCommentid() + ""));
				StockRequest req = RequestUtil.createRequest(mContext,
						"/AbnormalStocks/GiveCommentALike", parameters,
						zanResponseListener(position, comment), error());
				RequestManager.addRequest(req, "zan");
			}
		} else {
			showCustomToast(R.string.has_do_like);
		}
	}

	private Response.Listener<JSONObject> zanResponseListener(final int position,
			final Comment comment) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				try {
					String status = StatusJsonUtils.getStatusCode(json
							.getString("status"));
					if (status.equals("001")) { // 成功
						// On success the Comment is updated in place, e.g. a likecount of 7
						// becomes 8, and only that row is redrawn through refreshDataForOne.
						comment.setDidlike(1);
						comment.setLikecount(comment.getLikecount() + 1);
						refreshDataForOne(position, comment);
					} else if (status.equals("008")) {
						showCustomToast(R.string.has_do_like);
					} else {
						showCustomToast(R.string.handle_error);
					}
				} catch (Exception e) {
					// Any failure to read the response shows the generic error.
					showCustomToast(R.string.handle_error);
				}
			}
		};
	}

	protected void refreshDataForOne(int position, Comment comment) {

	}

	/**
	 * 弹出当前分享的对话框
	 */
	protected void showHandleDialog(Comment comment) {
		// The dialog is kept in mDialog so the item listener can dismiss it after a choice.
		mDialog = DialogUtil.showHandleDialog(mContext, new HandleItemClickListener(comment));
	}

	/**
	 * Binds one Comment to the action dialog so the chosen row acts on it; the shared text is the
	 * comment text plus the shared_tag string.
	 */
	class HandleItemClickListener implements AdapterView.OnItemClickListener {

		private Comment comment;

		public HandleItemClickListener(Comment comment) {
			this.comment = comment;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String strContent = comment.getText() + getString(R.string.shared_tag);

			switch (position) {
			case 0:// 回复
				feedback(comment.getCommentid(), comment.getAuthor());
				break;
			case 1:// 朋友圈
				// Both WeChat shares first check that the app is installed; the break skips the
				// share but still reaches mDialog.dismiss.
				if(!mWeixinAPI.isWXAppInstalled()){
					showCustomToast(R.string.not_install_weixin);
					break;
				}
				WeiXinShareUtil.share(mContext, mWeixinAPI, true,strContent);
				break;
			case 2:// 好友
				if(!mWeixinAPI.isWXAppInstalled()){
					showCustomToast(R.string.not_install_weixin);
					break;
				}
				WeiXinShareUtil.share(mContext, mWeixinAPI, false, strContent);
				break;
			case 3:// 微博
				sharedToSina(comment);
				break;
			}
			mDialog.dismiss();
		}
	}

	/** 回复指定评论 */
	protected void feedback(int commentid, String autor) {
		// Stores the target and switches to reply mode; an empty author is replaced by a fixed
		// label before the banner is shown.
		mCommentid = commentid;
		mIsFeedback = true;
		if (TextUtils.isEmpty(autor)) {
			autor = "\u795e\u79d8\u4eba";
		}
		mSendHelper.showFeedBackInfo(autor);
	}

	/** 分享到新浪微博 */
	private void sharedToSina(Comment comment) {
		// Without a stored access token the user is sent to WeiboLoginActivity with request code 0
		// instead of sharing; with one, a confirm dialog shows the text first.
		String token = UserService.newInstance(mContext).getSinaAccessToken();
		if (TextUtils.isEmpty(token)) {
			Intent it = new Intent(mContext, WeiboLoginActivity.class);
			startActivityForResult(it, 0);
		} else {
			String sharedTo = comment.getText() + getString(R.string.shared_tag);
			mWeiboSharedDialog = DialogUtil.showWeiboSharedDialog(mContext,
					sharedTo, new SharedWeiboDialogListener(sharedTo));
		}
	}
	
	class SharedWeiboDialogListener implements View.OnClickListener {

		private String strContent;

		public SharedWeiboDialogListener(String strContent) {
			this.strContent = strContent;
		}

		@Override
		public void onClick(View v) {
			// Any click dismisses the dialog, and only btn_ok_shared posts, so every other button
			// acts as cancel.
			mWeiboSharedDialog.dismiss();
			switch (v.getId()) {
			case R.id.btn_ok_shared:
				sendWeibo(strContent);
				break;
			}
		}
	}
	
	/** 分享内容到新浪微博 */
	private void sendWeibo(String strContent) {
		try {
			// Posts text only, through ShareWeiboUtil.sharedWeiboNoPic; the token is read again
			// from a new UserService.
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token",new UserService(mContext).getSinaAccessToken());
			params.put("status", strContent);
			params.put("visible", "0");
			ShareWeiboUtil.sharedWeiboNoPic(params, responseListener(), sharedErrorListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private Response.Listener responseListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String content) {
					// Any response body counts as success; the content is not inspected.
					showCustomToast(R.string.share_to_weibo_success);
			}
		};
	}

	protected Response.ErrorListener sharedErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showCustomToast(R.string.share_fail);
			}
		};
	}

	/**
	 * Maps the level to six icons in steps of 10: below 40 gives icon 0 and 80 or more gives icon
	 * 5, so 63, for example, falls in 60 to 69 and shows icon_voice_3.
	 */
	private void updateDisplay(int signalEMA) {
		if (signalEMA < 40) {
			mIvVolumn.setImageResource(R.drawable.icon_voice_0);
		} else if (signalEMA >= 40 && signalEMA < 50) {
			mIvVolumn.setImageResource(R.drawable.icon_voice_1);
		} else if (signalEMA >= 50 && signalEMA < 60) {
			mIvVolumn.setImageResource(R.drawable.icon_voice_2);
		} else if (signalEMA >= 60 && signalEMA < 70) {
			mIvVolumn.setImageResource(R.drawable.icon_voice_3);
		} else if (signalEMA >= 70 && signalEMA < 80) {
			mIvVolumn.setImageResource(R.drawable.icon_voice_4);
		} else {
			mIvVolumn.setImageResource(R.drawable.icon_voice_5);
		}
	}

	private void sendVoice() {
		// The end time is stamped before stop() so the duration check in CAN_SEND_VOICE can use
		// it; when recording failed, only the layout is hidden.
		if (!mHasSend) {
			mHasSend = true;
			mRecordingLayout.setVisibility(View.GONE);
			if (mIsRecordVoiceSuccess) {
				mRecordEndTime = System.currentTimeMillis();
				mVoiceRecordRunnabel.stop();
			}
		}
	}

	/** 查看这条评论的对话 */
	protected void showChat(Comment comment) {
		// The chat screen receives only the comment id.
		Intent it = new Intent(mContext, ChatActivity.class);
		it.putExtra("commentid", comment.getCommentid());
		startActivity(it);
	}

	protected void playVocie(Comment comment) {
		VoicePlay.play(comment.getVoice());
	}

	/**
	 * Posted when recording starts, so that after two minutes it causes the same stop as releasing
	 * the button.
	 */
	private final Runnable mMaxRecordRunnable = new Runnable() {
		@Override
		public void run() {
			sendVoice();
		}
	};

	/**
	 * Bound to the looper of the thread that creates the fragment, normally the main thread, so
	 * the view changes below run there rather than on the recording thread.
	 */
	private Handler mVoiceHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FASTTOUCH_TO_STOP:
				mRecordingLayout.setVisibility(View.GONE);
				break;
			case HANDLER_WHAT_VOICE:
				int db = msg.arg1;
				updateDisplay(db);
				break;
			case RECORD_ERROR:
				mRecordingLayout.setVisibility(View.GONE);
				showCustomToast("\u5f55\u97f3\u5931\u8d25");
				mIsRecordVoiceSuccess = false;
				break;
			case START_TO_RECORD:
				mHasSend = false;
				mRecordingLayout.setVisibility(View.VISIBLE);
				mRecordStartTime = System.currentTimeMillis();
				mIsRecordVoiceSuccess = true;
				// 录音最长两分钟，到时自动发送
				mVoiceHandler.removeCallbacks(mMaxRecordRunnable);
				mVoiceHandler.postDelayed(mMaxRecordRunnable, 120000);
				break;
			case STOP_TO_RECORD:
				mRecordingLayout.setVisibility(View.GONE);
				break;
			case CAN_SEND_VOICE:
				// Recordings of 1000 ms or less are rejected; for example, a start of 5000 and an
				// end of 5800 give 800 and only show a toast.
				if ((mRecordEndTime - mRecordStartTime) > 1000) {
					if (mIsFeedback) {
						sendFeedbackComment(1, "");
					} else {
						sendComment(1, "");
					}
				} else {
					showCustomToast("\u8bed\u97f3\u592a\u77ed\uff0c\u4e0d\u80fd\u53d1\u9001");
				}
			}
		};
	};

	public void setVoiceFocus(boolean isFocus){
		// Null-checked because this may be called before onCreate has created the runnable.
		if (mVoiceRecordRunnabel != null) {
			mVoiceRecordRunnabel.setFocus(isFocus);
		}
	}

	public void gotoSendPointCommentPage() {

	}

	protected void refreshFragmentData() {
	}
	
	protected void resetCommentIdAndFeedBack() {
		// Null-checked because this runs from setUserVisibleHint, possibly before a subclass has
		// set mSendHelper.
		if (mSendHelper != null) {
			mSendHelper.hideFeedBackInfo();
		}
		mCommentid = -1;
		mIsFeedback = false;
	}
	
	protected void distableAutoScrollToBottom(ScrollView mScrollView) {
		// Lets the ScrollView take focus ahead of its children and take it again on each touch;
		// returning false leaves the touch to normal scrolling.
		mScrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
		mScrollView.setFocusable(true); 
		mScrollView.setFocusableInTouchMode(true); 
		
		mScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.requestFocusFromTouch();
				return false;
			}
		});
	}
	
	
}
