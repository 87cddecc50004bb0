/*
 * Adds pull-to-refresh at the top and pull-to-load-more at the bottom of a ListView. onTouchEvent
 * follows the finger: at the top it grows the header's visible height, and at the bottom it raises
 * the footer's bottom margin, each damped by OFFSET_RADIO. On release it starts a refresh or a
 * load once past the threshold, then animates the header or footer back with one Scroller that
 * computeScroll reads. mScrollBack says which of the two views that Scroller drives. The caller
 * gets onRefresh and onLoadMore through IXListViewListener and must call stopRefresh or
 * stopLoadMore when done, since the busy flags block new requests until then.
 */
package com.belrenix.redenvelope.component.ListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * 下拉刷新、上拉加载更多的ListView
 * The list always holds one header view (position 0) and, once an adapter is set, one footer view
 * that counts as its last item. Adapter rows therefore start at position 1. Neither extra view is
 * selectable, so item clicks only ever report adapter rows.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	// 回弹时间
	private final static int SCROLL_DURATION = 400;
	// 上拉超过该距离（px）松开时加载更多
	private final static int PULL_LOAD_MORE_DELTA = 50;
	// 拉动阻尼
	private final static float OFFSET_RADIO = 1.8f;

	/**
	 * Values of mScrollBack, naming which view the running Scroller animation resizes.
	 */
	private final static int SCROLLBACK_HEADER = 0;
	private final static int SCROLLBACK_FOOTER = 1;

	/**
	 * -1 means no gesture is under way; onTouchEvent seeds it from the first event it sees.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private int mScrollBack;
	// 使用者的滚动监听，本类自己占用了ListView的滚动监听
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;

	private XListViewHeader mHeaderView;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private XListViewFooter mFooterView;
	/**
	 * False until setPullLoadEnable(true) is called.
	 */
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	/**
	 * totalItemCount from the latest onScroll, header and footer included, so the last index is
	 * the footer row.
	 */
	private int mTotalItemCount;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// Calls super, because this class's own setOnScrollListener only stores the caller's
		// listener.
		super.setOnScrollListener(this);

		mHeaderView = new XListViewHeader(context);
		// Passing false keeps the header out of item clicks.
		addHeaderView(mHeaderView, null, false);

		mFooterView = new XListViewFooter(context);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只添加一次，且在第一次设置Adapter时添加
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// Before API 19, footers can only be added before setAdapter, hence the order here.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 是否允许下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderView.setContentVisible(enable);
	}

	/**
	 * 是否允许上拉加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterView.hide();
			// Without a click listener, taps on the footer no longer load.
			mFooterView.setOnClickListener(null);
		} else {
			// Clears any unfinished load, so the footer can start a new one.
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			// 点击底部也加载更多
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!mPullLoading) {
						startLoadMore();
					}
				}
			});
		}
	}

	/**
	 * 隐藏底部内容，上拉加载仍然有效
	 */
	public void hideFoooterView() {
		mFooterView.hide();
	}

	/**
	 * Shows the header as refreshing and asks the listener for data. It also runs when
	 * pull-to-refresh is disabled; the header then stays collapsed.
	 */
	public void startRefresh() {
		// Makes the release handler skip a second onRefresh while this one runs.
		mPullRefreshing = true;
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		if (mEnablePullRefresh) {
			mHeaderView.setVisibleHeight(mHeaderView.getContentHeight());
		}
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	/**
	 * 停止刷新，收起头部
	 */
	public void stopRefresh() {
		// Does nothing unless a refresh is running, so extra calls are harmless.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/**
	 * 停止加载更多，恢复底部
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	/**
	 * 设置最后刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderView.setRefreshTime(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * The list listens to its own scrolling; a listener set here gets every callback passed on.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	private void updateHeaderHeight(float delta) {
		// Example: an 18 px move arrives here as 10 after damping and grows the header by 10 px.
		mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// Once pulled past its full content height, the header shows its release-to-refresh
			// state.
			if (mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
				mHeaderView.setState(XListViewHeader.STATE_READY);
			} else {
				mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			}
		}
		// 保持在顶部
		setSelection(0);
	}

	/**
	 * 头部回弹：刷新中回到完整高度，否则收起
	 */
	private void resetHeaderHeight() {
		int height = mHeaderView.getVisibleHeight();
		if (height == 0) {
			return;
		}
		int contentHeight = mHeaderView.getContentHeight();
		// While refreshing and no taller than its content, the header stays where it is.
		if (mPullRefreshing && height <= contentHeight) {
			return;
		}
		int finalHeight = 0;
		// Example: while refreshing with 60 px content and 90 px visible, the header animates back
		// to 60; when not refreshing, it goes to 0.
		if (mPullRefreshing && height > contentHeight) {
			finalHeight = contentHeight;
		}
		mScrollBack = SCROLLBACK_HEADER;
		// Runs from height by the difference; computeScroll applies each step.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			// Above 50 px of margin, the footer offers release-to-load.
			if (height > PULL_LOAD_MORE_DELTA) {
				mFooterView.setState(XListViewFooter.STATE_READY);
			} else {
				mFooterView.setState(XListViewFooter.STATE_NORMAL);
			}
		}
		mFooterView.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			// Animates the margin down to 0.
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no ACTION_DOWN was seen, the first event seeds mLastY, so its delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive deltaY means the finger moved down.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header is checked first; once shown, it keeps tracking in both directions until
			// it closes.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部，头部已露出或正在下拉
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// 在底部，底部已抬起或正在上拉
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// 松开或取消
			mLastY = -1;
			// Header handling applies only with the top row visible; a refresh starts only if the
			// header is taller than its content.
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
					mPullRefreshing = true;
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			// mTotalItemCount - 1 is the footer row, so this means the list is at its bottom.
			if (getLastVisiblePosition() == mTotalItemCount - 1) {
				if (mEnablePullLoad && !mPullLoading
						&& mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// Every event also reaches ListView, so normal scrolling continues alongside the pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// True while an animation started by resetHeaderHeight or resetFooterHeight is running.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				mHeaderView.setVisibleHeight(mScroller.getCurrY());
			} else {
				mFooterView.setBottomMargin(mScroller.getCurrY());
			}
			// Asks for another frame, so computeScroll runs again until the Scroller finishes.
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Kept for the bottom check in onTouchEvent.
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * 下拉刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
