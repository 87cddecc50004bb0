/*
 * Second step of password recovery; it receives the phone and verification code from step one
 * through Intent extras. onClick checks the new password locally, then runs load code 1000, which
 * sends phone, code and both password entries to UserManager.user_find_pwd. On success refresh
 * broadcasts "intent_filter_string_after_find_pwd" so listening screens can close, and then
 * finishes.
 */
package com.belrenix.redenvelope.activity.usercenter;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.manager.UserManager;

public class ForgetPwdStepTwoActivity extends BaseActivity implements
		OnClickListener {
	private EditText et_password, et_password_confirm;
	private Button btn_complete;
	
	// 这里两个参数用来存放上个页面传过来的手机号和验证码的内容
	private String mStrPhone = "";
	private String mStrCode = "";

	@Override
	public void initView() {
		setContentView(R.layout.activity_forget_pwd_step_two);
		// 头部
		TextView navBack = (TextView) findViewById(R.id.nav_img_back);
		navBack.setOnClickListener(this);
		RelativeLayout rlNavBack = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
		rlNavBack.setOnClickListener(this);

		TextView navTitle = (TextView) findViewById(R.id.nav_txt_title);
		navTitle.setText("忘记密码");
		
		// 密码
		et_password = (EditText) findViewById(R.id.et_input_password);
		// 确认密码
		et_password_confirm = (EditText) findViewById(R.id.et_confirm_password);

		// 完成
		btn_complete = (Button) findViewById(R.id.btn_complete);
		btn_complete.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if(intent!=null){
			// getStringExtra gives null for a missing extra, so these fields are then null rather
			// than the empty default.
			mStrPhone = intent.getStringExtra("phone");
			mStrCode = intent.getStringExtra("verification_code");
		}
	}

	@Override
	protected Object loadData(int what, Object data) {
		Msg msg = new Msg();
		switch (what) {
			case 1000:
				String pwd = et_password.getText().toString();
				String pwdCofirm = et_password_confirm.getText().toString();
				// Both entries are sent, even though onClick has already confirmed that they
				// match.
				msg = UserManager.user_find_pwd(mStrPhone, mStrCode, pwd, pwdCofirm);
				break;
		}
		return msg;
	}

	@Override
	public void refresh(int what, Object data) {
		Msg msg = (Msg) data;
		switch (what) {
		case 1000:
			if(msg!=null){
				// The dialog shows the server message either way, but the screen closes only on
				// success.
				mDialog.endLoad(msg.getMsg(), null);
				if(msg.isSuccess()){
					// 发送找回密码完成的广播，并结束本Activity
					Intent intent = new Intent("intent_filter_string_after_find_pwd");
					sendBroadcast(intent);
					
					finish();
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.nav_img_back:
		case R.id.rl_nav_img_back:
			back();
			break;
		case R.id.btn_complete:
			String pwd = et_password.getText().toString();
			String pwdConfirm = et_password_confirm.getText().toString();

			// Checks run in order (empty, mismatch, then length); for example "abc12" typed twice
			// passes the match but fails the 6-character minimum.
			if (pwd.equals("")) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				if (pwd.equals(pwdConfirm)) {
					if (pwd.length() < 6) {
						Toast.makeText(this, "请把密码长度设置在6~20位之间",
								Toast.LENGTH_SHORT).show();
					} else {
						mDialog.startLoad();
						runLoadThread(1000, null);
					}
				} else {
					Toast.makeText(this, "确认密码不正确", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}
}
