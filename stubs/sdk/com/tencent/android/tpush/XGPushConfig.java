// A stand-in for the Tencent XG push SDK, not the real SDK: only the members the app calls.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

	static final String PREFS = "xg_push_stand_in";
	static final String KEY_TOKEN = "token";
	static boolean debug;

	public static void enableDebug(Context context, boolean enable) {
		debug = enable;
	}

	/** The token given by registerPush, or "" before the first registration. */
	public static String getToken(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, "");
	}
}
