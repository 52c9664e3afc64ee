/*
 * Signs a user in. The login button reads the trimmed username and password, and validate checks
 * that neither is empty. login then sends a hashed password and device details through
 * HttpManagerTan, and its callback turns the reply's status code into a toast. On success it
 * builds a User from the reply, saves it through userService, sets a preference flag, and after a
 * short delay posts a DailyheadBean event and closes the screen. The register and forgot-password
 * links each open their own screen and close this one.
 */
package com.cyleza.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.adapter.SearchAccountsAdapter;
import com.cyleza.data.DailyheadBean;
import com.cyleza.data.User;
import com.cyleza.http.ApiResponseInterface;
import com.cyleza.http.HttpManagerTan;
import com.cyleza.utils.LogUtils;
import com.cyleza.utils.Md5Util;
import com.cyleza.utils.PreferencesUtil;
import com.cyleza.utils.Util;
import com.cyleza.widget.MyAutoCompleteTextView;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    protected final String TAG = "LoginActivity";
    private MyAutoCompleteTextView edit01;
    private EditText edit02;
    private HttpManagerTan managerTan;
    private String username;
    private String mPass;


    /**
     * Used as a pair in onActivityResult: a result code of 202 for request code 102 closes this
     * screen.
     */
    protected static final int LOGIN_REQUEST_CODE = 102;
    protected static final int REGISTER_RESPONSE_CODE = 202;
    private SearchAccountsAdapter accountsAdapter;

    /**
     * A no-argument Handler binds to the looper of the thread that creates it, here the main
     * thread, so runnable runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Runs only after a successful login. It posts an empty DailyheadBean on the default EventBus
     * so that any subscriber to that type is notified, then finishes the activity.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            EventBus.getDefault().post(new DailyheadBean());
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        setTitleInfo();
        initView();
    }

    @Override
    protected void onStop() {
        // managerTan is assigned in initView, which onCreate calls, so it is set before any
        // onStop.
        managerTan.endRequest("login");
        super.onStop();
    }

    private void setTitleInfo() {
        setTitleBackgroundColor(getResources().getColor(R.color.bg_color));
        setTitleTxtColor(getResources().getColor(R.color.th_color));
        // Html.fromHtml turns this markup into styled text: the Chinese label, then a smaller,
        // coloured English subtitle.
        String title = "登录 <small><font color='#3a424f'>Sign in</font></small>";
        setBarTitle(Html.fromHtml(title));

        setBarRightText("注册");
        TextView rigntText = (TextView) findViewById(R.id.rightText);

        rigntText.setTextColor(getResources().getColor(R.color.orange_color));
        // 设置返回按钮
        setBackBtnIco(R.drawable.back_icon);
        setBarBackListener(this);
        showBackBtn();
        setBarRightTxtListener(this);
    }

    private void initView() {
        managerTan = HttpManagerTan.getHttpManagerTan();
        edit01 = (MyAutoCompleteTextView) findViewById(R.id.edit01);
        edit02 = (EditText) findViewById(R.id.edit02);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);

        // The adapter starts with an empty list, so the field offers no suggestions until entries
        // are added.
        accountsAdapter = new SearchAccountsAdapter(this, android.R.layout.simple_list_item_1, new ArrayList<String>());

        edit01.setAdapter(accountsAdapter);
    }

    /**
     * Needs username and mPass, which onClick assigns and validate checks before calling this
     * method.
     */
    private void login() {
        String mac = Util.getAddressMac(this);
        // Builds model/versionCode/release, for example model "Pixel 5", version code 42 and
        // release "12" give "Pixel 5/42/12".
        StringBuffer buffer = new StringBuffer();
        buffer.append(Build.MODEL);
        buffer.append("/");
        buffer.append(Util.getVersionCode(this));
        buffer.append("/");
        buffer.append(Build.VERSION.RELEASE);
        String deviceinfo = buffer.toString();
        // Applies MD5 three times in a row, so the server receives md5(md5(md5(password))).
        String pass = Md5Util.md5(Md5Util.md5(Md5Util.md5(mPass)));

        String pushtoken = PreferencesUtil.getString(this, "pushtoken", "");
        String guid = userService.getmUser().getImei();
        // The return value b is handled after the call: false shows a network-unavailable toast,
        // and true shows the loading dialog if it is not already showing.
        boolean b = managerTan.postLogin(this, username, pass,guid, pushtoken,
                mac, deviceinfo, new ApiResponseInterface() {
                    @Override
                    public void onResponse(JSONObject json) {
                        if (mLoadingDialog != null) {
                            dimissLoading();
                        }

                        try {
                            String status = json.getString("status");
                            LogUtils.i(TAG, status);
                            // Only the end of status is checked: "001" is success, "019" means the
                            // account does not exist, "005" means a wrong password, and any other
                            // value gives a generic error. A JSONException is only printed. If the
                            // user object or one of its fields is missing, the success toast has
                            // already been shown, but nothing is saved and the screen stays open.
                            if (status.endsWith("001")) {
                                showCustomToast("登录成功");
                                JSONObject obj = json.getJSONObject("user");
                                User user = new User();
                                user.setOpenid(obj.getString("openid"));
                                user.setName(obj.getString("name"));
                                user.setUserid(obj.getInt("userid"));
                                user.setAlias(obj.getString("alias"));
                                user.setLevelid(obj.getInt("levelid"));
                                user.setAccess_token(obj.getString("access_token"));
                                user.setUserimg(obj.getString("userimg"));
                                user.setMobile(obj.getString("mobilenum"));
                                user.setVisitor(false);
                                // The User keeps the password as typed, not the hash that was
                                // sent.
                                user.setPass(mPass);
                                userService.saveBaseInfo(user);

                                Log.d(TAG, userService.isVisitor() ? "游客" : "不是游客");
                                PreferencesUtil.putBoolean(LoginActivity.this, "SAVE_APP_LOIN_USER", true);
                                // Closing happens through runnable 600 ms later rather than
                                // straight away, so the success toast is shown while the screen is
                                // still open.
                                handler.postDelayed(runnable, 600);
                            } else if (status.endsWith("019")) {
                                showCustomToast("该帐号不存在");
                            } else if (status.endsWith("005")) {
                                showCustomToast("密码错误");
                            } else {
                                showCustomToast("未知错误");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Request request) {
                        if (isDialogShowIng()) {
                            dimissLoading();
                        }
                        showCustomToast("登录失败，请求检查网络");
                    }
                });
        if (!b) {
            showCustomToast("当前网络不可用，请检查");
        } else if (!isDialogShowIng()) {
            showLoading();
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Both the register and forgot-password branches start the next screen and then finish
            // this one, so pressing back there does not return here.
            case R.id.right_text: //注册
                Intent intent = new Intent(this, AgreementActivity.class);
                startActivity(intent);
                finish();
                break;
             case R.id.login: // 登录
                // Trimming means input made only of spaces counts as empty in validate.
                username = this.edit01.getText().toString().trim();
                mPass = this.edit02.getText().toString().trim();
                if (validate(username, mPass)) {
                    login();
                }
                break;
            case R.id.forget_password: //忘记密码
                Intent intent1 = new Intent(this, ForgerPasswordActivity.class);
                startActivity(intent1);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LOGIN_REQUEST_CODE) {
            if (resultCode == REGISTER_RESPONSE_CODE) {
                finish();
            }
        }
    }

    /**
     * Checks the name first. The first empty field gets focus and a prompting toast, and the
     * method returns true only when both values are non-empty.
     */
    private boolean validate(String name, String pass) {
        boolean ret = false;
        if (TextUtils.isEmpty(name)) {
            edit01.requestFocus();
            showCustomToast("请输入用户名");
        } else if (TextUtils.isEmpty(pass)) {
            edit02.requestFocus();
            showCustomToast("请输入密码");
        } else {
            ret = true;
        }
        return ret;
    }


}
