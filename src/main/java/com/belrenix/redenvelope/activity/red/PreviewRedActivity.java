/*
 * Previews a red envelope from a RedDetail passed in the intent. It shows the logo, pictures,
 * verified badge, name, title, today's date and content. Nothing is fetched: loadData returns null
 * and refresh ignores its input. The picture pager auto-rolls from initData until onDestroy, and
 * tapping a picture opens the full-size viewer over all the pictures.
 */
package com.belrenix.redenvelope.activity.red;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.main.ShowBigImageActivity;
import com.belrenix.redenvelope.base.BaseActivity;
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

/**
 * 【预览红包】
 */
public class PreviewRedActivity extends BaseActivity implements View.OnClickListener{

	private ImageView ivLogoHead;
	
	/**
	 * This is the loader from com.belrenix.redenvelope.loadimage, not the Universal Image Loader
	 * used by the forward preview.
	 */
	private ImageLoader mImagelLoader = null;
	
	private TextView tvName;
	
	private ImageView ivComV;
	
	private TextView tvTitle;
	
	private TextView tvtime;
	
	private AutoNewsViewPager anvpPics;
	
	private CustomTextView tvContent;
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_preview_red);
		TextView navBack = (TextView) findViewById(R.id.nav_img_back);
		navBack.setOnClickListener(this);
		RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
		rlBack.setOnClickListener(this);
		TextView navTitle = (TextView) findViewById(R.id.nav_txt_title);
		navTitle.setText("预览");
		tvName = (TextView) findViewById(R.id.tv_name);
		tvTitle = (TextView) findViewById(R.id.tv_red_title);
		tvtime = (TextView) findViewById(R.id.tv_red_time);
		tvContent = (CustomTextView) findViewById(R.id.tv_red_content);
		ivLogoHead = (ImageView) findViewById(R.id.iv_head_logo);
		anvpPics = (AutoNewsViewPager) findViewById(R.id.anvp_pictures);
		ivComV = (ImageView) findViewById(R.id.iv_company_v);
		// Created in initView because initData uses it to draw the logo, so initView must run
		// first.
		mImagelLoader = new ImageLoader(PreviewRedActivity.this);
		//获取资讯内图片放大
		anvpPics.setPagerItemClickListener(mPagerItemListener);
	}
	
	@Override
	protected void initData() {
		Intent mIntent = getIntent();
		// Kept local, so the RedDetail is used only inside this method.
		RedDetail redDetail = null;
		if(mIntent != null){
			redDetail = (RedDetail)mIntent.getSerializableExtra("preview_red_detail_info");
		}
		if(redDetail != null){
			
			// An empty URL skips the loader and sets the default head directly; a non-empty URL
			// passes the same default resource to DisplayImage.
			if(!StringUtil.isStringEmpty(redDetail.getImgUrl())){
				mImagelLoader.DisplayImage(redDetail.getImgUrl(),ivLogoHead,R.drawable.img_default_head);
			}else{
				ivLogoHead.setImageResource(R.drawable.img_default_head);
			}
			
			// Without news the pager is hidden with GONE and takes up no space.
			if(redDetail.getNewsList() != null && redDetail.getNewsList().size() != 0){
				anvpPics.initPagerAdapter(redDetail.getNewsList());
			}else{
				anvpPics.setVisibility(View.GONE);
			}
			
			if(redDetail.isCompanyV()){
				ivComV.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE keeps the badge's space so the layout does not shift.
				ivComV.setVisibility(View.INVISIBLE);
			}
			
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();   
			wm.getDefaultDisplay().getMetrics(dm);
			// Screen width less 30 dp, with the height three quarters of that after integer
			// division; a width of 990 px gives 742.
			int width = dm.widthPixels-DensityUtil.dip2px(this, 30.0f);
			int height = width * 3/4;
			anvpPics.getLayoutParams().width = width;
			anvpPics.getLayoutParams().height = height;
			anvpPics.startAutoRolling();
			
			tvName.setText(redDetail.getName());
			tvTitle.setText(redDetail.getTitle());
			String time = "";
			// Always today's date formatted as yyyy-MM-dd, not a value from the RedDetail.
			Date date = new Date(System.currentTimeMillis());
			if(date != null){
				//格式化date
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				time = formatter.format(date);
			}
			tvtime.setText(time);
			tvContent.setText(redDetail.getContent());
			
		}
	}
	
	@Override
	protected Object loadData(int messageId, Object params) {
		// No background work is needed, because every shown value comes from the intent extra.
		return null;
	}

	@Override
	public void refresh(int messageId, Object params) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
		case R.id.rl_nav_img_back:
			back();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 分页图片点击监听
	 */
	private AutoNewsViewPager.OnPagerItemClickListener mPagerItemListener = new AutoNewsViewPager.OnPagerItemClickListener() {
		@Override
		public void onItemClick(int position,List<News> itemInfoList) {
			if(itemInfoList == null || itemInfoList.size() == 0){
				return;
			}
			int length = itemInfoList.size();
			String[] imgArray = new String[length];
			for(int i = 0; i< length; i++){
				// Big-picture URLs are collected in page order, so the index sent below lines up
				// with the array.
				imgArray[i] = itemInfoList.get(i).getBigPictureUrl();
			}
			Intent intentShowBig = new Intent(PreviewRedActivity.this,ShowBigImageActivity.class);
			intentShowBig.putExtra("img_url_array", imgArray);
			// The 1-based index means tapping the second page sends 2.
			intentShowBig.putExtra("init_show_img_index", position + 1);
			intentShowBig.putExtra("default_res_id", R.drawable.img_default_capture);
			startActivity(intentShowBig);
		}
	};
	
	@Override
	protected void onDestroy() {
		// Stops the rolling started in initData before the superclass teardown runs.
		anvpPics.endAutoRolling();
		super.onDestroy();
	}
}
