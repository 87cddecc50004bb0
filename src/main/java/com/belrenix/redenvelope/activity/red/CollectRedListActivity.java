/*
 * Lists the user's favorited red envelopes in a pull-to-refresh XListView and opens the matching
 * detail screen when a row is tapped. Loads go through runLoadThread with message id 1000. refresh
 * casts its params back to the Msg type that loadData returns and writes the list into mList and
 * the adapter. Every pass through refresh(1000), whether it succeeds or fails, calls onLoaded to
 * stop the header and footer animations. A broadcast with the action registered in initView
 * reloads page 1. Message id 1012 grabs an envelope by adapter position and opens a screen chosen
 * by its type title.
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

public class CollectRedListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
	
	
	private XListView mXlvCollectRed = null;
	
	private RedEnvelopeListAdapter mAdapter = null;
	
	private List<RedDetail> mList = null;
	
	/**
	 * Passed to every RedEnvelopeListAdapter this screen creates, both in initData and in the
	 * fallback inside refresh(1000).
	 */
	private String mType = "0";
	
	
	//加载更多的分页参量
	private int mPageIndex = 1;
	/**
	 * onLoadMore advances only while mPageIndex is below this value. At its start value of 0, a
	 * load-more request just ends the footer animation.
	 */
	private int mPageCount = 0;
	
	@Override
	protected void initView() {
		this.setContentView(R.layout.activity_collect_red_list);
		
		// The receiver registered here is unregistered in onDestroy, so the two calls must stay
		// paired. While the activity lives, each broadcast with this action calls onRefresh.
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_after_collect_red");
		registerReceiver(mReceiver, filter);
		
		TextView navTitle = (TextView) this.findViewById(R.id.nav_txt_title);
		navTitle.setText("收藏");
		TextView leftTv = (TextView) this
				.findViewById(R.id.nav_img_back);
		leftTv.setOnClickListener(this);
		RelativeLayout rlLeftV = (RelativeLayout) this
				.findViewById(R.id.rl_nav_img_back);
		rlLeftV.setOnClickListener(this);
		
		this.mXlvCollectRed = (XListView)this.findViewById(R.id.xlv_collect_red_list);
		this.mXlvCollectRed.setPullLoadEnable(true);
		this.mXlvCollectRed.setCacheColorHint(0);
		this.mXlvCollectRed.setXListViewListener(this);
		this.mXlvCollectRed.hideFoooterView();
		this.mXlvCollectRed.setOnItemClickListener(this);
		// Stops any running animation and stamps the current time as the refresh label before
		// anything is loaded.
		onLoaded();
	}

	@Override
	protected void initData() {
		this.mAdapter = new RedEnvelopeListAdapter(this, mType);
		this.mXlvCollectRed.setAdapter(mAdapter);
		// The adapter is attached before the refresh starts, because refresh(1000) writes into
		// mAdapter. refresh(1000) only builds a new adapter if this one is still null.
		this.mXlvCollectRed.startRefresh();
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = null;
		String token = new Preferences(this).getToken();
		switch (messageId) {
		case 1000:
				msg = RedManager.user_favorite(token);
			break;
		
		case 1012:
				// params is the adapter position as an Integer. When params is null or that item
				// is not a RedDetail, no request is made and null is returned.
				if (params != null) {
					if (mAdapter.getItem((Integer)params) instanceof RedDetail) {
						RedDetail red = (RedDetail)mAdapter.getItem((Integer)params);
						msg = RedManager.hb_grab(token, red.getId());
						if (msg != null) {
							// The tapped RedDetail replaces the response data so that
							// refresh(1012) can read its id and type title.
							msg.setData(red);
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
	public void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		case 1000:
				// On a null or failed response the list stays as it was, but onLoaded below still
				// runs.
				if (msg != null && msg.isSuccess() ) {
					@SuppressWarnings("unchecked")
					List<RedDetail> list = (List<RedDetail>)msg.getData();
					// Page 1 replaces mList with the returned list, and later pages are appended
					// to it.
					if (mPageIndex == 1) {
						mList = list;
						if (mAdapter == null) {
							mAdapter = new RedEnvelopeListAdapter(this, mType);
							mXlvCollectRed.setAdapter(mAdapter);
						}
						mAdapter.setDataList(mList);
						mAdapter.notifyDataSetChanged();
					} else {
						// Relies on mList having been set by an earlier page-1 response, since
						// addAll is called on it directly.
						mList.addAll(list);
						mAdapter.setDataList(mList);
						mAdapter.notifyDataSetChanged();
					}
				}
				onLoaded();
			break;
		
		case 1012:
				if (msg != null && msg.getData() != null) {
					// A type title of "转发" opens the repeat screen. Any other title opens
					// GetRedEnvelopeDetailActivity. Both screens receive only the envelope id.
					if ("转发".equals(((RedDetail)msg.getData()).getType_title())) {
						RedDetail detail = (RedDetail)msg.getData();
						Intent intentDetail = new Intent(this, RedEnvelopeDetailRepeatActivity.class);
						intentDetail.putExtra("red_envelope_detail_id", detail.getId());
						startActivity(intentDetail);
					} else {
						RedDetail detail = (RedDetail)msg.getData();
						Intent intentDetail = new Intent(this, GetRedEnvelopeDetailActivity.class);
						intentDetail.putExtra("red_envelope_detail_id", detail.getId());
						startActivity(intentDetail);
					}
				}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Uses the row id, not the position, as the index into mList, so the adapter's item ids
		// must match list indexes.
		int pos = (int)id;
		RedDetail detail = mList.get(pos);
		String redId = detail.getId();
		// Types "4" and "10" open the web screen and "5" opens the repeat screen. "8" opens the
		// web screen with an extra, and "9" and any other type open GetRedEnvelopeDetailActivity.
		// For example, type "8" with id "x" opens the web screen with both extras set to "x".
		if ("4".equals(detail.getType()) || "10".equals(detail.getType())) {
			// 跳转到内嵌网页的页面
			Intent intentDetail = new Intent(this,
					GetRedEnvelopeDetailWebActivity.class);
			intentDetail.putExtra("red_envelope_detail_id", redId);
			startActivity(intentDetail);
		} else if ("5".equals(detail.getType())) {
			// 跳转到转发的页面
			Intent intentDetail = new Intent(this,
					RedEnvelopeDetailRepeatActivity.class);
			intentDetail.putExtra("red_envelope_detail_id", redId);
			startActivity(intentDetail);
		}  else {
			if ("8".equals(detail.getType())) {
				// 跳转到网页的页面
				Intent intentDetail = new Intent(this,
						GetRedEnvelopeDetailWebActivity.class);
				intentDetail.putExtra("red_envelope_detail_id", redId);
				// Only type "8" also sends message_extra, and it carries the same id as
				// red_envelope_detail_id.
				intentDetail.putExtra("message_extra", redId);
				startActivity(intentDetail);
			} else if ("9".equals(detail.getType())) {
				// 跳转到具体的页面
				Intent intentDetail = new Intent(this,
						GetRedEnvelopeDetailActivity.class);
				intentDetail.putExtra("red_envelope_detail_id", redId);
				startActivity(intentDetail);
			} else {
				// 跳转到具体的页面
				Intent intentDetail = new Intent(this,
						GetRedEnvelopeDetailActivity.class);
				intentDetail.putExtra("red_envelope_detail_id", redId);
				startActivity(intentDetail);
			}
		}
	}
	
	private void onLoaded() {
		mXlvCollectRed.stopRefresh();
		mXlvCollectRed.stopLoadMore();
		// The label shows the local time when the last load finished, formatted as year-month-day
		// hour:minute:second.
		SimpleDateFormat    formatter    =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());       
        Date curDate =   new Date(System.currentTimeMillis());//获取当前时间       
        String    strDate    =    formatter.format(curDate);   
        mXlvCollectRed.setRefreshTime(strDate);
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The page index is reset inside the delayed runnable, so the refresh(1000) that
				// follows replaces mList instead of appending to it.
				mPageIndex = 1;
				runLoadThread(1000, null);
			}
		}, 500L);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Example: with mPageIndex 1 and mPageCount 3, the index becomes 2 and a load
				// runs. At 3 no request is made and only onLoaded runs.
				if (mPageIndex < mPageCount) {
					mPageIndex++;
					runLoadThread(1000, null);
				}
				else {
					onLoaded();
				}
			}
		}, 500L);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_nav_img_back:
		case R.id.nav_img_back:
			back();
			break;

		default:
			break;
		}

	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast triggers the same delayed page-1 reload as a pull-down.
			if (intent.getAction().equals("intent_filter_string_after_collect_red")) {
				onRefresh();
			}
		}
	};
    
	@Override
	protected void onDestroy() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		// The adapter's view pager handler is closed before the activity itself is torn down.
		mAdapter.closeViewPagerHandler();
		super.onDestroy();
	}

}
