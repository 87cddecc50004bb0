package com.belrenix.redenvelope.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belrenix.redenvelope.activity.usercenter.LoginActivity;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.preference.Preferences;

/**
 * 公共事件处理
 */
public class CommonEventExecute {

	/**
	 * 异地登录 (status code "-1"): the stored login is dropped, every screen but MainTabActivity
	 * closes and LoginActivity opens. context may be null (a fragment no longer attached); then
	 * nothing is done.
	 */
	public static void controlRemoteLogin(Context context) {
		if (context == null) {
			return;
		}
		new Preferences(context).setToken("");
		MainApplication.instance.mUserInfo = null;
		context.sendBroadcast(new Intent(Constants.INTENT_FILTER_STRING_AFTER_LOGOUT));

		Intent intent = new Intent(context, LoginActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
