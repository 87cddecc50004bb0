package com.belrenix.redenvelope.activity.ad;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.main.MainTabActivity;
import com.belrenix.redenvelope.base.BaseActivity;

import java.math.BigDecimal;

/**
 * 支付结果
 * <p>
 * Opened by NewRedPayActivity and LuckRedPayActivity with "pay_result_type" and "total_money". A
 * success tells the pay, create and record screens through the pay-refresh broadcast.
 */
public class PayResultActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rl_success_msg, rl_error_msg;
	private TextView tv_pay_price;
	private boolean mIsSuccess = false;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_pay_result);
		TextView navBack = (TextView) findViewById(R.id.nav_img_back);
		navBack.setOnClickListener(this);
		RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
		rlBack.setOnClickListener(this);
		((TextView) findViewById(R.id.nav_txt_title)).setText("支付结果");

		rl_success_msg = (RelativeLayout) findViewById(R.id.rl_success_msg);
		rl_error_msg = (RelativeLayout) findViewById(R.id.rl_error_msg);
		tv_pay_price = (TextView) findViewById(R.id.tv_pay_price);
		((Button) findViewById(R.id.btn_complete_success)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_complete_fail)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_try_again)).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		BigDecimal total = null;
		if (intent != null) {
			mIsSuccess = "pay_result_success".equals(intent
					.getStringExtra("pay_result_type"));
			total = (BigDecimal) intent.getSerializableExtra("total_money");
		}
		tv_pay_price.setText("￥" + (total == null ? "0" : total.toString()) + "元");

		if (mIsSuccess) {
			rl_success_msg.setVisibility(View.VISIBLE);
			rl_error_msg.setVisibility(View.GONE);
			// Sent once, as soon as the result is known: it closes the pay and create screens
			// below this one and refreshes the sent-record screens.
			sendBroadcast(new Intent("intent_filter_string_after_pay_for_refresh"));
		} else {
			rl_success_msg.setVisibility(View.GONE);
			rl_error_msg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 回到首页
	 */
	private void toMainTab() {
		// MainTabActivity is singleTask, so starting it closes every screen above it.
		Intent intent = new Intent(this, MainTabActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void back() {
		// After a success the pay screens are already closed, so going back means going home.
		if (mIsSuccess) {
			hideKeyboard();
			toMainTab();
		} else {
			super.back();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_nav_img_back:
		case R.id.nav_img_back:
		case R.id.btn_complete_success:
			back();
			break;
		case R.id.btn_try_again:// 重新支付：回到支付页面
			super.back();
			break;
		case R.id.btn_complete_fail:// 放弃支付：订单留在"未支付"中
			toMainTab();
			break;
		default:
			break;
		}
	}
}
