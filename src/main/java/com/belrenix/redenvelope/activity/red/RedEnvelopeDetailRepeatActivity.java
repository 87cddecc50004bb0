/*
 * Shows one envelope's detail and its paged comment thread in a pull-to-refresh list, and lets the
 * user post comments, collect the envelope and share it. Work is keyed by message id: loadData
 * makes the RedManager call for that id and returns a Msg, and refresh applies that Msg to the
 * views under the same id. A pull refresh resets to page one and loads the detail (1000). On
 * success it chains to the comment load (10002). Load-more, posting and the refresh-comment
 * broadcast use the comment-list constant instead. mPageIndex, mPageCount, mCommentList,
 * mRedDetailInfo and at are shared across these paths.
 */
package com.belrenix.redenvelope.activity.red;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.adapter.RedEnvelopeDetailRepeatAdapter;
import com.belrenix.redenvelope.adapter.RedEnvelopeDetailRepeatAdapter.IRedDetailList;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.component.ListView.XListView;
import com.belrenix.redenvelope.component.ListView.XListView.IXListViewListener;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.dialog.TextButtonDialog;
import com.belrenix.redenvelope.entity.Comment;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.entity.RedDetail;
import com.belrenix.redenvelope.entity.UserInfo;
import com.belrenix.redenvelope.fragment.mengban.RepeatRedEnvelopeMengbanFragment;
import com.belrenix.redenvelope.manager.RedManager;
import com.belrenix.redenvelope.popwindow.ShareRedNoRewardPopupWindow;
import com.belrenix.redenvelope.preference.Preferences;
import com.belrenix.redenvelope.util.DensityUtil;
import com.belrenix.redenvelope.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The lint warning is suppressed because mRedHandler is an anonymous inner Handler, which keeps a
 * reference to the activity.
 */
@SuppressLint("HandlerLeak")
@SuppressWarnings({ "unused", "deprecation" })
public class RedEnvelopeDetailRepeatActivity extends BaseActivity implements
		OnClickListener,IRedDetailList,IXListViewListener,OnItemClickListener,
		TextWatcher{
	// Read from Preferences in initData. It is sent with the detail, collect, comment and forward
	// requests, but not with the comment-list requests.
	private String mToken;

	private TextView navTxtLeft = null;
	private TextView navTxtTitle = null;
	private TextView navTxtRight = null;

	private LinearLayout ll_comment_input_container = null;

	private EditText et_comment = null;
	private Button btn_send_comment = null;

	private TextButtonDialog dlgCommentCofirm = null;

	private RedEnvelopeDetailRepeatAdapter mAdapter = null;
	private XListView mXlvRedDetail = null;

	private List<Comment> mCommentList = null;
	private RedDetail mRedDetailInfo = null;

	private String mPlatform;
	// Filled from the intent extra, and overwritten with the loaded detail's id whenever case
	// 10002 runs.
	private String mRedDetailId = "";
	
	private TextButtonDialog dlgConfirmFail = null;
	
	// Paging is 1-based. mPageCount is the ceiling of total over mPageSize, so 23 comments with
	// size 10 give 3 pages, and onLoadMore only advances while mPageIndex is below it.
	private int mPageIndex = 1;
	private int	mPageSize = 10;
	private int mPageCount = 0;
	private int mCommentSum = 0;
	private ShareRedNoRewardPopupWindow mMenuWindow;
	private RelativeLayout mMain;
	private RepeatRedEnvelopeMengbanFragment mRepeatRedEnvelopeMengbanFragment;
	// Reply target sent with each comment: the part before "@" of a handler message, or "0" for
	// none. It is reset to "0" after a successful post.
	private String at = "0";

	// A what of 0 starts the forward request (1028), with msg.obj as the platform code. A what of
	// 1 splits obj on "@", so "12@abc" sets at to "12" and the hint to "@abc". That obj must
	// contain "@", or s[1] does not exist.
	private Handler mRedHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				runLoadThread(1028, msg.obj);
				break;
				
			case 1:
				
				String[] s = msg.obj.toString().split("@");
				at = s[0];
				// The text is cleared first because a hint only shows while the field is empty.
				et_comment.setText("");
				et_comment.setHint("@"+s[1]);
				
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void initView() {
		// The list view must be found before onLoaded runs. The comment dialog and views must
		// exist before initEvent wires the listeners.
		setContentView(R.layout.activity_red_envelope_detail_repeat);

		// 广播接收
		initBroadcast();
		
		initTitle();

		mMain = (RelativeLayout) findViewById(R.id.main);
		mMain.setOnClickListener(this);
		
		ll_comment_input_container = (LinearLayout) findViewById(R.id.ll_comment_input_container);

		et_comment = (EditText) findViewById(R.id.et_comment);
		btn_send_comment = (Button) findViewById(R.id.btn_send_comment);
		btn_send_comment.setOnClickListener(this);
		
		mXlvRedDetail = (XListView) findViewById(R.id.xlv_red_detail);
		mXlvRedDetail.setPullLoadEnable(false);
		mXlvRedDetail.setCacheColorHint(0);
		// Stops any indicator and sets the initial "last refreshed" time label.
		onLoaded();

		dlgCommentCofirm = new TextButtonDialog(this, R.style.progress_dialog,
				this);

		initEvent();
		
		isFirstEnter();
	}
	
	// The flag is saved before the guide overlay is added, so the overlay appears only on the
	// first visit, even if the user leaves at once. cancelMengban removes it.
	private void isFirstEnter(){
		Preferences pre = new Preferences(this);
		if(!pre.getGuideRepeatRedEnvelopeFlag()){
			pre.setGuideRepeatRedEnvelopeFlag(true);
			mRepeatRedEnvelopeMengbanFragment = new RepeatRedEnvelopeMengbanFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.main, mRepeatRedEnvelopeMengbanFragment).commit();
		}
	}
	
	private void initTitle(){
		// 设置标题
		navTxtTitle = (TextView)findViewById(R.id.nav_txt_title);
		navTxtTitle.setText("春笋红包");
		
		// 返回按钮
		navTxtLeft=(TextView)findViewById(R.id.nav_img_back);
		((RelativeLayout)findViewById(R.id.rl_nav_img_back)).setOnClickListener(this);
		
		// 分享
		navTxtRight=(TextView)findViewById(R.id.nav_img_finish);
		((RelativeLayout)findViewById(R.id.rl_nav_img_finish)).setOnClickListener(this);
		navTxtRight.setVisibility(View.GONE);
		// setBounds is needed because setCompoundDrawables draws with the bounds exactly as given.
		// Without it the icon has zero size.
		Drawable drawableRight = getResources().getDrawable(R.drawable.img_share_icon);
		if (drawableRight != null) {
			drawableRight.setBounds(0, 0,drawableRight.getMinimumWidth(),drawableRight.getMinimumHeight());
			navTxtRight.setCompoundDrawables(null, null, drawableRight, null);
			navTxtRight.setText("");
		}
		((RelativeLayout.LayoutParams)navTxtRight.getLayoutParams()).setMargins(0, 0, DensityUtil.dip2px(this, 5),0);
		navTxtRight.setPadding(DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 5));
	
	}

	// The receiver registered here is unregistered in onDestroy. Both actions are handled in
	// mReceiver.
	private void initBroadcast() {
		IntentFilter filter = new IntentFilter();

		filter.addAction("intent_filter_string_after_open_red");
		filter.addAction("intent_filter_string_refresh_comment_list");
		registerReceiver(mReceiver, filter);
	}
	
	private void initEvent() {
		navTxtLeft.setOnClickListener(this);
		navTxtLeft.setOnClickListener(this);
		et_comment.addTextChangedListener(this);
		
		mXlvRedDetail.setXListViewListener(this);
		mXlvRedDetail.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {

		// 获取保存的token
		mToken = new Preferences(RedEnvelopeDetailRepeatActivity.this).getToken();

		mCommentList = new ArrayList<Comment>();
		// mRedDetailInfo may still be null here. The adapter receives the real detail later
		// through setDataList.
		mAdapter = new RedEnvelopeDetailRepeatAdapter(RedEnvelopeDetailRepeatActivity.this, mRedDetailInfo, mCommentList,mRedHandler);
		mAdapter.setListener(this);

		mXlvRedDetail.setAdapter(mAdapter);
		mXlvRedDetail.startRefresh();

		// 获取页面参数
		Intent intent = getIntent();
		if (intent != null) {
			mRedDetailId = intent.getStringExtra("red_envelope_detail_id");
		}
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();

		switch (messageId) {
		case 1000:// 获取红包详情
			// The detail is fetched only once. Later refreshes just mark success, so refresh goes
			// straight on to reloading the comments.
			if(null == mRedDetailInfo){
				if (!StringUtil.isStringEmpty(mRedDetailId)) {
					msg = RedManager.hb_detail(mToken, mRedDetailId);
				}
				// 获取红包信息
				if (msg != null && msg.isSuccess() && null != msg.getData()) {
					mRedDetailInfo = (RedDetail) msg.getData();
				}
			}else{
				msg.setSuccess(true);
			}
			break;
		case 1014:// 收藏
			if (params != null) {
				RedDetail redItem = (RedDetail) params;
				msg = RedManager.hb_favorite(mToken, redItem.getId());
				if (null != msg && msg.isSuccess()) {
					// The server returns the new collected state, which is stored on the same item
					// the adapter shows. notifyDataSetChanged in refresh then redraws it.
					boolean isCollect = (Boolean) msg.getData();
					redItem.setCollected(isCollect);
				}
			}
			break;
		case Constants.MESSAGE_ID_GET_COMMENT_LIST:
			if (null != mRedDetailInfo) {
				// The raw Msg is returned here, and refresh unpacks its Object[] of {total, list}.
				// Case 10002 does that unpacking here instead.
				msg = RedManager.hb_comment_list(mRedDetailInfo.getId(), mPageIndex+"", mPageSize+"");
			}
			break;
		case Constants.MESSAGE_ID_COMMENT_RED_ENVELOPE:// 评论
			if (params != null) {
				String content = (String) params;
				// at carries the reply target set by handler message 1, or "0" for a plain
				// comment.
				msg = RedManager.hb_comment(mToken, mRedDetailInfo.getId(),content,at);
			}
			break;
		case 1028:
			// The platform code is kept in a field because refresh needs it to pick the share
			// target after the request returns.
			mPlatform = params.toString();
			msg = RedManager.hb_forward_by_user(mToken, mRedDetailInfo.getId(), mPlatform,"true");
			break;
		case 10002:// 获取评论列表,不刷新详情
			List<Comment> commentList = null;
			if (null != mRedDetailInfo) {
				mRedDetailId = mRedDetailInfo.getId();
				Msg msgComment = RedManager.hb_comment_list(mRedDetailInfo.getId(), mPageIndex+"", mPageSize+"");
				if(null!=msgComment && msgComment.isSuccess()){
					Object[] objs = (Object[]) msgComment.getData();
					mCommentSum = Integer.parseInt(objs[0].toString());
					// Example: a total of "23" gives 23.0 / 10 = 2.3, which rounds up to 3 pages.
					// A total of "0" gives 0 pages.
					mPageCount = (int)Math.ceil(Double.parseDouble(objs[0].toString())/mPageSize);
					commentList = (List<Comment>) objs[1];
					if (commentList == null) {
						commentList = new ArrayList<Comment>();
					}
				}
				msg.setSuccess(msgComment.isSuccess());
				msg.setData(commentList);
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

		switch (messageId) {
		case 1000:// 获取红包详情
			if (msg != null && msg.isSuccess()) {
				// A successful detail load chains straight into the comment load. A failure only
				// stops the refresh indicators.
				runLoadThread(10002, null);
			} else {
				onLoaded();
			}
			break;
		case Constants.MESSAGE_ID_COMMENT_RED_ENVELOPE:
			if (null != msg) {
				// Closes the loading dialog started in onClick, passing it the server message.
				mDialog.endLoad(msg.getMsg(), null);
				if (msg.isSuccess()) {
					et_comment.setText("");
					et_comment.setHint("请输入评论内容...");
					at = "0";
					// Resets to page one and empties the list so the reload starts fresh and
					// includes the new comment.
					mPageIndex = 1;
					mCommentList.clear();
					runLoadThread(Constants.MESSAGE_ID_GET_COMMENT_LIST, null);
				}
			}
			break;
			
		case 1014:
			if (null != msg) {
				mDialog.endLoad(msg.getMsg(), null);
				if (msg.isSuccess()) {
					// 收藏成功，发送广播给红包列表更新
					Intent broad = new Intent(
							"intent_filter_string_after_collect_red");
					// The broadcast lets other screens listening for this action update their
					// collected state.
					sendBroadcast(broad);
					mAdapter.notifyDataSetChanged();
				}
			}
			break;
		case Constants.MESSAGE_ID_GET_COMMENT_LIST:
			if (msg != null && msg.isSuccess()) {
				Object[] objs = (Object[]) msg.getData();
				mCommentSum = Integer.parseInt(objs[0].toString());
				mPageCount = (int)Math.ceil(Double.parseDouble(objs[0].toString())/mPageSize);
				List<Comment> list = (List<Comment>) objs[1];
				// Appends, so every caller that starts again at page one must clear mCommentList
				// first, as the post and broadcast paths do.
				mCommentList.addAll(list);
				if (mAdapter != null) {
					mAdapter.setDataList(mRedDetailInfo, mCommentList,mCommentSum);
					mAdapter.notifyDataSetChanged();
				}
			} else if (mPageIndex > 1) {
				mPageIndex--;
			}
			onLoaded();
			break;
		case 1028:
			if (null != msg && msg.isSuccess()) {
				String which = "";
				// Maps the stored platform code to the share target name passed to mMenuWindow. An
				// unknown code gives "". mMenuWindow is created in showSharePopupWindow.
				if ("wf".equals(mPlatform)) {
					which = "Wechat";
				} else if ("wc".equals(mPlatform)) {
					which = "WechatMoments";
				} else if ("qz".equals(mPlatform)) {
					which = "QZone";
				} else if("sw".equals(mPlatform)){
					which = "SinaWeibo";
				}
				mMenuWindow.shareRepeat(which, msg.getData().toString());
			}
			break;
			
		case 10002:// 获取评论列表,不刷新详情
			if (msg != null && msg.isSuccess()) {
				List<Comment> commentList = (List<Comment>) msg.getData();
				// Page one replaces the list object instead of clearing it. setDataList hands the
				// new list to the adapter. Later pages append.
				if (mPageIndex == 1) {
					mCommentList = commentList;
					if (mAdapter == null) {
						mAdapter = new RedEnvelopeDetailRepeatAdapter(
								RedEnvelopeDetailRepeatActivity.this,
								mRedDetailInfo, mCommentList,mRedHandler);
						mAdapter.setListener(this);
						mXlvRedDetail.setAdapter(mAdapter);
					}
					mAdapter.setDataList(mRedDetailInfo, mCommentList,mCommentSum);
					mAdapter.notifyDataSetChanged();
				} else {
					mCommentList.addAll(commentList);
					mAdapter.setDataList(mRedDetailInfo, mCommentList,mCommentSum);
					mAdapter.notifyDataSetChanged();
				}
			}
			onLoaded();
			break;
		default:
			break;
		}
	};

	/**
	 * 点击事件处理
	 *
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// 后退按钮
		case R.id.rl_nav_img_back:
		case R.id.nav_img_back:
			back();
			break;
		case R.id.btn_send_comment:
			String comment = et_comment.getText().toString();
			// Checked in order: muted status "4", then empty text, then fewer than 5 characters
			// after trimming. So "  abc " is rejected with a length of 3. The untrimmed text is
			// what gets sent.
			if ("4".equals(MainApplication.instance.mUserInfo.getStatus())) {
				Toast.makeText(this, "您已被禁言，有什么疑问请联系客服!", Toast.LENGTH_SHORT).show();
			} else if ("".equals(comment.trim())) {
				Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
			} else if (comment.trim().length() < 5) {
				Toast.makeText(this, "评论内容不能少于5个字！", Toast.LENGTH_SHORT).show();
			} else {
				UserInfo info = MainApplication.instance.mUserInfo;
				if ("1".equals(info.getType())) {
				} else if ("2".equals(info.getType())) {
					if (null != info
							&& !StringUtil.isStringEmpty(info.getImgUrl())
							&& !StringUtil.isStringEmpty(info.getWeiXin())) {
						if (!StringUtil.isStringEmpty(info.getQQ())) {

						}
					}
				}
				// If the detail has not loaded yet, nothing is sent and no message is shown.
				hideKeyboard();
				if (null != mRedDetailInfo) {
					mDialog.startLoad();
					runLoadThread(Constants.MESSAGE_ID_COMMENT_RED_ENVELOPE, comment);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// 注销广播
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}

		// mAdapter is created in initData, so it exists by the time the activity is destroyed.
		mAdapter.closeViewPagerHandler();
		super.onDestroy();
	}

	@Override
	public void collectRed(RedDetail redItem) {
		// Called by the adapter through IRedDetailList. The result comes back in refresh case
		// 1014.
		mDialog.startLoad();
		runLoadThread(1014, redItem);
	}

	@Override
	public void checkRecordType(int type) {
	}

	/**
	 * 广播接收
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// The after-open action closes this screen. The refresh action reloads comments from
			// page one.
			if (action
					.equals("intent_filter_string_after_open_red")) {
				back();
			}else if (action.equals("intent_filter_string_refresh_comment_list")) {
				mPageIndex = 1;
				mCommentList.clear();
				runLoadThread(Constants.MESSAGE_ID_GET_COMMENT_LIST, null);
			}
			
		}
	};
	
	@Override
	public void showSharePopupWindow() {
		// A new window is built on each call and given mRedHandler and the current detail. The
		// forward result in refresh uses whichever window was created last.
		mMenuWindow = new ShareRedNoRewardPopupWindow(RedEnvelopeDetailRepeatActivity.this,mRedDetailInfo,mRedHandler);
		//显示窗口  
        mMenuWindow.showAtLocation(mMain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);  
	}
	
	private void onLoaded() {
		// Both indicators are stopped because this one method ends refresh, load-more and failed
		// loads alike.
		mXlvRedDetail.stopRefresh();
		mXlvRedDetail.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		Date curDate    =   new    Date(System.currentTimeMillis());
		String       strDate    =    formatter.format(curDate);
		mXlvRedDetail.setRefreshTime(strDate);
	}
	
	@Override
	public void onRefresh() {
		// Runs after 500 ms on mHandler. Only the page index is reset here, because case 10002
		// replaces the list on page one.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPageIndex = 1;
				runLoadThread(1000,null);
			}
		}, 500);
	}
	
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: with mPageCount 3, reaching index 3 loads nothing and only stops the
				// load-more indicator.
				if (mPageIndex < mPageCount) {
					mPageIndex++;
					runLoadThread(Constants.MESSAGE_ID_GET_COMMENT_LIST, null);
				} else {
					onLoaded();
				}
			}
		}, 500);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only changes the button's look. onClick still validates the text on its own.
		if (TextUtils.isEmpty(et_comment.getText().toString().trim())) {
            btn_send_comment.setTextColor(getResources().getColor(R.color.text_hint_gray));
            btn_send_comment.setBackgroundResource(R.drawable.shape_radius_gray);
        } else {
            btn_send_comment.setTextColor(getResources().getColor(R.color.white));
            btn_send_comment.setBackgroundResource(R.drawable.shape_radius_red);
        }
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	public void cancelMengban(){
		// Only valid after isFirstEnter has added the fragment. Otherwise
		// mRepeatRedEnvelopeMengbanFragment is null.
		getSupportFragmentManager().beginTransaction().remove(mRepeatRedEnvelopeMengbanFragment).commit();
	}
	
}
