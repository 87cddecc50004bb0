/*
 * Backs a comment list that shows either the country-wide list or the local list of Comment
 * records, chosen by mCurrentCheckedType, with an optional header row built from systemComment.
 * When systemComment is set, position 0 is the header and each later position maps to list index
 * position minus one; getCount, getItem and getView all apply this same offset. The header's radio
 * group changes mCurrentCheckedType and reports the new type through IInteractivePlatformList, so
 * the owner can load data, pass it in through setDataList and refresh. Comment rows open a public
 * profile when the avatar is clicked, and post a what = 1 Message carrying "id@name" to the
 * supplied Handler on a long press.
 */
package com.belrenix.redenvelope.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.usercenter.UserPublicInfoActivity;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.Comment;
import com.belrenix.redenvelope.loadimage.ImageLoader;
import com.belrenix.redenvelope.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class InteractivePlatformListAdapter extends BaseAdapter {
    /**
     * Rows shown while mCurrentCheckedType is 0.
     */
    private List<Comment> countryList;
    /**
     * Rows shown for any other value of mCurrentCheckedType.
     */
    private List<Comment> localList;
    private Context context;
    /**
     * Optional notice shown as the header row; when it is null there is no header and no index
     * offset.
     */
    private Comment systemComment;
    /**
     * Filled only once getView has built the header, so setChangeRadioButton needs position 0 to
     * have been rendered first.
     */
    private HolderTop holderTop;

    private ImageLoader mImagelLoader = null;
    /**
     * The header view is inflated once and kept here instead of going through recycling, so its
     * radio listeners and checked state survive scrolling.
     */
    private View mViewTopDetail = null;
    private HeadLogoOnClickListener mHeadClickListener = new HeadLogoOnClickListener();
    /**
     * 0 selects countryList; every other value selects localList in getCount, getItem and getView.
     */
    private int mCurrentCheckedType = 0;
    private IInteractivePlatformList mListener = null;
    /**
     * Receives the long-press messages (what = 1) from avatar rows.
     */
    private Handler mHandler;

    /**
     * The lists are kept by reference, and mRecordType sets which tab starts checked.
     */
    public InteractivePlatformListAdapter(Context c, Comment mComment,
            List<Comment> countryList, List<Comment> localList,
            int mRecordType, Handler mHandler) {
        systemComment = mComment;
        this.countryList = countryList;
        this.localList = localList;
        context = c;
        mCurrentCheckedType = mRecordType;
        this.mHandler = mHandler;
        mImagelLoader = new ImageLoader(c);
    }

    public void setListener(IInteractivePlatformList mListener) {
        this.mListener = mListener;
    }

    /**
     * Swaps the data without notifying the list and leaves the checked type unchanged, so the
     * caller still has to call notifyDataSetChanged.
     */
    public void setDataList(Comment mComment, List<Comment> countryList,
            List<Comment> localList) {
        systemComment = mComment;
        this.countryList = countryList;
        this.localList = localList;
    }

    @Override
    public int getCount() {
        // 当为0时,显示国内评论;当为1时,显示本地评论
        if (mCurrentCheckedType == 0) {
            if (systemComment == null) {//如果系统公告不存在,就不显示
                return countryList.size();
            }
            // For example, 5 country comments plus a notice give a count of 6.
            return countryList.size() + 1;
        } else {
            if (systemComment == null) {
                return localList.size();
            }
            return localList.size() + 1;
        }
    }

    @Override
    public Object getItem(int index) {
        if (mCurrentCheckedType == 0) {
            if (systemComment == null) {
                return countryList.get(index);
            } else if (index == 0) {
                return systemComment;
            } else {
                // With a notice, position 3 maps to countryList.get(2).
                return countryList.get(index - 1);
            }
        } else {
            if (systemComment == null) {
                return localList.get(index);
            } else if (index == 0) {
                return systemComment;
            } else {
                return localList.get(index - 1);
            }
        }
    }

    @Override
    public long getItemId(int id) {
        // The position doubles as the id.
        return id;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup arg2) {
        // Position 0 is treated as the notice header only when systemComment is set.
        if (systemComment != null && index == 0) {
            // Builds the header and its listeners only on the first call; later calls reuse the
            // cached view and holder.
            if (mViewTopDetail == null) {
                holderTop = new HolderTop();
                mViewTopDetail = LayoutInflater.from(context).inflate(
                        R.layout.adapter_interactive_platform_top_item_view,
                        null);
                holderTop.tv_system_title = (TextView) mViewTopDetail
                        .findViewById(R.id.tv_system_title);
                holderTop.tv_system_content = (TextView) mViewTopDetail
                        .findViewById(R.id.tv_system_content);
                holderTop.tv_system_content_time = (TextView) mViewTopDetail
                        .findViewById(R.id.tv_system_content_time);

                holderTop.rg_record_type = (RadioGroup) mViewTopDetail
                        .findViewById(R.id.rg_record_type);
                holderTop.rb_comment_country = (RadioButton) mViewTopDetail
                        .findViewById(R.id.rb_comment_country);
                holderTop.rb_comment_local = (RadioButton) mViewTopDetail
                        .findViewById(R.id.rb_comment_local);
                // On touch-down both buttons are toggled directly, and returning false still lets
                // normal click handling run.
                holderTop.rb_comment_country
                        .setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                int action = event.getAction();
                                switch (action) {
                                case MotionEvent.ACTION_DOWN:
                                    holderTop.rb_comment_country
                                            .setChecked(true);
                                    holderTop.rb_comment_local
                                            .setChecked(false);
                                    break;
                                }
                                return false;
                            }
                        });

                holderTop.rb_comment_local
                        .setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                int action = event.getAction();
                                switch (action) {
                                case MotionEvent.ACTION_DOWN:
                                    holderTop.rb_comment_local.setChecked(true);
                                    holderTop.rb_comment_country
                                            .setChecked(false);
                                    break;
                                }
                                return false;
                            }
                        });
                // The initial check is applied before the change listener is attached, so building
                // the header does not fire checkRecordType.
                if (mCurrentCheckedType == 0) {
                    holderTop.rg_record_type.check(R.id.rb_comment_country);
                } else {
                    holderTop.rg_record_type.check(R.id.rb_comment_local);
                }
                // Switching tabs sets mCurrentCheckedType at once, but this adapter does not call
                // notifyDataSetChanged, so the rows follow the new type only on the next refresh.
                holderTop.rg_record_type
                        .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(RadioGroup group,
                                    int checkedId) {
                                switch (checkedId) {
                                case R.id.rb_comment_country:
                                    mCurrentCheckedType = 0;
                                    if (mListener != null)
                                        mListener.checkRecordType(0);
                                    break;
                                case R.id.rb_comment_local:
                                    mCurrentCheckedType = 1;
                                    if (mListener != null)
                                        mListener.checkRecordType(1);
                                    break;
                                }
                            }
                        });

                mViewTopDetail.setTag(holderTop);
            } else {
                holderTop = (HolderTop) mViewTopDetail.getTag();
            }

            // Name and content are wrapped in a minimal HTML document and parsed by Html.fromHtml,
            // so any markup in them is shown as styled text.
            if (StringUtil.isStringEmpty(systemComment.getName())) {
                // Fallback title used when the notice has no name.
                holderTop.tv_system_title.setText("系统公告");
            } else {
                holderTop.tv_system_title.setText(Html
                        .fromHtml("<html>" + "<head></head>" + "<body>"
                                + systemComment.getName() + "</body>"
                                + "</html>"));

            }

            if (StringUtil.isStringEmpty(systemComment.getContent())) {
                holderTop.tv_system_content.setVisibility(View.GONE);
            } else {
                holderTop.tv_system_content.setText(Html
                        .fromHtml("<html>" + "<head></head>" + "<body>"
                                + systemComment.getContent() + "</body>"
                                + "</html>"));
                holderTop.tv_system_content.setVisibility(View.VISIBLE);
            }

            if (StringUtil.isStringEmpty(systemComment.getTime())) {
                holderTop.tv_system_content_time.setVisibility(View.GONE);
            } else {

                String timestamp = systemComment.getTime();
                try {
                    // The string is parsed by the Date(String) constructor and reformatted to
                    // seconds; if parsing throws, the original text is shown unchanged.
                    if (!timestamp.equals("")) {//时间戳转换普通时间
                        Date strDate = new Date(timestamp);
                        SimpleDateFormat formatter = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());// 格式化时间
                        timestamp = formatter.format(strDate);
                    }
                } catch (Exception e) {
                }
                holderTop.tv_system_content_time.setText(timestamp);
                holderTop.tv_system_content_time.setVisibility(View.VISIBLE);
            }
            // The local tab is labelled with the current city from the application instance, read
            // again on every bind.
            holderTop.rb_comment_local.setText(MainApplication.instance.mCurrentLocCity);
            convertView = mViewTopDetail;
        } else {
            // index－1主要考虑到顶部头数据乱顺序
            Comment mComment;
            // With a notice, position 1 is the first list element (pos 0).
            int pos = systemComment == null ? index : index - 1;
            if (mCurrentCheckedType == 0) {
                mComment = countryList.get(pos);
            } else {
                mComment = localList.get(pos);
            }
            final HolderComment holder;
            // A recycled view is reused only if its tag is a HolderComment, so the header view,
            // tagged with HolderTop, is never bound as a row.
            if (convertView != null && convertView.getTag() instanceof HolderComment) {
                holder = (HolderComment) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.adapter_red_comment_item_view, null);
                holder = new HolderComment();
                holder.tvName = (TextView) convertView
                        .findViewById(R.id.tv_name);
                holder.tvContent = (TextView) convertView
                        .findViewById(R.id.tv_content);
                holder.tvtime = (TextView) convertView
                        .findViewById(R.id.tv_time);
                holder.ivLogoHead = (ImageView) convertView
                        .findViewById(R.id.iv_head_logo);
                holder.tv_floor = (TextView) convertView
                        .findViewById(R.id.tv_floor);
                holder.tv_at = (TextView) convertView.findViewById(R.id.tv_at);
                holder.tv_at_user = (TextView) convertView
                        .findViewById(R.id.tv_at_user);
                convertView.setTag(holder);
            }

            // The "@" label and target name are shown only when the comment names a user.
            if (TextUtils.isEmpty(mComment.getAt_user_name())) {
                holder.tv_at.setVisibility(View.GONE);
                holder.tv_at_user.setVisibility(View.GONE);
            } else {
                holder.tv_at.setVisibility(View.VISIBLE);
                holder.tv_at_user.setVisibility(View.VISIBLE);
                holder.tv_at.setText("@了");
                holder.tv_at_user.setText(mComment.getAt_user_name());
            }

            holder.tvName.setText(mComment.getName());
            holder.tvContent.setText(mComment.getContent());
            holder.tv_floor.setText(mComment.getFloor() + "楼");

            String timestamp = mComment.getTime();
            try {
                // Same parsing as the header time, but formatted to minutes.
                if (!timestamp.equals("")) {
                    Date strDate = new Date(timestamp);// 时间戳转换普通时间
                    SimpleDateFormat formatter = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm", Locale.getDefault());// 格式化时间
                    timestamp = formatter.format(strDate);
                }
            } catch (Exception e) {
            }
            holder.tvtime.setText(timestamp);
            // Rows without an image URL get the default head drawable directly.
            if (!StringUtil.isStringEmpty(mComment.getImgUrl())) {
                mImagelLoader.DisplayImage(mComment.getImgUrl(),
                        holder.ivLogoHead, R.drawable.img_default_head);
            } else {
                holder.ivLogoHead.setImageResource(R.drawable.img_default_head);
            }
            // 保存头像id，当点击时跳转到相关个人中心
            holder.ivLogoHead.setTag(mComment.getId() + "," + mCurrentCheckedType);

            final String userInfo = mComment.getId() + "@" + mComment.getName();
            holder.ivLogoHead.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = userInfo;
                    mHandler.sendMessage(msg);
                    return true;
                }
            });
            // Comments from Constants.SYSTEM_USER_ID get red text and no avatar click; setting the
            // listener to null clears one left on a recycled view.
            if (Constants.SYSTEM_USER_ID.equals(mComment.getId())) {// 系统公告
                holder.tvContent.setTextColor(context.getResources().getColor(
                        R.color.global_red));
                holder.ivLogoHead.setOnClickListener(null);
            } else {
                holder.tvContent.setTextColor(context.getResources().getColor(
                        R.color.text_grag8));
                holder.ivLogoHead.setOnClickListener(mHeadClickListener);
            }
        }

        return convertView;
    }

    /**
     * 设置显示
     * 
     * @param type
     *            0为国内，1为本地
     */
    public void setChangeRadioButton(int type) {
        // Values other than 0 and 1 change nothing. Checking a button inside the radio group can
        // also fire the group's change listener, which then calls checkRecordType.
        switch (type) {
        case 0:
            holderTop.rb_comment_country.setChecked(true);
            holderTop.rb_comment_local.setChecked(false);
            break;

        case 1:
            holderTop.rb_comment_country.setChecked(false);
            holderTop.rb_comment_local.setChecked(true);
            break;
        }
    }

    /**
     * Child views of one comment row, stored as that row's tag.
     */
    class HolderComment {
        private TextView tvName;
        private TextView tvtime;
        private TextView tvContent;
        private ImageView ivLogoHead;
        private TextView tv_floor;
        private TextView tv_at;
        private TextView tv_at_user;

    }

    /**
     * Child views of the header, stored as the header view's tag.
     */
    class HolderTop {
        private TextView tv_system_title;
        private TextView tv_system_content;
        private TextView tv_system_content_time;
        private RadioGroup rg_record_type;
        private RadioButton rb_comment_country;
        private RadioButton rb_comment_local;

    }

    /**
     * 点击头像事件
     */
    private class HeadLogoOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Acts only on the avatar view, and only when its tag is the "id,type" string set in
            // getView.
            switch (v.getId()) {
            case R.id.iv_head_logo:// 点击头像跳到个人公开信息页面
                if (v.getTag() == null || !(v.getTag() instanceof String)) {
                    return;
                }
                String[] strs = ((String) v.getTag()).split(",");
                Intent intent = new Intent(context,
                        UserPublicInfoActivity.class);
                // The type is passed as the string taken from the tag, and hb_id is always "0".
                intent.putExtra("user_info_id", strs[0]);
                intent.putExtra("hb_id", "0");
                intent.putExtra("mCurrentCheckedType", strs[1]);
                context.startActivity(intent);
                break;

            }
        }

    }

    /**
     * Callback through which the owner learns the tab changed and can reload data.
     */
    public interface IInteractivePlatformList {

        /**
         * 切换评论类型时触发
         * 
         * @param type
         *            0为全国 1为本地
         */
        public void checkRecordType(int type);

    }
}
