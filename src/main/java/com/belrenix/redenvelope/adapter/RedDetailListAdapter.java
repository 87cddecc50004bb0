/*
 * Backs the list on the red envelope detail screen: when a detail is set, row 0 is one cached
 * header view and the rows after it are either comments or grab records, chosen by
 * mCurrentCheckedType. The header's radio group flips that type and reports it through
 * IRedDetailList, while setDataList swaps in new data. When the header is first built, a
 * background TimeThread counts down one message per second into a TimeHandler. At zero, that
 * handler reads mLuckGrabEntity to show either a claimable price or a thank-you state. Long
 * presses on avatars post "id@name" messages to the caller's Handler, and long presses on text
 * copy content to the clipboard.
 */
package com.belrenix.redenvelope.adapter;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.main.CommonWebActivity;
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
import com.belrenix.redenvelope.loadimage.ImageLoader;
import com.belrenix.redenvelope.util.DensityUtil;
import com.belrenix.redenvelope.util.HtmlUtil;
import com.belrenix.redenvelope.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Suppresses the lint warning raised by TimeHandler, a non-static inner Handler that keeps a
 * reference to the adapter.
 */
@SuppressLint("HandlerLeak")
public class RedDetailListAdapter extends BaseAdapter implements View.OnLongClickListener {

    /**
     * When non-null, the detail takes position 0 and shifts every comment or record index down by
     * one.
     */
    private RedDetail redDetail;
    /**
     * Rows listed when mCurrentCheckedType is 1.
     */
    private List<BaseEntity> getRecordList;
    /**
     * Rows listed when mCurrentCheckedType is 0; when null, getCount returns 0 and even the header
     * is not shown.
     */
    private List<Comment> commentList;
    private Context context;
    private ImageLoader mImagelLoader = null;
    /**
     * The header is inflated only once per adapter and returned for position 0 whatever
     * convertView is, so its one-time setup (listeners, pictures, countdown) is never repeated.
     */
    private View mViewTopDetail = null;
    /**
     * Holds the raw HTML of the current detail; each header bind overwrites it, and onLongClick
     * rewrites and copies it.
     */
    private String mContent;
    /**
     * Shared by the header avatar, collect, complaint and claim views; it carries its own
     * RedDetail reference, refreshed on each header bind.
     */
    private DetailOnClickListener mClickListener = new DetailOnClickListener();

    /**
     * Read only when the countdown reaches zero, so it must be set before then for the price to
     * show.
     */
    private LuckGrabEntity mLuckGrabEntity;

    /**
     * Picture pager size, fixed in the constructor: full width minus 30dp, height three quarters
     * of that.
     */
    private int anvpPicsWidth = 0;
    private int anvpPicsHeight = 0;
    private int width;

    /**
     * Opens a profile from the user id stored in the clicked avatar's tag; shared by all comment
     * and record rows.
     */
    private HeadLogoOnClickListener mHeadClickListener = new HeadLogoOnClickListener();
    /**
     * 0 评论列表；1 获取记录列表，默认0
     */
    private int mCurrentCheckedType = 0;
    /**
     * Total comment count shown in the comment tab label; only set through setDataList.
     */
    private int mCommentSum = 0;
    /**
     * Caller-owned handler that receives what=2 messages from avatar long presses; it must be
     * non-null before any long press.
     */
    private Handler mHandler;

    /**
     * Stores the lists by reference, and currentCheckedType picks which list follows the header.
     */
    public RedDetailListAdapter(Context context, RedDetail redDetail, List<BaseEntity> getRecordList,
                                List<Comment> commentList, int currentCheckedType, Handler handler) {
        super();
        this.redDetail = redDetail;
        this.getRecordList = getRecordList;
        this.commentList = commentList;
        this.context = context;
        mImagelLoader = new ImageLoader(context);
        mCurrentCheckedType = currentCheckedType;
        this.mHandler = handler;

        // Example: a 1080 px wide screen at density 3 gives 30dp = 90 px, so the pager is 990 px
        // wide and 990*3/4 = 742 px high after integer division.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        this.width = dm.widthPixels;
        anvpPicsWidth = dm.widthPixels - DensityUtil.dip2px(context, 30.0F);
        anvpPicsHeight = anvpPicsWidth * 3 / 4;
    }

    /**
     * Callback for share, collect, tab change and close; only some call sites check it for null.
     */
    public void setListener(IRedDetailList listener) {
        this.mListener = listener;
    }

    private IRedDetailList mListener = null;

    public interface IRedDetailList {
        public void showSharePopupWindow();

        public void collectRed(RedDetail item);

        public void checkRecordType(int mCurrentCheckedType);

        public void close();
    }

    /**
     * Grab result consulted by TimeHandler when the countdown ends.
     */
    public void setLuckGrabEntity(LuckGrabEntity redDetailEntity) {
        mLuckGrabEntity = redDetailEntity;
    }

    /**
     * Replaces the data references but not the checked type. Because the cached header is not
     * rebuilt, only what getView binds on every pass (name, title, time, content, comment label,
     * collect icon) picks up a new detail; the caller still has to refresh the list.
     */
    public void setDataList(RedDetail redDetail, List<BaseEntity> getRecordList, List<Comment> commentList, int sum) {
        this.redDetail = redDetail;
        this.getRecordList = getRecordList;
        this.commentList = commentList;
        this.mCommentSum = sum;
    }

    @Override
    public int getCount() {
        // Example: with a detail and 5 comments, type 0 gives 6 rows; without a detail it gives 5.
        if (mCurrentCheckedType == 0) {
            if (commentList != null) {
                return redDetail == null ? commentList.size() : commentList.size() + 1;
            } else {
                return 0;
            }
        } else {
            return redDetail == null ? getRecordList.size() : getRecordList.size() + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        // Maps positions the same way as getCount: with a detail, position 0 is the detail and
        // position n is list item n-1.
        if (mCurrentCheckedType == 0) {
            return redDetail == null ? commentList.get(position) : position == 0 ? redDetail : commentList
                    .get(position - 1);
        } else {
            return redDetail == null ? getRecordList.get(position) : position == 0 ? redDetail : getRecordList
                    .get(position - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Kept as a field so closeViewPagerHandler can reach the header's picture pager after the view
     * was built.
     */
    private HolderTop holderTop;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The header branch; every other position falls through to a comment or record row.
        if (redDetail != null && position == 0) {
            if (mViewTopDetail == null) {
                mViewTopDetail = LayoutInflater.from(context).inflate(R.layout.adapter_red_detail_top_item_view,
                        parent, false);
                // The HolderTop constructor finds only the WebView, so every other header view is
                // looked up here.
                holderTop = new HolderTop(mViewTopDetail);
                holderTop.tvName = (TextView) mViewTopDetail.findViewById(R.id.tv_name);
                holderTop.tvTitle = (TextView) mViewTopDetail.findViewById(R.id.tv_red_title);
                holderTop.tvtime = (TextView) mViewTopDetail.findViewById(R.id.tv_red_time);
                holderTop.tvCollect = (ImageView) mViewTopDetail.findViewById(R.id.tv_red_collect);
                holderTop.ll_collect_container = (LinearLayout) mViewTopDetail.findViewById(R.id.ll_collect_container);
                holderTop.tvComplaint = (TextView) mViewTopDetail.findViewById(R.id.tv_red_complaint);
                holderTop.btnOpenRed = (Button) mViewTopDetail.findViewById(R.id.btn_open_red);
                holderTop.ivLogoHead = (ImageView) mViewTopDetail.findViewById(R.id.iv_head_logo);
                holderTop.anvpPics = (AutoNewsViewPager) mViewTopDetail.findViewById(R.id.anvp_pictures);
                holderTop.tvPrice = (TextView) mViewTopDetail.findViewById(R.id.tv_red_price);
                holderTop.ivComV = (ImageView) mViewTopDetail.findViewById(R.id.iv_company_v);
                holderTop.rg_record_type = (RadioGroup) mViewTopDetail.findViewById(R.id.rg_record_type);
                holderTop.rb_comment_record = (RadioButton) mViewTopDetail.findViewById(R.id.rb_comment_record);
                holderTop.rb_get_red_record = (RadioButton) mViewTopDetail.findViewById(R.id.rb_get_red_record);
                holderTop.ll_guarantee = (RelativeLayout) mViewTopDetail.findViewById(R.id.ll_guarantee);
                // Opens the guarantee-trade page in CommonWebActivity with a fixed URL and title.
                holderTop.ll_guarantee.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intentWeb = new Intent(context, CommonWebActivity.class);
                        intentWeb.putExtra(
                                "intent_bundle_key_common_web_view_url",
                                Constants.send_guarantee_url);
                        intentWeb.putExtra(
                                "intent_bundle_key_common_web_view_title",
                                "担保交易");
                        context.startActivity(intentWeb);
                    }
                });
                // Shown only for guaranteed envelopes; this is decided once, when the header is
                // built.
                if (redDetail.isIs_danbao()) {
                    holderTop.ll_guarantee.setVisibility(View.VISIBLE);
                } else {
                    holderTop.ll_guarantee.setVisibility(View.GONE);
                }
                // On touch down, both buttons are set by hand so that exactly one looks checked.
                // Returning false lets the normal click and check handling still run.
                holderTop.rb_comment_record.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            holderTop.rb_comment_record.setChecked(true);
                            holderTop.rb_get_red_record.setChecked(false);
                        }

                        return false;
                    }
                });

                holderTop.rb_get_red_record.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            holderTop.rb_get_red_record.setChecked(true);
                            holderTop.rb_comment_record.setChecked(false);
                        }
                        return false;
                    }
                });
                // The initial tab is checked before the change listener is attached, so this first
                // check does not call checkRecordType.
                if (mCurrentCheckedType == 0) {
                    holderTop.rg_record_type.check(R.id.rb_comment_record);
                } else {
                    holderTop.rg_record_type.check(R.id.rb_get_red_record);
                }

                // Updates the local type and tells the listener. The adapter itself does not
                // reload or notify, so the caller is expected to supply data and refresh.
                holderTop.rg_record_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int id) {
                        switch (id) {
                            case R.id.rb_get_red_record:
                                mCurrentCheckedType = 1;
                                if (mListener != null) {
                                    mListener.checkRecordType(1);
                                }
                                break;

                            case R.id.rb_comment_record:
                                mCurrentCheckedType = 0;
                                if (mListener != null) {
                                    mListener.checkRecordType(0);
                                }
                                break;
                        }
                    }
                });

                // The countdown start value, read once, when the header is built.
                int delaySecond = redDetail.getDelaySeconds();

                if (!StringUtil.isStringEmpty(redDetail.getImgUrl())) {
                    mImagelLoader.DisplayImage(redDetail.getImgUrl(), holderTop.ivLogoHead,
                            R.drawable.img_default_head);
                } else {
                    holderTop.ivLogoHead.setImageResource(R.drawable.img_default_head);
                }

                holderTop.ivLogoHead.setOnClickListener(mClickListener);
                // 长按头像：把 "用户id@用户名" 交给外部处理
                holderTop.ivLogoHead.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // Example: user id 7 and name abc give the message object "7@abc" with
                        // what=2.
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = redDetail.getUserId() + "@" + redDetail.getName();
                        mHandler.sendMessage(msg);
                        return true;
                    }
                });

                // Builds the pager pages from the news list, adding the cover image as page 0 when
                // there is one. Example: 2 news items plus a cover give 3 pages with the cover
                // first.
                if ((redDetail.getNewsList() != null && redDetail.getNewsList().size() != 0)
                        || !TextUtils.isEmpty(redDetail.getCover_img_url())) {//红包列表要显示的图片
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
                } else {
                    // With no pictures the pager is hidden, but the lines below still size it and
                    // start its rolling.
                    holderTop.anvpPics.setVisibility(View.GONE);
                }
                holderTop.anvpPics.setPagerItemClickListener(mPagerItemListener);
                holderTop.anvpPics.getLayoutParams().width = anvpPicsWidth;
                holderTop.anvpPics.getLayoutParams().height = anvpPicsHeight;
                holderTop.anvpPics.startAutoRolling();

                // Four cases: already got and opened shows a disabled "already received" button;
                // got but not opened starts the countdown; not got and finished shows "sold out";
                // otherwise the countdown starts.
                if (redDetail.isHaveGot()) {
                    if (redDetail.isOpen()) {
                        holderTop.btnOpenRed.setBackgroundResource(R.drawable.img_red_pic_disable);
                        holderTop.btnOpenRed.setText("您已经领取红包");
                        holderTop.tvPrice.setText("");
                    } else {
                        holderTop.btnOpenRed.setBackgroundResource(R.drawable.img_red_pic_enable);
                        holderTop.tvPrice.setTextColor(Color.rgb(0xff, 0xf4, 0x54));
                        // The handler is created here on the UI thread, so the background thread's
                        // messages are handled on that thread. It drives btnOpenRed as its time
                        // view and tvPrice as its price view.
                        TimeThread thread = new TimeThread(new TimeHandler(holderTop.btnOpenRed, holderTop.tvPrice),
                                delaySecond);
                        thread.start();
                    }
                } else {
                    if (redDetail.isFinish()) {
                        holderTop.btnOpenRed.setBackgroundResource(R.drawable.img_red_pic_disable);
                        holderTop.btnOpenRed.setText("红包已抢空");
                        holderTop.tvPrice.setText("");
                    } else {
                        holderTop.btnOpenRed.setBackgroundResource(R.drawable.img_red_pic_enable);
                        holderTop.tvPrice.setTextColor(Color.rgb(0xff, 0xf4, 0x54));
                        TimeThread thread = new TimeThread(new TimeHandler(holderTop.btnOpenRed, holderTop.tvPrice),
                                delaySecond);
                        thread.start();
                    }
                }
                // INVISIBLE rather than GONE keeps the badge's space in the layout.
                if (redDetail.isCompanyV()) {
                    holderTop.ivComV.setVisibility(View.VISIBLE);
                } else {
                    holderTop.ivComV.setVisibility(View.INVISIBLE);
                }

                mViewTopDetail.setTag(holderTop);
            } else {
                // Later binds reuse the header and its holder; only the code below runs again.
                holderTop = (HolderTop) mViewTopDetail.getTag();
            }

            holderTop.tvName.setText(redDetail.getName());
            holderTop.tvTitle.setText(redDetail.getTitle());
            // Long presses on the title and the WebView both copy mContent through onLongClick,
            // since neither view has the tv_content id.
            holderTop.tvTitle.setOnLongClickListener(this);
            holderTop.tvContent.setOnLongClickListener(this);

            // Shows the total count only when the loaded comment list is non-empty, so a positive
            // sum with an empty list shows the bare label.
            if (commentList != null && commentList.size() != 0) {
                holderTop.rb_comment_record.setText("评论 ( " + mCommentSum + " )");
            } else {
                holderTop.rb_comment_record.setText("评论");
            }

            // An empty time leaves tvtime with whatever text it already had.
            String time = redDetail.getTime();
            if (!StringUtil.isStringEmpty(time)) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date nowDate = new Date(System.currentTimeMillis());
                Date curDate = new Date(time);
                String strNowDate = formatter.format(nowDate);
                String strDate = formatter.format(curDate);
                // The date parts are compared, so the short HH:mm form appears for any stamp
                // from today. Otherwise the full date is shown.
                if (strNowDate.substring(0, 10).equals(strDate.substring(0, 10))) {
                    // Example: a stamp from today at 14:05 is shown as "14:05"; any other day
                    // keeps the full yyyy-MM-dd HH:mm:ss text.
                    formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    strDate = formatter.format(curDate);
                }
                holderTop.tvtime.setText(strDate);
            }

            mContent = redDetail.getContent();

            holderTop.tvContent.setVerticalScrollBarEnabled(false);
            WebSettings settings = holderTop.tvContent.getSettings();
            // SINGLE_COLUMN lays the HTML out to the view's width instead of a wide virtual page.
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // Link taps go to an ACTION_VIEW intent, and returning true keeps the WebView from
            // navigating away from the content.
            holderTop.tvContent.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                    return true;
                }

            });

            // HtmlUtil.getHtml wraps the stored content before it is loaded as UTF-8 HTML with an
            // empty base URL.
            holderTop.tvContent.loadDataWithBaseURL("", HtmlUtil.getHtml(mContent), "text/html", "utf-8", "");

            // The listener must hold the current detail before clicks reach it: collect passes it
            // on, complaint reads its id.
            mClickListener.setRedDetail(redDetail);
            holderTop.ll_collect_container.setOnClickListener(mClickListener);
            holderTop.tvComplaint.setOnClickListener(mClickListener);

            if (redDetail.isCollected()) {
                holderTop.tvCollect.setImageResource(R.drawable.img_collect_select);
            } else {
                holderTop.tvCollect.setImageResource(R.drawable.img_collect_normal);
            }

            return mViewTopDetail;
        } else {
            // Comment and record rows share the ListView's single recycled view type, so each
            // branch checks the tag's holder class before reusing convertView.
            String time = "";
            if (mCurrentCheckedType == 0) {
                HolderComment holder;
                final Comment record = commentList.get(redDetail == null ? position : position - 1);
                if (convertView == null || !(convertView.getTag() instanceof HolderComment)) {
                    // Inflated without a parent, so the item layout's root layout params are not
                    // applied.
                    convertView = LayoutInflater.from(context).inflate(R.layout.adapter_red_comment_item_view, null);
                    holder = new HolderComment();
                    holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                    holder.tvtime = (TextView) convertView.findViewById(R.id.tv_time);
                    holder.ivLogoHead = (ImageView) convertView.findViewById(R.id.iv_head_logo);
                    holder.tv_floor = (TextView) convertView.findViewById(R.id.tv_floor);
                    holder.tv_at = (TextView) convertView.findViewById(R.id.tv_at);
                    holder.tv_at_user = (TextView) convertView.findViewById(R.id.tv_at_user);
                    convertView.setTag(holder);
                } else {
                    holder = (HolderComment) convertView.getTag();
                }
                // The "@" label and the target name are shown only when the comment mentions
                // someone.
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
                holder.tvContent.setOnLongClickListener(this);
                // The commenter id in the tag is what HeadLogoOnClickListener reads; it acts only
                // if the tag is a String.
                holder.ivLogoHead.setTag(record.getId());
                holder.tv_floor.setText(record.getFloor() + "楼");

                // Comments from the system user get red text and an avatar that opens nothing.
                if (Constants.SYSTEM_USER_ID.equals(record.getId())) {
                    holder.tvContent.setTextColor(context.getResources().getColor(R.color.global_red));
                    holder.ivLogoHead.setOnClickListener(null);
                } else {
                    holder.tvContent.setTextColor(context.getResources().getColor(R.color.text_grag8));
                    holder.ivLogoHead.setOnClickListener(mHeadClickListener);
                }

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

                // Reformats the stamp to yyyy-MM-dd HH:mm. Any parse error is swallowed and the
                // text as received is shown.
                time = record.getTime();
                try {
                    if (!time.equals("")) {
                        Date strDate = new Date(time);
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                        time = formatter.format(strDate);
                    }
                } catch (Exception e) {
                }

                holder.tvtime.setText(time);

                if (!StringUtil.isStringEmpty(record.getImgUrl())) {
                    mImagelLoader.DisplayImage(record.getImgUrl(), holder.ivLogoHead, R.drawable.img_default_head);
                } else {
                    holder.ivLogoHead.setImageResource(R.drawable.img_default_head);
                }
            } else {
                HolderGetReocrd holder;
                // Same one-slot offset as comments when a detail occupies position 0.
                final BaseEntity record = getRecordList.get(redDetail == null ? position : position - 1);
                if (convertView == null || !(convertView.getTag() instanceof HolderGetReocrd)) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.adapter_red_receive_record_item_view,
                            null);

                    holder = new HolderGetReocrd();

                    holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_red_price);
                    holder.tvtime = (TextView) convertView.findViewById(R.id.tv_red_time);
                    holder.ivLogoHead = (ImageView) convertView.findViewById(R.id.iv_head_logo);
                    convertView.setTag(holder);
                } else {
                    holder = (HolderGetReocrd) convertView.getTag();
                }

                holder.ivLogoHead.setTag(record.getId());
                holder.ivLogoHead.setOnClickListener(mHeadClickListener);
                // The listener set just above is replaced here, so the system user's avatar opens
                // nothing.
                if (Constants.SYSTEM_USER_ID.equals(record.getId())) {
                    holder.ivLogoHead.setOnClickListener(null);
                } else {
                    holder.ivLogoHead.setOnClickListener(mHeadClickListener);
                }

                holder.tvName.setText(record.getName());
                // The price label depends on both values. "0.0", or a price below getValue(),
                // shows "（已读）". Otherwise an envelope type above 6 shows the price with "元 （转发）",
                // and anything else shows "（已转发）". Example: price "0.5" with value 1.0 is read;
                // price "2.0" with value 1.0 and type 7 shows "2.0元 （转发）". The "0.0" string check
                // comes before parseDouble.
                int type = Integer.parseInt(redDetail.getHb_type());
                if ("0.0".equals(record.getPrice()) || Double.parseDouble(record.getPrice()) < record.getValue()) {
                    holder.tvPrice.setText("（已读）");
                } else if (type > 6) {
                    holder.tvPrice.setText(record.getPrice() + "元 （转发）");
                } else {
                    holder.tvPrice.setText("（已转发）");
                }
                // Record times are shown as received, with no reformatting.
                holder.tvtime.setText(record.getTime());

                if (!StringUtil.isStringEmpty(record.getImgUrl())) {
                    mImagelLoader.DisplayImage(record.getImgUrl(), holder.ivLogoHead, R.drawable.img_default_head);
                } else {
                    holder.ivLogoHead.setImageResource(R.drawable.img_default_head);
                }
            }

            return convertView;
        }
    }

    /**
     * Collects every page's big picture URL and opens the image viewer. The tapped position is
     * passed as position + 1, so a tap on the first page sends 1. A null or empty list does
     * nothing.
     */
    private AutoNewsViewPager.OnPagerItemClickListener mPagerItemListener = new AutoNewsViewPager.OnPagerItemClickListener() {

        @Override
        public void onItemClick(int position, List<News> itemInfoList) {
            if (itemInfoList == null || itemInfoList.size() == 0) {
                return;
            }

            int size = itemInfoList.size();
            String[] imgArray = new String[size];
            for (int i = 0; i < size; i++) {
                imgArray[i] = itemInfoList.get(i).getBigPictureUrl();
            }

            Intent intentShowBig = new Intent(context, ShowBigImageActivity.class);
            intentShowBig.putExtra("img_url_array", imgArray);
            intentShowBig.putExtra("default_res_id",
                    R.drawable.img_default_capture);
            intentShowBig.putExtra("init_show_img_index", position + 1);
            context.startActivity(intentShowBig);
        }
    };

    /**
     * Stops the header pager's automatic rolling. It does nothing before the header is built and
     * does not stop a running TimeThread.
     */
    public void closeViewPagerHandler() {
        if (holderTop != null) {
            holderTop.anvpPics.endAutoRolling();
        }
    }

    /**
     * View references for the single header row; only tvContent is set in the constructor.
     */
    static class HolderTop {
        private TextView tvName;
        private TextView tvTitle;
        private ImageView tvCollect;
        private LinearLayout ll_collect_container;
        private TextView tvComplaint;
        private TextView tvtime;
        private WebView tvContent;
        private TextView tvPrice;
        private Button btnOpenRed;
        private ImageView ivLogoHead;
        private AutoNewsViewPager anvpPics;
        private ImageView ivComV;
        private RadioButton rb_comment_record;
        private RadioButton rb_get_red_record;
        private RadioGroup rg_record_type;
        private RelativeLayout ll_guarantee;

        public HolderTop(View view) {
            tvContent = (WebView) view.findViewById(R.id.tv_red_content);
        }
    }

    /**
     * View references for one grab record row, stored in the row's tag.
     */
    static class HolderGetReocrd {

        private TextView tvName;
        private TextView tvPrice;
        private TextView tvtime;
        private ImageView ivLogoHead;
    }

    /**
     * View references for one comment row, stored in the row's tag.
     */
    static class HolderComment {

        private TextView tvName;
        private TextView tvContent;
        private TextView tvtime;
        private ImageView ivLogoHead;
        private TextView tv_floor;
        private TextView tv_at;
        private TextView tv_at_user;
    }

    /**
     * Dispatches header clicks by view id. It uses its own redDetail copy, which getView sets
     * before attaching the listener.
     */
    private class DetailOnClickListener implements View.OnClickListener {
        private RedDetail redDetail = null;

        public void setRedDetail(RedDetail redDetail) {
            this.redDetail = redDetail;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_head_logo:
                    Intent intent = new Intent(context, UserPublicInfoActivity.class);
                    intent.putExtra("red_envelope_detail_info", redDetail);
                    context.startActivity(intent);
                    break;
                // Reached when the claim view (btnOpenRed, driven by TimeHandler) is tapped after
                // the countdown shows a price.
                case R.id.btn_open_red:
                    mListener.showSharePopupWindow();
                    break;

                case R.id.ll_collect_container:
                    if (mListener != null) {
                        mListener.collectRed(redDetail);
                    }
                    break;

                // Opens a six-line edit screen for the complaint, tagged with the complaint
                // request code and this envelope's id.
                case R.id.tv_red_complaint:// 举报
                    Intent intentEditInfo = new Intent(context, EditInfoActivity.class);
                    intentEditInfo.putExtra("edit_info_title", "举报");
                    intentEditInfo.putExtra("edit_info_content", "");
                    intentEditInfo.putExtra("edit_info_lines", 6);
                    intentEditInfo.putExtra("edit_info_requestCode", Constants.REQUEST_CODE_COMPLAINT);
                    intentEditInfo.putExtra("red_envelope_id", redDetail.getId());
                    context.startActivity(intentEditInfo);
                    break;
            }
        }

    }

    /**
     * For a comment row's tv_content view, copies that TextView's text. For any other view,
     * rewrites mContent by turning "<br/>" into newlines and "&nbsp;" into spaces, then copies it,
     * and the rewritten form stays until the next header bind. Returning false leaves the long
     * press unconsumed.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onLongClick(View v) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        //WebView处理红包换行问题
        mContent = mContent.replaceAll("<br/>", "\n");
        mContent = mContent.replace("&nbsp;", " ");
        cmb.setText(v.getId() == R.id.tv_content ? ((TextView) v).getText() : mContent);
        Toast.makeText(context, "内容复制到剪切板", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Opens the public profile of the user id in the avatar's tag, with the adapter's current
     * envelope id as hb_id.
     */
    private class HeadLogoOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_head_logo:
                    if (v.getTag() != null && (v.getTag() instanceof String)) {
                        String user_info_id = (String) v.getTag();
                        Intent intent = new Intent(context, UserPublicInfoActivity.class);
                        intent.putExtra("user_info_id", user_info_id);
                        intent.putExtra("hb_id", redDetail.getId());
                        context.startActivity(intent);
                    }
                    break;
            }
        }
    }

    /**
     * Counts down from delaySecond to 0, sending one what=1000 message per value about a second
     * apart. Example: 3 sends 3, 2, 1, 0 over roughly three seconds. An interrupted sleep skips
     * that decrement, so the same value is sent again.
     */
    private class TimeThread extends Thread {
        private int mTime = 5;
        private TimeHandler mhandler = null;

        public TimeThread(TimeHandler handler, int delaySecond) {
            mhandler = handler;
            mTime = delaySecond;
        }

        @Override
        public void run() {
            while (mhandler != null && mTime >= 0) {
                Message msg = new Message();
                msg.what = 1000;
                msg.obj = mTime;
                mhandler.sendMessage(msg);
                try {
                    Thread.sleep(1000);
                    mTime--;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Handles countdown ticks on the thread that created it. While time remains, it shows the
     * seconds left and clears any click listener. At 0, it either offers the grab price as a
     * claimable button or shows a thank-you state whose click closes the screen.
     */
    private class TimeHandler extends Handler {
        private TextView mTxtTime = null;
        private TextView mTxtPrice = null;

        public TimeHandler(TextView txtTime, TextView txtPrice) {
            mTxtTime = txtTime;
            mTxtPrice = txtPrice;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1000:
                    int restTime = (Integer) msg.obj;

                    if (restTime > 0) {
                        mTxtTime.setText(restTime + "秒后可领取");
                        mTxtTime.setEnabled(true);
                        mTxtTime.setOnClickListener(null);
                    } else {
                        String hb_type = redDetail.getHb_type();
                        // The price is offered only when the grab succeeded, the price is
                        // non-empty and not "0.00", it was not already grabbed, and the upper
                        // limit was not reached; then a click reaches mClickListener as
                        // btn_open_red.
                        if (mLuckGrabEntity != null && mLuckGrabEntity.isSuccess()
                                && !TextUtils.isEmpty(mLuckGrabEntity.getHb_price())
                                && !(mLuckGrabEntity.getHb_price()).equals("0.00")
                                && !mLuckGrabEntity.isHas_grab() && !mLuckGrabEntity.isIs_upper_limit()) {
                            mTxtTime.setText(mLuckGrabEntity.getHb_price() + "元");
                            mTxtPrice.setText("点击领取");
                            mTxtTime.setOnClickListener(mClickListener);
                        } else {

                            // A failed grab result also shows its message as a toast before the
                            // thank-you state.
                            if (mLuckGrabEntity != null && !mLuckGrabEntity.isSuccess()) {
                                Toast.makeText(context, mLuckGrabEntity.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                            mTxtTime.setText("");
                            mTxtPrice.setText("谢谢阅读");
                            mTxtTime.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    mListener.close();
                                }
                            });
                        }

                        // Applied in both outcomes once the countdown reaches 0.
                        mTxtTime.setTextColor(context.getResources().getColor(R.color.title_yellow));
                        mTxtTime.setEnabled(true);
                    }

                    break;
            }
        }
    }

}
