/*
 * Builds a list row from a layout, with a left icon, a title, an optional subtitle, a right text,
 * an arrow and a proxy icon. setContent sets the icon, title and subtitle, and shows or hides each
 * optional part. setItemLogo loads a remote icon at a fixed 40dp size. setRightText fills the
 * right-hand text view.
 */
package com.belrenix.redenvelope.component.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.loadimage.ImageLoader;
import com.belrenix.redenvelope.util.DensityUtil;
import com.belrenix.redenvelope.util.StringUtil;

public class IconTextArrowLayout extends RelativeLayout {
	private LayoutInflater inflater = null;

	private ImageView leftImg = null;
	/**
	 * A TextView that holds the right-hand text written by setRightText.
	 */
	private TextView rightImg = null;

	private TextView title = null;
	private TextView subTitle = null;
	private ImageView arrowImg = null;
	private ImageView proxyIcon = null;

	public IconTextArrowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.custom_icon_text_arrow, this);
		leftImg = (ImageView) findViewById(R.id.custom_more_item_left_img);
		rightImg = (TextView) findViewById(R.id.custom_more_item_right_img);
		arrowImg = (ImageView) findViewById(R.id.custom_more_item_arrow);
		title = (TextView) findViewById(R.id.custom_more_item_title);
		subTitle = (TextView) findViewById(R.id.custom_more_item_subtitle);
		proxyIcon = (ImageView) findViewById(R.id.iv_proxy_icon);
	}

	/**
	 * 设置条目的内容
	 * @param leftImageID
	 *            左边图片的id
	 * @param leftText
	 *            左边文本内容
	 * @param rightText
	 *            右边的文本内容
	 * @param isShowArrow
	 *            是否显示右边的箭头
	 */
	public void setContent(int leftImageID, String leftText, String rightText,
			boolean isShowArrow, boolean isProxy) {
		// A resource id of 0 hides the icon with GONE, so it takes no space.
		if (leftImageID == 0) {
			leftImg.setVisibility(View.GONE);
		} else {
			leftImg.setImageResource(leftImageID);
			leftImg.setVisibility(View.VISIBLE);
		}
		// Titles over 10 characters are cut, e.g. a 12-character title becomes its first 10
		// characters plus "...".
		if (leftText.length() > 10) {
			leftText = leftText.substring(0, 10) + "...";
		}
		title.setText(leftText);

		// Empty right text leaves the subtitle's visibility and text as they were.
		if (!StringUtil.isStringEmpty(rightText)) {
			subTitle.setVisibility(View.VISIBLE);
			subTitle.setText(rightText);
		}

		if (isShowArrow) {
			arrowImg.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the arrow's space in the layout, unlike GONE.
			arrowImg.setVisibility(View.INVISIBLE);
		}

		if (isProxy) {
			proxyIcon.setVisibility(View.VISIBLE);
		} else {
			proxyIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置左边条目的icon
	 */
	public void setItemLogo(String logo_url) {
		ImageLoader imgLoader = new ImageLoader(getContext());
		leftImg.setVisibility(View.VISIBLE);
		// 40dp is converted to pixels, and new layout params replace any earlier ones, which makes
		// the icon square.
		int size = DensityUtil.dip2px(getContext(), 40);
		LayoutParams params = new LayoutParams(size, size);
		leftImg.setLayoutParams(params);
		// Loads the URL into the icon, passing img_default_head as the default image argument.
		imgLoader.DisplayImage(logo_url, leftImg, R.drawable.img_default_head);
	}

	public void setRightText(String text) {
		rightImg.setText(text);
	}

	public void getRightText() {
		String text = rightImg.getText().toString().trim();
	}
}
