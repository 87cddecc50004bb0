/*
 * Loads a local image in two decodes so that its longer side is at most size pixels.
 */
package com.belrenix.redenvelope.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片缩放工具类
 */
public class BitmapClipUtils {

	/**
	 * 读取本地图片的缩略图，长边不超过 size 像素，读不到时返回 null
	 */
	public static Bitmap createImageThumbnailScale(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		// A bounds-only decode of an unreadable file leaves non-positive dimensions, which end
		// here.
		if (longSide <= 0) {
			return null;
		}
		// The sample size only halves, so the decoded long side stays at least size.
		int sample = 1;
		// Example: long side 3000 and size 1000. 3000/2 = 1500 passes, so sample becomes 2; 3000/4
		// = 750 fails, so the decode gives 1500, which is then scaled by 1000/1500.
		while (longSide / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (Math.max(w, h) <= size) {
			return bitmap;
		}
		float scale = (float) size / Math.max(w, h);
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
				Math.max(1, Math.round(h * scale)), true);
		// createScaledBitmap can return the same object, and that object must not be recycled.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}
