/*
 * Feeds a ListView of invite-reward records in which each BaseEntity picks its own row layout
 * through its types value, so a reward total, a section heading and per-user rows can share one
 * list. getItemViewType gives that value to the ListView, so a recycled row only comes back to
 * getView for the same kind. getView inflates a layout once per recycled view and caches the
 * looked-up TextViews in the view's tag. The list is held by reference, and setmList only swaps
 * it, so the caller must call notifyDataSetChanged afterwards.
 */
package com.belrenix.redenvelope.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.entity.BaseEntity;

import java.util.List;

/**
 * 邀请奖励记录列表的Adapter
 * Row kinds by types: 1 = reward total (name, price "￥x"), 2 = section title (name),
 * 0 = one user. Agent (ticheng) users carry their remark in time, the friend commission in imgUrl
 * and the other commission in price. Registered (zhuli) users carry their remark in remark and
 * the formatted reward in imgUrl.
 */
public class InviteRecordListAdapter extends BaseAdapter {

	private Context context;
	private List<BaseEntity> mList;

	public InviteRecordListAdapter(Context context, List<BaseEntity> list) {
		this.context = context;
		this.mList = list;
	}

	public void setmList(List<BaseEntity> list) {
		this.mList = list;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns; types 0, 1 and 2 fill indexes 0 to 2,
		// the range ListView accepts for recycling.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// The raw types value is also the recycle-bin index, so one value chooses both the layout
		// here and the branch in getView.
		return mList.get(position).getTypes();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay stable across setmList.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseEntity entity = mList.get(position);
		// Any types value other than 1 or 2 falls through to the user-row branch.
		switch (entity.getTypes()) {
		case 1: {
			AmountHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_invite_record_list_amount, null);
				holder = new AmountHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvTotal = (TextView) convertView.findViewById(R.id.tv_total_money);
				// The tag caches the holder, so a recycled row skips findViewById.
				convertView.setTag(holder);
			} else {
				holder = (AmountHolder) convertView.getTag();
			}
			holder.tvName.setText(entity.getName());
			holder.tvTotal.setText(entity.getPrice());
			break;
		}
		case 2: {
			TextView tvTitle;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_invite_record_list_title, null);
				tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				// A title row has one field, so it tags the TextView itself rather than a holder.
				convertView.setTag(tvTitle);
			} else {
				tvTitle = (TextView) convertView.getTag();
			}
			tvTitle.setText(entity.getName());
			break;
		}
		default: {
			ItemHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_invite_record_list_item, null);
				holder = new ItemHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
				holder.tvAward = (TextView) convertView.findViewById(R.id.tv_award);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			holder.tvName.setText(entity.getName());
			// A non-null time marks an agent row; registered rows leave time null and use remark
			// instead.
			if (entity.getTime() != null) {
				// 代理用户：好友提成与其他提成分开显示
				holder.tvContent.setText(entity.getTime());
				// Set visible here because the recycled view may come from a registered row where
				// it was hidden.
				holder.tvAward.setVisibility(View.VISIBLE);
				holder.tvAward.setText("好友提成 " + entity.getImgUrl());
				holder.tvPrice.setText(entity.getPrice());
			} else {
				// 注册用户
				holder.tvContent.setText(entity.getRemark());
				// Hidden rather than cleared, so the friend commission from a recycled agent row
				// does not linger.
				holder.tvAward.setVisibility(View.GONE);
				holder.tvPrice.setText(entity.getImgUrl());
			}
			break;
		}
		}
		return convertView;
	}

	static class AmountHolder {
		private TextView tvName;
		private TextView tvTotal;
	}

	static class ItemHolder {
		private TextView tvName; // 昵称
		private TextView tvContent; // 备注
		private TextView tvPrice; // 金额
		private TextView tvAward; // 好友提成
	}
}
