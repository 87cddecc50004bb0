// A stand-in for the Baidu app auto-update SDK, not the real SDK: only the members the app calls.
// There is no app-store service behind it: a check always answers "no update" (both arguments
// null) on the main thread, a download always fails, and install opens the package installer for
// the given file.
package com.baidu.autoupdatesdk;

import java.io.File;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class BDAutoUpdateSDK {

	public static void cpUpdateCheck(Context context, final CPCheckUpdateCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCheckUpdateCallback(null, null);
			}
		});
	}

	public static void cpUpdateDownload(Context context, AppUpdateInfo info,
			final CPUpdateDownloadCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onFail(new IllegalStateException("no update service"), "no update service");
			}
		});
	}

	public static void cpUpdateInstall(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
