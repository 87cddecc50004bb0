/*
 * Shows one red envelope's detail above a paged comment list, and lets the user comment, reply to
 * a commenter, favorite the envelope and open a share popup. setData must supply the RedDetail
 * before initData builds the adapter. Requests go through loadData by message id: 1000 loads the
 * first page, 1023 loads more pages, 1013 posts a comment and 1014 favorites. refresh then applies
 * each result to mCommentList, the paging counters and the adapter. The back buttons and the
 * after-open broadcast call back(), which sends empty message 0 to the handler passed to the
 * constructor.
 */
package com.belrenix.redenvelope.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.usercenter.LoginActivity;
import com.belrenix.redenvelope.adapter.RedEnvelopeDetailRepeatAdapter;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.base.BaseFram;
import com.belrenix.redenvelope.component.ListView.XListView;
import com.belrenix.redenvelope.dialog.TextButtonDialog;
import com.belrenix.redenvelope.entity.Comment;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.entity.RedDetail;
import com.belrenix.redenvelope.entity.UserInfo;
import com.belrenix.redenvelope.manager.RedManager;
import com.belrenix.redenvelope.popwindow.ShareRedNoRewardPopupWindow;
import com.belrenix.redenvelope.preference.Preferences;
import com.belrenix.redenvelope.util.DensityUtil;
import com.belrenix.redenvelope.util.StringUtil;
import com.belrenix.redenvelope.util.UserInfoUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 红包详情重复使用界面
 */
public class CircleDetailFragment extends BaseFram implements View.OnClickListener, TextWatcher,
		XListView.IXListViewListener, RedEnvelopeDetailRepeatAdapter.IRedDetailList {

	private View view;

	/*******************************Lay btn ******************/
	private TextView navTxtLeft = null;
	private TextView navTxtTitle = null;
	private TextView navTxtRight = null;
	private RelativeLayout mRlNavImgBack;
	private RelativeLayout mRlNavRight;

	/*******************************widget******************/
	private LinearLayout ll_comment_input_container = null;
	private EditText et_comment = null;
	private Button btn_send_comment = null;
	/*******************************widget end******************/

	private TextButtonDialog dlgCommentCofirm = null;
	/**
	 * Gets the current detail, comment list and server total on each setDataList call. It is built
	 * in initData, and refresh rebuilds it only if it is still null.
	 */
	private RedEnvelopeDetailRepeatAdapter mAdapter = null;
	private XListView mXlvRedDetail = null;
	/**
	 * Holds the comments loaded so far across pages. A page-1 result from case 1000 replaces it;
	 * later pages and every case 1023 result append to it.
	 */
	private List<Comment> mCommentList = null;

	private RedDetail mRedDetailInfo = null;

	private String mToken;
	private String mRedDetailId = "";
	private TextButtonDialog dlgConfirmFail = null;

	// 评论分页
	private int mPageIndex = 1;
	private int mPageSize = 10;
	/**
	 * Total pages, derived from the server's comment total; onLoadMore requests another page only
	 * while mPageIndex is below it.
	 */
	private int mPageCount = 0;
	/**
	 * Total comment count reported by the server, passed to the adapter with every setDataList
	 * call.
	 */
	private int mCommentSum = 0;

	/**
	 * Id of the commenter being replied to, sent as the at argument of hb_comment; "0" marks a
	 * plain comment and is restored after a successful post.
	 */
	private String at = "0";
	private Handler mRedHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 1:
				// mRedHandler is handed to the adapter. A what-1 message carries text such as
				// "12@nick": "12" becomes at and the hint reads "@nick". The input is cleared so
				// the reply starts empty.
				String[] s = msg.obj.toString().split("@");
				at = s[0];
				et_comment.setText("");
				et_comment.setHint("@" + s[1]);
				break;
			}
		};
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Opening an envelope elsewhere leaves this screen through back().
			if (action.equals("intent_filter_string_after_open_red")) {
				back();
			}
			// 收到刷新评论列表
			else if (action.equals("intent_filter_string_refresh_comment_list")) {
				// Page index and list are reset first because case 1023 appends to mCommentList.
				mPageIndex = 1;
				mCommentList.clear();
				runLoadThread(1023, null);
			}

		}
	};

	private ShareRedNoRewardPopupWindow mMenuWindow;
	
	private RelativeLayout mMain;
	private Handler mGetRedHandler;

	public CircleDetailFragment(Handler handler) {
		mGetRedHandler = handler;
	}

	/**
	 * 初始化view
	 */
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initTitle and the lookups below read from this root, so it must be inflated first.
		view = inflater.inflate(R.layout.activity_red_envelope_detail_repeat, null);
		// Registered with the activity here and unregistered in onDestroyView, one pair per view.
		initBroadcast();
		initTitle();

		mMain = (RelativeLayout) view.findViewById(R.id.main);
		mMain.setOnClickListener(this);
		/*******************************widget******************/

		ll_comment_input_container = (LinearLayout) view
				.findViewById(R.id.ll_comment_input_container);

		et_comment = (EditText) view.findViewById(R.id.et_comment);
		btn_send_comment = (Button) view.findViewById(R.id.btn_send_comment);
		btn_send_comment.setOnClickListener(this);

		// 加载评论列表
		mXlvRedDetail = (XListView) view.findViewById(R.id.xlv_red_detail);
		mXlvRedDetail.setPullLoadEnable(false);
		mXlvRedDetail.setCacheColorHint(0);
		// Stamps the list header's refresh time before any data has loaded.
		onLoaded();

		initEvent();
		return view;
	}

	private void initBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_after_open_red");
		filter.addAction("intent_filter_string_refresh_comment_list");
		getActivity().registerReceiver(mReceiver, filter);
	}

	private void initTitle() {
		navTxtTitle = (TextView) view.findViewById(R.id.nav_txt_title);
		navTxtTitle.setText("春笋圈子");

		// 返回
		navTxtLeft = (TextView) view.findViewById(R.id.nav_img_back);
		mRlNavImgBack = (RelativeLayout) view.findViewById(R.id.rl_nav_img_back);
		
		// 右边功能
		navTxtRight = (TextView) view.findViewById(R.id.nav_img_finish);
		mRlNavRight = (RelativeLayout) view.findViewById(R.id.rl_nav_img_finish);
		// setCompoundDrawables draws nothing unless bounds are set, so the share icon gets bounds
		// of its minimum size. The text is cleared so that only the icon shows.
		Drawable drawableRight = getResources().getDrawable(R.drawable.img_share_icon);
		if (drawableRight != null) {
			drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),
					drawableRight.getMinimumHeight());
			navTxtRight.setCompoundDrawables(null, null, drawableRight, null);
			navTxtRight.setText("");
		}
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) navTxtRight
				.getLayoutParams();
		// Adds a 5dp right margin and 5dp padding on every side, each converted to pixels for the
		// screen.
		rlp.setMargins(0, 0, DensityUtil.dip2px(getActivity(), 5f), 0);
		navTxtRight.setPadding(DensityUtil.dip2px(getActivity(), 5f),
				DensityUtil.dip2px(getActivity(), 5f), DensityUtil.dip2px(getActivity(), 5f),
				DensityUtil.dip2px(getActivity(), 5f));
	}

	private void initEvent()
	{
		navTxtLeft.setOnClickListener(this);
		mRlNavImgBack.setOnClickListener(this);
		navTxtRight.setOnClickListener(this);
		mRlNavRight.setOnClickListener(this);
		
		et_comment.addTextChangedListener(this);

		mXlvRedDetail.setXListViewListener(this);

	}

	@Override
	protected void initData() {
		mToken = new Preferences(getActivity()).getToken();
		mCommentList = new ArrayList<Comment>();
		// Captures mRedDetailInfo as it is now, so setData must run before initData.
		mAdapter = new RedEnvelopeDetailRepeatAdapter(getActivity(), mRedDetailInfo, mCommentList,
				mRedHandler);
		mAdapter.setListener(this);
		mXlvRedDetail.setAdapter(mAdapter);

		mXlvRedDetail.startRefresh();

	}

	/**
	 * controller
	 * 
	 * @param params
	 * @param messageId
	 * 
	 * @return result
	 */
	@Override
	protected Object loadData(int messageId, Object params) {
		// This empty Msg is returned unchanged when a case has nothing to do, such as null params
		// or no detail set.
		Msg msg = new Msg();

		switch (messageId) {

		// 加载评论列表
		case 1000:
			List<Comment> commentList = null;
			if (null != mRedDetailInfo) {
				// 红包id
				mRedDetailId = mRedDetailInfo.getId();
				// 评论列表
				Msg msgComment = RedManager.hb_comment_list(mRedDetailInfo.getId(), mPageIndex + "",
						mPageSize + "");
				if (null != msgComment && msgComment.isSuccess()) {
					Object[] objs = (Object[]) msgComment.getData();
					// objs[0] is the total comment count and objs[1] is this page's list. For
					// example, a total of 23 with page size 10 gives ceil(2.3) = 3 pages.
					mCommentSum = Integer.parseInt(objs[0].toString());
					// 计算总页数
					mPageCount = (int) Math.ceil(Double.parseDouble(objs[0].toString()) / mPageSize);
					commentList = (List<Comment>) objs[1];
					// A missing list becomes empty, so refresh never adds or assigns null.
					if (null == commentList) {
						commentList = new ArrayList<Comment>();
					}
				}
				// Case 1000 rewraps the result so that its data is the comment list itself. Case
				// 1023 instead returns the server's raw Object[].
				msg.setSuccess(null != msgComment && msgComment.isSuccess());
				msg.setData(commentList);
			}
			break;

		case 1013:
			// 评论
			if (null != params) {
				String content = (String) params;
				// Relies on mRedDetailInfo being set; onClick only starts this request when it is
				// non-null.
				msg = RedManager.hb_comment(mToken, mRedDetailInfo.getId(), content, at);

			}
			break;

		// 收藏
		case 1014:
			if (null != params) {
				RedDetail redItem = (RedDetail) params;
				msg = RedManager.hb_favorite(mToken, redItem.getId());
				if (null != msg && msg.isSuccess()) {
					// The reply holds the new favorite state, which is written onto the same
					// RedDetail the adapter was given.
					boolean isCollect = (Boolean) msg.getData();
					redItem.setCollected(isCollect);
				}
			}
			break;

		// 评论列表分页
		case 1023:
			// Returns the server Msg unchanged; refresh case 1023 unpacks its Object[] data.
			if (null != mRedDetailInfo) {
				// 评论列表
				msg = RedManager.hb_comment_list(mRedDetailInfo.getId(), mPageIndex + "",
						mPageSize + "");
			}

			break;

		}
		return msg;
	}

	/**
	 * 后台请求结果
	 * 
	 * @param messageId
	 * @param params
	 */
	@Override
	protected void refresh(int messageId, Object params) {

		// cast response msg
		Msg msg = (Msg) params;

		switch (messageId) {

		// 获取评论
		case 1000:
			if (null != msg && msg.isSuccess()) {

				@SuppressWarnings("unchecked")
				List<Comment> commentList = (List<Comment>) msg.getData();

				// Page 1 replaces the list reference, so the new list must reach the adapter
				// through setDataList.
				if (1 == mPageIndex) {
					mCommentList = commentList;
					if (null == mAdapter) {
						mAdapter = new RedEnvelopeDetailRepeatAdapter(getActivity(),
								mRedDetailInfo, mCommentList, mRedHandler);
						mAdapter.setListener(this);
						mXlvRedDetail.setAdapter(mAdapter);
					}
					mAdapter.setDataList(mRedDetailInfo, mCommentList, mCommentSum);
					mAdapter.notifyDataSetChanged();
				} else {
					mCommentList.addAll(commentList);
					mAdapter.setDataList(mRedDetailInfo, mCommentList, mCommentSum);
					mAdapter.notifyDataSetChanged();
				}
			}
			// Runs even on failure, so the refresh and load-more indicators always stop.
			onLoaded();
			break;

		case 1013:
			if (null != msg) {
				// Closes the loading dialog started in onClick and shows the server's message.
				mDialog.endLoad(msg.getMsg(), null);
				if (msg.isSuccess()) {
					// 发表成功,清空EditText,恢复默认at值
					et_comment.setText("");
					et_comment.setHint("请输入评论内容...");
					at = "0";
					
					// Reloads from page 1 so the new comment appears; the list is cleared first
					// because case 1023 appends.
					mPageIndex = 1;
					mCommentList.clear();
					runLoadThread(1023, null);
				} else {
					// 用户信息失效后跳至登陆页面
					if ("用户信息已失效".equals(msg.getMsg())) {
						Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
						getActivity().startActivity(loginIntent);
					}
				}
			}
			break;

		case 1014:
			if (null != msg) {
				mDialog.endLoad(msg.getMsg(), null);
				if (msg.isSuccess()) {
					// Broadcasts the favorite change, then redraws the list from the RedDetail
					// updated in loadData.
					Intent broad = new Intent("intent_filter_string_after_collect_red");
					getActivity().sendBroadcast(broad);
					mAdapter.notifyDataSetChanged();
				}
			}
			break;

		// 评论列表分页
		case 1023:
			if (null != msg && msg.isSuccess()) {
				Object[] objs = (Object[]) msg.getData();
				mCommentSum = Integer.parseInt(objs[0].toString());
				// 计算总页数
				mPageCount = (int) Math.ceil(Double.parseDouble(objs[0].toString()) / mPageSize);
				@SuppressWarnings("unchecked")
				List<Comment> list = (List<Comment>) objs[1];
				// Always appends, so callers clear mCommentList before asking for page 1 through
				// this case.
				mCommentList.addAll(list);
				if (null != mAdapter) {
					mAdapter.setDataList(mRedDetailInfo, mCommentList, mCommentSum);
					mAdapter.notifyDataSetChanged();
				}
			}
			break;
		}

	}

	private void onLoaded() {
		mXlvRedDetail.stopRefresh();
		mXlvRedDetail.stopLoadMore();

		// Formats the current time in the default locale and shows it as the list's last refresh
		// time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				java.util.Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
		String strDate = formatter.format(curDate);
		mXlvRedDetail.setRefreshTime(strDate);
	}

	@Override
	public void onRefresh() {
		// Waits 500 ms on the base class handler, then reloads page 1 through case 1000.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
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
				// For example, with 3 pages and mPageIndex at 2, page 3 is requested; at 3 only
				// the indicators stop.
				if (mPageIndex < mPageCount) {
					mPageIndex++;
					runLoadThread(1023, null);
				} else {
					onLoaded();
				}
			}
		}, 500);

	}

	/**
	 * Must be called before initData so the adapter and the requests have a detail to use.
	 */
	public void setData(RedDetail redDetailInfo) {
		this.mRedDetailInfo = redDetailInfo;
	}

	private void back() {
		mGetRedHandler.sendEmptyMessage(0);
	}

	@Override
	public void onDestroyView() {
		if (null != mReceiver) {
			// Pairs with the registration in initBroadcast.
			getActivity().unregisterReceiver(mReceiver);
		}
		// Lets the adapter stop its pager handler before the view goes away.
		mAdapter.closeViewPagerHandler();
		super.onDestroyView();
	}
	
	/**************************************** fout  TextWatcher ****************************************/

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The button turns red only when the trimmed text is non-empty; it stays clickable either
		// way, and onClick does the real checks.
		if (TextUtils.isEmpty(et_comment.getText().toString().trim())) {
			btn_send_comment.setTextColor(getResources().getColor(R.color.text_hint_gray));
			btn_send_comment.setBackgroundResource(R.drawable.shape_radius_gray);
		} else {
			btn_send_comment.setTextColor(getResources().getColor(R.color.white));
			btn_send_comment.setBackgroundResource(R.drawable.shape_radius_red);
		}
	}
	
	/**************************************** fout  onclick ****************************************/

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 发送评论
		case R.id.btn_send_comment:
			String comment = et_comment.getText().toString();
			// When validateLogin returns true, the click ends here.
			if (UserInfoUtil.validateLogin(getActivity())) {
				return;
			}
			// Checks run in order: status "4" gets the muted-user message, then empty text, then
			// fewer than 5 characters after trimming. For example, " abcd " trims to 4 characters
			// and is rejected.
			if ("4".equals(MainApplication.instance.mUserInfo.getStatus())) {
				Toast.makeText(getActivity(), "您已被禁言，有什么疑问请联系客服!", Toast.LENGTH_SHORT).show();
			} else if ("".equals(comment.trim())) {
				Toast.makeText(getActivity(), "评论内容不能为空", Toast.LENGTH_SHORT).show();
			} else if (comment.trim().length() < 5) {
				Toast.makeText(getActivity(), "评论内容不能少于5个字！", Toast.LENGTH_SHORT).show();
			} else {

				UserInfo info = MainApplication.instance.mUserInfo;

				// 用户资料检查，结果未被使用
				if (!"1".equals(info.getType()) && "2".equals(info.getType()) && null != info
						&& !StringUtil.isStringEmpty(info.getImgUrl())
						&& !StringUtil.isStringEmpty(info.getWeiXin())) {
					StringUtil.isStringEmpty(info.getQQ());
				}

				// Without a detail nothing is posted and no loading dialog is shown.
				if (null != mRedDetailInfo) {
					mDialog.startLoad();
					// The untrimmed text is posted.
					runLoadThread(1013, comment);
				}
			}

			break;

		// 返回
		case R.id.rl_nav_img_back:
		case R.id.nav_img_back:
			back();
			break;

		// 右边分享
		case R.id.rl_nav_img_finish:
		case R.id.nav_img_finish:
			
			// Builds a new popup on each click with the current detail and shows it at the bottom
			// center of the root layout.
			ShareRedNoRewardPopupWindow menuWindow = new ShareRedNoRewardPopupWindow(getActivity(),
					mRedDetailInfo, null);
			menuWindow.showAtLocation(mMain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		default:
			break;

		}
	}

	@Override
	public void collectRed(RedDetail redItem) {
		// Adapter callback for the favorite action; refresh case 1014 closes this dialog.
		mDialog.startLoad();
		runLoadThread(1014, redItem);
	}

	@Override
	public void checkRecordType(int type) {

	}

	@Override
	public void showSharePopupWindow() {

	}

}
