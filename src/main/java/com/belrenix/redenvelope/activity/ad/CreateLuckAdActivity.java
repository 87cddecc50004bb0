/*
 * Offers the luck-envelope packages and a multiple, then forwards the ad to the content step. The
 * package list loads in the background, and refresh fills up to four cards and picks a starting
 * package and multiple. Each card tap, plus or minus press and keystroke in the multiple field
 * reruns calculate on the selected package. toNextStep writes the package, multiple and envelope
 * count into the ad and starts CreateAdContentActivity. A completed payment closes the screen
 * through the broadcast receiver.
 */
package com.belrenix.redenvelope.activity.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.entity.AdRedDetail;
import com.belrenix.redenvelope.entity.LuckRedMealEntity;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.manager.RedManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 定制拼手气红包：选择套餐和倍数
 * <p>
 * Step two of the luck ad, after CreateCircleAdActivity ("message_extra" = the ad so far,
 * "message_extra2" = the ad being re-issued or null). The package id and the multiple go to
 * hb_create_fight through forwarding_packages_id and formula_multiple.
 */
public class CreateLuckAdActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

	/**
	 * The layout has exactly four cards; valid packages after the fourth are never shown or
	 * selectable.
	 */
	private static final int MAX_MEAL_COUNT = 4;

	/**
	 * Card i shows mMealList.get(i); the three arrays share that index.
	 */
	private LinearLayout[] mLlMeals = new LinearLayout[MAX_MEAL_COUNT];
	private TextView[] mTvMealTotals = new TextView[MAX_MEAL_COUNT];
	private TextView[] mTvMealNums = new TextView[MAX_MEAL_COUNT];
	private EditText et_multiple;
	private TextView tv_selected_price, tv_read_count, tv_repeat_count, tv_need_pay_price;

	/**
	 * The ad handed in by the previous step, completed here; a new empty one stands in if none
	 * came.
	 */
	private AdRedDetail mDetail;
	private AdRedDetail mSuperad;
	/**
	 * 有效的套餐，最多显示前四个
	 */
	private List<LuckRedMealEntity> mMealList = new ArrayList<LuckRedMealEntity>();
	/**
	 * Stays null after a failed load or an empty list, and toNextStep then asks for a package.
	 */
	private LuckRedMealEntity mSelectMeal = null;

	/**
	 * After a payment completes, this broadcast closes the screen.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("intent_filter_string_after_pay_for_refresh")) {
				back();
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_create_luck_ad);
		TextView navBack = (TextView) findViewById(R.id.nav_img_back);
		navBack.setOnClickListener(this);
		RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
		rlBack.setOnClickListener(this);
		((TextView) findViewById(R.id.nav_txt_title)).setText("拼手气红包");

		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_after_pay_for_refresh");
		// Registered here and unregistered in onDestroy.
		registerReceiver(mReceiver, filter);

		// The ids are listed in card order, which gives each card its index.
		int[] llIds = { R.id.ll_first, R.id.ll_second, R.id.ll_third, R.id.ll_fourth };
		int[] totalIds = { R.id.tv_first_total, R.id.tv_second_total,
				R.id.tv_third_total, R.id.tv_fourth_total };
		int[] numIds = { R.id.tv_first_num, R.id.tv_second_num,
				R.id.tv_third_num, R.id.tv_fourth_num };
		for (int i = 0; i < MAX_MEAL_COUNT; i++) {
			mLlMeals[i] = (LinearLayout) findViewById(llIds[i]);
			mTvMealTotals[i] = (TextView) findViewById(totalIds[i]);
			mTvMealNums[i] = (TextView) findViewById(numIds[i]);
			// The tag is the index into mMealList.
			mLlMeals[i].setTag(i);
			mLlMeals[i].setOnClickListener(this);
		}
		et_multiple = (EditText) findViewById(R.id.et_multiple);
		et_multiple.addTextChangedListener(this);
		findViewById(R.id.tv_subtraction).setOnClickListener(this);
		findViewById(R.id.tv_add).setOnClickListener(this);
		tv_selected_price = (TextView) findViewById(R.id.tv_selected_price);
		tv_read_count = (TextView) findViewById(R.id.tv_read_count);
		tv_repeat_count = (TextView) findViewById(R.id.tv_repeat_count);
		tv_need_pay_price = (TextView) findViewById(R.id.tv_need_pay_price);
		((Button) findViewById(R.id.btn_next_step)).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mDetail = (AdRedDetail) intent.getSerializableExtra("message_extra");
			// 如果点击的是续发按钮跳转过来，则不是null
			mSuperad = (AdRedDetail) intent.getSerializableExtra("message_extra2");
		}
		if (mDetail == null) {
			mDetail = new AdRedDetail();
		}
		// The loading dialog stays until refresh ends it, on success or failure.
		mDialog.startLoad();
		runLoadThread(1000, null);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object loadData(int tag, Object obj) {
		Msg msg = new Msg();
		switch (tag) {
		case 1000:
			// The server answer replaces the empty Msg and goes on to refresh.
			msg = RedManager.get_fight_luck_package_list();
			if (msg.isSuccess() && msg.getData() != null) {
				// Packages the server marks as no longer valid are not offered.
				for (LuckRedMealEntity item : (List<LuckRedMealEntity>) msg.getData()) {
					if (item.isValid()) {
						mMealList.add(item);
					}
				}
			}
			break;
		}
		return msg;
	}

	@Override
	protected void refresh(int tag, Object obj) {
		Msg msg = (Msg) obj;
		switch (tag) {
		case 1000:
			// On failure endLoad shows the server message; no package is selected and the cards
			// stay as the layout has them.
			if (!msg.isSuccess()) {
				mDialog.endLoad(msg.getMsg(), null);
				break;
			}
			mDialog.onlyEndLoadAnimation();
			// Cards without a package are hidden, so they cannot be tapped.
			for (int i = 0; i < MAX_MEAL_COUNT; i++) {
				if (i < mMealList.size()) {
					LuckRedMealEntity item = mMealList.get(i);
					mLlMeals[i].setVisibility(View.VISIBLE);
					mTvMealTotals[i].setText(TextUtils.isEmpty(item.getPriceStr())
							? "￥" + item.getPrice() : item.getPriceStr());
					mTvMealNums[i].setText("转发" + item.getForwardTimes() + "次  阅读"
							+ item.getReadTimes() + "次");
				} else {
					mLlMeals[i].setVisibility(View.GONE);
				}
			}

			// A re-issued ad starts on its old package and multiple (the server echoes the fight
			// ids into these two fields); a new one on the first package, once.
			int selectIndex = 0;
			String multiple = "1";
			if (mSuperad != null) {
				// Only the four shown packages are searched; if none matches, the first package is
				// selected.
				for (int i = 0; i < mMealList.size() && i < MAX_MEAL_COUNT; i++) {
					if (mMealList.get(i).getId().equals(mSuperad.getForwarding_packages_id())) {
						selectIndex = i;
						break;
					}
				}
				if (!TextUtils.isEmpty(mSuperad.getFormula_multiple())) {
					multiple = mSuperad.getFormula_multiple();
				}
			}
			// This fires onTextChanged, but calculate returns early because no package is selected
			// yet; selectMeal below computes the totals.
			et_multiple.setText(multiple);
			et_multiple.setSelection(multiple.length());
			// With no valid packages, nothing is selected.
			if (mMealList.size() > 0) {
				selectMeal(selectIndex);
			}
			break;
		}
	}

	private void selectMeal(int index) {
		// The index comes from a visible card's tag, so it is within the list.
		mSelectMeal = mMealList.get(index);
		for (int i = 0; i < MAX_MEAL_COUNT; i++) {
			// The card background is a selector keyed on the selected state.
			mLlMeals[i].setSelected(i == index);
		}
		calculate();
	}

	/**
	 * 当前倍数，空或非数字为0
	 */
	private int getMultiple() {
		String text = et_multiple.getText().toString().trim();
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 计算所选套餐乘以倍数后的金额和次数
	 */
	private void calculate() {
		if (mSelectMeal == null) {
			return;
		}
		// An empty field gives multiple 0, so every total shows 0 rather than failing.
		BigDecimal multiple = new BigDecimal(getMultiple());
		BigDecimal price = new BigDecimal(mSelectMeal.getPrice()).multiply(multiple);
		// A package without a fee adds nothing to the amount to pay.
		BigDecimal poundage = TextUtils.isEmpty(mSelectMeal.getPoundage()) ? BigDecimal.ZERO
				: new BigDecimal(mSelectMeal.getPoundage()).multiply(multiple);
		// For example package 100.00 with fee 2.00 at multiple 3 gives 300.00, and 306.00 to pay.
		tv_selected_price.setText("￥" + price.toString() + "元");
		tv_read_count.setText(new BigDecimal(mSelectMeal.getReadTimes()).multiply(multiple)
				.toString() + "次");
		tv_repeat_count.setText(new BigDecimal(mSelectMeal.getForwardTimes())
				.multiply(multiple).toString() + "次");
		tv_need_pay_price.setText("￥" + price.add(poundage).toString() + "元");
	}

	private void toNextStep() {
		if (mSelectMeal == null) {
			Toast.makeText(this, "请选择套餐", Toast.LENGTH_SHORT).show();
			return;
		}
		int multiple = getMultiple();
		// Also catches an empty or non-numeric field, which getMultiple reads as 0.
		if (multiple < 1) {
			Toast.makeText(this, "倍数不能小于1", Toast.LENGTH_SHORT).show();
			return;
		}
		// hb_create_fight reads the package and the multiple from these two fields.
		mDetail.setForwarding_packages_id(mSelectMeal.getId());
		mDetail.setFormula_multiple(String.valueOf(multiple));
		// One batch of envelopes, sent at once: as many as the package's reads times the
		// multiple.
		mDetail.setNum(new BigDecimal(mSelectMeal.getReadTimes())
				.multiply(new BigDecimal(multiple)).toString());
		// For example 500 reads at multiple 3 gives num "1500". The days and send time are fixed
		// here, since this screen has no fields for them.
		mDetail.setDays("1");
		mDetail.setTime("");

		Intent intent = new Intent(this, CreateAdContentActivity.class);
		intent.putExtra("message_extra", mDetail);
		// Null for a new ad, which the content step receives as it is.
		intent.putExtra("message_extra2", mSuperad);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_nav_img_back:
		case R.id.nav_img_back:
			back();
			break;
		case R.id.ll_first:
		case R.id.ll_second:
		case R.id.ll_third:
		case R.id.ll_fourth:
			// The tag was set to the card index in initView.
			selectMeal((Integer) v.getTag());
			break;
		case R.id.tv_subtraction:
			if (getMultiple() > 1) {
				et_multiple.setText(String.valueOf(getMultiple() - 1));
				// Keeps the cursor after the new number.
				et_multiple.setSelection(et_multiple.getText().length());
			}
			break;
		case R.id.tv_add:
			et_multiple.setText(String.valueOf(getMultiple() + 1));
			et_multiple.setSelection(et_multiple.getText().length());
			break;
		case R.id.btn_next_step:
			toNextStep();
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every edit, including the setText calls from the plus and minus buttons.
		calculate();
	}

	@Override
	public void afterTextChanged(Editable s) {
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
