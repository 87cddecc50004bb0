package com.belrenix.redenvelope.listener;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * 账号输入过滤: only digits and latin letters (phone number, 春笋号, verify code).
 */
public class AccountNumberKeyListener extends NumberKeyListener {

	private static final char[] ACCEPTED_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
			.toCharArray();

	@Override
	protected char[] getAcceptedChars() {
		return ACCEPTED_CHARS;
	}

	@Override
	public int getInputType() {
		return InputType.TYPE_CLASS_TEXT;
	}
}
