package com.belrenix.redenvelope.fragment.tabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.main.CommonWebActivity;
import com.belrenix.redenvelope.activity.red.CollectRedListActivity;
import com.belrenix.redenvelope.activity.red.GetRedRecordListActivity;
import com.belrenix.redenvelope.activity.red.NoReceiveRedListActivity;
import com.belrenix.redenvelope.activity.red.SendRedRecordclassifyListActivity;
import com.belrenix.redenvelope.activity.scan.CaptureActivity;
import com.belrenix.redenvelope.activity.usercenter.AtMeActivity;
import com.belrenix.redenvelope.activity.usercenter.BalanceWithdrawalRecordActivity;
import com.belrenix.redenvelope.activity.usercenter.BelrenixCouponActivity;
import com.belrenix.redenvelope.activity.usercenter.LoginActivity;
import com.belrenix.redenvelope.activity.usercenter.MyInviteCodeActivity;
import com.belrenix.redenvelope.activity.usercenter.PersonalWalletActivity;
import com.belrenix.redenvelope.activity.usercenter.SettingsActivity;
import com.belrenix.redenvelope.activity.usercenter.UserInfoActivity;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.base.BaseFram;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.entity.UserInfo;
import com.belrenix.redenvelope.manager.UserManager;
import com.belrenix.redenvelope.preference.Preferences;
import com.belrenix.redenvelope.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 我
 * <p>
 * The personal tab of MainTabActivity. It loads the logged-in user into
 * MainApplication.instance.mUserInfo, which many other screens read without a check.
 */
public class NewPersonalFragment extends BaseFram implements View.OnClickListener {

	private View mView = null;
	private ImageView iv_head_icon;
	private View iv_proxy_icon;
	private TextView tv_name;
	private TextView tv_no;
	private TextView tv_invite_code;
	private TextView tv_no_read_count;

	private UserInfo user;
	private DisplayImageOptions options;

	/**
	 * The unread state can arrive from MainTabActivity before the view exists, so it is kept here
	 * and applied once the view is built.
	 */
	private boolean mShowPoint = false;
	private String mPointCount = "";

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_new_personal, container, false);

		// Registered in initView and unregistered in onDestroy. The action strings must match
		// those tested in mReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_after_login_success");
		filter.addAction("intent_filter_string_after_quick_login");
		filter.addAction("intent_filter_string_after_edit_user_info");
		getActivity().registerReceiver(mReceiver, filter);

		iv_head_icon = (ImageView) mView.findViewById(R.id.iv_head_icon);
		iv_proxy_icon = mView.findViewById(R.id.iv_proxy_icon);
		tv_name = (TextView) mView.findViewById(R.id.tv_name);
		tv_no = (TextView) mView.findViewById(R.id.tv_no);
		tv_invite_code = (TextView) mView.findViewById(R.id.tv_invite_code);
		tv_no_read_count = (TextView) mView.findViewById(R.id.tv_no_read_count);

		int[] clickIds = new int[] { R.id.rl_head, R.id.ll_invite_code, R.id.ib_wallet,
				R.id.ib_send_ad_record, R.id.ib_not_receiving, R.id.ib_collect,
				R.id.ib_belrenix_quan, R.id.ib_scan_quan, R.id.ib_novice_guidelines,
				R.id.ib_setting, R.id.rl_at_me, R.id.rl_get_red, R.id.rl_balance };
		for (int id : clickIds) {
			mView.findViewById(id).setOnClickListener(this);
		}

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_default_head)
				.showImageForEmptyUri(R.drawable.img_default_head)
				.showImageOnFail(R.drawable.img_default_head)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		showPoint();
		return mView;
	}

	@Override
	protected void initData() {
		// Shows whatever user is already loaded (for example by registration) before the reload.
		if (MainApplication.instance.mUserInfo != null) {
			showUser(MainApplication.instance.mUserInfo);
		}
		if (!StringUtil.isStringEmpty(new Preferences(getActivity()).getToken())) {
			runLoadThread(1000, null);
		}
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		// An empty Msg is returned when there is no token or the id is not 1000.
		Msg msg = new Msg();
		switch (messageId) {
		case 1000:
			String token = new Preferences(getActivity()).getToken();
			if (!StringUtil.isStringEmpty(token)) {
				msg = UserManager.user_get_info(token);
			}
			break;
		default:
			break;
		}
		return msg;
	}

	@Override
	public void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		case 1000:
			if (msg != null && msg.isSuccess()) {
				if (msg.getData() != null) {
					MainApplication.instance.mUserInfo = (UserInfo) msg.getData();
					showUser((UserInfo) msg.getData());

					// Other screens listening for this action read the user from the
					// "user_detail_info" extra.
					Intent intent = new Intent("intent_filter_string_after_get_user_info_for_refresh");
					intent.putExtra("user_detail_info", (UserInfo) msg.getData());
					getActivity().sendBroadcast(intent);
					// MainTabActivity answers with the unread count, which comes back through
					// setPoint.
					getActivity().sendBroadcast(new Intent("intent_filter_string_calc_user_no_read_count"));
				}
			} else if (getUserVisibleHint()) {
				// The tab is built at app start, so a failure only sends the user to login while
				// this page is the one shown. The stored token is cleared as well.
				toLogin();
			}
			break;
		}
	}

	/**
	 * Called by the pager when this page becomes, or stops being, the one shown. Showing it
	 * without a token opens the login screen.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && getActivity() != null) {
			if (StringUtil.isStringEmpty(new Preferences(getActivity()).getToken())) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else if (user == null && mView != null) {
				runLoadThread(1000, null);
			}
		}
	}

	/**
	 * Shows or hides the unread mark on the "与我相关" entry. The count is already clamped to
	 * "99" by the caller.
	 */
	public void setPoint(boolean show, String count) {
		mShowPoint = show;
		mPointCount = count;
		showPoint();
	}

	private void showPoint() {
		if (tv_no_read_count == null) {
			return;
		}
		if (mShowPoint) {
			tv_no_read_count.setText(mPointCount);
			tv_no_read_count.setVisibility(View.VISIBLE);
		} else {
			tv_no_read_count.setVisibility(View.GONE);
		}
	}

	private void showUser(UserInfo info) {
		user = info;
		tv_name.setText(info.getName());
		tv_no.setText("春笋号：" + info.getBelreNixNum());
		tv_invite_code.setText(info.getInvitation_code());
		// Any case of "true" counts, as in PersonalListAdapter.
		if ("true".equalsIgnoreCase(info.getIs_proxy())) {
			iv_proxy_icon.setVisibility(View.VISIBLE);
		} else {
			iv_proxy_icon.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(info.getImgUrl(), iv_head_icon, options);
	}

	private void toLogin() {
		Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
		startActivity(loginIntent);
		new Preferences(getActivity()).setToken("");
	}

	@Override
	public void onClick(View v) {
		// Without a stored token, every click opens the login screen instead.
		Preferences pre = new Preferences(getActivity());
		if (StringUtil.isStringEmpty(pre.getToken())) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
			return;
		}
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rl_head: // 个人信息
			intent = new Intent(getActivity(), UserInfoActivity.class);
			if (MainApplication.instance.mUserInfo != null) {
				intent.putExtra("user_info_detail", MainApplication.instance.mUserInfo);
			}
			break;
		case R.id.ll_invite_code: // 邀请码
			// Nothing opens until the user has been loaded.
			if (user != null) {
				intent = new Intent(getActivity(), MyInviteCodeActivity.class);
				intent.putExtra("message_extra", user.getInvitation_code());
				intent.putExtra("message_extra2", user.getThumb_img_url());
			}
			break;
		case R.id.ib_wallet: // 钱包
			intent = new Intent(getActivity(), PersonalWalletActivity.class);
			break;
		case R.id.rl_balance: // 余额
			intent = new Intent(getActivity(), BalanceWithdrawalRecordActivity.class);
			break;
		case R.id.ib_send_ad_record: // 发广告记录
			intent = new Intent(getActivity(), SendRedRecordclassifyListActivity.class);
			break;
		case R.id.ib_not_receiving: // 未领取的红包
			intent = new Intent(getActivity(), NoReceiveRedListActivity.class);
			break;
		case R.id.ib_collect: // 收藏
			intent = new Intent(getActivity(), CollectRedListActivity.class);
			break;
		case R.id.ib_belrenix_quan: // 春笋券
			// The coupon list page sits beside the coupon statistics page under the user's
			// share host, so it also waits for the user to be loaded.
			if (user != null) {
				intent = new Intent(getActivity(), BelrenixCouponActivity.class);
				intent.putExtra("intent_bundle_key_common_web_view_url", user.getShare_host()
						+ "pages/ticket/list.html?token=" + pre.getToken());
				intent.putExtra("intent_bundle_key_common_web_view_title", "春笋券");
			}
			break;
		case R.id.ib_scan_quan: // 扫券
			intent = new Intent(getActivity(), CaptureActivity.class);
			break;
		case R.id.ib_novice_guidelines: // 新手指引
			intent = new Intent(getActivity(), CommonWebActivity.class);
			intent.putExtra("intent_bundle_key_common_web_view_url", Constants.novice_guidelines_url);
			intent.putExtra("intent_bundle_key_common_web_view_title", "新手指引");
			break;
		case R.id.ib_setting: // 设置
			intent = new Intent(getActivity(), SettingsActivity.class);
			break;
		case R.id.rl_at_me: // 与我相关
			intent = new Intent(getActivity(), AtMeActivity.class);
			break;
		case R.id.rl_get_red: // 抢红包记录
			intent = new Intent(getActivity(), GetRedRecordListActivity.class);
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any of the three registered actions triggers a full profile reload.
			if (action.equals("intent_filter_string_after_login_success")
					|| action.equals("intent_filter_string_after_quick_login")
					|| action.equals("intent_filter_string_after_edit_user_info")) {
				runLoadThread(1000, null);
			}
		}
	};

}
