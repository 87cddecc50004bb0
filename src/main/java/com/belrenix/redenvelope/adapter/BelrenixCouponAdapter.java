/*
 * A one-row adapter whose single row hosts a JavaScript-enabled WebView that loads the given url.
 * The row and WebView are created on the first getView call and returned on every later call. back
 * lets the owner send a back press to the page history first.
 */
package com.belrenix.redenvelope.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;

import com.belrenix.redenvelope.R;

/**
 * 春笋券页面的Adapter
 * A single row that hosts a WebView showing the coupon page. The row is built once and kept, so
 * a redraw does not reload the page.
 */
public class BelrenixCouponAdapter extends BaseAdapter {

	private Context context;
	private String url;
	private View mViewWeb;
	private WebView mWebView;

	public BelrenixCouponAdapter(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	/**
	 * 网页可后退时后退并返回true，否则返回false
	 */
	public boolean back() {
		// Returns false before the first getView call, because no WebView exists yet.
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return false;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return url;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Ignores convertView and reuses the same row, so the page loads only once.
		if (mViewWeb == null) {
			mViewWeb = LayoutInflater.from(context).inflate(R.layout.adapter_belrenix_coupon, null);
			mWebView = (WebView) mViewWeb.findViewById(R.id.webView);
			mWebView.getSettings().setJavaScriptEnabled(true);
			// 页面内的链接留在本WebView中打开
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loading the link here and returning true keeps navigation inside this
					// WebView, which builds the history that back walks.
					view.loadUrl(url);
					return true;
				}
			});
			mWebView.loadUrl(url);
		}
		return mViewWeb;
	}
}
