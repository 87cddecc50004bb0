/*
 * Shows two text views, a left label and a title, both filled by setContent.
 */
package com.belrenix.redenvelope.component.CustomView;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenix.redenvelope.R;

/**
 * 文本 文本 控件
 */
public class TextTextLayout extends RelativeLayout {

	private LayoutInflater inflater = null;

	private TextView tvLeftText = null;

	private TextView tvTitle = null;

	public TextTextLayout(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.custom_text_text_item, this);
		tvLeftText = (TextView) findViewById(R.id.tv_left_text);
		tvTitle = (TextView) findViewById(R.id.tv_title);
	}

	public void setContent(String strLeft, String strRight) {
		tvLeftText.setText(strLeft);
		// The second argument goes into the tv_title view.
		tvTitle.setText(strRight);
	}
}
