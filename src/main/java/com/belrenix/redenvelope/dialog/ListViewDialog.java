/*
 * Shows an optional title over a list of ListDataEntity rows and dismisses when a row or the
 * surrounding container is tapped. The constructor builds a DialogListAdapter over the caller's
 * list, and onCreate binds it to the ListView. onItemClick closes the dialog before passing the
 * click on to the caller's listener. Subclasses can override setLocation to change the window
 * attributes at the end of onCreate.
 */
package com.belrenix.redenvelope.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.util.StringUtil;

import java.util.List;

public class ListViewDialog extends Dialog implements AdapterView.OnItemClickListener {

	private Context context;
	private DisplayMetrics dm;
	private AdapterView.OnItemClickListener listener;
	private String mTitle;

	/**
	 * Held by reference and shared with the adapter, so rows show the caller's list as it is when
	 * each view is built.
	 */
	private List<ListDataEntity> mDataList;
	private DialogListAdapter mAdapter;

	public ListViewDialog(Context context, int theme, String title, List<ListDataEntity> dataList,
			AdapterView.OnItemClickListener listener){
		super(context, theme);

		this.context = context;
		this.listener = listener;

		mTitle = title;
		
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);

		mDataList = dataList;
		mAdapter = new DialogListAdapter(context, mDataList);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_list_view);

		LinearLayout llContainer = (LinearLayout) findViewById(R.id.ll_content);
		// Tapping the content container closes the dialog without notifying the listener.
		llContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		TextView tvTitle = (TextView)findViewById(R.id.tv_title);
		tvTitle.setText(mTitle);
		// The title row is hidden when StringUtil.isStringEmpty reports mTitle as empty, and shown
		// otherwise.
		if (StringUtil.isStringEmpty(mTitle)){
			tvTitle.setVisibility(View.GONE);
		}else {
			tvTitle.setVisibility(View.VISIBLE);
		}
		
		ListView listView = (ListView) findViewById(R.id.dialog_list_view);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Called last, so an override sees the window attributes after the layout and list are set
		// up.
		setLocation(context, lp);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dismisses first, then passes the original click arguments on; with a null listener a tap
		// only closes the dialog.
		dismiss();
		if(listener != null) listener.onItemClick(parent, view, position, id);
	}

	// 供子类调整窗口位置
	protected void setLocation(Context context, WindowManager.LayoutParams lp) {
	}


	class DialogListAdapter extends BaseAdapter {

		private List<ListDataEntity> list;
		private Context context;

		public DialogListAdapter(Context context, List<ListDataEntity> list) {
			this.list = list;
			this.context = context;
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
			// Row ids are the positions, not ListDataEntity.id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListDataEntity dataItem = list.get(position);
			Drawable drawable = null;
			// A drawableId of 0 means no icon, so the icon view is hidden below.
			if(dataItem.drawableId != 0)drawable = context.getResources().getDrawable(dataItem.drawableId);

			// Inflates a new row on each call instead of reusing convertView.
			convertView = LayoutInflater.from(context).inflate(R.layout.add_list_dialog, parent, false);

			TextView tv = (TextView) convertView.findViewById(R.id.tv_title);  
        	ImageView iv = (ImageView) convertView.findViewById(R.id.iv_icon);
        	
			tv.setText(dataItem.text);
			if(drawable != null){
				iv.setImageDrawable(drawable);
			}else{
				iv.setVisibility(View.GONE);
			}

			if(dataItem.selected) convertView.setBackgroundColor(Color.GRAY);
			else convertView.setBackgroundColor(Color.WHITE);
			
			return convertView;
		}

	}
	
	/**
	 * Plain row model; with the defaults, drawableId 0 and selected false, a row shows only text
	 * and is not highlighted.
	 */
	public static class ListDataEntity {
		public int id;
		public int drawableId = 0;
		public String text = "";
		public boolean selected = false;
	}

}
