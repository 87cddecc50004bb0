/*
 * Draws a scrollable row of tabs for a ViewPager, one TextView per page, and keeps it in step with
 * the pager through its own PageListener. setViewPager must come first, since it stores the pager
 * that notifyDataSetChanged and the tab clicks read. While the pager scrolls, currentPosition and
 * currentPositionOffset drive the sliding indicator in onDraw and the horizontal scroll. When a
 * page is selected, selectedPosition drives text colours, icons and the middle-tab callback. The
 * strip handles each page event first, then forwards it to the listener set by the caller.
 */
package com.belrenix.redenvelope.component.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 图标+文字的页签栏，与ViewPager联动
 * Each tab shows the page icon above the page title. The selected tab uses the selected icon and
 * the selected text colour. Tapping a tab is the way to change pages.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * 提供每页的普通与选中图标
	 */
	public interface IconTextTabProvider {
		/**
		 * Both icon methods are read in updateTabStyles only when the pager's adapter implements
		 * this interface; otherwise the tabs show text alone.
		 */
		int getPageIconResId(int position);

		int getPageSelectedIconResId(int position);
	}

	/**
	 * 中间页签（圆形按钮）是否被选中
	 */
	public interface CircleChangeListener {
		/**
		 * Receives true when the selected page is index tabCount / 2, false otherwise.
		 */
		void Checked(boolean flag);
	}

	/**
	 * Registered on the pager so the strip tracks scrolling; delegatePageListener gets each event
	 * after it.
	 */
	private final PageListener pageListener = new PageListener();
	private ViewPager.OnPageChangeListener delegatePageListener;
	private CircleChangeListener circleChangeListener;

	private LinearLayout tabsContainer;
	private ViewPager pager;

	private int tabCount;
	/**
	 * currentPosition follows the swipe as the page left of the indicator; selectedPosition is the
	 * settled page used for styling.
	 */
	private int currentPosition = 0;
	private int selectedPosition = 0;
	/**
	 * The fraction, 0 to 1, of the way from currentPosition to the next page, as reported by
	 * onPageScrolled.
	 */
	private float currentPositionOffset = 0f;

	private Paint rectPaint;
	private Paint dividerPaint;

	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;

	private boolean shouldExpand = false;

	/**
	 * These sizes start in dp, and tabTextSize in sp; the constructor turns them into pixels, so
	 * the setters below take pixels. tabPadding is used as pixels without conversion.
	 */
	private int scrollOffset = 52;
	private int indicatorHeight = 8;
	private int underlineHeight = 2;
	private int dividerPadding = 12;
	private int tabPadding = 0;
	private int dividerWidth = 1;

	private int tabTextSize = 12;
	private int tabTextColor = 0xFF666666;
	private int selectedTabTextColor = 0xFF666666;

	/**
	 * The last x passed to scrollTo, so repeated events with the same target skip the call.
	 */
	private int lastScrollX = 0;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Stretches the tab container to the strip's width when the tabs are narrower, which the
		// weighted layout of shouldExpand needs.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; without this, the indicator, underline and dividers
		// would not be drawn.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Example: on a screen of density 2.0, scrollOffset 52 dp becomes 104 px.
		scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
		underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, underlineHeight, dm);
		dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerPadding, dm);
		dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, dm);
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, tabTextSize, dm);

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Style.FILL);

		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		dividerPaint.setStrokeWidth(dividerWidth);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// addOnPageChangeListener keeps other listeners on the pager working.
		pager.addOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	public void setCircleChangeListener(CircleChangeListener listener) {
		this.circleChangeListener = listener;
	}

	/**
	 * 按ViewPager的Adapter重建所有页签
	 */
	public void notifyDataSetChanged() {
		// Clears the old tabs so repeated calls do not duplicate them.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// The pager must already have an adapter at this point.
		tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			// A null title becomes an empty label, so the tab still exists and can carry an icon.
			addTab(i, title == null ? "" : title.toString());
		}
		currentPosition = pager.getCurrentItem();
		selectedPosition = currentPosition;
		updateTabStyles();
		notifyCircle();

		// Child positions are known only after layout, so the first scroll to the current tab
		// waits for the next layout pass; the listener removes itself so it runs once.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
				currentPosition = pager.getCurrentItem();
				scrollToChild(currentPosition, 0);
			}
		});
	}

	private void addTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pager's resulting onPageSelected restyles the tabs.
				pager.setCurrentItem(position);
			}
		});
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tabsContainer.addView(tab, position, tabLayoutParams());
	}

	private LinearLayout.LayoutParams tabLayoutParams() {
		if (shouldExpand) {
			// Width 0 with weight 1 splits the container's width evenly among the tabs.
			return new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
		}
		return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	private void updateTabStyles() {
		PagerAdapter adapter = pager == null ? null : pager.getAdapter();
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			// Sized in px because tabTextSize already holds pixels.
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			boolean selected = i == selectedPosition;
			tab.setTextColor(selected ? selectedTabTextColor : tabTextColor);
			if (adapter instanceof IconTextTabProvider) {
				IconTextTabProvider provider = (IconTextTabProvider) adapter;
				int iconId = selected ? provider.getPageSelectedIconResId(i) : provider.getPageIconResId(i);
				// The icon goes in the top slot, above the text.
				tab.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
			}
		}
	}

	/**
	 * 通知中间页签的选中状态
	 */
	private void notifyCircle() {
		if (circleChangeListener != null) {
			// Integer division: with 5 tabs the middle is index 2; with 4 it is also index 2, the
			// right of the two middle tabs.
			circleChangeListener.Checked(selectedPosition == tabCount / 2);
		}
	}

	private void scrollToChild(int position, int offset) {
		// Guards against scrolling before any tabs exist.
		if (tabCount == 0) {
			return;
		}
		View child = tabsContainer.getChildAt(position);
		if (child == null) {
			return;
		}
		// offset is how far the indicator has moved into the current tab during a swipe.
		int newScrollX = child.getLeft() + offset;
		// Leaves scrollOffset of room to the left, so the previous tab stays partly visible; only
		// the first tab at rest scrolls fully to 0.
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tabCount == 0) {
			return;
		}
		final int height = getHeight();

		// 指示线，滑动时在两个页签之间插值
		rectPaint.setColor(indicatorColor);
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			// Linear interpolation: at offset 0.25, between a tab spanning 0 to 100 and a next tab
			// spanning 100 to 220, the line runs from 25 to 130.
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

		// 底线
		rectPaint.setColor(underlineColor);
		// Spans the whole container, not just the visible part, since the canvas scrolls with the
		// content.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		// 分割线
		dividerPaint.setColor(dividerColor);
		// Draws one divider at the right edge of every tab except the last.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				// Scrolls by the same fraction of the tab's width as the page has moved.
				scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			}
			// Redraws so the indicator follows the swipe.
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Once the pager settles, snaps the scroll to the current page's tab with no
				// offset.
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			updateTabStyles();
			notifyCircle();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorLineHeightPx) {
		// Takes pixels; the dp default was converted in the constructor.
		this.indicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	/**
	 * 页签是否平分整个宽度；已有页签也随之改变
	 */
	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		// Existing tabs get fresh layout params; tabs added later read the new mode through
		// tabLayoutParams.
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			tabsContainer.getChildAt(i).setLayoutParams(tabLayoutParams());
		}
		requestLayout();
	}

	/**
	 * 文字大小，单位px
	 */
	public void setTextSize(int textSizePx) {
		this.tabTextSize = textSizePx;
		// Applied at once to every existing tab.
		updateTabStyles();
	}

	public void setTextColor(int textColor) {
		this.tabTextColor = textColor;
		updateTabStyles();
	}

	public void setSelectedTextColor(int textColor) {
		this.selectedTabTextColor = textColor;
		updateTabStyles();
	}
}
