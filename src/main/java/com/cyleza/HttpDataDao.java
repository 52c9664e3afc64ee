/*
 * Builds the requests for registration, login, mobile binding and verification codes through
 * RequestUtil.createRequest, and turns each reply into Message objects posted to the caller's
 * Handler. what 21 carries an error text in obj. 22 marks success, with arg1 120 after
 * registration and 110 after login, the latter with a User in obj. 25 and 32/33 report binding and
 * code outcomes, and 23 follows every reply that reaches onResponse. The single instance holds no
 * state.
 */
package com.cyleza;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleza.data.User;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.utils.LogUtils;
import com.cyleza.utils.StatusJsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpDataDao {
	
	private static HttpDataDao dataDao;
	
	private static final String TAG = HttpDataDao.class.getSimpleName();
	
	/**
	 * The instance is created on the first call and reused afterwards.
	 */
	public static HttpDataDao getClassDao(){
		if (dataDao == null)
			dataDao = new HttpDataDao();
		
		return dataDao;
	}
	
	/** 用户注册*/
	public StockRequest register(final Context context, List<AParameter> prams, final Handler handler){
		return RequestUtil .createRequest(context, 
				Constants.URL_MOBILE_REGISTER, 
				prams, 
				new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						// Status codes are matched by suffix, so "001" and "E001" both count as
						// success; a status with another suffix sends no outcome message, only the
						// closing 23.
						try {
							String status = response.getString("status");
							// description is read before the status is checked, so a reply without
							// it throws JSONException and skips every outcome message, even on
							// success.
							String des = response.getString("description");
							Log.i(TAG, status);
							if (status.endsWith("001")) {
								Message msg = handler.obtainMessage();
								msg.what = 22;
								msg.arg1 = 120;
								msg.sendToTarget();
							} else if (status.endsWith("003")) {
								Message msg = handler.obtainMessage();
								msg.what = 21;
								msg.obj = "系统内部异常";
								msg.sendToTarget();
							} else if (status.endsWith("004")) {
								Message msg = handler.obtainMessage();
								msg.what = 21;
								msg.obj = "操作失败";
								msg.sendToTarget();
							} else if (status.endsWith("008")) {
								Message msg = handler.obtainMessage();
								msg.what = 21;
								msg.obj = des;
								msg.sendToTarget();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Sent after the outcome message, and also when parsing failed, so the
						// handler receives 23 once per reply.
						Message msg = handler.obtainMessage();
						msg.what = 23;
						msg.sendToTarget();
					}
				},
				new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						// Only a non-null error sends the 21 message; no 23 follows a failed
						// request.
						if (error != null){
							Message msg = handler.obtainMessage();
							msg.what = 21;
							msg.obj = "亲，出错啦";
							msg.sendToTarget();
						}
					}
				});
	}
	
	/**
	 * 用户登录
	 */
	public StockRequest login(final Context context, List<AParameter> prams, final Handler handler){
		return RequestUtil .createRequest(context, 
				"/user/login", 
				prams, 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Unlike register, login sends 23 before parsing the reply, so the handler
						// sees it ahead of the 22 message.
						Message msg = handler.obtainMessage();
						msg.what = 23;
						msg.sendToTarget();
						try {
							String status = response.getString("status");
							Log.i(TAG, status);
							if (status.endsWith("001")) {
								// The COM.MAINACT.SHOWATTEND broadcast goes out before the user
								// fields are read, so it is sent even if a field is missing and no
								// 22 message follows.
								Intent intent = new Intent();
								intent.setAction("COM.MAINACT.SHOWATTEND");
								context.sendBroadcast(intent);
								JSONObject jo = response.getJSONObject("user");
								// Mobile number, password and visitor flag are not filled in here,
								// unlike the user built by the push receiver.
								User user = new User();
								user.setOpenid(jo.getString("openid"));
								user.setName(jo.getString("name"));
								user.setUserid(jo.getInt("userid"));
								user.setAlias(jo.getString("alias"));
								user.setLevelid(jo.getInt("levelid"));
								user.setAccess_token(jo.getString("access_token"));
								user.setUserimg(jo.getString("userimg"));
								Message msg2 = handler.obtainMessage();
								msg2.what = 22;
								msg2.obj = user;
								msg2.arg1 = 110;
								msg2.sendToTarget();
							} else if (status.endsWith("003")) {
							} else if (status.endsWith("004")) {
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null){
							Message msg = handler.obtainMessage();
							msg.what = 21;
							msg.obj = "亲，出错啦";
							msg.sendToTarget();
						}
					}
				});
	}

	/**
	 * 重新设置手机号
	 */
	public StockRequest NetMobile(final Context context, List<AParameter> prams, final Handler handler){
		return RequestUtil .createRequest(context, 
				Constants.URL_BINDING_MOBILE, 
				prams, 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// A null reply is reported as 21 with the toat_text4 string. A parsed
						// reply whose status does not end in 001 becomes 21 with a fixed failure
						// text, and its status is logged through StatusJsonUtils.
						if (null == response) {
							Message msg = handler.obtainMessage();
							msg.what = 21;
							msg.obj = context.getString(R.string.toat_text4);
							msg.sendToTarget();
						}else{
							LogUtils.d(TAG, "返回JSON数据为：" +response.toString());
							try {
								String status = response.getString("status");
								if (status.endsWith("001")) {
									Message msg = handler.obtainMessage();
									msg.what = 25;
									msg.obj = "手机号绑定成功";
									msg.sendToTarget();
								}else {
									Message msg = handler.obtainMessage();
									msg.what = 21;
									msg.obj = "手机号绑定失败";
									msg.sendToTarget();
									LogUtils.d(TAG, StatusJsonUtils.getStatus(status));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						Message msg = handler.obtainMessage();
						msg.what = 23;
						msg.sendToTarget();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null){
							Message msg = handler.obtainMessage();
							msg.what = 21;
							msg.obj = context.getString(R.string.NET_NOT_TEXT);
							msg.sendToTarget();
						}
					}
				});
	}

	/**
	 * 获取验证码
	 */
	public StockRequest NetCode(final Context context, List<AParameter> prams, final Handler handler){
		return RequestUtil .createRequest(context, 
				Constants.URL_CODE_MOBILE, 
				prams, 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Same flow as NetMobile, but success and failure use their own codes, 32
						// and 33, instead of 25 and 21; a null reply still uses 21.
						if (null == response) {
							Message msg = handler.obtainMessage();
							msg.what = 21;
							msg.obj = context.getString(R.string.toat_text4);
							msg.sendToTarget();
						}else{
							LogUtils.d(TAG, "返回JSON数据为：" +response.toString());
							try {
								String status = response.getString("status");
								if (status.endsWith("001")) {
									Message msg = handler.obtainMessage();
									msg.what = 32;
									msg.obj = "短信已下发，请等待";
									msg.sendToTarget();
								}else {
									Message msg = handler.obtainMessage();
									msg.what = 33;
									msg.obj = "短信下发失败";
									msg.sendToTarget();
									LogUtils.d(TAG, StatusJsonUtils.getStatus(status));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						Message msg = handler.obtainMessage();
						msg.what = 23;
						msg.sendToTarget();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null){
							Message msg = handler.obtainMessage();
							msg.what = 21;
							msg.obj = context.getString(R.string.NET_NOT_TEXT);
							msg.sendToTarget();
						}
					}
				});
	}
}
