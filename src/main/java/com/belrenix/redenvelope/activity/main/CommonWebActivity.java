/*
 * Loads one page from the Intent into a WebView and shows the passed title. The WebViewClient
 * toggles a progress bar as pages start and finish, and swaps in an error view on load failure.
 * Back, from the nav bar or the device, first steps through page history.
 */
package com.belrenix.redenvelope.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.base.BaseActivity;

/**
 * 通用网页
 * <p>
 * Shows the page passed under "intent_bundle_key_common_web_view_url" with the title passed under
 * "intent_bundle_key_common_web_view_title". Links open inside the same WebView, and back walks
 * the page history before leaving the screen.
 */
public class CommonWebActivity extends BaseActivity implements View.OnClickListener {

	private WebView mWebView;
	private LinearLayout ll_progressBar;
	private View lay_common_webview_load_error;
	private String mUrl;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_common_webview);
		TextView nav_img_back = (TextView) findViewById(R.id.nav_img_back);
		nav_img_back.setOnClickListener(this);
		RelativeLayout rl_nav_img_back = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
		rl_nav_img_back.setOnClickListener(this);

		ll_progressBar = (LinearLayout) findViewById(R.id.ll_progressBar);
		lay_common_webview_load_error = findViewById(R.id.lay_common_webview_load_error);
		Button btnReload = (Button) findViewById(R.id.btn_common_webview_load_error);
		btnReload.setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.webView);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// The client keeps the progress bar and the error view in step with page loading.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loadUrl keeps every link in this WebView rather than
				// handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				ll_progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				ll_progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The error view covers the page until the reload button is pressed.
				ll_progressBar.setVisibility(View.GONE);
				// The error view stays up even if later loads succeed; only the reload button
				// hides it.
				lay_common_webview_load_error.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mUrl = intent.getStringExtra("intent_bundle_key_common_web_view_url");
			TextView nav_txt_title = (TextView) findViewById(R.id.nav_txt_title);
			nav_txt_title.setText(intent.getStringExtra("intent_bundle_key_common_web_view_title"));
		}
		// With no URL the WebView stays blank, with no error view.
		if (mUrl != null) {
			mWebView.loadUrl(mUrl);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
		case R.id.rl_nav_img_back:
			// The nav button goes through onBackPressed, so it steps back a page before closing,
			// as the device key does.
			onBackPressed();
			break;
		case R.id.btn_common_webview_load_error:
			// The error view is hidden before reloading; onPageStarted then shows the progress bar
			// again.
			lay_common_webview_load_error.setVisibility(View.GONE);
			mWebView.reload();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			back();
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy, while the activity is still there.
		mWebView.destroy();
		super.onDestroy();
	}
}
