/*
 * Shows the installed app version, a stored newer version and two description texts, and lets the
 * user start an update check. The texts first come from cached preferences in initview. onResume
 * then requests fresh descriptions each time the page comes back to the foreground, and the
 * response listener both caches them and writes them to the same two views. Requests carry TAG so
 * that onStop can cancel them, which keeps late responses away from a stopped page. The update
 * button checks connectivity before asking the update agent, whose listener maps each status to a
 * dialog or a toast.
 */
package com.cyleza.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleza.R;
import com.cyleza.http.RequestManager;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.utils.LogUtils;
import com.cyleza.utils.PreferencesUtil;
import com.cyleza.utils.Util;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * statement page
 */
public class StatementActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Serves both as the log tag and as the request tag that onStop cancels.
	 */
	private static final String TAG = StatementActivity.class.getSimpleName();
	private TextView mTextVer ;
	private TextView mTextNewVer ;
	private LinearLayout mButUpdate;
	private TextView mLayout ;
	private TextView mExplain ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statement_activity_layout);
		setTitleInfo();
		initview();
	}

	@Override
	protected void  onResume() {
		super.onResume();
		// Requesting here rather than in onCreate refreshes the descriptions every time the page
		// resumes, including after returning from another screen.
		requestData();
	}

	/**
	 * 设置标题
	 */
	private void setTitleInfo() {
		showBackBtn();
		setBarTitle(getString(R.string.statement_1));
		setTitleBackgroundColor(getResources().getColor(R.color.bg_color));
		setTitleTxtColor(getResources().getColor(R.color.th_color));
		setBackBtnIco(R.drawable.back_icon);
		setBarBackListener(this);
	}

	/**
	 * 赋值
	 * 
	 */
	private void setTextData() {
		// Both values are written only by the response listener; before any successful response
		// they are empty and the placeholder text is shown.
		String versiondesc = PreferencesUtil.getString(this,"versiondesc");
		String appdesc = PreferencesUtil.getString(this,"appdesc");
		
		if (!TextUtils.isEmpty(versiondesc)) {
			mLayout.setText(versiondesc);
		} else {
			mLayout.setText("暂无内容");
		}

		if (!TextUtils.isEmpty(appdesc)) {
			mExplain.setText(appdesc);
		} else {
			mExplain.setText("暂无内容");
		}
	}
	
	/**
	 * 初始化
	 */
	private void initview() {
		mTextVer = (TextView) findViewById(R.id.text_ver);
		mTextNewVer = (TextView) findViewById(R.id.text_new_ver);
		mButUpdate = (LinearLayout) findViewById(R.id.but_update);
		mButUpdate.setOnClickListener(this);
		// Prefixes the installed version name with "V", so a version name of 1.2.0 shows as
		// "V1.2.0".
		mTextVer.setText("V"+Util.getVersionName(this));
		// The "version" preference defaults to ""; when it is absent, the newer-version label
		// falls back to the installed version and both labels match.
		String newVer = PreferencesUtil.getString(this, "version", "");
		if(!newVer.equals("")){
			mTextNewVer.setText("V"+newVer);
		}else{
			mTextNewVer.setText("V"+ Util.getVersionName(this));
		}
		// These two views must be bound before setTextData runs, since it writes into them.
		mLayout = (TextView) findViewById(R.id.text_layout);
		mExplain = (TextView) findViewById(R.id.text_explain);
		setTextData();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.but_update: {
			// A network type of 0 takes the no-network branch; any other value goes on with the
			// check.
			int typeNet = Util.isNetType(this);
			if (typeNet != 0) {
				// 非WIFI下也检查更新
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				// 不自动弹出更新对话框
				UmengUpdateAgent.setUpdateAutoPopup(false);
				// 设置监听器
				UmengUpdateAgent
						.setUpdateListener(new UmengUpdateListener() {
							@Override
							public void onUpdateReturned(int updateStatus,
									UpdateResponse updateInfo) {
								switch (updateStatus) {
								case 0: // has update
									UmengUpdateAgent.showUpdateDialog(
											StatementActivity.this,
											updateInfo);
									LogUtils.d(TAG, "当前版本号："+updateInfo.version);
									break;
								case 1: // has no update

									showCustomToast("已是最新版");
									break;
								case 2: // none wifi
									showCustomToast("当前没有wifi状态");
									break;
								case 3: // time out
									showCustomToast("连接超时");
									break;
								default:
									break;
								}
							}
						});
				// The settings and listener above are applied before this call, so the check
				// reports back to this page instead of popping up its own dialog.
				UmengUpdateAgent.update(StatementActivity.this);
			} else {
				showCustomToast(R.string.NET_NOT_TEXT);
			}
		}
		
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onStop() {
		// Cancelling before super.onStop keeps a late response from writing to the views after the
		// page has stopped.
		RequestManager.cancelAll(TAG);
		super.onStop();
	}

	Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			try {
				// All three keys are read before the status test, so a response missing any of
				// them throws JSONException and leaves both views and the cache unchanged.
				String status = response.getString("status");
				String versiondesc = response.getString("versiondesc");
				String appdesc = response.getString("appdesc");
				// Only a status ending in "001" updates anything; any other status is ignored
				// without a message.
				if (status.endsWith("001")) {
					if (!TextUtils.isEmpty(versiondesc)) {
						PreferencesUtil.putString(StatementActivity.this,
								"versiondesc", versiondesc);
						mLayout.setText(versiondesc);
					} else {
						// Caching the placeholder means setTextData shows the same text on the
						// next launch.
						PreferencesUtil.putString(StatementActivity.this,
								"versiondesc", "暂无内容");
						mLayout.setText("暂无内容");
					}
					if (!TextUtils.isEmpty(appdesc)) {
						PreferencesUtil.putString(StatementActivity.this,
								"appdesc", appdesc);
						mExplain.setText(appdesc);
					} else {
						PreferencesUtil.putString(StatementActivity.this,
								"appdesc", "暂无内容");
						mExplain.setText("暂无内容");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private void requestData() {
		if (Util.isNetType(this) == 0) {
			showCustomToast("当前网络不可用，请检查");
		} else {
			StockRequest req = RequestUtil.createRequest(this, "/system/versiondesc", new ArrayList(), listener, error());
			RequestManager.addRequest(req, TAG);
		}
	}

	/**
	 * Returns a listener that ignores failures, so the cached texts stay on screen when the
	 * request fails.
	 */
	protected Response.ErrorListener error() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
	}

}
