/*
 * Shows one sent red envelope's detail with its comments and grab records, and lets the user post
 * comments or replies. On a refresh, loadData for id 1000 fetches the detail and the first comment
 * page, and refresh for 1000 passes that Msg on to id 10002. Id 10002 adds the first grab-record
 * page and packs both lists into one Msg, which refresh then renders. Load-more pages only the tab
 * picked through checkRecordType, and each list keeps its own page index and page count. A
 * broadcast receiver registered in initView can close the screen or load top-up envelope info, and
 * onDestroy unregisters it.
 */
package com.belrenix.redenvelope.activity.red;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.main.MainTabActivity;
import com.belrenix.redenvelope.adapter.SendRedRecordDetailAdapter;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.component.ListView.XListView;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.dialog.TextButtonDialog;
import com.belrenix.redenvelope.entity.BaseEntity;
import com.belrenix.redenvelope.entity.Comment;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.entity.RedDetail;
import com.belrenix.redenvelope.entity.UserInfo;
import com.belrenix.redenvelope.manager.RedManager;
import com.belrenix.redenvelope.preference.Preferences;
import com.belrenix.redenvelope.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own listener for clicks, pull-to-refresh and load-more, adapter tab callbacks and
 * comment text changes.
 */
public class SendRedRecordDetailActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener,
		SendRedRecordDetailAdapter.ISendRedRecordDetailList,TextWatcher {

	/**
	 * Title头部相关
	 */
	private TextView navTxtLeft = null;
	private TextView navTxtTitle = null;

	/**
	 * Adapter
	 */
	private SendRedRecordDetailAdapter mAdapter = null;
	/**
	 * 控件相关
	 */
	private XListView mXlvRedDetail = null;
	/**
	 * Stays null until loadData for 1000 succeeds, so most paths check it before use.
	 */
	private RedDetail mRedDetailInfo = null;
	/**
	 * Replaced when page 1 arrives and appended to on later pages; each change is handed to the
	 * adapter through setDataList.
	 */
	private List<BaseEntity> mGetRecordList = null;
	private List<Comment> mCommentList = null;

	private LinearLayout ll_comment_input_container = null;
	private EditText et_comment = null;
	private Button btn_send_comment = null;
	/**
	 * Shown when a type "2" user lacks an avatar, WeChat or QQ.
	 */
	private TextButtonDialog dlgCommentCofirm = null;
	
	/**
	 * 数据
	 */

	private String mRedDetailId = "";
	/** 评论数据 分页*/
	private int mPageIndex = 1;
	/**
	 * Used to size comment requests and to derive both page counts.
	 */
	private int mPageSize = 10;
	/**
	 * Set as ceil(total / mPageSize): 23 comments gives ceil(2.3) = 3 pages, and load-more stops
	 * once mPageIndex reaches it.
	 */
	private int mPageCount = 0;
	/** 红包领取用户根据选中类型取值 0=评论 1=领取记录*/
	private int mCheckedType = 0;
	/** 领取记录数据 分页*/
	private int mRecordIndexPage  = 1;
	private int mRecordIndexSize  = 10;
	/**
	 * Derived like mPageCount. For example, 10 records give 1 page, so load-more on the records
	 * tab fetches nothing more.
	 */
	private int mRecordCount = 0;
	/** 发表评论回复根据@取值0=发表评论 */
	private String at = "0";
	/**
	 * @回复
	 */
	private Handler mRedHandler = new Handler() {
		// msg.obj must have the form "id@name" with text after the '@', or s[1] throws. For
		// "12@name", at becomes "12", which is sent with the next comment, and the hint becomes
		// "@name".
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String[] s = msg.obj.toString().split("@");
				at = s[0];
				et_comment.setText("");
				et_comment.setHint("@" + s[1]);
				break;
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_red_envelope_detail);
		IntentFilter filter = new IntentFilter();
		// Both actions are handled by mReceiver, which onDestroy unregisters.
		filter.addAction("intent_filter_string_after_pay_for_refresh");
		filter.addAction("intent_filter_string_for_superaddition_red");
		registerReceiver(mReceiver, filter);
	
		initTitle();

		ll_comment_input_container = (LinearLayout) findViewById(R.id.ll_comment_input_container);
		et_comment = (EditText) findViewById(R.id.et_comment);
		et_comment.addTextChangedListener(this);
		btn_send_comment = (Button) findViewById(R.id.btn_send_comment);
		btn_send_comment.setOnClickListener(this);

		mXlvRedDetail = (XListView) findViewById(R.id.xlv_red_detail);
		// Enabled by default; initData turns it off for some message_extra values.
		mXlvRedDetail.setPullLoadEnable(true);
		mXlvRedDetail.setCacheColorHint(Color.TRANSPARENT);

		mXlvRedDetail.setXListViewListener(this);
		mXlvRedDetail.setOnItemClickListener(this);
		// Stamps an initial refresh time before any data is loaded.
		onLoaded();
	
		dlgCommentCofirm = new TextButtonDialog(this,
				R.style.progress_dialog, this);
	}

	private void initTitle() {
		navTxtTitle = (TextView) findViewById(R.id.nav_txt_title);
		navTxtTitle.setText("广告记录");
		navTxtLeft = (TextView) findViewById(R.id.nav_img_back);
		navTxtLeft.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.rl_nav_img_back))
				.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra leaves the id null, and loadData for 1000 then skips the detail
			// request.
			mRedDetailId = intent.getStringExtra("red_envelope_detail_id");
			String type = intent.getStringExtra("message_extra") ;
			// Relies on initView having already created mXlvRedDetail.
			if(type != null && (type.equals("dzf_count") || type.equals("wtg_count") || type.equals("shz_count") || type.equals("ydj_count"))){
				mXlvRedDetail.setPullLoadEnable(false);
			}
		}
		mGetRecordList = new ArrayList<BaseEntity>();
		mCommentList = new ArrayList<Comment>();
		// Built with a null detail and empty lists; real data arrives via setDataList in refresh
		// for 10002.
		mAdapter = new SendRedRecordDetailAdapter(this, mRedDetailInfo,
				mGetRecordList,mCommentList, mCheckedType,mRedHandler);
		mXlvRedDetail.setAdapter(mAdapter);
		mAdapter.setListener(this);

		mXlvRedDetail.startRefresh();
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		Preferences preferences = new Preferences(SendRedRecordDetailActivity.this);
		String token = preferences.getToken();
		switch (messageId) {
		case 1000:
			// With no id, msg stays the empty Msg, so the success check below fails.
			if (!StringUtil.isStringEmpty(mRedDetailId))
				msg = RedManager.hb_detail(token, mRedDetailId);
			if (msg != null && msg.isSuccess() && msg.getData() != null) {
				/** 详情数据 */
				mRedDetailInfo = (RedDetail) msg.getData();
				List<Comment> commentList = new ArrayList<Comment>();
				// Envelopes with status "5" get no comment request, and their comment list stays
				// empty.
				if(mRedDetailInfo != null && !"5".equals(mRedDetailInfo.getStatusCode())){

					Msg msgComment = RedManager.hb_comment_list(mRedDetailInfo.getId(), mPageIndex
							+ "", mPageSize + "");
					if(msgComment != null && msgComment.isSuccess()){
						// objs[0] is the total comment count and objs[1] the page's list; a null
						// total means zero pages.
						Object objs[] = (Object[]) msgComment.getData() ;
						if(objs[0] == null){
								mPageCount = 0 ;
						}else{
							/** 页数 */
							mPageCount = (int) Math.ceil(Double.parseDouble(objs[0].toString()) / mPageSize);
						}

						/** 评论数据 */
						commentList = (List<Comment>) objs[1] ;
						if(commentList == null){
							commentList = new ArrayList<Comment>() ;
						}
					}
				}
				/** 评论集合 */
				msg.setData(commentList);
			}
			break;
		case Constants.MESSAGE_ID_GET_COMMENT_LIST:
			if (mRedDetailInfo != null)
				msg = RedManager.hb_comment_list(mRedDetailInfo.getId(), mPageIndex
						+ "", mPageSize + "");
			break;
		case Constants.MESSAGE_ID_COMMENT_RED_ENVELOPE:
			if (params != null) {
				String content = (String) params;
				// at is "0" for a new comment, or a reply target set by mRedHandler.
				msg = RedManager.hb_comment(token, mRedDetailInfo.getId(),
						content,at);
			}
			break;

		case 10002:
			// Uses the same layout as the server data: slot 0 is the total and slot 1 the list.
			Object[] returnGrabRecord = new Object[2];
			// With status "5" or no detail, this still reports success with no records, so the
			// comments from step 1000 are rendered.
			if (mRedDetailInfo != null && !"5".equals(mRedDetailInfo.getStatusCode())){
				msg = RedManager.hb_grab_records(mRedDetailId, mRecordIndexPage + "", mRecordIndexSize + "");
				if (msg.getData() != null)
					returnGrabRecord = (Object[])msg.getData();//返回抢红包记录不包括评论数据
				if (returnGrabRecord[0] != null)
					mRecordCount = (int) Math.ceil(Double.parseDouble(returnGrabRecord[0].toString()) / mPageSize);
				if (returnGrabRecord[1] == null)
					returnGrabRecord[1] = new ArrayList<BaseEntity>();
			}else{
				msg.setSuccess(true);
				List<BaseEntity> list = new ArrayList<BaseEntity>();
				returnGrabRecord[1] = list ;
			}
			// params is the Msg from step 1000, whose data is the comment list. The result is then
			// {comments, records}.
			Msg message = (Msg)params ;
			Object[] returnLoad = new Object[]{message.getData(),returnGrabRecord[1]};
			/** 评论集合和领取记录集合*/
			msg.setData(returnLoad);
			break;
		case Constants.MESSAGE_ID_GET_RECORD_LIST:
			if (mRedDetailInfo != null)
				msg = RedManager.hb_grab_records(mRedDetailId, mRecordIndexPage + "", mRecordIndexSize + "");
			break;
		case Constants.MESSAGE_ID_GET_SUPERADDITION_RED_INFO:
			if (params != null) {
				String redId = (String) params;
				msg = RedManager.hb_superaddition(redId);
			}
			break;

		default:
			break;
		}
		return msg;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void refresh(int messageId, Object params) {
		// params is the Msg that loadData returned for the same id.
		Msg msg = (Msg) params;
		switch (messageId) {
		case 1000:
			// Runs the second load step, which carries the comment Msg along to fetch grab
			// records.
			runLoadThread(10002, params);
			break;

		case Constants.MESSAGE_ID_COMMENT_RED_ENVELOPE:
			if (msg != null) {
				mDialog.endLoad(msg.getMsg(), null);
				if (msg.isSuccess()) {
					// After a post, it clears the reply target and reloads comments from page 1
					// into the emptied list.
					et_comment.setText("");
					et_comment.setHint("请输入评论内容...");
					at= "0";
					mPageIndex = 1;
					mCommentList.clear();
					runLoadThread(Constants.MESSAGE_ID_GET_COMMENT_LIST,
							null);
				}
			}
			break;

		case Constants.MESSAGE_ID_GET_COMMENT_LIST:
			if (msg != null && msg.isSuccess()) {
				Object objs[] = (Object[]) msg.getData();

				/** 页数 */
				mPageCount = (int) Math.ceil(Double.parseDouble(objs[0]
						.toString()) / mPageSize);
				/** 评论数据 */
				List<Comment> list = (List<Comment>) objs[1];
				mCommentList.addAll(list);
				if (mAdapter != null) {
					mAdapter.setDataList(mRedDetailInfo, mGetRecordList,
							mCommentList);
					mAdapter.notifyDataSetChanged();
				}
			} else if (mPageIndex > 1) {
				// Steps the index back after a failed page so the next load-more asks for the same
				// page again.
				mPageIndex--;
			}
			onLoaded();

			break;
		case Constants.MESSAGE_ID_GET_SUPERADDITION_RED_INFO:
			mDialog.onlyEndLoadAnimation();
			if (msg != null && msg.isSuccess() && msg.getData() != null) {
				Object[] returnData = (Object[]) msg.getData();
				Intent intent = new Intent(this, MainTabActivity.class);
				// Passes the first string of slot 0 to MainTabActivity and stores slot 3 in
				// preferences before the launch.
				intent.putExtra("is_has_superaddition_info",
						((String[]) returnData[0])[0]);
				new Preferences(getApplicationContext())
						.setRedSuperadditionContent(returnData[3].toString());
				startActivity(intent);
			}
			break;
		case 10002:
			if (msg != null && msg.isSuccess() && mRedDetailInfo != null) {
				Object[] obj = (Object[]) msg.getData();
				//评论数据
				List<Comment> commentList =(List<Comment>)obj[0];
				//领取记录数据
				List<BaseEntity> getRecordList = (List<BaseEntity>) obj[1];
				//根据红包状态动态设置下拉刷新是否显示
				if(mRedDetailInfo.getStatusCode().equals("3")){
					mXlvRedDetail.setPullRefreshEnable(true);
				}else{
					mXlvRedDetail.setPullRefreshEnable(false);
				}
				//根据选中类型和红包状态显示评论输入框
				if(mCheckedType == 0){
					if(mRedDetailInfo.getStatusCode().equals("3")){
						ll_comment_input_container.setVisibility(View.VISIBLE);
					}else{
						ll_comment_input_container.setVisibility(View.GONE);
					}
				}else{
					ll_comment_input_container.setVisibility(View.GONE);
				}
				
				// onRefresh resets mPageIndex to 1, so a refresh replaces both lists with the
				// newly loaded ones instead of appending.
				if(mPageIndex == 1){
					/** 领取记录和评论集合数据 */
					mCommentList = commentList;
					mGetRecordList = getRecordList ;
					if (mAdapter == null) {
						mAdapter = new SendRedRecordDetailAdapter(
								SendRedRecordDetailActivity.this,
								mRedDetailInfo, mGetRecordList,mCommentList, mCheckedType,mHandler);
						mXlvRedDetail.setAdapter(mAdapter);
						mAdapter.setListener(this);
					}
					mAdapter.setDataList(mRedDetailInfo, mGetRecordList,mCommentList);
					mAdapter.notifyDataSetChanged();
				}else{
					/** 领取记录和评论集合数据 */
					mCommentList.addAll(commentList);
					mGetRecordList.addAll(getRecordList);
					mAdapter.setDataList(mRedDetailInfo, mGetRecordList,mCommentList);
					mAdapter.notifyDataSetChanged();
				}
			}
			onLoaded();
			break;
		case Constants.MESSAGE_ID_GET_RECORD_LIST:
			if (msg != null && msg.isSuccess()) {
				Object[] obj = (Object[]) msg.getData();
				// Recomputes the record page count from the total in obj[0].
				mRecordCount = (int) Math.ceil(Double.parseDouble(obj[0].toString()) / mPageSize);
				//领取记录数据
				List<BaseEntity> getRecordList = (List<BaseEntity>) obj[1];
				mGetRecordList.addAll(getRecordList);
				mAdapter.setDataList(mRedDetailInfo, mGetRecordList,mCommentList);
				mAdapter.notifyDataSetChanged();
			} else if (mRecordIndexPage > 1) {
				// Steps back after a failure so the same record page is retried.
				mRecordIndexPage--;
			}
			onLoaded();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_nav_img_back:
		case R.id.nav_img_back:
			back();
			break;
		case R.id.btn_send_comment:
			String comment = et_comment.getText().toString();
			if (comment.equals("")) {
				Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// Type "1" users skip the check, type "2" users need an avatar, WeChat and QQ, and
			// other types go straight through.
			UserInfo user = MainApplication.instance.mUserInfo;
			//普通用户不需要验证
			if("1".equals(user.getType())){
			}else if("2".equals(user.getType())){
				//屌丝用户
				if(user == null 
						|| StringUtil.isStringEmpty(user.getImgUrl())
						|| StringUtil.isStringEmpty(user.getWeiXin())
						|| StringUtil.isStringEmpty(user.getQQ())){
					dlgCommentCofirm.setDialogContent("必须上传头像，修改微信，qq等信息才能够参与评论");
					dlgCommentCofirm.show();
					return ;
				}
			
			}
			hideKeyboard();
			// Without a loaded detail nothing is sent, though the keyboard is still hidden.
			if (mRedDetailInfo != null) {
				mDialog.startLoad();
				runLoadThread(Constants.MESSAGE_ID_COMMENT_RED_ENVELOPE, comment);
			}
			break;
		
		default:
			break;
		}
	}

	/**
	 * 加载完毕
	 */
	private void onLoaded() {
		// Ends both the refresh and load-more indicators, then shows the current time in local
		// format.
		mXlvRedDetail.stopRefresh();
		mXlvRedDetail.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String strDate = formatter.format(curDate);
		mXlvRedDetail.setRefreshTime(strDate);
	}
	
	@Override
	public void onRefresh() {
		// After 500 ms, resets both page indexes so the refresh for 10002 replaces the lists
		// rather than appending.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPageIndex = 1;
				mRecordIndexPage =1;
				runLoadThread(1000, null);
			}
		}, 500);

	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				//共享评论和领取记录业务逻辑
				if(mCheckedType == 0){
					if (!(mPageIndex < mPageCount)) {
						onLoaded();
					} else {
						mPageIndex++;
						runLoadThread(
								Constants.MESSAGE_ID_GET_COMMENT_LIST, null);
					}
				}else if(mCheckedType == 1){
					if (!(mRecordIndexPage < mRecordCount)) {
						onLoaded();
					} else {
						mRecordIndexPage++;
						runLoadThread(
								Constants.MESSAGE_ID_GET_RECORD_LIST, null);
					}
				}
			}
		}, 500);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	
	@Override
	protected void onDestroy() {
		if(mReceiver != null)
			unregisterReceiver(mReceiver);
		// Releases the adapter's view pager handler before the activity is destroyed.
		mAdapter.closeViewPagerHandler();
		super.onDestroy();

	}

	@Override
	public void collectRed(RedDetail redItem) {
	
	}

	@Override
	public void checkRecordType(int type) {
		// Per the field's rule, 0 selects comments and 1 selects grab records; type 0 assumes
		// mRedDetailInfo is already loaded.
		mCheckedType = type;
		if(type == 0){
			if(mRedDetailInfo.getStatusCode().equals("3")){
				ll_comment_input_container.setVisibility(View.VISIBLE);
			}else{
				ll_comment_input_container.setVisibility(View.GONE);
			}
		}else{
			ll_comment_input_container.setVisibility(View.GONE);
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	//支付后刷新与追加红包广播
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// After payment, this screen closes through back().
			if (action.equals("intent_filter_string_after_pay_for_refresh")) {
				back();
			} else if (action
					.equals("intent_filter_string_for_superaddition_red")) {
				String superaddition_red_id = intent.getStringExtra("superaddition_red_id");
				// Only a non-empty top-up id starts a load, with the loading dialog shown.
				if(superaddition_red_id != null && !superaddition_red_id.equals("")){
					mDialog.startLoad();
					runLoadThread(Constants.MESSAGE_ID_GET_SUPERADDITION_RED_INFO,
							superaddition_red_id);
				}
			}
		}
	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		// A trimmed empty input shows the gray style; any other text switches the button to white
		// on red.
		if(TextUtils.isEmpty(et_comment.getText().toString().trim())){
			btn_send_comment.setTextColor(getResources().getColor(R.color.text_hint_gray));
			btn_send_comment.setBackgroundResource(R.drawable.shape_radius_gray);
		}else{
			btn_send_comment.setTextColor(getResources().getColor(R.color.white));
			btn_send_comment.setBackgroundResource(R.drawable.shape_radius_red);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	
}
