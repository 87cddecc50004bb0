package com.belrenix.redenvelope.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * 输入框输入限制工具类。The filter is added to those the field already has.
 */
public class EditUtil {

	/**
	 * 只能输入字母和数字
	 */
	public static void limitCharAndNumber(EditText editText) {
		addFilter(editText, Pattern.compile("[^A-Za-z0-9]"));
	}

	/**
	 * 不能输入汉字
	 */
	public static void limitNotInputHanzi(EditText editText) {
		addFilter(editText, Pattern.compile("[\\u3400-\\u4dbf\\u4e00-\\u9fff\\uf900-\\ufaff]"));
	}

	/**
	 * Adds a filter that drops every character matching the pattern from typed or pasted text.
	 */
	private static void addFilter(EditText editText, final Pattern notAllowed) {
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
					int dstart, int dend) {
				CharSequence part = source.subSequence(start, end);
				String kept = notAllowed.matcher(part).replaceAll("");
				// null keeps the source unchanged
				return kept.length() == part.length() ? null : kept;
			}
		};
		InputFilter[] old = editText.getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = filter;
		editText.setFilters(filters);
	}
}
