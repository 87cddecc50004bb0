/*
 * Shows the cost breakdown of a red-envelope ad order and lets the user pay it from account
 * balance, by Alipay, or through a bank-card web page. initData reads the order id from the intent
 * and starts load 1000. That load fills the amounts, the order id and number, and the bank-pay
 * flag, which refresh and the click handlers then read. Each action uses one message id in both
 * loadData, which makes the server or payment call, and refresh, which updates the views. A
 * receiver registered in initView closes the page when a refresh broadcast arrives.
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
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.main.CommonWebActivity;
import com.belrenix.redenvelope.alipay.PayUtils;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.manager.RedManager;
import com.belrenix.redenvelope.preference.Preferences;

import java.math.BigDecimal;

/**
 * 支付页面 
 *
 */
public class NewRedPayActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * 订单金额: 租用金额, 延期费用, 税费, 服务费, 开票费, 合计, 账户余额
	 */
	private BigDecimal mMoneyValue[] = new BigDecimal[7];
	/**
	 * 支付相关ID
	 */
	private String mRedOederId = "", mRedOederNum = "";
	
	/**
	 * Amount labels follow the same order as the slots of mMoneyValue; tv_balance_tips is shown
	 * only when the balance cannot cover the total.
	 */
	private TextView tv_price, tv_delay_cost, tv_tax_cost, tv_service_cost, 
		tv_invoice_cost, tv_total_cost, tv_account_balance_money, tv_balance_tips;
	
	/**
	 * The balance button is enabled or disabled after the amounts load, while the bank-card button
	 * only changes its image.
	 */
	private ImageView btn_pay_bankcard, btn_pay_zhifubao, btn_pay_balance;
	
	/**
	 * 是否可以进行银联支付
	 */
	private boolean mIsBankPay;

	@Override
	public void initView() {
		setContentView(R.layout.activity_new_red_pay);
		
		// This registration is paired with unregisterReceiver in onDestroy, and the action string
		// must match the one checked in onReceive.
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("intent_filter_string_after_pay_for_refresh");
		registerReceiver(mReceiver, intentfilter);
		
		TextView img_back = (TextView) findViewById(R.id.nav_img_back);
		img_back.setOnClickListener(this);
		RelativeLayout rl_nav_img_back = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
		rl_nav_img_back.setOnClickListener(this);
		//标题
		((TextView)findViewById(R.id.nav_txt_title)).setText("新广告");
		
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_delay_cost = (TextView) findViewById(R.id.tv_delay_cost);
		tv_tax_cost = (TextView) findViewById(R.id.tv_tax_cost);
		tv_service_cost = (TextView) findViewById(R.id.tv_service_cost);
		tv_invoice_cost = (TextView) findViewById(R.id.tv_invoice_cost);
		tv_total_cost = (TextView) findViewById(R.id.tv_total_cost);
		tv_account_balance_money = (TextView) findViewById(R.id.tv_account_balance_money);
		tv_balance_tips = (TextView) findViewById(R.id.tv_balance_tips);
		
		btn_pay_bankcard = (ImageView) findViewById(R.id.btn_pay_bankcard);
		btn_pay_zhifubao = (ImageView) findViewById(R.id.btn_pay_zhifubao);
		btn_pay_balance = (ImageView) findViewById(R.id.btn_pay_balance);
		
		btn_pay_bankcard.setOnClickListener(this);
		btn_pay_zhifubao.setOnClickListener(this);
		btn_pay_balance.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// A missing extra leaves mRedOederId null; the balance-pay click checks for null before
		// using it.
		if(intent != null)mRedOederId = intent.getStringExtra("pay_red_order_id");
		// Message id 1000 fetches the amount detail and is handled again under the same id in
		// refresh.
		runLoadThread(1000, null);
	}

	@Override
	protected Object loadData(int msgId, Object arg) {
		// Starts as an empty Msg, so a case that skips its call still returns a non-null Msg.
		Msg msg = new Msg();
		Preferences preferences = new Preferences(this);
		String token = preferences.getToken();
		switch (msgId) {
		case 1000:
			msg = RedManager.hb_amount_detail(token, mRedOederId);
			if(msg != null && msg.isSuccess() && msg.getData() != null)
			{
				// The response holds the seven amounts in mMoneyValue order at [0], the order id
				// at [1], the order number at [2] and the bank-pay flag at [3]; the returned id
				// replaces the one from the intent.
				Object[] returnData = (Object[])msg.getData();
				BigDecimal[] moneyDetail = (BigDecimal[])returnData[0];
				mMoneyValue[0] = moneyDetail[0];
				mMoneyValue[1] = moneyDetail[1];
				mMoneyValue[2] = moneyDetail[2];
				mMoneyValue[3] = moneyDetail[3];
				mMoneyValue[4] = moneyDetail[4];
				mMoneyValue[5] = moneyDetail[5];
				mMoneyValue[6] = moneyDetail[6];
				mRedOederId = (String)returnData[1];
				mRedOederNum = (String)returnData[2];
				mIsBankPay = (Boolean)returnData[3];
			}
			break;
		case Constants.MESSAGE_ID_PAY_NEW_RED_ENVELOPE:
			if(arg != null)
			{
				String redOrderId = (String)arg;
				msg = RedManager.hb_zhifu_by_balance(token, redOrderId);
			}
			break;
		case Constants.MESSAGE_ID_PAY_BY_ZHIFUBAO:
			// Alipay runs only when the total is above zero, for example 0.00 compares as 0 and
			// the returned Msg has no data.
			if(arg != null && mMoneyValue[5] != null && mMoneyValue[5].compareTo(new BigDecimal("0")) == 1)
			{
				String redOrderNum = (String)arg;
				// The pay info is built from the order number and the total's decimal text, such
				// as "12.50", and refresh hands it to Alipay.
				String result = PayUtils.getPayResultInfo(this, mHandler, redOrderNum, mMoneyValue[5].toString());
				msg.setData(result);
			}
			break;
		}
		return msg;
	}

	@Override
	public void refresh(int msgId, Object obj) {
		Msg msg = (Msg) obj;
		switch (msgId) {
		case 1000:
			// Labels are filled only on success, which also means mMoneyValue has been set.
			if(msg != null && msg.isSuccess())
			{
				tv_price.setText("￥" + mMoneyValue[0].toString() + "元");// 租用金额
				tv_delay_cost.setText("￥" + mMoneyValue[1].toString() + "元"); // 延期费用
				tv_tax_cost.setText("￥" + mMoneyValue[2].toString() + "元"); // 税费
				tv_service_cost.setText("￥" + mMoneyValue[3].toString() + "元"); // 服务费
				tv_invoice_cost.setText("￥" + mMoneyValue[4].toString() + "元"); // 开票费
				tv_total_cost.setText("￥" + mMoneyValue[5].toString() + "元"); // 合计
				tv_account_balance_money.setText("￥" + mMoneyValue[6].toString() + "元");// 账户余额
				
				// A result of -1 means the balance is less than the total; balance 10.00 against
				// total 12.50 disables balance pay, while equal amounts allow it.
				if(mMoneyValue[6].compareTo(mMoneyValue[5]) == -1)
				{//账户余额小于合计,余额不足, 不可付款
					tv_balance_tips.setVisibility(View.VISIBLE);
					btn_pay_balance.setEnabled(false);
				}else {
					tv_balance_tips.setVisibility(View.GONE);
					btn_pay_balance.setEnabled(true);
				}
				
				if(!mIsBankPay)
				{//不能进行银联支付
					// The image is only ever switched to the unavailable one, and onClick shows a
					// toast for that case.
					btn_pay_bankcard.setImageResource(R.drawable.img_unpay_bank);
				}
			}
			break;
		case Constants.MESSAGE_ID_PAY_NEW_RED_ENVELOPE:
			if(msg != null)
			{
				// Ends the loading dialog opened in onClick with the server's message before
				// opening the result page.
				mDialog.endLoad(msg.getMsg(), null);
				gotoResultActivity(msg.isSuccess());
			}
			break;
		case Constants.MESSAGE_ID_PAY_BY_ZHIFUBAO:
			if(msg != null)
			{
				String payInfo = (String)msg.getData();
				// The value returned by startAlipay decides which result page is shown.
				boolean success = PayUtils.startAlipay(this, payInfo);
				mDialog.onlyEndLoadAnimation();
				gotoResultActivity(success);
			}
			break;
		}
	}
	
	@Override
	public void onClick(View paramView) {
		switch(paramView.getId())
		{
		case R.id.btn_pay_balance:
			// Balance pay sends the order id, whereas Alipay and bank pay use the order number.
			if(mRedOederId != null && !mRedOederId.equals(""))
			{
				mDialog.startLoad();
				runLoadThread(Constants.MESSAGE_ID_PAY_NEW_RED_ENVELOPE, mRedOederId);
			}
			break;
		case R.id.btn_pay_zhifubao:
			// The order number stays "" until load 1000 succeeds, so this button does nothing
			// before then.
			if(!mRedOederNum.equals(""))
			{
				mDialog.startLoad();
				runLoadThread(Constants.MESSAGE_ID_PAY_BY_ZHIFUBAO, mRedOederNum);
			}
			break;
		case R.id.nav_img_back:
		case R.id.rl_nav_img_back:
			back();
			break;
		case R.id.btn_pay_bankcard:
			//银联支付通过网页进行
			if(!mIsBankPay)Toast.makeText(this, "暂时不可用!", Toast.LENGTH_SHORT).show();
			else
			{
				Intent intentWeb = new Intent(this, CommonWebActivity.class);
				// The bank-pay page URL is the base constant with the order number appended.
				intentWeb.putExtra("intent_bundle_key_common_web_view_url",  Constants.BACK_PAY_URL + mRedOederNum);
				intentWeb.putExtra("intent_bundle_key_common_web_view_title", "银联支付");
				startActivity(intentWeb);
			}
			break;
		}
	}
	
	/**
	 * 获取支付结果并进行跳转
	 * @param success 是否成功
	 */
	private void gotoResultActivity(boolean success) {
		if(success)
		{
			Intent intent = new Intent(this, PayResultActivity.class);
			intent.putExtra("pay_result_type", "pay_result_success");
			// The total goes to the result page as a BigDecimal extra, and the two branches differ
			// only in the result type.
			intent.putExtra("total_money", mMoneyValue[5]);
			startActivity(intent);
		}else
		{
			Intent intent = new Intent(this, PayResultActivity.class);
			intent.putExtra("pay_result_type", "pay_result_fail");
			intent.putExtra("total_money", mMoneyValue[5]);
			startActivity(intent);
		}
	}
	
	/**
	 * 支付成功后接收到刷新本页面命令,关闭页面
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            // Only the refresh action closes the page.
            if(intent.getAction().equals("intent_filter_string_after_pay_for_refresh")){  
            	back();
            }  
        }  
    }; 
    
	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in initView.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
}
