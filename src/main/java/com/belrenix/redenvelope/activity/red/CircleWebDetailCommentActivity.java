/*
 * Shows the paginated comments for one item and lets the user post a comment or a reply to another
 * comment. The item id comes from the "message_extra" intent extra. Each load goes through
 * runLoadThread, and the same message id picks the branch in both loadData and refresh. Case 1000
 * replaces the list from page 1, and Constants.MESSAGE_ID_GET_COMMENT_LIST appends a page.
 * mCommentPageIndex, mCommentList and the reply target `at` are shared by the list callbacks, the
 * reply handler, the broadcast receiver and the send button. A successful post or a refresh
 * broadcast clears the list and reloads it from page 1.
 */
package com.belrenix.redenvelope.activity.red;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.usercenter.LoginActivity;
import com.belrenix.redenvelope.adapter.CircleWebDetailRepeatAdapter;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.component.ListView.XListView;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.Comment;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.manager.RedManager;
import com.belrenix.redenvelope.preference.Preferences;
import com.belrenix.redenvelope.util.UserInfoUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CircleWebDetailCommentActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * Read in initData and sent with every comment submission, not with list requests.
     */
    private String mToken;

    private RadioButton rb_comment_record;
    private LinearLayout ll_comment_input_container;
    private EditText et_comment;
    private Button btn_send_comment;

    private XListView mXlvRedDetail = null;

    private CircleWebDetailRepeatAdapter mAdapter;

    /**
     * One-based page index. Refresh, a successful post and the refresh broadcast reset it to 1.
     * onLoadMore increments it, and a failed append decrements it again.
     */
    private int mCommentPageIndex = 1;
    private int mCommentPageSize = 30;

    /**
     * Total comment count from the server, shown in the tab label as "评论（N）".
     */
    private int mCommentSum = 0;
    /**
     * Derived as ceil(total / page size). For example, 61 comments at 30 per page gives ceil(2.03)
     * = 3 pages.
     */
    private int mCommentPageCount = 0;

    /**
     * Item id from the intent. It is passed to the adapter and to both list and comment requests.
     */
    private String mRedDetailId;
    private List<Comment> mCommentList = null;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_circle_web_detail_comment);
        initTitle();
        rb_comment_record = (RadioButton) findViewById(R.id.rb_comment_record);
        ll_comment_input_container = (LinearLayout) findViewById(R.id.ll_comment_input_container);
        et_comment = (EditText) findViewById(R.id.et_comment);
        btn_send_comment = (Button) findViewById(R.id.btn_send_comment);

        // 评论回复的内容
        mXlvRedDetail = (XListView) findViewById(R.id.xlv_red_detail);
        mXlvRedDetail.setPullLoadEnable(false);
        mXlvRedDetail.setCacheColorHint(0);
        mXlvRedDetail.setXListViewListener(this);
        // Clears any refresh or load-more indicator and stamps the current time on the list
        // header.
        onLoaded();

        initEvent();

        // Registered here and unregistered in onDestroy, so the pair must stay balanced.
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_filter_string_refresh_comment_list");
        this.registerReceiver(mReceiver, filter);
    }

    private void initEvent() {
        btn_send_comment.setOnClickListener(this);

        et_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming keeps the button gray for whitespace-only text. Only the look changes,
                // since onClick still runs its own checks.
                if(TextUtils.isEmpty(et_comment.getText().toString().trim())) {
                    btn_send_comment.setTextColor(getResources().getColor(R.color.text_hint_gray));
                    btn_send_comment.setBackgroundResource(R.drawable.shape_radius_gray);
                } else {
                    btn_send_comment.setTextColor(getResources().getColor(R.color.white));
                    btn_send_comment.setBackgroundResource(R.drawable.shape_radius_red);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void initTitle() {
        TextView navTxtTitle = (TextView) findViewById(R.id.nav_txt_title);
        View nav_img_back_parent = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
        nav_img_back_parent.setOnClickListener(this);
        navTxtTitle.setText("春笋圈子");
        //返回键
        TextView nav_img_back = (TextView) findViewById(R.id.nav_img_back);
        nav_img_back.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mToken = (new Preferences(this)).getToken();

        Intent intent = getIntent();
        if(null != intent) {
            mRedDetailId = intent.getStringExtra("message_extra");
        }

        mCommentList = new ArrayList<>();
        // The adapter receives mRedHandler so that a tap on a comment row can post a what=1
        // message that sets the reply target.
        mAdapter = new CircleWebDetailRepeatAdapter(this, mCommentList, mRedDetailId, mRedHandler);
        mXlvRedDetail.setAdapter(mAdapter);
        mXlvRedDetail.startRefresh();
    }

    @Override
    protected Object loadData(int messageId, Object params) {
        Msg msg = new Msg();
        switch (messageId) {
            case 1000: {//红包评论列表
                List<Comment> commentList = null;

                // Unpacks the response here so that refresh gets a plain list: objs[0] is the
                // total and objs[1] is the page. A null page becomes an empty list so the append
                // in refresh has something to add. On failure the data is set to null, and refresh
                // checks isSuccess before reading it.
                msg = RedManager.hb_comment_list(mRedDetailId, mCommentPageIndex + "", mCommentPageSize + "");
                if(null != msg && msg.isSuccess()) {
                    Object[] objs = (Object[])msg.getData();
                    mCommentSum = Integer.parseInt(objs[0].toString());
                    mCommentPageCount = (int)Math.ceil(Double.parseDouble(objs[0].toString()) / mCommentPageSize);
                    commentList = (List<Comment>) objs[1];
                    if(null == commentList) {
                        commentList = new ArrayList<>();
                    }
                }
                msg.setData(commentList);
            }
            break;
            case Constants.MESSAGE_ID_COMMENT_RED_ENVELOPE: {
                if(null != params) {
                    String content = (String) params;
                    // `at` is the id of the comment being replied to, with "0" meaning a top-level
                    // comment.
                    msg = RedManager.hb_comment(mToken, mRedDetailId, content, at);
                }
            }
            break;
            case Constants.MESSAGE_ID_GET_COMMENT_LIST: {
                // Returns the raw response, and refresh unpacks the total and page there, unlike
                // case 1000.
                msg = RedManager.hb_comment_list(mRedDetailId, mCommentPageIndex + "", mCommentPageSize + "");
            }
            break;
        }
        return msg;
    }

    @Override
    protected void refresh(int messageId, Object params) {
        Msg msg = (Msg)params;
        switch (messageId) {
            case 1000: { //红包评论列表
                if(null != msg && msg.isSuccess()) {
                    List<Comment> commentList = (List<Comment>)msg.getData();
                    // Page 1 replaces the list reference entirely and hands it to the adapter.
                    // Later pages are appended to the existing list.
                    if(mCommentPageIndex == 1) { //首页
                        mCommentList = commentList;
                        if(null == mAdapter) {
                            mAdapter = new CircleWebDetailRepeatAdapter(this, mCommentList, mRedDetailId, mRedHandler);
                            mXlvRedDetail.setAdapter(mAdapter);
                        }
                        mAdapter.setDataList(mCommentList);
                        mAdapter.notifyDataSetChanged();
                        rb_comment_record.setText("评论（" + mCommentSum + "）");
                    } else { //其他页
                        mCommentList.addAll(commentList);
                        mAdapter.setDataList(mCommentList);
                        mAdapter.notifyDataSetChanged();
                        rb_comment_record.setText("评论（" + mCommentSum + "）");
                    }
                    onLoaded();
                } else {
                    onLoaded();
                }
            }
            break;
            case Constants.MESSAGE_ID_COMMENT_RED_ENVELOPE: { //红包评论提交
                if(null != msg) {
                    // Closes the loading dialog opened in onClick and shows the server's message.
                    mDialog.endLoad(msg.getMsg(), null);
                    if(msg.isSuccess()) {
                        et_comment.setText("");
                        et_comment.setHint("请输入评论内容...");
                        // Resets the reply target so the next post is top-level. The list is
                        // cleared before reloading because the GET_COMMENT_LIST branch appends
                        // rather than replaces.
                        at = "0"; //评论人id
                        mCommentPageIndex = 1;
                        mCommentList.clear();
                        runLoadThread(Constants.MESSAGE_ID_GET_COMMENT_LIST, null);
                    } else {
                        // Only this exact server message sends the user to the login screen; other
                        // failures just show the message.
                        if("用户信息已失效".equals(msg.getMsg())) {
                            Intent loginIntent = new Intent(this, LoginActivity.class);
                            startActivity(loginIntent);
                        }
                    }
                }
            }
            break;
            case Constants.MESSAGE_ID_GET_COMMENT_LIST: { //红包评论列表：更多
                if(null != msg && msg.isSuccess()) {
                    Object[] objs = (Object[])msg.getData();
                    mCommentSum = Integer.parseInt(objs[0].toString());
                    mCommentPageCount = (int) Math.ceil(Double.parseDouble(objs[0].toString()) / mCommentPageSize);
                    List<Comment> list = (List<Comment>) objs[1];
                    mCommentList.addAll(list);
                    if(null != mAdapter) {
                        mAdapter.setDataList(mCommentList);
                        mAdapter.notifyDataSetChanged();
                        rb_comment_record.setText("评论（" + mCommentSum + "）");
                        // After appending, broadcasts the new total under "message_extra" so
                        // listeners can update their comment count.
                        Intent intent = new Intent("intent_filter_string_after_refresh_comment");
                        intent.putExtra("message_extra", mCommentSum);
                        sendBroadcast(intent);
                    }
                } else if(mCommentPageIndex > 1) {
                    mCommentPageIndex--;
                }
                onLoaded();
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_comment: {
                // The untrimmed text is what gets sent, although the checks below use the trimmed
                // length.
                String comment = et_comment.getText().toString();
                // 验证登录
                if(!UserInfoUtil.validateLogin(this)) {
                    if ("4".equals(MainApplication.instance.mUserInfo.getStatus())) {
                        //已被禁言
                        Toast.makeText(this, "您已被禁言，有什么疑问请联系客服!", Toast.LENGTH_SHORT).show();
                    } else {
                        if ("".equals(comment.trim())) {
                            Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            // Checks the trimmed length, so "  abc " counts as 3 characters and is
                            // rejected.
                            if (comment.trim().length() < 5) {
                                Toast.makeText(this, "评论内容不能少于5个字！", Toast.LENGTH_SHORT).show();
                            } else {
                                mDialog.startLoad();
                                runLoadThread(Constants.MESSAGE_ID_COMMENT_RED_ENVELOPE, comment);
                            }
                        }
                    }
                }
            }
            break;
            case R.id.rl_nav_img_back:
            case R.id.nav_img_back:
                back();
                break;
        }
    }

    /**
     * Reply target id, "0" for none. The handler sets it, and a successful post resets it.
     */
    private String at = "0";
    private Handler mRedHandler = new Handler() { //处理二级回复点击
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // level of reply
                case 1:
                    String string = msg.obj.toString();
                    String[] str = string.split("@");
                    at = str[0];
                    et_comment.setText("");
                    et_comment.setHint("@"+str[1]);
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        // After 500 ms, restarts from page 1 through case 1000, which replaces the list.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 从第一页重新加载评论
                mCommentPageIndex = 1;
                runLoadThread(1000, null);
            }
        }, 500);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Loads the next page only while pages remain. With 3 pages and the index at 3, it
                // just stops the load-more indicator.
                if(mCommentPageIndex < mCommentPageCount) {
                    // 加载下一页评论
                    mCommentPageIndex++;
                    runLoadThread(Constants.MESSAGE_ID_GET_COMMENT_LIST, null);
                } else {
                    onLoaded();
                }
            }
        }, 500);
    }

    private void onLoaded() {
        mXlvRedDetail.stopRefresh();
        mXlvRedDetail.stopLoadMore();
        // Formats the current time, such as 2-digit month and 24-hour clock, using the device
        // locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());
        String strDate = formatter.format(curDate);
        mXlvRedDetail.setRefreshTime(strDate);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears first because the GET_COMMENT_LIST branch appends to the existing list.
            if(intent.getAction().equals("intent_filter_string_refresh_comment_list")) {
                // 先清空，后重新加载评论
                mCommentPageIndex = 1;
                mCommentList.clear();
                runLoadThread(Constants.MESSAGE_ID_GET_COMMENT_LIST, null);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Balances the registerReceiver call in initView before the base class tears down.
        if(null != mReceiver) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

}
