/*
 * Loads one red envelope and shows it as the pages of a MyViewPager. The envelope comes either
 * from the network by id or as a preview object from the intent. The fragments are built once, in
 * refresh(1000), and talk back through mRedHandler to close the screen, hide the keyboard or jump
 * to the last page. Dragging back from the first page closes the screen, and on first launch a
 * guide overlay stays up until it is tapped or dismissed with back. For hb_type "7", the first
 * arrival on the last page fires one user_operate_circle request. Touches outside a focused
 * EditText hide the soft keyboard.
 */
package com.belrenix.redenvelope.activity.red;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.component.CustomView.MyViewPager;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.entity.News;
import com.belrenix.redenvelope.entity.RedDetail;
import com.belrenix.redenvelope.fragment.CircleDetailFragment;
import com.belrenix.redenvelope.fragment.PreviewRedFragment;
import com.belrenix.redenvelope.fragment.RedEnvelopeDetailCouponFragment;
import com.belrenix.redenvelope.fragment.RedEnvelopeDetailFragment;
import com.belrenix.redenvelope.fragment.RedPicFragment;
import com.belrenix.redenvelope.manager.RedManager;
import com.belrenix.redenvelope.preference.Preferences;
import com.belrenix.redenvelope.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the cover image, then one image per news item, then one detail page. The detail
 * page is a preview, coupon, circle or normal page depending on isPreview and hb_type.
 */
public class GetRedEnvelopeDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private RedDetail mRedDetailInfo = null;
	private String mRedDetailId;
	private MyViewPager mViewPager;
	private List<Fragment> mFragments;
	private FragmentPagerAdapter mAdapter;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * first and second hold, as strings, the first two pixel offsets reported during one scroll
	 * gesture. Null or empty means not yet recorded, and onPageScrollStateChanged clears both.
	 */
	private String first;
	private String second;

	/**
	 * Set when the intent carries a non-empty message_extra. Its only effect is that refresh(1000)
	 * opens on the detail page.
	 */
	private boolean isJump;

	/**
	 * Set in loadData when a preview RedDetail came with the intent. In that case no request is
	 * made and a PreviewRedFragment becomes the last page.
	 */
	private boolean isPreview;

	private RelativeLayout rl_mengban_view;

	private TranslateAnimation mTranslateAnimation;

	private ImageView iv_mengban;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages get their picture, loader and handler when load 1000 builds them, which a
		// page restored after a rotation or process restore lacks, so they are built anew.
		super.onCreate(null);
	}

	@Override
	protected void initView() {
		this.setContentView(R.layout.activity_get_red_envelop_detail);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_default_capture)
				.showImageForEmptyUri(R.drawable.img_default_unlink)
				.showImageOnFail(R.drawable.img_default_error)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		this.mFragments = new ArrayList<Fragment>();
		this.mViewPager = (MyViewPager) this.findViewById(R.id.id_viewpager);
		this.mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int num) {
						// Fires only on the last page, for type "7", while isRedContent is still
						// true. Clearing the flag stops later visits from sending the request
						// again. refresh has no 1012 case, so the response is not used.
						if (mAdapter.getCount() - 1 == num && isRedContent && "7".equals(mRedDetailInfo.getHb_type())) {
							runLoadThread(1012,
									null);
							isRedContent = false;
						}
						System.out.println("onPageSelected");
					}

					@Override
					public void onPageScrolled(int num1, float num2, int num3) {
						
						// Example: dragging right on page 0 cannot move the pager, so both
						// recorded offsets are 0 and back() runs. Dragging toward page 1 reports
						// nonzero offsets, so the check fails.
						if(TextUtils.isEmpty(first)){
							first = num3 + "";
						}else if(TextUtils.isEmpty(second)){
							second = num3 + "";
						}
						if (!TextUtils.isEmpty(first)&&!TextUtils.isEmpty(second)) {
							if(mViewPager.getCurrentItem()==0 && first.equals(second) && first.equals("0")){
								back();
							}
						}
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
						first = "";
						second = "";
					}
				});
		this.mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int pos) {
				return mFragments.get(pos);
			}
		};
		 WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);  
		 // The full display height, which isShouldHideInput uses to keep the keyboard open for
		 // touches near the bottom edge.
		 height = wm.getDefaultDisplay().getHeight(); 
		
		 Preferences pre = new Preferences(this);
		 if (!pre.getGuideRedAd()) {
			 // The flag is saved at once, so the overlay appears only on the first opening.
			 // Otherwise rl_mengban_view and mTranslateAnimation stay null, which onClick and
			 // onBackPressed allow for.
			 pre.setGuideRedAd(true);
			 rl_mengban_view = (RelativeLayout) this.findViewById(R.id.rl_mengban_view);
			 rl_mengban_view.setOnClickListener(this);
			 iv_mengban = (ImageView) this.findViewById(R.id.iv_mengban);
			 rl_mengban_view.setVisibility(View.VISIBLE);
			 // The hint image slides in from 300 px right of its place over 2 seconds. It restarts
			 // up to 100 times unless onClick cancels it.
			 mTranslateAnimation = new TranslateAnimation(300, 0, 0, 0);
			 mTranslateAnimation.setDuration(2000);
			 mTranslateAnimation.setRepeatMode(Animation.RESTART);
			 mTranslateAnimation.setRepeatCount(100);
			 iv_mengban.startAnimation(mTranslateAnimation);
		}
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			this.mRedDetailId = intent.getStringExtra("red_envelope_detail_id");
			String redId = intent.getStringExtra("message_extra");
			// With no id, a preview RedDetail is taken from the intent instead. loadData(1000)
			// then skips the network and sets isPreview.
			if (TextUtils.isEmpty(mRedDetailId)) {
				mRedDetailInfo = (RedDetail) intent
						.getSerializableExtra("preview_red_detail_info");
			}

			if (TextUtils.isEmpty(redId)) {
				isJump = false;
			} else {
				isJump = true;
			}
		}
		// The dialog's load animation is ended at the start of refresh(1000).
		mDialog.show();
		this.runLoadThread(1000, null);
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		String token = new Preferences(this).getToken();
		switch (messageId) {
		case 1000:
			// mRedDetailInfo is non-null here only when initData took a preview object from the
			// intent.
			if (mRedDetailInfo == null) {

				if (!StringUtil.isStringEmpty(mRedDetailId)) {
					msg = RedManager.hb_detail(token, mRedDetailId);
				}
				if (msg != null && msg.isSuccess() && msg.getData() != null) {
					mRedDetailInfo = (RedDetail) msg.getData();

				}
			} else {
				isPreview = true;
				msg.setSuccess(true);
			}

			break;
		case 1012:
			// Sends the current location fields of MainApplication.instance and the loaded
			// envelope's id. This can only happen after load 1000 has built the pages.
			msg = RedManager.user_operate_circle(
					token,
					MainApplication.instance.mCurrentLocProvince,
					MainApplication.instance.mCurrentLocCity,
					MainApplication.instance.mLongitude,
					MainApplication.instance.mLatitude,
					3,
					mRedDetailInfo.getId());
			break;
		default:
			break;
		}
		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		case 1000:
			mDialog.onlyEndLoadAnimation();
			if (msg != null && msg.isSuccess()) {
				// 根据数据的性质去生成相应的界面
				String coverImg = mRedDetailInfo.getCover_img_url();
				// The cover page is added only when its URL is non-empty. Without it, every later
				// page sits one index lower.
				if (!TextUtils.isEmpty(coverImg)) {
					RedPicFragment fragment = new RedPicFragment(coverImg,
							imageLoader, options, mRedHandler);
					mFragments.add(fragment);
				}
				
				List<News> newsList = mRedDetailInfo.getNewsList();
				
				for (News news : newsList) {
					RedPicFragment fragment = new RedPicFragment(news.getBigPictureUrl(), imageLoader, options, mRedHandler);
					mFragments.add(fragment);
				}

				if (isPreview) {
					PreviewRedFragment fragment = new PreviewRedFragment(mRedHandler);
					fragment.setData(mRedDetailInfo);
					mFragments.add(fragment);

				} else {
					if ("6".equals(mRedDetailInfo.getHb_type())) {
						RedEnvelopeDetailCouponFragment fragment = new RedEnvelopeDetailCouponFragment(mRedHandler);
						fragment.setData(mRedDetailInfo);
						mFragments.add(fragment);
					} else if ("7".equals(mRedDetailInfo.getHb_type())) {
						CircleDetailFragment fragment = new CircleDetailFragment(mRedHandler);
						fragment.setData(mRedDetailInfo);
						mFragments.add(fragment);
					} else {
						RedEnvelopeDetailFragment fragment = new RedEnvelopeDetailFragment(mRedHandler);
						fragment.setData(mRedDetailInfo);
						mFragments.add(fragment);
					}
				}

				mViewPager.setAdapter(mAdapter);
				// Keeps every page alive. For example, a cover, two news items and a detail page
				// make 4 pages, and a limit of 3 keeps the other three pages around any current
				// one.
				mViewPager.setOffscreenPageLimit(newsList.size() + 1);
				if (isJump) {
					// With a cover present, index news count + 1 is the detail page: cover 0, news
					// 1 and 2, detail 3.
					mViewPager.setCurrentItem(newsList.size() + 1);
				}
			}
			break;
		default:
			break;
		}

	}

	private Handler mRedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				GetRedEnvelopeDetailActivity.this.back();
				break;
			case 1:
				hideKeyboard();
				break;
			case 2:
				// The last page is the detail page added at the end of refresh(1000).
				mViewPager.setCurrentItem(mFragments.size() - 1);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			// The keyboard is hidden before normal dispatch, so the tap still reaches the view
			// under it.
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			ret = super.dispatchTouchEvent(ev);
		} else {
			// Other actions go straight to the window and then to onTouchEvent, bypassing any
			// superclass dispatchTouchEvent.
			if (getWindow().superDispatchTouchEvent(ev)) {
				return true;
			}
			ret = onTouchEvent(ev);
		}
		return ret;

	}

	public boolean isShouldHideInput(View v, MotionEvent event) {
		// Returns true only when the focused view is an EditText and the touch lands outside its
		// bounds and above the bottom strip. Edges count as outside because the comparisons are
		// strict.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int top = leftTop[1];
			int left = leftTop[0];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			System.out.println("isShouldHideInput top:" + top
					+ "   isShouldHideInput left:" + left);
			// Example: with a display height of 1920 and an input 100 px tall, any touch with y
			// above 1830 keeps the keyboard, as does a touch inside the input.
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom ||  event.getY() > height - v.getHeight() + 10) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Stays true until the request for hb_type "7" has fired once from onPageSelected.
	 */
	private boolean isRedContent = true;
	
	 private int height;
	

	/**
	 * Forwards to MyViewPager to turn paging off or on.
	 */
	public void setViewPagerNoScroll(boolean flag) {
		this.mViewPager.setNoScroll(flag);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_mengban_view:
			rl_mengban_view.setVisibility(View.GONE);
			if (mTranslateAnimation != null) {
				mTranslateAnimation.cancel();
			}
			break;

		default:
			break;
		}
	}
	
	
	@Override
	public void onBackPressed() {
		
		// Back first closes the guide overlay. rl_mengban_view is null when the overlay was not
		// set up on this run.
		if (rl_mengban_view != null && rl_mengban_view.getVisibility() == View.VISIBLE) {
			rl_mengban_view.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
}
