/*
 * Binds a list of AtInfo items to rows of adapter_at_me. Each row's ViewHolder is kept in the
 * view's tag so that recycled rows skip the findViewById lookups. Every getView call resets every
 * field, images included, so a reused row shows nothing from its previous item. Times that cannot
 * be parsed are shown as they came, and image paths get the image server base added before
 * loading.
 */
package com.belrenix.redenvelope.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.AtInfo;
import com.belrenix.redenvelope.loadimage.ImageLoader;
import com.belrenix.redenvelope.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 与我相关列表的Adapter
 * A row shows the sender (avatar, nick name), the time, the message text and the ad or post it
 * belongs to (cover, title, type name). getItem returns the AtInfo.
 */
public class AtMeAdapter extends BaseAdapter {

	private Context context;
	private List<AtInfo> mList;
	private ImageLoader mImageLoader;

	public AtMeAdapter(Context context, List<AtInfo> list) {
		this.context = context;
		this.mList = list;
		mImageLoader = new ImageLoader(context);
	}

	/**
	 * Only swaps the reference and does not notify, so the caller must call notifyDataSetChanged
	 * for the list to redraw.
	 */
	public void setmList(List<AtInfo> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		// mList must not be null, since getCount and getView use it directly.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it is not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_at_me, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AtInfo info = mList.get(position);
		holder.tvName.setText(info.getNickName());
		holder.tvContent.setText(info.getContent());
		holder.tvTitle.setText(info.getTitle());
		holder.tvTypeName.setText(info.getTypeName());

		// 时间格式化，无法解析时原样显示
		String time = info.getAddTime();
		try {
			if (!StringUtil.isStringEmpty(time)) {
				// The deprecated Date(String) constructor throws IllegalArgumentException on text
				// it cannot parse; the catch then keeps the raw string.
				Date date = new Date(time);
				time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
			}
		} catch (Exception e) {

		}
		holder.tvTime.setText(time);

		// 复用的行先设默认图，避免残留上一条的图片
		if (!StringUtil.isStringEmpty(info.getImgUrl())) {
			// The placeholder shows while loading, so a recycled row never keeps the previous
			// sender's avatar.
			mImageLoader.DisplayImage(imageUrl(info.getImgUrl()), holder.ivHead, R.drawable.img_default_head);
		} else {
			holder.ivHead.setImageResource(R.drawable.img_default_head);
		}
		if (!StringUtil.isStringEmpty(info.getCoverImgThumb())) {
			holder.ivCover.setVisibility(View.VISIBLE);
			mImageLoader.DisplayImage(imageUrl(info.getCoverImgThumb()), holder.ivCover, R.drawable.img_default_capture);
		} else {
			// Hiding the cover when there is no thumbnail also clears a cover left over from a
			// recycled row.
			holder.ivCover.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 服务端返回相对路径，补上图片服务器地址
	 */
	private String imageUrl(String path) {
		return Constants.NEW_IMG_URL + path;
	}

	/**
	 * Holds the seven views of one row, looked up once when the row is inflated.
	 */
	static class ViewHolder {
		private ImageView ivHead; // 头像
		private TextView tvName; // 昵称
		private TextView tvTime; // 时间
		private TextView tvContent; // 内容
		private ImageView ivCover; // 封面
		private TextView tvTitle; // 标题
		private TextView tvTypeName; // 类型

		public ViewHolder(View view) {
			this.ivHead = (ImageView) view.findViewById(R.id.iv_head_logo);
			this.tvName = (TextView) view.findViewById(R.id.tv_name);
			this.tvTime = (TextView) view.findViewById(R.id.tv_time);
			this.tvContent = (TextView) view.findViewById(R.id.tv_content);
			this.ivCover = (ImageView) view.findViewById(R.id.iv_cover_img);
			this.tvTitle = (TextView) view.findViewById(R.id.tv_title);
			this.tvTypeName = (TextView) view.findViewById(R.id.tv_type_name);
		}
	}
}
