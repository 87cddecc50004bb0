/*
 * Lists ad-record categories, one TextTextLayout per entry, filled through setContent with the
 * entity's name and price. The TextTextLayout is itself the row view, so recycling casts
 * convertView back instead of reading a tag.
 */
package com.belrenix.redenvelope.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrenix.redenvelope.component.CustomView.TextTextLayout;
import com.belrenix.redenvelope.entity.BaseEntity;

import java.util.ArrayList;

/**
 * 发广告记录分类列表的Adapter
 * One row per status: the name on the left and the count (carried in price) on the right.
 */
public class SendRedRecordclassifyListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<BaseEntity> list;

	public SendRedRecordclassifyListAdapter(Context context, ArrayList<BaseEntity> list) {
		this.context = context;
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
		TextTextLayout item;
		if (convertView == null) {
			// Built in code, so a new row needs no layout inflation.
			item = new TextTextLayout(context);
		} else {
			item = (TextTextLayout) convertView;
		}
		BaseEntity entity = list.get(position);
		item.setContent(entity.getName(), entity.getPrice());
		return item;
	}
}
