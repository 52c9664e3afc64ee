/*
 * Lets the user pick which reminder types to subscribe to and which stocks they cover, then sends
 * that choice to the server. On create, addType builds one tag per label in a resource array and
 * preselects those named in the "someTypes" intent extra. getIntentData then restores the stock
 * option and stock code from the intent. Tag clicks add labels to or drop them from the shared
 * typeOk list, and the three stock rows set stockoption to 0, 1 or 2. Option 2 reveals a search
 * box driven by a custom keyboard. The done button checks the stock for option 2 and calls
 * loadDataFromNet, and on a success status dealJson returns the types, option and code as the
 * activity result.
 */
package com.cyleza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.adapter.SearchAbnormalAdapter;
import com.cyleza.entity.MySqliteOpenHelper;
import com.cyleza.entity.StockInfo;
import com.cyleza.http.AParameter;
import com.cyleza.http.ApiResponseInterface;
import com.cyleza.http.OkHttpRequestManager;
import com.cyleza.http.OkHttpRequestUtil;
import com.cyleza.http.RequestManager;
import com.cyleza.kayboard.MyKeyboardUtli;
import com.cyleza.utils.LogUtils;
import com.cyleza.utils.Util;
import com.cyleza.widget.FlowLayout;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomNotificationsSetActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView rightText;
	private FrameLayout rightTextFrame;
	private FlowLayout mFlowLayout;
	/**
	 * tepeData holds the tag labels shown, totalTypes the full list whose length caps typeOk, and
	 * someTypes the comma-split preselection from the intent.
	 */
	private String[] tepeData, someTypes,totalTypes;
	/**
	 * Selected type labels in the order they were chosen; loadDataFromNet joins them with commas,
	 * and dealJson copies them into the result.
	 */
	private ArrayList<String> typeOk=new ArrayList<String>();
	private String abnormalTypes;
	private ImageView noStocks, onlyStocks, specifyStocks;
	private LinearLayout noStocksLayout, onlyStockLayout, specifyStocksLayout,
			typeLayout;
	/**
	 * 0, 1 or 2 for the three stock rows; only 2 makes the done button require a stock code and
	 * returns stockNo in the result.
	 */
	private int stockoption;
	private String stockNo;
	private String stockName;
	private ListView mLvSearch;
	// 搜索结果列表
	private List<StockInfo> mSearchResult = new ArrayList<StockInfo>();
	private SearchAbnormalAdapter mSearchaAapter;
	private static final String TAG = CustomNotificationsSetActivity.class.getName();
	private TextView selectAll;
	/**
	 * True while the select-all tag offers to select all; its click reads this to choose between
	 * addType(0) and addType(2).
	 */
	private boolean isAll;
	/**
	 * Set only when a row of the search list is picked and reset by every text edit, so typed
	 * codes are always checked again on submit.
	 */
	private boolean isclick;
	private TextView reminder;
	private AutoCompleteTextView mAutoCompleteTextView;
	private boolean isClickEdit;
	private MyKeyboardUtli keyboardUtli;
	private ScrollView scrollView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abnormity_type);
		initTitle();
		initView();
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		showBackBtn();
		setBarBackListener(this);
		setBarTitle("定制提醒设置");
		setBackBtnIco(R.drawable.back_icon);
		rightText = (TextView) findViewById(R.id.rightText);
		rightText.setText("完成");
		rightText.setTextColor(getResources().getColor(R.color.orange_color));
		rightTextFrame = (FrameLayout) findViewById(R.id.right_text);
		rightTextFrame.setOnClickListener(this);
		rightTextFrame.setVisibility(View.VISIBLE);
		setTitleBackgroundColor(getResources().getColor(R.color.bg_color));
		setTitleTxtColor(getResources().getColor(R.color.th_color));
		findViewById(R.id.title_line).setVisibility(View.VISIBLE);
	}

	private void initView() {
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		tepeData = getResources().getStringArray(R.array.reminder_type);
		totalTypes=getResources().getStringArray(R.array.selet_all_type);
		mFlowLayout = (FlowLayout) findViewById(R.id.flow_abnormity_type_view);
		reminder = (TextView) findViewById(R.id.reminder);
		typeLayout = (LinearLayout) findViewById(R.id.type_layout);
		mLvSearch = (ListView) findViewById(R.id.listView);
		mSearchaAapter = new SearchAbnormalAdapter(this,
				R.layout.search_list_item, mSearchResult);
		mLvSearch.setAdapter(mSearchaAapter);
		mLvSearch.setOnItemClickListener(this);
		// 搜索输入框
		mAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.stockno_edit_text);
		mAutoCompleteTextView.setFocusable(true);
		mAutoCompleteTextView.requestFocusFromTouch();
		mAutoCompleteTextView.setThreshold(2);
		mAutoCompleteTextView.setAdapter(mSearchaAapter);
		mAutoCompleteTextView.setOnClickListener(this);		
		// The custom keyboard is bound to the search box and is hidden when the result list is
		// touched.
		keyboardUtli = new MyKeyboardUtli(this, mAutoCompleteTextView,
				R.id.chart_keyboard_view);
        keyboardUtli.editTextShowKeyboard();
		keyboardUtli.ListviewHideKeyboard(mLvSearch);
		// A zero drop-down height keeps the built-in popup from showing; the same adapter feeds
		// mLvSearch, which shows the matches instead.
		mAutoCompleteTextView.setDropDownHeight(0);
		mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any text swaps the type area and hint for the result list; clearing the box
				// brings them back.
				String content = s.toString();
				isclick = false;
				if (!TextUtils.isEmpty(content)) {
					typeLayout.setVisibility(View.GONE);
					mLvSearch.setVisibility(View.VISIBLE);
					reminder.setVisibility(View.GONE);
				} else {
					reminder.setVisibility(View.VISIBLE);
					typeLayout.setVisibility(View.VISIBLE);
					mLvSearch.setVisibility(View.GONE);
				}
			}
		});

		// Returning true consumes the touch, so only the custom keyboard opens; scrolling by the
		// full content height keeps the box in view above it.
		mAutoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (!keyboardUtli.isShowing()) {
					 keyboardUtli.show();
					 mLvSearch.setVisibility(View.GONE);
				 }
				 scrollView.smoothScrollBy(0, scrollView.getChildAt(0).getHeight());
				 mAutoCompleteTextView.requestFocus();
				 mAutoCompleteTextView.setFocusable(true);
				 mAutoCompleteTextView.setFocusableInTouchMode(true);
				return true;
			}
		});
		if (keyboardUtli.isShowing()) {
			keyboardUtli.hide();
		}

		// getStringExtra returns null when the extra is absent, so the "someTypes" extra must be
		// present or split throws.
		someTypes = getIntent().getStringExtra("someTypes").split(",");
		addType(1);
		noStocks = (ImageView) findViewById(R.id.no_stocks);
		onlyStocks = (ImageView) findViewById(R.id.only_stocks);
		specifyStocks = (ImageView) findViewById(R.id.specify_the_stocks);
		noStocksLayout = (LinearLayout) findViewById(R.id.no_stocks_layout);
		noStocksLayout.setOnClickListener(this);
		onlyStockLayout = (LinearLayout) findViewById(R.id.only_stocks_layout);
		onlyStockLayout.setOnClickListener(this);
		specifyStocksLayout = (LinearLayout) findViewById(R.id.specify_stocks_layout);
		specifyStocksLayout.setOnClickListener(this);

		getIntentData();

	}

	/**
	 * When several rows match the stockNo extra, the loop keeps the last code and name; with no
	 * match the raw extra stays in stockNo. isAttention must parse as an int, and any value other
	 * than 0 or 1 selects option 2.
	 */
	private void getIntentData() {
		if (!TextUtils.isEmpty(getIntent().getStringExtra("stockNo"))) {
			stockNo = getIntent().getStringExtra("stockNo");
			ArrayList<StockInfo> mList = new ArrayList<StockInfo>();
			List<StockInfo> tenmpList = MySqliteOpenHelper
					.newInstance(CustomNotificationsSetActivity.this)
					.queryAllStockInfo(stockNo);
			for (int i = 0; i < tenmpList.size(); i++) {
				stockNo = tenmpList.get(i).getStockno();
				stockName = tenmpList.get(i).getStockname();
			}
			mAutoCompleteTextView.setVisibility(View.VISIBLE);
			mLvSearch.setVisibility(View.GONE);
			reminder.setVisibility(View.VISIBLE);
			typeLayout.setVisibility(View.VISIBLE);
			mAutoCompleteTextView.setText(stockNo);
			setCursorPosition();
		}
		if (!TextUtils.isEmpty(getIntent().getStringExtra("isAttention"))) {
			stockoption = Integer.parseInt(getIntent().getStringExtra(
					"isAttention"));

			if (stockoption == 0) {
				setImageView();
				noStocks.setImageResource(R.drawable.seclet_act);
			} else if (stockoption == 1) {
				setImageView();
				onlyStocks.setImageResource(R.drawable.seclet_act);
			} else {
				setImageView();
				specifyStocks.setImageResource(R.drawable.seclet_act);
				mAutoCompleteTextView.setVisibility(View.VISIBLE);
			}
			mLvSearch.setVisibility(View.GONE);
			reminder.setVisibility(View.VISIBLE);
			typeLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds every tag. mode 0 selects all types, 1 restores the selection from the intent, and
	 * any other value clears it. Index 0 of tepeData is the select-all tag, and index 1 is always
	 * shown grey and disabled.
	 */
	@SuppressWarnings("deprecation")
	private void addType(int mode) {
		// Clearing first lets the select-all tag rebuild the whole set on each call.
		mFlowLayout.removeAllViews();
		someTypes = getIntent().getStringExtra("someTypes").split(",");
		LayoutInflater mInflater = LayoutInflater.from(this);
		for (int i = 0; i < tepeData.length; i++) {
			if (i == 0) {
				selectAll = (TextView) mInflater.inflate(
						R.layout.textview_reminder_layout2, null);
                selectAll.setOnClickListener( this);
				selectAll.setText(tepeData[i]);
				selectAll.setOnClickListener(this);
				mFlowLayout.addView(selectAll);
			} else {
				TextView view;
				view = (TextView) mInflater.inflate(
						R.layout.textview_reminder_layout, null);
				view.setText(tepeData[i]);
				if (i == 1) {
					view.setTextColor(getResources().getColor(R.color.th_2_color));
					view.setBackgroundResource(R.drawable.bg_reminder_gray2);
					view.setEnabled(false);
				} else {
					// typeOk is refilled from totalTypes, so after mode 0 it holds every type,
					// whichever tags are drawn.
					if (mode == 0) {
						if (typeOk != null) {
							typeOk.clear();
						} 
							for (int j = 0; j < totalTypes.length; j++) {
								typeOk.add(totalTypes[j]);
								view.setTag("1");
								setTextColorType(view, true);
							}
						
						selectAll.setText("全不选");
					} else if (mode == 1) {
						// A tag is marked "1" and added to typeOk for each matching entry in
						// someTypes. For example, someTypes "A,B" against five total types gives 2
						// < 5, so the select-all label offers selecting all.
						for (int j = 0; j < someTypes.length; j++) {
							if (someTypes[j].equals(tepeData[i])) {
								view.setTag("1");
								setTextColorType(view, true);
								typeOk.add(someTypes[j]);
							}
						}
						if (someTypes.length < totalTypes.length) {
							isAll = true;
							selectAll.setText("全选");
						}else {
							selectAll.setText("全不选");
							isAll = false;
						}
					}else {
						// typeOk is emptied and each tag is drawn unselected with tag "0".
						if(typeOk!=null){
							typeOk.clear();
							view.setTag("0");
							setTextColorType(view, false);
						}
						selectAll.setText("全选");
					}					
				    // Each tag gets its own listener that carries its label, so a click knows
				    // which type to add or remove.
				    view.setOnClickListener(new onClickType(tepeData[i]));
					mFlowLayout.addView(view);
				}
			}
		}
	}

	/**
	 * true draws the selected style and false the unselected one; the tag string "1" or "0" is set
	 * separately by callers.
	 */
	private void setTextColorType(TextView view, boolean isColor) {
		if (isColor) {
			view.setTextColor(getResources().getColor(R.color.bg_color));
			view.setBackgroundResource(R.drawable.bg_reminder);
		} else {
			view.setTextColor(getResources().getColor(R.color.th_color));
			view.setBackgroundResource(R.drawable.bg_reminder_gray);
		}
	}
	
	private void loadDataFromNet() {
		// A network type of 0 is treated as offline, and the method returns before any loading
		// dialog appears.
		if (Util.isNetType(this) == 0) {
			showCustomToast("当前网络不可用，请检查");
			return;
		}
		if (!isDialogShowIng()) {
			showLoading();
		}

		List<AParameter> prams = new ArrayList<AParameter>();
		if (typeOk != null && typeOk.size() > 0) {
			// 每次提交都重新拼接类型列表
			abnormalTypes = null;
			for (int i = 0; i < typeOk.size(); i++) {
				if (!TextUtils.isEmpty(abnormalTypes)) {
					abnormalTypes = abnormalTypes + "," + typeOk.get(i);
				} else {
					abnormalTypes = typeOk.get(i);

				}
			}
			prams.add(new AParameter("abnormaltypes", abnormalTypes));
		
		// The request is tagged with TAG so that onStop can cancel it.
		Request request = OkHttpRequestUtil.getOkHttpRequest(this, prams,
				"/user/remindersetting", TAG);

		OkHttpRequestManager.addRequest(request, new ApiResponseInterface() {

			@Override
			public void onResponse(JSONObject arg0) {
				// The dialog is dismissed on both response and error, so a failed call never
				// leaves it spinning.
				if (isDialogShowIng()) {
					dimissLoading();
				}
				try {
					dealJson(arg0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Request request) {
				if (isDialogShowIng()) {
					dimissLoading();
				}
			}
		});
		}else {
			// An empty typeOk never reaches the server.
			showCustomToast("亲，请至少订阅一类信息！");
			if (isDialogShowIng()) {
				dimissLoading();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RequestManager.cancelAll("CustomNotificationsSetActivity");
	}

	/**
	 * 解析json
	 * 
	 * @param json
	 * @throws JSONException
	 */
	private void dealJson(JSONObject json) throws JSONException {
		if (json != null) {
			String status = json.getString("status");
			if (!TextUtils.isEmpty(status)) {
				// Only the status suffix is compared; any other suffix falls through with no
				// message.
				if (status.endsWith("001")) {
					showCustomToast("定制成功");

					String type[] = new String[typeOk.size()];
					for (int i = 0; i < typeOk.size(); i++) {
						type[i] = typeOk.get(i);
					}
					LogUtils.d(TAG, "类型大小：" + type.length);
					Intent intent = new Intent();
					// The stock code is returned only for option 2; otherwise an empty string is
					// sent so the caller can still read the key.
					if (!TextUtils.isEmpty(stockNo) && stockoption == 2) {
						intent.putExtra("stockno", stockNo);
					} else {
						intent.putExtra("stockno", "");
					}
					// String.valueOf of an int is never empty, so stockoption is always returned.
					if (!TextUtils.isEmpty(String.valueOf(stockoption))) {
						intent.putExtra("stockoption",
								String.valueOf(stockoption));
					}
					intent.putExtra("reminderType", type);
					setResult(RESULT_OK, intent);
					finish();
				} else if (status.endsWith("002")) {
					showCustomToast("没有数据");
				} else if (status.endsWith("003")) {
					showCustomToast("网络不稳定");
				}
			}
		}
	}

	/**
	 * Click handler for one type tag; the view's tag string "1" marks it selected and "0"
	 * unselected.
	 */
	private class onClickType implements View.OnClickListener {
		private String type;

		public onClickType(String type) {
			super();
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			if (keyboardUtli.isShowing()) {
				keyboardUtli.hide();
			}
			if (typeOk == null) {
				typeOk = new ArrayList<String>();
			}
			if (String.valueOf(v.getTag()).equals("1")) {
				setTextColorType((TextView) v, false);
				v.setTag("0");
				delet(type);
			} else {
				// New selections are accepted only while typeOk is shorter than totalTypes.
				if (typeOk.size() < totalTypes.length) {
					setTextColorType((TextView) v, true);
					v.setTag("1");
					typeOk.add(type);
				}
			}
			// The select-all label and isAll are recomputed from the count after every click.
			if (typeOk.size() < totalTypes.length) {
				selectAll.setText("全选");
				isAll = true;
			} else {
				selectAll.setText("全不选");
				isAll = false;
			}
		}
	}

	/**
	 * Resets all three stock icons, hides the search box and keyboard; callers then mark one row,
	 * and option 2 shows the box again.
	 */
	private void setImageView() {
		noStocks.setImageResource(R.drawable.seclet);
		onlyStocks.setImageResource(R.drawable.seclet);
		specifyStocks.setImageResource(R.drawable.seclet);
		mAutoCompleteTextView.setVisibility(View.GONE);
		if (keyboardUtli.isShowing()) {
			keyboardUtli.hide();
		}
	}
	
	/**
	 * Removes entries equal to type and switches the select-all tag back to offering select all.
	 */
	private void delet(String type) {
		for (int i = 0; i < typeOk.size(); i++) {
			if (typeOk.get(i).equals(type)) {
				typeOk.remove(i);
				isAll = true;
				selectAll.setText("全选");
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling here keeps responses from reaching a screen that is no longer visible.
		OkHttpRequestManager.cancelAll(TAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.right_text:
			if (stockoption == 2) {

				if (TextUtils.isEmpty(mAutoCompleteTextView.getText()
						.toString())) {
					showCustomToast("请输入代码或简拼");
				} else {
					String stock = mAutoCompleteTextView.getText().toString();
					System.out.println(isClickEdit);
					// A picked row already set stockNo and stockName, so the request goes out
					// without another lookup.
					if (isclick) {
						loadDataFromNet();
					} else {
						// Typed text must pass the pattern and then match the local database,
						// whose first row supplies the code and name.
						if (isStockNO(stock)) {
							ArrayList<StockInfo> mList = new ArrayList<StockInfo>();
							List<StockInfo> tenmpList = MySqliteOpenHelper
									.newInstance(
											CustomNotificationsSetActivity.this)
									.queryAllStockInfo(stock);
							if (tenmpList != null && tenmpList.size() > 0) {

								stockNo = tenmpList.get(0).getStockno();
								stockName = tenmpList.get(0).getStockname();
								loadDataFromNet();
							} else {
								showCustomToast("暂时找不到改股票代码!");
							}

						} else {
							showCustomToast("股票代码输入错误！请重新输入");
						}
					}
				}
			} else {
				loadDataFromNet();
			}
			break;
		case R.id.no_stocks_layout:
			setImageView();
			noStocks.setImageResource(R.drawable.seclet_act);
			stockoption = 0;
			break;
		case R.id.only_stocks_layout:
			setImageView();
			onlyStocks.setImageResource(R.drawable.seclet_act);
			stockoption = 1;
			break;
		case R.id.specify_stocks_layout:
			setImageView();
			specifyStocks.setImageResource(R.drawable.seclet_act);
			mAutoCompleteTextView.setVisibility(View.VISIBLE);
			stockoption = 2;
			break;
		// isAll true selects every type; otherwise every tag is cleared.
		case R.id.textview_reminder_all:
			if (isAll) {
				addType(0);
				isAll = false;
			} else {
				isAll = true;
				addType(2);
			}
			break;
		case R.id.stockno_edit_text:
			typeLayout.setVisibility(View.GONE);

			break;
		default:
			break;
		}
	}

	/**
	 * Accepts six-digit codes starting 002, 000, 300, 600 or 601, any six digits starting 60, or
	 * letters only. "300123" and "604000" match, "abc" and the empty string match the last branch,
	 * and "12345" fails.
	 */
	public boolean isStockNO(String stockno) {
		final String regex = "(002|000|300|600|601)[\\d]{3}|60[\\d]{4}|([a-zA-Z]*)";
		return Pattern.matches(regex, stockno);
	}

	/**
	 * Puts the cursor after the last character, so further typing appends to the code.
	 */
	public void setCursorPosition() {
		CharSequence text = mAutoCompleteTextView.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	/**
	 * Sets isclick so the done button trusts this selection, and restores the type area in place
	 * of the list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		stockNo = mSearchaAapter.getItem(position).getStockno();
		stockName = mSearchaAapter.getItem(position).getStockname();
		mAutoCompleteTextView.setText(stockNo);
		isclick = true;
		setCursorPosition();
		typeLayout.setVisibility(View.VISIBLE);
		mLvSearch.setVisibility(View.GONE);
		reminder.setVisibility(View.VISIBLE);
		if (keyboardUtli.isShowing()) {
			keyboardUtli.hide();
		}
	}
	
	@Override
	public void onBackPressed() {
		if (keyboardUtli.isShowing()) {
			keyboardUtli.hide();
		} else {
			finish();
		}
	}
}
