/*
 * Shows a pull-to-refresh screen with one featured abnormal-stock item in a header and a paged
 * list of abnormal points below it. onCreate finds the header and list views, then sends two
 * requests. The header response fills the header views through handleData. The list response turns
 * each JSON entry into a map through ModelToMap and passes the batch to the adapter. mMid,
 * mHasMore and mIsRefresh carry paging state between the pull handlers and the list callback:
 * pulling down resets them and replaces the rows, while pulling up appends the next page. Tapping
 * the header or a row opens LogicActivity with that item's abnormalid.
 */
package com.cyleza.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cyleza.R;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重点调查
 */
public class InnerHomeActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

	private ListView mListView;
	private InerAdapter mAdapter;
	private LayoutInflater mInflater;
	private ImageLoader mLoader;
	private DisplayImageOptions mOptions;
	private TextView mTvEmptyView;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	/**
	 * Sent as pageid. It starts at 0 and takes the server's nextpageid after each successful list
	 * response, so the next pull-up asks for the following page.
	 */
	private int mMid = 0; // page id
	/**
	 * A value of 1 lets pull-up fetch another page. It is read from "hasmore" on each successful
	 * list response and reset to 1 on pull-down.
	 */
	private int mHasMore = 1;
	/**
	 * True when the next list response should replace the rows (first load and pull-down) and
	 * false for pull-up appends. It also decides whether a "002" status shows the empty view.
	 */
	private boolean mIsRefresh = true;
	private TextView mTvStockName;
	private TextView mTvPercentage;
	private TextView mTvException;
	private TextView mTvTypeName;
	private TextView mTempey;
	private RatingBar mRatingBar;
	/**
	 * Stays 0 until a header response is parsed, so tapping the header before then passes 0 to
	 * LogicActivity.
	 */
	private int abnormalid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inner_home_activity);
		setTitleInfo();
		initImageLoader();
		initHeaderView();
		initView();
		// Both requests go out together and share one loading dialog. Whichever callback arrives
		// first dismisses it.
		requestToday();
		requestData();
	}

	/**
	 * 初始化imageloader
	 */
	private void initImageLoader() {
		mLoader = ImageLoader.getInstance();
		// RGB_565 stores two bytes per pixel with no alpha, half the memory of ARGB_8888 for
		// decoded thumbnails.
		mOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)
		.showImageForEmptyUri(R.drawable.defaultimage)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.defaultimage)// 设置图片加载或解码过程中发生错误显示的图片
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	/**
	 * 初始化列表UI
	 */
	private void initView() {
		mTvEmptyView = (TextView) findViewById(R.id.tv_empty_zd_inner);
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.refresh_innner);
		mPullToRefreshScrollView.setOnRefreshListener(this);
		mListView = (ListView) findViewById(R.id.lv_content_inner);
		// The adapter owns this list from the start, and every later page is cleared into or
		// appended onto it through refresh.
		mAdapter = new InerAdapter(this, new ArrayList<Map<String, Object>>());
		mListView.setAdapter(mAdapter);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				Intent intent=new Intent(InnerHomeActivity.this,LogicActivity.class);
				// abnormalid was stored as an Integer in ModelToMap, so toString and parseInt turn
				// it back into an int extra.
				intent.putExtra("abnormalid", Integer.parseInt(mAdapter.getItem(position).get("abnormalid").toString()));
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 初始化head_view
	 */
	private void initHeaderView(){
		mTvStockName = (TextView) findViewById(R.id.tv_inner_header2_stockname);
		mTvPercentage = (TextView) findViewById(R.id.tv_inner_header2_percentage);
		mTvException = (TextView) findViewById(R.id.tv_inner_header2_exception);
		mTvTypeName = (TextView) findViewById(R.id.typeName);
		mRatingBar = (RatingBar)findViewById(R.id.ratingBar);
		mTempey=(TextView) findViewById(R.id.tv_empty_tb_inner);
		// Uses whatever abnormalid the latest successful header response set.
		findViewById(R.id.layout_today_inner).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(InnerHomeActivity.this,LogicActivity.class);
				intent.putExtra("abnormalid", abnormalid);
				startActivity(intent);
			}
		});
	}

	/**
	 * 请求今日推介
	 */
	private void requestToday() {
		// With isNetType returning 0, only a toast is shown and the header keeps its previous
		// content.
		if (Util.isNetType(this) == 0) {
			this.showCustomToast("当前网络不可用，请检查");
		} else {
			// The dialog is shown only if not already up, so the two back-to-back calls from
			// onCreate open a single dialog.
			if (!isDialogShowIng()) {
				this.showLoading();
			}
			List<AParameter> paras = new ArrayList<AParameter>();
			paras.add(new AParameter("imgSize", "2"));
			StockRequest req = RequestUtil.createRequest(this, "/AbnormalStocks/ViewHotAbnormalPoints", paras,
					todayListener(), errorListener());
			executeRequest(req);
		}
	}

	/**
	 * 回调:今日推介回调
	 */
	protected Response.Listener todayListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				if (isDialogShowIng()) {
					dimissLoading();
				}
				try {
					String status = jsonobject.getString("status");
					// Only the status suffix is checked. A suffix of "001" shows and fills the
					// header, and "002" hides it and shows mTempey instead. Any other status
					// leaves visibility as it was.
					if (status.endsWith("001")) {
						mTempey.setVisibility(View.GONE);
						findViewById(R.id.layout_today_inner).setVisibility(View.VISIBLE);
						handleData(jsonobject);
					} else if (status.endsWith("002")) {
						findViewById(R.id.layout_today_inner).setVisibility(View.GONE);
						mTempey.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 处理头布局的数据
	 * @param json JSONObject
	 */
	private void handleData(JSONObject json){
		try {
			mTvStockName.setText(json.getString("stockname"));
			mTvException.setText(json.getString("abnormaltitle"));
			// Fields are set one by one. If a later key such as priceratio is missing, the earlier
			// texts and this id are already updated, and the rest keep their old values.
			abnormalid=json.getInt("abnormalid");
			String percent = Util.dealPercentFont5(json.getDouble("priceratio")); // 涨跌幅
			// The formatter's result is parsed as HTML, so it can carry markup such as font
			// colour.
			mTvPercentage.setText(Html.fromHtml(percent));
			mTvTypeName.setText(json.getString("abnormalcatename"));	
			// Read as an int, so the bar always shows whole stars.
			mRatingBar.setRating(json.getInt("starrating"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 请求列表数据
	 */
	private void requestData() {
		if (Util.isNetType(this) == 0) {
			this.showCustomToast("当前网络不可用，请检查");
			// Completing the refresh here matters because no callback will run to stop the pull
			// indicator.
			mPullToRefreshScrollView.onRefreshComplete();
		} else {
			if (!isDialogShowIng()) {
				this.showLoading();
			}
			List<AParameter> paras = new ArrayList<AParameter>();
			// The page id comes from mMid, with a fixed page size of 10 and type 2.
			paras.add(new AParameter("pageid", mMid + ""));
			paras.add(new AParameter("pagesize", "10"));
			paras.add(new AParameter("type", "2"));
			StockRequest req = RequestUtil.createRequest(this, "/AbnormalStocks/ViewAbnormalPoints", paras,
					responseListener(), errorListener());
			executeRequest(req);
		}
	}

	/**
	 * 回调:列表数据回调
	 */
	@Override
	protected Response.Listener responseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				if (isDialogShowIng()) {
					dimissLoading();
				}
				// Refresh completes before parsing, so the indicator stops even if the JSON below
				// throws.
				mPullToRefreshScrollView.onRefreshComplete();
				try {
					String status = jsonobject.getString("status");
					if (status.endsWith("001")) {
						// nextpageid and hasmore are read before the rows. If either is missing,
						// the JSONException skips ModelToMap and no rows are added.
						mMid = jsonobject.getInt("nextpageid");
						mHasMore = jsonobject.getInt("hasmore");
						mTvEmptyView.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						ModelToMap(jsonobject);
					} else if (mIsRefresh && status.endsWith("002")) {
						mTvEmptyView.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 把jsonobject转成map
	 * 
	 * @param json
	 *            JSONObject
	 */
	private void ModelToMap(JSONObject json) {
		try {
			if (json != null) {
				// A missing key throws and is caught below. An empty array never reaches the
				// adapter, so even a refresh keeps the old rows in that case.
				JSONArray array = json.getJSONArray("abnormalpoints");
				if (array != null && array.length() > 0) {
					int length = array.length();
					List<Map<String, Object>> mDatas = new ArrayList<Map<String, Object>>();
					for (int m = 0; m < length; m++) {
						Map<String, Object> map = new HashMap<String, Object>();
						JSONObject obj = array.getJSONObject(m);
						String newTime="";
						if (obj.length() != 0) {
							// An object with no fields leaves newTime empty, and so does a
							// formatter result of "" or "0"; either skips that row at the
							// check below.
							newTime = Util.dealTimeDiffToNow3(obj.getString("abnormaldate"));
							// Drops one leading zero, so "03" becomes "3" and "0" becomes "",
							// which the later check skips.
							if(newTime.startsWith("0")){
								newTime=newTime.substring(1, newTime.length());
							}
							map.put("abnormaldate",  newTime);
							map.put("abnormalid",  obj.getInt("abnormalid"));
							// An empty title is replaced with a placeholder text.
							map.put("abnormaltilte",TextUtils.isEmpty(obj.getString("abnormaltilte"))?"暂无热点话题":obj.getString("abnormaltilte"));
							map.put("abnormalcate", obj.getInt("abnormalcate"));
							map.put("abnormalcatename", obj.getString("abnormalcatename"));
							map.put("ishot", obj.getInt("ishot"));
							map.put("stockno", obj.getString("stockno"));
							map.put("stockname", obj.getString("stockname"));
							String percent = Util.dealPercentWithoutFont(obj.getDouble("priceratio"));
							// Zero and positive ratios get an explicit "+", so 0 shows as "+" plus
							// the formatted value. Negative values stay as the formatter returns
							// them.
							if(obj.getDouble("priceratio")>=0){
								percent="+"+percent;
							}
							map.put("priceratio", percent);
							map.put("operatestate", obj.getInt("operatestate"));
							map.put("starrating", obj.getInt("starrating"));
							map.put("positive", obj.getInt("positive"));
							map.put("opposition", obj.getInt("opposition"));
							map.put("opposition", obj.getInt("opposition"));
							map.put("imgurl", obj.getString("imgurl"));
						}
						// Skipping here drops only this row; the other rows of this response
						// are still added.
						if(TextUtils.isEmpty(newTime)){
							continue;
						}
						mDatas.add(map);
					}
					// If every row was skipped, mDatas is empty. A refresh then clears the list,
					// while an append leaves it unchanged.
					mAdapter.refresh(mIsRefresh, mDatas);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Restarts paging at page 0 in replace mode, then also reloads the header.
		mIsRefresh = true;
		mMid = 0;
		mHasMore = 1;
		requestData();
		requestToday();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		if (mHasMore == 1) {
			mIsRefresh = false;
			requestData();
		} else {
			// The toast and the refresh completion run 500 ms later on the UI thread, where this
			// Handler is created.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showCustomToast("暂无更多数据");
					mPullToRefreshScrollView.onRefreshComplete();
				}
			}, 500);
		}
	}

	/**
	 * Holds the row maps built by ModelToMap. Its constructor sets the activity's mInflater, which
	 * getView relies on.
	 */
	private class InerAdapter extends BaseAdapter {
		private Context mContext;
		private List<Map<String, Object>> inerList;

		public InerAdapter(Context context, List<Map<String, Object>> list) {
			mContext = context;
			inerList = list;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null or empty list reports 0 rows.
			return inerList != null && inerList.size() > 0 ? inerList.size() : 0;
		}

		@Override
		public Map<String, Object> getItem(int position) {
			// Returns null only for an empty list. Otherwise an out-of-range position throws from
			// List.get.
			return inerList != null && inerList.size() > 0 ? inerList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void refresh(boolean isRefresh, List<Map<String, Object>> data) {
			// Replace mode clears the shared list before adding, and append mode adds after the
			// existing rows. Either way the list view is notified to redraw.
			if (isRefresh) {
				inerList.clear();
			}
			inerList.addAll(data);
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the view lookups cached in its tag, so findViewById runs only
			// once per inflated row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.innerhome_list_item, parent, false);
				holder=new ViewHolder();
				holder.stockname = (TextView) convertView.findViewById(R.id.tv_stkckname);
				holder.priceratio = (TextView) convertView.findViewById(R.id.priceratio);
				holder.abnormaldate = (TextView) convertView.findViewById(R.id.text_date);
				holder.abnormaltitle = (TextView) convertView.findViewById(R.id.tv_content);
				holder.square = (TextView) convertView.findViewById(R.id.tv_square);
				holder.against = (TextView) convertView.findViewById(R.id.tv_against);
				holder.image = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> item = getItem(position);
			// Each kept row has all these keys, because ModelToMap adds a map only after filling
			// every field.
			holder.stockname.setText(item.get("stockname").toString());
			holder.priceratio.setText(item.get("priceratio").toString());
			holder.abnormaldate.setText(item.get("abnormaldate").toString());
			holder.abnormaltitle.setText(item.get("abnormaltilte").toString());
			holder.square.setText(item.get("positive").toString());
			holder.against.setText(item.get("opposition").toString());
			// Empty or failed image URIs fall back to the default image set in mOptions.
			mLoader.displayImage(item.get("imgurl").toString(), holder.image, mOptions);
			return convertView;
		}
	}
	
	/**
	 * Caches one row's child views so getView can rebind them without repeating the lookups.
	 */
	static class ViewHolder{
		TextView stockname;
		TextView priceratio;
		TextView abnormaldate;
		TextView abnormaltitle;
		TextView square;
		TextView against;
		ImageView image;
	}

	private void setTitleInfo() {
		// Registers this activity as the bar's back listener. onClick below finishes the activity
		// when the view id is R.id.back.
		this.setBarTitle("重点调查");
		this.setBarBackListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any other view id is ignored.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

}
