/*
 * Lets the user pick a stock, either from a grid of hot stocks or from a list filtered by typed
 * text, then asks the server for that stock's abnormal-point id and opens EveryDayFragmentActivity
 * with it. The hot list comes from a preferences cache when that cache was saved today; otherwise
 * it comes from the server, and a successful reply is written back to the cache. One
 * SearchAbnormalAdapter backs both the text field's filtering and the result list. Whether any
 * text is typed decides which of the two panels is visible. The chosen stock number and name are
 * held in fields between the click and the server reply.
 */
package com.cyleza.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.cyleza.R;
import com.cyleza.adapter.HotStockAdapter;
import com.cyleza.adapter.SearchAbnormalAdapter;
import com.cyleza.data.HotStock;
import com.cyleza.entity.MySqliteOpenHelper;
import com.cyleza.entity.StockInfo;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestManager;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.kayboard.MyKeyboardUtli;
import com.cyleza.utils.PreferencesUtil;
import com.cyleza.utils.Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles both button clicks and item clicks from the two lists; onItemClick tells the lists apart
 * by the parent view.
 */
public class SearchAbnormalActivity extends BaseActivity implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView mLvSearch;
	private SearchAbnormalAdapter mSearchaAapter;
	private AutoCompleteTextView mAutoCompleteTextView;
	private MyKeyboardUtli keyboardUtli;
	private InputMethodManager inputManager;
	/**
	 * Backing list handed directly to mSearchaAapter, so the adapter works on this same list.
	 */
	private List<StockInfo> mSearchResult = new ArrayList<StockInfo>();
	//热门查询
	private LinearLayout mLayoutHot;
	private GridView mGvHot;
	private HotStockAdapter mHotStockAdapter;
	/**
	 * Preference file and keys for the hot stock cache: the raw JSON reply and the day it was
	 * stored, which is compared with Util.getToday().
	 */
	private static final String CACHE_CONFIG = "hotabnormalcache";
    private static final String KEY_CONTENT = "cache_content";
    private static final String KEY_TIME = "cache_time";
	
	/**
	 * Set on each item click and read later by responseListener when the reply arrives, so they
	 * always describe the most recent click.
	 */
	private String mStockNo;
	private String mStockName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_abnormal);
		initView();
		// A result of 0 from Util.isNetType is treated as no network, and then the hot list is not
		// loaded at all, not even from the cache.
		if (Util.isNetType(this) == 0) {
			showCustomToast("当前网络不可用，请检查");
		} else {
			loadHotAbnormalStock();
		}
	}

	private void initView() {
		findViewById(R.id.delete).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		mLayoutHot = (LinearLayout) findViewById(R.id.layout_hot);
        mGvHot = (GridView) findViewById(R.id.gv_hot);
        List<HotStock> stocks = new ArrayList<HotStock>();
        mHotStockAdapter = new HotStockAdapter(this, stocks);
        mGvHot.setAdapter(mHotStockAdapter);
        mGvHot.setOnItemClickListener(this);
		mLvSearch = (ListView) findViewById(R.id.listView);
		mSearchaAapter = new SearchAbnormalAdapter(this, R.layout.search_list_item, mSearchResult);
		mLvSearch.setAdapter(mSearchaAapter);
		mLvSearch.setOnItemClickListener(this);
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.searchEdit);
		//不能让自动弹出键盘 实现 setFocusable未false这个方法
		mAutoCompleteTextView.setFocusable(false);
		mAutoCompleteTextView.requestFocusFromTouch();
		// Filtering of the shared adapter starts only once at least two characters are typed.
		mAutoCompleteTextView.setThreshold(2);

		// The same adapter feeds the hidden dropdown and the visible list, so results filtered
		// from the typed text show up in mLvSearch.
		mAutoCompleteTextView.setAdapter(mSearchaAapter);
		// Binds the custom on-screen keyboard to the text field; the field was made non-focusable
		// above so the system keyboard stays closed.
		keyboardUtli = new MyKeyboardUtli(this, mAutoCompleteTextView, R.id.chart_keyboard_view);
		keyboardUtli.editTextShowKeyboard();
		keyboardUtli.ListviewHideKeyboard(mLvSearch);
		//隐藏下拉框
		mAutoCompleteTextView.setDropDownHeight(0);

		mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String content = s.toString();
				// Any text shows the result list and hides the hot panel; clearing the text,
				// including with the delete button, switches back.
				if (!TextUtils.isEmpty(content)) {
					mLayoutHot.setVisibility(View.GONE);
					mLvSearch.setVisibility(View.VISIBLE);
				} else {
					mLayoutHot.setVisibility(View.VISIBLE);
					mLvSearch.setVisibility(View.GONE);
				}
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete:
			mAutoCompleteTextView.setText("");
			break;
		case R.id.back:
			finish();
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Without a network the click only shows a toast, and no loading indicator is shown.
		if (Util.isNetType(this) == 0) {
			showCustomToast("当前网络不可用，请检查");
		} else {
			showLoading();
			// Grid clicks read from the hot stock adapter and list clicks from the search adapter;
			// both item types expose getStockno and getStockname.
			if (parent == mGvHot) {
				mStockNo = mHotStockAdapter.getItem(position).getStockno();
				mStockName = mHotStockAdapter.getItem(position).getStockname();
			} else {
			mStockNo = mSearchaAapter.getItem(position).getStockno();
			mStockName = mSearchaAapter.getItem(position).getStockname();
			}
			// The loading indicator shown above is dismissed by findFinish when this lookup
			// finishes.
			findAbnormalIdByStockNo();
		}
	}
	
	

	private void findAbnormalIdByStockNo() {

		List<AParameter> parameters = new ArrayList<AParameter>();
		parameters.add(new AParameter("stockno", mStockNo));

		StockRequest req = RequestUtil.createRequest(this, "/AbnormalStocks/StockAbnormalPointsID", parameters,
				responseListener(), errorListener(), findFinish());
		executeRequest(req);
	}

	/**
	 * Dismisses the loading indicator unconditionally once the lookup request finishes, whatever
	 * its outcome.
	 */
	private Response.FinishListener findFinish() {
		return new Response.FinishListener() {

			@Override
			public void onFinish() {
				dimissLoading();
			}
		};
	}
	
	/**
	 * Used by the hot list and all-stock requests; it dismisses the loading indicator only when
	 * RequestManager reports that requests tagged with this activity were canceled.
	 */
	private Response.FinishListener finishListener() {
		return new Response.FinishListener() {

			@Override
			public void onFinish() {
				if (RequestManager.checkIsCanceledByTag(SearchAbnormalActivity.this)) {
					dimissLoading();
				}
			}
		};
	}

	@Override
	protected Response.Listener responseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				try {
					String status = json.getString("status");
					// Only a status ending in "001" opens the detail screen; other statuses and
					// JSON errors leave the user on this screen with nothing shown.
					if (status.endsWith("001")) {
						int abnormalid = json.getInt("abnormalid");
						Intent intent = new Intent(SearchAbnormalActivity.this, EveryDayFragmentActivity.class);
						intent.putExtra("abnormalid", abnormalid);
						intent.putExtra("stockno", mStockNo);
						intent.putExtra("stockname", mStockName);
						startActivity(intent);
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	private boolean loadHotAbnormalStock() {

        // Example: if KEY_TIME holds yesterday's value, or is empty, the cache is skipped and the
        // server is asked instead.
        String cacheDay = PreferencesUtil.getString(this, CACHE_CONFIG, KEY_TIME, "");
        if (cacheDay.equals(Util.getToday())) {//如果上次缓存不是只能日期，则重新从网络获取
            String jsonObj = PreferencesUtil.getString(this, CACHE_CONFIG, KEY_CONTENT, "");
            if (!TextUtils.isEmpty(jsonObj)) {
                try {
                    JSONObject obj = new JSONObject(jsonObj);
                    HotStock hotStock = new HotStock();
                    hotStock.paser(obj);
                    List<HotStock> hotstocks = hotStock.getHotStocks();
                    mHotStockAdapter.refleash(hotstocks);
                } catch (Exception e) {
                    e.printStackTrace();
                    loadDataFromServer();
                }
            } else {
                loadDataFromServer();
            }
        } else {
            loadDataFromServer();
        }
        return true;
    }
	
	private void loadDataFromServer() {
		showLoading();
		
		List<AParameter> parameters = new ArrayList<AParameter>();
		// Asks for the recent abnormal points with hassolve set to "1"; the request is tagged with
		// this activity in RequestManager.
		parameters.add(new AParameter("hassolve", "1"));
		StockRequest req = RequestUtil.createRequest(this, "/AbnormalStocks/ViewNearAbnormalPoints", parameters, hotAbnormalStockListener(), errorListener(), finishListener());
		RequestManager.addRequest(req, this);
	}
	
	private Response.Listener<JSONObject> hotAbnormalStockListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                HotStock hotStock = new HotStock();
                try {
					// The grid and cache are updated only when paser reports success, so a failed
					// reply leaves both the grid and the stored copy unchanged.
					boolean isSuc = hotStock.paser(json);
					if(isSuc){
					    List<HotStock> hotstocks = hotStock.getHotStocks();
					    mHotStockAdapter.refleash(hotstocks);
					    // Stores the whole reply together with today's date, so
					    // loadHotAbnormalStock can reuse it until the day changes.
					    PreferencesUtil.putString(SearchAbnormalActivity.this, CACHE_CONFIG, KEY_CONTENT, json.toString());
	                    PreferencesUtil.putString(SearchAbnormalActivity.this, CACHE_CONFIG, KEY_TIME, Util.getToday());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
        };
    }
	
	
	@Override
	public void onBackPressed() {
		// A back press first closes the custom keyboard if it is showing; only a press made while
		// the keyboard is hidden leaves the screen.
		if(keyboardUtli.isShowing()){
			keyboardUtli.hide();
		}else{
			super.onBackPressed();
		}
	}
	
	
	/**
	 * Fetches the full stock list from /stock/allstock and stores it in the local SQLite table
	 * through dealAllStockJsonArray; the loading indicator is shown only if the dialog already
	 * exists and is hidden.
	 */
	private boolean getAllStockInfo() {

		if(mLoadingDialog!=null&&!mLoadingDialog.isShowing()){
			showLoading();
		}

		StockRequest req = RequestUtil.createRequest(this, "/stock/allstock", null, getResponseLinster(), errorListener(), finishListener());
		RequestManager.addRequest(req, this);
		return true;
	}

	private Response.Listener<JSONObject> getResponseLinster() {

		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				try {
					// A status not ending in "001" shows an error toast; JSON or SQL failures are
					// only printed.
					if (json.getString("status").endsWith("001")) {
						JSONArray array = json.getJSONArray("stocks");
						dealAllStockJsonArray(array);

					} else {
						showCustomToast("加载股票信息错误");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		};
	}

	private void dealAllStockJsonArray(JSONArray array) throws SQLException, JSONException {
		// A null array skips the database write.
		if (array != null) {
			MySqliteOpenHelper.newInstance(this).insertStocksIntoTable2(array);
		}
	}
	
	
}
