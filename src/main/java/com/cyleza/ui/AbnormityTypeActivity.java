/*
 * Lets the user choose up to three abnormity types from a fixed string array and returns them to
 * the caller. The incoming "type" extra seeds typeOk. addType renders one TextView per array entry
 * in a FlowLayout, coloring it and tagging it "1" when already chosen, "0" otherwise. Each view's
 * onClickType toggles its tag, color and membership in typeOk, refusing a fourth selection. The
 * right title icon copies typeOk into the "xiantype" extra and finishes with RESULT_OK, while back
 * finishes without a result.
 */
package com.cyleza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.utils.LogUtils;
import com.cyleza.widget.FlowLayout;

import java.util.ArrayList;

public class AbnormityTypeActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = AbnormityTypeActivity.class.getName();
	private FlowLayout mFlowLayout;
	private String[] tepeData;
	private ArrayList<String> typeOk = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abnormity_type);
		getDataFromIntent();
		initTitle();
		initView();
	}

	private void initTitle() {
		showBackBtn();
		setBarBackListener(this);
		setBarRightIconListener2(this, R.drawable.tick_icon);
		((TextView) findViewById(R.id.rightWord)).setText("确定");
		setBarTitle(R.string.send_culd_3);
		setBackBtnIco(R.drawable.back_icon);
		setTitleBackgroundColor(getResources().getColor(R.color.bg_color));
		setTitleTxtColor(getResources().getColor(R.color.th_color));
	}

	private void getDataFromIntent() {
		// The caller must send the type array; its entries become the preselected set, in order.
		String[] type = getIntent().getStringArrayExtra("type");
		for (int i = 0; i < type.length; i++) {
			typeOk.add(type[i]);
		}

	}

	private void initView() {
		tepeData = getResources().getStringArray(R.array.abnormity_type);
		mFlowLayout = (FlowLayout) findViewById(R.id.flow_abnormity_type_view);
		addType();
	}

	private void addType() {
		mFlowLayout.removeAllViews();
		LayoutInflater mInflater = LayoutInflater.from(this);
		for (int i = 0; i < tepeData.length; i++) {
			TextView textView = (TextView) mInflater.inflate(
					R.layout.textview_type_layout, null);
			textView.setText(tepeData[i]);
			// The view tag mirrors selection state, so the click handler can tell selected from
			// unselected without searching typeOk.
			if (isAbnormity(tepeData[i])) {
				setTextColorType(textView, true);
				textView.setTag("1");
			} else {
				setTextColorType(textView, false);
				textView.setTag("0");
			}
			textView.setOnClickListener(new onClickType(tepeData[i]));
			mFlowLayout.addView(textView);
		}
	}

	private void setTextColorType(TextView textView, boolean isColor) {
		if (isColor) {
			textView.setTextColor(getResources().getColor(R.color.orange_color));
		} else {
			textView.setTextColor(getResources().getColor(R.color.th_color));
		}
	}

	/**
	 * Exact, case-sensitive match against the current list; an empty list means nothing is
	 * highlighted.
	 */
	private boolean isAbnormity(String type) {
		if (typeOk != null && typeOk.size() > 0) {
			for (int i = 0; i < typeOk.size(); i++) {
				if (type.equals(typeOk.get(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Removes entries equal to type from typeOk, freeing a slot under the three-item limit.
	 */
	private void delet(String type) {
		for (int i = 0; i < typeOk.size(); i++) {
			if (typeOk.get(i).equals(type)) {
				typeOk.remove(i);
			}
		}
	}

	private class onClickType implements android.view.View.OnClickListener {

		private String type;

		public onClickType(String type) {
			super();
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			if (typeOk == null) {
				typeOk = new ArrayList<String>();
			}
			// Tag "1" means selected: deselect and drop from typeOk. Otherwise add only while
			// fewer than three are chosen, e.g. with three chosen a fourth tap just shows a toast
			// and leaves the view unchanged.
			if (String.valueOf(v.getTag()).equals("1")) {
				setTextColorType((TextView) v, false);
				v.setTag("0");
				delet(type);
			} else {
				if (typeOk.size() < 3) {
					setTextColorType((TextView) v, true);
					v.setTag("1");
					typeOk.add(type);
				} else {
					showCustomToast("只能选择三个异常点哦!");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.right_image:
			// The list is copied into an array in selection order for the result extra; an empty
			// selection yields a zero-length array.
			String[] xiantype = new String[typeOk.size()];
			for (int i = 0; i < typeOk.size(); i++) {
				xiantype[i] = typeOk.get(i);
			}
			LogUtils.d(TAG, "类型大小：" + xiantype.length);
			Intent intent = new Intent(this, SendCuldActivity.class);
			intent.putExtra("xiantype", xiantype);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
}
