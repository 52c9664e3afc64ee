/*
 * Lets the user search for a stock and list the crowdfunding projects the server holds for it,
 * beside a list of followed stocks. On create it checks the network, then fills mStockList with
 * the user's followed stocks, or a top-five list for visitors and when the followed list comes
 * back empty. It also downloads the full stock list into the local SQLite table when
 * localStockService has none. Three stacked lists share the screen: the hot layout while the
 * search box is empty, the suggestion list while it has text, and the project list after a lookup.
 * Tapping a suggestion stores its number and name in fields that loadDataFromNet reads, and
 * dealJson refills mList, the list handed to RefrenceAdapter.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleza.HGApplication;
import com.cyleza.LocalStockService;
import com.cyleza.R;
import com.cyleza.adapter.AutoAdapter;
import com.cyleza.adapter.HotStockAdapter;
import com.cyleza.adapter.SearchAbnormalAdapter;
import com.cyleza.data.HotStock;
import com.cyleza.data.MyCrowdFundingBean;
import com.cyleza.entity.AbnormalpointEntity;
import com.cyleza.entity.MySqliteOpenHelper;
import com.cyleza.entity.SelfStocks;
import com.cyleza.entity.StockInfo;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestManager;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.kayboard.MyKeyboardUtli;
import com.cyleza.utils.Util;
import com.cyleza.utils.ViewHolderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back and delete buttons and as the item listener for the
 * suggestion list.
 */
public class MyCrowdFundingSearch extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private final static String CACHE_CONFIG = "hotabnormalcache";
	private final static String KEY_CONTENT = "cache_content";
	private final static String KEY_TIME = "cache_time";

	/**
	 * Taken from the application object; onCreate only asks it whether any stocks are stored
	 * locally.
	 */
	private LocalStockService localStockService;

	private ListView mListView;

	/**
	 * 我关注的异动Adapter
	 */
	private AttendedStockListAdapter mAttendedAdapter;
	private HotStockAdapter mHotStockAdapter;// 自定义热门异动适配器
	/**
	 * Container shown while the search box is empty; hidden whenever suggestions or project
	 * results are on screen.
	 */
	private LinearLayout mLayoutHot;

	/**
	 * 搜索异动-存放结果的ListView
	 */
	private ListView mLvSearch;
	/**
	 * Custom keyboard bound to the search box; onBackPressed closes it before the activity can
	 * finish.
	 */
	private MyKeyboardUtli keyboardUtli;
	/**
	 * Backs both the suggestion ListView and the AutoCompleteTextView over mSearchResult, so
	 * onItemClick can read the tapped stock from it by position.
	 */
	private SearchAbnormalAdapter mSearchaAapter;
	private AutoCompleteTextView mAutoCompleteTextView;

	private List<StockInfo> mSearchResult = new ArrayList<StockInfo>();

	private InputMethodManager inputManager;

	// ListView列表显示项目信息
	private ListView result_listView;

	private RefrenceAdapter mAdapter;

	/**
	 * Shows the default head image while a project logo loads or when its URL is empty, and caches
	 * loaded images in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.defaulthead)
			.showImageForEmptyUri(R.drawable.defaulthead)
			.cacheInMemory(true).cacheOnDisk(true).build();

	private List<SelfStocks> mStockList = new ArrayList<SelfStocks>();// 我关注的异动
	/**
	 * Only the top-five response sets it to 1, so at most one fallback request follows an empty
	 * followed-stock result.
	 */
	private int loadingTag = 0; // 用来标志是否经过两次请求，防止第一次请求无数据，直接调用第二次请求，而第二次请求无数据的死循环

	/**
	 * initView must run before any request is sent, because the response callbacks notify adapters
	 * it creates. A network type of 0 stops every request, leaving all lists empty.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_search_abnormal);

		localStockService = ((HGApplication) getApplication()).getLocalStockService();
		initView();
		if (Util.isNetType(MyCrowdFundingSearch.this) == 0) {
			showCustomToast("当前网络不可用，请检查");
		} else {
			if (userService.isVisitor())
				// 判断是否为游客，如果是游客，就请求热门五只股票
				getTopfivestockList();
			else
				getAttendedStockList();
			// The full stock list is downloaded only when the local service returns null or an
			// empty list, so later visits reuse the stored table.
			List<StockInfo> stockinfos = localStockService.getStocks();
			if (stockinfos == null || stockinfos.size() == 0) {
				getAllStockInfo();
			}
		}

	}

	/**
	 * Binds the three lists and their adapters, the search box and the custom keyboard, and sets
	 * the visibility rules that switch between the lists as the text changes.
	 */
	private void initView() {
		mListView = (ListView) findViewById(R.id.selfstock_listView);
		mAttendedAdapter = new AttendedStockListAdapter(MyCrowdFundingSearch.this, mStockList,
				R.layout.attendedstock_list_item);
		mListView.setAdapter(mAttendedAdapter);

		findViewById(R.id.delete).setOnClickListener(this);//取消按钮的监听
		findViewById(R.id.back).setOnClickListener(this);//返回按钮的监听

		// 初始化热门股票
		mLayoutHot = (LinearLayout) findViewById(R.id.layout_hot);
		List<HotStock> stocks = new ArrayList<HotStock>();
		mHotStockAdapter = new HotStockAdapter(this, stocks);

		mLvSearch = (ListView) findViewById(R.id.listView);
		// The same adapter goes to the ListView here and to the search box below, so filtering
		// done through the search box shows up in mLvSearch.
		mSearchaAapter = new SearchAbnormalAdapter(this, R.layout.search_list_item, mSearchResult);
		mLvSearch.setAdapter(mSearchaAapter);
		mLvSearch.setOnItemClickListener(this);

		// 初始化搜索结果
		result_listView = (ListView) findViewById(R.id.result_listView);

		inputManager = (InputMethodManager) MyCrowdFundingSearch.this
				.getSystemService(Context.INPUT_METHOD_SERVICE);


		mAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.searchEdit);

		// 让搜索框不聚焦，隐藏光标,获取焦点四周无事件
		mAutoCompleteTextView.setFocusable(false);
		mAutoCompleteTextView.requestFocusFromTouch();
		//设置最小填写字段
		mAutoCompleteTextView.setThreshold(2);
		mAutoCompleteTextView.setAdapter(mSearchaAapter);

		// The custom keyboard opens for the search box and is hidden when any of the three lists
		// is touched.
		keyboardUtli = new MyKeyboardUtli(this, mAutoCompleteTextView,
				R.id.chart_keyboard_view);
		keyboardUtli.editTextShowKeyboard();
		keyboardUtli.ListviewHideKeyboard(mLvSearch);
		keyboardUtli.ListviewHideKeyboard(result_listView);
		keyboardUtli.ListviewHideKeyboard(mListView);
		// A drop-down height of 0 leaves the search box's own popup with no space, so matches are
		// seen only in mLvSearch.
		mAutoCompleteTextView.setDropDownHeight(0);

		mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			// Non-empty text shows suggestions; empty text brings back the hot layout. Both
			// branches hide the project list, so any shown results vanish on the next edit.
			@Override
			public void afterTextChanged(Editable s) {
				String content = s.toString();
				if (!TextUtils.isEmpty(content)) {
					mLayoutHot.setVisibility(View.GONE);
					mLvSearch.setVisibility(View.VISIBLE);
					result_listView.setVisibility(View.GONE);
				} else {
					mLayoutHot.setVisibility(View.VISIBLE);
					mLvSearch.setVisibility(View.GONE);
					result_listView.setVisibility(View.GONE);
				}
			}
		});
		// mList and layout_item_id are fields declared further down, but field initializers run
		// when the activity is constructed, before onCreate, so both are already set here.
		mAdapter = new RefrenceAdapter(this, mList,layout_item_id);
		result_listView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		// Clearing the text fires afterTextChanged, which hides the suggestions and shows the hot
		// layout again.
		case R.id.delete:// 取消文本
			mAutoCompleteTextView.setText("");
			break;

		default:
			break;
		}
	}

	private int layout_item_id = R.layout.item_crowdfunding;
	// 点击之后判断展示的内容
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (Util.isNetType(MyCrowdFundingSearch.this) == 0) {
			showCustomToast("当前网络不可用，请检查");
		} else {
			// 界面数据获取
			showLoading();
			mStockNo = mSearchaAapter.getItem(position).getStockno();
			mStockName = mSearchaAapter.getItem(position).getStockname();
			loadDataFromNet();
		}
	}
	private void findCrowdFunding() {
		
	}

	private List<MyCrowdFundingBean> mList = new ArrayList<MyCrowdFundingBean>();
	// 页面之间传递的数据
	private String mStockNo;
	private String mStockName;
	/**
	 * Paging values sent with each project request. Nothing here changes pageindex, so each
	 * request asks for page 1 with up to 50 projects.
	 */
	private int pageindex = 1;
	private int pagesize = 50;
	private int hasmore = 1;

	// 根据股票号获取众筹项目列表
	public void loadDataFromNet() {
		if (Util.isNetType(MyCrowdFundingSearch.this) == 0) {
			showCustomToast("当前网络不可用，请检查");
		} else {
			if(!isDialogShowIng()){
				showLoading();
			}
			List<AParameter> prams = new ArrayList<AParameter>();
			prams.add(new AParameter("ismycrowd", "0"));
			prams.add(new AParameter("stockno", "" + mStockNo));
			prams.add(new AParameter("pageindex", "" + pageindex));
			prams.add(new AParameter("pagesize", "" + pagesize));
			RequestManager.addRequest(RequestUtil.createRequest(MyCrowdFundingSearch.this,
					"/abnormalstocks/crowdproject", prams,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject json) {
							// The dialog is closed before parsing, so a JSONException from
							// dealJson still leaves it dismissed.
							if(isDialogShowIng()){
								dimissLoading();
							}
							try {
								dealJson(json);
								System.out.println("!!!329:"+json);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if(isDialogShowIng()){
								dimissLoading();
							}
						}
					}), null);
		}
	}

	/**
	 * Status codes are matched by suffix: one ending in 001 is success, 002 means no data, 003 an
	 * internal error. Any other value changes nothing.
	 */
	private void dealJson(JSONObject json) throws JSONException {
		if (json != null) {
			String status = json.getString("status");
			if (!TextUtils.isEmpty(status)) {
				if (status.endsWith("001")) {
					// getInt and getJSONArray throw JSONException when the key is missing, and
					// that ends the method before the list is touched.
					hasmore = json.getInt("hasmore");
					JSONArray array = json.getJSONArray("data");
					MyCrowdFundingBean entity = null;

					// Clearing first makes the list show only the latest stock's projects. If any
					// item lacks a field, the getter throws mid-loop, leaving mList partly filled
					// and skipping the view switch below.
					mList.clear();
					if (array != null && array.length() > 0) {

						JSONObject obj = null;
						int length = array.length();
						for (int m = 0; m < length; m++) {
							entity = new MyCrowdFundingBean();
							obj = array.getJSONObject(m);
							entity.setSponsor(obj.getString("sponsor"));
							entity.setDatetime(obj.getString("datetime"));
							entity.setImgurl(obj.getString("imgurl"));
							entity.setPrimaryresult(obj
									.getString("primaryresult"));
							entity.setStockname(obj.getString("stockname"));
							entity.setStockno(obj.getString("stockno"));
							entity.setIsopen(obj.getInt("isopen"));
							entity.setPraisenum(obj.getInt("praisenum"));
							entity.setCluenum(obj.getInt("cluenum"));
							entity.setPublicnum(obj.getInt("publicnum"));
							entity.setIslock(obj.getInt("islock"));
							entity.setBankerratio(obj.getInt("bankerratio"));
							entity.setIssupporter(obj.getInt("issupporter"));
							entity.setIsVip(obj.getInt("isvip"));
							entity.setAbnormalid(obj.getInt("abnormalid"));
							entity.setMarketvalue(obj.getDouble("marketvalue"));
							entity.setUpratio(obj.getDouble("upratio"));
							mList.add(entity);
						}
					}
					
					// An empty result still switches to the (now empty) project list, so the
					// suggestions are hidden and the toast explains the blank screen.
					if (array==null||array.length() == 0) {
						showCustomToast("该股尚未建立众筹");
					}
					
					result_listView.setVisibility(View.VISIBLE);
					mLayoutHot.setVisibility(View.GONE);
					mLvSearch.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
				} else if (status.endsWith("002")) {
					showCustomToast("没有数据");
				} else if (status.endsWith("003")) {
					showCustomToast("系统内部异常");
				}
			}
		}
	}
	
    
	private void findAbnormalIdByStockNo(){
		List<AParameter> parameters = new ArrayList<AParameter>();
		parameters.add(new AParameter("stockno", mStockNo));
		StockRequest req = RequestUtil.createRequest(MyCrowdFundingSearch.this, "/AbnormalStocks/StockAbnormalPointsID",
				parameters, responseListener(), errorListener(),
				findFinish());
		executeRequest(req);
	}
	
	private Response.FinishListener findFinish(){
		return new Response.FinishListener() {
			
			@Override
			public void onFinish() {
				dimissLoading();
			}
		};
	}

	/**
	 * Used for the full stock download. The dialog is dismissed only when
	 * RequestManager.checkIsCanceledByTag returns true for this activity.
	 */
	private Response.FinishListener finishListener() {
		return new Response.FinishListener() {

			@Override
			public void onFinish() {
				if (RequestManager.checkIsCanceledByTag(MyCrowdFundingSearch.this)) {
					dimissLoading();
				}
			}
		};
	}

	/**
	 * Overrides the base listener. On a 001 status it reads abnormalid and opens
	 * EveryDayFragmentActivity with the current stock number and name. Other statuses and parse
	 * failures only log.
	 */
	@Override
	protected Response.Listener<JSONObject> responseListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					if (jsonobject.getString("status").endsWith("001")) {
						int abnormalid = jsonobject.getInt("abnormalid");
						Intent intent = new Intent(MyCrowdFundingSearch.this,
								EveryDayFragmentActivity.class);
						intent.putExtra("abnormalid", abnormalid);
						intent.putExtra("stockno",mStockNo);
						intent.putExtra("stockname",mStockName);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	
	
	/**
	 * The first back press closes the custom keyboard if it is open; only a press with it closed
	 * leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if (keyboardUtli.isShowing()) {
			keyboardUtli.hide();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 获取所有股票
	 */
	private boolean getAllStockInfo() {

		if ((mLoadingDialog != null) && (!mLoadingDialog.isShowing()))
			showLoading();

		StockRequest req = RequestUtil.createRequest(MyCrowdFundingSearch.this,
				"/stock/allstock", null, getResponseLinster(), errorListener(),
				finishListener());
		RequestManager.addRequest(req, this);
		return true;
	}

	/**
	 * On a 001 status the stocks array goes to SQLite; any other status shows a load-error toast.
	 * JSON and SQL failures are only printed.
	 */
	private Response.Listener<JSONObject> getResponseLinster() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				try {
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

	/**
	 * A null array is skipped; otherwise the whole array is written through the helper's
	 * insertStocksIntoTable2.
	 */
	private void dealAllStockJsonArray(JSONArray array) throws SQLException,
			JSONException {
		if (array != null) {
			MySqliteOpenHelper.newInstance(MyCrowdFundingSearch.this).insertStocksIntoTable2(
					array);
		}
	}

	/**
	 * @方法说明：获取我关注的异动列表
	 */
	private void getAttendedStockList() {
		if (Util.isNetType(MyCrowdFundingSearch.this) == 0)
			showCustomToast("当前网络不可用，请检查");
		else {
			StockRequest req = RequestUtil.createRequest(
					MyCrowdFundingSearch.this, "/User/ViewFaviouriteStocks",
					null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject json) {
							if (isDialogShowIng())
								dimissLoading();
							try {
								System.out.println(json);
								dealAttendedStockListJson(json);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (isDialogShowIng())
								dimissLoading();
						}
					});
			executeRequest2(req);
		}
	}

	/**
	 * @方法说明：获取游客身份时系统推荐的关注异动
	 */
	private void getTopfivestockList() {
		if (Util.isNetType(MyCrowdFundingSearch.this) == 0)
			showCustomToast("当前网络不可用，请检查");
		else {
			StockRequest req = RequestUtil.createRequest(
					MyCrowdFundingSearch.this, "/User/topfivestock", null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject json) {
							// Setting the flag before parsing stops dealAttendedStockListJson from
							// requesting the top five again when this response is empty too.
							loadingTag = 1;
							if (isDialogShowIng())
								dimissLoading();
							try {
								System.out.println(json);
								dealAttendedStockListJson(json);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (isDialogShowIng())
								dimissLoading();
						}
					});
			executeRequest2(req);
		}
	}

	/**
	 * Appends the parsed stocks to mStockList without clearing it. For a user with no followed
	 * stocks: the first reply is 001 with an empty array and loadingTag is 0, so
	 * getTopfivestockList runs. Its reply sets loadingTag to 1, so a second empty result stops
	 * there, and a second 002 shows a no-data toast.
	 */
	private void dealAttendedStockListJson(JSONObject json)
			throws JSONException {
		if (json != null) {
			String status = json.getString("status");
			if (!TextUtils.isEmpty(status)) {
				if (status.endsWith("001")) {
					JSONArray array = json.getJSONArray("stocks");
					SelfStocks entity = null;

					if (array != null) {
						JSONObject obj = null;
						AbnormalpointEntity bean = null;
						int length = array.length();
						for (int m = 0; m < length; m++) {
							entity = new SelfStocks();
							obj = array.getJSONObject(m);
							entity.setStockno(obj.getString("stockno"));
							entity.setStockname(obj.getString("stockname"));
							entity.setPriceratio(obj.getDouble("priceratio"));
							entity.setIsabnormal(obj.getInt("isabnormal"));
							// getJSONObject throws when abnormalpoint is absent. An empty object
							// leaves the stock's abnormal point null, and its row then reads 没有异常.
							JSONObject ab = obj.getJSONObject("abnormalpoint");
							if (ab.length() > 0) {
								bean = new AbnormalpointEntity();
								bean.setAbnormalid(ab.getInt("abnormalid"));
								bean.setAbnormaltitle(ab
										.getString("abnormaltitle"));
								bean.setAbnormaldate(ab
										.getString("abnormaldate"));
								bean.setAbnormalcate(ab.getInt("abnormalcate"));
								bean.setAbnormalcatename(ab
										.getString("abnormalcatename"));
								bean.setIshot(ab.getInt("ishot"));
								bean.setComment(ab.getString("comment"));
								entity.setAbnormalpoint(bean);
							}
							mStockList.add(entity);
						}

						if (mStockList.size() == 0 && loadingTag == 0) {
							getTopfivestockList();
						}

					}
					// Runs after every 001 reply, including an empty one, so the list redraws with
					// whatever has been appended so far.
					mAttendedAdapter.notifyDataSetChanged();

				} else if (status.endsWith("002")) {
					if (loadingTag == 0)
						getTopfivestockList();
					else
						showCustomToast("没有数据");
				}
				else if (status.endsWith("003")) {
					showCustomToast("系统内部异常");
				}
			}
		}
	}

	/**
	 * @类说明：我关注的异动Adapter
	 */
	private class AttendedStockListAdapter extends AutoAdapter {
		List<SelfStocks> mmList;

		@SuppressWarnings("unchecked")
		public AttendedStockListAdapter(Context context, List<?> list, int res) {
			super(context, list, res);
			mmList = (List<SelfStocks>) list;
		}

		@Override
		public void getActualView(int position, View view, ViewHolderUtil.ViewHolder holder) {

			SelfStocks entity = null;
			if (getList() != null && getList().size() > 0) {
				entity = (SelfStocks) getList().get(position);
			}

			if (entity != null) {
				// 设置每只股票点击之后跳转界面
				holder.get(R.id.linear_item).setOnClickListener(
						new Clickclick(entity));
				holder.getTextView(R.id.title).setText(entity.getStockname());
				if (entity.getAbnormalpoint() != null)
					holder.getTextView(R.id.desprition).setText(
							entity.getAbnormalpoint().getAbnormaltitle());
				else
					holder.getTextView(R.id.desprition).setText("没有异常");
				holder.getTextView(R.id.priceratio).setText(
						Util.dealPercentWithoutFont(entity.getPriceratio()));
				// A positive price ratio is drawn red; zero or negative is drawn green.
				if (entity.getPriceratio() > 0)
					holder.getTextView(R.id.priceratio).setTextColor(
							getResources().getColor(R.color.red_color));
				else
					holder.getTextView(R.id.priceratio).setTextColor(
							getResources().getColor(R.color.green_color));
			}
		}

	}

	/**
	 * Opens EveryDayFragmentActivity at index 0 for a followed stock. The abnormal id is added
	 * only when the stock has an abnormal point.
	 */
	class Clickclick implements View.OnClickListener {

		SelfStocks entity = null;

		public Clickclick(SelfStocks entity) {
			this.entity = entity;
		}

		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("stockno", entity.getStockno());
			intent.putExtra("stockname", entity.getStockname());
			if(entity.getAbnormalpoint()!=null)
				intent.putExtra("abnormalid", entity.getAbnormalpoint().getAbnormalid());
			intent.putExtra("currentindex", 0);
			intent.setClass(MyCrowdFundingSearch.this,
					EveryDayFragmentActivity.class);
			MyCrowdFundingSearch.this.startActivity(intent);
		}
	}

	/**
	 * 众筹项目列表Adapter
	 */
	private class RefrenceAdapter extends AutoAdapter {
		public RefrenceAdapter(Context context, List<?> list, int res) {
			super(context, list, res);
			setList(list);
		}

		@Override
		public void getActualView(int position, View view, ViewHolderUtil.ViewHolder holder) {
			MyCrowdFundingBean entity = null;
			if (getList() != null && getList().size() > 0) {
				entity = (MyCrowdFundingBean) getList().get(position);
			}

			if (entity != null) {
				// The bean is kept as the row's tag, and the click handler reads the tag at click
				// time, so a recycled row opens the project it now shows.
				holder.getLinear(R.id.linear_crowdfunding_item).setTag(entity);
				holder.getLinear(R.id.linear_crowdfunding_item)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MyCrowdFundingBean tag = (MyCrowdFundingBean) v
										.getTag();
								Intent intent = new Intent();
								intent.putExtra("stockno", tag.getStockno());
								intent.putExtra("stockname", tag.getStockname());
								intent.putExtra("abnormalid", tag.getAbnormalid());
								// Project rows open the target screen at index 1, while
								// followed-stock rows use 0.
								intent.putExtra("currentindex", 1);
								intent.setClass(MyCrowdFundingSearch.this,
										EveryDayFragmentActivity.class);
								MyCrowdFundingSearch.this.startActivity(intent);
							}
						});

				// 设置logo

				if (!TextUtils.isEmpty(entity.getImgurl())) {
					imageLoader.displayImage(entity.getImgurl(),
							(ImageView) holder.getView(R.id.riv_crowdfunding_img),
							options);
				} else {
					((ImageView) holder.getView(R.id.riv_crowdfunding_img))
							.setImageResource(R.drawable.defaulthead);
				}
				holder.getTextView(R.id.tv_crowdfunding_sponsor).setText(
						entity.getSponsor());
				holder.getTextView(R.id.tv_crowdfunding_datetime).setText(
						"发起日期 " + Util.dealTimeYMD(entity.getDatetime()));
				holder.getTextView(R.id.tv_crowdfunding_stockinfo).setText(
						entity.getStockno() + " " + entity.getStockname());
				// Shown as public count over clue count, for example 3 and 10 give "3/10".
				holder.getTextView(R.id.tv_crowdfunding_cluenum).setText(
						entity.getPublicnum() + "/" + entity.getCluenum());
				holder.getTextView(R.id.tv_crowdfunding_praisenum).setText(
						entity.getPraisenum() + "");
				// Market value is formatted to two decimals and suffixed with 亿, for example 12.3
				// becomes "12.30亿".
				holder.getTextView(R.id.tv_crowdfunding_marketvalue).setText(
						String.format("%.2f", entity.getMarketvalue())
								+ "亿");
				holder.getTextView(R.id.tv_crowdfunding_bankerratio).setText(
						entity.getBankerratio() + "%");
				// The raw double is printed as is, so 5.0 shows as "5.0%".
				holder.getTextView(R.id.tv_crowdfunding_upratio).setText(
						entity.getUpratio() + "%");
				holder.getTextView(R.id.tv_crowdfunding_content).setText(
						entity.getPrimaryresult() + "");
				// The content line is hidden when primaryresult is the empty string.
				if (!entity.getPrimaryresult().equals("")) {
					holder.getTextView(R.id.tv_crowdfunding_content).setVisibility(View.VISIBLE);
				} else {
					holder.getTextView(R.id.tv_crowdfunding_content).setVisibility(View.GONE);
				}
			

				// A locked project (islock 1) gets the gray background and the lock icon; any
				// other value gets orange with no icon.
				if (entity.getIslock() == 1) {
					holder.getLinear(R.id.linear_crowdfunding_stockbg)
							.setBackgroundResource(
									R.drawable.big_gray_round_shape);
					holder.getImageView(R.id.tv_crowdfunding_islock)
							.setVisibility(View.VISIBLE);
				} else {
					holder.getLinear(R.id.linear_crowdfunding_stockbg)
							.setBackgroundResource(
									R.drawable.big_orange_round_shape);
					holder.getImageView(R.id.tv_crowdfunding_islock)
							.setVisibility(View.GONE);
				}

				// INVISIBLE rather than GONE keeps the open and VIP icons' space, so the row
				// layout does not shift between projects.
				if (entity.getIsopen() == 1) {
					holder.getImageView(R.id.tv_crowdfunding_isopen)
							.setVisibility(View.VISIBLE);
				} else {
					holder.getImageView(R.id.tv_crowdfunding_isopen)
							.setVisibility(View.INVISIBLE);
				}
				
				if (entity.getIsVip()==1) {
					holder.getImageView(R.id.tv_crowdfunding_vipico)
							.setVisibility(View.VISIBLE);
				} else {
					holder.getImageView(R.id.tv_crowdfunding_vipico)
							.setVisibility(View.INVISIBLE);
				}

			}
		}
	}
	
}
