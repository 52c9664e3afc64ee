/*
 * Shows a stock search screen where a custom keyboard types into a text field, and the field's
 * filtered results appear in a list instead of a dropdown. The list and its adapter are set up
 * only when a network is reported, and the delete button closes the screen.
 */
package com.cyleza.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.cyleza.R;
import com.cyleza.adapter.SearchArrayAdapter;
import com.cyleza.entity.StockInfo;
import com.cyleza.kayboard.MyKeyboardUtli;
import com.cyleza.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements android.view.View.OnClickListener {

	private ListView mListView;
	private SearchArrayAdapter adapter;
	private AutoCompleteTextView searEdit;
	private MyKeyboardUtli keyboardUtli;
	private List<StockInfo> mList = new ArrayList<StockInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search);
		initView();
	}

	private void initView() {
		searEdit = (AutoCompleteTextView) findViewById(R.id.searchEdit);
		//隐藏下拉框
		searEdit.setDropDownHeight(0);
		keyboardUtli = new MyKeyboardUtli(this, searEdit, R.id.chart_keyboard_view);
		keyboardUtli.editTextShowKeyboard();
		findViewById(R.id.delete).setOnClickListener(this);
		// With no network, mListView and adapter stay unset, and only the keyboard and the delete
		// button work.
		if (Util.isNetType(this) == 0) {
			showCustomToast("当前网络不可用，请检查");
		} else {
			mListView = (ListView) findViewById(R.id.listView);
			adapter = new SearchArrayAdapter(this, R.layout.search_list_item, mList);
			searEdit.setAdapter(adapter);
			// Filtering begins after two typed characters, and the same adapter drives the visible
			// list.
			searEdit.setThreshold(2);
			mListView.setAdapter(adapter);
			keyboardUtli.ListviewHideKeyboard(mListView);
			if(!keyboardUtli.isShowing()){
				keyboardUtli.show();
			}
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete:
			finish();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// A single press both hides the keyboard, if it is showing, and leaves the screen.
		if(keyboardUtli.isShowing()){
			keyboardUtli.hide();
		}
		super.onBackPressed();
	}

}
