/*
 * Base tab-host screen that counts in-flight Volley requests so one shared loading dialog closes
 * only when every counted request has finished. It also offers toast and dialog helpers.
 * executeRequest checks the network, adds one to mRequestNumber per request and queues each
 * request through RequestManager with the activity as tag. The error listener takes one off the
 * count and closes the loading dialog once the count reaches zero. onStop cancels the tagged
 * requests and sets the count back to zero, and getResources pins the configuration to defaults on
 * every call.
 */
package com.cyleza.ui;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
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
import com.cyleza.data.UserService;
import com.cyleza.http.RequestManager;
import com.cyleza.utils.Util;
import com.cyleza.widget.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class BaseTabActivity extends TabActivity {

    /**
     * Shared image loader singleton, exposed to subclasses for loading images.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Created in onCreate, so showLoading and dimissLoading must not run before super.onCreate has
     * returned.
     */
    protected LoadingDialog mLoadingDialog;

    protected UserService userService;
    /** loading的个数决定是否要关闭 */
    private int mRequestNumber = 0;

    /**
     * Set once in onCreate from Util; when true, an alternate base theme and a dark status-bar
     * mode are applied.
     */
    protected boolean isXiaoMi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title-less window feature has to be requested before any content is set, which is
        // why it comes before a subclass calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        userService = UserService.newInstance(this);
        mLoadingDialog = new LoadingDialog(this);
        isXiaoMi = Util.getIsXiaoMi();
        if (isXiaoMi) {
            setTheme(R.style.AppTheme_xiaomi_base);
            Util.setStatusBarDarkMode(true, this);
        }
    }

    /**
     * Every call resets the resources' configuration to setToDefaults values, whose fontScale is
     * 1, so text does not scale with the system font setting.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration cfg = new Configuration();
        cfg.setToDefaults();// 使用默认配置，字体大小不跟随系统设置
        resources.updateConfiguration(cfg, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * Returns false and queues nothing when Util.isNetType reports 0, after showing a toast.
     * Otherwise every request adds one to the count; two requests raise it by 2, so loading stays
     * up until two doSubtractRequestNumber calls. An empty argument list returns true and queues
     * nothing.
     */
    protected boolean executeRequest(Request<?>... requests) {
        if (Util.isNetType(this) != 0) {
            for (int i = 0; i < requests.length; i++) {
                addRequestNumber();
                RequestManager.addRequest(requests[i], this);
            }
            return true;
        } else {
            showCustomToast("当前网络不可用，请检查");
            return false;
        }
    }

    /***
     *
     * 不检查网络，直接加入请求
     *
     */
    protected void executeRequest2(Request<?> request) {
        // Counted just like executeRequest, so its completion should also go through
        // doSubtractRequestNumber.
        addRequestNumber();
        RequestManager.addRequest(request, this);
    }

    /**
     * Leaves mRequestNumber unchanged, so closing the loading dialog never waits for this request.
     */
    protected void executeRequestWithTag(Request<?> request, Object tag) {
        RequestManager.addRequest(request, tag);
    }

    @Override
    protected void onStop() {
        // Cancels everything queued under this activity's tag; cancelled requests deliver no
        // callback, so the counter is reset here instead.
        RequestManager.cancelAll(this);
        // Locks on the same monitor as the synchronized subtractRequestNumber, so a reset and a
        // decrement cannot interleave.
        synchronized (this) {
            mRequestNumber = 0;
        }
        super.onStop();
    }

    /**
     * 错误回调
     */
    protected Response.ErrorListener errorListener() {
        // Each error decrements the count before anything else, so a failed request releases the
        // loading dialog the same way a finished one does; the per-type branches take no further
        // action.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                doSubtractRequestNumber();
                if (error instanceof NetworkError) {// 网络错误
                } else if (error instanceof ServerError) {// 服务端
                } else if (error instanceof AuthFailureError) {// 认证
                } else if (error instanceof ParseError) {// 转换错误
                } else if (error instanceof NoConnectionError) {// 连接错误
                } else if (error instanceof TimeoutError) {// 超时
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 正确回调
     */
    protected Response.Listener<JSONObject> responseListener() {
        return null;
    }

    /**
     * 自定义toast 内容居中
     */
    protected void showCustomToast(int res) {
        // Inflated with no parent and shown with the toast's default gravity, whereas the numbered
        // variants below centre their toast.
        View view = LayoutInflater.from(BaseTabActivity.this).inflate(R.layout.common_toast, null);
        TextView textView = (TextView) view.findViewById(R.id.toast_text);
        textView.setText(getString(res));
        Toast toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    /**
     * 自定义toast 内容居中
     */
    protected void showCustomToast(String info) {
        View view = LayoutInflater.from(BaseTabActivity.this).inflate(R.layout.common_toast, null);
        TextView textView = (TextView) view.findViewById(R.id.toast_text);
        textView.setText(info);
        Toast toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    /**
     * 自定义matertoast 内容居中
     */
    protected void showCustomToast2() {
        View view = LayoutInflater.from(BaseTabActivity.this).inflate(R.layout.exit_toast_layout, null);
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    /**
     * 自定义matertoast2 内容居中
     * n 0 false, 1 true
     */
    protected void showCustomToast3(int n) {
        View view = LayoutInflater.from(BaseTabActivity.this).inflate(R.layout.loading_success_dialog, null);
        TextView textView = (TextView) view.findViewById(R.id.loading_text);
        // Only 0 and 1 change the text; any other n keeps whatever text the layout defines.
        if (n == 0) {
            textView.setText("刷新失败，请检查网络");
        }
        if (n == 1) {
            textView.setText("刷新成功");
        }
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    /**
     * 自定义matertoast 内容居中
     */
    protected void showCustomToast4(String strTitle, String strBoby) {
        View view = LayoutInflater.from(BaseTabActivity.this).inflate(R.layout.vote_toast_layout, null);
        TextView textView = (TextView) view.findViewById(R.id.toast_text_vote_title);
        TextView textView2 = (TextView) view.findViewById(R.id.toast_text_vote_boby);
        textView.setText(strTitle);
        textView2.setText(strBoby);
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    /**
     * 显示提示框 lIsNowShow true 立即显示
     *
     * @param content             内容
     * @param leftBtnContentRes   左侧按钮res
     * @param righttBtnContentRes 右侧按钮res
     * @param onClickListener     实现按钮点击listener
     */
    protected Dialog showWarmingDialog(String content, int leftBtnContentRes, int righttBtnContentRes,
                                       View.OnClickListener onClickListener, boolean lIsNowShow) {
        // Both buttons share one listener, so the caller tells them apart by view id
        // (btn_ok_dialog and btn_cancle_dialog). The dialog is returned so the caller can dismiss
        // it later, or show it when lIsNowShow is false.
        final Dialog dialog = new Dialog(this, R.style.customDialog);
        dialog.setContentView(R.layout.warming_dialog_layout);
        dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        TextView textView = (TextView) dialog.findViewById(R.id.tv_content_dialog);
        textView.setText(content);
        TextView btnRight = (TextView) dialog.findViewById(R.id.btn_ok_dialog);
        TextView btnLeft = (TextView) dialog.findViewById(R.id.btn_cancle_dialog);
        // With a null listener neither button reacts, but the dialog can still be closed with back
        // or an outside touch, since it is cancelable.
        if (onClickListener != null) {
            btnRight.setOnClickListener(onClickListener);
            btnLeft.setOnClickListener(onClickListener);
        }
        btnRight.setText(righttBtnContentRes);
        btnLeft.setText(leftBtnContentRes);
        if (lIsNowShow) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * 显示提示框
     *
     * @param content         内容（HTML）
     * @param but             按钮文字
     * @param onClickListener listener
     * @param lIsNowShow      true 立即显示
     */
    protected Dialog showWarmingDialog(String content, String but, View.OnClickListener onClickListener, boolean lIsNowShow) {
        final Dialog dialog = new Dialog(this, R.style.customDialog);
        dialog.setContentView(R.layout.warming_dialog_one_layout);
        dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        TextView textView = (TextView) dialog.findViewById(R.id.tv_content_dialog);
        // The content is parsed as HTML, so markup in the string is rendered rather than shown as
        // text.
        textView.setText(Html.fromHtml(content));
        TextView btnRight = (TextView) dialog.findViewById(R.id.btn_ok_dialog);
        if (onClickListener != null) {
            btnRight.setOnClickListener(onClickListener);
        }
        btnRight.setText(but);
        if (lIsNowShow) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * 显示加载框
     */
    protected void showLoading() {
        // Does not touch the request count; closing is left to dimissLoading or to the count
        // reaching zero.
        mLoadingDialog.addAnimation();
        mLoadingDialog.show();
    }

    protected boolean isDialogShowIng() {
        if (mLoadingDialog != null) {
            return mLoadingDialog.isShowing();
        }
        return false;
    }

    protected void dimissLoading() {
        mLoadingDialog.clearAnimation();
        mLoadingDialog.dismiss();
    }

    /**
     * 判断所有请求都完成了吗
     *
     * @return true 全部完成了，false没有
     */
    public boolean isFinishedAll() {
        // Reads the count without the lock that subtractRequestNumber holds.
        if (mRequestNumber == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 如果当前没有请求数了，就关闭loading
     */
    public void dismissLoadingIfAllRequestFinished() {
        if (isFinishedAll()) {
            dimissLoading();
        }
    }

    /**
     * 请求完成一个 请求数就减一
     */
    public void doSubtractRequestNumber() {
        // The order matters: decrement first, then check, so the request that just finished is no
        // longer counted when deciding whether to close.
        subtractRequestNumber();
        dismissLoadingIfAllRequestFinished();
    }

    /**
     * 请求完成一个，就减一 请求数减一
     */
    public synchronized void subtractRequestNumber() {
        // Clamped at zero, so callbacks arriving after onStop has reset the count cannot drive it
        // negative.
        if (mRequestNumber > 0) {
            mRequestNumber--;
        }
    }

    /** 请求数加一 **/
    public void addRequestNumber() {
        // Called once per queued request by executeRequest and executeRequest2.
        mRequestNumber++;
    }

}
