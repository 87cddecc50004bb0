/*
 * Shows one red envelope in detail: a pull-to-refresh list whose adapter combines the envelope,
 * its paged comments and its grab records, plus a comment box, a share button and the actions to
 * open or favourite the envelope. Each action goes through runLoadThread with a numeric message
 * id. loadData makes the RedManager call for that id, and refresh receives the same id with the
 * returned Msg to update lists, dialogs and the adapter. A pull refresh chains id 1000 (first
 * comment page) into 10002 (grab records paired with it). Load-more asks for 1023 or 10231,
 * depending on which tab is checked. setData must supply the envelope before loads return
 * anything, and leaving the screen is signalled through the handler passed to the constructor.
 */
package com.belrenix.redenvelope.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.main.MainTabActivity;
import com.belrenix.redenvelope.activity.usercenter.UserInfoActivity;
import com.belrenix.redenvelope.adapter.RedDetailListAdapter;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.base.BaseFram;
import com.belrenix.redenvelope.component.ListView.XListView;
import com.belrenix.redenvelope.dialog.TextButtonDialog;
import com.belrenix.redenvelope.entity.BaseEntity;
import com.belrenix.redenvelope.entity.Comment;
import com.belrenix.redenvelope.entity.LuckGrabEntity;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.entity.RedDetail;
import com.belrenix.redenvelope.entity.UserInfo;
import com.belrenix.redenvelope.manager.RedManager;
import com.belrenix.redenvelope.popwindow.ShareRedNoRewardPopupWindow;
import com.belrenix.redenvelope.popwindow.ShareRedPopupWindow;
import com.belrenix.redenvelope.preference.Preferences;
import com.belrenix.redenvelope.util.DensityUtil;
import com.belrenix.redenvelope.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RedEnvelopeDetailFragment extends BaseFram implements AdapterView.OnItemClickListener, View.OnClickListener, XListView.IXListViewListener, RedDetailListAdapter.IRedDetailList, TextWatcher {
	
	private TextView navTxtLeft = null;
	private TextView navTxtTitle = null;
	private TextView navTxtRight = null;
	private View view = null;
	private LinearLayout mMain;
	
	private RedDetailListAdapter mAdapter = null;
	private XListView mXlvRedDetail = null;
	/**
	 * Grab records for the records tab; replaced on the first page and appended to on later pages.
	 */
	private List<BaseEntity> mGetRecordList = null;
	private List<Comment> mCommentList = null;
	private RedDetail mRedDetailInfo = null;
	/**
	 * Copied from mRedDetailInfo during load 1000 so the chained load 10002 can ask for records
	 * without the detail object.
	 */
	private String mRedDetailId = "";
	private LinearLayout ll_comment_input_container = null;
	private EditText et_comment = null;
	private Button btn_send_comment = null;
	
	private TextButtonDialog dlgCommentCofirm = null;
	private String token;
	private LuckGrabEntity mLuckGrabEntity;
	/**
	 * Comment paging is 1-based; mPageCount is ceil(total / mPageSize), so 23 comments at 10 per
	 * page give 3 pages.
	 */
	private int mPageIndex = 1;
	private int mPageSize = 10;
	private int mPageCount = 0;
	private int mCommentSum = 0;
	/**
	 * 0 selects the comments tab, with the input box shown; 1 selects the records tab, which pages
	 * through grab records instead.
	 */
	private int mCheckedType = 0;
	private Handler mGetRedHandler;
	/**
	 * Records are paged 100 at a time; mRecordCount holds a page count, ceil(total / 100), so 250
	 * records give 3.
	 */
	private int mRecordIndexPage = 1;
	private int mRecordIndexSize = 100;
	private int mRecordCount = 0;
	private TextButtonDialog dlgConfirmFail = null;
	/**
	 * Id of the user a comment replies to; "0" means a plain comment, and it is reset to "0" after
	 * each successful send.
	 */
	private String at = "0";
	
	/**
	 * Receives messages from the adapter and share popup: what 0 carries a share type and opens
	 * with it (load 1028), what 1 opens without one (1029), what 2 sets a reply target.
	 */
	private Handler mRedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// Stored before the load starts because loadData reads this field, not the
					// message, when it builds the 1028 request.
					mClickedSharedType = msg.obj.toString();
					mDialog.startLoad();
					RedEnvelopeDetailFragment.this.runLoadThread(1028, null);
					break;
				case 1:
					mDialog.startLoad();
					RedEnvelopeDetailFragment.this.runLoadThread(1029, null);
					break;
				case 2:
					// The payload is "id@name"; for "42@abc", at becomes "42" and the hint shows
					// "@abc".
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

	private String mClickedSharedType;
	
	/**
	 * Reacts to broadcasts from other screens and from this one: after an envelope is opened the
	 * screen closes, and a comment refresh reloads the first comment page.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("intent_filter_string_after_open_red")) {
				back();
			} else if (action.equals("intent_filter_string_refresh_comment_list")) {
				// Load 1023 appends to mCommentList, so the page index and list are reset first to
				// avoid duplicating comments.
				mPageIndex = 1;
				mCommentList.clear();
				RedEnvelopeDetailFragment.this.runLoadThread(1023, null);
			}
			
		}
	};
	
	/**
	 * The handler is the only way this screen closes itself; back() sends it message 0.
	 */
	public RedEnvelopeDetailFragment(Handler handler) {
		this.mGetRedHandler = handler;
	}

	@SuppressWarnings("ConstantConditions")
    @Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_red_envelope_detail, container, false);
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_after_open_red");
		filter.addAction("intent_filter_string_refresh_comment_list");
		// Registered here and unregistered in onDestroyView, so the two must stay paired to the
		// view lifecycle.
		getActivity().registerReceiver(mReceiver, filter);
		initTitle();
		mMain = (LinearLayout) view.findViewById(R.id.main);
		mMain.setOnClickListener(this);
		ll_comment_input_container = (LinearLayout) view.findViewById(R.id.ll_comment_input_container);
		et_comment = (EditText) view.findViewById(R.id.et_comment);
		et_comment.addTextChangedListener(this);
		btn_send_comment = (Button) view.findViewById(R.id.btn_send_comment);
		btn_send_comment.setOnClickListener(this);
		mXlvRedDetail = (XListView) view.findViewById(R.id.xlv_red_detail);
		mXlvRedDetail.setPullLoadEnable(false);
		mXlvRedDetail.setCacheColorHint(0);
		mXlvRedDetail.setXListViewListener(this);
		mXlvRedDetail.setOnItemClickListener(this);
		// Stops the list indicators and stamps a first refresh time before any data is loaded.
		onLoaded();
		// The dialog reports its buttons to this fragment, so btn_confirm_ok and
		// btn_confirm_cancel in onClick come from it.
		dlgCommentCofirm = new TextButtonDialog(getActivity(), R.style.progress_dialog, this);
		return view;
	}
	@SuppressWarnings("ConstantConditions")
    private void initTitle() {
		navTxtTitle = (TextView) view.findViewById(R.id.nav_txt_title);
		navTxtTitle.setText("春笋红包");
		navTxtLeft = (TextView) view.findViewById(R.id.nav_img_back);
		navTxtLeft.setOnClickListener(this);
		view.findViewById(R.id.rl_nav_img_back).setOnClickListener(this);
		view.findViewById(R.id.rl_nav_img_finish).setOnClickListener(this);

		navTxtRight = (TextView) view.findViewById(R.id.nav_img_finish);
		navTxtRight.setOnClickListener(this);
		navTxtRight.setVisibility(View.VISIBLE);
		// Turns the right title item into a share icon; setCompoundDrawables draws with the bounds
		// already on the drawable, hence setBounds first.
		Drawable drawableRight = getResources().getDrawable(R.drawable.img_share_icon);
		if (drawableRight != null) {
			drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
			navTxtRight.setCompoundDrawables(null, null, drawableRight, null);
			navTxtRight.setText("");
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) navTxtRight.getLayoutParams();
		params.setMargins(0, 0, DensityUtil.dip2px(getActivity(), 5), 0);
		navTxtRight.setPadding(DensityUtil.dip2px(getActivity(), 5), DensityUtil.dip2px(getActivity(), 5), DensityUtil.dip2px(getActivity(), 5), DensityUtil.dip2px(getActivity(), 5));
		navTxtLeft.setOnClickListener(this);
	}

	private LinearLayout findViewById(int llMainCreateRedEnvelope) {
		return null;
	}

	@Override
	protected void initData() {
		// Reads the session token used by the comment, favourite and open requests.
		token = new Preferences(getActivity()).getToken();
		if (mCheckedType == 0) {
			ll_comment_input_container.setVisibility(View.VISIBLE);
		} else {
			ll_comment_input_container.setVisibility(View.GONE);
		}
		// The lists start empty; refresh fills them once the envelope is known and loads return.
		mGetRecordList = new ArrayList<BaseEntity>();
		mCommentList = new ArrayList<Comment>();
		mAdapter = new RedDetailListAdapter(getActivity(), mRedDetailInfo, mGetRecordList, mCommentList, mCheckedType, mRedHandler);
		mAdapter.setListener(this);
		// The grab entity may already be loaded by setData's 1034 request, so it is handed to the
		// new adapter here.
		if (mLuckGrabEntity != null) {
			mAdapter.setLuckGrabEntity(mLuckGrabEntity);
		}
		mXlvRedDetail.setAdapter(mAdapter);
		mXlvRedDetail.startRefresh();
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId) {
			case 1000:
				List<Comment> commentList = null;
				// With no envelope set, msg keeps no data and the chained load 10002 has no
				// comments to pair.
				if (mRedDetailInfo != null) {
					mRedDetailId = mRedDetailInfo.getId();
					Msg msgComment = RedManager.hb_comment_list(mRedDetailInfo.getId(), mPageIndex + "", mPageSize + "");
					if (msgComment != null && msgComment.isSuccess()) {
						Object[] objs = (Object[]) msgComment.getData();
						mCommentSum = Integer.parseInt(objs[0].toString());
						// Parses the total as a double so the division is not truncated, e.g. 23 /
						// 10 = 2.3 rounds up to 3 pages.
						mPageCount = (int) Math.ceil(Double.parseDouble(objs[0].toString()) / mPageSize);
						commentList = (List<Comment>) objs[1];
						// A missing page is turned into an empty list so the adapter never
						// receives null comments.
						if (commentList == null) {
							commentList = new ArrayList<Comment>();
						}
					}
					msg.setData(commentList);
				}
				break;
			case 1013:
				if (params != null) {
					String content = (String) params;
					// Sends the text as typed, with the reply target in at.
					msg = RedManager.hb_comment(token, mRedDetailInfo.getId(), content, at);
				}
				break;
			case 1014:
				if (params != null) {
					RedDetail redItem = (RedDetail) params;
					// The server answers with the new collected flag, which is written into the
					// same RedDetail so the adapter shows it after notifyDataSetChanged.
					msg = RedManager.hb_favorite(token, redItem.getId());
					if (msg != null && msg.isSuccess()) {
						boolean isCollect = (Boolean) msg.getData();
						redItem.setCollected(isCollect);
					}
				}
				break;
			case 1023:
				if (mRedDetailInfo != null) {
					msg = RedManager.hb_comment_list(mRedDetailInfo.getId(), mPageIndex + "", mPageSize + "");
				}
				break;
			case 1027:
				msg = RedManager.share_limit(token);
				break;
			case 1028:
				if (mRedDetailInfo != null) {
					// Both open requests use the grab id from the entity loaded by 1034; 1028 also
					// passes the share type chosen in the popup.
					msg = RedManager.hb_open(token, mLuckGrabEntity.getHb_grab_id(), mClickedSharedType);
				}
				break;
			case 1029:
				if (mRedDetailInfo != null) {
					msg = RedManager.hb_open(token, mLuckGrabEntity.getHb_grab_id());
				}
				break;
			case 10231:
				if (mRedDetailInfo != null) {
					msg = RedManager.hb_grab_records(mRedDetailInfo.getId(), mRecordIndexPage + "", mRecordIndexSize + "");
				}
				break;
			case 10002:
				// pairs the comment list loaded before with the grab records
				msg = RedManager.hb_grab_records(mRedDetailId, mRecordIndexPage + "", mRecordIndexSize + "");
				// params is the Msg from load 1000; on success the result becomes {comment list,
				// record list}, and if the records call fails the comments are not returned.
				Msg message = (Msg) params;
				if (msg.isSuccess()) {
					Object[] obj = (Object[]) msg.getData();
					mRecordCount = (int) Math.ceil(Double.parseDouble(obj[0].toString()) / mRecordIndexSize);
					Object[] data = {message.getData(), obj[1]};
					msg.setData(data);
				}
				break;
			case 1034:
				if (mRedDetailInfo != null) {
					// Fetches this user's grab for the envelope; the result decides whether
					// sharing and opening are possible.
					msg = RedManager.hb_user_grab_bytoken_v_1_3_1(token, mRedDetailInfo.getId());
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
		Msg msg = (Msg) params;
		switch (messageId) {
			case 1000:
				// Load 1000 does not update the list itself; its result is passed on to 10002 so
				// comments and records arrive together.
				runLoadThread(10002, params);
				break;
			case 1013:
				if (msg != null) {
					mDialog.endLoad(msg.getMsg(), null);
					// After a send the input and reply target are cleared and comments reload from
					// page 1, so the new comment appears in order.
					if (msg.isSuccess()) {
						et_comment.setText("");
						et_comment.setHint("请输入评论内容...");
						at = "0";
						mPageIndex = 1;
						mCommentList.clear();
						RedEnvelopeDetailFragment.this.runLoadThread(1023, null);
					}
				}
				break;
			case 1014:
				if (msg != null) {
					mDialog.endLoad(msg.getMsg(), null);
					if (msg.isSuccess()) {
						// Tells other screens the favourite state changed.
						Intent broad = new Intent("intent_filter_string_after_collect_red");
						getActivity().sendBroadcast(broad);
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 1023:
				if (msg != null && msg.isSuccess()) {
					Object[] objs = (Object[]) msg.getData();
					mCommentSum = Integer.parseInt(objs[0].toString());
					mPageCount = (int) Math.ceil(Double.parseDouble(objs[0].toString()) / mPageSize);
					List<Comment> list = (List<Comment>) objs[1];
					// Appends the requested page; callers reset mCommentList beforehand when they
					// want page 1 alone.
					mCommentList.addAll(list);
					if (mAdapter != null) {
						mAdapter.setDataList(mRedDetailInfo, mGetRecordList, mCommentList, mCommentSum);
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 1027:
				if (msg.isSuccess()) {
					msg.getData();
				}
				break;
			case 1028:
			case 1029:
				if (msg != null) {
					// On success the broadcast also reaches this fragment's receiver, which calls
					// back() as well.
					if (msg.isSuccess()) {
						mDialog.endLoad(msg.getMsg(), null);
						Intent intent = new Intent("intent_filter_string_after_open_red");
						getActivity().sendBroadcast(intent);
						back();
					} else {
						mDialog.onlyEndLoadAnimation();
						dlgConfirmFail = new TextButtonDialog(getActivity(), R.style.progress_dialog, new View.OnClickListener() {
							@Override
                            public void onClick(View v) {
								switch (v.getId()) {
								case R.id.btn_confirm_ok:
									RedEnvelopeDetailFragment.this.dlgConfirmFail.dismiss();
									break;
								}
							}
						});
						// Dismissing the failure dialog in any way sends the user to the main tabs
						// and closes this screen.
						dlgConfirmFail.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
								Intent intent = new Intent(RedEnvelopeDetailFragment.this.getActivity(), MainTabActivity.class);
								RedEnvelopeDetailFragment.this.startActivity(intent);
								RedEnvelopeDetailFragment.this.back();
							}
						});
						dlgConfirmFail.setDialogContent(msg.getMsg());
						dlgConfirmFail.show();
						dlgConfirmFail.isSingleButton(true, "确定");
					}
				}
				break;
			case 10002:
				if (msg != null && msg.isSuccess()) {
					Object[] obj = (Object[]) msg.getData();
					List<Comment> commentList = (List<Comment>) obj[0];
					if (commentList == null) {
						commentList = new ArrayList<Comment>();
					}
					List<BaseEntity> getRecordList = (List<BaseEntity>) obj[1];
					// Page 1 replaces the list references, so setDataList hands the new lists to
					// the adapter; later pages append to them.
					if (mPageIndex == 1) {
						mCommentList = commentList;
						mGetRecordList = getRecordList;
						// Creates the adapter if this result arrives before initData has made one.
						if (mAdapter == null) {
							mAdapter = new RedDetailListAdapter(getActivity(), mRedDetailInfo, mGetRecordList, mCommentList, mCheckedType, mRedHandler);
							mAdapter.setListener(this);
							mXlvRedDetail.setAdapter(mAdapter);
						}
						mAdapter.setDataList(mRedDetailInfo, mGetRecordList, mCommentList, mCommentSum);
						mAdapter.notifyDataSetChanged();
						
					} else {
						mCommentList.addAll(commentList);
						mGetRecordList.addAll(getRecordList);
						mAdapter.setDataList(mRedDetailInfo, mGetRecordList, mCommentList, mCommentSum);
						mAdapter.notifyDataSetChanged();
					}
				}
				// Runs whether or not the load succeeded, so the refresh indicator always stops.
				onLoaded();
				break;
			case 10231:
				if (msg != null && msg.isSuccess()) {
					Object[] objs = (Object[]) msg.getData();
					mRecordCount = (int) Math.ceil(Double.parseDouble(objs[0].toString()) / mRecordIndexSize);
					List<BaseEntity> getRecordList = (List<BaseEntity>) objs[1];
					mGetRecordList.addAll(getRecordList);
					if (mAdapter != null) {
						mAdapter.setDataList(mRedDetailInfo, mGetRecordList, mCommentList, mCommentSum);
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 1034:
				if (msg != null && msg.getData() != null) {
					mLuckGrabEntity = (LuckGrabEntity) msg.getData();
					if (mAdapter != null) {
						mAdapter.setLuckGrabEntity(mLuckGrabEntity);
					}
					// An empty grab id hides the share button, since sharing needs a grab record
					// id.
					if(TextUtils.isEmpty(mLuckGrabEntity.getHb_grab_id())) {
						navTxtRight.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
		}
	}

    @SuppressWarnings("ConstantConditions")
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_send_comment:
				String comment = et_comment.getText().toString();
				// Checks run in order and stop at the first failure: muted status "4", blank text,
				// then fewer than 5 characters after trimming.
				if ("4".equals(MainApplication.instance.mUserInfo.getStatus())) {
					Toast.makeText(getActivity(), "您已被禁言，有什么疑问请联系客服!", Toast.LENGTH_SHORT).show();
					break;
				}
				if ("".equals(comment.trim())) {
					Toast.makeText(getActivity(), "评论内容不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				// e.g. "  abc  " trims to 3 characters and is rejected, although an untrimmed text
				// that passes is sent with its spaces.
				if (comment.trim().length() < 5) {
					Toast.makeText(getActivity(), "评论内容不能少于5个字！", Toast.LENGTH_SHORT).show();
					break;
				}
				UserInfo info = MainApplication.instance.mUserInfo;
				// Type "1" accounts skip the profile check; type "2" accounts must have an avatar,
				// WeChat and QQ or get the prompt dialog.
				if(!"1".equals(info.getType())) {
					if("2".equals(info.getType())) {
						if (info == null || StringUtil.isStringEmpty(info.getImgUrl())
								|| StringUtil.isStringEmpty(info.getWeiXin()) || StringUtil.isStringEmpty(info.getQQ())) {
							dlgCommentCofirm.setDialogContent("完善企业信息，头像，微信，qq。如果不想公开这些信息，请到设置隐私里面设置关闭。");
							dlgCommentCofirm.show();
							break;
						}
					}
				}
				if (mRedDetailInfo != null) {
					mDialog.startLoad();
					runLoadThread(1013, comment);
				}
				break;
			case R.id.rl_nav_img_back:
			case R.id.nav_img_back:
				back();
				break;
			case R.id.rl_nav_img_finish:
			case R.id.nav_img_finish:
				// Sharing waits for the grab entity; its grab id is copied onto the detail so the
				// popup carries the record id.
				if(mLuckGrabEntity != null) {
					mRedDetailInfo.setGrabRecordId(mLuckGrabEntity.getHb_grab_id());
					ShareRedNoRewardPopupWindow menuWindow = new ShareRedNoRewardPopupWindow(getActivity(), mRedDetailInfo, null);
					menuWindow.showAtLocation(mMain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				break;
			// Confirm on the profile prompt opens the user info screen with the current user, so
			// the missing fields can be filled in.
			case R.id.btn_confirm_ok:
				if (MainApplication.instance.mUserInfo != null) {
					dlgCommentCofirm.dismiss();
					Intent intentInfo = new Intent(getActivity(), UserInfoActivity.class);
					intentInfo.putExtra("user_info_detail", MainApplication.instance.mUserInfo);
					startActivity(intentInfo);
				}
				break;
				
			case R.id.btn_confirm_cancel:
				dlgCommentCofirm.dismiss();
				break;
		}
	}
	
	/**
	 * 加载完成函数
	 */
	private void onLoaded() {
		// Stops both the refresh and load-more indicators and shows the current local time as the
		// last refresh.
		mXlvRedDetail.stopRefresh();
		mXlvRedDetail.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String strDate = formatter.format(curDate);
		mXlvRedDetail.setRefreshTime(strDate);
	}

    @Override
    public void onRefresh() {
        // After a 500 ms delay both page indexes reset to 1 and the chain 1000 → 10002 starts.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPageIndex = 1;
                mRecordIndexPage = 1;
                runLoadThread(1000, null);
            }
        }, 500);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Loads the next page of whichever tab is checked; at the last page, e.g.
                // mPageIndex 3 of mPageCount 3, it only stops the indicator.
                if (mCheckedType == 0) {
                    if (mPageIndex < mPageCount) {
                        mPageIndex++;
                        runLoadThread(1023, null);
                    } else {
                        onLoaded();
                    }
                } else if (mCheckedType == 1) {
                    if (mRecordIndexPage < mRecordCount) {
                        mRecordIndexPage++;
                        runLoadThread(10231, null);
                    } else {
                        onLoaded();
                    }
                }
            }
        }, 500);
    }

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		position = (int) id;
	}
	@Override
	public void onDestroyView() {
		if(mReceiver != null) {
			// Matches the registration in initView.
			getActivity().unregisterReceiver(mReceiver);
		}
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mAdapter.closeViewPagerHandler();
		super.onDestroyView();
	}

	@Override
	public void collectRed(RedDetail redItem) {
		mDialog.startLoad();
		runLoadThread(1014, redItem);
	}

	@Override
	public void checkRecordType(int i) {
		mCheckedType = i;
		if (mCheckedType == 0) {
			ll_comment_input_container.setVisibility(View.VISIBLE);
		} else {
			ll_comment_input_container.setVisibility(View.GONE);
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void showSharePopupWindow() {
		// Copies the price and must-share flag from the grab entity onto the detail before the
		// popup reads it; the popup reports a chosen share type back through mRedHandler.
		mRedDetailInfo.setUnitPrice(mLuckGrabEntity.getHb_price());
		mRedDetailInfo.setMust_share(mLuckGrabEntity.isMust_share());
		ShareRedPopupWindow menuWindow = new ShareRedPopupWindow(getActivity(), mRedDetailInfo, mLuckGrabEntity, mRedHandler, true);
		menuWindow.showAtLocation(mMain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	@Override
	public void close() {
		back();
	}

	/**
	 * Must run before the list refreshes, since every load that needs the envelope skips when
	 * mRedDetailInfo is null; it also starts the grab lookup 1034.
	 */
	public void setData(RedDetail redDetailInfo) {
		mRedDetailInfo = redDetailInfo;
		token = new Preferences(getActivity()).getToken();
		this.runLoadThread(1034, null);
	}

	private void back() {
		// Message 0 tells the owner of the handler to close this screen.
		mGetRedHandler.sendEmptyMessage(0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// Only changes the send button's look: gray when the trimmed text is empty, red otherwise;
		// onClick still validates.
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
}
