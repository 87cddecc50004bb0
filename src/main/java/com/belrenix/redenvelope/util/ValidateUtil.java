/*
 * Checks that text holds only letters and digits.
 */
package com.belrenix.redenvelope.util;

/**
 * 输入校验工具类
 */
public class ValidateUtil {

	/**
	 * 是否只由字母和数字组成（空串为 false）
	 */
	public static boolean isTextNumber(String str) {
		// matches needs the whole string to fit, and + rejects "".
		return str != null && str.matches("[A-Za-z0-9]+");
	}
}
