/*
 * Shows a comment board with a nationwide tab and a local-city tab, supporting pull-to-refresh,
 * paged load-more and posting comments that can be addressed to another user. Work runs through
 * the base class: the ids passed to runLoadThread (1000 for the list, 1013 for posting) are the
 * ones loadData and refresh switch on, and loadData's returned Msg reaches refresh as its params.
 * Each tab keeps its own page index and page count, and mCommentType picks which tab load-more and
 * posting act on. A broadcast, a pull-to-refresh and a successful post each reset both tabs to
 * page 1 and reload them together.
 */
package com.belrenix.redenvelope.activity.usercenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.adapter.InteractivePlatformListAdapter;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.component.ListView.XListView;
import com.belrenix.redenvelope.dialog.TextButtonDialog;
import com.belrenix.redenvelope.entity.Comment;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.entity.UserInfo;
import com.belrenix.redenvelope.manager.UserManager;
import com.belrenix.redenvelope.preference.Preferences;
import com.belrenix.redenvelope.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * @describe: 互动平台
 */

public class InteractivePlatformActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener, InteractivePlatformListAdapter.IInteractivePlatformList, TextWatcher
{
    private TextView navTxtLeft = null;
    private TextView navTxtTitle = null;

    private InteractivePlatformListAdapter mAdapter = null;
    private XListView mXlvInterActive = null;

    private List<Comment> countryList = null;
    private List<Comment> localList = null;
    private Comment systemComment = null;
    private EditText et_comment = null;
    private Button btn_send_comment = null;

    private TextButtonDialog dlgCommentCofirm = null;

    /**
     * 1-based index of the last nationwide page requested, paired with the page count from the
     * latest successful response; while the count is still 0, load-more never advances.
     */
    private int mPageIndexCountry = 1;
    private int mPageCountCountry = 0;

    private int mPageIndexLocal = 1;
    private int mPageCountLocal = 0;

    private LinearLayout mLLRecordType;
    private RadioButton mRbCommentCountry;
    private RadioButton mRbCommentLocal;

    private int mCommentType = 0; // 0:全国 1:本地
    /**
     * Page size, used both in each request and in the page-count math: a total of 120 gives
     * ceil(120 / 50) = 3 pages.
     */
    private int mloadDataSize = 50;

    /**
     * Id of the user being replied to, where "0" means no target; it is sent with each post and
     * reset by the delete key or by a successful post.
     */
    private String at = "0";

    /**
     * The adapter sends what=1 with an "id@name" string: the id becomes the reply target and the
     * name is shown in the hint. A name containing '@' is cut at that character.
     */
    private Handler mRedHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    String[] s = msg.obj.toString().split("@");
                    at = s[0];
                    et_comment.setText("");
                    et_comment.setHint("@" + s[1]);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Reloads both tabs from their first pages whenever the refresh action is broadcast.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("intent_filter_string_refresh_comment_list"))
            {
                mPageIndexCountry = 1;
                mPageIndexLocal = 1;
                runLoadThread(1000, null);
            }
        }
    };

    @Override
    protected void initView()
    {
        setContentView(R.layout.activity_interactive_platform);

        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_filter_string_refresh_comment_list");
        // This registration is paired with the unregister call in onDestroy.
        registerReceiver(mReceiver, filter);

        // nav
        navTxtTitle = (TextView) findViewById(R.id.nav_txt_title);
        navTxtTitle.setText("互动平台");

        navTxtLeft = (TextView) findViewById(R.id.nav_img_back);
        navTxtLeft.setOnClickListener(this);

        RelativeLayout rl_interactive_back = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
        rl_interactive_back.setOnClickListener(this);

        et_comment = (EditText) findViewById(R.id.et_comment);
        et_comment.addTextChangedListener(this);

        btn_send_comment = (Button) findViewById(R.id.btn_send_comment);
        btn_send_comment.setOnClickListener(this);

        mLLRecordType = (LinearLayout) findViewById(R.id.ll_record_type);
        mRbCommentCountry = (RadioButton) findViewById(R.id.rb_comment_country);
        mRbCommentLocal = (RadioButton) findViewById(R.id.rb_comment_local);
        // The local tab is labelled with the city held in MainApplication, which is also the city
        // used for local requests.
        mRbCommentLocal.setText(MainApplication.instance.mCurrentLocCity);
        mRbCommentCountry.setOnClickListener(this);
        mRbCommentLocal.setOnClickListener(this);


        mXlvInterActive = (XListView) findViewById(R.id.xlv_interactive);
        mXlvInterActive.setPullLoadEnable(true);
        mXlvInterActive.setCacheColorHint(0);
        mXlvInterActive.setXListViewListener(this);
        mXlvInterActive.setOnItemClickListener(this);

        mXlvInterActive.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // The floating tab bar is shown only once the first visible position reaches 2,
                // and hidden again when scrolling back above it.
                if (firstVisibleItem >= 2)
                {
                    mLLRecordType.setVisibility(View.VISIBLE);
                }
                else
                {
                    mLLRecordType.setVisibility(View.GONE);
                }
            }
        });

        // Stamps a refresh time and stops the indicators before any data has arrived.
        onLoaded();

        // The dialog receives this activity as its listener; btn_confirm_ok and btn_confirm_cancel
        // are handled in onClick.
        dlgCommentCofirm = new TextButtonDialog(this, R.style.progress_dialog, this);

        initEvent();
    }

    private void initEvent()
    {

        et_comment.setOnKeyListener(new View.OnKeyListener()
        {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Pressing delete while a reply target is set drops the target and restores the
                // default hint. Returning false lets the EditText still delete the character.
                if (keyCode == KeyEvent.KEYCODE_DEL)
                {
                    if (!at.equals("0"))
                    {
                        at = "0";
                        et_comment.setHint("请输入评论内容...");
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void initData()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            String city = intent.getStringExtra("message_extra");

            // Any non-empty extra opens the local tab; the city string itself is not used.
            if (!TextUtils.isEmpty(city))
            {
                mCommentType = 1;
            }
        }

        // Empty lists give the adapter data to show before the first load, which the list's
        // startRefresh begins.
        systemComment = new Comment();
        countryList = new ArrayList<Comment>();
        localList = new ArrayList<Comment>();
        mAdapter = new InteractivePlatformListAdapter(this, systemComment, countryList, localList, mCommentType,
                mRedHandler);
        mAdapter.setListener(this);
        mXlvInterActive.setAdapter(mAdapter);

        mXlvInterActive.startRefresh();
    }

    @Override
    protected Object loadData(int messageId, Object params)
    {
        // Default result, so posting with null params still returns a Msg, left as created.
        Msg msg = new Msg();
        String token = new Preferences(this).getToken();

        Msg msgCountry;
        Msg msgLocal;

        switch (messageId)
        {
            case 1000:
                // Slot 0 carries the nationwide list and slot 1 the local list; a slot left null
                // tells refresh that this tab got nothing.
                Object[] allData = new Object[2];
                // Both indices at 1 means a full refresh that fetches page 1 of both tabs.
                // Otherwise only the current tab's page is fetched; for example, after one
                // nationwide load-more the indices are 2 and 1, so the else branch runs.
                if (mPageIndexCountry == 1 && mPageIndexLocal == 1)
                {
                    msgCountry = UserManager.interaction_list(token, "全国", "全国", mPageIndexCountry, mloadDataSize,
                            this);
                    msgLocal = UserManager.interaction_list(token, MainApplication.instance.mCurrentLocProvince, MainApplication.instance.mCurrentLocCity, mPageIndexLocal,
                            mloadDataSize, this);
                    // The combined result counts as a success only if both requests succeed, so a
                    // partial failure goes to refresh's failure path.
                    msg.setSuccess(msgCountry.isSuccess() && msgLocal.isSuccess());

                    if (msgCountry != null && msgCountry.isSuccess())
                    {
                        try
                        {
                            // The response's result holds the total comment count as text. If it
                            // does not parse, the previous page count is kept.
                            int totalCount = Integer.parseInt(msgCountry.getResult());
                            mPageCountCountry = (int) Math.ceil((double) totalCount / (double) mloadDataSize);
                        }
                        catch (Exception e)
                        {

                        }

                        // The response data is a two-element array: the system comment first, then
                        // the comment list. The entries are cleared once taken.
                        Object subAllData[] = (Object[]) msgCountry.getData();
                        systemComment = (Comment) subAllData[0];
                        allData[0] = subAllData[1];
                        subAllData[0] = null;
                        subAllData[1] = null;
                    }

                    if (msgLocal != null && msgLocal.isSuccess())
                    {
                        try
                        {
                            int totalCount = Integer.parseInt(msgLocal.getResult());
                            mPageCountLocal = (int) Math.ceil((double) totalCount / (double) mloadDataSize);
                        }
                        catch (Exception e)
                        {

                        }

                        Object subAllData[] = (Object[]) msgLocal.getData();
                        // The local response is read second, so its system comment replaces the
                        // nationwide one.
                        systemComment = (Comment) subAllData[0];
                        allData[1] = subAllData[1];
                        subAllData[0] = null;
                        subAllData[1] = null;
                    }
                }
                else
                {
                    if (mCommentType == 0)
                    {
                        msg = UserManager.interaction_list(token, "全国", "全国", mPageIndexCountry, mloadDataSize, this);
                    }
                    else
                    {
                        msg = UserManager.interaction_list(token, MainApplication.instance.mCurrentLocProvince, MainApplication.instance.mCurrentLocCity, mPageIndexLocal, mloadDataSize, this);
                    }

                    if (msg != null && msg.isSuccess())
                    {
                        try
                        {
                            int totalCount = Integer.parseInt(msg.getResult());
                            if (mCommentType == 0)
                            {
                                mPageCountCountry = (int) Math.ceil((double) totalCount / (double) mloadDataSize);
                            }
                            else
                            {
                                mPageCountLocal = (int) Math.ceil((double) totalCount / (double) mloadDataSize);
                            }
                        }
                        catch (Exception e)
                        {

                        }

                        Object subAllData[] = (Object[]) msg.getData();
                        if (mCommentType == 0)
                        {
                            systemComment = (Comment) subAllData[0];
                            allData[0] = subAllData[1];
                        }
                        else
                        {
                            systemComment = (Comment) subAllData[0];
                            allData[1] = subAllData[1];
                        }

                        subAllData[0] = null;
                        subAllData[1] = null;
                    }
                }

                // The two-slot array replaces whatever data msg held, so refresh always reads the
                // same shape for id 1000.
                msg.setData(allData);
                break;
            // Posts to the scope of the current tab, with the reply target if one is set.
            case 1013:
                if (params != null)
                {
                    String content = (String) params;
                    if (mCommentType == 0)
                    {
                        msg = UserManager.interaction_add(token, "全国", "全国", content, at);
                    }
                    else
                    {
                        msg = UserManager.interaction_add(token, MainApplication.instance.mCurrentLocProvince, MainApplication.instance.mCurrentLocCity, content, at);
                    }
                }
                break;
        }
        return msg;
    }

    @Override
    protected void refresh(int messageId, Object params)
    {
        Msg msg = (Msg) params;
        switch (messageId)
        {
            case 1000:
                if (msg != null && msg.isSuccess())
                {
                    Object[] allData = (Object[]) msg.getData();

                    List<Comment> countryListTemp = null;
                    List<Comment> localListTemp = null;

                    if (allData[0] != null)
                    {
                        countryListTemp = (List<Comment>) allData[0];
                    }

                    if (allData[1] != null)
                    {
                        localListTemp = (List<Comment>) allData[1];
                    }

                    // Page 1 of both tabs replaces the lists outright; any other page is appended
                    // to the existing lists.
                    if (mPageIndexCountry == 1 && mPageIndexLocal == 1)
                    {
                        countryList = countryListTemp;
                        localList = localListTemp;

                        if (mAdapter == null)
                        {
                            mAdapter = new InteractivePlatformListAdapter(this, systemComment, countryList, localList,
                                    mCommentType, mRedHandler);
                            mXlvInterActive.setAdapter(mAdapter);
                            mAdapter.setListener(this);
                        }
                        mAdapter.setDataList(systemComment, countryList, localList);
                        mAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        if (countryListTemp != null)
                        {
                            countryList.addAll(countryListTemp);
                        }

                        if (localListTemp != null)
                        {
                            localList.addAll(localListTemp);
                        }

                        mAdapter.setDataList(systemComment, countryList, localList);
                        mAdapter.notifyDataSetChanged();
                    }

                    onLoaded();
                }
                else
                {
                    // On failure, the load-more step for the current tab is undone, never going
                    // below 1. For example, index 3 drops back to 2, so the next load-more asks
                    // for page 3 again.
                    if (mCommentType == 0)
                    {
                        if (mPageIndexCountry > 1)
                        {
                            mPageIndexCountry--;
                        }
                    }
                    else if (mPageIndexLocal > 1)
                    {
                        mPageIndexLocal--;
                    }
                    onLoaded();
                }
                break;
            case 1013:
                if (msg != null)
                {
                    // Closes the loading dialog opened in onClick and shows the server's message.
                    mDialog.endLoad(msg.getMsg(), null);
                    if (msg.isSuccess())
                    {
                        // After a successful post, the input, hint and reply target are reset, and
                        // both tabs reload from page 1 so the new comment appears.
                        et_comment.setText("");
                        et_comment.setHint("请输入评论内容...");
                        at = "0";

                        // Both tabs go back to page 1 before reloading.
                        mPageIndexCountry = 1;
                        mPageIndexLocal = 1;

                        runLoadThread(1000, null);
                    }
                }
                break;
        }

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_send_comment:
                Preferences pref = new Preferences(this);

                // Checks run in order: logged in, not muted (status "4"), not empty, and at least
                // 5 characters after trimming. An all-space entry passes the empty check on the
                // raw text but fails the trimmed length check.
                if (StringUtil.isStringEmpty(pref.getToken()))
                {
                    Toast.makeText(this, "未登录，不能参与评论!", Toast.LENGTH_SHORT).show();
                    return;
                }

                if ("4".equals(MainApplication.instance.mUserInfo.getStatus()))
                {
                    Toast.makeText(this, "您已被禁言，有什么疑问请联系客服!", Toast.LENGTH_SHORT).show();
                    return;
                }

                String comment = et_comment.getText().toString();
                if (comment.equals(""))
                {
                    Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (comment.trim().length() < 5)
                {
                    Toast.makeText(this, "评论内容不能少于5个字！", Toast.LENGTH_SHORT).show();
                    return;
                }

                UserInfo info = MainApplication.instance.mUserInfo;
                if (!"1".equals(info.getType()))
                {
                    "2".equals(info.getType());
                }

                // Hides the keyboard, shows the loading dialog and posts the text through message
                // 1013.
                hideKeyboard();
                mDialog.startLoad();
                runLoadThread(1013, comment);
                break;

            // Switching tabs here only updates the buttons and the adapter; no reload is
            // triggered.
            case R.id.rb_comment_country:
                mRbCommentCountry.setChecked(true);
                mRbCommentLocal.setChecked(false);
                mCommentType = 0;

                if (mAdapter != null)
                {
                    mAdapter.setChangeRadioButton(0);
                }
                break;

            case R.id.rb_comment_local:
                mRbCommentCountry.setChecked(false);
                mRbCommentLocal.setChecked(true);
                mCommentType = 1;
                if (mAdapter != null)
                {
                    mAdapter.setChangeRadioButton(1);
                }
                break;

            case R.id.rl_nav_img_back:
            case R.id.nav_img_back:
                back();
                break;
            case R.id.btn_confirm_ok:
                // The user info screen opens only when a current user exists; otherwise the dialog
                // stays open.
                if (MainApplication.instance.mUserInfo != null)
                {
                    dlgCommentCofirm.dismiss();
                    Intent intentInfo = new Intent(this, UserInfoActivity.class);
                    intentInfo.putExtra("user_info_detail", MainApplication.instance.mUserInfo);
                    startActivity(intentInfo);
                }
                break;
            case R.id.btn_confirm_cancel:
                dlgCommentCofirm.dismiss();

                break;
            default:
                break;

        }
    }

    /**
     * Stops both the refresh and load-more indicators and stamps the current time as yyyy-MM-dd
     * HH:mm:ss in the device locale.
     */
    private void onLoaded()
    {
        mXlvInterActive.stopRefresh();
        mXlvInterActive.stopLoadMore();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());
        String strDate = formatter.format(curDate);

        mXlvInterActive.setRefreshTime(strDate);
    }

    @Override
    public void onRefresh()
    {
        // After a 500 ms delay on the base handler, both tabs are reset to page 1 and reloaded
        // together.
        mHandler.postDelayed(new Runnable()
        {
            public void run()
            {
                mPageIndexCountry = 1;
                mPageIndexLocal = 1;
                runLoadThread(1000, null);
            }
        }, 500);
    }

    @Override
    public void onLoadMore()
    {
        // After a 500 ms delay, the current tab's page advances only if more pages remain. With
        // count 3 and index 3, only the indicators are stopped.
        mHandler.postDelayed(new Runnable()
        {
            public void run()
            {
                if (mCommentType == 0)
                {
                    if (mPageIndexCountry < mPageCountCountry)
                    {
                        mPageIndexCountry++;
                        runLoadThread(1000, null);
                    }
                    else
                    {
                        onLoaded();
                    }
                }
                else
                {
                    if (mPageIndexLocal < mPageCountLocal)
                    {
                        mPageIndexLocal++;
                        runLoadThread(1000, null);
                    }
                    else
                    {
                        onLoaded();
                    }
                }
            }
        }, 500);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        int item = (int) id;
    }

    /**
     * Adapter callback for a tab change: it stores the type, syncs the radio buttons and redraws.
     * A type other than 0 or 1 is stored but leaves the buttons unchanged.
     */
    @Override
    public void checkRecordType(int type)
    {
        mCommentType = type;
        if (mAdapter != null)
        {
            switch (mCommentType)
            {
                case 0:
                    mRbCommentCountry.setChecked(true);
                    mRbCommentLocal.setChecked(false);
                    break;
                case 1:
                    mRbCommentCountry.setChecked(false);
                    mRbCommentLocal.setChecked(true);
                    break;

                default:
                    break;
            }

            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // The send button turns red once the trimmed text is non-empty and gray otherwise. This
        // only changes its look; onClick still validates the text.
        if (TextUtils.isEmpty(et_comment.getText().toString().trim()))
        {
            btn_send_comment.setTextColor(getResources().getColor(R.color.text_grag4));
            btn_send_comment.setBackgroundResource(R.drawable.shape_radius_gray);
        }
        else
        {
            btn_send_comment.setTextColor(getResources().getColor(R.color.white));
            btn_send_comment.setBackgroundResource(R.drawable.shape_radius_red);
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }

    @Override
    protected void onDestroy()
    {
        // Unregistered before super.onDestroy, matching the registration in initView.
        if (mReceiver != null)
            unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
