/*
 * Lets the user start a password reset by entering either a registered email or a phone number.
 * The submit handler trims the input into useremail and sends it one of two ways. An email-shaped
 * value is posted to /user/userpwdrstbyemail, and a success status shows a confirmation dialog
 * whose OK button closes the screen. A value of 1 followed by 10 digits goes to
 * ForgetPasswordPhoneActivity instead. Every request is tagged with TAG so that onStop can cancel
 * it.
 */
package com.cyleza.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.http.AParameter;
import com.cyleza.http.ApiResponseInterface;
import com.cyleza.http.OkHttpRequestManager;
import com.cyleza.http.OkHttpRequestUtil;
import com.cyleza.utils.Util;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码第一步，输入手机号或注册邮箱
 *
 */
public class ForgerPasswordActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = ForgerPasswordActivity.class.getName();
    private EditText enter;
    private TextView submit;
    private Dialog dialog;
    boolean submitBoolean;
    /**
     * Trimmed input set in onClick before either branch runs; loadDataFromNet sends it as the
     * "useremail" parameter.
     */
    private String useremail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password_activity);
        initTitle();
        initView();
    }

    private void initTitle(){
        setBarTitle("找回密码");
        setBarBackListener(this);
        findViewById(R.id.title_line).setVisibility(View.VISIBLE);
    }

    private void initView(){
        submit = (TextView) findViewById(R.id.submit);
        enter = (EditText) findViewById(R.id.enter_phone_or_mail);
        submit.setOnClickListener(this);
        // Built once here but shown only on a success status; this activity is its listener, so
        // its OK button arrives in onClick as btn_ok_dialog.
        dialog = showWarmingDialog(getString(R.string.reset_password), "确定", this, false);
    }

    private void loadDataFromNet(){

        // 判断网络
        if(Util.isNetType(this)==0){
            // 网络不可用
            if(mLoadingDialog!=null){
                dimissLoading();
            }
            showCustomToast("当前网络不可用，请检查");
            return;
        }
        if(!isDialogShowIng()){
            showLoading();
        }

        // 请求参数
        List<AParameter> prams = new ArrayList<AParameter>();
        prams.add(new AParameter("useremail", useremail));
        // 获取请求对象
        Request request = OkHttpRequestUtil.getOkHttpRequest(this, prams, "/user/userpwdrstbyemail", TAG);
        // 添加请求
        OkHttpRequestManager.addRequest(request, new ApiResponseInterface() {
            @Override
            public void onResponse(JSONObject json) {
                try {
                    // 处理Json
                    dealJson(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Request request) {
                if(isDialogShowIng()){
                    dimissLoading();
                }
            }
        });
    }

    /**
     * Matches only the suffix of status. For example "1001" shows the dialog, "...002" toasts that
     * there is no data, and "...007" shows the server's own description. Any other non-empty
     * status toasts a failure. A null json or an empty status shows nothing.
     */
    private void dealJson(JSONObject json) throws JSONException {
        if(isDialogShowIng()){
            dimissLoading();
        }
        if(json!=null){
            String status = json.getString("status");
            if(!TextUtils.isEmpty(status)){
                if(status.endsWith("001")){
                    if(dialog!=null){
                        dialog.show();
                    }

                }else if(status.endsWith("002")){
                    //没有数据
                    showCustomToast("没有数据");
                }else if(status.endsWith("007")){
                    //错误提示
                    String description = json.getString("description");
                    showCustomToast(description);
                }else{
                    if(isDialogShowIng()){
                        dimissLoading();
                    }
                    showCustomToast("提交失败！");
                }
            }
        }
    }

    private boolean isEmail(String account){
        String pattern1 = "^[a-zA-Z0-9_-]+@([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+)+$";
        Pattern pattern = Pattern.compile(pattern1);
        Matcher matcher = pattern.matcher(account);
        return matcher.find();
    }

    private boolean isPhone(String phone){
        // Exactly 11 digits starting with 1: "13800000000" passes, while "+8613800000000" or a
        // 10-digit number fails.
        String pattern1 = "^(1)\\d{10}$";
        return Pattern.matches(pattern1, phone);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back://返回上一页面
                finish();
                break;

            case R.id.submit://正式提交信息
                // This check runs on the untrimmed text, so whitespace-only input gets past it. It
                // trims to "", which matches neither pattern and falls to the account-not-found
                // toast.
                if(TextUtils.isEmpty(enter.getText().toString())){
                    showCustomToast("请输入手机号或注册邮箱");
                }else{
                    useremail = enter.getText().toString().trim();
                    Log.i("json1",useremail);
                    if(isEmail(useremail)){
                        loadDataFromNet();
                    }else if(isPhone(useremail)){
                        // The phone number travels under the key "useremail", which the next
                        // screen reads as its mobile.
                        Intent intent=new Intent(ForgerPasswordActivity.this,ForgetPasswordPhoneActivity.class);
                        intent.putExtra("useremail",useremail);
                        startActivity(intent);
                        finish();
                    }else{
                        showCustomToast("账号不存在！请重新输入手机号或注册邮箱");
                    }

                }
                break;

            case R.id.btn_ok_dialog:
                dialog.dismiss();
                finish();
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        OkHttpRequestManager.cancelAll(TAG);
    }
}
