package com.belrenix.redenvelope.util;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * 判断字符串是否为空，null 和 "" 都算空
	 */
	public static boolean isStringEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
