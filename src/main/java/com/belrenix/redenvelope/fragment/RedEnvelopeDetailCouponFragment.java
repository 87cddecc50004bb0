/*
 * Shows a red envelope's detail screen with its comment list and grab records, and handles posting
 * comments, opening the envelope and sharing. loadData and refresh share numeric message ids, and
 * refresh reads its params as the Msg that loadData built for that id; runLoadThread starts each
 * step. A pull-to-refresh runs the chain 1000 (detail), then 10002 (first comment page), then
 * 10003 (grab records), and ends in onLoaded. setData starts 1034 to fetch the user's grab entry,
 * whose refresh needs mAdapter from initData. Leaving the screen always goes through back(), which
 * sends message 0 to the handler given to the constructor.
 */
package com.belrenix.redenvelope.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.belrenix.redenvelope.activity.main.MainTabActivity;
import com.belrenix.redenvelope.adapter.RedEnvelopeDetailCouponAdapter;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.base.BaseFram;
import com.belrenix.redenvelope.component.ListView.XListView;
import com.belrenix.redenvelope.dialog.TextButtonDialog;
import com.belrenix.redenvelope.entity.BaseEntity;
import com.belrenix.redenvelope.entity.Comment;
import com.belrenix.redenvelope.entity.LuckGrabEntity;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.entity.RedDetail;
import com.belrenix.redenvelope.entity.ShareLimit;
import com.belrenix.redenvelope.entity.UserInfo;
import com.belrenix.redenvelope.manager.RedManager;
import com.belrenix.redenvelope.popwindow.ShareRedNoRewardPopupWindow;
import com.belrenix.redenvelope.popwindow.ShareRedPopupWindow;
import com.belrenix.redenvelope.preference.Preferences;
import com.belrenix.redenvelope.util.DensityUtil;
import com.belrenix.redenvelope.util.StringUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 春笋红包详情界面.
 */
@SuppressLint("HandlerLeak")
public class RedEnvelopeDetailCouponFragment extends BaseFram implements View.OnClickListener, TextWatcher, XListView.IXListViewListener {

	/**
	 * 标题左边----返回按钮
	 */
	private TextView navTxtLeft = null;
	
	/**
	 * 标题中间----标题显示
	 */
	private TextView navTxtTitle = null;
	
	/**
	 * 标题右边----分享
	 */
	private TextView navTxtRight = null;
	
	/**
	 * 表情和评论输入框布局
	 */
	private LinearLayout ll_comment_input_container = null;
	/**
	 * 评论输入框
	 */
	private EditText et_comment = null;
	
	/**
	 * 发送按钮
	 */
	private Button btn_send_comment = null;
	
	
	/**
	 * 下拉刷新列表
	 */
	private XListView mXlvRedDetail = null;

	/**
	 * 
	 * 为XListView设置适配器
	 */
	private RedEnvelopeDetailCouponAdapter mAdapter = null;
	
	/**
	 * 抢到记录列表
	 */
	private List<BaseEntity> mGetRecordList = null;
	
	/**
	 * 评论列表
	 */
	private List<Comment> mCommentList = null;
	
	/**
	 * 红包详情
	 */
	private RedDetail mRedDetailInfo = null;
	/**
	 * Login token, read from Preferences in both setData and initData, and passed to every
	 * RedManager call that needs one.
	 */
	private String token;
	/**
	 * Envelope id copied in setData, used by cases 1000, 10002 and 10003; when it is empty, case
	 * 1000 makes no detail request.
	 */
	private String id = "";
	
	/**
	 * 当前选择列表
	 */
	private int mCheckedType = 0;
	
	/**
	 * 评论总数
	 */
	private int mCommentSum = 0;
	
	/**
	 * 抢到记录总数
	 */
	private int mRecordSum = 0;
	/**
	 * 当前分享限制条件
	 */
	private ShareLimit mLimit = null;

	/**
	 * 抢到数量页数
	 */
	private int mRecordPages = 0;
	
	/**
	 * 抢到数量当前页
	 */
	private int mRecordPageIndex = 0;
	
	/**
	 * 评论页数
	 */
	private int mCommentPages = 0;
	
	/**
	 * 评论当前页
	 */
	private int mCommentPageIndex = 0;
	
	/**
	 * 抢到记录列表
	 */
	private List<BaseEntity> mGetRecords = null;
	/**
	 * 评论列表
	 */
	private List<Comment> mComments = null;
	
	/**
	 * 根视图
	 */
	private LinearLayout mMain = null;
	
	/**
	 * 当前打开红包的信息对象中包含抢到记录id 和是否领取过红包信息
	 */
	private LuckGrabEntity mLuckGrabEntity;
	/**
	 * Handler of the owning screen; back() sends it message 0 to close this fragment.
	 */
	private Handler mGetRedHandler;
	public RedEnvelopeDetailCouponFragment(Handler handler){
		this.mGetRedHandler = handler;
	}
	/**
	 * mRedDetailInfo must already be set when 1034 runs, since that case only calls the server for
	 * a non-null detail.
	 */
	public void setData(RedDetail redDetailInfo){
		this.mRedDetailInfo = redDetailInfo;
		id = mRedDetailInfo.getId();
		this.token = new Preferences(getActivity()).getToken();
		runLoadThread(1034, null);
	}
	
	/**
	 * Inflated root, kept so initTitle can look up the navigation views after initView assigns it.
	 */
	private View view;
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must run before initTitle, which reads its views from this field.
		view = inflater.inflate(R.layout.activity_red_envelope_detail_coupon, container, false);
		
		initTitle();
		
		mMain = (LinearLayout) view.findViewById(R.id.main);
		ll_comment_input_container = (LinearLayout) view.findViewById(R.id.ll_comment_input_container);
		et_comment = (EditText) view.findViewById(R.id.et_comment);
		
		//发送评论内容
		btn_send_comment = (Button) view.findViewById(R.id.btn_send_comment);
		
		mXlvRedDetail = (XListView) view.findViewById(R.id.xlv_red_detail);
		// Load-more by pull starts off; onLoadMore still pages by mCheckedType when the list view
		// calls it.
		mXlvRedDetail.setPullLoadEnable(false);
		mXlvRedDetail.setCacheColorHint(0);
		mXlvRedDetail.setXListViewListener(this);
		// Stops any refresh indicator and stamps the current time in the header before data
		// arrives.
		onLoaded();
		
		initEvent();
		
		return view;
	}
	
	/**
	 * 
	 * initEvent:事件都加在这里.
	 */
	private void initEvent(){
		// The back and share text views and their wrapping RelativeLayouts both route to onClick,
		// so a tap on either lands on the same case.
		navTxtLeft.setOnClickListener(this);
		navTxtRight.setOnClickListener(this);
		mMain.setOnClickListener(this);
		et_comment.addTextChangedListener(this);
		btn_send_comment.setOnClickListener(this);
	}
	
	/**
	 * 
	 * initTitle:初始化导航栏.
	 */
	private void initTitle(){
		navTxtTitle = (TextView) view.findViewById(R.id.nav_txt_title);
		navTxtTitle.setText("春笋红包");
		
		navTxtLeft = (TextView) view.findViewById(R.id.nav_img_back);
		RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl_nav_img_back);
		rl.setOnClickListener(this);
		
		navTxtRight = (TextView) view.findViewById(R.id.nav_img_finish);
		navTxtRight.setVisibility(View.VISIBLE);
		RelativeLayout rlFinsh = (RelativeLayout) view.findViewById(R.id.rl_nav_img_finish);
		rlFinsh.setOnClickListener(this);
		// Replaces the right title text with a share icon; setBounds to the drawable's minimum
		// size is required because setCompoundDrawables draws nothing without bounds.
		Drawable drawableRight = getResources().getDrawable(R.drawable.img_share_icon);
		if(drawableRight != null){
			drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),  
                    drawableRight.getMinimumHeight());  
			navTxtRight.setCompoundDrawables(null, null, drawableRight, null);
			navTxtRight.setText("");
		}
		RelativeLayout.LayoutParams lpf = (RelativeLayout.LayoutParams) navTxtRight.getLayoutParams();
		// Margin and padding are 5dp converted to pixels, enlarging the icon's touch area.
		lpf.setMargins(0, 0, DensityUtil.dip2px(getActivity(), 5), 0);
		navTxtRight.setPadding(DensityUtil.dip2px(getActivity(), 5), DensityUtil.dip2px(getActivity(), 5), DensityUtil.dip2px(getActivity(), 5), DensityUtil.dip2px(getActivity(), 5));
		
	}

	/**
	 * Comment input is shown only for list type 0 (comments); type 1 (records) hides it.
	 */
	@Override
	protected void initData() {
		if(mCheckedType==0){
			ll_comment_input_container.setVisibility(View.VISIBLE);
		}else{
			ll_comment_input_container.setVisibility(View.GONE);
		}
		this.token = new Preferences(getActivity()).getToken();
		this.mCommentList = new ArrayList<Comment>();
		this.mGetRecordList = new ArrayList<BaseEntity>();
		
		// Adapter starts on the empty lists made above; mRedHandler lets adapter rows request open
		// (0, 1) or reply (2) actions.
		this.mAdapter = new RedEnvelopeDetailCouponAdapter(getActivity(),mRedDetailInfo, mCommentList,mGetRecordList,mCheckedType, mRedHandler);
		this.mAdapter.setCallback(mCallback);
		this.mXlvRedDetail.setAdapter(mAdapter);
		// Triggers the list's refresh, which reaches onRefresh and its 1000 chain, while 1027
		// separately loads the share limit.
		mXlvRedDetail.startRefresh();
		runLoadThread(1027, null);
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		// Starts as a fresh Msg so a case that skips its request still returns a non-null value to
		// refresh.
		Msg msg = new Msg();
		switch (messageId) {
		case 1000:
			// Detail is fetched only with a non-empty id; on success the stored detail is replaced
			// so later pages use the new object.
			if(!StringUtil.isStringEmpty(id)){
				msg = RedManager.hb_detail(token, id);
			}
			if(msg != null && msg.isSuccess()){
				if(msg.getData() != null){
					this.mRedDetailInfo = (RedDetail) msg.getData();
				}
			}
			break;
		case 1013:
			if(params != null){
				String content = (String) params;
				// Sends the comment with the current at target; "0" means a plain comment rather
				// than a reply.
				msg = RedManager.hb_comment(token, mRedDetailInfo.getId(), content, at);
			}
			break;
		case 1014://收藏红包
			if(params != null){
				RedDetail redItem = (RedDetail) params;
				msg = RedManager.hb_favorite(token, redItem.getId());
				if(msg != null && msg.isSuccess()){
					// Server returns the new collected state, written straight into the item the
					// adapter passed in.
					boolean isCollect = (Boolean) msg.getData();
					redItem.setCollected(isCollect);
				}
			}
			break;
		case 1023://评论列表
			if(mRedDetailInfo != null){
				// Requests the current comment page with a fixed page size of 30.
				msg = RedManager.hb_comment_list(mRedDetailInfo.getId(),mCommentPageIndex+"",30+"");
			}
			break;
		case 1027:
			msg = RedManager.share_limit(token);
			break;
		case 1028://打开红包
			// params is the value the share popup put in message 0 and is sent as an extra
			// argument to hb_open.
			msg = RedManager.hb_open(token, mLuckGrabEntity.getHb_grab_id(), params.toString());
			break;
		case 1029:
			// Opening without extra data is only tried when the detail has a non-empty grab record
			// id.
			if(mRedDetailInfo!=null && !mRedDetailInfo.getGrabRecordId().equals("")){
				msg = RedManager.hb_open(token, mLuckGrabEntity.getHb_grab_id());
			}
			break;
		case 1034:
			if(mRedDetailInfo!=null){
				msg = RedManager.hb_user_grab_bytoken_v_1_3_1(token, mRedDetailInfo.getId());
			}
			break;
		// Only reached from refresh case 1034 when the grabbed price is zero.
		case 1035:// 0元包用户领取优惠券
			msg = RedManager.create_belrenix_ticket(token, mLuckGrabEntity.getHb_grab_id());
			break;
		case 10002:
			// Cleared first so a failed request leaves no page from an earlier load for case 10003
			// to merge.
			mComments = null;
			// 评论
			msg = RedManager.hb_comment_list(id, mCommentPageIndex+"", "30");
			if (msg != null && msg.isSuccess()) {
				Object[] objs = (Object[]) msg.getData();
				// Response data is an array: index 0 holds the total count, index 1 the page list.
				mCommentSum = Integer.parseInt(objs[0].toString());
				// Page count is the total over 30 rounded up; a total of 61 gives ceil(2.03) = 3
				// pages.
				mCommentPages = (int)Math.ceil(Double.parseDouble(objs[0].toString())/30);
				mComments = (List<Comment>)objs[1];
				if(mComments == null){
					mComments = new ArrayList<Comment>();
				}
			}
			break;
		case 10003:
			// Same pattern as 10002 for grab records: page count from the total, and a null page
			// list becomes empty.
			mGetRecords = null;
			msg = RedManager.hb_grab_records(id, mRecordPageIndex+"", "30");
			if (msg != null && msg.isSuccess()) {
				Object[] obj = (Object[]) msg.getData();
				mRecordPages = (int)Math.ceil(Double.parseDouble(obj[0].toString())/30);
				mGetRecords = (List<BaseEntity>) obj[1];
				if(mGetRecords == null){
					mGetRecords = new ArrayList<BaseEntity>();
				}
			}
			break;
		// Next page of grab records, sent by onLoadMore when records are the selected list.
		case 10231:// 抢到记录列表
			if(mRedDetailInfo!=null){
				msg = RedManager.hb_grab_records(mRedDetailInfo.getId(), mRecordPageIndex+"", "30");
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
		// Detail loaded, so the chain goes on with the first comment page; a failure ends the
		// refresh indicator here.
		case 1000:
			if(msg != null && msg.isSuccess()){
				runLoadThread(10002, null);
			}else{
				onLoaded();
			}
			break;
		case 1013:
			if(msg!=null){
				mDialog.endLoad(msg.getMsg(), null);
				if(msg.isSuccess()){
					et_comment.setText("");
					et_comment.setHint("请输入评论内容...");
					at="0";
					// Posting a comment reloads from page 1: the shown list is emptied and
					// refilled by 1023.
					this.mCommentPageIndex = 1;
					mCommentList.clear();
					runLoadThread(1023, null);
				}
			}
			break;
		case 1014:
			if(msg!= null){
				mDialog.endLoad(msg.getMsg(), null);
				if(msg.isSuccess()){
					//发送收藏红包的广播
					Intent broad = new Intent("intent_filter_string_after_collect_red");
					// Broadcast lets other screens holding this envelope update their collected
					// state.
					getActivity().sendBroadcast(broad);
					mAdapter.notifyDataSetChanged();
				}
			}
			break;
		case 1023:// 评论
			if (msg != null && msg.isSuccess()) {
				Object[] objs = (Object[]) msg.getData();
				mCommentSum = Integer.parseInt(objs[0].toString());
				mCommentPages = (int)Math.ceil(Double.parseDouble(objs[0].toString())/30);
				List<Comment> list = (List<Comment>)objs[1];
				// Appends rather than replaces, so repeated load-more pages build up in
				// mCommentList.
				mCommentList.addAll(list);
				if(mAdapter != null){
					mAdapter.setDataList(mRedDetailInfo, mCommentList, mGetRecordList, mCommentSum);
					mAdapter.notifyDataSetChanged();
				}
			}
			break;
		case 1027:// 分享限制
			// Stored limit is kept in mLimit; a null Data leaves the earlier value.
			if(msg.isSuccess()){
				if(msg.getData() != null){
					mLimit = (ShareLimit)msg.getData();
				}
			}
			break;
		// Both open variants share one result path: success broadcasts and closes, failure shows a
		// single-button dialog.
		case 1028:
		case 1029:

			if (msg != null) {
				if (msg.isSuccess()) {
					mDialog.endLoad(msg.getMsg(), null);
					Intent intent = new Intent("intent_filter_string_after_open_red");
					getActivity().sendBroadcast(intent);
					back();
				} else {
					mDialog.onlyEndLoadAnimation();
					dlgConfirmFail = new TextButtonDialog(getActivity(), R.style.progress_dialog,
							new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							switch (arg0.getId()) {
							case R.id.btn_confirm_ok:
								dlgConfirmFail.dismiss();
								break;
							default:
								break;
							}
						}
					});
					// Closing the failure dialog, by button or otherwise, opens the main tab
					// screen and then leaves this fragment.
					dlgConfirmFail.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface arg0) {
							Intent intent = new Intent(getActivity(),MainTabActivity.class); 
							startActivity(intent);
							back();
						}
					});
					dlgConfirmFail.setDialogContent(msg.getMsg());
					dlgConfirmFail.show();
					// Turns the dialog into one button labelled with the given text after it is
					// shown.
					dlgConfirmFail.isSingleButton(true,"确定");
				}
			}
			break;
		case 1034:
			if(msg!=null){
				mLuckGrabEntity = (LuckGrabEntity) msg.getData();
				// Without a grab id there is nothing to share, so the share button is hidden and
				// no price check runs.
				if(mLuckGrabEntity == null || TextUtils.isEmpty(mLuckGrabEntity.getHb_grab_id())){//防止hb_grab_id为null 页面崩溃
					navTxtRight.setVisibility(View.GONE);
					return;
				}
				// BigDecimal.compareTo ignores scale, so "0", "0.0" and "0.00" all count as zero
				// and trigger coupon claiming, while "0.01" gives 1 and does not.
				BigDecimal b1 = new BigDecimal(mLuckGrabEntity.getHb_price()) ;
				mAdapter.setLuckGrabEntity(mLuckGrabEntity);
				int i = b1.compareTo(BigDecimal.ZERO);
				if(i==0){//领取优惠券
					runLoadThread(1035, null);
				}//不是0元用户
			}
			break;
		case 10002:
			if (msg != null && msg.isSuccess()) {
				// Records load next, and the same Msg is passed along as params.
				runLoadThread(10003, params);
			}else{
				onLoaded();
			}
			break;
		case 10003:
			if (msg != null && msg.isSuccess()) {
				
				// Page 1 means a full refresh, so the freshly loaded lists replace the shown ones;
				// any other page is appended.
				if(mCommentPageIndex == 1){
					mCommentList = mComments;
					mGetRecordList = mGetRecords;
					if(mAdapter == null){
						mAdapter = new RedEnvelopeDetailCouponAdapter(getActivity(),mRedDetailInfo, mCommentList,mGetRecordList,mCheckedType, mRedHandler);
						mAdapter.setCallback(mCallback);
						mXlvRedDetail.setAdapter(mAdapter);
					}
					mAdapter.setDataList(mRedDetailInfo, mCommentList, mGetRecordList, mCommentSum);
					mAdapter.notifyDataSetChanged();
				}else{
					mCommentList.addAll(mComments);
					mGetRecordList.addAll(mGetRecords);
					mAdapter.setDataList(mRedDetailInfo, mCommentList, mGetRecordList, mCommentSum);
					mAdapter.notifyDataSetChanged();
				}
			}
			// Runs on success and failure alike, so the refresh indicator always stops at the end
			// of the chain.
			onLoaded();
			break;
		case 10231:
			if (msg != null && msg.isSuccess()) {
				Object[] objs = (Object[]) msg.getData();
				// mRecordSum receives the page count (total over 30, rounded up), not the raw
				// total.
				mRecordSum = (int) Math.ceil(Double.parseDouble(objs[0].toString())/30);
				List<BaseEntity> getRecordList = (List<BaseEntity>) objs[1];
				mGetRecordList.addAll(getRecordList);
				if(mAdapter != null){
					mAdapter.setDataList(mRedDetailInfo, mCommentList, mGetRecordList, mCommentSum);
					mAdapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_send_comment:
			//获取评论内容
			String comment = et_comment.getText().toString();
			// Status "4" blocks commenting before any content check.
			if("4".equals(MainApplication.instance.mUserInfo.getStatus())){//被禁言
				Toast.makeText(getActivity(), "您已被禁言，有什么疑问请联系客服!", Toast.LENGTH_SHORT).show();
				return;
			}
			//1、是否为空
			if("".equals(comment.trim())){
				Toast.makeText(getActivity(), "评论内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			//2、长度
			if(comment.trim().length() < 5){
				Toast.makeText(getActivity(), "评论内容不能少于5个字！", Toast.LENGTH_SHORT).show();
				return;
			}
			UserInfo info = MainApplication.instance.mUserInfo;
			// Users of type "2" with no image, WeiXin or QQ value return here without any message.
			if("2".equals(info.getType())){
				//认证用户资料不完整时不发送评论
				boolean reason = info == null || StringUtil.isStringEmpty(info.getImgUrl()) || StringUtil.isStringEmpty(info.getWeiXin()) || StringUtil.isStringEmpty(info.getQQ());
				if(reason){
					return;
				}
			}
			
			if(mRedDetailInfo == null){
				return;
			}

			mDialog.startLoad();
			// The loading dialog started here is ended by refresh case 1013 with the server's
			// message.
			runLoadThread(1013, comment);
			
			break;
		case R.id.rl_nav_img_back:
		case R.id.nav_img_back:
			back();
			break;
		case R.id.rl_nav_img_finish:
		case R.id.nav_img_finish:
			//显示内置分享窗口
			if(mLuckGrabEntity!=null){
				// The popup reads the grab id from the detail, so it is copied over before the
				// window is built.
				mRedDetailInfo.setGrabRecordId(mLuckGrabEntity.getHb_grab_id());
				ShareRedNoRewardPopupWindow menuWindow = new ShareRedNoRewardPopupWindow(getActivity(), mRedDetailInfo,null);
				// 显示窗口
				menuWindow.showAtLocation(mMain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		default:
			break;
		}
	
	}
	/**
	 * Reply target id: set by mRedHandler message 2, sent with each comment, and reset to "0"
	 * after a successful post.
	 */
	private String at = "0";
	/**
	 * Messages from the adapter and share popup: 0 opens with msg.obj as an extra argument, 1
	 * opens without it, and 2 starts a reply.
	 */
	private Handler mRedHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mDialog.startLoad();
				runLoadThread(1028, msg.obj);
				break;
			case 1:
				mDialog.startLoad();
				runLoadThread(1029, null);
				break;
			case 2:// 对评论进行回复时@相关用户
				// obj must look like "id@name"; "7@nick" sets at to "7" and the hint to "@nick",
				// and a value without "@" leaves no second part.
				String[] s = msg.obj.toString().split("@");
				at = s[0];
				et_comment.setText("");
				et_comment.setHint("@"+s[1]);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	/**
	 * Send button turns red with white text once the trimmed input is non-empty, and grey
	 * otherwise; sending is still validated in onClick.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(!TextUtils.isEmpty(et_comment.getText().toString().trim())){
			//设置button的背景和字体颜色
			btn_send_comment.setTextColor(getResources().getColor(R.color.white));
			btn_send_comment.setBackgroundResource(R.drawable.shape_radius_red);
		}else{
			btn_send_comment.setTextColor(getResources().getColor(R.color.text_hint_gray));
			btn_send_comment.setBackgroundResource(R.drawable.shape_radius_gray);
		}
	}
	
	/**
	 * Both refresh and load-more wait 500 ms on mHandler before loading.
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Page indexes restart at 1, which tells case 10003 to replace the lists instead
				// of appending.
				mCommentPageIndex = 1;
				mRecordPageIndex = 1;
				runLoadThread(1000, null);
			}
		}, 500);
		
	}
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Loads a further page only while the index is below the page count, so 3 pages
				// allow moves from 1 to 2 and 2 to 3; at the end it only stops the indicator.
				if(mCheckedType == 0){
					if((mCommentPageIndex) < mCommentPages){
						mCommentPageIndex++;
						runLoadThread(1023, null);
					}else{
						onLoaded();
					}
				}else if(mCheckedType == 1){
					if((mRecordPageIndex) < mRecordPages){
						mRecordPageIndex++;
						runLoadThread(10231, null);
					}else{
						onLoaded();
					}
				}
			}
		}, 500);
		
	}
	/**
	 * 
	 * onLoaded:修改头部信息(刷新时间更新).
	 */
	private void onLoaded() {
		mXlvRedDetail.stopRefresh();
		mXlvRedDetail.stopLoadMore();
		// Refresh time shown in the list header uses the device's default locale.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String strDate = formatter.format(curDate);
		mXlvRedDetail.setRefreshTime(strDate);
	}
	
	/**
	 * 
	 * CallBack:(实现调用回调).
	 */
	private RedEnvelopeDetailCouponAdapter.IRedDetailCouponCallback mCallback = new RedEnvelopeDetailCouponAdapter.IRedDetailCouponCallback() {
		
		@Override
		public void showSharePopupWindow() {
			// Price and must-share flag from the grab entry are copied onto the detail before the
			// popup reads it; mRedHandler lets the popup send open messages 0 or 1.
			mRedDetailInfo.setUnitPrice(mLuckGrabEntity.getHb_price());
			mRedDetailInfo.setMust_share(mLuckGrabEntity.isMust_share());//必须分享 
			ShareRedPopupWindow menuWindow = new ShareRedPopupWindow(getActivity(), mRedDetailInfo, mLuckGrabEntity,mRedHandler,true);
			// 显示窗口
			menuWindow.showAtLocation(mMain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
		
		// Collect request goes through case 1014, which updates the item and, on success,
		// broadcasts and redraws the list.
		@Override
		public void collectRed(RedDetail redItem) {
			mDialog.startLoad();
			runLoadThread(1014, redItem);
		}
		
		// Switching tabs only changes the input visibility and redraws; the adapter holds both
		// lists already.
		@Override
		public void checkRecordType(int type) {
			//单选框类型。0为评论，1为红包记录
			mCheckedType = type;
			if(type==0){
				ll_comment_input_container.setVisibility(View.VISIBLE);
			}else{
				ll_comment_input_container.setVisibility(View.GONE);
			}
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void close() {
			back();
		}
	};

	/**
	 * Failure dialog for opening the envelope, kept in a field so its own click listener can
	 * dismiss it.
	 */
	private TextButtonDialog dlgConfirmFail = null;

	/**
	 * The adapter's view pager handler is closed before the view is torn down.
	 */
	@Override
	public void onDestroyView() {
		mAdapter.closeViewPagerHandler();
		super.onDestroyView();
	}
	/**
	 * Every exit path (back button, close callback, successful open, failure dialog) leaves
	 * through this call.
	 */
	private void back(){
		mGetRedHandler.sendEmptyMessage(0);
	}
	
}
