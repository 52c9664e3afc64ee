/*
 * Handles broadcasts from the push service, branching on the int "action" extra. Action 10001
 * carries a JSON payload that is shown as a notification. Action 10002 carries the client ID,
 * which is saved under the "pushtoken" preference, replacing the random value HGApplication writes
 * at start-up, and then used to log in again. login chooses visitor or account credentials by its
 * type flag, and setResponse builds the callback that hands the returned user to
 * saveJsonDataToUser with that same flag.
 */
package com.cyleza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.cyleza.data.User;
import com.cyleza.data.UserService;
import com.cyleza.http.ApiResponseInterface;
import com.cyleza.http.HttpManagerTan;
import com.cyleza.http.LogConfig;
import com.cyleza.utils.LogUtils;
import com.cyleza.utils.Md5Util;
import com.cyleza.utils.PreferencesUtil;
import com.cyleza.utils.Util;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class GexinMsgReceiver extends BroadcastReceiver{

	private UserService userService;
	
	public final String TAG = GexinMsgReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		userService = UserService.newInstance(context);
		Bundle bundle = intent.getExtras();
		// Both the log and the switch read the "action" extra; when it is absent getInt yields 0,
		// which falls to the default branch and does nothing.
		LogConfig.log("Gexin", "onReceive() action=" + bundle.getInt("action"));
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				try {
					// The bytes are decoded with the platform's default charset before parsing; a
					// payload without a "summary" string throws JSONException, so no notification
					// is shown and "hasnotice" is left unchanged.
					String data = new String(payload);
					JSONObject job = new JSONObject(data);
					String content = job.getString("summary");
					Notifier notifier = new Notifier(context, content);
					notifier.showNotify();
					PreferencesUtil.putBoolean(context, "hasnotice", true);
				} catch (JSONException e) {
					e.printStackTrace();
					LogUtils.d(TAG, "个推消息解析失败");
				}
			}
			break;
		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			LogConfig.log("Gexin", "onReceive() clientid=" + cid);
			PreferencesUtil.putString(context, "pushtoken", cid);
			
			//将信息进行登录
			if (userService.isVisitor()){
				/*登录*/
				login(context, 0, cid);
			}else{
				/*登录*/
				login(context, 1, cid);
			}
			LogUtils.d("Gexin", "执行了登录了");
			
			break;
		default:
			break;
		}
	}
	
	private void login(Context context, int type, String cid) {
		String mac = Util.getAddressMac(context);
		StringBuffer buffer = new StringBuffer();
		buffer.append(android.os.Build.MODEL);
		buffer.append("/");
		buffer.append(Util.getVersionCode(context));
		buffer.append("/");
		buffer.append(android.os.Build.VERSION.RELEASE);
		// deviceinfo joins model, app version code and OS release with slashes; model Pixel 3,
		// code 12 and release 9 give "Pixel 3/12/9".
		String deviceinfo = buffer.toString();
		String imei = userService.getImeiInfo();
		String username ;
		String password ;
		// A visitor (type 0) logs in with the value from userService.getImeiInfo() as username and
		// a fixed password; any other type uses the saved account name and password. In both
		// branches the password goes through Md5Util.md5 three times, so the server receives
		// md5(md5(md5(p))) rather than p.
		if (type == 0){
			//游客
			username = imei;
			// 密码
			password = "123456789";
			password = Md5Util.md5(password);
			password = Md5Util.md5(password);
			password = Md5Util.md5(password);
		}else{ //非游客
			username = userService.getmUser().getName();
			// 密码
			password = userService.getmUser().getPass();
			password = Md5Util.md5(password);
			password = Md5Util.md5(password);
			password = Md5Util.md5(password);
		}
		boolean inter = HttpManagerTan.getHttpManagerTan().postLogin(context, username, password, imei, cid, mac, deviceinfo, setResponse(type));
		if (!inter){
			Toast.makeText(context, "帐号登录失败，请求检查网络", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Only a status ending in 001 saves anything, as a visitor when type is 0 and as an account
	 * otherwise; statuses ending in 003, 004 or anything else, and onError, leave the stored user
	 * as it was.
	 */
	private ApiResponseInterface setResponse(final int type){
		return new ApiResponseInterface() {
			
			@Override
			public void onResponse(JSONObject json) {
				try {
					String status = json.getString("status");
					if (status.endsWith("001")) {
						JSONObject obj = json.getJSONObject("user");
						if (type != 0){
							saveJsonDataToUser(obj, false);
						}else{
							saveJsonDataToUser(obj, true);
						}
						LogConfig.log(TAG, userService.isVisitor() ? "游客" : "不是游客");
						
					} else if (status.endsWith("003")) {
						
					} else if (status.endsWith("004")) {
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(Request request) {
				
			}
		};
	}
	
	private void saveJsonDataToUser(JSONObject obj, boolean isVisitor) throws JSONException{
		if (obj != null){
			User user = new User();
			user.setOpenid(obj.getString("openid"));
			user.setName(obj.getString("name"));
			user.setUserid(obj.getInt("userid"));
			user.setAlias(obj.getString("alias"));
			user.setLevelid(obj.getInt("levelid"));
			user.setAccess_token(obj.getString("access_token"));
			user.setUserimg(obj.getString("userimg"));
			user.setMobile(obj.getString("mobilenum"));
			// The password comes from the user userService currently holds, read before
			// saveBaseInfo replaces it, since nothing in obj supplies one.
			user.setPass(userService.getmUser().getPass()); // 登录用的密码留着，下次启动再用
			user.setVisitor(isVisitor); // 保存下发用户的信息
			userService.saveBaseInfo(user);
			Log.d(TAG, userService.isVisitor() ? "游客" : "不是游客");
		}
	}
	
}
