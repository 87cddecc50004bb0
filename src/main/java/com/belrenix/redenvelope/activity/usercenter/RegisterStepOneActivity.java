/*
 * Runs the first registration step: a phone number, an SMS code, an optional invite code, a
 * personal or enterprise type, and an agreement checkbox, ending in RegisterStepTwoActivity. Edits
 * and checkbox changes go through setBtnStatus, which enables the send-code and next buttons.
 * Sending a code requests both the SMS message and a countdown. The countdown loop in loadData
 * lowers the shared volatile time once a second and posts to mHandler, and refresh redraws the
 * button from time. Next goes straight to the verification-code check, or requests message 10211
 * when an invite code is typed. A successful invite-code check in refresh chains into the
 * verification check.
 */
package com.belrenix.redenvelope.activity.usercenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextUtils;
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
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.BaseEntity;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.listener.AccountNumberKeyListener;
import com.belrenix.redenvelope.manager.UserManager;
import com.belrenix.redenvelope.util.ConnectionUtil;
import com.belrenix.redenvelope.util.StringUtil;

import java.util.ArrayList;

/**
 * 注册界面
 * 
 */
public class RegisterStepOneActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher, CompoundButton.OnCheckedChangeListener {
	/**
	 * Seconds left in the resend countdown. The loop in loadData lowers it, and refresh and
	 * onDestroy set it to 0. It is volatile so the loop sees those resets and stops.
	 */
	private volatile int time;
	private EditText et_input_code = null;/** 验证码 */
	private EditText et_input_invite_code = null;/** 邀请码 */
	private Button btn_next_step = null;/** 下一步 */
	private EditText et_phone = null;/** 手机号码 */
	private TextView bt_send_code = null;/** 发送验证码 */
	private TextView tv_service = null;/** 服务协议 */
	private CheckBox isSelectService = null;/** 是否选择服务协议 */
	private Button btn_enterprise = null;/** 企业 */
	private Button btn_personal = null;/** 个人 */
	private View line_enterprise = null;
	private View line_personal = null;
	/**
	 * Mirrors the agreement checkbox and is one of the conditions setBtnStatus needs before
	 * enabling next.
	 */
	private boolean isSelected = false;/** 服务协议 */
	/**
	 * Built by message 1000 with id "1" personal at index 0 and id "2" enterprise at index 1. The
	 * type buttons select by those positions.
	 */
	private ArrayList<BaseEntity> mTypeList = null;
	private BaseEntity mSelectType = null;

	/**
	 * 选择信息及登录成功后的回调，登录成功后关闭此页面
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only a selection titled "类型" replaces mSelectType with the serializable extra;
			// selections with other titles are ignored here.
			if (action.equals("intent_filter_string_after_select_info")) {
				if (intent.getStringExtra(
						"select_info_title")
						.equals("类型")) {
					mSelectType = (BaseEntity) intent
							.getSerializableExtra("select_info_intent_data");
				}
			} else if (action
					.equals("intent_filter_string_after_login_success")) {
				RegisterStepOneActivity.this.back();
			}
		}
	};

	@Override
	public void initView() {
		setContentView(R.layout.activity_register_step_one);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("intent_filter_string_after_select_info");
		intentFilter
				.addAction("intent_filter_string_after_login_success");
		// Registered here and unregistered in onDestroy, so it lives exactly as long as this
		// screen.
		registerReceiver(mReceiver, intentFilter);

		TextView tv_ = (TextView) findViewById(R.id.nav_img_back);
		tv_.setOnClickListener(this);
		RelativeLayout rl_ = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
		rl_.setOnClickListener(this);
		TextView tx_title = (TextView) findViewById(R.id.nav_txt_title);
		tx_title.setText("注册");
		isSelectService = (CheckBox) findViewById(R.id.cb_agree_service_protocol);
		// Seeds isSelected from the layout's initial checkbox state, because the listener only
		// fires on later changes.
		isSelected = isSelectService.isChecked();
		isSelectService.setOnCheckedChangeListener(this);
		tv_service = (TextView) findViewById(R.id.tv_service_protocol);
		tv_service.setOnClickListener(this);
		et_phone = (EditText) findViewById(R.id.et_input_phone);
		et_phone.addTextChangedListener(this);
		/* 设置EditText输入字符过滤 */
		et_phone.setKeyListener(new AccountNumberKeyListener());
		et_input_code = (EditText) findViewById(R.id.et_input_code);
		et_input_code.addTextChangedListener(this);
		/* 设置EditText输入字符过滤 */
		et_input_code.setKeyListener(new AccountNumberKeyListener());
		et_input_invite_code = (EditText) findViewById(R.id.et_input_invite_code);
		bt_send_code = (TextView) findViewById(R.id.btn_get_code);
		// Starts disabled and grey until setBtnStatus sees a valid phone number.
		bt_send_code.setEnabled(false);
		bt_send_code.setOnClickListener(this);
		bt_send_code.setTextColor(getResources().getColor(R.color.text_hint_gray));
		
		btn_next_step = (Button) findViewById(R.id.btn_next_step);
		btn_next_step.setOnClickListener(this);
		btn_personal = (Button) findViewById(R.id.btn_personal);
		btn_personal.setOnClickListener(this);
		btn_enterprise = (Button) findViewById(R.id.btn_enterprise);
		btn_enterprise.setOnClickListener(this);
		line_enterprise = findViewById(R.id.view_enterprise);
		line_personal = findViewById(R.id.view_personal);
	}

	@Override
	protected void initData() {
		// Builds the type list and makes personal the default selection.
		runLoadThread(1000, null);
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		String val = null;
		switch (messageId) {
		case Constants.MESSAGE_ID_LOGIN_SEND_CODE:
			if (params != null) {
				val = (String) params;// 获取手机号
				// Without a phone in params no request is made and an empty Msg is returned.
				msg = UserManager.getSms(val, true);
			}
			break;
		case Constants.MESSAGE_ID_CHECK_VERIFY_CODE:
			val = et_phone.getText().toString();
			String val2 = et_input_code.getText().toString();
			String val3 = et_input_invite_code.getText().toString();
			// On success the reply data is replaced by the array [phone, code, invite code], which
			// refresh unpacks by index.
			msg = UserManager.tool_check_verify_code(val, val2);
			if (msg != null && msg.isSuccess()) {
				msg.setData(new String[] { val, val2, val3 });
			}
			break;
		case Constants.MESSAGE_ID_LOGIN_GET_CODE_TIME:
			// With N as GET_CHECK_SMS_TIME, each pass posts a tick, sleeps one second and then
			// decrements, so refresh shows "Ns" down to "1s". If another thread sets time to 0,
			// the loop ends after the current sleep. An interrupted sleep skips the decrement and
			// repeats the same second.
			time = Constants.GET_CHECK_SMS_TIME;
			while (time <= Constants.GET_CHECK_SMS_TIME && time > 0) {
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
			// This last post arrives with time at 0, so refresh restores the button label and
			// makes it clickable again.
			mHandler.sendEmptyMessage(Constants.MESSAGE_ID_LOGIN_GET_CODE_TIME);
			break;
		case 1000:
			mTypeList = new ArrayList<BaseEntity>();
			BaseEntity item = new BaseEntity();
			item.setId("1");
			item.setName("个人");
			mTypeList.add(item);

			BaseEntity item1 = new BaseEntity();
			item1.setId("2");
			item1.setName("企业");
			mTypeList.add(item1);
			mSelectType = mTypeList.get(0);
			msg.setSuccess(true);
			break;
		case Constants.MESSAGE_ID_CHECK_INVITE_CODE:// 校验邀请码
			val = et_input_invite_code.getText().toString();
			msg = UserManager.user_register_check_invitation_code(val);
			break;
		default:
			break;
		}
		return msg;
	}

	@Override
	public void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		String val = null;
		switch (messageId) {
		case Constants.MESSAGE_ID_LOGIN_SEND_CODE:
			if (msg != null) {
				val = msg.getMsg();
				Toast.makeText(this, val, Toast.LENGTH_SHORT).show();
				// Zeroing time makes the countdown loop exit, and its final post resets the
				// button.
				if (!msg.isSuccess()) {// 获取失败 停止倒计时
					synchronized (this) {
						time = 0;
					}
				}
			}
			break;
		case Constants.MESSAGE_ID_CHECK_VERIFY_CODE:
			if (msg.isSuccess()) {
				// Ends the loading dialog that onClick started for next, before the next screen
				// opens.
				mDialog.onlyEndLoadAnimation();
				Intent intent = new Intent(RegisterStepOneActivity.this,
						RegisterStepTwoActivity.class);
				// Passes "1" for personal or "2" for enterprise.
				if (mSelectType != null) {// 区别企业
					intent.putExtra("type", mSelectType.getId());
				}
				if (msg.getData() != null) {
					String[] value = (String[]) msg.getData();
					intent.putExtra("phone", value[0]);
					intent.putExtra("verification_code", value[1]);
					intent.putExtra("invite_code", value[2]);
				}
				intent.putExtra("mobile_info", MainApplication.instance.getPhoneInfo());
				startActivity(intent);
			} else {
				mDialog.endLoad(msg.getMsg(), null);
			}
			break;
		case Constants.MESSAGE_ID_LOGIN_GET_CODE_TIME:
			// Uses the same range as the loop, so any value outside 1..N shows the original label.
			if (time <= Constants.GET_CHECK_SMS_TIME && time > 0) {
				bt_send_code.setText(time + "s");
			} else {
				bt_send_code.setText("获取验证码");// 恢复其原始显示
				// Undoes the setClickable(false) from getVerificationCode.
				bt_send_code.setClickable(true);
			}
			break;
		case Constants.MESSAGE_ID_CHECK_INVITE_CODE:
			if (msg.isSuccess()) {
				runLoadThread(Constants.MESSAGE_ID_CHECK_VERIFY_CODE,
						null);
			} else {
				// A rejected invite code ends the dialog with a hint that the field can be left
				// empty, and step two does not open.
				mDialog.endLoad("邀请码不可用，可以不填写", null);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * [获取验证码]
	 */
	private boolean getVerificationCode(String phone) { // 获取验证码
		if (StringUtil.isStringEmpty(phone)) {
			Toast.makeText(RegisterStepOneActivity.this, "手机号码不能为空！",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		// A valid phone is exactly 11 characters starting with "1". For example, "12345678901"
		// passes, while "2345678901" fails on both checks.
		if (!phone.startsWith("1") || phone.length() != 11) {
			Toast.makeText(RegisterStepOneActivity.this, "手机号码格式不正确！",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!ConnectionUtil.isConnection(RegisterStepOneActivity.this)) {// 没网情况
			Toast.makeText(RegisterStepOneActivity.this, "请检查网络连接！",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		// Blocks repeated taps until the countdown finishes. The SMS request and the countdown
		// start together, and a failed SMS reply later zeroes time.
		bt_send_code.setClickable(false);
		runLoadThread(Constants.MESSAGE_ID_LOGIN_SEND_CODE, phone);
		runLoadThread(Constants.MESSAGE_ID_LOGIN_GET_CODE_TIME, false);
		return true;
	}

	/**
	 * [设置button状态]
	 */
	private void setBtnStatus(String str) {// 设置按钮状态
		// The str argument is not used; all fields are read directly. Send-code needs only a valid
		// phone, while next also needs a non-empty code and the agreement, but not an invite code.
		if (!StringUtil.isStringEmpty(et_phone.getText().toString())
				&& et_phone.getText().toString().length() == 11
				&& et_phone.getText().toString().startsWith("1")) {
			bt_send_code.setEnabled(true);
			bt_send_code.setTextColor(getResources().getColor(R.color.font_blue));
		} else {
			bt_send_code.setEnabled(false);
			bt_send_code.setTextColor(getResources().getColor(R.color.text_hint_gray));
		}
		if (!StringUtil.isStringEmpty(et_phone.getText().toString())
				&& et_phone.getText().toString().length() == 11
				&& et_phone.getText().toString().startsWith("1")
				&& !StringUtil.isStringEmpty(et_input_code.getText().toString())
				&& isSelected) {
			btn_next_step.setEnabled(true);
		} else {
			btn_next_step.setEnabled(false);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.nav_img_back:
		case R.id.rl_nav_img_back:
			back();
			break;
		case R.id.btn_get_code:
			String phone = et_phone.getText().toString();
			getVerificationCode(phone);
			break;
		case R.id.btn_next_step:// 下一步
			String phone_to = et_phone.getText().toString();
			String code = et_input_code.getText().toString();
			if (StringUtil.isStringEmpty(phone_to)) {
				Toast.makeText(RegisterStepOneActivity.this, "手机号码不能为空！",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (!phone_to.startsWith("1") || phone_to.length() != 11) {
				Toast.makeText(RegisterStepOneActivity.this, "手机号码格式不正确！",
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (StringUtil.isStringEmpty(code)) {
				Toast.makeText(RegisterStepOneActivity.this, "短信验证码不能为空！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			mDialog.startLoad();
			// An empty invite field skips the invite check and goes straight to verifying the SMS
			// code.
			if (TextUtils.isEmpty(et_input_invite_code.getText().toString())) {
				runLoadThread(Constants.MESSAGE_ID_CHECK_VERIFY_CODE, null);
			} else {
				runLoadThread(
						10211, null);
			}
			break;
		case R.id.tv_service_protocol:
			Intent intentWeb = new Intent(RegisterStepOneActivity.this,
					CommonWebActivity.class);
			intentWeb.putExtra(
					"intent_bundle_key_common_web_view_url",
					Constants.register_service_protocol);
			intentWeb.putExtra(
					"intent_bundle_key_common_web_view_title",
					"服务协议");
			startActivity(intentWeb);
			break;
		case R.id.btn_personal:
			line_enterprise.setBackgroundColor(getResources().getColor(R.color.white));
			line_personal.setBackgroundColor(getResources().getColor(
					R.color.global_red));
			// Index 0 is personal and index 1 is enterprise in the list built by message 1000. The
			// red underline marks the current choice.
			mSelectType = mTypeList.get(0);
			break;
		case R.id.btn_enterprise:
			line_enterprise.setBackgroundColor(getResources().getColor(R.color.global_red));
			line_personal.setBackgroundColor(getResources().getColor(R.color.white));
			mSelectType = mTypeList.get(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		// The phone and code fields share this watcher, so every edit to either re-evaluates both
		// buttons.
		setBtnStatus(arg0.toString());

	}

	@Override
	protected void onDestroy() {
		// Zeroing time stops a running countdown loop before the receiver is removed.
		time = 0;
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Toggling the agreement re-checks the next button straight away.
		isSelected = isChecked;
		setBtnStatus(null);
	}
}
