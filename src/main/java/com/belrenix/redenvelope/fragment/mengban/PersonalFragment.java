/*
 * Shows the user's "Me" menu in a pull-to-refresh list. Load message 1000 fetches user info with
 * the stored token. On success it caches the info in MainApplication and in the user field, fills
 * the adapter, and broadcasts it. Any failure opens login and clears the token. Loads start from a
 * pull (after 500 ms) or at once from login, quick-login or profile-edit broadcasts. The receiver
 * for these is registered in initView and unregistered in onDestroy. Row taps open feature screens
 * only while a token is stored.
 */
package com.belrenix.redenvelope.fragment.mengban;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.red.CollectRedListActivity;
import com.belrenix.redenvelope.activity.red.NoReceiveRedListActivity;
import com.belrenix.redenvelope.activity.red.SendRedRecordclassifyListActivity;
import com.belrenix.redenvelope.activity.usercenter.BalanceWithdrawalRecordActivity;
import com.belrenix.redenvelope.activity.usercenter.LoginActivity;
import com.belrenix.redenvelope.activity.usercenter.MyInviteCodeActivity;
import com.belrenix.redenvelope.activity.usercenter.SettingsActivity;
import com.belrenix.redenvelope.activity.usercenter.UserInfoActivity;
import com.belrenix.redenvelope.adapter.PersonalListAdapter;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.base.BaseFram;
import com.belrenix.redenvelope.component.ListView.XListView;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.entity.UserInfo;
import com.belrenix.redenvelope.manager.UserManager;
import com.belrenix.redenvelope.preference.Preferences;
import com.belrenix.redenvelope.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 我
 *
 */
public class PersonalFragment extends BaseFram implements XListView.IXListViewListener, PersonalListAdapter.IPersonalAdapterListener {

	private XListView mXlvPersonal = null;
	private PersonalListAdapter mAdapter = null;
	/**
	 * Null until the first successful load; the invite-code row depends on it.
	 */
	private UserInfo user;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_personal, container, false);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_after_login_success");
		filter.addAction("intent_filter_string_after_quick_login");
		filter.addAction("intent_filter_string_after_edit_user_info");
		getActivity().registerReceiver(mReceiver, filter);
		
		mXlvPersonal = (XListView) view.findViewById(R.id.xlv_personal_view);
		mXlvPersonal.setPullLoadEnable(true);
		mXlvPersonal.setCacheColorHint(0);
		mXlvPersonal.setXListViewListener(this);
		// This later call wins, so load-more stays off, matching the empty onLoadMore.
		mXlvPersonal.setPullLoadEnable(false);

		// Stops any refresh indicator and stamps the current time before the first load.
		onLoaded();
		
		return view;
	}

	@Override
	protected void initData() {
		mAdapter = new PersonalListAdapter(getActivity());
		mAdapter.setListener(this);
		mXlvPersonal.setAdapter(mAdapter);
		mXlvPersonal.startRefresh();
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId) {
		case 1000:
			try {
				// Pauses the loading thread one second; an interrupt is only logged, and the fetch
				// still runs.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			String token = new Preferences(getActivity()).getToken();
			// With an empty token no request is made and the blank Msg is returned, which refresh
			// then handles as the result.
			if (!StringUtil.isStringEmpty(token)) {
				msg = UserManager.user_get_info(token);
			}
			break;
		default:
			break;
		}
			
		return msg;
	}

	@Override
	public void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		case 1000:
			if (msg!=null && msg.isSuccess()) {
				if(msg.getData() != null){
					// Global cache read by the company-detail row, which passes it to
					// UserInfoActivity.
					MainApplication.instance.mUserInfo = (UserInfo)msg.getData();
					// Covers a result that arrives before initData has built the adapter.
					if (mAdapter == null) {
						mAdapter = new PersonalListAdapter(getActivity());
						mAdapter.setListener(this);
						mXlvPersonal.setAdapter(mAdapter);
					}
					user = (UserInfo) msg.getData();
					mAdapter.setData(user);
					mAdapter.notifyDataSetChanged();
					
					// Lets other screens update from the fresh user info without fetching it
					// themselves.
					Intent intent = new Intent("intent_filter_string_after_get_user_info_for_refresh");
					intent.putExtra("user_detail_info", (UserInfo) msg.getData());
					getActivity().sendBroadcast(intent);
				}
			}
			else {
				// A null or unsuccessful result opens login and clears the token, so every row tap
				// is ignored until a new token is stored.
				Intent loginIntent = new Intent(getActivity(),
						LoginActivity.class);
				startActivity(loginIntent);
				new Preferences(getActivity()).setToken("");
			}
			// Runs for success and failure alike, so the pull indicator always stops once a result
			// arrives.
			onLoaded();
			break;
		}
	}

	@Override
	public void onAdapterViewClick(View v) {
		Preferences pre = new Preferences(getActivity());
		
		String token = pre.getToken();
		// With no token every row tap is ignored, including the settings row.
		if (!StringUtil.isStringEmpty(token)) {
			switch (v.getId()) {
			case R.id.ital_company_detail:  //公司信息
				Intent intent = new Intent(v.getContext(),UserInfoActivity.class);
				// UserInfoActivity still opens when nothing is cached, just without the extra.
				if (MainApplication.instance.mUserInfo != null) {
					intent.putExtra("user_info_detail", MainApplication.instance.mUserInfo);
				}
				startActivity(intent);
				break;
			case R.id.ital_invite_code:  //邀请码
				Intent intent1 = new Intent(v.getContext(),MyInviteCodeActivity.class);
				// Before the first successful load this row does nothing.
				if (user == null) {
					break;
				}
				intent1.putExtra("message_extra", user.getInvitation_code());
				intent1.putExtra("message_extra2", user.getThumb_img_url());
				startActivity(intent1);
				break;
			case R.id.ital_balance: //余额
				Intent intent2 = new Intent(v.getContext(),BalanceWithdrawalRecordActivity.class);
				startActivity(intent2);
				break;
			case R.id.ital_send_red_record:  //发送红包记录
				Intent intent3 = new Intent(v.getContext(),SendRedRecordclassifyListActivity.class);
				startActivity(intent3);
				break;
			case R.id.ital_not_got_red:  //未领取的红包
				Intent intent4 = new Intent(v.getContext(),NoReceiveRedListActivity.class);
				startActivity(intent4);
				break;
			case R.id.ital_collect: //珍藏
				Intent intent5 = new Intent(v.getContext(),CollectRedListActivity.class);
				startActivity(intent5);
				break;
			case R.id.ital_setting: //设置
				Intent intent6 = new Intent(v.getContext(),SettingsActivity.class);
				startActivity(intent6);
				break;
			}
			
		}
	}
	@Override
	public void onDestroy() {
		// mReceiver is set at construction, so this always unregisters the receiver that initView
		// registered.
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	private void onLoaded() {
		mXlvPersonal.stopRefresh();
		mXlvPersonal.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String strDate = formatter.format(curDate);
		mXlvPersonal.setRefreshTime(strDate);
	}

	@Override
	public void onRefresh() {
		// mHandler is inherited; the load starts 500 ms after the pull.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				runLoadThread(1000, null);
			}
		}, 500);	
	}

	@Override
	public void onLoadMore() {}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() { 
        @Override 
        public void onReceive(Context context, Intent intent) { 
            String action = intent.getAction(); 
            // All three actions cause the same reload as a pull, without the 500 ms delay.
            if(action.equals("intent_filter_string_after_login_success") || action.equals("intent_filter_string_after_quick_login") || 
            		action.equals("intent_filter_string_after_edit_user_info")) { 
            	
            	runLoadThread(1000, null);
            } 
        } 
    }; 

}
