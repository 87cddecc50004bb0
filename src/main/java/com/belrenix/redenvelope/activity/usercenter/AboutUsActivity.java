/*
 * Shows an about page with the app version and a contact number. initView binds the navigation
 * controls and the two text views. initData fills in the version line from AppUtil.getVersion. A
 * tap on the number places a call to whatever text that view holds, and either back control calls
 * back().
 */
package com.belrenix.redenvelope.activity.usercenter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.util.AppUtil;

/**
 * 
 * 关于我们
 * 
 * @package: com.belrenix.redenvelope.activity.usercenter
 * @file: AboutUsActivity.java
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	private TextView mPhoneNum ;
	private TextView mTvVersion ;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_aboutus);
		TextView navTxtLeft = (TextView) this.findViewById(R.id.nav_img_back);
		navTxtLeft.setOnClickListener(this);
        RelativeLayout nav_img_back = (RelativeLayout) this.findViewById(R.id.rl_nav_img_back);
        nav_img_back.setOnClickListener(this);
		TextView title = (TextView) this.findViewById(R.id.nav_txt_title);
		title.setText("关于我们");

		mPhoneNum = (TextView) this.findViewById(R.id.tv_phonenum);
		mTvVersion = (TextView) this.findViewById(R.id.tv_version);

		mPhoneNum.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Depends on mTvVersion from initView; the label is the fixed prefix followed directly by
		// the version string.
		mTvVersion.setText("当前版本：" + AppUtil.getVersion(this));
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_phonenum:
			// The number is read from the view at tap time and trimmed, so surrounding spaces
			// never reach the tel: URI. android.intent.action.CALL dials immediately instead of
			// opening the dialer, which on Android requires the CALL_PHONE permission.
			String phoneNum = mPhoneNum.getText().toString().trim();

			Intent phoneIntent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + phoneNum));
			startActivity(phoneIntent);
			break;
		case R.id.rl_nav_img_back:
		case R.id.nav_img_back:
			back();
			break;

		default:
			break;
		}

	}
}
