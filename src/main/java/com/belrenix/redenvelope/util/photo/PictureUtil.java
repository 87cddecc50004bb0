/*
 * Returns the external-storage directory for taken photos and creates it when missing.
 */
package com.belrenix.redenvelope.util.photo;

import java.io.File;

import android.os.Environment;

import com.belrenix.redenvelope.constant.Constants;

/**
 * 拍照图片工具类
 */
public class PictureUtil {

	/**
	 * 拍照图片的保存目录（即图片缓存目录），不存在时创建
	 */
	public static File getAlbumDir() {
		// The constant is appended as plain text, so it needs its own leading separator.
		File dir = new File(Environment.getExternalStorageDirectory()
				+ Constants.BELRENIX_IMAGE_FILE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
