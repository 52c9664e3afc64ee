/*
 * Shows a searchable list of study cases, which starts out as a stock list: signed-in users see
 * their followed stocks, and visitors see a top-five list. Tapping the search button or pulling
 * the list sends a paged "/abnormalstocks/studylist" request through loadDataFromNet, and dealJson
 * turns the reply into mList. The first page of search results switches the ListView from the
 * stock adapter to the case adapter, and nothing in this class switches it back. The fields
 * pageindex, hasmore, keywords and loadingTag are shared between the request, parse and pull
 * callbacks, so they must be set before each request is sent. Tapping a case opens a web page, and
 * tapping a stock row opens that stock's detail screen.
 */
package com.cyleza.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyleza.R;
import com.cyleza.adapter.AutoAdapter;
import com.cyleza.entity.AbnormalpointEntity;
import com.cyleza.entity.ExampleEntity;
import com.cyleza.entity.SelfStocks;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.utils.Util;
import com.cyleza.utils.ViewHolderUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassicSearchActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener, View.OnClickListener {

	private PullToRefreshListView pListView;
	private SpecialExampleAdapter mAdapter;
	private AttendedStockListAdapter mAttendedAdapter;
	private ListView mListView;
	private List<ExampleEntity> mList = new ArrayList<ExampleEntity>();
	private List<SelfStocks> mStockList = new ArrayList<SelfStocks>();
	/**
	 * This is the 1-based page number of the next search request. A new search or a pull-down
	 * resets it to 1, and a pull-up raises it by one.
	 */
	private int pageindex = 1;
	private int pagesize = 10;
	/**
	 * This is set from the server's "hasmore" on each successful search page. Only the value 1
	 * lets a pull-up fetch another page.
	 */
	private int hasmore = 0;
	/**
	 * This stays 0 until a top-five response arrives, and then it becomes 1. It stops the
	 * empty-list fallback from asking for the top five again and again.
	 */
	private int loadingTag = 0;
	String keywords = "";

	LinearLayout linear_search_btn;
	EditText edt_search_input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classic_search_activity);
		initView();

		
		// Visitors skip the followed-stock request and go straight to the top-five list.
		if(userService.isVisitor()){
			getTopfivestockList();
		}else{
			getAttendedStockList();
		}
	}

	private void initView() {

		pListView = (PullToRefreshListView) findViewById(R.id.plistView);
		pListView.setOnRefreshListener(this);

		mListView = pListView.getRefreshableView();
		mAdapter = new SpecialExampleAdapter(this, mList,
				R.layout.special_list_item);
		mAttendedAdapter = new AttendedStockListAdapter(this, mStockList,
				R.layout.attendedstock_list_item);

		// The stock list is shown first, and the search adapter is only attached once a first-page
		// search response arrives.
		mListView.setAdapter(mAttendedAdapter);
		mListView.setFadingEdgeLength(0);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);

		mListView.setOnItemClickListener(this);

		this.linear_search_btn = (LinearLayout) findViewById(R.id.linear_classic_search_btn);
		this.edt_search_input = (EditText) findViewById(R.id.searchEdit);
		this.linear_search_btn.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	/**
	 * Fills mList with five sample cases. Even ids get heart 1 and odd ids get heart 0, so ids 0
	 * to 4 get hearts 1, 0, 1, 0, 1.
	 */
	private void initData() {
		for (int i = 0; i < 5; i++) {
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

	private void loadDataFromNet() {

		// A network type of 0 is treated as no connection, so no request is sent.
		if (Util.isNetType(this) == 0) {
			showCustomToast("当前网络不可用，请检查");
			// This undoes the pull-up increment so the same page is asked for next time. For
			// example, a failed request for page 3 leaves pageindex at 2. Page 1 stays at 1.
			if (pageindex > 1) {
				pageindex--;
			}
			// The pull indicator is still released even though the request is abandoned, so the
			// list does not stay stuck refreshing.
			pListView.post(new Runnable() {
				@Override
				public void run() {
					pListView.onRefreshComplete();
				}
			});
			return;
		}

		if (!isDialogShowIng()) {
			showLoading();
		}

		List<AParameter> prams = new ArrayList<AParameter>();
		// Every search sends type 2 and an empty stockno. keywords is left out when it is empty,
		// and the paging comes from pageindex and pagesize (10 per page).
		prams.add(new AParameter("type", "2"));
		// The keywords stay for later page loads from pulling up or down, until the next search.
		if (!keywords.equals("")) {
			prams.add(new AParameter("keywords", keywords + ""));
		}
		prams.add(new AParameter("stockno", ""));
		prams.add(new AParameter("pageindex", pageindex + ""));
		prams.add(new AParameter("pagesize", pagesize + ""));

		StockRequest req = RequestUtil.createRequest(this,
				"/abnormalstocks/studylist", prams,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {

						// Switches the list to search results on every first-page response, even
						// when dealJson later returns early.
						if (pageindex == 1) {
							mListView.setAdapter(mAdapter);
						}

						pListView.onRefreshComplete();
						if (isDialogShowIng()) {
							dimissLoading();
						}

						pListView.onRefreshComplete();

						try {
							System.out.println(jsonObject);
							// A missing "status" key makes dealJson throw, and the exception is
							// only printed here. The list keeps whatever it showed before.
							dealJson(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						if (isDialogShowIng()) {
							dimissLoading();
						}

						pListView.onRefreshComplete();
					}
				});
		executeRequest2(req);
	}

	private void dealJson(JSONObject json) throws JSONException {
		if (json == null) {
			return;
		}
		// Only the last three characters of status choose the branch. Any other ending leaves the
		// list unchanged and shows no toast.
		String status = json.getString("status");
		if (TextUtils.isEmpty(status)) {
			return;
		}
		if (status.endsWith("001")) {
			hasmore = json.getInt("hasmore");
			JSONArray array = json.getJSONArray("data");
			if (array != null) {
				int length = array.length();
				// An empty array clears the list only on the first page, so an empty later page
				// keeps rows already loaded.
				if (length == 0 && pageindex == 1) {
					clearListData();
				}
				if (length > 0) {
					// A first page replaces the old results, while later pages add to them. For
					// example, a second page of 10 items grows mList from 10 to 20.
					if (pageindex == 1) {
						clearListData();
					}
				}
				for (int i = 0; i < length; i++) {
					// The try is inside the loop, so an item with a missing field is skipped and
					// the other items still load.
					try {
					ExampleEntity entity = new ExampleEntity();

					JSONObject object = array.getJSONObject(i);

					entity.setId(object.getInt("id"));
					entity.setTitle(object.getString("title"));
					entity.setDesprition(object.getString("othertitle"));
					entity.setUrl(object.getString("url"));
					entity.setHeart(object.getInt("hascollect"));

					mList.add(entity);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			mAdapter.notifyDataSetChanged();
		} else if (status.endsWith("002")) {
			// A new search with no hits drops the previous keyword's cases.
			if (pageindex == 1) {
				clearListData();
				mAdapter.notifyDataSetChanged();
			}
			// This toast is shown for the "002" status on any page, not only the first.
			showCustomToast("没有数据");
		} else if (status.endsWith("003")) {
			showCustomToast("系统内部异常");
		}
	}

	private void getAttendedStockList() {
		if (Util.isNetType(this) == 0) {
			showCustomToast("当前网络不可用，请检查");
			return;
		}

		// Passing null parameters sends no query fields. The server is left to work out which
		// user's followed stocks to return.
		StockRequest req = RequestUtil.createRequest(this,
				"/User/ViewFaviouriteStocks", null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {

						pListView.onRefreshComplete();
						if (isDialogShowIng()) {
							dimissLoading();
						}

						try {
							System.out.println(jsonObject);
							dealAttendedStockListJson(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						if (isDialogShowIng()) {
							dimissLoading();
						}

					}
				});
		executeRequest2(req);
	}

	private void getTopfivestockList() {
		if (Util.isNetType(this) == 0) {
			showCustomToast("当前网络不可用，请检查");
			return;
		}

		StockRequest req = RequestUtil.createRequest(this, "/User/topfivestock",
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {

						// loadingTag is set before the reply is parsed, so an empty top-five reply
						// shows a toast instead of requesting the top five again.
						loadingTag = 1;

						pListView.onRefreshComplete();
						if (isDialogShowIng()) {
							dimissLoading();
						}

						try {
							System.out.println(jsonObject);
							dealAttendedStockListJson(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						if (isDialogShowIng()) {
							dimissLoading();
						}

					}
				});
		executeRequest2(req);
	}

	private void dealAttendedStockListJson(JSONObject json)
			throws JSONException {
		if (json == null) {
			return;
		}
		String status = json.getString("status");
		if (TextUtils.isEmpty(status)) {
			return;
		}
		if (status.endsWith("001")) {
			// Unlike dealJson, there is no per-item try here. One stock without "abnormalpoint" or
			// another required field aborts the parse for the whole reply.
			JSONArray array = json.getJSONArray("stocks");
			if (array != null) {
				int length = array.length();
				for (int i = 0; i < length; i++) {
					SelfStocks entity = new SelfStocks();

					JSONObject object = array.getJSONObject(i);

					entity.setStockno(object.getString("stockno"));
					entity.setStockname(object.getString("stockname"));
					entity.setPriceratio(object.getDouble("priceratio"));
					entity.setIsabnormal(object.getInt("isabnormal"));

					JSONObject abnormalPoint = object
							.getJSONObject("abnormalpoint");
					// An empty "abnormalpoint" object leaves the stock without an abnormal point,
					// and the row then shows the fallback description.
					if (abnormalPoint.length() > 0) {
						AbnormalpointEntity bean = new AbnormalpointEntity();

						bean.setAbnormalid(abnormalPoint.getInt("abnormalid"));
						bean.setAbnormaltitle(abnormalPoint
								.getString("abnormaltitle"));
						bean.setAbnormaldate(abnormalPoint
								.getString("abnormaldate"));
						bean.setAbnormalcate(abnormalPoint.getInt("abnormalcate"));
						bean.setAbnormalcatename(abnormalPoint
								.getString("abnormalcatename"));
						bean.setIshot(abnormalPoint.getInt("ishot"));
						bean.setComment(abnormalPoint.getString("comment"));

						entity.setAbnormalpoint(bean);
					}

					// Stocks are appended and the list is never cleared here. A top-five reply
					// loaded after the fallback therefore adds to whatever is already in
					// mStockList.
					mStockList.add(entity);
				}
				// 没有自选股时改为加载热门股票
				if (mStockList.size() == 0 && loadingTag == 0) {
					getTopfivestockList();
				}
			}

			mAttendedAdapter.notifyDataSetChanged();
		} else if (status.endsWith("002")) {
			// A "002" reply on the followed-stock request falls back to the top five once. After
			// that, a "002" only shows a toast.
			if (loadingTag == 0) {
				getTopfivestockList();
			} else {
				showCustomToast("没有数据");
			}
		} else if (status.endsWith("003")) {
			showCustomToast("系统内部异常");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.linear_classic_search_btn:
			// The typed text is kept in keywords for every page; a new search starts at page 1.
			keywords = edt_search_input.getText().toString();
			pageindex = 1;
			loadDataFromNet();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position is taken as one ahead of the mList index, so a tap at position 1 opens
		// mList.get(0).
		ExampleEntity entity = null;
		if (mList != null && mList.size() > 0) {
			entity = mList.get(position - 1);
		}
		if (entity != null) {
			goToActivity(entity);
		}
	}

	private void goToActivity(ExampleEntity entity) {
		Intent intent = new Intent(this, ExampleCreamWebActivity.class);
		intent.putExtra("title", "经典案例");
		intent.putExtra("id", entity.getId());
		intent.putExtra("heart", entity.getHeart());
		// The case id is sent twice, under both "id" and "collectsvalue".
		intent.putExtra("collectsvalue", entity.getId());
		intent.putExtra("url", entity.getUrl());
		startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down always reloads the first page with the current keywords, which also replaces
		// the whole result list.
		pageindex = 1;
		loadDataFromNet();
	}

	@Override
	public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
		if (hasmore == 1) {
			pageindex++;
			loadDataFromNet();
		} else {
			// When the server reported no more pages, no request is made. The pull indicator is
			// released and the toast shown 300 ms later, rather than inside this callback.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshView.onRefreshComplete();
					showCustomToast("没有更多的数据啦");
				}
			}, 300);
		}
	}

	private void clearListData() {
		if (mList != null && mList.size() > 0) {
			mList.clear();
		}
	}

	private class SpecialExampleAdapter extends AutoAdapter {

		public SpecialExampleAdapter(Context context, List<?> list,
				int layoutId) {
			super(context, list, layoutId);
		}

		@Override
		public int getCount() {
			// An empty list still reports one row so that a placeholder can be shown. For example,
			// 0 cases gives a count of 1, and 7 cases gives 7.
			return getList().size() == 0 ? 1 : getList().size();
		}

		@Override
		public void getActualView(int position, View v, ViewHolderUtil.ViewHolder vh) {

			// In the placeholder row there is no entity, so the lines below leave this message in
			// place.
			if (getList().size() == 0) {
				vh.getTextView(R.id.title).setText("没有找到相关数据，请搜索其他关键字");
				vh.getTextView(R.id.desprition).setText("");
			}

			ExampleEntity entity = null;
			if (getList() != null && getList().size() > 0) {
				entity = (ExampleEntity) getList().get(position);
			}
			if (entity != null) {
				vh.getTextView(R.id.title).setText(entity.getTitle());
				vh.getTextView(R.id.desprition).setText(entity.getDesprition());
			}
		}
	}

	

	/**
	 * 自选股列表adapter，若相应的自选股有异动列表则显示异动标题
	 */
	private class AttendedStockListAdapter extends AutoAdapter {

		List<SelfStocks> mmList;

		public AttendedStockListAdapter(Context context, List<?> list,
				int layoutId) {
			super(context, list, layoutId);

			this.mmList = (List<SelfStocks>) list;
		}

		@Override
		public void getActualView(int position, View v, ViewHolderUtil.ViewHolder vh) {

			SelfStocks entity = null;
			if (getList() != null && getList().size() > 0) {
				entity = (SelfStocks) getList().get(position);
			}
			if (entity != null) {
				// A fresh listener is attached on every bind and holds this row's stock. A reused
				// row view therefore opens the stock it now shows, not the one it showed before.
				vh.get(R.id.linear_item).setOnClickListener(
						new Clickclick(entity));

				vh.getTextView(R.id.title).setText(entity.getStockname());

				if (entity.getAbnormalpoint() != null) {
					vh.getTextView(R.id.desprition).setText(
							entity.getAbnormalpoint().getAbnormaltitle());
				} else {
					vh.getTextView(R.id.desprition).setText("没有异常");
				}

				vh.getTextView(R.id.priceratio).setText(
						Util.dealPercentWithoutFont(entity.getPriceratio()));
				// Only a positive ratio is shown in red. A ratio of 0.0 or below is shown in
				// green.
				if (entity.getPriceratio() > 0) {
					vh.getTextView(R.id.priceratio).setTextColor(
							getResources().getColor(R.color.red_color));
				} else {
					vh.getTextView(R.id.priceratio).setTextColor(
							getResources().getColor(R.color.green_color));
				}
			}
		}
	}

	/**
	 * 自选股条目的点击事件，打开该股票的详情页
	 * 
	 */
	class Clickclick implements View.OnClickListener {

		/**
		 * This is the stock captured when the row was bound. It is used later to fill the detail
		 * screen's extras.
		 */
		SelfStocks entity = null;

		public Clickclick(SelfStocks entity) {
			this.entity = entity;
		}

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.putExtra("stockno", entity.getStockno());
			intent.putExtra("stockname", entity.getStockname());
			// The abnormal id is only added when the stock has an abnormal point. The other extras
			// are always sent, and currentindex is always 0.
			if (entity.getAbnormalpoint() != null) {
				intent.putExtra("abnormalid", entity.getAbnormalpoint()
						.getAbnormalid());
			}
			intent.putExtra("currentindex", 0);

			intent.setClass(ClassicSearchActivity.this,
					EveryDayFragmentActivity.class);

			startActivity(intent);
		}
	}
}
