/*
 * Shows a user's profile, received as the serializable extra "user_info_detail", and lets the user
 * edit it field by field, with personal (type "1") and enterprise (type "2") profiles sharing one
 * layout. A 14-entry label array, chosen by type, fixes each row's title, and an empty label hides
 * that row. Text fields go through EditInfoActivity for a result, and the returned text is written
 * into mUserInfoDetail and the row. Sex and job choices come back from SelectInfoActivity by
 * broadcast, and birthday comes from a date picker; these and the avatar are sent through
 * runLoadThread with a message id that loadData and refresh switch on. The broadcast receiver is
 * registered in initView and unregistered in onDestroy.
 */
package com.belrenix.redenvelope.activity.usercenter;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.clip.ClipActivity;
import com.belrenix.redenvelope.activity.main.ShowBigImageActivity;
import com.belrenix.redenvelope.activity.red.SelectInfoActivity;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.component.CustomView.IconTextArrowLayout;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.BaseEntity;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.entity.UserInfo;
import com.belrenix.redenvelope.loadimage.ImageLoader;
import com.belrenix.redenvelope.manager.UserManager;
import com.belrenix.redenvelope.preference.Preferences;
import com.belrenix.redenvelope.util.Base64Util;
import com.belrenix.redenvelope.util.SDCardUtil;
import com.belrenix.redenvelope.util.StringUtil;
import com.belrenix.redenvelope.util.UploadUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

// 用户资料界面
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Compared with UserInfo.getType(); any other type leaves moreContentList null, so initData
	 * fills no rows.
	 */
	public static final String USER_TYPE_PERSONAL = "1"; // 用户类型(1、个人用户 2、企业用户)
	public static final String USER_TYPE_ENTERPRISE = "2";

	private TextView navTitle = null;
	private TextView tvLogoName = null;
	private ImageView ivLogo = null;
	private IconTextArrowLayout italName = null;
	private IconTextArrowLayout italBelreNix = null;
	private IconTextArrowLayout italPhone = null;
	private IconTextArrowLayout italTel = null;
	private IconTextArrowLayout italWeiXin = null;
	private IconTextArrowLayout italZhifubao = null;

	private IconTextArrowLayout italIdentifyCode = null;
	private IconTextArrowLayout italDescription = null;
	private IconTextArrowLayout italAuthentication = null;
	private IconTextArrowLayout italSex = null;
	private IconTextArrowLayout italBirthday = null;
	private IconTextArrowLayout italJob = null;
	private IconTextArrowLayout italQQ = null;

	/**
	 * Shared state for the whole screen: edit results, the date picker and the select broadcast
	 * mutate it, and the refresh broadcast replaces it outright.
	 */
	private UserInfo mUserInfoDetail = null; // 基本的用户资料结构
	private ImageLoader mImageLoader = null; // 图片加载器
	private UploadUtil mUploadUtil = null;
	 
	/**
	 * Row labels by fixed index: 0 avatar, 1 name, 2 account number, 3 phone, 4 telephone, 5 to 7
	 * further contact and ID fields, 8 description, 9 authentication, 10 sex, 11 birthday, 12 job,
	 * 13 last contact field. Click handlers reuse these entries as editor titles.
	 */
	private String[] moreContentList = null;

	/**
	 * Filled by initSexList; entries hold string ids, but the name, not the id, is what is stored
	 * and uploaded.
	 */
	private ArrayList<BaseEntity> mSexList = null; // 性别列表
	/**
	 * Stays null when the profile's sex matches no list name; the selector is then opened with no
	 * preset choice.
	 */
	private BaseEntity mSelectSex = null; // 已经选择的性别

	private ArrayList<BaseEntity> mJobList = null; // 职业列表
	/**
	 * Found by exact name match in initData, like mSelectSex, and replaced by the select
	 * broadcast.
	 */
	private BaseEntity mSelectJob = null; // 已经选择的职业

	@Override
	protected void initView() {
		setContentView(R.layout.activity_user_info);
		// Registered before initData runs, so select, refresh and close broadcasts reach this
		// screen for as long as it exists.
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_after_get_user_info_for_refresh");
		filter.addAction("intent_filter_string_after_select_info");
		filter.addAction("intent_filter_string_after_close_user_info");
		// From API 33 a runtime receiver must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}

		TextView navBack = (TextView) findViewById(R.id.nav_img_back);
		((RelativeLayout) findViewById(R.id.rl_nav_img_back)).setOnClickListener(this);
		navBack.setOnClickListener(this);
		navTitle = (TextView) findViewById(R.id.nav_txt_title);

		tvLogoName = (TextView) findViewById(R.id.tv_logo_name);
		ivLogo = (ImageView) findViewById(R.id.iv_logo);
		italName = (IconTextArrowLayout) findViewById(R.id.ital_name);
		italBelreNix = (IconTextArrowLayout) findViewById(R.id.ital_belrenix_account);
		italPhone = (IconTextArrowLayout) findViewById(R.id.ital_phone);
		italTel = (IconTextArrowLayout) findViewById(R.id.ital_tel);
		italWeiXin = (IconTextArrowLayout) findViewById(R.id.ital_weixin);
		italZhifubao = (IconTextArrowLayout) findViewById(R.id.ital_zhifubao);
		italIdentifyCode = (IconTextArrowLayout) findViewById(R.id.ital_identify_code);
		italDescription = (IconTextArrowLayout) findViewById(R.id.ital_description);
		italAuthentication = (IconTextArrowLayout) findViewById(R.id.ital_authentication);
		italSex = (IconTextArrowLayout) findViewById(R.id.ital_sex);
		italBirthday = (IconTextArrowLayout) findViewById(R.id.ital_birthday);
		italJob = (IconTextArrowLayout) findViewById(R.id.ital_job);
		italQQ = (IconTextArrowLayout) findViewById(R.id.ital_qq);

		mImageLoader = new ImageLoader(this);
		// Bound to the avatar view; its dialog starts the camera or gallery flows whose results
		// arrive in onActivityResult.
		mUploadUtil = new UploadUtil(this, ivLogo);

	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mUserInfoDetail = (UserInfo) intent
					.getSerializableExtra("user_info_detail");
			// Without a profile extra, moreContentList stays null and every row keeps its layout
			// defaults.
			if (mUserInfoDetail == null) {
				return;
			}

			if (USER_TYPE_PERSONAL.equals(mUserInfoDetail.getType())) {
				navTitle.setText("个人信息");
				moreContentList = new String[] { "头像", "名字", "春笋号", "手机号",
						"电话", "微信", "支付宝", "身份证号", "个性签名", "", "性别", "生日", "职业", "QQ" };
			} else if (USER_TYPE_ENTERPRISE.equals(mUserInfoDetail.getType())) {
				navTitle.setText("企业信息");
				// Enterprise profiles have empty labels at indexes 7, 10, 11 and 12, which hide
				// the ID, sex, birthday and job rows.
				moreContentList = new String[] { "企业形象", "名称", "春笋号", "手机号",
						"电话", "微信", "支付宝", "", "企业介绍", "认证", "", "", "", "QQ" };
			}
		}

		// Null here means the intent or profile was missing or the type was neither "1" nor "2".
		if (moreContentList != null) {
			initSexList(); // 初始化性别列表
			initJobList(); // 初始化职业列表

			tvLogoName.setText(moreContentList[0]);

			View italLogoInfo = findViewById(R.id.ital_logo_info);
			italLogoInfo.setOnClickListener(this);
			ivLogo.setOnClickListener(this);
			// The default head drawable is shown when the image URL cannot be displayed.
			mImageLoader.DisplayImage(mUserInfoDetail.getImgUrl(), ivLogo,
					R.drawable.img_default_head);

			if (USER_TYPE_PERSONAL.equals(mUserInfoDetail.getType())) { // 个人用户
				// The fourth argument is true for personal and false for enterprise names,
				// matching onClick, where only personal names open the editor.
				italName.setContent(0, moreContentList[1], null, true, false);
			} else if (USER_TYPE_ENTERPRISE
					.equals(mUserInfoDetail.getType())) { // 企业用户
				italName.setContent(0, moreContentList[1], null, false, false);
			}

			italName.setOnClickListener(this);
			italName.setRightText(mUserInfoDetail.getName());

			italBelreNix.setContent(0, moreContentList[2], null, true, false);
			italBelreNix.setOnClickListener(this);
			italBelreNix.setRightText(mUserInfoDetail.getBelreNixNum());

			// onClick has no branch for the phone row, so tapping it does nothing.
			italPhone.setContent(0, moreContentList[3], null, false, false);
			italPhone.setOnClickListener(this);
			italPhone.setRightText(mUserInfoDetail.getPhone());

			italTel.setContent(0, moreContentList[4], null, true, false);
			italTel.setOnClickListener(this);
			italTel.setRightText(mUserInfoDetail.getTel());

			italWeiXin.setContent(0, moreContentList[5], null, true, false);
			italWeiXin.setOnClickListener(this);
			italWeiXin.setRightText(mUserInfoDetail.getWeiXin());

			italZhifubao.setContent(0, moreContentList[6], null, true, false);
			italZhifubao.setOnClickListener(this);
			italZhifubao.setRightText(mUserInfoDetail.getZhiFubao());

			// Index 7 is empty only for enterprise profiles, which hides the ID row.
			if (moreContentList[7].equals("")) {
				italIdentifyCode.setVisibility(View.GONE);
			} else {
				italIdentifyCode
						.setContent(0, moreContentList[7], null, true, false);
				italIdentifyCode.setOnClickListener(this);
				italIdentifyCode.setVisibility(View.VISIBLE);
				italIdentifyCode.setRightText(mUserInfoDetail.getIdentifyNum());
			}

			italDescription
					.setContent(0, moreContentList[8], null, true, false);
			italDescription.setOnClickListener(this);
			italDescription.setRightText(mUserInfoDetail.getDescription());

			// Index 9 is empty for personal profiles, so only enterprise profiles show
			// authentication status.
			if (moreContentList[9].equals("")) {
				italAuthentication.setVisibility(View.GONE);
			} else {
				italAuthentication.setContent(0, moreContentList[9], null,
						true, false);
				italAuthentication.setOnClickListener(this);
				italAuthentication.setVisibility(View.VISIBLE);
				String certification = mUserInfoDetail.getCertification();
				// Certification codes map to text: "0" not certified, "1" under review, "2"
				// certified, "3" rejected; any other value shows as not certified.
				if (certification.equals("0")) {
					italAuthentication.setRightText("未认证");
				} else if (certification.equals("1")) {
					italAuthentication.setRightText("审核中");
				} else if (certification.equals("2")) {
					italAuthentication.setRightText("已认证");
				} else if (certification.equals("3")) {
					italAuthentication.setRightText("认证驳回");
				} else {
					italAuthentication.setRightText("未认证");
				}
			}

			if (!moreContentList[10].equals("")) {
				italSex.setContent(0, moreContentList[10], null, true, false);
				italSex.setOnClickListener(this);
				italSex.setVisibility(View.VISIBLE);
				italSex.setRightText(mUserInfoDetail.getSex());

				// Matches by display name, e.g. a profile sex of "女" selects the entity with id
				// "2".
				for (BaseEntity itemSex : mSexList) { // 根据性别名称进行id查找
					if (mUserInfoDetail.getSex().equals(itemSex.getName())) {
						mSelectSex = itemSex; // 默认值
						break;
					}
				}
			} else {
				italSex.setVisibility(View.GONE);
			}

			if (moreContentList[11].equals("")) {
				italBirthday.setVisibility(View.GONE);
			} else {
				italBirthday
						.setContent(0, moreContentList[11], null, true, false);
				italBirthday.setOnClickListener(this);
				italBirthday.setVisibility(View.VISIBLE);

				// When the stored birthday is empty, the row keeps no right-hand text; otherwise
				// the string is parsed with Date(String) and shown as yyyy年MM月dd日.
				if (!StringUtil.isStringEmpty(mUserInfoDetail.getBirthday())) {
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy年MM月dd日", Locale.getDefault());
					Date curDate = new Date(mUserInfoDetail.getBirthday());
					String birthday = formatter.format(curDate);

					italBirthday.setRightText(birthday);
				}
			}

			if (!moreContentList[12].equals("")) {
				italJob.setContent(0, moreContentList[12], null, true, false);
				italJob.setOnClickListener(this);
				italJob.setVisibility(View.VISIBLE);
				italJob.setRightText(mUserInfoDetail.getJob());

				// Same name lookup as for sex, e.g. a job of "学生" selects id "13".
				for (BaseEntity itemJob : mJobList) { // 根据职业名称进行id查找
					if (mUserInfoDetail.getJob().equals(itemJob.getName())) {
						mSelectJob = itemJob; // 默认值
						break;
					}
				}

			} else {
				italJob.setVisibility(View.GONE);
			}
			
			if (moreContentList[13].equals("")) {
				italQQ.setVisibility(View.GONE);
			} else {
				italQQ.setContent(0, moreContentList[13], null, true, false);
				italQQ.setOnClickListener(this);
				italQQ.setVisibility(View.VISIBLE);
				italQQ.setRightText(mUserInfoDetail.getQQ());
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_nav_img_back:
		// The back button and its surrounding layout both close the screen.
		case R.id.nav_img_back: // 返回
			back();
			break;

		case R.id.ital_logo_info: // 更改头像
			View mainView = findViewById(R.id.edit_main);
			// The upload dialog is anchored to the screen's root edit_main view.
			mUploadUtil.showDialog(mainView, null, true);
			break;

		case R.id.iv_logo: // 查看大图
			Intent intentShowBig = new Intent(this,
					ShowBigImageActivity.class);

			if (mUserInfoDetail != null) {
				intentShowBig
						.putExtra("img_url_array", new String[] { mUserInfoDetail.getImgUrl() });
			}
			intentShowBig.putExtra("default_res_id", R.drawable.img_default_capture);
			startActivity(intentShowBig);
			break;

		case R.id.ital_belrenix_account: // 春笋号
			startEditInfoActivity(moreContentList[2],
					mUserInfoDetail.getBelreNixNum(), 1, Constants.REQUEST_CODE_BELRENIX);
			break;

		case R.id.ital_name: // 名字
			// Any type other than enterprise stays editable.
			boolean isEditEnable = true;
			if (USER_TYPE_PERSONAL.equals(mUserInfoDetail.getType())) { // 个人用户
				isEditEnable = true;
			} else if (USER_TYPE_ENTERPRISE
					.equals(mUserInfoDetail.getType())) { // 企业用户
				isEditEnable = false;
			}
			if (isEditEnable) {
				startEditInfoActivity(moreContentList[1],
						mUserInfoDetail.getName(), 1, Constants.REQUEST_CODE_NAME);
			}
			break;

		case R.id.ital_sex: // 性别
			// Started without a result; the choice returns through the
			// "intent_filter_string_after_select_info" broadcast, whose title "性别" tells mReceiver
			// which field it is.
			Intent intentSexSelect = new Intent(this,
					SelectInfoActivity.class);
			intentSexSelect.putExtra("select_info_title", "性别");
			if (mSelectSex != null) {
				intentSexSelect.putExtra("select_info_intent_data", mSelectSex);
			}
			
			intentSexSelect.putExtra("select_info_content_list", mSexList);
			startActivity(intentSexSelect);
			break;

		case R.id.ital_birthday: // 生日
			// The picker opens on today's date, not on the stored birthday.
			Calendar calendar = Calendar.getInstance();
			new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int month, int day) {
							// DatePicker months run 0 to 11, e.g. August arrives as 7 and becomes
							// 8, then "08".
							month += 1; // 月是从0开始计数的

							String strMonth = "";
							if (month < 10) { // 月
								strMonth = "0" + month;
							} else {
								strMonth = "" + month;
							}

							String dayStr = "";
							// Zero-pads the day, e.g. 5 becomes "05", so the shown date reads
							// 2012年08月05日 and the server string "2012/08/05".
							if (day < 10) {
								dayStr = "0" + day;
							} else {
								dayStr = "" + day;
							}

							// 如：2012年08月08日
							String date = new StringBuilder().append(year).append("年").append(strMonth).append("月").append(dayStr).append("日").toString();
													
							// The model and row are updated before the upload is confirmed;
							// refresh only closes the loading dialog with the server message.
							mUserInfoDetail.setBirthday(date);
							italBirthday.setRightText(date);
							
							mDialog.startLoad();
							runLoadThread(MESSAGE_ID_USER_EDIT_INFO_BIRTHDAY, new StringBuilder().append(year).append("/").append(strMonth).append("/").append(dayStr).toString());
												
						}
					}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH)).show();
			break;

		case R.id.ital_job: // 职业
			Intent intentJobSelect = new Intent(this,
					SelectInfoActivity.class);
			// The title "职业" must match the string mReceiver tests to route the choice to the job
			// field.
			intentJobSelect.putExtra("select_info_title", "职业");
			if (mSelectJob != null) {
				intentJobSelect.putExtra("select_info_intent_data", mSelectJob);
			}
			
			intentJobSelect.putExtra("select_info_content_list", mJobList);
			startActivity(intentJobSelect);
			break;

		case R.id.ital_tel: // 电话
			startEditInfoActivity(moreContentList[4], mUserInfoDetail.getTel(),
					1, Constants.REQUEST_CODE_TEL);
			break;

		case R.id.ital_weixin: // 微信
			startEditInfoActivity(moreContentList[5],
					mUserInfoDetail.getWeiXin(), 1, Constants.REQUEST_CODE_WEIXIN);
			break;
		
		case R.id.ital_qq: // QQ
			startEditInfoActivity(moreContentList[13],
					mUserInfoDetail.getQQ(), 1, Constants.REQUEST_CODE_QQ);
			break;

		case R.id.ital_zhifubao: // 支付宝
			startEditInfoActivity(moreContentList[6],
					mUserInfoDetail.getZhiFubao(), 1, Constants.REQUEST_CODE_ZHIFUBAO);
			break;

		case R.id.ital_identify_code: // 身份证号
			// The literal 4007 is used both here and as the matching case in onActivityResult, so
			// the two must change together.
			startEditInfoActivity(moreContentList[7],
					mUserInfoDetail.getIdentifyNum(), 1, 4007);
			break;

		case R.id.ital_description: // 个性签名/企业介绍
			// The description editor gets 6 lines; the other text fields get 1.
			startEditInfoActivity(moreContentList[8],
					mUserInfoDetail.getDescription(), 6, Constants.REQUEST_CODE_DESCRIPTION);
			break;

		case R.id.ital_authentication: // 认证
			Intent intent1 = new Intent(v.getContext(),
					AuthenticationActivity.class);
			intent1.putExtra("user_detail_info", mUserInfoDetail);
			// onActivityResult has no branch for this code; the status row is updated by the
			// refresh broadcast handled in mReceiver.
			startActivityForResult(intent1, Constants.REQUEST_CODE_AUTHENTICATION);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, leaving model and rows unchanged.
		if (resultCode == RESULT_OK) {
			// Starts empty in case no intent comes back, though getStringExtra can still return
			// null if the editor omits the extra.
			String content = "";
			if (data != null) {
				content = data.getStringExtra("edit_result_text_content");
			}

			switch (requestCode) {
			case Constants.REQUEST_CODE_IMAGE_CAPTURE: // 打开系统相机返回的信息
				// The capture is read back from the fixed file faceImage.jpg at the external
				// storage root; without an SD card it is dropped.
				if (SDCardUtil.hasSDcard()) {
					File tempFile = new File(
							Environment.getExternalStorageDirectory(),
							"faceImage.jpg");
					getImg(Uri.fromFile(tempFile));
				}

				break;
			case Constants.REQUEST_CODE_GET_LOCAL_IMAGE: // 打开相册返回的信息
				// The gallery result's URI may be a file or a content URI; getImg handles both.
				getImg(data.getData());
				break;
			case Constants.REQUEST_CODE_RESULT_IMAGE: // 获取裁剪后的图片
				if (data != null) {
					// UploadUtil takes the cropped image from the intent, and the photo's Base64
					// form it keeps is then uploaded under the avatar message id.
					mUploadUtil.getImageToView(data);

					mDialog.startLoad();
					runLoadThread(MESSAGE_ID_USER_EDIT_INFO_IMG_URL, mUploadUtil.getPhotoBase64());

					
				}

				break;

			case Constants.REQUEST_CODE_NAME: // 名字
				// Text results are only stored locally here; unlike sex, job, birthday and avatar,
				// none is uploaded from this screen.
				mUserInfoDetail.setName(content);
				italName.setRightText(content);
				break;

			case Constants.REQUEST_CODE_BELRENIX: // 春笋号
				mUserInfoDetail.setBelreNixNum(content);
				italBelreNix.setRightText(content);
				break;
			case Constants.REQUEST_CODE_PHONE: // 手机号
				mUserInfoDetail.setPhone(content);
				italPhone.setRightText(content);
				break;

			case Constants.REQUEST_CODE_TEL: // 电话
				mUserInfoDetail.setTel(content);
				italTel.setRightText(content);
				break;

			case Constants.REQUEST_CODE_WEIXIN: // 微信
				mUserInfoDetail.setWeiXin(content);
				italWeiXin.setRightText(content);
				break;

			case Constants.REQUEST_CODE_ZHIFUBAO: // 支付宝
				mUserInfoDetail.setZhiFubao(content);
				italZhifubao.setRightText(content);
				break;

			case 4007: // 身份证号
				mUserInfoDetail.setIdentifyNum(content);
				italIdentifyCode.setRightText(content);
				break;

			case Constants.REQUEST_CODE_DESCRIPTION: // 个人个性签名／企业介绍
				mUserInfoDetail.setDescription(content);
				italDescription.setRightText(content);
				break;
			
			case Constants.REQUEST_CODE_QQ: // QQ
				mUserInfoDetail.setQQ(content);
				italQQ.setRightText(content);
				break;
				
			case Constants.REQUEST_CODE_IMAGE_CUT: // 裁剪
				// Result of ClipActivity, started from toImageCutActivity after a camera or
				// gallery pick.
				showCutImage(data);

				break;
			}
		}
	}
	
	private void showCutImage(Intent data) {
		if (data != null) {
			// ClipActivity returns the clipped image as bytes under "message_extra2"; they are
			// decoded, shown, then uploaded as Base64.
			byte[] imageBytes = data
					.getByteArrayExtra("message_extra2");
			Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0,
					imageBytes.length);
			
			ivLogo.setImageBitmap(bitmap);
			
			String base64 = Base64Util.bitmapToBase64(bitmap);
			runLoadThread(MESSAGE_ID_USER_EDIT_INFO_IMG_URL, base64);
		}
	}

	// 项目标题，项目内容，项目行数，请求码
	private void startEditInfoActivity(String edit_info_title,
			String edit_info_content, int lines, int requestCode) {
		// The request code goes both into the extras and to startActivityForResult;
		// EditInfoActivity replies with "edit_result_text_content", which onActivityResult routes
		// by this code.
		Intent intent = new Intent(this, EditInfoActivity.class);
		intent.putExtra("edit_info_title", edit_info_title);
		intent.putExtra("edit_info_content", edit_info_content);
		intent.putExtra("edit_info_lines", lines);
		intent.putExtra("edit_info_requestCode", requestCode);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 性别列表
	 */
	private void initSexList() {
		// Ids "1" and "2"; the names must equal the sex strings stored in profiles for initData's
		// lookup to find a match.
		mSexList = new ArrayList<BaseEntity>();
		BaseEntity item = null;

		item = new BaseEntity();
		item.setId("1");
		item.setName("男");
		mSexList.add(item);

		item = new BaseEntity();
		item.setId("2");
		item.setName("女");
		mSexList.add(item);
	}

	/**
	 * 职业列表
	 */
	private void initJobList() {
		// Fourteen entries with ids "1" to "14"; only the name reaches the server when one is
		// chosen.
		mJobList = new ArrayList<BaseEntity>();
		BaseEntity item = null;

		item = new BaseEntity();
		item.setId("1");
		item.setName("计算机/互联网/通信");
		mJobList.add(item);

		item = new BaseEntity();
		item.setId("2");
		item.setName("生产/工艺/制造");
		mJobList.add(item);

		item = new BaseEntity();
		item.setId("3");
		item.setName("医疗/护理/制药");
		mJobList.add(item);

		item = new BaseEntity();
		item.setId("4");
		item.setName("金融/银行/投资/保险");
		mJobList.add(item);

		item = new BaseEntity();
		item.setId("5");
		item.setName("商业/服务业/个体经营");
		mJobList.add(item);

		item = new BaseEntity();
		item.setId("6");
		item.setName("文化/广告/传媒");
		mJobList.add(item);

		item = new BaseEntity();
		item.setId("7");
		item.setName("娱乐/艺术/表演");
		mJobList.add(item);

		item = new BaseEntity();
		item.setId("8");
		item.setName("律师/法务");
		mJobList.add(item);

		item = new BaseEntity();
		item.setId("9");
		item.setName("教育/培训");
		mJobList.add(item);

		item = new BaseEntity();
		item.setId("10");
		item.setName("公务员/行政/事业单位");
		mJobList.add(item);

		item = new BaseEntity();
		item.setId("11");
		item.setName("模特");
		mJobList.add(item);

		item = new BaseEntity();
		item.setId("12");
		item.setName("空姐");
		mJobList.add(item);

		item = new BaseEntity();
		item.setId("13");
		item.setName("学生");
		mJobList.add(item);
		
		item = new BaseEntity();
		item.setId("14");
		item.setName("其他职业");
		mJobList.add(item);
	}

	/**
	 * Each id must be distinct: the value passed to runLoadThread selects both the loadData branch
	 * and the refresh branch.
	 */
	private static final int MESSAGE_ID_USER_EDIT_INFO_IMG_URL = 1005;
	private static final int MESSAGE_ID_USER_EDIT_INFO_SEX = 1024;
	private static final int MESSAGE_ID_USER_EDIT_INFO_BIRTHDAY = 1025;
	private static final int MESSAGE_ID_USER_EDIT_INFO_JOB = 1026;

	@Override
	protected Object loadData(int messageId, Object params) {
		// This empty Msg is returned only for unknown ids; each known branch replaces it with the
		// UserManager result, which may be null.
		Msg result = new Msg();
		// The token is read from preferences on every call and sent with each field edit.
		String token = new Preferences(this).getToken();
		
		switch (messageId) {
		case MESSAGE_ID_USER_EDIT_INFO_IMG_URL: // 修改用户头像
			String content = (String) params;
			// Field keys sent to the server are "img_url", "sex", "birthday" and "job".
			result = UserManager.user_edit_info(token, "img_url", content);

			if (result != null) {
				if (result.isSuccess()) {
					if (result.getData() != null) {
						// The server returns a relative path that is prefixed with
						// Constants.NEW_IMG_URL, e.g. data "a.jpg" becomes NEW_IMG_URL followed by
						// "a.jpg".
						mUserInfoDetail.setImgUrl(new StringBuilder().append(Constants.NEW_IMG_URL).append((String)result.getData()).toString());
					}
					
					//更新数据
					Intent intent = new Intent(
							"intent_filter_string_after_edit_user_info");
					// Sent only on success, so other screens listening for this action can reload
					// the profile.
					sendBroadcast(intent);
				}
			}
			
			break;

		case MESSAGE_ID_USER_EDIT_INFO_SEX: // 修改性别
			String sex = (String) params;
			result = UserManager.user_edit_info(token, "sex", sex);
			
			if (result != null) {
				if (result.isSuccess()) {
					//更新数据
					Intent intent = new Intent(
							"intent_filter_string_after_edit_user_info");
					sendBroadcast(intent);
				}
			}
			break;

		case MESSAGE_ID_USER_EDIT_INFO_BIRTHDAY: // 修改生日
			String birthday = (String) params;
			result = UserManager.user_edit_info(token, "birthday", birthday);
			
			if (result != null) {
				if (result.isSuccess()) {
					//更新数据
					Intent intent = new Intent(
							"intent_filter_string_after_edit_user_info");
					sendBroadcast(intent);
				}
			}
			break;
		case MESSAGE_ID_USER_EDIT_INFO_JOB: // 修改职业
			String job = (String) params;
			result = UserManager.user_edit_info(token, "job", job);
			
			if (result != null) {
				if (result.isSuccess()) {
					//更新数据
					Intent intent = new Intent(
							"intent_filter_string_after_edit_user_info");
					sendBroadcast(intent);
				}
			}
			break;
			
		default:
			break;
		}
		return result;
	}

	@Override
	public void refresh(int messageId, Object params) {
		// Expects the Msg returned by loadData; its message text is what the loading dialog shows
		// as it closes.
		Msg msg = (Msg) params;
	
		switch (messageId) {

			case MESSAGE_ID_USER_EDIT_INFO_IMG_URL: 
			case MESSAGE_ID_USER_EDIT_INFO_SEX: 
			case MESSAGE_ID_USER_EDIT_INFO_BIRTHDAY:
			case MESSAGE_ID_USER_EDIT_INFO_JOB:		
				// The same ending applies to all four upload ids, whatever the outcome.
				mDialog.endLoad(msg.getMsg(), null);
				break;
				
			default:
				break;
		}
	}

	// 广播接收者
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals("intent_filter_string_after_get_user_info_for_refresh")) {
				if (intent != null) {
					// Replaces the whole profile object, but only the authentication row is
					// redrawn from it.
					mUserInfoDetail = (UserInfo) intent
							.getSerializableExtra("user_detail_info");
					if (mUserInfoDetail != null) {
						String certification = mUserInfoDetail
								.getCertification();
						if (certification.equals("0")) {
							italAuthentication.setRightText("未认证");
						} else if (certification.equals("1")) {
							italAuthentication.setRightText("审核中");
						} else if (certification.equals("2")) {
							italAuthentication.setRightText("已认证");
						} else if (certification.equals("3")) {
							italAuthentication.setRightText("认证驳回");
						} else {
							italAuthentication.setRightText("未认证");
						}
					}
				}
			} else if (action
					.equals("intent_filter_string_after_select_info")) { // 选择信息
				// The title string distinguishes sex from job and must equal the
				// "select_info_title" sent in onClick.
				String title = intent.getStringExtra("select_info_title");
				 
				BaseEntity entity = (BaseEntity)intent
								.getSerializableExtra("select_info_intent_data");
								
				if(title.equals("性别")) {
					mSelectSex = entity;
					
					// A null entity clears the selection and sends nothing.
					if(mSelectSex != null) {
						// 修改性别
						mUserInfoDetail.setSex(mSelectSex.getName());
						italSex.setRightText(mSelectSex.getName());

						mDialog.startLoad();
						runLoadThread(MESSAGE_ID_USER_EDIT_INFO_SEX, mSelectSex.getName());
					}
					
				} else if(title.equals("职业")) {
					mSelectJob = entity;
					
					if(mSelectJob != null) {
						// 修改职业
						mUserInfoDetail.setJob(mSelectJob.getName());
						italJob.setRightText(mSelectJob.getName());

						mDialog.startLoad();
						runLoadThread(MESSAGE_ID_USER_EDIT_INFO_JOB, mSelectJob.getName());
					}
				}
			} else if(action
					.equals("intent_filter_string_after_close_user_info")) { //关闭用户资料界面
				// Lets another screen close this one by broadcast.
				UserInfoActivity.this.back();
			}
		}
	};

	@Override
	protected void onDestroy() {
		if (mReceiver != null) {
			// Pairs with the registration in initView so the receiver does not outlive the
			// activity.
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	private void getImg(Uri fileUri) {
		String imgPath;
		// File URIs give their path directly; other URIs are resolved through the content
		// resolver's "_data" column on the first row.
		if (fileUri.toString().startsWith("file")) {
			imgPath = fileUri.getPath();
		} else {
			Uri uri = fileUri;
			String[] proj = { "_data" };
			Cursor imageCursor = getContentResolver().query(uri, proj, null, null, null);
			int columnIndex = imageCursor
					.getColumnIndexOrThrow("_data");
			imageCursor.moveToFirst();
			imgPath = imageCursor.getString(columnIndex);
			imageCursor.close();
		}

		toImageCutActivity(imgPath);
	}

	private void toImageCutActivity(String path) {
		Intent intent = new Intent(this, ClipActivity.class);
		// ClipActivity receives the image path under "message_extra" and answers with
		// REQUEST_CODE_IMAGE_CUT, handled by showCutImage.
		intent.putExtra("message_extra", path);
		startActivityForResult(intent, Constants.REQUEST_CODE_IMAGE_CUT);
	}
}
