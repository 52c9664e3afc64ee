/*
 * Shows a server-rendered description of a movement reason in an embedded web view, with a
 * progress bar that tracks page loading. The reason and focus ids come from the fragment arguments
 * and are built into the query string in onActivityCreated. At that point the layout inflated in
 * onCreateView is available. Links clicked in the page load in the same web view.
 */
package com.cyleza.ui.interactive;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cyleza.R;
import com.cyleza.fragment.BaseFragment;
import com.cyleza.utils.LogUtils;

public class InteractiveSurveyDetailFragment extends BaseFragment {
	private static final String TAG = InteractiveSurveyDetailFragment.class
			.getSimpleName();
	private WebView webView;
	private StringBuffer urls; // webview的链接
	private ProgressBar bar;
	private View layoutFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutFragment = inflater
				.inflate(R.layout.interactive_survey_detail_layout, null);
		return layoutFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getInt returns 0 for a missing key, so an absent id becomes 0 in the query string.
		int r_Id = getArguments().getInt("reasonid");
		int f_Id = getArguments().getInt("focusid");
		urls = new StringBuffer("http://api.example:80");
		// For example, reasonid 12 and focusid 5 produce the path
		// /AbnormalStocks/ReasonDesc?reasonid=12&focusid=5.
		urls.append("/AbnormalStocks/ReasonDesc?")
				.append("reasonid=")
				.append(r_Id)
				.append(
						"&focusid=" + f_Id);
		LogUtils.d(TAG, "URLs:" + urls.toString());
		bar = (ProgressBar) layoutFragment
				.findViewById(R.id.progressBar_Detail);
		// A maximum of 100 matches the 0 to 100 scale that onProgressChanged reports.
		bar.setMax(100);
		webView = (WebView) layoutFragment.findViewById(R.id.webView_Detail);
		setWeb();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWeb() {
		webView.setWebChromeClient(new MyWebChromeClient());
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {// 在当前WebView中打开链接
				// Loading the URL here and returning true keeps navigation inside this web view
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(urls.toString());
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// For example, progress 40 shows the bar at 40 of 100, and 100 hides it; any later
			// load shows it again.
			if (newProgress < 100) {
				bar.setVisibility(View.VISIBLE);
				bar.setProgress(newProgress);
			} else {
				bar.setVisibility(View.GONE);
			}
		}
	}

}
