/*
 * Shows a paged strip of news items with a row of indicator dots and timed auto-advance.
 * initialize inflates the layout and adds a ViewPager subclass. That pager takes every touch
 * itself and treats a release within 5 pixels of the press as a tap on the current item.
 * initPagerAdapter must run first: it sets the adapter, stores the list and page count, and builds
 * one dot per page. startAutoRolling posts a message that the handler answers by moving one page
 * forward and reposting itself. onPageSelected moves the focused dot and passes the selected
 * item's big picture URL to the adapter.
 */
package com.belrenix.redenvelope.component.CustomView;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.adapter.ViewPagerAdapter;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.News;

import java.util.List;

public class AutoNewsViewPager extends FrameLayout implements ViewPager.OnPageChangeListener{

	private ViewPager mViewPager = null; 
	private LinearLayout mIndicator = null;
	/**
	 * Page count the handler wraps against; it stays 0 until initPagerAdapter runs.
	 */
	private int mViewPagerItemsCount = 0;
	private List<News> mNewsInfoList = null;
	/**
	 * When true, every touch on the pager asks each ancestor up the view tree not to intercept.
	 */
	private boolean mIsIntercept = false;
	
	/**
	 * A no-argument Handler uses the Looper of the thread that builds this view, so the auto-roll
	 * messages run on that thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.MESSAGE_ID_AUTO_ROLLING:{
				int i = mViewPager.getCurrentItem();
				int j = i + 1;
				// Wraps to the first page, e.g. with 4 pages, from index 3 j becomes 4, which
				// equals the count, so it goes back to 0.
				if (j == mViewPagerItemsCount) {
					j = 0;
				}
				mViewPager.setCurrentItem(j, true);
				// Reposts itself, so pages keep advancing every 3 seconds until endAutoRolling
				// removes the pending message.
				mHandler.sendEmptyMessageDelayed(Constants.MESSAGE_ID_AUTO_ROLLING, 3 * 1000);
				break;
			}
			default:
				break;
			}
		}
	};
	private OnPagerItemClickListener mListener = null;
	
	public AutoNewsViewPager(Context context) {
		super(context);
		initialize(context);
	}

	public AutoNewsViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	private void initialize(Context context) {
		try{
			// Inflating into this view attaches the layout, so the findViewById calls below can
			// find the container and the indicator.
			LayoutInflater.from(context).inflate(R.layout.auto_news_view_pager, this);
			FrameLayout container = (FrameLayout)findViewById(R.id.view_pager_container);
			mViewPager = new ViewPager(context){
				// Press position from ACTION_DOWN, compared at ACTION_UP to tell a tap from a
				// swipe.
				PointF downPoint = new PointF();
				
				/**
				 * Always intercept so this pager handles every touch itself.
				 */
				@Override
				public boolean onInterceptTouchEvent(MotionEvent evt)
				{
					return true; 
				}
				
				@Override
				public boolean onTouchEvent(MotionEvent evt)
				{
					ViewParent parent = getParent();
					if(mIsIntercept){
						while(parent != null){
							parent.requestDisallowInterceptTouchEvent(true);
							parent = parent.getParent();
						}
					}
					
					switch(evt.getAction())
					{
					case MotionEvent.ACTION_UP:
						// Movement from press to release, e.g. (100,50) to (102,53) gives about
						// 3.6 and counts as a tap, while (103,54) gives 5 and does not.
						float length = PointF.length(evt.getX() - downPoint.x, evt.getY() - downPoint.y);
						if (length < 5)
						{
							// Returning here skips super.onTouchEvent for this release, so the
							// pager does not handle it as the end of a drag.
							onSingleTouch(this.getCurrentItem());
							return true;
						}
						break;
					case MotionEvent.ACTION_DOWN:
						downPoint.x = evt.getX();
						downPoint.y = evt.getY();
					}
					return super.onTouchEvent(evt);
				}
			};
			container.addView(mViewPager, new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mIndicator = (LinearLayout)findViewById(R.id.view_indicator);
			mViewPager.setOnPageChangeListener(this);
		}catch(Exception e){
			e.printStackTrace();
		}	
	}

	
	public void setTouchIntercept(boolean isIntercept)
	{
		mIsIntercept = isIntercept;
	}
	
	/**
	 * Ignores the tap when there is no list, the list is empty, or no listener is set; otherwise
	 * passes the current page index and the whole list.
	 */
	private void onSingleTouch(int position)
	{
		if (mNewsInfoList == null || mNewsInfoList.size() == 0 || mListener == null)
		{
			return;
		}
		mListener.onItemClick(position, mNewsInfoList);
	}
	
	/**
	 * A null list is ignored, which keeps the previous adapter and dots; otherwise a new adapter
	 * replaces the old one and the dots are rebuilt.
	 */
	public void initPagerAdapter(List<News> infoList){
		if(infoList != null){
			mNewsInfoList = infoList;
			mIndicator.removeAllViews();
			ViewPagerAdapter adapter = new ViewPagerAdapter(getContext());
			adapter.setDataList(infoList);
			mViewPager.setAdapter(adapter);
			int count = infoList.size();
			mViewPagerItemsCount = count;
			WindowManager wm = (WindowManager) getContext()
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			// Dots are 10dp square with 2dp side margins, e.g. at density 2.0 each dot is 20 px
			// with 4 px on either side.
			int dotWidth = (int) (10.0F * dm.density);
			int dotHeight = (int) (10.0F * dm.density);
			// An empty or one-item list gets no dots, and onPageSelected then returns early.
			if (count >= 2) {
				for (int i = 0; i < count; i++) {
					View view = new View(getContext());
					if (i == 0)
						view.setBackgroundResource(R.drawable.dot_focused);
					else
						view.setBackgroundResource(R.drawable.dot_normal);

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							dotWidth, dotHeight);
					params.setMargins((int) (2 * dm.density), 0,
							(int) (2 * dm.density), 0);
					view.setLayoutParams(params);
					mIndicator.addView(view);
				}
			}
		}
	}
	
	
	public void startAutoRolling(){
		// Clearing pending messages first stops repeated calls from starting parallel chains; the
		// first advance comes after 5 seconds.
		mHandler.removeMessages(Constants.MESSAGE_ID_AUTO_ROLLING);
		mHandler.sendEmptyMessageDelayed(Constants.MESSAGE_ID_AUTO_ROLLING, 5000);
	}

	public void endAutoRolling(){
		mHandler.removeMessages(Constants.MESSAGE_ID_AUTO_ROLLING);
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {		
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	
	@Override
	public void onPageSelected(int arg0) {
		int len = mIndicator.getChildCount();
		// len == 0 is already covered by len < 2, so any list with fewer than two dots skips the
		// update.
		if (len == 0 || len < 2) {
			return;
		}
		int i = 0;
		// Sets every dot to normal, then once i reaches len it focuses the selected dot; arg0 is
		// in range because there is one dot per page.
		while (true) {
			if (i >= len) {				
				mIndicator.getChildAt(arg0).setBackgroundResource(R.drawable.dot_focused);
				if(mViewPager.getAdapter() != null){
					ViewPagerAdapter adapter = (ViewPagerAdapter)mViewPager.getAdapter();
					adapter.setCurrentImage(arg0, mNewsInfoList.get(arg0).getBigPictureUrl());
				}
				return;
			}
			mIndicator.getChildAt(i).setBackgroundResource(
					R.drawable.dot_normal);
			i++;
		}
	}
	
	public void setPagerItemClickListener(OnPagerItemClickListener listener){
		mListener = listener;
	}
	
	
	/**
	 * Receives the tapped page index and the same list given to initPagerAdapter.
	 */
	public interface OnPagerItemClickListener
	{
		public void onItemClick(int index, List<News> infoList);
	}

}
