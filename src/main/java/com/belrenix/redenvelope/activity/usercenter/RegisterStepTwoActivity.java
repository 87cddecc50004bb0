/*
 * Second registration step: reads the phone number, verification code, invite code, type and
 * mobile info passed in by the launching intent, then checks the typed password pair on button
 * click. A valid pair starts background load 1002, whose loadData registers, stores the returned
 * token, loads the user profile into the application-wide holder and broadcasts login success.
 * refresh then stops the loading animation and shows the server message in one dialog, whose
 * confirm and cancel buttons lead to the user info page or the main tabs.
 */
package com.belrenix.redenvelope.activity.usercenter;

import android.content.Intent;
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
import com.belrenix.redenvelope.dialog.TextButtonDialog;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.entity.UserInfo;
import com.belrenix.redenvelope.manager.UserManager;
import com.belrenix.redenvelope.preference.Preferences;
import com.belrenix.redenvelope.util.StringUtil;

/**
 * 第二步注册页面
 */
public class RegisterStepTwoActivity extends BaseActivity implements View.OnClickListener{

	private EditText et_password;
	private EditText et_password_confirm;
	private Button btn_login;
	/**
	 * getStringExtra returns null for a missing key, so these empty defaults can be replaced by
	 * null in initData.
	 */
	private String mStrPhone = "";
	private String mStrCode = "";
	private String mStrInviteCode="";
	private String mStrType = "";
	private String mStrMobileInfo = "";
	/**
	 * One dialog serves both the success and the failure message; refresh picks its button layout.
	 */
	private TextButtonDialog dlgRegisterSuccess = null;

	@Override
	public void initView() {
		setContentView(R.layout.activity_register_step_two);
		
		TextView navBack = (TextView) findViewById(R.id.nav_img_back);
		navBack.setOnClickListener(this);
		RelativeLayout rl_nav_img_back = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
		rl_nav_img_back.setOnClickListener(this);
		//导航标题
		TextView nav_txt_title = (TextView) findViewById(R.id.nav_txt_title);
		nav_txt_title.setText("注册");
		//文本
		et_password = (EditText) findViewById(R.id.et_input_password);
		et_password_confirm = (EditText) findViewById(R.id.et_confirm_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		
		dlgRegisterSuccess = new TextButtonDialog(this, R.style.progress_dialog, this);
	}

	@Override
	protected void initData() {
		
		Intent intent = getIntent();
		if(intent != null){
			mStrPhone = intent.getStringExtra("phone");
			mStrCode = intent.getStringExtra("verification_code");		
			mStrInviteCode=intent.getStringExtra("invite_code");
			mStrType=intent.getStringExtra("type");
			mStrMobileInfo=intent.getStringExtra("mobile_info");
		}
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = null;
		switch (messageId) {
		case 1002:
			String pwd = et_password.getText().toString();
			String pwdConfirm = et_password_confirm.getText().toString();
			// The push token kept in preferences is sent along with the registration.
			String xgToken = new Preferences(this).getXGToken();
			msg  = UserManager.register(mStrType,mStrPhone, mStrCode, pwd, pwdConfirm, xgToken, mStrMobileInfo,mStrInviteCode);
			if (msg != null && msg.isSuccess()) {
				
				String token = (String)msg.getData();
				// The token is saved before the emptiness check, so a null or empty token is
				// written too.
				new Preferences(this).setToken(token);
				// The profile is fetched only with a non-empty token; a failed fetch leaves
				// mUserInfo as it was.
				if (!StringUtil.isStringEmpty(token)) {
					// 获取用户信息
					Msg msgUser = UserManager.user_get_info(token);
					if (msgUser != null && msgUser.isSuccess() && msgUser.getData() != null) {
						MainApplication.instance.mUserInfo = (UserInfo) msgUser.getData();	
					}
				}
				// Sent after any successful register, even when the profile fetch failed.
				Intent intent = new Intent("intent_filter_string_after_login_success");
				sendBroadcast(intent);
			}
			
			break;
		}
		return msg;
	}

	@Override
	public void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		case 1002:
			if(msg != null){
				// Either way the loading animation ends and the server text is shown; success uses
				// diyGetRedDialog, failure a single-button layout.
				if(msg.isSuccess()){
					
					mDialog.onlyEndLoadAnimation();
					dlgRegisterSuccess.setDialogContent(msg.getMsg());
					dlgRegisterSuccess.show();
					dlgRegisterSuccess.diyGetRedDialog();
				}else{
					mDialog.onlyEndLoadAnimation();
					dlgRegisterSuccess.setDialogContent(msg.getMsg());
					dlgRegisterSuccess.show();
					dlgRegisterSuccess.singleButtonDialog();
				}
			}else{
				// A null reply only stops the animation, with no message to the user.
				mDialog.onlyEndLoadAnimation();
			}
			break;
		}
	}
	
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.btn_login:
			String pwd = et_password.getText().toString();
			String pwdConfirm = et_password_confirm.getText().toString();
			// Checks run as empty, then length 6 to 20 inclusive, then match: "abc12" (5 chars)
			// gets the length toast, while "abc123" with confirm "abc124" gets the mismatch toast.
			if(pwd.equals("")){
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			}else if(pwd.length() >= 6 && pwd.length() <= 20){
				if(pwd.equals(pwdConfirm)){
					// The loading animation started here is ended in refresh.
					mDialog.startLoad();
					runLoadThread(1002, null);
				}else{
					Toast.makeText(this, "确认密码不正确", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "密码限制输入6到20位", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rl_nav_img_back:
		case R.id.nav_img_back:
			back();
			break;
		case R.id.btn_confirm_ok:// 需要跳转按钮的
			// Without a loaded profile this button does nothing and the dialog stays open.
			if (MainApplication.instance.mUserInfo != null) {
				dlgRegisterSuccess.dismiss();
				Intent intentInfo=new Intent(this, UserInfoActivity.class);
				intentInfo.putExtra("user_info_detail", MainApplication.instance.mUserInfo);
				startActivity(intentInfo);
				finish();
			}
			break;
		// Cancel always goes to the main tabs and closes this page.
		case R.id.btn_confirm_cancel:
			dlgRegisterSuccess.dismiss();
			Intent intent = new Intent(RegisterStepTwoActivity.this, MainTabActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}
}
