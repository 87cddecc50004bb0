/*
 * Builds a ViewPager with one zoomable PhotoView per URL, loaded by ImageLoader with a placeholder
 * that can be passed under "default_res_id". The page counter is refreshed both on page change and
 * once after the start page is set. Every page shares this activity as its click listener, so a
 * tap on any picture calls back().
 */
package com.belrenix.redenvelope.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.photoview.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 查看大图
 * <p>
 * Pages through the pictures in "img_url_array", starting at "init_show_img_index", which callers
 * send 1-based (absent means the first). Each page zooms; a tap closes the screen.
 */
public class ShowBigImageActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager mViewPager;
	private TextView tv_no;
	/**
	 * Starts empty, so a missing array gives a pager with no pages and no counter.
	 */
	private String[] mImgUrls = new String[0];
	private DisplayImageOptions options;

	@Override
	protected void initView() {
		setContentView(R.layout.ac_pageview);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		tv_no = (TextView) findViewById(R.id.tv_no);
	}

	@Override
	protected void initData() {
		int index = 1;
		int defaultResId = R.drawable.img_default_capture;
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.getStringArrayExtra("img_url_array") != null) {
				mImgUrls = intent.getStringArrayExtra("img_url_array");
			}
			// Callers count from 1, so the pager index is this minus one.
			index = intent.getIntExtra("init_show_img_index", 1);
			defaultResId = intent.getIntExtra("default_res_id", defaultResId);
		}
		// The placeholder stands in while loading and for empty or broken URLs.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId)
				.showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		mViewPager.setAdapter(new ImagePagerAdapter());
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showNo(position);
			}
		});
		// For example, index 3 opens page 2. ViewPager clamps values out of range to a valid page.
		mViewPager.setCurrentItem(index - 1);
		// The label is set from getCurrentItem, so it matches the page actually shown, even after
		// clamping.
		showNo(mViewPager.getCurrentItem());
	}

	/**
	 * Shows "2/5" style numbering; a single picture shows none.
	 */
	private void showNo(int position) {
		// Position is 0-based, so position 1 of 5 shows "2/5".
		if (mImgUrls.length > 1) {
			tv_no.setText((position + 1) + "/" + mImgUrls.length);
			tv_no.setVisibility(View.VISIBLE);
		} else {
			tv_no.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		back();
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImgUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new PhotoView is made for each page the pager builds, and it is removed again in
			// destroyItem.
			PhotoView photoView = new PhotoView(container.getContext());
			photoView.setOnClickListener(ShowBigImageActivity.this);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			ImageLoader.getInstance().displayImage(mImgUrls[position], photoView, options);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the PhotoView itself, which is why isViewFromObject compares by
			// identity.
			container.removeView((View) object);
		}
	}
}
