/*
 * Lists red envelopes the user has not yet received and lets the user open one. Pull-to-refresh
 * and a broadcast sent after an envelope is opened both go through onRefresh, which reloads page 1
 * with id 1000. Tapping a row runs id 1012: loadData grabs that envelope with the stored token and
 * attaches the RedDetail to the result. refresh then picks a detail screen from the item's type
 * fields and starts it. The receiver registered in initView is unregistered in onDestroy.
 */
package com.belrenix.redenvelope.activity.red;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.adapter.RedEnvelopeListAdapter;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.component.ListView.XListView;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.entity.RedDetail;
import com.belrenix.redenvelope.manager.RedManager;
import com.belrenix.redenvelope.preference.Preferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 未领取的红包列表
 */
public class NoReceiveRedListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private XListView mXlvNoReceiveRed = null;
	private RedEnvelopeListAdapter mAdapter = null;
	private List<RedDetail> mList = null;
	/**
	 * Passed unchanged to each RedEnvelopeListAdapter this class builds.
	 */
	private String mType = "0";
	private int mPageIndex = 1;
	private int mPageCount = 0;
	

	/**
	 * Any broadcast with this action reloads the list from page 1, so it reflects an envelope
	 * opened on another screen.
	 */
	private BroadcastReceiver mReceiver =new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("intent_filter_string_after_open_red")){
				onRefresh();
			}
		}
    };
	@Override
	protected void initView() {
		setContentView(R.layout.activity_no_receive_red_list);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("intent_filter_string_after_open_red");
		// Registered during initView and paired with the unregisterReceiver call in onDestroy.
		registerReceiver(mReceiver, mFilter);
		TextView tvTitle = (TextView) findViewById(R.id.nav_txt_title);
		tvTitle.setText("未领取红包");
		TextView navTxtLeft = (TextView) findViewById(R.id.nav_img_back);
		navTxtLeft.setOnClickListener(this);
		RelativeLayout rlNavBack = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
		rlNavBack.setOnClickListener(this);
		
		mXlvNoReceiveRed = (XListView) findViewById(R.id.xlv_no_receive_red_list);
		mXlvNoReceiveRed.setPullLoadEnable(true);
		mXlvNoReceiveRed.setCacheColorHint(0);
		mXlvNoReceiveRed.setXListViewListener(this);
		mXlvNoReceiveRed.hideFoooterView();
		mXlvNoReceiveRed.setOnItemClickListener(this);
		onLoaded();
	}
	
	@Override
	protected void initData() {
		mAdapter = new RedEnvelopeListAdapter(this,mType);
		mXlvNoReceiveRed.setAdapter(mAdapter);
		mXlvNoReceiveRed.startRefresh();
	}
	
	@Override
	protected Object loadData(int messageId, Object params) {
		// Starts as an empty Msg rather than null, so for 1012 with no usable item the caller
		// receives that empty object.
		Msg data = new Msg();
		Preferences prefs  = new Preferences(this);
		String myToken = prefs.getToken();
		switch (messageId) {
		case 1000:
			data = RedManager.user_unreceive(myToken);
			break;
		case 1012:
			if(params != null){
				// params is the row id boxed in onItemClick, used here as the adapter index.
				int position = ((Integer)params).intValue();
				// An item that is not a RedDetail is skipped, so no grab request is sent for it.
				if(mAdapter.getItem(position) instanceof RedDetail){
					RedDetail redItem = (RedDetail)mAdapter.getItem(position);
					String redId = redItem.getId();
					data = RedManager.hb_grab(myToken,redId);
					if(data != null){
						// Replacing the response payload with the tapped item lets refresh route
						// on the item's type without a second lookup.
						data.setData(redItem);
					}
				}
			}
			break;	
		default:
			break;
		}

		return data;
	}

	@Override
	public void refresh(int messageId, Object params) {
		Msg data = (Msg) params;
		switch (messageId) {
		case 1000:
			if(data != null && data.isSuccess()){
				List<RedDetail> list = (List<RedDetail>)data.getData();
				if(mPageIndex == 1){
					mList = list;
					if(mAdapter == null){
						mAdapter = new RedEnvelopeListAdapter(this,mType);
						mXlvNoReceiveRed.setAdapter(mAdapter);
					}
					mAdapter.setDataList(mList);
					mAdapter.notifyDataSetChanged();
				}else{
					mList.addAll(list);
					mAdapter.setDataList(mList);
					mAdapter.notifyDataSetChanged();
				}
			}
			onLoaded();
			
			break;
		case 1012:
			// Navigation needs only a non-null Msg with the item attached; isSuccess is not
			// consulted in this branch.
			if(data != null && data.getData() != null){
				RedDetail redItem = (RedDetail)data.getData();
				// The title is checked before the type, so an item with this title and type "5"
				// still opens the web detail screen. Every branch passes the item's id under
				// "red_envelope_detail_id".
				if("链接".equals(redItem.getType_title())){
					Intent intentDetail = new Intent(this,GetRedEnvelopeDetailWebActivity.class);
					intentDetail.putExtra("red_envelope_detail_id", redItem.getId());
					startActivity(intentDetail);	
				}else if("5".equals(redItem.getType())){
					Intent intentDetail = new Intent(this,RedEnvelopeDetailRepeatActivity.class);
					intentDetail.putExtra("red_envelope_detail_id", redItem.getId());
					startActivity(intentDetail);
				}else{
					Intent intentDetail = new Intent(this,GetRedEnvelopeDetailActivity.class);
					intentDetail.putExtra("red_envelope_detail_id", redItem.getId());
					startActivity(intentDetail);	
				}
				
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast boxes the row id to an Integer, which loadData reads back as the adapter index.
		runLoadThread(1012, (int)id);
	}
	
	private void onLoaded() {
		mXlvNoReceiveRed.stopRefresh();
		mXlvNoReceiveRed.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String strDate = formatter.format(curDate);
		mXlvNoReceiveRed.setRefreshTime(strDate);
	}

	@Override
	public void onRefresh() {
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
				// Same paging rule as the record list: with mPageIndex 1 and mPageCount 0 nothing
				// is fetched and only the spinners stop.
				if(mPageIndex < mPageCount){
					mPageIndex += 1;
					runLoadThread(1000, null);
				}else{
					onLoaded();
				}
			}
		}, 500);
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
	@Override
	protected void onDestroy() {
		if(mReceiver!=null){
			unregisterReceiver(mReceiver);
		}
		// The adapter built in initData must exist at this point, so this relies on initData
		// having run.
		mAdapter.closeViewPagerHandler();
		
		super.onDestroy();
	}
}
