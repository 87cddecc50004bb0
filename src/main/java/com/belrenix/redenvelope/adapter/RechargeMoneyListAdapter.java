/*
 * Shows recharge denominations one row each, appending the 元 unit to the nominal amount and
 * prefixing the paid amount with 售价：. All rows share one layout, inflated once per recycled view
 * with a ViewHolder in its tag. setDataList only swaps the reference, so the caller must trigger
 * notifyDataSetChanged.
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
 * 话费充值面额列表的Adapter
 * name = nominal amount, price = the amount actually paid.
 */
public class RechargeMoneyListAdapter extends BaseAdapter {

	private Context context;
	private List<BaseEntity> list;

	public RechargeMoneyListAdapter(Context context, List<BaseEntity> list) {
		this.context = context;
		this.list = list;
	}

	public void setDataList(List<BaseEntity> list) {
		this.list = list;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_recharge_money_item_view, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BaseEntity entity = list.get(position);
		// Example: name "50" and price "49.5" display as "50元" and "售价：49.5元".
		holder.tvMoney.setText(entity.getName() + "元");
		holder.tvPrice.setText("售价：" + entity.getPrice() + "元");
		return convertView;
	}

	static class ViewHolder {
		private TextView tvMoney; // 面额
		private TextView tvPrice; // 实付

		/**
		 * Both lookups run once, when the row is first inflated.
		 */
		public ViewHolder(View view) {
			this.tvMoney = (TextView) view.findViewById(R.id.tv_recharge_momney);
			this.tvPrice = (TextView) view.findViewById(R.id.tv_recharge_price);
		}
	}
}
