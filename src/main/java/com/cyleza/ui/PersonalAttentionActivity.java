/*
 * Loads one user's list page by page from /User/attentionlist and appends the rows to the list the
 * adapter was built with. onCreate reads the intent extras, wires the RecyclerView and sends the
 * first request. The scroll listener sends each later request, and only when the last row is
 * visible, hasmore is positive and no request is in flight. Each successful response parses the
 * rows, moves pageindex on, passes hasmore to the adapter and shows or hides the empty-data text.
 * onDestroy ends requests under the same TAG the requests were built with.
 */
package com.cyleza.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.adapter.PersonalAttentionAdapter;
import com.cyleza.data.StockFriendBean;
import com.cyleza.http.AParameter;
import com.cyleza.http.ApiResponseInterface;
import com.cyleza.http.HttpManagerTan;
import com.cyleza.http.OkHttpRequestManager;
import com.cyleza.http.OkHttpRequestUtil;
import com.cyleza.utils.Util;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 某个用户的关注列表（type "0"）或粉丝列表（type "1"），分页加载，滑到底部加载下一页。
 */
public class PersonalAttentionActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Used both as the request tag in getOkHttpRequest and in endRequest in onDestroy, so the two
	 * must stay the same value.
	 */
	private static final String TAG = PersonalAttentionActivity.class.getName();
	private String userid;
	private String type;
	/**
	 * One-based; it only moves on after a successful page, so a failed request asks for the same
	 * page again on the next scroll.
	 */
	private int pageindex = 1;
	/**
	 * Stays 0 until the first response arrives, which keeps the scroll listener from asking for
	 * page 2 before page 1 is in.
	 */
	private int hasmore;
	/**
	 * Set before each request and cleared in both callbacks, so repeated onScrolled events don't
	 * send the same page twice.
	 */
	private boolean isLoading;
	/**
	 * The same instance goes to the adapter, and rows appended here reach the screen through
	 * notifyDataSetChanged.
	 */
	private List<StockFriendBean> list = new ArrayList<StockFriendBean>();
	private PersonalAttentionAdapter adapter;
	private LinearLayoutManager layoutManager;
	private TextView noData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_attention_activity);
		userid = getIntent().getStringExtra("userid");
		type = getIntent().getStringExtra("type");
		setBarTitle(getIntent().getStringExtra("alias"));
		setBarBackListener(this);
		noData = (TextView) findViewById(R.id.tv_attention_no_data);
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_personal_attention);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new PersonalAttentionAdapter(this, list);
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// 最后一行露出且还有下一页时加载
				if (hasmore > 0 && !isLoading
						&& layoutManager.findLastVisibleItemPosition() == list.size() - 1) {
					requestData();
				}
			}
		});
		// The loading dialog is shown for the first page only; each callback dismisses it anyway.
		showLoading();
		requestData();
	}

	private void requestData() {
		// With no network, isLoading is never set, so a later scroll can try again.
		if (Util.isNetType(this) == 0) {
			dimissLoading();
			showCustomToast("当前网络不可用，请检查");
			return;
		}
		isLoading = true;
		List<AParameter> parameters = new ArrayList<AParameter>();
		parameters.add(new AParameter("userid", userid));
		parameters.add(new AParameter("type", type));
		parameters.add(new AParameter("pageindex", pageindex + ""));
		parameters.add(new AParameter("pagesize", "15"));
		Request request = OkHttpRequestUtil.getOkHttpRequest(this, parameters,
				"/User/attentionlist", TAG);
		OkHttpRequestManager.addRequest(request, new ApiResponseInterface() {

			@Override
			public void onResponse(JSONObject json) {
				// Cleared before any parsing, so a null or unparsable response still lets the next
				// scroll retry.
				isLoading = false;
				dimissLoading();
				if (json == null) {
					return;
				}
				try {
					String status = json.getString("status");
					// Statuses are matched by suffix. For "002", hasmore becomes 0 and paging
					// stops. For any other status, pageindex and hasmore keep their values, but
					// the adapter and the empty text are still refreshed.
					if (status.endsWith("001")) {
						hasmore = json.getInt("hasmore");
						JSONArray array = json.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							StockFriendBean bean = new StockFriendBean();
							// A missing field throws JSONException, which leaves the loop at that
							// row and skips the pageindex step, the adapter update and the
							// empty-text update.
							bean.setUserid(obj.getInt("userid"));
							bean.setAlias(obj.getString("alias"));
							bean.setUserimg(obj.getString("userimg"));
							bean.setIsbigv(obj.getInt("isbigv"));
							bean.setCommentcount(obj.getInt("commentcount"));
							list.add(bean);
						}
						// For example, after page 1 arrives with 15 rows, pageindex becomes 2 for
						// the next scroll.
						pageindex++;
					} else if (status.endsWith("002")) {
						hasmore = 0;
					}
					adapter.setHasmore(hasmore);
					adapter.notifyDataSetChanged();
					noData.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Request request) {
				// If the very first request fails, hasmore is still 0, so scrolling will not
				// retry.
				isLoading = false;
				dimissLoading();
				showCustomToast("网络异常");
			}
		});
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

	@Override
	protected void onDestroy() {
		HttpManagerTan.getHttpManagerTan().endRequest(TAG);
		super.onDestroy();
	}
}
