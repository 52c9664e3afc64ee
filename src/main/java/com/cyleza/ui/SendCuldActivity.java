/*
 * Lets the user publish a clue about one stock. The stock comes either prefilled from the
 * launching intent or from an autocomplete field driven by a custom keyboard; the clue text is
 * typed into an edit box, and optional type labels are picked in AbnormityTypeActivity and shown
 * in a flow layout. Pressing the right title icon validates the input, then loadComments sends
 * stockno, content, ispublic and comma-joined abnormals to the publishclue endpoint. The response
 * listener closes the loading dialog and, on success, setIntentActivity picks the exit from the
 * launcher's "activity" extra. The fields infoStock, mTypes and isPublic carry state between the
 * view callbacks and the request.
 */
package com.cyleza.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleza.R;
import com.cyleza.adapter.SearchSendCuldAdapter;
import com.cyleza.entity.StockInfo;
import com.cyleza.eventtype.CloseLogicType;
import com.cyleza.eventtype.MainActTabType;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestManager;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.http.StockResponse;
import com.cyleza.kayboard.MyKeyboardUtli;
import com.cyleza.utils.LogUtils;
import com.cyleza.utils.Util;
import com.cyleza.widget.FlowLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发线索页面
 */
public class SendCuldActivity extends BaseActivity implements View.OnClickListener {

	private FlowLayout mFlowLayout;
	private EditText sendEdit;
	private AutoCompleteTextView searCompleteEdit;
	private List<StockInfo> mList = new ArrayList<StockInfo>();
	private SearchSendCuldAdapter adapter;
	private MyKeyboardUtli keyboardUtli;
	/**
	 * Type labels chosen in AbnormityTypeActivity. Starts empty, is replaced wholesale by each
	 * accepted pick result, and is sent comma-joined as abnormals.
	 */
	private String[] mTypes = new String[] {};
	/**
	 * Stock the clue is about. Set by an autocomplete pick or by the intent extras, and cleared in
	 * onClick when the typed text no longer matches it, in which case the raw text is sent as the
	 * stock number.
	 */
	private StockInfo infoStock;
	private TextView textPublicCuld,txtStockNo;
	/**
	 * Starts false, but setPublicIco(isPublic) in initView flips it, so a new screen begins in the
	 * public state.
	 */
	private boolean isPublic;
	private ImageView isPubilcCuld;
	/**
	 * Read from the "activity" extra. Values 6 and 9 select special exits in setIntentActivity,
	 * and 10086 hides the public toggle.
	 */
	private int typeActivity = -1;
	private String mStockNo, mStockName;
	/**
	 * Only read when typeActivity is 6, where a value above 0 skips the EventBus posts before
	 * finishing.
	 */
	private int isSupporterNumber = -1;

	private final static String TAG = SendCuldActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_culd);
		// Extras must be read before initView, which branches on mStockNo, mStockName and
		// typeActivity.
		getDataFromIntent();
		initTitle();
		initView();
	}

	private void getDataFromIntent() {
		Intent it = getIntent();
		typeActivity = it.getIntExtra("activity", -1);
		isSupporterNumber = it.getIntExtra("isSupporterNumber", -1);
		mStockNo=it.getStringExtra("mStockNo");
		mStockName=it.getStringExtra("mStockName");
	}

	private void initView() {
		txtStockNo=(TextView) findViewById(R.id.complete_send_culd_text_stock);
		sendEdit = (EditText) findViewById(R.id.edit_send_culd);
		searCompleteEdit = (AutoCompleteTextView) findViewById(R.id.complete_send_culd_stock);
		adapter = new SearchSendCuldAdapter(this, R.layout.search_list_item, mList);
		searCompleteEdit.setAdapter(adapter);

		keyboardUtli = new MyKeyboardUtli(this, searCompleteEdit, R.id.kayboard_send_culd_view);
		keyboardUtli.editTextShowKeyboard();

		// A picked suggestion fills the field with "stockno/stockname" and remembers the
		// StockInfo, so onClick can later check that the text still matches it.
		searCompleteEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StockInfo info = adapter.getItem(position);
				if (info != null) {
					String txt = info.getStockno()+"/"+info.getStockname();
					searCompleteEdit.setText(txt);
					searCompleteEdit.setSelection(txt.length());
					infoStock = info;
				}else{
					infoStock = null;
					showCustomToast("股票号获取失败");
				}
			}

		});

		// Touching the clue box hides the custom stock keyboard. Returning false leaves the touch
		// to the EditText, so it still takes focus and places its cursor.
		sendEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (keyboardUtli.isShowing()) {
					keyboardUtli.hide();
				}

				return false;
			}
		});
		mFlowLayout = (FlowLayout) findViewById(R.id.flow_send_culd_view);
		mFlowLayout.setOnClickListener(this);
		// Until types are picked, the flow layout holds only the plus icon. Clicks on the layout
		// itself open the type picker.
		addIcoType(true);
		findViewById(R.id.but_send_culd_public).setOnClickListener(this);
		isPubilcCuld = (ImageView) findViewById(R.id.image_send_culd_public);
		textPublicCuld = (TextView) findViewById(R.id.txt_send_culd_public);
		// Called with the initial false value, this takes the else branch and sets isPublic to
		// true.
		setPublicIco(isPublic);
		
		// When both extras are present the stock is fixed: the autocomplete is hidden, infoStock
		// is built from the extras and the system keyboard opens for the clue text. Otherwise the
		// user must enter the stock with the custom keyboard.
		if (!TextUtils.isEmpty(mStockNo)&&!TextUtils.isEmpty(mStockName)) {
			searCompleteEdit.setVisibility(View.GONE);
			txtStockNo.setVisibility(View.VISIBLE);
			String txt=mStockNo+"/"+mStockName;
			infoStock=new StockInfo();
			infoStock.setStockno(mStockNo);
			infoStock.setStockname(mStockName);
			txtStockNo.setText(txt);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 弹出系统软键盘
			imm.showSoftInput(sendEdit, 0);
		}else{
			searCompleteEdit.setVisibility(View.VISIBLE);
			txtStockNo.setVisibility(View.GONE);
			// 显示软键盘
			if (!keyboardUtli.isShowing()) {
				keyboardUtli.show();
			}
		}
		
		if (typeActivity == 10086) {
			findViewById(R.id.but_send_culd_public).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Inverts its argument: true shows the not-public icon and text and sets isPublic false, while
	 * false does the opposite. Passing the current isPublic therefore toggles the state.
	 */
	private void setPublicIco(boolean isIco) {
		if (isIco) {
			isPubilcCuld.setImageResource(R.drawable.icon_point_not);
			isPublic = false;
			textPublicCuld.setText(getString(R.string.send_culd_5));
		} else {
			isPubilcCuld.setImageResource(R.drawable.icon_point_act);
			isPublic = true;
			textPublicCuld.setText(getString(R.string.send_culd_4));
		}
	}

	/**
	 * The plus icon is given view id 186 so the false branch can find and remove it again.
	 */
	private void addIcoType(boolean isAdd) {
		if (isAdd) {
			ImageView imageView = new ImageView(this);
			imageView.setId(186);
			FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
			imageView.setImageResource(R.drawable.plus);
			imageView.setLayoutParams(layoutParams);
			mFlowLayout.addView(imageView);
		} else {
			mFlowLayout.removeView(mFlowLayout.findViewById(186));
		}
	}

	/**
	 * Rebuilds the flow layout. Every old view, the plus icon included, is removed and one label
	 * is inflated per type. The plus icon comes back only while fewer than three types are shown:
	 * two types give two labels plus the icon, three give labels only.
	 */
	private void addType(String[] type) {
		mFlowLayout.removeAllViews();
		LayoutInflater mInflater = LayoutInflater.from(this);
		for (int i = 0; i < type.length; i++) {
			TextView view = (TextView) mInflater.inflate(R.layout.textview_type_layout, null);
			view.setText(type[i]);
			mFlowLayout.addView(view);
		}
		if (type.length < 3) {
			addIcoType(true);
		}
	}

	private void initTitle() {
		showBackBtn();
		setBarBackListener(this);
		setBarRightIconListener2(this, R.drawable.tick_icon);
		((TextView) findViewById(R.id.rightWord)).setText("发布");
		setBarTitle(R.string.send_culd_1);
		setBackBtnIco(R.drawable.back_icon);
		setTitleBackgroundColor(getResources().getColor(R.color.bg_color));
		setTitleTxtColor(getResources().getColor(R.color.th_color));
	}

	// 处理back键软键盘控制
	@Override
	public void onBackPressed() {

		// Back first closes the custom keyboard; only a press made while it is hidden leaves the
		// screen.
		if (keyboardUtli.isShowing()) {
			keyboardUtli.hide();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		// Any click whose id has no case, such as the title back button registered through
		// setBarBackListener, finishes the screen.
		switch (v.getId()) {
		case R.id.right_image:
			String content = sendEdit.getText().toString().trim();
			
			if (TextUtils.isEmpty(content)) {
				showCustomToast("线索不能为空");
				return;
			}
			// A remembered stock is dropped when the visible autocomplete text was edited away
			// from its "stockno/stockname" form. While the field is hidden, the stock from the
			// intent is kept.
			if (infoStock != null && searCompleteEdit.getVisibility() == View.VISIBLE
					&& !searCompleteEdit.getText().toString().equals(infoStock.getStockno()+"/"+infoStock.getStockname())) {
				infoStock = null;
			}
			if (infoStock == null) {
				String stock = searCompleteEdit.getText().toString();
				if (TextUtils.isEmpty(stock)) {
					showCustomToast("股票号不能为空");
					return;
				}
				// Without a remembered stock, the raw text must be exactly six digits: "123456"
				// passes, while "12345" or "123456/abc" are rejected with a toast.
				if(stock.length() == 6 && stock.matches("[0-9]+")){
				}else{
					showCustomToast("股票号输入不正确");
					return;
				}
			}
			loadComments(content);
			break;
		case R.id.flow_send_culd_view:
			Intent intent = new Intent(this, AbnormityTypeActivity.class);
			intent.putExtra("type", mTypes);
			startActivityForResult(intent, 100);
			break;
		case R.id.but_send_culd_public:
			setPublicIco(isPublic);
			break;
		default:
			finish();
			break;
		}
	}

	/**
	 * 判断股票编号
	 * 
	 * @param stock
	 */
	private boolean isNumberStock(String stock) {
		Pattern p = Pattern.compile("^[0-9]*");
		Matcher im = p.matcher(stock);
		return im.matches();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker keeps the previous types.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			mTypes = data.getStringArrayExtra("xiantype");
			addType(mTypes);
		}
	}

	private void loadComments(String content) {
		// A status of 0 is treated as no network, and nothing is sent.
		int status = Util.isNetType(this);
		if (status == 0) {
			showCustomToast("当前网络不可用，请检查");
			return;
		}
		if(!mLoadingDialog.isShowing()){
			showLoading();
		}
		List<AParameter> parameters = new ArrayList<AParameter>();
		// infoStock supplies the number when known; otherwise the six-digit text already checked
		// in onClick is sent as is.
		if(infoStock != null){
			parameters.add(new AParameter("stockno", infoStock.getStockno()));
		}else{
			parameters.add(new AParameter("stockno", searCompleteEdit.getText().toString()));
		}
		parameters.add(new AParameter("content", content));
		if (isPublic) {
			parameters.add(new AParameter("ispublic", "1"));
		} else {
			parameters.add(new AParameter("ispublic", "0"));
		}
		// Types are joined with commas and no trailing separator, so {"A","B","C"} gives "A,B,C".
		// With no types, the abnormals parameter is left out.
		if (mTypes != null && mTypes.length > 0) {
			String typeu = "";
			for (int i = 0; i < mTypes.length; i++) {
				if (!TextUtils.isEmpty(typeu)) {
					typeu += "," + mTypes[i];
				} else {
					typeu = mTypes[i];
				}
			}
			parameters.add(new AParameter("abnormals", typeu));
		}
		StockRequest req = RequestUtil.createRequest(this, "/abnormalstocks/publishclue", parameters, SendCuldListener(), error());
		RequestManager.addRequest(req, TAG);
	}
	
	private Response.Listener<JSONObject> SendCuldListener(){
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
				StockResponse response = new StockResponse();
				LogUtils.d(TAG, json.toString());
				try {
					// Success needs both a parsed body and a success flag. A JSONException is only
					// printed; the dialog is already closed and no toast is shown.
					if(response.paser(json) && response.isSucc()){
						showCustomToast("发表成功");
						setIntentActivity();
					}else{
						showCustomToast("发表失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * A request error only closes the loading dialog, leaving the entered clue on screen for
	 * another attempt.
	 */
	protected Response.ErrorListener error() {

		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
			}
		};
	}

	private void setIntentActivity() {
		// RESULT_OK is set before every branch, so a caller that used startActivityForResult sees
		// the publish as done.
		setResult(RESULT_OK);
		switch (typeActivity) {
		case 6:
			// For launcher type 6 with no positive supporter number, MainActTabType(1) and
			// CloseLogicType are posted to EventBus subscribers before this screen closes.
			if (isSupporterNumber > 0) {
				finish();
			}else{
				EventBus.getDefault().post(new MainActTabType(1));
				EventBus.getDefault().post(new CloseLogicType());
				finish();
			}
			break;
		case 9: // 发线索成功后去研圈
			GotoIntent();
			break;
		default:
			finish();
			break;
		}
	}

	/**
	 * 跳转到研圈界面
	 */
	private void GotoIntent(){
		// Opens ResearchCircleActivity at page index 1 with its title shown, then closes this
		// screen so back does not return to the sent form.
		Intent intent = new Intent(this, ResearchCircleActivity.class);
		intent.putExtra("currentindex", 1); // 跳转页索引
		intent.putExtra("hastitle", 1);
		startActivity(intent);
		finish();
	}
}
