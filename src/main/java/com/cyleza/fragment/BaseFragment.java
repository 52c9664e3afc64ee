/*
 * Base support-library Fragment that gives subclasses shared helpers for requests, dialogs,
 * toasts, the soft keyboard and a network check. onCreate sets up the loading dialog, mContext and
 * userService, so helpers that read these should run only after onCreate. Requests pass through
 * RequestManager tagged with this fragment, and onDestroy cancels every request with that tag. A
 * synchronized counter can be decremented down to zero but never below it.
 */
package com.cyleza.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.cyleza.R;
import com.cyleza.data.UserService;
import com.cyleza.http.RequestManager;
import com.cyleza.utils.Util;
import com.cyleza.widget.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 总的Fragment
 * 
 */
public class BaseFragment extends Fragment {

	/**
	 * Set by the field initializer when the fragment is constructed, so it is usable before
	 * onCreate.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance(); // 图片加载
	protected UserService userService; // 用户信息服务，用来获取用户信息
	protected LoadingDialog mLoadingDialog; // 加载ing动画

	/**
	 * Holds the host activity from onCreate onward and is null before then.
	 */
	public Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoadingDialog = new LoadingDialog(getActivity());
		mContext = getActivity();
		userService = UserService.newInstance(mContext);
	}

	/** 添加请求 */
	protected void executeRequest(Request<?> request) {
		// Tags the request with this fragment so that cancelAll(this) in onDestroy can reach it.
		RequestManager.addRequest(request, this);
	}

	/**
	 * Cancels every request that executeRequest tagged with this fragment, then continues normal
	 * destruction.
	 */
	@Override
	public void onDestroy() {
		// 销毁时取消网络请求
		RequestManager.cancelAll(this);
		super.onDestroy();
	}

	/**
	 * 显示Dialog提示
	 * 
	 * @param contentStr
	 *            :提示语
	 * @param leftBtnContentRes
	 * @param rightBtnContentRes
	 * @param listener
	 * @param showNow
	 */
	protected Dialog showWarmingDialog(String contentStr, int leftBtnContentRes, int rightBtnContentRes,
			View.OnClickListener listener, boolean showNow) {
		Dialog warmingDialog = new Dialog(mContext, R.style.customDialog);
		warmingDialog.setContentView(R.layout.warming_dialog_layout);
		warmingDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		// The dialog can be closed with back or by touching outside, even when no listener is
		// given.
		warmingDialog.setCancelable(true);
		warmingDialog.setCanceledOnTouchOutside(true);
		TextView textView = (TextView) warmingDialog.findViewById(R.id.tv_content_dialog);
		textView.setText(contentStr);

		TextView tvRight = (TextView) warmingDialog.findViewById(R.id.btn_ok_dialog);
		TextView tvLeft = (TextView) warmingDialog.findViewById(R.id.btn_cancle_dialog);
		// Both buttons share one listener, so it has to tell them apart by view id: btn_ok_dialog
		// is the right button and btn_cancle_dialog the left.
		if (listener != null) {
			tvRight.setOnClickListener(listener);
			tvLeft.setOnClickListener(listener);
		}
		// Labels here are string resource ids, while the one-button overload takes plain strings.
		tvRight.setText(rightBtnContentRes);
		tvLeft.setText(leftBtnContentRes);

		// When showNow is false, the caller gets the built dialog and must call show() itself.
		if (showNow) {
			warmingDialog.show();
		}
		return warmingDialog;
	}

	/**
	 * 显示Dialog提示一个Button
	 *
	 * @param contentStr
	 *            :提示语
	 * @param rightBtnContentStr
	 * @param listener
	 * @param showNow
	 */
	protected Dialog showWarmingDialog(String contentStr, String rightBtnContentStr,
			View.OnClickListener listener, boolean showNow) {
		Dialog warmingDialog = new Dialog(mContext, R.style.customDialog);
		warmingDialog.setContentView(R.layout.warming_dialog_one_layout);
		warmingDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		warmingDialog.setCancelable(true);
		warmingDialog.setCanceledOnTouchOutside(true);
		TextView textView = (TextView) warmingDialog.findViewById(R.id.tv_content_dialog);
		// Content is parsed as HTML here, while the two-button overload sets plain text.
		textView.setText(Html.fromHtml(contentStr));

		TextView tvRight = (TextView) warmingDialog.findViewById(R.id.btn_ok_dialog);
		if (listener != null) {
			tvRight.setOnClickListener(listener);
		}
		tvRight.setText(rightBtnContentStr);

		if (showNow) {
			warmingDialog.show();
		}
		return warmingDialog;
	}

	/** 显示加载ing动画 */
	protected void showLoading() {
		// addAnimation runs on every call, just before the dialog is shown.
		mLoadingDialog.addAnimation();
		mLoadingDialog.show();
	}

	protected boolean isDialogShowIng() {
		// Returns false when the loading dialog has not been created yet.
		return mLoadingDialog != null ? mLoadingDialog.isShowing() : false;
	}

	/** 隐藏加载ing动画 */
	protected void dismissLoading() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}

	protected void showCustomToast(String msg) {
		View layout = LayoutInflater.from(mContext).inflate(R.layout.common_toast, null);
		TextView tempToastText = (TextView) layout.findViewById(R.id.toast_text);
		tempToastText.setText(msg);
		// A new Toast using the common_toast view, centred with zero offsets and the short
		// duration.
		Toast tempToast = new Toast(mContext);
		tempToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
		tempToast.setDuration(Toast.LENGTH_SHORT);
		tempToast.setView(layout);
		tempToast.show();
	}

	/**
	 * Same as the String overload, but the text comes from a string resource id.
	 */
	protected void showCustomToast(int msgResId) {
		View layout = LayoutInflater.from(mContext).inflate(R.layout.common_toast, null);
		TextView tempToastText = (TextView) layout.findViewById(R.id.toast_text);
		tempToastText.setText(msgResId);

		Toast tempToast = new Toast(mContext);
		tempToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
		tempToast.setDuration(Toast.LENGTH_SHORT);
		tempToast.setView(layout);
		tempToast.show();
	}

	protected void showKeyBoard(EditText edit) {
		if (mContext != null) {

			// The field has to be focusable and hold focus before the input method is asked to
			// show for it.
			edit.setFocusable(true);
			edit.setFocusableInTouchMode(true);
			edit.requestFocus();
			if (mContext == null) {
				System.out.println("tester getActivity() == null");
			}
			InputMethodManager inputManager = (InputMethodManager) (mContext)
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
			inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

		}
	}

	protected void hideKeyBoard(EditText edit) {
		// Hides the keyboard through the edit text's window token; flag 0 adds no extra
		// conditions.
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	/**
	 * 检测网络
	 */
	public boolean checkNetWork() {
		// A result of 0 from Util.isNetType shows the network_error toast and returns false. Any
		// other value returns true.
		if (Util.isNetType(mContext) == 0) {
			showCustomToast(R.string.network_error);
			return false;
		}
		return true;
	}

	// ---------------用来判断请求是否有全部结束------
	private int mRequestNumber = 0;

	/**
	 * Decrements the counter first, then checks whether it is zero while the loading dialog is
	 * showing.
	 */
	public void doSubtractRequestNumber() {
		subtractRequestNumber();
		dismissLoadingIfAllRequestFinished();
	}

	/**
	 * Synchronized so concurrent decrements cannot lose an update. The floor at zero means a count
	 * of 1 becomes 0, and a further call leaves it at 0.
	 */
	public synchronized void subtractRequestNumber() {
		if (mRequestNumber > 0) {
			mRequestNumber -= 1;
		}
	}

	public void dismissLoadingIfAllRequestFinished() {
		if (isFinishedAll() && isDialogShowIng()) {
		}
	}

	/**
	 * True whenever the counter is zero, which is also its starting value.
	 */
	public boolean isFinishedAll() {
		return mRequestNumber == 0;
	}
}
