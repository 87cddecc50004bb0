/*
 * Shows income history as date headers interleaved with entries, the types value of each
 * BaseEntity selecting the layout. A header caches its TextView and an entry caches a ViewHolder
 * in the view's tag. ListView reuses a view only for the same kind, so the tag cast always
 * matches. setDataList swaps the list without notifying.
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

import java.util.ArrayList;

/**
 * 我的收入明细列表的Adapter
 * Type 0 rows are the date headers the activity inserts (time = date). Type 1 rows are log
 * entries: price = amount, time = date and time, imgUrl = status title, name = remark.
 */
public class UserBalanceDetailListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<BaseEntity> list;

	public UserBalanceDetailListAdapter(Context context, ArrayList<BaseEntity> list) {
		this.context = context;
		this.list = list;
	}

	public void setDataList(ArrayList<BaseEntity> list) {
		this.list = list;
	}

	@Override
	public int getViewTypeCount() {
		// Two kinds only: getItemViewType passes types through unchanged, so types must be 0 or 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return list.get(position).getTypes();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseEntity entity = list.get(position);
		// Any types value other than 0 is drawn as an entry row.
		if (entity.getTypes() == 0) {
			TextView tvClassify;
			if (convertView == null) {
				// Reuses the ad-record date header layout.
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_send_red_record_item_time_view, null);
				tvClassify = (TextView) convertView.findViewById(R.id.tv_classify);
				convertView.setTag(tvClassify);
			} else {
				tvClassify = (TextView) convertView.getTag();
			}
			tvClassify.setText(entity.getTime());
		} else {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_user_balance_detail_list_item_view, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 只显示时间部分，日期已在标题中
			String time = entity.getTime();
			// Everything after the first space is kept, so a date followed by a time shows only
			// the time; a null value or one with no space is shown whole.
			if (time != null && time.contains(" ")) {
				time = time.substring(time.indexOf(" ") + 1);
			}
			holder.tvHour.setText(time);
			holder.tvItem.setText(entity.getName());
			holder.tvPayoff.setText(entity.getPrice());
			holder.tvStatus.setText(entity.getImgUrl());
		}
		return convertView;
	}

	static class ViewHolder {
		private TextView tvItem; // 备注
		private TextView tvHour; // 时间
		private TextView tvPayoff; // 金额
		private TextView tvStatus; // 状态

		public ViewHolder(View view) {
			this.tvItem = (TextView) view.findViewById(R.id.tv_item);
			this.tvHour = (TextView) view.findViewById(R.id.tv_hour);
			this.tvPayoff = (TextView) view.findViewById(R.id.tv_payoff);
			this.tvStatus = (TextView) view.findViewById(R.id.tv_status);
		}
	}
}
