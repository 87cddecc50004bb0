/*
 * Shows a scanned message. initView sets up the layout and title and finds the text view. initData
 * then writes the launching intent's message_extra string into that view. Either back control
 * calls back().
 */
package com.belrenix.redenvelope.activity.scan;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.base.BaseActivity;

/**
 * 扫描结果
 * 
 * @package: com.belrenix.redenvelope.activity.scan
 * @file: ScanResultActivity.java
 */
public class ScanResultActivity extends BaseActivity implements View.OnClickListener {
	private TextView mText;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_scan_result);
		TextView title = (TextView) this.findViewById(R.id.nav_txt_title);
		title.setText("扫描结果");
		TextView navBack = (TextView) this.findViewById(R.id.nav_img_back);
		navBack.setOnClickListener(this);
		RelativeLayout rlBack = (RelativeLayout) this
				.findViewById(R.id.rl_nav_img_back);
		rlBack.setOnClickListener(this);

		mText = (TextView) this.findViewById(R.id.tv_text);
	}

	@Override
	protected void initData() {
		// Relies on initView having already assigned mText. A missing extra yields null, which the
		// TextView shows as empty text.
		Intent intent = getIntent();
		if (intent != null) {
			String text = intent.getStringExtra("message_extra");
			mText.setText(text);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back arrow and its surrounding layout share one case, so a tap on either leaves the
		// screen.
		case R.id.rl_nav_img_back:
		case R.id.nav_img_back:
			back();
			break;

		default:
			break;
		}

	}
}
