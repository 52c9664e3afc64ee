/*
 * Lets the user pick a stock, a start and end date and a set of type filters, then returns them to
 * the calling screen with result code 12 in the extras "someTypes", "stockNo", "startDate" and
 * "lastDate". The same four extras are read from the launching intent to pre-fill the screen. The
 * stock is found by typing into a search box driven by a custom keyboard, with matches shown in a
 * list. Dates come from a picker dialog, and type chips are toggled on a flow layout. The selected
 * type labels are kept in typeOk, which addTypes fills, each typeOnClick edits and the confirm
 * button joins.
 */
package com.cyleza.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.aigestudio.datepicker.bizs.themes.DPTManager;
import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.cyleza.R;
import com.cyleza.adapter.SearchAbnormalAdapter;
import com.cyleza.entity.MyDPCNTheme;
import com.cyleza.entity.StockInfo;
import com.cyleza.kayboard.MyKeyboardUtli;
import com.cyleza.widget.FlowLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 筛选
 */
public class ToolBoxScreenActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private List<StockInfo> mSearchResult = new ArrayList<StockInfo>();

	private SearchAbnormalAdapter mSearchaAapter;

	private SimpleDateFormat formatter;

	private LinearLayout mLayoutHot; 

	private ListView mLvSearch;

	private AutoCompleteTextView mAutoCompleteTextView;

	private TextView startDate, lastDate,sure;
	/** 股票名称 */
	private String stockName;
	private FlowLayout mFlowLayout;
	private FrameLayout parent;
	private String[] totalTypes;
	private String[] types; 
	private MyKeyboardUtli keyboardUtli;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_layout);
		// The theme is installed on the DPTManager singleton here, before setAlertDialog builds
		// any DatePicker.
		MyDPCNTheme theme = new MyDPCNTheme(this);
		DPTManager.getInstance().initCalendar(theme);
		initTitle();
		initView();
	}

	

	private void initTitle() {
		setBarTitle("筛选");
		findViewById(R.id.back).setVisibility(View.GONE);
		setTitleBackgroundColor(getResources().getColor(R.color.bg_color));
		findViewById(R.id.right_image).setVisibility(View.VISIBLE);
		ImageView rightImage = (ImageView) findViewById(R.id.rightImage);
		findViewById(R.id.title_line).setVisibility(View.VISIBLE);
		rightImage.setImageResource(R.drawable.btn_closed);
		rightImage.setOnClickListener(this);
	}

	private void initView() {
		// Both arrays are loaded from the same resource, so when no "someTypes" extra is given
		// every chip matches totalTypes and starts selected.
		totalTypes = getResources().getStringArray(R.array.set_types);  
		types = getResources().getStringArray(R.array.set_types);  
		mFlowLayout = (FlowLayout) findViewById(R.id.flow_abnormity_type_view);
		parent = (FrameLayout) findViewById(R.id.parent);
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());

		formatter.format(curDate);
		startDate = (TextView) findViewById(R.id.start_date);
		startDate.setOnClickListener(this);
		lastDate = (TextView) findViewById(R.id.last_date);
		lastDate.setOnClickListener(this);
		sure = (TextView) findViewById(R.id.tool_screen_sure);
		sure.setOnClickListener(this);
		mLayoutHot = (LinearLayout) findViewById(R.id.layout_hot);
		mLvSearch = (ListView) findViewById(R.id.listView);
		mSearchaAapter = new SearchAbnormalAdapter(this,
				R.layout.search_list_item, mSearchResult);
		mLvSearch.setAdapter(mSearchaAapter);
		mLvSearch.setOnItemClickListener(this);
		/** 搜索框控件 */
		mAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.stockno_edit_text);
		// The box is not focusable at first, so a tap reaches onClick; that handler makes it
		// focusable and opens the custom keyboard.
		mAutoCompleteTextView.setFocusable(false);
		mAutoCompleteTextView.requestFocusFromTouch();
		// Filtering starts only after two characters are typed.
		mAutoCompleteTextView.setThreshold(2);
		// One adapter backs both the text box and mLvSearch.
		mAutoCompleteTextView.setAdapter(mSearchaAapter); 
		mAutoCompleteTextView.setOnClickListener(this);
		
		keyboardUtli = new MyKeyboardUtli(ToolBoxScreenActivity.this,
				mAutoCompleteTextView, R.id.chart_keyboard_view);
		// 展示系统键盘
		 keyboardUtli.editTextShowKeyboard();
		// 隐藏系统键盘
		keyboardUtli.ListviewHideKeyboard(mLvSearch);
		// With a zero-height dropdown, the matches are seen only in mLvSearch, which
		// afterTextChanged shows whenever the box has text.
		mAutoCompleteTextView.setDropDownHeight(0);
		// The current stock and dates are shown and go back unchanged unless others are picked.
		stockNo = TextUtils.isEmpty(getIntent().getStringExtra("stockNo")) ? "" : getIntent().getStringExtra("stockNo");
		mAutoCompleteTextView.setText(stockNo, false);
		startDate.setText(getIntent().getStringExtra("startDate"));
		lastDate.setText(getIntent().getStringExtra("lastDate"));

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
				// 输入框中内容不为空，隐藏热门搜索项，显示搜索结果ListView,否则相反
				String content = s.toString();
				if (!TextUtils.isEmpty(content)) {
					mLayoutHot.setVisibility(View.GONE);
					mLvSearch.setVisibility(View.VISIBLE);
				} else {
					mLayoutHot.setVisibility(View.VISIBLE);
					mLvSearch.setVisibility(View.GONE);
				}
			}

		});
		// The custom keyboard is closed so the screen opens without it.
		if(keyboardUtli.isShowing()){
			keyboardUtli.hide();
		}
		addTypes();

	}
	/**
	 * Holds the labels of the selected chips in the order they were added, and is joined with
	 * commas on confirm.
	 */
	private ArrayList<String> typeOk = new ArrayList<String>();
	String[] typems;
	/** 筛选条件 */
	private void addTypes() {
		// Clears old chips so that calling this again does not add a second set.
		mFlowLayout.removeAllViews();
		// A comma-separated list of labels from the caller. For example, "A,B" marks only the
		// chips labelled A and B as selected.
		String mTypes = getIntent().getStringExtra("someTypes");
		LayoutInflater mInflater = LayoutInflater.from(this); 
		for (int i = 0; i < types.length; i++) {
			TextView view = (TextView) mInflater.inflate(R.layout.textview_reminder_layout, null);
			view.setText(types[i]);
			if(!TextUtils.isEmpty(mTypes)){
				typems = mTypes.split(",");
				for (int j = 0; j < typems.length; j++) { 
					if(typems[j].equals(types[i])){
						// A tag of "1" marks a chip as selected; typeOnClick reads this tag to
						// decide which way to toggle.
						view.setTag("1");
						setTextColorType(view, true);
						typeOk.add(typems[j]);
					}
				}
			}else{
				for (int j = 0; j < totalTypes.length; j++) { 
					if(totalTypes[j].equals(types[i])){
						view.setTag("1");
						setTextColorType(view, true);
						typeOk.add(totalTypes[j]);
					}
				}
			}
			view.setOnClickListener(new typeOnClick(types[i])); 
			mFlowLayout.addView(view);
		} 
    	
    }
	/**
	 * Toggles one chip. A chip tagged "1" is recoloured, retagged "0" and its label removed from
	 * typeOk. Any other chip is recoloured, tagged "1" and its label appended, as long as typeOk
	 * holds fewer labels than there are types.
	 */
	private class typeOnClick implements View.OnClickListener{
    	private String type;
    	
    	public typeOnClick(String type){
    		this.type = type;
    	}
    	
		@Override
		public void onClick(View v) {
			if(typeOk == null){
				typeOk = new ArrayList<String>();
			} 
			// 隐藏键盘
			if(keyboardUtli.isShowing()){
				keyboardUtli.hide();
			} 
			if(String.valueOf(v.getTag()).equals("1")){
				setTextColorType((TextView)v, false); 
				v.setTag("0");
				
				delet(type);
			}else{ 
				if(typeOk.size() < types.length){
					setTextColorType((TextView)v, true); 
					v.setTag("1");
					typeOk.add(type);
				} 
			} 
		}
		/**
		 * Removes entries in typeOk equal to the given label.
		 */
		private void delet(String type){
			for (int i = 0; i < typeOk.size(); i++) {
				if(typeOk.get(i).equals(type)){
					typeOk.remove(i);
				}
			}
		}
		
    }
	/**
	 * Selected chips use bg_color text on bg_reminder; unselected chips use orange text on
	 * bg_reminder1.
	 */
	private void setTextColorType(TextView view,boolean isColor){
		if(isColor){
			view.setTextColor(getResources().getColor(R.color.bg_color)); 
			view.setBackgroundResource(R.drawable.bg_reminder);
		}else{
			view.setTextColor(getResources().getColor(R.color.orange_color));
			view.setBackgroundResource(R.drawable.bg_reminder1);
		}
		 
	}
	/**
	 * Holds only the code, never the name shown beside it, and is trimmed when returned.
	 */
	private String stockNo = "";
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// stockNo stays as handed in ("" when none) until a search row is picked.
		stockNo = mSearchaAapter.getItem(position).getStockno();
		stockName = mSearchaAapter.getItem(position).getStockname();
		// The box shows the code and name separated by two tabs, while only the code is kept in
		// stockNo.
		mAutoCompleteTextView.setText(stockNo + "\t\t" + stockName);
		mLayoutHot.setVisibility(View.VISIBLE);
		mLvSearch.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {

		// The current year and zero-based month are passed to the pickers so they open on the
		// present month.
		Calendar ca = Calendar.getInstance();
		int year = ca.get(Calendar.YEAR);// 获取年份
		int month = ca.get(Calendar.MONTH);// 获取月份
		switch (v.getId()) {
		case R.id.stockno_edit_text:
			mAutoCompleteTextView.setFocusable(true); 
			mAutoCompleteTextView.setFocusableInTouchMode(true);
			mAutoCompleteTextView.requestFocus(); 
			if (!keyboardUtli.isShowing()) {
				keyboardUtli.show();
			}
			break;
		case R.id.parent:
			if (keyboardUtli.isShowing()) {
				keyboardUtli.hide();
			}
			// Also hides the system soft keyboard, in case it is up as well as the custom one.
			InputMethodManager manger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manger.hideSoftInputFromWindow(getCurrentFocus()
					.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			break;  
			
		case R.id.start_date:// 开始日期
			if (keyboardUtli.isShowing()) {
				keyboardUtli.hide();
			}
			setAlertDialog(this, startDate, year, month);

			break;// 结束日期
		case R.id.last_date:
			 
			setAlertDialog(this, lastDate, year, month);
			if (keyboardUtli.isShowing()) {
				keyboardUtli.hide();
			}
			break;
		case R.id.tool_screen_sure:
			String startText = startDate.getText().toString().trim();
			String lastText = lastDate.getText().toString().trim();
			
			// Order is checked only when both dates are filled in. If either is empty, the values
			// are returned as they are.
			if(!TextUtils.isEmpty(startText)&&!TextUtils.isEmpty(lastText)){
				try {
					Date startD = formatter.parse(startText);
					Date lastD = formatter.parse(lastText);
					if(startD.getTime() > lastD.getTime()){
						showCustomToast("开始时间不能大于结束时间");
						return;
					}
				} catch (ParseException e) { 
					e.printStackTrace();
				}
				 
			}  
			// Joins the labels with commas and no trailing comma. For example, [A, B, C] gives
			// "A,B,C", and an empty typeOk gives "".
			StringBuffer someTypes = new StringBuffer();
			for (int i = 0; i < typeOk.size(); i++) {
				if(i == typeOk.size() - 1){
					someTypes.append(typeOk.get(i));
				}else{
					someTypes.append(typeOk.get(i) +",");
				}
			}
			Intent intent = new Intent();
			
			intent.putExtra("someTypes", someTypes.toString());
			intent.putExtra("stockNo", stockNo.trim());
			intent.putExtra("startDate", startText);
			intent.putExtra("lastDate", lastText);
			setResult(12, intent); 
			finish();
			break;
		case R.id.rightImage:
			this.finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Shows a dialog holding a single-date picker; the chosen date is written into the given
	 * TextView as yyyy-MM-dd.
	 */
	public void setAlertDialog(Context context, final View view, int year,
			int month) {

		// The dialog is shown before its window content is replaced, because an AlertDialog
		// installs its own content when first shown and would otherwise cover the picker.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		DatePicker picker = new DatePicker(context);

		// 默认设置为当前月份
		picker.setDate(year, month + 1);
		picker.setMode(DPMode.SINGLE);
		picker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
			@Override
			public void onDatePicked(String date) {
				StringBuffer bfDate = new StringBuffer();
				// Month and day below 10 get a leading zero, so a pick of year-3-5 becomes
				// year-03-05 and matches the yyyy-MM-dd formatter used on confirm.
				String[] dates = date.split("-");
				for (int i = 0; i < dates.length; i++) {
					if (i == 1 && Integer.valueOf(dates[i]) < 10) {
						dates[i] = "0" + dates[i];
					}
					if (i == 2 && Integer.valueOf(dates[i]) < 10) {
						dates[i] = "0" + dates[i];
					}
					if (i == dates.length - 1) {
						bfDate.append(dates[i]);
					} else {
						bfDate.append(dates[i]);
						bfDate.append("-");
					}
				}
				((TextView) view).setText(bfDate.toString());

				dialog.dismiss();
			}
		});
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setContentView(picker, params); // 自定义View
		dialog.getWindow().setGravity(Gravity.CENTER);
	}

	@Override
	public void onBackPressed() {
		if (keyboardUtli.isShowing()) {
			keyboardUtli.hide();
		} else {
			super.onBackPressed();
		}

	}
	
}
