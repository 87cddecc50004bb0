/*
 * Backs a detail-screen list that switches between comments and receive/forward records.
 * mCheckedType selects the mode: 0 shows mCommentList with the comment layout, and any other value
 * shows mRecordList with the record layout; getCount, getItem and getView all follow it. Head
 * images carry the user id as their tag, and a tap opens that user's public profile along with
 * mRedDetailId. On comment rows, a long press on the head posts "id@name" to the caller's Handler,
 * and a long press on the text copies it to the clipboard through this adapter's onLongClick.
 */
package com.belrenix.redenvelope.adapter;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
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
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.usercenter.UserPublicInfoActivity;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.BaseEntity;
import com.belrenix.redenvelope.entity.Comment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RedEnvelopeWebDetailCommentAdapter extends BaseAdapter implements View.OnLongClickListener{

	private List<BaseEntity> mRecordList;
	private List<Comment> mCommentList;
	private int mCheckedType = 0;
	private int mCommentSum = 0;
	private Context mContext;
	
	private String mRedDetailId;
	
	private DisplayImageOptions options;
	
	/**
	 * Read only in the record branch, where a value above 6 shows the forwarded amount.
	 */
	private int mType;
	
	/**
	 * Receives what-1 messages from avatar long-presses in comment mode.
	 */
	private Handler mHandler;
	
	/**
	 * One shared instance; it reads the target user from the tag of the clicked view.
	 */
	private HeadLogoOnClickListener mHeadClickListener = new HeadLogoOnClickListener();
	
	public RedEnvelopeWebDetailCommentAdapter(Context context, List<BaseEntity> recordList, List<Comment> commentList, int checkedType, String redDetailId, int type, Handler handler){
		mRecordList = recordList;
		mCommentList = commentList;
		mContext = context;
		mCheckedType = checkedType;
		
		mRedDetailId = redDetailId;
		mType = type;
		mHandler = handler;
		// Head images get rounded corners of radius 20 and fall back to the default head for an
		// empty URL or a failed load.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.img_default_capture)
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
	 * Swaps both lists and the mode together; refreshing the list is left to the caller.
	 */
	public void setDataList(List<BaseEntity> getRecordList, List<Comment> commentList, int checkedType){
		mRecordList = getRecordList;
		mCommentList = commentList;
		mCheckedType = checkedType;
	}
	
	@Override
	public int getCount() {
		return mCheckedType == 0 ? mCommentList.size() : mRecordList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCheckedType == 0 ? mCommentList.get(position) : mRecordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(mCheckedType == 0){
			final Comment record = mCommentList.get(position);
			HolderComment holder = null;
			if(convertView != null && convertView.getTag() instanceof HolderComment)//避免移动端复用ListVIew类型报错
			{
				holder = (HolderComment) convertView.getTag();
			}else
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_red_comment_item_view, null);
				holder =  new HolderComment();
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tvtime = (TextView) convertView.findViewById(R.id.tv_time);
				holder.ivLogoHead = (ImageView) convertView.findViewById(R.id.iv_head_logo);
				holder.tv_floor=(TextView)convertView.findViewById(R.id.tv_floor);
				holder.tv_at=(TextView)convertView.findViewById(R.id.tv_at);
				holder.tv_at_user=(TextView)convertView.findViewById(R.id.tv_at_user);
				convertView.setTag(holder);
			}
			
			// The "@" label and the target name appear only when the comment names a user.
			if(TextUtils.isEmpty(record.getAt_user_name())){
				holder.tv_at.setVisibility(View.GONE);
				holder.tv_at_user.setVisibility(View.GONE);
			}else{
				holder.tv_at.setVisibility(View.VISIBLE);
				holder.tv_at_user.setVisibility(View.VISIBLE);
				holder.tv_at.setText("@了");
				holder.tv_at_user.setText(record.getAt_user_name());
			}
			
			holder.tvName.setText(record.getName());
			holder.tvContent.setText(record.getContent());
			// The adapter itself handles this long press and copies the text.
			holder.tvContent.setOnLongClickListener(this);
			// The tag carries the commenter id that HeadLogoOnClickListener reads.
			holder.ivLogoHead.setTag(record.getId());
			holder.ivLogoHead.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// Sends what 1 with "<id>@<name>" and returns true, so the long press is
					// consumed.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = record.getId()+"@"+record.getName();
					mHandler.sendMessage(msg);
					return true;
				}
			});  
			holder.tv_floor.setText(record.getFloor()+"楼");
			
			// System-user comments show in red with an unclickable avatar; both branches set the
			// listener because rows are recycled.
			if(Constants.SYSTEM_USER_ID.equals(record.getId())){
				holder.tvContent.setTextColor(mContext.getResources().getColor(R.color.global_red));
				holder.ivLogoHead.setOnClickListener(null);
			}else{
				holder.tvContent.setTextColor(mContext.getResources().getColor(R.color.text_grag8));
				holder.ivLogoHead.setOnClickListener(mHeadClickListener);
			}
			String time = record.getTime();
			// A non-empty time is parsed with the legacy Date(String) constructor and reformatted
			// to yyyy-MM-dd HH:mm; if that throws, the raw string is shown.
			try {
				if(!time.equals("")){
					Date strDate = new Date(time);
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm",
							Locale.getDefault());
					time = formatter.format(strDate);
				}
				
			} catch (Exception e) {}
			holder.tvtime.setText(time);
			ImageLoader.getInstance().displayImage(record.getImgUrl(), holder.ivLogoHead, options);
		}else{
			final BaseEntity record = mRecordList.get(position);
			HolderGetReocrd holder = null;
			if(convertView != null && convertView.getTag() instanceof HolderGetReocrd)//避免移动端复用ListVIew类型报错
			{
				holder = (HolderGetReocrd) convertView.getTag();
			}else
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_red_receive_record_item_view, null);
				holder =  new HolderGetReocrd();
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_red_price);
				holder.tvtime = (TextView) convertView.findViewById(R.id.tv_red_time);
				holder.ivLogoHead = (ImageView) convertView.findViewById(R.id.iv_head_logo);
				convertView.setTag(holder);
			}
			holder.ivLogoHead.setTag(record.getId());
			holder.ivLogoHead.setOnClickListener(mHeadClickListener);
			// The system user's avatar gets no click handler, while every other avatar opens a
			// profile.
			if(Constants.SYSTEM_USER_ID.equals(record.getId())){
				holder.ivLogoHead.setOnClickListener(null);
			}else{
				holder.ivLogoHead.setOnClickListener(mHeadClickListener);
			}
			holder.tvName.setText(record.getName());
			// A price of "0.0" or below the record's value shows the read label; e.g. price "2.5"
			// with value 3 gives read. The "0.0" test short-circuits before parsing, and the
			// amount itself appears only when mType exceeds 6.
			if("0.0".equals(record.getPrice()) || Double.parseDouble(record.getPrice()) < record.getValue())
				holder.tvPrice.setText("（已读）");
			else if(mType > 6)
				holder.tvPrice.setText(record.getPrice()+"元 （转发）");
			else
				holder.tvPrice.setText("（已转发）");
			
			// The time is shown as received, unlike in the comment branch.
			holder.tvtime.setText(record.getTime());
			ImageLoader.getInstance().displayImage(record.getImgUrl(), holder.ivLogoHead, options);
		}
		
		return convertView;
	}

	/**
	 * Lookups for record rows; being a separate class from HolderComment lets the instanceof
	 * checks tell the two layouts apart.
	 */
	static class HolderGetReocrd
	{
		private TextView tvName;
		private TextView tvPrice;
		private TextView tvtime;
		private ImageView ivLogoHead;
	}
	static class HolderComment
	{
		private TextView tvName;
		private TextView tvContent;
		private TextView tvtime;
		private ImageView ivLogoHead;
		private TextView tv_floor;
		private TextView tv_at;
		private TextView tv_at_user;
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onLongClick(View v) {
		ClipboardManager cmb = (ClipboardManager) mContext
				.getSystemService(Context.CLIPBOARD_SERVICE);
		String mContent = ((TextView) v).getText().toString().trim();
		// Turns <br/> into line breaks and &nbsp; into spaces before copying.
		mContent = mContent.replaceAll("<br/>", "\n").replace("&nbsp;", " ");
		cmb.setText(mContent);
		Toast.makeText(mContext, "内容复制到剪切板", Toast.LENGTH_SHORT).show();
		// Returning false reports the long press as not consumed.
		return false;
	}
	
	private class HeadLogoOnClickListener  implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			 // Only the head image id is handled, and only when its tag is a String user id.
			 switch(view.getId())
		    {
		    	case R.id.iv_head_logo:
		    		if(view.getTag() != null && view.getTag() instanceof String)
		    		{
		    			String userId = (String) view.getTag();
		    			
		    			Intent intent = new Intent(mContext,
		    					UserPublicInfoActivity.class);
		    			intent.putExtra("user_info_id",
		    					userId);
		    			// The current envelope id goes along with the profile request.
		    			intent.putExtra("hb_id",
		    					mRedDetailId);
		    			mContext.startActivity(intent);
		    		}
		    		break;
		    	default:
		    		break;
		    }
		}
	}

}
