package com.belrenix.redenvelope.activity.usercenter;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.entity.UserInfo;
import com.belrenix.redenvelope.manager.UserManager;
import com.belrenix.redenvelope.preference.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 隐私
 * <p>
 * One switch per public-profile field. A switch that is on keeps the field secret, which the
 * privacy JSON stores as "False" (not shown); UserPublicInfoActivity reads the same keys. Every
 * change is saved at once.
 */
public class SecretActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/** Privacy JSON keys, in the same order as mToggleIds. */
	private static final String[] KEYS = new String[] { "nick_name", "mobile", "weixin", "telphone",
			"has_send_amount", "sex", "birthday", "job", "qq" };

	private static final int[] mToggleIds = new int[] { R.id.tb_name_is_secret, R.id.tb_phone_is_secret,
			R.id.tb_weixin_is_secret, R.id.tb_tel_is_secret, R.id.tb_send_red_is_secret,
			R.id.tb_sex_is_secret, R.id.tb_age_is_secret, R.id.tb_job_is_secret, R.id.tb_qq_is_secret };

	private ToggleButton[] mToggles = new ToggleButton[mToggleIds.length];
	/** The privacy JSON being saved. */
	private String mSecretJson;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_secret);
		TextView nav_txt_title = (TextView) findViewById(R.id.nav_txt_title);
		nav_txt_title.setText("隐私");
		TextView nav_img_back = (TextView) findViewById(R.id.nav_img_back);
		nav_img_back.setOnClickListener(this);
		RelativeLayout rl_nav_img_back = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
		rl_nav_img_back.setOnClickListener(this);
		for (int i = 0; i < mToggleIds.length; i++) {
			mToggles[i] = (ToggleButton) findViewById(mToggleIds[i]);
		}
	}

	@Override
	protected void initData() {
		// The switches follow the loaded user at once and again after a fresh load.
		if (MainApplication.instance.mUserInfo != null) {
			showSecret(MainApplication.instance.mUserInfo.getSecretJson());
		}
		mDialog.startLoad();
		runLoadThread(1000, null);
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		String token = new Preferences(this).getToken();
		switch (messageId) {
		case 1000:
			msg = UserManager.user_get_info(token);
			break;
		case Constants.MESSAGE_ID_SET_SECRET_INFO:
			msg = UserManager.user_edit_info(token, "json", (String) params);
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
		case 1000:
			mDialog.onlyEndLoadAnimation();
			if (msg != null && msg.isSuccess() && msg.getData() != null) {
				MainApplication.instance.mUserInfo = (UserInfo) msg.getData();
				showSecret(MainApplication.instance.mUserInfo.getSecretJson());
			}
			break;
		case Constants.MESSAGE_ID_SET_SECRET_INFO:
			if (msg != null) {
				mDialog.endLoad(msg.getMsg(), null);
				if (msg.isSuccess()) {
					if (MainApplication.instance.mUserInfo != null) {
						MainApplication.instance.mUserInfo.setSecretJson(mSecretJson);
					}
					// The personal page reloads the user, which brings the new privacy JSON.
					sendBroadcast(new Intent("intent_filter_string_after_edit_user_info"));
				} else {
					// A refused change puts the switches back to the stored settings.
					if (MainApplication.instance.mUserInfo != null) {
						showSecret(MainApplication.instance.mUserInfo.getSecretJson());
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the switches from the privacy JSON without saving. A missing or empty JSON means every
	 * field is shown, so every switch is off.
	 */
	private void showSecret(String secretJson) {
		JSONObject obj = null;
		try {
			if (secretJson != null && !secretJson.equals("")) {
				obj = new JSONObject(secretJson);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < mToggles.length; i++) {
			mToggles[i].setOnCheckedChangeListener(null);
			boolean shown = obj == null || obj.optString(KEYS[i], "True").equalsIgnoreCase("True");
			mToggles[i].setChecked(!shown);
			mToggles[i].setOnCheckedChangeListener(this);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		JSONObject obj = new JSONObject();
		try {
			for (int i = 0; i < mToggles.length; i++) {
				obj.put(KEYS[i], mToggles[i].isChecked() ? Constants.FALSE : Constants.TRUE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mSecretJson = obj.toString();
		mDialog.startLoad();
		runLoadThread(Constants.MESSAGE_ID_SET_SECRET_INFO, mSecretJson);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
		case R.id.rl_nav_img_back:
			back();
			break;
		default:
			break;
		}
	}
}
