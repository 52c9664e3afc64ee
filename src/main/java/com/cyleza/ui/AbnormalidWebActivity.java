/*
 * Shows a web page in a WebView with a loading bar, and turns taps on PDF links into a
 * download-then-open flow. onCreate reads the intent extras and sets up the title bar. It then
 * picks the data-saving flag from a stored preference and the network type, configures the
 * WebView, and either loads the URL or first asks for confirmation. A PDF link is cut down to a
 * file name in a cache folder: an existing file opens in PdfActivity at once, otherwise a confirm
 * dialog starts DownloadService, whose progress callbacks are posted to the handler to drive a
 * progress dialog. isDownload marks a download in flight so onStop, the cancel button and a lost
 * network can each stop it and delete the partial file.
 */
package com.cyleza.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.utils.DownloadService;
import com.cyleza.utils.LogUtils;
import com.cyleza.utils.PreferencesUtil;
import com.cyleza.utils.Util;
import com.cyleza.widget.LeadDialog;

import java.io.File;

public class AbnormalidWebActivity extends BaseActivity implements
		View.OnClickListener, DownloadService.DownloadCallback {

	private static final String TAG = AbnormalidWebActivity.class.getName();
	private WebView webView;
	private ProgressBar bar;
	private String stockNo, title = "", urls;// 项目id,股票代码，标题,链接，类型(0为高管,1为股东)
	private int id, type = 0;
	private Dialog dialogExt, dialogWifi,dialogDownload;// 下载的dialog
	private boolean isWifiImage;// 是否开启省流量模式
	private DownloadService service;// 下载服务
	private ProgressBar barDownload;// 下载进度条
	private TextView txtMs;
	private String pathDownload,pathFileName;// 下载的路径
	private boolean isShowLend=true,isDownload=false;

	/**
	 * Runs on the looper of the thread that created the activity, so updateProgress can be called
	 * from the download's thread while the UI is only touched here. msg.what carries the
	 * percentage; at 100 the dialog closes and the finished file opens in PdfActivity.
	 */
	private Handler handler = new Handler() {

		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			int progress = msg.what;
			// txtMs and barDownload are bound by showDownloadDialog, which NewDialogExt calls
			// before starting the download, so they exist when messages arrive.
			txtMs.setText(progress + "%");
			barDownload.setProgress(progress);
			isDownload = true;
			if (progress == 100) {
				if(dialogDownload != null)
					dialogDownload.dismiss();
				isDownload = false;
				gotoIntent(pathDownload + pathFileName);
			}
		};
	};
	
	private void gotoIntent(String path) {
		Intent intent = new Intent(this, PdfActivity.class);
		intent.putExtra("path", path);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abnormalid_web_layout);
		getDataFromIntent();
		initTitle();
		initView();
		setWeb();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen mid-download closes the dialog, stops the service and deletes the
		// partial file, so a later tap does not find a half-written file in the cache and open it
		// as if complete.
		if(isDownload){
			if(dialogDownload != null)
				dialogDownload.dismiss();
			service.setStop(false);
			delectFile();
			isDownload = false;
			LogUtils.d(TAG, "delect:onStop");
		}
	}
	
	private void initView() {
		service = new DownloadService();
		pathDownload = getDownloadDir();
		webView = (WebView) findViewById(R.id.webView_abnormalid);
		bar = (ProgressBar) findViewById(R.id.progressBar_abnormalid);
		// With saving mode on, isWifiImage is true only when Util.isNetType returns 1; with it
		// off, isWifiImage is always true. A false value makes setWeb ask before loading.
		boolean wifi_img = PreferencesUtil.getBoolean(this, "SET_APP_WIFI_IMAG");
		int type_net = Util.isNetType(this);
		if(wifi_img){
			if(type_net==1){
				isWifiImage = true;
			}else{
				isWifiImage = false;
			}
		}else {
			isWifiImage = true;
		}
	}

	private void getDataFromIntent() {
		id = getIntent().getIntExtra("id", 0);
		stockNo = getIntent().getStringExtra("stockNo");
		title = getIntent().getStringExtra("title");
		type = getIntent().getIntExtra("type", 0);
		urls = getIntent().getStringExtra("url");
		// The flag stored under TAG decides whether the guide dialog still needs showing;
		// getIsLead writes false so it appears once.
		isShowLend = PreferencesUtil.getBoolean(AbnormalidWebActivity.this, TAG);
		LogUtils.d(TAG, "title:" + title);
		mBehaviorRecordStockNo = stockNo;
	}

	private void getIsLead() {
		LeadDialog lead = new LeadDialog(AbnormalidWebActivity.this);
		View contentView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.web_dialog_lead_layout, null);
		lead.creates(contentView).show();
		PreferencesUtil.putBoolean(AbnormalidWebActivity.this, TAG, false);
	}

	private void initTitle() {
		showBackBtn();
		setBarBackListener(this);
		setBarTitle(title);
		setBackBtnIco(R.drawable.back_icon);
		setTitleBackgroundColor(getResources().getColor(R.color.bg_color));
		setTitleTxtColor(getResources().getColor(R.color.th_color));
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWeb() {
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NORMAL);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.d(TAG, "shouldOverrideUrlLoading:" + url);
				// Matches .pdf in either of the two checked cases anywhere in the URL, query
				// included. Returning true on every path keeps the WebView from handling the link
				// itself; non-PDF links are loaded back into the same view.
				if (url.contains(".pdf") || url.contains(".PDF")) {
					if (Util.isNetType(AbnormalidWebActivity.this) == 0) {
						showCustomToast("无网络");
						return true;
					}
					NewDialogExt(url);
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});
		// 屏蔽掉长按事件
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		// When isWifiImage is false the page is not loaded until the user answers dialogWifi;
		// onClick then either loads urls or finishes.
		if (!isWifiImage) {
			dialogWifi = showWarmingDialog(getString(R.string.integral_2),
					R.string.title_cancle, R.string.ok,
					AbnormalidWebActivity.this, true);
		} else {
			webView.loadUrl(urls);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_image:

			break;
		// Same cleanup as onStop and isNet: close the dialog, stop the service, remove the partial
		// file.
		case R.id.btn_cancle_download_dialog://取消下载
			if(dialogDownload!=null)
				dialogDownload.dismiss();
			service.setStop(false);
			delectFile();
			isDownload = false;
			break;
		case R.id.btn_cancle_dialog://在2g/3g网络中选择取消
			if (dialogWifi != null)
				dialogWifi.dismiss();
			finish();
			break;
		case R.id.btn_ok_dialog://2g/3g中选择继续
			if (dialogWifi != null)
				dialogWifi.dismiss();
			webView.loadUrl(urls);
			break;
		// Any other id closes the screen.
		default:
			finish();
			break;
		}
	}

	/**
	 * Builds a VIEW intent for the file with the PDF MIME type; FLAG_ACTIVITY_NEW_TASK lets it be
	 * started from a non-activity context.
	 */
	public static Intent getFileIntent(File file) {
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/pdf");
		return intent;
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Below 100 the bar is shown and updated; at 100 it hides, and only for type 9 does
			// the guide dialog open, the first time a page finishes while isShowLend is still set.
			if (newProgress < 100) {
				bar.setVisibility(View.VISIBLE);
				bar.setProgress(newProgress);
			} else {
				bar.setVisibility(View.GONE);
				if(type==9){
					if(isShowLend){
						isShowLend = false;
						getIsLead();
					}
				}
			}
		}

	}

	private void NewDialogExt(final String url) {
		// The file name is the last '/' segment with any suffix from the marker string onward
		// removed, e.g. a URL ending a/b/report.pdf plus that marker keeps report.pdf; without the
		// marker the whole segment is kept, query included.
		String[] str = url.split("/");
		String name = str[str.length - 1];
		if (name.contains("?www.cninfo.com.cn")) {
			pathFileName = name.substring(0, name.indexOf("?www.cninfo.com.cn"));
		} else {
			pathFileName = name;
		}
		File file = new File(pathDownload + pathFileName);
		// A file already in the cache folder is opened without downloading again.
		if (file.exists()) {
			gotoIntent(pathDownload+pathFileName);
		} else {
			dialogExt = showWarmingDialog("是否下载文件" + pathFileName, R.string.dialog_5, R.string.dialog_6,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.btn_cancle_dialog:
								if (dialogExt != null)
									dialogExt.dismiss();
								break;
							case R.id.btn_ok_dialog:
								if(dialogExt != null)
									dialogExt.dismiss();
								dialogDownload = showDownloadDialog();
								dialogDownload.show();
								service.download(url, pathDownload, pathFileName,
										AbnormalidWebActivity.this);
								isDownload = true;
								break;
							default:
								break;
							}
						}
					}, true);
		}
	}

	//获取到缓存目录
	private String getDownloadDir() {
		// Returns an empty string when external storage is not mounted, so callers then build
		// paths from the bare file name.
		String path = "";
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/Android/data/com.cyleza/cache/";
			LogUtils.d(TAG, "文件路径：" + path);
			File cacheDir = new File(path);
			if (!cacheDir.isDirectory()) {
				cacheDir.mkdirs();
			}
		}else {
			showCustomToast("无SD卡");
		}
		return path;
	}

	@Override
	public void updateProgress(int pos) {
		// Called by DownloadService; sending through handler moves the UI update onto the
		// handler's thread.
		Message msg = this.handler.obtainMessage();
		msg.what = pos;
		msg.sendToTarget();
	}

	/**
	 * Neither back nor an outside touch cancels it, so the cancel button routed to onClick is the
	 * only way to stop from the dialog; each call also rebinds txtMs and barDownload for the
	 * handler.
	 */
	private Dialog showDownloadDialog() {
		Dialog dialog = new Dialog(this, R.style.customDialog);
		dialog.setContentView(R.layout.layout_download_dialog);
		dialog.getWindow().setLayout(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		txtMs = (TextView)dialog.findViewById(R.id.txt_progress_download_dialog);
		barDownload = (ProgressBar) dialog.findViewById(R.id.progressBar_download_dialog);
		barDownload.setMax(100);
		dialog.findViewById(R.id.btn_cancle_download_dialog).setOnClickListener(this);
		return dialog;
	}

	private void delectFile() {
		// Uses the current pathFileName, i.e. the PDF last chosen in NewDialogExt.
		File file = new File(pathDownload + pathFileName);
		if(file.exists()){
			file.delete();
		}else {
			showCustomToast("文件为空，未删除");
		}
	}

	//监听下载时的网络
	@Override
	public boolean isNet() {
		boolean is = true;
		// Net type 0 is treated as no connection: the download is torn down and false is returned
		// to the service.
		if (Util.isNetType(AbnormalidWebActivity.this) == 0) {
			if (dialogDownload != null)
				dialogDownload.dismiss();
			service.setStop(false);
			delectFile();
			LogUtils.d(TAG, "delect:isNet");
			showCustomToast("无网络");
			is = false;
			isDownload = false;
		}
		return is;
	}
}
