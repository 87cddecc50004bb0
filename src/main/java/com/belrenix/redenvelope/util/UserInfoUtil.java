/*
 * Checks for a stored access token and opens the login screen when there is none.
 */
package com.belrenix.redenvelope.util;

import android.content.Context;
import android.content.Intent;

import com.belrenix.redenvelope.activity.usercenter.LoginActivity;
import com.belrenix.redenvelope.preference.Preferences;

public class UserInfoUtil {
	/**
	 * 用户是否登录的判断
	 * 
	 */
	public static boolean validateLogin(Context context) {
		Preferences preferences = new Preferences(context);
		String accessToken = preferences.getToken();

		// An empty token starts LoginActivity and returns true; otherwise it returns false without
		// starting anything.
		if (StringUtil.isStringEmpty(accessToken)) {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			return true;
		}
		return false;
	}
}
