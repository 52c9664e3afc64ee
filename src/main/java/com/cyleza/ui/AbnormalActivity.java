/*
 * Shows the reason details of an abnormal item: it marks the shared base screen with TYPE_REASON,
 * reads the intent extras, builds the title and requests data for mId. The reply arrives in
 * onResponse, which parses it into mLogicDetail and, on success, fills a remark label and a list.
 */
package com.cyleza.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.adapter.PreliminaryAdapter;
import com.cyleza.widget.NoScrollListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class AbnormalActivity extends LogicDetailBaseActivity implements View.OnClickListener {
	private TextView mTvBack;
	private TextView mTvRemark;
	private ListView mListView;
	private PreliminaryAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abnormal);
		mType=TYPE_REASON;
		getDataFromIntent();
		initTitle();
		init();
		getData(mId);
	}
	private void init(){
		mTvRemark=(TextView)findViewById(R.id.tv_remark_abnormal);
		mTvBack=(TextView)findViewById(R.id.tv_title_back);
		mTvBack.setText(mTitleBack);
		mTvBack.setOnClickListener(this);
		mListView=(NoScrollListView)findViewById(R.id.lv_content_abnormal);
		// The adapter starts empty and is refilled only by update, after a successful parse.
		mAdapter=new PreliminaryAdapter(this,new ArrayList<>());
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_back:
			finish();
			break;
		default:break;
		}
	}
	@Override
	public void onResponse(JSONObject json) {
		super.onResponse(json);
		try {
			// Any exception from parsing or from reading the status is caught and printed, so a
			// bad reply leaves the views unchanged.
			mLogicDetail.paser(json);
			if(mLogicDetail.isSucc())
				update();
			else if(mLogicDetail.getStatus().endsWith("002")){
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void update(){
		mTvRemark.setText(mLogicDetail.getRemark());
		mAdapter.reflesh(mLogicDetail.getContents());
	}
	
}
