/*
 * Previews a forwarded red envelope from a RedDetail passed in the intent, with no network load.
 * initView finds the views and builds the image options. initData then fills the head image,
 * picture pager, verified badge, texts, per-click price and remaining forward count from the
 * extra. Tapping a pager picture opens a full-size viewer over every picture in the list.
 * onDestroy stops the pager's auto-rolling that initData started.
 */
package com.belrenix.redenvelope.activity.red;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.main.ShowBigImageActivity;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.component.CustomView.AutoNewsViewPager;
import com.belrenix.redenvelope.component.CustomView.CustomTextView;
import com.belrenix.redenvelope.entity.News;
import com.belrenix.redenvelope.entity.RedDetail;
import com.belrenix.redenvelope.util.DensityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 【预览转发】
 */
public class PreviewForwardRedActivity extends BaseActivity implements View.OnClickListener{

	private ImageView ivLogoHead;
	
	private TextView tvName;
	
	private ImageView ivComV;
	
	private TextView tvTitle;
	
	private TextView tvtime;
	
	private AutoNewsViewPager anvpPics;
	
	private CustomTextView tvContent;
	
	private LinearLayout llRepeat;
	
	private TextView tvPrice;
	
	private TextView tvNum;
	
	/**
	 * Stays null when the intent has no "preview_red_detail_info" extra, and in that case initData
	 * fills nothing.
	 */
	private RedDetail redDetail = null;
	private DisplayImageOptions options;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_get_forward_red_envelop_detail);
		TextView navBack = (TextView) findViewById(R.id.nav_img_back);
		navBack.setOnClickListener(this);
		RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
		rlBack.setOnClickListener(this);
		TextView navTitle = (TextView) findViewById(R.id.nav_txt_title);
		navTitle.setText("预览");
		
		tvPrice = (TextView) findViewById(R.id.tv_price);
		tvNum = (TextView) findViewById(R.id.tv_rest_num);
		llRepeat = (LinearLayout) findViewById(R.id.ll_repeat);
		tvTitle = (TextView) findViewById(R.id.tv_red_title);
		ivLogoHead = (ImageView) findViewById(R.id.iv_head_logo);
		tvName = (TextView) findViewById(R.id.tv_name);
		ivComV = (ImageView) findViewById(R.id.iv_company_v);
		tvtime = (TextView) findViewById(R.id.tv_red_time);
		anvpPics = (AutoNewsViewPager) findViewById(R.id.anvp_pictures);
		tvContent = (CustomTextView) findViewById(R.id.tv_red_content);
		//获取资讯内图片放大
		anvpPics.setPagerItemClickListener(mPagerItemListener);
		// Built once here and reused by the displayImage call in initData, so initView has to run
		// first. RGB_565 stores two bytes per pixel and has no alpha.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_default_capture) //设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.img_default_head)//设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.img_default_head)  //设置图片加载或解码过程中发生错误显示的图片              
				.cacheInMemory(true)//设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）                            
				.displayer(new RoundedBitmapDisplayer(20))//是否设置为圆角，弧度为多少
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		initEvent();
	}
	
	private void initEvent() {
	
	}
	
	@Override
	protected void initData() {
		Intent mIntent = getIntent();
		if(mIntent != null){
			redDetail = (RedDetail)mIntent.getSerializableExtra("preview_red_detail_info");
		}
		if(redDetail != null){
			
			// The loader chooses between the loading, empty-URI and failure placeholders
			// configured in options.
			ImageLoader.getInstance().displayImage(redDetail.getImgUrl(), ivLogoHead, options);
			
			// A null or empty news list hides the pager with GONE, so it takes up no space.
			if(redDetail.getNewsList() != null && redDetail.getNewsList().size() != 0){
				anvpPics.initPagerAdapter(redDetail.getNewsList());
			}else{
				anvpPics.setVisibility(View.GONE);
			}
			
			if(redDetail.isCompanyV()){
				ivComV.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE keeps the badge's space, so the surrounding layout does not shift when
				// the badge is absent.
				ivComV.setVisibility(View.INVISIBLE);
			}
			
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();   
			wm.getDefaultDisplay().getMetrics(dm);
			// The pager spans the screen width minus 30 dp and keeps a 4:3 shape. For example, if
			// dip2px returns 90 on a 1080-px screen, the width is 990 and the height is 990 * 3 /
			// 4 = 742 after integer division.
			int width = dm.widthPixels-DensityUtil.dip2px(this, 30.0f);
			int height = width * 3/4;
			anvpPics.getLayoutParams().width = width;
			anvpPics.getLayoutParams().height = height;
			// Rolling starts only when a RedDetail was found; onDestroy ends it.
			anvpPics.startAutoRolling();
			
			
			tvName.setText(redDetail.getName());
			tvTitle.setText(redDetail.getTitle());
			String time = "";
			// The preview shows today's date in yyyy-MM-dd form, not a date taken from the
			// RedDetail.
			Date date = new Date(System.currentTimeMillis());
			if(date != null){
				//格式化date
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				time = formatter.format(date);
			}
			tvtime.setText(time);
			tvContent.setText(redDetail.getContent());
			
			tvPrice.setText("每次点击收益："+redDetail.getPrice());
			tvNum.setText("剩余转发次数："+redDetail.getTotal_left_count());
		}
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
			// Null or empty lists return early, so the viewer is never opened with an empty array.
			if(itemInfoList == null || itemInfoList.size() == 0){
				return;
			}
			int length = itemInfoList.size();
			String[] imgArray = new String[length];
			for(int i = 0; i< length; i++){
				// Each page maps to its big-picture URL, keeping the array in page order.
				imgArray[i] = itemInfoList.get(i).getBigPictureUrl();
			}
			Intent intentShowBig = new Intent(PreviewForwardRedActivity.this,ShowBigImageActivity.class);
			intentShowBig.putExtra("img_url_array", imgArray);
			// The viewer receives a 1-based index, so tapping the first page sends 1.
			intentShowBig.putExtra("init_show_img_index", position + 1);
			intentShowBig.putExtra("default_res_id", R.drawable.img_default_capture);
			startActivity(intentShowBig);
		}
	};
	
	@Override
	protected void onDestroy() {
		// Ends the rolling started by startAutoRolling in initData before the superclass teardown.
		anvpPics.endAutoRolling();
		super.onDestroy();
	}
}
