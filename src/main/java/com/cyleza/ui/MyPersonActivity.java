/*
 * Runs the personal centre screen: it shows the stored user's alias, avatar, masked mobile number,
 * points, level and progress counters, and it opens the related sub-screens. Visitors see fixed
 * placeholder values, and any tap sends them to login. Logged-in users can replace their avatar
 * with a camera or gallery image, which is uploaded as an encoded thumbnail. They can also log
 * out, after which the activity logs in again with device data and stores the result as a visitor.
 * The views bound in onCreate are read by setInit on each onResume, and every network call goes
 * through the shared HttpManagerTan and the base class's loading dialog.
 */
package com.cyleza.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleza.R;
import com.cyleza.data.DailyheadBean;
import com.cyleza.data.User;
import com.cyleza.http.AParameter;
import com.cyleza.http.ApiResponseInterface;
import com.cyleza.http.HttpManagerTan;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.image.RoundImageView;
import com.cyleza.utils.ImageUtil;
import com.cyleza.utils.LogUtils;
import com.cyleza.utils.Md5Util;
import com.cyleza.utils.PreferencesUtil;
import com.cyleza.utils.StatusJsonUtils;
import com.cyleza.utils.Util;
import com.cyleza.widget.PhotoDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：个人中心页面
 */
public class MyPersonActivity extends BaseActivity implements View.OnClickListener, PhotoDialog.onPhotoClick {

	private static final String TAG = MyPersonActivity.class.getSimpleName();

	// 历史留言
	private LinearLayout mButLog;
	// 关注股票
	private LinearLayout mButAttention;
	// 手机号码
	private LinearLayout mButMobile;
	// 能量奖励
	private LinearLayout mReword;
	// 我的收藏
	private LinearLayout mCollection;
	// 个人头像
	private RoundImageView mImagUser;
	// 用户名
	private TextView mUserName;
	// 手机号文本控件
	private TextView mMobile;
	// 是否领取能力奖励文本
	private TextView mRewordText;
	// 个人中心退出登录按钮
	private View butExt;
	/**
	 * Avatar display settings built once in initview: the default head image appears while loading
	 * and for an empty URI, and results are cached in memory and on disk.
	 */
	private DisplayImageOptions options;
	/**
	 * Logout confirmation dialog, built lazily on the first tap of the exit button and reused
	 * afterwards.
	 */
	private Dialog dialogExt;
	/**
	 * Shared request manager that sends the account-info, avatar and login posts; onDestroy uses
	 * it to end pending requests.
	 */
	private HttpManagerTan managerTan;
	// 更新用户头像
	private PhotoDialog photoDialog;
	// 拍照返回－用户头像全名
	private String UserPhoto;
	/**
	 * Last processed avatar URL, written by setInit for logged-in users.
	 */
	private String urlUserUrl;
	/**
	 * Marker on the message-history row, made visible when account info reports
	 * communicateisupdate above zero.
	 */
	private View imagNewLog;
	/**
	 * Marker on the followed-stocks row, made visible when account info reports selectisupdate
	 * above zero.
	 */
	private View imagNewAttention;
	private TextView integralCount;  //累计积分等级、
	private TextView rankLevel;  // 用户等级
	private TextView rank;    //累计奖励等级
	private TextView dabei;   //解答数据
	/**
	 * Two-choice dialog (avatar or nickname) opened from the avatar or name, with this activity as
	 * its click listener.
	 */
	private PhotoDialog nicknameDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_person_activity_layout);
        // Views must be bound here because onResume calls setInit, which writes to them right
        // away.
        initview();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the screen and the account-info request refresh each time the
        // user returns from a sub-screen.
        setInit();
        super.onResume();
        Log.d(TAG, "onResume");
    }

	@Override
	protected void onDestroy() {
		// Ends pending requests tagged with this class name and with the "login" tag, so their
		// callbacks do not reach a destroyed activity.
		managerTan.endRequest(this.getClass()
				.getName());
		managerTan.endRequest("login");
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	private void initview() {
		managerTan = HttpManagerTan.getHttpManagerTan();
		imagNewLog = (findViewById(R.id.imag_new_log));
		imagNewAttention = (findViewById(R.id.imag_new_attention));

		butExt = findViewById(R.id.but_ext);

		mImagUser = (RoundImageView) findViewById(R.id.image_user);
		// Draws a 2-unit ring in the fade-alpha colour around the round avatar.
		mImagUser.setRoundFrome(getResources().getColor(R.color.fade_alpha_color),
				2);
		mUserName = (TextView) findViewById(R.id.text_user_name);
		mUserName.setOnClickListener(this);
		mImagUser.setOnClickListener(this);
		mButAttention = (LinearLayout) findViewById(R.id.but_attention);
		mButLog = (LinearLayout) findViewById(R.id.but_log);
		mButMobile = (LinearLayout) findViewById(R.id.but_mobile);
		mMobile = (TextView)findViewById(R.id.text_mobile);
		integralCount = (TextView)findViewById(R.id.tv_integral_count);
		integralCount.setOnClickListener(this);
		mCollection = (LinearLayout) findViewById(R.id.but_collection);
		mReword = (LinearLayout) findViewById(R.id.but_reword);
		mRewordText = (TextView)findViewById(R.id.tv_reword);
		rankLevel = (TextView)findViewById(R.id.rank_level);
		rank = (TextView)findViewById(R.id.but_rank);
		dabei = (TextView)findViewById(R.id.tv_dabei);
		// Photo-source dialog; its camera and gallery choices come back through the paiZhao and
		// bandiZhao callbacks of this activity.
		photoDialog = new PhotoDialog(this, this).creates();
		nicknameDialog = new PhotoDialog(this,this).creates("修改头像", "修改昵称", this);
		mButAttention.setOnClickListener(this);
		mButLog.setOnClickListener(this);
		mButMobile.setOnClickListener(this);
		butExt.setOnClickListener(this);
		mCollection.setOnClickListener(this);
		mReword.setOnClickListener(this);
		
		// Applies the shared pressed-state styling to each clickable row.
		Util.setButSelect(this, butExt);
		Util.setButSelect(this, mButMobile);
		Util.setButSelect(this, mReword);
		Util.setButSelect(this, mCollection);
		Util.setButSelect(this, mButAttention);
		Util.setButSelect(this, mButLog);
		
		options = new DisplayImageOptions.Builder() //
				.showImageOnLoading(R.drawable.defaulthead) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.defaulthead)// 设置图片Uri为空或是错误的时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.build(); // 创建配置过得DisplayImageOption对象
	}

	
	/**
	 * 界面赋值，如果是游客，有些关键值赋值为注册
	 */
	private void setInit() {
		// Logged-in branch: fills the screen from the stored user and starts the account-info
		// request that fills the points and level fields.
		if (!userService.isVisitor()) {
			mUserName.setText(userService.getAlias());
			String imagUrl = userService.getUserimg();
			// The stored image URL is processed with UTF-8 before use, and an empty result skips
			// loading, which leaves the current image in place.
			imagUrl = Util.dealImageUrl2(imagUrl, Xml.Encoding.UTF_8.name());	
			if (!TextUtils.isEmpty(imagUrl)) {
				imageLoader.displayImage(imagUrl, mImagUser, options);
			}
			String mobiles = userService.getMobile();
			LogUtils.d(TAG, "手机号:" + mobiles);
			// Only an 11-character number is shown, prefixed with the person_14 text; any other
			// value, including empty, hides the field while keeping its space.
			if (!TextUtils.isEmpty(mobiles) && mobiles.length() == 11) {
				String mb = Util.getModile(mobiles);
				mMobile.setText(getString(R.string.person_14)+ mb);
				mMobile.setVisibility(View.VISIBLE);
			} else {
				mMobile.setVisibility(View.INVISIBLE);
			}
			butExt.setVisibility(View.VISIBLE);

			getPost();
			urlUserUrl = imagUrl;
		} else {
			// Visitor branch: hides logout and resets the name, avatar, points and counters to
			// placeholders, since no account data is fetched.
			butExt.setVisibility(View.GONE);
			initValue();
			mUserName.setText(getString(R.string.person_8));
			mImagUser.setImageResource(R.drawable.defaulthead);
			mMobile.setVisibility(View.INVISIBLE);
			integralCount.setText("0 积分");
			mRewordText.setText(getString(R.string.person_21));
		}
	}
	
	/**
	 * Placeholder values shared by the visitor path; getPost leaves rank and dabei unchanged when
	 * the server targets are zero.
	 */
	private void initValue(){
		rankLevel.setText("群众");
		integralCount.setText("0 积分");
		rank.setText("0/0");
		dabei.setText("0/0");
	}

	@Override
	public void onClick(View view) {
		// For a visitor, a tap on any registered view opens login instead of its own action.
		if (userService.isVisitor()) {
			Intent intentLogin = new Intent(this, LoginActivity.class);
			startActivity(intentLogin);
		} else {
			switch (view.getId()) {
			case R.id.image_user:// 更新用户头像
			case R.id.text_user_name:{
				// Both the avatar and the name open the avatar/nickname choice, but only when a
				// network type other than 0 is reported.
				if (Util.isNetType(this) != 0) {
					if (nicknameDialog != null) {
						nicknameDialog.show();
					}
				} else {
					showCustomToast(R.string.NET_NOT_TEXT);
				}
			}
				break;
			case R.id.tv_integral_count:
				Intent intent = new Intent(this,IntegralActivity.class);
				startActivity(intent);
				break;
			case R.id.but_log: {
				Intent intentLog = new Intent(this, CommentsLogActivity.class);
				startActivity(intentLog);
			}
				break;
			case R.id.but_attention:
				Intent intentA = new Intent(this, AttendStockActivity.class);
				startActivity(intentA);
				break;
			case R.id.but_collection:
				Intent intentC = new Intent(this, MyCollectionActivity.class);
				startActivity(intentC);
				break;
			case R.id.but_reword: {
				// 能力奖励列表
				Intent intentP = new Intent(this, PrizeRecordsActivity.class);
				startActivity(intentP);
			}
				break;
			case R.id.but_mobile:
				Intent intentM = new Intent(this, BindingMobileActivity.class);
				startActivity(intentM);
				break;
			case R.id.but_ext:
				// The first tap only builds the dialog through NewDialogExt; later taps show the
				// stored instance again.
				if (dialogExt == null) {
					NewDialogExt();
				} else {
					dialogExt.show();
				}
				break;
			// Switches from the avatar/nickname dialog to the camera/gallery dialog, again only
			// with a network.
			case R.id.but_photo:{ // 选择相片
				if (Util.isNetType(this) != 0) {
					if (nicknameDialog != null) {
						nicknameDialog.dismiss();
					}
					if (photoDialog != null) {
						photoDialog.show();
					}
				} else {
					showCustomToast(R.string.NET_NOT_TEXT);
				}
			}
				break;
			// Closes the choice dialog before opening the nickname editor, so it is not still
			// showing on return.
			case R.id.but_loc:{
				if (nicknameDialog != null) {
					nicknameDialog.dismiss();
				}
				Intent intentM1 = new Intent(this, NickNameActivity.class);
				startActivity(intentM1);
			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * description：创建退出登录确认dialog
	 * 
	 */
	private void NewDialogExt() {
		dialogExt = showWarmingDialog(getString(R.string.dialog_8),
				R.string.dialog_5, R.string.dialog_6, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Both buttons dismiss the dialog; only the confirm button goes on to the
						// logout request.
						switch (v.getId()) {
						case R.id.btn_cancle_dialog:// 取消
							if (dialogExt != null) {
								dialogExt.dismiss();
							}
							break;
						case R.id.btn_ok_dialog:// 确定
							if (dialogExt != null) {
								dialogExt.dismiss();
							}
							inOrOut();
							break;
						default:
							break;
						}
					}
				}, true);
	}

	/**
	 * description：退出登录功能
	 */
	private void inOrOut() {
		// Checks the network before the visitor state; a visitor who somehow reaches here is sent
		// to login rather than logged out.
		if (Util.isNetType(this) != 0) {
			if (!userService.isVisitor()) {
				showLoading();
				// The logout request is keyed by the stored user's openid; the loading dialog
				// stays until a logout or login callback dismisses it.
				String opId =userService.getmUser().getOpenid();
				extUser(opId);
			} else {
				Intent loan = new Intent(this, LoginActivity.class);
				startActivity(loan);
			}
		} else {
			showCustomToast(R.string.NET_NOT_TEXT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10086 matches the request code used by paiZhao, so the photo path comes from the
		// UserPhoto file name set there before the camera started.
		if (requestCode == 10086) { // 如果是照相
			// 返回成功
			if (resultCode == RESULT_OK) {
				String loand = ImageUtil.pathForNewCameraPhoto(UserPhoto);
				String PhotoPath = "file:///" + loand;
				LogUtils.d(TAG, "拍照后地址：" + PhotoPath);
				try {
					showLoading();
					// The image is reduced to a thumbnail with size argument 150 and encoded to a
					// string for upload, then recycled because only the encoded string is needed.
					Bitmap bitmap = Util.getThumbnail(this,
							Uri.parse(PhotoPath), 150);
					setImageUerDateFromNet(ImageUtil.bitmapToString(bitmap),
							PhotoPath);
					bitmap.recycle();
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.d(TAG, "拍照未获取图片bitmap");
				}
			}
		} else if (requestCode == 11106) { // 如果是选择相册图片
			Uri uri; // 选择的图片URI
			if (resultCode == RESULT_OK && data != null) {
				uri = data.getData();
				LogUtils.d(TAG, "返回本地选择图片URL：" + uri.toString());
				try {
					showLoading();
					Bitmap bitmap = Util.getThumbnail(this, uri, 150);
					setImageUerDateFromNet(ImageUtil.bitmapToString(bitmap),
							uri.toString());
					bitmap.recycle();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					showCustomToast(R.string.image_not_data);
				} catch (IOException e) {
					e.printStackTrace();
					showCustomToast(R.string.image_not_data);
				}
			}
		}
	}

	@Override
	public void paiZhao() {
		if(photoDialog != null){
			photoDialog.dismiss();
		}
		// The generated file name is kept in a field because onActivityResult needs it to find the
		// captured photo.
		UserPhoto = ImageUtil.getPhotoFileName();
		Intent intent = ImageUtil.getPickPhotoFromCameraIntent(UserPhoto);
		startActivityForResult(intent, 10086);// 使用startActivityForResult，用户点击完成之后，继续返回用户的应用程序，去加载用户的数据
	}

	@Override
	public void bandiZhao() {
		if(photoDialog != null){
			photoDialog.dismiss();
		}
		// Gallery pick; the result arrives in onActivityResult under request code 11106.
		Intent intent = ImageUtil.getPickPhotoFromGalleryIntent(false);
		startActivityForResult(intent, 11106);
	}

	/**
	 * description：退出登录请求
	 * 
	 * @param opId
	 */
	private void extUser(String opId) {
		List<AParameter> parameters = new ArrayList<AParameter>();

		parameters.add(new AParameter("openid", opId));
		// Posts the openid to /user/logout; the outcome goes to ListenerOut or, on a transport
		// error, to errorResponse.
		StockRequest request = RequestUtil.createRequest(this, "/user/logout",
				parameters, ListenerOut(), errorResponse());
		executeRequest(request);

	}

	private Response.Listener ListenerOut() {
		return new Response.Listener<JSONObject>() {
			/**
			 * Called when a response is received.
			 */
			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					LogUtils.d(TAG, "登出JSON数据为：" + response.toString());
					try {
						String status = response.getString("status");
						// Only this exact status string clears the stored user, turns off the
						// SAVE_APP_LOIN_USER preference and starts the follow-up login, which
						// dismisses the loading dialog itself; every other path dismisses it here.
						if (status.equals("21102001")) {
							userService.removeUser();
							PreferencesUtil.putBoolean(MyPersonActivity.this,
									"SAVE_APP_LOIN_USER", false);
							login1();
						} else {
							LogUtils.d(TAG,
									StatusJsonUtils.getStatus(status));
							dimissLoading();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						LogUtils.d(TAG, "JSON解析失败");
						dimissLoading();
					}
				} else {
					showCustomToast(R.string.toat_text);
					dimissLoading();
				}
			}
		};
	}

	private Response.ErrorListener errorResponse() {

		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showCustomToast(R.string.NET_NOT_TEXT);
				dimissLoading();
			}

		};

	}
	
	/**
	 * description：从服务器获取返回值设置用户头像
	 * @param image64  base64编码格式字符串
	 */
	private void setImageUerDateFromNet(String image64,final String url){

		// postSetuserInfo returns false when the request is not sent, which gives an immediate
		// network toast; otherwise loading is shown unless onActivityResult already showed it.
		if (!managerTan.postSetuserInfo(this, image64, "", new ApiResponseInterface() {
			
			@Override
			public void onResponse(JSONObject json) {
				if(isDialogShowIng()){
					dimissLoading();
				}
				if (json == null) {
					showCustomToast(R.string.toat_text3);
				} else {
					LogUtils.d(TAG, "头像返回JSON数据为：" + json.toString());
					try {
						String status = json.getString("status");
						// A status ending in 001 saves the returned newuserimg in the user store
						// and shows it, so the next setInit reads the same URL.
						if (status.endsWith("001")) { // 能修改,更新头像，存在用户表单
							String imagurls = json.getString("newuserimg");
							userService.saveUserimgInfo(imagurls);
								
								String newUserImage = Util.dealImageUrl2(imagurls, Xml.Encoding.UTF_8.name());
								imageLoader.displayImage(newUserImage, mImagUser,
										options); // 显示图片
						} else {
							LogUtils.d(TAG,
									StatusJsonUtils.getStatus(status));
							showCustomToast(R.string.toat_text3);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onError(Request request) {
				showCustomToast(R.string.NET_NOT_TEXT);
				if(isDialogShowIng()){
					dimissLoading();
				}
			}
		})) {
			showCustomToast(R.string.NET_NOT_TEXT);
		} else {
			if(!isDialogShowIng()){
				showLoading();
			}
		}
	}
	
	/**
	 * 功能：获取账户积分、等级等信息
	 */
	private void getPost(){
		// Sends the account-info request; if it cannot be sent, the network toast appears and
		// loading is dismissed.
		if (!managerTan.postAccountinfo(this,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						Log.i("json1", json + "");
						try {
							if (json.getString("status").endsWith("001")) {
								// 当前累积的积分数据展示
								integralCount.setText(json.getInt("totalscore")
										+ " 积分");
								// Isenregister above zero chooses the person_22 reward text, and
								// zero or less chooses person_21.
								if (json.getInt("Isenregister") >0) {
									mRewordText.setText(getString(R.string.person_22));
								} else {
									mRewordText.setText(getString(R.string.person_21));
								}
								if (json.getInt("communicateisupdate") > 0){
									imagNewLog.setVisibility(View.VISIBLE);
								}else{
									imagNewLog.setVisibility(View.INVISIBLE);
								}
								if(json.getInt("selectisupdate") > 0){
									imagNewAttention.setVisibility(View.VISIBLE);
								}else{
									imagNewAttention.setVisibility(View.INVISIBLE);
								}
								// 用户对应的级别
								if (!json.getString("ranklevel").isEmpty()) {
									rankLevel.setText(json.getString("ranklevel"));
								}
								// 能量奖励等级
								if (json.getInt("targetempirical")>0) {
									rank.setText((json.getInt("empirical") + "/" + json
											.getInt("targetempirical")));
								}
								// 答疑信息展示
								if (json.getInt("targetquestioncount")>0) {
									dabei.setText((json.getInt("questioncount") + "/" + json
											.getInt("targetquestioncount")));
								}
							} else {
								showCustomToast("积分请求失败！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
							public void onErrorResponse(VolleyError error) {
						showCustomToast(R.string.NET_NOT_TEXT);
						dimissLoading();
					}
				})) {
			showCustomToast(R.string.NET_NOT_TEXT);
			dimissLoading();
		}
	}
	
	/**
	 * description：进行登录
	 */
	private void login1(){
		
		// Collects the MAC address and a device string of model, version code and OS release
		// joined by slashes, for example "M1/12/11", for the login post.
		String mac = Util.getAddressMac(this);
		StringBuffer buffer = new StringBuffer();
		buffer.append(Build.MODEL).append("/").append(Util.getVersionCode(this)).append("/").append(Build.VERSION.RELEASE);
		String deviceinfo = buffer.toString(); //设备信息
		// The login name and guid are both the IMEI read from the current user object, and the
		// password is a fixed value hashed with three MD5 passes.
		String name =userService.getmUser().getImei();
		String pass =Md5Util.md5(Md5Util.md5(Md5Util.md5("123456789")));
		String guid =name;
		String pushtoken = PreferencesUtil.getString(this, "pushtoken",""); 
	if(!managerTan.postLogin(this, name, pass, guid,pushtoken, mac, deviceinfo,new ApiResponseInterface() {
		
		@Override
		public void onResponse(JSONObject json) {
			if(isDialogShowIng()){
				dimissLoading();
			}
			try {
				String status = json.getString("status");
				// On a status ending in 001, the returned user is stored with the visitor flag
				// set, the screen is redrawn by setInit, and a DailyheadBean event is posted;
				// statuses ending in 003 or 004 and all others change nothing.
				if(status.endsWith("001")){
					showCustomToast(R.string.toat_text2);
					JSONObject obj = json.getJSONObject("user");
					saveJsonDataToUser(obj,true);	
					Log.d(TAG, userService.isVisitor()?"游客":"不是游客");
					setInit();  //登录成功后刷新界面
					EventBus.getDefault().post(new DailyheadBean());
				}else if(status.endsWith("003")){
				} else if (status.endsWith("004")){
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onError(Request request) {
			// Both send failure and request error show the same logout-failure toast, so the
			// stored user stays cleared without a replacement login.
			if(isDialogShowIng()){
				dimissLoading();
			}
			showCustomToast("退出登录失败，请求检查网络");
		}
	})){
		showCustomToast("退出登录失败，请求检查网络");
	}else{
		if(!isDialogShowIng()){
			showLoading();
		}
	}
 }
                                                                                                            
	/**
	 * description：保存json数据到数据库
	 * @param obj
	 */
	private void saveJsonDataToUser(JSONObject obj,boolean isVisitor) throws JSONException {
		// A null object stores nothing; any missing key throws JSONException to the caller, before
		// saveBaseInfo runs, so no partial user is saved.
		if(obj == null)return;
		User user = new User();
		user.setOpenid(obj.getString("openid"));
		user.setName(obj.getString("name"));
		user.setUserid(obj.getInt("userid"));
		user.setAlias(obj.getString("alias"));
		user.setLevelid(obj.getInt("levelid"));
		user.setAccess_token(obj.getString("access_token"));
		user.setUserimg(obj.getString("userimg"));
		user.setMobile(obj.getString("mobilenum"));
		// The password is stored empty, and the visitor flag comes from the caller; login1 always
		// passes true.
		user.setPass("");
		user.setVisitor(isVisitor);
		userService.saveBaseInfo(user);  //保存最新的用户信息	
		Log.d(TAG, userService.isVisitor()?"游客":"不是游客");
	}
}
