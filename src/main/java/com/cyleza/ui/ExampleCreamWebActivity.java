/*
 * Shows a web page for one study, key clue or daily-discovery item in a WebView, under a title bar
 * chosen from the intent extras, and lets the user favorite it over the network. onCreate reads
 * the extras and resolves the URL, decides whether pages may load on the current network, builds
 * the title bar and configures the WebView, then loads the page at once or after a non-wifi
 * confirmation dialog. The page reports favorite state through the android_onclick bridge, which
 * posts to a Handler that redraws the heart icon. Tapping the heart sends a collect request whose
 * reply, in dealJson, updates heart, the icon and the activity result.
 */
package com.cyleza.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleza.R;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.utils.CollectionDbUtil;
import com.cyleza.utils.LogUtils;
import com.cyleza.utils.PreferencesUtil;
import com.cyleza.utils.Util;
import com.cyleza.widget.LeadDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExampleCreamWebActivity extends BaseActivity implements
		View.OnClickListener {

	private String TAG = this.getClass().getSimpleName();
	private String title;
	private String url;
	private String clewTitle;// 关键线索标题
	/**
	 * Filled by initCechePath with an external-storage path when storage is mounted, otherwise a
	 * private app directory.
	 */
	private String cechePath;
	private ProgressBar bar;
	private WebView webView;
	private Dialog dialog;
	private Dialog dialogWifi;
	private ImageView heartView;
	/**
	 * Study id used in the default URL; setHeart overwrites it with the id the page reports.
	 */
	private int id;
	/**
	 * Favorite state: above 0 means favorited, and it decides whether a heart tap sends type 1
	 * (collect) or type 2 (cancel).
	 */
	private int heart = 0;
	/**
	 * Above 0 switches the URL to the key-clue page, 100 switches it back to the study page, and
	 * 101 makes the "引用" button return RESULT_OK instead of opening SendQuizActivity.
	 */
	private int isClew;
	/**
	 * False means the page is not loaded until the user confirms in the non-wifi dialog.
	 */
	private boolean isWifiImage;
	// 查询每日发现
	private int Types;
	private String stockName;
	private String stockNo;
    private int collectstype;
    /**
     * Sent with the collect request, used as abnormalid in the key-clue URL and passed on as
     * clewid.
     */
    private int collectsvalue;
	// 本地数据库
	private CollectionDbUtil dbUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_web_layout_act);

		// Must run before initView, which picks the title layout from Types and isClew and loads
		// url; initWifiImage must also run first because it decides whether initView loads at
		// once.
		getDataFromIntent();
		initWifiImage();
		// 初始化View
		initView();
		dbUtil=new CollectionDbUtil(this);
	    mBehaviorRecordStockNo=stockNo;
	}

	/**
	 * The isClew branch overrides any URL from the intent. Example: isClew 5, collectsvalue 12,
	 * stockNo "600000" gives KeycluesDetail?abnormalid=12&stockno=600000; isClew 100 goes back to
	 * studydetail with id and the user id.
	 */
	private void getDataFromIntent() {
		userBehavior=getIntent().getIntExtra("userbehavior", 0);
		title = getIntent().getExtras().getString("title");
		id = getIntent().getExtras().getInt("id");
		heart = getIntent().getExtras().getInt("heart");
		url = getIntent().getExtras().getString("url");
		isClew = getIntent().getExtras().getInt("clew");
		clewTitle = getIntent().getExtras().getString("clewtitle");
		collectsvalue=getIntent().getExtras().getInt("collectsvalue");
		stockNo=getIntent().getExtras().getString("stockNo");
        stockName=getIntent().getExtras().getString("stockName");
        Types=getIntent().getExtras().getInt("types");
        collectstype=getIntent().getExtras().getInt("collectstype");
		if (!TextUtils.isEmpty(url) && !isWebUrl(url)) {
			url = null;
		}
		if(TextUtils.isEmpty(url)){
			url = "https://api.stockapp.example/abnormalstocks/studydetail?id=" + id + "&userid=" + userService.getUserId();	
		}
		if (isClew>0) {
			//关键线索
			url = "https://api.stockapp.example/AbnormalDetail/KeycluesDetail?abnormalid=" + collectsvalue + "&stockno=" + stockNo;
			LogUtils.d(TAG, "URL:" + url);
			if (isClew==100) {
				url = "https://api.stockapp.example/abnormalstocks/studydetail?id=" + id + "&userid=" + userService.getUserId();
			}
		}
	}

	private static boolean isWebUrl(String value) {
		String scheme = Uri.parse(value).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	/**
	 * With the wifi-only preference on, pages load only when Util.isNetType returns 1; with it off
	 * they always load.
	 */
	private void initWifiImage() {
		boolean isSetWifi = PreferencesUtil.getBoolean(this, "SET_APP_WIFI_IMAG");
		int netType = Util.isNetType(this);
		if (isSetWifi) {
			if (netType == 1) {
				isWifiImage = true;// wifi网络加载图片
			} else {
				isWifiImage = false;// 其他网络不加载图片
			}
		} else {
			isWifiImage = true;// 加载图片
		}
	}

	/**
	 * Four title bars: Types 10086 shows stock name, number and a "更多" button; Types 0 with isClew
	 * 0 or 100 shows the favorite heart; Types 9 shows only the title; any other case shows the
	 * "引用" button. Every variant wires the back button.
	 */
	private void initView() {
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.examplecream_view);
		View view =null;
		if(Types==10086){
		 view = LayoutInflater.from(this).inflate(
				R.layout.everyday_title_layout, viewGroup, false);
		((TextView)view.findViewById(R.id.stockname)).setText(stockName);
		((TextView)view.findViewById(R.id.stockno)).setText(stockNo);
		view.findViewById(R.id.right_everyday_text_view).setOnClickListener(this);
		view.findViewById(R.id.right_everyday_text_view).setVisibility(View.VISIBLE);
		((TextView)view.findViewById(R.id.right_everyday_text)).setText("更多");
		}else if(Types==0&&(isClew==0||isClew==100)){
		view = LayoutInflater.from(ExampleCreamWebActivity.this).inflate(
				R.layout.title_layout, viewGroup, false);
		((TextView) view.findViewById(R.id.title)).setText(title);
		view.findViewById(R.id.right_image).setOnClickListener(this);
		view.findViewById(R.id.right_image).setVisibility(View.VISIBLE);
		heartView = (ImageView) view.findViewById(R.id.rightImage);
		((TextView) view.findViewById(R.id.rightWord)).setText("收藏");
		if (heart > 0) {
			heartView.setImageResource(R.drawable.heart_act);
		} else {
			heartView.setImageResource(R.drawable.heart);
		}}
		else if(Types==9){
			view =  LayoutInflater.from(this).inflate(
					R.layout.title_layout, viewGroup, false);
			((TextView) view.findViewById(R.id.title)).setText(title);
		}
		else {
			view = LayoutInflater.from(ExampleCreamWebActivity.this).inflate(
					R.layout.title_layout, viewGroup, false);
			((TextView) view.findViewById(R.id.title)).setText(title);
			view.findViewById(R.id.right_text).setOnClickListener(this);
			view.findViewById(R.id.right_text).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.rightText)).setText("引用");
			((TextView) view.findViewById(R.id.rightText))
					.setTextColor(getResources().getColor(R.color.orange_color));
			Drawable drawable = getResources().getDrawable(R.drawable.link);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			((TextView) view.findViewById(R.id.rightText)).setCompoundDrawables(
					drawable, null, null, null);
		}
		view.findViewById(R.id.back).setOnClickListener(this);
		// Index 0 puts the title bar above the progress bar and WebView already in the layout.
		viewGroup.addView(view, 0);

		// 进度条
		bar = (ProgressBar) this.findViewById(R.id.progressBar_examplecream);

		webView = (WebView) this.findViewById(R.id.webView);
		if (initCechePath()) {
			webView.getSettings().setAppCachePath(cechePath);
		}
		// 允许访问文件
		webView.getSettings().setAllowFileAccess(true);
		// 缓存
		webView.getSettings().setAppCacheEnabled(true);
		// Type 0 is treated as no network elsewhere in this class, so cached copies are preferred
		// even when stale.
		if (Util.isNetType(this) == 0) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else {
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		// 设置支持JavaScript交互
		webView.getSettings().setJavaScriptEnabled(true);
		// 设置HTML5支持库缓存
		webView.getSettings().setDomStorageEnabled(true);
		// 设置支持缩放
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		webView.setWebChromeClient(new ExamplecreamWebChromeClient());
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to an external browser.
		webView.setWebViewClient(new WebViewClient());
		// 供页面回传收藏状态
		webView.addJavascriptInterface(new JavaScriptObjectOnClick(this),
				"android_onclick");
		// 屏蔽长按弹窗
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		if (!isWifiImage) {
			dialogWifi = showWarmingDialog(getString(R.string.integral_2),
					R.string.title_cancle, R.string.ok, new NotWifiDialog(),
					true);
		} else {
			webView.loadUrl(url);
		}

		// 获取是否显示新手引导
		if (PreferencesUtil.getBoolean(this, title, true)) {
			getIsLead();
		}
	}

	// 显示新手引导
	private void getIsLead() {
		LeadDialog dialog = new LeadDialog(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.web_dialog_lead_layout, null);
		dialog.creates(layout).show();
		PreferencesUtil.putBoolean(this, title, false);
	}

	/**
	 * Type 1 collects and type 2 cancels. When offline no request is sent; the loading dialog is
	 * shown only if none is showing, and both listeners dismiss it.
	 */
	private void loadDataFromNet(final int type) {
		int netType = Util.isNetType(this);
		if (netType == 0) {
			showCustomToast("当前网络不可用，请检查");
		} else {
			if (!isDialogShowIng()) {
				showLoading();
			}
			List<AParameter> prams = new ArrayList<AParameter>();
			prams.add(new AParameter("type", type + ""));
			prams.add(new AParameter("collectstype", collectstype+""));
			prams.add(new AParameter("collectsvalue", collectsvalue+""));
			StockRequest req = RequestUtil.createRequest(this,
					"/abnormalstocks/collectstudy", prams,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject json) {
							if (isDialogShowIng()) dimissLoading();
							dealJson(json, type);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (isDialogShowIng()) dimissLoading();
						}
					});
			executeRequest2(req);
		}
	}

	/**
	 * Only a status ending in 001 changes state; 003 and 004 show messages and other codes are
	 * ignored. A missing status throws JSONException, which is printed and dropped. heartView is
	 * set here because requests start only from the heart button, which exists only in the heart
	 * layout.
	 */
	private void dealJson(JSONObject json, int type) {
		try {
			if (json != null) {
				String status = json.getString("status");
				if (!TextUtils.isEmpty(status)) {
					if (status.endsWith("001")) {
						if (type == 1) {
							this.showCustomToast("收藏成功");
							heartView.setImageResource(R.drawable.heart_act);
							heart = 1;
						}
						if (type == 2) {
							this.showCustomToast("取消收藏成功");
							heartView.setImageResource(R.drawable.heart);
							heart = 0;
						}
						setResult(RESULT_OK);
					} else if (status.endsWith("003")) {
						this.showCustomToast("系统内部异常");
					} else if (status.endsWith("004")) {
						this.showCustomToast("004操作失败");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public class JavaScriptObjectOnClick {
		Context mContext;

		public JavaScriptObjectOnClick(Context context) {
			mContext = context;
		}

		@JavascriptInterface
		public void setHeart(String hearts, String ids) {
			LogUtils.d(TAG, "hearts：" + hearts + "ids:" + ids);
			heart = Integer.valueOf(hearts);
			id = Integer.valueOf(ids);
            collectsvalue=id;
			handler.sendEmptyMessage(1);
		}

	}

	/**
	 * Built as a field on the main thread, so handleMessage runs on the UI thread; heartView is
	 * null when the title bar has no heart.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (heartView == null) {
				return;
			}
			if (heart > 0) {
				heartView.setImageResource(R.drawable.heart_act);
			} else {
				heartView.setImageResource(R.drawable.heart);
			}
		}
	};

	/**
	 * Also receives the visitor login dialog's buttons, because this activity is passed as that
	 * dialog's listener; the non-wifi dialog uses NotWifiDialog instead.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.right_text:
			if (isClew==101) {
				setResult(RESULT_OK);
				finish();
			} else {
				Intent intent = new Intent(this, SendQuizActivity.class);
				intent.putExtra("clewtitle", clewTitle);
				intent.putExtra("clewid", collectsvalue);
				startActivityForResult(intent, 2684);
			}

			break;
		case R.id.right_image:
			// Visitors get a login prompt, created once and reused on later taps, instead of a
			// collect request.
			if (!TextUtils.isEmpty(title)) {
				if (userService.isVisitor()) {
					if (dialog == null) {
						dialog = showWarmingDialog(
								getString(R.string.dialog_4),
								R.string.dialog_5, R.string.dialog_6, this,
								true);
					} else {
						dialog.show();
					}
				} else {
					if (heart == 0) {
						// 收藏
						loadDataFromNet(1);
					} else {
						// 取消收藏
						loadDataFromNet(2);
					}
				}
			}
			break;
		case R.id.right_everyday_text_view:
			   startActivity(new Intent(this, TodayfoundActivity.class));
			break;
		case R.id.btn_cancle_dialog:
			if (dialog != null)
				dialog.dismiss();
			break;
		case R.id.btn_ok_dialog:
			if (dialog != null)
				dialog.dismiss();
			startActivity(new Intent(this, LoginActivity.class));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Drives the progress bar and, each time a load reaches 100, calls the page's own JavaScript
	 * functions.
	 */
	private class ExamplecreamWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (newProgress < 100) {
				bar.setVisibility(View.VISIBLE);
				bar.setProgress(newProgress);
			} else {
				bar.setVisibility(View.GONE);
				// PageHide is called for daily-discovery pages or when the intent's userbehavior
				// extra was 1.
				if(Types==10086||userBehavior==1){
					webView.loadUrl("javascript:PageHide()");
				}
				if(url!=null&&url.contains("/abnormalstocks/studydetail")){
					webView.loadUrl("javascript:GetViewInfo(0)");
				}				
			}
		}
		
		/**
		 * The alert text becomes a toast; confirming lets the page's alert call return, and
		 * returning true suppresses the default dialog.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			showCustomToast(message);
			result.confirm();
			return true;
		}
	}

	/**
	 * Returns false only if the chosen path is empty.
	 */
	private boolean initCechePath() {
		boolean isPath = false;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			cechePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Android/data/com.cyleza/cache";
		} else {
			cechePath = getApplicationContext().getDir("cache",
					Context.MODE_PRIVATE).getPath();
		}

		// 缓存路径是否可用
		if (!TextUtils.isEmpty(cechePath)) {
			isPath = true;
		}
		return isPath;
	}

	// 非wifi状态下的处理
	private class NotWifiDialog implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancle_dialog:
				if (dialogWifi != null) {
					dialogWifi.dismiss();
				}
				finish();
				break;
			case R.id.btn_ok_dialog:
				if (dialogWifi != null) {
					dialogWifi.dismiss();
				}
				webView.loadUrl(url);
				break;
			default:
				break;
			}
		}
	}

}
