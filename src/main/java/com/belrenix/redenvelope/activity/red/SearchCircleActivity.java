/*
 * Searches red envelopes by keyword and shows them in a paged, pull-to-refresh list. A search,
 * refresh or load-more sets mPageIndex and calls runLoadThread with message 1000. loadData then
 * queries RedManager.hb_pool_v1_2 with the trimmed keyword and records the page count, and refresh
 * either replaces the list (page 1) or appends to it (later pages). mPageIndex, mPageCount and
 * mLoadingMore are shared by these paths, so a load-more starts only when none is pending and
 * pages remain. Clearing the field empties the list in place, and the search button turns into a
 * cancel button that leaves the screen when the field is blank.
 */
package com.belrenix.redenvelope.activity.red;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.adapter.RedEnvelopeListAdapter;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.component.ListView.XListView;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.entity.RedDetail;
import com.belrenix.redenvelope.manager.RedManager;
import com.belrenix.redenvelope.preference.Preferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SearchCircleActivity extends BaseActivity implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener,View.OnClickListener {

    private String mToken;
    private LinearLayout mLLClear;
    private ImageView mIvClear,mIvTop;
    private Button mBtnSearch;
    private EditText mEtSearchInfo;
    private XListView mXListView = null;
    private FrameLayout mFlContent;
    /**
     * 1-based page to request next; search and refresh set it back to 1, load-more raises it, and
     * a failed later page lowers it again.
     */
    private int mPageIndex = 1;
    /**
     * Total pages from the last successful count; it stays 0 until one parses, and while it is 0
     * every load-more reports that there is nothing more.
     */
    private int mPageCount = 0;
    /**
     * True while a load-more request is pending; it blocks further load-more calls until refresh
     * clears it.
     */
    private boolean mLoadingMore = false;
    /**
     * Passed unchanged both to the pool request and to the list adapter.
     */
    private String  mType = "7";
    private RedEnvelopeListAdapter mListAdapter = null;
    private List<RedDetail> mList = null;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search_circle);
        mEtSearchInfo = (EditText) findViewById(R.id.et_search);
        mBtnSearch = (Button) findViewById(R.id.btn_search);
        mXListView = (XListView) findViewById(R.id.xlv_red_envelope);
        mIvClear = (ImageView) findViewById(R.id.iv_clear);
        mLLClear = (LinearLayout) findViewById(R.id.ll_clear);
        mFlContent = (FrameLayout) findViewById(R.id.fl_content);
        mIvTop = (ImageView) findViewById(R.id.iv_to_top);
        // The result area stays hidden until a search returns at least one item.
        mFlContent.setVisibility(View.GONE);
        // The list's own load-more footer is off; paging is driven by the scroll listener instead.
        mXListView.setPullLoadEnable(false);
        mXListView.setCacheColorHint(0);
        mXListView.setXListViewListener(this);
        mXListView.setOnItemClickListener(this);
        // Stamps the refresh time once at start-up.
        onLoaded();
        initEvent();
    }

    private void initEvent() {
        mLLClear.setOnClickListener(this);
        mIvClear.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        mIvTop.setOnClickListener(this);
        mEtSearchInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The field text decides the button's role: blank means Cancel, which leaves the
                // screen in onClick and hides the clear control; otherwise the button reads
                // Search.
                if(editTextIsEmpty())
                {
                    mBtnSearch.setText("取消");
                    mLLClear.setVisibility(View.INVISIBLE);
                }else
                {
                    mBtnSearch.setText("搜索");
                    mLLClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mXListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {

                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        // Reaching the last row when scrolling stops or while dragging asks for
                        // the next page; onLoadMore itself checks whether a page is already
                        // loading or none is left.
                        if (view.getLastVisiblePosition() >= view.getCount() - 1) {
                            onLoadMore();

                        }
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                System.out.println("firstVisibleItem:" + firstVisibleItem + "  visibleItemCount：" + visibleItemCount);
                // The sum reduces to firstVisibleItem, so the back-to-top button shows once row
                // index 3 is the first on screen; for example, index 2 hides it and index 3 shows
                // it.
                if(firstVisibleItem + visibleItemCount - visibleItemCount >= 3) {
                    mIvTop.setVisibility(View.VISIBLE);
                }else {
                    mIvTop.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    protected void initData() {
        // The saved token is sent with every pool request in loadData.
        mToken = new Preferences(this).getToken();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // There is nothing to open until a first result creates the adapter. The row id is used as
        // the index into mList; type 8 opens the web detail page, and any other type opens the
        // native one.
        if(mListAdapter != null)
        {
            RedDetail detail = mList.get((int)id);
            if("8".equals(detail.getType())){
                Intent intent = new Intent(this, GetRedEnvelopeDetailWebActivity.class);
                intent.putExtra("red_envelope_detail_id",detail.getId());
                intent.putExtra("message_extra",detail.getId());
                startActivity(intent);
            }else{
                Intent intent = new Intent(this, GetRedEnvelopeDetailActivity.class);
                intent.putExtra("red_envelope_detail_id",detail.getId());
                startActivity(intent);
            }
        }
    }

    private void onLoaded()
    {
        // Ends both the pull-refresh and the load-more indicators and shows the current time as
        // the last refresh time.
        mXListView.stopRefresh();
        mXListView.stopLoadMore();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                java.util.Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String strDate = formatter.format(curDate);
        mXListView.setRefreshTime(strDate);
    }

    @Override
    protected Object loadData(int messageId, Object params)
    {
        Msg msg = null;
        switch (messageId)
        {
            case 1000:
                // Requests page mPageIndex for mType at the app's current province, city and
                // coordinates, filtered by the trimmed search text.
                msg = RedManager.hb_pool_v1_2(mToken,mType,MainApplication.instance.mCurrentLocProvince,
                        MainApplication.instance.mCurrentLocCity,
                        MainApplication.instance.mLongitude,
                        MainApplication.instance.mLatitude,
                        mPageIndex,2,mEtSearchInfo.getText().toString().trim(),"",this);
                if(msg != null && msg.isSuccess())
                {
                    try {
                        // The result field holds the total item count; for example, 25 items with
                        // a page size of 10 give ceil(2.5) = 3 pages. A value that does not parse
                        // leaves mPageCount as it was.
                        int totalSize = Integer.parseInt(msg.getResult());
                        mPageCount = (int) Math.ceil(totalSize / (double) Constants.loadDataSize);
                    } catch (Exception e) {
                    }
                }
                break;
            case Constants.MESSAGE_ID_TIMER:
                try {
                    // Timer messages only wait five seconds and return a null Msg.
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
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
        switch (messageId)
        {
            case 1000:
                if(msg != null && msg.isSuccess())
                {
                    List<RedDetail> tempList = (List<RedDetail>) msg.getData();
                    // An empty page hides the result area and names the search text in a toast,
                    // even when it is a later page.
                    if (tempList.size() == 0) {
                        Toast.makeText(SearchCircleActivity.this,"无“"+mEtSearchInfo.getText().toString().trim()+"”相关信息",Toast.LENGTH_SHORT).show();
                        mFlContent.setVisibility(View.GONE);
                    }else{
                        mFlContent.setVisibility(View.VISIBLE);
                    }
                    // Page 1 replaces the list and builds the adapter the first time; later pages
                    // append to the same list object the adapter already holds.
                    if(mPageIndex == 1)
                    {
                        mList = tempList;
                        if(mListAdapter == null) {
                            mListAdapter = new RedEnvelopeListAdapter(this,mType);
                            mXListView.setAdapter(mListAdapter);
                        }
                        mListAdapter.setDataList(mList);
                        mListAdapter.notifyDataSetChanged();
                    }else
                    {
                        mList.addAll(tempList);
                        mListAdapter.setDataList(mList);
                        mListAdapter.notifyDataSetChanged();
                    }

                }else
                {
                    Toast.makeText(this,"网络错误！",Toast.LENGTH_SHORT).show();
                    // A failed later page undoes the increment from onLoadMore, so the same page
                    // is requested again next time.
                    if (mPageIndex > 1) {
                        mPageIndex--;
                    }
                }
                // Reset whatever the outcome so another load-more can start, and close the dialog
                // that search opens.
                mLoadingMore = false;
                onLoaded();
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onRefresh() {
        // After a half-second delay the first page is loaded again with the current search text.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPageIndex = 1;
                runLoadThread(1000,null);
            }
        },500);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Ignored while a page is still loading; otherwise the next page is requested only
                // while mPageIndex is below mPageCount, so on page 3 of 3 the user gets the
                // no-more toast instead.
                if (mLoadingMore) {
                    return;
                }
                if (mPageIndex < mPageCount) {
                    mLoadingMore = true;
                    mPageIndex ++;
                    runLoadThread(1000,null);
                }else
                {
                    Toast.makeText(SearchCircleActivity.this,"没有更多了！",Toast.LENGTH_SHORT).show();
                    onLoaded();
                }
            }
        },500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.iv_to_top:
                mXListView.setSelection(0);
                break;
            case R.id.ll_clear:
            case R.id.iv_clear:
                // Clearing the text also empties mList in place, which is the adapter's list, so
                // the view goes blank too; before any search mList is null and only the text is
                // cleared.
                mEtSearchInfo.setText("");
                if(mList != null){
                    mList.clear();
                    mListAdapter.setDataList(mList);
                    mListAdapter.notifyDataSetChanged();
                    mFlContent.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_search:
                // Uses the same blank test as the text watcher, so the button does what its label
                // says.
                if(editTextIsEmpty()){
                    back();
                }else{
                    search();
                }
                break;
            default:
                break;
        }

    }
    private void search(){

        // The dialog shown here is dismissed in refresh after message 1000. mPageIndex is reset
        // to 1 here.
        mPageIndex = 1;
        mDialog.show();
        hideKeyboard();
        runLoadThread(1000, null);
    }

    /**
     * Whitespace-only input counts as empty.
     */
    private boolean editTextIsEmpty() {

        String search = mEtSearchInfo.getText().toString().trim();

        return TextUtils.isEmpty(search);
    }

}
