/*
 * Lets the user register a list of stocks and submit them. It loads the stocks already registered,
 * lets new ones be picked from search suggestions typed on a custom keyboard, and submits all
 * codes as one comma-separated string. loadDataFromNet1 runs at start. A non-empty result shows
 * the list read-only with the "编辑" action; an empty array or status "002" goes straight to edit
 * mode through show(). Picking a suggestion stores it in stockInfo, and addDate moves it into
 * mList. Submitting joins the codes in mList plus the first six characters of any text still in
 * the input. Requests carry TAG and are cancelled in onStop.
 */
package com.cyleza.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.adapter.PrizeRecordSAdapter;
import com.cyleza.adapter.SearchAbnormalAdapter;
import com.cyleza.entity.StockInfo;
import com.cyleza.http.AParameter;
import com.cyleza.http.ApiResponseInterface;
import com.cyleza.http.OkHttpRequestManager;
import com.cyleza.http.OkHttpRequestUtil;
import com.cyleza.kayboard.MyKeyboardUtli;
import com.cyleza.utils.Util;
import com.cyleza.widget.MyAutoCompleteTextView;
import com.cyleza.widget.NoScrollListView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 有奖登记
 */
public class PrizeRecordsActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Supplies suggestions from oriList to the input field.
	 */
	private SearchAbnormalAdapter mSearchaAapter;
	private NoScrollListView mNoScrollListView;
	private FrameLayout rightTextFrame;
	private TextView rightText;
	private MyAutoCompleteTextView mAutoCompleteTextView;
	private TextView mSubmitPrizeRecords;
	private PrizeRecordSAdapter mAdapter;
	/**
	 * The last suggestion picked. It is null until one is picked and is reset after each add.
	 */
	private StockInfo stockInfo;
	private List<StockInfo> oriList = new ArrayList<StockInfo>();
	/**
	 * Rebuilt from scratch on every submit.
	 */
	private String stocknos = "";
	private final static String TAG = PrizeRecordsActivity.class.getName();
	/**
	 * The stocks shown by mAdapter. A successful load replaces them with the server's list.
	 */
	private List<StockInfo> mList = new ArrayList<StockInfo>();
	private TextView continueadd;

	/** 键盘工具类 */
	private MyKeyboardUtli keyboardUtli;
	/** 滚动布局 */
	private ScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prize_records_activity);
		initTitle();
		initView();
	}

	private void initView() {
		// 头部添加
		continueadd = (TextView) findViewById(R.id.continue_add);
		mAutoCompleteTextView = (MyAutoCompleteTextView) findViewById(R.id.prize_record_edit);
		mNoScrollListView = (NoScrollListView) findViewById(R.id.prize_records_list);
		mNoScrollListView.setDividerHeight(0);
		mSubmitPrizeRecords = (TextView) findViewById(R.id.submit_prize_records);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		continueadd.setOnClickListener(this);
		mSubmitPrizeRecords.setOnClickListener(this);

		mSearchaAapter = new SearchAbnormalAdapter(PrizeRecordsActivity.this,
				R.layout.search_list_item, oriList);

		mAutoCompleteTextView.setThreshold(2);// 设置自动匹配的长度
		mAutoCompleteTextView.setAdapter(mSearchaAapter);
		mAutoCompleteTextView.setOnItemClickListener(this);

		// Binds the custom keyboard to the input field; the keyboard is drawn in
		// chart_keyboard_view.
		keyboardUtli = new MyKeyboardUtli(
				PrizeRecordsActivity.this, mAutoCompleteTextView,
				R.id.chart_keyboard_view);
		keyboardUtli.editTextShowKeyboard();
		mAutoCompleteTextView.setMaxHeight(290, 5);
		// Returns true, so the touch is consumed. It opens the custom keyboard if hidden, scrolls
		// to the bottom so the input stays visible, and focuses the input.
		mAutoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!keyboardUtli.isShowing()) {
					keyboardUtli.show();
				}
				// Scrolls by the full content height; smoothScrollBy stops at the bottom edge.
				scrollView.smoothScrollBy(0, scrollView.getChildAt(0)
						.getHeight());
				mAutoCompleteTextView.requestFocus();
				return true;
			}
		});

		// The adapter shares mList, so every change to the list needs notifyDataSetChanged.
		mAdapter = new PrizeRecordSAdapter(mList, this);
		mNoScrollListView.setAdapter(mAdapter);
		loadDataFromNet1();
	}

	private void initTitle() {
		showBackBtn();
		setBarTitle("有奖登记");

		setBarBackListener(this);
		setBackBtnIco(R.drawable.back_icon);
		setTitleBackgroundColor(getResources().getColor(R.color.bg_color));
		setTitleTxtColor(getResources().getColor(R.color.th_color));

		rightText = (TextView) findViewById(R.id.rightText);
		rightText.setText("编辑");
		rightText
				.setTextColor(getResources().getColor(R.color.orange_color));
		rightTextFrame = (FrameLayout) findViewById(R.id.right_text);
		rightTextFrame.setOnClickListener(this);
		// The edit action stays hidden until the load reports registered stocks.
		rightTextFrame.setVisibility(View.GONE);

		findViewById(R.id.title_line).setVisibility(View.VISIBLE);
	}

	// 将选中的股票加入列表
	private void addDate() {
		// Empty input gets one prompt; non-empty input with no picked suggestion gets another.
		if (TextUtils.isEmpty(mAutoCompleteTextView.getText().toString())) {
			showCustomToast("请输入代码或名称的简拼");
		} else {
			if (stockInfo != null) {
				// Compares the trimmed input with each listed stock's code and name joined
				// together, and stops on a match.
				for (int i = 0; i < mList.size(); i++) {
					String stock = mList.get(i).getStockno()
							+ mList.get(i).getStockname();
					if (mAutoCompleteTextView.getText().toString().trim()
							.equals(stock)) {
						showCustomToast("已添加");
						return;
					}
				}
				// The selection is cleared after adding, so a new suggestion must be picked
				// before the next add.
				mList.add(stockInfo);
				stockInfo = null;
				mAutoCompleteTextView.setText("");
				mAdapter.notifyDataSetChanged();
			} else {
				showCustomToast("请输入正确股票代码或者简拼");
				return;
			}
		}
	}

	// 隐藏状态
	private void hidden() {
		rightTextFrame.setVisibility(View.GONE);
		mSubmitPrizeRecords.setVisibility(View.GONE);
		mAutoCompleteTextView.setVisibility(View.GONE);
		continueadd.setVisibility(View.GONE);
		keyboardUtli.hide();
	}

	/**
	 * Edit mode: calls the adapter's xicon, shows the input, add and submit controls, hides the
	 * edit action and keyboard, then refreshes the list.
	 */
	private void show() {
		mAdapter.xicon();
		rightTextFrame.setVisibility(View.GONE);
		mSubmitPrizeRecords.setVisibility(View.VISIBLE);
		mAutoCompleteTextView.setVisibility(View.VISIBLE);
		continueadd.setVisibility(View.VISIBLE);
		keyboardUtli.hide();
		mAdapter.notifyDataSetChanged();
	}

	// 提交有奖登记
	private void loadDataFromNet() {
		if (Util.isNetType(PrizeRecordsActivity.this) == 0) {
			showCustomToast("当前网络不可用，请检查");
			return;
		} else {
			// A loading dialog opens only if none is showing, and both callbacks close it.
			if (!isDialogShowIng()) {
				showLoading();
			}
			List<AParameter> prams = new ArrayList<AParameter>();
			prams.add(new AParameter("stocknos", stocknos));
			Request request = OkHttpRequestUtil.getOkHttpRequest(this, prams,
					"/User/enregister", TAG);
			OkHttpRequestManager.addRequest(request,
					new ApiResponseInterface() {
                        @Override
                        public void onError(Request request) {
                            if (isDialogShowIng()) {
                                dimissLoading();
                            }
                        }

                        @Override
						public void onResponse(JSONObject json) {
							if (isDialogShowIng()) {
								dimissLoading();
							}
							try {
								dealJson(json);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	private void dealJson(JSONObject json) throws JSONException {
		if (json != null) {
			String status = json.getString("status");
			if (!TextUtils.isEmpty(status)) {
				// "001" closes the screen with a toast, and "002" and "003" show their own toasts.
				// Any other status does nothing.
				if (status.endsWith("001")) {
					finish();
					showCustomToast("编辑成功");
				} else if (status.endsWith("002")) {
					showCustomToast("没有数据");
				} else if (status.endsWith("003")) {
					showCustomToast("系统内部异常");
				}
			}
		}
	}

	// 加载已登记的股票
	private void loadDataFromNet1() {
		if (Util.isNetType(PrizeRecordsActivity.this) == 0) {
			showCustomToast("当前网络不可用，请检查");
			return;
		} else {
			if (!isDialogShowIng()) {
				showLoading();
			}
			// Sends no parameters.
			Request request = OkHttpRequestUtil.getOkHttpRequest(this, null,
					"/User/viewenregister", TAG);
			OkHttpRequestManager.addRequest(request,
					new ApiResponseInterface() {
                        @Override
                        public void onError(Request request) {
                            if (isDialogShowIng()) {
                                dimissLoading();
                            }
                        }

                        @Override
						public void onResponse(JSONObject json) {
							if (isDialogShowIng()) {
								dimissLoading();
							}
							try {
								dealJson1(json);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	private void dealJson1(JSONObject json) throws JSONException {
		if (json != null) {
			String status = json.getString("status");
			if (!TextUtils.isEmpty(status)) {
				if (status.endsWith("001")) {
					// Clears the list before filling it, so a reload does not duplicate entries.
					mList.clear();
					JSONArray array = json.getJSONArray("data");
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							StockInfo entity = new StockInfo();
							JSONObject object = array.getJSONObject(i);
							entity.setStockno(object.getString("stockno"));
							entity.setStockname(object.getString("stockname"));
							mList.add(entity);
						}
						// A non-empty array switches to read-only mode with the edit action
						// visible; an empty array switches to edit mode.
						hidden();
						findViewById(R.id.right_text).setVisibility(
								View.VISIBLE);
					} else {
						findViewById(R.id.right_text).setVisibility(View.GONE);
						show();
					}
					mAdapter.notifyDataSetChanged();
				} else if (status.endsWith("002")) {
					findViewById(R.id.right_text).setVisibility(View.GONE);
					show();
				} else if (status.endsWith("003")) {
					showCustomToast("系统内部异常");
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels every request this screen queued under TAG.
		OkHttpRequestManager.cancelAll(TAG);
	}

	@Override
	public void onBackPressed() {
		// The first back press closes the custom keyboard; a later press leaves the screen.
		if(keyboardUtli.isShowing()){
			keyboardUtli.hide();
		}else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.right_text:
			show();
			break;
		case R.id.continue_add:
			addDate();
			break;
		case R.id.submit_prize_records:
			// For example, list codes "600000" and "000001" with input "300750\t\tABC" give
			// "600000,000001,300750".
			stocknos = "";
			if (mList != null) {
				if (mList.size() > 0) {
					for (int i = 0; i < mList.size(); i++) {
						if (!TextUtils.isEmpty(stocknos)) {
							stocknos = stocknos + ","
									+ mList.get(i).getStockno();
						} else {
							stocknos = mList.get(i).getStockno();
						}
					}
				} else {
					stocknos = "";
				}
			}
			if (!TextUtils.isEmpty(mAutoCompleteTextView.getText())) {
				String input = mAutoCompleteTextView.getText().toString();
				// 取输入内容开头的股票代码
				String code = input.substring(0, Math.min(6, input.length()));
				if (!TextUtils.isEmpty(stocknos)) {
					stocknos = stocknos
							+ ","
							+ code;
				} else {
					stocknos = code;
				}
			}
			loadDataFromNet();
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The pick is stored even when it turns out to be a duplicate.
		stockInfo = mSearchaAapter.getItem(position);
		// Each list entry is checked in turn. A matching code disables the add button, shows the
		// text and returns; otherwise the add button is enabled and the text is set as
		// "code\t\tname".
		if (mList.size() != 0) {
			for (int i = 0; i < mList.size(); i++) {
				String stockno = mList.get(i).getStockno();
				if (stockInfo.getStockno().equals(stockno)) {
					showCustomToast("该股票已添加");
					continueadd.setEnabled(false);
					mAutoCompleteTextView.setText(stockInfo.getStockno()
							+ "\t\t" + stockInfo.getStockname());
					return;
				} else {
					continueadd.setEnabled(true);
				}
				mAutoCompleteTextView.setText(stockInfo.getStockno() + "\t\t"
						+ stockInfo.getStockname());
			}
		} else {
			mAutoCompleteTextView.setText(stockInfo.getStockno() + "\t\t"
					+ stockInfo.getStockname());
		}
	}
}
