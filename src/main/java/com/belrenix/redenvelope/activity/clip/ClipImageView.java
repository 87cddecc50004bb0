package com.belrenix.redenvelope.activity.clip;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.InputStream;

/**
 * A picture under a fixed square frame. One finger moves the picture and two fingers zoom it;
 * the picture always covers the frame, and {@link #clip(int)} returns the part inside it. Used by
 * ClipActivity and the crop screen.
 */
public class ClipImageView extends View {

	/**
	 * 框外遮罩的颜色
	 */
	private static final int MASK_COLOR = 0x99000000;
	private static final float MAX_SCALE_TIMES = 4f;

	private Bitmap mBitmap = null;
	private final Matrix mMatrix = new Matrix();
	private final RectF mFrame = new RectF();
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ScaleGestureDetector mScaleDetector;
	/**
	 * 图片刚好盖住裁剪框时的缩放比例
	 */
	private float mMinScale = 1f;
	private float mLastX, mLastY;

	public ClipImageView(Context context) {
		this(context, null);
	}

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						float factor = detector.getScaleFactor();
						// Zooming stays between covering the frame and four times that.
						if (scale * factor < mMinScale) {
							factor = mMinScale / scale;
						} else if (scale * factor > mMinScale * MAX_SCALE_TIMES) {
							factor = mMinScale * MAX_SCALE_TIMES / scale;
						}
						mMatrix.postScale(factor, factor, detector.getFocusX(),
								detector.getFocusY());
						keepFrameCovered();
						invalidate();
						return true;
					}
				});
	}

	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		resetMatrix();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	/**
	 * The frame is the largest centred square with a 20 dp margin; the picture starts scaled to
	 * cover it and centred on it.
	 */
	private void resetMatrix() {
		int width = getWidth();
		int height = getHeight();
		if (mBitmap == null || width == 0 || height == 0) {
			return;
		}
		float margin = 20 * getResources().getDisplayMetrics().density;
		float side = Math.min(width, height) - 2 * margin;
		mFrame.set((width - side) / 2, (height - side) / 2, (width + side) / 2,
				(height + side) / 2);

		mMinScale = Math.max(side / mBitmap.getWidth(), side / mBitmap.getHeight());
		mMatrix.reset();
		mMatrix.postScale(mMinScale, mMinScale);
		mMatrix.postTranslate(mFrame.centerX() - mBitmap.getWidth() * mMinScale / 2,
				mFrame.centerY() - mBitmap.getHeight() * mMinScale / 2);
	}

	private float getScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Moves the picture back so that no empty space shows inside the frame.
	 */
	private void keepFrameCovered() {
		RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		mMatrix.mapRect(rect);
		float dx = 0, dy = 0;
		if (rect.left > mFrame.left) {
			dx = mFrame.left - rect.left;
		} else if (rect.right < mFrame.right) {
			dx = mFrame.right - rect.right;
		}
		if (rect.top > mFrame.top) {
			dy = mFrame.top - rect.top;
		} else if (rect.bottom < mFrame.bottom) {
			dy = mFrame.bottom - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null) {
			return false;
		}
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging follows one finger; while two are down the scale detector is in charge.
			if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				keepFrameCovered();
				invalidate();
			}
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left on the screen becomes the one to follow.
			int index = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(index);
			mLastY = event.getY(index);
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null) {
			return;
		}
		canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(MASK_COLOR);
		canvas.drawRect(0, 0, getWidth(), mFrame.top, mPaint);
		canvas.drawRect(0, mFrame.bottom, getWidth(), getHeight(), mPaint);
		canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mPaint);
		canvas.drawRect(mFrame.right, mFrame.top, getWidth(), mFrame.bottom, mPaint);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		mPaint.setColor(Color.WHITE);
		canvas.drawRect(mFrame, mPaint);
	}

	/**
	 * 裁剪框内的图片
	 *
	 * @param maxSize 结果的最大边长，0 表示不限
	 * @return the square under the frame, or null without a picture
	 */
	public Bitmap clip(int maxSize) {
		if (mBitmap == null || mFrame.isEmpty()) {
			return null;
		}
		// Maps the frame back into picture pixels, e.g. a 600 px frame over a picture shown at
		// scale 0.5 covers 1200 picture pixels.
		Matrix inverse = new Matrix();
		mMatrix.invert(inverse);
		RectF src = new RectF(mFrame);
		inverse.mapRect(src);
		int left = Math.max(0, Math.round(src.left));
		int top = Math.max(0, Math.round(src.top));
		int side = Math.min(Math.round(src.width()), Math.min(mBitmap.getWidth() - left,
				mBitmap.getHeight() - top));
		Bitmap result = Bitmap.createBitmap(mBitmap, left, top, side, side);
		if (maxSize > 0 && side > maxSize) {
			result = Bitmap.createScaledBitmap(result, maxSize, maxSize, true);
		}
		return result;
	}

	/**
	 * 按比例缩小读取图片，最长边不超过 maxSize
	 *
	 * @return the picture, or null when it cannot be read
	 */
	public static Bitmap loadBitmap(ContentResolver resolver, Uri uri, int maxSize) {
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			in = resolver.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			// Halve until both sides fit, e.g. 4000x3000 with 1280 gives 4 (1000x750).
			int sampleSize = 1;
			while (options.outWidth / sampleSize > maxSize
					|| options.outHeight / sampleSize > maxSize) {
				sampleSize *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			in = resolver.openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
