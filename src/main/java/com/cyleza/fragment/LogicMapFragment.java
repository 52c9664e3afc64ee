/*
 * Shows a stock's logic map: a LogicLineView chart with six date labels above a list of reasons,
 * loaded for the abnormal id from the arguments or the host activity. When the fragment becomes
 * visible, runnable reads cached JSON keyed by Util.getCurrentLocaleData3() + TAG + stock code and
 * fills the views, and only requests the network when there is no cache entry. A successful
 * response replaces data, rewrites that cache entry, rebuilds the adapter and chart, and sets the
 * host's indicator flags. After onStop, runnable2 marks the data stale after five minutes so the
 * next onStart requests it again.
 */
package com.cyleza.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleza.R;
import com.cyleza.adapter.LogicMapAdapter;
import com.cyleza.cache.ACache;
import com.cyleza.data.LogicLineData;
import com.cyleza.data.LogicMapData;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestManager;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.ui.AbnormalidWebActivity;
import com.cyleza.ui.EveryDayFragmentActivity;
import com.cyleza.utils.LogUtils;
import com.cyleza.utils.PreferencesUtil;
import com.cyleza.utils.TimeUtils;
import com.cyleza.utils.Util;
import com.cyleza.widget.LeadDialog;
import com.cyleza.widget.LogicLineView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LogicMapFragment extends BaseFragment implements AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener{
	
	/**
	 * Used both as the Volley request tag cancelled in onDestroy and as the middle part of the
	 * cache key.
	 */
	private static final String TAG = LogicMapFragment.class.getName();
	/**
	 * Preference key checked after each successful response; the guide dialog appears only while
	 * it reads true.
	 */
	private static final String LEAD_LOGICMAP_SHOW = "LEAD_LOGICMAP_SHOW";
	
	private LogicMapAdapter adapter;
	private View comment;;
	private TextView txt1,txt2,txt3,txt4,txt5,txt6;
	
	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	private LogicLineView lineView;
	private View notListData;
  	
	/**股票代码*/
	public String mStockno;
	/**
	 * Zero means no id was passed in; requestData then asks the host activity for one.
	 */
	private int mAbnormalid;
	/**股票名称*/
	private String mStockName;
	private EveryDayFragmentActivity mActivity;
	private Context context;
	private LogicMapData data;
	private ACache acache;
	
	private Handler handler = new Handler();
	
	/**每次回到这个页面，读取缓存，没有缓存则请求网络*/
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Both flags are needed because the visible hint can arrive before onViewCreated;
			// isShowView only turns true at the end of initView, once every view field has been
			// found.
			if(isShowFragment && isShowView ){
				mActivity.setShowUp(1, false);
				LogUtils.d(TAG, "开始。。。。。。。。。。。。。。。。。。。。。。。。");
				//读取缓存方式
				JSONObject json = acache.getAsJSONObject(Util.getCurrentLocaleData3() + TAG + mStockno);
				if(json != null){
					data = new LogicMapData(json);
					setText();
					// With no reasons the list is replaced by the empty placeholder, but the chart
					// below is still updated.
					if(data.getReasons() != null){
						adapter = new LogicMapAdapter(context, data.getReasons());
						adapter.setLineView(lineView);
						fillAdapter();
						setVisibilityList(true);
					}else {
						setVisibilityList(false);
					}
					lineView.setTextMaxMin(data.getJaiGeMax(), data.getJaiGeMin());
					if(data.getLogics() != null){
						lineView.setList(data.getLogics());
					}
				}else {
					requestData();
				}
			}
		}
	};
	private boolean isShowFragment;
	private boolean isShowRetst = true;
	private boolean isOneNet = true;
	//计时器更新
	private boolean isRef = false;
	/**
	 * Posted 300000 ms (five minutes) after onStop; onStart removes it, so only a stop longer than
	 * that, while still the visible page, sets isRef and forces a fetch.
	 */
	private Runnable runnable2 = new Runnable() {
		@Override
		public void run() {
			if(isShowFragment){
				isRef = true;
			}
		}
	};
	private boolean isShowView;
	/** 数据刷新监听事件*/
	Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject json) {
			// The spinner is stopped first so it ends for success and failure alike.
			if(refreshLayout.isRefreshing()){
				refreshLayout.setRefreshing(false);
			}
			LogicMapData newData = new LogicMapData(json);
			// Only a successful response replaces data and the cache; on failure the previously
			// shown data stays.
			if(newData.isSucc()){
				data = newData;
				setText();
				//保存缓存数据
				acache.put(Util.getCurrentLocaleData3() + TAG + mStockno, json);
				if(data.getReasons() != null){
					adapter = new LogicMapAdapter(context, data.getReasons());
					adapter.setLineView(lineView);
					setVisibilityList(true);
					fillAdapter();
				}else {
					setVisibilityList(false);
				}
				lineView.setTextMaxMin(data.getJaiGeMax(), data.getJaiGeMin());
				if(data.getLogics() != null){
					lineView.setList(data.getLogics());
				}
				// The update string must hold at least three comma-separated integers; fields 1
				// and 2 drive host flags 2 and 3. For "0,1,0" all three flags are cleared, then
				// flag 2 is shown and flag 3 stays hidden.
				if(!TextUtils.isEmpty(data.getIsupdate())){
					String str[] = data.getIsupdate().split(",");
					int clew = Integer.valueOf(str[1]);
					int diayan = Integer.valueOf(str[2]);
					mActivity.setShowUp(1, false);
					mActivity.setShowUp(2, false);
					mActivity.setShowUp(3, false);
					if(clew==1){
						mActivity.setShowUp(2, true);
					}
					if(diayan==1){
						mActivity.setShowUp(3, true);
					}
				}
				// The flag is cleared before the dialog opens, so the guide appears once per
				// stored true value.
				if(PreferencesUtil.getBoolean(context, LEAD_LOGICMAP_SHOW)){
					PreferencesUtil.putBoolean(context, LEAD_LOGICMAP_SHOW, false);
					getIsLead(lineView);
				}
				
			}else {
				
				// A status ending in "002" means no logic data, shown as the empty placeholder;
				// any other failure gives a toast.
				if(newData != null && newData.getStatus().endsWith("002")){
					setVisibilityList(false);
				}else{
					showCustomToast("服务异常");
				}
				
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Arguments must carry "stockno", "abnormalid" and "stockname"; a missing abnormalid reads
		// as 0.
		mStockno = getArguments().getString("stockno");
		mAbnormalid = getArguments().getInt("abnormalid");
		mStockName = getArguments().getString("stockname");
		context = activity;
		// The host must be an EveryDayFragmentActivity, otherwise this cast throws.
		mActivity = (EveryDayFragmentActivity) activity;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_logic_map, container,false);
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	initView(view);
    }
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isShowFragment = isVisibleToUser;
		if(isShowFragment){
			// Removing the pending post first means quick visibility toggles load only once, 300
			// ms after the last one.
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 300L);
			LogUtils.d(TAG, "开始ssssssssssssssssssssssssssssssssssssss");
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Returning within five minutes cancels the stale marker, so no refetch happens.
		handler.removeCallbacks(runnable2);
		if(isRef){
			isRef = false;
			requestData();
		}
	}
	
	@Override
	public void onStop() {
		// Drops any pending cache load so it cannot run while the fragment is stopped.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable2,300000L);
		super.onStop();
	}
	
    
    @Override
    public void onDestroy() {
    	// Cancels the requests that requestData added under TAG.
    	RequestManager.cancelAll(TAG);
    	handler.removeCallbacks(runnable2);
    	super.onDestroy();
    }
	
    
    
    /**
     * Snapshots the given view into a bitmap and shows it inside a LeadDialog; if no bitmap can be
     * made, only a log line is written.
     */
    private void getIsLead(View v){
    	Bitmap bitmap = Util.getViewBitmap(v);
    	if(bitmap != null){
        	LeadDialog dia = new LeadDialog(context);
        	LayoutInflater inflater  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		View view = inflater.inflate(R.layout.lead_logicmap_dialog_tow_layout, null);
    		ImageView imageview = (ImageView) view.findViewById(R.id.image_logic_map_tows);
    		imageview.setImageBitmap(bitmap);
        	dia.creates(view).show();
        	// Stores true under the TAG key as well, separate from LEAD_LOGICMAP_SHOW.
        	PreferencesUtil.putBoolean(context, TAG, true);
    	}else{
    		Log.d(TAG, "获取view图片失败！");
    	}
    	
    }
    
	/**初始化这个界面*/
	private void initView(View view){
		acache = ACache.get(context);
		getView().findViewById(R.id.ib_yuyin).setVisibility(View.VISIBLE);
		comment = view.findViewById(R.id.layout_logic_map_send);
		lineView = (LogicLineView) view.findViewById(R.id.Logic_map_Line_View);
		txt1 = (TextView) view.findViewById(R.id.text_logic_1);
		txt2 = (TextView) view.findViewById(R.id.text_logic_2);
		txt3 = (TextView) view.findViewById(R.id.text_logic_3);
		txt4 = (TextView) view.findViewById(R.id.text_logic_4);
		txt5 = (TextView) view.findViewById(R.id.text_logic_5);
		txt6 = (TextView) view.findViewById(R.id.text_logic_6);
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_logic_map_abnormalid);
		refreshLayout.setColorSchemeResources(R.color.orange_color);
		refreshLayout.setProgressBackgroundColorSchemeResource(R.color.bg_color);
        listView = (ListView) view.findViewById(R.id.list_logic_map_abnormalid);
        listView.setOnItemClickListener(this);
        notListData = view.findViewById(R.id.list_not_logic);
        refreshLayout.setOnRefreshListener(this);
        // Set last so runnable never touches a view field that is still null.
        isShowView = true;
	}
	
	/**
	 * Shows either the refresh layout holding the list or the no-data placeholder, never both.
	 */
	private void setVisibilityList(boolean isSh){
		if(isSh){
			refreshLayout.setVisibility(View.VISIBLE);
			notListData.setVisibility(View.GONE);
		}else {
			refreshLayout.setVisibility(View.GONE);
			notListData.setVisibility(View.VISIBLE);
		}
	}
	
	/**把ListView的数据填充进去**/
	private void fillAdapter(){
		listView.setAdapter(adapter);
		// The divider drawable comes from a color resource, drawn 1 pixel high.
		listView.setDivider(context.getResources().getDrawable(R.color.fade_color));
		listView.setDividerHeight(1);
		listView.setFadingEdgeLength(0);
		adapter.notifyDataSetChanged();
	}

	/**请求数据*/
	private void requestData(){
		// A network type of 0 means no connection: toast, stop the spinner, and send nothing.
		if(Util.isNetType(context) == 0){
			showCustomToast("当前网络不可用，请检查");
			if(refreshLayout.isRefreshing()){
				refreshLayout.setRefreshing(false);
			}
		}else {
			if(!refreshLayout.isRefreshing()){
				refreshLayout.setRefreshing(true);
			}
			// The argument value wins; the host's id is only used when the argument was 0.
			if(mAbnormalid == 0){
				mAbnormalid = mActivity.getAbnormalid();
			}
			if(mAbnormalid == 0){
				setVisibilityList(false);
			}else{
				List<AParameter> params = new ArrayList<>();
				params.add(new AParameter("abnormalid", String.valueOf(mAbnormalid)));
				// Success goes to listener and failure to the handler from error().
				StockRequest req = RequestUtil.createRequest(mContext,"/AbnormalStocks/newlogicmap", params, listener, error());
				RequestManager.addRequest(req, TAG);
			}
		}
	}
	
	/**错误处理机制*/
	protected Response.ErrorListener error(){
		// Failure only stops the spinner; the old data and views stay as they were.
		return new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				if(refreshLayout.isRefreshing()){
					refreshLayout.setRefreshing(false);
				}
			}
		};
	}
	
	/**
	 * Fills the six date labels from the chart points. A null or empty list leaves the labels
	 * unchanged; one point blanks all six.
	 */
	private void setText(){
		List<LogicLineData> list = data.getLogics();
		if(list != null && list.size() > 0){
			//按数据个数设置日期标签
			switch (list.size()) {
			case 1:
				txt1.setText("");
				txt2.setText("");
				txt3.setText("");
				txt4.setText("");
				txt5.setText("");
				txt6.setText("");
				break;
			case 2:
				// For two or three points only the first and last dates are shown at the two ends.
				txt1.setText(TimeUtils.dealTime3MMdd(list.get(0).getDate()));
				txt2.setText("");
				txt3.setText("");
				txt4.setText("");
				txt5.setText("");
				txt6.setText(TimeUtils.dealTime3MMdd(list.get(list.size() -1 ).getDate()));
				break;
			case 3:
				txt1.setText(TimeUtils.dealTime3MMdd(list.get(0).getDate()));
				txt2.setText("");
				txt3.setText("");
				txt4.setText("");
				txt5.setText("");
				txt6.setText(TimeUtils.dealTime3MMdd(list.get(list.size() -1 ).getDate()));
				break;
			case 4:
				// For four or five points the labels take indices 0, 1, 2 and the last, with the
				// middle two blank.
				txt1.setText(TimeUtils.dealTime3MMdd(list.get(0).getDate()));
				txt2.setText(TimeUtils.dealTime3MMdd(list.get(1).getDate()));
				txt3.setText("");
				txt4.setText("");
				txt5.setText(TimeUtils.dealTime3MMdd(list.get(2).getDate()));
				txt6.setText(TimeUtils.dealTime3MMdd(list.get(list.size() -1 ).getDate()));
				break;
			case 5:
				txt1.setText(TimeUtils.dealTime3MMdd(list.get(0).getDate()));
				txt2.setText(TimeUtils.dealTime3MMdd(list.get(1).getDate()));
				txt3.setText("");
				txt4.setText("");
				txt5.setText(TimeUtils.dealTime3MMdd(list.get(2).getDate()));
				txt6.setText(TimeUtils.dealTime3MMdd(list.get(list.size() -1 ).getDate()));
				break;
			case 6:
				txt1.setText(TimeUtils.dealTime3MMdd(list.get(0).getDate()));
				txt2.setText(TimeUtils.dealTime3MMdd(list.get(1).getDate()));
				txt3.setText(TimeUtils.dealTime3MMdd(list.get(2).getDate()));
				txt4.setText(TimeUtils.dealTime3MMdd(list.get(3).getDate()));
				txt5.setText(TimeUtils.dealTime3MMdd(list.get(4).getDate()));
				txt6.setText(TimeUtils.dealTime3MMdd(list.get(list.size() -1 ).getDate()));
				break;
			default:
				// With seven or more points, step = floor(size / 5). For 12 points step is 2, so
				// labels show indices 0, 2, 4, 6, 8 and 11; for 7 points step is 1, giving 0, 1,
				// 2, 3, 4 and 6.
				int step = (int) Math.floor(list.size()/5.0);
				txt1.setText(TimeUtils.dealTime3MMdd(list.get(0).getDate()));
				txt2.setText(TimeUtils.dealTime3MMdd(list.get(step*1).getDate()));
				txt3.setText(TimeUtils.dealTime3MMdd(list.get(step*2).getDate()));
				txt4.setText(TimeUtils.dealTime3MMdd(list.get(step*3).getDate()));
				txt5.setText(TimeUtils.dealTime3MMdd(list.get(step*4).getDate()));
				txt6.setText(TimeUtils.dealTime3MMdd(list.get(list.size() -1 ).getDate()));
				break;
			}
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 10086 with RESULT_OK switches the host to page index 2.
		if(requestCode == 10086 && resultCode == Activity.RESULT_OK){
			mActivity.setCurrentIndex(2);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The list position indexes data's reasons directly, since the adapter was built from that
		// same list.
		LogicMapData.LogicMapReasons logic = data.getReasons().get(position);
		// Reasons whose isTo() is false are also highlighted on the chart.
		if(!logic.isTo()){
			lineView.setTypeDate(logic);
		}
		// Opens the reason's URL in AbnormalidWebActivity with type 6, the stock code and the
		// reason id; without a URL only a toast appears.
		if(!TextUtils.isEmpty(logic.getUrl())){
			Intent intent = new Intent(context, AbnormalidWebActivity.class);
			intent.putExtra("title", "异常点详情");
			intent.putExtra("type", 6);
			intent.putExtra("url", logic.getUrl());
			intent.putExtra("stockNo", mStockno);
			intent.putExtra("id", logic.getReasonid());
			startActivity(intent);
		}else{
			showCustomToast("暂无此异常点对应URL");
		}
		
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh always goes to the network and bypasses the cache.
		requestData();
	}
	
}
