/*
 * Binds a list of Comment records to rows of a comment list, one row per record in list order.
 * getView recycles rows through a HolderComment kept in each row's tag and fills in the name,
 * content, floor, time and an optional @ target. It loads the avatar through the shared
 * ImageLoader, using rounded-corner options built once in the constructor. The avatar carries the
 * commenter's id as its tag: a tap opens that user's public profile along with the post id, and a
 * long press posts an "id@name" message to the caller's Handler.
 */
package com.belrenix.redenvelope.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.usercenter.UserPublicInfoActivity;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.Comment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * <b>@描述：</b>
 * <p>
 * 帖子详情评论列表适配器<br>
 */
public class CircleWebDetailRepeatAdapter extends BaseAdapter
{
    /**
     * <b>@描述：</b>
     * <p>
     * Viewholder<br>
     */
    static class HolderComment
    {
        /**
         * <b>@描述：</b>头像
         */
        private ImageView ivLogoHead;
        /**
         * <b>@描述：</b>昵称
         */
        private TextView  tvName;
        /**
         * <b>@描述：</b>评论内容
         */
        private TextView  tvContent;
        /** 时间 */
        private TextView  tvtime;
        /** 楼层 */
        private TextView  tv_floor;
        /** @了谁 */
        private TextView  tv_at, tv_at_user;
    }

    /**
     * <b>@描述：</b>
     * <p>
     * 头像点击监听器<br>
     */
    private class HeadLogoOnClickListener implements View.OnClickListener
    {
        /**
         * Only avatar views reach here, and only when their tag is a String, which getView sets
         * from the comment's id; the post id travels along as hb_id.
         */
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.iv_head_logo:
                    if (v.getTag() != null && v.getTag() instanceof String)
                    {
                        String userId = (String)v.getTag();
                        Intent intent = new Intent(mContext, UserPublicInfoActivity.class);
                        intent.putExtra("user_info_id", userId);// 放入被点击User的信息
                        intent.putExtra("hb_id", mCircleId);// 把帖子的id传过去
                        mContext.startActivity(intent);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /** 评论列表 */
    private List<Comment>              mCommentList;
    /** 本页面上下文 */
    private Context                    mContext;
    /** 圈子id */
    private String                     mCircleId;
    /** Handler */
    private Handler                    mHandler;
    /** 头像点击监听器 */
    private HeadLogoOnClickListener    mHeadClickListener = new HeadLogoOnClickListener();
    /** 头像列表imageloader配置 */
    private DisplayImageOptions        mOptions;

    /**
     * <br>
     * <b>构造方法：</b>
     * <br>
     *
     * @param context 上下文
     * @param commentList 评论列表数据
     * @param circleId 帖子id
     * @param handler handler
     */
    public CircleWebDetailRepeatAdapter(Context context, List<Comment> commentList, String circleId, Handler handler)
    {
        mCommentList = commentList;
        mCircleId = circleId;
        mContext = context;
        mHandler = handler;
        // Avatars show a capture placeholder while loading and the default head when the URL is
        // empty or loading fails. They are cached in memory and on disk, drawn with 20-pixel
        // rounded corners and decoded as RGB_565.
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_default_capture)
                                                    .showImageForEmptyUri(R.drawable.img_default_head)
                                                    .showImageOnFail(R.drawable.img_default_head)
                                                    .cacheInMemory(true)
                                                    .cacheOnDisk(true)
                                                    .considerExifParams(true)
                                                    .displayer(new RoundedBitmapDisplayer(20))
                                                    .bitmapConfig(Bitmap.Config.RGB_565)
                                                    .build();
    }

    /**
     * <b>方法名：</b>setDataList<br>
     * <b>功能描述：</b>设置列表数据<br>
     * 
     * @param commentList 数据列表
     */

    public void setDataList(List<Comment> commentList)
    {
        // Only the reference is replaced; the adapter is not notified here, so the caller has to
        // notify it for the list to redraw.
        this.mCommentList = commentList;
    }

    @Override
    public int getCount()
    {
        return mCommentList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mCommentList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final Comment record = mCommentList.get(position);
        HolderComment holder = null;
        // A recycled row is reused only if its tag is a HolderComment; otherwise a fresh row is
        // inflated, and its views are looked up once and stored in the tag.
        if ((convertView != null) && (convertView.getTag() instanceof HolderComment))
        {
            holder = (HolderComment)convertView.getTag();
        }
        else
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_red_comment_item_view, parent, false);
            holder = new HolderComment();
            holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
            holder.tvContent = (TextView)convertView.findViewById(R.id.tv_content);
            holder.tvtime = (TextView)convertView.findViewById(R.id.tv_time);
            holder.ivLogoHead = (ImageView)convertView.findViewById(R.id.iv_head_logo);
            holder.tv_floor = (TextView)convertView.findViewById(R.id.tv_floor);
            holder.tv_at = (TextView)convertView.findViewById(R.id.tv_at);
            holder.tv_at_user = (TextView)convertView.findViewById(R.id.tv_at_user);
            convertView.setTag(holder);
        }
        // Both branches set visibility because a recycled row may still show the @ target of the
        // comment it held before.
        if (TextUtils.isEmpty(record.getAt_user_name()))
        {
            // 不显示@用户
            holder.tv_at.setVisibility(View.GONE);
            holder.tv_at_user.setVisibility(View.GONE);
        }
        else
        {
            // 显示@用户
            holder.tv_at.setVisibility(View.VISIBLE);
            holder.tv_at_user.setVisibility(View.VISIBLE);
            holder.tv_at.setText("@了");
            holder.tv_at_user.setText(record.getAt_user_name());
        }
        holder.tvName.setText(record.getName());
        holder.tvContent.setText(record.getContent());
        // 给holder的头像设置一个跳转界面的标记tag
        holder.ivLogoHead.setTag(record.getId());
        // A new listener is created on each bind and captures this row's record, so a recycled row
        // never reports an earlier comment. For example, id 42 and name abc send what 1 with
        // "42@abc". Returning true consumes the long press, so it is not also delivered as a
        // click.
        holder.ivLogoHead.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = record.getId() + "@" + record.getName();
                mHandler.sendMessage(msg);
                return true;
            }
        });

        holder.tv_floor.setText(record.getFloor() + "楼");

        // Comments from Constants.SYSTEM_USER_ID are drawn red and their avatar gets no click
        // listener, so tapping it opens no profile. The else branch must restore the color and the
        // listener on recycled rows.
        if (Constants.SYSTEM_USER_ID.equals(record.getId()))
        {
            // 系统公告
            holder.tvContent.setTextColor(mContext.getResources().getColor(R.color.global_red));
            holder.ivLogoHead.setOnClickListener(null);
        }
        else
        {
            // 普通消息
            holder.tvContent.setTextColor(mContext.getResources().getColor(R.color.text_grag8));
            holder.ivLogoHead.setOnClickListener(mHeadClickListener);
        }
        String time = record.getTime();
        try
        {
            // Parsing goes through the Date(String) constructor. If the text cannot be parsed, or
            // time is null, the exception is swallowed and time keeps its original value.
            if (!time.equals(""))
            {
                Date strDate = new Date(time);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                time = formatter.format(strDate);
            }
        }
        catch (Exception e)
        {
        }
        holder.tvtime.setText(time);
        // This runs on every bind, so a recycled row's avatar is replaced by this comment's image
        // or its placeholder.
        ImageLoader.getInstance().displayImage(record.getImgUrl(), holder.ivLogoHead, mOptions);
        return convertView;
    }
}
