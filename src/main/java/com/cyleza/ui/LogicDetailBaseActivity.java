/*
 * Base screen for a stock's logic detail. Subclasses read the launching Intent with
 * getDataFromIntent, fill the title bar with initTitle, then call getData. getData posts the id,
 * type, stock number and is007 to /AbnormalStocks/logicdetail, with this activity as the listener.
 * onCreate only creates an empty LogicDetail in mLogicDetail, and onResponse here does nothing but
 * lower the pending request count.
 */
package com.cyleza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.Response;
import com.cyleza.R;
import com.cyleza.data.LogicDetail;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LogicDetailBaseActivity extends BaseActivity implements
		Response.Listener<JSONObject> {

	/**
	 * Sent as the type parameter in getData. It holds one of the three constants below, and stays
	 * TYPE_REASON unless a subclass changes it before the request.
	 */
	protected int mType = TYPE_REASON;
	protected static final int TYPE_REASON = 1;
	protected static final int TYPE_PRIMARY = 2;
	protected static final int TYPE_FOLLOW = 3;
	protected String mTitleBack;
	protected String mStockNo;
	protected String mStockName;
	
	protected int mAbnormalid;
	protected String mAbnormalMsg;
	
	private TextView mTvTitleStockNo;
	private TextView mTvTitleStockName;

	protected String mYuqi;
	protected String mBackground;  // 用于显示在分享的文字中
	
	protected int mId;
	protected LogicDetail mLogicDetail;
	protected String mStrSharedContent;
	protected int mIs007;
	
	@Override
	public void onResponse(JSONObject obj) {
		doSubtractRequestNumber();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLogicDetail = new LogicDetail();
	}
	
	protected void getDataFromIntent(){
		Intent it = getIntent();
		// Defaults when an extra is absent: id -1, abnormalid 0, is007 1. Missing string extras
		// come back as null.
		mId = it.getIntExtra("id", -1);
		mStockNo = it.getStringExtra("stockno");
		mStockName = it.getStringExtra("stockname");
		mAbnormalid = it.getIntExtra("abnormalid", 0);
		mAbnormalMsg = it.getStringExtra("abnormalmsg");
		mYuqi = it.getStringExtra("yuqi");
		mTitleBack = it.getStringExtra("title");
		
		mBackground = it.getStringExtra("background");
		// The share text joins the stock name and background once, when the Intent is read, so a
		// later change to mBackground does not update it.
		mStrSharedContent  = mStockName+"： "+ mBackground+"--以上来自好股007股票调研APP";
		
		mIs007 = it.getIntExtra("is007", 1);
	}
	
	protected void initTitle(){
		// Needs the layout already set, or the views are not found. Needs getDataFromIntent
		// already called, or the title shows no stock number or name.
		mTvTitleStockNo = (TextView)findViewById(R.id.tv_stockno_title);
		mTvTitleStockName = (TextView)findViewById(R.id.tv_stocknanme_title);
		
		mTvTitleStockNo.setText(mStockNo);
		mTvTitleStockName.setText(mStockName);
	}
	
	protected void getData(int id) {
		List<AParameter> parameters = new ArrayList<AParameter>();
		parameters.add(new AParameter("id", id + ""));
		parameters.add(new AParameter("type", mType + ""));
		parameters.add(new AParameter("stockno", mStockNo));
		parameters.add(new AParameter("is007", mIs007 + ""));
		StockRequest req = RequestUtil
				.createRequest(this, "/AbnormalStocks/logicdetail",
						parameters, this, errorListener());
		// The loading dialog appears only when executeRequest accepts the request.
		if (executeRequest(req)) {
			showLoading();
		}
	}
}
