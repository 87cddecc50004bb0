/*
 * Second step of creating a red-envelope ad: it collects unit price, daily count, days, send type,
 * display duration and invoice choice, keeps a running total, and hands an AdRedDetail to the
 * hosting CreateAdActivity. initView builds the views, wires the listeners and registers a
 * broadcast receiver that onDestroyView unregisters. initData reads intent extras, starts location
 * lookup and runs load 1000, which loadData and refresh both handle: loadData fetches the minimum
 * price, the minimum total and the duration list, and refresh fills in defaults or prefilled ad
 * values. The text watchers, the click handler and the receiver all share mShowTimeList,
 * mSelectShowTime and mSendType. setSuperadditionData expects the views from initView and a
 * non-null mShowTimeList from load 1000.
 */
package com.belrenix.redenvelope.fragment.tabs;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.ad.NewRedPayActivity;
import com.belrenix.redenvelope.activity.main.CommonWebActivity;
import com.belrenix.redenvelope.activity.red.SelectInfoActivity;
import com.belrenix.redenvelope.activity.usercenter.AuthenticationActivity;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.base.BaseFram;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.dialog.InvoiceInfoDialog;
import com.belrenix.redenvelope.dialog.TextButtonDialog;
import com.belrenix.redenvelope.entity.AdRedDetail;
import com.belrenix.redenvelope.entity.BaseEntity;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.entity.UserInfo;
import com.belrenix.redenvelope.manager.RedManager;
import com.belrenix.redenvelope.util.LocationUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 发红包
 * 
 */
@SuppressLint({ "SimpleDateFormat", "InflateParams" })
public class CreateRedFragment extends BaseFram implements View.OnClickListener, TextWatcher,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * 单价输入框
	 */
	private EditText et_price = null;
	/**
	 * 数量输入框
	 */
	private EditText et_num = null;
	/**
	 * 天数输入框
	 */
	private EditText et_days = null;
	/**
	 * 广告显示时间选择
	 */
	private LinearLayout ll_show_time_container = null;
	/**
	 * 时间选择
	 */
	private LinearLayout ll_time_container = null;
	/**
	 * 发送天数
	 */
	private LinearLayout ll_send_days_container = null;
	/**
	 * 发票容器
	 */
	private LinearLayout ll_invoice_container = null;
	/**
	 * 广告显示时间选择
	 */
	private TextView tv_show_time = null;
	/**
	 * 可选的广告显示时长列表，及当前选择的广告显示时长(秒)
	 */
	private ArrayList<BaseEntity> mShowTimeList = null;
	// Set from mShowTimeList by the price mapping, by loadData, by the selection-screen broadcast
	// or by prefilled ad data; submit refuses it when null or when its time is "0".
	private BaseEntity mSelectShowTime = null;
	/**
	 * 时间选择
	 */
	private TextView tv_time = null;
	/**
	 * 合计价格
	 */
	private TextView tv_total_price = null;
	/**
	 * 提交按钮
	 */
	private Button btn_commit = null;
	/**
	 * 定位经纬度
	 */
	private String mLongitude = "";
	private String mLatitude = "";
	/**
	 * 发送类型，1-立即发送，2-定时发送
	 */
	private String mSendType = "1";
	/**
	 * 是否需要发票
	 */
	private ToggleButton tb_need_invoice = null;
	private TextButtonDialog dlgConfirmInvoice = null; // 提醒认证
	private InvoiceInfoDialog dlgInvoice = null; // 提示写发票信息
	/**
	 * 价格说明
	 */
	private ImageView iv_explain = null;
	/**
	 * 单价最小值与最小金额
	 */
	private String minSinglePrice = "";
	// Both stay empty until load 1000 succeeds; empty turns off the matching minimum check in
	// onClick and, for minSinglePrice, the default price in refresh.
	private String minTotalMoney = "";
	/**
	 * 发送类型选择
	 */
	private RadioGroup rg_send_type = null;

	// True when the intent extra says so or setSuperadditionData runs; it makes loadData reselect
	// the ad's existing duration and refresh prefill the fields.
	private boolean isSuperaddition = false;
	// When used, indices 0 to 5 are read as price, count, days, display seconds, send time and
	// invoice flag, so the array needs at least six entries.
	private String[] superadditionTextStepTwoInfo = null;
	// One-shot flag: it swallows the first checked event of the invoice toggle when prefilling
	// checks it in code, so no invoice dialog pops up then.
	private boolean isFirstSuperadditionIn = false;

	// Built from JSON in setSuperadditionData and read back there to fill the views.
	private AdRedDetail detail;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_new_red_step_two, null);

		// Registered on every view creation and unregistered in onDestroyView, so the two calls
		// stay paired.
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_after_select_info");
		filter.addAction("intent_filter_string_after_pay_for_refresh");

		getActivity().registerReceiver(mReceiver, filter);

		et_price = (EditText) view.findViewById(R.id.et_price);
		et_num = (EditText) view.findViewById(R.id.et_num);
		et_days = (EditText) view.findViewById(R.id.et_days);
		// Maps price text to a duration entry: "0.01" picks index 0, "0.02" index 1, "0", "0." and
		// "0.0" keep the current pick, and anything else index 2. For example, typing "0.05"
		// selects the third entry; showTimeAt keeps the old pick when the list is too short.
		et_price.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String price = s.toString();

				if (!"".equals(price)) {
					if (price.equals("0.01")) {
						mSelectShowTime = showTimeAt(0);
					} else if (price.equals("0.02")) {
						mSelectShowTime = showTimeAt(1);
					} else if(price.equals("0.0")||price.equals("0.")||price.equals("0")){

					} else {
						mSelectShowTime = showTimeAt(2);
					}
					if (mSelectShowTime != null) {
						tv_show_time.setText(mSelectShowTime.getName());
					}
				}

				// Runs even when the price is empty, so the total falls back to "￥0元".
				calculatePrice();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Count and days share the fragment's own onTextChanged, which rereads the price field and
		// so reapplies the same price-to-duration mapping.
		et_num.addTextChangedListener(this);
		et_days.addTextChangedListener(this);
		ll_show_time_container = (LinearLayout) view
				.findViewById(R.id.ll_show_time_container);
		ll_show_time_container.setOnClickListener(this);
		ll_time_container = (LinearLayout) view.findViewById(R.id.ll_time_container);
		ll_time_container.setOnClickListener(this);
		ll_send_days_container = (LinearLayout) view
				.findViewById(R.id.ll_send_days_container);
		ll_invoice_container = (LinearLayout) view
				.findViewById(R.id.ll_invoice_container);
		tv_show_time = (TextView) view.findViewById(R.id.tv_show_time);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		tv_total_price = (TextView) view.findViewById(R.id.tv_total_price);
		btn_commit = (Button) view.findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(this);
		tb_need_invoice = (ToggleButton) view
				.findViewById(R.id.tb_need_invoice);
		tb_need_invoice.setOnCheckedChangeListener(this);
		iv_explain = (ImageView) view.findViewById(R.id.iv_explain);
		iv_explain.setOnClickListener(this);
		rg_send_type = (RadioGroup) view.findViewById(R.id.rg_send_type);
		// Send type "1" hides the days and time rows and "2" shows them; the total is recomputed
		// because days only multiply into it for type "2".
		rg_send_type
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.rb_immediate_send:
							mSendType = "1";
							break;

						case R.id.rb_time_send:
							mSendType = "2";
							break;
						}

						if (mSendType.equals("1")) {
							ll_send_days_container.setVisibility(View.GONE);
							ll_time_container.setVisibility(View.GONE);
						} else {
							ll_send_days_container.setVisibility(View.VISIBLE);
							ll_time_container.setVisibility(View.VISIBLE);
						}

						calculatePrice();
					}
				});
		// Starting on immediate send puts mSendType and the visible rows into the "1" state.
		rg_send_type.check(R.id.rb_immediate_send);

		// The invoice row shows only for user type "2"; with no user info the layout's own
		// visibility stays.
		if((MainApplication.instance.mUserInfo!=null)){
			if(MainApplication.instance.mUserInfo
					.getType().equals("2")){
				ll_invoice_container.setVisibility(View.VISIBLE);
			}else{
				ll_invoice_container.setVisibility(View.GONE);
			}
		}

		// Because dismissing resets the toggle to off, the OK button, the cancel button and a
		// back-press all leave the invoice unchecked.
		dlgConfirmInvoice = new TextButtonDialog(getActivity(),
				R.style.progress_dialog, onClick);
		dlgConfirmInvoice
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface arg0) {
						tb_need_invoice.setChecked(false);
					}
				});
		dlgInvoice = new InvoiceInfoDialog(getActivity(),
				R.style.progress_dialog);

		return view;
	}

	// Applies the same visibility rule as initView and can be called from outside to reapply it
	// after the user info changes.
	public void checkIsBusinessUser(){
		/**
		 * 需要发票按钮, 仅限于商户用户显示
		 */
		if(MainApplication.instance.mUserInfo != null){
			if(MainApplication.instance.mUserInfo.getType().equals("2")){
				ll_invoice_container.setVisibility(View.VISIBLE);
			} else {
				ll_invoice_container.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void initData() {
		Intent intent = getActivity().getIntent();
		// A missing array extra leaves superadditionTextStepTwoInfo null, which skips the prefill
		// in loadData and refresh.
		if (intent != null) {
			isSuperaddition = intent.getBooleanExtra(
					"is_has_superaddition_info", false);
			superadditionTextStepTwoInfo = intent
					.getStringArrayExtra("superaddition_img_info_step_two");
		}
		// The callback stores the coordinates as strings both in the application singleton and in
		// this fragment.
		LocationUtil mLocationUtil = new LocationUtil(getActivity()) {
			@Override
			protected void doOperation(double longitude, double latitude) {
				super.doOperation(longitude, latitude);
				MainApplication.instance.mLongitude = String.valueOf(longitude);
				MainApplication.instance.mLatitude = String.valueOf(latitude);
				mLongitude = String.valueOf(longitude);
				mLatitude = String.valueOf(latitude);
			}
		};
		mLocationUtil.initAddress();

		runLoadThread(1000, null);
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		// For id 1000 a successful reply carries an Object[] holding the minimum single price, the
		// minimum total money and the duration list, in that order.
		Msg obecjt = new Msg();
		switch (messageId) {
		case 1000:
			obecjt = RedManager.delay_seconds_rate();
			if (obecjt.isSuccess()) {
				Object[] resultData = (Object[]) obecjt.getData();
				minSinglePrice = (String) resultData[0];
				minTotalMoney = (String) resultData[1];
				mShowTimeList = (ArrayList<BaseEntity>) resultData[2];
			}
			// When nothing arrives, a single "0秒" entry with time "0" is added, so the list is
			// never empty; submit rejects that entry and asks the user to reload.
			if (mShowTimeList == null || mShowTimeList.size() == 0) {
				if (mShowTimeList == null) {
					mShowTimeList = new ArrayList<BaseEntity>();
				}
				// 没有数据时默认0秒
				BaseEntity item = new BaseEntity();
				item.setId("0");
				item.setName("0秒");
				item.setTime("0");

				mShowTimeList.add(item);
			}
			// 追加广告：选中原有的显示时长
			if (isSuperaddition && superadditionTextStepTwoInfo != null) {
				for (BaseEntity item : mShowTimeList) {
					if (item.getTime().equals(superadditionTextStepTwoInfo[3])) {
						mSelectShowTime = item;
						break;
					}
				}
			}
			// 默认选择第三项
			if (mSelectShowTime == null && mShowTimeList.size() > 2) {
				mSelectShowTime = mShowTimeList.get(2);
			}
			break;
		}

		return obecjt;
	}

	@Override
	public void refresh(int messageId, Object params) {
		// Only case 1015 reads msg; case 1000 works from the fields that loadData set.
		Msg msg = (Msg) params;
		switch (messageId) {
		case 1000:
			// 当前选择的广告显示时长(秒)
			if (mSelectShowTime != null) {
				tv_show_time.setText(mSelectShowTime.getName());
			}
			// 默认发送时间延时半小时
			SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
			// Adds 1,800,000 ms; at 14:50 the field shows 15:20, and at 23:45 it shows 00:15,
			// because only HH:mm is kept.
			long millTime = System.currentTimeMillis() + 30 * 60 * 1000;
			String time = sDateFormat.format(new Date(millTime));
			tv_time.setText(time);
			if (isSuperaddition && superadditionTextStepTwoInfo != null) {
				// 追加广告信息赋值
				if (superadditionTextStepTwoInfo[2].equals("1")
						&& superadditionTextStepTwoInfo[4].equals("")) {
					mSendType = "1";
					rg_send_type.check(R.id.rb_immediate_send);
				} else {
					mSendType = "2";
					rg_send_type.check(R.id.rb_time_send);
					tv_time.setText(superadditionTextStepTwoInfo[4]);
				}
				// Setting the price fires the price watcher, which can replace the duration picked
				// in loadData through the price mapping.
				et_price.setText(superadditionTextStepTwoInfo[0]);
				et_num.setText(superadditionTextStepTwoInfo[1]);
				et_days.setText(superadditionTextStepTwoInfo[2]);
				et_price.setSelection(et_price.getText().toString().length());

				// super addition invoice dialog check
				boolean isNeedReceipt = superadditionTextStepTwoInfo[5]
						.equalsIgnoreCase("True") ? true : false;
				// The flag matches the toggle's new state, so a true value is used up by the
				// checked event that setChecked fires next.
				isFirstSuperadditionIn = isNeedReceipt;
				tb_need_invoice.setChecked(isNeedReceipt);
			} else {
				// 默认价格
				if (!TextUtils.isEmpty(minSinglePrice)) {
					// The default price is at least 0.03: a minimum of 0.01 shows 0.03, while a
					// minimum of 0.05 shows 0.05; the count defaults to 2000 and the days to 1.
					if (Double.parseDouble(minSinglePrice) < Double
							.parseDouble("0.03")) {
						et_price.setText("0.03");
					} else {
						et_price.setText(minSinglePrice);
					}
					et_num.setText("2000");
					et_days.setText("1");
					et_price.setSelection(et_price.getText().toString().length());
				}
			}
			break;
		// Order result: the loading dialog ends with the server message, and only on success with
		// data are the refresh broadcast sent and the payment screen opened with the order id
		// string.
		case 1015:

			if (msg == null) {
				break;
			}
			mDialog.endLoad(msg.getMsg(), null);
			if (msg.isSuccess()) {
				if (msg.getData() != null) {
					Intent intentBroad = new Intent(
							"intent_filter_string_after_commit_order_for_refresh");
					getActivity().sendBroadcast(intentBroad);

					String orderId = (String) msg.getData();
					Intent intent = new Intent(getActivity(),
							NewRedPayActivity.class);
					intent.putExtra("pay_red_order_id",
							orderId);
					startActivity(intent);
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit: // 提交需求
			// Checks run in this order: banned status "5", empty price, price below minimum, total
			// below minimum, empty count, empty days for timed send, then a missing or zero
			// duration; the first one that fails shows a toast and stops.
			if("5".equals(MainApplication.instance.
					mUserInfo.getStatus())){
				Toast.makeText(getActivity(), "您已被禁止发送广告，有什么疑问请联系客服!",
						Toast.LENGTH_SHORT).show();
				break;
			}
			String price = et_price.getText().toString();
			String everyday_count = et_num.getText().toString();
			if (price.equals("")) {
				Toast.makeText(getActivity(), "单价不能为空",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (!minSinglePrice.equals("")) {
				// A lone "." is treated as 0 so BigDecimal can parse it; it then fails against any
				// positive minimum.
				if (price.equals(".")) {
					price = "0";
				}
				BigDecimal nPrice = new BigDecimal(price);
				BigDecimal singlePrice = new BigDecimal(minSinglePrice);
				if (nPrice.compareTo(singlePrice) == -1) {
					Toast.makeText(getActivity(), "单价不能小于" + minSinglePrice + "元",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}

			if (!minTotalMoney.equals("")) {
				// calculatePrice also refreshes the total label. For example, 0.03 × 2000 gives
				// "60.00", which is then compared with the minimum; an empty count yields "0", so
				// a set minimum total is reported before the empty-count message.
				BigDecimal totalMoney = new BigDecimal(calculatePrice());
				BigDecimal minTotalPrice = new BigDecimal(minTotalMoney);
				if (totalMoney.compareTo(minTotalPrice) == -1) {
					Toast.makeText(getActivity(), "广告价不能小于" + minTotalMoney + "元",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
			if (everyday_count.equals("")) {
				Toast.makeText(getActivity(), "数量不能为空",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (!mSendType.equals("1")
					&& et_days.getText().toString().equals("")) {
				Toast.makeText(getActivity(), "发放天数不能为空",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if(mSelectShowTime==null||mSelectShowTime.getTime().equals("0")){
				Toast.makeText(getActivity(), "显示时间不能为零," +
						" 请重新进入此页面加载数据", Toast.LENGTH_SHORT).show();
				break;
			}
			AdRedDetail ad = new AdRedDetail();
			ad.setPrice(et_price.getText().toString().trim());
			ad.setNum(et_num.getText().toString().trim());
			ad.setDelayId(mSelectShowTime.getId());
			// Immediate send always submits one day and an empty time, whatever the days field
			// holds.
			if (mSendType.equals("1")) {
				ad.setDays("1");
				ad.setTime("");
			} else {
				ad.setDays(et_days.getText().toString().trim());
				ad.setTime(tv_time.getText().toString().trim());
			}
			ad.setCompanyName("");
			ad.setBankName("");
			ad.setBankNo("");
			ad.setTaxNo("");
			// Sent as the string "true" or "false"; the company fields stay blank unless the user
			// is a merchant (type "2") whose certification is "2".
			ad.setIsReceipt((tb_need_invoice.isChecked()) + "");
			UserInfo userInfo = MainApplication.instance.mUserInfo;
			if (userInfo != null && userInfo.getType().equals("2")
					&& userInfo.getCertification().equals("2")) {
				ad.setIsReceipt((tb_need_invoice.isChecked()) + "");

				ad.setCompanyName(userInfo.getCompanyName());
				ad.setBankName(userInfo.getCompanyBankName());
				ad.setBankNo(userInfo.getCompanyBankNo());
				ad.setTaxNo(userInfo.getCompanyTaxNo());
			}
			((com.belrenix.redenvelope.activity.ad.CreateAdActivity) getActivity()).toNextStep(ad);
			break;
		case R.id.iv_explain: // 价格说明
			Intent intentWeb = new Intent(getActivity(),
					CommonWebActivity.class);
			intentWeb
					.putExtra(
							"intent_bundle_key_common_web_view_url",
							Constants.SEND_PRICE_EXPLAIN_URL);
			intentWeb
					.putExtra(
							"intent_bundle_key_common_web_view_title",
							"说明");
			startActivity(intentWeb);
			break;
		case R.id.ll_show_time_container: // 显示时间选择
			// The duration picker does nothing for empty, zero or 0.01 prices, since 0.01 is
			// pinned to the first entry; the choice comes back through the "after_select_info"
			// broadcast.
			String price2 = et_price.getText().toString().trim();
			if ("0".equals(price2) || "0.".equals(price2)
					|| "0.0".equals(price2) || "0.01".equals(price2)
					|| TextUtils.isEmpty(price2)) {
				break;
			}
			Intent intentTypeSelect = new Intent(getActivity(),
					SelectInfoActivity.class);
			intentTypeSelect.putExtra(
					"select_info_title", "广告显示时间");
			intentTypeSelect.putExtra(
					"select_info_intent_data",
					mSelectShowTime);
			intentTypeSelect.putExtra(
					"select_info_content_list",
					mShowTimeList);
			intentTypeSelect.putExtra(
					"select_info_intent_data2",
					price2);
			startActivity(intentTypeSelect);
			break;
		case R.id.ll_time_container: // 时间选择
			// Opens a 24-hour picker at the current time; onTimeSet zero-pads both parts, so 9 and
			// 5 become "09:05".
			final Calendar calendar2 = Calendar.getInstance();
			TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
					new TimePickerDialog.OnTimeSetListener() {

						/**
						 * @param view
						 * @param hourOfDay 小时
						 * @param minute    分钟
						 */
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
											  int minute) {
							String strHourOfDay = "";
							if (hourOfDay < 10) {
								strHourOfDay = "0" + hourOfDay;
							} else {
								strHourOfDay = hourOfDay + "";
							}
							String strMinute = "";
							if (minute < 10) {
								strMinute = "0" + minute;
							} else {
								strMinute = minute + "";
							}
							String time = strHourOfDay + ":" + strMinute;
							tv_time.setText(time);
						}
					}, calendar2.get(Calendar.HOUR_OF_DAY), calendar2
							.get(Calendar.MINUTE), true);
			timePickerDialog.show();
			break;
		}
	}

	// The pay-refresh action is accepted but ignored; a selection result replaces the duration
	// only when its title matches the display-time title sent from onClick.
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action
					.equals("intent_filter_string_after_pay_for_refresh")) {
			} else if (action
					.equals("intent_filter_string_after_select_info")) {
				String title = intent.getStringExtra("select_info_title");
				BaseEntity entity = (BaseEntity) intent.getSerializableExtra("select_info_intent_data");
				if (title.equals("广告显示时间")) {
					mSelectShowTime = entity;
					if (mSelectShowTime != null) {
						tv_show_time.setText(mSelectShowTime.getName());
					}
				}
			}
		}
	};

	@Override
	public void onDestroyView() {
		// Undoes the registration made in initView before the view goes away.
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
		}
		super.onDestroyView();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.tb_need_invoice:
			if (isChecked) {
				if (isFirstSuperadditionIn) {
					isFirstSuperadditionIn = false;
					break;
				}
				UserInfo mUser = MainApplication.instance.mUserInfo;
				if (mUser != null
						&& mUser.getType().equals("2")) {
					if (mUser.getCertification().equals("2")) {
						// 商户已经认证
						dlgInvoice.setInvoiceContent(mUser.getCompanyName(),
								mUser.getCompanyTel(), mUser.getCompanyAddr(),
								mUser.getCompanyBankName(),
								mUser.getCompanyBankNo(),
								mUser.getCompanyTaxNo());
						dlgInvoice.show();
					} else {
						// 商户未认证
						dlgConfirmInvoice.setDialogContent(
								"您尚未认证，请到个人中心填写认证信息和发票信息！",
								15);
						dlgConfirmInvoice.show();
						dlgConfirmInvoice.diyInvoiceDialog();
					}
				}
			}
			break;
		}
	}


	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	// Unlike the price field's own watcher, this one trims the price before mapping it to a
	// duration.
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String price = et_price.getText().toString().trim();
		if (!"".equals(price)) {
			if (price.equals("0.01")) {
				mSelectShowTime = showTimeAt(0);
			} else if (price.equals("0.02")) {
				mSelectShowTime = showTimeAt(1);
			} else if(price.equals("0.0")||price.equals("0.")||price.equals("0")){

			} else {
				mSelectShowTime = showTimeAt(2);
			}
			if (mSelectShowTime != null) {
				tv_show_time.setText(mSelectShowTime.getName());
			}
		}

		calculatePrice();
	}

	// Returns the entry at index, or the current selection when the list is missing or too short,
	// so the price mapping never clears an existing pick.
	private BaseEntity showTimeAt(int index) {
		if (mShowTimeList != null && mShowTimeList.size() > index) {
			return mShowTimeList.get(index);
		}
		return mSelectShowTime;
	}

	/**
	 * 计算价格
	 */
	private String calculatePrice() {
		String unitPrice = et_price.getText().toString();
		String num = et_num.getText().toString();
		String days = et_days.getText().toString();

		// Cuts input to two decimals, so "0.035" becomes "0.03"; the setText fires the watchers
		// again, and the second pass finds two decimals and stops. Input starting with a dot
		// (posDot 0) is not cut.
		int posDot = unitPrice.indexOf(".");
		if (posDot > 0)
			if (unitPrice.length() - posDot - 1 > 2) {
				unitPrice = unitPrice.substring(0, posDot + 3);
				et_price.setText(unitPrice);
				et_price.setSelection(unitPrice.length());
			}
		if (unitPrice.equals(".")) {
			tv_total_price.setText("￥0元");
			return "0";
		}
		BigDecimal nPrice = null;
		BigDecimal nNum = null;
		BigDecimal ndays = null;
		if (!unitPrice.equals("")) {
			nPrice = new BigDecimal(unitPrice);
		}
		if (!num.equals("")) {
			nNum = new BigDecimal(num);
		}
		if (!days.equals("")) {
			ndays = new BigDecimal(days);
		}
		// Immediate send totals price × count, and timed send price × count × days; for example
		// 0.03 × 2000 × 3 gives "180.00". Any empty factor gives "0".
		if (mSendType.equals("1")) {
			if (nPrice != null && nNum != null) {
				tv_total_price.setText("￥" + nPrice.multiply(nNum).toString() + "元");
				return nPrice.multiply(nNum).toString();
			} else {
				tv_total_price.setText("￥0元");
				return "0";
			}
		} else {
			if (nPrice != null && nNum != null && ndays != null) {
				tv_total_price.setText("￥"
						+ nPrice.multiply(nNum).multiply(ndays).toString() + "元");
				return nPrice.multiply(nNum).multiply(ndays).toString();
			} else {
				tv_total_price.setText("￥0元");
				return "0";
			}
		}
	}

	/**
	 * 接受第一步已经存储的追加广告的全部数据
	 * @param superaddition 广告数据的JSON字符串
     */
	public void setSuperadditionData(String superaddition){
		// Fills detail from the JSON of the stored ad; a JSONException stops parsing and leaves
		// detail partly filled. Image names are split on commas, empty pieces are skipped, and
		// each remaining name gets the NEW_IMG_URL prefix.
		isSuperaddition = true;
		detail = new AdRedDetail();
		try {
			JSONObject rootObject = new JSONObject(superaddition);
			/* 通过的基本广告数据 */
			detail.setTypeId(rootObject.getString("type"));
			detail.setProvince(rootObject.getString("province"));
			detail.setCity(rootObject.getString("city"));
			detail.setDistance(rootObject.getString("range"));
			detail.setTitle(rootObject.getString("title"));
			detail.setContent(rootObject.getString("content"));
			detail.setPic(rootObject.getString("cover_img_url"));

			String imgUrls = rootObject.getString("img_url");
			if (!imgUrls.equals("")) {
				String[] splitStr = imgUrls.split(",");
				if (splitStr != null && splitStr.length > 0) {
					for (int i = 0; i < splitStr.length; i++) {
						if (!splitStr[i].equals("")) {
							detail.getPics().
									add(Constants.NEW_IMG_URL + splitStr[i]);
						}
					}
				}
			}
			/* 立即发送，或者定时发送的广告 */
			detail.setPrice(rootObject.getString("price"));
			detail.setNum(rootObject.getString("everyday_count"));
			detail.setDays(rootObject.getString("day_count"));
			detail.setShowTime(rootObject.getString("delay_seconds"));
			detail.setTime(rootObject.getString("time"));

			detail.setIsReceipt(rootObject.getString("is_need_receipt"));

			/* 追加新增参数 */
			detail.setForwarding_packages_id(rootObject.getString("forwarding_packages_id"));
			detail.setFormula_multiple(rootObject.getString("formula_multiple"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An empty time means immediate send; any time means timed send.
		String time = detail.getTime();
		// 1.是立即发送，2.是定时发送
		if(TextUtils.isEmpty(time)) {
			//设为立即发送
			mSendType = "1";
			rg_send_type.check(R.id.rb_immediate_send);
		} else {
			mSendType = "2";
			rg_send_type.check(R.id.rb_time_send);
		}

		//设置价格，数量，天数，发票，显示时间，定时发送时间，总价
		et_price.setText(detail.getPrice());
		et_num.setText(detail.getNum());
		et_days.setText(detail.getDays());
		// True only when the invoice should be on and the toggle is off, which is exactly when the
		// next setChecked fires a checked event for the flag to swallow.
		isFirstSuperadditionIn = "true".equalsIgnoreCase(detail.getIsReceipt())
				&& !tb_need_invoice.isChecked();
		tb_need_invoice.setChecked("true".equalsIgnoreCase(detail.getIsReceipt()));
		// The label is built from the raw seconds, so "15" shows "15秒"; the loop below then
		// matches mSelectShowTime by time and keeps the price watcher's pick if nothing matches.
		tv_show_time.setText(detail.getShowTime()+"秒");
		tv_time.setText(detail.getTime());
		calculatePrice();
		if(mShowTimeList.size()>0){
			for (BaseEntity item:
			     mShowTimeList) {
				if(item.getTime().equals(detail.getShowTime())){
					mSelectShowTime = item;
					break;
				}
			}
		}
	}

	// 对话框
	private android.view.View.OnClickListener onClick = new android.view.View.OnClickListener() {

		// OK dismisses the prompt, which unchecks the invoice toggle, and opens
		// AuthenticationActivity for a result with the current user info; cancel only dismisses
		// it.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_confirm_ok:
				dlgConfirmInvoice.dismiss();
				// 到认证页面
				Intent intent = new Intent(getActivity(),
						AuthenticationActivity.class);
				intent.putExtra("user_detail_info",
						MainApplication.instance.mUserInfo);
				startActivityForResult(intent, Constants.REQUEST_CODE_AUTHENTICATION);
				break;
			case R.id.btn_confirm_cancel:
				dlgConfirmInvoice.dismiss();
				break;
			}
		}
	};
}
