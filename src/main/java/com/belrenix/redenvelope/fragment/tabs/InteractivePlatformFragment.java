/*
 * Shows a comment feed with a nationwide tab and a local-city tab, both held in one XListView
 * adapter, and lets the user post comments or reply to another user. initData first shows lists
 * cached in Preferences, then starts load 1000. loadData builds a Msg for load ids 1000 (fetch
 * lists) and 1013 (post a comment), and refresh applies that Msg to the UI. The two tabs share
 * state: page index and page count per tab, the selected tab in mCommentType, the reply target in
 * at, and one systemComment. When both page indexes are 1, the load fetches page one of both lists
 * and replaces them. Any other index fetches the next page of the current tab only and appends it.
 */
package com.belrenix.redenvelope.fragment.tabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.usercenter.UserInfoActivity;
import com.belrenix.redenvelope.adapter.InteractivePlatformListAdapter;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.base.BaseFram;
import com.belrenix.redenvelope.component.ListView.XListView;
import com.belrenix.redenvelope.dialog.TextButtonDialog;
import com.belrenix.redenvelope.entity.Comment;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.entity.UserInfo;
import com.belrenix.redenvelope.manager.UserManager;
import com.belrenix.redenvelope.preference.Preferences;
import com.belrenix.redenvelope.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The fragment acts as the click listener for its buttons, radio buttons and confirm dialog, the
 * pull-to-refresh and load-more listener for the list, the adapter's tab-switch callback, and the
 * comment box's text watcher.
 */
public class InteractivePlatformFragment extends BaseFram implements View.OnClickListener,
		XListView.IXListViewListener, InteractivePlatformListAdapter.IInteractivePlatformList, TextWatcher {

	private InteractivePlatformListAdapter mAdapter = null;
	private XListView mXlvInterActive = null;
	/**
	 * countryList and localList are replaced when page one loads and appended to on later pages.
	 * The adapter always receives the current references through setDataList.
	 */
	private List<Comment> countryList = null;
	private List<Comment> localList = null;
	/**
	 * Filled from slot 0 of each list response. When both lists load together, the local response
	 * is read last, so its value is the one kept.
	 */
	private Comment systemComment= null;

	private EditText et_comment = null;
	private Button btn_send_comment = null;
	private RadioButton mRbCommentCountry;
	private RadioButton mRbCommentLocal;
	private LinearLayout mLLRecordType;

	private TextButtonDialog dlgCommentCofirm = null;

	/**
	 * Page indexes start at 1. Page counts stay 0 until a server total has been parsed, so
	 * load-more does nothing until then.
	 */
	private int mPageIndexCountry = 1;
	private int mPageCountCountry = 0;
	
	private int mPageIndexLocal = 1;
	private int mPageCountLocal = 0;
	
	/**
	 * Chooses which tab's page load-more advances, and the province/city scope that a new comment
	 * is posted to.
	 */
	private int mCommentType = 0;	  //0表示全国，1表示同城
	/**
	 * Page size sent with each list request and used as the divisor for page counts.
	 */
	private int mloadDataSize = 50;
	/**
	 * Id of the user being replied to. "0" means a plain comment with no reply target.
	 */
	private String at = "0";

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
							Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_interactive_platform, null);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_refresh_comment_list");
		filter.addAction("intent_filter_string_after_login_success");
		// This receiver is unregistered in onDestroyView, so each initView registration is paired
		// with one removal.
		getActivity().registerReceiver(mReceiver, filter);

		LinearLayout llTitle = (LinearLayout) view.findViewById(R.id.toolbar);
		llTitle.setVisibility(View.GONE);

		et_comment = (EditText)view.findViewById(R.id.et_comment);
		et_comment.addTextChangedListener(this);
		
		btn_send_comment = (Button) view.findViewById(R.id.btn_send_comment);
		btn_send_comment.setOnClickListener(this);

		mLLRecordType = (LinearLayout) view.findViewById(R.id.ll_record_type);
		mRbCommentCountry = (RadioButton) view.findViewById(R.id.rb_comment_country);
		mRbCommentLocal = (RadioButton) view.findViewById(R.id.rb_comment_local);
		// The local tab is labelled with the city that local requests use.
		mRbCommentLocal.setText(MainApplication.instance.mCurrentLocCity);

		mRbCommentCountry.setOnClickListener(this);
		mRbCommentLocal.setOnClickListener(this);
		
		//初始化设置
		mXlvInterActive = (XListView) view.findViewById(R.id.xlv_interactive);
		mXlvInterActive.setPullLoadEnable(true);
		mXlvInterActive.setCacheColorHint(0);
		mXlvInterActive.setXListViewListener(this);
		mXlvInterActive.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// The tab switch bar only appears after the list has scrolled past its first two
				// rows.
				if (firstVisibleItem >= 2) {// 二选一显示
					mLLRecordType.setVisibility(View.VISIBLE);
				} else {
					mLLRecordType.setVisibility(View.GONE);
				}
			}
		});
		
		// Resets the list's refresh and load-more indicators and stamps the refresh time before
		// any data arrives.
		onLoaded();
		
		// The dialog is given this fragment as its listener, so btn_confirm_ok and
		// btn_confirm_cancel are handled in onClick.
		dlgCommentCofirm = new TextButtonDialog(getActivity(),R.style.progress_dialog, this);
		
		initEvent();

		return view;
	}

	private void initEvent() {
		et_comment.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Any delete key press cancels a pending reply and restores the default hint, even
				// when text is left in the box. Returning false lets the key still edit the text.
				if(keyCode == KeyEvent.KEYCODE_DEL){ 
					if(!at.equals("0")){
						at = "0";
						et_comment.setHint("请输入评论内容...");
					}
				}
				return false;
			}
		});
	}

	@Override
	protected void initData() {
		systemComment = new Comment();
		countryList = new ArrayList<Comment>();
		localList = new ArrayList<Comment>();

		Preferences pf = new Preferences(getActivity());
		String dataCountryJson = pf.getInteractivePlatformCountryData();
		String dataLocalJson = pf.getInteractivePlatformLocalData();

		// Cached JSON is used only when the country cache is non-empty. Otherwise an adapter is
		// set up with the empty lists created above.
		if(!TextUtils.isEmpty(dataCountryJson)){
			Msg msg = new Msg();
			//获取全国数据
			Msg msgCountry = UserManager.interactionListJson(dataCountryJson);
			//获取本地数据
			Msg msgLocal = UserManager.interactionListJson(dataLocalJson);
			// packageInfo fills slot 0 with the country list and slot 1 with the local list.
			Object[] allData = new Object[2];
			msg = packageInfo(allData, msgCountry, msgLocal);

			if(msg != null && msg.isSuccess()){
				List<Comment> countryListTemp = null;
				List<Comment> localListTemp = null;
				if(allData[0] != null){
					countryListTemp = (List<Comment>) allData[0];
				}
				if(allData[1] != null){
					localListTemp = (List<Comment>) allData[1];
				}
				
				if(mPageIndexCountry == 1 && mPageIndexLocal == 1){
					countryList = countryListTemp;
					localList = localListTemp;
					// The adapter is created only once. Later loads only hand it new lists through
					// setDataList.
					if(mAdapter == null){
						mAdapter = new InteractivePlatformListAdapter(getActivity(), systemComment, countryList, localList, mCommentType, mRedHandler);
						mXlvInterActive.setAdapter(mAdapter);
						mAdapter.setListener(this);
					}
					mAdapter.setDataList(systemComment, countryList, localList);
					mAdapter.notifyDataSetChanged();
				}
				onLoaded();
			}
		}else{
			mAdapter = new InteractivePlatformListAdapter(getActivity(), systemComment, countryList, localList, mCommentType, mRedHandler);
			mAdapter.setListener(this);
			mXlvInterActive.setAdapter(mAdapter);
		}
		
		// The network load runs whether or not cached data was shown, so the cache is only a
		// placeholder until it replaces it.
		runLoadThread(1000, null);
	}

	private Handler mRedHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
			{
				// The adapter sends obj as "id@name". For example, "42@abc" sets at to "42" and
				// the hint to "@abc", and clears any typed text.
				String[] s = msg.obj.toString().split("@");
				at = s[0];
				et_comment.setText("");
				et_comment.setHint("@" + s[1]);
			}
				break;
			}
		};
	};

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		Preferences pf = new Preferences(getActivity());
		String token = pf.getToken();
		switch (messageId) {
		case 1000:
			Object[] allData = new Object[2];
			// Both indexes at 1 means a full refresh: page one of both tabs is fetched. Otherwise
			// only the selected tab's next page is fetched.
			boolean firstPage = mPageIndexCountry == 1 && mPageIndexLocal == 1;
			if(firstPage){
				Msg msgCountry = UserManager.interaction_list(token, "全国", "全国", mPageIndexCountry, mloadDataSize, getActivity());
				Msg msgLocal = UserManager.interaction_list(token, MainApplication.instance.mCurrentLocProvince, MainApplication.instance.mCurrentLocCity, mPageIndexLocal, mloadDataSize, getActivity());
				msg = packageInfo(allData, msgCountry, msgLocal);
			}else if(mCommentType == 0){
				msg = UserManager.interaction_list(token, "全国", "全国", mPageIndexCountry, mloadDataSize,getActivity());
				if(msg != null && msg.isSuccess()){
					try {
						int totalCount = Integer.parseInt(msg.getResult());
						// The result carries the total item count. For example, 120 items / 50 per
						// page gives ceil(2.4) = 3 pages. If parsing fails, the previous count is
						// kept.
						mPageCountCountry = (int)Math.ceil((double)totalCount / (double)mloadDataSize);
					} catch (Exception e) {
					}
					// Each list response's data is a two-slot array: slot 0 is the system comment
					// and slot 1 is the comment list. The slots are nulled after being read.
					Object[] countryData = (Object[]) msg.getData();
					systemComment= (Comment) countryData[0];
					allData[0] = countryData[1];
					countryData[0] = null;
					countryData[1] = null;
				}
			}else{
				msg = UserManager.interaction_list(token, MainApplication.instance.mCurrentLocProvince, MainApplication.instance.mCurrentLocCity, mPageIndexLocal, mloadDataSize, getActivity());
				if(msg != null && msg.isSuccess()){
					try {
						int totalCount = Integer.parseInt(msg.getResult());
						mPageCountLocal = (int)Math.ceil((double)totalCount / (double)mloadDataSize);
					} catch (Exception e) {
					}
					Object[] localData = (Object[]) msg.getData();
					systemComment= (Comment) localData[0];
					allData[1] = localData[1];
					localData[0] = null;
					localData[1] = null;
				}
			}
			
			// refresh expects a two-slot array, with one slot possibly null when only one tab was
			// fetched.
			msg.setData(allData);
			// If a refresh reset both indexes to 1 while this next-page load was running, its page
			// is dropped by returning null. refresh then takes the failure path and the stale page
			// is never appended to the new lists.
			if(!firstPage && mPageIndexCountry == 1 && mPageIndexLocal == 1){
				msg = null;
			}
			break;
			
		// Posts the text to the selected tab's scope, passing at so the comment can be a reply.
		case 1013: //发表评论
			if(null != params){
				String comment = (String)params;
				if(mCommentType == 0){
					msg = UserManager.interaction_add(token, "全国", "全国", comment, at);
				}else{
					msg = UserManager.interaction_add(token, MainApplication.instance.mCurrentLocProvince, MainApplication.instance.mCurrentLocCity, comment, at);
				}
			}
			break;
			
		default:
			break;
		}
		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		
		switch (messageId) {
			case 1000:
				if(msg != null && msg.isSuccess()){
					Object[] allData = (Object[]) msg.getData();
					List<Comment> countryListTemp = null;
					List<Comment> localListTemp = null;
					if(allData[0] != null){
						countryListTemp = (List<Comment>) allData[0];
					}
					if(allData[1] != null){
						localListTemp = (List<Comment>) allData[1];
					}
					
					// Page one replaces both lists. A later page is appended only to the lists
					// whose slot is non-null.
					if(mPageIndexCountry == 1 && mPageIndexLocal == 1){
						countryList = countryListTemp;
						localList = localListTemp;
						if(mAdapter == null){
							mAdapter = new InteractivePlatformListAdapter(getActivity(), systemComment, countryList, localList, mCommentType, mRedHandler);
							mXlvInterActive.setAdapter(mAdapter);
							mAdapter.setListener(this);
						}
						mAdapter.setDataList(systemComment, countryList, localList);
						mAdapter.notifyDataSetChanged();
					}else{
						if(countryListTemp != null){
							countryList.addAll(countryListTemp);
						}
						if(localListTemp != null){
							localList.addAll(localListTemp);
						}
						mAdapter.setDataList(systemComment, countryList, localList);
						mAdapter.notifyDataSetChanged();
					}
					onLoaded();
				}else{
					// On failure, the index that onLoadMore advanced is stepped back, so the next
					// load-more asks for the same page again.
					if(mCommentType == 0){
						if(mPageIndexCountry > 1){
							mPageIndexCountry--;
						}
					}else if(mPageIndexLocal > 1){
						mPageIndexLocal--;
					}
					onLoaded();
				}
				break;
	
			case 1013:	//发布评论回调
				if (msg != null) {
					// Ends the loading dialog shown in onClick, using the server's message text.
					mDialog.endLoad(msg.getMsg(), null);
					
					if (msg.isSuccess()) {
						et_comment.setText("");
						et_comment.setHint("请输入评论内容...");
						at = "0";

						// Both tabs go back to page 1 before reloading.
						mPageIndexCountry = 1;
						mPageIndexLocal = 1;
						// After a successful post, both lists reload from page one so the new
						// comment is shown.
						runLoadThread(1000, null);
					}
				}
			break;
		default:
			break;
		}
	}

	private Msg packageInfo(Object[] allData, Msg msgCountry, Msg msgLocal) {
		Msg msg = new Msg();
		// The combined result succeeds only when both the country and the local request succeeded.
		msg.setSuccess(msgCountry.isSuccess() && msgLocal.isSuccess());
		if(msgCountry != null && msgCountry.isSuccess()){
			try {
				int totalCount = Integer.parseInt(msgCountry.getResult());
				mPageCountCountry = (int)Math.ceil((double)totalCount / (double)mloadDataSize);
			} catch (Exception e) {
			}
			Object[] countryData = (Object[]) msgCountry.getData();
			systemComment= (Comment) countryData[0];
			allData[0] = countryData[1];
			countryData[0] = null;
			countryData[1] = null;
		}
		if(msgLocal != null && msgLocal.isSuccess()){
			try {
				int totalCount = Integer.parseInt(msgLocal.getResult());
				mPageCountLocal = (int)Math.ceil((double)totalCount / (double)mloadDataSize);
			} catch (Exception e) {
			}
			Object[] localData = (Object[]) msgLocal.getData();
			// Read after the country response, so the local system comment overwrites the country
			// one.
			systemComment= (Comment) localData[0];
			allData[1] = localData[1];
			localData[0] = null;
			localData[1] = null;
		}
		return msg;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_comment: //发布评论
			Preferences pfUserinfo = new Preferences(getActivity());
			String token = pfUserinfo.getToken();
			// Checks run in order: logged in, user status not "4", text non-empty, and at least 5
			// characters after trimming. For example, "  ab  " trims to 2 characters and is
			// rejected.
			if(StringUtil.isStringEmpty(token)){
				Toast.makeText(getActivity(), "未登录，不能参与评论!", Toast.LENGTH_SHORT).show();
				return ;
			}
			if("4".equals(MainApplication.instance.mUserInfo.getStatus())){
				Toast.makeText(getActivity(), "您已被禁言，有什么疑问请联系客服!", Toast.LENGTH_SHORT).show();
				return ;
			}
			String comment = et_comment.getText().toString();
			if(comment.equals("")){
				Toast.makeText(getActivity(), "评论内容不能为空", Toast.LENGTH_SHORT).show();
				return ;
			}
			if(comment.trim().length() < 5){
				Toast.makeText(getActivity(), "评论内容不能少于5个字！", Toast.LENGTH_SHORT).show();
				return ;
			}
			
			UserInfo userInfo = MainApplication.instance.mUserInfo;
			if ("1".equals(userInfo.getType())
					|| "2".equals(userInfo.getType())) {
			}
			
			// The keyboard is hidden, the loading dialog is started, and load 1013 runs with the
			// text as params. Its result is handled in refresh.
			hideKeyboard();
			mDialog.startLoad();
			runLoadThread(1013, comment);
			hideKeyboard();
			break;

		case R.id.rb_comment_country : //全国

			mRbCommentCountry.setChecked(true);
			mRbCommentLocal.setChecked(false);
			// Changing the tab changes which page load-more advances and where new comments are
			// posted. The adapter is told so it can show the matching list.
			mCommentType = 0;
			if(mAdapter != null){
				mAdapter.setChangeRadioButton(0);
			}
			break;

		case R.id.rb_comment_local : //同城

			mRbCommentCountry.setChecked(false);
			mRbCommentLocal.setChecked(true);
			mCommentType = 1;
			if(mAdapter != null){
				mAdapter.setChangeRadioButton(1);
			}
			break;
			
		// Opens the current user's info screen, but only when a user object exists.
		case R.id.btn_confirm_ok:
			if(MainApplication.instance.mUserInfo != null){
				dlgCommentCofirm.dismiss();
				Intent intentInfo = new Intent(getActivity(), UserInfoActivity.class);
				intentInfo.putExtra("user_info_detail", MainApplication.instance.mUserInfo);
				startActivity(intentInfo);
			}
			break;
			
		case R.id.btn_confirm_cancel://取消发表
			dlgCommentCofirm.dismiss();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		// The refresh starts after 500 ms on the base handler and resets both page indexes, so the
		// next load is a full first-page refresh.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPageIndexCountry = 1;
				mPageIndexLocal = 1;
				runLoadThread(1000, null);
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(mCommentType == 0){
					// Pages advance only while the index is below the parsed count. With a count
					// of 3, pages 2 and 3 load and then load-more just stops. With a count of 0,
					// it stops at once.
					if(mPageIndexCountry < mPageCountCountry){
						mPageIndexCountry++;
						runLoadThread(1000, null);
					}else{
						onLoaded();
					}
				}else{
					if(mPageIndexLocal < mPageCountLocal){
						mPageIndexLocal++;
						runLoadThread(1000, null);
					}else{
						onLoaded();
					}
				}
			}
		}, 500);
	}

	/**
	 * 停止刷新或加载更多
	 */
	private void onLoaded() {
		// Stops both pull indicators and shows the current time as "yyyy-MM-dd HH:mm:ss" in the
		// list header.
		mXlvInterActive.stopRefresh();
		mXlvInterActive.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String strDate = formatter.format(curDate);
		mXlvInterActive.setRefreshTime(strDate);
	}
	
	@Override
	public void checkRecordType(int type) {
		mCommentType = type;
		if(mAdapter != null){
			switch (mCommentType) {
			case 0:
				mRbCommentCountry.setChecked(true);
				mRbCommentLocal.setChecked(false);
				break;
			case 1:
				mRbCommentCountry.setChecked(false);
				mRbCommentLocal.setChecked(true);
				break;
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {

		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only the send button's look changes: grey when the trimmed text is empty, red otherwise.
		// onClick still does its own validation.
		if (TextUtils.isEmpty(et_comment.getText().toString().trim())) {
			btn_send_comment.setTextColor(getResources().getColor(
					R.color.text_grag4));
			btn_send_comment
					.setBackgroundResource(R.drawable.shape_radius_gray);
		} else {
			btn_send_comment.setTextColor(getResources()
					.getColor(R.color.white));
			btn_send_comment.setBackgroundResource(R.drawable.shape_radius_red);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {


	}

	/**
	 * 接收发表评论修改数据后发回的广播
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Either broadcast triggers a full reload from page one of both tabs.
			if (action.equals("intent_filter_string_refresh_comment_list")
					|| action.equals("intent_filter_string_after_login_success")) {// 重新刷新列表
				mPageIndexCountry = 1;
				mPageIndexLocal = 1;
				runLoadThread(1000, null);
			}
		}
	};

	@Override
	public void onDestroyView() {
		// Removes the receiver that initView registered, before the base class tears down the
		// view.
		if(mReceiver != null){
			getActivity().unregisterReceiver(mReceiver);
		}
		super.onDestroyView();
	}

	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard(){
		// Hides the soft keyboard only when the window's input mode is not state-hidden and some
		// view has focus, since the focused view supplies the window token.
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null) {
				InputMethodManager manager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
				manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}
