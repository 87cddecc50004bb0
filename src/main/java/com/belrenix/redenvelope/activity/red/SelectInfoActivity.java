/*
 * Shows a single-choice list and broadcasts the chosen entry back. On start it loads message 1000,
 * whose loadData picks the list from the intent title. The source is the app's province list, the
 * cities of the province whose id is passed, a price-limited cut of the ad display time list, or
 * any serialized list passed in. It marks the entry whose id matches the passed selection, and
 * refresh sets the title and binds the list to MyTextAdapter. Tapping a row sends the title and
 * that entry in an intent_filter_string_after_select_info broadcast and closes the screen.
 */
package com.belrenix.redenvelope.activity.red;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.entity.Address;
import com.belrenix.redenvelope.entity.BaseEntity;
import com.belrenix.redenvelope.entity.Msg;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择广告时间和收益
 * */
public class SelectInfoActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	public static final String KEY_SELECT_INFO_CONTENT_LIST = "select_info_content_list";//内容数据
	public static final String KEY_SELECT_INFO_TITLE = "select_info_title";//标题
	public static final String KEY_SELECT_INFO_INTENT_DATA = "select_info_intent_data";//已选择的数据
	public static final String KEY_SELECT_INFO_INTENT_DATA2 = "select_info_intent_data2";//intent传过来的数据（广告0.02，0.03，0.04的标识）
	private String mTitle = "";//标题
	private TextView		 navTitle = null;// Title
	private ListView mListView = null;
	/**
	 * May be the application's shared province or city list itself, so the check flags set in
	 * loadData change those shared entities.
	 */
	private List<BaseEntity> mList = null;
	@Override
	public void initView() {
		setContentView(R.layout.activity_select_info);
		TextView navBack = (TextView)findViewById(R.id.nav_img_back);
		navBack.setOnClickListener(this);
		final RelativeLayout rl_nav_img_back = (RelativeLayout)findViewById(R.id.rl_nav_img_back);
		rl_nav_img_back.setOnClickListener(this);
		navTitle = (TextView)findViewById(R.id.nav_txt_title);
		mListView = (ListView)findViewById(R.id.lv_info);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		
		runLoadThread(1000,null);
	
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId)
		{
		case 1000:
		{
			Intent i = getIntent();
			boolean isAD = false;
			List<BaseEntity> mContentList = null;//内容列表数据
			if (i != null) 
			{
				mTitle = i.getStringExtra(KEY_SELECT_INFO_TITLE);
				BaseEntity selectInfo = null;
				if ("省".equals(mTitle)) {
					mList = MainApplication.instance.mProvinceList;
				}else if ("市".equals(mTitle)) {
					// For a city list this key carries the province id as a string rather than a
					// list.
					String proId = i.getStringExtra(KEY_SELECT_INFO_CONTENT_LIST);
					List<BaseEntity> pro = MainApplication.instance.mProvinceList;
					if(pro != null)
					{
						// There is no break, so if several provinces share the id the last one
						// wins; if none matches, mList stays null and refresh turns it into an
						// empty list.
						for (int j = 0; j < pro.size(); j++) {
							BaseEntity p = pro.get(j);
							if (proId.equals(p.getId())) {
								mList = ((Address)p).getSubAddressList();
							}
						}
					}

				}else if ("广告显示时间".equals(mTitle)) 
				{
					//广告选项按价格筛选内容列表
					isAD = true;
					mList = new ArrayList<BaseEntity>();
					mContentList = (List<BaseEntity>)i.getSerializableExtra(KEY_SELECT_INFO_CONTENT_LIST);//内容列表数据
				}else 
				{
					mList = (List<BaseEntity>)i.getSerializableExtra(KEY_SELECT_INFO_CONTENT_LIST);//内容列表数据
				}
				
				selectInfo = (BaseEntity)i.getSerializableExtra(KEY_SELECT_INFO_INTENT_DATA);//已选择的数据
				if (isAD) {
					String adPrice = i.getStringExtra(KEY_SELECT_INFO_INTENT_DATA2);//intent传过来的数据（广告0.02，0.03，0.04的标识）
					// The price picks how many leading options to offer: 0.02 gives the first two,
					// 0.03 or 0.04 the first three, and any other value the whole list.
					if (adPrice.equals("0.02")) //0.02广告只有两种
					{
						mList.add(mContentList.get(0));
						mList.add(mContentList.get(1));
					}else if (adPrice.equals("0.03") || adPrice.equals("0.04")) {
						mList.add(mContentList.get(0));
						mList.add(mContentList.get(1));
						mList.add(mContentList.get(2));
					}else {
						mList = mContentList;
					}
				}
				// Only entries whose id equals the passed selection get checked and all others are
				// unchecked, so flags left on shared entities by an earlier visit are reset.
				if (mList != null && selectInfo != null) {
					for (BaseEntity baseEntity : mList) 
					{
						if (selectInfo.getId().equals(baseEntity.getId())) {
							baseEntity.setCheck(true);
						}else {
							baseEntity.setCheck(false);
						}
						
					}
				}
			}
			msg.setSuccess(true);
		}
			break;

		default:
			break;
		}
		return msg;
	}

	@Override
	public void refresh(int messageId, Object params) {

		Msg msg = (Msg)params;
		
		switch (messageId) {
		case 1000:
			if (msg == null || !msg.isSuccess()) {
				break;
			}
			
			navTitle.setText(mTitle);
			// Binding an empty list keeps the adapter working when no source list was found.
			if (mList == null) {
				mList = new ArrayList<BaseEntity>();
			}
			MyTextAdapter adapter = new MyTextAdapter(SelectInfoActivity.this, mList);
			mListView.setAdapter(adapter);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {
		case R.id.rl_nav_img_back:
		case R.id.nav_img_back:
			back();
			break;

		default:
			break;
		}
	}
	
	private class MyTextAdapter extends BaseAdapter
	{
		private List<BaseEntity> list;
		private Context context;
		
		public MyTextAdapter(Context context,List<BaseEntity> list){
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

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder;
			// Rows are recycled through the Holder tag, so both the text and the check mark are
			// set again on every call.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.simple_list_item_view, null);
				holder = new Holder();
				holder.tvText =(TextView) convertView.findViewById(R.id.tv_item_text);
				holder.ivCheck =(ImageView) convertView.findViewById(R.id.iv_check);
				convertView.setTag(holder);
			}else
			{
				holder = (Holder) convertView.getTag();
			}
			
			BaseEntity baseEntity = list.get(position);
			holder.tvText.setText(baseEntity.getName());
			
			if (baseEntity.isCheck()) {
				holder.ivCheck.setVisibility(View.VISIBLE);
			}else {
				// INVISIBLE rather than GONE keeps the mark's space, so row texts stay aligned.
				holder.ivCheck.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		
		class Holder
		{
			private TextView tvText;
			private ImageView ivCheck;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		BaseEntity selectInfo = mList.get(position);
		if (selectInfo != null) {
			// The receiver gets the title, which tells it what kind of choice was made, along with
			// the chosen entry itself.
			Intent intent = new Intent("intent_filter_string_after_select_info");
			intent.putExtra(KEY_SELECT_INFO_TITLE, mTitle);
			intent.putExtra(KEY_SELECT_INFO_INTENT_DATA, selectInfo);
			sendBroadcast(intent);
			finish();
		}
	}
}
