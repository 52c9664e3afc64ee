/*
 * Shows two text fields for the item named by the "abnormalid" extra. onCreate sets the title bar,
 * reads the extra, then loadData checks the network, shows a loading dialog and sends the id to
 * the server. The reply fills textView1 from detailMemo and textView2 from explain.
 */
package com.cyleza.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleza.R;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ExplainActivity
 * @Description: 研究背景
 *
 */
public class ExplainActivity extends BaseActivity implements View.OnClickListener {

	private int abnormalid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; requesting one
		// afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.explain_act);

		setTitleInfo();
		getDataFromTop();
		initView();
	}

	/**
	 * 设置标题栏
	 */
	private void setTitleInfo() {
		setBarTitle("研究背景");
		setBarBackListener(this);
	}

	/**
	 * 获取上个Activity中的传递参数
	 */
	private void getDataFromTop() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing key gives 0, and a missing bundle also leaves the field at its default of
			// 0.
			abnormalid = bundle.getInt("abnormalid", 0);
		}
	}

	private void initView() {
		loadData(abnormalid);
	}

	private void loadData(int abnormalId) {

		// When Util.isNetType returns 0, loading stops here with a toast, before any dialog
		// appears.
		if (Util.isNetType(this) == 0) {
			showCustomToast("当前网络不可用，请检查");
			return;
		}
		showLoading();

		List<AParameter> prams = new ArrayList<AParameter>();
		prams.add(new AParameter("abnormalid", String
				.valueOf(abnormalId)));
		StockRequest req = RequestUtil.createRequest(this,
				"/AbnormalStocks/ViewBackgroundOfAbnormalPoint", prams, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						if (mLoadingDialog != null) {
							dimissLoading();
						}
						try {
							((TextView) findViewById(R.id.textView1)).setText(json.getString("detailMemo"));
							((TextView) findViewById(R.id.textView2)).setText(json.getString("explain"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The dialog is dismissed only for a non-null error.
						if (error != null) {
							if (mLoadingDialog != null) {
								dimissLoading();
							}
						}
					}
				});
		executeRequest2(req);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

}
