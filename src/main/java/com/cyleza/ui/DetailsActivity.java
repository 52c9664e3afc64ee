/*
 * Shows a title and a body text for one item fetched from the server, chosen by the intent extras
 * type, id and title. init sets the bar title and the type label, then sends one of two requests.
 * Types 0 and 2 fetch a reason description by reasonid, and type 1 fetches the background of an
 * abnormal point by abnormalid. Each success listener fills the same two text views from different
 * JSON keys. Both listeners and the shared error listener hide the loading indicator that the
 * request methods showed.
 */
package com.cyleza.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleza.R;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.utils.LogUtils;
import com.cyleza.utils.StatusJsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = DetailsActivity.class.getSimpleName();

	private TextView mOptionTitle;
	private TextView mOptionType;
	
	private TextView mOptionDetails;
	/**
	 * The default of 100 is overwritten in onCreate; a missing extra gives 0, which selects the
	 * reason request.
	 */
	private int type = 100;
	private int id=0;
	private String title="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.detail_activity_layout);
		
		type = this.getIntent().getIntExtra("type", 0);
		id=this.getIntent().getIntExtra("id", 0);
		title=this.getIntent().getStringExtra("title");
		
		init();
	}
	
	private void init(){
		mOptionTitle=(TextView)this.findViewById(R.id.text_option_title);
		mOptionType=(TextView)this.findViewById(R.id.text_type);
		mOptionDetails=(TextView)this.findViewById(R.id.text_body);
		
		this.showBackBtn();
		// Any type other than 0, 1 or 2 sets no title and sends no request, so the views keep
		// their layout text.
		if(type == 0){
			this.setBarTitle(getString(R.string.details_title1));
			mOptionType.setText(this.getString(R.string.details1));
			 this.getNetReason(id);
		} else if(type == 1){
			this.setBarTitle(getString(R.string.details_title2));
			mOptionType.setText(this.getString(R.string.details2));
			this.getNetAbnormalid(id);
		}else if(type == 2){
			// Type 2 puts the caller's title in the bar but sends the same reason request as type
			// 0.
			this.setBarTitle(title);
			mOptionType.setText(this.getString(R.string.details1));
			this.getNetReason(id);
		}
		this.setBarBackListener(this);
	}

	/**
	 * Every click that reaches here closes the screen, whichever view was clicked.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}

	//原因的说明
	private void getNetReason(int id){
		// This showLoading is paired with the dimissLoading at the end of the listener or error
		// callback.
		showLoading();
		List<AParameter> parameters=new ArrayList<AParameter>();
		parameters.add(new AParameter("reasonid", String.valueOf(id)));
		StockRequest request = RequestUtil.createRequest(this, "/AbnormalStocks/ViewDescriptionOfReason", parameters, Listener(), errorResponse());
		this.executeRequest(request);
		
	}
	
	//异动点的背后原因
	private void getNetAbnormalid(int id){
		showLoading();
		List<AParameter> parameters=new ArrayList<AParameter>();
		parameters.add(new AParameter("abnormalid", String.valueOf(id)));
		StockRequest request = RequestUtil.createRequest(this, "/AbnormalStocks/ViewBackgroundOfAbnormalPoint", parameters, Listener2(), errorResponse());
		this.executeRequest(request);
	}
	
	
	private Response.Listener Listener(){
		return new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				if(response == null) { 
					showCustomToast(R.string.toat_text4);
                } else {
                	LogUtils.d(TAG, "返回JSON数据为：" + response.toString());
                	try {
                		String status = response.getString("status");
						// The status is matched by its suffix: one ending in 001 carries data, 002
						// shows the no-data toast, and anything else is only logged. A missing key
						// makes getString throw JSONException, which skips the rest of the block
						// but still reaches dimissLoading.
						if(status.endsWith("001")){
						String reasontitle = response.getString("reasontitle");
						String reasondesc = response.getString("reasondesc");
						// Empty text is replaced by a fixed no-data string, so neither view is
						// left blank.
						if(reasontitle != null && !reasontitle.equals(""))
							mOptionTitle.setText(reasontitle);
						else
							mOptionTitle.setText("无数据");
						if(reasondesc != null && !reasondesc.equals(""))
							mOptionDetails.setText(reasondesc);
						else 
							mOptionDetails.setText("无数据");
						} else if(status.endsWith("002")){//全部读完
							showCustomToast(R.string.list_not_data);
						}else{
							LogUtils.d(TAG, StatusJsonUtils.getStatus(status));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
                }
				
				// Runs after a null reply and after a caught JSON error as well, so the indicator
				// shown by getNetReason is closed in those cases too.
				dimissLoading();
			}
		};
	}
	
	private Response.Listener Listener2(){
		return new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				if(response == null) { 
					showCustomToast(R.string.toat_text4);
                } else {
                	LogUtils.d(TAG, "返回JSON数据为：" + response.toString());
                	try {
                		String status = response.getString("status");
                		if(status.endsWith("001")){
                			// Here the title view gets detailMemo and the body gets explain,
                			// instead of the reasontitle and reasondesc keys used by Listener.
                			String detailMemo = response.getString("detailMemo");
                			String explain = response.getString("explain");
                			if(detailMemo != null && !detailMemo.equals(""))
								mOptionTitle.setText(detailMemo);
							else 
								mOptionTitle.setText("无数据");
                			if(explain != null && !explain.equals(""))
								mOptionDetails.setText(explain);
							else 
								mOptionDetails.setText("无数据");
						} else if(status.endsWith("002")){//全部读完
							showCustomToast(R.string.list_not_data);
						}else{
							LogUtils.d(TAG, StatusJsonUtils.getStatus(status));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
                }
				
				dimissLoading();
			}
		};
	}
	
	private Response.ErrorListener errorResponse(){
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Shared by both requests: it shows the network error toast and hides the
				// indicator, leaving the text views as they were.
				showCustomToast(R.string.NET_NOT_TEXT);//网络请求错误
				dimissLoading();
			}
		};
	}
}
