/*
 * Resets a password by phone in three server calls that all feed dealJson with a type of 0, 1 or
 * 2. Tapping get_verification posts mobile to /user/sendmobilecode, and on success a two-minute
 * MyCount locks that button. Submitting the typed code posts mobile and code to
 * /user/userpwdrstbymobile. On success it stores the response "data" in verycode and swaps the
 * code section for the reset section. reset_submit validates the username and both passwords, then
 * posts them with verycode to /user/userpwdreset. Success there opens LoginActivity and finishes
 * this screen.
 */
package com.cyleza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.http.AParameter;
import com.cyleza.http.ApiResponseInterface;
import com.cyleza.http.OkHttpRequestManager;
import com.cyleza.http.OkHttpRequestUtil;
import com.cyleza.utils.Util;
import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*手机找回密码*/
public class ForgetPasswordPhoneActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = ForgetPasswordPhoneActivity.class.getName();
    private TextView phoneNumber;
    private EditText verificationCode;
    /**
     * Read from the "useremail" extra, which ForgerPasswordActivity fills with the phone number;
     * sent by both the send-code and check-code requests.
     */
    private String mobile;
    private String code;
    private TextView getVerification;
    private TextView submit;
    private LinearLayout sendLinearLayout;
    private LinearLayout resetLinearLayou;
    private EditText newPassword;
    private EditText newPassword2;
    private String username;
    private String pwd;
    private String pwd2;
    private EditText usernameEd;
    private TextView resetSubmit;
    /**
     * Set only from the "data" of a successful check-code response; the reset section that submits
     * it stays hidden until then.
     */
    private String verycode;
    /**
     * Replaced with a new timer on each successful send-code response.
     */
    private MyCount mc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password_phone_activity);
        initTitle();
        initView();
    }
    private void initTitle(){
        setBarTitle("找回密码");
        setBarBackListener(this);
        findViewById(R.id.title_line).setVisibility(View.VISIBLE);
    }
    private void initView(){
        mobile=getIntent().getStringExtra("useremail");
        submit=(TextView)findViewById(R.id.submit);
        submit.setOnClickListener(this);
        //发送验证码
        sendLinearLayout=(LinearLayout)findViewById(R.id.send_linear_layout);
        // The code section starts visible and the reset section hidden; dealJson with type 1 swaps
        // them.
        sendLinearLayout.setVisibility(View.VISIBLE);
        verificationCode=(EditText)findViewById(R.id.verification_code);
        getVerification=(TextView)findViewById(R.id.get_verification);
        phoneNumber=(TextView)findViewById(R.id.phone_number);
        phoneNumber.setText("手机号"+mobile);
        getVerification.setOnClickListener(this);
        //修改密码
        resetLinearLayou=(LinearLayout)findViewById(R.id.reset_linnear_layout);
        resetLinearLayou.setVisibility(View.GONE);
        newPassword=(EditText)findViewById(R.id.password);
        newPassword2=(EditText)findViewById(R.id.password2);
        usernameEd=(EditText)findViewById(R.id.username);
        resetSubmit=(TextView) findViewById(R.id.reset_submit);
        resetSubmit.setOnClickListener(this);
    }
    //修改密码
    private void setNewPassword(){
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
        prams.add(new AParameter("username", username));
        prams.add(new AParameter("pwd", pwd));
        prams.add(new AParameter("pwd2", pwd2));
        prams.add(new AParameter("verycode", verycode));
        // 获取请求对象
        Request request = OkHttpRequestUtil.getOkHttpRequest(this, prams, "/user/userpwdreset", TAG);

        // 添加请求
        OkHttpRequestManager.addRequest(request, new ApiResponseInterface() {
            @Override
            public void onResponse(JSONObject json) {
                try {
                    // 处理Json
                    dealJson(json,2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Request request) {
                if(mLoadingDialog!=null){
                    dimissLoading();
                }
            }
        });
    }
    /**
     * type selects the step: 0 send code, 1 check code, 2 reset password. Loading is dismissed
     * first, then only the status suffix is compared. A null json or empty status does nothing.
     */
    private void dealJson(JSONObject json,int type) throws JSONException {
        if(mLoadingDialog!=null){
            dimissLoading();
        }
        if(json!=null){
            String status = json.getString("status");
            if(!TextUtils.isEmpty(status)){
                if(status.endsWith("001")){
                    //成功
                    if(type==0){
                        showCustomToast("发送成功");
                        // 120000 ms at 1000 ms steps gives 120 ticks over two minutes, each
                        // disabling the button.
                        mc=new MyCount(120000L, 1000L);
                        mc.start();
                    }else if(type==1){
                        verificationCode.setText("");
                        // If "data" is missing, getString throws before the sections swap, and the
                        // callback only prints the exception.
                        verycode=json.getString("data");
                        resetLinearLayou.setVisibility(View.VISIBLE);
                        sendLinearLayout.setVisibility(View.GONE);
                    }else{
                        showCustomToast("密码修改成功，请牢记新密码");
                        startActivity(new Intent(this,LoginActivity.class));
                        finish();
                    }
                }else if(status.endsWith("002")){
                    //错误提示
                    showCustomToast("网络异常");
                }else if(status.endsWith("003")){
                    showCustomToast("网络异常");
                }else{
                    // An unknown status reads as a wrong code on the check step and as a failed
                    // submission on the other two steps.
                    if(type==1){
                        showCustomToast("验证码错误");
                    }else{
                        showCustomToast("提交失败");
                    }
                }
            }
        }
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
        // 请求参数
        List<AParameter> prams = new ArrayList<AParameter>();
        prams.add(new AParameter("mobile", mobile));
        prams.add(new AParameter("code", code));
        // 获取请求对象
        Request request = OkHttpRequestUtil.getOkHttpRequest(this, prams, "/user/userpwdrstbymobile", TAG);
        // 添加请求
        OkHttpRequestManager.addRequest(request, new ApiResponseInterface() {
            @Override
            public void onResponse(JSONObject json) {
                try {
                    // 处理Json
                    dealJson(json,1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Request request) {
                if(mLoadingDialog!=null){
                    dimissLoading();
                }
            }
        });
    }

    private void verificationCodeFromNet(){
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
        prams.add(new AParameter("mobile", mobile));
        // 获取请求对象
        Request request = OkHttpRequestUtil.getOkHttpRequest(this, prams, "/user/sendmobilecode", TAG);
        // 添加请求
        OkHttpRequestManager.addRequest(request, new ApiResponseInterface() {
            @Override
            public void onResponse(JSONObject json) {
                try {
                    // 处理Json
                    dealJson(json,0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Request request) {
                if(mLoadingDialog!=null){
                    dimissLoading();
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back://返回上一页面
                finish();
                break;
            case R.id.submit://输入验证码
                // The trimmed code is kept in a field because loadDataFromNet reads it from there
                // rather than taking a parameter.
                code=verificationCode.getText().toString().trim();
                if(TextUtils.isEmpty(code)){
                    showCustomToast("验证码不能为空");
                   return;
                }else{
                    loadDataFromNet();
                }
                break;
            case R.id.get_verification://获取验证码
                verificationCodeFromNet();
                break;
            case R.id.reset_submit:
                username=usernameEd.getText().toString().trim();
                pwd=newPassword.getText().toString().trim();
                pwd2=newPassword2.getText().toString().trim();
                // Checks run in order and stop at the first failure, on trimmed values. For
                // example, pwd "abc12" (5 chars) hits the length toast. "abc123" with a
                // confirmation of "abc124" reaches the mismatch toast.
                if(TextUtils.isEmpty(username)){
                    showCustomToast("手机号码不能为空");
                }else if(TextUtils.isEmpty(pwd)){
                        showCustomToast("新密码不能为空");
                }else if(pwd.length()<6){
                    showCustomToast("密码不得少于6位");
                }else if(TextUtils.isEmpty(pwd2)){
                    showCustomToast("确认密码不能为空");
                }else if(pwd.equals(pwd2)){
                    setNewPassword();
                }else{
                    showCustomToast("两次密码不一致");
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        OkHttpRequestManager.cancelAll(TAG);
    }

    /**
     * Inner timer that drives the get_verification label and enabled state through the activity's
     * field.
     */
    class MyCount extends CountDownTimer {
        private SimpleDateFormat df;

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // Formats millisUntilFinished as a Date in the default zone. For example 119000 ms
            // shows "01:59" where the zone offset is a whole number of hours.
            df = new SimpleDateFormat("mm:ss");
        }

        @Override
        public void onFinish() {
            // Runs once the full period elapses, re-enabling the button and restoring its orange
            // style.
            getVerification.setEnabled(true);
            getVerification.setText("重新发送");
            getVerification.setBackgroundResource(R.drawable.edit_shape_apd);
            getVerification.setTextColor(getVerification.getResources().getColor(R.color.orange_color));
        }


        @Override
        public void onTick(long millisUntilFinished) {
            Date date = new Date(millisUntilFinished);
            getVerification.setText("重新发送"+df.format(date));
            // Set on every tick, so the button stays disabled and grey for the whole countdown.
            getVerification.setEnabled(false);
            getVerification.setBackgroundResource(R.drawable.big_gray_round_shape);
            getVerification.setTextColor(getVerification.getResources().getColor(R.color.white));
        }
    }

}
