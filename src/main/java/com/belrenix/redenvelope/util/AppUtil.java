/*
 * Reads the installed app's versionName from the package manager.
 */
package com.belrenix.redenvelope.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息工具类
 */
public class AppUtil {

	/**
	 * 获取当前版本名称（versionName），取不到时返回 ""
	 */
	public static String getVersion(Context context) {
		try {
			String version = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
			// versionName is null when the manifest sets none, and that case returns "" just like
			// a failed lookup.
			return version == null ? "" : version;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
