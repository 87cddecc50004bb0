/*
 * Shows a wallet screen as a list whose position 0 is a summary header and whose later positions
 * are record rows, all backed by one List<BaseEntity>. The header takes the cumulative gains from
 * a BalanceUserDetail and the balance from the first entry's price, and it wires the recharge and
 * withdraw buttons to the activity's AdapterClickListener. mDetail is set only by setDataList, so
 * that call has to come before a non-empty list is bound.
 */
package com.belrenix.redenvelope.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.usercenter.PersonalWalletActivity;
import com.belrenix.redenvelope.entity.BalanceUserDetail;
import com.belrenix.redenvelope.entity.BaseEntity;

import java.util.List;

public class PersonalWalletAdapter extends BaseAdapter {
    private List<BaseEntity> list;
    private Context context;

    /**
     * The header is inflated once and kept here instead of going through recycling.
     */
    private View mViewTopDetail = null;
    private PersonalWalletActivity.AdapterClickListener mlistener;
    /**
     * Null after construction and filled only by setDataList.
     */
    private BalanceUserDetail mDetail;

    public PersonalWalletAdapter(Context c, List<BaseEntity> data,
            PersonalWalletActivity.AdapterClickListener listener) {
        list = data;
        context = c;
        mlistener = listener;
    }

    public void setDataList(List<BaseEntity> data, BalanceUserDetail detail) {
        list = data;
        mDetail = detail;
    }

    @Override
    public int getCount() {
        // The header counts as an entry, so 4 entries mean the header plus 3 rows.
        return list.size();
    }

    @Override
    public Object getItem(int index) {
        return list.get(index);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        // The entry at position 0 is never shown as a row; only its price is used, as the balance.
        BaseEntity record = list.get(position);
        if (position == 0) {
            HolderTop holderTop;
            if (mViewTopDetail == null) {
                holderTop = new HolderTop();
                mViewTopDetail = LayoutInflater.from(context).inflate(
                        R.layout.adapter_personal_wallet_top_item_view, null);
                holderTop.tvGain = (TextView) mViewTopDetail
                        .findViewById(R.id.tv_cumulative_gain);
                holderTop.tvInviteGain = (TextView) mViewTopDetail
                        .findViewById(R.id.tv_invite_cumulative_gain);
                holderTop.tvTotalBalance = (TextView) mViewTopDetail
                        .findViewById(R.id.tv_balance);
                holderTop.btnRecharge = (Button) mViewTopDetail
                        .findViewById(R.id.btn_recharge);
                holderTop.btnWithdrawCash = (Button) mViewTopDetail
                        .findViewById(R.id.btn_withdraw_cash);

                mViewTopDetail.setTag(holderTop);
            } else {
                holderTop = (HolderTop) mViewTopDetail.getTag();
            }
            // Gain and balance text is refreshed on every bind, even when the cached header is
            // reused.
            holderTop.tvGain.setText(mDetail.getCumulative_gain());
            holderTop.tvInviteGain.setText(mDetail.getInvite_cumulative_gain());
            holderTop.tvTotalBalance.setText(record.getPrice());
            // Both buttons share one listener, which has to tell them apart by the clicked view.
            holderTop.btnRecharge.setOnClickListener(mlistener);
            holderTop.btnWithdrawCash.setOnClickListener(mlistener);

            convertView = mViewTopDetail;
        } else {
            Holder holder;
            // The tag check keeps the header view, tagged with HolderTop, from being reused as a
            // record row.
            if (convertView != null && convertView.getTag() instanceof Holder) {
                holder = (Holder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.adapter_withdrawal_record_item_view, null);
                holder = new Holder();
                holder.tvTypeName = (TextView) convertView
                        .findViewById(R.id.custom_more_item_title);
                holder.tvPrice = (TextView) convertView
                        .findViewById(R.id.custom_more_item_right_img);
                convertView.setTag(holder);
            }
            holder.tvTypeName.setText(record.getName());
            // Row price text is the fixed prefix and a space, followed by the entry's price.
            holder.tvPrice.setText("\uffe5 " + record.getPrice());
        }
        return convertView;
    }

    class Holder {
        private TextView tvTypeName;
        private TextView tvPrice;

    }

    class HolderTop {
        private TextView tvGain;
        private TextView tvInviteGain;
        private TextView tvTotalBalance;
        private Button btnRecharge;
        private Button btnWithdrawCash;
    }
}
