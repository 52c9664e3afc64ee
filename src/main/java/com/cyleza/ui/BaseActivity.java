/*
 * Gives every activity that extends it a portrait, title-less window, a record of how long each
 * screen stays visible, and a count of in-flight Volley requests so that one shared loading dialog
 * can close when they all end. onCreate builds the UserService and LoadingDialog that the later
 * helpers use. Each onResume stores a start time, and the next onPause turns the elapsed time into
 * a UserBehaviorRecord posted on the default EventBus. executeRequest raises the request count,
 * the error listener lowers it and closes the dialog at zero, and onStop cancels this activity's
 * requests and resets the count. The rest builds title-bar text, toasts and dialogs from layout
 * resources.
 */
package com.cyleza.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class BaseActivity extends Activity {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Copied into every record posted from onPause; it stays empty unless a subclass sets it.
	 */
	protected String mBehaviorRecordStockNo = "";// 记录用户操作行为 其中的那个股票关联
	
	/**
	 * When 1, onPause records type 11 instead of the type looked up from the class name; any other
	 * value, including the default 0, uses the lookup.
	 */
	protected int userBehavior;

	// 等待加载
	protected LoadingDialog mLoadingDialog;
	protected UserService userService;
	protected boolean isXiaoMi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature only takes effect before content is set, so subclasses must call
		// super.onCreate before their own setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// These two objects exist only after super.onCreate has run; showLoading and dimissLoading
		// dereference mLoadingDialog without a check and would throw if called earlier.
		userService = UserService.newInstance(this);
		mLoadingDialog = new LoadingDialog(this);
		isXiaoMi = Util.getIsXiaoMi();
		if (isXiaoMi) {
			setTheme(R.style.AppTheme_xiaomi_base);
			Util.setStatusBarDarkMode(true,this);
		}
	}

	/**
	 * Every call resets the shared Resources to a default Configuration, which includes a font
	 * scale of 1, so the system font-size setting does not change text size in these screens.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/**
	 * startDate is written in onResume and read in the following onPause; remainTime only carries
	 * that difference into the record.
	 */
	private long remainTime;
	private long startDate;

	@Override
	protected void onResume() {
		super.onResume();
		// Page events use the fully qualified class name, so each subclass is reported as its own
		// page, and onPause ends the same name.
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
		startDate = System.currentTimeMillis();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
		// remainTime holds the visible duration in milliseconds, for example 3500
		// after resuming at 1000 and pausing at 4500.
		remainTime = System.currentTimeMillis() - startDate;

		UserBehaviorRecord record = new UserBehaviorRecord();
		record.setRemaintime(remainTime);
		record.setStockno(mBehaviorRecordStockNo);
		// The record type is chosen per pause: the flag wins, otherwise Util maps the simple class
		// name to a type.
		if (userBehavior == 1) {
			record.setType(11);
		} else {
			record.setType(Util.getUserBehaviorRecordTyep(this.getClass()
					.getSimpleName()));
		}
		// The record is only posted; whatever keeps it is a subscriber of the default EventBus.
		EventBus.getDefault().post(record);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Volley does not deliver cancelled requests to their listeners, so their decrements would
		// never arrive; the count is zeroed here so the dialog logic starts clean on the next
		// visit.
		RequestManager.cancelAll(this);
		mRequestNumber = 0;
	}

	/**
	 * Counts each request before queuing it under this activity, so onStop can cancel them. With
	 * no network (isNetType returns 0) nothing is queued or counted; a toast is shown and false is
	 * returned. Example: two requests on a live network raise the count from 0 to 2 and return
	 * true.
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
	 * Counts and queues without the network check, so it never shows the no-network toast and has
	 * no return value.
	 */
	protected void executeRequest2(Request<?> r) {
		addRequestNumber();
		RequestManager.addRequest(r, this);
	}


	/**
	 * Passes the caller's object where the other helpers pass this activity, and leaves the
	 * request count unchanged.
	 */
	protected void executeRequestWithTag(Request<?> r, Object tag) {
		RequestManager.addRequest(r, tag);
	}

	/**
	 * Returns a new listener per call; each error lowers the count once and closes the loading
	 * dialog when the count reaches zero. Only errors are counted down here, so a success handler
	 * must call doSubtractRequestNumber itself or the count stays above zero.
	 */
	protected Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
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
	protected Response.Listener<JSONObject> responseListener() {
		return null;
	}

	/**
	 * Inflates common_toast, puts the resolved string into toast_text and shows it briefly at the
	 * default toast position; the String overload below differs only in taking the text directly.
	 */
	protected void showCustomToast(int message) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.common_toast, null);
		TextView toastText = (TextView) view.findViewById(R.id.toast_text);
		toastText.setText(getString(message));
		Toast toast = new Toast(this);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	protected void showCustomToast(String message) {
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
	 * Sets no text, so what this centred toast says comes entirely from exit_toast_layout.
	 */
	protected void showCustomToast2() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.exit_toast_layout, null);
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	/**
	 * 更新数据成功 更新数据失败
	 */
	protected void showCustomToast3(int flag) {
		// Flag 0 shows the refresh-failed text and 1 the refresh-success text; any other value
		// leaves loading_text as the layout defines it. The toast is centred.
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.loading_success_dialog, null);
		TextView toastText = (TextView) view.findViewById(R.id.loading_text);
		if (flag == 0) {
			toastText.setText("刷新失败，请检查网络");
		}
		if (flag == 1) {
			toastText.setText("刷新成功");
		}
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	// showCustomToast4 针对投票 的toast提示
	protected void showCustomToast4(String flag, String flag2) {
		// The first argument fills the vote title view and the second the body view.
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.vote_toast_layout, null);
		TextView toastText = (TextView) view
				.findViewById(R.id.toast_text_vote_title);
		TextView toastText2 = (TextView) view
				.findViewById(R.id.toast_text_vote_boby);
		toastText.setText(flag);
		toastText2.setText(flag2);

		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	/**
	 * Like the other title helpers, this does nothing when the current layout has no title view,
	 * so screens without the shared bar can call it.
	 */
	protected void setBarTitle(String titleStr) {
		TextView tvTitle = (TextView) findViewById(R.id.title);
		if (tvTitle != null) {
			tvTitle.setText(titleStr);
		}
	}

	protected void setBarTitle(Spanned titleStr) {
		TextView tvTitle = (TextView) findViewById(R.id.title);
		if (tvTitle != null) {
			tvTitle.setText(titleStr);
		}
	}

	// 设置title 文字颜色

	protected void setTitleTxtColor(int color) {
		TextView tvTitle = (TextView) findViewById(R.id.title);
		if (tvTitle != null) {
			tvTitle.setTextColor(color);
		}
	}

	// 设置标题背景色

	protected void setTitleBackgroundColor(int color) {
		View tvTitle = findViewById(R.id.title_background);
		if (tvTitle != null) {
			tvTitle.setBackgroundColor(color);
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
		// The text goes into rightText, but visibility is set on the separate right_text view with
		// no null check, so a layout that has rightText must also have right_text.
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
	
	/**
	 * Here the click listener is attached to the text view itself, not to the right_text container
	 * that setBarRightTxtListener uses.
	 */
	protected void setBarRightText(View.OnClickListener btnlister,String res,int color) {
		TextView tvRightText = (TextView) findViewById(R.id.rightText);
		if (tvRightText != null) {
			tvRightText.setText(res);
			tvRightText.setOnClickListener(btnlister);
			tvRightText.setTextColor(color);
			findViewById(R.id.right_text).setVisibility(View.VISIBLE);
		}
	}

	protected void hideBackBtn() {
		setBackBtnVisible(View.GONE);
	}

	protected void showBackBtn() {
		setBackBtnVisible(View.VISIBLE);
	}

	/**
	 * GONE also removes the back view from layout, so neighbouring bar items can shift; VISIBLE
	 * restores it.
	 */
	private void setBackBtnVisible(int visible) {
		View view = findViewById(R.id.back);
		if (view != null) {
			view.setVisibility(visible);
		}
	}

	protected void setBackBtnIco(int resId) {
		ImageView view = (ImageView) findViewById(R.id.leftImage);
		if (view != null) {
			view.setImageResource(resId);
		}
	}

	/**
	 * A null listener is ignored, which keeps any listener already set.
	 */
	protected void setBarBackListener(View.OnClickListener listener) {
		View view = findViewById(R.id.back);
		if (view != null && listener != null) {
			view.setOnClickListener(listener);
		}
	}

	/**
	 * Unlike setBackBtnIco, this has no null check, so the layout must contain leftImage.
	 */
	protected void setBarBackImage(int id) {
		ImageView left = (ImageView) findViewById(R.id.leftImage);
		left.setImageResource(id);
	}

	protected void setBarRightTxtListener(View.OnClickListener listener) {
		View view = findViewById(R.id.right_text);
		if (view != null && listener != null) {
			view.setOnClickListener(listener);
		}
	}

	/**
	 * right_image is made visible before any check, even for a null listener, so the layout must
	 * contain that view.
	 */
	protected void setBarRightIconListener(View.OnClickListener listener) {
		View view = findViewById(R.id.right_image);
		view.setVisibility(View.VISIBLE);
		if (view != null && listener != null) {
			view.setOnClickListener(listener);
		}
	}
	
	/**
	 * The icon in rightImage is replaced only when a listener is given; with a null listener the
	 * container is shown with its current icon.
	 */
	protected void setBarRightIconListener2(View.OnClickListener listener,int res) {
		View view = findViewById(R.id.right_image);
		view.setVisibility(View.VISIBLE);
		if (view != null && listener != null) {
			((ImageView)findViewById(R.id.rightImage)).setImageResource(res);
			view.setOnClickListener(listener);
		}
	}

	/**
	 * Both buttons share one listener, which must tell them apart by view id (btn_ok_dialog or
	 * btn_cancle_dialog); neither button dismisses the dialog on its own. With isNowShow false the
	 * dialog is returned unshown for the caller to show later. Back or an outside touch cancels
	 * it.
	 */
	protected Dialog showWarmingDialog(String content,
			int leftBtnContentRes, int righttBtnContentRes,
			View.OnClickListener listener, boolean isNowShow) {
		final Dialog dialog = new Dialog(this, R.style.customDialog);
		dialog.setContentView(R.layout.warming_dialog_layout);
		dialog.getWindow().setLayout(
				LinearLayout.LayoutParams.WRAP_CONTENT,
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
		if(isNowShow){
			dialog.show();
		}
		return dialog;
	}

	/**
	 * Always shown at once; only the ok button gets the listener.
	 */
	protected Dialog showWarmingDialog(String content, String title, int zeroOrOne,
			View.OnClickListener listener) {
		final Dialog dialog = new Dialog(this, R.style.customDialog);
		dialog.setContentView(R.layout.warming_dialog_therr_layout);
		dialog.getWindow().setLayout(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		TextView tvContent = (TextView) dialog
				.findViewById(R.id.tv_content_dialog);
		TextView tvContent_title = (TextView) dialog
				.findViewById(R.id.tv_content_dialog_title);
		ImageView tvContent_image = (ImageView) dialog.findViewById(R.id.tv_content_dialog_image);//ico
		// With 1 the icon is shown, the body text is hidden and content goes into the title in
		// th_color, so title is not used; any other value shows title and content as plain text
		// with no icon.
		if(zeroOrOne==1){
			tvContent_image.setVisibility(View.VISIBLE);
			tvContent.setVisibility(View.GONE);
			tvContent_title.setTextColor(getResources().getColor(R.color.th_color));
			tvContent_title.setText(content);
		}else{
			tvContent_image.setVisibility(View.GONE);
			tvContent.setVisibility(View.VISIBLE);
			tvContent_title.setText(title);
			tvContent.setText(content);
		}
		if (listener != null) {
			dialog.findViewById(R.id.btn_ok_dialog)
					.setOnClickListener(listener);
		}
		dialog.show();
		return dialog;
	}


	/**
	 * Single-button form: the button text is the given string rather than a resource, and
	 * isNowShow works as in the two-button form.
	 */
	protected Dialog showWarmingDialog(String content,
			String but, View.OnClickListener listener,
			boolean isNowShow) {
		final Dialog dialog = new Dialog(this, R.style.customDialog);
		dialog.setContentView(R.layout.warming_dialog_one_layout);

		dialog.getWindow().setLayout(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		TextView tvContent = (TextView) dialog
				.findViewById(R.id.tv_content_dialog);
		tvContent.setText(content);
		TextView btnRight = (TextView) dialog
				.findViewById(R.id.btn_ok_dialog);
		if (listener != null) {
			btnRight.setOnClickListener(listener);
		}
		btnRight.setText(but);
		if(isNowShow){
			dialog.show();
		}
		return dialog;
	}


	/**
	 * Does not touch the request count; the dialog closes through
	 * dismissLoadingIfAllRequestFinished once the count is back at zero, or through dimissLoading
	 * directly.
	 */
	protected void showLoading() {
		mLoadingDialog.addAnimation();
		mLoadingDialog.show();
	}

	protected boolean isDialogShowIng() {
		if (mLoadingDialog != null) {
			return mLoadingDialog.isShowing();
		}
		return false;
	}

	/**
	 * 简单取消加载dialog 没有 请求书统计
	 */
	protected void dimissLoading() {
		// Closes the dialog whatever the count is, and leaves the counter as it was.
		mLoadingDialog.clearAnimation();
		mLoadingDialog.dismiss();
	}

	/**
	 * True only when no counted request is outstanding, including before any request is made.
	 */
	public boolean isFinishedAll(){
		return mRequestNumber==0;
	}
	
	public void dismissLoadingIfAllRequestFinished(){
		if(isFinishedAll()){
			dimissLoading();
		}
	}

	/**
	 * Example: after executeRequest with two requests, the first call leaves 1 and the dialog
	 * open; the second leaves 0 and closes it. A further call stays at 0 and closes it again.
	 */
	public void doSubtractRequestNumber(){
		subtractRequestNumber();
		dismissLoadingIfAllRequestFinished();
	}

	/**
	 * Raised by executeRequest and executeRequest2, lowered by subtractRequestNumber, and reset to
	 * 0 in onStop.
	 */
	private int mRequestNumber = 0;

	/**
	 * Runs under the instance lock and never goes below zero, so an extra error callback cannot
	 * make the count negative.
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
