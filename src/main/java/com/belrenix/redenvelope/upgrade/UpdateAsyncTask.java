/*
 * Downloads an update APK to external storage on a background thread and tracks progress in a
 * status-bar notification. Once the download succeeds, it points that notification at an install
 * intent, resets several guide and ad preferences, and opens the package installer. The
 * constructor builds the target path and posts the first notification. doInBackground checks that
 * storage is mounted and a network is available, runs downloadUpdateFile, and then posts message 1
 * (success) or 0 (failure) to updateHandler, which does the notification and install work. Every
 * notify call uses id 0, and setLatestEventInfo rebuilds the shared updateNotification each time.
 */
package com.belrenix.redenvelope.upgrade;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.preference.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateAsyncTask extends AsyncTask<Integer, Integer, String>{


	/** 中断异步线程的标志 **/
	private boolean interceptFlag = false;
	/** 下载对话框 */
	private AlertDialog downloadDialog;
	/** 进度条提示文字 */
	private TextView textView;
	/** 下载进度条 */
	private ProgressBar progressView;
	/** 是否有SDCARD */
	private boolean sdExists=false;
	
	private UpdateApkInfo apkInfo;
	
	private String fileName;
	/** 下载路径 */
	private static final String savePath = Environment
			.getExternalStorageDirectory().getAbsolutePath();


	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private int titleId = 0;

	private Intent updateIntent = null;
	/**
	 * Stays null until a download succeeds, so tapping the progress or failure notification opens
	 * nothing.
	 */
	private PendingIntent updatePendingIntent = null;
	
	private Context mContext;
	/**
	 * Null when no update info was given; checkSoftStage then creates no file.
	 */
	File file;
	
	/**
	 * Runs off the main thread. params are ignored and the result is always null, so the outcome
	 * is reported only through updateHandler messages.
	 */
	@Override
	protected String doInBackground(Integer... params) {
		try {
			// If creating the file throws, the exception is only printed and sdExists stays false,
			// so no download starts.
			checkSoftStage();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (apkInfo != null) {
			// 1.如果有网络连接，
			if (CheckUpdateAsyncTask.isNetworkAvailable(mContext)) {
				if (apkInfo != null) {
					if (sdExists) {//有SD卡
						
						long downloadSize;
						// The message is obtained before downloading, and its what field is
						// settled afterwards: 1 for success, 0 for failure.
						Message message = updateHandler.obtainMessage();
						message.what = 1;
						downloadSize = downloadUpdateFile(apkInfo.getApkurl(),fileName);
						// Any exception inside downloadUpdateFile returns 0, as does an empty
						// body, so both cases take the failure branch.
						if (downloadSize > 0) {
							updateHandler.sendMessage(message);
						} else {
							message.what = 0;
							updateHandler.sendMessage(message);
						}
						
					}
				}
			}
			
		}
		return null;
	}
	
	/**
	 * With null update info, only the context and the info are stored; no file, notification
	 * manager or notification is created.
	 */
	public UpdateAsyncTask(Context context, UpdateApkInfo updateInfo) {
		mContext = context;
		apkInfo = updateInfo;
		if (updateInfo != null) {//有更新
			// apkName is declared further down, but Java runs field initialisers before the
			// constructor body, so it is already set here.
			fileName = savePath + "/" + apkName;
			file = new File(fileName);
			updateNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			updateNotification = new Notification();
			updateNotification.icon = R.drawable.img_login_logo;
			updateNotification.tickerText = "开始下载";
			// Posts 0% under notification id 0; each later notify reuses id 0 and replaces this
			// entry.
			setLatestEventInfo(mContext, "System","0%", updatePendingIntent);
			updateNotificationManager.notify(0, updateNotification);
		}
	}

	/**
	 * doInBackground ignores the boolean result; the effect that matters is setting sdExists.
	 */
	private boolean checkSoftStage() throws IOException{
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {//可用
			if (file != null && !file.exists()) {
				file.createNewFile();
			}
			sdExists = true;
			return true;
		} else {
			return false;
		}
	}
	
	String apkName = "BelreNixRE.apk";
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the task and
	 * runs the notification and install steps there, not on the download thread.
	 */
	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setLatestEventInfo(mContext, "System", "下载失败", updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				break;
			case 1:
				// Points at the same path downloadUpdateFile wrote to, since both come from
				// fileName.
				Uri uri = Uri.fromFile(file);
				Intent installIntent = new Intent(android.content.Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
				updatePendingIntent = PendingIntent.getActivity(mContext, 0,installIntent, 0);
				// Set on the current notification so that setLatestEventInfo copies it into the
				// rebuilt one, which makes the completion notice play the default sound.
				updateNotification.defaults = Notification.DEFAULT_SOUND;
				setLatestEventInfo(mContext, apkName,"下载完成,点击安装", updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				
				// These preferences are reset before the installer opens, whether or not the user
				// goes on to install.
				Preferences preferences = new Preferences(mContext);
		    	preferences.setFirstOpen("-1");//	清除本地 广告的展现 次数
		    	preferences.setGuideRedAd(false);///清除引导
		    	preferences.setGuideRepeatRedEnvelopeFlag(false);
		    	preferences.setGuideRedListFlag(false);
		    	preferences.setGuideRepeatRedListFlag(false);
		    	preferences.setGuidePersonalFlag(false);
		    	preferences.setGuideRedSendFlag(false);
				
				// Starting an activity from a non-Activity context requires
				// FLAG_ACTIVITY_NEW_TASK.
				installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(installIntent);
				break;
			}
		}
	};

	/**
	 * Streams the URL into filePath and returns the number of bytes written, or 0 if anything
	 * throws, updating the notification as it goes.
	 */
	private long downloadUpdateFile(String apkurl, String filePath) {
		int downloadCount = 0;
		int currentSize = 0;
		long totalSize = 0;
		int updateTotalSize = 0;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			URL url = new URL(apkurl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			// currentSize is still 0 here, so no Range header is sent and the file is fetched from
			// its start; the FileOutputStream below also truncates any earlier file.
			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
			}
			httpConnection.setConnectTimeout(4000);
			httpConnection.setReadTimeout(4000);
			// A content length of 0 makes the first percentage division throw ArithmeticException,
			// so the download is reported as failed.
			updateTotalSize = httpConnection.getContentLength();
			// A 404 is turned into an exception so that it reaches the catch block and the method
			// returns 0.
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();
			File file = new File(filePath);
			fos = new FileOutputStream(file);

			byte[] buffer = new byte[4096];
			int readsize = 0;

			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// 每下载完成10%就通知任务栏进行修改
				if (downloadCount == 0 || (int) (totalSize * 100 / updateTotalSize) - 10 > downloadCount) {
					downloadCount += 10;
					setLatestEventInfo(mContext, "正在下载",
							(int) (totalSize * 100 / updateTotalSize) + "%",updatePendingIntent);
					updateNotificationManager.notify(0, updateNotification);
					Log.i("totalsize=", String.valueOf(downloadCount));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Bytes already written stay on disk; the zero return makes doInBackground post the
			// failure message.
			totalSize = 0;
		} finally {
			// Close failures are swallowed so they cannot change the returned size.
			try {
				if (httpConnection != null) {
					httpConnection.disconnect();
				}
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (Exception e) {
			}
		}
		return totalSize;
	}

	/** Notification.setLatestEventInfo is gone since SDK 23: rebuild with the same icon, ticker and defaults. */
	private void setLatestEventInfo(Context context, CharSequence title, CharSequence text, PendingIntent intent) {
		// Reads icon, ticker and defaults from the current notification before replacing it, so
		// those settings carry forward; updateNotification must already exist when this runs.
		updateNotification = new Notification.Builder(context).setSmallIcon(updateNotification.icon).setTicker(updateNotification.tickerText)
				.setDefaults(updateNotification.defaults).setContentTitle(title).setContentText(text).setContentIntent(intent).build();
	}

	
}
