/*
 * Runs a settings screen with three on/off switches (news push, sound, image loading on Wi-Fi) and
 * a cache-clearing row that shows the current cache size. On entry with a network, it either
 * fetches the push and sound flags from the server (only right after login) or reads all three
 * flags from local preferences. Without a network it loads only the Wi-Fi switch and the cache
 * size. Push and sound toggles go through the handler, which flips the field, stores it and marks
 * isSet; pressing back then posts both flags to the server before the screen closes.
 */
package com.cyleza.ui;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleza.R;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.utils.LogUtils;
import com.cyleza.utils.PreferencesUtil;
import com.cyleza.utils.StatusJsonUtils;
import com.cyleza.utils.Util;
import com.cyleza.widget.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用设置模块
 */
public class AppSetActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = AppSetActivity.class.getSimpleName();

	// 新闻推送开关
	private ImageView mImagPush = null;
	// 声音设置开关
	private ImageView mImagSound = null;
	// wifi加载图片开关
	private ImageView mImagWifi = null;
	// 清除缓存
	private LinearLayout mButCache = null;
	// 显示的缓存大小
	private TextView mTextCache = null;
	// 新闻推送是否打开
	private boolean isPush = false;
	// 声音开关是否打开
	private boolean isSound = false;
	// wifi下加载图片设置开关是否打开
	private boolean isWifi = false;

	// 判断是否设置过；
	private boolean isSet = false;

	// 切换声音开关
	private static final int SET_UI_SOUND = 152;
	// 切换新闻推送开关
	private static final int SET_UI_PUSH = 153;
	// 设置已保存到服务器
	private static final int SET_SERVER = 156;

	/**
	 * Rebuilt on every getCecheSize call from the external storage root; in this code it is only
	 * written and logged.
	 */
	private String cechePath;

	// 缓存浮动框
	private LoadingDialog dialog;

	/**
	 * Posted two seconds after the cache is cleared, so the loading dialog stays on screen that
	 * long and then closes.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_set_activity_layout);
		// 标题栏
		setTitleInfo();
		initview();
	}

	private void initview() {
		mImagPush = (ImageView) this.findViewById(R.id.image_push);
		mImagSound = (ImageView) this.findViewById(R.id.image_sound);
		mImagWifi = (ImageView) this.findViewById(R.id.image_wifi);
		mButCache = (LinearLayout) this.findViewById(R.id.but_cache);
		mTextCache = (TextView) this.findViewById(R.id.text_cache);
		mButCache.setOnClickListener(this);
		mImagPush.setOnClickListener(this);
		mImagSound.setOnClickListener(this);
		mImagWifi.setOnClickListener(this);

		Util.setButSelect(this, mButCache);
		Util.setButSelect(this, mImagPush);
		Util.setButSelect(this, mImagSound);
		Util.setButSelect(this, mImagWifi);

		// 联网状态
		if (Util.isNetType(this) != 0) {
			// 判断是否再登陆后马上跳到该界面
			boolean isLoin = PreferencesUtil.getBoolean(this,
					"SAVE_APP_LOIN_USER");

			// Reset the login flag before fetching, so only the first visit after login pulls the
			// settings from the server. setDateFromNet sets it again when saving fails, so the next
			// visit fetches again.
			if (isLoin) {
				// 从服务器提取之前先重置标记
				PreferencesUtil.putBoolean(this,
						"SAVE_APP_LOIN_USER", false);

				// Both callbacks of getDateFromNet call dimissLoading, so the dialog closes on
				// success, server error and network failure alike.
				showLoading();
				getDateFromNet();
			} else {
				// 获取设置状态
				getCheckSet();
			}

		} else {
			// 获取wifi状态
			isWifi = PreferencesUtil.getBoolean(this, "SET_APP_WIFI_IMAG");
			// Offline, the push and sound switches keep whatever image the layout gives them,
			// because only the Wi-Fi flag is read here.
			setCheckSet(mImagWifi, isWifi);

			// 文件缓存，需要提醒
			mTextCache.setText(getCecheSize());
			showCustomToast(R.string.NET_NOT_TEXT);
		}
	}

	private void setTitleInfo() {
		showBackBtn();
		setBarTitle(getString(R.string.person_5));
		setTitleBackgroundColor(getResources().getColor(R.color.bg_color));
		setTitleTxtColor(getResources().getColor(R.color.th_color));
		setBackBtnIco(R.drawable.back_icon);
		setBarBackListener(this);
	}

	public void onClick(View view) {
		switch (view.getId()) {
			// The title bar's back button reaches this switch because setTitleInfo registers this
			// activity as its listener.
			case R.id.back:
				// 返回：有修改时先保存到服务器
				if (isSet) {
					showLoading();
					// The activity closes only after the server confirms the save through
					// SET_SERVER; on failure it stays open.
					setDateFromNet(1);
				} else {
					this.finish();
				}

				break;
			case R.id.image_push:
				// 新闻推送
				// 开关
				if (Util.isNetType(this) != 0) {
					// The toggle is refused offline with a toast; when online, the change runs
					// later on the handler after onClick returns.
					Message push = handler.obtainMessage();
					push.what = SET_UI_PUSH;
					push.sendToTarget();
				} else {
					showCustomToast(R.string.NET_NOT_TEXT);
				}
				break;
			case R.id.image_sound:
				// 声音设置
				// 开关
				if (Util.isNetType(this) != 0) {
					Message sound = handler.obtainMessage();
					sound.what = SET_UI_SOUND;
					sound.sendToTarget();
				} else {
					showCustomToast(R.string.NET_NOT_TEXT);
				}
				break;
			case R.id.image_wifi:
				// wifi下是否加载图片
				// 开关
				if (isWifi) {
					// 关闭
					isWifi = false;
					// The Wi-Fi flag is saved locally at once and does not set isSet, so changing
					// only this switch does not trigger a server save on back.
					PreferencesUtil.putBoolean(this, "SET_APP_WIFI_IMAG", isWifi);
					mImagWifi.setImageResource(R.drawable.switchoff);
				} else {
					// 开启
					isWifi = true;
					PreferencesUtil.putBoolean(this, "SET_APP_WIFI_IMAG", isWifi);
					mImagWifi.setImageResource(R.drawable.switchon);
				}
				break;
			case R.id.but_cache:
				// 清除缓存
				imageLoader.clearDiskCache();
				// The size is read right after the disk cache is cleared, so the label shows what
				// is left afterwards, often "0Kb".
				mTextCache.setText(getCecheSize());

				// The dialog is created once and reused on later clicks.
				if (dialog == null) {
					dialog = new LoadingDialog(this, true);
					dialog.show();
				} else {
					dialog.show();
				}
				handler.postDelayed(runnable, 2000);
				break;
			default:
				break;
		}
	}

	/**
	 * Requests /user/viewpushset with no parameters. Status "21409001" counts as success: ispush
	 * and needvoice are stored through setServer, then getCheckSet redraws all switches from the
	 * stored values. Any other status shows the mapped message. A JSON error is only printed, and
	 * the switches are then left unrefreshed.
	 */
	private void getDateFromNet() {
		StockRequest request = RequestUtil.createRequest(this,
				"/user/viewpushset", null,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						if (response == null) {
							showCustomToast(R.string.toat_text4);
						} else {
							LogUtils.d(TAG, "返回JSON数据为：" + response.toString());

							try {
								String code = response.getString("status");
								if (code.equals("21409001")) {
									int ispush = response.getInt("ispush");
									int needvoice = response.getInt("needvoice");
									setServer(ispush, "SET_APP_NEWS_PUSH");
									setServer(needvoice, "SET_APP_SOUND");

									// 获取SharedPreferences保存的设置
									getCheckSet();
								} else {
									showCustomToast(StatusJsonUtils.getStatus(code));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						dimissLoading();
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						showCustomToast(R.string.NET_NOT_TEXT);

						dimissLoading();
					}
				});
		executeRequest(request);
	}

	/**
	 * Posts the current flags to /user/pushset. On status "21410001" the handler shows a toast and
	 * finishes. Any other status shows the mapped message and sets SAVE_APP_LOIN_USER again, so
	 * the next visit reloads the server values over the local ones. A network error only shows a
	 * toast.
	 */
	private void setDateFromNet(int what) {
		StockRequest request = RequestUtil.createRequest(this,
				"/user/pushset", getParameters(what),
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						if (response == null) {
							showCustomToast(R.string.toat_text3);
						} else {
							LogUtils.d(TAG, "返回JSON数据为：" + response.toString());

							try {
								String code = response.getString("status");
								if (code.equals("21410001")) {
									Message set = handler.obtainMessage();
									set.what = SET_SERVER;
									set.sendToTarget();
								} else {
									showCustomToast(StatusJsonUtils.getStatus(code));
									PreferencesUtil.putBoolean(AppSetActivity.this, "SAVE_APP_LOIN_USER", true);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						dimissLoading();
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						showCustomToast(R.string.NET_NOT_TEXT);

						dimissLoading();
					}
				});
		executeRequest(request);
	}

	/**
	 * Sends exactly the push and sound flags; the what argument does not change the list. For
	 * example, isPush true and isSound false give ispush="1" and needvoice="0".
	 */
	protected List<AParameter> getParameters(int what) {
		List<AParameter> parameters = new ArrayList<AParameter>();

		parameters.add(new AParameter("ispush", toFlag(isPush)));
		parameters.add(new AParameter("needvoice", toFlag(isSound)));

		return parameters;
	}

	// 判断接收到的数据，然后保存状态
	public void setServer(int serverFlag, String key) {
		// Only 1 counts as on; 0 or any other number is stored as off.
		if (serverFlag == 1) {
			// 开启
			PreferencesUtil.putBoolean(this, key, true);
		} else {
			PreferencesUtil.putBoolean(this, key, false);
		}
	}

	/**
	 * Converts a flag to the "1"/"0" text form the server request uses, the reverse of setServer.
	 */
	public String toFlag(boolean on) {
		String flag = null;

		if (on) {
			LogUtils.d(TAG, "设置为1");
			flag = "1";
		} else {
			LogUtils.d(TAG, "设置为0");
			flag = "0";
		}
		return flag;
	}

	/**
	 * 描述：读取保存的设置并刷新开关
	 */
	private void getCheckSet() {
		// Both handlers that set these fields run after this, so the handler toggles start from
		// the stored state.
		isPush = PreferencesUtil.getBooleanTwo(this, "SET_APP_NEWS_PUSH");
		isSound = PreferencesUtil.getBooleanTwo(this, "SET_APP_SOUND");
		isWifi = PreferencesUtil.getBoolean(this, "SET_APP_WIFI_IMAG");

		setCheckSet(mImagPush, isPush);
		setCheckSet(mImagSound, isSound);
		setCheckSet(mImagWifi, isWifi);

		mTextCache.setText(getCecheSize());
	}

	private void setCheckSet(ImageView view, boolean isCheck) {
		if (isCheck) {
			view.setImageResource(R.drawable.switchon);
		} else {
			view.setImageResource(R.drawable.switchoff);
		}
	}

	/**
	 * 描述： 获取缓存文件大小
	 */
	private String getCecheSize() {
		// This default is returned when external storage is not mounted, when the cache directory
		// does not exist, or when reading its size fails.
		String cecheSize = "0Kb";

		// 获取sd存储卡在手机存储中的路径
		String path;
		// 检查SD卡是否可用，并取得路径
		if ("mounted".equals(Environment.getExternalStorageState())) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			return cecheSize;
		}

		// Points at the app's cache folder under the external storage root, the folder whose size
		// is shown.
		cechePath = path + "/Android/data/com.cyleza/cache";
		LogUtils.d(TAG, "文件路径：" + cechePath);

		File cache = new File(cechePath);
		if (cache.isDirectory()) {
			try {
				LogUtils.d(TAG, "获取目录！！！");
				long size = 0;
				// 获取到缓存大小
				size = Util.getFileDirSize(cache);
				// 格式化为文本
				cecheSize = Util.FormatFileSize(size);
			} catch (IOException e) {
				e.printStackTrace();
				// After the failure toast, the method still returns "0Kb".
				showCustomToast("文件缓存大小获取失败");
			}
		}

		return cecheSize;
	}

	/**
	 * Created with no looper argument, so it runs messages on the thread that built the activity,
	 * where touching views is allowed.
	 */
	private Handler handler = new Handler() {

		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
				case SET_UI_SOUND:
					// 声音设置
					if (!isSound) {
						// 开启
						isSound = true;
						PreferencesUtil.putBoolean(AppSetActivity.this, "SET_APP_SOUND",
								isSound);
						mImagSound.setImageResource(R.drawable.switchon);
					} else {
						// 关闭
						isSound = false;
						PreferencesUtil.putBoolean(AppSetActivity.this, "SET_APP_SOUND",
								isSound);
						mImagSound.setImageResource(R.drawable.switchoff);
					}

					// Any toggle marks the screen as changed, even a second toggle that restores
					// the original value, so back still saves to the server.
					isSet = true;
					break;
				case SET_UI_PUSH:
					// 新闻推送
					if (!isPush) {
						// 开启
						isPush = true;
						PreferencesUtil.putBoolean(AppSetActivity.this, "SET_APP_NEWS_PUSH",
								isPush);
						mImagPush.setImageResource(R.drawable.switchon);
					} else {
						// 关闭
						isPush = false;
						PreferencesUtil.putBoolean(AppSetActivity.this, "SET_APP_NEWS_PUSH",
								isPush);
						mImagPush.setImageResource(R.drawable.switchoff);
					}
					isSet = true;
					break;
				case SET_SERVER:
					showCustomToast("保存成功");
					// Finishing only here keeps the screen open until the server has accepted both
					// flags.
					finish();
					break;
			}
		}
	};
}
