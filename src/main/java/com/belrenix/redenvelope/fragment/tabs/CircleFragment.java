/*
 * Shows a pull-to-refresh, paged list of circle red envelopes with an ad list, and opens the
 * detail screen for a tapped item. Requests go through runLoadThread with a message id: loadData
 * fetches for ids 1000 (one page of envelopes), 1011 (ads), 1012 (reporting that an envelope was
 * opened) and 1022 (a five-second wait), and refresh applies results for 1000, 1011 and 1022.
 * Paging state is shared by mPageIndex, mPageCount, mOrder and mLoadingMore. A page reset to 1
 * replaces the list, while later pages are appended. Broadcasts after login or circle creation
 * trigger reloads.
 */
package com.belrenix.redenvelope.fragment.tabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.red.GetRedEnvelopeDetailActivity;
import com.belrenix.redenvelope.activity.red.GetRedEnvelopeDetailWebActivity;
import com.belrenix.redenvelope.adapter.RedEnvelopeListAdapter;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.base.BaseFram;
import com.belrenix.redenvelope.component.ListView.XListView;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.entity.News;
import com.belrenix.redenvelope.entity.RedDetail;
import com.belrenix.redenvelope.manager.RedManager;
import com.belrenix.redenvelope.manager.UserManager;
import com.belrenix.redenvelope.preference.Preferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CircleFragment extends BaseFram implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	private LinearLayout		ll_sys_notice_container = null;
	private XListView			mXlvCircleRed			= null;
	private RedEnvelopeListAdapter	mListAdapter			= null;
	private List<RedDetail>		mList					= null;
	private ImageView			mIvTop;
	private String				mToken;
	/** 第几页 **/
	private int					mPageIndex				= 1;
	/**
	 * Total pages derived from the server's total count by calcCount; while it stays 0, onLoadMore
	 * never asks for another page.
	 */
	private int					mPageCount				= 0;
	private int					mCurrentGrabRedIndex	= -1;
	/** 是否正在加载下一页 **/
	private boolean				mLoadingMore			= false;
	/**
	 * Envelope category sent to the server and to every adapter this class creates.
	 */
	private String				type					= "7";
	/**
	 * Sort code sent with page requests, set to 1 through 8 by orderBy.
	 */
	private int					mOrder					= 1;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_life, container, false);
		initBroadcast();
		mXlvCircleRed = (XListView) view.findViewById(R.id.xlv_life_red_envelope);
		// Load-more is driven by the scroll listener below rather than by the list's own pull-up.
		mXlvCircleRed.setPullLoadEnable(false);
		mXlvCircleRed.setCacheColorHint(0);
		mXlvCircleRed.setXListViewListener(this);
		mXlvCircleRed.setOnItemClickListener(this);
		mIvTop = (ImageView) view.findViewById(R.id.iv_to_top);
		mIvTop.setOnClickListener(this);
		onLoaded();

		ll_sys_notice_container = (LinearLayout) view.findViewById(R.id.ll_sys_notice_container);
		ll_sys_notice_container.setOnClickListener(this);
		mXlvCircleRed.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						// For example, with 21 rows counted (footer included), reaching position
						// 20 requests the next page; mLoadingMore stops repeat calls while one is
						// pending.
						if (view.getLastVisiblePosition() >= view.getCount() - 1) {
							onLoadMore(); // 当可见的条目最后一个条目的索引 >=
											// 总条目书-1(脚布局
							// 也是条目，要剪掉一个条目才是真正的(加载更多的)索引值
						}
						break;
					default:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// The expression reduces to firstVisibleItem >= 3, so the back-to-top button
				// appears once the fourth row reaches the top.
				if (firstVisibleItem + visibleItemCount - visibleItemCount >= 3) {
					mIvTop.setVisibility(View.VISIBLE);
				} else {
					mIvTop.setVisibility(View.GONE);
				}
			}
		});
		return view;
	}

	/**
	 * Login actions reload the current page with the current order, while circle creation first
	 * goes back to page 1 and the first sort order.
	 */
	private BroadcastReceiver	mReceiver	= new BroadcastReceiver() {

												@Override
												public void onReceive(Context context, Intent intent) {
													String action = intent.getAction();
													if (action.equals("intent_filter_string_after_login_success")
					|| action.equals("intent_filter_string_after_quick_login")) {
														runLoadThread(1000, null);
													} else if (action
					.equals("intent_filter_string_after_create_circle_success")) {
														mPageIndex = 1;
														mOrder = 1;
														runLoadThread(1000, null);
													}
												}
											};

	private void initBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_after_login_success");
		filter.addAction("intent_filter_string_after_quick_login");
		filter.addAction("intent_filter_string_after_create_circle_success");
		// Registered here when the view is built and unregistered in onDestroy.
		getActivity().registerReceiver(mReceiver, filter);
	}

	@Override
	protected void initData() {
		// Cached list and ad JSON from preferences are shown at once, and a network refresh of
		// both follows.
		mToken = new Preferences(getActivity()).getToken();
		Preferences preferences = new Preferences(getActivity());
		String data = preferences.getCircleListData();
		String ads = preferences.getCircleListAdsData();
		if (!TextUtils.isEmpty(data)) {
			Msg msg = RedManager.poolJson(data);
			// Cached data also sets mPageCount, so load-more works before the first network reply.
			calcCount(msg);
			if (msg != null && msg.isSuccess()) {
				mList = (List<RedDetail>) msg.getData();
				if (mListAdapter == null) {
					mListAdapter = new RedEnvelopeListAdapter(getActivity(), type);
					mXlvCircleRed.setAdapter(mListAdapter);
				}
				mListAdapter.setDataList(mList);
				mListAdapter.notifyDataSetChanged();
				onLoaded();
			}
		} else {
			mListAdapter = new RedEnvelopeListAdapter(getActivity(), type);
			mXlvCircleRed.setAdapter(mListAdapter);
		}
		if (!TextUtils.isEmpty(ads)) {
			Msg msg = UserManager.adsJson(ads);
			showAdList(msg);
		}
		mXlvCircleRed.startRefresh();
		runLoadThread(1000, null);
		runLoadThread(1011, null);
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg data = null;
		switch (messageId) {
			case 1000:
				// Page number is captured before the request so a refresh made while it runs can
				// be detected.
				int page = mPageIndex;
				data = RedManager.hb_pool_v1_2(mToken, type, MainApplication.instance.mCurrentLocProvince,
						MainApplication.instance.mCurrentLocCity, MainApplication.instance.mLongitude, MainApplication.instance.mLatitude, page, mOrder, "", "", getActivity());
				// If a later page was requested but mPageIndex has since been reset to 1, the
				// stale page is dropped so refresh does not append it to the new first page.
				if (page != 1 && mPageIndex == 1) {
					data = null;
				}
				calcCount(data);
				break;
			case 1011:
				data = UserManager.getAdsInfo("1", getActivity());
				break;
			case 1022: {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			}
			case 1012: {
				// params carries the id of the tapped envelope; 2 is the operation code passed
				// with it.
				String id = params.toString();
				data = RedManager.user_operate_circle(mToken,
						MainApplication.instance.mCurrentLocProvince,
						MainApplication.instance.mCurrentLocCity,
						MainApplication.instance.mLongitude,
						MainApplication.instance.mLatitude, 2, id);
				break;
			}
			default:
				break;
		}
		return data;
	}

	/**
	 * Ignores null or failed replies and totals that do not parse, keeping the previous page
	 * count; for example, a total of 45 with a page size of 10 gives 5 pages.
	 */
	private void calcCount(Msg data) {
		if (data == null || !data.isSuccess())
			return;
		try {
			int totalCount = Integer.parseInt(data.getResult());
			mPageCount = (int) Math.ceil(totalCount / (double) Constants.loadDataSize);
		} catch (Exception e) {
		}
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg data = (Msg) params;
		switch (messageId) {
			case 1000:
				// Cleared first so that both success and failure allow the next load-more.
				mLoadingMore = false;
				if (data != null && data.isSuccess()) {
					@SuppressWarnings("unchecked")
					List<RedDetail> list = (List<RedDetail>) data.getData();
					// Page 1 replaces the list, and later pages are added to the existing list.
					if (mPageIndex == 1) {
						mList = list;
						if (mListAdapter == null) {
							mListAdapter = new RedEnvelopeListAdapter(getActivity(), type);
							mXlvCircleRed.setAdapter(mListAdapter);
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
					// On failure the page index goes back so the same page is requested again.
					if (mPageIndex > 1) {
						mPageIndex--;
					}
					onLoaded();
				}
				break;
			case 1011:
				if (data != null && data.isSuccess()) {
					showAdList(data);
				}
				break;
			case 1022: {
				ll_sys_notice_container.setVisibility(View.GONE);
				break;
			}
			default:
				break;
		}
	}

	private void showAdList(Msg data) {
		// Ad data arrives as an Object array whose first element is the news list.
		List<News> newsList = (List<News>) ((Object[]) data.getData())[0];
		if (mListAdapter == null) {
			mListAdapter = new RedEnvelopeListAdapter(getActivity(), type);
			mXlvCircleRed.setAdapter(mListAdapter);
		}
		mListAdapter.setAdList(newsList);
		mListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_to_top:
				mXlvCircleRed.setSelection(0);
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		// The list index is id minus one, so id 1 maps to the first envelope in mList.
		mCurrentGrabRedIndex = (int) id;
		if (mListAdapter != null) {
			RedDetail item = mList.get((int) (id - 1));
			// Reports the open and starts the detail screen at the same time; type "8" opens the
			// web detail screen, which also gets the id as message_extra.
			runLoadThread(1012, item.getId());
			if ("8".equals(item.getType())) {
				Intent intent = new Intent(getActivity(), GetRedEnvelopeDetailWebActivity.class);
				intent.putExtra("red_envelope_detail_id", item.getId());
				intent.putExtra("message_extra", item.getId());
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), GetRedEnvelopeDetailActivity.class);
				intent.putExtra("red_envelope_detail_id", item.getId());
				startActivity(intent);
			}
		}
	}

	/**
	 * Ends both the refresh and load-more indicators and stamps the current local time as the last
	 * refresh time.
	 */
	private void onLoaded() {
		mXlvCircleRed.stopRefresh();
		mXlvCircleRed.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String strDate = formatter.format(curDate);
		mXlvCircleRed.setRefreshTime(strDate);
	}

	@Override
	public void onRefresh() {
		// Page 1 and the ads are loaded again after a 500 ms delay.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPageIndex = 1;
				runLoadThread(1000, null);
				runLoadThread(1011, null);
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		if (mLoadingMore) {
			return;
		}
		mLoadingMore = true;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// For example, with mPageIndex 3 and mPageCount 3, no request is made; the toast
				// says there is nothing more, and the loading flag is cleared here.
				if (mPageIndex < mPageCount) {
					mPageIndex++;
					runLoadThread(1000, null);
				} else {
					Toast.makeText(getActivity(), "没有更多了！", Toast.LENGTH_SHORT).show();
					onLoaded();
					mLoadingMore = false;
				}
			}
		}, 500);
	}

	/**
	 * Maps menu positions 0 to 7 onto sort codes 1 to 8 and reloads from page 1; any other value
	 * resets the page without loading.
	 */
	public void orderBy(int order) {
		mPageIndex = 1;
		switch (order) {
			case 0:
				mOrder = 1;
				runLoadThread(1000, null);
				break;
			case 1:
				mOrder = 2;
				runLoadThread(1000, null);
				break;
			case 2:
				mOrder = 3;
				runLoadThread(1000, null);
				break;
			case 3:
				mOrder = 4;
				runLoadThread(1000, null);
				break;
			case 4:
				mOrder = 5;
				runLoadThread(1000, null);
				break;
			case 5:
				mOrder = 6;
				runLoadThread(1000, null);
				break;
			case 6:
				mOrder = 7;
				runLoadThread(1000, null);
				break;
			case 7:
				mOrder = 8;
				runLoadThread(1000, null);
				break;

			default:
				break;
		}
	}

	@Override
	public void onDestroy() {
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Reloads page 1 with the current sort order after a 200 ms delay.
	 */
	public void refreshList() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPageIndex = 1;
				runLoadThread(1000, null);
			}
		}, 200);
	}
}
