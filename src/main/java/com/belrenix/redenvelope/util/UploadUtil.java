/*
 * Lets the user supply an avatar image from the camera, the system gallery or a caller-supplied
 * album screen, then crops, decodes, Base64-encodes and displays it. showDialog starts camera or
 * gallery activities for a result with the request codes from Constants, so their results come
 * back to the hosting activity rather than to this class. startPhotoZoom then launches a square
 * crop into a cache file, and getImageToView(Intent) reads the Uri that Crop places in its result.
 * The decoded bitmap becomes photoBase64 and is shown in image_icon, which only the two-argument
 * constructor sets, so display requires that constructor.
 */
package com.belrenix.redenvelope.util;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.belrenix.redenvelope.activity.crop.Crop;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.loadimage.BitmapUtil;
import com.belrenix.redenvelope.popwindow.SelectPopwin;
import com.belrenix.redenvelope.util.photo.PictureUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UploadUtil {
	private FragmentActivity context;
	private String[] items = new String[] { "选择本地图片", "拍照" };
	private ImageView image_icon;
	/**
	 * Default camera output in the external storage root, used when no capture path is set; every
	 * such capture overwrites this same file.
	 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	/**
	 * When true, only the displayed bitmap is rounded by BitmapUtil.toSquareRoundCorner;
	 * photoBase64 is always taken from the unrounded photo.
	 */
	private boolean isUseRound = true;
	/**
	 * Stays empty until a decode succeeds, and then holds the most recent successful image.
	 */
	private String photoBase64 = "";

	private SelectPopwin mPopwinChangeLogo = null;
	/**
	 * An empty string selects the default file IMAGE_FILE_NAME instead of a timestamped file in
	 * this directory.
	 */
	private String mCaptureImagePath = "";
	/**
	 * Assigned only when a custom capture path is in use; with the default path it keeps whatever
	 * value it had before.
	 */
	private String mCaptureImageName = "";
	private NewRedStepLintener mNewRedStepLintener = null;

	public UploadUtil(FragmentActivity context) {
		this.context = context;
		initData();
	}

	public UploadUtil(FragmentActivity context, ImageView image_icon) {
		this.context = context;
		this.image_icon = image_icon;
		initData();
	}

	public void setRoundImgUseful(boolean isUseRound) {
		this.isUseRound = isUseRound;
	}

	/**
	 * 设置拍照存储路径，若不设置，则使用default
	 * 
	 * @param imgPath
	 * 
	 */
	public void setCaptureImagePath(String imgPath) {
		mCaptureImagePath = imgPath;
	}

	/**
	 * 获取拍照保存在本地的图片名称
	 * 
	 */
	public String getCaptureImageName() {
		return mCaptureImageName;
	}

	/**
	 * 创建保存IMG主路径
	 * 
	 */
	private void initData() {
		// Creates the image directory and any missing parents under external storage; an existing
		// directory is left as it is.
		String path = Environment.getExternalStorageDirectory()
				+ Constants.BELRENIX_IMAGE_FILE_PATH;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	private String mCurrentPhotoPath;

	/**
	 * 显示Dialog
	 * 
	 */
	public void showDialog(View mainView,
			final NewRedStepLintener newRedStepLintener,
			final boolean useSystemGallery) {

		mNewRedStepLintener = newRedStepLintener;

		mPopwinChangeLogo = new SelectPopwin(context, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ids come from the views that SelectPopwin builds: 0 captures with the
				// camera, 1 picks from an album, and 2 only closes the popup.
				switch (v.getId()) {
				case 0:
					mPopwinChangeLogo.dismiss();
					Intent intentFromGapture = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					if (SDCardUtil.hasSDcard()) {
						File fileImg = null;
						if (!mCaptureImagePath.equals("")) {
							// The millisecond timestamp gives each capture in the custom directory
							// a new file, which the caller can find through getCaptureImageName.
							mCaptureImageName = System.currentTimeMillis()
									+ ".jpg";
							fileImg = new File(mCaptureImagePath,
									mCaptureImageName);
						} else {
							fileImg = new File(Environment
									.getExternalStorageDirectory(),
									IMAGE_FILE_NAME);
						}

						// EXTRA_OUTPUT directs the camera app to write the photo into fileImg.
						intentFromGapture.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(fileImg));

						context.startActivityForResult(intentFromGapture,
								Constants.REQUEST_CODE_IMAGE_CAPTURE);
					} else {
						Toast.makeText(
								context,
								"内存卡被拔出：头像图片等功能将暂时不可用！",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
					if (useSystemGallery) {
						mPopwinChangeLogo.dismiss();
						Intent intentFromGallery = new Intent();
						intentFromGallery.setType("image/*");
						// Below API 19 the chooser uses ACTION_GET_CONTENT, and from 19 up it uses
						// ACTION_PICK; both are limited to image MIME types.
						if (Build.VERSION.SDK_INT < 19) {
							intentFromGallery
									.setAction(Intent.ACTION_GET_CONTENT);
						} else {
							intentFromGallery.setAction(Intent.ACTION_PICK);
						}
						context.startActivityForResult(intentFromGallery,
								Constants.REQUEST_CODE_GET_LOCAL_IMAGE);
					} else {
						// Lets the caller open its own album screen instead of the system gallery.
						newRedStepLintener.startAlbumActivity();
					}

					mPopwinChangeLogo.dismiss();
					break;
				case 2:
					mPopwinChangeLogo.dismiss();
					break;
				}
			}
		});
		mPopwinChangeLogo.setTextInfo("", "", "取消", "拍照", "相册选取");
		mPopwinChangeLogo.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
	}

	public void startPhotoZoom(Uri uri) {
		// Each crop writes to the same cache file "cropped", replacing the previous result.
		Uri outputUri = Uri.fromFile(new File(context.getCacheDir(),
				"cropped"));

		new Crop(uri).output(outputUri).asSquare().withMaxSize(512, 512)
				.start(context);
	}

	public void getImageToView(Intent data) {
		Uri uri = Crop.getOutput(data);
		// No subsampling is needed here because the crop already limits the image to 512 by 512.
		getImageToView(uri, false);
	}

	public void getImageToView(Uri uri, boolean isCompress) {
		try {
			Bitmap photo = null;
			if (uri != null) {
				BitmapFactory.Options option = new BitmapFactory.Options();
				if (isCompress) {
					option.inSampleSize = calculateBitmapSampleSize(uri);
				} else {
					option.inSampleSize = 1;
				}
				InputStream in = context.getContentResolver()
						.openInputStream(uri);
				// The stream is closed in the finally block even when decoding throws.
				if (in != null) {
					try {
						photo = BitmapFactory.decodeStream(in, null, option);
					} finally {
						in.close();
					}
				}
			}
			// photo stays null when the Uri or stream is null or the data cannot be decoded, and
			// then nothing is changed.
			if (photo != null) {
				photoBase64 = Base64Util.bitmapToBase64(photo);
				image_icon.setImageBitmap(isUseRound ? BitmapUtil
						.toSquareRoundCorner(photo) : photo);
			}
		} catch (Exception e) {
			// Any failure is only printed, and nothing is rethrown to the caller.
			e.printStackTrace();
		}
	}

	public String getPhotoBase64() {
		return photoBase64;
	}

	/**
	 * 获取匹配的缩放比例
	 * 
	 */
	private int calculateBitmapSampleSize(Uri bitmapUri) throws IOException {
		InputStream is = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only outWidth and outHeight, without allocating pixel memory.
		options.inJustDecodeBounds = true;
		try {
			is = context.getContentResolver().openInputStream(bitmapUri);
			BitmapFactory.decodeStream(is, null, options); // Just get image
															// size
		} finally {
			if (is != null) {
				is.close();
			}
		}

		int maxSize = getMaxImageSize();
		int sampleSize = 1;
		// Doubles the sample size until both sides fit; for example, 3000 by 2000 with a limit of
		// 1024 goes 1, then 2 (1500 is still too large), then 4 (750 by 500), so it returns 4.
		while (options.outHeight / sampleSize > maxSize
				|| options.outWidth / sampleSize > maxSize) {
			sampleSize = sampleSize << 1;
		}
		return sampleSize;
	}

	private int getMaxImageSize() {
		int textureLimit = getMaxTextureSize();
		// A result of zero means no texture limit was obtained, so the fallback is 512.
		if (textureLimit == 0) {
			return 512;
		}

		// Never allows more than 1024 pixels per side, even when the GL limit is higher.
		return Math.min(textureLimit, 1024);
	}

	private int getMaxTextureSize() {
		int[] maxSize = new int[1];
		// Writes GL_MAX_TEXTURE_SIZE into maxSize[0], which is zero unless the call fills it.
		android.opengl.GLES10.glGetIntegerv(android.opengl.GLES10.GL_MAX_TEXTURE_SIZE,
				maxSize, 0);
		return maxSize[0];
	}

	private void takePhoto(){
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			File file = createImageFile();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(file));
			mNewRedStepLintener.setPhotoPath(mCurrentPhotoPath);
			context.startActivityForResult(takePictureIntent, Constants.REQUEST_CODE_IMAGE_CAPTURE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SimpleDateFormat")
	private File createImageFile() throws IOException {
		// Create an image file name
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeStamp = format.format(new Date());
		String imageFileName = "belrenix_" + timeStamp + ".jpg";
		File image = new File(PictureUtil.getAlbumDir(),
				imageFileName);
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}
	/**
	 * @Comment GUI界面的监听 
	 *
	 */
	public interface NewRedStepLintener{ 
		/**
		 * Called instead of opening the system gallery when showDialog received useSystemGallery
		 * set to false.
		 */
		void startAlbumActivity();
		void setPhotoPath(String photoPath);
	}
}
