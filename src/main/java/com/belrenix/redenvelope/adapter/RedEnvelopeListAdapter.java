/*
 * Feeds a list of red-envelope rows and, when an ad list is present, puts a banner pager in the
 * first row. getCount, getItem and getView share one rule: the ad row exists only when adList is
 * non-empty and mType is not "0". In that case every item row moves down one position, so position
 * 3 maps to list index 2. setDataList and setAdList only swap references, so refreshing the list
 * is up to the caller. The pager is built once and cached in mViewTopAd, and closeViewPagerHandler
 * stops its rolling.
 */
package com.belrenix.redenvelope.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.main.CommonWebActivity;
import com.belrenix.redenvelope.component.CustomView.AutoNewsViewPager;
import com.belrenix.redenvelope.component.autoscrollviewpager.AutoScrollViewPager;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.News;
import com.belrenix.redenvelope.entity.RedDetail;
import com.belrenix.redenvelope.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows for RedDetail items, plus one ad pager row at position 0 whenever adList is non-empty and type is not "0";
 * every item row is then shifted down by one.
 */
public class RedEnvelopeListAdapter extends BaseAdapter {

	private List<RedDetail> list = new ArrayList<RedDetail>();

	private List<News> adList = new ArrayList<News>();

	private DisplayImageOptions options;

	private Context context;
	
	private AutoScrollViewPager mAutoScrollViewPager;
	
	/**
	 * Screen mode: "0" suppresses the ad row, and "-1", "3" and "5" select the icon rules in
	 * getView.
	 */
	private String mType;
	
	/**
	 * Filled only when a Context was given; getView then uses its density to size the pager.
	 */
	private DisplayMetrics dm;
	
	/**
	 * Built on the first ad row and kept for the adapter's lifetime, so position 0 always returns
	 * this same view.
	 */
	private AutoNewsViewPager mViewTopAd = null;
	
	private AutoNewsViewPager.OnPagerItemClickListener mPagerItemListener = new AutoNewsViewPager.OnPagerItemClickListener() {
		
		@Override
		public void onItemClick(int position, List<News> itemInfoList) {
			if (itemInfoList == null || itemInfoList.size() == 0) {
				
				return;
			}
			News info = itemInfoList.get(position);
			String title = "详情";
			// A banner without a target URL does nothing on tap; any other banner opens the shared
			// web screen with a fixed title.
			if (!StringUtil.isStringEmpty(info.getTargetURL())) {
				Intent intentWeb = new Intent(context, CommonWebActivity.class);
				intentWeb.putExtra("intent_bundle_key_common_web_view_url", info.getTargetURL());
				intentWeb.putExtra("intent_bundle_key_common_web_view_title", title);
				context.startActivity(intentWeb);
			}

		}
		
	};

	public RedEnvelopeListAdapter(Context context, String type) {
		this.context = context;
		mType = type;
		if (context != null) {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			dm = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(dm);
		}
		// Shared by every cover image: placeholders while loading, for empty URLs and on failure,
		// memory and disk caching, and RGB_565 bitmaps at 2 bytes per pixel instead of ARGB_8888's
		// 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_default_capture)
				.showImageForEmptyUri(R.drawable.img_default_unlink)
				.showImageOnFail(R.drawable.img_default_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setDataList(List<RedDetail> list) {
		this.list = list;
	}
	
	public void setAdList(List<News> adList) {
		this.adList = adList;
	}

	@Override
	public int getCount() {
		int count = 0;
		// With no ad row the count is the item count alone; otherwise position 0 adds one slot, so
		// 5 items and 3 ads give 6.
		if(adList == null || adList.size() == 0 || "0".equals(mType)){
			count = list.size();
		}else{
			if(list != null){
				count = list.size() + 1;
			}
		}
		
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Mirrors getCount's condition; position 0 returns the whole ad list rather than a
		// RedDetail, so callers must check the type before casting.
		if(adList != null && adList.size() != 0 && !"0".equals(mType)){
			if(position == 0){
				return adList;
			}
			
			return list.get(position - 1);
		}
		
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// first row shows the auto-rolling ad pager
		if (position == 0 && !mType.equals("0") && adList != null && adList.size() > 0) {
			// adList is read only here, so a later setAdList does not change the pages of an
			// already built pager.
			if (mViewTopAd == null) {
				mViewTopAd = new AutoNewsViewPager(context);
				mViewTopAd.setPagerItemClickListener(mPagerItemListener);
				if (dm != null) {
					// Converts 120dp to pixels, e.g. density 2.0 gives 240 px; without metrics the
					// pager keeps its own layout params.
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (120.0F * dm.density));
					mViewTopAd.setLayoutParams(params);
				}
				mViewTopAd.initPagerAdapter(adList);
				mViewTopAd.setTouchIntercept(true);
				mViewTopAd.startAutoRolling();
			}
			return mViewTopAd;
		}if(convertView == null || !(convertView.getTag() instanceof Holder)){
			convertView = View.inflate(context, R.layout.adapter_red_list_item,
					null);
			Holder holder = new Holder();
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvAuthor = (TextView) convertView.findViewById(R.id.tv_author);
			holder.tvtime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.ivRange = (ImageView) convertView.findViewById(R.id.iv_range);
			holder.tv_near_range = (TextView) convertView.findViewById(R.id.tv_range);
			holder.tvReply = (TextView) convertView.findViewById(R.id.tv_reply);
			holder.redLogo = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.ivQuanIcon = (ImageView) convertView.findViewById(R.id.iv_quan_icon);
			convertView.setTag(holder);
		}
		
		// Bounds guard for the shifted index; with the ad row, positions 1..size map to list
		// indexes 0..size-1.
		if(list.size() > position - 1)
		{
			// getItem applies the ad-row offset, so this picks the right item in both layouts.
			RedDetail item = (RedDetail) getItem(position);
			
			Holder holder = (Holder) convertView.getTag();
			// Reset first so a recycled row does not keep the coupon badge; only the type "6"
			// branches turn it back on.
			holder.ivQuanIcon.setVisibility(View.GONE);
			// Mode "-1" picks the icon from each item's own type, while modes "3" and "5" use one
			// icon for every row.
			if ("-1".equals(mType)) {
				if ("4".equals(item.getType())) {
					holder.ivRange.setImageResource(R.drawable.img_icon_link);
					holder.ivQuanIcon.setVisibility(View.GONE);
				} else if ("3".equals(item.getType())) {
					holder.ivRange.setImageResource(R.drawable.img_icon_range);
					holder.ivQuanIcon.setVisibility(View.GONE);
				} else if ("6".equals(item.getType())) {
					holder.ivRange.setImageResource(R.drawable.img_icon_juan);
					holder.ivQuanIcon.setVisibility(View.VISIBLE);
				} else if ("9".equals(item.getType()) || "10".equals(item.getType())) {
					holder.ivRange.setImageResource(R.drawable.img_icon_luck);
					holder.ivQuanIcon.setVisibility(View.GONE);
				} else {
					holder.ivRange.setImageResource(R.drawable.img_icon_type);
					holder.ivQuanIcon.setVisibility(View.GONE);
				}
			} else if("3".equals(mType)){
				holder.ivRange.setImageResource(R.drawable.img_icon_range);
			} else if("5".equals(mType)){
				holder.ivRange.setImageResource(R.drawable.img_icon_repeat);
			} else {
				if("3".equals(item.getType())){
					holder.ivRange.setImageResource(R.drawable.img_icon_range);
				}else if("5".equals(item.getType())){
					holder.ivRange.setImageResource(R.drawable.img_icon_repeat);
				}else if("6".equals(item.getType())){
					holder.ivRange.setImageResource(R.drawable.img_icon_juan);
					holder.ivQuanIcon.setVisibility(View.VISIBLE);
				}else if("8".equals(item.getType())){
					holder.ivRange.setImageResource(R.drawable.img_icon_link);
					holder.ivQuanIcon.setVisibility(View.GONE);
				}
				else if("7".equals(item.getType())){
					holder.ivRange.setImageResource(R.drawable.img_icon_type);
					holder.ivQuanIcon.setVisibility(View.GONE);
				}
				else{
					// These fallback types also overwrite the item's description with its type
					// title, changing the RedDetail that the range text below reads.
					if("4".equals(item.getType())){
						holder.ivRange.setImageResource(R.drawable.img_icon_link);
					}else{
						holder.ivRange.setImageResource(R.drawable.img_icon_type);
					}
					item.setDescription(item.getType_title());
				}
			}
			
			String strMoney = item.getPrice();
			// Only prices of 500 or more are shown: "520" becomes "￥520" and "12.5" becomes empty.
			// A price that fails to parse is shown unchanged.
			try {
				if(Double.parseDouble(strMoney) >= 500){
					strMoney = "￥" + strMoney;
				}else{
					strMoney = "";
				}
			} catch (Exception e) {}
			
			holder.tvPrice.setText(strMoney);
			holder.tvTitle.setText(item.getTitle());
			holder.tvAuthor.setText("来自：" + item.getNick_name());
			holder.tvReply.setText(item.getComment_count());
			holder.tv_near_range.setText(item.getDescription());
			// With no time, a recycled row keeps its previous time text.
			if (!StringUtil.isStringEmpty(item.getTime())) {
				SimpleDateFormat formatter = new SimpleDateFormat("MM-dd",
						Locale.getDefault());
				Date nowDate = new Date(System.currentTimeMillis());
				Date curDate = new Date(item.getTime());
				String strNowDate = formatter.format(nowDate);
				String strDate = formatter.format(curDate);
				// Only month and day are compared, so an item from today's month-day shows hours
				// and minutes instead of the date.
				if (strNowDate.equals(strDate)) {
					formatter = new SimpleDateFormat("HH:mm",
							Locale.getDefault());
					strDate = formatter.format(curDate);
				}
				holder.tvtime.setText(strDate);
			}
			// Unfinished envelopes are greyed out; finished ones get a red price and a black
			// title.
			if(!item.isFinish()){
				holder.tvPrice.setTextColor(context.getResources().getColor(R.color.text_gray));
				holder.tvTitle.setTextColor(context.getResources().getColor(R.color.text_gray));
			}else{
				holder.tvPrice.setTextColor(context.getResources().getColor(R.color.global_red));
				holder.tvTitle.setTextColor(context.getResources().getColor(R.color.text_black));
			}
			// A cover path containing "http" is used as is; any other path is prefixed with the
			// host URL.
			ImageLoader.getInstance().displayImage(
					item.getCover_img_url().contains("http") ? item
							.getCover_img_url() : Constants.HOST_URL
							+ item.getCover_img_url(), holder.redLogo,
					options);
		}
		return convertView;
	}

	/**
	 * Stops the banner's auto-rolling. The pager stays cached, and getView restarts rolling only
	 * when it builds a new pager.
	 */
	public void closeViewPagerHandler() {
		if (mViewTopAd != null) {
			mViewTopAd.endAutoRolling();
		}
		
	}

	/**
	 * View lookups cached on each inflated row so findViewById runs once per row.
	 */
	static class Holder {
		private TextView tvPrice;
		private TextView tvTitle;
		private TextView tvAuthor;
		private TextView tvtime;
		private ImageView ivRange;
		private TextView tv_near_range;
		private TextView tvReply;
		private ImageView redLogo;
		private ImageView ivQuanIcon;

	}
}
