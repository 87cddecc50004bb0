/*
 * Shows a user's reward record as one list: a total-reward header, an agent-user section and a
 * registered-user section. The record either comes in the launching intent under "message_extra"
 * or is fetched with the saved token when message 1000 loads. refresh then merges the commission
 * rows by id, formats the assistance rows and rebuilds mList for the adapter. Pull-to-refresh
 * clears record so the next load goes to the server, and every refresh of message 1000 ends with
 * onLoaded to stop the list indicators.
 */
package com.belrenix.redenvelope.activity.usercenter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.adapter.InviteRecordListAdapter;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.component.ListView.XListView;
import com.belrenix.redenvelope.entity.BaseEntity;
import com.belrenix.redenvelope.entity.InviteRecord;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.manager.UserManager;
import com.belrenix.redenvelope.preference.Preferences;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 功 能： 邀请记录Activity 
 */
public class InviteRecordListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
	/**
	 * Rows handed to the adapter; refresh builds a new list each time, so the adapter has to be
	 * given the new reference.
	 */
	private List<BaseEntity> mList = null;
	private int mPageIndex = 1;
	private int mPageCount = 0;
	private XListView mXlvInviteRecord = null;
	private InviteRecordListAdapter mAdapter = null;
	/**
	 * Record being shown; while it is non-null loadData skips the network call and refresh reuses
	 * it.
	 */
	private InviteRecord record;
	private DecimalFormat myformat;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_invite_record_list);
		initTitle();
		
		mXlvInviteRecord = (XListView) findViewById(R.id.xlv_invite_record);
		// Only pull-to-refresh is active; load-more is switched off.
		mXlvInviteRecord.setPullLoadEnable(false);
		mXlvInviteRecord.setCacheColorHint(0);
		mXlvInviteRecord.setXListViewListener(this);
		
	}

	private void initTitle() {
		TextView navBack = (TextView) findViewById(R.id.nav_img_back);
		navBack.setOnClickListener(this);
		RelativeLayout rlNavBack = (RelativeLayout)findViewById(R.id.rl_nav_img_back);
		rlNavBack.setOnClickListener(this);
		TextView navTxtTitle = (TextView) findViewById(R.id.nav_txt_title);
		navTxtTitle.setText("奖励记录");
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if(intent != null){
			record = (InviteRecord) intent.getSerializableExtra("message_extra");
		}
		mList = new ArrayList<BaseEntity>();
		mAdapter = new InviteRecordListAdapter(this, mList);
		mXlvInviteRecord.setAdapter(mAdapter);
		mXlvInviteRecord.startRefresh();
		// Two-decimal format with US symbols, so amounts always use '.' as the separator, e.g. 1.5
		// becomes 1.50.
		myformat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId) {
		case 1000:
			// A record already in hand is reported as success with no data; refresh then reads the
			// field instead of msg.getData().
			if(record == null){
				String token = new Preferences(this).getToken();
				msg = UserManager.user_children(token);
			}else{
				msg.setSuccess(true);
			}
			break;
		default:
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
				if(record == null){
					record = (InviteRecord)msg.getData();
				}
				List<BaseEntity> tichengs = record.getTicheng();
				// Groups commission rows by id, keeping the first row seen for each id and folding
				// later rows into it. Per id, imgUrl ends up holding the sum of rows whose time
				// starts with 好友 and price the sum of the rest. substring(1) drops the leading
				// sign character before parsing.
				Map<String, BaseEntity> maps = new HashMap<String, BaseEntity>();
				for (int i = 0; i < tichengs.size(); i++) {
					BaseEntity entity = tichengs.get(i);
					if(maps.containsKey(entity.getId())){
						BaseEntity item = maps.get(entity.getId());
						if(entity.getTime().startsWith("好友")){
							double m = Double.parseDouble(item.getImgUrl().substring(1, item.getImgUrl().length()));
							double p = Double.parseDouble(entity.getPrice().substring(1,entity.getPrice().length()));
							DecimalFormat myformat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
							String str = myformat.format(m + p);
							item.setImgUrl("+"+str);
						}else{
							double m = Double.parseDouble(item.getPrice().substring(1, item.getPrice().length()));
							double p = Double.parseDouble(entity.getPrice().substring(1,entity.getPrice().length()));
							DecimalFormat myformat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
							String str = myformat.format(m + p);
							item.setPrice("+"+str);
						}
					}else{
						// Example: a first row for id 7 with time 好友... and price +1.50 gives
						// imgUrl +1.50 and price +0.00; a later non-好友 row for id 7 priced +2.00
						// then makes price +2.00.
						if(entity.getTime().startsWith("好友")){
							double p = Double.parseDouble(entity.getPrice().substring(1,entity.getPrice().length()));
							String str = myformat.format(0 + p);
							entity.setImgUrl("+"+str);
							entity.setPrice("+0.00");
						}else{
							// A first non-好友 row keeps its own price as its running total and
							// starts imgUrl at zero.
							entity.setImgUrl("+0.00");
						}
						maps.put(entity.getId(), entity);
					}
				}
				// Clearing and refilling the same list swaps the raw rows for the merged ones;
				// their order follows HashMap iteration, not the input order.
				record.getTicheng().clear();
				for (BaseEntity entity : record.getZhuli()) {
					// Assistance prices are parsed whole, with no leading character dropped, and
					// the formatted value is stored in imgUrl.
					entity.setImgUrl(myformat.format(Double.parseDouble(entity.getPrice())));
				}
				for(Map.Entry<String, BaseEntity> entrySet : maps.entrySet()){
					record.getTicheng().add(entrySet.getValue());
				}
				// Layout: a type-1 total header (an empty amount shows as ￥0), then two type-2
				// section titles, each followed by its rows.
				mList = new ArrayList<>();
				BaseEntity entity = new BaseEntity();
				entity.setName("获取奖励");
				entity.setPrice("￥"+(TextUtils.isEmpty(record.getAmount())? "0":record.getAmount()));
				entity.setTypes(1);
				mList.add(entity);
				entity = new BaseEntity();
				entity.setName("代理用户");
				entity.setTypes(2);
				mList.add(entity);
				mList.addAll(record.getTicheng());
				entity = new BaseEntity();
				entity.setName("注册用户");
				entity.setTypes(2);
				mList.add(entity);
				mList.addAll(record.getZhuli());
				if (mPageIndex == 1)
				{
					if (mAdapter == null)
					{
						mAdapter = new InviteRecordListAdapter(this, mList);
						mXlvInviteRecord.setAdapter(mAdapter);
					}
					// The adapter holds its own list reference, so it must receive the list just
					// built.
					mAdapter.setmList(mList);
					mAdapter.notifyDataSetChanged();
				}
				else
				{
					mAdapter.notifyDataSetChanged();
				}
			}
			// Also runs when msg is null or failed, so the refresh indicator stops in every case.
			onLoaded();
			break;
		}
	}
	
	private void onLoaded()
	{
		mXlvInviteRecord.stopRefresh();
		mXlvInviteRecord.stopLoadMore();
		// Stamps the list with the current local time as its last refresh time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String strDate = formatter.format(curDate);
		mXlvInviteRecord.setRefreshTime(strDate);
	}
	
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run() {
				mPageIndex = 1;
				// Dropping the record makes loadData fetch fresh data with the saved token.
				record = null;
				runLoadThread(1000, null);
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run(){
				// mPageCount is not assigned anywhere in this class and stays 0, so this branch
				// requests no page and onLoaded only stops the indicators.
				if (mPageIndex < mPageCount)
				{
					mPageIndex++;
					runLoadThread(1000, null);
				}
				else
				{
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
