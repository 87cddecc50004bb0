/*
 * Withdrawal form screen with two modes picked by an intent extra: an account form
 * (WITHDRAWAL_TYPE_ZHIFUBAO) or a bank-card form (WITHDRAWAL_TYPE_BANKCARD). initView wires the
 * views and registers a receiver, and initData reads the mode and the amount list, builds the
 * amount buttons and starts load request 1000. loadData fetches the user's saved cash info; in
 * bank-card mode it also prepares the bank and province lists and matches the saved bank, province
 * and city by name. refresh then fills the fields from that result. Picker results come back by
 * broadcast, and the submit button validates the form and forwards a String array plus the chosen
 * amount to the matching confirm screen.
 */
package com.belrenix.redenvelope.activity.usercenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.LayoutParams;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.red.SelectInfoActivity;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.entity.Address;
import com.belrenix.redenvelope.entity.BaseEntity;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.manager.UserManager;
import com.belrenix.redenvelope.preference.Preferences;
import com.belrenix.redenvelope.util.DensityUtil;
import com.belrenix.redenvelope.util.RegexUtil;
import com.belrenix.redenvelope.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class WithdrawalActivity extends BaseActivity implements OnClickListener,
		OnCheckedChangeListener {
	/**
	 * Compared against the "balance_withdrawal_type" extra; each show, load, refresh and submit
	 * branch tests for one of these two values.
	 */
	public static final String WITHDRAWAL_TYPE_ZHIFUBAO = "withdrawal_type_zhifubao";// 提现到支付宝
	public static final String WITHDRAWAL_TYPE_BANKCARD = "withdrawal_type_bankcard";// 提现到银行卡
	// 导航
	private TextView navTitle = null;
	// 支付宝提现
	private EditText et_zhifubao_account;// 支付宝账号
	private EditText et_zhifubao_name;// 真实姓名

	// 银行卡提现
	private EditText et_name;// 真实姓名
	private EditText et_bank_card_num;// 银行卡号
	private EditText et_open_bank_name;// 开户行名称

	/**
	 * Exactly one of these two containers is made visible by initData, according to
	 * withdrawalType.
	 */
	private LinearLayout ll_withdrawal_zhifubao = null;// 支付宝提现容器
	private LinearLayout ll_withdrawal_bankcard = null;// 银行卡提现容器

	private Button btn_apply_withdrawal = null;// 申请提现确认按钮

	// select info
	private LinearLayout ll_bank_container = null;// 提现银行选择容器
	private LinearLayout ll_province_container;
	private LinearLayout ll_city_container;
	private TextView tv_bank;
	private TextView tv_province;
	private TextView tv_city;
	/**
	 * Filled in loadData from MainApplication and also stored on the application instance until
	 * onDestroy clears it.
	 */
	private ArrayList<BaseEntity> mProvinceList = null;
	private BaseEntity mSelectProvince = null; // 选中的省份
	private BaseEntity mSelectCity = null; // 选中的城市
	private BaseEntity mSelectBank = null; // 选中的银行
	/**
	 * Built only in bank-card mode by loadData, so it stays null in the other mode.
	 */
	private ArrayList<BaseEntity> mBankList = null; // 银行列表
	// 提现类型
	private String withdrawalType = "";// 提现类型：提现到支付宝、提现到银行卡
	// 可提现金额列表
	private List<BaseEntity> mRateList = new ArrayList<BaseEntity>();// 可提现金额列表
	/**
	 * Stays null if no amount is checked, and then the confirm intent carries no rate extra.
	 */
	private BaseEntity mSelectRate = null; // 选中的提现金额
	// View
	private RadioGroup rg_withdrawal_money;

	@Override
	public void initView() {
		setContentView(R.layout.activity_withdrawal);
		// 广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("intent_filter_string_after_select_info");
		intentFilter
				.addAction("intent_filter_string_after_withdrawal");
		// Listens for the picker-result and after-withdrawal actions; the matching
		// unregisterReceiver is in onDestroy.
		this.registerReceiver(mReceiver, intentFilter);
		// 导航
		TextView navBack = (TextView) findViewById(R.id.nav_img_back);
		navBack.setOnClickListener(this);
		RelativeLayout rl_nav_img_back = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
		rl_nav_img_back.setOnClickListener(this);
		navTitle = (TextView) findViewById(R.id.nav_txt_title);
		// 支付宝提现
		et_zhifubao_account = (EditText) findViewById(R.id.et_zhifubao_account);
		et_zhifubao_name = (EditText) findViewById(R.id.et_zhifubao_name);
		// 银行卡提现容器
		et_name = (EditText) findViewById(R.id.et_name);
		et_bank_card_num = (EditText) findViewById(R.id.et_bank_card_num);
		et_open_bank_name = (EditText) findViewById(R.id.et_open_bank_name);
		// 提现金额
		rg_withdrawal_money = (RadioGroup) findViewById(R.id.rg_withdrawal_money);
		rg_withdrawal_money.setOnCheckedChangeListener(this);

		ll_withdrawal_zhifubao = (LinearLayout) findViewById(R.id.ll_withdrawal_zhifubao);
		ll_withdrawal_bankcard = (LinearLayout) findViewById(R.id.ll_withdrawal_bankcard);
		// 确认按钮
		btn_apply_withdrawal = (Button) findViewById(R.id.btn_apply_withdrawal);
		btn_apply_withdrawal.setOnClickListener(this);
		// 银行容器
		ll_bank_container = (LinearLayout) findViewById(R.id.ll_bank_container);
		ll_bank_container.setOnClickListener(this);
		// 省份容器
		ll_province_container = (LinearLayout) findViewById(R.id.ll_province_container);
		ll_province_container.setOnClickListener(this);
		// 城市
		ll_city_container = (LinearLayout) findViewById(R.id.ll_city_container);
		ll_city_container.setOnClickListener(this);

		tv_province = (TextView) findViewById(R.id.tv_province);

		tv_city = (TextView) findViewById(R.id.tv_city);

		tv_bank = (TextView) findViewById(R.id.tv_bank);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			withdrawalType = intent.getStringExtra("balance_withdrawal_type");// 获取提现类型
			// 获取可提现金额列表
			mRateList = (ArrayList<BaseEntity>) intent
					.getSerializableExtra("rate_list_info");
		}
		// Selects the title and the visible form for the mode; a value matching neither constant
		// leaves the layout defaults.
		if (withdrawalType.equals(WITHDRAWAL_TYPE_ZHIFUBAO)) {
			navTitle.setText("提现到支付宝");
			ll_withdrawal_zhifubao.setVisibility(View.VISIBLE);
			ll_withdrawal_bankcard.setVisibility(View.GONE);
		} else if (withdrawalType.equals(WITHDRAWAL_TYPE_BANKCARD)) {
			navTitle.setText("提现到银行卡");
			ll_withdrawal_zhifubao.setVisibility(View.GONE);
			ll_withdrawal_bankcard.setVisibility(View.VISIBLE);
		}
		// buildMoneyGroup checks the first button, which fires onCheckedChanged and so sets
		// mSelectRate to element 0 before the user touches anything.
		if (mRateList != null) { // 创建可提现list
			buildMoneyGroup(mRateList);
		}
		// 1000 is the only request code that loadData and refresh handle.
		runLoadThread(1000, null);
	}

	@Override
	protected Object loadData(int what, Object param) {
		Msg map = new Msg();
		switch (what) {
		case 1000:
			// The request is authorised with the token kept in Preferences.
			map = UserManager.user_cash_info(new Preferences(this).getToken());
			if (withdrawalType.equals(WITHDRAWAL_TYPE_ZHIFUBAO)) {

			} else if (WITHDRAWAL_TYPE_BANKCARD.equals(withdrawalType)) {
				// Bank and province lists are prepared here so the pickers and the name matching
				// below have content.
				mBankList = buildBankList();
				mProvinceList = MainApplication.instance.getAddressList();
				MainApplication.instance.mProvinceList = mProvinceList;
				if (map != null && map.isSuccess() && map.getData() != null) {
					// result
					Object[] obj = (Object[]) map.getData();
					Object baseInfoObj = obj[0]; // 银行卡信息
					if (baseInfoObj != null) {
						// Fields 2, 4 and 5 hold bank, province and city names, matched by exact
						// string; for example a saved bank name "工商银行" selects the single entry
						// from buildBankList.
						String[] baseInfo = (String[]) obj[0];

						for (BaseEntity bankInfo : mBankList) {
							if (bankInfo.getName().equals(baseInfo[2])) {
								mSelectBank = bankInfo;
								break;
							}
						}
						for (BaseEntity provinceInfo : mProvinceList) {
							if (provinceInfo.getName().equals(baseInfo[4])) {
								mSelectProvince = provinceInfo;
								break;
							}
						}
						// Cities are searched only inside the matched province's sub-address list,
						// so no province means no city.
						if (mSelectProvince != null) {
							List<BaseEntity> city_list = ((Address) mSelectProvince)
									.getSubAddressList();
							for (BaseEntity cityInfo : city_list) {
								if (cityInfo.getName().equals(baseInfo[5])) {
									mSelectCity = cityInfo;
									break;
								}
							}
						}

					}
				}
			}
			break;
		default:
			break;
		}
		// The Msg is returned unchanged and arrives as obj in refresh case 1000.
		return map;
	}

	@Override
	public void refresh(int what, Object obj) {
		Msg msg = (Msg) obj;
		switch (what) {
		case 1000:
			if (withdrawalType.equals(WITHDRAWAL_TYPE_ZHIFUBAO)) {
				if (msg != null && msg.isSuccess() && msg.getData() != null) {
					// result
					Object[] aryObject = (Object[]) msg.getData();
					// Account record: field 0 is the account, field 1 the real name; an empty
					// account falls back to the account on mUserInfo.
					Object baseInfoObj = aryObject[1];
					if (baseInfoObj != null) {
						String[] baseInfo = (String[]) aryObject[1];
						if (StringUtil.isStringEmpty(baseInfo[0])) {
							if (MainApplication.instance.mUserInfo != null) {
								et_zhifubao_account
										.setText(MainApplication.instance.mUserInfo
												.getZhiFubao());
							}
						} else {
							et_zhifubao_account.setText(baseInfo[0]);
						}
						if (!StringUtil.isStringEmpty(baseInfo[1])) {
							et_zhifubao_name.setText(baseInfo[1]);
						}
					}
				}
			} else if (withdrawalType.equals(WITHDRAWAL_TYPE_BANKCARD)) { // 提现到银行卡
				// Shows the bank, province and city already resolved by loadData for the saved
				// record.
				if (mSelectBank != null) {
					tv_bank.setText(mSelectBank.getName());
				}
				if (mSelectProvince != null) {
					tv_province.setText(mSelectProvince.getName());
				}
				if (mSelectCity != null) {
					tv_city.setText(mSelectCity.getName());
				}
				if (msg != null && msg.isSuccess() && msg.getData() != null) {
					// result
					Object[] aryObject = (Object[]) msg.getData();
					Object baseInfoObj = aryObject[0]; // 银行卡信息
					if (baseInfoObj != null) {
						// Bank record fields used here: 0 name, 1 card number, 3 opening-branch
						// name; fields 2, 4 and 5 were consumed in loadData.
						String[] baseInfo = (String[]) aryObject[0];
						et_name.setText(baseInfo[0]);
						et_bank_card_num.setText(baseInfo[1]);
						et_open_bank_name.setText(baseInfo[3]);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 创建可提现list
	 */

	private void buildMoneyGroup(List<BaseEntity> list) {
		for (int i = 0; i < list.size(); i++) {
			BaseEntity info = list.get(i);
			// 创建RadioButton
			RadioButton rb_item = new RadioButton(this);
			// The id equals the list index i, so checkedId maps straight back to mRateList.
			rb_item.setId(i);
			rb_item.setBackgroundResource(R.drawable.selector_withdrawal_money);
			// A transparent button drawable hides the radio circle, leaving only the selector
			// background.
			rb_item.setButtonDrawable(R.color.transparency);
			rb_item.setGravity(Gravity.CENTER);
			rb_item.setPadding(0, DensityUtil.dip2px(this, 5), 0,
					DensityUtil.dip2px(this, 5));
			rb_item.setText(info.getPrice() + "元");
			rb_item.setTextSize(16);
			try {
				ColorStateList csl = getBaseContext().getResources()
						.getColorStateList(R.color.selector_text_red_white);
				rb_item.setTextColor(csl);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Width 0 with weight 1 splits the row evenly; for example three amounts each take a
			// third of the width, less the 3dp right margin.
			LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT,
					1);
			layoutParams.rightMargin = DensityUtil.dip2px(this, 3);
			rg_withdrawal_money.addView(rb_item, layoutParams);
		}
		if (rg_withdrawal_money.getChildCount() > 0) {
			// Id 0 is the first button created above, so the first amount is preselected.
			rg_withdrawal_money.check(0);
		}

	}

	// 事件响应
	@Override
	public void onClick(View v) {
		Intent intent = null;
		Intent intent1 = null;
		Intent intent2 = null;
		switch (v.getId()) {
		case R.id.ll_bank_container: // 银行列表
			intent = new Intent(this, SelectInfoActivity.class);
			intent.putExtra("select_info_title", "选择银行");
			// The current selection is passed along with the list so the picker can show it.
			if (mSelectBank != null) {
				intent.putExtra("select_info_intent_data", mSelectBank);
			}
			intent.putExtra("select_info_content_list", mBankList);
			startActivity(intent);
			break;
		case R.id.ll_province_container: // 省列表
			intent1 = new Intent(this, SelectInfoActivity.class);
			intent1.putExtra("select_info_title", "省");
			if (mSelectProvince != null) {
				intent1.putExtra("select_info_intent_data", mSelectProvince);
			}
			// Unlike the bank and city pickers, no content list extra is sent for provinces.
			startActivity(intent1);
			break;
		case R.id.ll_city_container: // 市列表
			// The city picker opens only once a province is chosen; the province id travels under
			// the content-list key.
			if (mSelectProvince != null) {
				intent2 = new Intent(this, SelectInfoActivity.class);
				intent2.putExtra("select_info_title", "市");
				intent2.putExtra("select_info_intent_data", mSelectCity);
				intent2.putExtra("select_info_content_list", mSelectProvince.getId());
				startActivity(intent2);
			}
			break;
		case R.id.btn_apply_withdrawal: // 提交提现
			if (withdrawalType.equals(WITHDRAWAL_TYPE_ZHIFUBAO)) {// 支付宝提现
				String zhifubaoAccount = et_zhifubao_account.getText()
						.toString();
				String zhifubaoName = et_zhifubao_name.getText().toString();
				if (zhifubaoAccount.equals("")) {
					Toast.makeText(this, "支付宝账号不能为空", Toast.LENGTH_SHORT).show();
				} else if (zhifubaoName.equals("")) {
					Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
				} else if (!RegexUtil.matcherPhoneAndEmail(zhifubaoAccount)) {
					Toast.makeText(this, "您输入的支付宝账号不正确", Toast.LENGTH_SHORT).show();
				} else {
					// Order account, name is what the account confirm screen receives under
					// "withdrawal_confirm_data_info".
					String[] dataInfo = new String[] { zhifubaoAccount, zhifubaoName };
					intent = new Intent(this, WithdrawalToZhifubaoConfirmActivity.class);
					intent.putExtra("withdrawal_confirm_data_info", dataInfo);
					if (mSelectRate != null) {
						intent.putExtra("withdrawal_confirm_data_info_rate",
								mSelectRate);
					}
					startActivity(intent);
				}
			} else if (withdrawalType.equals(WITHDRAWAL_TYPE_BANKCARD)) {
				String name = et_name.getText().toString();
				String bankCardNum = et_bank_card_num.getText().toString();
				String openBankName = et_open_bank_name.getText().toString();
				if (name.equals("")) {
					Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
				} else if (bankCardNum.equals("")) {
					Toast.makeText(this, "卡号不能为空", Toast.LENGTH_SHORT).show();
				} else if (openBankName.equals("")) {
					Toast.makeText(this, "开户行不能为空", Toast.LENGTH_SHORT).show();
				} else if (mSelectBank == null) {
					Toast.makeText(this, "银行不能为空", Toast.LENGTH_SHORT).show();
				} else if (mSelectProvince == null
						|| mSelectProvince.getName().equals("不限")) {
					Toast.makeText(this, "省份不能为空", Toast.LENGTH_SHORT).show();
				} else if (mSelectCity == null || mSelectCity.getName().equals("不限")) {
					Toast.makeText(this, "城市不能为空", Toast.LENGTH_SHORT).show();
				} else {
					String province_name = "";
					String city_name = "";
					if (mSelectProvince != null) {
						province_name = mSelectProvince.getName();
					}
					if (mSelectCity != null) {
						city_name = mSelectCity.getName();
					}
					// Array order: name, bank name, card number, opening branch, province, city.
					String[] dataInfo = new String[] { name, mSelectBank.getName(),
							bankCardNum, openBankName, province_name, city_name };
					intent = new Intent(this, WithdrawalToBankConfirmActivity.class);
					intent.putExtra("withdrawal_confirm_data_info", dataInfo);
					if (mSelectRate != null) {
						intent.putExtra("withdrawal_confirm_data_info_rate",
								mSelectRate);
					}
					startActivity(intent);
				}
			}
			break;
		case R.id.nav_img_back:
		case R.id.rl_nav_img_back:
			back();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the province list that loadData published on the application instance.
		MainApplication.instance.mProvinceList = null;
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	/**
	 * 创建银行列表
	 */
	private ArrayList<BaseEntity> buildBankList() {
		ArrayList<BaseEntity> list = new ArrayList<BaseEntity>();
		BaseEntity item3 = new BaseEntity();
		item3.setId("2");
		item3.setName("工商银行");
		item3.setCheck(true);
		list.add(item3);
		return list;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// checkedId is the list index from buildMoneyGroup; an id not below the list size leaves
		// mSelectRate unchanged.
		if (mRateList != null && checkedId < mRateList.size()) {
			mSelectRate = mRateList.get(checkedId);
		}
	}

	/**
	 * 接受广播
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The picker's broadcast echoes the title it was opened with, and that title decides
			// which selection is updated.
			if (action.equals("intent_filter_string_after_select_info")) {
				String title = intent.getStringExtra("select_info_title");
				BaseEntity selectObj = (BaseEntity) intent
						.getSerializableExtra("select_info_intent_data"); // 选中的项
				// Choosing a province resets the city to its first sub-address, so a province with
				// cities A and B shows A until the city picker changes it.
				if (title.equals("省")) { // 省份
					mSelectProvince = selectObj;
					tv_province.setText(selectObj.getName());
					if (mSelectProvince != null) {
						List<BaseEntity> city_list = ((Address) mSelectProvince)
								.getSubAddressList();
						if (city_list != null && city_list.size() > 0) {
							mSelectCity = city_list.get(0);
							tv_city.setText(mSelectCity.getName());
						}
					}
				} else if (title.equals("市")) { // 市
					mSelectCity = selectObj;
					tv_city.setText(selectObj.getName());
				} else if (title.equals("选择银行")) {
					mSelectBank = selectObj;
					tv_bank.setText(selectObj.getName());
				}
			} else if (action.equals("intent_filter_string_after_withdrawal")) {
				back();
			}
		}
	};
}
