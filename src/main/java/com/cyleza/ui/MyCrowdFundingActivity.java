/*
 * Shows the user's crowdfunding projects in one pull-to-refresh list built from two parts, the
 * reply's data array and its nosupdata array. The first load sends issupporter 0 and page 1, and
 * appends both arrays to the adapter, data first. A load-more view whose tag holds 1 or 2 pages
 * through one part alone, sending issupporter 1 or 2 with that part's own page counter.
 * listLength1 and listLength2 count each part, so new data items can be placed after the existing
 * data items while nosupdata items go at the end. Pull-down only shows a toast and pull-up does
 * nothing.
 */
package com.cyleza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyleza.R;
import com.cyleza.adapter.MyCrowdFundingAdapter;
import com.cyleza.data.MyCrowdFundingBean;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestManager;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCrowdFundingActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private ListView mlv;
	private PullToRefreshListView prlv;
	private MyCrowdFundingAdapter mAdapter;
	private static final String TAG = MyCrowdFundingActivity.class.getName();
	public List<MyCrowdFundingBean> tempList = new ArrayList<MyCrowdFundingBean>();
	/**
	 * Flags copied from successful replies for the data and nosupdata parts.
	 */
	public int hasmore = 0;
	public int nosuphasmore = 0;
	/**
	 * pageid stays 1; only the first load uses it, and that load fetches both parts together.
	 */
	int pagesize = 5;
	int pageid = 1;
	/**
	 * Per-part page counters. loadMoreData raises them and moreError lowers them back.
	 */
	int List1Pageid = 1;
	int List2Pageid = 1;
	LinearLayout headView;
	/**
	 * 0 when the reply says the user has no project, which shows headView; any other value hides
	 * it.
	 */
	public int hasmycrowd;
	/**
	 * Size of the array read by the latest load-more reply; it is added to listLength1 or
	 * listLength2 afterward.
	 */
	private int length = 0;

	
	/**
	 * Item counts of the data and nosupdata parts in the adapter. listLength1 is also where later
	 * data items are inserted. For example, a first load of 5 and 5 items, then a load-more of 3
	 * data items: they go in at position 5 and listLength1 becomes 8.
	 */
	public int listLength1;
	public int listLength2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_crowdfunding);
		setBarTitle("我的众筹");

		setBarBackListener(this);
		setTitleBackgroundColor(getResources().getColor(R.color.bg_color));
		setTitleTxtColor(getResources().getColor(R.color.th_color));
		setBackBtnIco(R.drawable.back_icon);

		setBarRightIconListener2(this, R.drawable.loupe_black_s);
		((TextView) findViewById(R.id.rightWord)).setText("搜索");

		initView();
	}

	// 控件初始化
	private void initView() {
		prlv = (PullToRefreshListView) findViewById(R.id.prlv_crowdfunding_list);
		mlv = prlv.getRefreshableView();
		mAdapter = new MyCrowdFundingAdapter(this);

		prlv.setAdapter(mAdapter);

		// Empty-state view, hidden until a reply reports hasmycrowd 0.
		headView = (LinearLayout)findViewById(R.id.linear_crowdfunding_nojoin);

		headView.setVisibility(View.GONE);

		loadData();

	}

	//刷新接口	
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// Only shows a toast; no request is sent and the list is not reloaded.
		Toast.makeText(this.getApplicationContext(), "刷新数据", Toast.LENGTH_SHORT)
		.show();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			finish();

			break;
		case R.id.right_image:
			startActivity(new Intent(this,MyCrowdFundingSearch.class));
			break;
		case R.id.linear_crowdfunding_item:
			// The row's tag holds its bean, and the bean's stock fields are passed on to
			// EveryDayFragmentActivity.
			MyCrowdFundingBean item = (MyCrowdFundingBean)v.getTag();
			Intent intent = new Intent();
			intent.putExtra("stockno", item.getStockno());

			intent.putExtra("stockname", item.getStockname());

			intent.putExtra("abnormalid", item.getAbnormalid());
			intent.setClass(this, EveryDayFragmentActivity.class);
			startActivity(intent);

			break;
		case R.id.linear_crowdfunding_loadmorelayout:
			// The tag is an Integer naming which part to extend; values other than 1 or 2 do
			// nothing.
			int type = (Integer) v.getTag();
			if(type == 1){
				loadMoreData(1);
			}else if(type == 2){
				loadMoreData(2);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 是否显示“我尚未参与任何众筹项目 ” 的view
	 * @param bool 0 没有参与任何项目 显示    1 参与任项目目 不显示
	 */

	public void showHeadView(int bool){

		if(bool == 0){
			headView.setVisibility(View.VISIBLE);

		}else{
			headView.setVisibility(View.GONE);
		}

	}





	//重新加载数据
	public void loadData() {

		// Network type 0 means no connection: only a toast is shown and no request is sent.
		int netType = Util.isNetType(this);

		if (netType == 0) {
			showCustomToast("当前网络不可用，请检查");

		} else {

			// Checks the dialog first so a repeated call does not show it twice.
			if(!mLoadingDialog.isShowing())
				showLoading();


			List<AParameter> parameters = new ArrayList<AParameter>();
			// issupporter 0 is sent here, and the reply is read for both data and nosupdata.
			parameters.add(new AParameter("ismycrowd", 1 + ""));
			parameters.add(new AParameter("pageid", pageid + ""));
			parameters.add(new AParameter("pagesize", pagesize + ""));
			parameters.add(new AParameter("issupporter", 0 + ""));
			StockRequest req = RequestUtil.createRequest(this,
					"/abnormalstocks/crowdproject", parameters,
					MyCrowdFundingListener(), error());
			RequestManager.addRequest(req, TAG);
		}

	}

	private Response.Listener<JSONObject> MyCrowdFundingListener() {

		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {

				// Closes the dialog and hides the empty view before parsing;
				// showHeadView(hasmycrowd) below can show it again.
				if(isDialogShowIng()){
					dimissLoading();
					showHeadView(1);
				}
				String status;
				try {
					status = json.getString("status");
					// Only a status ending in 001 is parsed. Any other status leaves tempList as
					// it was, and tempList still goes to the adapter.
					if(status.endsWith("001")){

						hasmycrowd = json.getInt("hasmycrowd");
						showHeadView(hasmycrowd);
						System.out.println(hasmycrowd+"hasmycrowdhasmycrowd");
						hasmore = json.getInt("hasmore");
						nosuphasmore = json.getInt("nosuphasmore");


						// Both arrays are fetched before either loop runs. If either key is
						// missing, getJSONArray throws, and no item from data is added either.
						JSONArray jsonArray = json.getJSONArray("data");

						JSONArray jsonArrayNosup = json.getJSONArray("nosupdata");

						listLength1 = jsonArray.length();
						listLength2 = jsonArrayNosup.length();

						// Data items go into tempList before nosupdata items, so the adapter holds
						// the data part ahead of the other part.
						for (int i = 0; i < listLength1; i++) {
							MyCrowdFundingBean item = new MyCrowdFundingBean();

							JSONObject jb = jsonArray.getJSONObject(i);
							item.setSponsor(jb.getString("sponsor"));
							item.setDatetime(jb.getString("datetime"));

							item.setImgurl(jb.getString("imgurl"));
							item.setPrimaryresult(jb.getString("primaryresult"));
							item.setStockname(jb.getString("stockname"));
							item.setStockno(jb.getString("stockno"));
							item.setIsopen(jb.getInt("isopen"));
							item.setPraisenum(jb.getInt("praisenum"));
							item.setCluenum(jb.getInt("cluenum"));
							item.setPublicnum(jb.getInt("publicnum"));
							item.setIslock(jb.getInt("islock"));
							item.setBankerratio(jb.getInt("bankerratio"));
							item.setIssupporter(jb.getInt("issupporter"));
							item.setIsVip(jb.getInt("isvip"));
							item.setAbnormalid(jb.getInt("abnormalid"));

							item.setMarketvalue(jb.getDouble("marketvalue"));
							item.setUpratio(jb.getDouble("upratio"));
							tempList.add(item);
						}

						for (int i = 0; i < listLength2; i++) {
							MyCrowdFundingBean item = new MyCrowdFundingBean();

							JSONObject jb = jsonArrayNosup.getJSONObject(i);
							item.setSponsor(jb.getString("sponsor"));
							item.setDatetime(jb.getString("datetime"));

							item.setImgurl(jb.getString("imgurl"));
							item.setPrimaryresult(jb.getString("primaryresult"));
							item.setStockname(jb.getString("stockname"));
							item.setStockno(jb.getString("stockno"));
							item.setIsopen(jb.getInt("isopen"));
							item.setPraisenum(jb.getInt("praisenum"));
							item.setCluenum(jb.getInt("cluenum"));
							item.setPublicnum(jb.getInt("publicnum"));
							item.setIslock(jb.getInt("islock"));
							item.setBankerratio(jb.getInt("bankerratio"));
							item.setIssupporter(jb.getInt("issupporter"));
							item.setIsVip(jb.getInt("isvip"));
							item.setAbnormalid(jb.getInt("abnormalid"));

							item.setMarketvalue(jb.getDouble("marketvalue"));
							item.setUpratio(jb.getDouble("upratio"));
							tempList.add(item);
						}


					}else if(status.endsWith("003")){

					}
					else if(status.endsWith("004")){

					}

				} catch (JSONException e) {
					// A parse error part-way through a loop keeps the items already added to
					// tempList, and those items still reach the adapter.
					e.printStackTrace();
				}

				// tempList is not cleared here; the load-more listener clears it before reuse.
				mAdapter.AddAll(tempList);


				mAdapter.notifyDataSetChanged();
			}

		};
	}

	public void loadMoreData(int type) {

		int netType = Util.isNetType(this);

		if (netType == 0) {
			showCustomToast("当前网络不可用，请检查");

		} else {
			if(!mLoadingDialog.isShowing())
				showLoading();


			List<AParameter> parameters = new ArrayList<AParameter>();
			parameters.add(new AParameter("ismycrowd", 1 + ""));

			// Each list has its own page number. The counter goes up before the request, so the
			// first load-more asks for page 2. A failed request gives that page number back.
			if(type == 1){
				List1Pageid += 1;
				parameters.add(new AParameter("pageid", List1Pageid + ""));
			}else{
				List2Pageid += 1;
				parameters.add(new AParameter("pageid", List2Pageid + ""));
			}

			parameters.add(new AParameter("pagesize", pagesize + ""));
			// Type 1 sends issupporter 1 and any other type sends 2, matching the data or
			// nosupdata array its listener reads.
			parameters.add(new AParameter("issupporter", (type == 1? 1:2) + ""));
			StockRequest req = RequestUtil.createRequest(this,
					"/abnormalstocks/crowdproject", parameters,
					MyCrowdFundingMoreListener(type), moreError(type));
			RequestManager.addRequest(req, TAG);
		}

	}
	private int mType;
	/**
	 * Stores type in the field mType, and the returned listener reads that field when the reply
	 * arrives; moreError captures type itself.
	 */
	private Response.Listener<JSONObject> MyCrowdFundingMoreListener(int type) {
		mType = type;
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {

				if(isDialogShowIng()){
					dimissLoading();
					showHeadView(1);
				}
				String status;
				// Drops the previous reply's items so only this page reaches the adapter.
				tempList.clear();
				length = 0;
				try {
					status = json.getString("status");
					if(status.endsWith("001")){

						hasmycrowd = json.getInt("hasmycrowd");
						showHeadView(hasmycrowd);
						System.out.println(hasmycrowd+"hasmycrowdhasmycrowd");

						JSONArray jsonArray;
						// Type 1 reads hasmore and data; any other type reads nosuphasmore and
						// nosupdata.
						if(mType == 1){
							hasmore = json.getInt("hasmore");
							jsonArray = json.getJSONArray("data");
							// length is reset before each response is read, so a status other
							// than 001 adds nothing to the counts below.
							length = jsonArray.length();
						}else{

							nosuphasmore = json.getInt("nosuphasmore");
							jsonArray = json.getJSONArray("nosupdata");
							length = jsonArray.length();
						}
						tempList.clear();
						for (int i = 0; i < length; i++) {
							MyCrowdFundingBean item = new MyCrowdFundingBean();

							JSONObject jb = jsonArray.getJSONObject(i);
							item.setSponsor(jb.getString("sponsor"));
							item.setDatetime(jb.getString("datetime"));

							item.setImgurl(jb.getString("imgurl"));
							item.setPrimaryresult(jb.getString("primaryresult"));
							item.setStockname(jb.getString("stockname"));
							item.setStockno(jb.getString("stockno"));
							item.setIsopen(jb.getInt("isopen"));
							item.setPraisenum(jb.getInt("praisenum"));
							item.setCluenum(jb.getInt("cluenum"));
							item.setPublicnum(jb.getInt("publicnum"));
							item.setIslock(jb.getInt("islock"));
							item.setBankerratio(jb.getInt("bankerratio"));
							item.setIssupporter(jb.getInt("issupporter"));
							item.setIsVip(jb.getInt("isvip"));
							item.setAbnormalid(jb.getInt("abnormalid"));

							item.setMarketvalue(jb.getDouble("marketvalue"));
							item.setUpratio(jb.getDouble("upratio"));
							tempList.add(item);
						}

					}else if(status.endsWith("003")){

					}
					else if(status.endsWith("004")){

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Data items are inserted at listLength1, right after the existing data part;
				// nosupdata items are appended at the end.
				if(mType == 1){

					mAdapter.AddAllInIndex(tempList,listLength1);
					listLength1 += length;
				}else{
					mAdapter.AddAll(tempList);
					listLength2 += length;
				}
				mAdapter.notifyDataSetChanged();
			}

		};
	}


	/**
	 * Used by the first load only; no page counter needs restoring because pageid never changes.
	 */
	protected Response.ErrorListener error() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Only closes the dialog.
				dimissLoading();
			}
		};
	}

	private Response.ErrorListener moreError(final int type) {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// For example, List1Pageid rose from 1 to 2 for the request. A failure puts it
				// back to 1, so the next tap asks for page 2 again.
				if(type == 1){
					List1Pageid -= 1;
				}else{
					List2Pageid -= 1;
				}
				dimissLoading();
			}
		};
	}

}
