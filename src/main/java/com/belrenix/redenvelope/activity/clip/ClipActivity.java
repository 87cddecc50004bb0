package com.belrenix.redenvelope.activity.clip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.util.ImageDisposeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 裁剪图片（头像、广告封面）
 * <p>
 * Started for request 4016 with the picture's path in "message_extra" (and "message_extra2" =
 * true for an ad cover). Returns RESULT_OK with the square clip as JPEG bytes in "message_extra2"
 * and the path of the saved clip file in "message_extra".
 */
public class ClipActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 读取原图时的最大边长
	 */
	private static final int MAX_LOAD_SIZE = 1280;
	/**
	 * 裁剪结果的最大边长
	 */
	private static final int MAX_CLIP_SIZE = 640;

	private ClipImageView mClipView;
	private String mPath;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_clip_picture);
		TextView navBack = (TextView) findViewById(R.id.nav_img_back);
		navBack.setOnClickListener(this);
		RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
		rlBack.setOnClickListener(this);
		((TextView) findViewById(R.id.nav_txt_title)).setText("裁剪图片");
		TextView navFinish = (TextView) findViewById(R.id.nav_img_finish);
		navFinish.setText("确定");
		navFinish.setOnClickListener(this);
		findViewById(R.id.rl_nav_img_finish).setOnClickListener(this);

		mClipView = (ClipImageView) findViewById(R.id.clipview);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mPath = intent.getStringExtra("message_extra");
		}
		// Callers may pass a "file://" path or a plain one.
		if (mPath.startsWith("file://")) {
			mPath = mPath.substring(7);
		}
		mDialog.startLoad();
		runLoadThread(1000, mPath);
	}

	@Override
	protected Object loadData(int loadType, Object obj) {
		switch (loadType) {
		case 1000:
			String path = (String) obj;
			Bitmap bitmap = ClipImageView.loadBitmap(getContentResolver(),
					Uri.fromFile(new File(path)), MAX_LOAD_SIZE);
			if (bitmap != null) {
				// Camera photos are stored on their side with a rotation tag; the clip is taken
				// from the upright picture, so the result needs no tag.
				bitmap = ImageDisposeUtil.rotaingImageView(
						ImageDisposeUtil.readPictureDegree(path), bitmap);
			}
			return bitmap;
		}
		return null;
	}

	@Override
	protected void refresh(int loadType, Object obj) {
		switch (loadType) {
		case 1000:
			mDialog.onlyEndLoadAnimation();
			if (obj == null) {
				Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
				back();
			} else {
				mClipView.setImageBitmap((Bitmap) obj);
			}
			break;
		}
	}

	/**
	 * 裁剪并返回
	 */
	private void clipFinish() {
		Bitmap bitmap = mClipView.clip(MAX_CLIP_SIZE);
		if (bitmap == null) {
			return;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
		byte[] bytes = bos.toByteArray();

		// The clip is also kept as a file: the ad cover's path is later the source of the share
		// thumbnail. Each clip has its own file, as the image loader keeps pictures by path.
		File file = new File(getCacheDir(), "clip_image_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}

		Intent data = new Intent();
		data.putExtra("message_extra", file.getAbsolutePath());
		data.putExtra("message_extra2", bytes);
		setResult(RESULT_OK, data);
		back();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_nav_img_back:
		case R.id.nav_img_back:
			back();
			break;
		case R.id.rl_nav_img_finish:
		case R.id.nav_img_finish:
			clipFinish();
			break;
		default:
			break;
		}
	}
}
