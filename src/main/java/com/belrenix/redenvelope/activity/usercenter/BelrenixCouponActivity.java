/*
 * Shows a coupon list inside a pull-to-refresh XListView, with the adapter built from a URL and
 * the title taken from the launching intent's extras. A pull-down refresh waits 500 ms, redraws
 * the adapter and stamps the refresh time; paging is off and onLoadMore does nothing. Back-button
 * taps and the back key both go through onBackPressed, which lets the adapter handle the press
 * first.
 */
package com.belrenix.redenvelope.activity.usercenter;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.adapter.BelrenixCouponAdapter;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.component.ListView.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 春笋优惠券
 */
public class BelrenixCouponActivity extends BaseActivity implements
		XListView.IXListViewListener,View.OnClickListener {
	/**
	 * ListView
	 */
	private XListView mXListView;
	/**
	 * Filled by initTitle and later set to the title passed in the intent.
	 */
	TextView mTvTitle;
	/**adapter */
	private BelrenixCouponAdapter mAdapter;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_belrenix_coupon);
		initTitle();
		mXListView = (XListView) findViewById(R.id.listview);
		mXListView.setPullLoadEnable(false);
		mXListView.setCacheColorHint(0);
		mXListView.setXListViewListener(this);
		onLoaded();
	}
	private void initTitle() {
		TextView mTxtdlBack = (TextView) findViewById(R.id.nav_img_back);
		mTxtdlBack.setOnClickListener(this);
		RelativeLayout mRl_nav_img_back = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
		mRl_nav_img_back.setOnClickListener(this);
		mTvTitle = (TextView) findViewById(R.id.nav_txt_title);
	}
	
	
	@Override
	protected void initData() {
		// Without an intent no adapter is created, and the title keeps whatever the layout gives
		// it.
		Intent intent = getIntent();
		if (intent != null) {
			String  urlStr = intent.getStringExtra("intent_bundle_key_common_web_view_url");
			String  title = intent.getStringExtra("intent_bundle_key_common_web_view_title");
			mTvTitle.setText(title);
			mAdapter = new BelrenixCouponAdapter(this,urlStr);
			mXListView.setAdapter(mAdapter);
		}
	}

	private void onLoaded() {
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String strDate = formatter.format(curDate);
		mXListView.setRefreshTime(strDate);
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Refresh fetches nothing new; it only redraws the existing adapter and ends the
				// indicator.
				mAdapter.notifyDataSetChanged();
				onLoaded();
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
		case R.id.rl_nav_img_back:
			onBackPressed();
			break;
		}
		
	}
	@Override
	public void onBackPressed() {
		// The adapter gets the first chance to handle back; the activity leaves through back()
		// only when there is no adapter or adapter.back() returns false.
		if(mAdapter == null ||mAdapter.back() == false)
			back();
	}
}
