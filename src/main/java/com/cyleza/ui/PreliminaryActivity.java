/*
 * Shows the preliminary inference detail for one abnormal move, type 2 in the base class's mType.
 * init fetches the detail with the inherited getData. onResponse parses it into mLogicDetail and
 * shows the agree and disagree counts and the content list. The vote buttons post to
 * "/abnormalstocks/agreeabnormal" with type 1 to agree or 0 to disagree, and only until the parsed
 * detail says a vote exists. Share buttons route through this activity's onClick to Weibo or
 * WeChat. The WeChat API is created and registered in onStart and unregistered in onStop.
 */
package com.cyleza.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.cyleza.R;
import com.cyleza.adapter.PreliminaryAdapter;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.shared.ShareUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 初步推论的界面
 * 
 */
public class PreliminaryActivity extends LogicDetailBaseActivity implements
		View.OnClickListener {

	private TextView mTvBack, mTvZan, mTvFandui;

	private ListView mListView;

	private PreliminaryAdapter mAdapter;
	private Dialog mShareDialog, mShareToWeiDialog;
	public IWXAPI mWeixinAPI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preliminary);
		// mType is set before the base-class intent and title calls run.
		mType = 2;
		getDataFromIntent();

		initTitle();
		init();

	}

	private void init() {
		mTvZan = (TextView) findViewById(R.id.tv_zancount_preliminary);
		mTvFandui = (TextView) findViewById(R.id.tv_fanduicount_preliminary);

		findViewById(R.id.layout_zan_preliminary).setOnClickListener(this);
		findViewById(R.id.layout_fandui_preliminary).setOnClickListener(this);
		findViewById(R.id.ib_share_title).setOnClickListener(this);
		
		mTvBack = (TextView) findViewById(R.id.tv_title_back);
		mTvBack.setText(mTitleBack);
		mTvBack.setOnClickListener(this);
		
		mListView = (ListView) findViewById(R.id.lv_content_tuilun);
		mAdapter = new PreliminaryAdapter(this, new ArrayList<>());
		mListView.setAdapter(mAdapter);

		// The request goes out last, after the views and adapter exist, so updateData has
		// something to fill when the response arrives.
		getData(mAbnormalid);

	}

	@Override
	public void onResponse(JSONObject obj) {
		// The base handler runs first; any parse or update exception is caught and printed,
		// leaving the screen as it was.
		super.onResponse(obj);
		try {
			mLogicDetail.paser(obj);
			if (mLogicDetail.isSucc()) {
				updateData();
			} else {
				if (mLogicDetail.getStatus().endsWith("002")) {

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateData() {
		// The StringBuilder only turns the count into text.
		mTvZan.setText(new StringBuilder(String.valueOf(
				mLogicDetail.getAgreecount())).toString());
		mTvFandui.setText(new StringBuilder(String.valueOf(
				mLogicDetail.getDisagreecount())).toString());

		mAdapter.reflesh(mLogicDetail.getContents());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_back:
			finish();
			break;
		case R.id.ib_share_title:
			// This activity is passed as the click listener, so the dialog's buttons come back to
			// the share and shared cases below. The first tap builds the dialog, and later taps
			// show the cached one again.
			if (mShareDialog == null) {
				mShareDialog = ShareUtil.showShareDialog(this, this);
			}else{
				mShareDialog.show();
			}
			break;
		case R.id.layout_zan_preliminary:
			zan(mAbnormalid, 1);
			break;
		case R.id.layout_fandui_preliminary:
			zan(mAbnormalid, 0);
			break;
		case R.id.tv_share_to_weibo:
			// These ids belong to the share dialog, so mShareDialog was set by the time they can
			// be clicked.
			mShareDialog.dismiss();
			// The Weibo text joins the abnormal message and the expectation with a full-width
			// comma.
			mShareToWeiDialog = ShareUtil.showWeiboSharedDialog(this, mAbnormalMsg + "，"+mYuqi, mStrSharedContent, this);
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
			if (mShareToWeiDialog != null) {
				mShareToWeiDialog.dismiss();
			}
			break;
		case R.id.btn_ok_shared:
			if (mShareToWeiDialog != null) {
				mShareToWeiDialog.dismiss();
				ShareUtil.sendWeibo(this, mStrSharedContent);
			}
			break;
		default:
			break;
		}
	}

	private void zan(int id, int type) {
		// One vote per detail: once hasvote is set, from the server or by updateZan, both buttons
		// only show a message.
		if (mLogicDetail.isHasvote()) {
			showCustomToast(R.string.has_do_vote);
		} else {
			List<AParameter> parameters = new ArrayList<AParameter>();
			parameters.add(new AParameter("abnormalid", new StringBuilder(
					String.valueOf(id)).toString()));
			parameters.add(new AParameter("type", new StringBuilder(String
					.valueOf(type)).toString()));

			StockRequest req = RequestUtil.createRequest(this,
					"/abnormalstocks/agreeabnormal", parameters,
					zanResponse(type), errorListener());
			// If the request is not sent, nothing is shown and the vote is not recorded.
			if (executeRequest(req)) {
				showLoading();
			}
		}
	}

	private Response.Listener<JSONObject> zanResponse(final int type) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				doSubtractRequestNumber();
				try {
					// A status ending in "001" counts as success; type is captured so the right
					// counter is bumped.
					if (json.getString("status").endsWith("001")) {
						updateZan(type);
					} else {
						showCustomToast(R.string.handle_error);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * The count shown is the parsed count plus one, without fetching again: an agree count of 12
	 * shows "13". mLogicDetail's counts themselves are not changed.
	 */
	private void updateZan(int type) {
		mLogicDetail.setHasvote(true);
		if (type == 0) {
			mTvFandui.setText("" + (mLogicDetail.getDisagreecount() + 1));
		} else {
			mTvZan.setText(""
					+ (mLogicDetail.getAgreecount() + 1));
		}
	}
	
	@Override
	public void onStart() {
		// The API is created and registered before super.onStart, and unregistered in onStop, so a
		// new instance is made on each start.
		mWeixinAPI = WXAPIFactory.createWXAPI(this,
				"YOUR_WEIXIN_APP_ID", true);
		mWeixinAPI.registerApp("YOUR_WEIXIN_APP_ID");
		super.onStart();
	}
	
	@Override
	public void onStop() {
		mWeixinAPI.unregisterApp();
		super.onStop();
	}
}
