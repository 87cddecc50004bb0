/*
 * Fills a read-only preview of a red envelope from the RedDetail given to setData, which must be
 * called before initData runs. initView binds the widgets and creates the image loader. initData
 * fills them, then sizes and starts the auto-rolling picture pager, which onDestroyView stops.
 * Tapping a picture opens ShowBigImageActivity with every picture's big URL, and the back button
 * sends empty message 0 to the constructor's handler. loadData and refresh do nothing, so this
 * screen makes no requests.
 */
package com.belrenix.redenvelope.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.main.ShowBigImageActivity;
import com.belrenix.redenvelope.base.BaseFram;
import com.belrenix.redenvelope.component.CustomView.AutoNewsViewPager;
import com.belrenix.redenvelope.component.CustomView.CustomTextView;
import com.belrenix.redenvelope.entity.News;
import com.belrenix.redenvelope.entity.RedDetail;
import com.belrenix.redenvelope.loadimage.ImageLoader;
import com.belrenix.redenvelope.util.DensityUtil;
import com.belrenix.redenvelope.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PreviewRedFragment extends BaseFram implements View.OnClickListener {

	private TextView tvName;
	private TextView tvTitle;
	private TextView tvtime;
	private CustomTextView tvContent;
	private ImageLoader mImagelLoader = null; // 图片加载器
	private ImageView ivLogoHead;
	private AutoNewsViewPager anvpPics;
	private ImageView ivComV;
	private RedDetail redDetail;
	private TextView tvEffectiveDate;

	/*************************************** 点击多图控件监听 *******************/

	private AutoNewsViewPager.OnPagerItemClickListener mPagerItemListener = new AutoNewsViewPager.OnPagerItemClickListener() {

		@Override
		public void onItemClick(int position, List<News> itemInfoList) {

			// A null or empty list does nothing.
			if (null != itemInfoList && 0 != itemInfoList.size()) {

				int size = itemInfoList.size();

				String[] imgArray = new String[size];

				for (int i = 0; i < size; i++) {

					// Collects the big URL of every item, not only the tapped one, so the viewer
					// can page through all of them.
					imgArray[i] = itemInfoList.get(i).getBigPictureUrl();

				}
				Intent intentShowBig = new Intent(getActivity(), ShowBigImageActivity.class);
				intentShowBig.putExtra("img_url_array", imgArray);
				intentShowBig.putExtra("default_res_id",
						R.drawable.img_default_capture);
				// The viewer gets a 1-based index, so tapping position 0 sends 1.
				intentShowBig.putExtra("init_show_img_index", position + 1);
				startActivity(intentShowBig);
			}

		}

	};

	/*************************************** 点击多图控件监听结束 *******************/
	private Handler mGetRedHandler;

	public PreviewRedFragment(Handler mRedHandler) {
		this.mGetRedHandler = mRedHandler;
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated against the container for layout parameters but not attached to it.
		View view = inflater.inflate(R.layout.activity_preview_red, container, false);
		TextView navBack = (TextView) view.findViewById(R.id.nav_img_back);
		navBack.setOnClickListener(this);
		TextView navCenter = (TextView) view.findViewById(R.id.nav_txt_title);
		navCenter.setText("预览");

		tvName = (TextView) view.findViewById(R.id.tv_name);
		tvTitle = (TextView) view.findViewById(R.id.tv_red_title);
		tvtime = (TextView) view.findViewById(R.id.tv_red_time);
		tvContent = (CustomTextView) view.findViewById(R.id.tv_red_content);

		ivLogoHead = (ImageView) view.findViewById(R.id.iv_head_logo);
		anvpPics = (AutoNewsViewPager) view.findViewById(R.id.anvp_pictures);

		ivComV = (ImageView) view.findViewById(R.id.iv_company_v);
		tvEffectiveDate = (TextView) view.findViewById(R.id.tv_effective_date);
		mImagelLoader = new ImageLoader(getActivity());

		/*********************************** 设置多图控件监听 start ********************************/
		anvpPics.setPagerItemClickListener(mPagerItemListener);
		/*********************************** 设置多图控件结束 end ********************************/
		return view;
	}

	@Override
	protected void initData() {
		// With no detail set, every view keeps its layout defaults.
		if (null != redDetail) {
			if (!StringUtil.isStringEmpty(redDetail.getImgUrl())) {
				// The default head image serves as the placeholder, and it is also set directly
				// when there is no URL.
				mImagelLoader.DisplayImage(redDetail.getImgUrl(), ivLogoHead,
						R.drawable.img_default_head);
			}

			else {
				ivLogoHead.setImageResource(R.drawable.img_default_head);
			}
			// An envelope without pictures hides the pager entirely.
			if (null != redDetail.getNewsList() && 0 != redDetail.getNewsList().size()) {
				anvpPics.initPagerAdapter(redDetail.getNewsList());
			} else {
				anvpPics.setVisibility(View.GONE);
			}

			if (redDetail.isCompanyV()) {

				ivComV.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE, so the badge's space stays in the layout.
				ivComV.setVisibility(View.INVISIBLE);
			}
			WindowManager windowManager = (WindowManager) getActivity().getSystemService(
					getActivity().WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(dm);
			// The pager is the screen width minus 30dp, at a 4:3 ratio. For example, on a 1080 px
			// screen where 30dp converts to 90 px, it is 990 wide and 990 * 3 / 4 = 742 high after
			// integer division.
			int anvpPicsWidth = dm.widthPixels - DensityUtil.dip2px(getActivity(), 30);
			int anvpPicsHeight = (anvpPicsWidth * 3) / 4;
			anvpPics.getLayoutParams().width = anvpPicsWidth;
			anvpPics.getLayoutParams().height = anvpPicsHeight;
			// The rolling started here is stopped in onDestroyView.
			anvpPics.startAutoRolling(); // 开始自动滚动

			tvName.setText(redDetail.getName());
			tvTitle.setText(redDetail.getTitle());

			// Shows today's date in yyyy-MM-dd form at preview time, not a date taken from the
			// RedDetail.
			String time = "";
			Date date = new Date(System.currentTimeMillis()); // 获取当前时间
			if (null != date) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
						java.util.Locale.getDefault());

				time = formatter.format(date);
			}
			tvtime.setText(time);
			tvContent.setText(redDetail.getContent());

			// Only type "6" shows a validity period; for other types tvEffectiveDate keeps its
			// layout visibility.
			if ("6".equals(redDetail.getHb_type())) {
				tvEffectiveDate.setText("有效期：" + redDetail.getStart_time() + " -- "
						+ redDetail.getEnd_time());
				tvEffectiveDate.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setData(RedDetail redDetailInfo) {
		this.redDetail = redDetailInfo;
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		// No background work; the preview shows only what setData handed in.
		return null;
	}

	@Override
	public void refresh(int messageId, Object params) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;

		default:
			break;
		}
	}

	private void back() {
		mGetRedHandler.sendEmptyMessage(0);
	}

	@Override
	public void onDestroyView() {
		// Stops the rolling started in initData before the view is torn down.
		anvpPics.endAutoRolling();
		super.onDestroyView();
	}

}
