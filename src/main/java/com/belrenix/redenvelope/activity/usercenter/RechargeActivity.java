/*
 * Lets the user type a recharge amount, choose between two pay ways and start a payment. onClick
 * cleans up the typed amount and requests message 1000 with it. loadData turns 1000 into a
 * RedManager.user_recharge call that uses the stored token, payWay and the amount. On success,
 * refresh branches on payWay. For "1" it requests the Alipay message with the returned data, which
 * loadData turns into a PayUtils pay string and refresh passes to PayUtils.startAlipay. For "2" it
 * opens CommonWebActivity on BACK_RECHARGE_URL plus the returned entity id.
 */
package com.belrenix.redenvelope.activity.usercenter;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.main.CommonWebActivity;
import com.belrenix.redenvelope.alipay.PayUtils;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.BaseEntity;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.manager.RedManager;
import com.belrenix.redenvelope.preference.Preferences;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {
	private EditText etMoney;
	private LinearLayout llZhifubao;
	private LinearLayout llBankcard;
	private Button btnNext;
	private ImageView ivZhifubao;
	private ImageView ivBankcard;
	/**
	 * The text watcher, the click handler, loadData and refresh all read or write this value, so
	 * whatever it holds when refresh runs for 1000 picks the payment branch.
	 */
	private String payWay = "1";// 1支付宝支付 2银联支付

	@Override
	protected void initView() {
		setContentView(R.layout.activity_recharge);
		etMoney = (EditText) findViewById(R.id.et_recharge);
		llZhifubao = (LinearLayout) findViewById(R.id.ll_zhifubao);
		llBankcard = (LinearLayout) findViewById(R.id.ll_bankcard);
		btnNext = (Button) findViewById(R.id.btn_next_step);
		ivZhifubao = (ImageView) findViewById(R.id.iv_zhifubao);
		ivBankcard = (ImageView) findViewById(R.id.iv_bankcard);
		initTilte();
		initEvent();
	}

	private void initTilte() {
		TextView tv_ = (TextView) findViewById(R.id.nav_img_back);
		tv_.setOnClickListener(this);
		RelativeLayout rl_ = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
		rl_.setOnClickListener(this);
		TextView tx_title = (TextView) findViewById(R.id.nav_txt_title);
		tx_title.setText("充值");
	}

	private void initEvent() {
		llZhifubao.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		// The bank card row only becomes clickable above 15, and enabling it does not select it.
		// For example, "15" or "abc" forces pay way "1", while "15.01" only lets the user tap the
		// bank card row.
		etMoney.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String money = etMoney.getText().toString().trim();
				try {
					double m = Double.parseDouble(money);
					if (m > 15) {
						llBankcard.setOnClickListener(RechargeActivity.this);
					} else {
						llBankcard.setOnClickListener(null);
						ivZhifubao.setVisibility(View.VISIBLE);
						ivBankcard.setVisibility(View.GONE);
						payWay = "1";
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					llBankcard.setOnClickListener(null);
					ivZhifubao.setVisibility(View.VISIBLE);
					ivBankcard.setVisibility(View.GONE);
					payWay = "1";
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Without a true "message_extra" boolean the bank card row is hidden, so only pay way "1" can
	 * be chosen; a missing extra counts as false.
	 */
	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			boolean enable_unionpay = intent.getBooleanExtra("message_extra",
					false);
			if (!enable_unionpay) {
				llBankcard.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId) {
		case 1000:
			// params is the amount string that onClick has already trimmed and truncated.
			msg = RedManager.user_recharge(
					new Preferences(RechargeActivity.this).getToken(), payWay,
					params.toString());
			break;
		case Constants.MESSAGE_ID_PAY_BY_ZHIFUBAO:
			// params is the entity refresh took from the recharge reply; its id and price are
			// passed to PayUtils together with mHandler.
			BaseEntity item = (BaseEntity) params;
			String result = PayUtils.getPayResultInfo(RechargeActivity.this,
					mHandler, item.getId(), item.getPrice());
			msg.setData(result);
			break;
		default:
			break;
		}
		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		// Nothing is refreshed without a Msg to read.
		if (params == null) {
			return;
		}
		Msg msg = (Msg) params;
		switch (messageId) {
		case 1000:
			if (msg.isSuccess()) {
				if ("1".equals(payWay)) {
					runLoadThread(Constants.MESSAGE_ID_PAY_BY_ZHIFUBAO,
							msg.getData());
				} else if ("2".equals(payWay)) {
					Intent intentWeb = new Intent(RechargeActivity.this,
							CommonWebActivity.class);
					// The web page address is the constant prefix with the order id from the
					// recharge reply appended directly.
					intentWeb
							.putExtra(
									"intent_bundle_key_common_web_view_url",
									Constants.BACK_RECHARGE_URL
											+ ((BaseEntity) msg.getData())
													.getId());
					intentWeb.putExtra(
							"intent_bundle_key_common_web_view_title",
							"银联支付");
					RechargeActivity.this.startActivity(intentWeb);
				}
			}
			break;
		case Constants.MESSAGE_ID_PAY_BY_ZHIFUBAO:
			if (msg != null) {
				String result = (String) msg.getData();
				boolean isSuccess = PayUtils.startAlipay(
						RechargeActivity.this, result);
				// The screen closes only when startAlipay reports success; otherwise the user
				// stays on this page.
				if (isSuccess) {
					back();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
		case R.id.rl_nav_img_back:
			back();
			break;
		case R.id.btn_next_step:
			String amount = etMoney.getText().toString().trim();
			// The amount is normalized before parsing. ".5" becomes "0.5", and "12." becomes "12".
			// "3.14159" is cut to "3.14" because the dot index 1 plus 2 is less than the last
			// index 6. Extra digits are truncated, not rounded, while "3.14" is left as it is.
			if (!"".equals(amount) && !".".equals(amount)) {
				if (amount.startsWith(".")) {
					amount = "0" + amount;
				}
				if (amount.endsWith(".")) {
					amount = amount.substring(0, amount.length() - 1);
				}

				if (amount.indexOf(".") != -1
						&& (amount.indexOf(".") + 2) < amount.length() - 1) {
					amount = amount.substring(0, amount.indexOf(".") + 3);
				}
				double money = Double.parseDouble(amount);
				// Inputs such as "0" or "0.00" parse to zero and are rejected with a toast instead
				// of being sent.
				if (money <= 0) {
					Toast.makeText(RechargeActivity.this, "请输入 大于等于0.01的金额！",
							Toast.LENGTH_SHORT).show();
				} else {
					runLoadThread(1000,
							amount);
				}
			} else {
				Toast.makeText(RechargeActivity.this, "请输入正确的金额格式！",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_zhifubao:
			ivZhifubao.setVisibility(View.VISIBLE);
			ivBankcard.setVisibility(View.GONE);
			payWay = "1";
			break;
		// This row only receives clicks after the text watcher has seen an amount above 15.
		case R.id.ll_bankcard:
			ivZhifubao.setVisibility(View.GONE);
			ivBankcard.setVisibility(View.VISIBLE);
			payWay = "2";
		default:
			break;
		}
	}
}
