/*
 * Shows a paged list of type "5" task red envelopes with an ad banner and a timed system notice,
 * and lets a user with a login token grab an entry and open its detail page. initData first shows
 * list and ad JSON cached in Preferences, then starts requests by code: 1000 for a list page, the
 * ad-list code for banners and notice, 1012 for a grab, and the timer code for hiding the notice.
 * loadData builds a Msg for each code, and refresh applies a Msg to the views under the same code.
 * mPageIndex, mPageCount and mLoadingMore are shared by the scroll listener, pull-to-refresh and
 * both phases, so page requests advance, stop and roll back together.
 */
package com.belrenix.redenvelope.activity.red;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.main.CommonWebActivity;
import com.belrenix.redenvelope.activity.usercenter.LoginActivity;
import com.belrenix.redenvelope.adapter.RedEnvelopeListAdapter;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.component.ListView.XListView;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.entity.News;
import com.belrenix.redenvelope.entity.RedDetail;
import com.belrenix.redenvelope.manager.RedManager;
import com.belrenix.redenvelope.manager.UserManager;
import com.belrenix.redenvelope.preference.Preferences;
import com.belrenix.redenvelope.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TaskListActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private LinearLayout ll_sys_notice_container = null;
	private XListView mXlvLifeRed = null;
	private RedEnvelopeListAdapter mListAdapter = null;
	private List<RedDetail> mList = null;
	/**
	 * Sent as the page type with each pool request and passed to every adapter created here.
	 */
	private String type="5";

	private ImageView mIvTop;
	/**
	 * 1-based number of the page last requested; reset to 1 by onRefresh and moved back by refresh
	 * when a later page fails.
	 */
	private int mPageIndex = 1;
	/**
	 * Total pages from calcCount; stays 0 until a response parses, so onLoadMore shows the no-more
	 * toast until then.
	 */
	private int mPageCount = 0;
	/**
	 * Row id of the tapped entry, used by loadData as id minus one; -1 means no entry was chosen.
	 */
	private int mCurrentGrabRedIndex = -1;
	/**
	 * Set while a page request is pending, so repeated scroll events start only one request.
	 */
	private boolean mLoadingMore = false;

	private TextView mTvNavLeft;
	private TextView mTvTitle;
	private long firstClickTime = 0;

	@Override
	protected void initView() {

		setContentView(R.layout.activity_task_list);
		mXlvLifeRed = (XListView) findViewById(R.id.xlv_life_red_envelope);
		// Built-in pull-up loading is off; the scroll listener below calls onLoadMore instead.
		mXlvLifeRed.setPullLoadEnable(false);
		mXlvLifeRed.setCacheColorHint(0);
		mXlvLifeRed.setXListViewListener(this);
		mXlvLifeRed.setOnItemClickListener(this);

		mIvTop = (ImageView) findViewById(R.id.iv_to_top);
		mIvTop.setOnClickListener(this);
		onLoaded();
		ll_sys_notice_container = (LinearLayout) findViewById(R.id.ll_sys_notice_container);
		mTvNavLeft = (TextView) findViewById(R.id.nav_img_back);
		mTvTitle = (TextView) findViewById(R.id.nav_txt_title);

		ll_sys_notice_container.setOnClickListener(this);
		mTvNavLeft.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.rl_nav_img_back))
				.setOnClickListener(this);

		mTvTitle.setText("任务");

		mXlvLifeRed.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Touch-scroll and idle states both trigger when the last row is visible; the
				// mLoadingMore check in onLoadMore drops the second call.
				switch (scrollState) {
				case SCROLL_STATE_TOUCH_SCROLL:
					if (view.getLastVisiblePosition() >= view.getCount() - 1) {
						onLoadMore();
					}
					break;
				case SCROLL_STATE_IDLE:
					if (view.getLastVisiblePosition() >= view.getCount() - 1) {
						onLoadMore();
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				System.out.println("firstVisibleItem:" + firstVisibleItem
						+ "  visibleItemCount：" + visibleItemCount);
				// The visibleItemCount terms cancel, so the button shows once firstVisibleItem is
				// 3 or more, for example when the fourth row is at the top.
				if (firstVisibleItem + visibleItemCount - visibleItemCount >= 3) {
					mIvTop.setVisibility(View.VISIBLE);
				} else {
					mIvTop.setVisibility(View.GONE);
				}
			}
		});

	}

	@Override
	protected void initData() {
		Preferences preferences = new Preferences(this);
		String data = preferences.getTaskData();
		String ads = preferences.getTaskAdsData();

		// Cached JSON lets the list appear before the network answers.
		if (!TextUtils.isEmpty(data)) {
			Msg msg = RedManager.poolJson(data);
			// Restores mPageCount from the cached total so load-more works at once.
			calcCount(msg);
			if (msg != null && msg.isSuccess()) {
				List<RedDetail> list = (List<RedDetail>) msg.getData();
				mList = list;
				if (mListAdapter == null) {
					mListAdapter = new RedEnvelopeListAdapter(this,type);
					mXlvLifeRed.setAdapter(mListAdapter);
				}
				mListAdapter.setDataList(mList);
				mListAdapter.notifyDataSetChanged();
				onLoaded();
			}
		} else {
			// With no cache an empty adapter is set, so ads and the first page have a target.
			mListAdapter = new RedEnvelopeListAdapter(this,type);
			mXlvLifeRed.setAdapter(mListAdapter);
		}

		if (!TextUtils.isEmpty(ads)) {

			Msg msg = UserManager.adsJson(ads);
			showAdList(msg);
		}
		// Both requests start after the cached content is on screen.
		runLoadThread(1000, null);
		runLoadThread(Constants.MESSAGE_ID_GET_AD_LIST, null);
	}

	@Override
	protected Object loadData(int what, Object params) {
		String token = new Preferences(this).getToken();
		Msg data = null;
		switch (what) {
		case 1000:

			// Keeps the page this request asked for, so a reset during the request can be
			// detected.
			int page = mPageIndex;
			data = RedManager.hb_pool_v1_2(
					token,
					type, // 不同页面的type，针对广告
					MainApplication.instance.mCurrentLocProvince,
					MainApplication.instance.mCurrentLocCity,
					MainApplication.instance.mLongitude,
					MainApplication.instance.mLatitude, // 经纬度信息，针对地区条件
					page, // 页码
					1, // 客户端渠道
					"", // 用户ID,
					"", // 红包潜藏点ID,
					this);
			// If onRefresh reset the index to 1 while a later page was loading, the stale result
			// is dropped, so it is not appended to the fresh list.
			if (page != 1 && mPageIndex == 1) {
				data = null;
			}

			// Called here as well as for cached data, so every successful page updates the page
			// count.
			calcCount(data);
			break;
		case Constants.MESSAGE_ID_GET_AD_LIST:
			data = UserManager.getAdsInfo("2", this);
			 break;
		case 1012:
			// No row chosen: a fresh Msg comes back instead of a grab call.
			if (mCurrentGrabRedIndex == -1) {
				data = new Msg();
				break;
			}
			if (mList != null && mList.size() > 0) {
				// Row ids are one higher than list indexes here: id 1 maps to mList index 0.
				RedDetail detail = mList.get(mCurrentGrabRedIndex - 1);
				String redId = detail.getId();
				data = RedManager.hb_grab(token, redId);
				if (data != null) {
					// The grab result carries the tapped entry, so refresh can pick the detail
					// screen from its type.
					data.setData(detail);
				}
			}
			break;
		case Constants.MESSAGE_ID_TIMER:

			try {
				// Waits 5 seconds on the loading side; refresh for the same code then hides the
				// notice.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			break;
		default:
			break;
		}
		return data;
	}

	private void calcCount(Msg data) {
		if (data != null && data.isSuccess()) {
			try {
				// The response result holds the total item count as text; a value that fails to
				// parse leaves mPageCount unchanged.
				int totalCount = Integer.parseInt(data.getResult());
				// Rounds up, so with a page size of 10 a total of 23 gives 3 pages.
				mPageCount = (int) Math.ceil(totalCount / (double) Constants.loadDataSize);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void refresh(int what, Object params) {
		Msg data = (Msg) params;
		switch (what) {
		case 1000:
			// Cleared before checking the result, so a failed page does not block later loads.
			mLoadingMore = false;
			if (data != null && data.isSuccess()) {

				List<RedDetail> list = (List<RedDetail>) data.getData();

				// Page 1 replaces the list; later pages are appended to it.
				if (mPageIndex == 1) {
					mList = list;
					if (mListAdapter == null) {
						mListAdapter = new RedEnvelopeListAdapter(this,type);
						mXlvLifeRed.setAdapter(mListAdapter);
					}
					mListAdapter.setDataList(mList);
					mListAdapter.notifyDataSetChanged();
				} else {
					mList.addAll(list);
					mListAdapter.setDataList(mList);
					mListAdapter.notifyDataSetChanged();
				}
				onLoaded();

			} else {
				// Moves the index back after a failure, so the next load-more asks for the same
				// page again; page 3 failing returns it to 2.
				if (mPageIndex > 1) {
					mPageIndex--;
				}
				onLoaded();
			}
			break;

		case 1012:
			hideDialog();
			if (data != null && data.getData() != null) {
				RedDetail detail = (RedDetail) data.getData();
				String redId = detail.getId();
				// Type "4" opens the web detail, "5" the repeat detail, any other type the
				// ordinary detail screen.
				if ("4".equals(detail.getType())) {
					// 优惠券弹窗webview
					Intent intent = new Intent(this,
							GetRedEnvelopeDetailWebActivity.class);
					intent.putExtra("red_envelope_detail_id", redId);
					startActivity(intent);
				}else if ("5".equals(detail.getType())) {
					Intent intent = new Intent(this,
							RedEnvelopeDetailRepeatActivity.class);
					intent.putExtra("red_envelope_detail_id", redId);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this,
							GetRedEnvelopeDetailActivity.class);
					intent.putExtra("red_envelope_detail_id", redId);
					startActivity(intent);
				}

			}
			break;
		case Constants.MESSAGE_ID_GET_AD_LIST:
			if (data != null && data.isSuccess()) {

				Object[] resultData = showAdList(data);

				// Index 1 of the ad payload holds the optional system notice.
				if (resultData[1] != null) {
					News sysNotice = (News) resultData[1];
					TextView tvTitle = (TextView) ll_sys_notice_container
							.findViewById(R.id.tv_title);
					tvTitle.setText(sysNotice.getNewsTitle());
					ll_sys_notice_container.setTag(sysNotice);
					ll_sys_notice_container.setVisibility(View.VISIBLE);
					// hide the notice again once the delay task finishes
					runLoadThread(Constants.MESSAGE_ID_TIMER, null);

				}
			}
			break;
		case Constants.MESSAGE_ID_TIMER:
			ll_sys_notice_container.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private Object[] showAdList(Msg data) {
		// The ad payload is an array: index 0 is the banner list given to the adapter, index 1 the
		// notice read by refresh.
		Object[] resultData = (Object[]) data.getData();
		List<News> newsList = (List<News>) resultData[0];
		if (mListAdapter == null) {
			mListAdapter = new RedEnvelopeListAdapter(this,type);
			mXlvLifeRed.setAdapter(mListAdapter);
		}
		mListAdapter.setAdList(newsList);
		mListAdapter.notifyDataSetChanged();
		return resultData;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 检查是否已登录，否，则先登录
		mCurrentGrabRedIndex = (int) id;
		if (mListAdapter != null) {
			// validateLogin returns true when no token exists and the login screen has been
			// opened, so the grab runs only with a token.
			if (!validateLogin()) {
				showDialog();
				runLoadThread(1012, null);
			}
		}
	}

	private boolean validateLogin() {
		// True means the login step was needed, not that login succeeded.
		boolean loginError = false;
		String token = new Preferences(this).getToken();
		if (StringUtil.isStringEmpty(token)) {
			Intent loginIntent = new Intent(this, LoginActivity.class);
			startActivity(loginIntent);
			loginError = true;
		}
		return loginError;
	}

	private void onLoaded() {
		mXlvLifeRed.stopRefresh();
		mXlvLifeRed.stopLoadMore();
		// The time shown as the last refresh time of the list header.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String strDate = formatter.format(curDate);
		mXlvLifeRed.setRefreshTime(strDate);
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Reset inside the delayed task, so a page request still running is discarded by
				// the check in loadData.
				mPageIndex = 1;
				runLoadThread(1000, null);
				runLoadThread(Constants.MESSAGE_ID_GET_AD_LIST, null);
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		// Ignores calls while a page request or its delayed start is pending.
		if (mLoadingMore) {
			return;
		}
		mLoadingMore = true;
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// With mPageCount 3 and mPageIndex 3, no request is made and the toast shows
				// instead.
				if (mPageIndex < mPageCount) {
					mPageIndex++;
					runLoadThread(1000, null);
				} else {
					Toast.makeText(TaskListActivity.this, "没有更多的了", Toast.LENGTH_SHORT).show();
					mLoadingMore = false;
					onLoaded();
				}
			}
		}, 500);
	}

	public void onQuickLogin(Intent data) {
		runLoadThread(1012, null);
	}

	public void showDialog() {
		if (mDialog != null) {
			mDialog.show();
		}
	}

	public void hideDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_nav_img_back:
		case R.id.nav_img_back:
			back();
			break;
		case R.id.iv_to_top:
			// Scrolls back to the first row.
			mXlvLifeRed.setSelection(0);
			break;
		case R.id.ll_sys_notice_container:
			// The tag is the notice set by refresh when the container was made visible.
			News sysNotice = (News) v.getTag();
			if (!StringUtil.isStringEmpty(sysNotice.getTargetURL())) {
				Intent intentWeb = new Intent(v.getContext(),
						CommonWebActivity.class);
				intentWeb.putExtra(
						"intent_bundle_key_common_web_view_url",
						sysNotice.getTargetURL());
				intentWeb
						.putExtra("intent_bundle_key_common_web_view_title",
								sysNotice.getNewsTitle());
				v.getContext().startActivity(intentWeb);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		if (mListAdapter != null) {
			// Stops the adapter's banner pager handler before the activity is torn down.
			mListAdapter.closeViewPagerHandler();
		}
		super.onDestroy();
	}

	public void mengbanRepeatClick() {
		// Fixed index 1 selects the first list entry for the grab.
		mCurrentGrabRedIndex =1;
			if (!validateLogin()) {
				runLoadThread(1012, null);
			}
		
	}

	
}
