/*
 * First step of password recovery: the user enters a phone number, requests an SMS code and
 * submits both for server verification. Requesting a code starts two load tasks, one calling
 * UserManager.getSms and one counting time down while posting updates that refresh turns into
 * button text. Verification (code 1002) calls tool_check_verify_code and, on success, opens
 * ForgetPwdStepTwoActivity with the phone and code, then finishes. A receiver registered in
 * initView and unregistered in onDestroy also closes this screen when the
 * "intent_filter_string_after_find_pwd" broadcast arrives.
 */
package com.belrenix.redenvelope.activity.usercenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.listener.AccountNumberKeyListener;
import com.belrenix.redenvelope.manager.UserManager;
import com.belrenix.redenvelope.util.ConnectionUtil;
import com.belrenix.redenvelope.util.StringUtil;

public class ForgetPwdStepOneActivity extends BaseActivity implements OnClickListener,
		TextWatcher {

	private EditText et_phone, et_code;
	private Button btn_next_step, bt_get_code;// 完成，获取验证码
	/**
	 * Remaining countdown seconds; the countdown task decrements it, and refresh sets it to 0 when
	 * sending the SMS fails, which ends the loop early.
	 */
	private volatile int time;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("intent_filter_string_after_find_pwd")) {
				back();
			}
		}
	};

	@Override
	public void initView() {
		setContentView(R.layout.activity_forget_pwd_step_one);

		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_after_find_pwd");
		registerReceiver(mReceiver, filter);
		// 头部
		TextView navBack = (TextView) findViewById(R.id.nav_img_back);
		navBack.setOnClickListener(this);
		RelativeLayout rlNavBack = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
		rlNavBack.setOnClickListener(this);
		TextView navTitle = (TextView) findViewById(R.id.nav_txt_title);
		navTitle.setText("忘记密码");
		// 手机号
		et_phone = (EditText) findViewById(R.id.et_input_phone);
		// 验证码
		et_code = (EditText) findViewById(R.id.et_input_code);

		et_phone.addTextChangedListener(this);
		// AccountNumberKeyListener limits which keys both fields accept.
		et_phone.setKeyListener(new AccountNumberKeyListener());
		et_code.addTextChangedListener(this);
		et_code.setKeyListener(new AccountNumberKeyListener());

		bt_get_code = (Button) findViewById(R.id.btn_get_code);
		bt_get_code.setOnClickListener(this);
		btn_next_step = (Button) findViewById(R.id.btn_next_step);
		btn_next_step.setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected Object loadData(int what, Object data) {
		Msg msg = null;
		switch (what) {
			case 1002:
				// The fields are read when the task runs rather than passed in as data, so the
				// values checked are whatever the boxes hold at that moment.
				String phone = et_phone.getText().toString();
				String code = et_code.getText().toString();
				msg = UserManager.tool_check_verify_code(phone, code);
				if(msg!=null&&msg.isSuccess()){
					// Phone and code are packed into a two-element array, index 0 phone and index
					// 1 code, which refresh unpacks in that order.
					String[] result = new String[2];
					result[0] = phone;
					result[1] = code;
					msg.setData(result);
				}
				break;
			case Constants.MESSAGE_ID_LOGIN_SEND_CODE:
				if (data != null) {
					String phoneNum = (String) data;
					msg = UserManager.getSms(phoneNum, false);
				}
				break;
			case Constants.MESSAGE_ID_LOGIN_GET_CODE_TIME:
				// 60秒倒计时，每秒通知界面刷新按钮文字
				time = Constants.GET_CHECK_SMS_TIME;
				// With the 60-second value named in the comment above, the button shows 60s down
				// to 1s; the message sent after the loop arrives with time at 0 and restores the
				// button.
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
	public void refresh(int what, Object data) {
		Msg msg = (Msg) data;
		switch (what) {
		case 1002:
			if(msg!=null){
				if(msg.isSuccess()){
					// 不显示对话框，直接跳转
					mDialog.onlyEndLoadAnimation();
					if (msg.getData() != null) {
						Intent intentForgetPwd = new Intent(this, ForgetPwdStepTwoActivity.class);
						// 传值
						String[] value = (String[]) msg.getData();
						intentForgetPwd.putExtra("phone", value[0]);
						intentForgetPwd.putExtra("verification_code", value[1]);
						startActivity(intentForgetPwd);
					}
					// finish runs even when getData is null, so any successful check leaves this
					// step.
					finish();
				}else{
					mDialog.endLoad(msg.getMsg(), null);
				}
			}
			break;
		case Constants.MESSAGE_ID_LOGIN_SEND_CODE:
			if (msg != null) {
				Toast.makeText(this, msg.getMsg(), Toast.LENGTH_SHORT).show();
				if (!msg.isSuccess()) {
					// Zeroing time makes the countdown loop exit after its current sleep, and the
					// next tick restores the button text and clickability.
					synchronized (this) {
						time = 0;
					}
				}
			}
			break;
		case Constants.MESSAGE_ID_LOGIN_GET_CODE_TIME:
			// Any value outside 1..GET_CHECK_SMS_TIME, including 0 after a failed send, shows the
			// default label and makes the button clickable again.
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
		// 获取验证码
		case R.id.btn_get_code:
			if (StringUtil.isStringEmpty(phone)) {
				Toast.makeText(ForgetPwdStepOneActivity.this, "手机号码不能为空！",
						Toast.LENGTH_SHORT).show();
			} else {
				// Format check: the number must start with 1 and be exactly 11 characters, so "1"
				// followed by ten digits passes while a 10-character number fails.
				if (phone.startsWith("1") && phone.length() == 11) {
					boolean b = ConnectionUtil
							.isConnection(ForgetPwdStepOneActivity.this);
					if (b) {
						// The button stays unclickable until the countdown finishes or a failed
						// send resets it.
						bt_get_code.setClickable(false);
						runLoadThread(Constants.MESSAGE_ID_LOGIN_SEND_CODE, phone);
						runLoadThread(Constants.MESSAGE_ID_LOGIN_GET_CODE_TIME, false);
					} else {
						Toast.makeText(ForgetPwdStepOneActivity.this,
								"请检查网络连接！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ForgetPwdStepOneActivity.this,
							"手机号码格式不正确！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.btn_next_step:
			if (StringUtil.isStringEmpty(phone)) {
				Toast.makeText(ForgetPwdStepOneActivity.this, "手机号码不能为空！",
						Toast.LENGTH_SHORT).show();
			} else {
				if (phone.startsWith("1") && phone.length() == 11) {
					if (StringUtil.isStringEmpty(code)) {
						Toast.makeText(ForgetPwdStepOneActivity.this,
								"短信验证码不能为空！", Toast.LENGTH_SHORT).show();
					} else {
						mDialog.startLoad();
						runLoadThread(1002, null);
					}
				} else {
					Toast.makeText(ForgetPwdStepOneActivity.this,
							"手机号码格式不正确！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	/** 判断按钮是否可以点击的方法 */
	private void setBtnStatus(String text) {
		// Uses the same phone rule as onClick (starts with 1, length 11) and also recolors the
		// code button; the next button additionally needs a non-empty code.
		if (!StringUtil.isStringEmpty(et_phone.getText().toString())
				&& et_phone.getText().toString().length() == 11
				&& et_phone.getText().toString().startsWith("1")) {
			bt_get_code.setEnabled(true);
			bt_get_code.setTextColor(getResources().getColor(R.color.font_blue));
		} else {
			bt_get_code.setEnabled(false);
			bt_get_code.setTextColor(getResources().getColor(R.color.text_hint_gray));
		}

		if (!StringUtil.isStringEmpty(et_phone.getText().toString())
				&& et_phone.getText().toString().length() == 11
				&& et_phone.getText().toString().startsWith("1")
				&& !StringUtil.isStringEmpty(et_code.getText().toString())) {
			btn_next_step.setEnabled(true);
		} else {
			btn_next_step.setEnabled(false);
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
		// Both EditTexts share this watcher, so an edit in either field re-runs the button check.
		setBtnStatus(s.toString());
	}
	
	@Override
	protected void onDestroy() {
		if(mReceiver!=null){
			// Pairs with registerReceiver in initView; it runs before super.onDestroy so the
			// receiver does not outlive the activity.
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
}
