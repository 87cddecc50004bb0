/*
 * Shows one category of the user's ad records as a paged, pull-to-refresh list grouped by name,
 * with header rows inserted before each group. The category key arrives as the "message_extra"
 * extra and decides the title, whether rows can slide open, and the query sent to RedManager. Page
 * loads (id 1000) and deletions (Constants.MESSAGE_ID_DEL_RED) are requested with runLoadThread.
 * loadData switches on the same ids to call RedManager, and refresh switches on them to apply the
 * returned Msg to mList and the adapter. The paging fields mPageIndex, lastGroupName, headerCount
 * and noMoveLists are reset together only in onRefresh.
 */
package com.belrenix.redenvelope.activity.red;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.adapter.SendRedRecordListAdapter;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.component.ListView.XSlideMenuListView;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.entity.RedDetail;
import com.belrenix.redenvelope.manager.RedManager;
import com.belrenix.redenvelope.preference.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 发广告记录
 */
public class SendRedRecordListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, XSlideMenuListView.IXListViewListener {

	private String mType;
	private TextView navTxtLeft = null;
	private TextView navTxtTitle = null;
	private SendRedRecordListAdapter mAdapter = null;

	private XSlideMenuListView mXlvSendRedRecord = null;
	private List<RedDetail> mList = null;
	// 页码
	private int mPageIndex = 1;
	// 一页显示的条数
	private int pageSize = 15;

	/**
	 * The adapter is given this handler to ask for deletions: what 0 passes msg.obj on unchanged,
	 * and loadData expects it to be an Object[] whose first element is the RedDetail to delete.
	 */
	private Handler mRedRecordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 删除记录
				runLoadThread(Constants.MESSAGE_ID_DEL_RED, msg.obj);
				break;
			}
		}
	};

	// 总页数
	private int mPageCount = 0;

	@Override
	protected void initView() {

		setContentView(R.layout.activity_send_red_record_list);
		registerBroadcast();
		initializationControl();

		// 刷新数据
		onLoaded();
	}

	private void initTitle(String type) {

		navTxtTitle = (TextView) findViewById(R.id.nav_txt_title);
		// An unknown or missing key leaves the title empty.
		String title = "";
		if ("dzf_count".equals(type)) {
			title = "未支付广告";
		} else if ("shz_count".equals(type)) {
			title = "审核中广告";
		} else if ("yfb_count".equals(type)) {
			title = "已发布广告";
		} else if ("wtg_count".equals(type)) {
			title = "未通过广告";
		} else if ("yqw_count".equals(type)) {
			title = "已抢完";
		} else if ("ydj_count".equals(type)) {
			title = "已冻结广告";
		}
		navTxtTitle.setText(title);

		navTxtLeft = (TextView) findViewById(R.id.nav_img_back);
		navTxtLeft.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.rl_nav_img_back)).setOnClickListener(this);
	}

	/**
	 * 注册接收广播事件
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_after_pay_for_refresh");
		filter.addAction("intent_filter_string_after_commit_order_for_refresh");
		registerReceiver(mReceiver, filter);
	}

	/**
	 * 初始化侧拉组件相关属性
	 */
	private void initializationControl() {

		mXlvSendRedRecord = (XSlideMenuListView) findViewById(R.id.xlv_send_red_record);
		mXlvSendRedRecord.setPullLoadEnable(true);
		mXlvSendRedRecord.setCacheColorHint(0);
		mXlvSendRedRecord.setXListViewListener(this);
		mXlvSendRedRecord.hideFoooterView();
		mXlvSendRedRecord.setOnItemClickListener(this);
		// 接收数据
		Intent t_intent = getIntent();
		if (t_intent != null) {
			mType = t_intent.getStringExtra("message_extra");
		}

		// Only the unpaid and rejected categories let a row slide open; every other key, and a
		// missing extra, disables sliding.
		if ("dzf_count".equals(mType) || "wtg_count".equals(mType)) {
			mXlvSendRedRecord.initSlideMode(XSlideMenuListView.MOD_RIGHT);
		} else {
			mXlvSendRedRecord.initSlideMode(XSlideMenuListView.MOD_FORBID);
		}
		// 初始标题
		initTitle(mType);
	}

	@Override
	protected void initData() {
		mList = new ArrayList<RedDetail>();
		mAdapter = new SendRedRecordListAdapter(this, mList, mRedRecordHandler);
		mXlvSendRedRecord.setAdapter(mAdapter);
		mXlvSendRedRecord.startRefresh();
	}

	@Override
	protected Object loadData(int messageId, Object params) {

		Msg msg = new Msg();
		String token = new Preferences(this).getToken();

		switch (messageId) {
		case 1000:
			// The page number is captured before the request. If onRefresh resets mPageIndex to 1
			// while a later page is loading, the stale result is replaced by null, and refresh
			// then only stops the indicators.
			int page = mPageIndex;
			msg = RedManager.user_hongbao_log(token, mType, page + "", pageSize + "");
			if (page != 1 && mPageIndex == 1) {
				msg = null;
			}
			break;
		case Constants.MESSAGE_ID_DEL_RED:

			Object[] obj = (Object[]) params;
			RedDetail redDetail = (RedDetail) obj[0];
			msg = RedManager.user_hongbao_del(token, redDetail.getId());
			// The original parameters go back with the reply so refresh knows which entry was
			// deleted and which index to check.
			msg.setData(params);
			break;
		}
		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {

		Msg msg = (Msg) params;
		switch (messageId) {
		case 1000:

			if (msg != null && msg.isSuccess()) {

				Object[] objs = (Object[]) msg.getData();
				@SuppressWarnings("unchecked")
				List<RedDetail> list = (List<RedDetail>) objs[0];
				int total = Integer.parseInt(objs[1].toString());
				// Ceiling division of the total: 31 records with pageSize 15 give 2 full pages
				// plus a remainder, so 3 pages.
				mPageCount = total % pageSize == 0 ? (total / pageSize) : (total / pageSize + 1);
				if (mPageIndex == 1) {
					// Page 1 replaces the list object and builds a new adapter, which drops
					// earlier pages; headers are inserted into the returned list first.
					mList = list;
					setPositionListOfNotMove(mList);

					mAdapter = new SendRedRecordListAdapter(this, mList,
							mRedRecordHandler);
					mXlvSendRedRecord.setAdapter(mAdapter);
				} else {
					// Later pages get their headers inserted in place before being appended to the
					// existing list.
					setPositionListOfNotMove(list);
					
					mList.addAll(list);
					mAdapter.setDataList(mList);
					mAdapter.notifyDataSetChanged();
				}
				// 刷新数据
				onLoaded();
			} else {
				// A failed later page rolls mPageIndex back, so the next load-more asks for the
				// same page again.
				if (mPageIndex > 1) {
					mPageIndex--;
				}
				onLoaded();
			}

			break;
		case Constants.MESSAGE_ID_DEL_RED:

			if (msg != null && msg.isSuccess()) {
				Object[] objs = (Object[]) msg.getData();

				// After the deleted entry is removed, the entry now at index objs[1] is checked.
				// If it is a group header (types 0), it is removed too, unless some entry with the
				// same name has a non-empty title.
				mList.remove(objs[0]);
				RedDetail redDetail = mList.get((Integer) objs[1]);
				boolean groupHasEntries = false;
				if (redDetail.getTypes() == 0) {
					for(RedDetail red:mList){
						if (red.getName().equals(redDetail.getName())&&!"".equals(red.getTitle())) {
							groupHasEntries = true;
							break;
						}
					}
					if (!groupHasEntries) {	
						mList.remove(redDetail);
					}
				}
				mAdapter.setDataList(mList);
				mAdapter.notifyDataSetChanged();
				Toast.makeText(this, msg.getMsg(), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	private List<Integer> noMoveLists = new ArrayList<Integer>();
	private int headerCount = 0;
	// 在每组记录前插入分组标题项，并记录这些位置不可侧滑
	private void setPositionListOfNotMove(List<RedDetail> list) {
		// Header rows are new RedDetail objects with types 0 and the group name; delaySeconds
		// holds the index in this page where the group starts.
		List<RedDetail> reds = new ArrayList<RedDetail>();

		for (int i = 0; i < list.size(); i++) {
			// lastGroupName holds the group name last seen and is kept across pages. A group that continues
			// from the previous page gets no second header. onRefresh resets lastGroupName. While lastGroupName is
			// still null, the first row always differs from it, so it always gets a header.
			if (!list.get(i).getName().equals(lastGroupName)) {
				RedDetail red = new RedDetail();
				red.setName(list.get(i).getName());
				red.setTypes(0);
				red.setDelaySeconds(i);
				reds.add(red);
				lastGroupName = red.getName();
			}
		}
		
		int num = 0;
		for (RedDetail red : reds) {
			// headerCount and noMoveLists grow across pages until onRefresh resets them, so header
			// positions accumulate over the whole list.
			noMoveLists.add(red.getDelaySeconds() + (mPageIndex-1) * pageSize + headerCount+ 1);
			// Each inserted header shifts later rows by one, so a header goes at its start index
			// plus the number of headers already inserted. Example on page 1 with names A, A, B:
			// headers land at indexes 0 and 3 of [hA, A, A, hB, B], and noMoveLists gets 1 and 4,
			// one more than each index. On later pages, (mPageIndex-1)*pageSize counts earlier
			// rows and headerCount counts earlier headers.
			list.add(red.getDelaySeconds() + num,red);
			headerCount ++;
			num ++;
		}


		mXlvSendRedRecord.setPositionListOfNotMove(noMoveLists);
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

	/**
	 * Stops both indicators and records the current local time as the last refresh; it runs after
	 * every page result, whether it succeeded or failed.
	 */
	private void onLoaded() {
		mXlvSendRedRecord.stopRefresh();
		mXlvSendRedRecord.stopLoadMore();
		// 设置更新时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String strDate = formatter.format(curDate);
		mXlvSendRedRecord.setRefreshTime(strDate);
	}

	@Override
	public void onRefresh() {
		// The reset happens inside the delayed runnable, so paging and header state go back to
		// page-1 values just before the page-1 request is sent.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPageIndex = 1;
				lastGroupName = "";
				headerCount = 0;
				noMoveLists.clear();
				runLoadThread(1000, null);
			}
		}, 500L);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// mPageCount stays 0 until a page succeeds, so a load-more before then only stops
				// the indicators.
				if(mPageIndex < mPageCount){
					mPageIndex++;
					runLoadThread(1000, null);
				}else {
					onLoaded();
				}
			}
		}, 500L);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Payment and order-commit broadcasts reload from page 1. The receiver registered in
			// initView is unregistered in onDestroy.
			if (action.equals("intent_filter_string_after_pay_for_refresh") || action.equals("intent_filter_string_after_commit_order_for_refresh")) {
				onRefresh();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

		// The row id, not the view position, indexes mList. Only entries with types 1 open the
		// detail screen, so header rows (types 0) do nothing.
		int position = (int) id;
		RedDetail redDetail = mList.get(position);
		if (redDetail.getTypes() == 1) {
			Intent redEnvelopeIntent = new Intent(SendRedRecordListActivity.this, SendRedRecordDetailActivity.class);
			redEnvelopeIntent.putExtra("red_envelope_detail_id", redDetail.getId());
			redEnvelopeIntent.putExtra("message_extra", mType);
			startActivity(redEnvelopeIntent);
		}
	}

	private String lastGroupName;

	@Override
	protected void onDestroy() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
}
