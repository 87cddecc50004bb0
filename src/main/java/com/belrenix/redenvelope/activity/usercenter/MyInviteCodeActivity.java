package com.belrenix.redenvelope.activity.usercenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 我的邀请码
 * <p>
 * Shows the invitation code passed under "message_extra" with the avatar thumbnail path passed
 * under "message_extra2". The title bar's right button opens the reward records.
 */
public class MyInviteCodeActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_invite_code;
	private ImageView iv_head_icon;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_my_invite_code);
		TextView nav_txt_title = (TextView) findViewById(R.id.nav_txt_title);
		nav_txt_title.setText("我的邀请码");
		TextView nav_img_back = (TextView) findViewById(R.id.nav_img_back);
		nav_img_back.setOnClickListener(this);
		RelativeLayout rl_nav_img_back = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
		rl_nav_img_back.setOnClickListener(this);
		TextView nav_img_finish = (TextView) findViewById(R.id.nav_img_finish);
		nav_img_finish.setText("奖励记录");
		nav_img_finish.setOnClickListener(this);
		RelativeLayout rl_nav_img_finish = (RelativeLayout) findViewById(R.id.rl_nav_img_finish);
		rl_nav_img_finish.setOnClickListener(this);

		tv_invite_code = (TextView) findViewById(R.id.tv_invite_code);
		iv_head_icon = (ImageView) findViewById(R.id.iv_head_icon);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			tv_invite_code.setText(intent.getStringExtra("message_extra"));
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.img_default_head)
					.showImageForEmptyUri(R.drawable.img_default_head)
					.showImageOnFail(R.drawable.img_default_head)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.displayer(new RoundedBitmapDisplayer(20))
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			// The thumbnail comes as the server's relative path, like every user image path, so the
			// image base URL is added here; an empty path keeps the default head.
			String thumb = intent.getStringExtra("message_extra2");
			if (!StringUtil.isStringEmpty(thumb)) {
				ImageLoader.getInstance().displayImage(Constants.NEW_IMG_URL + thumb, iv_head_icon, options);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
		case R.id.rl_nav_img_back:
			back();
			break;
		case R.id.nav_img_finish:
		case R.id.rl_nav_img_finish:
			// With no record passed, the list loads the user's invitees itself.
			startActivity(new Intent(this, InviteRecordListActivity.class));
			break;
		default:
			break;
		}
	}
}
