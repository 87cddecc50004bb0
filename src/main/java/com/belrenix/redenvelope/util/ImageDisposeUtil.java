/*
 * Reads a photo's EXIF rotation and rotates a bitmap by a given angle; readPictureDegree's result
 * can be passed straight to rotaingImageView.
 */
package com.belrenix.redenvelope.util;

import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

/**
 * 图片处理工具类
 */
public class ImageDisposeUtil {

	/**
	 * 读取图片的旋转角度（0、90、180、270），读不到时为 0。The path may start with "file://".
	 */
	public static int readPictureDegree(String path) {
		if (path == null) {
			return 0;
		}
		if (path.startsWith("file://")) {
			// ExifInterface needs a plain file path, so the URI prefix is stripped.
			path = path.substring("file://".length());
		}
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Flipped and transposed orientations also fall to the default and give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 旋转图片，角度为 0 或图片为 null 时原样返回
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// Any multiple of 360, such as -360 or 720, returns the same object. Otherwise a new
		// bitmap comes back and the input is left for the caller to recycle.
		if (bitmap == null || angle % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
