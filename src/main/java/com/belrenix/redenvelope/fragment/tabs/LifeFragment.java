/*
 * Shows a paged, pull-to-refresh list of type "5" red envelopes with ads and a short-lived system
 * notice, and sends a tapped envelope through a grab request to its detail screen. Work is keyed
 * by message id in two methods. loadData makes the server call and returns a Msg, and refresh
 * applies that Msg to the views. Message 1000 loads a page, 1011 loads ads and the notice, 1012
 * grabs an envelope and 1022 only waits. mPageIndex, mPageCount, mList and mCurrentGrabRedIndex
 * are shared by both steps, so a page or a selection must be set before its message runs.
 */
package com.belrenix.redenvelope.fragment.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class LifeFragment extends BaseFram implements
        AdapterView.OnItemClickListener, XListView.IXListViewListener, View.OnClickListener {

    private LinearLayout ll_sys_notice_container = null;
    private XListView mXlvLifeRed = null;

    private RedEnvelopeListAdapter mListAdapter = null;

    private List<RedDetail> mList = null;

    /**
     * Envelope type sent with every pool request and handed to the adapter.
     */
    private String type = "5";

    /**
     * 1-based page for the pool request; onRefresh resets it to 1, which makes refresh replace
     * mList instead of appending to it.
     */
    private int mPageIndex = 1;

    /**
     * Total page count derived in loadData from the server's total; onLoadMore stops advancing
     * once mPageIndex reaches it.
     */
    private int mPageCount = 0;

    /**
     * Item id of the envelope to grab; loadData reads mList at this value minus one, and -1 means
     * nothing is selected.
     */
    private int mCurrentGrabRedIndex = -1;

    private long firstClickTime = 0L;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_life, container, false);
        mXlvLifeRed = (XListView)view.findViewById(R.id.xlv_life_red_envelope);
        mXlvLifeRed.setPullLoadEnable(false);
        mXlvLifeRed.setCacheColorHint(0);
        mXlvLifeRed.setXListViewListener(this);
        mXlvLifeRed.setOnItemClickListener(this);
        // Stops any indicator and stamps the current time on the list before the first load.
        onLoaded();

        ll_sys_notice_container = (LinearLayout)view.findViewById(R.id.ll_sys_notice_container);
        ll_sys_notice_container.setOnClickListener(this);

        return view;
    }

    @Override
    protected void initData() {

        mListAdapter = new RedEnvelopeListAdapter(getActivity(), type);

        mXlvLifeRed.setAdapter(mListAdapter);

        // The first load starts through the list's refresh path.
        mXlvLifeRed.startRefresh();

    }

    @Override
    protected Object loadData(int messageId, Object params) {
        Msg data = null;
        // The token is read fresh on each load, so a login between loads is picked up.
        String token = new Preferences(getActivity()).getToken();

        switch (messageId) {
        case 1000:
            // Requests page mPageIndex of type-5 envelopes near the location held on
            // MainApplication; the remaining arguments are fixed.
            data = RedManager.hb_pool_v1_2(token, type, MainApplication.instance.mCurrentLocProvince
                            , MainApplication.instance.mCurrentLocCity
                            , MainApplication.instance.mLongitude
                            , MainApplication.instance.mLatitude
                            , mPageIndex, 1, "", "", getActivity());

            if (data != null && data.isSuccess()) {
                try {
                    // The result field holds the total envelope count: with a page size of 10, a
                    // total of 25 gives ceil(2.5) = 3 pages. A non-numeric result leaves
                    // mPageCount unchanged.
                    int totalCount = Integer.parseInt(data.getResult());
                    mPageCount = (int) Math.ceil(totalCount / (double) Constants.loadDataSize);
                } catch (Exception e){
                }
            }

            break;

        case 1011:

            data = UserManager.getAdsInfo("1", getActivity());
            break;

        case 1012:

            // With no selection, an empty Msg is returned instead of calling the server.
            if (mCurrentGrabRedIndex == -1) {
                data = new Msg();
            } else {
                if (mList != null && mList.size() > 0) {
                    // Item ids are offset by one from list indexes, so id 1 reads index 0; the
                    // detail is attached to the result so refresh can route it by type.
                    RedDetail detail = mList.get(mCurrentGrabRedIndex - 1);
                    String redId = detail.getId();

                    data = RedManager.hb_grab(token, redId);
                    if(data != null){
                    	data.setData(detail);
                    }
                }
            }

            break;

        case 1022:

            try {
                // Message 1022 only waits here; its refresh then hides the notice bar, so a notice
                // stays up for about five seconds.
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

    @Override
    public void refresh(int messageId, Object params) {
        Msg data = (Msg)params;

        switch (messageId) {
        case 1000:
            if (data != null && data.isSuccess()) {

                List<RedDetail> list = (List<RedDetail>) data.getData();

                // Page 1 replaces the list, as after a refresh; later pages are appended to the
                // existing mList.
                if (mPageIndex == 1) {
                    mList = list;

                    if (mListAdapter == null) {
                        mListAdapter = new RedEnvelopeListAdapter(getActivity(), type);
                        mXlvLifeRed.setAdapter(mListAdapter);
                    }

                    mListAdapter.setDataList(mList);
                    mListAdapter.notifyDataSetChanged();
                } else {
                    
                    mList.addAll(list);
                    mListAdapter.setDataList(mList);
                    mListAdapter.notifyDataSetChanged();
                }

                // In this handler the time is stamped only when the response succeeded; the
                // indicators are stopped either way.
                onLoaded();
            } else {
                mXlvLifeRed.stopRefresh();
                mXlvLifeRed.stopLoadMore();
            }

            break;

        case 1011:
            if (data != null && data.isSuccess()) {
                // 先显示广告
                Object[] resultData = (Object[]) data.getData();

                List<News> newsList = (List<News>) resultData[0];

                if (mListAdapter == null) {
                    mListAdapter = new RedEnvelopeListAdapter(getActivity(), type);
                    mXlvLifeRed.setAdapter(mListAdapter);
                }

                mListAdapter.setAdList(newsList);
                mListAdapter.notifyDataSetChanged();

                if (resultData[1] != null) {
                    News sysNotice = (News) resultData[1];
                    TextView tvTitle = (TextView) ll_sys_notice_container.findViewById(R.id.tv_title);
                    tvTitle.setText(sysNotice.getNewsTitle());
                    // The notice is stored as the bar's tag so onClick can open its target URL.
                    ll_sys_notice_container.setTag(sysNotice);
                    ll_sys_notice_container.setVisibility(View.VISIBLE);


                    // Starts the five-second wait that hides the bar again.
                    runLoadThread(1022, null);
                }

            }
            break;

        case 1012:
            ((MainTabActivity) getActivity()).hideDialog();
            if (data != null && data.getData() != null) {

                RedDetail detail = (RedDetail) data.getData();

                String redId = detail.getId();

                // Type "4" opens the web detail, "5" the repeat detail and every other type the
                // standard detail, each given the envelope id.
                if ("4".equals(detail.getType())) {
                    Intent intent = new Intent(getActivity(),
                            GetRedEnvelopeDetailWebActivity.class);
                    intent.putExtra("red_envelope_detail_id", redId);
                    startActivity(intent);
                } else if ("5".equals(detail.getType())) {
                	Intent intent = new Intent(getActivity(), RedEnvelopeDetailRepeatActivity.class);
                    intent.putExtra("red_envelope_detail_id", redId);
                    startActivity(intent);
                } else {
                	Intent intent = new Intent(getActivity(), GetRedEnvelopeDetailActivity.class);
                    intent.putExtra("red_envelope_detail_id", redId);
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id, not the position, selects the envelope for loadData.
        mCurrentGrabRedIndex = (int) id;

        if (mListAdapter != null) {

            // validateLogin returns true when no token is stored and has already opened the login
            // screen, so the grab only runs when logged in.
            if (!validateLogin()) {

                ((MainTabActivity) getActivity()).showDialog();
                runLoadThread(1012, null);
            }
        }
    }

    /**
     * 校验登录
     * 
     * @return true：未登录 false：已登录
     */
    private boolean validateLogin() {
        String token = new Preferences(getActivity()).getToken();

        if (StringUtil.isStringEmpty(token)) {
            // 没有登录，跳到登录页面
            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
            startActivity(loginIntent);

            return true;
        }

        return false;
    }

    /**
     * Stops both the refresh and load-more indicators and sets the list's refresh time to now,
     * formatted yyyy-MM-dd HH:mm:ss.
     */
    private void onLoaded() {
        mXlvLifeRed.stopRefresh();
        mXlvLifeRed.stopLoadMore();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());
        String strDate = formatter.format(curDate);
        mXlvLifeRed.setRefreshTime(strDate);
    }

    @Override
    public void onRefresh() {
        // Both loads run 500 ms later on the fragment's handler; mPageIndex is reset first so the
        // page result replaces the list.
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
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Advances only while pages remain: with 3 pages, calls on pages 1 and 2 load the
                // next page, and on page 3 only the indicators stop.
                if (mPageIndex < mPageCount) {
                    ++ mPageIndex;
                    runLoadThread(1000, null);
                } else {
                    onLoaded();
                }
            }
        }, 500);
    }

    /**
     * Re-runs the grab with the selection still held in mCurrentGrabRedIndex from before login.
     */
    public void onQuickLogin(Intent data) {
        // 快速登录成功
        runLoadThread(1012, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_sys_notice_container:
            // 显示详细系统通知
            News sysNotice = (News) v.getTag();

            // Only a notice with a target URL opens the web page, and its title is passed along
            // with the URL.
            if (!StringUtil.isStringEmpty(sysNotice.getTargetURL())) {
                Intent intentWeb = new Intent(v.getContext(), CommonWebActivity.class);
                intentWeb.putExtra("intent_bundle_key_common_web_view_url", sysNotice.getTargetURL());
                intentWeb.putExtra("intent_bundle_key_common_web_view_title", sysNotice.getNewsTitle());
                v.getContext().startActivity(intentWeb);
            }

            break;

        default:
            break;
        }

    }

    @Override
    public void onDestroyView() {
        // Stops the adapter's view pager handler before the view is torn down.
        mListAdapter.closeViewPagerHandler();
        super.onDestroyView();
    }

    public void mengbanRepeatClick(){
    	// Selects item id 1, the first envelope in mList, and grabs it if logged in; no dialog is
    	// shown here, though refresh still calls hideDialog.
    	mCurrentGrabRedIndex = 1;
    	if (!validateLogin()) {

            runLoadThread(1012, null);
        }
    }
}
