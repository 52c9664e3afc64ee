/*
 * Shows a list of case studies fetched page by page from the "/abnormalstocks/studylist" endpoint
 * and opens one in a web screen when tapped. Pulling to refresh, or reaching the bottom of the
 * list while the server reports more pages, calls loadDataFromNet, whose success callback hands
 * the reply to dealJson. dealJson appends the items to mList, which the adapter also renders, and
 * advances pageindex. The fields pageindex, hasmore and isBottom are shared between the scroll
 * callbacks, the request callbacks and the adapter, and decide when the next page is requested.
 */
package com.cyleza.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.cyleza.R;
import com.cyleza.adapter.AutoAdapter;
import com.cyleza.entity.ExampleEntity;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.utils.CollectionDbUtil;
import com.cyleza.utils.Util;
import com.cyleza.utils.ViewHolderUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExampleMoreDeatilActivity  extends BaseActivity implements OnItemClickListener,OnClickListener,OnRefreshListener,OnScrollListener{

	private SwipeRefreshLayout pListView;
	private List<ExampleEntity> mList = new ArrayList<ExampleEntity>();
	/**
	 * Recomputed on every onScroll call and read in onScrollStateChanged, so it reflects the
	 * position from the last scroll event.
	 */
	private boolean isBottom;// 判断是否到底部
	private SpecialExampleAdapter mAdapter;
	private CollectionDbUtil dbUtil;
	private ListView mListView;
	/**
	 * pageindex is the next page to request and starts at 1; pagesize is sent with it; hasmore
	 * holds the server's last reported value and starts at 0, so no bottom load happens before the
	 * first reply.
	 */
	private int pageindex = 1, pagesize = 10,hasmore = 0;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.example_more_layout_act);
		dbUtil = new CollectionDbUtil(this);
		initView();
		loadDataFromNet();
	}

	private void initView() {
		pListView = (SwipeRefreshLayout) findViewById(R.id.example_special_more_refresh);
		pListView.setColorSchemeResources(R.color.orange_color);
		pListView.setProgressBackgroundColorSchemeResource(R.color.bg_color);

		pListView.setOnRefreshListener(this);
		mListView = (ListView) findViewById(R.id.example_special_more_listView);
		mAdapter = new SpecialExampleAdapter(this, mList,R.layout.special_list_item);
		mListView.setAdapter(mAdapter);
		mListView.setFadingEdgeLength(0);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		((TextView)findViewById(R.id.title)).setText("经典案列");
		((ImageView)findViewById(R.id.rightImage)).setImageResource(R.drawable.loupe_black_s);
		((TextView) findViewById(R.id.rightWord)).setText("搜索");
		findViewById(R.id.right_image).setOnClickListener(this);
		findViewById(R.id.right_image).setVisibility(View.VISIBLE);
		findViewById(R.id.title_line).setVisibility(View.VISIBLE);

	}

	private void initData() {
		for(int i=0;i<5;i++){
			ExampleEntity entity = new ExampleEntity();
			entity.setId(i);
			entity.setTitle("美克家居定增分析美克家居定增分析美克家居定增分析美克家居定增分析美克家居定增分析");
			entity.setDesprition("十大股东异常");
			if (i % 2 == 0) {
				entity.setHeart(1);
			} else {
				entity.setHeart(0);
			}
			mList.add(entity);
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Uses the current pageindex, so the same method serves the first load, a refresh (after
	 * onRefresh resets it to 1) and a next-page load.
	 */
	private void loadDataFromNet(){
		// 0 表示当前无网络
		if (Util.isNetType(ExampleMoreDeatilActivity.this) == 0) {
			showCustomToast("当前网络不可用，请检查");
			// Without a network no request is sent and pageindex is left unchanged, so a later
			// pull or scroll retries the same page.
			if(pListView.isRefreshing()){
				pListView.setRefreshing(false);
			}
		} else {
			// The spinner stays on while a request is in flight; onScrollStateChanged checks
			// isRefreshing, which keeps a second bottom load from starting until this one
			// finishes.
			if(!pListView.isRefreshing()){
				pListView.setRefreshing(true);
			}
			List<AParameter> prams = new ArrayList<AParameter>();
			prams.add(new AParameter("type","2"));
			prams.add(new AParameter("keywords", ""));
			prams.add(new AParameter("customerid", ""));// 可空
			prams.add(new AParameter("stockno", ""));
			prams.add(new AParameter("pageindex", ""+pageindex));
			prams.add(new AParameter("pagesize", ""+pagesize));
			StockRequest req = RequestUtil.createRequest(ExampleMoreDeatilActivity.this, "/abnormalstocks/studylist",
					prams, new Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject json) {
							if(pListView.isRefreshing()){
								pListView.setRefreshing(false);
							}
							try{
								dealJson(json);
							}catch(JSONException e){
								e.printStackTrace();
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// On failure only the spinner is stopped and pageindex is not
							// advanced, so the next attempt asks for the same page again.
							if(pListView.isRefreshing()){
								pListView.setRefreshing(false);
							}
						}
					});
			executeRequest2(req);
		}
	}

	/**
	 * Reads status, hasmore and data; a missing top-level key throws JSONException, which the caller
	 * only prints. An item missing a key is skipped.
	 */
	private void dealJson(JSONObject json) throws JSONException{
		if (json != null) {
			String status = json.getString("status");
			if (!TextUtils.isEmpty(status)) {
				// Only the end of the status string is compared, so any status ending in "001"
				// counts as success.
				if (status.endsWith("001")) {
					hasmore = json.getInt("hasmore");
					JSONArray array = json.getJSONArray("data");
					if(array!=null){
						int length = array.length();
						// Old rows are dropped only when a page-1 reply has items. A refresh that
						// returns an empty array keeps the previous rows on screen. Example: after
						// onRefresh, a reply with 10 items clears the list, adds 10, and pageindex
						// becomes 2.
						if(length > 0 && pageindex == 1){
							clearListData();
						}
						for(int i=0;i<length;i++){
							try{
								ExampleEntity item = new ExampleEntity();
								JSONObject itemObject = array.getJSONObject(i);
								item.setId(itemObject.getInt("id"));
								item.setTitle(itemObject.getString("title"));
								item.setDesprition(itemObject.getString("othertitle"));
								item.setUrl(itemObject.getString("url"));
								item.setHeart(itemObject.getInt("hascollect"));
								mList.add(item);
							}catch(JSONException e){
								e.printStackTrace();
							}
						}
					}
					// Advanced after every successful reply, even one whose data array is empty.
					pageindex++;
					mAdapter.notifyDataSetChanged();
				} else if (status.endsWith("002")) {
					showCustomToast("没有数据");
				} else if (status.endsWith("003")) {
					showCustomToast("系统内部异常");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.right_image:
				startActivity(new Intent(ExampleMoreDeatilActivity.this,ClassicSearchActivity.class));
				break;
		}
	}

	/**
	 * listview item click
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ExampleEntity entity = null;
		if(mList!=null&&mList.size()>0){
			// The position indexes mList directly, since the list view has no header rows to
			// offset it.
			entity= mList.get(position);
		}
		if (entity != null) {
			goToActivity(entity);
		}
	}

	private void goToActivity(ExampleEntity entity) {
		Intent in = new Intent(this, ExampleCreamWebActivity.class);
		in.putExtra("title", "经典案例");
		in.putExtra("id", entity.getId());
		// The list's hascollect wins over the local database, which nothing fills; the id is
		// also the collect value, as the 案例专题 tab sends it.
		int heart = dbUtil.findById(entity.getId());
		in.putExtra("collectsvalue", entity.getId());
		if(heart!=entity.getHeart()){
			heart = entity.getHeart();
		}
		in.putExtra("heart",heart);
		in.putExtra("url",entity.getUrl());
		startActivity(in);
	}

	/**
	 * Binds each row from the same mList the activity fills, and reads the activity's hasmore to
	 * decide on the footer.
	 */
	private class SpecialExampleAdapter extends AutoAdapter {

		public SpecialExampleAdapter(Context context, List<?> list, int layoutId) {
			super(context, list, layoutId);
		}

		@Override
		public void getActualView(int position, View v,
								  ViewHolderUtil.ViewHolder vh) {
			ExampleEntity entity = null;
			if(getList()!=null&&getList().size()>0){
				entity = ((ExampleEntity) getList().get(position));
			}
			if(entity!=null){
				vh.getTextView(R.id.title).setText(entity.getTitle());
				vh.getTextView(R.id.desprition).setText(entity.getDesprition());
			}
			// Rows are recycled, so the background is set only the first time a view is used.
			if (v.getBackground() == null) {
				Util.setButSelect(context, v);
			}
			// The "more" marker appears only on the last row, and only while the server reports
			// more pages. Example: with hasmore 1 and 10 rows, only position 9 shows it.
			if(hasmore>=1&&getList().size()-1==position){
				vh.getTextView(R.id.not_view_data).setVisibility(View.VISIBLE);
			}else{
				vh.getTextView(R.id.not_view_data).setVisibility(View.GONE);
			}
		}
	}

	private void clearListData(){
		if(mList!=null&&mList.size()>0){
			mList.clear();
		}
	}

	@Override
	public void onRefresh() {
		// Resetting to page 1 makes dealJson clear the old rows when the new reply arrives.
		pageindex = 1;
		loadDataFromNet();
	}

	/**
	 * 滑动到底部
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A next-page load starts only when the scroll comes to rest at the bottom, the server
		// reported hasmore equal to 1, and no other request is running.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& isBottom&&hasmore==1&&!pListView.isRefreshing()) {
			loadDataFromNet();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		isBottom = false; // 默认false
		// The sum equals totalItemCount only when the last adapter item is at least partly
		// visible. The second check then compares the list's bottom edge with the bottom edge of
		// the last child view.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			View itemView = view.getChildAt(view.getChildCount() - 1);
			if (itemView != null && view.getBottom() == itemView.getBottom()) {
				isBottom = true;
			}
		}
	}
}
