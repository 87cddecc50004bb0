/*
 * Lets the user pick a mobile top-up amount for a phone number. The amount list is not fetched:
 * loading message 1000 reads the BaseEntity list passed in the intent under rate_list_info (an
 * empty list if absent), and refresh shows it through RechargeMoneyListAdapter. Tapping a row
 * checks the phone field and opens MobileRechargeConfirmActivity with the chosen option. The
 * screen closes itself when an intent_filter_string_after_withdrawal broadcast arrives.
 */
package com.belrenix.redenvelope.activity.usercenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.adapter.RechargeMoneyListAdapter;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.component.ListView.XListView;
import com.belrenix.redenvelope.entity.BaseEntity;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.preference.Preferences;
import com.belrenix.redenvelope.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 功 能： 手机话费充值
 */
public class MobileRechargeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
	XListView.IXListViewListener{

	private TextView navTxtLeft = null;
	private TextView navTxtTitle = null;
	
	private EditText et_phone = null;
	
	private RechargeMoneyListAdapter mAdapter = null;
	private XListView mXlvRechargeMoney = null;
	private List<BaseEntity> mList = null;
	/**
	 * Paging fields; mPageCount is never assigned here and stays 0, so onLoadMore loads no further
	 * pages.
	 */
	private int mPageIndex = 1;
	private int mPageCount = 0;

	/**
	 * Closes this screen on the intent_filter_string_after_withdrawal broadcast; it is registered
	 * in initView and unregistered in onDestroy.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("intent_filter_string_after_withdrawal")){
				back();
			}
		}
	};
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_mobile_recharge);
		
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("intent_filter_string_after_withdrawal");
		registerReceiver(mReceiver, mFilter);
		
		navTxtTitle = (TextView) findViewById(R.id.nav_txt_title);
		navTxtTitle.setText("手机话费充值");
		
		navTxtLeft = (TextView) findViewById(R.id.nav_img_back);
		navTxtLeft.setOnClickListener(this);
		RelativeLayout rlNavBack = (RelativeLayout)findViewById(R.id.rl_nav_img_back);
		rlNavBack.setOnClickListener(this);
		et_phone = (EditText) findViewById(R.id.et_phone);

		mXlvRechargeMoney = (XListView) findViewById(R.id.xlv_recharge_money);
		// Both pull-to-refresh and load-more gestures are disabled.
		mXlvRechargeMoney.setPullRefreshEnable(false);
		mXlvRechargeMoney.setPullLoadEnable(false);
		mXlvRechargeMoney.setCacheColorHint(0);
		mXlvRechargeMoney.setXListViewListener(this);
		mXlvRechargeMoney.setOnItemClickListener(this);
		// Sets an initial refresh time and stops the indicators before any data is loaded.
		this.onLoaded();
	}

	@Override
	protected void initData() {
		mList = new ArrayList<BaseEntity>();
		mAdapter = new RechargeMoneyListAdapter(this, mList);
		mXlvRechargeMoney.setAdapter(mAdapter);
		mXlvRechargeMoney.startRefresh();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		new Preferences(this).getToken();
		switch (messageId) {
		case 1000:
			Intent intent = this.getIntent();
			List<BaseEntity> rateList = null;
			if(intent!=null){
				// Unchecked cast that expects an ArrayList of BaseEntity; a missing extra falls
				// back to an empty list, so this message always reports success.
				rateList = (ArrayList<BaseEntity>)intent.getSerializableExtra("rate_list_info");
			}
			if(rateList == null){
				rateList = new ArrayList<BaseEntity>();
			}
			msg.setSuccess(true);
			msg.setData(rateList);
			break;
		default:
			break;
		}
		return msg;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		case 1000:
			if (msg != null && msg.isSuccess()){
				List<BaseEntity> list = (List<BaseEntity>) msg.getData();
				// Page 1 replaces mList with the loaded list itself; later pages append to it
				// instead.
				if (mPageIndex == 1){
					mList = list;
					if (mAdapter == null){
						mAdapter = new RechargeMoneyListAdapter(this, mList);
						mXlvRechargeMoney.setAdapter(mAdapter);
					}
					mAdapter.setDataList(mList);
					mAdapter.notifyDataSetChanged();
				}else{
					mList.addAll(list);
					mAdapter.setDataList(mList);
					mAdapter.notifyDataSetChanged();
				}
				// The indicators are stopped only inside the success branch; for message 1000
				// loadData always reports success.
				this.onLoaded();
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
		default:
			break;
		}
	}
	
	private void onLoaded(){
		mXlvRechargeMoney.stopRefresh();
		mXlvRechargeMoney.stopLoadMore();
		// Shows the current local time as the list's last refresh time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String strDate = formatter.format(curDate);
		mXlvRechargeMoney.setRefreshTime(strDate);
	}
	
	@Override
	public void onRefresh(){
		// Waits 500 ms, resets to the first page and reloads message 1000.
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run(){
				mPageIndex = 1;
				runLoadThread(1000,null);
			}
		}, 500);
	}

	@Override
	public void onLoadMore(){
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run(){
				if (mPageIndex < mPageCount){
					mPageIndex++;
					runLoadThread(1000,null);
				}else{
					onLoaded();
				}
			}
		}, 500);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		String phone = et_phone.getText().toString();
		if(StringUtil.isStringEmpty(phone)){
			Toast.makeText(MobileRechargeActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		}else{
			// A number is accepted only if it starts with 1 and has exactly 11 characters. For
			// example, 13800000000 passes, while 1380000000 (10 characters) and 23800000000 fail.
			// Other characters are not checked.
			if(!phone.startsWith("1") || phone.length()!=11){
				Toast.makeText(MobileRechargeActivity.this, "手机号码格式不正确！", Toast.LENGTH_SHORT).show();
			}else{
				// The row id arg3, not the view position arg2, is used to index mList.
				int position = (int) arg3;
				BaseEntity entity = mList.get(position);
				// The confirm screen gets a String array in this order: option id, phone, option
				// name, option price.
				String[] moneyInfo = new String[]{entity.getId(),phone,entity.getName(),entity.getPrice()};
				Intent intent = new Intent(this, MobileRechargeConfirmActivity.class);
				intent.putExtra("recharge_money_info", moneyInfo);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if(mReceiver!=null){
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
}
