package com.belrenix.redenvelope.activity.ad;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.main.MainTabActivity;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.entity.RedDetail;
import com.belrenix.redenvelope.popwindow.ShareRedNoRewardPopupWindow;

/**
 * 发布圈子结果
 * <p>
 * Opened by CreateAdContentActivity after hb_create_circle: "message_extra" is the outcome,
 * "message_extra2" the new post (success only).
 */
public class CreateCircleResultActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout ll_success_container, ll_fail_container;
	private boolean mIsSuccess = false;
	private RedDetail mDetail;
	private ShareRedNoRewardPopupWindow mSharePopup;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_create_circle_result);
		TextView navBack = (TextView) findViewById(R.id.nav_img_back);
		navBack.setOnClickListener(this);
		RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
		rlBack.setOnClickListener(this);
		((TextView) findViewById(R.id.nav_txt_title)).setText("春笋圈子");

		ll_success_container = (LinearLayout) findViewById(R.id.ll_success_container);
		ll_fail_container = (LinearLayout) findViewById(R.id.ll_fail_container);
		((Button) findViewById(R.id.btn_to_circle)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_action_1)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_error_to_circle)).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mIsSuccess = intent.getBooleanExtra("message_extra", false);
			mDetail = (RedDetail) intent.getSerializableExtra("message_extra2");
		}

		if (mIsSuccess) {
			ll_success_container.setVisibility(View.VISIBLE);
			ll_fail_container.setVisibility(View.GONE);
			// The main tab moves to the circle page with the "最新" order, and the circle list
			// reloads, so the new post is on top when the user gets there.
			sendBroadcast(new Intent("intent_filter_string_after_create_circle_success"));
		} else {
			ll_success_container.setVisibility(View.GONE);
			ll_fail_container.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 去圈子：回到首页的圈子页
	 */
	private void toCircle() {
		// MainTabActivity is singleTask, so this also closes the create screens above it.
		Intent intent = new Intent(this, MainTabActivity.class);
		startActivity(intent);
		finish();
	}

	private void showSharePopup() {
		if (mDetail == null) {
			return;
		}
		// The post carries no type, and the popup builds the circle page link only for type "7".
		// A link post (type 8) carries its own link, which the popup uses instead.
		if (TextUtils.isEmpty(mDetail.getLinkAdShowUrl())) {
			mDetail.setHb_type("7");
		}
		if (mSharePopup == null) {
			mSharePopup = new ShareRedNoRewardPopupWindow(this, mDetail, null);
		}
		mSharePopup.showAtLocation(ll_success_container, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void back() {
		// A published post cannot be edited again, so back leaves the create flow.
		if (mIsSuccess) {
			hideKeyboard();
			toCircle();
		} else {
			super.back();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_nav_img_back:
		case R.id.nav_img_back:
			back();
			break;
		case R.id.btn_to_circle:
			toCircle();
			break;
		case R.id.btn_action_1:
			showSharePopup();
			break;
		case R.id.btn_error_to_circle:// 返回修改
			super.back();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (mSharePopup != null && mSharePopup.isShowing()) {
			mSharePopup.dismiss();
		}
		super.onDestroy();
	}
}
