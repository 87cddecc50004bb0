package com.belrenix.redenvelope.activity.usercenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.entity.BaseEntity;

import java.util.ArrayList;

/**
 * 提现
 * <p>
 * Lets the user pick how to take money out of the balance: Alipay, bank card or phone credit.
 * The fee lists come from PersonalWalletActivity: "message_extra" Alipay fees, "message_extra2"
 * bank rates, "message_extra3" top-up options, and "message_extra4" the available amount.
 */
public class WithdrawCashActivity extends BaseActivity implements View.OnClickListener {

	private ArrayList<BaseEntity> mRateZhifubaoList;
	private ArrayList<BaseEntity> mRateBankList;
	private ArrayList<BaseEntity> mRateRechargeList;

	private RelativeLayout rl_zhifubao;
	private RelativeLayout rl_bankcard;
	private RelativeLayout rl_huafei;
	private TextView tv_withdrawal_price;

	/**
	 * A finished withdrawal or top-up closes this screen. Registered in initView and unregistered
	 * in onDestroy.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("intent_filter_string_after_withdrawal")) {
				back();
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_withdraw_cash);

		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_after_withdrawal");
		registerReceiver(mReceiver, filter);

		TextView nav_txt_title = (TextView) findViewById(R.id.nav_txt_title);
		nav_txt_title.setText("提现");
		TextView nav_img_back = (TextView) findViewById(R.id.nav_img_back);
		nav_img_back.setOnClickListener(this);
		RelativeLayout rl_nav_img_back = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
		rl_nav_img_back.setOnClickListener(this);

		tv_withdrawal_price = (TextView) findViewById(R.id.tv_withdrawal_price);
		rl_zhifubao = (RelativeLayout) findViewById(R.id.rl_zhifubao);
		rl_bankcard = (RelativeLayout) findViewById(R.id.rl_bankcard);
		rl_huafei = (RelativeLayout) findViewById(R.id.rl_huafei);
		rl_zhifubao.setOnClickListener(this);
		rl_bankcard.setOnClickListener(this);
		rl_huafei.setOnClickListener(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mRateZhifubaoList = (ArrayList<BaseEntity>) intent.getSerializableExtra("message_extra");
			mRateBankList = (ArrayList<BaseEntity>) intent.getSerializableExtra("message_extra2");
			mRateRechargeList = (ArrayList<BaseEntity>) intent.getSerializableExtra("message_extra3");
			tv_withdrawal_price.setText("￥" + intent.getStringExtra("message_extra4"));
		}

		// An option shows only when it has fees to pass on, so a click always has a list. The bank
		// card is also kept from users who are not agents, as in the balance screen.
		if (mRateBankList == null || mRateBankList.size() == 0
				|| MainApplication.instance.mUserInfo == null
				|| MainApplication.instance.mUserInfo.getIs_proxy().equalsIgnoreCase("False")) {
			rl_bankcard.setVisibility(View.GONE);
		} else {
			rl_bankcard.setVisibility(View.VISIBLE);
		}
		if (mRateZhifubaoList == null || mRateZhifubaoList.size() == 0) {
			rl_zhifubao.setVisibility(View.GONE);
		} else {
			rl_zhifubao.setVisibility(View.VISIBLE);
		}
		if (mRateRechargeList == null || mRateRechargeList.size() == 0) {
			rl_huafei.setVisibility(View.GONE);
		} else {
			rl_huafei.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_zhifubao:
			Intent intentZhifubao = new Intent(this, WithdrawalActivity.class);
			intentZhifubao.putExtra("balance_withdrawal_type", "withdrawal_type_zhifubao");
			intentZhifubao.putExtra("rate_list_info", mRateZhifubaoList);
			startActivity(intentZhifubao);
			break;
		case R.id.rl_bankcard:
			Intent intentBankcard = new Intent(this, WithdrawalActivity.class);
			intentBankcard.putExtra("balance_withdrawal_type", "withdrawal_type_bankcard");
			intentBankcard.putExtra("rate_list_info", mRateBankList);
			startActivity(intentBankcard);
			break;
		case R.id.rl_huafei:
			Intent intentMobileRecharge = new Intent(this, MobileRechargeActivity.class);
			intentMobileRecharge.putExtra("rate_list_info", mRateRechargeList);
			startActivity(intentMobileRecharge);
			break;
		case R.id.nav_img_back:
		case R.id.rl_nav_img_back:
			back();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
}
