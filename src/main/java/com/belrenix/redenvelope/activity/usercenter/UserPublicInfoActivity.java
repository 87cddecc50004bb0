/*
 * Shows another user's profile with each field masked by that user's privacy flags, and lets the
 * viewer send that user a reward payment. Each step is keyed by a message id: runLoadThread(id)
 * leads to loadData, which builds a Msg, and refresh then applies that Msg to the views. The
 * profile arrives on id 1000, either copied from a record passed in the launching Intent or
 * fetched from the server by user id. The reward flow is a chain: the reward button checks and
 * normalizes the amount and requests the balance (10302). That result opens a confirm dialog, and
 * its confirm button either runs the transfer (MESSAGE_ID_TRANS) or opens recharge. State such as
 * mUserId, mHbId, amount and mIsTrans carries values between these steps.
 */
package com.belrenix.redenvelope.activity.usercenter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.main.ShowBigImageActivity;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.dialog.TextButtonDialog;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.entity.RedDetail;
import com.belrenix.redenvelope.entity.UserInfo;
import com.belrenix.redenvelope.loadimage.ImageLoader;
import com.belrenix.redenvelope.manager.UserManager;
import com.belrenix.redenvelope.preference.Preferences;
import com.belrenix.redenvelope.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户公开信息页，按保密设置显示用户资料，并可向该用户打赏
 */
public class UserPublicInfoActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Id of the user on this page, set while loading id 1000; used as the transfer target and
	 * compared with the logged-in user's id to hide rewards to oneself.
	 */
	private String mUserId;
	/**
	 * Set in refresh for id 1000; its name and invitation code are read later to build the confirm
	 * dialog text.
	 */
	private UserInfo mUserPublicInfo;

	private ImageView iv_head_logo;
	private TextView tv_name;
	private TextView tv_send_red_total_money;
	private TextView tv_mobile;
	private TextView tv_weixin;
	private TextView tv_tel;
	private TextView tv_descripe;
	private TextView tv_invitecode;

	private TextView tv_sex;
	private TextView tv_age;
	private TextView tv_job;
	private TextView tv_qq;

	private LinearLayout ll_mobile_container;
	private LinearLayout ll_tel_container;

	private LinearLayout ll_sex_container;
	private LinearLayout ll_age_container;
	private LinearLayout ll_job_container;
	private LinearLayout ll_qq_container;

	// 奖励及充值功能区的：
	private LinearLayout ll_reward;
	private EditText et_amount;
	private EditText et_content;
	private Button btn_reward;

	/**
	 * Normalized reward amount, written by the reward click; read both by the balance comparison
	 * (10302) and by the transfer request.
	 */
	private String amount;
	/**
	 * Derived from the profile's can_trans flag and gates the reward button; it stays false until
	 * the profile has loaded.
	 */
	private boolean isTrans;

	private TextButtonDialog mTextButtonDialog;

	/**
	 * Chosen when the balance result arrives: true when the balance covers amount, so confirm runs
	 * the transfer, false so confirm opens recharge.
	 */
	private boolean mIsTrans;
	/**
	 * The value "0" selects the region-based transfer call; any other value sends empty region
	 * strings.
	 */
	private String mHbId;
	/**
	 * Only read when mHbId is "0": "0" sends a nationwide region, "1" sends the current location.
	 */
	private String mCurrentCheckedType;

	@Override
	public void initView() {
		setContentView(R.layout.activity_user_public_info);

		TextView nav_img_back = (TextView) this.findViewById(R.id.nav_img_back);
		nav_img_back.setOnClickListener(this);
		RelativeLayout rl_nav_img_back = (RelativeLayout) this
				.findViewById(R.id.rl_nav_img_back);
		rl_nav_img_back.setOnClickListener(this);

		TextView nav_txt_title = (TextView) this
				.findViewById(R.id.nav_txt_title);
		nav_txt_title.setText("用户信息");

		iv_head_logo = (ImageView) findViewById(R.id.iv_head_logo);
		iv_head_logo.setOnClickListener(this);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_send_red_total_money = (TextView) findViewById(R.id.tv_send_red_total_money);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_weixin = (TextView) findViewById(R.id.tv_weixin);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_descripe = (TextView) findViewById(R.id.tv_descripe);
		tv_invitecode = (TextView) findViewById(R.id.tv_invitecode);

		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_job = (TextView) findViewById(R.id.tv_job);
		tv_qq = (TextView) findViewById(R.id.tv_qq);

		// 打电话
		ll_mobile_container = (LinearLayout) findViewById(R.id.ll_mobile_container);
		ll_tel_container = (LinearLayout) findViewById(R.id.ll_tel_container);

		ll_sex_container = (LinearLayout) findViewById(R.id.ll_sex_container);
		ll_age_container = (LinearLayout) findViewById(R.id.ll_age_container);
		ll_job_container = (LinearLayout) findViewById(R.id.ll_job_container);
		ll_qq_container = (LinearLayout) findViewById(R.id.ll_qq_container);

		// 打赏、充值功能：
		ll_reward = (LinearLayout) findViewById(R.id.ll_reward);
		et_amount = (EditText) findViewById(R.id.et_amount);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_reward = (Button) findViewById(R.id.btn_reward);

		// btn_confirm_ok and btn_confirm_cancel are not wired here; they belong to the
		// TextButtonDialog, which is given this activity when it is built.
		ll_mobile_container.setOnClickListener(this);
		ll_tel_container.setOnClickListener(this);
		btn_reward.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// The Intent is parsed inside loadData for this id, so all profile setup starts from this
		// single call.
		runLoadThread(1000, null);
	}

	@Override
	protected Object loadData(int msg_id, Object data) {
		Msg msg_data = new Msg();
		switch (msg_id) {
		case 1000:
			Intent intent = this.getIntent();
			if (intent != null) {
				// There are two launch forms. A full RedDetail record is copied with no network
				// call; otherwise the user id, hb_id and type extras are read and the profile is
				// fetched with the stored token.
				RedDetail redDetail = (RedDetail) intent
						.getSerializableExtra("red_envelope_detail_info");

				if (redDetail == null) {
					mUserId = intent.getStringExtra("user_info_id");
					mHbId = intent.getStringExtra("hb_id");
					mCurrentCheckedType = intent.getStringExtra("mCurrentCheckedType");
					// With an empty user id, msg_data stays a fresh Msg with null data, so refresh
					// fills nothing.
					if (!StringUtil.isStringEmpty(mUserId)) {
						msg_data = UserManager.user_get_info_by_user_id(
								new Preferences(this).getToken(), mUserId);
					}
				} else {
					// The secret JSON is copied along with the fields, so setSecretInfo masks this
					// path the same way as the server path.
					UserInfo userInfo = new UserInfo();
					mUserId = redDetail.getUserId();
					mHbId = redDetail.getId();
					userInfo.setSecretJson(redDetail.getSecretJson());
					userInfo.setName(redDetail.getName());
					userInfo.setPhone(redDetail.getPhone());
					userInfo.setWeiXin(redDetail.getWeiXin());
					userInfo.setTel(redDetail.getTel());
					userInfo.setTotalSendMoney(redDetail.getTotalSendMoney());
					userInfo.setSex(redDetail.getSex());
					userInfo.setAge(redDetail.getAge());
					userInfo.setJob(redDetail.getJob());
					userInfo.setQQ(redDetail.getQQ());
					userInfo.setDescription(redDetail.getDescription());
					userInfo.setImgUrl(redDetail.getImgUrl());
					userInfo.setType(redDetail.getType());

					userInfo.setCurrent_u_id(redDetail.getCurrent_u_id());
					userInfo.setCurrent_u_amount(redDetail
							.getCurrent_u_amount());
					userInfo.setCan_trans(redDetail.getCan_trans());

					userInfo.setInvitation_code(redDetail.getInvitation_code());
					userInfo.setEnable_reward(redDetail.isEnable_reward());

					msg_data.setData(userInfo);
				}
			}
			break;
		case Constants.MESSAGE_ID_TRANS:

			// The text of et_content is sent together with amount as the transfer's message.
			String amount_temp = et_content.getText().toString().trim();
			// Example: with mHbId "0" and type "0", both region arguments are "全国". With type "1",
			// the province and city come from MainApplication. Any other type sends no request and
			// returns the empty Msg.
			if ("0".equals(mHbId)) {
				if ("0".equals(mCurrentCheckedType)) {
					msg_data = UserManager.user_trans(new Preferences(this)
							.getToken(), mUserId, amount, amount_temp, mHbId,
							"全国", "全国");

				} else if ("1".equals(mCurrentCheckedType)) {
					msg_data = UserManager.user_trans(new Preferences(this)
							.getToken(), mUserId, amount, amount_temp, mHbId,
							MainApplication.instance.mCurrentLocProvince,
							MainApplication.instance.mCurrentLocCity);
				}

			} else {
				msg_data = UserManager.user_trans(new Preferences(this)
						.getToken(), mUserId, amount, amount_temp, mHbId, "",
						"");
			}

			break;
		case 10302:
			String token = new Preferences(this).getToken();
			// With no stored token, no balance request is made and the empty Msg is returned.
			if (!StringUtil.isStringEmpty(token)) {
				msg_data = UserManager.user_amount(token);
			}
			break;
		}
		return msg_data;
	}

	@Override
	public void refresh(int msg_id, Object data) {
		Msg msg_data = (Msg) data;
		switch (msg_id) {
		case 1000:
			if (msg_data.getData() != null) {
				mUserPublicInfo = (UserInfo) msg_data.getData();
				if (mUserPublicInfo != null) {
					setSecretInfo(mUserPublicInfo);

					// Only "False", in any letter case, disables rewards; any other value, e.g.
					// "True", enables them.
					isTrans = mUserPublicInfo.getCan_trans().equalsIgnoreCase(
							"False") ? false : true;

					// 打赏功能
					// 是否开通，且不是给自己打赏
					if (mUserPublicInfo.isEnable_reward()
							&& !MainApplication.instance.mUserInfo.getId()
									.equals(mUserId)) {
						// The reward area is only ever made visible here and never hidden, so
						// otherwise its layout default applies.
						ll_reward.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
		case Constants.MESSAGE_ID_TRANS:
			if (msg_data.isSuccess()) {
				// On success the server message ends the loading dialog, a broadcast asks
				// listening comment lists to reload, and the page closes.
				mDialog.endLoad(msg_data.getMsg(), null);
				Intent intent = new Intent(
						"intent_filter_string_refresh_comment_list");
				this.sendBroadcast(intent);

				back();
			} else {
				mDialog.onlyEndLoadAnimation();
				Toast.makeText(UserPublicInfoActivity.this, msg_data.getMsg(),
						Toast.LENGTH_SHORT).show();
			}

			break;
		case 10302:
			// This ends the animation that the reward click started, on both success and failure.
			mDialog.onlyEndLoadAnimation();
			if (msg_data.isSuccess()) {
				// The balance is the first element of the returned Object array, parsed through
				// toString.
				final Object[] mOjects = (Object[]) msg_data.getData();
				double userBalance = Double.parseDouble(mOjects[0].toString());

				mTextButtonDialog = new TextButtonDialog(this,
						R.style.progress_dialog, UserPublicInfoActivity.this);
				mTextButtonDialog.show();

				// 余额不足与余额充足两种状态分别显示：
				if (userBalance < Double.parseDouble(amount)) {
					mTextButtonDialog.setDialogContent(
							"您的余额不够支付奖励金额", 15);
					mTextButtonDialog.diyRechargeDialog(false);

					mIsTrans = false;
				} else {
					mTextButtonDialog.setDialogContent("您要奖励 “"
							+ mUserPublicInfo.getName() + "”（"
							+ mUserPublicInfo.getInvitation_code() + "） "
							+ amount + "元", 15);
					mTextButtonDialog.diyRechargeDialog(true);

					mIsTrans = true;
				}
			} else {
				Toast.makeText(UserPublicInfoActivity.this, msg_data.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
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
		case R.id.iv_head_logo:
			Intent intentShowBig = new Intent(this,
					ShowBigImageActivity.class);
			// The tag is only set when the profile had a non-empty image URL, so a missing tag
			// means no avatar and a toast is shown instead.
			if (arg0.getTag() != null && arg0.getTag() instanceof String) {
				intentShowBig.putExtra("img_url_array",
						new String[] { (String) arg0.getTag() });
				intentShowBig.putExtra("default_res_id", R.drawable.img_default_capture);
				startActivity(intentShowBig);
			} else {
				// head为空时
				Toast.makeText(this, "该用户没有设置头像", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_reward:
			// 下面判断金额是否合法：

			if (isTrans) {
				amount = et_amount.getText().toString().trim();

				// Normalization trace: ".5" becomes "0.5", and "12." becomes "12". For "3.14159"
				// the dot is at index 1 and 1+2 < 6, so the value is cut to "3.14"; "3.1" is kept
				// as is.
				if ("".equals(amount) || ".".equals(amount)) {
					Toast.makeText(UserPublicInfoActivity.this,
							"请输入正确的金额格式！", Toast.LENGTH_SHORT).show();
					return;
				}

				if (amount.startsWith(".")) {
					amount = "0" + amount;
				}

				// 检测末尾
				if (amount.endsWith(".")) {
					amount = amount.substring(0, amount.length() - 1);
				}

				// 检测小数点后保留两位
				if (amount.indexOf(".") != -1) {
					if (amount.indexOf(".") + 2 < amount.length() - 1) {
						amount = amount.substring(0, amount.indexOf(".") + 3);
					}
				}

				double mAmount = Double.parseDouble(amount);
				// Truncation happens before this check, so "0.001" becomes "0.00", parses to 0 and
				// is rejected.
				if (mAmount <= 0) {
					Toast.makeText(UserPublicInfoActivity.this,
							"请输入大于等于0.01的金额！", Toast.LENGTH_SHORT).show();
					return;
				}

				// 获取用户余额，对比是否可以成交：
				mDialog.startLoad();
				// The balance is fetched first; the transfer itself only runs after the user
				// confirms in the dialog.
				runLoadThread(10302, null);

			} else {
				Toast.makeText(this, "您在平台活跃度不够，无法激活该功能！",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_mobile_container:
			final String mainPhone = tv_mobile.getText().toString();
			// Dialing is skipped when the shown text is empty or the masked "保密" placeholder.
			// ACTION_CALL places the call directly, which Android allows only with the CALL_PHONE
			// permission.
			if (!StringUtil.isStringEmpty(mainPhone)
					&& !mainPhone.equals("保密")) {
				Intent intentDial = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + mainPhone));
				startActivity(intentDial);
			}
			break;
		case R.id.ll_tel_container:
			final String mainTel = tv_tel.getText().toString();
			if (!StringUtil.isStringEmpty(mainTel) && !mainTel.equals("保密")) {
				Intent intentDialTel = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + mainTel));
				startActivity(intentDialTel);
			}
			break;

		case R.id.btn_confirm_ok:// 确认打赏或去充值
			// 校正启动进度条：
			mDialog.startLoad();

			// Loading starts before the dialog closes; on the recharge path the animation is ended
			// right after RechargeActivity starts.
			mTextButtonDialog.dismiss();

			if (mIsTrans) {
				runLoadThread(Constants.MESSAGE_ID_TRANS, null);
			} else {
				Intent intent = new Intent(UserPublicInfoActivity.this,
						RechargeActivity.class);
				startActivity(intent);

				// 校正结束进度条：
				mDialog.onlyEndLoadAnimation();
			}
			break;
		case R.id.btn_confirm_cancel:// 取消
			// Cancel only dismisses the dialog; amount and mIsTrans stay as they are until the
			// next reward click.
			mTextButtonDialog.dismiss();
			break;
		}
	}

	/**
	 * 按保密设置填充用户的公开信息
	 * 
	 * @param user
	 */
	private void setSecretInfo(UserInfo user) {
		if (user != null) {
			// Visibility flags come from the secret JSON. An empty string shows everything, and
			// each key shows its field only when its value is "True" in any case. If a key is
			// absent, getString throws and the catch stops parsing, so later flags keep their
			// default of true.
			String secretInfo = user.getSecretJson();
			// 默认是可见的
			boolean isShowName = true;

			boolean isShowMobile = true;
			boolean isShowWeixin = true;
			boolean isShowTel = true;
			boolean isShowSendTotalMoney = true;

			boolean isShowSex = true;
			boolean isShowAge = true;
			boolean isShowJob = true;
			boolean isShowQQ = true;

			if (!secretInfo.equals("")) {
				JSONObject obj;
				try {
					obj = new JSONObject(secretInfo);
					if (obj.getString("nick_name")
							.equalsIgnoreCase("True")) {
						isShowName = true;
					} else {
						isShowName = false;
					}

					if (obj.getString("mobile").equalsIgnoreCase(
							"True")) {
						isShowMobile = true;
					} else {
						isShowMobile = false;
					}

					if (obj.getString("weixin").equalsIgnoreCase(
							"True")) {
						isShowWeixin = true;
					} else {
						isShowWeixin = false;
					}

					if (obj.getString("telphone").equalsIgnoreCase(
							"True")) {
						isShowTel = true;
					} else {
						isShowTel = false;
					}
					if (obj.getString("has_send_amount")
							.equalsIgnoreCase("True")) {
						isShowSendTotalMoney = true;
					} else {
						isShowSendTotalMoney = false;
					}
					if (obj.getString("sex").equalsIgnoreCase(
							"True")) {
						isShowSex = true;
					} else {
						isShowSex = false;
					}
					if (obj.getString("birthday").equalsIgnoreCase(
							"True")) {
						isShowAge = true;
					} else {
						isShowAge = false;
					}
					if (obj.getString("job").equalsIgnoreCase(
							"True")) {
						isShowJob = true;
					} else {
						isShowJob = false;
					}
					if (obj.getString("qq").equalsIgnoreCase(
							"True")) {
						isShowQQ = true;
					} else {
						isShowQQ = false;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Masked fields show "保密", the same text the dial handlers check before calling.
			if (isShowName) {
				tv_name.setText(user.getName());
			} else {
				tv_name.setText("保密");
			}
			if (isShowMobile) {
				tv_mobile.setText(user.getPhone());
			} else {
				tv_mobile.setText("保密");
			}
			if (isShowWeixin) {
				tv_weixin.setText(user.getWeiXin());
			} else {
				tv_weixin.setText("保密");
			}

			if (isShowTel) {
				tv_tel.setText(user.getTel());
			} else {
				tv_tel.setText("保密");
			}
			if (isShowSendTotalMoney) {
				tv_send_red_total_money.setText(user.getTotalSendMoney() + "元");
			} else {
				tv_send_red_total_money.setText("保密");
			}
			if (isShowSex) {
				tv_sex.setText(user.getSex());
			} else {
				tv_sex.setText("保密");
			}
			if (isShowAge) {
				tv_age.setText(user.getAge());
			} else {
				tv_age.setText("保密");
			}
			if (isShowJob) {
				tv_job.setText(user.getJob());
			} else {
				tv_job.setText("保密");
			}
			if (isShowQQ) {
				tv_qq.setText(user.getQQ());
			} else {
				tv_qq.setText("保密");
			}

			// The description and invitation code are shown whatever the privacy flags say.
			tv_descripe.setText(user.getDescription());
			tv_invitecode.setText(user.getInvitation_code());

			// The image URL is stored as the view's tag so the avatar click can open it at full
			// size.
			ImageLoader mImagelLoader = new ImageLoader(this);
			if (!StringUtil.isStringEmpty(user.getImgUrl())) {
				iv_head_logo.setTag(user.getImgUrl());
				mImagelLoader.DisplayImage(user.getImgUrl(), iv_head_logo,
						R.drawable.img_default_head);
			} else {
				iv_head_logo.setImageResource(R.drawable.img_default_head);
			}

			// Type "1" shows the sex, age and job rows and type "2" hides them; other types leave
			// the layout defaults, and the QQ row is never toggled here.
			if ("1".equals(user.getType())) {
				ll_sex_container.setVisibility(View.VISIBLE);
				ll_age_container.setVisibility(View.VISIBLE);
				ll_job_container.setVisibility(View.VISIBLE);
			} else if ("2".equals(user.getType())) {
				ll_sex_container.setVisibility(View.GONE);
				ll_age_container.setVisibility(View.GONE);
				ll_job_container.setVisibility(View.GONE);
			}
		}
	}

}
