/*
 * Binds a list made of one optional detail header and the comment rows under it: the header shows
 * the poster, title, HTML content, a picture pager, price and remaining count, and collect,
 * complaint, share and guarantee actions. The header view is inflated and wired once, kept in
 * mViewTopDetail and holderTop, and only its text, time, content and collect icon are refreshed on
 * later binds. Comment rows are recycled through HolderComment tags. Clicks go either to the host
 * through IRedDetailList, to a new activity, or as what=1 messages to the Handler given in the
 * constructor. Long presses on text copy content to the clipboard through the adapter's own
 * onLongClick.
 */
package com.belrenix.redenvelope.adapter;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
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
import com.belrenix.redenvelope.entity.Comment;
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
 * The adapter is itself the long-click listener for the header title, the header WebView and each
 * comment's text, so one onLongClick decides what to copy by looking at the view id.
 */
@SuppressLint("InflateParams")
public class RedEnvelopeDetailRepeatAdapter extends BaseAdapter implements View.OnLongClickListener{
    
    /**
     * May be null; then getCount, getItem and getView drop the header row and list positions map
     * straight onto commentList indexes.
     */
    private RedDetail redDetail;
    private List<Comment> commentList;
    /**
     * Built on the first bind of position 0 and returned for that position on every later bind,
     * ignoring convertView, so listeners and pictures set up then stay for the adapter's life.
     */
    private View mViewTopDetail = null;
    private Context context;
    private DetailOnClickListener mClickListener = new DetailOnClickListener();
    private HeadLogoOnClickListener mHeadClickListener = new HeadLogoOnClickListener();
    private DisplayImageOptions options;
    /**
     * Pager size worked out once in the constructor from the screen width, then forced onto the
     * pager's layout params.
     */
    private int anvpPicsWidth = 0;
    private int anvpPicsHeight = 0;
    /**
     * Total comment count from the last setDataList call; it shows in the comment tab label only
     * while commentList is non-empty.
     */
    private int mCommentSum = 0;
    private IRedDetailList mListener = null;
    /**
     * Receives what=1 messages whose obj is "userId@name" when a head logo is long-pressed, on the
     * header or on any comment row.
     */
    private Handler mHandler;
    
    public RedEnvelopeDetailRepeatAdapter(Context context,RedDetail redDetail,List<Comment> commentList,Handler handler){
        this.redDetail = redDetail;
        this.commentList = commentList;
        this.context = context;
        this.mHandler = handler;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Width is the screen width less 30dp and height is three quarters of it with integer
        // division: if dip2px gives 90 for 30dp on a 1080px screen, the pager is 990 by 742 (2970
        // / 4 = 742.5, cut to 742).
        anvpPicsWidth = dm.widthPixels - DensityUtil.dip2px(context, 30.0F);
        anvpPicsHeight = anvpPicsWidth * 3 / 4;
        options = new DisplayImageOptions.Builder()  
            .showImageOnLoading(R.drawable.img_default_capture) //设置图片下载期间显示的图片  
            .showImageForEmptyUri(R.drawable.img_default_head) //设置图片Uri为空或是错误的时候显示的图片  
            .showImageOnFail(R.drawable.img_default_head) //设置图片加载或解码过程中发生错误显示的图片      
            .cacheInMemory(true)  //设置下载的图片是否缓存在内存中  
            .cacheOnDisk(true)  //设置下载的图片是否缓存在SD卡中  
            .considerExifParams(true)   
            .displayer(new RoundedBitmapDisplayer(20))  //设置成圆角图片  
            .bitmapConfig(Bitmap.Config.RGB_565)  
            .build();  
    }
    
    /**
     * The listener may stay null; the share and collect clicks check for null before calling it,
     * so without one those taps do nothing.
     */
    public void setListener(IRedDetailList listener){
        mListener = listener;
    }
    
    /**
     * Only swaps the data; as with any BaseAdapter the caller must still call
     * notifyDataSetChanged() for the list to redraw.
     */
    public void setDataList(RedDetail redDetail,List<Comment> commentList,int commentSum){
        this.redDetail = redDetail;
        this.commentList = commentList;
        mCommentSum = commentSum;
    }
    
    @Override
    public int getCount() {
        // With a detail and 3 comments the count is 4, since row 0 is the header; with no detail
        // it is 3.
        return redDetail == null ? commentList.size() : commentList.size() + 1 ;
    }

    @Override
    public Object getItem(int position) {
        // The header shifts comments down by one, so with a detail present position 2 returns
        // commentList.get(1).
        return redDetail == null ? 
                 commentList.get(position) : 
                     (position == 0 ? redDetail : commentList.get(position - 1));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({ "UseValueOf", "NewApi" }) 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View returnView = null;
        // The header branch is taken only when a detail exists and the row is the first one.
        if(redDetail != null && position == 0){
            if(mViewTopDetail == null){
                mViewTopDetail = LayoutInflater.from(context).inflate(R.layout.adapter_red_detail_repeat_top_item_view,parent,false);
                // The HolderTop constructor looks up the content WebView itself; every other
                // header view is found and stored here.
                holderTop = new HolderTop(mViewTopDetail);
                holderTop.tvName = (TextView) mViewTopDetail.findViewById(R.id.tv_name);
                holderTop.tvTitle = (TextView) mViewTopDetail.findViewById(R.id.tv_red_title);
                holderTop.tvtime = (TextView) mViewTopDetail.findViewById(R.id.tv_red_time);
                holderTop.tvCollect = (ImageView) mViewTopDetail.findViewById(R.id.tv_red_collect);
                holderTop.ll_collect_container  = (LinearLayout) mViewTopDetail.findViewById(R.id.ll_collect_container);
                holderTop.tvComplaint = (TextView) mViewTopDetail.findViewById(R.id.tv_red_complaint);
                holderTop.ivLogoHead = (ImageView) mViewTopDetail.findViewById(R.id.iv_head_logo);
                holderTop.anvpPics = (AutoNewsViewPager) mViewTopDetail.findViewById(R.id.anvp_pictures);
                holderTop.ivComV = (ImageView) mViewTopDetail.findViewById(R.id.iv_company_v);
                holderTop.rg_record_type = (RadioGroup) mViewTopDetail.findViewById(R.id.rg_record_type);
                holderTop.rb_comment_record = (RadioButton) mViewTopDetail.findViewById(R.id.rb_comment_record);
                holderTop.ll_guarantee  = (RelativeLayout) mViewTopDetail.findViewById(R.id.ll_guarantee);
                holderTop.tvPrice = (TextView) mViewTopDetail.findViewById(R.id.tv_price);
                holderTop.tvNum = (TextView) mViewTopDetail.findViewById(R.id.tv_rest_num);
                holderTop.llRepeat = (LinearLayout) mViewTopDetail.findViewById(R.id.ll_repeat);
                holderTop.llRepeatPrice = (LinearLayout) mViewTopDetail.findViewById(R.id.ll_repeat_price);
                
                // Opens the shared web page activity with a fixed URL from Constants and a fixed
                // title.
                holderTop.ll_guarantee.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intentWeb = new Intent(context,CommonWebActivity.class);
                        intentWeb.putExtra("intent_bundle_key_common_web_view_url", Constants.send_guarantee_url );
                        intentWeb.putExtra("intent_bundle_key_common_web_view_title", "担保交易");
                        context.startActivity(intentWeb);
                    }
                });
                
                // This hb_type value hides both the share row and its price row; they are never
                // shown again on later binds.
                if("7".equals(redDetail.getHb_type())){
                    holderTop.llRepeat.setVisibility(View.GONE);
                    holderTop.llRepeatPrice.setVisibility(View.GONE);
                }
                
                if(redDetail.isIs_danbao()){
                    holderTop.ll_guarantee.setVisibility(View.VISIBLE);
                }else{
                    holderTop.ll_guarantee.setVisibility(View.GONE);
                }
                
                // Loads the poster's head image with the shared rounded, RGB_565 options built in
                // the constructor.
                ImageLoader.getInstance().displayImage(redDetail.getImgUrl(), holderTop.ivLogoHead, options);
                holderTop.ivLogoHead.setOnClickListener(mClickListener);
                
                // Long-pressing the header avatar posts a what=1 message carrying "userId@name"
                // and consumes the event.
                holderTop.ivLogoHead.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = redDetail.getUserId() + "@" + redDetail.getName();
                        mHandler.sendMessage(msg);
                        return true;
                    }
                });
                
                holderTop.llRepeat.setOnClickListener(mClickListener);
                // Since && binds tighter than ||, the pager is filled when the news list is
                // non-empty or a cover URL is set, and hidden otherwise.
                if(redDetail.getNewsList() != null && redDetail.getNewsList().size() != 0 || !TextUtils.isEmpty(redDetail.getCover_img_url())){
                    List<News> newsList = redDetail.getNewsList();
                    if (newsList == null) {
                        newsList = new ArrayList<News>();
                    }
                    // The cover picture is placed at index 0, so it is the first page ahead of the
                    // news pictures and uses one URL for both the big and small images.
                    if(!TextUtils.isEmpty(redDetail.getCover_img_url())){
                        News news = new News();
                        news.setBigPictureUrl(redDetail.getCover_img_url());
                        news.setSmallPictureUrl(redDetail.getCover_img_url());
                        newsList.add(0, news);
                    }
                    holderTop.anvpPics.initPagerAdapter(newsList);
                }else{
                    holderTop.anvpPics.setVisibility(View.GONE);
                }
                // Size and auto rolling are applied even when the pager was hidden above;
                // closeViewPagerHandler stops this rolling.
                holderTop.anvpPics.setPagerItemClickListener(mPagerItemListener);
                holderTop.anvpPics.getLayoutParams().width = anvpPicsWidth;
                holderTop.anvpPics.getLayoutParams().height = anvpPicsHeight;
                holderTop.anvpPics.startAutoRolling();
                
                if(redDetail.isHaveGot()){
                    if(redDetail.isOpen()){
                    }
                }else{
                    if(redDetail.isFinish()){
                    }
                }
                if(redDetail.isCompanyV()){
                    holderTop.ivComV.setVisibility(View.VISIBLE);
                }else{
                    holderTop.ivComV.setVisibility(View.INVISIBLE);
                }
                // Storing the holder as the tag lets the else branch recover it when the cached
                // header is bound again.
                mViewTopDetail.setTag(holderTop); 
            }else{
                holderTop = (HolderTop) mViewTopDetail.getTag();
            }
            // Everything from here down runs on every bind of the header, so these fields follow
            // the current redDetail after setDataList.
            holderTop.tvPrice.setText("每次点击收益："+redDetail.getUnitPrice()+"元");
            holderTop.tvNum.setText("剩余收益次数：" + redDetail.getTotal_left_count());
            
            holderTop.tvName.setText(redDetail.getName());
            holderTop.tvTitle.setText(redDetail.getTitle());
            holderTop.tvTitle.setOnLongClickListener(this);
            holderTop.tvContent.setOnLongClickListener(this);
            // An empty or null comment list shows the plain label; otherwise the label carries
            // mCommentSum, not the list size.
            if(commentList == null || commentList.size() == 0){
                holderTop.rb_comment_record.setText("评论");
            }else{
                holderTop.rb_comment_record.setText("评论 ( " + mCommentSum +" )");
            }
            String time = redDetail.getTime();
            if (!StringUtil.isStringEmpty(time)) {
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date nowDate = new Date(System.currentTimeMillis());
                Date curDate = new Date(time);
                SimpleDateFormat dayFormat = new SimpleDateFormat(
                        "yyyy-MM-dd", Locale.getDefault());
                String strNowDate = dayFormat.format(nowDate);
                String strDate = formatter.format(curDate);
                // Both dates are compared by calendar day, and a post from today switches
                // the display to HH:mm. Any other case keeps the full timestamp.
                if (strNowDate.equals(dayFormat.format(curDate))) {
                    SimpleDateFormat formatTime = new SimpleDateFormat(
                            "HH:mm", Locale.getDefault());
                    strDate = formatTime.format(curDate);
                }
                holderTop.tvtime.setText(strDate);
            }
            
            // Kept in a field so the header's long-press copy has the raw content to work on.
            mContent = redDetail.getContent();
            holderTop.tvContent.setVerticalScrollBarEnabled(false);
            WebSettings settings = holderTop.tvContent.getSettings();  //获取设置
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // Links tapped in the content are handed to an ACTION_VIEW intent, and returning true
            // keeps the WebView itself from navigating.
            holderTop.tvContent.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);   
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
                    context.startActivity(intent); 
                    return true;
                }
            });
            // HtmlUtil.getHtml wraps the raw content before it is loaded as UTF-8 HTML.
            holderTop.tvContent.loadDataWithBaseURL("", HtmlUtil.getHtml(mContent), "text/html", "utf-8", "");
            returnView = mViewTopDetail;
            // The shared click listener keeps its own copy of the detail, refreshed here so
            // collect, complaint and avatar taps act on the current one.
            mClickListener.setRedDetail(redDetail);
            holderTop.ll_collect_container.setOnClickListener(mClickListener);
            holderTop.tvComplaint.setOnClickListener(mClickListener);
            // The collect icon is reset on every bind, so it follows isCollected() after the host
            // updates the detail and refreshes the list.
            if(redDetail.isCollected()){
                holderTop.tvCollect.setImageResource(R.drawable.img_collect_select);
            }else{
                holderTop.tvCollect.setImageResource(R.drawable.img_collect_normal);
            }
        }else{
            HolderComment holder;
            // Subtracts one for the header row when a detail exists, matching getItem.
            final Comment record = commentList.get(redDetail == null ? position : position - 1);
            // The cached header carries a HolderTop tag, so a recycled view without a
            // HolderComment tag is inflated anew rather than cast.
            if (convertView == null || !(convertView.getTag() instanceof HolderComment)) {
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
            // The "@" label and the target user name are shown together or hidden together, based
            // only on whether the name is empty.
            if(TextUtils.isEmpty(record.getAt_user_name())){
                holder.tv_at.setVisibility(View.GONE);
                holder.tv_at_user.setVisibility(View.GONE);
            }else{
                holder.tv_at.setVisibility(View.VISIBLE);
                holder.tv_at_user.setVisibility(View.VISIBLE);
                holder.tv_at.setText("@了");
                holder.tv_at_user.setText(record.getAt_user_name());
            }
            holder.tvName.setText(record.getName());
            holder.tvContent.setText(record.getContent());
            holder.tvContent.setOnLongClickListener(this);
            // The row's id rides on the avatar tag; HeadLogoOnClickListener reads it back and acts
            // only if it is a String.
            holder.ivLogoHead.setTag(record.getId());
            holder.tv_floor.setText(record.getFloor() + "楼");
            // Rows from the system user id get red text and an avatar that ignores taps; every
            // other row gets grey text and opens the user's page.
            if(Constants.SYSTEM_USER_ID.equals(record.getId())){
                holder.tvContent.setTextColor(context.getResources().getColor(R.color.global_red));
                holder.ivLogoHead.setOnClickListener(null);
            }else{
                holder.tvContent.setTextColor(context.getResources().getColor(R.color.text_grag8));
                holder.ivLogoHead.setOnClickListener(mHeadClickListener);
            }
            // Same what=1 message as the header avatar, built from this row's id and name.
            holder.ivLogoHead.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = record.getId() + "@" + record.getName();
                    mHandler.sendMessage(msg);
                    return true;
                }
            });
            String time = record.getTime();
            // A parseable time is shown as "yyyy-MM-dd HH:mm"; if parsing throws, the exception is
            // swallowed and the raw string is shown as it came.
            try {
                if (!time.equals("")) {
                    Date strDate = new Date(time);
                    SimpleDateFormat formatter = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm", Locale.getDefault());
                    time = formatter.format(strDate);
                }
            } catch (Exception e) {
            }
            holder.tvtime.setText(time);
            ImageLoader.getInstance().displayImage(record.getImgUrl(), holder.ivLogoHead, options);
            returnView = convertView;
        }
        
        return returnView;
    }
    
    /**
     * View references for the single header row; holderTop keeps the one in use.
     */
    static class HolderTop {
        private TextView tvName, tvTitle,tvtime,tvComplaint,tvPrice,tvNum;
        private ImageView ivLogoHead,ivComV,tvCollect;
        private WebView tvContent;
        private AutoNewsViewPager anvpPics;
        private RadioGroup rg_record_type;
        private RadioButton rb_comment_record;
        private LinearLayout ll_collect_container,llRepeat,llRepeatPrice;
        private RelativeLayout ll_guarantee;

        public HolderTop(View rootView){
            tvContent = (WebView) rootView.findViewById(R.id.tv_red_content);
        }
    }

    /**
     * View references for one recycled comment row, stored as that row's tag.
     */
    static class HolderComment {
        private TextView tvName, tvContent, tvtime,tv_floor,tv_at,tv_at_user;
        private ImageView ivLogoHead;
    }
    
    /**
     * One instance serves the header's share row, collect container, complaint text and avatar,
     * telling them apart by view id.
     */
    private class DetailOnClickListener implements View.OnClickListener{
        
        private RedDetail redDetail = null;
        
        public void setRedDetail(RedDetail item){
            redDetail = item;
        }

        @Override
        public void onClick(View arg0) {
            Intent intent = null;
            switch(arg0.getId()){
                // Share and collect go to the host listener; share carries no data, collect
                // carries the detail set by setRedDetail.
                case R.id.ll_repeat:
                    if(mListener != null){
                        mListener.showSharePopupWindow();
                    }
                    break;
                case R.id.ll_collect_container:
                    if(mListener != null){
                        mListener.collectRed(redDetail);
                    }
                    break;
                // Opens the edit screen as a six-line report form with an empty starting text, the
                // complaint request code and this detail's id.
                case R.id.tv_red_complaint:
                    intent = new Intent(context,EditInfoActivity.class);
                    intent.putExtra("edit_info_title", "举报");
                    intent.putExtra("edit_info_content","");
                    intent.putExtra("edit_info_lines", 6);
                    intent.putExtra("edit_info_requestCode", Constants.REQUEST_CODE_COMPLAINT);
                    intent.putExtra("red_envelope_id", redDetail.getId());
                    context.startActivity(intent);
                    break;
                // The header avatar passes the whole detail object to the user page, while comment
                // avatars pass only a user id.
                case R.id.iv_head_logo:
                    intent = new Intent(context,UserPublicInfoActivity.class);
                    intent.putExtra("red_envelope_detail_info", redDetail);
                    context.startActivity(intent);
                    break;
            }
        }
        
    }
    
    /**
     * Handles avatar taps on comment rows only; the header avatar uses DetailOnClickListener.
     */
    private class HeadLogoOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View arg0) {
            Intent intent = null;
            switch(arg0.getId()){
                case R.id.iv_head_logo:
                    // Taps whose tag is missing or not a String do nothing.
                    if(arg0!=null && arg0.getTag()!=null && arg0.getTag() instanceof String){
                        String userId = (String) arg0.getTag();
                        intent = new Intent(context, UserPublicInfoActivity.class);
                        intent.putExtra("user_info_id", userId);
                        // The detail id comes from the adapter's current redDetail, not from the
                        // tapped comment.
                        intent.putExtra("hb_id", redDetail.getId());
                        context.startActivity(intent);
                    }
                    break;
            }
        }
        
    }
    
    // 关闭ViewPager任务线程
    public void closeViewPagerHandler(){
        // Stops the pager rolling started on the first header bind; before that holderTop is null
        // and this does nothing.
        if(holderTop != null){
            holderTop.anvpPics.endAutoRolling();
        }
        
    }
    

    /**
     * Callbacks the host implements; collectRed and showSharePopupWindow are called from
     * DetailOnClickListener.
     */
    public interface  IRedDetailList{
        void collectRed(RedDetail item);
        void showSharePopupWindow();
        void checkRecordType(int type);
    }

    /**
     * Opens the big-image viewer over all pages of the pager, passing their big picture URLs in
     * pager order.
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

            Intent intentShowBig = new Intent(context,ShowBigImageActivity.class);
            intentShowBig.putExtra("img_url_array", imgArray);
            intentShowBig.putExtra("default_res_id",R.drawable.img_default_capture);
            // The start index passed is the tapped position plus one, so tapping the first of
            // three pictures sends 1.
            intentShowBig.putExtra("init_show_img_index", position + 1);
            context.startActivity(intentShowBig);
        }
    };

    /**
     * Set on the first header bind and kept for reuse and for closeViewPagerHandler.
     */
    private HolderTop holderTop;
    
    /**
     * Raw HTML content of the detail, overwritten on each header bind and changed in place by
     * onLongClick.
     */
    private String mContent ;
    @SuppressLint("NewApi")
    @Override
    public boolean onLongClick(View v) {
        // A comment row copies its own text. The header views copy mContent, the header's content
        // from the last header bind, which is null until row 0 has been bound.
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text turns <br/> into line breaks and &nbsp; into spaces. Other markup is
        // left as is.
        mContent = mContent.replaceAll("<br/>", "\n");
        mContent = mContent.replace("&nbsp;", " ");
        // A comment's text view (id tv_content) copies its shown text; the title and WebView copy
        // mContent, so "a<br/>b&nbsp;c" is copied as "a", a line break, then "b c".
        cmb.setText(v.getId() == R.id.tv_content ? ((TextView) v).getText() : mContent);
        Toast.makeText(context, "内容复制到剪切板", Toast.LENGTH_SHORT).show();
        // Returning false leaves the long press unconsumed, so the view's own long-press handling
        // still runs after the copy.
        return false;
    }
    
    

}
