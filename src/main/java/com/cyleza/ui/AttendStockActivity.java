/*
 * Shows the user's watched stocks in a list loaded from the server, and mirrors each stock's
 * watched state into a local SQLite table. initView checks the local stock count and the network,
 * wires up the search field and the row click and long-click handlers, then requests the watched
 * list. One success listener serves several request kinds, chosen by an integer tag (0 all stocks,
 * 1 watched list, 2 delete), and the suffix of the returned status picks the branch. Tapping a row
 * asks the server for the stock's abnormal id and then opens a detail screen. A long press or a
 * delete button opens a confirm dialog whose OK removes the stock on the server, in the list and
 * in the local flag.
 */
package com.cyleza.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleza.R;
import com.cyleza.adapter.ListViewAdapter;
import com.cyleza.entity.MySqliteOpenHelper;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.utils.Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自选股页面 
 * 用于展示用户关注的股票
 *
 */
public class AttendStockActivity extends BaseActivity implements OnClickListener{
	
	private String TAG = "AttendStockActivity";
	private EditText searchEdit;
	private TextView notDataView;
	private ListView mListView;
	
	/**
	 * Each row is a map with the keys stockno, stockname, priceratio, abnormalid, abnormaltitle
	 * and isupdate. The adapter holds this same list, so every change must be followed by
	 * notifyDataSetChanged to be drawn.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String,Object>>();
	private ListViewAdapter adapter;
	
	
	private InputMethodManager inputManager;
	
	/**
	 * Cached measured height of swipe_left_layout; 0 means it has not been measured yet.
	 */
	private int height = 0;
	
	private float density;
	
	
	
	
	/**
	 * Set once the search field is tapped and never reset, so from then on every onResume reloads
	 * the list.
	 */
	private boolean isClicked = false;
	
	//条目被点击之后，的对应的abnormalid
	private int abnormalid = -1;
	/**
	 * stockno and stockname of the last tapped row, read later by gotoComments when the async
	 * reply arrives; a second tap before that reply overwrites them.
	 */
	private String stockno;
	private String stockname;
	
	protected static final int SEARCH_REQUEST_CODE = 101;
	protected static final int SEARCH_RESPONSE_CODE = 201;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏系统标题栏
		this.setContentView(R.layout.attend_stock);
		setTitleInfo();
		
		initView();
	}

	/** 初始化标题栏信息 */
	private void setTitleInfo() {
		setBarTitle("我的自选股");
		setTitleBackgroundColor(getResources().getColor(R.color.bg_color));
		setTitleTxtColor(getResources().getColor(R.color.th_color));
		setBackBtnIco(R.drawable.back_icon);
		setBarBackListener(this);
	}
	
	private void initView() {
		notDataView = (TextView) findViewById(R.id.search_attend_not_data);
		//获取股票数据的总数
		int stocks = MySqliteOpenHelper.newInstance(this).queryCount();
		if(stocks == 0){
			showCustomToast("股票加载中...此功能暂不可用");
		}else{
			Log.i(TAG, "读取股票数据一共有"+stocks+"条");
			
			// isNetType returning 0 is treated as having no usable network, the same check used
			// before every request here.
			boolean b = Util.isNetType(this) != 0;
			if (!b) {
				showCustomToast("当前网络不可用，请检查");
				return ;
			}
		}

		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		searchEdit = (EditText) findViewById(R.id.search_attend_edit);
		searchEdit.setOnClickListener(this);
		
		mListView = (ListView) findViewById(R.id.search_attend_list);
		// The activity goes in both as context and as listener, and onClick handles R.id.delete
		// views whose tag holds the row position.
		adapter = new ListViewAdapter(this,this,mList);
		mListView.setAdapter(adapter);
		
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				boolean b = Util.isNetType(AttendStockActivity.this) != 0;
				if (!b) {
					showCustomToast("当前网络不可用，请检查");
					return ;
				}
				// This loading dialog is dismissed by findFinish when the abnormal-id request
				// ends.
				showLoading();
				
				stockno = (String) mList.get(position).get("stockno");
				stockname = (String) mList.get(position).get("stockname");
				// The cast cannot fail for rows built by dealAttendStockJsonArray, which always
				// stores an Integer here (-1 by default).
				abnormalid = (Integer) mList.get(position).get("abnormalid");
				//刷新数据
				mList.get(position).put("isupdate", 0);
				findAbnormalIdByStockNo();
				adapter.notifyDataSetChanged();
			}
		});
		
		
		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Kept in a field because the dialog's OK handler runs later and needs the same
				// row index.
				positionLong = position;
				showUnfollowDialog();
				
				// Returning true consumes the long press, so the normal item click does not fire
				// as well.
				return true;
			}
		});
		
		getAttendedStockList();
	}

	/**
	 * Written by both the long-click handler and the delete button in onClick, and read only when
	 * the dialog's OK is pressed.
	 */
	private int positionLong;
	private Dialog dialog2;
	/**
	 * 自定义对话框
	 */
	private void showUnfollowDialog() {
		dialog2 = showWarmingDialog(getString(R.string.dialog_9),R.string.dialog_5,R.string.dialog_6,
				new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_cancle_dialog:
					if(dialog2 != null){
						dialog2.dismiss();
					}

					break;
				case R.id.btn_ok_dialog:
					//删除
					if(dialog2 != null){
						dialog2.dismiss();
					}
					
					// The stock number is read at the moment OK is pressed, and the index is
					// passed on so the success callback removes that same row.
					delAttendedStock(String.valueOf(mList.get(positionLong).get("stockno")), positionLong);
					break;
				}
			}
		}, true);
	}
	
	/**
	 * 获取左子条目的高度
	 */
	private void getLeftHeight() {
		View mesview = LayoutInflater.from(this).inflate(R.layout.swipe_left_layout, null);
		
		// Measures only the first time; later calls just log the cached value.
		if(height == 0){
			measure1(mesview);
		}
		
		Log.i("Customer", String.valueOf(height));
	}
	
	
	@Override
	protected void onResume() {
		// Reloading only after a visit to the search screen means stocks added there appear on
		// return, without a request on every resume.
		if(isClicked == true){
			getAttendedStockList();
		}
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Closes a running loading dialog before leaving so it does not outlive the activity.
			if (mLoadingDialog != null) {
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.clearAnimation();
					dimissLoading();
				}
			}
			finish();
			break;
		case R.id.delete:
			//将当前这一行的数据从数据库删除，同时在屏幕刷新数据
			if (v.getTag() != null) {
				// The adapter is expected to tag each delete button with its row position as an
				// Integer.
				positionLong = (Integer) v.getTag();
				showUnfollowDialog();
			}
			break;
		case R.id.search_attend_edit:
			//隐藏输入法
			isClicked = true;
			// Hides the keyboard before switching screens so it does not stay open over
			// SearchActivity.
			inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			//跳到搜索界面
			Intent intent = new Intent(this,SearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 从服务器获取所有的股票信息插入数据库
	 */
	private void getAllStockInfo() {
		boolean b = Util.isNetType(this) != 0;
		if (!b) {
			showCustomToast("当前网络不可用，请检查");
			return ;
		}
		
		showLoading();
		// The tag 0 path stores every stock locally on success and then chains into
		// getAttendedStockList.
		StockRequest req = RequestUtil.createRequest(this, "/stock/allstock", null, getResponseLinster(0,0),
				getErrorLinster(0));
		executeRequest2(req);
	}
	
	
	

	/**
	 * 获取已关注的自选股（股票基础信息及股票异动信息）
	 */
	private void getAttendedStockList() {
		boolean b = Util.isNetType(this) != 0;
		if (!b) {
			showCustomToast("当前网络不可用，请检查");
			return ;
		}
		// Avoids stacking a second loading dialog when one is already showing.
		if (!isDialogShowIng()) {
			showLoading();
		}
		
		// The position argument is 0 because the tag 1 branch never reads it.
		StockRequest req = RequestUtil.createRequest(this, "/User/ViewFaviouriteStocks", null, getResponseLinster(0,1),
				getErrorLinster(1));
		executeRequest2(req);
	}
	
	/**
	 * 删除已关注的自选股
	 * @param stockNo
	 * @param position
	 */
	private void delAttendedStock(String stockNo,int position) {
		boolean b = Util.isNetType(this) != 0;
		if (!b) {
			showCustomToast("当前网络不可用，请检查");
			return ;
		}
		showLoading();
		List<AParameter> params = new ArrayList<AParameter>();
		params.add(new AParameter("stockno", stockNo));
		// The row position goes into the success listener so the matching row can be removed once
		// the server confirms.
		StockRequest req = RequestUtil.createRequest(this, "/User/DelFaviouriteStock",
				params, getResponseLinster(position ,2), getErrorLinster(2));
		
		executeRequest2(req);
	}
	
	
	
	/**
	 * 成功的回调方法
	 * @param position
	 * @param tag
	 * @return
	 */
	private Response.Listener<JSONObject> getResponseLinster(final int position, final int tag){
		// The dialog is dismissed first, so a chained request can show its own. A status ending in
		// 001 runs the tag's success work. 002 matters only for tag 1, where it means there are no
		// watched stocks. 003 and 004 toast for any tag. For example, tag 2 with a status ending
		// in 002 only closes the dialog.
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				if (mLoadingDialog != null) {
					dimissLoading();
				}
				try{
					String status = json.getString("status");
					Log.i(TAG, status);
					Log.i(TAG, json.toString());
					// Only the suffix is compared, so any prefix before the code is accepted.
					if (status.endsWith("001")) {
						if (tag == 0) {
							//更新所有股票信息，然后更新自选股信息
							JSONArray array = json.getJSONArray("stocks");
							dealAllStockJsonArray(array);
							
							getAttendedStockList();
						}
						if (tag == 1) {
							dealAttendStockJsonArray(json.getJSONArray("stocks"));
						}
						if (tag ==2) {
							//修改选中状态
							MySqliteOpenHelper.newInstance(AttendStockActivity.this).updateStock(
									(String) mList.get(position).get("stockno"),0);
							//将当前的自选股要消除了
							mList.remove(position);
							adapter.notifyDataSetChanged();
							if(mList.size() == 0){
								notDataView.setVisibility(View.VISIBLE);
								notDataView.setText("尚未添加自选股");
							}
							showCustomToast("删除成功");
						}
					}else if (status.endsWith("002")) {
						if (tag == 1) {
							// The server reports an empty watched list, so the rows are cleared,
							// the placeholder text is shown and the local table is updated to
							// match.
							clearData();
							adapter.notifyDataSetChanged();
							notDataView.setVisibility(View.VISIBLE);
							notDataView.setText("尚未添加自选股");
							//数据清零
							MySqliteOpenHelper.newInstance(AttendStockActivity.this).updateAllStock();  
						}
					}else if (status.endsWith("003")) {
						showCustomToast("系统内部异常");
					}else if (status.endsWith("004")) {
						showCustomToast("操作失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * 失败回调
	 * @param tag
	 * @return
	 */
	private Response.ErrorListener getErrorLinster(final int tag){
		// Closes the loading dialog on any tag. Tag 1 redraws the current rows unchanged, tag 2
		// shows an error toast, and tag 0 does nothing more.
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null) {
					if (mLoadingDialog != null) {
						dimissLoading();
					}
					if (tag == 1) {
						adapter.notifyDataSetChanged();
					}
					if (tag == 2) {
						showCustomToast("亲，出错啦");
					}
				}
			}
		};
	}
	
	/**
	 * 对新加载出来的所有的股票的jsonArray进行操作
	 * @param array
	 * @throws SQLException 
	 */
	private void dealAllStockJsonArray(JSONArray array) throws SQLException, JSONException {
		
		if (array != null) {
			//将股票信息存储在数据表中--自选股对象格式的数据表
			MySqliteOpenHelper.newInstance(this).insertStocksIntoTable2(array);
		}
	}
	
	
	/**
	 * 对JSONArray的自选股数据进行解析，并用在我的自选股界面的数据展示
	 * @param array
	 * @throws SQLException 
	 */
	private void dealAttendStockJsonArray(JSONArray array) throws SQLException, JSONException {
		
		// A null or empty array leaves the previous rows in place and only redraws, so a success
		// status with no stocks keeps the old list on screen.
		if (array != null && array.length() >0) {
			
			Map<String, Object> map = null;
			
			// Cleared only after the array is known to have content.
			clearData();//将之前的数据清空
			for (int m = 0; m < array.length(); m++) {
				
				//初始化map
				map = new HashMap<String, Object>();
				// Defaults make sure the adapter finds these keys even for an empty JSON object.
				// isupdate has no default, so such a row has no isupdate key.
				map.put("stockno", "");
				map.put("stockname", "");
				map.put("priceratio", "");
				map.put("abnormalid", -1);
				map.put("abnormaltitle", "");
				JSONObject obj = array.getJSONObject(m);
				if (obj.length() != 0) {
					//此项数据为已选股，在这里将数据表中相应的内容选中
					MySqliteOpenHelper.newInstance(this).updateStock(obj.getString("stockno"), 1);
					map.put("stockno", obj.getString("stockno"));
					map.put("stockname", obj.getString("stockname"));
					map.put("priceratio", Util.dealPercentWithoutFont(obj.getDouble("priceratio")));
					map.put("abnormaltitle", obj.getString("latestdynamic"));
					// Stored as the raw JSON value, whatever type the server sends.
					map.put("isupdate", obj.get("isupdate"));
					
					// getJSONObject throws JSONException if abnormalpoint is missing, which aborts
					// the whole list update in the caller.
					JSONObject pointObj = obj.getJSONObject("abnormalpoint");
					// An empty abnormalpoint keeps the default abnormalid of -1.
					if (pointObj.length() != 0) {
						map.put("abnormalid", pointObj.getInt("abnormalid"));
					}
				}
				mList.add(map);
			}
			
			// Hides the placeholder once at least one row exists.
			if(mList.size() != 0){
				notDataView.setVisibility(View.GONE);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	
	/**
	 * 清空列表数据
	 */
	private void clearData(){
		if (mList != null && mList.size() >0) {
			mList.clear();
		}
	}
	
	/**
	 * 获取手机屏幕的尺寸-真实屏幕尺寸，结果输出到日志
	 */
	private void getScreenSize() {
		// Also stores the density in a field. The diagonal in pixels divided by density×160 gives
		// inches: 1080×1920 at density 3 gives √4852800 ≈ 2202.9 px, and 2202.9/480 ≈ 4.59 inches.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.density = dm.density;

		Log.i("Screen", "density----" + String.valueOf(dm.density));
		Log.i("Screen", "widthPixels----" + String.valueOf(dm.widthPixels));
		Log.i("Screen", "heightPixels----" + String.valueOf(dm.heightPixels));
		double diaPix = Math.sqrt(Math.pow(dm.widthPixels, 2)+Math.pow(dm.heightPixels, 2));
		double screenSize = diaPix/(dm.density*160);
		Log.i("Screen", "screenSize----" + String.valueOf(screenSize));
	}
	
	@Override
	public void onBackPressed() {
		// Same dialog cleanup as the back button before the default back handling.
		if (mLoadingDialog != null) {
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.clearAnimation();
				dimissLoading();
			}
		}
		super.onBackPressed();
	}
	
	private void measure1(View view){  
	    // UNSPECIFIED specs with size 0 let the detached view report its natural size, since it
	    // has no parent to constrain it.
	    int w = View.MeasureSpec.makeMeasureSpec(0,  
	                 View.MeasureSpec.UNSPECIFIED);  
	    int h = View.MeasureSpec.makeMeasureSpec(0,  
	                 View.MeasureSpec.UNSPECIFIED);  
	    view.measure(w, h);  
	    height =view.getMeasuredHeight();  
	}
	
	
	/**
	 * 根据股票的代码获取其对应的异动ID
	 */
	private void findAbnormalIdByStockNo() {
		
		//生成网络请求参数
		List<AParameter> parameters = new ArrayList<AParameter>();
		// The stock number comes from the row tapped in onItemClick.
		parameters.add(new AParameter("stockno", stockno));
		
		// This overload takes a finish listener, which dismisses the loading dialog opened by the
		// row tap.
		StockRequest req = RequestUtil.createRequest(this, "/AbnormalStocks/StockAbnormalPointsID", parameters, 
				responseListener(),errorListener(),findFinish());
		
		executeRequest(req);
	}
	
	private Response.FinishListener findFinish() {
		return new Response.FinishListener() {
			
			@Override
			public void onFinish() {
				dimissLoading();
			}
		};
	}
	
	@Override
	protected Response.Listener<JSONObject> responseListener(){
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				
				try{
					String status = jsonobject.getString("status");
					
					
					if (status.endsWith("001")) {
						int abnormalid = jsonobject.getInt("abnormalid");
						int praisenum = jsonobject.getInt("praisenum");
						
						gotoComments(abnormalid);
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	
	/**
	 * The abnormal id comes from the server reply, while stockno and stockname come from the
	 * fields set when the row was tapped.
	 */
	private void gotoComments(int mAbnormalid) {
		Intent it = new Intent();
		it.putExtra("abnormalid", mAbnormalid);
		it.putExtra("stockno", stockno);
		it.putExtra("stockname", stockname);
		it.setClass(AttendStockActivity.this, EveryDayFragmentActivity.class);
		startActivity(it);
	}
	
	/**
	 * Opens the vote detail screen for the current stockno and stockname together with the given
	 * praise count.
	 */
	private void startIntent2(int praisenum) {
		//跳转到用户投票的详细界面
		Intent intent = new Intent(AttendStockActivity.this,UserVoteActivity.class);
		intent.putExtra("stockno", stockno);
		intent.putExtra("stockname", stockname);
		intent.putExtra("praisenum", praisenum);
		startActivity(intent);
	}
}
