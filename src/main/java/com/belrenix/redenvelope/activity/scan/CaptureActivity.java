/*
 * Scans a QR code or barcode from the camera preview or from a gallery picture, and acts on the
 * first code it reads. The camera opens only when the activity is resumed and the preview surface
 * exists, whichever happens last, and it closes in onPause. Each camera frame is asked for with a
 * one-shot callback, decoded on the load thread in loadData, then passed to refresh, which either
 * handles the result or asks for the next frame. A gallery pick comes in through onActivityResult
 * and is decoded on the same load thread. Once handleResult has run, isHandled blocks any further
 * frame or result.
 */
package com.belrenix.redenvelope.activity.scan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.clip.ClipImageView;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.util.scan.ScanUtil;
import com.belrenix.redenvelope.util.scan.decode.BitmapDecoder;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫一扫
 * <p>
 * Decodes QR codes and barcodes from the camera preview, or from a picture chosen in the gallery.
 * The result is handled as in RedPicFragment: a URL opens in the browser, other text in
 * ScanResultActivity.
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener,
		SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Load types for runLoadThread; loadData and refresh switch on them to tell a camera frame
	 * from a gallery picture.
	 */
	private static final int MESSAGE_ID_DECODE_PREVIEW = 1000;
	private static final int MESSAGE_ID_DECODE_PICTURE = 1001;
	/**
	 * 图库选图
	 */
	private static final int REQUEST_CODE_PICK_PICTURE = Constants.REQUEST_CODE_GET_LOCAL_IMAGE;
	/**
	 * 相册图片解码时的最大边长
	 */
	private static final int MAX_PICTURE_SIZE = 1024;

	private SurfaceView mPreviewView;
	private Camera mCamera = null;
	private boolean hasSurface = false;
	/**
	 * Set once a code has been handled, so frames still in flight are ignored.
	 */
	private boolean isHandled = false;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_capture);
		TextView navBack = (TextView) findViewById(R.id.nav_img_back);
		navBack.setOnClickListener(this);
		RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
		rlBack.setOnClickListener(this);
		((TextView) findViewById(R.id.nav_txt_title)).setText("扫一扫");

		findViewById(R.id.capture_scan_photo).setOnClickListener(this);
		mPreviewView = (SurfaceView) findViewById(R.id.capture_preview_view);
		mPreviewView.getHolder().addCallback(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera opens here only when the surface already exists; otherwise surfaceCreated
		// opens it.
		if (hasSurface) {
			openCamera(mPreviewView.getHolder());
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	private void openCamera(SurfaceHolder holder) {
		// Both onResume and surfaceCreated call this, so the early return keeps a second call from
		// opening the camera again.
		if (mCamera != null) {
			return;
		}
		try {
			mCamera = Camera.open();
			// Camera.open() returns null on a device without a back-facing camera.
			if (mCamera == null) {
				Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
				return;
			}
			// The screen is used upright, while the camera sensor lies on its side.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
			requestPreviewFrame();
		} catch (Exception e) {
			e.printStackTrace();
			// A failure after the camera opened releases it and sets mCamera to null, so the next
			// onResume tries again from the start.
			closeCamera();
			Toast.makeText(this, "相机打开失败，请检查相机权限", Toast.LENGTH_SHORT).show();
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			// The callback is cleared before release so that no frame is delivered for a camera
			// that is being closed.
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * One frame at a time: the next one is asked for only after the last failed to decode.
	 */
	private void requestPreviewFrame() {
		if (mCamera != null && !isHandled) {
			mCamera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// With null data a new frame is asked for. Once isHandled is set, requestPreviewFrame asks
		// for nothing, so the loop stops here.
		if (data == null || isHandled) {
			requestPreviewFrame();
			return;
		}
		// The preview size is read from the camera here and sent with the bytes, because the
		// decode runs on another thread.
		Camera.Size size = camera.getParameters().getPreviewSize();
		runLoadThread(MESSAGE_ID_DECODE_PREVIEW, new Object[] { data, size.width, size.height });
	}

	@Override
	protected Object loadData(int loadType, Object obj) {
		switch (loadType) {
		case MESSAGE_ID_DECODE_PREVIEW: {
			Object[] frame = (Object[]) obj;
			int width = (Integer) frame[1];
			int height = (Integer) frame[2];
			// The preview is YUV (NV21): its first width x height bytes are the luminance plane
			// that the reader needs.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource((byte[]) frame[0],
					width, height, 0, 0, width, height, false);
			try {
				// ReaderException is the normal outcome for a frame with no readable code;
				// returning null makes refresh ask for the next frame.
				return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException e) {
				return null;
			}
		}
		case MESSAGE_ID_DECODE_PICTURE: {
			Bitmap bitmap = ClipImageView.loadBitmap(getContentResolver(), (Uri) obj,
					MAX_PICTURE_SIZE);
			if (bitmap == null) {
				return null;
			}
			return new BitmapDecoder(this).getRawResult(bitmap);
		}
		}
		return null;
	}

	@Override
	protected void refresh(int loadType, Object obj) {
		switch (loadType) {
		case MESSAGE_ID_DECODE_PREVIEW:
			// A preview result and a picture result can both be pending at once; only the first to
			// arrive here is handled.
			if (obj != null && !isHandled) {
				handleResult((Result) obj);
			} else {
				requestPreviewFrame();
			}
			break;
		case MESSAGE_ID_DECODE_PICTURE:
			mDialog.onlyEndLoadAnimation();
			if (obj != null && !isHandled) {
				handleResult((Result) obj);
			} else {
				// The same message covers two cases: a picture that could not be read, and a
				// picture with no code in it.
				Toast.makeText(this, "无法识别", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private void handleResult(Result rawResult) {
		isHandled = true;
		// The raw result is parsed into its typed form, and that form's text is what gets opened
		// or shown.
		String result = ResultParser.parseResult(rawResult).toString();
		if (ScanUtil.urlValidate(result)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));// 直接打开网页
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, ScanResultActivity.class);
			intent.putExtra("message_extra", result);
			startActivity(intent);
		}
		// The scanner closes after the next screen starts, so going back from that screen skips
		// the scanner.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one with no Uri, changes nothing; the preview keeps scanning.
		if (requestCode == REQUEST_CODE_PICK_PICTURE && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			mDialog.startLoad();
			runLoadThread(MESSAGE_ID_DECODE_PICTURE, data.getData());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_nav_img_back:
		case R.id.nav_img_back:
			back();
			break;
		case R.id.capture_scan_photo:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_CODE_PICK_PICTURE);
			break;
		default:
			break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag ignores a repeated surfaceCreated. surfaceDestroyed clears it, so the next
		// surface opens the camera again.
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag is cleared here; the camera itself is released in onPause.
		hasSurface = false;
	}
}
