/*
 * Decides whether scanned text is an http or https link.
 */
package com.belrenix.redenvelope.util.scan;

import com.belrenix.redenvelope.util.RegexUtil;

/**
 * 扫码结果工具类
 */
public class ScanUtil {

	/**
	 * 扫描结果是否为可直接打开的网址（http/https）
	 */
	public static boolean urlValidate(String text) {
		// Whitespace around the scanned text is trimmed before matching.
		return text != null && RegexUtil.matcherUrl(text.trim());
	}
}
