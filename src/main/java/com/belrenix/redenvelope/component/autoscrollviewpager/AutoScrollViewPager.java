package com.belrenix.redenvelope.component.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动轮播的ViewPager
 * Only declared as a field type by RedEnvelopeListAdapter, which shows its banner with
 * AutoNewsViewPager, so nothing here scrolls on its own.
 */
public class AutoScrollViewPager extends ViewPager {

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
