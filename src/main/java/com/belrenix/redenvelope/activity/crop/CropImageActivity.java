/*
 * Reads the output Uri and the size limits, then loads the data Uri through load type 1000 at up
 * to 1280 px a side. refresh puts the picture under the frame or leaves on failure. The done
 * button cuts the square, writes it to the output Uri and returns RESULT_OK with that Uri, which
 * Crop.getOutput reads.
 */
package com.belrenix.redenvelope.activity.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.clip.ClipImageView;
import com.belrenix.redenvelope.base.BaseActivity;

import java.io.OutputStream;

/**
 * Square crop screen started by {@link Crop}: shows the Intent's data picture under a square
 * frame and writes the cut to the MediaStore.EXTRA_OUTPUT Uri as JPEG.
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 读取原图时的最大边长
	 */
	private static final int MAX_LOAD_SIZE = 1280;

	private ClipImageView mCropView;
	private Uri mOutput;
	/**
	 * 0 means no limit when passed to clip.
	 */
	private int mMaxSize = 0;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_crop_image);
		mCropView = (ClipImageView) findViewById(R.id.crop_image);
		findViewById(R.id.btn_done).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		mOutput = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The result is a square, so the smaller of the two limits applies.
		int maxX = intent.getIntExtra(Crop.EXTRA_MAX_X, 0);
		int maxY = intent.getIntExtra(Crop.EXTRA_MAX_Y, 0);
		// A missing extra reads as 0, and then the minimum is 0 too: with 512 and no height, the
		// cut is not scaled down at all.
		mMaxSize = Math.min(maxX, maxY);
		mDialog.startLoad();
		runLoadThread(1000, intent.getData());
	}

	@Override
	protected Object loadData(int loadType, Object obj) {
		switch (loadType) {
		case 1000:
			return ClipImageView.loadBitmap(getContentResolver(), (Uri) obj, MAX_LOAD_SIZE);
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
				mCropView.setImageBitmap((Bitmap) obj);
			}
			break;
		}
	}

	private void saveOutput() {
		Bitmap bitmap = mCropView.clip(mMaxSize);
		// clip gives null before the picture has loaded, so pressing done then does nothing and
		// the screen stays.
		if (bitmap == null) {
			return;
		}
		OutputStream out = null;
		try {
			out = getContentResolver().openOutputStream(mOutput);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			// On a write failure no result is set and the screen stays open, so the user can try
			// again or cancel.
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
		setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, mOutput));
		back();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_done:
			saveOutput();
			break;
		case R.id.btn_cancel:
			back();
			break;
		default:
			break;
		}
	}
}
