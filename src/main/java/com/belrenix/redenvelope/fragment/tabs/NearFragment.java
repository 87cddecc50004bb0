/*
 * Shows a paged list of nearby red envelopes of type "-1" with ads and a short-lived system
 * notice. It first fills from list and ad JSON cached in Preferences, then loads fresh copies.
 * Work is keyed by message id: loadData makes server calls and returns a Msg, and refresh updates
 * the views. Message 1000 loads a page, 1011 ads and the notice, 1012 grabs an envelope and 1022
 * only waits. Paging is driven by the scroll listener through onLoadMore, guarded by mLoadingMore.
 * Tapping a row opens its detail directly, while mengbanRepeatClick and onQuickLogin go through
 * the grab message.
 */
package com.belrenix.redenvelope.fragment.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.main.CommonWebActivity;
import com.belrenix.redenvelope.activity.main.MainTabActivity;
import com.belrenix.redenvelope.activity.red.GetRedEnvelopeDetailActivity;
import com.belrenix.redenvelope.activity.red.GetRedEnvelopeDetailWebActivity;
import com.belrenix.redenvelope.activity.red.RedEnvelopeDetailRepeatActivity;
import com.belrenix.redenvelope.activity.usercenter.LoginActivity;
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
import com.belrenix.redenvelope.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NearFragment extends BaseFram implements AdapterView.OnItemClickListener, XListView.IXListViewListener, View.OnClickListener {

    /**
     * Token cached in initData and re-read on clicks; loadData sends this copy, so requests carry
     * whatever value was last read.
     */
    private String token;

    private LinearLayout ll_sys_notice_container = null;
    private XListView mXlvNearRed = null;
    private ImageView mIvTop;

    private RedEnvelopeListAdapter mListAdapter = null;

    private List<RedDetail> mList = null;

    /**
     * Type "-1" is sent with each pool request and given to the adapter.
     */
    private String mType = "-1";

    private int mPageIndex = 1;

    private int mPageCount = 0;

    /**
     * Item id of the envelope to grab; mengbanRepeatClick sets it to 1, and loadData reads mList
     * at this value minus one.
     */
    private int mCurrentGrabRedIndex = -1;

    /**
     * True from the moment onLoadMore schedules a page until refresh handles message 1000 or no
     * pages remain; it blocks repeat calls from the scroll listener.
     */
    private boolean mLoadingMore = false;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Reuses the life tab's layout and view ids.
        View view = inflater.inflate(R.layout.fragment_life, container, false);
        mXlvNearRed = (XListView) view.findViewById(R.id.xlv_life_red_envelope);
        mXlvNearRed.setPullLoadEnable(false);
        mXlvNearRed.setCacheColorHint(0);
        mXlvNearRed.setXListViewListener(this);
        mXlvNearRed.setOnItemClickListener(this);
        // Back-to-top button; onScroll shows it once the list has moved down by three rows.
        mIvTop = (ImageView) view.findViewById(R.id.iv_to_top);
        mIvTop.setOnClickListener(this);
        onLoaded();

        ll_sys_notice_container = (LinearLayout) view
                .findViewById(R.id.ll_sys_notice_container);
        ll_sys_notice_container.setOnClickListener(this);

        mXlvNearRed.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    // Pull-to-load is disabled, so paging is driven from here: reaching the last
                    // item on idle or touch scroll calls onLoadMore, which ignores the call while a
                    // page is still loading.
                    if (view.getLastVisiblePosition() >= view.getCount() - 1) {
                        onLoadMore();
                    }
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                int lastItemId = firstVisibleItem + visibleItemCount;
                // lastItemId minus visibleItemCount equals firstVisibleItem, so the button appears
                // once the first visible row has index 3 or more.
                if (lastItemId - visibleItemCount >= 3) {
                    mIvTop.setVisibility(View.VISIBLE);
                } else {
                    mIvTop.setVisibility(View.GONE);
                }
            }
        });
        return view;
    }

    @Override
    protected void initData() {
        token = new Preferences(getActivity()).getToken();

        Preferences pre = new Preferences(getActivity());
        // Cached JSON of the last list and ads lets the tab fill at once; when no list is cached,
        // only an empty adapter is installed.
        String data = pre.getRedDetailListData();
        String ads = pre.getRedDetailListAdsData();

        if (!TextUtils.isEmpty(data)) {
            Msg msg = RedManager.poolJson(data);
            // The page count comes from the cached total, so scrolling can page before the network
            // reply arrives.
            calcCount(msg);

            if (msg != null && msg.isSuccess()) {

                mList = (List<RedDetail>) msg.getData();

                if (mListAdapter == null) {
                    mListAdapter = new RedEnvelopeListAdapter(getActivity(),
                            mType);
                    mXlvNearRed.setAdapter(mListAdapter);
                }

                mListAdapter.setDataList(mList);
                mListAdapter.notifyDataSetChanged();

                onLoaded();
            }

        } else {
            mListAdapter = new RedEnvelopeListAdapter(getActivity(), mType);
            mXlvNearRed.setAdapter(mListAdapter);
        }

        if (!TextUtils.isEmpty(ads)) {
            Msg msg = UserManager.adsJson(ads);
            showAdList(msg);
        }

        // Both fresh loads run whether or not a cache was found; mPageIndex is still 1, so the
        // reply replaces the cached list.
        runLoadThread(1000,
                null);

        runLoadThread(1011, null);

    }

    @Override
    protected Object loadData(int messageId, Object params) {
        Msg data = null;

        switch (messageId) {
        case 1000:
            // The page is captured before the blocking request so that a refresh during it can be
            // detected.
            int page = mPageIndex;
            data = RedManager.hb_pool_v1_2(token, mType,
                    MainApplication.instance.mCurrentLocProvince,
                    MainApplication.instance.mCurrentLocCity,
                    MainApplication.instance.mLongitude,
                    MainApplication.instance.mLatitude, page, 1, "", "",
                    getActivity());
            // If onRefresh reset mPageIndex to 1 while a later page was in flight, that stale page
            // is dropped; refresh then sees null, leaves the index at 1 and only stops the
            // indicators.
            if (page != 1 && mPageIndex == 1) {
                data = null;
            }

            // Null or failed results leave mPageCount as it was.
            calcCount(data);

            break;

        case 1011:

            data = UserManager.getAdsInfo("3", getActivity());

            break;

        case 1012:
            if (mCurrentGrabRedIndex == -1) {
                data = new Msg();
            } else {
                if (mList != null && mList.size() > 0) {
                    RedDetail detail = mList.get(mCurrentGrabRedIndex - 1);

                    // Types "9" and "10" skip the grab request: a successful Msg carrying the
                    // local detail is built here, and refresh routes it.
                    if ("9".equals(detail.getType()) || "10".equals(detail.getType())) {
                        data = new Msg();
                        data.setSuccess(true);
                        data.setData(detail);

                    } else {
                        String redId = detail.getId();

                        data = RedManager.hb_grab(token, redId);
                        if (data != null) {
                            data.setData(detail);
                        }
                    }
                }
            }

            break;
            
        case 1022:

            try {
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

    /**
     * Pages are the total count from the result field divided by Constants.loadDataSize, rounded
     * up: 21 envelopes at 10 per page give 3. Null, failed or non-numeric results keep the old
     * count.
     */
    private void calcCount(Msg data) {
        if (data != null && data.isSuccess()) {
            try {
                int totalCount = Integer.parseInt(data.getResult());
                mPageCount = (int) Math.ceil(totalCount / (double) Constants.loadDataSize);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void refresh(int messageId, Object params) {
        Msg data = (Msg) params;

        switch (messageId) {
        case 1000:

            // Cleared before the result is checked, so a failed page does not block further
            // loading.
            mLoadingMore = false;
            if (data != null && data.isSuccess()) {

                List<RedDetail> list = (List<RedDetail>) data.getData();

                if (mPageIndex == 1) {
                    mList = list;

                    if (mListAdapter == null) {
                        mListAdapter = new RedEnvelopeListAdapter(
                                getActivity(), mType);
                        mXlvNearRed.setAdapter(mListAdapter);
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
                // A failed later page steps mPageIndex back so the next onLoadMore asks for it
                // again: if page 3 fails, the index returns to 2 and the next call retries 3.
                if (mPageIndex > 1) {
                    mPageIndex--;
                }
                onLoaded();
            }

            break;

        case 1011:

            if (data != null && data.isSuccess()) {

                // showAdList shows the ads and returns the array, whose index 1 holds the optional
                // system notice.
                Object[] resultData = showAdList(data);

                if (resultData[1] != null) {
                    News sysNotice = (News) resultData[1];
                    TextView tvTitle = (TextView) ll_sys_notice_container
                            .findViewById(R.id.tv_title);
                    tvTitle.setText(sysNotice.getNewsTitle());
                    ll_sys_notice_container.setTag(sysNotice);
                    ll_sys_notice_container.setVisibility(View.VISIBLE);

                    // Five-second wait whose refresh hides the notice bar.
                    runLoadThread(1022, null);
                }

            }

            break;

        case 1012:
            ((MainTabActivity) getActivity()).hideDialog();
            if (data != null && data.getData() != null) {

                RedDetail detail = (RedDetail) data.getData();

                String redId = detail.getId();

                // Types "4" and "10" open the web detail, "5" the repeat detail and all others the
                // standard detail, each given the envelope id.
                if ("4".equals(detail.getType()) || "10".equals(detail.getType())) { //直接进入WEB详情
                    Intent intent = new Intent(getActivity(),
                            GetRedEnvelopeDetailWebActivity.class);
                    intent.putExtra("red_envelope_detail_id",
                            redId);
                    startActivity(intent);
                } else if ("5".equals(detail.getType())) {
                    Intent intent = new Intent(getActivity(),
                    		RedEnvelopeDetailRepeatActivity.class);
                    intent.putExtra("red_envelope_detail_id",
                            redId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(),
                    		GetRedEnvelopeDetailActivity.class);
                    intent.putExtra("red_envelope_detail_id",
                            redId);
                    startActivity(intent);
                }
            }

            break;
            
        case 1022:
            ll_sys_notice_container.setVisibility(View.GONE);
            break;

        default:
            break;
        }

    }
    /**
     * Shared by the cached-ads path in initData and message 1011: it casts the result to an array,
     * creates the adapter if none exists yet and installs the ad list from index 0.
     */
    @SuppressWarnings("unchecked")
    private Object[] showAdList(Msg data) {
        Object[] resultData = (Object[]) data.getData();

        List<News> newsList = (List<News>) resultData[0];

        if (mListAdapter == null) {
            mListAdapter = new RedEnvelopeListAdapter(getActivity(), mType);
            mXlvNearRed.setAdapter(mListAdapter);
        }

        mListAdapter.setAdList(newsList);
        mListAdapter.notifyDataSetChanged();
        return resultData;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The row id minus one indexes mList below, so id 1 is the first envelope.
        mCurrentGrabRedIndex = (int) id;

        if (mListAdapter != null) {

            // The cached token is checked first, and Preferences is read only if it is empty; with
            // neither set, the login screen opens and nothing else happens.
            if (StringUtil.isStringEmpty(StringUtil.isStringEmpty(token)
                    ? new Preferences(getActivity()).getToken() : token)) {
                Intent loginIntent = new Intent(getActivity(),
                        LoginActivity.class);
                startActivity(loginIntent);
            } else {

                // Refreshes the cached token so later loads carry the latest login.
                token = new Preferences(getActivity()).getToken();

                RedDetail detail = mList.get(mCurrentGrabRedIndex - 1);

                String redId = detail.getId();

                // Routing matches refresh for message 1012, but a tap makes no grab request.
                if ("4".equals(detail.getType()) || "10".equals(detail.getType())) {
                    Intent intent = new Intent(getActivity(),
                            GetRedEnvelopeDetailWebActivity.class);
                    intent.putExtra("red_envelope_detail_id",
                            redId);
                    startActivity(intent);
                } else if ("5".equals(detail.getType())) {
                    Intent intent = new Intent(getActivity(),
                    		RedEnvelopeDetailRepeatActivity.class);
                    intent.putExtra("red_envelope_detail_id",
                            redId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(),
                    		GetRedEnvelopeDetailActivity.class);
                    intent.putExtra("red_envelope_detail_id",
                            redId);
                    startActivity(intent);
                }
            }
        }
    }

    private void onLoaded() {
        mXlvNearRed.stopRefresh();
        mXlvNearRed.stopLoadMore();

        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());
        String strDate = formatter.format(curDate);
        mXlvNearRed.setRefreshTime(strDate);
    }

    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPageIndex = 1;
                runLoadThread(1000,
                        null);

                runLoadThread(1011,
                        null);
            }
        }, 500);
    }

    @Override
    public void onLoadMore() {
        if (mLoadingMore) {
            return;
        }
        // Set before the 500 ms delay, so scroll events during the wait are ignored as well.
        mLoadingMore = true;
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // When no pages remain, the flag is cleared here because no message 1000 will run
                // to clear it.
                if (mPageIndex < mPageCount) {
                    ++mPageIndex;
                    runLoadThread(1000,
                            null);
                } else {
                    onLoaded();
                    mLoadingMore = false;
                }
            }
        }, 500);
    }

    /**
     * Re-runs the grab with the selection stored before login; an index of -1 yields an empty Msg
     * and no server call.
     */
    public void onQuickLogin(Intent data) {
        // 快速登录成功
        runLoadThread(1012,
                null);
    }

    /**
     * Grabs the first envelope (item id 1) after re-reading the token; without a token the login
     * screen opens instead.
     */
    public void mengbanRepeatClick() {
        mCurrentGrabRedIndex = 1;
        token = new Preferences(getActivity()).getToken();
        if (StringUtil.isStringEmpty(token)) {
            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
            startActivity(loginIntent);
        } else {
            runLoadThread(1012,
                    null);
        }
    }

    @Override
    public void onDestroyView() {
        // The adapter can still be null here, for example when the cached list failed to parse and
        // no reply has arrived yet.
        if (mListAdapter != null) {
            mListAdapter.closeViewPagerHandler();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_sys_notice_container:
            // 显示详细系统通知
            News sysNotice = (News) v.getTag();

            if (!StringUtil.isStringEmpty(sysNotice.getTargetURL())) {
                Intent intentWeb = new Intent(v.getContext(),
                        CommonWebActivity.class);
                intentWeb
                        .putExtra(
                                "intent_bundle_key_common_web_view_url",
                                sysNotice.getTargetURL());
                intentWeb.putExtra(
                        "intent_bundle_key_common_web_view_title",
                        sysNotice.getNewsTitle());
                v.getContext().startActivity(intentWeb);
            }
            break;

        case R.id.iv_to_top:
            // Jumps to the first row, after which onScroll hides the button.
            mXlvNearRed.setSelection(0);
            break;
        default:
            break;
        }

    }

}
