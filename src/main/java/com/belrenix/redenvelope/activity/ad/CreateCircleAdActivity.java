/*
 * Lets the user pick a province, city and distance range plus an ad type for a circle red-envelope
 * ad, then passes those choices in an AdRedDetail to the next creation screen. initView finds the
 * views, attaches listeners and registers a receiver that closes the screen after payment.
 * initData reads the intent extras and starts load tag 1000: loadData fills the province and
 * distance lists and picks defaults, and refresh shows them and only then enables the next-step
 * button. The province, city and range fields each fill the shared options list and open the same
 * PickerUI, and chooseFinish uses mCurrentSelectType to map the clicked text back to an entity.
 * When an earlier ad is passed as a superaddition extra, its type, place and distance are restored
 * instead of the defaults.
 */
package com.belrenix.redenvelope.activity.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.entity.AdRedDetail;
import com.belrenix.redenvelope.entity.Address;
import com.belrenix.redenvelope.entity.BaseEntity;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.helper.CreateAdHelper;
import com.belrenix.redenvelope.preference.Preferences;
import com.dpizarro.uipicker.library.picker.PickerUI;
import com.dpizarro.uipicker.library.picker.PickerUISettings;

import java.util.ArrayList;
import java.util.List;

/**
 * ================================================
 * Description:创建圈子 广告
 * ================================================
 */
public class CreateCircleAdActivity extends BaseActivity implements View.OnClickListener {

    private TextView mNavBack;
    private LinearLayout mToolsBar;
    private TextView mTvProvince;
    private TextView mTvCity;
    private TextView mTvRange;
    private RadioButton mRbSimple;
    private RadioButton mRbLink;

    private Button mBtnNextStep;
    private String mToken;
    private TextView mTvTitle;
    private String mMessageExtra;
    /**
     * Ad type code written to the AdRedDetail type id: 7 or 8 for the simple and link choices, or
     * 9 or 10 when message_extra is Luck. It starts at 7 and is changed by initData, the radio
     * clicks and initSuperadditionData.
     */
    private String type = "7";
    /**
     * Texts currently shown in the picker. onClick fills it before select, and chooseFinish reads
     * the clicked entry back from it, so both must see the same list.
     */
    private List<String> options;
    private ArrayList<BaseEntity> mProvinceList = null;
    private ArrayList<BaseEntity> mDistanceList = null;
    private PickerUI mPickerUI;
    private BaseEntity mSelectProvince = null;
    private BaseEntity mSelectCity = null;
    private BaseEntity mSelectDistance = null;
    /**
     * Names the open picker as province, city or range; chooseFinish uses it to decide which
     * entity list the picked text is matched against.
     */
    private String mCurrentSelectType;
    private ImageView mIvCity;
    private ImageView mIvProvince;
    /**
     * Set only by setSuperadditionData. It makes the tag 1000 refresh restore mDetail's choices
     * instead of showing the default selections.
     */
    private boolean isSuperaddition = false;
    private AdRedDetail mDetail;
    /**
     * Closes this screen when the after-pay refresh broadcast arrives. It is registered in
     * initBroadcast and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("intent_filter_string_after_pay_for_refresh")) {
                back();
            }
        }
    };
    private TextView mNavTitle;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_create_circle_ad);
        initTitle();
        initBroadcast();
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mRbSimple = (RadioButton) findViewById(R.id.rb_lift);
        mRbLink = (RadioButton) findViewById(R.id.rb_link);
        mTvProvince = (TextView) findViewById(R.id.tv_province);
        mTvCity = (TextView) findViewById(R.id.tv_city);
        mTvRange = (TextView) findViewById(R.id.tv_range);
        mIvCity = (ImageView) findViewById(R.id.iv_city);
        mIvProvince = (ImageView) findViewById(R.id.iv_province);

        mBtnNextStep = (Button) findViewById(R.id.btn_next_step);
        mPickerUI = (PickerUI) findViewById(R.id.picker_ui_view);

        // Runs last because it attaches listeners to the views found above and to mNavBack, which
        // initTitle sets.
        initEvent();
    }

    private void initEvent() {
        mNavBack.setOnClickListener(this);
        mTvProvince.setOnClickListener(this);
        mTvCity.setOnClickListener(this);
        mTvRange.setOnClickListener(this);
        mRbLink.setOnClickListener(this);
        mRbSimple.setOnClickListener(this);
        mPickerUI.setColorTextCenter(R.color.background_picker);
        mPickerUI.setColorTextNoCenter(R.color.background_picker);
        mPickerUI.setBackgroundColorPanel(R.color.background_picker);
        // Select color for each line
        mPickerUI.setLinesColor(getResources().getColor(R.color.background_picker));
        // Items can be clicked
        mPickerUI.setItemsClickables(true);
        // Picker is not dismissed after a click
        mPickerUI.setAutoDismiss(false);

        mPickerUI.setOnClickItemPickerUIListener(new PickerUI.PickerUIItemClickListener() {
            @Override
            public void onItemClickPickerUI(int which, int position, String valueResult) {
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The adapter position is shifted down by two before use, so a click at position 2
                // selects options index 0. The same shifted index is passed to chooseFinish, which
                // reads options with it.
                String item = (String) parent.getAdapter().getItem(position - 2);
                chooseFinish(position - 2);
            }
        });
    }

    private void initTitle() {
        TextView navBigtitle = (TextView) findViewById(R.id.nav_txt_title);
        navBigtitle.setText("类型范围");
        // Both the back row and the arrow text lead to back() through onClick.
        RelativeLayout navBack = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
        navBack.setOnClickListener(this);
        mNavBack = (TextView) findViewById(R.id.nav_img_back);


    }

    private void initBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_filter_string_after_pay_for_refresh");
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mMessageExtra = intent.getStringExtra("message_extra");
            // A Luck request switches the heading and starts the type at 9 instead of 7.
            if ("Luck".equals(mMessageExtra)) {
                mTvTitle.setText("定制拼手气红包广告");
                // 拼手气
                type = "9";
            }

            // A non-empty second extra holds an earlier ad to add to. It is parsed now, but it is
            // only applied in refresh, after the lists are loaded.
            String redSuperaddition = intent.getStringExtra("message_extra2");
            if (!TextUtils.isEmpty(redSuperaddition)) {
                setSuperadditionData(redSuperaddition);
            }
        }

        mToken = new Preferences(this).getToken();
        // Tag 1000 is the only tag that loadData and refresh handle.
        runLoadThread(1000, null);
    }

    @Override
    protected Object loadData(int tag, Object message) {
        Msg msg = new Msg();
        switch (tag) {
            case 1000:
                mProvinceList = MainApplication.instance.getAddressList();
                MainApplication.instance.mProvinceList = mProvinceList;
                // Order matters here: both the province list and the distance list must be set
                // before setInitDataInfo takes the first entry of each.
                initRange();
                setInitDataInfo();
                msg.setSuccess(true);
                break;

        }

        return msg;
    }

    private void initRange() {
        mDistanceList = CreateAdHelper.getDistanceData();
    }

    @Override
    protected void refresh(int tag, Object message) {
        if (message != null) {
            Msg msg = (Msg) message;
            switch (tag) {
                case 1000:
                    // A superaddition overrides the defaults with mDetail's values; otherwise the
                    // defaults chosen in setInitDataInfo are shown.
                    if (isSuperaddition) {
                        initSuperadditionData();
                    } else {
                        if (mSelectProvince != null) {
                            mTvProvince.setText(mSelectProvince.getName());
                        }
                        if (mSelectCity != null) {
                            mTvCity.setText(mSelectCity.getName());
                        }
                        if (mSelectDistance != null) {
                            mTvRange.setText(mSelectDistance.getName());

                        }
                    }
                    // The next-step button gets its listener only here, so it does nothing until
                    // this refresh has run and the selections are set.
                    mBtnNextStep.setOnClickListener(this);
                    break;
            }
        }
    }

    /**
     * 默认选中第一个省、市和范围
     */
    private void setInitDataInfo() {
        // Only empty selections get defaults, so existing choices are kept. For example, with
        // provinces [A, B] and nothing chosen, A and A's first city are selected.
        if (mSelectProvince == null && mProvinceList.size() > 0) {
            mSelectProvince = mProvinceList.get(0);
        }
        List<BaseEntity> cityList = null;
        if (mSelectProvince != null) {
            cityList = ((Address) mSelectProvince).getSubAddressList();
        }

        if (mSelectCity == null) {
            mSelectCity = cityList.get(0);
        }

        if (mSelectDistance == null && mDistanceList.size() > 0) {
            mSelectDistance = mDistanceList.get(0);
        }
    }

    /**
     * 获取城市列表
     *
     * @return
     */
    private List<String> getCity() {
        List<String> list = new ArrayList<>();
        // An empty list is returned until the load step or an earlier pick sets mSelectProvince.
        if (mSelectProvince == null) {
            return list;
        }
        ArrayList<BaseEntity> cityList = ((Address) mSelectProvince).getSubAddressList();
        for (BaseEntity item : cityList) {
            list.add(item.getName());
        }
        return list;
    }

    /**
     * 获取省份列表
     *
     * @return
     */
    private List<String> getProvince() {
        List<String> list = new ArrayList<>();
        if (mProvinceList == null) {
            return list;
        }
        for (BaseEntity item : mProvinceList) {
            list.add(item.getName());
        }
        return list;
    }

    /**
     * get range
     *
     * @return
     */
    private List<String> getRange() {
        List<String> list = new ArrayList<>();
        if (mDistanceList == null || mDistanceList.size() == 0) {// 为空
            return list;
        } else {
            for (int i = 0; i < mDistanceList.size(); i++) {
                BaseEntity item = mDistanceList.get(i);
                // Range options show each entry's remark, and chooseFinish matches the picked text
                // against getRemark, so both must use the same field.
                list.add(item.getRemark());
            }
        }
        return list;
    }


    private void select() {

        // An empty list leaves the picker closed, for example a city list requested before any
        // province is set.
        if (options.size() == 0) {// 为空
            return;
        }
        PickerUISettings pickerUISettings = new PickerUISettings.Builder()
                .withItems(options)
                .withBackgroundColor(Color.WHITE)
                .withAutoDismiss(false)
                .withItemsClickables(true)
                .withUseBlur(false)
                .build();
        mPickerUI.setSettings(pickerUISettings);
        // Opens the panel at the top entry of the new items.
        mPickerUI.slide(0);


    }


    private void chooseFinish(int currentPosition) {
        // The picked text is matched by comparing names, so if names repeat, the first matching
        // entity wins.
        mPickerUI.slide(currentPosition);
        String str = options.get(currentPosition);
        if ("province".equals(mCurrentSelectType)) {
            for (BaseEntity item : mProvinceList) {
                if (str.equals(item.getName())) {
                    mSelectProvince = item;
                    mTvProvince.setText(item.getName());

                    // 设置下 市级别的显示
                    ArrayList<BaseEntity> cityList = ((Address) mSelectProvince).getSubAddressList();
                    // Changing the province always resets the city to the new province's first
                    // city, so the two stay consistent.
                    mSelectCity = cityList.get(0);
                    mTvCity.setText(cityList.get(0).getName());
                    break;
                }
            }

        } else if ("city".equals(mCurrentSelectType)) {
            ArrayList<BaseEntity> cityList = ((Address) mSelectProvince).getSubAddressList();

            for (BaseEntity item : cityList) {
                if (str.equals(item.getName())) {
                    mSelectCity = item;
                    mTvCity.setText(item.getName());
                    break;
                }
            }

        } else if ("range".equals(mCurrentSelectType)) {
            for (BaseEntity item : mDistanceList) {
                if (str.equals(item.getRemark())) {
                    mSelectDistance = item;
                    mTvRange.setText(item.getRemark());
                    break;
                }
            }

            // A range with id 0 leaves province and city free to choose. Any other range locks
            // both fields, hides their arrows and moves the selection to the device's located
            // province and city.
            if ("0".equals(mSelectDistance.getId())) {
                mTvProvince.setEnabled(true);
                mTvCity.setEnabled(true);
                mIvCity.setVisibility(View.VISIBLE);
                mIvProvince.setVisibility(View.VISIBLE);

            } else {
                mTvProvince.setEnabled(false);
                mTvCity.setEnabled(false);
                mIvCity.setVisibility(View.INVISIBLE);
                mIvProvince.setVisibility(View.INVISIBLE);
                // 设置当前 位置
                mTvProvince.setText(mSelectProvince.getName());
                mTvCity.setText(mSelectCity.getName());
                // If no province matches the located name, the earlier selection stays. When one
                // matches, its first city is set first as a fallback for the city search below.
                for (BaseEntity item : mProvinceList) {
                    if (MainApplication.instance.mCurrentLocProvince.equals(item.getName())) {
                        mSelectProvince = item;
                        mTvProvince.setText(item.getName());
                        mSelectCity = ((Address) item).getSubAddressList().get(0);
                        mTvCity.setText(mSelectCity.getName());
                        break;
                    }
                }

                // 设置下 市级别的显示
                ArrayList<BaseEntity> cityList = ((Address) mSelectProvince).getSubAddressList();
                // The located city is searched only within the province now selected; with no
                // match, the city chosen above remains.
                for (BaseEntity item : cityList) {
                    if (MainApplication.instance.mCurrentLocCity.equals(item.getName())) {
                        mSelectCity = item;
                        mTvCity.setText(item.getName());
                        break;
                    }
                }

            }

        }

    }

    /**
     * 判断下 如果 没有开启GPS 无法跳转下一步
     */
    private void toNextStepActivity() {
        // The next step requires a known located province, whatever range was picked. Without one,
        // the user is asked to turn on GPS and nothing is started.
        String provincename = MainApplication.instance.mCurrentLocProvince;
        if (TextUtils.isEmpty(provincename)) {
            Toast.makeText(this, "请开启GPS定位！", Toast.LENGTH_SHORT).show();
        } else {
            AdRedDetail ad = new AdRedDetail();
            ad.setTaxNo("circle");
            // Every circle ad built here carries the tax number circle and the price 0.03.
            ad.setPrice("0.03");
            // 地址
            ad.setProvince(mSelectProvince.getName());
            ad.setCity(mSelectCity.getName());

            // The distance's time value is stored, not its label; initSuperadditionData matches on
            // this same field when restoring.
            ad.setDistance(mSelectDistance.getTime());
            ad.setTypeId(type);
            if ("Luck".equals(mMessageExtra)) {
                // 跳转到拼手气页面
                Intent it = new Intent(this, CreateLuckAdActivity.class);
                it.putExtra("message_extra", ad);
                // The Luck screen also receives mDetail, which stays null unless a superaddition
                // extra was given.
                it.putExtra("message_extra2", mDetail);
                startActivity(it);
            } else {
                // 跳转到 广告详情  页面
                Intent it = new Intent(this, CreateAdContentActivity.class);
                it.putExtra("message_extra", ad);
                startActivity(it);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_province:
                mCurrentSelectType = "province";
                options = getProvince();
                select();
                break;

            case R.id.tv_city:
                mCurrentSelectType = "city";
                options = getCity();
                select();
                break;
            case R.id.tv_range:
                mCurrentSelectType = "range";
                options = getRange();
                select();
                break;
            case R.id.btn_next_step:
                toNextStepActivity();
                break;
            // The simple choice maps to 9 for Luck requests and to 7 otherwise.
            case R.id.rb_lift:
                if ("Luck".equals(mMessageExtra)) {
                    type = "9";
                } else {
                    type = "7";
                }
                break;
            // The link choice maps to 10 for Luck requests and to 8 otherwise.
            case R.id.rb_link:
                if ("Luck".equals(mMessageExtra)) {
                    type = "10";
                } else {
                    type = "8";
                }
                break;
            case R.id.rl_nav_img_back:
            case R.id.nav_img_back:

                back();

                break;
        }
    }

    /**
     * Parses the earlier ad through CreateAdHelper and flags the restore, which refresh for tag
     * 1000 then applies.
     */
    public void setSuperadditionData(String superaddition) {
        isSuperaddition = true;
        mDetail = CreateAdHelper.setSuperadditionData(superaddition);
    }

    private void initSuperadditionData() {
        // Type ids other than 9 and 10 leave both the radio buttons and type unchanged.
        if ("9".equals(mDetail.getTypeId())) {
            // 拼手气
            mRbSimple.setChecked(true);
            type = "9";
        } else if ("10".equals(mDetail.getTypeId())) {
            // 链接
            mRbLink.setChecked(true);
            type = "10";
        }

        String province = mDetail.getProvince();
        String city = mDetail.getCity();
        String distance = mDetail.getDistance();

        // Each stored value is matched against the loaded lists. A value with no match leaves the
        // earlier selection and text in place.
        for (BaseEntity item : mProvinceList) {
            if (province.equals(item.getName())) {
                mSelectProvince = item;
                mTvProvince.setText(province);
                break;
            }
        }

        // The city is searched only within the province selected above, which may still be the
        // default from setInitDataInfo.
        ArrayList<BaseEntity> cityList = ((Address) mSelectProvince).getSubAddressList();

        for (BaseEntity item : cityList) {
            if (city.equals(item.getName())) {
                mSelectCity = item;
                mTvCity.setText(city);
                break;
            }
        }

        // The distance is matched by its time value, the field toNextStepActivity stores, while
        // the text shows its name.
        for (BaseEntity item : mDistanceList) {
            if (distance.equals(item.getTime())) {
                mSelectDistance = item;
                mTvRange.setText(item.getName());
                break;
            }
        }


    }
}
