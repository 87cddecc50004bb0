/*
 * Shows one full-size, center-cropped ImageView page per News item and loads each page's big
 * picture through Universal Image Loader with a shared set of display options. setDataList builds
 * every page view at once and starts all the loads. After that, instantiateItem attaches the
 * prebuilt view for a position and destroyItem detaches it. Each view is its own page key.
 * setCurrentImage loads a page's image again when its view still has no drawable.
 */
package com.belrenix.redenvelope.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.entity.News;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager适配器
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<View> mChildViewList = null;
	private Context mContext = null;
	private DisplayImageOptions options;

	public ViewPagerAdapter(Context context) {
		mContext = context;
		// Placeholder drawables cover loading, an empty URI and a failed load. The view is reset
		// before each load, results are cached on disk, RGB_565 bitmaps use 2 bytes per pixel
		// instead of 4, and images fade in over 300 ms.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.img_default_capture)
			.showImageForEmptyUri(R.drawable.img_default_unlink)
			.showImageOnFail(R.drawable.img_default_error)
			.resetViewBeforeLoading(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(300))
			.build();
	}
	
	/**
	 * 设置ViewPager数据列表
	 * @param infoList
	 */
	public void setDataList(List<News> infoList) {
		// Every call discards the old views and builds a new list. Loads for all items start at
		// once, so 5 news items start 5 loads.
		int count = infoList.size();
		mChildViewList = new ArrayList<View>();
		for(int i=0; i<count; i++) {
			News newsInfo = infoList.get(i);
			ImageView view = new ImageView(mContext);
			view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			ImageLoader.getInstance().displayImage(newsInfo.getBigPictureUrl(), view, options);
			
			mChildViewList.add(view);
		}
	}

	@Override
	public int getCount() {
		return mChildViewList != null ? mChildViewList.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the view itself as the page key, so identity comparison is
		// enough.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if(mChildViewList != null) {
			View view = mChildViewList.get(position);
			// With at most three pages the view is detached before it is added again, because
			// adding a view that still has a parent throws IllegalStateException. Larger lists add
			// the view directly.
			if(mChildViewList.size()<=3)
				container.removeView(view);
			container.addView(view);
			return view;
		}
		return super.instantiateItem(container, position);
	}	
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Detaches the prebuilt view for this position; the view stays in mChildViewList for later
		// reuse.
		container.removeView(mChildViewList.get(position));
	}
	
	/**
	 * 设置当前页的ImageView图片
	 * @param pageIndex
	 */
	public void setCurrentImage(int pageIndex, String imageUrl) {
		// A load is started only while the view holds no drawable, so a page already showing an
		// image or placeholder is left alone.
		if(mChildViewList != null) {
			ImageView view = (ImageView) mChildViewList.get(pageIndex);
			if(view.getDrawable() == null){
				ImageLoader.getInstance().displayImage(imageUrl, view, options);
			}
		}
	}
	
}
