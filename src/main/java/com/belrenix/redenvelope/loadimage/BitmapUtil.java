/*
 * Crops a bitmap to its centred square and rounds the corners, returning a new ARGB bitmap and
 * leaving the input untouched.
 */
package com.belrenix.redenvelope.loadimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapUtil {

	/**
	 * 圆角正方形: the centre square of the bitmap with rounded corners (radius 1/8 of the side).
	 */
	public static Bitmap toSquareRoundCorner(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// For a 400x300 input, size is 300, left is 50 and top is 0, so the middle 300x300 square
		// is kept.
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF rectF = new RectF(0, 0, size, size);
		canvas.drawRoundRect(rectF, size / 8f, size / 8f, paint);
		// SRC_IN keeps the picture only where the rounded rectangle was already drawn, so the mask
		// must be painted first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
				new Rect(0, 0, size, size), paint);
		return output;
	}
}
