/*
 * A dialog for choosing a stock through an auto-complete field. onCreate drops the title, sets the
 * layout and calls init, which sizes the window, wires the cancel and confirm buttons and attaches
 * the suggestion adapter. Picking a suggestion fills the field and stores the choice in infoStock,
 * which confirm requires before it dismisses the dialog.
 */
package com.cyleza.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import com.cyleza.R;
import com.cyleza.adapter.SearchSendCuldAdapter;
import com.cyleza.entity.StockInfo;
import com.cyleza.ui.ResearchCircleActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击评论时弹窗选中股票
 */
public class SelectStockDialog extends Dialog {

	private LinearLayout linear_cancle_btn;
	private LinearLayout linear_comfirm_btn;
	private AutoCompleteTextView searCompleteEdit;
	private SearchSendCuldAdapter adapter;
	private List<StockInfo> mList=new ArrayList<StockInfo>();
	private Context mComtext;
	String stockNo;
	private StockInfo infoStock;
	public SelectStockDialog(Context context) {
		super(context);
		mComtext=context;
	}
	public SelectStockDialog(Context context, int theme) {
		super(context, theme);
		mComtext=context;
	}
	public SelectStockDialog(Context context,String no) {
		super(context);
		mComtext=context;
		stockNo=no;
	}

	protected SelectStockDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mComtext=context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_select_stock);
		init();
	}
	/**
	 * Must run after setContentView, since every findViewById here reads the inflated layout.
	 */
	public void init(){

		Window dialogWindow = this.getWindow();  
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();  
		DisplayMetrics d = mComtext.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		// The window is 90% of the screen width and 35% of its height: on a 1080x1920 screen that
		// gives 972x672.
		lp.width = (int) (d.widthPixels * 0.9); // 宽度设为屏幕的0.9
		lp.height = (int) (d.heightPixels * 0.35);
		dialogWindow.setAttributes(lp);  

		linear_cancle_btn=(LinearLayout)findViewById(R.id.linear_cancle_btn);
		linear_cancle_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		linear_comfirm_btn=(LinearLayout)findViewById(R.id.linear_comfirm_btn);
		linear_comfirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The warning toast needs mComtext to be a ResearchCircleActivity; while nothing
				// is picked, the dialog stays open.
				if(infoStock == null){
					((ResearchCircleActivity)mComtext).showCustomToast("请选择对应的股票");
					return ;
				}
				dismiss();
			}
		});
		searCompleteEdit=(AutoCompleteTextView) findViewById(R.id.complete_send_culd_stock);
		searCompleteEdit.requestFocus();
		// mComtext must be an Activity for the adapter.
		adapter=new SearchSendCuldAdapter((Activity)mComtext, R.layout.search_list_item, mList);
		searCompleteEdit.setAdapter(adapter);
		searCompleteEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
						StockInfo info=adapter.getItem(position);
						if(info != null){
							// The text becomes stockno/stockname with the cursor moved to its end;
							// a null item clears the stored choice.
							String txt=info.getStockno()+"/"+info.getStockname();
							searCompleteEdit.setText(txt);
							searCompleteEdit.setSelection(txt.length());
							infoStock = info;
						}else{
							infoStock = null;
						}
			}
		});

	}

}
