/*
 * Validates phone numbers, email addresses and web URLs with precompiled patterns that must match
 * the whole string.
 */
package com.belrenix.redenvelope.util;

import java.util.regex.Pattern;

/**
 * 正则校验工具类
 */
public class RegexUtil {

	/** 手机号：1 开头的 11 位数字 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	/** 邮箱 */
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/** 网址：必须带 http:// 或 https:// */
	private static final Pattern URL = Pattern.compile(
			"^https?://[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(:\\d{1,5})?([/?#]\\S*)?$",
			Pattern.CASE_INSENSITIVE);

	/**
	 * 是否为手机号或邮箱（支付宝账号），空串为 false
	 */
	public static boolean matcherPhoneAndEmail(String str) {
		if (str == null) {
			return false;
		}
		return PHONE.matcher(str).matches() || EMAIL.matcher(str).matches();
	}

	/**
	 * 是否为网址
	 */
	public static boolean matcherUrl(String str) {
		return str != null && URL.matcher(str).matches();
	}
}
