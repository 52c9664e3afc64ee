/*
 * Lets a new user sign up with an email, a password typed twice and a nickname of at most 7
 * characters, and then logs that user in. A click on the register button trims the fields into
 * members and validates them. register() then posts them to "/user/register". When the status ends
 * in "001", login() reuses the same members to sign in through HttpManagerTan and saves the
 * returned user through userService. 600 ms later it posts a DailyheadBean event and closes the
 * screen. The loading dialog opened in register() stays up across both requests until a callback
 * dismisses it.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleza.R;
import com.cyleza.adapter.SearchAccountsAdapter;
import com.cyleza.data.DailyheadBean;
import com.cyleza.data.User;
import com.cyleza.http.AParameter;
import com.cyleza.http.ApiResponseInterface;
import com.cyleza.http.HttpManagerTan;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.utils.Md5Util;
import com.cyleza.utils.PreferencesUtil;
import com.cyleza.utils.Util;
import com.cyleza.widget.MyAutoCompleteTextView;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	protected final String TAG = "RegisterActivity";
	private MyAutoCompleteTextView edit01;
	private EditText edit02, edit03, edit04;
	/**
	 * Filled in onClick and read later by register(), login() and their asynchronous callbacks, so
	 * they must hold the values from the latest click.
	 */
	private String phone, mPass, agpass, alias;
	private SearchAccountsAdapter accountsAdapter;
	/**
	 * Sent to the server as the "softversion" parameter of the register request.
	 */
	private String ver = "2.9.1";
	private HttpManagerTan managerTan;
	/**
	 * Holds the integer "from" extra; stays 0 when the launching intent carries no extras.
	 */
	private int from = 0;
	/**
	 * Schedules the delayed close after a successful login on the thread that created this
	 * activity.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        
        getDataFromTop();
        setTitleInfo();
		initView();
	}
	
	private void setTitleInfo() {
		setTitleBackgroundColor(getResources().getColor(R.color.bg_color));
		setTitleTxtColor(getResources().getColor(R.color.th_color));
		// Html.fromHtml renders the Chinese title followed by a smaller English subtitle in a
		// fixed color.
		String title = "注册 <small><font color='#3a424f'>" + "Sign up" + "</font></small>";
		setBarTitle(Html.fromHtml(title));
		showBackBtn();
		setBackBtnIco(R.drawable.back_icon);
		// Bar back clicks come to onClick, where the R.id.back case finishes the activity.
		setBarBackListener(this);
	}

	private void initView() {
		managerTan = HttpManagerTan.getHttpManagerTan();
		edit01 = (MyAutoCompleteTextView) findViewById(R.id.edit01);
		edit02 = (EditText) findViewById(R.id.edit02);
		edit03 = (EditText) findViewById(R.id.edit03);
		edit04 = (EditText) findViewById(R.id.edit04);
		findViewById(R.id.register).setOnClickListener(this);
		
		// Starts with an empty suggestion list that is handed to the autocomplete field.
		accountsAdapter = new SearchAccountsAdapter(this,
				android.R.layout.simple_list_item_1,
				new ArrayList<>());
		edit01.setAdapter(accountsAdapter);
		
		edit01.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					edit01.setTextColor(RegisterActivity.this.getResources().getColor(R.color.th_color));
				} else {
					// Losing focus runs validateName, which also toasts the problem; the red color
					// stays until the field regains focus.
					if (!validateName(edit01.getText().toString().trim())) {
						edit01.setTextColor(RegisterActivity.this.getResources().getColor(R.color.red_color));
					}
				}
			}
			
		});
	}
	
	private void getDataFromTop() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			from = (Integer) bundle.get("from");
		}
	}
	/**
	 * 注册
	 */
	private void register() {
		// A network type of 0 is taken as no connection, so no request is sent and no dialog
		// opens.
		if (Util.isNetType(this) == 0) {
			showCustomToast("当前网络不可用，请检查");
		} else {
			// The dialog opened here is not closed on "001", because login() keeps using it.
			showLoading();
			List<AParameter> prams = new ArrayList<AParameter>();
			prams.add(new AParameter("name", phone));
			prams.add(new AParameter("pass", mPass));
			prams.add(new AParameter("alias", alias));
			prams.add(new AParameter("market", Util.getChannel(this)));
			prams.add(new AParameter("rs", "好股007"));
			prams.add(new AParameter("softversion", ver));
			StockRequest req = RequestUtil.createRequest(this, "/user/register", prams, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						String result = response.getString("status");
						String description = response.getString("description");
						Log.i(TAG, result);
						// A successful registration chains straight into login() with the same
						// phone and mPass members.
						if (result.endsWith("001")) { // 功能实现成功
							login();
						} else if (result.endsWith("003")) { // 系统内部异常
							if (mLoadingDialog != null) {
								dimissLoading();
							}
							showCustomToast("系统内部异常");
						} else if (result.endsWith("004")) {// 操作失败
							if (mLoadingDialog != null) {
								dimissLoading();
							}
							showCustomToast("操作失败");
						} else if (result.endsWith("008")) {
							if (mLoadingDialog != null) {
								dimissLoading();
							}
							// For "008" the server's own description text is shown instead of a
							// fixed message.
							showCustomToast(description);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (error != null) {
						if (mLoadingDialog != null) {
							dimissLoading();
						}
						showCustomToast("亲，出错啦");
					}
				}
			});
			executeRequest2(req);
		}
	}
	
	
	
	
	
	/**
	 * Builds a "model/versionCode/release" device string. It hashes the password three times, e.g.
	 * md5(md5(md5(mPass))), and posts the login along with the current user's IMEI, the saved push
	 * token ("" if none) and the device MAC.
	 */
	private void login() {
		String deviceid = Util.getAddressMac(this);
		StringBuffer sb = new StringBuffer();
		sb.append(android.os.Build.MODEL).append("/");
		sb.append(Util.getVersionCode(this)).append("/");
		sb.append(android.os.Build.VERSION.RELEASE);
		String deviceinfo = sb.toString();
		String name = phone;
		String pass = Md5Util.md5(Md5Util.md5(Md5Util.md5(mPass)));
		String guid = userService.getmUser().getImei();
		String pushtoken = PreferencesUtil.getString(this, "pushtoken", "");
		
		// A false return means the request could not be started, so the failure toast shows at
		// once and no callback runs.
		if (!managerTan.postLogin(this, name, pass, guid, pushtoken, deviceid, deviceinfo, new ApiResponseInterface() {
			
			@Override
			public void onResponse(JSONObject jsonObject) {
				if (mLoadingDialog != null) {
					dimissLoading();
				}
				try {
					String result = jsonObject.getString("status");
					Log.i(TAG, result);
					if (result.endsWith("001")) { // 功能实现成功
						MobclickAgent.onEvent(RegisterActivity.this, "register");
						showCustomToast("注册成功");
						// 发送广播显示关注页
						Intent intent = new Intent();
						// Broadcasts the custom action to whichever receiver registered for it.
						intent.setAction("COM.MAINACT.SHOWATTEND");
						sendBroadcast(intent);

						// 解析数据
						JSONObject userObj = jsonObject.getJSONObject("user");
						User user = new User();
						user.setOpenid(userObj.getString("openid"));
						user.setName(userObj.getString("name"));
						user.setUserid(userObj.getInt("userid"));
						user.setAlias(userObj.getString("alias"));
						user.setLevelid(userObj.getInt("levelid"));
						user.setAccess_token(userObj.getString("access_token"));
						user.setUserimg(userObj.getString("userimg"));
						user.setMobile(userObj.getString("mobilenum"));
						user.setPass(mPass);
						user.setVisitor(false);
						
						// The user object is saved before the delayed close, so the event posted
						// by runnable follows the save.
						userService.saveBaseInfo(user);
						handler.postDelayed(runnable, 600);

					} else if (result.endsWith("003")) { // 系统内部异常
					} else if (result.endsWith("004")) {// 操作失败
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(Request request) {
				if (mLoadingDialog != null) {
					dimissLoading();
				}
				showCustomToast("登录失败，请求检查网络");
			}
		})) {
			showCustomToast("登录失败，请求检查网络");
		} else {
			// register() normally left its dialog open, so the dialog is only reopened if it was
			// already gone.
			if (!isDialogShowIng()) {
				showLoading();
			}
		}
	}
	
	/**
	 * Runs 600 ms after a successful login; it posts an empty DailyheadBean on the default
	 * EventBus and then closes this screen.
	 */
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			EventBus.getDefault().post(new DailyheadBean());
			finish();
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.register:
			phone = edit01.getText().toString().trim();
			mPass = edit02.getText().toString().trim();
			agpass = edit03.getText().toString().trim();
			alias = edit04.getText().toString().trim();
			// register() runs only when every field passes; a failure has already shown a toast
			// and focused the offending field.
			if (validate(phone, mPass, agpass, alias)) {
				register();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 验证
	 * @param phone 是否为空、邮箱是否合法
	 * @param pass  是否为空
	 * @param agapass 再次输入
	 * @param alias 昵称，不为空且不超过7个字
	 * @return 全部合法时为 true
	 */
	private boolean validate(String phone, String pass, String agapass, String alias) {
		// The checks run in a fixed order and stop at the first failure. For example, a valid
		// email with an empty confirmation field toasts the confirmation message and focuses
		// edit03.
		boolean valid = false;
		if (!validateName(phone)) {
			edit01.requestFocus();
		} else if (TextUtils.isEmpty(pass)) {
			showCustomToast("请输入登录密码");
			edit02.requestFocus();
		} else if (TextUtils.isEmpty(agapass)) {
			showCustomToast("请确认登录密码");
			edit03.requestFocus();
		} else if (!agapass.equals(pass)) {
			showCustomToast("两次输入的密码不相同");
			edit03.requestFocus();
		} else if (TextUtils.isEmpty(alias)) {
			showCustomToast("请输入你的昵称");
			edit04.requestFocus();
		} else if (!TextUtils.isEmpty(alias) && alias.length() > 7) {
			showCustomToast("昵称不得超过7个汉字");
			edit04.requestFocus();
		} else {
			valid = true;
		}
		return valid;
	}
	
	/**
	 * 验证账号是否合法
	 */
	private boolean validateName(String account) {
		// Empty input and a malformed address each show their own toast; only a string accepted by
		// isEmail returns true.
		boolean valid = false;
		if (TextUtils.isEmpty(account)) {
			showCustomToast("请输入邮箱");
		} else if (isEmail(account)) {
			valid = true;
		} else {
			showCustomToast("帐号格式错误，请重新输入");
		}
		return valid;
	}
	
	private boolean isEmail(String phone) {
		String str = "^[a-zA-Z0-9_-]+@([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+)+$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(phone);
		// Because the pattern is anchored with ^ and $, find() succeeds only when the whole string
		// matches.
		return m.find();
	}
	
	private boolean isPhone(String phone) {
		return Pattern.matches("^(1)\\d{10}$", phone);
	}

}
