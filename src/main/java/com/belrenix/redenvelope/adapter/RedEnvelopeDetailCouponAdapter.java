/*
 * Feeds a ListView that shows one red envelope in detail: a header row at position 0 (built from
 * RedDetail), then either its comments or its claim records, depending on mCheckedType. The header
 * view is inflated once, cached in mViewTopDetail, and handed back on every later bind. Its radio
 * buttons change mCheckedType and report the choice through IRedDetailCouponCallback; new data
 * arrives through setDataList. A TimeThread counts down once a second into a TimeHandler, which
 * drives the open button. At zero the handler shows the grab result set by setLuckGrabEntity.
 * Long-pressing an avatar sends message 2 with "id@name" to the supplied Handler, and
 * long-pressing content copies text to the clipboard.
 */
package com.belrenix.redenvelope.adapter;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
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
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.main.ShowBigImageActivity;
import com.belrenix.redenvelope.activity.usercenter.EditInfoActivity;
import com.belrenix.redenvelope.activity.usercenter.UserPublicInfoActivity;
import com.belrenix.redenvelope.component.CustomView.AutoNewsViewPager;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.BaseEntity;
import com.belrenix.redenvelope.entity.Comment;
import com.belrenix.redenvelope.entity.LuckGrabEntity;
import com.belrenix.redenvelope.entity.News;
import com.belrenix.redenvelope.entity.RedDetail;
import com.belrenix.redenvelope.util.DensityUtil;
import com.belrenix.redenvelope.util.HtmlUtil;
import com.belrenix.redenvelope.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * TimeHandler is a non-static inner Handler, so it keeps a reference to this adapter; the lint
 * warning for that is suppressed here.
 */
@SuppressLint("HandlerLeak")
public class RedEnvelopeDetailCouponAdapter extends BaseAdapter implements View.OnLongClickListener{

	/**
	 * Shared by the header avatar, collect, complaint and, after a successful countdown, the open
	 * button; its RedDetail is refreshed at each header bind.
	 */
	private DetailOnClickListener mClickListener = new DetailOnClickListener() ;
	/**
	 * Used on comment and record avatars; it reads the user id from the view's tag.
	 */
	private HeadLogoOnClickListener mHeadClickListener = new HeadLogoOnClickListener() ;
	/**
	 * Inflated on the first header bind only; setup done inside that first-bind block (images,
	 * state buttons, countdown, radio listeners) is not repeated on later binds.
	 */
	private View mViewTopDetail = null ;
	private IRedDetailCouponCallback mIRedDetailCouponCallback ;
	
	/**
	 * Only setDataList assigns this, so it is 0 until that is called.
	 */
	private int mCommentSum ; // 评论总数量
	private int anvpPicsWidth = 0 ;
	private int anvpPicsHeight = 0 ;
	private int mCheckedType ; // 点击顶部评论，领取记录的状态。0为评论列表，1为领取记录列表。
	private Context mContext ;
	private RedDetail mRedDetail ; 		// 红包详情
	private List<BaseEntity> mGetRecordList ;	// 领取记录
	private List<Comment> mCommentList ;		// 评论列表
	private LuckGrabEntity mLuckGrabEntity ;	// 领取红包的结果
	/**
	 * Raw header content, set on each header bind and read (and rewritten) by onLongClick.
	 */
	private String mContent ;
	private Handler mHandler ;
	private HolderTop holderTop = null ;	// 红包详情顶部的view的复用holder，在关闭红包详情时调用closeViewPagerHandler方法。
	/**
	 * Builds the array of big-picture URLs from all pager items and opens ShowBigImageActivity;
	 * the index sent is position + 1, so tapping the first picture (position 0) sends 1.
	 */
	private AutoNewsViewPager.OnPagerItemClickListener mPagerItemListener = new AutoNewsViewPager.OnPagerItemClickListener() {
		@Override
		public void onItemClick(int position, List<News> itemInfoList) {
			if (itemInfoList == null || itemInfoList.size() == 0) {
				return;
			}
			int arrLen = itemInfoList.size() ;
			String[] imgArray = new String[arrLen] ;
			for (int i = 0; i < arrLen; i++) {
				imgArray[i] = itemInfoList.get(i).getBigPictureUrl() ;
			}
			Intent intentShowBig = new Intent(mContext, ShowBigImageActivity.class);
			intentShowBig.putExtra("img_url_array", imgArray);
			intentShowBig.putExtra("default_res_id", R.drawable.img_default_capture);
			intentShowBig.putExtra("init_show_img_index", position + 1);
			mContext.startActivity(intentShowBig);
		}
	} ;

	// 显示图片的相关设置信息
	private DisplayImageOptions options;

	/**
	 * The lists must not be null, because getCount and getItem call size/get on them without
	 * checks.
	 */
	public RedEnvelopeDetailCouponAdapter(Context context, RedDetail redDetailInfo, List<Comment> commentList, List<BaseEntity> getRecordList, int checkedType, Handler handler) {
		mContext = context;
		mRedDetail = redDetailInfo ;
		mCommentList = commentList ;
		mGetRecordList = getRecordList;
		mCheckedType = checkedType ;
		mHandler = handler ;
		
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		// Pager width is the screen width less 30dp. For example, with a 1080px screen and dip2px
		// returning 90, the width is 990 and the height is 990*3/4 = 742 by integer division.
		anvpPicsWidth = dm.widthPixels - DensityUtil.dip2px(context,30);
		anvpPicsHeight = anvpPicsWidth * 3/4 ;
		
		// Shared by every avatar and header logo load: a placeholder while loading, the default
		// head on an empty or failed URL, and corners rounded with radius 20.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.img_default_capture) // 在ImageView加载过程中显示图片
			.showImageForEmptyUri(R.drawable.img_default_head) // image连接地址为空时
			.showImageOnFail(R.drawable.img_default_head) // image加载失败
			.cacheInMemory(true) // 缓存至内存
			.cacheOnDisk(true)
			.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.displayer(new RoundedBitmapDisplayer(20))// 设置成圆角图片
			.bitmapConfig(Bitmap.Config.RGB_565).build(); // 一般用户显示大图，手机上用RGB_565
	}
	
	public void setCallback(IRedDetailCouponCallback callback) {
		this.mIRedDetailCouponCallback = callback ;
	}
	
	/**
	 * TimeHandler reads this only when the countdown reaches 0, so it must be set before that tick
	 * to show the grabbed price.
	 */
	public void setLuckGrabEntity(LuckGrabEntity luckGrabEntity) {
		this.mLuckGrabEntity = luckGrabEntity ;
	}

	/**
	 * Only swaps the references; it does not call notifyDataSetChanged, and the header's once-only
	 * setup is not redone for the new RedDetail.
	 */
	public void setDataList(RedDetail redDetailInfo, List<Comment> commentList, List<BaseEntity> getRecordList, int commentSum) {
		mRedDetail = redDetailInfo ;
		mCommentList = commentList ;
		mGetRecordList = getRecordList ;
		mCommentSum = commentSum ;
	}

	/**
	 * Adds one row for the header when mRedDetail is present. For example, 5 comments plus a
	 * detail gives 6 rows; with no detail it gives 5.
	 */
	@Override
	public int getCount() {
		int count = 0 ;
		if (mCheckedType == 0) {	// 显示评论
			if (mRedDetail == null) {
				count = mCommentList.size() ;
			}else {
				count = mCommentList.size() + 1 ;
			}
		}else {
			if (mRedDetail == null) {
				count = mGetRecordList.size() ;
			}else {
				count = mGetRecordList.size() + 1 ;
			}
		}
		return count ;
	}

	/**
	 * Mirrors getCount: position 0 is the detail itself, and later positions shift down by one
	 * into the active list.
	 */
	@Override
	public Object getItem(int position) {
		BaseEntity baseEntity = null ;
		if (mCheckedType == 0) { // 显示评论数据
			if (mRedDetail == null) {
				baseEntity = mCommentList.get(position);
			} else {
				if (position == 0) {
					baseEntity = mRedDetail;
				} else {
					baseEntity = mCommentList.get(position - 1);
				}
			}
		} else {	// 显示领取记录数据
			if (mRedDetail == null) {
				baseEntity = mGetRecordList.get(position);
			} else {
				if (position == 0) {
					baseEntity = mRedDetail;
				} else {
					baseEntity = mGetRecordList.get(position - 1);
				}
			}
		}
		return baseEntity;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds either the cached header (position 0 when a detail exists) or a comment or record row
	 * for the active mCheckedType, reusing convertView only when its tag holds the matching holder
	 * type.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderComment holder = null;
		HolderGetReocrd holderGet = null;
		if (mRedDetail != null && position == 0) { // 0 时显示红包详情，其他位置变化
			// This block runs once per adapter, on first inflation of the header.
			if (mViewTopDetail == null) {
				mViewTopDetail = LayoutInflater.from(mContext)
						.inflate(R.layout.adapter_red_coupon_detail_top_item_view, parent, false);
				holderTop = new HolderTop(mViewTopDetail);
				// On ACTION_DOWN each button checks itself and unchecks the other at once. It
				// returns false so the RadioGroup still gets the touch and fires its change
				// listener.
				holderTop.rb_comment_record.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_DOWN){
							holderTop.rb_comment_record.setChecked(true);
							holderTop.rb_get_red_record.setChecked(false);
						}
						return false;
					}
				});
				holderTop.rb_get_red_record.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_DOWN){
							holderTop.rb_get_red_record.setChecked(true);
							holderTop.rb_comment_record.setChecked(false);
						}
						return false;
					}
				});
				// The initial check is applied before the change listener is attached at the next
				// step, so it does not call checkRecordType.
				if (mCheckedType == 0) {
					holderTop.rg_record_type.check(R.id.rb_comment_record);
				} else{
					holderTop.rg_record_type.check(R.id.rb_get_red_record);
				}

				// mCheckedType changes here immediately, so getCount and getView switch lists
				// before any reload the callback triggers.
				holderTop.rg_record_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup checkedView, int checkedID) {
						switch (checkedID) {
						case R.id.rb_comment_record:
							mCheckedType = 0;
							if (mIRedDetailCouponCallback != null) {
								mIRedDetailCouponCallback.checkRecordType(0);
							}
							break;
						case R.id.rb_get_red_record:
							mCheckedType = 1;
							if (mIRedDetailCouponCallback != null) {
								mIRedDetailCouponCallback.checkRecordType(1);
							}
							break;
						default:break ;
						}
					}
				});

				int delaySecond = mRedDetail.getDelaySeconds();
				ImageLoader.getInstance().displayImage(mRedDetail.getImgUrl(), holderTop.ivLogoHead, options);
				holderTop.ivLogoHead.setOnClickListener(mClickListener);
				// Returning true consumes the long press, so the avatar's click listener does not
				// also fire; the message carries "userId@name" as what 2.
				holderTop.ivLogoHead.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = mRedDetail.getUserId() + "@" + mRedDetail.getName();
						mHandler.sendMessage(msg);
						return true;
					}
				});


				// 显示图片
				if ((mRedDetail.getNewsList() == null || mRedDetail.getNewsList().size() == 0)
						&& TextUtils.isEmpty(mRedDetail.getCover_img_url())){
					// The pager is hidden only when there are neither news pictures nor a cover
					// image.
					holderTop.anvpPics.setVisibility(View.GONE);
				} else {
					// The cover, when set, is inserted at index 0. For example, two news pictures
					// plus a cover give three pages, with the cover first.
					List<News> newsList = mRedDetail.getNewsList();
					if (newsList == null) {
						newsList = new ArrayList<News>();
					}
					if (!TextUtils.isEmpty(mRedDetail.getCover_img_url())) {
						News news = new News() ;
						news.setBigPictureUrl(mRedDetail.getCover_img_url());
						news.setSmallPictureUrl(mRedDetail.getCover_img_url());
						newsList.add(0, news) ;
					}
					holderTop.anvpPics.initPagerAdapter(newsList);
				}
				// Listener, size and auto-rolling are applied even when the pager is hidden.
				holderTop.anvpPics.setPagerItemClickListener(mPagerItemListener);
				holderTop.anvpPics.getLayoutParams().width = anvpPicsWidth;
				holderTop.anvpPics.getLayoutParams().height = anvpPicsHeight;
				holderTop.anvpPics.startAutoRolling();

				// Four cases: claimed and open gives a disabled "已领取"; claimed and not open starts
				// the countdown; unclaimed and finished gives a disabled "已抢空"; otherwise the
				// countdown starts. Both countdown cases are the same.
				if (mRedDetail.isHaveGot()) { // 已领取
					if (mRedDetail.isOpen()) { // 领取完毕
						holderTop.btnOpenRed.setEnabled(false);
						holderTop.btnOpenRed.setText("已领取");
					} else { // 显示剩余的时间秒数，结束之后再显示“谢谢阅读”
						holderTop.tvPrice.setTextColor(Color.rgb(255, 244, 84));
						// The thread drives the open button (as the time text) and tvPrice (as the
						// status text) through TimeHandler.
						TimeThread mTimeThread = new TimeThread(
								new TimeHandler(holderTop.btnOpenRed, holderTop.tvPrice),
								delaySecond);
						mTimeThread.start();
					}
				} else { // 未领取
					if (mRedDetail.isFinish()) { // 领取完毕
						holderTop.btnOpenRed.setEnabled(false);
						holderTop.btnOpenRed.setText("已抢空");
					} else { // 显示剩余的时间秒数，结束之后再显示可领取
						holderTop.tvPrice.setTextColor(Color.rgb(255, 244, 84));
						TimeThread mTimeThread = new TimeThread(
								new TimeHandler(holderTop.btnOpenRed, holderTop.tvPrice),
								delaySecond);
						mTimeThread.start();
					}
				}
				if (mRedDetail.isCompanyV()) {
					holderTop.ivComV.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE keeps the badge's space, so the layout does not shift between
					// verified and plain senders.
					holderTop.ivComV.setVisibility(View.INVISIBLE);
				}
				// The tag lets later binds take the holder from the cached view.
				mViewTopDetail.setTag(holderTop);
			} else {
				holderTop = (HolderTop) mViewTopDetail.getTag();
			}

			// Everything from here to the end of the header branch is re-bound on every call, so
			// it tracks the current mRedDetail.
			holderTop.tvName.setText(mRedDetail.getName());
			holderTop.tvTitle.setText(mRedDetail.getTitle());
			holderTop.tvEffectiveDate.setText("有效期：" + mRedDetail.getStart_time() + " -- " + mRedDetail.getEnd_time());
			holderTop.tvTitle.setOnLongClickListener(this);
			holderTop.tvContent.setOnLongClickListener(this);

			// 动态设置顶部评论/领取记录标签的文字
			if (mCommentList == null || mCommentList.size() == 0) {
				// With an empty or null comment list the plain label is shown, even if mCommentSum
				// is not 0.
				holderTop.rb_comment_record.setText("评论");
			} else {
				// For example, mCommentSum 12 gives "评论 ( 12 )".
				holderTop.rb_comment_record.setText("评论 ( " + mCommentSum + " )");
			}

			// new Date(String) throws IllegalArgumentException on text it cannot parse, and the
			// raw string is shown then.
			String time = mRedDetail.getTime();
			if (!StringUtil.isStringEmpty(time)) {
				try {
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					SimpleDateFormat formatDay = new SimpleDateFormat(
							"yyyy-MM-dd", Locale.getDefault());
					Date nowDate = new Date(System.currentTimeMillis());
					Date curDate = new Date(time);
					String strNowDate = formatDay.format(nowDate);
					// The full-seconds form is the default for posts from any day but today.
					String strDate = formatter.format(curDate);
					// Only the days are compared, so the short HH:mm form is used for any post
					// from the current day.
					if (strNowDate.equals(formatDay.format(curDate))) {
						SimpleDateFormat formatTime = new SimpleDateFormat(
								"HH:mm", Locale.getDefault());
						strDate = formatTime.format(curDate);
					}
					holderTop.tvtime.setText(strDate);
				} catch (IllegalArgumentException e) {
					holderTop.tvtime.setText(time);
				}
			}
			mContent = mRedDetail.getContent() ;
			// The WebView stands in for a text view, so scrollbars are off and SINGLE_COLUMN
			// layout keeps text within the screen width.
			holderTop.tvContent.setVerticalScrollBarEnabled(false) ;
			WebSettings settings = holderTop.tvContent.getSettings();
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			// Every link the page follows is handed to an ACTION_VIEW intent, and true is returned
			// so the WebView itself never navigates.
			holderTop.tvContent.setWebViewClient(new WebViewClient() {
		        @Override
		        public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        	Uri uri = Uri.parse(url) ;
		            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		            mContext.startActivity(intent);
		        	return true;
		        }
		    });
			// An empty base URL and UTF-8 are used for the HTML that HtmlUtil builds from the
			// content.
			holderTop.tvContent.loadDataWithBaseURL("", HtmlUtil.getHtml(mContent), "text/html", "utf-8", "");

			// Set before the listeners are attached, so clicks act on the detail bound now.
			mClickListener.setRedDetail(mRedDetail);
			holderTop.ll_collect_container.setOnClickListener(mClickListener);
			holderTop.tvComplaint.setOnClickListener(mClickListener);

			if (mRedDetail.isCollected()) {
				holderTop.tvCollect.setImageResource(R.drawable.img_collect_select);
			} else {
				holderTop.tvCollect.setImageResource(R.drawable.img_collect_normal);
			}

			// The passed-in recycled view is ignored; the header is always the one cached view.
			convertView = mViewTopDetail;
		} else {
			if (mCheckedType == 0) { // 显示评论
				// When a detail exists, position 1 maps to comment 0.
				final Comment record = mCommentList.get(mRedDetail == null ? position : position - 1);
				// With a single view type, ListView may pass a header or record view here; the
				// instanceof test makes such a view get a fresh inflation instead.
				if (convertView != null && (convertView.getTag() instanceof HolderComment)) {
					holder = (HolderComment) convertView.getTag();
				} else {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.adapter_red_comment_item_view, null);
					holder = new HolderComment();
					holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
					holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
					holder.tvtime = (TextView) convertView.findViewById(R.id.tv_time);
					holder.ivLogoHead = (ImageView) convertView.findViewById(R.id.iv_head_logo);
					holder.tv_floor = (TextView) convertView.findViewById(R.id.tv_floor);
					holder.tv_at = (TextView) convertView.findViewById(R.id.tv_at);
					holder.tv_at_user = (TextView) convertView.findViewById(R.id.tv_at_user);
					convertView.setTag(holder);
				}

				// The "@了 user" pair is shown only when the comment names an at-user.
				if (TextUtils.isEmpty(record.getAt_user_name())) {
					holder.tv_at.setVisibility(View.GONE);
					holder.tv_at_user.setVisibility(View.GONE);
				} else {
					holder.tv_at.setVisibility(View.VISIBLE);
					holder.tv_at_user.setVisibility(View.VISIBLE);
					holder.tv_at.setText("@了");
					holder.tv_at_user.setText(record.getAt_user_name());
				}

				holder.tvName.setText(record.getName());
				holder.tvContent.setText(record.getContent());
				holder.tvContent.setOnLongClickListener(this) ;
				// The tag must be a String for HeadLogoOnClickListener to open the profile.
				holder.ivLogoHead.setTag(record.getId());
				// A new listener is made per bind so the captured record matches this row, not one
				// from an earlier recycle.
				holder.ivLogoHead.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = record.getId() + "@" + record.getName();
						mHandler.sendMessage(msg);
						return true;
					}
				});
				holder.tv_floor.setText(record.getFloor() + "楼");

				// Comments from the system user get red text and an avatar that cannot be clicked.
				if (Constants.SYSTEM_USER_ID.equals(record.getId())) {
					holder.tvContent.setTextColor(mContext.getResources().getColor(R.color.global_red));
					holder.ivLogoHead.setOnClickListener(null);
				} else {
					holder.tvContent.setTextColor(mContext.getResources().getColor(R.color.text_grag8));
					holder.ivLogoHead.setOnClickListener(mHeadClickListener);
				}

				String time = record.getTime();
				// Any parse failure leaves the raw time string; an empty string is kept as is.
				try {
					if (!time.equals("")) {
						Date strDate = new Date(time);
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
						time = formatter.format(strDate) ;
					}
				} catch (Exception e) {
				}

				holder.tvtime.setText(time);
				ImageLoader.getInstance().displayImage(record.getImgUrl(), holder.ivLogoHead, options);
			} else { // 显示领取记录
				// Record rows follow the same position shift and recycle test as comment rows.
				final BaseEntity record = mGetRecordList.get(mRedDetail == null ? position : position - 1);
				if (convertView != null && (convertView.getTag() instanceof HolderGetReocrd)) {
					holderGet = (HolderGetReocrd) convertView.getTag();
				} else {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.adapter_red_receive_record_item_view, null);
					holderGet = new HolderGetReocrd();
					holderGet.tvName = (TextView) convertView.findViewById(R.id.tv_name);
					holderGet.tvPrice = (TextView) convertView.findViewById(R.id.tv_red_price);
					holderGet.tvtime = (TextView) convertView.findViewById(R.id.tv_red_time);
					holderGet.ivLogoHead = (ImageView) convertView.findViewById(R.id.iv_head_logo);
					convertView.setTag(holderGet);
				}

				holderGet.ivLogoHead.setTag(record.getId());
				// This listener is replaced just below by the system-user check.
				holderGet.ivLogoHead.setOnClickListener(mHeadClickListener);

				if (Constants.SYSTEM_USER_ID.equals(record.getId())) {
					holderGet.ivLogoHead.setOnClickListener(null);
				} else {
					holderGet.ivLogoHead.setOnClickListener(mHeadClickListener);
				}

				holderGet.tvName.setText(record.getName());
				// hb_type must be numeric text, or parseInt throws.
				int type = Integer.parseInt(mRedDetail.getHb_type());
				// An exact "0.0" short-circuits before parsing. For example, price "1.5" with
				// value 2 shows "（已读）"; price "3" with value 2 and type 7 shows "3元 （转发）"; with
				// type 6 it shows "（已领取）".
				if ("0.0".equals(record.getPrice()) || (Double.parseDouble(record.getPrice()) < record.getValue())) {
					holderGet.tvPrice.setText("（已读）");
				} else if (type > 6) {
					holderGet.tvPrice.setText(record.getPrice() + "元 （转发）");
				} else {
					holderGet.tvPrice.setText("（已领取）");
				}
				holderGet.tvtime.setText(record.getTime());
				ImageLoader.getInstance().displayImage(record.getImgUrl(), holderGet.ivLogoHead,options);
			}

		}
		return convertView;
	}
	
	/**
	 * Does nothing if the header was never bound.
	 */
	public void closeViewPagerHandler() {
		if (holderTop != null) {
			holderTop.anvpPics.endAutoRolling();
		}
	}

	/**
	 * A comment's text copies that comment. The header copies its content in mContent, which is
	 * only set once the header has been bound.
	 */
	@SuppressLint("NewApi")
    @Override
	public boolean onLongClick(View v) {
		ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		// Comment rows use tv_content, but the header title and content have other ids, so they
		// fall through to copying mContent.
		if (v.getId() == R.id.tv_content) {
			cmb.setText(((TextView) v).getText());
			Toast.makeText(mContext, "内容复制到剪切板", Toast.LENGTH_SHORT).show();
			// Each path returns false, so the long press is reported as not consumed.
			return false;
		}
		if (mContent == null) {
			return false;
		}
		// The stored mContent itself is rewritten, turning "<br/>" into newlines and "&nbsp;" into
		// spaces; replaceAll is given a pattern with no regex metacharacters.
		mContent = mContent.replaceAll("<br/>", "\n");
		mContent = mContent.replace("&nbsp;", " ");
	    cmb.setText(mContent);
		Toast.makeText(mContext, "内容复制到剪切板", Toast.LENGTH_SHORT).show();
		return false;
	}
	
	/**
	 * Dispatches on the clicked view's id, using the RedDetail given at the last header bind.
	 */
	private class DetailOnClickListener implements View.OnClickListener {

		private RedDetail redDetail = null ;
		
		public void setRedDetail(RedDetail item) {
			this.redDetail = item ;
		}
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.iv_head_logo: {
				// 红包详情，对方头像
				Intent intent = new Intent(mContext, UserPublicInfoActivity.class);
				// The header avatar passes the whole detail, not just a user id, to the profile
				// screen.
				intent.putExtra("red_envelope_detail_info", redDetail);
				mContext.startActivity(intent);
			}
				break;
			case R.id.ll_collect_container:
				if (mIRedDetailCouponCallback != null) {
					mIRedDetailCouponCallback.collectRed(redDetail);
				}
				break;
			case R.id.tv_red_complaint: {
				// The report form is opened with startActivity, so the request code goes only as
				// an extra alongside the envelope id.
				Intent intent = new Intent(mContext, EditInfoActivity.class);
				intent.putExtra("edit_info_title", "举报");
				intent.putExtra("edit_info_content", "");
				intent.putExtra("edit_info_lines", 6);
				intent.putExtra("edit_info_requestCode", Constants.REQUEST_CODE_COMPLAINT);
				intent.putExtra("red_envelope_id", redDetail.getId());// 红包id
				mContext.startActivity(intent);
			}
				break;
			// The open button has this listener only after TimeHandler finds a successful grab at
			// zero.
			case R.id.btn_open_red:
				mIRedDetailCouponCallback.showSharePopupWindow() ;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Used on list avatars: it opens a profile only when the tag is a String, and passes the
	 * current envelope's id as hb_id.
	 */
	private class HeadLogoOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.iv_head_logo: {
				// 红包领取记录，查看领取用户信息
				if (view.getTag() != null && (view.getTag() instanceof String)) {
					String userId = (String) view.getTag();
					Intent intent = new Intent(mContext,
							UserPublicInfoActivity.class);
					intent.putExtra("user_info_id", userId);
					intent.putExtra("hb_id", mRedDetail.getId());
					mContext.startActivity(intent);
				}
			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Looks up all header views once; the effective-date line is forced visible.
	 */
	static class HolderTop {
		private AutoNewsViewPager anvpPics ;
		private TextView tvName; // 名字
		private TextView tvTitle; // 标题
		private TextView tvtime;// 时间
		private TextView tvEffectiveDate; // 有效期时间
		private ImageView ivComV;
		private WebView tvContent;// 内容
		private ImageView tvCollect;// 收藏
		private LinearLayout ll_collect_container;
		private TextView tvComplaint;// 投诉
		private Button btnOpenRed;// 打开红包
		private ImageView ivLogoHead;
		private TextView tvPrice;
		private RadioGroup rg_record_type ;
		private RadioButton rb_comment_record;
		private RadioButton rb_get_red_record;
		
		public HolderTop(View view) {
			anvpPics = (AutoNewsViewPager) view.findViewById(R.id.anvp_pictures);
			tvName = (TextView) view.findViewById(R.id.tv_name);
			tvTitle = (TextView) view.findViewById(R.id.tv_red_title);
			tvtime = (TextView) view.findViewById(R.id.tv_red_time);
			tvContent = (WebView) view.findViewById(R.id.tv_red_content);
			tvCollect = (ImageView) view.findViewById(R.id.tv_red_collect);
			ll_collect_container = (LinearLayout) view.findViewById(R.id.ll_collect_container);
			tvComplaint = (TextView) view.findViewById(R.id.tv_red_complaint);
			btnOpenRed = (Button) view.findViewById(R.id.btn_open_red);
			ivLogoHead = (ImageView) view.findViewById(R.id.iv_head_logo);
			tvPrice = (TextView) view.findViewById(R.id.tv_red_price);
			ivComV = (ImageView) view.findViewById(R.id.iv_company_v) ;
			tvEffectiveDate = (TextView) view.findViewById(R.id.tv_effective_date);
			tvEffectiveDate.setVisibility(View.VISIBLE);
			rg_record_type = (RadioGroup) view.findViewById(R.id.rg_record_type);
			rb_comment_record = (RadioButton) view.findViewById(R.id.rb_comment_record);
			rb_get_red_record = (RadioButton) view.findViewById(R.id.rb_get_red_record);
		}
	}
	
	static class HolderComment {
		private TextView tvName; // 名字
		private TextView tvContent;// 内容
		private TextView tvtime;// 时间
		private ImageView ivLogoHead;// 头像
		private TextView tv_floor;
		private TextView tv_at;
		private TextView tv_at_user;
	}
	
	static class HolderGetReocrd {
		private TextView tvName; // 名字
		private TextView tvPrice;// 红包金额
		private TextView tvtime;// 时间
		private ImageView ivLogoHead;// 头像
	}
	
	/**
	 * close is called from the "谢谢阅读" state, and showSharePopupWindow from the open button after a
	 * successful countdown.
	 */
	public interface IRedDetailCouponCallback {
		public void checkRecordType(int type) ;	// 点击评论或领取记录
		public void collectRed(RedDetail redDetail);			// 红包详情，收藏红包
		public void showSharePopupWindow() ;
		public void close() ;
	}
	
	/**
	 * Sends mTime, mTime-1, down to 0, about a second apart, then ends. For example, a delay of 3
	 * sends 3, 2, 1, 0; a negative delay sends nothing. An interrupt skips the decrement, so that
	 * value is sent again.
	 */
	private class TimeThread extends Thread{
		private int mTime = 5;
		private TimeHandler mhandler = null;
		public TimeThread(TimeHandler handler,int delaySecond) {
			mhandler = handler;
			mTime = delaySecond;
		}
		public void run(){
			while(mhandler!=null&&mTime>=0){
				Message msg = new Message();
				msg.what = 1000;
				msg.obj = mTime;
				mhandler.sendMessage(msg);
				try {
					sleep(1000);
					mTime--;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Built inside getView with the no-argument Handler constructor, so it is bound to that
	 * thread's Looper and updates views there.
	 */
	private class TimeHandler extends Handler{
		private TextView mTxtTime = null ;
		private TextView mTxtPrice = null ;
		public TimeHandler(TextView txtTime,TextView tvPrice){
			mTxtTime = txtTime;
			mTxtPrice = tvPrice ;
		}
		
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1000:
				int time = (Integer) msg.obj;
				// While time is above 0 the button reads "N秒后可领取" with no click action.
				if (time > 0){
					mTxtTime.setText(time + "秒后可领取");
					mTxtTime.setEnabled(true) ;
					mTxtTime.setOnClickListener(null);
					
				}else{
					// A price is offered only when the entity exists, succeeded, has a non-empty
					// price other than "0.00", was not already grabbed, and is not at the upper
					// limit.
					if (mLuckGrabEntity != null && mLuckGrabEntity.isSuccess()
							&& !TextUtils.isEmpty(mLuckGrabEntity.getHb_price())
							&& !"0.00".equals(mLuckGrabEntity.getHb_price())
							&& !mLuckGrabEntity.isHas_grab()
							&& !mLuckGrabEntity.isIs_upper_limit()) {
						mTxtTime.setText(mLuckGrabEntity.getHb_price() + "元");
						mTxtPrice.setText("点击领取");
						// A click here reaches DetailOnClickListener's btn_open_red case.
						mTxtTime.setOnClickListener(mClickListener);
					} else { // 领取失败
						// A toast is shown only for an entity that reports failure; a missing
						// entity just shows the thanks state.
						if (mLuckGrabEntity != null && !mLuckGrabEntity.isSuccess()) {
							Toast.makeText(mContext, mLuckGrabEntity.getMsg(), Toast.LENGTH_SHORT).show();
						}
						mTxtTime.setText("");
						mTxtPrice.setText("谢谢阅读");
						mTxtTime.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mIRedDetailCouponCallback.close();
							}
						});
					}
					mTxtTime.setTextColor(mContext.getResources().getColor(R.color.title_yellow));
					mTxtTime.setEnabled(true) ;
				}
				break;
			default:
				break;
			}
		}
	}
}
