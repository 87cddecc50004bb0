/*
 * Presents the personal-centre page as one list row: getCount is always 1 and every position
 * returns the same UserInfo. That row is a fixed menu of IconTextArrowLayout entries, inflated
 * once and cached, whose static labels are set at inflation. setData supplies the user whose name,
 * number, avatar and invitation code are written into the entries on each bind. Each entry click
 * is forwarded unchanged to IPersonalAdapterListener, which has to tell the entries apart by the
 * clicked view.
 */
package com.belrenix.redenvelope.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.component.CustomView.IconTextArrowLayout;
import com.belrenix.redenvelope.entity.UserInfo;

public class PersonalListAdapter extends BaseAdapter {
    private Context context;

    /**
     * The single row is cached here and returned for position 0 instead of being rebuilt.
     */
    private View mViewTopDetail = null;

    /**
     * Labels are read by index 0 to 5, in the same order as the setContent calls in getView.
     */
    private String[] moreContentList = new String[] { "我的邀请码", "余额", "发广告记录",
            "未领取红包", "收藏", "设置" };

    private UserInfo mUserInfo = null;
    private IPersonalAdapterListener mListener = null;

    public PersonalListAdapter(Context context) {
        this.context = context;
    }

    public void setListener(IPersonalAdapterListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Stores the user without notifying; the list shows it only after a refresh.
     */
    public void setData(UserInfo mUserInfo) {
        this.mUserInfo = mUserInfo;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int index) {
        return mUserInfo;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup arg2) {
        // Only position 0 exists, so this branch always runs for a count of 1.
        if (index == 0) {
            HolderTop holderTop;
            if (mViewTopDetail == null) {
                holderTop = new HolderTop();
                mViewTopDetail = LayoutInflater.from(context).inflate(
                        R.layout.adapter_personal_item_view, null);
                holderTop.ital_company_detail = (IconTextArrowLayout) mViewTopDetail
                        .findViewById(R.id.ital_company_detail);
                holderTop.ital_invite_code = (IconTextArrowLayout) mViewTopDetail
                        .findViewById(R.id.ital_invite_code);
                holderTop.ital_balance = (IconTextArrowLayout) mViewTopDetail
                        .findViewById(R.id.ital_balance);
                holderTop.ital_send_red_record = (IconTextArrowLayout) mViewTopDetail
                        .findViewById(R.id.ital_send_red_record);
                holderTop.ital_collect = (IconTextArrowLayout) mViewTopDetail
                        .findViewById(R.id.ital_collect);
                holderTop.ital_not_got_red = (IconTextArrowLayout) mViewTopDetail
                        .findViewById(R.id.ital_not_got_red);
                holderTop.ital_setting = (IconTextArrowLayout) mViewTopDetail
                        .findViewById(R.id.ital_setting);

                // Static labels are set only when the view is first inflated; the per-user text
                // below is written on every bind.
                holderTop.ital_invite_code.setContent(
                        R.drawable.img_invitecode, moreContentList[0], null,
                        true, false);
                holderTop.ital_balance.setContent(R.drawable.img_balance,
                        moreContentList[1], null, true, false);
                holderTop.ital_send_red_record.setContent(
                        R.drawable.img_send_red_record, moreContentList[2],
                        null, true, false);
                holderTop.ital_not_got_red.setContent(
                        R.drawable.img_not_get_red, moreContentList[3], null,
                        true, false);
                holderTop.ital_collect.setContent(R.drawable.img_collect,
                        moreContentList[4], null, true, false);
                holderTop.ital_setting.setContent(R.drawable.img_setting,
                        moreContentList[5], null, true, false);
                // All seven entries share one listener; the company entry gets no static label
                // because its content comes from mUserInfo.
                holderTop.ital_company_detail
                        .setOnClickListener(mCommentOnClickListener);
                holderTop.ital_invite_code
                        .setOnClickListener(mCommentOnClickListener);
                holderTop.ital_balance
                        .setOnClickListener(mCommentOnClickListener);
                holderTop.ital_not_got_red
                        .setOnClickListener(mCommentOnClickListener);
                holderTop.ital_collect
                        .setOnClickListener(mCommentOnClickListener);
                holderTop.ital_setting
                        .setOnClickListener(mCommentOnClickListener);
                holderTop.ital_send_red_record
                        .setOnClickListener(mCommentOnClickListener);

                mViewTopDetail.setTag(holderTop);
            } else {
                holderTop = (HolderTop) mViewTopDetail.getTag();
            }

            // With no user set, the cached entries keep their static labels and any values from an
            // earlier user.
            if (mUserInfo != null) {
                // isProxy is true for "true" in any letter case and is passed as the last
                // setContent argument of the header entry.
                boolean isProxy = mUserInfo.getIs_proxy().equalsIgnoreCase("true");
                holderTop.ital_company_detail.setContent(0,
                        mUserInfo.getName(), "春笋号："
                                + mUserInfo.getBelreNixNum(), true, isProxy);
                holderTop.ital_company_detail.setItemLogo(mUserInfo.getImgUrl());
                holderTop.ital_invite_code.setRightText(mUserInfo
                        .getInvitation_code());

            }
            convertView = mViewTopDetail;
        }
        return convertView;
    }

    // 监听事件
    private View.OnClickListener mCommentOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mListener.onAdapterViewClick(v);
        }
    };

    /**
     * Child views of the single row, stored as that row's tag.
     */
    class HolderTop {
        private IconTextArrowLayout ital_not_got_red;
        private IconTextArrowLayout ital_balance;
        private IconTextArrowLayout ital_collect;
        private IconTextArrowLayout ital_company_detail;
        private IconTextArrowLayout ital_invite_code;
        private IconTextArrowLayout ital_setting;
        private IconTextArrowLayout ital_send_red_record;

    }

    /**
     * Receives the clicked entry view; the implementer tells entries apart by that view.
     */
    public interface IPersonalAdapterListener {

        /**
         * 当点击Item时触发
         */
        public void onAdapterViewClick(View view);

    }
}
