/*
 * Shows a follow-up page for an abnormal item. After the inherited setup and a getData request,
 * onResponse parses the reply into mLogicDetail, and update fills a remark, a content list and a
 * question list. Depending on whether a comment already exists, the page offers either a button to
 * write one or a button to read comments, and each opens another screen with the item's ids.
 * Sharing goes through a reusable dialog to Weibo or WeChat, with the WeChat API registered in
 * onStart and unregistered in onStop. Data is reloaded on every resume after the first.
 */
package com.cyleza.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.adapter.PreliminaryAdapter;
import com.cyleza.adapter.FollowUpQuestionAdapter;
import com.cyleza.data.LogicDetailQuestions;
import com.cyleza.shared.ShareUtil;
import com.cyleza.ui.interactive.InteractiveDiscActivity;
import com.cyleza.ui.interactive.SendCommentActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FollowUpPathActivity extends LogicDetailBaseActivity implements
		View.OnClickListener {
	private View mViewSend;
	private View mViewSeeComment;
	private TextView mTvBack;
	private TextView mTvRemark;
	private ListView mListView;
	private PreliminaryAdapter mAdapter;
	private ListView mLvQuestion;
	private FollowUpQuestionAdapter mQuestionAdapter;

	/**
	 * Created anew on every onStart and used by the WeChat share cases in onClick.
	 */
	public IWXAPI mWeixinAPI;
	private Dialog mShareToWeiDialog;// 微博分享的时候需要的dialog。
	private Dialog mShareDialog;

	/**
	 * Stays false until the first onResume, so the request sent from onCreate is not repeated.
	 * Later resumes, such as coming back from the comment screens, fetch the data again.
	 */
	private boolean mIsNeedToReload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_up);
		mType = TYPE_FOLLOW;
		getDataFromIntent();
		initTitle();
		init();
		getData(mId);
	}

	private void init() {
		findViewById(R.id.ib_share_title).setOnClickListener(this);
		mViewSend = findViewById(R.id.layout_send_followup);
		mViewSend.setOnClickListener(this);
		mViewSeeComment = findViewById(R.id.btn_view_content_followup);
		mViewSeeComment.setOnClickListener(this);
		mTvBack = (TextView) findViewById(R.id.tv_title_back);
		mTvBack.setText(mTitleBack);
		mTvBack.setOnClickListener(this);
		mTvRemark = (TextView) findViewById(R.id.tv_remark2_followup);
		mListView = (ListView) findViewById(R.id.lv_content_followup);
		mAdapter = new PreliminaryAdapter(this, new ArrayList<>());
		mListView.setAdapter(mAdapter);

		mLvQuestion = (ListView) findViewById(R.id.lv_question_followup);
		mQuestionAdapter = new FollowUpQuestionAdapter(this,
				new ArrayList<LogicDetailQuestions>());
		mLvQuestion.setAdapter(mQuestionAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_back:
			finish();
			break;
		case R.id.btn_view_content_followup:
			gotoComments();
			break;
		case R.id.layout_send_followup:
			gotoComment();
			break;
		case R.id.ib_share_title:
			// The share dialog is built once and then reused. The activity is passed in as its
			// click listener, which is why the share option cases are handled in this same switch.
			if (mShareDialog == null) {
				mShareDialog = ShareUtil.showShareDialog(this, this);
			} else {
				mShareDialog.show();
			}
			break;
		case R.id.tv_share_to_weibo:
			mShareDialog.dismiss();
			// The Weibo path opens a second confirm dialog whose text joins mAbnormalMsg and mYuqi
			// with a full-width comma. Nothing is sent until btn_ok_shared is clicked.
			mShareToWeiDialog = ShareUtil.showWeiboSharedDialog(this,mAbnormalMsg + "，" + mYuqi, mStrSharedContent, this);
			break;
		case R.id.tv_share_to_weixin:
			mShareDialog.dismiss();
			ShareUtil.shareToWeixin(this, mWeixinAPI, mStrSharedContent);
			break;
		case R.id.tv_share_to_friend:
			mShareDialog.dismiss();
			ShareUtil.shareToFriend(this, mWeixinAPI, mStrSharedContent);
			break;
		case R.id.btn_cancle_shared:
			if (mShareToWeiDialog != null)
				mShareToWeiDialog.dismiss();
			break;
		case R.id.btn_ok_shared:
			// Cancel and OK both dismiss the Weibo dialog, but only OK sends mStrSharedContent.
			if (mShareToWeiDialog != null){
				mShareToWeiDialog.dismiss();
				ShareUtil.sendWeibo(this, mStrSharedContent);
			}
			break;
		default:break;
		}
	}

	@Override
	public void onResponse(JSONObject json) {
		super.onResponse(json);
		try {
			mLogicDetail.paser(json);
			if (mLogicDetail.isSucc())
				update();
			else if (mLogicDetail.getStatus().endsWith("002")) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void update() {
		mTvRemark.setText(mLogicDetail.getRemark());
		mAdapter.reflesh(mLogicDetail.getContents());
		mQuestionAdapter.reflesh(mLogicDetail.getQuestions());

		// Exactly one of the two buttons is visible: send when no comment exists yet, and view
		// comments otherwise.
		if (mLogicDetail.isHascomment()) {
			mViewSend.setVisibility(View.GONE);
			mViewSeeComment.setVisibility(View.VISIBLE);
		} else {
			mViewSend.setVisibility(View.VISIBLE);
			mViewSeeComment.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		// The API is created and registered before super.onStart, and onStop unregisters it, so it
		// is registered only while the screen is started.
		mWeixinAPI = WXAPIFactory.createWXAPI(this,"YOUR_WEIXIN_APP_ID", true);
		mWeixinAPI.registerApp("YOUR_WEIXIN_APP_ID");
		super.onStart();
	}

	@Override
	public void onStop() {
		mWeixinAPI.unregisterApp();
		super.onStop();
	}

	/**
	 * 去发表评论
	 */
	private void gotoComment() {
		// 拼接留给提示
		List<LogicDetailQuestions> temp = mQuestionAdapter.getData();
		// Joins each question's toString with no separator; for example, questions A and B give
		// AB, and an empty list gives an empty string.
		String questionsText = "";
		for (int i = 0; i < temp.size(); i++) {
			questionsText += temp.get(i).toString();
		}
		// 直接进入到发表评论界面。
		Intent it = new Intent();
		it.putExtra("abnormalid", mAbnormalid);
		it.putExtra("stockno", mStockNo);
		it.putExtra("commentid", -1);
		it.putExtra("stockname", mStockName);
		it.putExtra("type", 6);
		it.putExtra("questions", questionsText);
		it.setClass(this, SendCommentActivity.class);
		this.startActivity(it);
	}

	private void gotoComments() {
		// Passes only the abnormal id and stock number, whereas gotoComment also sends the stock
		// name, type and question text.
		Intent it = new Intent();
		it.putExtra("abnormalid", mAbnormalid);
		it.putExtra("stockno", mStockNo);
		it.setClass(this, InteractiveDiscActivity.class);
		startActivity(it);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mIsNeedToReload)
			getData(mId);// 返回本界面时重新加载数据
		mIsNeedToReload = true;
	}

}
