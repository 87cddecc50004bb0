/*
 * Shows the signed-in user's wallet as a list: loadData(1000) fetches the wallet amounts with the
 * stored token, and refresh turns that result into nine rows for PersonalWalletAdapter. Pulling
 * the list down, or receiving the "intent_filter_string_after_withdrawal" broadcast, runs the same
 * load again after a 500 ms delay. Tapping a category row opens UserBalanceDetailListActivity with
 * a key naming that category. The recharge and withdraw buttons inside the rows hand mDetail and
 * the three rate lists from the latest successful refresh to their screens.
 */
package com.belrenix.redenvelope.activity.usercenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.adapter.PersonalWalletAdapter;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.component.ListView.XListView;
import com.belrenix.redenvelope.entity.BalanceUserDetail;
import com.belrenix.redenvelope.entity.BaseEntity;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.manager.UserManager;
import com.belrenix.redenvelope.preference.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// 个人钱包
public class PersonalWalletActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView navTxtLeft = null;
	private TextView navTxtTitle = null;
	
	/**
	 * Created in initData and kept afterwards; refresh only builds a new one if it is still null.
	 */
	private PersonalWalletAdapter mAdapter = null;
	private XListView mXlvWithdrawalRecord = null;
	private List<BaseEntity> mList = null;
	/**
	 * The three rate lists and mDetail come from the last successful refresh and are passed on by
	 * AdapterClickListener.
	 */
	private ArrayList<BaseEntity> mRateBankList;
	private ArrayList<BaseEntity> mRateZhifubaoList;
	private ArrayList<BaseEntity> mRateRechargeList;
	private BalanceUserDetail mDetail;
	/** listview item 的点击事件 */
	private AdapterClickListener mlistener;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_personal_wallet);
		
		// Registered here and unregistered in onDestroy, so a withdrawal finished elsewhere
		// reloads this screen while it exists.
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_after_withdrawal");
		registerReceiver(mReceiver, filter);
		
		navTxtTitle = (TextView) findViewById(R.id.nav_txt_title);
		navTxtTitle.setText("钱包");
		
		navTxtLeft = (TextView) findViewById(R.id.nav_img_back);
		navTxtLeft.setOnClickListener(this);
		
		RelativeLayout mView = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
		mView.setOnClickListener(this);
		
		mXlvWithdrawalRecord = (XListView) findViewById(R.id.xlv_withdrawal_record);
		mXlvWithdrawalRecord.setPullLoadEnable(false);
		mXlvWithdrawalRecord.setCacheColorHint(0);
		mXlvWithdrawalRecord.setXListViewListener(this);
		mXlvWithdrawalRecord.setOnItemClickListener(this);
		// Stops any refresh indicator and stamps the current time before any data has been loaded.
		onLoaded();
	}

	@Override
	protected void initData() {
		mList = new ArrayList<BaseEntity>();

		mlistener = new AdapterClickListener();
		mAdapter = new PersonalWalletAdapter(this, mList, mlistener);
		mXlvWithdrawalRecord.setAdapter(mAdapter);
		
		// Starts the visible refresh; onRefresh is what actually schedules the load for status
		// 1000.
		mXlvWithdrawalRecord.startRefresh();
	}

	@Override
	protected Object loadData(int status, Object params) {
		// For any status other than 1000 an empty Msg is returned rather than null.
		Msg msg = new Msg();
		switch (status) {
		case 1000:
			Preferences pre = new Preferences(this);
			String token = pre.getToken();
			msg = UserManager.user_amount(token);
			break;
		}
		return msg;
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void refresh(int status, Object params) {
		Msg msg = (Msg) params;
		switch (status) {
		case 1000:
			// On any failure, or when the data is null, the old rows stay and only onLoaded runs,
			// so the refresh indicator still stops.
			if (msg != null && msg.isSuccess() && msg.getData() != null) {
				// The server result is read by position: 0 is the balance string, 1 a second
				// amount string, 2 the BalanceUserDetail, and 3 to 5 the bank, Zhifubao and
				// recharge rate lists.
				Object[] valueArray = (Object[]) msg.getData();
				String accountBalanceMoney = (String)valueArray[0];
				String accountDeadMoney = (String)valueArray[1];
				List<BaseEntity> list = new ArrayList<BaseEntity>();
				mDetail = (BalanceUserDetail) valueArray[2];
				mRateBankList= (ArrayList<BaseEntity>) valueArray[3];
				mRateZhifubaoList = (ArrayList<BaseEntity>) valueArray[4];
				mRateRechargeList = (ArrayList<BaseEntity>) valueArray[5];
				
				// Row 0 is a header: the balance goes in price and valueArray[1] is carried in the
				// time field for the adapter to show.
				BaseEntity bean = new BaseEntity();
				bean.setPrice(accountBalanceMoney);
				bean.setTime(accountDeadMoney);
				list.add(bean);
				
				
				BaseEntity bean2 = new BaseEntity();
				bean2.setName("领红包收入");
				bean2.setPrice(mDetail.getOpenhb_amount());
				
				BaseEntity bean3 = new BaseEntity();
				bean3.setName("发红包支出");
				bean3.setPrice(mDetail.getSendhb_amount());
				
				BaseEntity bean4 = new BaseEntity();
				bean4.setName("转发收益");
				bean4.setPrice(mDetail.getForward_amount());
				
				BaseEntity bean5 = new BaseEntity();
				bean5.setName("已提现");
				bean5.setPrice(mDetail.getCash_amount());
				
				BaseEntity bean6 = new BaseEntity();
				bean6.setName("已充话费");
				bean6.setPrice(mDetail.getCz_amount());
				
				BaseEntity bean7 = new BaseEntity();
				bean7.setName("奖励金额");
				bean7.setPrice(mDetail.getReward_amount());
				
				BaseEntity bean8 = new BaseEntity();
				bean8.setName("提成收益");
				bean8.setPrice(mDetail.getCommission_amount());
				
				BaseEntity bean9 = new BaseEntity();
				bean9.setName("其他");
				bean9.setPrice(mDetail.getOther_amount());
				
				// Rows 1 to 8 are added in the same order that onItemClick maps ids 1 to 8 to
				// detail keys, so changing one order means changing the other.
				list.add(bean2);
				list.add(bean3);
				list.add(bean4);
				list.add(bean5);
				list.add(bean6);
				list.add(bean7);
				list.add(bean8);
				list.add(bean9);
				mList = list;
				
				
				if (mAdapter == null) {
					mAdapter = new PersonalWalletAdapter(this, mList, mlistener);
					mXlvWithdrawalRecord.setAdapter(mAdapter);
				}
				mAdapter.setDataList(mList, mDetail);
				mAdapter.notifyDataSetChanged();
			}
			// Runs for success and failure alike so the list never stays in refreshing state.
			onLoaded();
			break;
			
		}
	}
	
	/**
	 * 加载完成
	 */
	private void onLoaded() {
		mXlvWithdrawalRecord.stopRefresh();
		mXlvWithdrawalRecord.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String strDate = formatter.format(curDate);
		mXlvWithdrawalRecord.setRefreshTime(strDate);
	}

	@Override
	public void onRefresh() {
		// The 500 ms delay lets the pull-down animation show before the load starts.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				runLoadThread(1000, null);
			}
		}, 500L);
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_nav_img_back:
		case R.id.nav_img_back:
			back();
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(PersonalWalletActivity.this, UserBalanceDetailListActivity.class);
		// Switches on the row id: id 0 is the balance header and opens nothing, ids 1 to 8 set the
		// matching detail key, and any other id opens the detail screen with no key.
		switch ((int) id) {
		case 0:
			return;
		case 1:
			intent.putExtra("message_extra", "openhb_amount");
			break;
		case 2:
			intent.putExtra("message_extra", "sendhb_amount");
			break;
		case 3:
			intent.putExtra("message_extra", "forward_amount");
			break;
		case 4:
			intent.putExtra("message_extra", "cash_amount");
			break;
		case 5:
			intent.putExtra("message_extra", "cz_amount");
			break;
		case 6:
			intent.putExtra("message_extra", "reward_amount");
			break;
		case 7:
			intent.putExtra("message_extra", "commission_amount");
			break;
		case 8:
			intent.putExtra("message_extra", "other_amount");
			break;
			
		default:
			break;
		}
		startActivity(intent);
		

	}
	
	/** 广播接收者 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the withdrawal action is registered, but the action is still checked before
            // reloading.
            if (intent.getAction().equals("intent_filter_string_after_withdrawal")) {
            	onRefresh();
            }
        }
	};
	/**
	 * listview item 点击监听
	 */
	public class AdapterClickListener implements android.view.View.OnClickListener {
		
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
				case R.id.btn_recharge: // 充值
					Intent intentRecharge = new Intent(PersonalWalletActivity.this,
							RechargeActivity.class);
					intentRecharge.putExtra("message_extra", mDetail.getEnable_unionpay());
					startActivity(intentRecharge);
					break;
					
				case R.id.btn_withdraw_cash: // 提现
					Intent intent = new Intent(PersonalWalletActivity.this,
							WithdrawCashActivity.class);
					intent.putExtra("message_extra", mRateZhifubaoList);
					intent.putExtra("message_extra2", mRateBankList);
					intent.putExtra("message_extra3", mRateRechargeList);
					intent.putExtra("message_extra4", mDetail.getAmount());
					startActivity(intent);
					break;
					
				default:
					break;
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy pairs with the registerReceiver call in initView.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

}
