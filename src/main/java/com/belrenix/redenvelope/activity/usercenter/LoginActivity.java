/*
 * Password login screen: it checks that the account and password fields are filled, shows a
 * loading dialog and runs message MESSAGE_ID_DENG_LU. The load step calls
 * UserManager.login_by_password and saves the returned token. On success, refresh opens
 * MainTabActivity and sends the intent_filter_string_after_login_success broadcast, which this
 * activity's own receiver also catches to close itself. Links open quick login, password recovery
 * and registration, and back navigation always goes to MainTabActivity.
 */
package com.belrenix.redenvelope.activity.usercenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.main.MainTabActivity;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.listener.AccountNumberKeyListener;
import com.belrenix.redenvelope.manager.UserManager;
import com.belrenix.redenvelope.preference.Preferences;

/**
 * 用户登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{
	private EditText et_account;

	/**
	 * Closes this screen whenever the login-success broadcast arrives, including the one sent from
	 * refresh.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("intent_filter_string_after_login_success")){
				back();
			}
		}
	};
	
	private EditText et_password;
	private TextView tv_forget_pwd;
	private TextView tv_no_account_login;
	private Button btn_login;

	@Override
	public void initView() {
		setContentView(R.layout.activity_login);
		
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("intent_filter_string_after_login_success");
		// Registered here and unregistered in onDestroy, so each instance pairs the two calls.
		registerReceiver(mReceiver, mFilter);
		
		TextView navBack = (TextView) findViewById(R.id.nav_img_back);
		navBack.setOnClickListener(this);
		RelativeLayout rlNavBack = (RelativeLayout)findViewById(R.id.rl_nav_img_back);
		rlNavBack.setOnClickListener(this);
		TextView navTxtTitle = (TextView) findViewById(R.id.nav_txt_title);
		navTxtTitle.setText("登录");
		TextView navRight = (TextView) findViewById(R.id.nav_img_finish);
		navRight.setText("注册");
		navRight.setOnClickListener(this);
		RelativeLayout rlNavRight = (RelativeLayout)findViewById(R.id.rl_nav_img_finish);
		rlNavRight.setOnClickListener(this);
		
		et_account = (EditText) findViewById(R.id.et_input_account);
		// Restricts the keys accepted by the account field to what AccountNumberKeyListener
		// allows.
		et_account.setKeyListener(new AccountNumberKeyListener());
		et_password = (EditText) findViewById(R.id.et_input_password);
		
		tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
		tv_forget_pwd.setOnClickListener(this);
		tv_no_account_login = (TextView) findViewById(R.id.tv_no_account_login);
		tv_no_account_login.setOnClickListener(this);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
	}

	@Override
	protected void initData() {		
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId) {
		case Constants.MESSAGE_ID_DENG_LU:
			String phone = et_account.getText().toString();
			String pwd = et_password.getText().toString();
			// The XGToken stored in Preferences and the device info from MainApplication are sent
			// along with the phone and password.
			String xgToken = new Preferences(this).getXGToken();
			msg = UserManager.login_by_password(phone, pwd,xgToken,MainApplication.instance.getPhoneInfo());
			// On success msg.getData() is cast to String and saved as the session token.
			if(msg!=null && msg.isSuccess()){
				new Preferences(this).setToken((String)msg.getData());
			}
			break;
		default:
			break;
		}
		return msg;
	}

	@Override
	public void refresh(int messageId, Object params) {
		Msg msg = (Msg)params;
		switch (messageId) {
		case Constants.MESSAGE_ID_DENG_LU:
			if(msg !=null){
				// endLoad shows the server message whether or not login succeeded; a null msg only
				// stops the animation.
				mDialog.endLoad(msg.getMsg(), null);
				if(msg.isSuccess()){
					Intent intent = new Intent(this, MainTabActivity.class);  
					startActivity(intent);  
					Intent intentBroad = new Intent("intent_filter_string_after_login_success");
					// mReceiver also receives this broadcast, so the login screen closes after
					// MainTabActivity has been started.
					sendBroadcast(intentBroad);
				}
			}else{
				mDialog.onlyEndLoadAnimation();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_no_account_login: {
			Intent intentQuick = new Intent(this, QuickLoginActivity.class);
			startActivity(intentQuick);
		}
			break;
		case R.id.tv_forget_pwd: {
			Intent intentForgetPwd = new Intent(this, ForgetPwdStepOneActivity.class);
			startActivity(intentForgetPwd);
		}
			break;
		case R.id.btn_login:
			String account = et_account.getText().toString();
			String pwd = et_password.getText().toString();
			// Empty fields are rejected with a toast before any dialog or request starts;
			// whitespace-only input passes this check.
			if(account.equals("")){
				Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
			}else if(pwd.equals("")){
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			}else{
				// The dialog is started before the request so that refresh can end it with the
				// result message.
				hideKeyboard();
				mDialog.startLoad();
				runLoadThread(Constants.MESSAGE_ID_DENG_LU,null);
			}
			
			break;
		case R.id.nav_img_back:
		case R.id.rl_nav_img_back:
			onBackPressed();
			break;
		case R.id.nav_img_finish:
		case R.id.rl_nav_img_finish:{
			Intent intent = new Intent(this, RegisterStepOneActivity.class);
			startActivity(intent);
		}break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// mReceiver is assigned when the object is created and never cleared, so this check always
		// passes.
		if(mReceiver!=null){
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back always opens MainTabActivity first, then finishes this screen through the default
		// back handling.
		Intent intent = new Intent(this, MainTabActivity.class);  
		startActivity(intent);
		super.onBackPressed();
	}
}
