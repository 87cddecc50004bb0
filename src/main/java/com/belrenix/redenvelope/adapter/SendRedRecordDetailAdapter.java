/*
 * Feeds a list view whose first row, when a RedDetail is present, is one cached header with the
 * envelope's details, and whose other rows show either comments or receive records. Which list is
 * shown depends on mCurrentCheckedType: 0 selects comments, any other value selects records.
 * getCount, getItem and getView all shift positions by one when redDetail is non-null, so the
 * header sits at position 0. The header's radio group writes mCurrentCheckedType and reports the
 * choice through ISendRedRecordDetailList, but never calls notifyDataSetChanged itself. Avatar
 * long presses post a message to the supplied Handler, avatar taps open a profile, and
 * closeViewPagerHandler stops the header's picture carousel.
 */
package com.belrenix.redenvelope.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.ad.NewRedPayActivity;
import com.belrenix.redenvelope.activity.main.CommonWebActivity;
import com.belrenix.redenvelope.activity.usercenter.UserPublicInfoActivity;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.component.CustomView.AutoNewsViewPager;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.BaseEntity;
import com.belrenix.redenvelope.entity.Comment;
import com.belrenix.redenvelope.entity.News;
import com.belrenix.redenvelope.entity.RedDetail;
import com.belrenix.redenvelope.loadimage.ImageLoader;
import com.belrenix.redenvelope.preference.Preferences;
import com.belrenix.redenvelope.util.DensityUtil;
import com.belrenix.redenvelope.util.HtmlUtil;
import com.belrenix.redenvelope.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SendRedRecordDetailAdapter extends BaseAdapter {
	private RedDetail redDetail;
	/**
	 * Receive records, shown when mCurrentCheckedType is non-zero; must be non-null, because
	 * getCount reads its size unconditionally in that mode.
	 */
	private List<BaseEntity> getRecordList;
	/**
	 * Comments, shown when mCurrentCheckedType is 0; must be non-null for the same reason.
	 */
	private List<Comment> commentList;
	private Context context;
	private ImageLoader mImagelLoader = null;
	/**
	 * The single header view. It is inflated on the first position-0 call and returned for every
	 * later one, ignoring the recycled view passed in.
	 */
	private View mViewTopDetail = null;
	private DetailOnClickListener mClickListener = new DetailOnClickListener();
	/**
	 * Carousel size in pixels, computed once in the constructor and applied when the header is
	 * first built.
	 */
	private int anvpPicsWidth = 0;
	private int anvpPicsHeight = 0;

	/**
	 * 0 means the comment list and any other value the record list. The constructor sets it, and
	 * the header radio group rewrites it.
	 */
	private int mCurrentCheckedType = 0;

	private HeadLogoOnClickListener mHeadClickListener = new HeadLogoOnClickListener();
	/**
	 * Kept as a field so closeViewPagerHandler can reach the carousel; it stays null until the
	 * header has been built.
	 */
	private HolderTop holderTop;
	private ISendRedRecordDetailList mListener = null;

	/**
	 * Receives what = 1 messages whose obj is "id@name" when an avatar is long-pressed; it must be
	 * non-null by the time that happens.
	 */
	private Handler mHandler;
	
	/**
	 * Suffix appended to the header counts. It is set only during the first header build, so for
	 * the "券" type it keeps its empty value.
	 */
	private String unit = "";

	public SendRedRecordDetailAdapter(Context context, RedDetail red,
			List<BaseEntity> record, List<Comment> comment, int type,
			Handler handler) {
		this.redDetail = red;
		this.getRecordList = record;
		this.commentList = comment;
		this.context = context;
		mImagelLoader = new ImageLoader(context);
		mCurrentCheckedType = type;
		this.mHandler = handler;

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// Example: a 1080 px wide screen at density 3 gives 1080 - 90 = 990 px wide, and 990 * 3 /
		// 4 = 742 px high after integer division.
		anvpPicsWidth = dm.widthPixels - DensityUtil.dip2px(context, 30);
		anvpPicsHeight = (anvpPicsWidth) * 3 / 4;
	}

	public void setListener(ISendRedRecordDetailList listener) {
		this.mListener = listener;
	}

	/**
	 * Swaps the data references only. The cached header is not rebuilt, so its one-time setup
	 * (count titles, unit, avatar, pictures, initial tab) keeps the values from the first
	 * RedDetail; the host must refresh the list itself.
	 */
	public void setDataList(RedDetail red, List<BaseEntity> record,
			List<Comment> comment) {
		this.redDetail = red;
		this.getRecordList = record;
		this.commentList = comment;
	}

	@Override
	public int getCount() {
		// Adds one row for the header when redDetail exists; for example, 5 comments plus a header
		// gives 6.
		if (mCurrentCheckedType == 0) {
			if (redDetail == null) {
				return commentList.size();
			} else {
				return commentList.size() + 1;
			}
		} else {
			if (redDetail == null) {
				return getRecordList.size();
			} else {
				return getRecordList.size() + 1;
			}
		}
	}

	@Override
	public Object getItem(int position) {
		// Mirrors getCount's offset: position 0 returns the header's RedDetail, and position n
		// returns list item n - 1.
		if(mCurrentCheckedType == 0){
			if (redDetail == null) {
				return  commentList.get(position);
			}else{
				if(position == 0){
					return redDetail;
				}else{
					return commentList.get(position - 1);
				}
			}
		}else{
			if (redDetail == null) {
				return getRecordList.get(position);
			}else{
				if(position == 0){
					return redDetail;
				}else{
					return getRecordList.get(position - 1);
				}
			}
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		HolderComment holderComment = null;
		HolderGetReocrd holderGetReocrd = null;
		// Subtracted from the position to index the active list, so list item 0 sits under the
		// header.
		final int offset = redDetail == null ? 0 : 1;
		// Position 0 is the header when redDetail is non-null, and it is one view built once and cached in
		// mViewTopDetail. The setup inside this branch (labels, unit, listeners, avatar, pictures,
		// initial tab) runs only on that first build. Later calls and setDataList only refresh the
		// text, status and counts below.
		if (position == 0 && redDetail != null) {
			if (mViewTopDetail == null) {
				holderTop = new HolderTop();
				mViewTopDetail = LayoutInflater
						.from(context)
						.inflate(
								R.layout.adapter_send_red_record_detail_top_item_view,
								null);
				holderTop.tvName = (TextView) mViewTopDetail
						.findViewById(R.id.tv_name);
				holderTop.tvTitle = (TextView) mViewTopDetail
						.findViewById(R.id.tv_red_title);
				holderTop.tvtime = (TextView) mViewTopDetail
						.findViewById(R.id.tv_red_time);
				holderTop.tvContent = (WebView) mViewTopDetail
						.findViewById(R.id.tv_red_content);
				holderTop.btnAddRed = (Button) mViewTopDetail
						.findViewById(R.id.btn_add_red);
				holderTop.btnPayRed = (Button) mViewTopDetail
						.findViewById(R.id.btn_pay_red);
				holderTop.ivLogoHead = (ImageView) mViewTopDetail
						.findViewById(R.id.iv_head_logo);
				holderTop.anvpPics = (AutoNewsViewPager) mViewTopDetail
						.findViewById(R.id.anvp_pictures);
				holderTop.tvNoPayStatus = (RelativeLayout) mViewTopDetail
						.findViewById(R.id.ll_no_pay_status);
				holderTop.tvType = (TextView) mViewTopDetail
						.findViewById(R.id.tv_type);
				holderTop.tvRange = (TextView) mViewTopDetail
						.findViewById(R.id.tv_range);
				holderTop.tvTotalMoney = (TextView) mViewTopDetail
						.findViewById(R.id.tv_total_money);
				holderTop.tvTotalNum = (TextView) mViewTopDetail
						.findViewById(R.id.tv_total_num);
				holderTop.tvTotalNumTitle = (TextView) mViewTopDetail
						.findViewById(R.id.tv_total_num_title);
				holderTop.tvReceiveNum = (TextView) mViewTopDetail
						.findViewById(R.id.tv_receive_num);
				holderTop.tvReceiveNumTitle = (TextView) mViewTopDetail
						.findViewById(R.id.tv_receive_num_title);
				holderTop.tvNoReceiveNum = (TextView) mViewTopDetail
						.findViewById(R.id.tv_not_receive_num);
				holderTop.tvNoReceiveNumTitle = (TextView) mViewTopDetail
						.findViewById(R.id.tv_not_receive_num_title);
				holderTop.llReceive = (LinearLayout) mViewTopDetail
						.findViewById(R.id.ll_receive_num);
				holderTop.llNoReceive = (LinearLayout) mViewTopDetail
						.findViewById(R.id.ll_not_receive_num);
				holderTop.llAddRed = (LinearLayout) mViewTopDetail
						.findViewById(R.id.ll_add_red);
				holderTop.llPayRed = (LinearLayout) mViewTopDetail
						.findViewById(R.id.ll_pay_red);
				holderTop.ivComV = (ImageView) mViewTopDetail
						.findViewById(R.id.iv_company_v);
				holderTop.rg_record_type = (RadioGroup) mViewTopDetail
						.findViewById(R.id.rg_record_type);
				holderTop.rb_comment_record = (RadioButton) mViewTopDetail
						.findViewById(R.id.rb_comment_record);
				holderTop.rb_get_red_record = (RadioButton) mViewTopDetail
						.findViewById(R.id.rb_get_red_record);
				holderTop.v_divider_raido_group = mViewTopDetail
						.findViewById(R.id.v_divider_raido_group);
				holderTop.tvPayStatusTxt = (TextView) mViewTopDetail
						.findViewById(R.id.tv_pay_status_txt);
				holderTop.llStatistics = (LinearLayout) mViewTopDetail
						.findViewById(R.id.ll_statistics);

				// On ACTION_DOWN the touch listeners flip both buttons by hand, then return false
				// so the normal click handling still runs.
				holderTop.rb_comment_record
						.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									holderTop.rb_comment_record.setChecked(true);
									holderTop.rb_get_red_record
											.setChecked(false);
								}
								return false;
							}
						});

				holderTop.rb_get_red_record
						.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									holderTop.rb_get_red_record.setChecked(true);
									holderTop.rb_comment_record
											.setChecked(false);
								}
								return false;
							}
						});
				
				// The type title chooses the labels. "转发" renames the three count titles and uses
				// unit "次", "券" reveals the statistics link and leaves the unit empty, and every
				// other title uses "个".
				if("转发".equals(redDetail.getType_title())){
					holderTop.tvTotalNumTitle.setText("总点击次数：");
					holderTop.tvNoReceiveNumTitle.setText("剩余点击次数：");
					holderTop.tvReceiveNumTitle.setText("有效点击次数：");
					unit = "次";
				}else if("券".equals(redDetail.getType_title())){
					holderTop.llStatistics.setVisibility(View.VISIBLE);
					holderTop.llStatistics.setOnClickListener(mClickListener);
				}else{
					unit = "个";
				}
				
				// The initial tab is checked before the change listener is attached, so building
				// the header does not report a type change back to mListener.
				if (mCurrentCheckedType == 0) {
					holderTop.rg_record_type
							.check(R.id.rb_comment_record);
				} else {
					holderTop.rg_record_type
							.check(R.id.rb_get_red_record);
				}
				
				holderTop.rg_record_type
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								switch (checkedId) {
								case R.id.rb_comment_record:
									mCurrentCheckedType = 0;
									if (mListener != null) {
										mListener.checkRecordType(0);
									}
									break;

								case R.id.rb_get_red_record:
									mCurrentCheckedType = 1;
									if (mListener != null) {
										mListener.checkRecordType(1);
									}
									break;
								}
							}
						});

				if (!StringUtil.isStringEmpty(redDetail.getImgUrl())) {
					mImagelLoader.DisplayImage(redDetail.getImgUrl(),
							holderTop.ivLogoHead, R.drawable.img_default_head);
				} else {
					holderTop.ivLogoHead
							.setImageResource(R.drawable.img_default_head);
				}
				holderTop.ivLogoHead
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								Message msg = new Message();
								msg.what = 1;
								// The message text is the user id, "@", then the name; for
								// example, id 42 and name Ann give "42@Ann". redDetail is read at
								// press time, so it reflects the latest setDataList.
								msg.obj = redDetail.getUserId() + "@"
										+ redDetail.getName();
								mHandler.sendMessage(msg);
								return true;
							}
						});

				// The carousel is hidden only when there are no news items and no cover image.
				// Otherwise the cover, if any, is inserted at index 0 of the list handed to the
				// pager.
				if ((redDetail.getNewsList() == null || redDetail.getNewsList()
						.size() == 0)
						&& TextUtils.isEmpty(redDetail.getCover_img_url())) {
					holderTop.anvpPics.setVisibility(View.GONE);
				} else {
					List<News> newsList = redDetail.getNewsList();
					if (newsList == null) {
						newsList = new ArrayList<News>();
					}

					if (!TextUtils.isEmpty(redDetail.getCover_img_url())) {
						News news = new News();
						news.setBigPictureUrl(redDetail.getCover_img_url());
						news.setSmallPictureUrl(redDetail.getCover_img_url());
						newsList.add(0, news);
					}
					holderTop.anvpPics.initPagerAdapter(newsList);
				}
				if(redDetail.isCompanyV()){
					holderTop.ivComV.setVisibility(View.VISIBLE);
				} else{
					holderTop.ivComV.setVisibility(View.INVISIBLE);
				}

				// The size and auto-rolling are applied even when the carousel was hidden above.
				holderTop.anvpPics.getLayoutParams().width = anvpPicsWidth;
				holderTop.anvpPics.getLayoutParams().height = anvpPicsHeight;
				holderTop.anvpPics.startAutoRolling();

				mViewTopDetail.setTag(holderTop);
			} else {
				holderTop = (HolderTop) mViewTopDetail.getTag();
			}
			// Runs on every header bind, so text, status and counts follow the current redDetail.
			if (redDetail != null) {
				holderTop.tvName.setText(redDetail.getName());
				holderTop.tvTitle.setText(redDetail.getTitle());
				String time = redDetail.getTime();
				// getTime must be non-null. Unlike the comment rows, a string that Date cannot
				// parse is not caught here.
				if (!time.equals("")) {
					Date strDate = new Date(time);
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd", Locale.getDefault());
					time = formatter.format(strDate);
				}
				holderTop.tvtime.setText(time);

				String mContent = redDetail.getContent();

				holderTop.tvContent.setVerticalScrollBarEnabled(false);
				WebSettings set = holderTop.tvContent.getSettings();
				set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				// The content is wrapped by HtmlUtil.getHtml and loaded with an empty base URL as
				// UTF-8 HTML.
				holderTop.tvContent.loadDataWithBaseURL("", HtmlUtil.getHtml(mContent),
						"text/html", "utf-8", "");

				// Rebinding on every header pass keeps the add, pay and statistics clicks pointed
				// at the current RedDetail.
				mClickListener.setRedDetail(redDetail);
				holderTop.btnAddRed.setOnClickListener(mClickListener);
				holderTop.btnPayRed.setOnClickListener(mClickListener);

				// getStatusCode must be non-null. "1" shows the pay area and hides counts, add
				// button and tabs; "2", "4" and "5" show only a status text; any other code shows
				// counts, the add button and the tabs.
				String statusCode = redDetail.getStatusCode();
				if (statusCode.equals("1")) {
					holderTop.tvNoPayStatus.setVisibility(View.VISIBLE);
					holderTop.llReceive.setVisibility(View.GONE);
					holderTop.llNoReceive.setVisibility(View.GONE);
					holderTop.llAddRed.setVisibility(View.GONE);
					holderTop.llPayRed.setVisibility(View.VISIBLE);
					holderTop.rg_record_type.setVisibility(View.GONE);
					holderTop.v_divider_raido_group.setVisibility(View.GONE);
				} else if (statusCode.equals("2") || statusCode.equals("4")
						|| statusCode.equals("5")) {
					holderTop.tvNoPayStatus.setVisibility(View.VISIBLE);
					if (statusCode.equals("2")) {
						holderTop.tvPayStatusTxt.setText("审核中");
					} else if (statusCode.equals("4")) {
						holderTop.tvPayStatusTxt.setText("审核未通过");
					} else if (statusCode.equals("5")) {
						holderTop.tvPayStatusTxt.setText("已冻结");
					}
					holderTop.llReceive.setVisibility(View.GONE);
					holderTop.llNoReceive.setVisibility(View.GONE);
					holderTop.llAddRed.setVisibility(View.GONE);
					holderTop.llPayRed.setVisibility(View.GONE);
					holderTop.rg_record_type.setVisibility(View.GONE);
					holderTop.v_divider_raido_group.setVisibility(View.GONE);
				} else {
					holderTop.tvNoPayStatus.setVisibility(View.GONE);
					holderTop.llReceive.setVisibility(View.VISIBLE);
					holderTop.llNoReceive.setVisibility(View.VISIBLE);
					holderTop.llAddRed.setVisibility(View.VISIBLE);
					holderTop.llPayRed.setVisibility(View.GONE);
					holderTop.rg_record_type.setVisibility(View.VISIBLE);
					holderTop.v_divider_raido_group.setVisibility(View.VISIBLE);
				}
				holderTop.tvTotalMoney.setText("￥" + redDetail.getPrice() + "元");
				holderTop.tvTotalNum.setText(redDetail.getTotalNum() + unit);
				holderTop.tvReceiveNum.setText(redDetail.getReceiveNum() + unit);
				// Remaining count is total minus received; for example, 10 total and 3 received
				// shows "7" plus the unit.
				long noReceiveNum = redDetail.getTotalNum()
						- redDetail.getReceiveNum();
				holderTop.tvNoReceiveNum.setText(noReceiveNum + unit);
				holderTop.tvType.setText(redDetail.getType_title());
				holderTop.tvRange.setText(redDetail.getRange());
			}
			view = mViewTopDetail;
		} else {
			if (mCurrentCheckedType == 0) {
				final Comment entity = commentList.get(position - offset);
				// This adapter uses one view type, so a recycled view may come from the other row
				// layout or be the header. The holder's class is checked, and the view is inflated
				// again on a mismatch.
				if (view == null || !(view.getTag() instanceof HolderComment)) {
					view = LayoutInflater.from(context).inflate(
							R.layout.adapter_red_comment_item_view, null);
					holderComment = new HolderComment();
					holderComment.tvName = (TextView) view
							.findViewById(R.id.tv_name);
					holderComment.tvContent = (TextView) view
							.findViewById(R.id.tv_content);
					holderComment.tvtime = (TextView) view
							.findViewById(R.id.tv_time);
					holderComment.ivLogoHead = (ImageView) view
							.findViewById(R.id.iv_head_logo);
					holderComment.tv_floor = (TextView) view
							.findViewById(R.id.tv_floor);
					holderComment.tv_at = (TextView) view
							.findViewById(R.id.tv_at);
					holderComment.tv_at_user = (TextView) view
							.findViewById(R.id.tv_at_user);
					view.setTag(holderComment);
				} else {
					holderComment = (HolderComment) view.getTag();
				}
				if(TextUtils.isEmpty(entity.getAt_user_name())){
					holderComment.tv_at.setVisibility(View.GONE);
					holderComment.tv_at_user.setVisibility(View.GONE);
				}
				else{
					holderComment.tv_at.setVisibility(View.VISIBLE);
					holderComment.tv_at_user.setVisibility(View.VISIBLE);
					holderComment.tv_at.setText("@了");
					holderComment.tv_at_user.setText(entity.getAt_user_name());
				}

				holderComment.tvName.setText(entity.getName());
				holderComment.tvContent.setText(entity.getContent());
				// The avatar tag carries the comment's id, which HeadLogoOnClickListener reads as
				// the user id when it is a String.
				holderComment.ivLogoHead.setTag(entity.getId());
				holderComment.ivLogoHead.setOnClickListener(mHeadClickListener);
				holderComment.ivLogoHead
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								Message msg = new Message();
								msg.what = 1;
								msg.obj = entity.getId() + "@"
										+ entity.getName();
								mHandler.sendMessage(msg);
								return true;
							}
						});
				// Shows the floor number followed by "楼"; for example, floor 3 shows "3楼".
				holderComment.tv_floor.setText(entity.getFloor() + "楼");
				String time = entity.getTime();

				// getTime must be non-null. If it cannot be parsed, the exception is swallowed and
				// the raw string is shown.
				try {
					if (!time.equals("")) {
						Date strDate = new Date(time);
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm", Locale.getDefault());
						time = formatter.format(strDate);
					}
				} catch (Exception e) {

				}

				holderComment.tvtime.setText(time);
				if (!StringUtil.isStringEmpty(entity.getImgUrl())) {
					mImagelLoader.DisplayImage(entity.getImgUrl(),
							holderComment.ivLogoHead,
							R.drawable.img_default_head);
				} else {
					holderComment.ivLogoHead
							.setImageResource(R.drawable.img_default_head);
				}
			} else {
				final BaseEntity entity = getRecordList.get(position - offset);
				if (view == null
						|| !(view.getTag() instanceof HolderGetReocrd)) {
					view = LayoutInflater.from(context).inflate(
							R.layout.adapter_send_red_receive_record_item_view,
							null);
					holderGetReocrd = new HolderGetReocrd();
					holderGetReocrd.tvName = (TextView) view
							.findViewById(R.id.tv_name);
					holderGetReocrd.tvPrice = (TextView) view
							.findViewById(R.id.tv_red_price);
					holderGetReocrd.tvtime = (TextView) view
							.findViewById(R.id.tv_red_time);
					holderGetReocrd.ivLogoHead = (ImageView) view
							.findViewById(R.id.iv_head_logo);
					view.setTag(holderGetReocrd);
				} else {
					holderGetReocrd = (HolderGetReocrd) view.getTag();
				}

				holderGetReocrd.tvName.setText(entity.getName());
				// hb_type must be an integer string, or parseInt throws on every record row; this
				// needs redDetail to be non-null.
				int type = Integer.parseInt(redDetail.getHb_type());
				// A price of "0.0", or a price below getValue, shows "（已读）". Otherwise hb_type
				// above 6 shows the price plus "元 （转发）", and lower types show "（已转发）". For
				// example, price "0.5" with value 1 gives "（已读）", while "2.0" with value 1 and
				// type 7 gives "2.0元 （转发）".
				if ("0.0".equals(entity.getPrice())
						|| Double.parseDouble(entity.getPrice()) < entity
								.getValue()) {
					holderGetReocrd.tvPrice.setText("（已读）");
				} else {
					if(type>6){
						holderGetReocrd.tvPrice
								.setText(entity.getPrice() + "元 （转发）");
					}else{
						holderGetReocrd.tvPrice.setText("（已转发）");
					}
				}

				holderGetReocrd.tvtime.setText(entity.getTime());

				holderGetReocrd.ivLogoHead.setTag(entity.getId());
				holderGetReocrd.ivLogoHead.setOnClickListener(mHeadClickListener);

				if (!StringUtil.isStringEmpty(entity.getImgUrl())) {
					mImagelLoader.DisplayImage(entity.getImgUrl(),
							holderGetReocrd.ivLogoHead,
							R.drawable.img_default_head);
				} else {
					holderGetReocrd.ivLogoHead
							.setImageResource(R.drawable.img_default_head);
				}

			}
		}
		return view;
	}

	/**
	 * Stops the header carousel's auto-rolling. It does nothing if the header was never built.
	 */
	public void closeViewPagerHandler() {
		if (holderTop != null) {
			holderTop.anvpPics.endAutoRolling();
		}
	}

	/**
	 * Callbacks for the host. checkRecordType receives 0 or 1 from the header tabs, and collectRed
	 * is never called in this class.
	 */
	public interface ISendRedRecordDetailList {
		public void collectRed(RedDetail redDetail);

		public void checkRecordType(int type);
	}

	/**
	 * One shared instance handles every row avatar; the user id comes from each view's tag, so no
	 * per-row state is kept.
	 */
	private class HeadLogoOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			case R.id.iv_head_logo:
				// Only a String tag opens the profile, so a tag of any other type is ignored.
				if (view.getTag() != null && view.getTag() instanceof String) {
					String userId = (String) view.getTag();
					Intent intent = new Intent(context,
							UserPublicInfoActivity.class);
					intent.putExtra("user_info_id", userId);
					context.startActivity(intent);
				}
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Shared by the add, pay and statistics views in the header; it uses the RedDetail last set by
	 * getView.
	 */
	private class DetailOnClickListener implements View.OnClickListener {
		private RedDetail redDetail = null;

		public void setRedDetail(RedDetail item) {
			this.redDetail = item;
		}

		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			case R.id.btn_add_red:
				// Broadcasts the envelope id instead of opening a screen, so whichever receiver
				// registered this action does the work.
				Intent intent = new Intent(
						"intent_filter_string_for_superaddition_red");
				intent.putExtra("superaddition_red_id", redDetail.getId());

				context.sendBroadcast(intent);
				break;
			case R.id.btn_pay_red:/* 付款 */
				Intent intent2 = new Intent(context, NewRedPayActivity.class);
				intent2.putExtra("pay_red_order_id", redDetail.getId());
				context.startActivity(intent2);
				break;
			case R.id.ll_statistics:/* 券统计 */
				Intent intent3 = new Intent(context, CommonWebActivity.class);
				// The URL is the user's share host, then Constants.red_agreement_statistics_url,
				// then "hbId=<id>&token=<stored token>". It reads the application's mUserInfo,
				// which must be non-null.
				String url = ((MainApplication) MainApplication.getContext())
						.mUserInfo.getShare_host()
						+ Constants.red_agreement_statistics_url
						+ "hbId="
						+ redDetail.getId()
						+ "&token="
						+ new Preferences(context).getToken();
				intent3.putExtra(
						"intent_bundle_key_common_web_view_url",
						url);
				intent3.putExtra(
						"intent_bundle_key_common_web_view_title",
						"统计");
				context.startActivity(intent3);
				break;
			}
		}
	}

	/**
	 * Holders are stored as view tags; getView tells row layouts apart by which holder class a tag
	 * holds.
	 */
	static class HolderComment {
		private TextView tvName;
		private TextView tvContent;
		private TextView tvtime;
		private TextView tv_floor;
		
		private TextView tv_at;
		private TextView tv_at_user;
		
		private ImageView ivLogoHead;
	}

	static class HolderGetReocrd {
		private TextView tvName;
		private TextView tvPrice;
		private TextView tvtime;
		private ImageView ivLogoHead;
	}

	/**
	 * Built once with the cached header and reused through its tag on later binds.
	 */
	static class HolderTop {
		private TextView tvName, tvTitle, tvtime, tvType, tvRange;
		private WebView tvContent;
		private AutoNewsViewPager anvpPics;
		private Button btnAddRed, btnPayRed;
		private ImageView ivLogoHead, ivComV;
		private LinearLayout llReceive, llNoReceive, llAddRed, llPayRed,
				llStatistics;
		private TextView tvTotalMoney, tvTotalNum, tvTotalNumTitle,
				tvReceiveNum, tvReceiveNumTitle, tvNoReceiveNum,
				tvNoReceiveNumTitle, tvPayStatusTxt;
		private RelativeLayout tvNoPayStatus;
		private RadioGroup rg_record_type;
		private RadioButton rb_comment_record;
		private RadioButton rb_get_red_record;
		private View v_divider_raido_group;
	}
}
