/*
 * Lets the user change an existing password or set a first one, depending on the user-info flag
 * read when the data is set up. initView binds the three input fields that initData, onClick and
 * loadData later read, so it must run first. On confirm, onClick checks the input locally and then
 * starts load tag 1000. loadData sends the modify or set request for that tag, and refresh shows
 * the returned message, closing the screen on success. The isHasPwd flag chooses the form layout,
 * the validation and the request.
 */
package com.belrenix.redenvelope.activity.usercenter;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.manager.UserManager;
import com.belrenix.redenvelope.preference.Preferences;

/**
 * @Description:修改密码
 * 
 *                    已有密码时需填写现有密码并修改；未设置密码时只需设置新密码。
 */
public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_input_old_pwd;
	private EditText et_input_new_pwd;
	private EditText et_confirm_new_pwd;

	/**
	 * Stays false when no user info is loaded, so the screen then takes the set-password path.
	 */
	private boolean isHasPwd = false;

	@Override
	public void initView() {
		setContentView(R.layout.activity_modify_pwd);
		final TextView nav_img_back = (TextView) findViewById(R.id.nav_img_back);
		nav_img_back.setOnClickListener(this);// 返回按钮响应事件
		RelativeLayout rl_nav_img_back = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
		rl_nav_img_back.setOnClickListener(this);

		final TextView nav_txt_title = (TextView) findViewById(R.id.nav_txt_title);
		nav_txt_title.setText("修改密码");
		final TextView nav_img_finish = (TextView) findViewById(R.id.nav_img_finish);
		nav_img_finish.setText("确定");
		nav_img_finish.setOnClickListener(this);
		RelativeLayout rl_nav_img_finish = (RelativeLayout) findViewById(R.id.rl_nav_img_finish);
		rl_nav_img_finish.setOnClickListener(this);

		et_input_old_pwd = (EditText) findViewById(R.id.et_input_old_pwd);
		et_input_new_pwd = (EditText) findViewById(R.id.et_input_new_pwd);
		et_confirm_new_pwd = (EditText) findViewById(R.id.et_confirm_new_pwd);
	}

	@Override
	protected void initData() {

		// Without user info, the old-password row keeps its layout visibility and the flag stays
		// false.
		if (null != MainApplication.instance.mUserInfo) {
			isHasPwd = MainApplication.instance.mUserInfo.isHasInitPwd();

			LinearLayout ll_old_pwd_container = (LinearLayout) findViewById(R.id.ll_old_pwd_container);

			if (isHasPwd) {
				ll_old_pwd_container.setVisibility(View.VISIBLE);
			} else {
				ll_old_pwd_container.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected Object loadData(int loadTag, Object obj) {

		Msg result = null;

		switch (loadTag) {
		case 1000: // 修改密码

			Preferences prefer = new Preferences(this);

			String token = prefer.getToken();

			// The fields are read again here, so the request carries what the fields hold when
			// loading runs.
			String old_pwd = et_input_old_pwd.getText().toString();
			String new_pwd = et_input_new_pwd.getText().toString();
			String confirm_pwd = et_confirm_new_pwd.getText().toString();

			// The old password is sent only for the modify request; the set request takes just the
			// new and confirmed values.
			if (isHasPwd) {
				result = UserManager.user_modify_pwd(token, old_pwd, new_pwd,
						confirm_pwd);
			} else {
				result = UserManager.user_set_pwd(token, new_pwd, confirm_pwd);
			}
			break;
		}
		return result;
	}

	@Override
	public void refresh(int loadtag, Object obj) {

		Msg msg = (Msg) obj;

		switch (loadtag) {
		case 1000: // 修改密码
			// A null result leaves the loading dialog as it is; a failed result shows its message
			// and keeps the screen open.
			if (null != msg) {

				mDialog.endLoad(msg.getMsg(), null);

				if (msg.isSuccess()) {
					this.finish();
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View view) {
		int viewID = view.getId();

		switch (viewID) {
		case R.id.nav_img_back:
		case R.id.rl_nav_img_back:
			this.back();
			break;
		case R.id.nav_img_finish:
		case R.id.rl_nav_img_finish:

			String oldPwd = et_input_old_pwd.getText().toString();
			String newPwd = et_input_new_pwd.getText().toString();
			String confirmNewPwd = et_confirm_new_pwd.getText().toString();

			// The old password counts as required only when it is shown, that is, when a password
			// already exists.
			if (isHasPwd) {
				if (oldPwd.equals("") || newPwd.equals("")
						|| confirmNewPwd.equals("")) {
					Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				if (newPwd.equals("") || confirmNewPwd.equals("")) {
					Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
			}

			// Lengths 6 through 20 pass, so 5 or 21 characters fail. The confirmation must equal
			// the new password, so it needs no separate length check.
			if (newPwd.length() < 6 || newPwd.length() > 20) {
				Toast.makeText(this, "密码限制输入6到20位", Toast.LENGTH_SHORT).show();
				return;
			}

			if (!newPwd.equals(confirmNewPwd)) {
				Toast.makeText(this, "确认密码不正确", Toast.LENGTH_SHORT).show();
				return;
			}

			// The request starts only after every local check has passed.
			mDialog.startLoad();
			this.runLoadThread(1000, null);

			break;
		}

	}

}
