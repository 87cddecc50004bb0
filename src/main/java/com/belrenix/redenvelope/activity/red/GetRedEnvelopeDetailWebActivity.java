/*
 * Shows one red envelope or circle post whose content is a web page, and runs the grab, open,
 * favorite, comment and paging requests around it. Each request id goes through runLoadThread:
 * loadData makes the RedManager call and returns its Msg, and refresh handles that Msg under the
 * same id. So the fields that loadData reads (token, page indexes, reply target, share type) must
 * be set before the call starts. Request 1000 loads mRedDetail first, and the grab, favorite,
 * comment and list requests all dereference it. For a link envelope, showDetail chains into the
 * grab request, whose result starts mTimeRunnable on mHandler; when it ends, showOpenState sets
 * mCanOpen, a click opens ShareRedPopupWindow, and the popup's reply on mShareHandler sends the
 * open request.
 */
package com.belrenix.redenvelope.activity.red;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.main.MainTabActivity;
import com.belrenix.redenvelope.activity.usercenter.EditInfoActivity;
import com.belrenix.redenvelope.adapter.RedEnvelopeWebDetailCommentAdapter;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.component.ListView.XListView;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.dialog.TextButtonDialog;
import com.belrenix.redenvelope.entity.BaseEntity;
import com.belrenix.redenvelope.entity.Comment;
import com.belrenix.redenvelope.entity.LuckGrabEntity;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.entity.RedDetail;
import com.belrenix.redenvelope.manager.RedManager;
import com.belrenix.redenvelope.popwindow.ShareRedNoRewardPopupWindow;
import com.belrenix.redenvelope.popwindow.ShareRedPopupWindow;
import com.belrenix.redenvelope.preference.Preferences;
import com.belrenix.redenvelope.util.StringUtil;
import com.belrenix.redenvelope.util.UserInfoUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Detail of a link envelope (types "4" and "10") or a circle link post (type "8"). The linked
 * page fills the screen; the bottom bar collects, reports and opens the comments. A link envelope
 * also shows its red envelope button, which counts down and then opens the envelope through the
 * share popup, and keeps its comments and receive records in a panel over the page. A circle post
 * ("message_extra" = its id) opens CircleWebDetailCommentActivity for comments instead.
 */
public class GetRedEnvelopeDetailWebActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Taken from the "red_envelope_detail_id" extra; when it is empty, request 1000 makes no call
	 * and returns a fresh Msg.
	 */
	private String mRedDetailId;
	/**
	 * Taken from the "message_extra" extra; when it is non-empty, isCircle is true even before the
	 * detail arrives, and it is the id forwarded to CircleWebDetailCommentActivity.
	 */
	private String mCircleId;
	/**
	 * Null until request 1000 succeeds; the click paths check it, while loadData's other cases
	 * assume it is already set.
	 */
	private RedDetail mRedDetail;
	/**
	 * Set by the grab-by-token result; both open requests read its grab id, so they can only
	 * follow a successful grab load.
	 */
	private LuckGrabEntity mLuckGrabEntity;
	/**
	 * Read in initData and again on a login broadcast; an empty token makes showDetail show the
	 * login label instead of fetching the grab.
	 */
	private String token;

	/**
	 * Root view used as the anchor for every popup shown from this screen.
	 */
	private View mMain;
	private TextView navTxtTitle;
	private TextView navTxtRight;
	private WebView mWebView;
	private LinearLayout ll_progressBar;
	private ImageView iv_collect;
	private TextView tv_comment;
	private RelativeLayout rl_get_red;
	private TextView tv_red_time;

	/** Comment and receive-record panel of a link envelope. */
	private View rl_content_container;
	private RadioGroup rg_record_type;
	private XListView mXlvRedDetail;
	private LinearLayout ll_comment_input_container;
	private EditText et_comment;
	private Button btn_send_comment;
	private RedEnvelopeWebDetailCommentAdapter mAdapter;
	private List<Comment> mCommentList = new ArrayList<Comment>();
	private List<BaseEntity> mGetRecordList = new ArrayList<BaseEntity>();
	/**
	 * 0 shows comments and 1 shows receive records; it is passed to the adapter and decides which
	 * list onLoadMore pages.
	 */
	private int mCheckedType = 0;
	private int mPageIndex = 1;
	private int mPageSize = 30;
	/**
	 * Number of comment pages, not comments: 61 comments at 30 per page give ceil(2.03) = 3.
	 */
	private int mPageCount = 0;
	/**
	 * Total comment count from the last page load, shown in both comment labels.
	 */
	private int mCommentSum = 0;
	private int mRecordIndexPage = 1;
	private int mRecordIndexSize = 100;
	/**
	 * Number of record pages: 250 records at 100 per page give 3.
	 */
	private int mRecordCount = 0;
	/** Reply target; "0" when the comment answers nobody. */
	private String at = "0";

	/**
	 * Platform name from the share popup, sent with the open request.
	 */
	private String mClickedSharedType;
	/** Seconds left before the envelope can be opened. */
	private int mRestTime = 0;
	/** True once the countdown has ended with an envelope that can be opened. */
	private boolean mCanOpen = false;
	/**
	 * Kept in a field so its own button listener can dismiss it.
	 */
	private TextButtonDialog dlgConfirmFail = null;

	/**
	 * The share popup reports here: 0 = opened after sharing to the platform in obj, 1 = opened
	 * directly.
	 */
	private Handler mShareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Stored before the load starts because case 1028 reads it on the loading side.
				mClickedSharedType = msg.obj.toString();
				mDialog.startLoad();
				runLoadThread(Constants.MESSAGE_ID_OPEN_RED, null);
				break;
			case 1:
				mDialog.startLoad();
				runLoadThread(Constants.MESSAGE_ID_NO_SHARE_OPEN_RED, null);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The comment adapter posts what = 1 with "id@name" when an avatar is long-pressed; the id
	 * becomes the reply target and the name the input hint.
	 */
	private Handler mCommentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// An avatar name that itself contains "@" is cut at that character in the hint.
				String[] str = msg.obj.toString().split("@");
				at = str[0];
				// Clears any half-typed text so the new reply starts empty.
				et_comment.setText("");
				et_comment.setHint("@" + str[1]);
			}
		}
	};

	/** Counts the envelope button down once a second, then shows whether it can be opened. */
	private Runnable mTimeRunnable = new Runnable() {
		@Override
		public void run() {
			// Trace with mRestTime = 3: the runs show 3, 2 and 1 a second apart, and the fourth
			// run calls showOpenState; with 0 it is called at once.
			if (mRestTime > 0) {
				tv_red_time.setText(mRestTime + "秒后可领取");
				mRestTime--;
				// Reposts itself on the base handler; removeCallbacks in the grab result and in
				// onDestroy is what stops this chain.
				mHandler.postDelayed(this, 1000);
			} else {
				showOpenState();
			}
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("intent_filter_string_after_refresh_comment")) {
				// CircleWebDetailCommentActivity sends the new comment total as an int.
				showCommentCount(intent.getIntExtra("message_extra", 0));
			} else if (action.equals("intent_filter_string_refresh_comment_list")) {
				if (mAdapter != null) {
					// Only after the panel has built the adapter; the list restarts from page 1 so
					// the new result replaces the old one.
					mPageIndex = 1;
					runLoadThread(Constants.MESSAGE_ID_GET_COMMENT_LIST, null);
				}
			} else if (action.equals("intent_filter_string_after_login_success")
					|| action.equals("intent_filter_string_after_quick_login")) {
				// A login made from this screen fetches the user's share of the envelope.
				token = new Preferences(GetRedEnvelopeDetailWebActivity.this).getToken();
				// The grab is only fetched once the detail is known and is a link envelope, since
				// it needs the detail id.
				if (mRedDetail != null && !isCircle()) {
					runLoadThread(Constants.MESSAGE_ID_GRAB_BYTOKEN, null);
				}
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_get_red_envelop_detail_web);
		mMain = findViewById(R.id.main);
		navTxtTitle = (TextView) findViewById(R.id.nav_txt_title);
		navTxtTitle.setText("春笋红包");
		findViewById(R.id.nav_img_back).setOnClickListener(this);
		findViewById(R.id.rl_nav_img_back).setOnClickListener(this);
		findViewById(R.id.rl_nav_img_finish).setOnClickListener(this);
		navTxtRight = (TextView) findViewById(R.id.nav_img_finish);
		navTxtRight.setOnClickListener(this);
		// The right title item becomes a share icon, with its text cleared and the drawable bounds
		// set to its own size.
		Drawable drawableRight = getResources().getDrawable(R.drawable.img_share_icon);
		if (drawableRight != null) {
			drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
			navTxtRight.setCompoundDrawables(null, null, drawableRight, null);
			navTxtRight.setText("");
		}

		ll_progressBar = (LinearLayout) findViewById(R.id.ll_progressBar);
		mWebView = (WebView) findViewById(R.id.webView);
		WebSettings settings = mWebView.getSettings();
		// Linked pages may need scripts and DOM storage to render.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Wide viewport with overview mode scales a desktop-width page to fit the screen.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links load in this same WebView, so onBackPressed can walk the page history with
				// canGoBack.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The progress bar covers the time between page start and finish, including later
				// link loads.
				ll_progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				ll_progressBar.setVisibility(View.GONE);
			}
		});

		iv_collect = (ImageView) findViewById(R.id.iv_collect);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		rl_get_red = (RelativeLayout) findViewById(R.id.rl_get_red);
		tv_red_time = (TextView) findViewById(R.id.tv_red_time);
		findViewById(R.id.rl_collect).setOnClickListener(this);
		findViewById(R.id.rl_report).setOnClickListener(this);
		findViewById(R.id.ll_comment).setOnClickListener(this);
		rl_get_red.setOnClickListener(this);

		rl_content_container = findViewById(R.id.rl_content_container);
		rg_record_type = (RadioGroup) findViewById(R.id.rg_record_type);
		rg_record_type.setOnCheckedChangeListener(this);
		ll_comment_input_container = (LinearLayout) findViewById(R.id.ll_comment_input_container);
		et_comment = (EditText) findViewById(R.id.et_comment);
		btn_send_comment = (Button) findViewById(R.id.btn_send_comment);
		btn_send_comment.setOnClickListener(this);
		et_comment.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the button's look follows the text; onClick repeats the empty check.
				if (TextUtils.isEmpty(et_comment.getText().toString().trim())) {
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
		mXlvRedDetail = (XListView) findViewById(R.id.xlv_red_detail);
		// Pulling up at the bottom triggers onLoadMore.
		mXlvRedDetail.setPullLoadEnable(true);
		// A zero (transparent) cache color hint keeps the list background from flashing while it
		// scrolls.
		mXlvRedDetail.setCacheColorHint(0);
		mXlvRedDetail.setXListViewListener(this);
		// Resets both list indicators and stamps the refresh time before any data arrives.
		onLoaded();

		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_after_refresh_comment");
		filter.addAction("intent_filter_string_refresh_comment_list");
		filter.addAction("intent_filter_string_after_login_success");
		filter.addAction("intent_filter_string_after_quick_login");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void initData() {
		token = new Preferences(this).getToken();
		Intent intent = getIntent();
		if (intent != null) {
			mRedDetailId = intent.getStringExtra("red_envelope_detail_id");
			mCircleId = intent.getStringExtra("message_extra");
		}
		mDialog.startLoad();
		// 1000 is the detail request; its refresh result decides everything else the screen shows.
		runLoadThread(1000, null);
	}

	/** A circle post comes with its id under "message_extra", or carries hb_type "8". */
	private boolean isCircle() {
		// The extra makes this true before request 1000 returns; after that, an hb_type of "8"
		// also counts.
		return !TextUtils.isEmpty(mCircleId)
				|| (mRedDetail != null && "8".equals(mRedDetail.getHb_type()));
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId) {
		case 1000:
			if (!StringUtil.isStringEmpty(mRedDetailId)) {
				msg = RedManager.hb_detail(token, mRedDetailId);
			}
			break;
		case Constants.MESSAGE_ID_GRAB_BYTOKEN:
			// Called from showDetail and after login, both of which ensure mRedDetail is set.
			msg = RedManager.hb_user_grab_bytoken_v_1_3_1(token, mRedDetail.getId());
			break;
		case 1014:
			// The favorite request toggles on the server; the refresh side then redraws the icon
			// from the updated detail.
			msg = RedManager.hb_favorite(token, mRedDetail.getId());
			if (msg != null && msg.isSuccess()) {
				// The server answers with the new favorite state.
				mRedDetail.setCollected((Boolean) msg.getData());
			}
			break;
		case Constants.MESSAGE_ID_COMMENT_RED_ENVELOPE:
			// params is the untrimmed comment text, and at is the reply target chosen through
			// mCommentHandler.
			msg = RedManager.hb_comment(token, mRedDetail.getId(), (String) params, at);
			break;
		case Constants.MESSAGE_ID_GET_COMMENT_LIST:
			// The page is captured before the call. If a pull refresh resets mPageIndex to 1 while
			// page 2 is loading, the page-2 result is dropped, so it is not appended to the fresh
			// list.
			int page = mPageIndex;
			msg = RedManager.hb_comment_list(mRedDetail.getId(), page + "", mPageSize + "");
			if (page != 1 && mPageIndex == 1) {
				msg = null;
			}
			break;
		case Constants.MESSAGE_ID_GET_RECORD_LIST:
			int recordPage = mRecordIndexPage;
			// Same guard as the comment list, applied to the receive records.
			msg = RedManager.hb_grab_records(mRedDetail.getId(), recordPage + "", mRecordIndexSize + "");
			if (recordPage != 1 && mRecordIndexPage == 1) {
				msg = null;
			}
			break;
		case Constants.MESSAGE_ID_OPEN_RED:
			msg = RedManager.hb_open(token, mLuckGrabEntity.getHb_grab_id(), mClickedSharedType);
			break;
		case Constants.MESSAGE_ID_NO_SHARE_OPEN_RED:
			msg = RedManager.hb_open(token, mLuckGrabEntity.getHb_grab_id());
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
			if (msg != null && msg.isSuccess() && msg.getData() != null) {
				mDialog.onlyEndLoadAnimation();
				mRedDetail = (RedDetail) msg.getData();
				showDetail();
			} else {
				mDialog.endLoad(msg == null ? null : msg.getMsg(), null);
			}
			break;
		case Constants.MESSAGE_ID_GRAB_BYTOKEN:
			// Success is not checked here; showOpenState later reads the entity's own success flag
			// and message.
			if (msg != null && msg.getData() != null) {
				mLuckGrabEntity = (LuckGrabEntity) msg.getData();
				// With no grab id there is nothing to share, so the share button is hidden.
				if (TextUtils.isEmpty(mLuckGrabEntity.getHb_grab_id())) {
					navTxtRight.setVisibility(View.GONE);
				}
				// Removing the old callback first keeps a second grab (for example after a login)
				// from running two countdowns at once, which would tick twice a second.
				mHandler.removeCallbacks(mTimeRunnable);
				// The wait comes from the detail, not from the grab result.
				mRestTime = mRedDetail.getDelaySeconds();
				mHandler.post(mTimeRunnable);
			}
			break;
		case 1014:
			if (msg != null) {
				// endLoad shows the server message for success and failure alike.
				mDialog.endLoad(msg.getMsg(), null);
				if (msg.isSuccess()) {
					sendBroadcast(new Intent("intent_filter_string_after_collect_red"));
					showCollect();
				}
			}
			break;
		case Constants.MESSAGE_ID_COMMENT_RED_ENVELOPE:
			if (msg != null) {
				mDialog.endLoad(msg.getMsg(), null);
				if (msg.isSuccess()) {
					et_comment.setText("");
					et_comment.setHint("请输入评论内容...");
					at = "0";
					mPageIndex = 1;
					runLoadThread(Constants.MESSAGE_ID_GET_COMMENT_LIST, null);
				}
			}
			break;
		case Constants.MESSAGE_ID_GET_COMMENT_LIST:
			if (msg != null && msg.isSuccess()) {
				Object[] objs = (Object[]) msg.getData();
				// The total arrives as text in objs[0]: a total of 61 gives mCommentSum 61 and
				// mPageCount 3, and a total of 0 gives 0 pages, so load-more never advances.
				mCommentSum = Integer.parseInt(objs[0].toString());
				mPageCount = (int) Math.ceil(Double.parseDouble(objs[0].toString()) / mPageSize);
				// Page 1 replaces the comments and later pages are appended.
				if (mPageIndex == 1) {
					mCommentList.clear();
				}
				mCommentList.addAll((List<Comment>) objs[1]);
				showCommentCount(mCommentSum);
				mAdapter.notifyDataSetChanged();
			} else if (mPageIndex > 1) {
				mPageIndex--;
			}
			// Stops both the refresh and load-more indicators whatever the outcome.
			onLoaded();
			break;
		case Constants.MESSAGE_ID_GET_RECORD_LIST:
			if (msg != null && msg.isSuccess()) {
				Object[] objs = (Object[]) msg.getData();
				mRecordCount = (int) Math.ceil(Double.parseDouble(objs[0].toString()) / mRecordIndexSize);
				if (mRecordIndexPage == 1) {
					mGetRecordList.clear();
				}
				mGetRecordList.addAll((List<BaseEntity>) objs[1]);
				mAdapter.notifyDataSetChanged();
			} else if (mRecordIndexPage > 1) {
				mRecordIndexPage--;
			}
			onLoaded();
			break;
		case Constants.MESSAGE_ID_OPEN_RED:
		case Constants.MESSAGE_ID_NO_SHARE_OPEN_RED:
			if (msg != null) {
				if (msg.isSuccess()) {
					// After a successful open, other screens are told, and this screen closes.
					mDialog.endLoad(msg.getMsg(), null);
					sendBroadcast(new Intent("intent_filter_string_after_open_red"));
					back();
				} else {
					// A failed open shows the server message in a one-button dialog instead of a
					// toast.
					mDialog.onlyEndLoadAnimation();
					dlgConfirmFail = new TextButtonDialog(this, R.style.progress_dialog, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (v.getId() == R.id.btn_confirm_ok) {
								dlgConfirmFail.dismiss();
							}
						}
					});
					// As on the other detail screens, a failed open returns to the main screen.
					dlgConfirmFail.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							startActivity(new Intent(GetRedEnvelopeDetailWebActivity.this, MainTabActivity.class));
							back();
						}
					});
					dlgConfirmFail.setDialogContent(msg.getMsg());
					dlgConfirmFail.show();
					dlgConfirmFail.isSingleButton(true, "确定");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the screen from the loaded detail. Link content is the page URL; anything else is
	 * shown as HTML text.
	 */
	private void showDetail() {
		navTxtTitle.setText(mRedDetail.getTitle());
		// Null content becomes an empty string and falls through to the HTML branch, which shows
		// an empty page.
		String content = mRedDetail.getContent() == null ? "" : mRedDetail.getContent().trim();
		// The "http" prefix also matches "https" URLs.
		if (content.startsWith("http")) {
			mWebView.loadUrl(content);
		} else {
			mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
		}
		showCollect();
		showCommentCount(StringUtil.isStringEmpty(mRedDetail.getComment_count()) ? 0
				: Integer.parseInt(mRedDetail.getComment_count()));

		// A circle post shows no envelope button, and none of the grab or countdown logic applies
		// to it.
		if (isCircle()) {
			return;
		}
		// A link envelope shows its button unless it was already opened by this user or nothing
		// is left to grab.
		if ((mRedDetail.isHaveGot() && mRedDetail.isOpen())
				|| (!mRedDetail.isHaveGot() && mRedDetail.isFinish())) {
			return;
		}
		// A grabbed but unopened envelope still shows the button even when the envelope is
		// finished.
		rl_get_red.setVisibility(View.VISIBLE);
		if (StringUtil.isStringEmpty(token)) {
			// With no token the button only invites login; the login broadcast then fetches the
			// grab and starts the countdown.
			tv_red_time.setText("登录领取");
		} else {
			runLoadThread(Constants.MESSAGE_ID_GRAB_BYTOKEN, null);
		}
	}

	/**
	 * After the countdown: an envelope with a price that was neither taken nor over the limit
	 * can be opened; otherwise the button only thanks the reader.
	 */
	private void showOpenState() {
		// Example: price "1.50", not already grabbed and not over the limit gives "1.50元 点击领取"; a
		// price of "0.00" or an empty price falls to the thanks text.
		if (mLuckGrabEntity != null && mLuckGrabEntity.isSuccess()
				&& !TextUtils.isEmpty(mLuckGrabEntity.getHb_price())
				&& !mLuckGrabEntity.getHb_price().equals("0.00")
				&& !mLuckGrabEntity.isHas_grab() && !mLuckGrabEntity.isIs_upper_limit()) {
			mCanOpen = true;
			tv_red_time.setText(mLuckGrabEntity.getHb_price() + "元 点击领取");
		} else {
			// Only a failed grab response shows its message; an ineligible but successful grab
			// changes only the label.
			if (mLuckGrabEntity != null && !mLuckGrabEntity.isSuccess()) {
				Toast.makeText(this, mLuckGrabEntity.getMsg(), Toast.LENGTH_SHORT).show();
			}
			mCanOpen = false;
			tv_red_time.setText("谢谢阅读");
		}
	}

	private void showCollect() {
		// Reads the flag that the favorite request updated on the loading side.
		iv_collect.setImageResource(mRedDetail.isCollected() ? R.drawable.img_collect_select
				: R.drawable.img_collect_normal);
	}

	private void showCommentCount(int count) {
		tv_comment.setText("评论(" + count + ")");
		((TextView) findViewById(R.id.rb_comment_record)).setText("评论（" + count + "）");
	}

	/** Opens the comment panel of a link envelope, building its list the first time. */
	private void showCommentPanel() {
		// The adapter is built once and holds the same list objects that refresh fills, so later
		// opens only make the panel visible again.
		if (mAdapter == null) {
			// An empty hb_type is passed to the adapter as type 0.
			int type = StringUtil.isStringEmpty(mRedDetail.getHb_type()) ? 0 : Integer.parseInt(mRedDetail.getHb_type());
			mAdapter = new RedEnvelopeWebDetailCommentAdapter(this, mGetRecordList, mCommentList, mCheckedType,
					mRedDetail.getId(), type, mCommentHandler);
			mXlvRedDetail.setAdapter(mAdapter);
			mXlvRedDetail.startRefresh();
		}
		rl_content_container.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The comment input is only shown on the comments tab (0).
		mCheckedType = checkedId == R.id.rb_get_red_record ? 1 : 0;
		ll_comment_input_container.setVisibility(mCheckedType == 0 ? View.VISIBLE : View.GONE);
		if (mAdapter != null) {
			// The adapter keeps the same lists and switches which one it shows.
			mAdapter.setDataList(mGetRecordList, mCommentList, mCheckedType);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_nav_img_back:
		case R.id.nav_img_back:
			onBackPressed();
			break;
		case R.id.rl_nav_img_finish:
		case R.id.nav_img_finish:
			// Nothing can be shared before the detail has loaded.
			if (mRedDetail == null) {
				break;
			}
			// A circle post shares its circle page; a link envelope shares its grab, once loaded.
			if (isCircle()) {
				new ShareRedNoRewardPopupWindow(this, mRedDetail, null).showAtLocation(mMain,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else if (mLuckGrabEntity != null) {
				// Storing the grab id on the detail lets the popup share this user's grab.
				mRedDetail.setGrabRecordId(mLuckGrabEntity.getHb_grab_id());
				new ShareRedNoRewardPopupWindow(this, mRedDetail, null).showAtLocation(mMain,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.rl_get_red:
			// As in the other login-gated actions here, a true result stops the action.
			if (UserInfoUtil.validateLogin(this)) {
				break;
			}
			// While the countdown runs, or when the grab is not openable, the click does nothing.
			if (mCanOpen) {
				// The popup reads the price and must-share flag from the detail.
				mRedDetail.setUnitPrice(mLuckGrabEntity.getHb_price());
				mRedDetail.setMust_share(mLuckGrabEntity.isMust_share());
				new ShareRedPopupWindow(this, mRedDetail, mLuckGrabEntity, mShareHandler, true)
						.showAtLocation(mMain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.rl_collect:
			// Favoriting needs both a loaded detail and a logged-in user.
			if (mRedDetail != null && !UserInfoUtil.validateLogin(this)) {
				mDialog.startLoad();
				runLoadThread(1014, null);
			}
			break;
		case R.id.rl_report: // 举报
			if (mRedDetail != null) {
				Intent intentEditInfo = new Intent(this, EditInfoActivity.class);
				intentEditInfo.putExtra("edit_info_title", "举报");
				intentEditInfo.putExtra("edit_info_content", "");
				intentEditInfo.putExtra("edit_info_lines", 6);
				// The report screen is opened with an empty body, six input lines, the complaint
				// request code and the envelope id.
				intentEditInfo.putExtra("edit_info_requestCode", Constants.REQUEST_CODE_COMPLAINT);
				intentEditInfo.putExtra("red_envelope_id", mRedDetail.getId());
				startActivity(intentEditInfo);
			}
			break;
		case R.id.ll_comment:
			if (mRedDetail == null) {
				break;
			}
			if (isCircle()) {
				Intent intent = new Intent(this, CircleWebDetailCommentActivity.class);
				// When the post was recognised as a circle by its hb_type alone, the detail id
				// stands in as the circle id.
				intent.putExtra("message_extra", TextUtils.isEmpty(mCircleId) ? mRedDetail.getId() : mCircleId);
				startActivity(intent);
			} else if (rl_content_container.getVisibility() == View.VISIBLE) {
				rl_content_container.setVisibility(View.GONE);
			} else {
				showCommentPanel();
			}
			break;
		case R.id.btn_send_comment:
			// Example: "ab c " trims to "ab c", which has 4 characters and is rejected.
			String comment = et_comment.getText().toString();
			if (UserInfoUtil.validateLogin(this)) {
				break;
			}
			// Checks run in order: muted status "4", empty text, fewer than 5 characters after
			// trimming. The untrimmed text is what gets posted.
			if (MainApplication.instance.mUserInfo != null && "4".equals(MainApplication.instance.mUserInfo.getStatus())) {
				Toast.makeText(this, "您已被禁言，有什么疑问请联系客服!", Toast.LENGTH_SHORT).show();
			} else if ("".equals(comment.trim())) {
				Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
			} else if (comment.trim().length() < 5) {
				Toast.makeText(this, "评论内容不能少于5个字！", Toast.LENGTH_SHORT).show();
			} else {
				mDialog.startLoad();
				runLoadThread(Constants.MESSAGE_ID_COMMENT_RED_ENVELOPE, comment);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// After 500 ms, both lists restart at page 1 and both reload, so either tab shows fresh
		// data.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPageIndex = 1;
				mRecordIndexPage = 1;
				runLoadThread(Constants.MESSAGE_ID_GET_COMMENT_LIST, null);
				runLoadThread(Constants.MESSAGE_ID_GET_RECORD_LIST, null);
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The shown tab decides what to page; past the last page only the indicator stops.
				if (mCheckedType == 0 && mPageIndex < mPageCount) {
					mPageIndex++;
					runLoadThread(Constants.MESSAGE_ID_GET_COMMENT_LIST, null);
				} else if (mCheckedType == 1 && mRecordIndexPage < mRecordCount) {
					mRecordIndexPage++;
					runLoadThread(Constants.MESSAGE_ID_GET_RECORD_LIST, null);
				} else {
					onLoaded();
				}
			}
		}, 500);
	}

	private void onLoaded() {
		// Every list load ends here, and the refresh time shown is the local time formatted in the
		// device locale.
		mXlvRedDetail.stopRefresh();
		mXlvRedDetail.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		mXlvRedDetail.setRefreshTime(formatter.format(new Date(System.currentTimeMillis())));
	}

	@Override
	public void onBackPressed() {
		// Back closes the comment panel first, then walks the page history, then leaves.
		if (rl_content_container.getVisibility() == View.VISIBLE) {
			rl_content_container.setVisibility(View.GONE);
		} else if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			back();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so it does not touch views after destroy.
		mHandler.removeCallbacks(mTimeRunnable);
		if (mReceiver != null) {
			// The receiver was registered in initView, so it is always present here.
			unregisterReceiver(mReceiver);
		}
		// The WebView is destroyed before the base class finishes tearing down the activity.
		mWebView.destroy();
		super.onDestroy();
	}
}
