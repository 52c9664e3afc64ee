/*
 * Screen that binds a phone number to the user through an SMS verification code. Button clicks are
 * validated in setClick, which sends either a code request or a bind request through HttpDataDao
 * together with handler. The handler then reacts to the result codes. A successful code request
 * starts a 60-second cooldown and keeps the number in mobilest, which the later bind request
 * sends. A bind success saves that number and closes the screen after 300 ms. A broadcast receiver
 * fills in the code field, and a dialog offers to leave when the stored user already has a number.
 */
package com.cyleza.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyleza.HttpDataDao;
import com.cyleza.R;
import com.cyleza.SmsObserver;
import com.cyleza.http.AParameter;
import com.cyleza.utils.LogUtils;
import com.cyleza.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class BindingMobileActivity extends BaseActivity implements
        View.OnClickListener {

    private static final String TAG = BindingMobileActivity.class
            .getSimpleName();
    /**
     * Registered on the SMS content URI in init and unregistered in onDestroy when non-null.
     */
    private SmsObserver smsObserver;
    private EditText mEditMobile, mEditCode;
    private TextView butCode;
    private Button butSubmit;
    private HttpDataDao dataDao;
    /**
     * The number kept when a code request succeeds; the bind request sends this value, not the
     * current field text, so edits made after the code was sent are not used.
     */
    private String mobilest = "";
    /**
     * Refreshed from the field on every click, trimmed.
     */
    private String mobileb = "";
    /**
     * Cooldown in milliseconds, 60 × 1000 = 60000, before another code may be requested.
     */
    private int time = 60 * 1000;
    /**
     * True while a new code may be requested. Cleared when a request is sent; set again by
     * runnable, by BINDING_CODE_SMS_NO and by onPause.
     */
    private boolean isCode = true;
    private Dialog dialog;

    private InputMethodManager inputMethodManager;


    /**
     * Message what values the handler switches on; the handler is passed to HttpDataDao together
     * with each request.
     */
    public static final int ERORR_HTTP = 21;
    public static final int SUCCESC_HTTP = 22;
    public static final int CLOSE_HTTP = 23;

    public static final int BINDING_MOBILE_OK = 25;

    public static final int BINDING_CODE_SMS_OK = 32;
    public static final int BINDING_CODE_SMS_NO = 33;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.binding_mobile_activity_layout);
        setTitleInfo();
        inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen cancels the pending cooldown and allows a new request at once on
        // return.
        isCode = true;
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in init, which always runs from onCreate.
        unregisterReceiver(mReceiver);
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }
    }

    private void init() {
        dataDao = HttpDataDao.getClassDao();
        mEditMobile = (EditText) findViewById(R.id.edit_mobile);
        mEditCode = (EditText) findViewById(R.id.edit_code);
        butCode = (TextView) findViewById(R.id.but_code);
        butSubmit = (Button) findViewById(R.id.but_binding_mobile);
        butCode.setOnClickListener(this);
        butSubmit.setOnClickListener(this);
        // 11 is the length at which EditRand toggles the soft keyboard.
        mEditMobile.addTextChangedListener(new EditRand(11));
        registerReceiver(mReceiver, new IntentFilter("MODILE_CODE_NUMBER"));
        smsObserver = new SmsObserver(this, new Handler());
        getContentResolver().registerContentObserver(
                Uri.parse("content://sms"), true, smsObserver);
        // The dialog uses this activity as listener, so its buttons arrive in onClick as
        // btn_cancle_dialog (dismiss) or btn_ok_dialog (finish).
        String mobiles = userService.getmUser().getMobile();
        if (!TextUtils.isEmpty(mobiles)) {
            dialog = showWarmingDialog(getString(R.string.person_24), R.string.dialog_6, R.string.dialog_5,
                    this, true);
        }
    }

    private void setTitleInfo() {
        showBackBtn();
        setBarTitle(getString(R.string.binding_moblie1));
        setTitleBackgroundColor(getResources().getColor(R.color.bg_color));
        setTitleTxtColor(getResources().getColor(R.color.th_color));
        setBackBtnIco(R.drawable.back_icon);
        setBarBackListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.but_code:
                setClick(true);
                break;
            case R.id.but_binding_mobile:
                setClick(false);
                break;
            case R.id.btn_cancle_dialog:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case R.id.btn_ok_dialog:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * isM true means the code button and false means submit. The checks run in order: non-empty
     * valid number, network available, then the branch. A second code tap during the cooldown only
     * shows a wait toast.
     */
    private void setClick(boolean isM) {
        mobileb = mEditMobile.getText().toString().trim();
        String codes = mEditCode.getText().toString().trim();
        if (!TextUtils.isEmpty(mobileb) && Util.isMobile(mobileb)) {
            if (Util.isNetType(this) != 0) {
                if (isM) {
                    if (isCode) {
                        setNetCode(mobileb);
                        isCode = false;
                    } else {
                        showCustomToast("请稍等一分钟...");
                    }
                } else {
                    // The code must be exactly 6 characters; "12345" or an empty field is rejected
                    // before any request is made.
                    if (TextUtils.isEmpty(codes) || codes.length() != 6) {
                        showCustomToast("请填写有效验证码");
                    } else {
                        LogUtils.d(TAG, "只绑定");
                        setNetMobile(codes, mobilest);
                    }
                }
            } else {
                showCustomToast("当前网络不可用，请检查");
            }
        } else {
            showCustomToast("请填写有效手机号");
        }

    }

    private void setNetCode(String mobile) {
        showLoading();
        List<AParameter> parameters = new ArrayList<AParameter>();
        parameters.add(new AParameter("mobile", mobile));
        executeRequest(dataDao.NetCode(this, parameters, handler));
    }

    private void setNetMobile(String code, String mobile) {
        showLoading();
        List<AParameter> parameters = new ArrayList<AParameter>();
        parameters.add(new AParameter("mobile", mobile));
        parameters.add(new AParameter("verificationCode", code));
        executeRequest(dataDao.NetMobile(this, parameters, handler));
    }

    /**
     * Created while the activity is constructed, so it is bound to the main looper and its UI
     * calls run on the main thread.
     */
    private android.os.Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case ERORR_HTTP:
                    if (mLoadingDialog != null) {
                        dimissLoading();
                    }
                    showCustomToast(String.valueOf(msg.obj));
                    break;
                case SUCCESC_HTTP:

                    break;
                case CLOSE_HTTP:
                    if (mLoadingDialog != null) {
                        dimissLoading();
                    }
                    break;
                // Saves mobilest, not the field text, and then finishes after a 300 ms delay
                // through runnable2.
                case BINDING_MOBILE_OK:
                    showCustomToast(String.valueOf(msg.obj));
                    userService.saveMobileInfo(mobilest);
                    handler.postDelayed(runnable2, 300);
                    break;
                // Starts the 60-second cooldown and fixes mobileb as the number that the bind step
                // will send.
                case BINDING_CODE_SMS_OK:
                    showCustomToast(String.valueOf(msg.obj));
                    handler.postDelayed(runnable, time);
                    mobilest = mobileb;
                    break;
                case BINDING_CODE_SMS_NO:
                    if (mLoadingDialog != null) {
                        dimissLoading();
                    }
                    // A failed code request ends the cooldown at once, so the user can retry
                    // without waiting.
                    isCode = true;
                    showCustomToast(String.valueOf(msg.obj));
                    break;
                default:
                    break;
            }
        }
    };
    private Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
    /**
     * Ends the cooldown; removing its own callbacks also drops any further copy of it still
     * queued.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.d(TAG, "时间 到");
            isCode = true;
            handler.removeCallbacks(runnable);
        }
    };
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("MODILE_CODE_NUMBER")) {
                    LogUtils.d(TAG, "接收到广播");
                    String code = intent.getStringExtra("CODE_RECEIVER");
                    // A null or empty code leaves the field untouched.
                    if (code != null && !code.equals("")) {
                        mEditCode.setText(code);
                    }
                }
            }

        }
    };
    /**
     * Toggles the soft keyboard only when the length equals textMax exactly. With 11 this happens
     * on the eleventh character; lengths of 10 or 12 do nothing.
     */
    public class EditRand implements TextWatcher {
        private int textMax;

        public EditRand(int maxLength) {
            textMax = maxLength;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int textLen = s.length();
            if (textLen == textMax && inputMethodManager.isActive()) {
                inputMethodManager
                        .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                                InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
