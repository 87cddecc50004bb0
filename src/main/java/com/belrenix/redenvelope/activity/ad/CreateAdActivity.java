/*
 * Collects the first step of an ad and hands it to the content screen. The province, range and
 * package lists load on a background thread, and refresh then picks defaults or restores a
 * re-issued ad. Picker results come back by broadcast into onSelectInfo, which updates the shared
 * selection fields and the address rows. When the embedded fragment passes its validated ad to
 * toNextStep, this step's choices are written into it and the content activity is started. The
 * pickers and toNextStep do nothing until the lists have loaded.
 */
package com.belrenix.redenvelope.activity.ad;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.red.SelectInfoActivity;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.entity.AdRedDetail;
import com.belrenix.redenvelope.entity.Address;
import com.belrenix.redenvelope.entity.BaseEntity;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.fragment.tabs.CreateRedFragment;
import com.belrenix.redenvelope.helper.CreateAdHelper;
import com.belrenix.redenvelope.manager.RedManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 发广告（第一步）
 * <p>
 * Type, province, city and range are chosen here; price, count, days, display time and invoice
 * come from the embedded CreateRedFragment, whose commit hands the ad to {@link #toNextStep}.
 * "message_extra" may carry the JSON of an ad being re-issued (MainTabActivity).
 */
public class CreateAdActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Each title is sent to SelectInfoActivity as "select_info_title" and comes back in the
	 * broadcast, so onSelectInfo uses it to tell which selection the result is for.
	 */
	private static final String TITLE_PROVINCE = "省";
	private static final String TITLE_CITY = "市";
	private static final String TITLE_RANGE = "到达范围";
	private static final String TITLE_PACKAGE = "转发套餐";

	private RadioGroup rg_type;
	private TextView tv_province, tv_city, tv_range, tv_forward_package, tv_start_time,
			tv_end_time;
	private LinearLayout ll_province, ll_city, ll_range, ll_forward_package, ll_multiple,
			ll_start_time, ll_end_time;
	private EditText et_multiple;

	/**
	 * 广告类型：3 范围，4 链接，5 转发，6 优惠券
	 */
	private String mType = "3";
	/**
	 * The province and range lists stay null until loadData runs; the pickers and toNextStep wait
	 * for isLoaded, so they never read them before then.
	 */
	private ArrayList<BaseEntity> mProvinceList = null;
	private ArrayList<BaseEntity> mDistanceList = null;
	/**
	 * Filled on the background thread. The package row checks its size rather than isLoaded, so a
	 * list that is still empty or came back empty shows a toast.
	 */
	private ArrayList<BaseEntity> mPackageList = new ArrayList<BaseEntity>();
	private BaseEntity mSelectProvince = null;
	private BaseEntity mSelectCity = null;
	private BaseEntity mSelectDistance = null;
	private BaseEntity mSelectPackage = null;
	/**
	 * Set only in refresh, after a non-empty province list has given every selection field a
	 * value.
	 */
	private boolean isLoaded = false;
	/**
	 * 续发的广告，否则为null
	 */
	private AdRedDetail mSuperad = null;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A completed payment closes this screen, as it does the later steps.
			if (action.equals("intent_filter_string_after_pay_for_refresh")) {
				back();
			} else if (action.equals("intent_filter_string_after_select_info")) {
				// The broadcast carries back the title that was sent out and the entity the user
				// picked; onSelectInfo ignores either being null.
				onSelectInfo(intent.getStringExtra("select_info_title"),
						(BaseEntity) intent.getSerializableExtra("select_info_intent_data"));
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_create_ad);
		TextView navBack = (TextView) findViewById(R.id.nav_img_back);
		navBack.setOnClickListener(this);
		RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
		rlBack.setOnClickListener(this);
		((TextView) findViewById(R.id.nav_txt_title)).setText("发广告");

		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_after_pay_for_refresh");
		filter.addAction("intent_filter_string_after_select_info");
		// Registered here and unregistered in onDestroy.
		registerReceiver(mReceiver, filter);

		rg_type = (RadioGroup) findViewById(R.id.rg_type);
		tv_province = (TextView) findViewById(R.id.tv_province);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_range = (TextView) findViewById(R.id.tv_range);
		tv_forward_package = (TextView) findViewById(R.id.tv_item);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		ll_province = (LinearLayout) findViewById(R.id.ll_province);
		ll_city = (LinearLayout) findViewById(R.id.ll_city);
		ll_range = (LinearLayout) findViewById(R.id.ll_range);
		ll_forward_package = (LinearLayout) findViewById(R.id.ll_item);
		ll_multiple = (LinearLayout) findViewById(R.id.ll_total_num);
		ll_start_time = (LinearLayout) findViewById(R.id.ll_start_time);
		ll_end_time = (LinearLayout) findViewById(R.id.ll_end_time);
		et_multiple = (EditText) findViewById(R.id.et_multiple);

		ll_province.setOnClickListener(this);
		ll_city.setOnClickListener(this);
		ll_range.setOnClickListener(this);
		ll_forward_package.setOnClickListener(this);
		ll_start_time.setOnClickListener(this);
		ll_end_time.setOnClickListener(this);
		findViewById(R.id.tv_subtraction).setOnClickListener(this);
		findViewById(R.id.tv_add).setOnClickListener(this);
		rg_type.setOnCheckedChangeListener(this);

		// A re-issued ad: CreateRedFragment restores its own fields from these two extras of the
		// host intent, in the order price, daily count, days, display seconds, send time, receipt.
		String superaddition = getIntent().getStringExtra("message_extra");
		if (!TextUtils.isEmpty(superaddition)) {
			mSuperad = CreateAdHelper.setSuperadditionData(superaddition);
		}
		if (mSuperad != null) {
			// These extras are written before the fragment is added below, so the fragment finds
			// them when it reads this activity's intent.
			getIntent().putExtra("is_has_superaddition_info", true);
			getIntent().putExtra("superaddition_img_info_step_two", new String[] {
					mSuperad.getPrice(), mSuperad.getNum(), mSuperad.getDays(),
					mSuperad.getShowTime(), mSuperad.getTime(), mSuperad.getIsReceipt() });
		}

		// A re-created activity gets its fragment back from the fragment manager.
		if (getSupportFragmentManager().findFragmentById(R.id.body) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.body, new CreateRedFragment()).commit();
		}
	}

	@Override
	protected void initData() {
		// If the button was not already checked, this fires onCheckedChanged, which sets mType to
		// "3" and hides the package, multiple and date rows.
		rg_type.check(R.id.rb_first);
		// Tag 1000 runs loadData off the main thread, then refresh(1000) runs with its result.
		runLoadThread(1000, null);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object loadData(int tag, Object obj) {
		Msg msg = new Msg();
		switch (tag) {
		case 1000:
			// Also stored on the application, where the province and city pickers read it.
			mProvinceList = MainApplication.instance.getAddressList();
			MainApplication.instance.mProvinceList = mProvinceList;
			mDistanceList = CreateAdHelper.getDistanceData();
			// If the package request fails or returns no data, the list stays empty and the
			// package row shows "暂无转发套餐".
			Msg packageMsg = RedManager.get_hb_forwarding_packages();
			if (packageMsg.isSuccess() && packageMsg.getData() != null) {
				// number_of_copies is in the index field; the name is what the picker shows.
				for (BaseEntity item : (List<BaseEntity>) packageMsg.getData()) {
					// For example price 10 with index 100 becomes "10元 / 100份".
					item.setName(item.getPrice() + "元 / " + item.getIndex() + "份");
					mPackageList.add(item);
				}
			}
			// Success is set regardless of what loaded; refresh checks the province list itself.
			msg.setSuccess(true);
			break;
		}
		return msg;
	}

	@Override
	protected void refresh(int tag, Object obj) {
		switch (tag) {
		case 1000:
			// With no provinces, isLoaded stays false, so the pickers and toNextStep stay inert.
			if (mProvinceList == null || mProvinceList.size() == 0) {
				break;
			}
			// Defaults are the first province, that province's first city and the first range.
			mSelectProvince = mProvinceList.get(0);
			mSelectCity = ((Address) mSelectProvince).getSubAddressList().get(0);
			mSelectDistance = mDistanceList.get(0);
			// The re-issued ad's values replace the defaults before showAddress, so the rows show
			// the restored choices.
			if (mSuperad != null) {
				initSuperadditionData();
			}
			showAddress();
			isLoaded = true;
			break;
		}
	}

	/**
	 * 续发：还原类型、地址、范围、转发套餐和优惠券有效期
	 */
	private void initSuperadditionData() {
		// Type "3" needs no step because the first button is checked in initData. Checking another
		// button runs onCheckedChanged, which sets mType and the row visibility.
		if ("4".equals(mSuperad.getTypeId())) {
			rg_type.check(R.id.rb_second);
		} else if ("5".equals(mSuperad.getTypeId())) {
			rg_type.check(R.id.rb_third);
		} else if ("6".equals(mSuperad.getTypeId())) {
			rg_type.check(R.id.rb_forth);
		}
		// Provinces are matched by name. If none matches, the default first province and city
		// stay, and the city search below runs in that province.
		for (BaseEntity item : mProvinceList) {
			if (item.getName().equals(mSuperad.getProvince())) {
				mSelectProvince = item;
				mSelectCity = ((Address) item).getSubAddressList().get(0);
				break;
			}
		}
		// If no city name matches, the province's first city stays selected.
		for (BaseEntity item : ((Address) mSelectProvince).getSubAddressList()) {
			if (item.getName().equals(mSuperad.getCity())) {
				mSelectCity = item;
				break;
			}
		}
		// The ad stores the range value (getTime), as toNextStep writes it.
		for (BaseEntity item : mDistanceList) {
			if (item.getTime().equals(mSuperad.getDistance())) {
				mSelectDistance = item;
				break;
			}
		}
		// Packages load in the same background call, so the list is filled by now. If no id
		// matches, mSelectPackage stays null and toNextStep asks for a package when the type is
		// "5".
		for (BaseEntity item : mPackageList) {
			if (item.getId().equals(mSuperad.getForwarding_packages_id())) {
				mSelectPackage = item;
				tv_forward_package.setText(item.getName());
				break;
			}
		}
		// An empty multiple leaves whatever the field already holds.
		if (!TextUtils.isEmpty(mSuperad.getFormula_multiple())) {
			et_multiple.setText(mSuperad.getFormula_multiple());
		}
		// The dates are copied as stored; toNextStep checks them only for type "6".
		tv_start_time.setText(mSuperad.getStart_time());
		tv_end_time.setText(mSuperad.getEnd_time());
	}

	private void showAddress() {
		tv_province.setText(mSelectProvince.getName());
		tv_city.setText(mSelectCity.getName());
		tv_range.setText(mSelectDistance.getName());
		// Only the unlimited range ("0") lets the user pick province and city.
		boolean isFree = "0".equals(mSelectDistance.getId());
		// A disabled row delivers no clicks, so with a limited range the province and city pickers
		// cannot open.
		ll_province.setEnabled(isFree);
		ll_city.setEnabled(isFree);
	}

	/**
	 * 选择结果（SelectInfoActivity 广播）
	 */
	private void onSelectInfo(String title, BaseEntity entity) {
		if (entity == null || title == null) {
			return;
		}
		if (TITLE_PROVINCE.equals(title)) {
			for (BaseEntity item : mProvinceList) {
				if (item.getId().equals(entity.getId())) {
					mSelectProvince = item;
					// A new province always starts on its first city.
					mSelectCity = ((Address) item).getSubAddressList().get(0);
					break;
				}
			}
		} else if (TITLE_CITY.equals(title)) {
			// Only the current province's cities are searched, so an id from another province
			// leaves the city unchanged.
			for (BaseEntity item : ((Address) mSelectProvince).getSubAddressList()) {
				if (item.getId().equals(entity.getId())) {
					mSelectCity = item;
					break;
				}
			}
		} else if (TITLE_RANGE.equals(title)) {
			for (BaseEntity item : mDistanceList) {
				if (item.getId().equals(entity.getId())) {
					mSelectDistance = item;
					break;
				}
			}
			// A limited range is measured from where the user is, so the located province and
			// city replace the chosen ones.
			if (!"0".equals(mSelectDistance.getId())) {
				// If the located names match nothing, the province and city chosen before stay
				// selected.
				for (BaseEntity item : mProvinceList) {
					if (item.getName().equals(MainApplication.instance.mCurrentLocProvince)) {
						mSelectProvince = item;
						mSelectCity = ((Address) item).getSubAddressList().get(0);
						break;
					}
				}
				for (BaseEntity item : ((Address) mSelectProvince).getSubAddressList()) {
					if (item.getName().equals(MainApplication.instance.mCurrentLocCity)) {
						mSelectCity = item;
						break;
					}
				}
			}
		} else if (TITLE_PACKAGE.equals(title)) {
			for (BaseEntity item : mPackageList) {
				if (item.getId().equals(entity.getId())) {
					mSelectPackage = item;
					tv_forward_package.setText(item.getName());
					break;
				}
			}
			// A package choice does not change the address rows, so it returns before showAddress.
			return;
		} else {
			// Any other title is ignored.
			return;
		}
		showAddress();
	}

	@SuppressWarnings("unchecked")
	private void startSelectInfo(String title, Object data, BaseEntity selected) {
		Intent intent = new Intent(this, SelectInfoActivity.class);
		intent.putExtra("select_info_title", title);
		// The city picker gets the province id as a String, the province picker gets no list extra
		// (null), and the range and package pickers get the list itself.
		if (data instanceof String) {
			intent.putExtra("select_info_content_list", (String) data);
		} else if (data != null) {
			intent.putExtra("select_info_content_list", (ArrayList<BaseEntity>) data);
		}
		// The current choice goes along so the picker can mark it; it is null for the package
		// before one is picked.
		intent.putExtra("select_info_intent_data", selected);
		startActivity(intent);
	}

	private void selectDate(final TextView target) {
		// The dialog opens on today's date.
		Calendar calendar = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// For example 2016, 4 (May) and 1 give "2016-05-01".
				target.setText(String.format("%04d-%02d-%02d", year, month + 1, day));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * An empty or non-numeric field counts as 0, which toNextStep rejects for type "5".
	 */
	private int getMultiple() {
		try {
			return Integer.parseInt(et_multiple.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 第二步表单（CreateRedFragment）通过校验后调用：补全第一步的信息，进入编辑内容页面
	 */
	public void toNextStep(AdRedDetail ad) {
		// The fragment can commit before loading ends; the call is then dropped without a message.
		if (!isLoaded) {
			return;
		}
		// As in the circle ad: without a location fix the ad cannot be placed.
		if (TextUtils.isEmpty(MainApplication.instance.mCurrentLocProvince)) {
			Toast.makeText(this, "请开启GPS定位！", Toast.LENGTH_SHORT).show();
			return;
		}
		ad.setTypeId(mType);
		ad.setProvince(mSelectProvince.getName());
		ad.setCity(mSelectCity.getName());
		// The ad carries the range's getTime() value, not the name shown in the field.
		ad.setDistance(mSelectDistance.getTime());
		// The type-specific fields are cleared first, so an ad of another type carries them empty
		// whatever was set before.
		ad.setForwarding_packages_id("");
		ad.setFormula_multiple("");
		ad.setStart_time("");
		ad.setEnd_time("");
		if ("5".equals(mType)) {
			if (mSelectPackage == null) {
				Toast.makeText(this, "请选择转发套餐", Toast.LENGTH_SHORT).show();
				return;
			}
			if (getMultiple() < 1) {
				Toast.makeText(this, "倍数不能小于1", Toast.LENGTH_SHORT).show();
				return;
			}
			ad.setForwarding_packages_id(mSelectPackage.getId());
			ad.setFormula_multiple(String.valueOf(getMultiple()));
			// The package sets the count (copies x multiple) and the price a click (its price x
			// multiple / count, rounded down to cents), as the bill does.
			int count = mSelectPackage.getIndex() * getMultiple();
			ad.setNum(String.valueOf(count));
			// For example price 30, index 100 and multiple 2 give count 200 and 30 × 2 / 200 =
			// 0.30 a click.
			ad.setPrice(new BigDecimal(mSelectPackage.getPrice()).multiply(BigDecimal.valueOf(getMultiple()))
					.divide(BigDecimal.valueOf(count), 2, RoundingMode.DOWN).toPlainString());
		} else if ("6".equals(mType)) {
			// The dates come from selectDate or from the re-issued ad, in the yyyy-MM-dd form.
			String start = tv_start_time.getText().toString();
			String end = tv_end_time.getText().toString();
			if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
				Toast.makeText(this, "请选择优惠券有效期", Toast.LENGTH_SHORT).show();
				return;
			}
			// The same fixed-width format compares as text in date order.
			if (start.compareTo(end) > 0) {
				Toast.makeText(this, "开始日期不能晚于结束日期", Toast.LENGTH_SHORT).show();
				return;
			}
			ad.setStart_time(start);
			ad.setEnd_time(end);
		}

		Intent intent = new Intent(this, CreateAdContentActivity.class);
		// The ad filled in by the fragment and by this step.
		intent.putExtra("message_extra", ad);
		// 续发时带上原广告的标题、内容和图片
		intent.putExtra("message_extra2", mSuperad);
		startActivity(intent);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_first:
			mType = "3";
			break;
		case R.id.rb_second:
			mType = "4";
			break;
		case R.id.rb_third:
			mType = "5";
			break;
		case R.id.rb_forth:
			mType = "6";
			break;
		}
		// The package and multiple rows are shown only for type "5", and the date rows only for
		// "6"; toNextStep reads those fields only for those types.
		int forward = "5".equals(mType) ? View.VISIBLE : View.GONE;
		int coupon = "6".equals(mType) ? View.VISIBLE : View.GONE;
		ll_forward_package.setVisibility(forward);
		ll_multiple.setVisibility(forward);
		ll_start_time.setVisibility(coupon);
		ll_end_time.setVisibility(coupon);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_nav_img_back:
		case R.id.nav_img_back:
			back();
			break;
		case R.id.ll_province:
			// The pickers need the loaded lists, so taps before loading are ignored.
			if (isLoaded) {
				// CreateAdContentActivity clears the shared list when it closes, and the picker
				// reads the provinces from there.
				MainApplication.instance.mProvinceList = mProvinceList;
				startSelectInfo(TITLE_PROVINCE, null, mSelectProvince);
			}
			break;
		case R.id.ll_city:
			if (isLoaded) {
				MainApplication.instance.mProvinceList = mProvinceList;
				// The city picker finds this province id in the shared list, which is why the list
				// is put back there as well.
				startSelectInfo(TITLE_CITY, mSelectProvince.getId(), mSelectCity);
			}
			break;
		case R.id.ll_range:
			if (isLoaded) {
				startSelectInfo(TITLE_RANGE, mDistanceList, mSelectDistance);
			}
			break;
		case R.id.ll_item:
			// This row does not wait for isLoaded; an empty list, whether not yet loaded or empty
			// from the server, gives the toast.
			if (mPackageList.size() == 0) {
				Toast.makeText(this, "暂无转发套餐", Toast.LENGTH_SHORT).show();
			} else {
				startSelectInfo(TITLE_PACKAGE, mPackageList, mSelectPackage);
			}
			break;
		case R.id.tv_subtraction:
			// The minus button stops at 1; an empty field or 0 stays as it is.
			if (getMultiple() > 1) {
				et_multiple.setText(String.valueOf(getMultiple() - 1));
			}
			break;
		case R.id.tv_add:
			// From an empty field this gives 1.
			et_multiple.setText(String.valueOf(getMultiple() + 1));
			break;
		case R.id.ll_start_time:
			selectDate(tv_start_time);
			break;
		case R.id.ll_end_time:
			selectDate(tv_end_time);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (mReceiver != null) {
			// Pairs with the registration in initView.
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
}
