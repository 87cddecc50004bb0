package com.belrenix.redenvelope.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture to the view, zooms it with two fingers or a double tap, and
 * pans it while zoomed. A single tap reaches the view's OnClickListener. While the picture is
 * zoomed the parent (a ViewPager) gets no drags, except when the picture already touches the edge
 * in the drag direction, so paging still works from the edges.
 */
public class PhotoView extends ImageView {

	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;

	/** Fits the drawable into the view, centred. */
	private final Matrix mBaseMatrix = new Matrix();
	/** The user's zoom and pan on top of the fit. */
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mValues = new float[9];

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// The total scale stays between MIN_SCALE and MAX_SCALE.
				if (scale * factor < MIN_SCALE) {
					factor = MIN_SCALE / scale;
				} else if (scale * factor > MAX_SCALE) {
					factor = MAX_SCALE / scale;
				}
				mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				checkAndApply();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Zoomed pictures go back to the fit; a fitted one zooms in at the tap point.
				float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
				post(new AnimatedZoom(getScale(), target, e.getX(), e.getY()));
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mScaleDetector.isInProgress()) {
					return false;
				}
				RectF before = new RectF(getDisplayRect());
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				checkAndApply();
				// A horizontal drag that could not move the picture hands the gesture back to
				// the pager.
				if (Math.abs(distanceX) > Math.abs(distanceY) && before.left == getDisplayRect().left) {
					disallowParent(false);
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateBaseMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			disallowParent(getScale() > MIN_SCALE);
		}
		mScaleDetector.onTouchEvent(event);
		if (mScaleDetector.isInProgress()) {
			disallowParent(true);
		}
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	/** The current zoom relative to the fitted picture, 1 when not zoomed. */
	public float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	private void disallowParent(boolean disallow) {
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
	}

	private void updateBaseMatrix() {
		// The matrices do not exist yet while the ImageView constructor sets its first drawable.
		if (mSuppMatrix == null) {
			return;
		}
		Drawable d = getDrawable();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0
				&& d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		mDisplayRect.set(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
		getDrawMatrix().mapRect(mDisplayRect);
		return mDisplayRect;
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	/**
	 * Keeps the picture on screen: a side smaller than the view is centred, a larger one may not
	 * leave a gap at either edge.
	 */
	private void checkAndApply() {
		RectF rect = getDisplayRect();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		float deltaX = 0;
		float deltaY = 0;
		if (rect.width() <= viewWidth) {
			deltaX = (viewWidth - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < viewWidth) {
			deltaX = viewWidth - rect.right;
		}
		if (rect.height() <= viewHeight) {
			deltaY = (viewHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}
		mSuppMatrix.postTranslate(deltaX, deltaY);
		applyMatrix();
	}

	private void applyMatrix() {
		setImageMatrix(getDrawMatrix());
	}

	/**
	 * Steps the zoom over about 200 ms, one step per animation frame (SDK16 from API 16, a 16 ms
	 * delay before).
	 */
	private class AnimatedZoom implements Runnable {
		private static final long DURATION = 200;
		private final float mFrom, mTo, mFocusX, mFocusY;
		private final long mStart = System.currentTimeMillis();

		AnimatedZoom(float from, float to, float focusX, float focusY) {
			mFrom = from;
			mTo = to;
			mFocusX = focusX;
			mFocusY = focusY;
		}

		@Override
		public void run() {
			float t = Math.min(1f, (System.currentTimeMillis() - mStart) / (float) DURATION);
			float scale = mFrom + (mTo - mFrom) * t;
			float factor = scale / getScale();
			mSuppMatrix.postScale(factor, factor, mFocusX, mFocusY);
			checkAndApply();
			if (t < 1f) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					SDK16.postOnAnimation(PhotoView.this, this);
				} else {
					postDelayed(this, 16);
				}
			}
		}
	}
}
