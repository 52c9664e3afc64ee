/*
 * Sends feedback text with apptype 1. The send button rejects empty text or more than 500
 * characters before requestData posts it. The shared listener parses the reply into StockResponse
 * and, on success, closes the screen with RESULT_OK.
 */
package com.cyleza.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.cyleza.R;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.http.StockResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: FeedBackActivity
 * @Description: 意见反馈
 *
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	/* 反馈内容编辑框 */
	private EditText content;

	/**
	 * doSubtractRequestNumber runs first on every reply. A parse error is only printed, and isSucc
	 * on the unparsed object then picks the toast.
	 */
	Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject json) {
			StockResponse data = new StockResponse();
			doSubtractRequestNumber();
			try {
				data.paser(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (data != null && data.isSucc()) {
				showCustomToast("提交成功，我们将尽快跟进");

				setResult(RESULT_OK);
				finish();
			} else {
				showCustomToast("发送失败！");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.feed_back_activity);
		setBarTitle("反馈");
		content = (EditText) findViewById(R.id.feed_content);
		
		setBarBackListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.feed_send:// 发布
			String content1 = content.getText().toString();
			if (TextUtils.isEmpty(content1)) {
				showCustomToast("内容不能为空！");
			} else if (content1.length() > 500) {
				showCustomToast("超出字数限制！");
			} else {
				requestData(content1);
			}
			break;
		}
	}

	private void requestData(String content) {
		List<AParameter> parameter = new ArrayList<AParameter>();
		parameter.add(new AParameter("content", content));
		parameter.add(new AParameter("apptype", String.valueOf(1)));
		StockRequest req = RequestUtil.createRequest(this, "/user/feedback",parameter, listener,errorListener());
		// The loading dialog appears only when executeRequest reports that the request went out.
		if(executeRequest(req)){
			showLoading();
		}
	}
}
