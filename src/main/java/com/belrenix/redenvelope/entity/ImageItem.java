package com.belrenix.redenvelope.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 选中的一张图片. imagePath may carry a "file://" prefix; it is dropped before decoding.
 */
public class ImageItem {

	public String imagePath;
	private Bitmap bitmap;

	/** 小图的最大边长 */
	private static final int SMALL_SIZE = 300;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * 原图; decoded again from imagePath after setBitmap(null) released it.
	 */
	public Bitmap getBitmap() {
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeFile(getFilePath());
		}
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * 缩略图, null when the path is not a readable local picture.
	 */
	public Bitmap getSmallBitmap() {
		String path = getFilePath();
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= SMALL_SIZE
				&& options.outHeight / (sampleSize * 2) >= SMALL_SIZE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	private String getFilePath() {
		if (imagePath == null || imagePath.startsWith("http://")) {
			return null;
		}
		return imagePath.startsWith("file://") ? imagePath.substring(7) : imagePath;
	}
}
