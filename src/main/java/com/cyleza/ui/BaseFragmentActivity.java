/*
 * Gives FragmentActivity subclasses the same base behaviour: a portrait, title-less window, a
 * LoadingDialog and UserService built in onCreate, visible-time UserBehaviorRecords posted on the
 * default EventBus, and a count of in-flight Volley requests that closes the loading dialog when
 * it returns to zero. Unlike BaseActivity it sends no analytics page events, skips the record for
 * one class name, always shows its dialogs at once, and adds a single-button tip dialog.
 * Subclasses must call super.onCreate before setContentView and before any loading or toast
 * helper.
 */
package com.cyleza.ui;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.cyleza.R;
import com.cyleza.data.UserBehaviorRecord;
import com.cyleza.data.UserService;
import com.cyleza.http.RequestManager;
import com.cyleza.utils.Util;
import com.cyleza.widget.LoadingDialog;

import de.greenrobot.event.EventBus;

public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * Public, so fragments can reach it; it is null until onCreate runs.
	 */
	public LoadingDialog mLoadingDialog;
	protected UserService userService;
	/**
	 * Copied into each record posted from onPause; it stays empty unless a subclass sets it.
	 */
	protected String mBehaviorRecordStockNo = "";// 记录用户操作行为
	protected boolean  isXiaoMi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mLoadingDialog = new LoadingDialog(this);
		userService = UserService.newInstance(this);
		isXiaoMi=Util.getIsXiaoMi();
		// When Util.getIsXiaoMi is true, the theme switches to AppTheme_xiaomi_base and the status
		// bar to dark mode.
		if(isXiaoMi){
		setTheme(R.style.AppTheme_xiaomi_base);
		Util.setStatusBarDarkMode(true,this);
		}
	}

	/**
	 * Every call resets the Resources to a default Configuration, font scale 1 included, so the
	 * system font-size setting does not change text size here.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	private long remainTime;
	private long startDate;

	@Override
	protected void onResume() {
		super.onResume();
		startDate = System.currentTimeMillis();
	}

	@Override
	protected void onPause() {
		// Any class whose simple name contains EveryDayFragmentActivity posts no record. Others
		// post one before super.onPause runs; for example, resuming at 2000 ms and pausing at 9000
		// ms records 7000.
		if (!getClass().getSimpleName().contains("EveryDayFragmentActivity")) {
			remainTime = System.currentTimeMillis() - startDate;
			UserBehaviorRecord record = new UserBehaviorRecord();
			record.setRemaintime(remainTime);
			record.setStockno(mBehaviorRecordStockNo);
			record.setType(Util.getUserBehaviorRecordTyep(this.getClass()
					.getSimpleName()));
			EventBus.getDefault().post(record);
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		RequestManager.cancelAll(this);
		// Cancelled requests never report back, so the counter starts again from zero.
		mRequestNumber = 0;
	}

	/**
	 * Counts each request and queues it under this activity. With isNetType returning 0 nothing is
	 * queued or counted; a toast is shown and false is returned.
	 */
	protected boolean executeRequest(Request<?>... r) {
		if (Util.isNetType(this) != 0) {
			for (int i = 0; i < r.length; i++) {
				addRequestNumber();
				RequestManager.addRequest(r[i], this);
			}
			return true;
		} else {
			showCustomToast("当前网络不可用，请检查");
			return false;
		}
	}

	/**
	 * Prints the stack trace, then lowers the count once and closes the loading dialog when it
	 * reaches zero; success handlers must call doSubtractRequestNumber themselves.
	 */
	protected Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				doSubtractRequestNumber();
				if (error instanceof NetworkError) {
				} else if (error instanceof ServerError) {
				} else if (error instanceof AuthFailureError) {
				} else if (error instanceof ParseError) {
				} else if (error instanceof NoConnectionError) {
				} else if (error instanceof TimeoutError) {
				}
			}
		};
	}

	protected Response.Listener responseListener() {
		return null;
	}

	/**
	 * Public, unlike in BaseActivity, so fragments hosted here can show the shared toast.
	 */
	public void showCustomToast(int message) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.common_toast, null);
		TextView toastText = (TextView) view.findViewById(R.id.toast_text);
		toastText.setText(getString(message));
		Toast toast = new Toast(this);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	public void showCustomToast(String message) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.common_toast, null);
		TextView toastText = (TextView) view.findViewById(R.id.toast_text);
		toastText.setText(message);
		Toast toast = new Toast(this);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	/**
	 * Does nothing when the layout has no title view.
	 */
	protected void setBarTitle(String titleStr) {
		TextView tvTitle = (TextView) findViewById(R.id.title);
		if (tvTitle != null) {
			tvTitle.setText(titleStr);
		}
	}

	protected void setBarTitle(int titleId) {
		TextView tvTitle = (TextView) findViewById(R.id.title);
		if (tvTitle != null) {
			tvTitle.setText(titleId);
		}
	}

	// 设置title栏右侧的文字
	protected void setBarRightText(String str) {
		// Visibility is set on right_text without a null check, so any layout that has rightText
		// must also have right_text.
		TextView tvRightText = (TextView) findViewById(R.id.rightText);
		if (tvRightText != null) {
			tvRightText.setText(str);
			findViewById(R.id.right_text).setVisibility(View.VISIBLE);
		}
	}

	protected void setBarRightText(int res) {
		TextView tvRightText = (TextView) findViewById(R.id.rightText);
		if (tvRightText != null) {
			tvRightText.setText(res);
			findViewById(R.id.right_text).setVisibility(View.VISIBLE);
		}
	}

	// 设置显示和隐藏返回按钮
	protected void hideBackBtn() {
		setBackBtnVisible(View.GONE);
	}

	protected void showBackBtn() {
		setBackBtnVisible(View.VISIBLE);
	}

	private void setBackBtnVisible(int visible) {
		View view = findViewById(R.id.back);
		if (view != null) {
			view.setVisibility(visible);
		}
	}

	protected void setBarBackListener(View.OnClickListener listener) {
		View view = findViewById(R.id.back);
		if (view != null && listener != null) {
			view.setOnClickListener(listener);
		}
	}

	protected void setBarRightTxtListener(View.OnClickListener listener) {
		View view = findViewById(R.id.right_text);
		if (view != null && listener != null) {
			view.setOnClickListener(listener);
		}
	}

	/**
	 * Checks for null before doing anything and, unlike BaseActivity, does not change the view's
	 * visibility.
	 */
	protected void setBarRightIconListener(View.OnClickListener listener) {
		View view = findViewById(R.id.right_image);
		if (view != null && listener != null) {
			view.setOnClickListener(listener);
		}
	}

	// 设置标题背景色
	protected void setTitleBackgroundColor(int color) {
		View tvTitle = findViewById(R.id.title_background);
		if (tvTitle != null) {
			tvTitle.setBackgroundColor(color);
		}
	}

	// 设置title 文字颜色
	protected void setTitleTxtColor(int color) {
		TextView tvTitle = (TextView) findViewById(R.id.title);
		if (tvTitle != null) {
			tvTitle.setTextColor(color);
		}
	}

	protected void setBackBtnIco(int resId) {
		ImageView view = (ImageView) findViewById(R.id.leftImage);
		if (view != null) {
			view.setImageResource(resId);
		}
	}

	/**
	 * Always shown at once and stretched to full width. One listener serves both buttons and must
	 * tell them apart by id; neither button dismisses the dialog on its own.
	 */
	protected Dialog showWarmingDialog(String content,
			int leftBtnContentRes, int righttBtnContentRes,
			View.OnClickListener listener) {
		final Dialog dialog = new Dialog(
				this, R.style.customDialog);
		dialog.setContentView(R.layout.warming_dialog_layout);
		dialog.getWindow().setLayout(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		TextView tvContent = (TextView) dialog
				.findViewById(R.id.tv_content_dialog);
		tvContent.setText(content);
		TextView btnRight = (TextView) dialog
				.findViewById(R.id.btn_ok_dialog);
		TextView btnLeft = (TextView) dialog
				.findViewById(R.id.btn_cancle_dialog);
		if (listener != null) {
			btnRight.setOnClickListener(listener);
			btnLeft.setOnClickListener(listener);
		}
		btnRight.setText(righttBtnContentRes);
		btnLeft.setText(leftBtnContentRes);
		dialog.show();
		return dialog;
	}

	/**
	 * The content argument is not shown: the text always comes from R.string.jiangli, and the
	 * single button only dismisses the dialog.
	 */
	protected Dialog showTipDialog(String content) {
		final Dialog dialog = new Dialog(
				this, R.style.customDialog);
		dialog.setContentView(R.layout.warming_single_btn_dialog_layout);
		dialog.getWindow().setLayout(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		TextView tvContent = (TextView) dialog
				.findViewById(R.id.tv_content_dialog);
		tvContent.setText(R.string.jiangli);
		Button btnRight = (Button) dialog
				.findViewById(R.id.btn_ok_dialog);

		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * Does not touch the request count; the dialog closes when doSubtractRequestNumber brings the
	 * count back to zero.
	 */
	public void showLoading() {
		mLoadingDialog.addAnimation();
		mLoadingDialog.show();
	}

	/**
	 * The null check makes this callable before onCreate, which showLoading is not.
	 */
	public void dimissLoading() {
		if (mLoadingDialog != null) {
			mLoadingDialog.clearAnimation();
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * Raised per request in executeRequest, lowered in subtractRequestNumber, and reset in onStop.
	 */
	private int mRequestNumber = 0;

	public boolean isFinishedAll() {
		return mRequestNumber == 0;
	}

	public void dismissLoadingIfAllRequestFinished() {
		if (isFinishedAll()) {
			dimissLoading();
		}
	}

	/**
	 * Example: with a count of 1, an error leaves 0 and closes the dialog; at 0 it stays 0.
	 */
	public void doSubtractRequestNumber() {
		subtractRequestNumber();
		dismissLoadingIfAllRequestFinished();
	}

	/**
	 * Runs under the instance lock and never goes below zero.
	 */
	public synchronized void subtractRequestNumber() {
		if (mRequestNumber > 0) {
			mRequestNumber--;
		}
	}

	public void addRequestNumber() {
		mRequestNumber += 1;
	}

}
