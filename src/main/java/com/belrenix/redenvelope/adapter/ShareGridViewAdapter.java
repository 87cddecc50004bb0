/*
 * Supplies a grid of share targets, each shown as an icon drawable above a text label. The data
 * exists only after initDefaultData has run: before that getCount reports 0, so the grid stays
 * empty and getView is never asked for a cell. getView reads mList directly and relies on that
 * count to keep positions in range.
 */
package com.belrenix.redenvelope.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrenix.redenvelope.R;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView中装载分享至的Icon的Adapter
 */
public class ShareGridViewAdapter extends BaseAdapter {

	
	private Context context;
	
	public ShareGridViewAdapter(Context context){
		this.context=context;
	}
	
	private List<ShareGridEntity> mList;
	
	/**
	 * 初始化默认数据
	 */
	public void initDefaultData() {
		// Each call builds a new list, so calling this again replaces the four entries instead of
		// adding duplicates. The entries keep a fixed order.
		mList = new ArrayList<ShareGridEntity>();
		
		ShareGridEntity entity1 = new ShareGridEntity();
		entity1.resId = R.drawable.logo_wechat;
		entity1.text = "微信";
		mList.add(entity1);
		
		ShareGridEntity entity2 = new ShareGridEntity();
		entity2.resId = R.drawable.logo_wechatmoments;
		entity2.text = "朋友圈";
		mList.add(entity2);
		
		ShareGridEntity entity3 = new ShareGridEntity();
		entity3.resId = R.drawable.logo_qzone;
		entity3.text = "QQ空间";
		mList.add(entity3);
		
		ShareGridEntity entity4 = new ShareGridEntity();
		entity4.resId = R.drawable.logo_sinaweibo;
		entity4.text = "新浪微博";
		mList.add(entity4);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount() 获得GridView中item 的数量
	 */
	@Override
	public int getCount() {
		// A null list means initDefaultData has not run yet, so the grid shows no cells.
		return mList != null ? mList.size() : 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int) 获得 GridView中指定索引对应的数据项
	 */
	@Override
	public ShareGridEntity getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int) 获得指定索引对应的View的id
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup) 获得每个GridView中每个Item显示的视图。
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// The cell layout is inflated once per recycled view, and its two child views are cached
		// in a Holder kept as the tag.
		if (convertView == null) {
			convertView = View
					.inflate(context, R.layout.share_grid_view_item, null);
			holder = new Holder();
			holder.tName = (TextView) convertView.findViewById(R.id.grid_item_tv);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.grid_item_img);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ShareGridEntity s = mList.get(position);
		holder.tName.setText(s.text);
		holder.imgIcon.setImageResource(s.resId);
		return convertView;
	}

	class Holder {
		private TextView tName;
		private ImageView imgIcon;
	}
	
	/**
	 * This is an inner, non-static class, so each instance belongs to an adapter instance; here
	 * they are created only in initDefaultData.
	 */
	public class ShareGridEntity {
		public int resId;
		public String text;
	}
	
}
