/*
 * Shows the certification instructions screen, opened from the authentication form's nav item.
 * initView sets the layout and title, and wires the back icon and its surrounding row to this
 * activity. onClick sends either one to back(), and initData does nothing.
 */
package com.belrenix.redenvelope.activity.usercenter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.base.BaseActivity;

public class AuthenticationInstructionActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void initView() {
		setContentView(R.layout.activity_authentication_instruction);

		TextView nav_img_back = (TextView) findViewById(R.id.nav_img_back);
		nav_img_back.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.rl_nav_img_back)).setOnClickListener(this);

		((TextView) findViewById(R.id.nav_txt_title)).setText("认证说明");
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_nav_img_back:
		case R.id.nav_img_back:
			back();
			break;

		default:
			break;
		}
	}
}
