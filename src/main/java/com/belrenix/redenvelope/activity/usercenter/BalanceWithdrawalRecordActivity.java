/*
 * Shows the user's balance screen as a pull-to-refresh list: a top row with the balance and the
 * dead-money value, then five category rows whose taps open UserBalanceDetailListActivity for that
 * category. Each refresh goes through onRefresh, which waits 500 ms, resets mPageIndex to 1 and
 * runs load task 1000. loadData then fetches the amounts with the stored token, and refresh turns
 * the returned array into rows and rate lists for the adapter. A broadcast with the withdrawal
 * action triggers the same refresh; initView registers it and onDestroy unregisters it.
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
import com.belrenix.redenvelope.adapter.WithDrawalRecordListAdapter;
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

/**
 * 提现记录
 */
public class BalanceWithdrawalRecordActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, XListView.IXListViewListener {

    /** 返回按钮 */
    private TextView navTxtLeft = null;
    /** title */
    private TextView navTxtTitle = null;
    /** adapter */
    private WithDrawalRecordListAdapter mAdapter = null;
    /** ListView */
    private XListView mXlvWithdrawalRecord = null;
    /**
     * Rows handed to the adapter; a first-page load replaces it with a new six-row list.
     */
    private List<BaseEntity> mList = null;
    /** 提现页数  */
    private int mPageIndex = 1;
    /** 提现总页数  */
    private int mPageCount = 0;
    /** 是否是银联  */
    private boolean mEnable_unionpay;

    /**
     * initialize view
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_balance_withdrawal);
        // The receiver is registered before the list is built, so a withdrawal broadcast sent
        // while this screen exists triggers onRefresh; the matching unregister is in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_filter_string_after_withdrawal");
        registerReceiver(mReceiver, filter);
        navTxtTitle = (TextView) findViewById(R.id.nav_txt_title);
        navTxtTitle.setText("余额");
        navTxtLeft = (TextView) findViewById(R.id.nav_img_back);
        navTxtLeft.setOnClickListener(this);
        RelativeLayout mTxtdlBack = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
        mTxtdlBack.setOnClickListener(this);
        mXlvWithdrawalRecord = (XListView) findViewById(R.id.xlv_withdrawal_record);
        // Pull-up paging is turned off, so the data reloads only through pull-down refresh and the
        // broadcast.
        mXlvWithdrawalRecord.setPullLoadEnable(false);
        mXlvWithdrawalRecord.setCacheColorHint(0);
        mXlvWithdrawalRecord.setXListViewListener(this);
        mXlvWithdrawalRecord.setOnItemClickListener(this);
        // Clears both loading states and stamps a refresh time before any data has arrived.
        onLoaded();
    }

    /**
     * initialize data
     */
    @Override
    protected void initData() {
        // Starts with an empty list so the adapter has something to bind before the first
        // response; startRefresh then begins the first load.
        mList = new ArrayList<BaseEntity>();
        mAdapter = new WithDrawalRecordListAdapter(this, mList);
        mXlvWithdrawalRecord.setAdapter(mAdapter);
        mXlvWithdrawalRecord.startRefresh();
    }

    @Override
    protected Object loadData(int what, Object obj) {
        // Task 1000 is the only one handled; any other code returns the empty Msg created here,
        // while 1000 replaces it with the result of UserManager.user_amount called with the saved
        // token.
        Msg msg = new Msg();
        switch (what) {
            case 1000: //获取金额信息
                String token = new Preferences(this).getToken();
                msg = UserManager.user_amount(token);
                break;
        }
        return msg;
    }

    @Override
    protected void refresh(int what, Object obj) {
        Msg msg = (Msg) obj;
        switch (what) {
            case 1000://获取金额信息
                // Expects the data to be an Object[] of six entries: balance string, dead-money
                // string, BalanceUserDetail, then the bank, Zhifubao and recharge rate lists; a
                // failed or empty response skips straight to onLoaded.
                if (msg != null && msg.isSuccess() && msg.getData() != null) {
                    Object[] valueArray = (Object[]) msg.getData();
                    String accountBalanceMoney = (String) valueArray[0];
                    String accountDeadMoney = (String) valueArray[1];
                    List<BaseEntity> list = new ArrayList<BaseEntity>();
                    BalanceUserDetail detail = (BalanceUserDetail) valueArray[2];
                    mEnable_unionpay = detail.getEnable_unionpay();
                    List<BaseEntity> rateBankList = (List<BaseEntity>) valueArray[3];
                    List<BaseEntity> rateZhifubaoList = (List<BaseEntity>) valueArray[4];
                    List<BaseEntity> rateRechargeList = (List<BaseEntity>) valueArray[5];
                    // Page 1 rebuilds the whole list: row 0 carries the balance as its price and
                    // the dead-money value in its time field, and rows 1 to 5 are named categories
                    // whose amounts come from detail.
                    if (mPageIndex == 1) {
                        BaseEntity balance = new BaseEntity();
                        balance.setPrice(accountBalanceMoney);
                        balance.setTime(accountDeadMoney);
                        list.add(balance);

                        BaseEntity balance2 = new BaseEntity();
                        balance2.setName("领红包收入");
                        balance2.setPrice(detail.getOpenhb_amount());

                        BaseEntity balance3 = new BaseEntity();
                        balance3.setName("发红包支出");
                        balance3.setPrice(detail.getSendhb_amount());

                        BaseEntity balance4 = new BaseEntity();
                        balance4.setName("已提现");
                        balance4.setPrice(detail.getCash_amount());

                        BaseEntity balance5 = new BaseEntity();
                        balance5.setName("已充话费");
                        balance5.setPrice(detail.getCz_amount());

                        BaseEntity balance6 = new BaseEntity();
                        balance6.setName("其他");
                        balance6.setPrice(detail.getOther_amount());

                        list.add(balance2);
                        list.add(balance3);
                        list.add(balance4);
                        list.add(balance5);
                        list.add(balance6);

                        mList = list;
                        // Guards against refresh running before initData has created the adapter.
                        if (mAdapter == null) {
                            mAdapter = new WithDrawalRecordListAdapter(this, mList);
                            mXlvWithdrawalRecord.setAdapter(mAdapter);
                        }
                        mAdapter.setDataList(mList, rateBankList, rateZhifubaoList, rateRechargeList, mEnable_unionpay);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // For later pages the local list is still empty here, so only the rate
                        // lists and the union-pay flag reach the adapter and the rows stay as they
                        // were.
                        mList.addAll(list);
                        mAdapter.setDataList(mList, rateBankList, rateZhifubaoList, rateRechargeList, mEnable_unionpay);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Runs on success and failure alike, so the pull-down indicator stops once any
                // response for task 1000 is handled.
                onLoaded();
                break;
        }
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

    private void onLoaded() {
        mXlvWithdrawalRecord.stopRefresh();
        mXlvWithdrawalRecord.stopLoadMore();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String strDate = formatter.format(curDate);
        mXlvWithdrawalRecord.setRefreshTime(strDate);
    }

    @Override
    public void onRefresh() {
        // Delays the load by 500 ms on mHandler; mPageIndex goes back to 1 so refresh takes the
        // full-rebuild branch.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPageIndex = 1;
                runLoadThread(1000, null);
            }
        }, 500);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Loads another page only while mPageIndex is below mPageCount; with both at their
                // starting values (1 and 0) it just stops the indicators.
                if (mPageIndex < mPageCount) {
                    mPageIndex++;
                    runLoadThread(1000, null);
                } else {
                    onLoaded();
                }
            }
        }, 500);
    }

    /**
     * 明细
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent it = new Intent(this, UserBalanceDetailListActivity.class);
        // Switches on the row id: id 0, the balance row, opens nothing; ids 1 to 5 pass the key of
        // the matching amount field; any other id still starts the detail screen, just without an
        // extra.
        switch ((int) id) {
            case 0:
                return;
            case 1:
                it.putExtra("message_extra", "openhb_amount");
                break;
            case 2:
                it.putExtra("message_extra", "sendhb_amount");
                break;
            case 3:
                it.putExtra("message_extra", "cash_amount");
                break;
            case 4:
                it.putExtra("message_extra", "cz_amount");
                break;
            case 5:
                it.putExtra("message_extra", "other_amount");
                break;

        }
        startActivity(it);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in initView before the base class tears the activity
        // down.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    /** 提现后刷新余额 */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter only admits the withdrawal action, and reusing onRefresh gives the reload
            // the same 500 ms delay and page reset as a manual pull.
            if (intent.getAction().equals("intent_filter_string_after_withdrawal")) {
                onRefresh();
            }
        }
    };
}
