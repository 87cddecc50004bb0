/*
 * Logs the user in with a phone number and an SMS code. The get-code button runs two background
 * loads: one asks the server to send the SMS and one counts down once a second in the shared
 * volatile field time, which the UI thread shows on the button. If sending fails, refresh sets
 * time to 0 and the countdown ends early. A successful login stores the returned token, opens
 * MainTabActivity, broadcasts the request code it was started with, and finishes. setBtnStatus
 * enables each button only while the phone, the code and the agreement checkbox allow it.
 */
package com.belrenix.redenvelope.activity.usercenter;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.main.CommonWebActivity;
import com.belrenix.redenvelope.activity.main.MainTabActivity;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.listener.AccountNumberKeyListener;
import com.belrenix.redenvelope.manager.UserManager;
import com.belrenix.redenvelope.preference.Preferences;
import com.belrenix.redenvelope.util.ConnectionUtil;
import com.belrenix.redenvelope.util.StringUtil;

// 快捷登录
public class QuickLoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher,
		CompoundButton.OnCheckedChangeListener {

	private EditText et_phone;
	private EditText et_code;
	private Button bt_get_code;
	private Button btn_login;
	/**
	 * Written by the countdown thread and by refresh, so it is volatile and both writes happen
	 * inside synchronized(this).
	 */
	private volatile int time;// 验证码间断倒计时
	/**
	 * Read from the "request_code" extra and echoed in the broadcast after a successful login, so
	 * the screen that asked for the login can tell which request finished.
	 */
	private int mRequestCode = 0;
	
	/** 服务协议 */
	private TextView tv_service = null;
	private CheckBox isSelectService = null;
	private boolean isSelected = false;
	@Override
	public void initView() {
		setContentView(R.layout.activity_quick_login);

		TextView navBack = (TextView) findViewById(R.id.nav_img_back);
		navBack.setOnClickListener(this);

		// 找到后退按钮的父容器，设置后退点击事件
		RelativeLayout mView = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
		mView.setOnClickListener(this);

		TextView mTitle = (TextView) findViewById(R.id.nav_txt_title);
		mTitle.setText("快捷登录");

		et_phone = (EditText) findViewById(R.id.et_input_phone);
		et_code = (EditText) findViewById(R.id.et_input_code);
		et_phone.addTextChangedListener(this);
		et_phone.setKeyListener(new AccountNumberKeyListener());
		et_code.addTextChangedListener(this);
		et_code.setKeyListener(new AccountNumberKeyListener());
		// 获取验证码
		bt_get_code = (Button) findViewById(R.id.btn_get_code);
		bt_get_code.setOnClickListener(this);
		// The button starts grey; setBtnStatus turns it blue once the phone number is valid.
		bt_get_code.setTextColor(getResources().getColor(R.color.text_hint_gray));
		// 登录验证
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		
		isSelectService = (CheckBox) findViewById(R.id.cb_agree_service_protocol);
		// Starts from the checkbox's current state, because onCheckedChanged only fires when it
		// changes.
		isSelected = isSelectService.isChecked();
		isSelectService.setOnCheckedChangeListener(this);
		
		tv_service = (TextView) findViewById(R.id.tv_service_protocol);
		tv_service.setOnClickListener(this);
	}


	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mRequestCode = intent.getIntExtra("request_code", 0);
		}
	}

	@Override
	protected Object loadData(int status_code, Object params) {
		Msg msg = null;
		switch (status_code) {
		case Constants.MESSAGE_ID_DENG_LU: // 快捷登录
			String phone1 = et_phone.getText().toString();
			String code = et_code.getText().toString();
			Preferences mPref = new Preferences(this);
			String xg_token = mPref.getXGToken();
			// On success the token is taken from msg.getData as a String and saved before refresh
			// sees the result.
			msg = UserManager.login_by_verifycode(phone1, code, MainApplication.instance.getPhoneInfo(), xg_token);
			if (msg != null && msg.isSuccess()) {
				Preferences preferences = new Preferences(this);
				preferences.setToken((String)msg.getData());
			}

			break;
		case Constants.MESSAGE_ID_LOGIN_SEND_CODE: // 获取验证码的服务
			// With null params nothing is sent and null is returned.
			if (params != null) {
				String phone2 = (String) params;
				msg = UserManager.getSms(phone2, false);
			}
			break;
		case Constants.MESSAGE_ID_LOGIN_GET_CODE_TIME: // 验证码倒计时
			// With the limit as N, the button shows N, N-1 and so on down to 1, one per second,
			// because each message goes out before the sleep and the decrement. When time reaches
			// 0 the loop exits and the last message resets the button.
			time = Constants.GET_CHECK_SMS_TIME;
			// The upper bound keeps the loop from running on if time is ever set above the limit.
			while (time > 0 && time <= Constants.GET_CHECK_SMS_TIME) {
				try {
					mHandler.sendEmptyMessage(Constants.MESSAGE_ID_LOGIN_GET_CODE_TIME);
					Thread.sleep(1000);
					synchronized (this) {
						time--;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mHandler.sendEmptyMessage(Constants.MESSAGE_ID_LOGIN_GET_CODE_TIME);
			break;
		}
		return msg;
	}

	@Override
	public void refresh(int status_code, Object params) {
		Msg msg = null;
		switch (status_code) {
		case Constants.MESSAGE_ID_DENG_LU: // 快捷登录
			msg = (Msg) params;
			if (msg != null) {
				// The dialog opened in onClick is closed here with the server's message, whether
				// or not the login succeeded.
				mDialog.endLoad(msg.getMsg(), null);
				if (msg.isSuccess()) {	
					Intent intent = new Intent(this, MainTabActivity.class);
					startActivity(intent);
					
					Intent requestBroad = new Intent("intent_filter_string_after_quick_login");
					requestBroad.putExtra("request_code", mRequestCode);
					sendBroadcast(requestBroad);
					finish();
				}
			} else {
				mDialog.onlyEndLoadAnimation();
			}
			break;
		case Constants.MESSAGE_ID_LOGIN_SEND_CODE:
			msg = (Msg) params;
			if (msg != null) {
				Toast.makeText(this, msg.getMsg(), Toast.LENGTH_SHORT).show();
				if (!msg.isSuccess()) {
					// Setting time to 0 makes the countdown loop exit on its next check, so the
					// user can ask for a new code at once.
					synchronized (this) {
						time = 0;
					}
				}
			}
			break;
		case Constants.MESSAGE_ID_LOGIN_GET_CODE_TIME:
			// Reads time when this message is handled, which can already be one lower than when
			// the message was sent.
			if (time > 0 && time <= Constants.GET_CHECK_SMS_TIME) {
				bt_get_code.setText(time + "s");
			} else {
				bt_get_code.setText("获取验证码");
				bt_get_code.setClickable(true);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		String phone = et_phone.getText().toString();
		String code = et_code.getText().toString();
		switch (v.getId()) {
		case R.id.nav_img_back:
		case R.id.rl_nav_img_back:
			back();
			break;
		case R.id.btn_get_code:
			if (StringUtil.isStringEmpty(phone)) {
				Toast.makeText(this, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			// A valid number is 11 characters and starts with "1"; setBtnStatus uses the same
			// rule.
			if (!phone.startsWith("1") || phone.length() != 11) {
				Toast.makeText(this, "手机号码格式不正确！", Toast.LENGTH_SHORT).show();
				return;
			}

			if (ConnectionUtil.isConnection(this)) {
				// The button stays unclickable until the countdown's final message restores it;
				// the false passed to the countdown load is not read.
				bt_get_code.setClickable(false);
				runLoadThread(Constants.MESSAGE_ID_LOGIN_SEND_CODE, phone);
				runLoadThread(Constants.MESSAGE_ID_LOGIN_GET_CODE_TIME, false);
			} else {
				Toast.makeText(this, "请检查网络连接！", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.btn_login:
			// These checks run again even though setBtnStatus already controls whether login is
			// enabled.
			if (StringUtil.isStringEmpty(phone)) {
				Toast.makeText(this, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!phone.startsWith("1") || phone.length() != 11) {
				Toast.makeText(this, "手机号码格式不正确！", Toast.LENGTH_SHORT).show();
				return;
			}

			if (StringUtil.isStringEmpty(code)) {
				Toast.makeText(this, "短信验证码不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			mDialog.startLoad();
			runLoadThread(Constants.MESSAGE_ID_DENG_LU, null);
			break;
			
		case R.id.tv_service_protocol:
			Intent intentWeb = new Intent(QuickLoginActivity.this, CommonWebActivity.class);
			intentWeb.putExtra("intent_bundle_key_common_web_view_url", Constants.register_service_protocol);
			intentWeb.putExtra("intent_bundle_key_common_web_view_title", "服务协议");
			startActivity(intentWeb);
			break;
			
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		setBtnStatus(s.toString());
	}

	/**
	 * 按钮状态变化
	 */
	private void setBtnStatus(String str) {
		// 获取验证码按钮
		if (!StringUtil.isStringEmpty(et_phone.getText().toString())
				&& et_phone.getText().toString().length() == 11
				&& et_phone.getText().toString().startsWith("1")) {
			bt_get_code.setEnabled(true);
			bt_get_code.setTextColor(getResources().getColor(R.color.font_blue));
		} else {
			bt_get_code.setEnabled(false);
			bt_get_code.setTextColor(getResources().getColor(R.color.text_hint_gray));
		}

		// 登录按钮
		if (!StringUtil.isStringEmpty(et_phone.getText().toString())
				&& et_phone.getText().toString().length() == 11
				&& et_phone.getText().toString().startsWith("1")
				&& !StringUtil.isStringEmpty(et_code.getText().toString())
				&& isSelected) {
			btn_login.setEnabled(true);
		} else {
			btn_login.setEnabled(false);
		}
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		isSelected = isChecked;
		// Recomputes button states, so unticking the agreement disables login at once.
		setBtnStatus(null);
	}

}
