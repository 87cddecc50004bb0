// A stand-in for the Tencent XG push SDK, not the real SDK: only the members the app calls.
// registerPush makes a device token once per install, keeps it in SharedPreferences and reports
// it through onSuccess on the main thread. No push message is ever received.
package com.tencent.android.tpush;

import java.security.SecureRandom;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class XGPushManager {

	public static void registerPush(Context context, final XGIOperateCallback callback) {
		SharedPreferences prefs = context.getSharedPreferences(XGPushConfig.PREFS, Context.MODE_PRIVATE);
		String token = prefs.getString(XGPushConfig.KEY_TOKEN, "");
		if (token.length() == 0) {
			byte[] bytes = new byte[20];
			new SecureRandom().nextBytes(bytes);
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			token = sb.toString();
			prefs.edit().putString(XGPushConfig.KEY_TOKEN, token).commit();
		}
		if (XGPushConfig.debug) {
			Log.d("XGPush", "registered, token " + token);
		}
		final String result = token;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(result, 0);
			}
		});
	}
}
