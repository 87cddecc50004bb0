/*
 * Shows a paged list of balance entries of one kind, chosen by the "message_extra" intent extra,
 * which sets both the title and the type sent to UserManager.user_amount_log_v_1_2. Refresh resets
 * to page 1 and load-more advances mPageIndex, each running message 1000 after a 500 ms delay.
 * loadData fetches 30 entries per page and derives mPageCount, and refresh then replaces or
 * extends mList. Each page goes through setPositionListOfNotMove, which inserts date header
 * entries. mTemp carries the last date across pages, so a date that spans a page break gets only
 * one header.
 */
package com.belrenix.redenvelope.activity.usercenter;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.adapter.UserBalanceDetailListAdapter;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.component.ListView.XListView;
import com.belrenix.redenvelope.component.ListView.XListView.IXListViewListener;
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
 * 我的收入
 *
 */
public class UserBalanceDetailListActivity extends BaseActivity implements OnClickListener,IXListViewListener {

	// 加载指示器，刷新适配器
	private XListView mXListView;
	private UserBalanceDetailListAdapter mAdapter;
	// 列表数据
	private ArrayList<BaseEntity> mList = null;
	// 分页必需字段，当前页数，总页数
	private int mPageCount;
	private int mPageIndex;
	/**
	 * mTemp is the date of the last header inserted, and type is the amount category key sent to
	 * the server.
	 */
	private String mTemp,type;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_user_balance_detail_list);
		Intent intent = getIntent();
		if (intent != null) {
			type = intent.getStringExtra("message_extra");
		}
		// 初始化导航条
		initTitle();
		mXListView = (XListView)findViewById(R.id.xlv_withdrawal_record);
		mXListView.setPullLoadEnable(true);
		mXListView.setCacheColorHint(0);
		mXListView.setXListViewListener(this);
		// Resets both list indicators and stamps the refresh time before any data arrives.
		onLoaded();
	}
	
	private void initTitle(){
		TextView navTxtTitle = (TextView) findViewById(R.id.nav_txt_title);
		if("openhb_amount".equals(type)){
			navTxtTitle.setText("领红包收入");
		}else if("other_amount".equals(type)){
			navTxtTitle.setText("其他");
		}else if("sendhb_amount".equals(type)){
			navTxtTitle.setText("发红包支出");
		}else if("cash_amount".equals(type)){
			navTxtTitle.setText("提现");
		}else if("cz_amount".equals(type)){
			navTxtTitle.setText("充话费");
		}else if("forward_amount".equals(type)){
			navTxtTitle.setText("转发收益");
		}else if("reward_amount".equals(type)){
			navTxtTitle.setText("奖励金额");
		}else if("commission_amount".equals(type)){
			navTxtTitle.setText("提成收益");
		}else{
			navTxtTitle.setText("");
		}
		TextView navTxtLeft = (TextView) findViewById(R.id.nav_img_back);
		navTxtLeft.setOnClickListener(this);
		RelativeLayout rl_back = (RelativeLayout)findViewById(R.id.rl_nav_img_back);
		rl_back.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		mList = new ArrayList<BaseEntity>();
		mAdapter = new UserBalanceDetailListAdapter(this,mList);
		mXListView.setAdapter(mAdapter);
		mXListView.startRefresh();
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId) {
			case 1000:
			{
				Preferences pre = new Preferences(this);
				String token=pre.getToken();
				// The page size of 30 must match the 30.0 divisor below.
				msg = UserManager.user_amount_log_v_1_2(token,type,mPageIndex+"",30+"");
				if(msg!=null&&msg.isSuccess()){
					try{
						// The result holds the total count, so 61 entries give ceil(2.03) = 3
						// pages. If parsing fails, mPageCount keeps its earlier value.
						int totalCount=Integer.parseInt(msg.getResult());
						mPageCount=(int)Math.ceil(totalCount/30.0);
					}catch(Exception e){
						
					}
				}
			}
			break;
		default:
			break;
		}
		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg)params;
		switch (messageId) {
		case 1000:
			if(msg!=null&&msg.isSuccess()&&msg.getData()!=null){
				ArrayList<BaseEntity> list = (ArrayList<BaseEntity>)msg.getData();
				// 在每个新日期前插入日期标题项
				setPositionListOfNotMove(list);
				// Page 1 replaces the list, and later pages are appended to it.
				if(mPageIndex == 1){
					mList = list;
					mAdapter.setDataList(mList);
					mAdapter.notifyDataSetChanged();
				}else{
					mList.addAll(list);
					mAdapter.setDataList(mList);
					mAdapter.notifyDataSetChanged();
				}
			}else if(mPageIndex > 1){
				// A failed later page rolls the index back, so the next load-more asks for the
				// same page again.
				mPageIndex --;
			}
			onLoaded();
			break;
		default:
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
		default:
			break;
		}
	}
	
	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPageIndex = 1;
				// Clearing mTemp makes the first entry of the new list get a header.
				mTemp = "";
				runLoadThread(1000,null);
			}
		}, 500);
		
	}
	
	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// On the last page nothing is fetched, and only the indicators stop.
				if(mPageIndex < mPageCount){
					mPageIndex ++;
					runLoadThread(1000,null);
				}else{
					onLoaded();
				}
			}
		}, 500);
	}

	private void onLoaded() {
    	mXListView.stopRefresh();
    	mXListView.stopLoadMore();
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    	Date curDate = new Date(System.currentTimeMillis());
    	String strDate = formatter.format(curDate);
    	mXListView.setRefreshTime(strDate);
    }
	
	/**
	 * 在列表中每个新日期的第一项前插入一个日期标题项
	 */
	private void setPositionListOfNotMove(List<BaseEntity> list) {
		List<BaseEntity> entitys = new ArrayList<BaseEntity>();
		for(int i=0;i<list.size();i++){
			// The date is the part of getTime() before the first space.
			String date = list.get(i).getTime().split(" ")[0];
			if(!date.equals(mTemp)){
				BaseEntity entity = new BaseEntity();
				entity.setTime(date);
				// Header entries have types 0 and carry the date as their time. Index records the
				// position of the entry they precede.
				entity.setTypes(0);
				entity.setIndex(i);
				entitys.add(entity);
				mTemp = entity.getTime();
			}
		}
		// Each insert shifts later positions by one, hence the num offset. For entries 0, 1 and 2
		// with dates A, A and B, headers with index 0 and 2 land at 0 and 3, giving A-header, e0,
		// e1, B-header, e2.
		int num = 0;
		for(BaseEntity item : entitys){
			list.add(item.getIndex()+num, item);
			num ++;
		}
	}
	
	
	
}
