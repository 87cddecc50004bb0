/*
 * Fetches the upgrade JSON with an HTTP GET on a background thread, builds an UpdateApkInfo from
 * it and hands the result to the listener on the UI thread in onPostExecute. Every failure on the
 * way, whether network, a non-200 status, bad JSON or a missing key, becomes a null result instead
 * of an exception.
 */
package com.belrenix.redenvelope.upgrade;

import android.content.Context;
import android.os.AsyncTask;

import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.util.ConnectionUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查更新. Reads the upgrade file at Constants.upgradeUrl, a JSON object
 * {"versionCode", "versionName", "apkurl", "description", "forceUpdate"}, and compares its
 * versionCode with the installed one. The parameter is the time-out in seconds. The listener gets
 * null when the check fails.
 */
public class CheckUpdateAsyncTask extends AsyncTask<Integer, Void, UpdateApkInfo> {

	private Context mContext;
	private ICheckUpdateAsyncTask mListener;

	public CheckUpdateAsyncTask(Context context, ICheckUpdateAsyncTask listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	protected UpdateApkInfo doInBackground(Integer... params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(Constants.upgradeUrl).openConnection();
			connection.setRequestMethod("GET");
			// params[0] is in seconds, so 10 gives 10000 ms. A value of 0 means no time-out for
			// HttpURLConnection, and a call with no parameter throws inside the try and yields
			// null.
			connection.setConnectTimeout(params[0] * 1000);
			connection.setReadTimeout(params[0] * 1000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) > 0) {
				bos.write(buffer, 0, len);
			}
			is.close();
			JSONObject json = new JSONObject(bos.toString("UTF-8"));

			int currentVersion = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionCode;
			UpdateApkInfo info = new UpdateApkInfo();
			// Upgrade is set only for a strictly newer versionCode: server 12 against installed 11
			// gives true, while 11 against 11 gives false.
			info.setUpgrade(json.getInt("versionCode") > currentVersion);
			info.setApkurl(json.getString("apkurl"));
			info.setDescription(json.getString("description"));
			// JSONObject.getString also accepts a number here and turns 1 into "1".
			info.setForceUpdate(json.getString("forceUpdate"));
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(UpdateApkInfo result) {
		// Runs on the UI thread and passes null on any failure, so a listener must check for null
		// before reading the info.
		mListener.doOperationAfterCheck(result);
	}

	/**
	 * 是否有可用的网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		return ConnectionUtil.isConnection(context);
	}

	public interface ICheckUpdateAsyncTask {
		void doOperationAfterCheck(UpdateApkInfo apkInfo);
	}
}
