/*
 * Lets the user pay for a red-envelope order either from their account balance or through Alipay.
 * On start it takes an order id from the launching intent and loads the amount detail in the
 * background (what 1000). It then shows the price, and disables balance payment when the balance
 * is below that price. Each pay click starts a background load keyed by a message id; refresh then
 * closes the loading dialog and opens the result screen with success or failure and the amount. A
 * broadcast sent after payment closes this screen; the receiver is registered in initView and
 * unregistered in onDestroy.
 */
package com.belrenix.redenvelope.activity.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.alipay.PayUtils;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.manager.RedManager;
import com.belrenix.redenvelope.preference.Preferences;

import java.math.BigDecimal;

public class LuckRedPayActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTvPrice, mTvBalanceTips;
	private ImageView mIvBalance, mIvAlipay;
	private BigDecimal mMoneyValue, mBalance;
	/**
	 * The order id starts as the intent extra and is then replaced by the id the amount detail
	 * returns. The order number is set only by that detail, so the Alipay click does nothing until
	 * it has loaded.
	 */
	private String mRedOederId = "", mRedOederNum = "";
	/** 银行卡支付 */
	private boolean mIsBankPay;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_luck_red_pay);
		initTitle();
		// Any broadcast with this action calls back() and closes the screen, wherever in the flow
		// it arrives.
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_after_pay_for_refresh");
		registerReceiver(mReceiver, filter);
		mTvPrice = (TextView) findViewById(R.id.tv_price);
		mTvBalanceTips = (TextView) findViewById(R.id.tv_balance_tips);
		mIvBalance = (ImageView) findViewById(R.id.btn_pay_balance);
		mIvAlipay = (ImageView) findViewById(R.id.btn_pay_zhifubao);
		initEvent();
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("intent_filter_string_after_pay_for_refresh")) {
				back();
			}
		}
	};

	private void initEvent() {
		mIvBalance.setOnClickListener(this);
		mIvAlipay.setOnClickListener(this);
	}
	
	
	/**
	 * 初始化标题的参数
	 * 
	 */
	private void initTitle() {
		TextView navBack = (TextView) findViewById(R.id.nav_img_back);
		navBack.setOnClickListener(this);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
		layout.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.nav_txt_title);
		title.setText("支付");
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if(null != intent) {
			mRedOederId = intent.getStringExtra("pay_red_order_id");
		}
		runLoadThread(1000, null);
	}

	@Override
	protected Object loadData(int what, Object params) {
		Msg msg = new Msg();
		String token = new Preferences(this).getToken();
		switch (what) {
		// amount detail
		case 1000: {
			msg = RedManager.hb_amount_detail(token, mRedOederId);
			if(null != msg && msg.isSuccess()) {
				if(null != msg.getData()) {
					// The data is read as an array: element 0 is a BigDecimal array whose indices
					// 5 and 6 hold the amount to pay and the balance, followed by the order id,
					// the order number and the bank-pay flag. These fields are written on the
					// loader thread and later read in refresh and onClick.
					Object[] returnData = (Object[]) msg.getData();
					BigDecimal[] moneyDetail = (BigDecimal[]) returnData[0];
					mMoneyValue = moneyDetail[5];
					mBalance = moneyDetail[6];
					mRedOederId = (String) returnData[1];
					mRedOederNum = (String) returnData[2];
					mIsBankPay = (Boolean) returnData[3];
				}
			}
		}
			break;
		// balance payment
		case Constants.MESSAGE_ID_PAY_NEW_RED_ENVELOPE:
			if(null != params) {
				String redOrderId = (String) params;
				msg = RedManager.hb_zhifu_by_balance(token, redOrderId);
			}
			break;
		// alipay
		case Constants.MESSAGE_ID_PAY_BY_ZHIFUBAO:
			// compareTo returning 1 means the amount is strictly above zero. For a zero amount or
			// one not yet loaded, msg is returned with no data.
			if(null != params && null != mMoneyValue && mMoneyValue.compareTo(new BigDecimal("0")) == 1) {
			    String redOrderNum = (String) params;
			    // The string returned here becomes msg data, which refresh hands to startAlipay.
			    String result = PayUtils.getPayResultInfo(this, mHandler, redOrderNum, mMoneyValue.toString());
			    msg.setData(result);
			}
			break;
		}

		return msg;
	}

	@Override
	public void refresh(int what, Object params) {
		Msg msg = (Msg) params;
		switch (what) {
		case 1000:
				if(null != msg && msg.isSuccess()) {
					mTvPrice.setText(mMoneyValue.toString());
					// compareTo returning -1 means the balance is strictly below the amount. With
					// a balance of 5.00 and an amount of 8.00, the tip is shown and the balance
					// button is disabled; equal values keep the button enabled.
					if(mBalance.compareTo(mMoneyValue) == -1) {
						mTvBalanceTips.setVisibility(View.VISIBLE);
						mIvBalance.setEnabled(false);
					} else {
						mTvBalanceTips.setVisibility(View.GONE);
						mIvBalance.setEnabled(true);
					}
				}
			break;
		case Constants.MESSAGE_ID_PAY_NEW_RED_ENVELOPE:
			if(null != msg) {
				// endLoad is given the server's message text before the result screen opens.
				mDialog.endLoad(msg.getMsg(), null);
				gotoResultActivity(msg.isSuccess());
			}
			break;
		case Constants.MESSAGE_ID_PAY_BY_ZHIFUBAO:
			if(null != msg) {
				String result = (String) msg.getData();
			    // Here the return value of startAlipay, not a server reply, decides which result
			    // screen is shown.
			    boolean isSuccess = PayUtils.startAlipay(this, result);
			    mDialog.onlyEndLoadAnimation();
			    gotoResultActivity(isSuccess);
			}
			break;
		}
	}
	
	/**
	 * Both branches open PayResultActivity with the same amount and differ only in the result type
	 * extra.
	 */
	private void gotoResultActivity(boolean isSuccess) {
		if(isSuccess) {
			Intent intent = new Intent(this, PayResultActivity.class);
			intent.putExtra("pay_result_type", "pay_result_success");
			intent.putExtra("total_money", mMoneyValue);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, PayResultActivity.class);
			intent.putExtra("pay_result_type", "pay_result_fail");
			intent.putExtra("total_money", mMoneyValue);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay_balance:
			if(mRedOederId != null && !mRedOederId.equals("")) {
				mDialog.startLoad();
				runLoadThread(Constants.MESSAGE_ID_PAY_NEW_RED_ENVELOPE, mRedOederId);
			}
			break;
		case R.id.btn_pay_zhifubao:
			if(!mRedOederNum.equals("")) {
				mDialog.startLoad();
				runLoadThread(Constants.MESSAGE_ID_PAY_BY_ZHIFUBAO, mRedOederNum);
			}
			break;
		case R.id.rl_nav_img_back:
		case R.id.nav_img_back:
			back();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy pairs with the registration in initView.
		if(null != mReceiver) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
}
