/*
 * Runs the app's five-tab main screen: a ViewPager filled from mFramentList by MyPagerAdapter,
 * under one shared toolbar whose title, location label and right-hand buttons onPageSelected
 * rebuilds for each tab. initView builds the views, fragments, dialogs, the broadcast receiver and
 * the location callbacks. initData needs the dialogs from initView; it either offers the network
 * settings or starts the update check and the start-image request. Location results go through
 * LocationUtil into MainApplication.instance and Preferences and refresh CircleFragment, while
 * broadcasts and the unread-count request update the badge and switch pages. Update checks go from
 * CheckUpdateAsyncTask to doOperationAfterCheck, then to either the forced-update dialog or the
 * Baidu auto-update SDK callbacks.
 */
package com.belrenix.redenvelope.activity.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.ad.CreateAdActivity;
import com.belrenix.redenvelope.activity.ad.CreateCircleAdActivity;
import com.belrenix.redenvelope.activity.red.SearchCircleActivity;
import com.belrenix.redenvelope.activity.red.TaskListActivity;
import com.belrenix.redenvelope.activity.scan.CaptureActivity;
import com.belrenix.redenvelope.activity.usercenter.InteractivePlatformActivity;
import com.belrenix.redenvelope.activity.usercenter.LoginActivity;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.component.CustomView.MyViewPager;
import com.belrenix.redenvelope.component.CustomView.PagerSlidingTabStrip;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.dialog.ListViewDialog;
import com.belrenix.redenvelope.dialog.TextButtonDialog;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.fragment.mengban.PersonalMengbanFragment;
import com.belrenix.redenvelope.fragment.mengban.PersonalMengbanFragment2;
import com.belrenix.redenvelope.fragment.mengban.RedEnvelopeMengbanFragment;
import com.belrenix.redenvelope.fragment.mengban.RepeatMengbanFragment;
import com.belrenix.redenvelope.fragment.mengban.RepeatMengbanFragment2;
import com.belrenix.redenvelope.fragment.mengban.RepeatMengbanFragment3;
import com.belrenix.redenvelope.fragment.tabs.CircleFragment;
import com.belrenix.redenvelope.fragment.tabs.CreateAdFragment;
import com.belrenix.redenvelope.fragment.tabs.InteractivePlatformFragment;
import com.belrenix.redenvelope.fragment.tabs.NearFragment;
import com.belrenix.redenvelope.fragment.tabs.NewPersonalFragment;
import com.belrenix.redenvelope.manager.UserManager;
import com.belrenix.redenvelope.preference.Preferences;
import com.belrenix.redenvelope.upgrade.CheckUpdateAsyncTask;
import com.belrenix.redenvelope.upgrade.UpdateApkInfo;
import com.belrenix.redenvelope.util.DensityUtil;
import com.belrenix.redenvelope.util.HttpUtils_2;
import com.belrenix.redenvelope.util.LocationUtil;
import com.belrenix.redenvelope.util.StringUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTabActivity extends BaseActivity implements View.OnClickListener, CheckUpdateAsyncTask.ICheckUpdateAsyncTask
{
	private MyViewPager mPager;
    private PagerSlidingTabStrip mTabs;
    private DisplayMetrics dm;

    private ImageView mIvCircle;
    private TextView mIvPoint;

    private NewPersonalFragment mFragmentNewPersonal;
    private NearFragment mFragNear;
    private CircleFragment mCircleFragment;
    private CreateAdFragment mCreateRedFragment = new CreateAdFragment();
    private InteractivePlatformFragment mFragLife;
    /**
     * Fragments in pager order: 0 near, 1 ad creation, 2 circle, 3 interactive, 4 personal.
     * onPageSelected, onResume and the receiver switch pages by these indices, and the title and
     * icon arrays in MyPagerAdapter must keep the same order and length.
     */
    private List<Fragment> mFramentList = new ArrayList<Fragment>();

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * is always more than 2000 ms after it and shows the toast.
     */
    private long mExitTime  = 0;
    private Preferences mPre;

    private TextButtonDialog dlgUpdate = null;//自定义版本更新Dialog
    private TextButtonDialog dlgForceUpdate = null;//自定义强制版本更新Dialog
    private UpdateApkInfo apkInfo = null;           //版本更新相关信息
    private TextView navTxtLeft = null;
    private TextView navTxtTitle = null;
    private TextView navTxtRight = null;
    private View navLayout = null;
    /**
     * Set when the user taps the location label. The label's TextWatcher uses it to refresh the
     * interactive and near fragments once, and only when the label text really changes, then
     * clears it.
     */
    private boolean mChangeLocation;
    private LocationUtil mLocationUtil = null;
    private View rootView ;
    
    private RelativeLayout mRlNavLeft;
    private RelativeLayout mRlNavRight;
    private ImageView mIvPosition;
    private ImageView mIvCreate;
    private RelativeLayout mRlSearch;
    private ImageView mIvOrder;
    private LinearLayout mLLOrder;
    private TextView mTvOrder;

    private LinearLayout llCircle;
    private RelativeLayout mRlCreate;
    private ListViewDialog dlgAddType = null;
    private ListViewDialog dlgOrderType = null;
    private List<ListViewDialog.ListDataEntity> dataList;
    private Drawable drawableRight;
    /**
     * Both flags are raised together by either circle button, so a tap on search or create is
     * ignored until the 200 ms reset in toSearchCircle or toCreateCircle.
     */
    private boolean isCreateClick;
    private boolean isSearchClick;
    /**
     * Static retry budget for push token registration. It lives for the whole process, so a
     * recreated activity does not get a fresh budget.
     */
    private static int XG_TOKEN_GET_TIMES = 5;
    private ProgressDialog dialog;

    /**
     * Login state the order dialog was built for, stored as "true" when there is no token. It is
     * only read once dlgOrderType exists, and it is always assigned before that happens.
     */
    private String mIsOrderSelectShow;

    /**
     * Receives the app-wide actions registered in initView; it is unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals("intent_filter_string_after_quick_login"))
            {
                // Only the near fragment's request code is forwarded. Any other code, or a missing
                // extra (default 0), is ignored.
                int requestCode = intent.getIntExtra("request_code", 0);
                switch (requestCode)
                {
                    case Constants.REQUEST_CODE_FRAGMENT_NEAR:
                        if (null != mFragNear)
                            mFragNear.onQuickLogin(intent);
                        break;

                    default:
                        break;
                }
            }
            else if (action.equals("intent_filter_string_after_login_success"))
            {
                // After a successful login, jump to the circle page (index 2).
                ViewPager pager = (ViewPager) findViewById(R.id.pager);
                pager.setCurrentItem(2);
            }
            else if (action.equals("intent_filter_string_after_edit_user_info"))
            {
            }
            else if (action.equals("intent_filter_string_after_create_circle_success"))
            {
                // The label is reset to "最新", but this branch does not call
                // CircleFragment.orderBy, so only the shown text changes here.
                ViewPager pager = (ViewPager) findViewById(R.id.pager);
                pager.setCurrentItem(2);
                mTvOrder.setText("最新");
            }
            else if (action.equals("intent_filter_string_user_no_read_count"))
            {
                String count = intent.getStringExtra("message_extra");
                // "0" hides the badge. Other values are capped at two digits: "150" becomes "99",
                // "12" stays "12". A non-numeric count returns before the badge changes. Unlike
                // refresh, this branch does not call setPoint(true) on the personal fragment.
                if ("0".equals(count))
                {
                    mIvPoint.setVisibility(View.GONE);
                    mFragmentNewPersonal.setPoint(false,"");
                }else{
                    try
                    {
                        if(Integer.parseInt(count) >= 100){
                            count = "99";
                        }
                    }
                    catch (NumberFormatException e)
                    {
                        return;
                    }
                    mIvPoint.setText(count);
                    mIvPoint.setVisibility(View.VISIBLE);
                }
            }
            else if (action.equals("intent_filter_string_calc_user_no_read_count"))
            {
                // Starts the same unread-count request that refresh handles.
                runLoadThread(Constants.MESSAGE_ID_USER_NO_READ_COUNT,null);
            }
        }
    };
    
	@Override
	protected void initView() 
	{    
		setIsHasFragment(true);
	    setContentView(R.layout.activity_main_tab);
        // Location callbacks read mPre and mCircleFragment, which are assigned further down in
        // initView. Both must be set before any callback runs.
        mLocationUtil = new LocationUtil(MainTabActivity.this)
        {
            @Override
            protected void doOperation(String province, String city, String district)
            {
                super.doOperation(province, city, district);
                // An empty province or city is stored as "不限", so the comparisons below never see
                // an empty string.
                MainApplication.instance.mCurrentLocProvince = StringUtil.isStringEmpty(province) ? "不限":province;
                MainApplication.instance.mCurrentLocCity = StringUtil.isStringEmpty(city) ? "不限":city;

                // A province change saves the province and refreshes the circle list without
                // saving the city. A same-province result refreshes only when the city differs
                // from the saved one. Example: saved province and city equal to the new ones, so
                // nothing is saved and no refresh happens.
                if(MainApplication.instance.mCurrentLocProvince.equals(mPre.getProvinceData())){
                    if(!MainApplication.instance.mCurrentLocCity.equals(mPre.getCityData())){
                        mPre.setCityData(MainApplication.instance.mCurrentLocCity);
                        mCircleFragment.refreshList();
                    }
                }else{
                    mPre.setProvinceData(MainApplication.instance.mCurrentLocProvince);
                    mCircleFragment.refreshList();
                }

                // Shows the raw city, not the "不限" fallback, so an empty city leaves the label
                // blank.
                if (null!=navTxtLeft)
                    navTxtLeft.setText(city);
            }

            @Override
            protected void doOperation(double longitude, double latitude)
            {
                super.doOperation(longitude, latitude);

                // Refreshes the circle list on the first non-zero latitude only, because mLatitude
                // is still empty before the assignment below.
                if(TextUtils.isEmpty(MainApplication.instance.mLatitude) && latitude!=0){
                    mCircleFragment.refreshList();
                }

                MainApplication.instance.mLongitude = String.valueOf(longitude);
                MainApplication.instance.mLatitude = String.valueOf(latitude);
                // String.valueOf(double) puts a dot in its result, for example "116.4", so that
                // string is not digits-only and both coordinates are saved to preferences.
                if (!TextUtils.isDigitsOnly(MainApplication.instance.mLongitude))
                {
                    mPre.setLongitude(MainApplication.instance.mLongitude);
                    mPre.setLatitude(MainApplication.instance.mLatitude);
                }
            }
        };
        // These actions must match the branches in mReceiver; an action added to one place needs
        // the other.
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_filter_string_after_quick_login");
        filter.addAction("intent_filter_string_after_login_success");
        filter.addAction("intent_filter_string_after_edit_user_info");
        filter.addAction("intent_filter_string_after_create_circle_success");
        filter.addAction("intent_filter_string_user_no_read_count");
        filter.addAction("intent_filter_string_calc_user_no_read_count");
        registerReceiver(mReceiver, filter);
    	
    	initTitle();

        // Starts push registration; buildXGToken retries on its own while the static budget lasts.
        buildXGToken();

    	rootView = findViewById(R.id.root);

		mIvCircle = (ImageView)findViewById(R.id.iv_circle);

        mIvPoint = (TextView)findViewById(R.id.tv_point);

		// The location callbacks need this Preferences instance.
		mPre = new Preferences(this);

		mFragLife = new InteractivePlatformFragment();
        mFragNear = new NearFragment();
		mFragmentNewPersonal = new NewPersonalFragment();
		mCircleFragment = new CircleFragment();
		
		// The order of these calls fixes the page indices used across the class.
		mFramentList.add(mFragNear);
		mFramentList.add(mCreateRedFragment);
		mFramentList.add(mCircleFragment);
		mFramentList.add(mFragLife);
		mFramentList.add(mFragmentNewPersonal);
		
	    dm = getResources().getDisplayMetrics();
        mPager = (MyViewPager) findViewById(R.id.pager);
        mPager.setNoScroll(true);
        mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        // Swaps the centre circle icon between its selected and normal image as the tab strip
        // reports the check state.
        mTabs.setCircleChangeListener(new PagerSlidingTabStrip.CircleChangeListener()
        {
            @Override
            public void Checked(boolean flag)
            {
                if (flag)
                {
                    mIvCircle.setImageResource(R.drawable.img_circle_icon_selected);
                }
                else
                {
                    mIvCircle.setImageResource(R.drawable.img_circle_icon);
                }
            }
        });

        // The adapter must be set before the strip is bound to the pager, and the strip must be
        // bound before setTabsValue styles it and attaches the page listener.
        mPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        mTabs.setViewPager(mPager);
        setTabsValue();
        // With five pages and a limit of 5, every tab fragment is kept alive, so direct calls such
        // as mCircleFragment.refreshList have a live target.
        mPager.setOffscreenPageLimit(5);//设置fragment的缓存个数
        // Opens on the circle page, which matches llCircle being made visible in initTitle.
        mPager.setCurrentItem(2);//设置起始的界面
	    
	    // Passes this activity as listener, so its OK and cancel buttons go to onClick below.
	    dlgUpdate = new TextButtonDialog(this, R.style.progress_dialog,this);
	    // The forced-update dialog has its own listener. OK broadcasts the stored apkInfo under
	    // the same action as the optional update, then calls okSetEnabled.
	    dlgForceUpdate = new TextButtonDialog(this, R.style.progress_dialog,new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
				case R.id.btn_confirm_ok:
					Intent intent = new Intent();
					intent.setAction("com.example.intent.action.ACTION_PROCRESS");
					intent.putExtra("apkinfo", apkInfo);
					sendBroadcast(intent);
					dlgForceUpdate.okSetEnabled();
					break;
				default:
					break;
				}
			}
	    });
        // Unlike dlgUpdate, this dialog is marked setIsCanHide(false).
        dlgForceUpdate.setIsCanHide(false);
        // Indeterminate progress shown during the SDK update check; MyCPCheckUpdateCallback
        // dismisses it.
        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
	}

    /**
     * 信鸽推送获取token
     */
	private void buildXGToken(){
        // Each attempt spends one unit before registering. From 5, the calls see 4, 3, 2, 1, 0,
        // and a failure at 0 stops, so there are at most five attempts.
        XG_TOKEN_GET_TIMES--;
        XGPushConfig.enableDebug(this, false);
        Context context = getApplicationContext();
        XGPushManager.registerPush(context, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                //信鸽APP的token值
                String token = XGPushConfig.getToken(getApplicationContext());
                // The token is saved even when empty, so a failed final attempt leaves an empty
                // stored token.
                Preferences preferences = new Preferences(MainTabActivity.this);
                preferences.setXGToken(token);
                // Success without a token counts as a failure and retries while budget remains.
                if(StringUtil.isStringEmpty(token) && XG_TOKEN_GET_TIMES>0){
                    buildXGToken();
                }
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                if(XG_TOKEN_GET_TIMES>0){
                    buildXGToken();
                }
            }
        });
	}

    /**
     * Binds the toolbar views, gives clicks to onClick, and sets the circle-page look shown at
     * startup.
     */
    private void initTitle()
    {
    	navLayout = findViewById(R.id.toolbar);
    	navTxtTitle = (TextView)findViewById(R.id.nav_txt_title);
    	navTxtTitle.setText("春笋红包");
        mRlNavRight = (RelativeLayout)findViewById(R.id.rl_nav_img_finish);
        mRlNavRight.setOnClickListener(this);
        navTxtRight = (TextView)findViewById(R.id.nav_img_finish);
        navTxtRight.setOnClickListener(this);
        navTxtRight.setVisibility(View.VISIBLE);
        // The add icon is set as a compound drawable, which needs explicit bounds; onPageSelected
        // reuses this drawable for page 0.
        drawableRight = this.getResources().getDrawable(R.drawable.img_add);
        if(drawableRight != null){
            /// 这一步必须要做,否则不会显示.
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            navTxtRight.setCompoundDrawables(null, null, drawableRight, null);
            navTxtRight.setText("");
        }
        ((RelativeLayout.LayoutParams)navTxtRight.getLayoutParams()).setMargins(0, 0, DensityUtil.dip2px(this,5), 0);
        navTxtRight.setPadding(DensityUtil.dip2px(this,5),DensityUtil.dip2px(this,5),DensityUtil.dip2px(this,5),DensityUtil.dip2px(this,5));

        mRlNavLeft = (RelativeLayout)findViewById(R.id.rl_nav_img_back);
        mRlNavLeft.setOnClickListener(this);
        mIvPosition = (ImageView)findViewById(R.id.iv_position);
        mIvPosition.setImageResource(R.drawable.img_place);
        navTxtLeft = (TextView)findViewById(R.id.nav_img_back);
        navTxtLeft.setOnClickListener(this);
        navTxtLeft.addTextChangedListener(new TextWatcher()
        {
        	
        	// Label text before the current edit, captured in beforeTextChanged.
        	private String mPreText = "";
        	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String curstr = navTxtLeft.getText().toString();
		        // Refreshes only when the text really differs and the user asked for a new
		        // location, so periodic setText calls with the same city do nothing.
		        if (!mPreText.equals(curstr)&&mChangeLocation)
		        {
		            if (null!=mFragLife)
		            	mFragLife.onRefresh();
		            if (null!=mFragNear)
		            	mFragNear.onRefresh();
		            mChangeLocation = false;
		        }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				mPreText = navTxtLeft.getText().toString();
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

        mRlSearch = (RelativeLayout)findViewById(R.id.rl_search);
        mRlCreate = (RelativeLayout)findViewById(R.id.rl_create);
        llCircle  =  (LinearLayout)findViewById(R.id.ll_circle);
        // Circle controls start visible to match the pager's initial page 2.
        llCircle.setVisibility(View.VISIBLE);
        mIvCreate = (ImageView)findViewById(R.id.iv_create);
        mIvOrder = (ImageView)findViewById(R.id.iv_search);
        mLLOrder = (LinearLayout)findViewById(R.id.ll_order);
        mTvOrder = (TextView)findViewById(R.id.tv_order);
        mIvCreate.setOnClickListener(this);
        mIvOrder.setOnClickListener(this);
        mLLOrder.setOnClickListener(this);
        mRlSearch.setOnClickListener(this);
        mRlCreate.setOnClickListener(this);
    }

    /**
     * Updated only in onPageSelected, so it stays 0 until a page selection is reported; onResume
     * and onClick branch on it.
     */
    private int mCurrentPage = 0;

    private void setTabsValue() 
    {
        //设置Tab是自动伸展为整个view还是仅仅包裹内容  
    	mTabs.setShouldExpand(true);
        //设置Tab分割线的颜色 
        mTabs.setDividerColor(getResources().getColor(R.color.tab_line));
        //设置Tab下划线和Indicator线的粗细 
        mTabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,0, dm));
        mTabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,0, dm));
        // Converts 14sp to pixels with the display's scaled density; for example, a scaled density
        // of 2 gives 28 px.
        mTabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,14, dm));
        mTabs.setTextColor(Color.parseColor("#ffffff"));
        mTabs.setIndicatorColor(Color.parseColor("#00000000"));
        mTabs.setSelectedTextColor(Color.parseColor("#ffffff"));
        
        //滑动事件监听
        mTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageScrollStateChanged(int arg0)
			{				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
				
			}

			@Override
			public void onPageSelected(int arg0)
			{
				// Each case sets mCurrentPage and restyles the shared toolbar for that tab.
				switch(arg0)
				{
					case 0://红包
						mCurrentPage = 0;
						navTxtLeft.setVisibility(View.VISIBLE);
						mIvPosition.setVisibility(View.VISIBLE);
						navTxtTitle.setText("春笋红包");
						navTxtRight.setText("");
						navTxtRight.setCompoundDrawables(null, null, drawableRight, null);
						navTxtRight.setVisibility(View.VISIBLE);
						llCircle.setVisibility(View.GONE);
				        navLayout.setVisibility(View.VISIBLE);
						// First visit only: the flag is saved before the first guide overlay is added.
						if (!mPre.getGuideRepeatRedListFlag()) {
							mPre.setGuideRepeatRedListFlag(true);
							// All three overlay steps are created together, because
							// repeatMengbanChange and repeatMengbanClick later swap in the second
							// and third.
							mRepeatFragment1 = new RepeatMengbanFragment();
							mRepeatFragment2 = new RepeatMengbanFragment2();
							mRepeatFragment3 = new RepeatMengbanFragment3();
							getSupportFragmentManager().beginTransaction().add(R.id.root, mRepeatFragment1).commit();
						}
						break;
					case 1:
						mCurrentPage = 1;
				        // The ad page hides the toolbar entirely.
				        navLayout.setVisibility(View.GONE);
						break;
					case 2:
						mCurrentPage = 2;
						// Circle page: shows the location label and circle controls and hides the
						// right-hand add button.
						navTxtLeft.setVisibility(View.VISIBLE);
						mIvPosition.setVisibility(View.VISIBLE);
						navTxtTitle.setText("");
						navTxtRight.setVisibility(View.GONE);
                        llCircle.setVisibility(View.VISIBLE);
						navLayout.setVisibility(View.VISIBLE);
						break;
					case 3://互动
                        mCurrentPage = 3;
						// INVISIBLE keeps the label's layout space, so the title stays in place.
						navTxtLeft.setVisibility(View.INVISIBLE);
						mIvPosition.setVisibility(View.INVISIBLE);
						navTxtTitle.setText("互动平台");
						llCircle.setVisibility(View.GONE);
                        navLayout.setVisibility(View.VISIBLE);
						break;
					case 4://我
						mCurrentPage = 4;
						navTxtLeft.setVisibility(View.INVISIBLE);
						mIvPosition.setVisibility(View.INVISIBLE);
						navTxtTitle.setText("个人中心");
						navTxtRight.setText("");
						// The personal page clears the add icon instead of hiding the right view.
						navTxtRight.setCompoundDrawables(null, null, null, null);
						llCircle.setVisibility(View.GONE);
				        navLayout.setVisibility(View.VISIBLE);
						// Same once-only guide for the personal page, shown only to a logged-in user.
						if (!mPre.getGuidePersonalFlag() && !StringUtil.isStringEmpty(mPre.getToken())) {
							mPre.setGuidePersonalFlag(true);
							// Both personal overlay steps are created up front for
							// personalMengbanChange.
							mPersonalFragment = new PersonalMengbanFragment();
							mPersonalFragment2 = new PersonalMengbanFragment2();
							getSupportFragmentManager().beginTransaction().add(R.id.root, mPersonalFragment).commit();
						}
						break;
				}
			}
		});
    }
    
	@Override
	protected void initData() 
	{
		//位置信息赋值
		if (null!=navTxtLeft)
            navTxtLeft.setText(MainApplication.instance.mCurrentLocCity);

		if (!CheckUpdateAsyncTask.isNetworkAvailable(this))
		{
			// Without network, the only action offered is opening the wireless settings. The
			// update check and start-image request are skipped.
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setTitle("无网络连接").setMessage("去开启网络?").setPositiveButton("是", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					startActivity(intent);
				}
			}).setNegativeButton("否", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
		else
		{
			// The update check runs before request 1006; both start only when the network is
			// available.
			upGrade();
			runLoadThread(1006,null);
		}
	}
	
	@Override
	protected Object loadData(int messageId, Object params) 
	{
		// Ids with no case return this empty Msg.
		Msg msg = new Msg();
		switch (messageId) 
		{
			case 1006://获取启动页图片
			// Request 1006 fetches the start image URL and keeps the cached file in sync with it.
			msg = UserManager.getStartImage();
			if (null!=msg&&msg.isSuccess())
			{
				String imgUrlStart = (String) msg.getData();
				// A successful reply with an empty URL clears the stored URL and leaves the case
				// early.
				if (StringUtil.isStringEmpty(imgUrlStart))
				{
					Preferences pre = new Preferences(this);
					pre.setStartImageURL("");
					break;
				}
				
				Preferences pre = new Preferences(this);
				String imageURL = pre.getStartImageURL();
				// The image is downloaded only when the URL changes. If the stored and new URL are
				// the same, neither preferences nor the file are touched.
				if(!imageURL.equals(imgUrlStart)){
					pre.setStartImageURL(imgUrlStart);
					HttpUtils_2.storeBitmapToFile(this, imgUrlStart, Constants.APP_START_PAGE_FILE_NAME);
				}
			}
			else
			{
				// A failed or null reply also clears the stored URL.
				Preferences pre = new Preferences(this);
				pre.setStartImageURL("");
			}
			break;
			case Constants.MESSAGE_ID_USER_NO_READ_COUNT://获取消息数量接口
			// Uses the stored login token, which may be empty when logged out.
			msg = UserManager.get_user_no_read_count(new Preferences(this).getToken());
			break;
		}
		return msg;
	}
	
	@Override
    protected void refresh(int what, Object params)
	{
		//处理数据
		super.refresh(what, params);
		// Only the unread-count id is handled; other results, including request 1006, stop here or
		// fall through the switch.
		if (params==null) {
			return;
		}
		Msg msg = (Msg) params;
		switch (what) {
		case Constants.MESSAGE_ID_USER_NO_READ_COUNT:
			if (null==msg||!msg.isSuccess()) {
				return;
			}
			
			// Same rules as the receiver: "0" hides the badge, and "128" is shown as "99". Here
			// the personal fragment also gets the count on both branches.
			String count = msg.getData().toString();
			if ("0".equals(count)){
                mIvPoint.setVisibility(View.GONE);
                mFragmentNewPersonal.setPoint(false,count);
            } else{
                if(Integer.parseInt(count) >= 100){
                    count = "99";
                }
                mIvPoint.setText(count);
                mIvPoint.setVisibility(View.VISIBLE);
                mFragmentNewPersonal.setPoint(true,count);
            }
			break;
		}
	}

	@Override
	public void onBackPressed() 
	{
		//监听back键，双击时退出应用
		if (System.currentTimeMillis() - mExitTime > 2000)
		{
            Toast.makeText(this, "再按一次退出春笋红包",Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
		}
		else
		{
			// Exit is done by broadcast, not by finish(), so every activity listening for this
			// action can close.
			sendBroadcast(new Intent("intent_filter_string_exit_activity"));
		}
	}

	private void upGrade()
	{
		checkUpdate();
	}
	
	private void checkUpdate()
	{
		// Records the check time before the asynchronous task starts.
		new Preferences(this).setUpdateTime(System.currentTimeMillis());
		CheckUpdateAsyncTask checkAsyncTask = new CheckUpdateAsyncTask(this, MainTabActivity.this);
		checkAsyncTask.execute(10);
	}
	
	@Override
	public void doOperationAfterCheck(UpdateApkInfo apkInfotemp)
	{
		// Kept in a field because the OK handlers of both update dialogs broadcast it later.
		apkInfo = apkInfotemp;
		if (null != apkInfo && apkInfo.isUpgrade())
		{
			mDialog.onlyEndLoadAnimation();
			// "1" means forced: the dialog cannot be hidden and shows a single download button.
			// Any other value uses the Baidu SDK flow behind the progress dialog.
			if (apkInfo.getForceUpdate().equals("1"))
			{
				dlgForceUpdate.setDialogContent(apkInfo.getDescription(), 15);
				dlgForceUpdate.show();
				dlgForceUpdate.isSingleButton(true, "下载新版本");
			}
			else
			{
				dialog.show();
				BDAutoUpdateSDK.cpUpdateCheck(this, new MyCPCheckUpdateCallback());
			}
        }
		else
		{
			mDialog.onlyEndLoadAnimation();
        }
	}

	/**
     * 下载回调，下载完成后安装新版本.
     */
    private class UpdateDownloadCallback implements CPUpdateDownloadCallback {
        @Override
        public void onStart() 
        {
        }

        @Override
        public void onPercent(int percent, long rcvLen, long fileSize)
        {
        }

        @Override
        public void onDownloadComplete(String localFullName) 
        {
            // Installs the downloaded package as soon as the SDK reports its local path; other
            // download events are ignored.
            BDAutoUpdateSDK.cpUpdateInstall(getApplicationContext(), localFullName);
        }

        @Override
        public void onFail(Throwable error, String content) 
        {
        }

        @Override
        public void onStop() {
        }
    }

	@Override
	protected void onResume()
	{
		super.onResume();
        // Asks for a new address each time the screen resumes.
        if (null!=mLocationUtil)
            mLocationUtil.initAddress();
		String token = new Preferences(getApplicationContext()).getToken();
		if (StringUtil.isStringEmpty(token))
		{
			// Logged-out users are moved off the ad, interactive and personal pages back to the
			// circle page; pages 0 and 2 are left as they are.
			if (mCurrentPage == 4 || mCurrentPage == 1 || mCurrentPage == 3)
			{
				ViewPager pager = (ViewPager) findViewById(R.id.pager);
				pager.setCurrentItem(2);
			}
		}

        String redSuperadditionText = new Preferences(getApplicationContext()).getRedSuperadditionContent();
        if (!TextUtils.isEmpty(redSuperadditionText)){
            // The pending content is cleared before parsing, so it is used only once, even if the
            // JSON is invalid.
            new Preferences(getApplicationContext()).setRedSuperadditionContent("");
            try
            {
                JSONObject jsonObject = new JSONObject(redSuperadditionText);
                String type = jsonObject.getString("type");
                // Types "9" and "10" open the circle ad screen with the marker "Luck" and the raw
                // JSON. Every other type opens the normal ad screen with the JSON as its only
                // extra.
                if ("9".equals(type) || "10".equals(type)){
                    //发圈
                    Intent intentAd = new Intent(MainTabActivity.this, CreateCircleAdActivity.class);
                    intentAd.putExtra("message_extra", "Luck");
                    intentAd.putExtra("message_extra2", redSuperadditionText);
                    startActivity(intentAd);
                }else{
                    Intent intentAd = new Intent(MainTabActivity.this, CreateAdActivity.class);
                    intentAd.putExtra("message_extra", redSuperadditionText);
                    startActivity(intentAd);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

	}

	@Override
	protected void onDestroy()
	{
        // Dismisses any showing dialog before the activity is destroyed, then unregisters the
        // receiver registered in initView.
        if (null != dlgUpdate && dlgUpdate.isShowing())
        {
            dlgUpdate.dismiss();
        }
        if (null != dlgForceUpdate && dlgForceUpdate.isShowing())
        {
            dlgForceUpdate.dismiss();
        }
        if (null != dialog && dialog.isShowing())
        {
            dialog.dismiss();
        }

        if (null!=mReceiver)
            unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.rl_nav_img_back:
			case R.id.nav_img_back:
                // The tap asks for a new location and arms mChangeLocation, so the TextWatcher
                // refreshes the fragments when the new city reaches the label.
                if (null!=mLocationUtil){
                    mLocationUtil.initAddress();
                    mChangeLocation = true;
                }
				Toast.makeText(this, "重新获取位置",Toast.LENGTH_SHORT).show();
				break;
			case R.id.rl_nav_img_finish:
			case R.id.nav_img_finish:
                // On page 1 the right button opens the instructions web page; on every other page
                // it opens the add-type menu.
                if (mCurrentPage == 1){
                    Intent intentWeb = new Intent(this,CommonWebActivity.class);
                    intentWeb.putExtra("intent_bundle_key_common_web_view_url",Constants.send_red_instruction_url);
                    intentWeb.putExtra("intent_bundle_key_common_web_view_title","说明");
                    startActivity(intentWeb);
                }else{
                    showTypeDlg();
                }
				break;
            case R.id.ll_order:
                showOrderDialog();
                break;
            case R.id.rl_search:
                case R.id.iv_search:
                    // Checks only its own flag, but both flags are set, so search and create block
                    // each other until the delayed reset.
                    if (!isSearchClick)
                    {
                        isCreateClick = true;
                        isSearchClick = true;
                        toSearchCircle();
                    }
                    break;
            case R.id.rl_create:
                case R.id.iv_create:
                    if (!isCreateClick)
                    {
                        isCreateClick = true;
                        isSearchClick = true;
                        toCreateCircle();
                    }
                    break;
			case R.id.btn_confirm_cancel://取消更新
				// These two cases come from dlgUpdate, which uses this activity as its click
				// listener; OK broadcasts the stored apkInfo.
				dlgUpdate.dismiss();
				break;
			case R.id.btn_confirm_ok://更新版本
				dlgUpdate.dismiss();
				
				Intent intent = new Intent();
				intent.setAction("com.example.intent.action.ACTION_PROCRESS");
				intent.putExtra("apkinfo", apkInfo);
				sendBroadcast(intent);
				break;
			default:
				break;
		}
	}
    /** 弹出排序dialog
     */
    private void showOrderDialog(){
        // True when logged out. The menu is rebuilt only when the login state differs from when it
        // was last built; otherwise the cached dialog is shown again.
        boolean isOrderSelectShow = TextUtils.isEmpty(new Preferences(this).getToken());
        if (null != dlgOrderType && mIsOrderSelectShow.equals(Boolean.toString(isOrderSelectShow)))
        {
            dlgOrderType.show();
        }
        else
        {
            mIsOrderSelectShow = Boolean.toString(isOrderSelectShow);
            dataList = new ArrayList<ListViewDialog.ListDataEntity>();

            ListViewDialog.ListDataEntity item = new ListViewDialog.ListDataEntity();
            item.text = "最新";
            item.id = 0;
            item.selected = true;
            dataList.add(item);

            ListViewDialog.ListDataEntity item1 = new ListViewDialog.ListDataEntity();
            item1.text = "最热";
            item1.id = 1;
            dataList.add(item1);

            ListViewDialog.ListDataEntity item2 = new ListViewDialog.ListDataEntity();
            item2.text = "精华";
            item2.id = 2;
            dataList.add(item2);

            ListViewDialog.ListDataEntity item3 = new ListViewDialog.ListDataEntity();
            item3.text = "随机";
            item3.id = 3;
            dataList.add(item3);

            ListViewDialog.ListDataEntity item6 = new ListViewDialog.ListDataEntity();
            item6.text = "市区";
            item6.id = 4;
            dataList.add(item6);

            // "我的" and "收藏" are added only for logged-in users. Logged out there are 6 items and
            // logged in there are 8.
            if (!isOrderSelectShow) {
                ListViewDialog.ListDataEntity item4 = new ListViewDialog.ListDataEntity();
                item4.text = "我的";
                item4.id = 5;
                dataList.add(item4);

                ListViewDialog.ListDataEntity item5 = new ListViewDialog.ListDataEntity();
                item5.text = "收藏";
                item5.id = 6;
                dataList.add(item5);
            }
            ListViewDialog.ListDataEntity item7 = new ListViewDialog.ListDataEntity();
            item7.text = "附近";
            item7.id = 7;
            dataList.add(item7);

            dlgOrderType = new ListViewDialog(this, R.style.MyDialogStyle, "", dataList, new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Single selection: every item is cleared, then the tapped one is marked.
                    for (ListViewDialog.ListDataEntity item : dataList)
                    {
                        item.selected = false;
                    }
                    ListViewDialog.ListDataEntity listDataEntity = dataList.get(position);
                    listDataEntity.selected = true;

                    // The switch uses the item id, not the list position. Logged out, position 5
                    // is "附近" with id 7, so it calls orderBy(7).
                    switch (listDataEntity.id){
                        case 0:
                            mCircleFragment.orderBy(0);
                            mTvOrder.setText("最新");
                            break;
                        case 1:
                            mCircleFragment.orderBy(1);
                            mTvOrder.setText("最热");
                            break;
                        case 2:
                            mCircleFragment.orderBy(2);
                            mTvOrder.setText("精华");
                            break;
                        case 3:
                            mCircleFragment.orderBy(3);
                            mTvOrder.setText("随机");
                            break;
                        case 4:
                            mCircleFragment.orderBy(4);
                            mTvOrder.setText("市区");
                            break;
                        case 5:
                            mCircleFragment.orderBy(5);
                            mTvOrder.setText("我的");
                            break;
                        case 6:
                            mCircleFragment.orderBy(6);
                            mTvOrder.setText("收藏");
                            break;
                        case 7:
                            mCircleFragment.orderBy(7);
                            mTvOrder.setText("附近");
                            break;
                    }
                }
            }){
                @Override
                protected void setLocation(Context context, WindowManager.LayoutParams lP) {
                    super.setLocation(context, lP);
                    WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics dm = new DisplayMetrics();
                    windowManager.getDefaultDisplay().getMetrics(dm);

                    // No dimming, anchored top-right under the toolbar; sizes are dp times
                    // density. Example: at density 3 on a large screen, y is 135 px, width 450 px
                    // and height 1020 px.
                    lP.dimAmount = 0.0f;
                    lP.gravity = Gravity.RIGHT | Gravity.TOP;

                    // Screens at least 500 px wide and taller than 850 px get the larger offset
                    // and size; all others get the compact values.
                    if (dm.widthPixels >= 500 && dm.heightPixels > 850) {
                        lP.x = (int) (dm.density * 0 );
                        lP.y = (int) (dm.density * 45 );
                        lP.width = (int) (dm.density * 150 );
                        lP.height = (int) (dm.density * 340 );
                    } else {
                        lP.x = (int) (dm.density * 0);
                        lP.y = (int) (dm.density * 37);
                        lP.width = (int) (dm.density * 130);
                        lP.height = (int) (dm.density * 320);
                    }
                }
            };
            dlgOrderType.setCancelable(true);
            dlgOrderType.setCanceledOnTouchOutside(true);
            dlgOrderType.show();
        }
    }
    /**
     * 打开搜索圈子
     */
    private void toSearchCircle()
    {
        Intent intent = new Intent(MainTabActivity.this, SearchCircleActivity.class);
        startActivity(intent);
        // Clears both click guards 200 ms after launching, so a quick double tap cannot open two
        // search screens.
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                isSearchClick = false;
                isCreateClick = false;
            }
        }, 200);
    }


    /**
     * 打开创建圈子
     */
    private void toCreateCircle()
    {
        Intent intent = new Intent(MainTabActivity.this, CreateCircleAdActivity.class);
        startActivity(intent);
        // Same 200 ms guard reset as toSearchCircle, covering the create button.
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                isSearchClick = false;
                isCreateClick = false;
            }
        }, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	private void showTypeDlg()
	{
		// Built once and then reused; the items do not depend on login state.
		if (null != dlgAddType)
		 {
			dlgAddType.show();
		}
		else
		{
			List<ListViewDialog.ListDataEntity> dataList = new ArrayList<ListViewDialog.ListDataEntity>();
			ListViewDialog.ListDataEntity item1 = new ListViewDialog.ListDataEntity();
			item1.drawableId = R.drawable.img_dialog_platform;
			item1.text = "互动平台";
			dataList.add(item1);
			ListViewDialog.ListDataEntity item2 = new ListViewDialog.ListDataEntity();
			item2.drawableId = R.drawable.img_dialog_scan;
			item2.text = "扫一扫";
			dataList.add(item2);
			ListViewDialog.ListDataEntity item3 = new ListViewDialog.ListDataEntity();
			item3.drawableId = R.drawable.img_dialog_task;
			item3.text = "任务";
			dataList.add(item3);
			dlgAddType = new ListViewDialog(this, R.style.MyDialogStyle, "", dataList, new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
                    // Items are picked by position: 0 interactive platform (login first if there
                    // is no token), 1 scanner, 2 task list.
                    switch (position){
                        case 0:
                                if (StringUtil.isStringEmpty( new Preferences(MainTabActivity.this)
                                        .getToken()))
                                {
                                    Intent loginIntent = new Intent(MainTabActivity.this, LoginActivity.class);
                                    MainTabActivity.this.startActivity(loginIntent);
                                }
                                else
                                {
                                    Intent intent = new Intent(MainTabActivity.this, InteractivePlatformActivity.class);
                                    MainTabActivity.this.startActivity(intent);
                                }
                            break;
                        case 1:
                            Intent intent = new Intent(MainTabActivity.this, CaptureActivity.class);
                            MainTabActivity.this.startActivity(intent);
                            break;
                        case 2:
                            Intent taskIntent = new Intent(MainTabActivity.this, TaskListActivity.class);
                            MainTabActivity.this.startActivity(taskIntent);
                            break;
                    }
				}
			}){
                @Override
                protected void setLocation(Context context, WindowManager.LayoutParams lP) {
                    super.setLocation(context, lP);
                    WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics dm = new DisplayMetrics();
                    windowManager.getDefaultDisplay().getMetrics(dm);

                    lP.dimAmount = 0.0f;
                    lP.gravity = Gravity.RIGHT | Gravity.TOP;

                    // Same placement rule as the order menu, with shorter heights for three items;
                    // at density 3 on a large screen the height is 450 px.
                    if (dm.widthPixels >= 500 && dm.heightPixels > 850) {
                        lP.x = (int) (dm.density * 0 );
                        lP.y = (int) (dm.density * 45 );
                        lP.width = (int) (dm.density * 150 );
                        lP.height = (int) (dm.density * 150 );
                    } else {
                        lP.x = (int) (dm.density * 0);
                        lP.y = (int) (dm.density * 37);
                        lP.width = (int) (dm.density * 130);
                        lP.height = (int) (dm.density * 140);
                    }
                }
            };
			dlgAddType.setCancelable(true);
			dlgAddType.setCanceledOnTouchOutside(true);
			dlgAddType.show();
		}
	}

    
    
    public class MyPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTextTabProvider
    {
        /**
         * Index 2 has an empty title and reuses the ad icon; the centre circle icon is handled by
         * mIvCircle and the strip's circle listener.
         */
        private final String[] titles = {"红包" ,"发广告", "", "互动", "我"};
        private final int[] iconId = {R.drawable.img_icon_near, R.drawable.img_icon_ad, R.drawable.img_icon_ad, R.drawable.img_icon_home, R.drawable.img_icon_me};
        private final int[] iconSelectedId = {R.drawable.img_icon_near_selected, R.drawable.img_icon_ad_selected, R.drawable.img_icon_ad_selected, R.drawable.img_icon_home_selected, R.drawable.img_icon_me_selected};

        public MyPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titles[position];
        }

        @Override
        public int getCount()
        {
            // The page count comes from titles, so mFramentList and both icon arrays need at least
            // this many entries.
            return titles.length;
        }

        @Override
        public Fragment getItem(int position)
        {
            return mFramentList.get(position);
        }

        @Override
        public int getPageIconResId(int position)
        {
            return iconId[position];
        }

        @Override
        public int getPageSelectedIconResId(int position)
        {
            return iconSelectedId[position];
        }
    }


    private RepeatMengbanFragment mRepeatFragment1;
    private RepeatMengbanFragment2 mRepeatFragment2;
    private RepeatMengbanFragment3 mRepeatFragment3;
    private RedEnvelopeMengbanFragment mRedFragment;
    
    /**
     * 松开变换遮罩1（变1）
     */
    public void repeatMengbanChange()
    {
    	// Step 2 of the red-envelope list overlay; it needs the fragments created in
    	// onPageSelected case 0.
    	getSupportFragmentManager().beginTransaction().replace(R.id.root, mRepeatFragment2).commit();
    }
    
    /**
     * 松开变换遮罩2（点击1）
     */
    public void repeatMengbanClick()
    {
    	// Step 3, replacing step 2 in the same container.
    	getSupportFragmentManager().beginTransaction().replace(R.id.root, mRepeatFragment3).commit();
    }
    
    /**
     * 遮罩结束
     */
    public void repeatMengban()
    {
    	// Removes the final overlay, tells the near fragment the guide was tapped, and drops the
    	// references. Calling this twice would pass a null fragment to remove.
    	getSupportFragmentManager().beginTransaction().remove(mRepeatFragment3).commit();
    	mFragNear.mengbanRepeatClick();
    	mRepeatFragment1 = null;
    	mRepeatFragment2 = null;
    	mRepeatFragment3 = null;
    }
    
    private PersonalMengbanFragment mPersonalFragment;
    private PersonalMengbanFragment2 mPersonalFragment2;
    
    /**
     * 松开变换遮罩
     */
    public void personalMengbanChange()
	{
    	// Step 2 of the personal overlay; it needs the fragments created in onPageSelected case 4.
    	getSupportFragmentManager().beginTransaction().replace(R.id.root, mPersonalFragment2).commit();
	}
    
    /**
     * 遮罩结束
     */
    public void personalMengban()
    {
    	// Removes the last personal overlay and releases both steps.
    	getSupportFragmentManager().beginTransaction().remove(mPersonalFragment2).commit();
    	mPersonalFragment = null;
    	mPersonalFragment2 = null;
    }
    
    /**
     * 显示正在加载Dialog
     */
    public void showDialog()
    {
    	if (null!=mDialog)
    		mDialog.show();
    }
    
    /**
     * 隐藏正在加载Dialog
     */
    public void hideDialog()
    {
    	if (null!=mDialog&&mDialog.isShowing())
    		mDialog.dismiss();
    }

    private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback {

        @Override
        public void onCheckUpdateCallback(AppUpdateInfo info,
                                          AppUpdateInfoForInstall infoForInstall) {
            // An already downloaded package is installed directly; otherwise, if update info
            // exists, it is downloaded and UpdateDownloadCallback installs it.
            if (infoForInstall != null && !TextUtils.isEmpty(infoForInstall.getInstallPath())) { // have download the new apk
                Log.d("MainTabActivity", "install info: " +
                        infoForInstall.getAppSName() + ", \nverion=" +
                        infoForInstall.getAppVersionName() + ", \nchange log=" +
                        infoForInstall.getAppChangeLog());
                Log.d("MainTabActivity", "we can install the apk file in: " +
                        infoForInstall.getInstallPath());
                BDAutoUpdateSDK.cpUpdateInstall(getApplicationContext(),

                        infoForInstall.getInstallPath());
            } else if (info != null) {
                BDAutoUpdateSDK.cpUpdateDownload(MainTabActivity.this, info,new UpdateDownloadCallback());

            } else { // no new version
                Log.d("MainTabActivity", "no update.");
            }
            // The progress dialog is dismissed in all three outcomes, including no update.
            dialog.dismiss();
        }
    }
}
