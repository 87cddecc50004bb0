/*
 * Robolectric tests of the user-centre screens against the test server: profile editing and its
 * refusals, privacy switches seen from another user's public profile, rewards and their refusals,
 * company certification, invitation records and the settings entries. Each test registers fresh
 * users with their own mobile numbers through AppTest's register and login, seeds data with
 * UserManager calls, then drives activities by clicks. Screens started for a result are launched
 * by forResult from the recorded intent, and handBack feeds their result code and data back to the
 * caller. Dialog and toast texts are read through ShadowDialog and ShadowToast and polled with
 * waitUntil while server answers arrive.
 */
package com.belrenix.redenvelope.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrenix.redenvelope.AppTest;
import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.clip.ClipActivity;
import com.belrenix.redenvelope.activity.main.MainTabActivity;
import com.belrenix.redenvelope.activity.red.SelectInfoActivity;
import com.belrenix.redenvelope.activity.usercenter.*;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.entity.BalanceUserDetail;
import com.belrenix.redenvelope.entity.BaseEntity;
import com.belrenix.redenvelope.entity.UserInfo;
import com.belrenix.redenvelope.manager.UserManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Profile and privacy, public profile and reward, certification, invitations, settings. */
public class ProfileTest extends AppTest {

	/** Registers a user of this file's range (type "1" personal, "2" enterprise) and logs it in. */
	private static String newUser(String type, String mobile, String invite) {
		// Every user of this file gets password 123456; the returned token comes from the login
		// right after registering.
		register(type, mobile, "123456", invite);
		return login(mobile, "123456");
	}

	private static UserInfo info(String token) {
		return (UserInfo) UserManager.user_get_info(token).getData();
	}

	private static double balance(String token) {
		// The data of user_amount is an Object array whose third element holds the balance detail;
		// its amount string is parsed as a double, so balance checks use a tolerance.
		return Double.parseDouble(((BalanceUserDetail) ((Object[]) UserManager.user_amount(token).getData())[2]).getAmount());
	}

	private static MainTabActivity openMain() throws Exception {
		MainTabActivity main = launch(MainTabActivity.class, new Intent(Intent.ACTION_MAIN));
		// Waiting for MainApplication's mUserInfo means the user has loaded before the test clicks
		// on the screen.
		waitUntil(() -> MainApplication.instance.mUserInfo != null);
		return main;
	}

	private static UserInfoActivity openProfile(MainTabActivity main) {
		// next returns the UserInfoActivity that the click on the head area started.
		click(main, R.id.rl_head);
		return next(main, UserInfoActivity.class);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The value shown on the right of a profile row. */
	private static String row(Activity a, int id) {
		// The value is read from the row's child view custom_more_item_right_img.
		return ((TextView) a.findViewById(id).findViewById(R.id.custom_more_item_right_img)).getText().toString();
	}

	/** The text of the dialog on screen ("" when none or a loading dialog). */
	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// No dialog, a hidden one, or one without dialog_content such as a loading dialog all give
		// "", so waitUntil can poll this without null checks.
		View t = d == null || !d.isShowing() ? null : d.findViewById(R.id.dialog_content);
		return t == null ? "" : ((TextView) t).getText().toString();
	}

	private static void settle() throws Exception {
		// Used between privacy toggles so each change has finished before the next click.
		waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Launches the screen the activity started for a result. */
	private static <T extends Activity> T forResult(Activity from, Class<T> cls) {
		// Consumes the next intent started for a result, checks it targets cls, then launches that
		// screen with the same intent and extras.
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		return launch(cls, started.intent);
	}

	/** Waits for the screen to finish and hands its result back. */
	private static void handBack(Activity from, Activity to) throws Exception {
		// The result code and data of the finished screen are delivered to from, and the looper
		// idles so from's result handling runs before the assertions.
		waitUntil(to::isFinishing);
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static EditInfoActivity typeInEditor(UserInfoActivity ui, int rowId, String value) {
		// Opens the row's editor, types the value and presses the title bar's finish button; the
		// editor is returned so a caller can hand its result back or assert that it stayed open
		// after a refusal.
		click(ui, rowId);
		EditInfoActivity edit = forResult(ui, EditInfoActivity.class);
		((EditText) edit.findViewById(R.id.et_content)).setText(value);
		click(edit, R.id.nav_img_finish);
		return edit;
	}

	private static void select(UserInfoActivity ui, int rowId, int position) {
		click(ui, rowId);
		ListView list = (ListView) next(ui, SelectInfoActivity.class).findViewById(R.id.lv_info);
		// A real row view is built from the adapter and the position is also passed as the id;
		// nothing is handed back here as a result.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a picture view, chooses "相册选取" in the popup and hands back a picture from the album. */
	private static void fromAlbum(Activity a, int viewId) throws Exception {
		click(a, viewId);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(1).performClick();
		// After the popup entry is clicked the activity must have asked for ACTION_PICK, which the
		// test answers itself.
		IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		// A 200 by 150 PNG filled with one colour is written to a temp file and returned as the
		// album's RESULT_OK data.
		File f = File.createTempFile("album", ".png");
		Bitmap b = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Tab "互动": taps the avatar on the user's nationwide post, which opens the public profile. */
	private static UserPublicInfoActivity tapAvatarOnInteraction(MainTabActivity main, String userId) throws Exception {
		((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(3).performClick();
		ListView list = (ListView) main.findViewById(R.id.xlv_interactive);
		// A one-slot array, since the lambda cannot assign a local; each poll rebuilds every row
		// view and keeps the last head image tagged userId plus ",0", for example "42,0" for user
		// 42.
		View[] avatar = new View[1];
		waitUntil(() -> {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				View head = list.getAdapter().getView(i, null, list).findViewById(R.id.iv_head_logo);
				if (head != null && (userId + ",0").equals(head.getTag()))
					avatar[0] = head;
			}
			return avatar[0] != null;
		});
		avatar[0].performClick();
		UserPublicInfoActivity profile = next(main, UserPublicInfoActivity.class);
		// A non-empty invite code shows the public profile data has loaded.
		waitUntil(() -> text(profile, R.id.tv_invitecode).length() > 0);
		return profile;
	}

	@Test
	public void editedProfileIsShownAgainAfterReload() throws Exception {
		newUser("1", "13930000001", "");
		MainTabActivity main = openMain();
		UserInfoActivity ui = openProfile(main);
		// rows and values are parallel arrays: each value is typed into the row at the same index
		// and must show on that row right after its result is handed back.
		int[] rows = { R.id.ital_name, R.id.ital_belrenix_account, R.id.ital_tel, R.id.ital_weixin, R.id.ital_zhifubao,
				R.id.ital_identify_code, R.id.ital_description, R.id.ital_qq };
		String[] values = { "小笋", "cs13930001", "057188880001", "wx13930001", "13930000001", "33010619900101123X",
				"爱抢红包", "10001" };
		for (int i = 0; i < rows.length; i++) {
			handBack(ui, typeInEditor(ui, rows[i], values[i]));
			assertEquals(values[i], row(ui, rows[i]));
		}
		// Sex position 1 and job position 7 are checked after the reload as 女 and 律师/法务.
		select(ui, R.id.ital_sex, 1);
		select(ui, R.id.ital_job, 7);
		click(ui, R.id.ital_birthday);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so updateDate(1990, 4, 6) is 6 May 1990, stored as
		// 1990/05/06 and shown as 1990年05月06日.
		date.updateDate(1990, 4, 6);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		fromAlbum(ui, R.id.ital_logo_info);
		ClipActivity clip = forResult(ui, ClipActivity.class);
		waitUntil(() -> { // 确定 clips once the picture has loaded
			click(clip, R.id.nav_img_finish);
			return clip.isFinishing();
		});
		handBack(ui, clip);

		// the personal page reloads the user after each saved edit
		waitUntil(() -> {
			// The checks cover the last text edit, the uploaded avatar path, the date, sex and
			// job, so every save has reached the reloaded user before the screen is reopened.
			UserInfo u = MainApplication.instance.mUserInfo;
			return "10001".equals(u.getQQ()) && u.getImgUrl() != null && u.getImgUrl().contains("/upload/")
					&& "1990/05/06".equals(u.getBirthday()) && "女".equals(u.getSex()) && "律师/法务".equals(u.getJob());
		});
		ui.finish();
		// A new profile screen is opened from the reloaded user, so each edited row must still
		// show its value.
		UserInfoActivity again = openProfile(main);
		for (int i = 0; i < rows.length; i++)
			assertEquals(values[i], row(again, rows[i]));
		// The phone row shows the registration mobile, apart from the edited tel row.
		assertEquals("13930000001", row(again, R.id.ital_phone));
		assertEquals("女", row(again, R.id.ital_sex));
		assertEquals("律师/法务", row(again, R.id.ital_job));
		assertEquals("1990年05月06日", row(again, R.id.ital_birthday));
	}

	@Test
	public void profileEditsAreRefusedWithTheAppsMessages() throws Exception {
		newUser("1", "13930000010", "");
		UserInfoActivity ui = openProfile(openMain());
		// Kept to show that neither account-number case changed the stored value.
		String number = row(ui, R.id.ital_belrenix_account);
		// cases and rows are parallel: an empty name, ab12 with only 4 characters where 6 to 20
		// letters and digits are needed, abc as an Alipay account, and shop0001 refused as already
		// used.
		String[][] cases = { { "", "名字不能为空" }, { "ab12", "请输入6到20位字母和数字" }, { "abc", "您输入的支付宝账号不正确" },
				{ "shop0001", "该春笋号已被使用" } };
		int[] rows = { R.id.ital_name, R.id.ital_belrenix_account, R.id.ital_zhifubao, R.id.ital_belrenix_account };
		for (int i = 0; i < rows.length; i++) {
			// Resetting first stops a previous case's toast from satisfying this wait.
			ShadowToast.reset();
			EditInfoActivity edit = typeInEditor(ui, rows[i], cases[i][0]);
			String message = cases[i][1];
			waitUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
			// A refused edit leaves the editor open, so it is finished by hand before the next row
			// opens a new one.
			assertFalse(edit.isFinishing());
			edit.finish();
		}
		assertEquals(number, row(ui, R.id.ital_belrenix_account));
	}

	@Test
	public void privacySwitchesHideFieldsOnPublicProfile() throws Exception {
		String a = newUser("1", "13930000002", "");
		// weixin and qq are set through the API so the public profile has values to show or hide.
		UserManager.user_edit_info(a, "weixin", "wx13930002");
		UserManager.user_edit_info(a, "qq", "20002");
		MainTabActivity main = openMain();
		click(main, R.id.ib_setting);
		SettingsActivity settings = next(main, SettingsActivity.class);
		click(settings, R.id.ital_secret);
		SecretActivity secret = next(settings, SecretActivity.class);
		settle();
		// Phone and QQ are switched to secret while weixin stays public; settle after each click
		// lets the change finish.
		click(secret, R.id.tb_phone_is_secret);
		settle();
		click(secret, R.id.tb_qq_is_secret);
		settle();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// A new SecretActivity must show the saved states: qq and phone on, weixin off.
		SecretActivity again = launch(SecretActivity.class, new Intent());
		settle();
		assertTrue(((ToggleButton) again.findViewById(R.id.tb_qq_is_secret)).isChecked());
		assertTrue(((ToggleButton) again.findViewById(R.id.tb_phone_is_secret)).isChecked());
		assertFalse(((ToggleButton) again.findViewById(R.id.tb_weixin_is_secret)).isChecked());
		// A nationwide interaction post by user a gives the second user an avatar to tap on the 互动
		// tab.
		assertTrue(UserManager.interaction_add(a, "全国", "全国", "大家好", "").isSuccess());

		newUser("1", "13930000003", "");
		UserPublicInfoActivity profile = tapAvatarOnInteraction(openMain(), info(a).getId());
		// The default name 用户0002 ends with the last four digits of mobile 13930000002; weixin
		// shows while mobile and QQ read 保密.
		assertEquals("用户0002", text(profile, R.id.tv_name));
		assertEquals("wx13930002", text(profile, R.id.tv_weixin));
		assertEquals("保密", text(profile, R.id.tv_mobile));
		assertEquals("保密", text(profile, R.id.tv_qq));
	}

	@Test
	public void rewardFromPublicProfileLowersBalance() throws Exception {
		String to = newUser("1", "13930000004", "");
		assertTrue(UserManager.interaction_add(to, "全国", "全国", "求打赏", "").isSuccess());
		String from = newUser("1", "13930000005", "");
		// The account with mobile 13800000002 transfers 5.00 to the new user so it can pay; from
		// then logs in afresh before its balance is read.
		assertTrue(UserManager.user_trans(login("13800000002", "123456"), info(from).getId(), "5.00", "", "", "", "").isSuccess());
		from = login("13930000005", "123456");
		double before = balance(from);

		UserPublicInfoActivity profile = tapAvatarOnInteraction(openMain(), info(to).getId());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.ll_reward).getVisibility());
		((EditText) profile.findViewById(R.id.et_amount)).setText("1.5");
		((EditText) profile.findViewById(R.id.et_content)).setText("谢谢");
		click(profile, R.id.btn_reward);
		waitUntil(() -> dialogText().startsWith("您要奖励"));
		// The confirmation names the receiver with their invitation code and the amount.
		assertEquals("您要奖励 “用户0004”（" + info(to).getInvitation_code() + "） 1.5元", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		waitUntil(profile::isFinishing);
		assertEquals("奖励成功", ShadowToast.getTextOfLatestToast());
		// The balance falls by the 1.5 reward; the 0.001 delta absorbs double rounding.
		assertEquals(before - 1.5, balance(from), 0.001);
	}

	@Test
	public void rewardRefusals() throws Exception {
		String other = newUser("1", "13930000012", "");
		assertTrue(UserManager.interaction_add(other, "全国", "全国", "路过", "").isSuccess());
		String poor = newUser("1", "13930000011", "");
		assertTrue(UserManager.interaction_add(poor, "全国", "全国", "我也来", "").isSuccess());
		MainTabActivity main = openMain();
		UserPublicInfoActivity own = tapAvatarOnInteraction(main, info(poor).getId());
		// On the user's own post the reward area is hidden.
		assertEquals(View.GONE, own.findViewById(R.id.ll_reward).getVisibility());
		own.finish();

		UserPublicInfoActivity profile = tapAvatarOnInteraction(main, info(other).getId());
		EditText amount = (EditText) profile.findViewById(R.id.et_amount);
		// "." fails the amount format, 0 is below 0.01, and 3 is more than this user, who got no
		// transfer, can pay, which turns the confirm button into 去充值 leading to RechargeActivity.
		amount.setText(".");
		click(profile, R.id.btn_reward);
		assertEquals("请输入正确的金额格式！", ShadowToast.getTextOfLatestToast());
		amount.setText("0");
		click(profile, R.id.btn_reward);
		assertEquals("请输入大于等于0.01的金额！", ShadowToast.getTextOfLatestToast());
		amount.setText("3");
		click(profile, R.id.btn_reward);
		waitUntil(() -> "您的余额不够支付奖励金额".equals(dialogText()));
		Button ok = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok);
		assertEquals("去充值", ok.getText().toString());
		ok.performClick();
		next(profile, RechargeActivity.class);
	}

	@Test
	public void certificationGoesUnderReview() throws Exception {
		// Type "2" registers an enterprise user, whose profile starts as 未认证.
		newUser("2", "13930000006", "");
		MainTabActivity main = openMain();
		UserInfoActivity ui = openProfile(main);
		assertEquals("未认证", row(ui, R.id.ital_authentication));
		click(ui, R.id.ital_authentication);
		AuthenticationActivity auth = forResult(ui, AuthenticationActivity.class);
		// The title bar's finish button on this form opens the certification instructions.
		click(auth, R.id.nav_img_finish);
		assertEquals("认证说明", text(next(auth, AuthenticationInstructionActivity.class), R.id.nav_txt_title));

		int[] ids = { R.id.et_name, R.id.et_address, R.id.et_phone, R.id.et_operator, R.id.et_bank_num,
				R.id.et_bank_name, R.id.et_tax_num };
		String[] values = { "春笋测试科技有限公司", "杭州市西湖区文三路1号", "13930000006", "张三", "6222000011112222",
				"工商银行杭州分行", "330106000000001" };
		// Every field but et_tel is filled, so the first submit is refused for the company phone
		// and the second, with the phone typed, for the missing business licence.
		for (int i = 0; i < ids.length; i++)
			((EditText) auth.findViewById(ids[i])).setText(values[i]);
		click(auth, R.id.btn_commit_apply);
		assertEquals("公司电话不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) auth.findViewById(R.id.et_tel)).setText("057188881234");
		click(auth, R.id.btn_commit_apply);
		assertEquals("营业执照不能为空", ShadowToast.getTextOfLatestToast());

		fromAlbum(auth, R.id.iv_business_license);
		fromAlbum(auth, R.id.iv_hand_on_identify_card);
		waitUntil(() -> { // the photos are encoded in the background; 提交 goes through once both are ready
			ShadowToast.reset();
			click(auth, R.id.btn_commit_apply);
			// A null toast after the reset means this submit was not refused.
			return ShadowToast.getTextOfLatestToast() == null;
		});
		waitUntil(() -> dialogText().startsWith("您的申请信息已提交"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the dialog closes both the form and the profile screen that started it.
		assertTrue(auth.isFinishing() && ui.isFinishing());
		// Certification "1" is shown on the reopened profile as 审核中.
		waitUntil(() -> "1".equals(MainApplication.instance.mUserInfo.getCertification()));
		assertEquals("审核中", row(openProfile(main), R.id.ital_authentication));
	}

	@Test
	public void invitedUserShowsInRewardRecords() throws Exception {
		// The inviter's code is passed when user 0008 registers; the inviter then logs in again,
		// and the main screen shows that code, as asserted below.
		String code = info(newUser("1", "13930000007", "")).getInvitation_code();
		newUser("1", "13930000008", code);
		login("13930000007", "123456");
		MainTabActivity main = openMain();
		click(main, R.id.ll_invite_code);
		MyInviteCodeActivity mine = next(main, MyInviteCodeActivity.class);
		assertEquals(code, text(mine, R.id.tv_invite_code));
		click(mine, R.id.nav_img_finish);
		ListView list = (ListView) next(mine, InviteRecordListActivity.class).findViewById(R.id.xlv_invite_record);
		// 600 ms of looper time lets the list's delayed first load run before polling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		int first = list.getHeaderViewsCount();
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > first + 3);
		// After the headers, the first row carries the ￥1.00 price, the third the 注册用户 label, and
		// the fourth the invited user with 1.00 in its image-url field.
		assertEquals("￥1.00", ((BaseEntity) list.getItemAtPosition(first)).getPrice());
		assertEquals("注册用户", ((BaseEntity) list.getItemAtPosition(first + 2)).getName());
		BaseEntity invited = (BaseEntity) list.getItemAtPosition(first + 3);
		assertEquals("用户0008", invited.getName());
		assertEquals("1.00", invited.getImgUrl());
	}

	@Test
	public void settingsEntriesWork() throws Exception {
		newUser("1", "13930000009", "");
		MainTabActivity main = openMain();
		click(main, R.id.ib_setting);
		SettingsActivity settings = next(main, SettingsActivity.class);
		click(settings, R.id.ital_clear_cache);
		waitUntil(() -> "缓存清除成功！".equals(dialogText()));
		ShadowDialog.getLatestDialog().dismiss();
		click(settings, R.id.ital_about_us);
		AboutUsActivity about = next(settings, AboutUsActivity.class);
		click(about, R.id.tv_phonenum);
		// Tapping the phone number starts ACTION_CALL with a tel: URI built from the text shown.
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:" + text(about, R.id.tv_phonenum), dial.getDataString());
		// The settings screen is still clicked while About is open; each later entry must start
		// its screen or show its dialog.
		click(settings, R.id.ital_check_update);
		waitUntil(() -> "您已经是最新版本".equals(dialogText()));
		ShadowDialog.getLatestDialog().dismiss();
		click(settings, R.id.ital_secret);
		next(settings, SecretActivity.class);
		click(settings, R.id.ital_modify_pwd);
		next(settings, ModifyPwdActivity.class);
		click(settings, R.id.ital_exit);
		// The exit entry only asks for confirmation, and the dialog is not confirmed here.
		assertEquals("确定退出当前账户", dialogText());
		assertEquals("退出", ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok)).getText().toString());
	}
}
