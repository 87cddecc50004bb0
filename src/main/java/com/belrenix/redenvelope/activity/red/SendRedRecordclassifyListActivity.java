/*
 * Shows the user's ad records as six category rows, each with a count, fetched in one
 * RedManager.user_hongbao request. initData starts load id 1000, and loadData fetches the counts
 * with the stored token. refresh turns the result into rows through installData and then sets a
 * new adapter. Tapping a category opens SendRedRecordListActivity with that category's key.
 * Pull-to-refresh repeats the same request, and load-more is disabled.
 */
package com.belrenix.redenvelope.activity.red;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.adapter.SendRedRecordclassifyListAdapter;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.component.ListView.XListView;
import com.belrenix.redenvelope.entity.BaseEntity;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.entity.RedRecordClassify;
import com.belrenix.redenvelope.manager.RedManager;
import com.belrenix.redenvelope.preference.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 我的红包分类
 */
public class SendRedRecordclassifyListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private SendRedRecordclassifyListAdapter mAdapter;
	private ArrayList<BaseEntity> mList = new ArrayList<BaseEntity>();
	private XListView mXlvClassifyRecord;

	@Override
	protected void initView() {
		
		setContentView(R.layout.activity_send_redrecord_classify_list);
		// 初始化标题
		initTitle();
		mXlvClassifyRecord = (XListView) findViewById(R.id.xlv_classify_record);
		// Load-more is turned off, so the empty onLoadMore never has work to do.
		mXlvClassifyRecord.setPullLoadEnable(false);
		mXlvClassifyRecord.setCacheColorHint(0);
		mXlvClassifyRecord.setOnItemClickListener(this);
		mXlvClassifyRecord.setXListViewListener(this);
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {

		TextView navBack = (TextView) findViewById(R.id.nav_img_back);
		navBack.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.rl_nav_img_back)).setOnClickListener(this);
		((TextView) findViewById(R.id.nav_txt_title)).setText("发广告记录");
	}

	@Override
	protected void initData() {
		runLoadThread(1000, null);
	}

	@Override
	protected Object loadData(int messageId, Object params) {

		Msg msg = new Msg();
		switch (messageId) {
		case 1000:
			String token = new Preferences(this).getToken();
			msg = RedManager.user_hongbao(token);
			break;
		}

		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		case 1000:
			// On failure or missing data the previous rows and adapter stay, but onLoaded below
			// still stops the refresh indicator.
			if (msg != null && msg.isSuccess() && msg.getData() != null) {

				RedRecordClassify red = (RedRecordClassify) msg.getData();
				installData(red);
				mAdapter = new SendRedRecordclassifyListAdapter(this, mList);
				mXlvClassifyRecord.setAdapter(mAdapter);
			}

			// 刷新数据
			onLoaded();
			break;
		}
	}

	/**
	 * Clears mList first so that repeated refreshes do not duplicate rows. Each count is stored in
	 * the price field, and the order of insertion fixes which row maps to which key in
	 * onItemClick.
	 */
	private void installData(RedRecordClassify red) {

		mList.clear();
		BaseEntity entity1 = new BaseEntity();
		entity1.setName("未支付");
		entity1.setPrice(red.getDzf_count());
		mList.add(entity1);

		BaseEntity entity2 = new BaseEntity();
		entity2.setName("审核中");
		entity2.setPrice(red.getShz_count());
		mList.add(entity2);
		
		BaseEntity entity3 = new BaseEntity();
		entity3.setName("已发布");
		entity3.setPrice(red.getYfb_count());
		mList.add(entity3);
		
		BaseEntity entity4 = new BaseEntity();
		entity4.setName("未通过");
		entity4.setPrice(red.getWtg_count());
		mList.add(entity4);
		
		BaseEntity entity5 = new BaseEntity();
		entity5.setName("已抢完");
		entity5.setPrice(red.getYqw_count());
		mList.add(entity5);
		
		BaseEntity entity6 = new BaseEntity();
		entity6.setName("已冻结");
		entity6.setPrice(red.getYdj_count());
		mList.add(entity6);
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent mIntent = new Intent(this, SendRedRecordListActivity.class);
		// Positions 1 to 6 follow the row order built in installData; any other position starts
		// nothing.
		switch (position) {
		case 1:
			mIntent.putExtra("message_extra", "dzf_count");
			startActivity(mIntent);
			break;
		case 2:
			mIntent.putExtra("message_extra", "shz_count");
			startActivity(mIntent);
			break;
		case 3:
			mIntent.putExtra("message_extra", "yfb_count");
			startActivity(mIntent);
			break;	
		case 4:
			mIntent.putExtra("message_extra", "wtg_count");
			startActivity(mIntent);
			break;
		case 5:
			mIntent.putExtra("message_extra", "yqw_count");
			startActivity(mIntent);
			break;
		case 6:
			mIntent.putExtra("message_extra", "ydj_count");
			startActivity(mIntent);
			break;
		}
	}

	private void onLoaded() {
		mXlvClassifyRecord.stopRefresh();
		mXlvClassifyRecord.stopLoadMore();
		// 设置更新时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String strDate = formatter.format(curDate);
		mXlvClassifyRecord.setRefreshTime(strDate);
	}

	@Override
	public void onRefresh() {
		// Re-fetches after a 500 ms delay; installData then rebuilds the rows from scratch.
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
}
