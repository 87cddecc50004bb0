/*
 * Shows the signed-in user's grab records in a pull-to-refresh list. initView wires the navigation
 * bar and the XListView, and initData then attaches the adapter and calls startRefresh. onRefresh
 * posts a delayed request with id 1000. loadData fetches the records with the stored token, and
 * refresh fills or extends the adapter before onLoaded stops the spinners. mPageIndex decides
 * whether a response replaces the list or is appended to it.
 */
package com.belrenix.redenvelope.activity.red;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.adapter.GetRedRecordListAdapter;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.component.ListView.XListView;
import com.belrenix.redenvelope.entity.BaseEntity;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.manager.RedManager;
import com.belrenix.redenvelope.preference.Preferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 用户抢红包记录列表
 */
public class GetRedRecordListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private XListView mXlvGetRedRecord = null;
	private GetRedRecordListAdapter mAdapter = null;
	private List<BaseEntity> mList = null;
	/**
	 * Current page, reset to 1 on every pull-to-refresh; a response for page 1 replaces mList, and
	 * any later page is appended to it.
	 */
	private int mPageIndex = 1;
	/**
	 * Upper bound checked by onLoadMore: a further page is requested only while mPageIndex is
	 * below this value.
	 */
	private int mPageCount = 0;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_get_red_record_list);
		TextView tvTitle = (TextView) findViewById(R.id.nav_txt_title);
		tvTitle.setText("抢红包记录");
		TextView navTxtLeft = (TextView) findViewById(R.id.nav_img_back);
		navTxtLeft.setOnClickListener(this);
		RelativeLayout rlNavBack = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
		rlNavBack.setOnClickListener(this);
		
		mXlvGetRedRecord = (XListView) findViewById(R.id.xlv_get_red_record);
		mXlvGetRedRecord.setPullLoadEnable(true);
		mXlvGetRedRecord.setCacheColorHint(0);
		mXlvGetRedRecord.setXListViewListener(this);
		mXlvGetRedRecord.hideFoooterView();
		mXlvGetRedRecord.setOnItemClickListener(this);
		// Calling onLoaded here stamps the header with the current time and clears any spinner
		// before the first load has run.
		onLoaded();
	}
	
	@Override
	protected void initData() {
		mAdapter = new GetRedRecordListAdapter(this);
		mXlvGetRedRecord.setAdapter(mAdapter);
		// initData depends on initView having already assigned mXlvGetRedRecord, so initView must
		// run first.
		mXlvGetRedRecord.startRefresh();
	}
	
	@Override
	protected Object loadData(int messageId, Object params) {
		Msg data = null;
		switch (messageId) {
		case 1000:
			Preferences prefs  = new Preferences(this);
			String myToken = prefs.getToken();
			data = RedManager.user_grab(myToken);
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
			// A null or unsuccessful Msg leaves the list untouched, but onLoaded below still runs
			// so the header and footer stop spinning.
			if(data != null && data.isSuccess()){
				List<BaseEntity> list = (List<BaseEntity>)data.getData();
				if(mPageIndex == 1){
					mList = list;
					// Covers a refresh that arrives before initData has built the adapter.
					if(mAdapter == null){
						mAdapter = new GetRedRecordListAdapter(this);
						mXlvGetRedRecord.setAdapter(mAdapter);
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
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	
	private void onLoaded() {
		mXlvGetRedRecord.stopRefresh();
		mXlvGetRedRecord.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String strDate = formatter.format(curDate);
		mXlvGetRedRecord.setRefreshTime(strDate);
	}

	@Override
	public void onRefresh() {
		// After a 500 ms delay the page is reset to 1 and load 1000 is started.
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
				// At the starting values 1 and 0, 1 is not below 0, so the else branch runs and
				// only the spinners stop.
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

}
