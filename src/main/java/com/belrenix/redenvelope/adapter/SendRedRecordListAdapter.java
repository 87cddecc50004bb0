/*
 * Renders a list of RedDetail records as two kinds of row, chosen by each record's getTypes().
 * Type 0 rows show only a heading name. Type 1 rows show title, type title, time and a status text
 * whose wording and color depend on the record's type and statusCode. A click on a row's delete
 * view is turned into a Handler message carrying the record, so the list itself is never changed
 * here. setDataList only swaps the list reference, so the usual BaseAdapter notifyDataSetChanged
 * call is still needed before the list redraws.
 */
package com.belrenix.redenvelope.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.entity.RedDetail;
import com.belrenix.redenvelope.util.DensityUtil;

import java.util.List;

/**
 * 发包记录列表的Adapter
 * 
 */

@SuppressLint("ClickableViewAccessibility")
public class SendRedRecordListAdapter extends BaseAdapter {

	private Context context;
	private List<RedDetail> list;
	private Handler mHandler;

	public SendRedRecordListAdapter(Context context, List<RedDetail> list, Handler handler) {
		this.list = list;
		this.context = context;
		mHandler = handler;
	}
	
	public void setDataList(List<RedDetail> list){
		this.list = list;
	}

	@Override
	public int getViewTypeCount() {
		// getItemViewType returns getTypes() unchanged, so every record's types value must be 0 or
		// 1 to stay inside this count of two view types.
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
		
		ViewHolder holder = null;
		ViewHolder2 holder2 = null;
		
		RedDetail record = list.get(position);
		int type = record.getTypes();

		// Because the view type equals the record type, a recycled convertView always comes from a
		// row of the same type, so its tag is the matching holder kind.
		if (convertView == null) {
			switch (type) {
			case 0:
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_send_red_record_item_time_view, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
				break;
			case 1:
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_send_red_record_item_view, null);
				holder2 = new ViewHolder2(convertView);
				convertView.setTag(holder2);
			default:
				break;
			}
		} else {
			switch (type) {
			case 0:
				holder = (ViewHolder) convertView.getTag();
				break;
			case 1:
				holder2 = (ViewHolder2) convertView.getTag();
			default:
				break;
			}
		}
		
		switch (type) {
		case 0:
			holder.tvClassify.setText(record.getName());
			break;
		case 1:
			// A negative right padding of 51 dp, converted to pixels by DensityUtil, lets the
			// row's content extend past its right edge; it is set on every bind, so recycled rows
			// get it too.
			convertView.setPadding(0, 0, -DensityUtil.dip2px(context, 51), 0);
			
			String statusCode = record.getStatusCode();
			String status = record.getStatus();
			
			// Records whose type is "7" or "8" show the status text exactly as given and skip the
			// statusCode coloring below.
			if("7".equals(record.getType()) || "8".equals(record.getType())){
				holder2.tvStatus.setText(status);
			}else{
				// For statusCode "3" the text is "receiveNum/totalNum"; for example 2 of 10 shows
				// "2/10" in #ff5512, while 0 of 10 shows "0/10" in #a8a8a8.
				if(statusCode.equals("3")){
					long notReceiveNum = record.getReceiveNum();
					if (notReceiveNum>0) {
						holder2.tvStatus.setText(notReceiveNum+"/"+record.getTotalNum());
						holder2.tvStatus.setTextColor(Color.parseColor("#ff5512"));
					} else {
						holder2.tvStatus.setText(notReceiveNum+"/"+record.getTotalNum());
						holder2.tvStatus.setTextColor(Color.parseColor("#a8a8a8"));
					}
				} else {		
					// statusCode "2" colors the status #25ad00, and any other code colors it
					// #ff5512; in both cases the text is getStatus().
					if(statusCode.equals("2")){
						holder2.tvStatus.setTextColor(Color.parseColor("#25ad00"));
					} else {
						holder2.tvStatus.setTextColor(Color.parseColor("#ff5512"));
					}
					holder2.tvStatus.setText(status);	
				}
			}
			
			holder2.tvTitle.setText(record.getTitle());
			holder2.tvContent.setText(record.getType_title());
			holder2.tvtime.setText(record.getTime());
			// The view stores the adapter position so that the one shared click listener can find
			// its record.
			holder2.tvDelete.setTag(position);
			holder2.tvDelete.setOnClickListener(mMyAdapterClickListener);
			break;
		default:
			break;
		}
		
		return convertView;
	}

	/**
	 * One listener is shared by all rows and reads the row position back from the clicked view's
	 * tag. A record with statusCode "2" only shows a toast. Any other record is sent to the
	 * Handler with what = 0 and obj = {record, position - 1}.
	 */
	private View.OnClickListener mMyAdapterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_delete:
				Message msg = new Message();
				msg.what = 0;
				int pos = (Integer) v.getTag();
				Object[] object = new Object[2];
				
				if("2".equals(list.get(pos).getStatusCode())){
					Toast.makeText(context, "待审核的圈子是不能删除的！", Toast.LENGTH_SHORT).show();
					return;
				}
				
				object[0] = list.get(pos);
				// The second element is one less than the adapter position; for example, a click
				// on position 3 sends 2.
				object[1] = pos-1;
				msg.obj = object;
				mHandler.sendMessage(msg);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Holder for type 0 heading rows, stored as the row's tag.
	 */
	static class ViewHolder {

		private TextView tvClassify; // 分类
		private LinearLayout llClassifyContainer;

		public ViewHolder(View view) {
			this.tvClassify = (TextView) view.findViewById(R.id.tv_classify);
			this.llClassifyContainer = (LinearLayout) view.findViewById(R.id.ll_classify_title_container);
		}
	}

	/**
	 * Holder for type 1 record rows; its delete view gets the position tag and the shared listener
	 * on every bind.
	 */
	static class ViewHolder2 {

		private TextView tvTitle; // 标题
		private TextView tvContent; // 具体内容
		private TextView tvtime; // 时间
		private TextView tvDelete; // 删除
		private TextView tvStatus; //状态
		public ViewHolder2(View view) {
			this.tvTitle = (TextView) view.findViewById(R.id.tv_red_title);
			this.tvContent = (TextView) view.findViewById(R.id.tv_red_content);
			this.tvtime = (TextView) view.findViewById(R.id.tv_red_time);
			this.tvStatus = (TextView) view.findViewById(R.id.tv_status);
			this.tvDelete = (TextView) view.findViewById(R.id.tv_delete);
		}
	}

}
