package com.belrenix.redenvelope.activity.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.belrenix.redenvelope.constant.Constants;

/**
 * Builder for the crop screen, e.g.
 * {@code new Crop(uri).output(outputUri).asSquare().withMaxSize(512, 512).start(activity)}. The
 * result comes back under {@link #REQUEST_CROP}; {@link #getOutput(Intent)} gives the written
 * picture.
 */
public class Crop {

	/**
	 * 裁剪后的图片
	 */
	public static final int REQUEST_CROP = Constants.REQUEST_CODE_RESULT_IMAGE;

	static final String EXTRA_MAX_X = "max_x";
	static final String EXTRA_MAX_Y = "max_y";

	private Intent cropIntent;

	/**
	 * @param source 要裁剪的图片
	 */
	public Crop(Uri source) {
		cropIntent = new Intent();
		cropIntent.setData(source);
	}

	/**
	 * @param output 裁剪结果写入的位置
	 */
	public Crop output(Uri output) {
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		return this;
	}

	/**
	 * The crop screen always cuts a square, so nothing needs to be set.
	 */
	public Crop asSquare() {
		return this;
	}

	/**
	 * 裁剪结果的最大宽高（像素）
	 */
	public Crop withMaxSize(int width, int height) {
		cropIntent.putExtra(EXTRA_MAX_X, width);
		cropIntent.putExtra(EXTRA_MAX_Y, height);
		return this;
	}

	public void start(Activity activity) {
		cropIntent.setClass(activity, CropImageActivity.class);
		activity.startActivityForResult(cropIntent, REQUEST_CROP);
	}

	/**
	 * @return the Uri the cropped picture was written to, or null
	 */
	public static Uri getOutput(Intent result) {
		return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}
}
