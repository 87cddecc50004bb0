/*
 * Lists paged items related to the user, in a pull-to-refresh list. Requests under id 1000 go to
 * loadData, which fetches page mPageIndex with the stored token. refresh then either replaces or
 * extends mList and pushes it to the adapter. onRefresh and onLoadMore change the shared paging
 * state (mPageIndex, isMore) before asking for another page. Tapping an item opens a detail screen
 * chosen by the item's type code.
 */
package com.belrenix.redenvelope.activity.usercenter;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.red.GetRedEnvelopeDetailActivity;
import com.belrenix.redenvelope.activity.red.GetRedEnvelopeDetailWebActivity;
import com.belrenix.redenvelope.activity.red.RedEnvelopeDetailRepeatActivity;
import com.belrenix.redenvelope.adapter.AtMeAdapter;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.component.ListView.XListView;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.AtInfo;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.manager.RedManager;
import com.belrenix.redenvelope.manager.UserManager;
import com.belrenix.redenvelope.preference.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 
 * 与我相关
 * 
 * @package: com.belrenix.redenvelope.activity.usercenter
 * @file: AtMeActivity.java
 */
public class AtMeActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener,
AdapterView.OnItemClickListener{
	
	/**
	 * Created once, on the first non-empty first page; later pages and refreshes reuse it through
	 * setmList.
	 */
	private AtMeAdapter mAdapter;
	/**
	 * Read from Preferences in initData and passed to both server calls in loadData.
	 */
	private String token;
	
	private XListView mXListView;
	
	/**
	 * Page number used by the next id-1000 load: starts at 1, is reset to 1 by onRefresh, and is
	 * raised by one in onLoadMore while isMore holds.
	 */
	private int mPageIndex = 1;
	private int mPageCount = 0;
	private List<AtInfo> mList = new ArrayList<AtInfo>() ;
	
	/**
	 * Turned off when a page returns empty, so later load-more attempts only show a toast until a
	 * refresh turns it back on.
	 */
	private boolean isMore = true ;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_at_me);
		
		initTitle() ;
		
		mXListView = (XListView) findViewById(R.id.xlv_at_me) ;
		// Pull-up load more starts disabled, leaving only pull-down refresh; a cache colour hint
		// of 0 is transparent.
		mXListView.setPullLoadEnable(false);
		mXListView.setCacheColorHint(0);
		mXListView.setXListViewListener(this);
		mXListView.setOnItemClickListener(this);
	}

	private void initTitle() {
		TextView title = (TextView) this.findViewById(R.id.nav_txt_title);
		title.setText("与我相关");
        TextView navTxtLeft = (TextView) this.findViewById(R.id.nav_img_back);
        navTxtLeft.setOnClickListener(this);
        RelativeLayout nav_img_back = (RelativeLayout) this.findViewById(R.id.rl_nav_img_back);
        nav_img_back.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		Preferences mPreferences = new Preferences(this);
		token = mPreferences.getToken();
		
		runLoadThread(1000, null);
		
		// After the first page load is queued, broadcasts the string "0" as message_extra on the
		// unread-count action.
		Intent intent = new Intent("intent_filter_string_user_no_read_count");
		intent.putExtra("message_extra", 0+"");
		sendBroadcast(intent);
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg data = null;
		switch (messageId) {
		case 1000:
			data = RedManager.get_user_no_read_message(token, mPageIndex) ;
			break;
			
		// Marks messages read with "-1" as the message argument; refresh has no case for this id,
		// so its result is not used.
		case Constants.MESSAGE_ID_READ_MESSAGE:
			data = UserManager.user_read_message(token, "-1") ;
			break;
		default:
			break;
		}
		return data;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void refresh(int messageId, Object params) {
		Msg data = (Msg) params;
		switch (messageId) {
		case 1000:
			if (data != null) {
				if (data.isSuccess()) {
					List<AtInfo> list = (List<AtInfo>) data.getData();
					if(list.size()>0){
						// Page 1 replaces the list and later pages append. For example, pages 1
						// and 2 with 10 items each give 20 rows. If page 3 then comes back empty,
						// the toast shows, isMore becomes false and mPageIndex stays at 3.
						if (mPageIndex == 1) {
							mList = (List<AtInfo>) data.getData();
							if (mAdapter == null) {
								mAdapter = new AtMeAdapter(this, mList);
								mXListView.setAdapter(mAdapter);
								// The mark-read request is sent only when the adapter is first
								// built, not on later refreshes.
								runLoadThread(Constants.MESSAGE_ID_READ_MESSAGE, null) ;
							}
							mAdapter.setmList(mList);
							mAdapter.notifyDataSetChanged();
						} else {
							mList.addAll(list);
							mAdapter.setmList(mList);
							mAdapter.notifyDataSetChanged();
						}
					}else{
						Toast.makeText(this, "没有更多的了", Toast.LENGTH_SHORT).show();
						isMore = false ;
					}
					
				}
			}
			// Runs for every id-1000 result, null or failed ones included, so the refresh and
			// load-more indicators always stop.
			onLoaded();
			break;

		default:
			break;
		}
	}
	
    private void onLoaded() {
    	mXListView.stopRefresh();
        mXListView.stopLoadMore();
    	// Stamps the list header with the current local time as yyyy-MM-dd HH:mm:ss.
    	SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String strDate = formatter.format(curDate);
		mXListView.setRefreshTime(strDate);
    }

	@Override
	public void onRefresh() {
		// After a 500 ms delay on mHandler, re-enables paging and asks for page 1 again.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isMore = true ;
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
				if(isMore){
					mPageIndex += 1;
					runLoadThread(1000, null);
				}else{
					Toast.makeText(AtMeActivity.this, "没有更多的了", Toast.LENGTH_SHORT).show();
					// No request is made in this branch, so the load-more indicator has to be
					// stopped here.
					onLoaded() ;
				}
			}
		}, 500);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
		case R.id.rl_nav_img_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		AtInfo atInfo = (AtInfo) ((Adapter) arg0.getAdapter()).getItem(arg2);
		String type = atInfo.getHbType();
		String id = atInfo.getHbId();

		Intent intent = null;
		// Type "0" always opens InteractivePlatformActivity, adding message_extra "city" unless
		// the city is 全国. Types "4", "10" and "8" open the web detail; "8" also passes the id as
		// message_extra. Type "5" opens the repeat detail.
		if ("0".equals(type)) {
			String city = atInfo.getCity();
			if ("全国".equals(city)) {
				intent = new Intent(this,
						InteractivePlatformActivity.class);
			} else {
				intent = new Intent(this,
						InteractivePlatformActivity.class);
				intent.putExtra("message_extra", "city");
			}
		} else if ("4".equals(type) || "10".equals(type)) {
			intent = new Intent(this,
					GetRedEnvelopeDetailWebActivity.class);
			intent.putExtra("red_envelope_detail_id", id);
		}else if("5".equals(type)){
			intent = new Intent(this,
					RedEnvelopeDetailRepeatActivity.class);
			intent.putExtra("red_envelope_detail_id", id);
		} else if("7".equals(type)){
			intent = new Intent(this, GetRedEnvelopeDetailActivity.class) ;
			intent.putExtra("message_extra", "true");
			intent.putExtra("red_envelope_detail_id", id);
		} else if("8".equals(type)){
			intent = new Intent(this,
					GetRedEnvelopeDetailWebActivity.class);
			intent.putExtra("red_envelope_detail_id", id);
			intent.putExtra("message_extra", id);
		}else {
			intent = new Intent(this,
					GetRedEnvelopeDetailActivity.class);
			intent.putExtra("message_extra", "true");
			intent.putExtra("red_envelope_detail_id", id);
		}
		startActivity(intent);
	}
}
